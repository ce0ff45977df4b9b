package com.obbemex.passwordlocker.model;

import android.content.Context;
import android.database.Cursor;

import com.obbemex.passwordlocker.ui.utils.MyDateFormat;

import java.util.UUID;

/**
 * Base for every stored record type. Holds the fields shared by all of them and the persistence,
 * search and CSV contract.
 */
public abstract class DBObject {
    public static int DELETED = 1;
    public static int NOT_DELETED = 0;

    protected String uuid;
    protected int id;
    protected String name;
    protected String notes;
    protected long modTime;
    protected int deleted;
    protected boolean isShowPassword;

    /**
     * A new record gets a random UUID. The full constructor takes the uuid it is given instead.
     */
    public DBObject() {
        uuid = java.util.UUID.randomUUID().toString();
    }

    public DBObject(String uuid, int id, String name, String notes, long modTime, int deleted) {
        this.uuid = uuid;
        this.id = id;
        this.name = name;
        this.notes = notes;
        this.modTime = modTime;
        this.deleted = deleted;
    }

    public boolean isDeleted() {
        // Only the value 1 counts as deleted. Any other value is treated as present.
        return (deleted == DELETED) ? true : false;
    }

    public boolean isLater(long time) {
        // Strictly later: a record whose modTime equals time is not included.
        return (modTime > time) ? true : false;
    }

    public void setShowPassword(boolean isShown) {
        isShowPassword = isShown;
    }

    public boolean isShowPassword() {
        return isShowPassword;
    }

    public abstract String getLine3(Context context);

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public long getModTime() {
        return modTime;
    }

    public void setModTime(long modTime) {
        this.modTime = modTime;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public abstract boolean isFound(String filterKey);

    public abstract String getLine1();

    public abstract String getLine2(Context context);

    public abstract boolean insert();

    public abstract boolean update();

    public abstract boolean delete();

    public abstract boolean load(Cursor cursor);

    public abstract Model.TYPE getType();

    @Override
    public abstract DBObject clone();

    public abstract String getFormattedData(Context context);

    public abstract String getTableName();

    public abstract String[] getCSVValues();

    public abstract String[] getCSVFields(Context context);

    /**
     * import data at position according to String[] csvfield
     *
     * @param arr         csv data
     * @param mValidator  to validate and fix error data
     * @param context     ...
     * @return  <p>true means success</p>
     *          <p>false means there is no data</p>
     * @throws  Exception <p>if a field fails validation</p>
     */
    public abstract boolean importCSVFields(String[] arr, Model.ModelValidator mValidator, Context context) throws Exception;

    /**
     * Returns the string resource with the given id.
     *
     * @param context used to get data by R --> R.string.xxx
     * @return the resource string.
     */
    public String getRes(Context context, int id) {
        return context.getString(id);
    }


    /**
     * create formatted section with data element
     *
     * @param strTitle string array to title such as title1 : etc...
     * @param strData  string array to data
     * @return formatted String including title and data
     */
    public String getFormatted(String strTitle[], String strData[]) {

        // Each line is "title : value". A null value prints as "N/A". strData must be at least as
        // long as strTitle.
        StringBuilder sbStr = new StringBuilder();

        for (int i = 0; i < strTitle.length; i++) {
            sbStr.append(strTitle[i] + " : " +
                    (strData[i] == null ? "N/A" : strData[i]) +
                    "\n");
        }
        return sbStr.toString();
    }

    public String formatDate(String inputDate, Context context) {
        String result = MyDateFormat.calendarToStringFormater(MyDateFormat.convertYYYYMMDDToCalendar(inputDate), context);
        // Falls back to "" when the date cannot be formatted.
        if (result != null) {
            return result;
        }
        return "";
    }

}
