/*
 * Manages the drinks table: its schema, its migrations, and every query and write that uses
 * DrinkEntry as the row object. Each query returns columns in COLUMNS order, so readEntry can map
 * them by index. The aggregate queries keep that shape by putting the day in column 1 and the
 * summed value in column 2. Deletes only set deleted to 1 and stamp last_modified, and most reads
 * filter on deleted = 0. Sync uses sync_id and last_modified: merge looks up a row by sync_id,
 * overwrites it only when the incoming entry is newer, and otherwise inserts a new row.
 */
package net.zenrifen.drink_reminder.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.zenrifen.drink_reminder.db.entries.DrinkEntry;

public class DrinkTable extends Table {
    /**
     * The order matters: readEntry and the raw queries rely on these positions, for example date
     * at index 1 and volume at index 2.
     */
    public static String[] COLUMNS = { "_id", "date", "volume", "liquid_id", "comment", "last_modified", "deleted", "sync_id" };

    public DrinkTable() {}

    @Override
    public void createTable(SQLiteDatabase db) {
        // Dates are stored as text, and writes from this class use the yyyy-MM-dd HH:mm:ss.SSS
        // form so that text order matches time order for the ORDER BY date clauses.
        db.execSQL("CREATE TABLE drinks"
                + " (_id INTEGER PRIMARY KEY autoincrement "
                + ",date TEXT DEFAULT (datetime('now'))"
                + ",volume INTEGER DEFAULT 0"
                + ", liquid_id INTEGER DEFAULT 0"
                + ", comment TEXT "
                + ",last_modified INTEGER DEFAULT 0"
                + ", deleted INTEGER DEFAULT 0"
                + ", sync_id TEXT "
                + ")");
    }

    /**
     * Combines a random long with the current millisecond time. This makes collisions unlikely,
     * though nothing checks that the value is unique.
     */
    public static String generateSyncId() {
        return "uuid_" + (new Random()).nextLong() + "_" + System.currentTimeMillis();
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases at version 29 or below have no sync_id, so the column is added and seeded with
        // each row's date text. Rows with identical date strings therefore end up sharing one
        // sync_id.
        if (oldVersion <= 29) {
            db.execSQL("ALTER TABLE drinks "
                    + "ADD COLUMN sync_id TEXT ");
            db.execSQL("UPDATE drinks " +
                    "SET sync_id = date");

        } else if (oldVersion == 30) {

            // give every duplicated sync id a fresh one
            Cursor cursor = queryAllDescending(db);
            // The rows come newest first, so the first row seen with a given sync_id keeps it and
            // every later row with the same value is queued for a new one.
            List<String> syncIdList = new ArrayList<String>();
            List<Long> duplicateIdList = new ArrayList<Long>();

            DrinkEntry entry = null;
            while ((entry = readNextEntry(cursor)) != null) {
                String syncId = entry.getSyncId();
                // List.contains scans the whole list, so this pass grows quadratically with the
                // row count.
                if (syncIdList.contains(syncId)) {
                    duplicateIdList.add(entry.getId());
                } else {
                    syncIdList.add(syncId);
                }
            }
            cursor.close();
            if (duplicateIdList.size() > 0) {
                for (int i = 0; i < duplicateIdList.size(); i++) {
                    assignSyncId(db, duplicateIdList.get(i));
                }
            }
        }
    }

    /**
     * Gives one row a newly generated sync_id, matched by _id.
     */
    private void assignSyncId(SQLiteDatabase db, Long rowId) {
        ContentValues values = new ContentValues();
        values.put("sync_id", generateSyncId());
        db.update("drinks", values, "_id = ?", new String[] {String.valueOf(rowId)});
    }

    public Cursor queryAll(SQLiteDatabase db, boolean oldestFirst) {
        return db.query("drinks",
                COLUMNS,
                null, null, null, null,
                oldestFirst ? "date ASC" : "date DESC");
    }

    public Cursor queryAllDescending(SQLiteDatabase db) {
        return db.query("drinks", COLUMNS, null, null, null, null, "date DESC");
    }

    public Cursor queryEntriesDescending(SQLiteDatabase db) {
        return queryAll(db, false);
    }
    public Cursor queryActive(SQLiteDatabase db, boolean oldestFirst) {
        return db.query("drinks",
                COLUMNS, "deleted = ?", new String[] { "0" },
                null, null,
                oldestFirst ? "date ASC" : "date DESC");
    }
    /**
     * Produces one row per calendar day: column 1 is date(d.date), the day part only, and column 2
     * is the sum of volume times hydration_kf from drinks_type. Drinks whose liquid_id has no
     * matching type row are left out by the inner join. With no ORDER BY, the order of the days is
     * not specified.
     */
    public Cursor queryDailyTotals(SQLiteDatabase db) {
        return db.rawQuery("SELECT "
                + "d._id"
                + ", date(d.date) AS only_date"
                + ", SUM(d.volume * t.hydration_kf) AS sum"
                + ", d.liquid_id"
                + ", d.comment"
                + ", d.last_modified"
                + ", d.deleted"
                + ", d.sync_id"
                + " FROM drinks AS d"
                + " INNER JOIN drinks_type AS t "
                + " ON d.liquid_id= t._id"
                + " WHERE d.deleted= 0"
                + " GROUP BY only_date"
                , null);
    }
    // highest hydration total of a single day
    public long getMaxDailyTotal(SQLiteDatabase db) {
        // The same per-day aggregate sorted by the sum in descending order, so the first row is
        // the highest day. For example, a day with 250 × 0.8 and 300 × 1.0 gives 500.
        Cursor cursor = db.rawQuery("SELECT "
                + "d._id"
                + ", date(d.date) only_date"
                + ", SUM(d.volume * t.hydration_kf)summa"
                + ", d.liquid_id"
                + ", d.comment"
                + ", d.last_modified"
                + ", d.deleted"
                + ", d.sync_id"
                + " FROM drinks AS d"
                + " INNER JOIN drinks_type AS t "
                + " ON d.liquid_id= t._id"
                + " WHERE d.deleted= 0"
                + " GROUP BY only_date"
                + " ORDER BY summa DESC"
                , null);
        DrinkEntry entry = readNextEntry(cursor);
        cursor.close();
        // Only the amount is used. It is read with getInt, so a fractional sum is truncated, and
        // an empty result gives 0.
        return entry == null ? 0 : entry.getAmount();
    }
    /**
     * The newest non-deleted drink, or null when there is none.
     */
    public DrinkEntry findLatest(SQLiteDatabase db) {
        Cursor cursor = db.query("drinks", COLUMNS,
                "deleted = ?", new String[]{ "0" },
                null, null,
                "date DESC", "1");
        DrinkEntry entry = readNextEntry(cursor);
        cursor.close();
        return entry;
    }
    public DrinkEntry findById(SQLiteDatabase db, long id) {
        Cursor cursor = db.query("drinks", COLUMNS,
                "_id = ?", new String[]{ String.valueOf(id) }, null, null, null, "1");
        DrinkEntry entry = readNextEntry(cursor);
        cursor.close();
        return entry;
    }

    /**
     * A null sync id returns null without querying.
     */
    public DrinkEntry findBySyncId(SQLiteDatabase db, String syncId) {
        DrinkEntry entry = null;
        if (syncId != null) {
            Cursor cursor = db.query("drinks", COLUMNS,
                    "sync_id = ?", new String[]{syncId}, null, null, null, "1");
            entry = readNextEntry(cursor);
            cursor.close();
        }

        return entry;
    }

    public DrinkEntry[] findRecentDistinct(SQLiteDatabase db, int maxDistinctTypes) {
        // The self-join repeats each drink once for every later drink of the same type, and rows
        // come newest first. The loop below keeps the first row seen per type, which is that
        // type's newest drink.
        String SQL_SELECT = "SELECT m1._id, m1.date, m1.volume, m1.liquid_id, m1.comment, m1.last_modified, m1.deleted, m1.sync_id FROM drinks m1 "
                + "LEFT JOIN drinks m2 "
                + "ON ( m1.liquid_id = m2.liquid_id "
                + "AND m1.date < m2.date) WHERE m1.deleted = 0 "
                + "ORDER BY m1.date DESC";
        Cursor cursor = db.rawQuery(SQL_SELECT, null);

        // Always three slots, so callers should pass at most 3; slots not filled stay null.
        DrinkEntry[] entries = new DrinkEntry[] {
                null, null, null
        };
        DrinkEntry entry;
        int i = 0;
        Set<Long> seenTypeIds = new HashSet<Long>();
        // Checking the counter first stops reading the cursor once enough types are found.
        while (i < maxDistinctTypes && (entry = readNextEntry(cursor)) != null) {
            if (!seenTypeIds.contains(entry.getDrinkTypeId())) {
                seenTypeIds.add(entry.getDrinkTypeId());
                entries[i] = entry;
                i++;
            }
        }
        cursor.close();
        return entries;
    }


    public long countActive(SQLiteDatabase db) {
        // Counts by loading every matching row's columns, not with COUNT(*).
        Cursor cursor = db.query("drinks", COLUMNS,
                "deleted = ?", new String[] { "0" }, null, null, null);
        int result = cursor.getCount();
        cursor.close();
        return result;
    }
    public long getTotalForDate(SQLiteDatabase db, Date day) {
// Uses the yyyy-MM-dd format, which matches the text that date() returns in the query's only_date
// column.
String date = dateFormat.format(day);
Cursor cursor = db.rawQuery("SELECT d._id,"
        + " date(d.date) only_date,"
        + " SUM(d.volume * t.hydration_kf),"
        + " d.liquid_id,"
        + " d.comment,"
        + " d.last_modified,"
        + " d.deleted,"
        + " d.sync_id"
        + " FROM drinks AS d"
        + " INNER JOIN drinks_type AS t "
        + " ON d.liquid_id= t._id"
        + " WHERE d.deleted= 0"
        + " AND only_date= \"" + date + "\""
        + " GROUP BY only_date", null);


        DrinkEntry entry = readNextEntry(cursor);
        cursor.close();
        // A day with no non-deleted drinks has no group row and gives 0; the summed value is
        // truncated by getInt.
        return entry == null ? 0 : entry.getAmount();
    }

    public static DrinkEntry readNextEntry(Cursor cursor) {
        return readEntry(cursor, false);
    }
    /**
     * Moves the cursor forward one row. Returns null at the end, and also when the date column is
     * null, which ends any loop that reads until null. dateOnly picks the yyyy-MM-dd parser; an
     * unparseable date becomes the current time.
     */
    public static DrinkEntry readEntry(Cursor cursor, boolean dateOnly) {
        if (!cursor.moveToNext()) {
            return null;
        }

        DrinkEntry entry = new DrinkEntry();

        // The id is read as an int and then widened to Long.
        entry.setId(Long.valueOf(cursor.getInt(0)));

        Date date = null;
        String strDate = cursor.getString(1);
        if (strDate == null) {
            return null;
        }
        try {
            SimpleDateFormat sdf = dateOnly ? dateFormat : dateTimeMillisFormat;
            date = sdf.parse(strDate);
        } catch (ParseException e) {
            date = new Date();
        }
        entry.setDate(date);

        entry.setAmount(cursor.getInt(2));
        entry.setDrinkTypeId(cursor.getInt(3));
        entry.setLabel(cursor.getString(4));
        entry.setLastModified(Long.valueOf(cursor.getLong(5)));
        // Only the value 1 counts as deleted.
        entry.setDeleted(cursor.getInt(6) == 1 ? true : false);
        entry.setSyncId(cursor.getString(7));

        return entry;
    }

    /**
     * Returns the number of rows updated, which is 0 when no row has that id. The entry's id must
     * be non-null.
     */
    public int softDelete(SQLiteDatabase db, DrinkEntry drink) {
        // delete only marks the deleted flag
        String[] rowId = new String[] {
                drink.getId().toString()
        };

        ContentValues values = new ContentValues();
        values.put("last_modified", System.currentTimeMillis());
        values.put("deleted", "1");
        return db.update("drinks", values, "_id = ?", rowId);
    }
    /**
     * Every row, including rows already deleted, gets a new last_modified stamp inside one
     * transaction.
     */
    public void markAllDeleted(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("last_modified", System.currentTimeMillis());
            values.put("deleted", "1");
            db.update("drinks", values, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    public long insertEntry(SQLiteDatabase database, DrinkEntry drink) {
        ContentValues values = new ContentValues();

        // An explicit id is kept when present; merge clears it first so that autoincrement picks
        // the id.
        if (drink.getId() != null) {
            values.put("_id", drink.getId());
        }
        values.put("date", dateTimeMillisFormat.format(drink.getDate()));
        values.put("volume", drink.getAmount());
        values.put("liquid_id", drink.getDrinkTypeId());
        values.put("comment", drink.getLabel());

        // A last_modified of 0 is treated as unset and replaced with the current time.
        if (drink.getLastModified() == 0) {
            values.put("last_modified", System.currentTimeMillis());
        } else {
            values.put("last_modified", drink.getLastModified());
        }
        values.put("deleted", drink.isDeleted() ? "1" : "0");
        // A new sync id is generated only when the entry has none.
        if (drink.getSyncId() != null) {
            values.put("sync_id", drink.getSyncId());
        } else {
            values.put("sync_id", generateSyncId());
        }

        return database.insert("drinks", null, values);
    }

    public long updateAndTouch(SQLiteDatabase database, DrinkEntry drink) {
        return updateEntry(database, drink, false);
    }
    /**
     * sync_id is never written here, so an update keeps the row's existing sync id. Returns 0 when
     * the entry or its id is null.
     */
    public long updateEntry(SQLiteDatabase database, DrinkEntry drink, boolean keepModifiedTime) {
        long rowsChanged = 0;
        if (drink != null && drink.getId() != null) {
            ContentValues values = new ContentValues();
            values.put("date", dateTimeMillisFormat.format(drink.getDate()));
            values.put("volume", drink.getAmount());
            values.put("liquid_id", drink.getDrinkTypeId());
            values.put("comment", drink.getLabel());

            // keepModifiedTime is true for merge, so a synced row keeps the incoming stamp and the
            // next merge compares against it.
            if (!keepModifiedTime) {
                values.put("last_modified", System.currentTimeMillis());
            } else {
                values.put("last_modified", drink.getLastModified());
            }

            values.put("deleted", drink.isDeleted() ? "1" : "0");

            String rowId[] = new String[] { String.valueOf(drink.getId()) };
            rowsChanged = database.update("drinks", values, "_id = ?", rowId);
        }
        return rowsChanged;
    }

    public long saveEntry(SQLiteDatabase database, DrinkEntry entry, boolean keepModifiedTime) {
        if (entry.getId() == null) {
            return insertEntry(database, entry);
        } else {
            return updateEntry(database, entry, keepModifiedTime);
        }
    }

    public long merge(SQLiteDatabase database, DrinkEntry drink) {
        Log.i("EC_DrinkTable", "merging   : " + drink.describe() + "...");
        if (drink == null || drink.getDate() == null) {
            return -1;
        }
        DrinkEntry existing = findBySyncId(database, drink.getSyncId());
        if (existing != null) {

            // Only a strictly newer stamp wins. For example, a local stamp of 100 against an
            // incoming 200 updates the local row, while an incoming 100 returns -1.
            if (existing.getLastModified() < drink.getLastModified()) {
                drink.setId(existing.getId());
            } else {
                Log.i("EC_DrinkTable", "up-to-date: " + drink.describe());
                return -1;
            }
        } else {
            // An unknown sync id becomes a new row, and clearing the id stops it from overwriting
            // a local row that has the same _id.
            drink.setId(null);
        }

        Log.i("EC_DrinkTable", "merging: " + drink.describe() + " as " + drink.getId());

        return saveEntry(database, drink, true);
    }



}
