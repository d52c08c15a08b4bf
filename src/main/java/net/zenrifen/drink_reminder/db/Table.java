/*
 * Base class for tables: DrinkDatabase calls createTable on a new database and upgradeTable when
 * the schema version rises. It also holds shared SimpleDateFormat patterns. yyyy-MM-dd
 * HH:mm:ss.SSS is the stored text form of drink dates, and yyyy-MM-dd matches the output of
 * SQLite's date() used in the daily queries. Every format uses the default locale and time zone,
 * so parsing and display follow the device settings.
 */
package net.zenrifen.drink_reminder.db;

import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;

public abstract class Table {
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The stored form of drink dates; the cursor adapter and readEntry both parse with it.
     */
    public static final SimpleDateFormat dateTimeMillisFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public static final SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd MMM");
    public static final SimpleDateFormat shortDayMonthFormat = new SimpleDateFormat("d MMM");
    public static final SimpleDateFormat timeDayMonthFormat = new SimpleDateFormat("HH:mm dd MMM");
    public static final SimpleDateFormat timeAmPmDayMonthFormat = new SimpleDateFormat("hh:mm a dd MMM");

    public static final SimpleDateFormat longDateFormat = new SimpleDateFormat("dd MMMM yyyy");
    public static final SimpleDateFormat mediumDateFormat = new SimpleDateFormat("dd MMM yyyy");
    public static final SimpleDateFormat dayFullMonthFormat = new SimpleDateFormat("dd MMMM");
    public static final SimpleDateFormat dayMonthAltFormat = new SimpleDateFormat("dd MMM");
    public static final SimpleDateFormat weekdayDayMonthFormat = new SimpleDateFormat("EEE dd MMMM");
    public static final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE");

    public Table() {}

    /**
     * Runs inside SQLiteOpenHelper.onCreate on the database being created.
     */
    public abstract void createTable(SQLiteDatabase database);
    /**
     * Runs for every table with the same old and new versions, so each implementation branches on
     * oldVersion itself.
     */
    public abstract void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion);
}
