package com.EvsaVan.utils;

/**
 * Values shared by several screens.
 */
public class AppUtils {

    /**
     * Name of the app's folder under external storage (or Downloads on Android 11+). Downloaded
     * chat images go into its DownloadImages subfolder.
     */
    public static final String FOLDER_NAME = "EvsaVan";

}
