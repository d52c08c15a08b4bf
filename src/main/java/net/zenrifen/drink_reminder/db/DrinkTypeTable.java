/*
 * Creates the SQLite drinks_type table, seeds it with the DefaultDrinkType constants marked
 * built-in, and reads all rows back as DrinkTypeEntry objects ordered by id. An upgrade simply
 * drops the table and runs createTable again, so seeding happens on both paths through the same
 * insert method.
 */
package net.zenrifen.drink_reminder.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.zenrifen.drink_reminder.db.entries.DrinkTypeEntry;

public class DrinkTypeTable extends Table {

    /**
     * Order matters: queryAll reads the cursor by position, from 0 for _id through 4 for
     * hydration_kf.
     */
    public static String[] columns = {"_id", "name", "name_ref", "icon_ref", "hydration_kf"};

    public DrinkTypeTable() {

    }


    public long insert(SQLiteDatabase db, DrinkTypeEntry item) {

        ContentValues values = new ContentValues();
        // Without an id the column is left out and SQLite assigns the next autoincrement value.
        if (item.getId() != null) {
            values.put("_id", item.getId());
        }
        values.put("name", item.getName());
        values.put("name_ref", item.getNameRef());
        values.put("icon_ref", item.getIconRef());
        values.put("hydration_kf", item.getHydrationKf());

        // Returns the new row id, or -1 when SQLite rejects the row, for example a duplicate name
        // or name_ref.
        return db.insert("drinks_type", null, values);
    }


    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE drinks_type " +
                " (_id INTEGER PRIMARY KEY autoincrement " +
                " ,name TEXT UNIQUE" +
                ",name_ref TEXT UNIQUE" +
                ",icon_ref TEXT " +
                ",hydration_kf REAL DEFAULT 1.0" +
                ")");
        // will add built-in types
        for (DefaultDrinkType ddt : DefaultDrinkType.values()) {
            if (!ddt.isBuiltIn()) continue;
            // Seeded rows keep the enum's id and put its constant name in both name_ref and
            // icon_ref, with name null; SQLite lets several rows share a null value in a UNIQUE
            // column.
            insert(db, new DrinkTypeEntry(ddt.getId(), null, ddt.name(), ddt.name(), ddt.getHydrationFactor()));
        }
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The versions are ignored: any upgrade drops every row, including rows not seeded here,
        // and reseeds the built-in types.
        db.execSQL("DROP TABLE IF EXISTS drinks_type");
        createTable(db);
    }


    public List<DrinkTypeEntry> queryAll(SQLiteDatabase db) {

        Cursor cursor = db.query("drinks_type", columns, null, null, null, null, "_id ASC");

        List<DrinkTypeEntry> result = new ArrayList<>();
        long id;
        String name;
        String nameRef;
        String iconRef;
        float hydrationKf;
        while (cursor.moveToNext()) {
            id = cursor.getLong(0);
            name = cursor.getString(1);
            nameRef = cursor.getString(2);
            iconRef = cursor.getString(3);
            hydrationKf = cursor.getFloat(4);


            DrinkTypeEntry dte = new DrinkTypeEntry(id, name, nameRef, iconRef, hydrationKf);
            result.add(dte);
        }
        cursor.close();
        return result;
    }
}
