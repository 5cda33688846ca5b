/*
 * Plain holder for one group record whose fields carry the same names as the tbl_groups columns in
 * MySQLiteHelper. It has only getters and setters, with no validation or database access.
 */
package com.EvsaVan.DatabaseCenter;

public class WhatsappGroups {

    /**
     * Reads as 0 until set, while SQLite's autoincrement keys start at 1.
     */
    private int grid;
    private String grname;
    private String grsubname;
    private String grextra1;
    private String grextra2;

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

    public String getGrsubname() {
        return grsubname;
    }

    public void setGrsubname(String grsubname) {
        this.grsubname = grsubname;
    }

    public String getGrextra1() {
        return grextra1;
    }

    public void setGrextra1(String grextra1) {
        this.grextra1 = grextra1;
    }

    public String getGrextra2() {
        return grextra2;
    }

    public void setGrextra2(String grextra2) {
        this.grextra2 = grextra2;
    }

}
