package com.EvsaVan.DatabaseCenter;

/**
 * One row of tbl_contactgroups held in memory. Fields map one to one onto the CONTACT_* and
 * CONTACTGROUP_* columns.
 */
public class WhatsappGroupsContacts {

    /**
     * Stays 0 for beans built from phone contacts, since those are never read back from the table.
     */
    private int contid;
    private String contname;
    /**
     * When saved by ActivityAddContacttoGroup this holds the last ten digits only. Beans built
     * from phone contacts hold the number as read, with spaces and signs.
     */
    private String contmobile;
    private String contextra1;
    private String contextra2;
    /**
     * The owning group's tbl_groups.grid, read from contactgrid.
     */
    private int grid;
    /**
     * The group name copied when the contact was saved; it is not refreshed on a group rename.
     */
    private String grname;

    /**
     * Holds the autoincrement contactid. It stays 0 until it is set from a stored row.
     */
    public int getContid() {
        return contid;
    }

    public void setContid(int contid) {
        this.contid = contid;
    }

    public String getContname() {
        return contname;
    }

    public void setContname(String contname) {
        this.contname = contname;
    }

    public String getContmobile() {
        return contmobile;
    }

    public void setContmobile(String contmobile) {
        this.contmobile = contmobile;
    }

    public String getContextra1() {
        return contextra1;
    }

    public void setContextra1(String contextra1) {
        this.contextra1 = contextra1;
    }

    public String getContextra2() {
        return contextra2;
    }

    public void setContextra2(String contextra2) {
        this.contextra2 = contextra2;
    }

    public int getGrid() {
        return grid;
    }

    public void setGrid(int grid) {
        this.grid = grid;
    }

    public String getGrname() {
        return grname;
    }

    public void setGrname(String grname) {
        this.grname = grname;
    }

}
