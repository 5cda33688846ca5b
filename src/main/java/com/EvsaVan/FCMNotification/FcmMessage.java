package com.EvsaVan.FCMNotification;

/**
 * One row of tbl_gcm_message held in memory. Fields map onto the id, date_time, message, title and
 * sender columns.
 */
public class FcmMessage {

    /**
     * Holds the autoincrement id. It stays 0 until it is set from a stored row.
     */
    private int id;
    /**
     * Kept as the stored text; FcmMessageDataSource.delete compares it through SQLite datetime().
     */
    private String dateTime;
    /**
     * message, title and sender are copied as stored. Nothing here checks them, so each may be
     * null.
     */
    private String message;
    private String title;
    private String sender;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

}
