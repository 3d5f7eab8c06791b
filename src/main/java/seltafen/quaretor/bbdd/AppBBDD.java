/*
 * Stores the app's notifications, location fixes and taximeter records in one local SQLite
 * database. The constructor names and versions the database, and SQLiteOpenHelper calls onCreate
 * or onUpgrade when it is first opened. Each data method opens the database through
 * getWritableDatabase or getReadableDatabase. Per-user notification and geolocation queries filter
 * on the "DETAIL_GFA_ID" entry returned by UserSettings.getAuthDetails. Methods that return a
 * Cursor leave closing it to the caller, while the methods that build a model close their own
 * cursor.
 */
package seltafen.quaretor.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;

import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.helpers.UserSettings;
import seltafen.quaretor.models.GeolocationModel;
import seltafen.quaretor.models.Taximeter;

public class AppBBDD extends SQLiteOpenHelper {
    private static String name = "bdTaxistapp";
    private static SQLiteDatabase.CursorFactory cursorFactory = null;
    /**
     * Raising this number makes the helper run onUpgrade on existing installs, and onUpgrade
     * discards all stored rows.
     */
    private static int version = 3;
    /**
     * These table names are used both by the CREATE statements and by every query below, so
     * renaming one changes both.
     */
    protected static String Notifications = "Notifications", Geolocations = "Geolocations", Taximeter = "Taximeter";

    /**
     * Every column is declared as NCHAR text, so ids, flags and dates all come back as strings. A
     * status of "YES" means read, as isNotificationUnread checks.
     */
    private String SQLCreateNotifications = "CREATE TABLE " + Notifications + "" +
            "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "subject NCHAR(100), " +
            "message NCHAR(300), " +
            "user NCHAR(5), " +
            "attachedservice NCHAR(5), " +
            "attacheduser NCHAR(5), " +
            "datetime NCHAR(40), " +
            "type NCHAR(2), " +
            "status NCHAR(3)," +
            "isFuture NCHAR(1));"; // Status is YES when read

    /**
     * Column order matters: getLasGeolocation reads by index, with id at 0, latitude through speed
     * at 1 to 9, and user at 10.
     */
    private String SQLCreateGeolocations = "CREATE TABLE " + Geolocations + "" +
            "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "latitude NCHAR(10) NOT NULL, " +
            "longitude NCHAR(10) NOT NULL, " +
            "status NCHAR(20) NOT NULL, " +
            "date NCHAR(40) NOT NULL, " +
            "medium NCHAR(1) NOT NULL, " +
            "accuracy NCHAR(5), " +
            "altitude NCHAR(5), " +
            "bearing NCHAR(5), " +
            "speed NCHAR(5), " +
            "user NCHAR(5));";

    /**
     * The id has no AUTOINCREMENT because insertTaximeter supplies it. Numbers are stored as text
     * and parsed back with Double.valueOf in selectConcreteTaximeter.
     */
    private String SQLCreateTaximeter = "CREATE TABLE " + Taximeter + "" +
            "(id INTEGER PRIMARY KEY," +
            "meters NCHAR(40) NOT NULL, " +
            "seconds NCHAR(40) NOT NULL, " +
            "date NCHAR(40) NOT NULL, " +
            "cost NCHAR(40) NOT NULL);";

    public AppBBDD(Context context) {
        super(context, name, cursorFactory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The statements run in order. An SQLException from any of them ends the sequence and is
        // not rethrown.
        try {
            sqLiteDatabase.execSQL(SQLCreateNotifications);
            sqLiteDatabase.execSQL(SQLCreateGeolocations);
            sqLiteDatabase.execSQL(SQLCreateTaximeter);
        } catch (SQLException e) { }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldversion, int newVersion) {
        // The old version number is ignored. Every upgrade drops all three tables and rebuilds
        // them empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+Notifications);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+Geolocations);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+Taximeter);
        onCreate(sqLiteDatabase);
    }

    public void closeConnection() {
        // This closes the helper's database, and a later get*Database call reopens it.
        this.close();
    }

    /* Notifications */
    public long insertNotification(String subject, String message, String user, String attachedservice, String attacheduser, String datetime, String type, String status, String isFuture) {
        // The method stays at -1 when the database is null or the insert fails;
        // SQLiteDatabase.insert also returns -1 on error.
        long insertId = -1;

        SQLiteDatabase db = this.getWritableDatabase();

        if(db != null) {
            try {
                ContentValues values = new ContentValues();
                // Any value that Common.isNullOrEmpty flags is stored as an empty string, so these
                // columns never receive NULL from this method.
                values.put("subject", Common.isNullOrEmpty(subject) ? "" : subject);
                values.put("message", Common.isNullOrEmpty(message) ? "" : message);
                values.put("user", Common.isNullOrEmpty(user) ? "" : user);
                values.put("attachedservice", Common.isNullOrEmpty(attachedservice) ? "" : attachedservice);
                values.put("attacheduser", Common.isNullOrEmpty(attacheduser) ? "" : attacheduser);
                values.put("datetime", Common.isNullOrEmpty(datetime) ? "" : datetime);
                values.put("type", Common.isNullOrEmpty(type) ? "" : type);
                values.put("status", Common.isNullOrEmpty(status) ? "" : status);
                values.put("isFuture", Common.isNullOrEmpty(isFuture) ? "" : isFuture);

                insertId = db.insert(Notifications,null,values);
            } catch (SQLException e) { insertId = -1; }
        }

        return insertId;
    }

    public Cursor selectConcreteNotification(String id) {
        String sql = "SELECT * FROM " + Notifications + " WHERE id=?;";
        // The caller owns the returned cursor and must close it. A null id becomes the literal
        // "null" through String.valueOf and so matches no integer id.
        return this.getReadableDatabase().rawQuery(sql,new String[] {String.valueOf(id)});
    }

    public Cursor selectNotifications(Context context) {
        Map<String, String> authDetails = UserSettings.getAuthDetails(context);
        String sql = "SELECT * FROM " + Notifications + " WHERE user = ? ORDER BY id DESC;";
        // Rows are restricted to the logged-in user and sorted newest first by id. If the auth map
        // lacks the key, the filter value becomes "null".
        return this.getReadableDatabase().rawQuery(sql,new String[] {String.valueOf(authDetails.get("DETAIL_GFA_ID"))});
    }

    public void updateConcreteNotificationStatus(String id, String status) {
        String sql;
        SQLiteDatabase db = this.getWritableDatabase();

        if(db != null) {
            try {
                // Parameters are bound rather than concatenated. Setting the status to "YES" is
                // what makes isNotificationUnread report the row as read.
                sql = "UPDATE " + Notifications + " SET status=? WHERE id=?;";
                db.execSQL(sql, new Object[] {String.valueOf(status), String.valueOf(id)});
            } catch (SQLException e) { }
        }
    }

    /**
     * Delete the register from table Notifications by id field
     * @param id - id of id field of table Notifications to delete
     */
    public void deleteConcreteNotification(String id) {
        SQLiteDatabase db  = this.getWritableDatabase();

        if(db != null) {
            // An id that matches no row deletes nothing and raises no error.
            db.delete(Notifications, "id=?", new String[] {String.valueOf(id)} );
        }
    }

    public void deleteAllNotification(Context context) {
        Map<String, String> authDetails = UserSettings.getAuthDetails(context);

        SQLiteDatabase db  = this.getWritableDatabase();

        if(db != null) {
            // Only the current user's notifications are removed; rows of other users remain.
            db.delete(Notifications, "user=?", new String[] {String.valueOf(authDetails.get("DETAIL_GFA_ID"))} );
        }
    }

    /**
     * Checks if exists a notification with that id and returns if it is unread
     * @param id - Notification id
     * @return boolean - true if exists one with that id and it's unread or false if hasn't been found
     */
    public boolean isNotificationUnread(String id) {
        boolean isUnread = false;
        String sql = "SELECT status FROM " + Notifications + " WHERE id=?;";
        Cursor cursor = this.getReadableDatabase().rawQuery(sql,new String[] {String.valueOf(id)});

        // Because id is the primary key, a match is exactly one row. A missing id leaves the
        // result false.
        if(cursor.getCount() == 1 && cursor.moveToFirst()) {
            // Rows written by insertNotification hold "" rather than NULL, so a status of ""
            // counts as unread and returns true.
            isUnread = !cursor.getString(0).equals("YES"); // if is YES (readed= true) -> isUnread= false
        }
        cursor.close();

        return isUnread;
    }

    /* Geolocations */
    public long insertGeolocation(String latitude, String longitude, String status, String date, String medium,String accuracy, String altitude, String bearing, String speed, String user) {
        // Values are stored as given. A null latitude, longitude, status, date or medium violates
        // NOT NULL, and the insert then yields -1.
        long insertId = -1;
        SQLiteDatabase db = this.getWritableDatabase();

        if(db != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("latitude", latitude);
                values.put("longitude", longitude);
                values.put("status", status);
                values.put("date", date);
                values.put("medium", medium);
                values.put("accuracy", accuracy);
                values.put("altitude", altitude);
                values.put("bearing", bearing);
                values.put("speed", speed);
                values.put("user", user);

                insertId = db.insert(Geolocations,null,values);
            } catch (SQLException e) { insertId = -1; }
        }

        return insertId;
    }

    public GeolocationModel getLasGeolocation(Context context) {
        Map<String, String> authDetails = UserSettings.getAuthDetails(context);
        String sql = "SELECT * FROM " + Geolocations + " WHERE user = ? ORDER BY id DESC";
        GeolocationModel geolocation = null;
        Cursor cursor = this.getReadableDatabase().rawQuery(sql,new String[] {String.valueOf(authDetails.get("DETAIL_GFA_ID"))});

        // With ids descending, the first row is the user's most recent fix.
        if(cursor.getCount() >= 1) {
            if(cursor.moveToFirst()) {
                // Columns 1 to 9 hold latitude through speed in table order; the model takes speed
                // before altitude and bearing. Column 0 (id) and column 10 (user) are not passed.
                geolocation = new GeolocationModel(cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(9),cursor.getString(7),cursor.getString(8));
            }
        }
        cursor.close();

        // The result is null when the user has no stored fix.
        return geolocation;
    }

    /* Taximeter */
    public long insertTaximeter(String id, String meters, String seconds, String date, String cost) {
        String queryString;
        SQLiteDatabase db = this.getWritableDatabase();
        Taximeter taximeter;

        if(db != null) {
            try {
                // The existing row decides between insert and update, which makes this an upsert
                // keyed by the caller's id. A stored value that fails to parse throws
                // NumberFormatException, which this catch does not handle.
                taximeter = selectConcreteTaximeter(id);

                if(taximeter == null) {
                    ContentValues values = new ContentValues();
                    values.put("id", id);
                    values.put("meters", meters);
                    values.put("seconds", seconds);
                    values.put("date", date);
                    values.put("cost", cost);

                    // The insert's row id is ignored; the method returns the caller's id instead.
                    db.insert(Taximeter,null,values);
                } else {
                    // On an existing id, all four data columns are overwritten.
                    queryString = "UPDATE " + Taximeter + " SET meters=?, seconds=?, cost=?, date=? WHERE id=?;";
                    db.execSQL(queryString, new Object[] {String.valueOf(meters), String.valueOf(seconds), String.valueOf(cost), String.valueOf(date), String.valueOf(id)});
                }
            } catch (SQLException e) { return -1; }
        }

        // The caller's id is parsed and returned after either branch, and also when db is null.
        // For example, "42" gives 42, and a non-numeric id throws NumberFormatException.
        return Long.valueOf(id);
    }

    public Taximeter selectConcreteTaximeter(String id) {
        String queryString = "SELECT * FROM " + Taximeter + " WHERE id=?;";
        Taximeter taximeter = null;
        Cursor cursor = this.getReadableDatabase().rawQuery(queryString,new String[] {String.valueOf(id)});

        if(cursor.getCount() == 1) {
            if(cursor.moveToFirst()) {
                // Text columns are parsed back to numbers. For example, meters "1523.4" becomes
                // 1523.4. Non-numeric text throws NumberFormatException out of this method.
                taximeter = new Taximeter(Integer.valueOf(cursor.getString(0)),Double.valueOf(cursor.getString(1)),Double.valueOf(cursor.getString(2)),String.valueOf(cursor.getString(3)),Double.valueOf(cursor.getString(4)));
            }
        }
        cursor.close();

        return taximeter;
    }

    public void deleteConcreteTaximeter(String id) {
        SQLiteDatabase db  = this.getWritableDatabase();

        if(db != null) {
            // Deleting an unknown id is a no-op. Calling insertTaximeter afterwards with the same
            // id takes the insert branch again.
            db.delete(Taximeter, "id=?", new String[] {String.valueOf(id)} );
        }
    }
}
