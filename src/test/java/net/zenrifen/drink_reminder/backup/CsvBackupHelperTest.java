package net.zenrifen.drink_reminder.backup;

import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zenrifen.drink_reminder.db.DefaultDrinkType;
import net.zenrifen.drink_reminder.db.DrinkDatabase;
import net.zenrifen.drink_reminder.db.DrinkTable;
import net.zenrifen.drink_reminder.db.Table;
import net.zenrifen.drink_reminder.db.entries.DrinkEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CsvBackupHelperTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        dropDatabase();
    }

    /** Closes and deletes the singleton's database, as if on another device. */
    private void dropDatabase() throws Exception {
        Field field = DrinkDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        DrinkDatabase open = (DrinkDatabase) field.get(null);
        if (open != null) {
            open.close();
        }
        field.set(null, null);
        context.deleteDatabase("ec_water_drink_reminder_database");
    }

    private static Date at(String text) throws Exception {
        return Table.dateTimeMillisFormat.parse(text);
    }

    private static List<String> activeDrinks(DrinkDatabase db) {
        List<String> result = new ArrayList<String>();
        Cursor cursor = db.getActiveEntries(true);
        DrinkEntry entry;
        while ((entry = DrinkTable.readNextEntry(cursor)) != null) {
            result.add(entry.getDateText() + " " + entry.getDrinkTypeId() + " " + entry.getAmount());
        }
        cursor.close();
        return result;
    }

    @Test
    public void exportThenImportGivesTheSameDrinks() throws Exception {
        DrinkDatabase db = DrinkDatabase.getInstance(context);
        db.save(new DrinkEntry(at("2024-03-09 07:45:12.345"), DefaultDrinkType.TEA.getId(), 250));
        db.save(new DrinkEntry(at("2024-03-10 00:30:00.000"), DefaultDrinkType.WATER.getId(), 300));
        db.save(new DrinkEntry(at("2024-03-10 18:00:00.000"), DefaultDrinkType.WINE.getId(), 150));
        db.delete(db.getLatestEntry());
        List<String> before = activeDrinks(db);
        long totalBefore = db.getTotalForDate(at("2024-03-10 12:00:00.000"));

        File file = new File(context.getFilesDir(), "backup.csv");
        CsvBackupHelper.exportToFile(db, file);

        db.save(new DrinkEntry(at("2024-03-10 20:00:00.000"), DefaultDrinkType.JUICE.getId(), 400));
        CsvBackupHelper.importFromFile(db, file);

        assertEquals(2, before.size());
        assertEquals(before, activeDrinks(db));
        assertEquals(totalBefore, db.getTotalForDate(at("2024-03-10 12:00:00.000")));
    }

    @Test
    public void syncFileOfOneDatabaseMergesIntoAnother() throws Exception {
        Date day = at("2024-03-10 12:00:00.000");

        // device A: a drink changed later than B's copy, a deleted drink and a new one
        DrinkDatabase a = DrinkDatabase.getInstance(context);
        a.insert(new DrinkEntry(at("2024-03-10 08:00:00.000"), DefaultDrinkType.WATER.getId(), 400, "", 5000L, false, "shared"));
        a.insert(new DrinkEntry(at("2024-03-10 09:00:00.000"), DefaultDrinkType.COKE.getId(), 200, "", 5000L, true, "gone"));
        a.insert(new DrinkEntry(at("2024-03-10 10:00:00.000"), DefaultDrinkType.WATER.getId(), 100, "", 5000L, false, "only-a"));
        ByteArrayOutputStream syncFile = new ByteArrayOutputStream();
        assertTrue(CsvBackupHelper.writeMainDbToStream(a, syncFile));
        dropDatabase();

        // device B: an older copy of the shared drink, the drink A deleted, and its own drink
        DrinkDatabase b = DrinkDatabase.getInstance(context);
        b.insert(new DrinkEntry(at("2024-03-10 08:00:00.000"), DefaultDrinkType.WATER.getId(), 250, "", 1000L, false, "shared"));
        b.insert(new DrinkEntry(at("2024-03-10 09:00:00.000"), DefaultDrinkType.COKE.getId(), 200, "", 1000L, false, "gone"));
        b.insert(new DrinkEntry(at("2024-03-10 11:00:00.000"), DefaultDrinkType.WATER.getId(), 50, "", 1000L, false, "only-b"));

        assertTrue(CsvBackupHelper.mergeStream(b, new ByteArrayInputStream(syncFile.toByteArray())));

        assertEquals(400 + 100 + 50, b.getTotalForDate(day));
        assertEquals(3, b.getCount());
    }
}
