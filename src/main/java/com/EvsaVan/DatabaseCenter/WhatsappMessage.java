/*
 * Mutable holder for one message record: an int id plus twelve String fields, matching in count
 * the twelve non-key columns of tbl_whatsappmessage in MySQLiteHelper. Getters and setters only
 * store and return values. Nothing is parsed, checked or copied, so a String field never set reads
 * back as null and the id reads back as 0. The class itself does no conversion to or from database
 * rows.
 */
package com.EvsaVan.DatabaseCenter;

public class WhatsappMessage {

    /**
     * A Java int holds at most 2147483647, while an SQLite INTEGER key can take up to 64 bits.
     */
    private int msgid;
    private String msgtitle;
    /**
     * Kept as free text, so its format is whatever the caller stores. Sorting these strings orders
     * them as text, which matches time order only for formats that sort lexically.
     */
    private String msdtimestamp;
    private String msgimage;
    private String msgdisplayphoneno;
    private String msgdisplayphoneid;
    private String msgfrom;
    private String msgtext;
    /**
     * The five extra fields have no meaning assigned in this class. Each is a spare text slot,
     * like the msg_extra columns.
     */
    private String msgextra1;
    private String msgextra2;
    private String msgextra3;
    private String msgextra4;
    private String msgextra5;


    public String getMsgextra5() {
        return msgextra5;
    }

    public void setMsgextra5(String msgextra5) {
        this.msgextra5 = msgextra5;
    }

    public int getMsgid() {
        return msgid;
    }

    public void setMsgid(int msgid) {
        this.msgid = msgid;
    }

    public String getMsgtitle() {
        return msgtitle;
    }

    public void setMsgtitle(String msgtitle) {
        this.msgtitle = msgtitle;
    }

    public String getMsdtimestamp() { return msdtimestamp; }

    public void setMsdtimestamp(String msdtimestamp) { this.msdtimestamp = msdtimestamp; }

    public String getMsgimage() {
        return msgimage;
    }

    public void setMsgimage(String msgimage) {
        this.msgimage = msgimage;
    }

    public String getMsgdisplayphoneno() {
        return msgdisplayphoneno;
    }

    public void setMsgdisplayphoneno(String msgdisplayphoneno) {
        this.msgdisplayphoneno = msgdisplayphoneno;
    }

    public String getMsgdisplayphoneid() {
        return msgdisplayphoneid;
    }

    public void setMsgdisplayphoneid(String msgdisplayphoneid) {
        this.msgdisplayphoneid = msgdisplayphoneid;
    }

    public String getMsgfrom() {
        return msgfrom;
    }

    public void setMsgfrom(String msgfrom) {
        this.msgfrom = msgfrom;
    }

    public String getMsgtext() {
        return msgtext;
    }

    public void setMsgtext(String msgtext) {
        this.msgtext = msgtext;
    }

    public String getMsgextra1() {
        return msgextra1;
    }

    public void setMsgextra1(String msgextra1) {
        this.msgextra1 = msgextra1;
    }

    public String getMsgextra2() {
        return msgextra2;
    }

    public void setMsgextra2(String msgextra2) {
        this.msgextra2 = msgextra2;
    }

    public String getMsgextra3() {
        return msgextra3;
    }

    public void setMsgextra3(String msgextra3) {
        this.msgextra3 = msgextra3;
    }

    public String getMsgextra4() {
        return msgextra4;
    }

    public void setMsgextra4(String msgextra4) {
        this.msgextra4 = msgextra4;
    }

}
