package net.zenrifen.drink_reminder.db;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;

import net.zenrifen.drink_reminder.db.entries.DrinkEntry;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DrinkDatabaseTest {

    private Context context;
    private DrinkDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = DrinkDatabase.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        closeDatabase();
    }

    /** Drops the singleton so that the next test gets its own database. */
    static void closeDatabase() throws Exception {
        Field field = DrinkDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        DrinkDatabase open = (DrinkDatabase) field.get(null);
        if (open != null) {
            open.close();
        }
        field.set(null, null);
    }

    static Date at(String text) throws Exception {
        return Table.dateTimeMillisFormat.parse(text);
    }

    @Test
    public void dayTotalWeighsDrinkTypesAndSkipsDeletedDrinks() throws Exception {
        db.save(new DrinkEntry(at("2024-03-10 00:30:00.000"), DefaultDrinkType.WATER.getId(), 500));
        db.save(new DrinkEntry(at("2024-03-10 10:00:00.000"), DefaultDrinkType.COFEE.getId(), 200));
        db.save(new DrinkEntry(at("2024-03-10 21:15:00.000"), DefaultDrinkType.BEER.getId(), 100));
        db.save(new DrinkEntry(at("2024-03-09 23:50:00.000"), DefaultDrinkType.WATER.getId(), 1000));

        // 500 * 1.0 + 200 * 0.99 - 100 * 1.56
        assertEquals(542, db.getTotalForDate(at("2024-03-10 12:00:00.000")));
        assertEquals(1000, db.getTotalForDate(at("2024-03-09 08:00:00.000")));
        assertEquals(2, db.getDaysCount());

        DrinkEntry beer = db.getLatestEntry();
        assertEquals(DefaultDrinkType.BEER.getId(), beer.getDrinkTypeId());
        db.delete(beer);

        assertEquals(698, db.getTotalForDate(at("2024-03-10 12:00:00.000")));
        assertEquals(3, db.getCount());
        assertEquals(1000, db.getMaxDailyTotal());
    }

    @Test
    public void latestAndRecentDrinksFollowTheTimeOfDayIncludingMidnightHour() throws Exception {
        db.save(new DrinkEntry(at("2024-03-10 00:30:00.000"), DefaultDrinkType.WATER.getId(), 300));
        db.save(new DrinkEntry(at("2024-03-10 08:00:00.000"), DefaultDrinkType.TEA.getId(), 250));
        db.save(new DrinkEntry(at("2024-03-10 10:00:00.000"), DefaultDrinkType.WATER.getId(), 200));

        DrinkEntry latest = db.getLatestEntry();
        assertEquals(at("2024-03-10 10:00:00.000"), latest.getDate());

        DrinkEntry[] recent = db.getRecentEntries(3);
        assertEquals(200, recent[0].getAmount());
        assertEquals(DefaultDrinkType.TEA.getId(), recent[1].getDrinkTypeId());
        assertEquals(null, recent[2]);
    }

    @Test
    public void mergeBySyncIdKeepsTheNewerRow() throws Exception {
        Date date = at("2024-03-10 09:00:00.000");
        db.insert(new DrinkEntry(date, DefaultDrinkType.WATER.getId(), 200, "", 2000L, false, "sync-1"));

        // older remote copy: local row stays
        db.merge(new DrinkEntry(date, DefaultDrinkType.WATER.getId(), 999, "", 1000L, false, "sync-1"));
        assertEquals(200, db.getTotalForDate(date));

        // newer remote copy: replaces the local row, keeping its time stamp
        db.merge(new DrinkEntry(date, DefaultDrinkType.WATER.getId(), 300, "", 3000L, false, "sync-1"));
        assertEquals(300, db.getTotalForDate(date));
        assertEquals(1, db.getCount());
        assertEquals(Long.valueOf(3000L), db.getLatestEntry().getLastModified());

        // newer remote deletion removes it; an unknown sync id is added
        db.merge(new DrinkEntry(date, DefaultDrinkType.WATER.getId(), 300, "", 4000L, true, "sync-1"));
        db.merge(new DrinkEntry(date, DefaultDrinkType.JUICE.getId(), 100, "", 1000L, false, "sync-2"));
        assertEquals(92, db.getTotalForDate(date));
        assertEquals(1, db.getCount());
    }
}
