/*
 * A single shared SQLiteOpenHelper opens one writable connection when it is built and passes each
 * request to a table object held in a fixed static array. Each write method increments a revision
 * counter kept in AppSettings after the table call, so readers can compare getRevision values to
 * notice changes. onCreate and onUpgrade pass schema work to every table in array order, so the
 * drinks table is handled before the drink types table.
 */
package net.zenrifen.drink_reminder.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;
import java.util.List;

import net.zenrifen.drink_reminder.db.entries.DrinkEntry;
import net.zenrifen.drink_reminder.db.entries.DrinkTypeEntry;

public class DrinkDatabase
    extends SQLiteOpenHelper
{
    /**
     * Built on the first getInstance call and then returned by every later call.
     */
    private static DrinkDatabase instance;

    private final Context context;
    /**
     * Opened in the constructor. The first open runs onCreate or onUpgrade, which works because
     * the static tables array is already set up when the class loads.
     */
    private final SQLiteDatabase database;
    private static final Table[] tables = new Table[] {
            new DrinkTable(),
            new DrinkTypeTable()
    };

    /**
     * Linear search for an exact class match, so a subclass does not match. Returns null when no
     * table of that class is registered.
     */
    @SuppressWarnings("unchecked")
    protected <T extends net.zenrifen.drink_reminder.db.Table> T getTable(Class<T> tableClass) {
        T table = null;
        for (int i = 0; i < tables.length; i++) {
            if (tables[i].getClass().equals(tableClass)) {
                table = (T) tables[i];
                break;
            }
        }
        return table;
    }

    public static DrinkDatabase getInstance(final Context context) {
        if (tables.length == 0) {
            throw new IllegalStateException();
        }
        if (instance == null) {
            instance = new DrinkDatabase(context);
        }
        return instance;
    }

    private DrinkDatabase(Context context) {
        // Version 31. Raising it makes SQLite call onUpgrade with the old number, which each
        // table's upgradeTable branches on.
        super(context, "ec_water_drink_reminder_database", null, 31);
        this.context = context;
        this.database = getWritableDatabase();
    }

    public long getRevision() {
        return AppSettings.getLong(context, "DB_REV", 0);
    }

    public long getMaxDailyTotal() {
        return getTable(DrinkTable.class).getMaxDailyTotal(database);
    }

    public long getTotalForDate(Date day) {
        return getTable(DrinkTable.class).getTotalForDate(database, day);
    }

    public long update(DrinkEntry entry) {
        long result = getTable(DrinkTable.class).updateAndTouch(database, entry);
        // The revision goes up even when no row changed, for example an update whose id matches
        // nothing.
        incrementRevision();
        return result;
    }

    public long insert(DrinkEntry entry) {
        long result = getTable(DrinkTable.class).insertEntry(database, entry);
        incrementRevision();
        return result;
    }

    /**
     * The revision is incremented even when merge skips the entry and returns -1.
     */
    public long merge(DrinkEntry entry) {
        long result = getTable(DrinkTable.class).merge(database, entry);
        incrementRevision();
        return result;
    }

    public long delete(DrinkEntry entry) {
        long deleted = getTable(DrinkTable.class).softDelete(database, entry);
        incrementRevision();
        return deleted;
    }

    public void deleteAll() {
        getTable(DrinkTable.class).markAllDeleted(database);
        incrementRevision();
    }

    /**
     * A null id means the entry has never been stored, so it is inserted; otherwise the row with
     * that id is updated and its modified time refreshed.
     */
    public void save(DrinkEntry entry) {
        if (entry != null) {
            if (entry.getId() == null) {
                insert(entry);
            } else {
                update(entry);
            }
        }
    }

    /**
     * Reads the counter, adds one and writes it back. A missing key reads as 0, so the first
     * change stores 1.
     */
    public void incrementRevision() {
        long rev = AppSettings.getLong(context, "DB_REV", 0);
        rev++;
        AppSettings.putLong(context, "DB_REV", rev);
    }

    public long getCount() {
        return getTable(DrinkTable.class).countActive(database);
    }

    // number of days with drinks
    public long getDaysCount() {
        // The daily totals query yields one row per day that has at least one non-deleted drink
        // with a matching type row.
        Cursor cursor = getDailyTotals();
        long result = cursor.getCount();
        cursor.close();
        return result;
    }


    public DrinkEntry getLatestEntry() {
        return getTable(DrinkTable.class).findLatest(database);
    }


    /**
     * Includes soft-deleted rows, unlike getActiveEntriesDescending.
     */
    public Cursor getAllEntriesDescending() {
        return getTable(DrinkTable.class).queryEntriesDescending(database);
    }
    public Cursor getActiveEntriesDescending() {
        return getActiveEntries(false);
    }
    public Cursor getActiveEntries(boolean ascendingOrder) {
        return getTable(DrinkTable.class).queryActive(database, ascendingOrder);
    }
    public Cursor getDailyTotals() {
        return getTable(DrinkTable.class).queryDailyTotals(database);
    }
    public DrinkEntry getEntry(long id) {
        return getTable(DrinkTable.class).findById(database, id);
    }

    /**
     * Returns a three-slot array; slots left unfilled are null.
     */
    public DrinkEntry[] getRecentEntries(int maxDistinctTypes) {
        return getTable(DrinkTable.class).findRecentDistinct(database, maxDistinctTypes);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (int i = 0; i < tables.length; i++) {
            tables[i].createTable(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int i = 0; i < tables.length; i++) {
            tables[i].upgradeTable(db, oldVersion, newVersion);
        }
    }

    public List<DrinkTypeEntry> getSummaries() {
        return getTable(DrinkTypeTable.class).queryAll(database);
    }
}
