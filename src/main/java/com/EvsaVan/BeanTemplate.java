package com.EvsaVan;

/**
 * One row of tbl_whatsapptemplate held in memory, or one approved template read from the Cloud API.
 * Fields map onto the tmp_* columns in the order of FcmMessageDataSource.templateallColumns.
 */
public class BeanTemplate {

    /**
     * Holds the autoincrement tmp_srno. It stays 0 for a template built from the API answer.
     */
    private int tmpsrno;
    /**
     * Nothing here checks or defaults a value. Every String field is null until set, and readers
     * must allow for that.
     */
    private String id;
    private String name;
    private String HEADER;
    /**
     * The HEADER component's format, e.g. TEXT, IMAGE or DOCUMENT.
     */
    private String format;
    /**
     * The media link used for an IMAGE or DOCUMENT header; empty until one is uploaded.
     */
    private String formatvalue;
    private String BODY;
    private String FOOTER;
    /**
     * The button type and text are single Strings, so one template holds at most one button here.
     */
    private String BUTTONtype;
    private String BUTTONtext;
    private String language;
    private String category;
    private String status;
    /**
     * The extra fields are stored and read like the others. This class gives them no meaning.
     */
    private String extra1;
    private String extra2;
    private String extra3;

    /**
     * Plain accessors. Keep any new field in step with the column order that FcmMessageDataSource
     * reads and writes.
     */
    public int getTmpsrno() {
        return tmpsrno;
    }

    public void setTmpsrno(int tmpsrno) {
        this.tmpsrno = tmpsrno;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHEADER() {
        return HEADER;
    }

    public void setHEADER(String HEADER) {
        this.HEADER = HEADER;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFormatvalue() {
        return formatvalue;
    }

    public void setFormatvalue(String formatvalue) {
        this.formatvalue = formatvalue;
    }

    public String getBODY() {
        return BODY;
    }

    public void setBODY(String BODY) {
        this.BODY = BODY;
    }

    public String getFOOTER() {
        return FOOTER;
    }

    public void setFOOTER(String FOOTER) {
        this.FOOTER = FOOTER;
    }

    public String getBUTTONtype() {
        return BUTTONtype;
    }

    public void setBUTTONtype(String BUTTONtype) {
        this.BUTTONtype = BUTTONtype;
    }

    public String getBUTTONtext() {
        return BUTTONtext;
    }

    public void setBUTTONtext(String BUTTONtext) {
        this.BUTTONtext = BUTTONtext;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getExtra3() {
        return extra3;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

}
