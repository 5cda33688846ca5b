/*
 * Mutable holder for one tbl_numbers record: an int srid plus nine String fields whose names track
 * that table's columns, for example wmobno for mobno and wfcmtoken for fcmtoken. It performs no
 * checks, so unset strings read as null, srid reads as 0, and numbers and tokens are kept exactly
 * as given.
 */
package com.EvsaVan.DatabaseCenter;

public class WhatsappNumbers {

    /**
     * 0 means no key has been assigned, since the table's autoincrement keys begin at 1.
     */
    private int srid;
    /**
     * A String keeps leading zeros or a plus sign, matching the TEXT column.
     */
    private String wmobno;
    private String wphid;
    private String wdevimei;
    private String wfcmtoken;
    private String wwhatsname;
    private String wwhatstoken;
    private String wwhatsid;
    private String wextra1;
    private String wextra2;

    public int getSrid() {
        return srid;
    }

    public void setSrid(int srid) {
        this.srid = srid;
    }

    public String getWmobno() {
        return wmobno;
    }

    public void setWmobno(String wmobno) {
        this.wmobno = wmobno;
    }

    public String getWphid() {
        return wphid;
    }

    public void setWphid(String wphid) {
        this.wphid = wphid;
    }

    public String getWdevimei() {
        return wdevimei;
    }

    public void setWdevimei(String wdevimei) {
        this.wdevimei = wdevimei;
    }

    public String getWfcmtoken() {
        return wfcmtoken;
    }

    public void setWfcmtoken(String wfcmtoken) {
        this.wfcmtoken = wfcmtoken;
    }

    public String getWwhatsname() {
        return wwhatsname;
    }

    public void setWwhatsname(String wwhatsname) {
        this.wwhatsname = wwhatsname;
    }

    public String getWwhatstoken() {
        return wwhatstoken;
    }

    public void setWwhatstoken(String wwhatstoken) {
        this.wwhatstoken = wwhatstoken;
    }

    public String getWwhatsid() {
        return wwhatsid;
    }

    public void setWwhatsid(String wwhatsid) {
        this.wwhatsid = wwhatsid;
    }

    public String getWextra1() {
        return wextra1;
    }

    public void setWextra1(String wextra1) {
        this.wextra1 = wextra1;
    }

    public String getWextra2() {
        return wextra2;
    }

    public void setWextra2(String wextra2) {
        this.wextra2 = wextra2;
    }

}
