/*
 * Wraps one SQLite database, reached through MySQLiteHelper, and maps its rows to and from plain
 * beans for six tables: templates, registered numbers, push messages, groups, group contacts and
 * chat messages. Callers must call open() first, because every read and write goes through the
 * shared database field that open() fills; close() hands shutdown back to the helper. Writes build
 * ContentValues keyed by column name. Reads walk a Cursor row by row into a bean through a private
 * cursorTo* mapper that reads columns by position, so each projection array must keep the order
 * its mapper expects. The chat-message readers then filter or deduplicate the rows in Java.
 */
package com.EvsaVan.DatabaseCenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.EvsaVan.BeanTemplate;
import com.EvsaVan.FCMNotification.FcmMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance holds one helper and, after open(), one writable connection that every method below
 * shares; the methods add no locking of their own.
 */
public class FcmMessageDataSource {

	// Database fields
	private SQLiteDatabase database;
	/**
	 * Built in the constructor and kept for the life of the instance; open() asks it for the
	 * connection and close() closes it.
	 */
	private MySQLiteHelper dbHelper;
	/**
	 * Projection for tbl_gcm_message; cursorToGcmMessage reads these by index 0..4, so reordering
	 * this array changes which bean field each column lands in.
	 */
	private String[] allColumns = { "id", "date_time",
			"message","title","sender"};
    /**
     * Projection for tbl_numbers used by getnumbers(); cursorToWhatsappNo reads indexes 0..9 in
     * exactly this order, "extr2" included as spelled.
     */
    private String[] whatsappallColumns = { "srid", "mobno",
            "phoneid","devimei","fcmtoken","whatname","whattoken","whatid","extra1","extr2"};
    /**
     * Projection for tbl_groups, read by cursorToGroups at indexes 0..4.
     */
    private String[] groupnameallColumns = { "grid", "grname",
            "grsubname","grextra1","grextra2"};
    /**
     * Projection for tbl_contactgroups; cursorToGroupsContacts reads contactgrid at index 5 with
     * getInt and the rest as strings.
     */
    private String[] contactgroupallColumns = { "contactid", "contactname",
            "contactmobile","contactextra1","contactextra2"
            ,"contactgrid","contactgrname" };
    /**
     * Projection for tbl_whatsappmessage; cursorToWhatsappMessages expects these 13 columns at
     * indexes 0..12 in this order.
     */
    private String[] whatsappmessagesallColumns = { "msg_id", "msg_title",
            "msg_date","msg_image",
            "msg_phoneno","msg_phoneid",
            "msg_from","msg_text","msg_extra1","msg_extra2","msg_extra3","msg_extra4","msg_extra5"};
    /**
     * Projection for tbl_whatsapptemplate; cursorToTemplate reads 16 columns at indexes 0..15 in
     * this order, with tmp_srno as an int.
     */
    private String[] templateallColumns = { "tmp_srno", "tmp_id",
            "tmp_name","tmp_header","tmp_headerformat","tmp_formatvalue",
            "tmp_body","tmp_footer","tmp_buttontype",
            "tmp_buttontext","tmp_language",
            "tmp_category","tmp_status","tmp_1",
            "tmp_2","tmp_3"};
    /**
     * Log tag used by the delete methods.
     */
    private static final String tag = "FcmMessageDataSource";

	/**
	 * Only builds the helper; no database is open until open() is called.
	 */
	public FcmMessageDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

    //TEMPLATES
    public List<BeanTemplate> getTemplate(String templateid) {
        // Returns an empty list when no row has this tmp_id, and one bean per row when several
        // rows share it.
        List<BeanTemplate> templates = new ArrayList<>();

        // SELECT * carries no projection, so the mapper's index reads depend on the table's own
        // column order matching templateallColumns.
        Cursor cursor = database.rawQuery("SELECT * FROM tbl_whatsapptemplate WHERE tmp_id= ?", new String[] { templateid });
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BeanTemplate template = cursorToTemplate(cursor);
            templates.add(template);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        // The cursor is closed before returning, so callers get only detached beans.
        return templates;
    }
    /**
     * Rows come back highest tmp_srno first.
     */
    public List<BeanTemplate> getallTemplate() {
        List<BeanTemplate> templates = new ArrayList<>();

        // This projection fixes the column order that cursorToTemplate reads by index.
        Cursor cursor = database.query("tbl_whatsapptemplate", templateallColumns,
                null, null, null, null, "tmp_srno DESC", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BeanTemplate template = cursorToTemplate(cursor);
            templates.add(template);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return templates;
    }
    /**
     * Builds a bean from the current cursor row without moving the cursor; the caller owns the
     * loop and the close.
     */
    private BeanTemplate cursorToTemplate(Cursor cursor) {
        BeanTemplate beantemp = new BeanTemplate();
        // Index 0 is tmp_srno, the only numeric column here; the delete-by-number method below
        // keys on it.
        beantemp.setTmpsrno(cursor.getInt(0));
        beantemp.setId(cursor.getString(1));
        beantemp.setName(cursor.getString(2));
        beantemp.setHEADER(cursor.getString(3));
        beantemp.setFormat(cursor.getString(4));
        beantemp.setFormatvalue(cursor.getString(5));
        beantemp.setBODY(cursor.getString(6));
        beantemp.setFOOTER(cursor.getString(7));
        beantemp.setBUTTONtype(cursor.getString(8));
        beantemp.setBUTTONtext(cursor.getString(9));
        beantemp.setLanguage(cursor.getString(10));
        beantemp.setCategory(cursor.getString(11));
        beantemp.setStatus(cursor.getString(12));
        beantemp.setExtra1(cursor.getString(13));
        beantemp.setExtra2(cursor.getString(14));
        beantemp.setExtra3(cursor.getString(15));
        return beantemp;
    }
    /**
     * Rewrites every editable column of the row whose tmp_id equals the bean's id; tmp_formatvalue
     * is not included, so updateformatvalue_template is the way to change that one.
     */
    public void updateTemplate(BeanTemplate beanTemp) {
        Log.e("TEMPLATE SOURCE", "in save()");
        ContentValues valuesContr = new ContentValues();
        valuesContr.put("tmp_name", beanTemp.getName());
        valuesContr.put("tmp_header", beanTemp.getHEADER());
        valuesContr.put("tmp_headerformat", beanTemp.getFormat());
        valuesContr.put("tmp_body", beanTemp.getBODY());
        valuesContr.put("tmp_footer", beanTemp.getFOOTER());
        valuesContr.put("tmp_buttontype", beanTemp.getBUTTONtype());
        valuesContr.put("tmp_buttontext", beanTemp.getBUTTONtext());
        valuesContr.put("tmp_language", beanTemp.getLanguage());
        valuesContr.put("tmp_category", beanTemp.getCategory());
        valuesContr.put("tmp_status", beanTemp.getStatus());
        valuesContr.put("tmp_1",beanTemp.getExtra1());
        valuesContr.put("tmp_2",beanTemp.getExtra2());
        valuesContr.put("tmp_3",beanTemp.getExtra3());
        // The where clause is bound to the bean's id; if no row matches, update changes zero rows
        // and nothing else happens.
        database.update("tbl_whatsapptemplate", valuesContr, "tmp_id= ?", new String[]{beanTemp.getId()});
    }
    //save template by bean
    public void saveTemplatebyBean(BeanTemplate beantemplate) {
        // Inserts a new row from the bean, taking every column except the three extras.
        Log.e("TEMPLATE SOURCE", "in save()");
        ContentValues valuesContr = new ContentValues();
        valuesContr.put("tmp_id", beantemplate.getId());
        valuesContr.put("tmp_name", beantemplate.getName());
        valuesContr.put("tmp_header", beantemplate.getHEADER());
        valuesContr.put("tmp_headerformat", beantemplate.getFormat());
        valuesContr.put("tmp_formatvalue", beantemplate.getFormatvalue());
        valuesContr.put("tmp_body", beantemplate.getBODY());
        valuesContr.put("tmp_footer", beantemplate.getFOOTER());
        valuesContr.put("tmp_buttontype", beantemplate.getBUTTONtype());
        valuesContr.put("tmp_buttontext", beantemplate.getBUTTONtext());
        valuesContr.put("tmp_language", beantemplate.getLanguage());
        valuesContr.put("tmp_category", beantemplate.getCategory());
        valuesContr.put("tmp_status", beantemplate.getStatus());
        // The extras tmp_1..tmp_3 are stored as empty strings whatever the bean holds.
        valuesContr.put("tmp_1","");
        valuesContr.put("tmp_2","");
        valuesContr.put("tmp_3","");
        // SQLiteDatabase.insert reports failure by returning -1 rather than by throwing, and that
        // value is not passed back to the caller.
        database.insert("tbl_whatsapptemplate", null, valuesContr);
    }
    //updateformatvalue template
    public void updateformatvalue_template(String formatvalue, String templateid) {
        // Changes only tmp_formatvalue on rows matching templateid, leaving every other column as
        // it was.
        Log.e("NUMBERS SOURCE", "in save()");
        ContentValues valuesContr = new ContentValues();
        valuesContr.put("tmp_formatvalue", formatvalue);
        // More than one row can be updated if several share the same tmp_id.
        database.update("tbl_whatsapptemplate", valuesContr, "tmp_id= ?", new String[]{templateid});
    }
    //save template by individual data
    public void saveTemplate(String templateID,String templateNAME,String templateHEADER,String templateHEADERFORMAT,
                             String templateFORMATvalue,String templateBODY,
                             String templateFOOTER,String templateBUTTONtype,
                             String templateBUTTONtext,String templateLanguage,String templateCategory,
                             String templateStatus,String extra1temp,String extra2temp,String extra3temp) {
        // Same insert as saveTemplatebyBean, except that the caller supplies the three extra
        // columns instead of getting empty strings.
        Log.e("TEMPLATE SOURCE", "in save()");
        ContentValues valuesContr = new ContentValues();
        valuesContr.put("tmp_id", templateID);
        valuesContr.put("tmp_name", templateNAME);
        valuesContr.put("tmp_header", templateHEADER);
        valuesContr.put("tmp_headerformat", templateHEADERFORMAT);
        valuesContr.put("tmp_formatvalue", templateFORMATvalue);
        valuesContr.put("tmp_body", templateBODY);
        valuesContr.put("tmp_footer", templateFOOTER);
        valuesContr.put("tmp_buttontype", templateBUTTONtype);
        valuesContr.put("tmp_buttontext", templateBUTTONtext);
        valuesContr.put("tmp_language", templateLanguage);
        valuesContr.put("tmp_category", templateCategory);
        valuesContr.put("tmp_status", templateStatus);
        valuesContr.put("tmp_1",extra1temp);
        valuesContr.put("tmp_2",extra2temp);
        valuesContr.put("tmp_3",extra3temp);
        database.insert("tbl_whatsapptemplate", null, valuesContr);
    }
    /**
     * A null where clause makes delete remove every row of the table.
     */
    public void deleteallTemplate() {
        database.delete("tbl_whatsapptemplate", null, null);
    }
    /**
     * Deletes by the numeric tmp_srno, not by the string tmp_id that the update methods use.
     */
    public void deleteTemplate(int SrNo) {
        Log.i(tag, "delete:number:" + SrNo);
        database.delete("tbl_whatsapptemplate", "tmp_srno=" + SrNo, null);
    }

	/**
	 * Must run before any other method, since each one dereferences database.
	 */
	public void open() throws SQLException {
		dbHelper.onOpen(database);
		// The writable connection obtained here is the one every later query and write uses.
		database = dbHelper.getWritableDatabase();
	}
	/**
	 * Closes through the helper; the database field is not cleared, so reopen with open() before
	 * using this instance again.
	 */
	public void close() {
		dbHelper.close();
	}
    //update all detail
    public void updatealldetail(String mobno,String phid,String deviceImei,String fcmT,String whatsN,String whatsT, String whaid) {
        // Overwrites every number column except mobno on rows whose mobno matches.
        Log.e("NUMBERS SOURCE", "in save()");
        ContentValues valuesContr = new ContentValues();
        valuesContr.put("phoneid", phid);
        valuesContr.put("devimei", deviceImei);
        valuesContr.put("fcmtoken", fcmT);
        valuesContr.put("whatname", whatsN);
        valuesContr.put("whattoken", whatsT);
        valuesContr.put("whatid", whaid);
        // The extra columns are reset to empty strings on every call of this update.
        valuesContr.put("extra1","");
        valuesContr.put("extr2","");
        // mobno is bound as an argument; when no row has it, nothing is written and no row is
        // created.
        database.update("tbl_numbers", valuesContr, "mobno= ?", new String[]{mobno});
    }
    //update only fcm token
    public void updatefcmtoken(String mobno, String fcmToken) {
        // Touches only fcmtoken, leaving every other column of matching rows unchanged.
        Log.e("NUMBERS SOURCE", "in save()");
        ContentValues valuesContr = new ContentValues();
        valuesContr.put("fcmtoken", fcmToken);
        database.update("tbl_numbers", valuesContr, "mobno= ?", new String[]{mobno});
    }
    //save whatsapp number
    public void savenumbers(String mobNo, String phoneID,String deviceIMEI,String fcmToken,String whatsname,String whatstoken,String whatsid) {
        // Always inserts; this method checks for no existing row with the same mobno, so callers
        // wanting one row per number must look it up first with getnumbersfrommobile.
        Log.e("NUMBERS SOURCE", "in save()");
        ContentValues valuesContr = new ContentValues();
        valuesContr.put("mobno", mobNo);
        valuesContr.put("phoneid", phoneID);
        valuesContr.put("devimei", deviceIMEI);
        valuesContr.put("fcmtoken", fcmToken);
        valuesContr.put("whatname", whatsname);
        valuesContr.put("whattoken", whatstoken);
        valuesContr.put("whatid", whatsid);
        valuesContr.put("extra1","");
        valuesContr.put("extr2","");
        // srid is not set, so the database assigns it; getnumbers sorts on it.
        database.insert("tbl_numbers", null, valuesContr);
    }
    /**
     * Empties tbl_numbers.
     */
    public void deleteallnumbers() {
        database.delete("tbl_numbers", null, null);
    }
    /**
     * Removes the row whose srid equals no; an unknown no deletes nothing.
     */
    public void deletenumber(int no) {
        Log.i(tag, "delete:number:" + no);
        database.delete("tbl_numbers", "srid=" + no, null);
    }
    /**
     * Returns every row whose mobno equals the argument, or an empty list if none does.
     */
    public List<WhatsappNumbers> getnumbersfrommobile(String mobno) {
        List<WhatsappNumbers> numbers = new ArrayList<>();

        // SELECT * means cursorToWhatsappNo depends on the table's column order matching
        // whatsappallColumns.
        Cursor cursor = database.rawQuery("SELECT * FROM tbl_numbers WHERE mobno= ?", new String[] { mobno });

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WhatsappNumbers beannumber = cursorToWhatsappNo(cursor);
            numbers.add(beannumber);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return numbers;
    }
    /**
     * Same lookup as getnumbersfrommobile, keyed on phoneid instead.
     */
    public List<WhatsappNumbers> getnumbersfromphid(String phid) {
        List<WhatsappNumbers> numbers = new ArrayList<>();

        Cursor cursor = database.rawQuery("SELECT * FROM tbl_numbers WHERE phoneid= ?", new String[] { phid });

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WhatsappNumbers beannumber = cursorToWhatsappNo(cursor);
            numbers.add(beannumber);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return numbers;
    }
    /**
     * Returns all numbers, highest srid first.
     */
    public List<WhatsappNumbers> getnumbers() {
        List<WhatsappNumbers> numbers = new ArrayList<>();

        // The explicit projection fixes the column order that the index-based mapper relies on.
        Cursor cursor = database.query("tbl_numbers", whatsappallColumns,
                null, null, null, null, "srid DESC", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WhatsappNumbers beannumber = cursorToWhatsappNo(cursor);
            numbers.add(beannumber);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return numbers;
    }
    /**
     * Reads indexes 0..9 of the current row; srid is read as an int and the rest as strings.
     */
    private WhatsappNumbers cursorToWhatsappNo(Cursor cursor) {
        WhatsappNumbers beannumber = new WhatsappNumbers();
        beannumber.setSrid(cursor.getInt(0));
        beannumber.setWmobno(cursor.getString(1));
        beannumber.setWphid(cursor.getString(2));
        beannumber.setWdevimei(cursor.getString(3));
        beannumber.setWfcmtoken(cursor.getString(4));
        beannumber.setWwhatsname(cursor.getString(5));
        beannumber.setWwhatstoken(cursor.getString(6));
        beannumber.setWwhatsid(cursor.getString(7));
        beannumber.setWextra1(cursor.getString(8));
        beannumber.setWextra2(cursor.getString(9));
        return beannumber;
    }

	/**
	 * Inserts one push message; values are set by column name, so the differing argument and
	 * column order does not matter.
	 */
	public void save(String datetime, String message, String sender, String title) {
		Log.e("GCMDATA SOURCE", "in savesimple()");
		ContentValues values = new ContentValues();
		values.put("date_time", datetime);
		values.put("message", message);
		values.put("sender", sender);
		values.put("title", title);
		// id is not supplied; get() sorts on it to show the highest first.
		database.insert("tbl_gcm_message", null, values);
	}
	
	/**
	 * Removes every push message.
	 */
	public void deleteall() {
		database.delete("tbl_gcm_message", null, null);
	}

	/**
	 * Deletes push messages older than the given cutoff.
	 */
	public void delete(String beforedaysStr) {
		Log.i(tag, "delete:beforeDate:" + beforedaysStr);
		// SQLite's datetime() normalises date_time to "YYYY-MM-DD HH:MM:SS" and the comparison
		// with the argument is a text comparison, so beforedaysStr must use that same layout to
		// sort correctly; rows whose date_time datetime() cannot parse give NULL, the test is not
		// true for them, and they are kept.
		database.delete("tbl_gcm_message"
				," datetime(date_time) < ?",new String[]{beforedaysStr});
	}

	/**
	 * Removes the single push message whose id equals no.
	 */
	public void deletemsg(int no) {
		Log.i(tag, "delete:message:" + no);
		database.delete("tbl_gcm_message", "id=" + no, null);
	}

	/**
	 * Returns all push messages, highest id first.
	 */
	public List<FcmMessage> get() {
		List<FcmMessage> messages = new ArrayList<>();

		// Uses allColumns so that cursorToGcmMessage can read by index 0..4.
		Cursor cursorContr = database.query("tbl_gcm_message", allColumns,
				null, null, null, null, "id DESC", null);

		cursorContr.moveToFirst();
		while (!cursorContr.isAfterLast()) {
			FcmMessage beannews = cursorToGcmMessage(cursorContr);
			messages.add(beannews);
			cursorContr.moveToNext();
		}
		// make sure to close the cursor
		cursorContr.close();
		return messages;
	}

	/**
	 * Maps id, date_time, message, title and sender in projection order onto the bean.
	 */
	private FcmMessage cursorToGcmMessage(Cursor cursor) {
		FcmMessage beannews = new FcmMessage();
		beannews.setId(cursor.getInt(0));
		beannews.setDateTime(cursor.getString(1));
		beannews.setMessage(cursor.getString(2));
		beannews.setTitle(cursor.getString(3));
		beannews.setSender(cursor.getString(4));
		return beannews;
	}

    //GROUPS
    public void saveGroupName(String gname, String gsubname, String gextra1,String gextra2) {
        // Inserts a group; grid is left for the database to assign.
        Log.e("GROUP SOURCE", "in save()");
        ContentValues valuesgroups = new ContentValues();
        valuesgroups.put("grname", gname);
        valuesgroups.put("grsubname", gsubname);
        valuesgroups.put("grextra1", gextra1);
        valuesgroups.put("grextra2", gextra2);
        database.insert("tbl_groups", null, valuesgroups);
    }
    /**
     * Clears tbl_groups only; contacts in tbl_contactgroups that point at these groups stay until
     * deleteallGroupsContacts or deleteGroupContacts removes them.
     */
    public void deleteallGroups() {
        database.delete("tbl_groups", null, null);
    }
    /**
     * Deletes one group by grid; its contacts are removed separately through deleteGroupContacts
     * with the same id.
     */
    public void deleteGroup(int id) {
        Log.i(tag, "delete:group:" + id);
        database.delete("tbl_groups", "grid=" + id, null);
    }
    /**
     * Partial update: only non-empty arguments are written, so an empty string means leave that
     * column as it is.
     */
    public void updateGroupname(int id,String gname,String gsubname,String gextra1,String gextra2) {
        Log.e("GROUP SOURCE", "in update()");
        ContentValues valuesgroups = new ContentValues();
        // Arguments are dereferenced with length(), so each must be non-null.
        if(gname.length()>0){valuesgroups.put("grname", gname);}
        if(gsubname.length()>0){valuesgroups.put("grsubname", gsubname);}
        if(gextra1.length()>0){valuesgroups.put("grextra1", gextra1);}
        if(gextra2.length()>0){valuesgroups.put("grextra2", gextra2);}
        // If all four arguments are empty the ContentValues stays empty, which
        // SQLiteDatabase.update rejects by throwing an IllegalArgumentException.
        database.update("tbl_groups", valuesgroups, "grid=" + id, null);
    }
    /**
     * Same partial-update rule for one contact: an empty name or mobile leaves that column
     * unchanged.
     */
    public void updateGroupcontact(int contid,String contname,String contmobile) {
        Log.e("GROUP SOURCE", "in update()");
        ContentValues valuesgroups = new ContentValues();
        if(contname.length()>0){valuesgroups.put("contactname", contname);}
        if(contmobile.length()>0){valuesgroups.put("contactmobile", contmobile);}
        // With both arguments empty the values are empty and update throws, as in updateGroupname.
        database.update("tbl_contactgroups", valuesgroups, "contactid=" + contid, null);
    }
    /**
     * Returns all groups, highest grid first.
     */
    public List<WhatsappGroups> getGroupName() {
        List<WhatsappGroups> groupnames = new ArrayList<>();

        Cursor cursorContr = database.query("tbl_groups", groupnameallColumns,
                null, null, null, null, "grid DESC", null);

        cursorContr.moveToFirst();
        while (!cursorContr.isAfterLast()) {
            WhatsappGroups beannews = cursorToGroups(cursorContr);
            groupnames.add(beannews);
            cursorContr.moveToNext();
        }
        cursorContr.close();
        return groupnames;
    }
    /**
     * Same as getGroupName but with a caller-built filter; a null whereclause and selArgs returns
     * every group.
     */
    public List<WhatsappGroups> getGroupdetails(String whereclause,String selArgs[]) {
        List<WhatsappGroups> groupnames = new ArrayList<>();

        // selArgs fill the ? placeholders of whereclause in order, so their count must match the
        // placeholders.
        Cursor cursorContr = database.query("tbl_groups", groupnameallColumns,
                whereclause, selArgs, null, null, "grid DESC", null);

        cursorContr.moveToFirst();
        while (!cursorContr.isAfterLast()) {
            WhatsappGroups beannews = cursorToGroups(cursorContr);
            groupnames.add(beannews);
            cursorContr.moveToNext();
        }
        cursorContr.close();
        return groupnames;
    }
    /**
     * Reads grid as an int at index 0 and the four text columns after it.
     */
    private WhatsappGroups cursorToGroups(Cursor cursor) {
        WhatsappGroups beanchat = new WhatsappGroups();
        beanchat.setGrid(cursor.getInt(0));
        beanchat.setGrname(cursor.getString(1));
        beanchat.setGrsubname(cursor.getString(2));
        beanchat.setGrextra1(cursor.getString(3));
        beanchat.setGrextra2(cursor.getString(4));
        return beanchat;
    }

    /**
     * Inserts one contact linked to a group by its grid; the group name is stored on the contact
     * as well, so renaming a group through updateGroupname does not change contactgrname here.
     */
    public void saveGroupContact(String name, String mobileNo, String extra1,String extra2,int groupId,String grpname) {
        Log.e("CONTACT SOURCE", "in save()");
        ContentValues valuesContr = new ContentValues();
        valuesContr.put("contactname", name);
        valuesContr.put("contactmobile", mobileNo);
        valuesContr.put("contactextra1", extra1);
        valuesContr.put("contactextra2", extra2);
        // groupId is what deleteGroupContacts matches on.
        valuesContr.put("contactgrid", groupId);
        valuesContr.put("contactgrname", grpname);
        database.insert("tbl_contactgroups", null, valuesContr);
    }
    /**
     * Removes every contact of every group.
     */
    public void deleteallGroupsContacts() {
        database.delete("tbl_contactgroups", null, null);
    }
    /**
     * Removes all contacts of one group, matched on contactgrid.
     */
    public void deleteGroupContacts(int id) {
        Log.i(tag, "delete:group:" + id);
        database.delete("tbl_contactgroups", "contactgrid=" + id, null);
    }
    /**
     * Removes one contact, matched on its own contactid.
     */
    public void deleteContacts(int id) {
        Log.i(tag, "delete:group:" + id);
        database.delete("tbl_contactgroups", "contactid=" + id, null);
    }
    /**
     * Returns the matching contact rows themselves, highest contactid first, not a number; a count
     * is the list's size.
     */
    public List<WhatsappGroupsContacts> getcountContacts(String whereclause,String selArgs[]) {
        List<WhatsappGroupsContacts> contacts = new ArrayList<>();

        Cursor cursorContr = database.query("tbl_contactgroups", contactgroupallColumns,
                whereclause, selArgs, null, null, "contactid DESC", null);

        cursorContr.moveToFirst();
        while (!cursorContr.isAfterLast()) {
            WhatsappGroupsContacts beannews = cursorToGroupsContacts(cursorContr);
            contacts.add(beannews);
            cursorContr.moveToNext();
        }
        cursorContr.close();
        return contacts;
    }
    /**
     * contactgrid at index 5 is read as an int, and the group name follows at index 6.
     */
    private WhatsappGroupsContacts cursorToGroupsContacts(Cursor cursor) {
        WhatsappGroupsContacts beanchat = new WhatsappGroupsContacts();
        beanchat.setContid(cursor.getInt(0));
        beanchat.setContname(cursor.getString(1));
        beanchat.setContmobile(cursor.getString(2));
        beanchat.setContextra1(cursor.getString(3));
        beanchat.setContextra2(cursor.getString(4));
        // Index 5 is contactgrid, the group link that saveGroupContact stored.
        beanchat.setGrid(cursor.getInt(5));
        beanchat.setGrname(cursor.getString(6));
        return beanchat;
    }

    //Whatsapp message
    // save recived whatsapp messages
    public void save_whatsapp_message(String mtitle, String mdate,String mimage,String mphoneno,String mphoneid,String mfrom,String mtext,String extra1,String extr2,String extr3,String extr4,String extr5) {
        // Inserts one chat message; msg_id is left for the database to assign, and msg_extra2 is
        // the key that the status and image-path updates match on.
        Log.e("NUMBERS SOURCE", "in save()");
        ContentValues valuesContr = new ContentValues();
        valuesContr.put("msg_title", mtitle);
        valuesContr.put("msg_date", mdate);
        valuesContr.put("msg_image", mimage);
        valuesContr.put("msg_phoneno", mphoneno);
        valuesContr.put("msg_phoneid", mphoneid);
        valuesContr.put("msg_from", mfrom);
        valuesContr.put("msg_text", mtext);
        valuesContr.put("msg_extra1", extra1);
        valuesContr.put("msg_extra2", extr2);
        valuesContr.put("msg_extra3", extr3);
        valuesContr.put("msg_extra4", extr4);
        valuesContr.put("msg_extra5", extr5);
        database.insert("tbl_whatsappmessage", null, valuesContr);
    }
    //update status of Message
    public void updateMessageStatus(String Key, String status) {
        // msg_extra3 holds the status, written to every row whose msg_extra2 equals Key.
        Log.e("message database", "in update()");
        ContentValues valuesContr = new ContentValues();
        // An empty status skips the update entirely, so a row's status is never blanked here.
        if(status.length()>0){
            valuesContr.put("msg_extra3", status);
            // Several rows sharing the same msg_extra2 are all updated together.
            database.update("tbl_whatsappmessage", valuesContr, "msg_extra2= ?", new String[]{Key});
        }
    }
    //update image path of Message
    public void updateMessageImagepath(String Key, String path) {
        // Replaces msg_image on rows whose msg_extra2 equals Key.
        Log.e("message database", "in update()");
        ContentValues valuesContr = new ContentValues();
        // An empty path does nothing, which keeps an existing image path from being cleared.
        if(path.length()>0){
            valuesContr.put("msg_image", path);
            database.update("tbl_whatsappmessage", valuesContr, "msg_extra2= ?", new String[]{Key});
        }
    }
    /**
     * Removes every chat message.
     */
    public void deleteall_whatsappmessages() {
        database.delete("tbl_whatsappmessage", null, null);
    }
    /**
     * Removes one message by msg_id.
     */
    public void delete_whatsappsinglemessage(int id) {
        Log.i(tag, "delete:number:" + id);
        database.delete("tbl_whatsappmessage", "msg_id=" + id, null);
    }
    /**
     * Removes the whole conversation with one sender on one display phone id; both must match, and
     * both are bound as arguments.
     */
    public void delete_whatsappchatmessage(String from,String displayphoneid) {
        System.out.println("delete=="+from+"=="+displayphoneid);
        // Unlike getmessages_from, the phone-id match here is done by SQLite's = operator, which
        // is case-sensitive for text, while the reader compares ignoring case.
        database.delete("tbl_whatsappmessage", "msg_from = ? AND msg_phoneid = ?", new String[]{from, displayphoneid});
    }
    /**
     * Returns the conversation with one sender as seen on one display phone id, or an empty list
     * if either argument is empty.
     */
    public List<WhatsappMessage> getmessages_from(String from,String fromphid) {
        List<WhatsappMessage> messages = new ArrayList<>();
        List<WhatsappMessage> allmessages = new ArrayList<>();
        // Both arguments are dereferenced with length(), so they must be non-null; empty ones skip
        // the query altogether.
        if(from.length()>0 && fromphid.length()>0) {
            // The query filters only on msg_from and has no ORDER BY, so row order is whatever
            // SQLite returns; the phone-id filter is applied in Java below.
            Cursor cursor = database.rawQuery("SELECT * FROM tbl_whatsappmessage WHERE msg_from= ?", new String[]{from});

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                WhatsappMessage beannector = cursorToWhatsappMessages(cursor);
                allmessages.add(beannector);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();
            // Keeps rows whose display phone id equals fromphid ignoring case; equalsIgnoreCase
            // returns false for a null stored id, so such rows are dropped.
            for (int i = 0; i < allmessages.size(); i++) {
                WhatsappMessage bn = allmessages.get(i);
                String msgdisplayphid = bn.getMsgdisplayphoneid();
                // For example, fromphid "Ab1" keeps rows stored with "ab1" or "AB1".
                if (fromphid.equalsIgnoreCase(msgdisplayphid)) {
                    messages.add(bn);
                }
            }
        }
        return messages;
    }
    /**
     * Same as getmessages_from, but it also drops any message whose text already appeared earlier
     * in the result.
     */
    public List<WhatsappMessage> getmessages_fromGroup(String from,String fromphid) {
        List<WhatsappMessage> messages = new ArrayList<>();
        List<WhatsappMessage> allmessages = new ArrayList<>();
        // Texts already kept; ArrayList.contains makes each check linear, so the whole pass grows
        // with rows times distinct texts.
        List<String> seenTexts = new ArrayList<>();

        // Empty or null arguments behave as in getmessages_from.
        if(from.length()>0 && fromphid.length()>0) {
            Cursor cursor = database.rawQuery("SELECT * FROM tbl_whatsappmessage WHERE msg_from= ?", new String[]{from});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                WhatsappMessage beannector = cursorToWhatsappMessages(cursor);
                allmessages.add(beannector);
                cursor.moveToNext();
            }
            cursor.close();//close cursor
            for (int i = 0; i < allmessages.size(); i++) {
                WhatsappMessage bn = allmessages.get(i);
                String msgdisplayphid = bn.getMsgdisplayphoneid();
                if (fromphid.equalsIgnoreCase(msgdisplayphid)) {
                    String msgtext = bn.getMsgtext();
                    // The first row with a given text wins; for example texts "hi", "ok", "hi"
                    // give two messages, and a null text is tracked too, since ArrayList.contains
                    // accepts null.
                    if (!seenTexts.contains(msgtext)) {
                        seenTexts.add(msgtext);
                        messages.add(bn);
                    }
                }
            }
        }
        return messages;
    }
    /**
     * Returns one message per sender: the one with the highest msg_id, which serves as that
     * sender's latest entry in a chat list.
     */
    public List<WhatsappMessage> get_whatsappmessages() {
        List<WhatsappMessage> messages = new ArrayList<>();
        List<WhatsappMessage> allmessages = new ArrayList<>();
        List<String> seenSenders = new ArrayList<>();
        // Sorting by msg_id DESC first is what makes the first row seen for each sender its
        // highest-id one.
        Cursor cursor = database.query("tbl_whatsappmessage", whatsappmessagesallColumns,
                null, null, null, null, "msg_id DESC", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WhatsappMessage beannector = cursorToWhatsappMessages(cursor);
            allmessages.add(beannector);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();

        // With rows 7 from A, 6 from B and 5 from A, the result is 7 and 6, in that order.
        for(int i=0;i<allmessages.size();i++){
            WhatsappMessage bn = allmessages.get(i);
            String msgfrom = bn.getMsgfrom();
            // Senders already represented; each sender's later, lower-id rows are skipped.
            if (!seenSenders.contains(msgfrom)) {
                seenSenders.add(msgfrom);
                messages.add(bn);
            }
        }
        return messages;
    }
    /**
     * Same as get_whatsappmessages, restricted to rows whose msg_extra5 is non-empty.
     */
    public List<WhatsappMessage> get_whatsappmessagesonlygroup() {
        List<WhatsappMessage> messages = new ArrayList<>();
        List<WhatsappMessage> allmessages = new ArrayList<>();
        List<String> seenSenders = new ArrayList<>();

        Cursor cursor = database.query("tbl_whatsappmessage", whatsappmessagesallColumns,
                null, null, null, null, "msg_id DESC", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WhatsappMessage beannector = cursorToWhatsappMessages(cursor);
            allmessages.add(beannector);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();

        for(int i=0;i<allmessages.size();i++){
            WhatsappMessage bn = allmessages.get(i);
            // Filtering happens before the sender check, so a sender whose newest row has an empty
            // msg_extra5 is represented by their newest row that has one.
            if(bn.getMsgextra5().length()>0) {
                String msgfrom = bn.getMsgfrom();
                if (!seenSenders.contains(msgfrom)) {
                    seenSenders.add(msgfrom);
                    messages.add(bn);
                }
            }
        }
        return messages;
    }

    /**
     * Reads the 13 columns by index in whatsappmessagesallColumns order; the raw-query readers
     * rely on the table having that same order.
     */
    private WhatsappMessage cursorToWhatsappMessages(Cursor cursor) {
        WhatsappMessage beannector = new WhatsappMessage();
        beannector.setMsgid(cursor.getInt(0));
        beannector.setMsgtitle(cursor.getString(1));
        beannector.setMsdtimestamp(cursor.getString(2));
        beannector.setMsgimage(cursor.getString(3));
        beannector.setMsgdisplayphoneno(cursor.getString(4));
        beannector.setMsgdisplayphoneid(cursor.getString(5));
        beannector.setMsgfrom(cursor.getString(6));
        beannector.setMsgtext(cursor.getString(7));
        beannector.setMsgextra1(cursor.getString(8));
        beannector.setMsgextra2(cursor.getString(9));
        beannector.setMsgextra3(cursor.getString(10));
        beannector.setMsgextra4(cursor.getString(11));
        beannector.setMsgextra5(cursor.getString(12));
        return beannector;
    }

}
