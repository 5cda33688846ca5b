package in.melverio.imagepicker;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int provider_paths = 2131951618;

        private xml() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755036;

        private string() {
        }
    }

    public static final class layout {
        public static final int activity_image_crop = 2131492897;
        public static final int activity_image_select = 2131492898;

        private layout() {
        }
    }

    public static final class id {
        public static final int buttonContinue = 2131296382;
        public static final int imageCropView = 2131296538;
        public static final int progressBar = 2131296729;
        public static final int textViewCamera = 2131296846;
        public static final int textViewCancel = 2131296847;
        public static final int textViewGallery = 2131296848;

        private id() {
        }
    }

    public static final class drawable {
        public static final int frame = 2131165360;

        private drawable() {
        }
    }
}
