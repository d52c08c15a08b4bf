/*
 * Exercises the drink database under Robolectric with the db(), drink() and at() helpers inherited
 * from TestHost: each test inserts drinks with a time stamp, drink type and amount, then reads
 * back daily totals, counts, the latest and recent entries. The first test checks that drink types
 * are weighted and that a deleted row leaves totals and counts; the second checks ordering by time
 * of day; the third checks that merging by sync id keeps the row with the larger last-modified
 * stamp.
 */
package net.zenrifen.drink_reminder.db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import net.zenrifen.drink_reminder.TestHost;
import net.zenrifen.drink_reminder.db.entries.DrinkEntry;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DrinkDatabaseTest extends TestHost {

    /**
     * Set when the instance is built; JUnit builds a new instance for each test method, so each
     * test takes this field afresh from db().
     */
    private final DrinkDatabase db = db();

    @Test
    public void dayTotalWeighsDrinkTypesAndSkipsDeletedDrinks() throws Exception {
        drink("2024-03-10 00:30:00.000", DefaultDrinkType.WATER, 500);
        drink("2024-03-10 10:00:00.000", DefaultDrinkType.COFEE, 200);
        drink("2024-03-10 21:15:00.000", DefaultDrinkType.BEER, 100);
        // Ten minutes before midnight, so it must count for 9 March, while the 00:30 drink above
        // must count for the 10th.
        drink("2024-03-09 23:50:00.000", DefaultDrinkType.WATER, 1000);

        // 500 * 1.0 + 200 * 0.99 - 100 * 1.56
        assertEquals(542, db.getTotalForDate(at("2024-03-10 12:00:00.000")));
        assertEquals(1000, db.getTotalForDate(at("2024-03-09 08:00:00.000")));
        // Drinks fall on two days, 9 and 10 March.
        assertEquals(2, db.getDaysCount());

        DrinkEntry beer = db.getLatestEntry();
        assertEquals(DefaultDrinkType.BEER.getId(), beer.getDrinkTypeId());
        db.delete(beer);

        // Without the beer the 10th is 500 + 198 = 698, the 542 above plus the 156 the beer took
        // off.
        assertEquals(698, db.getTotalForDate(at("2024-03-10 12:00:00.000")));
        // Four inserted, one deleted, and the deleted row is not counted.
        assertEquals(3, db.getCount());
        // The 9th's 1000 now tops the 10th's 698.
        assertEquals(1000, db.getMaxDailyTotal());
    }

    @Test
    public void latestAndRecentDrinksFollowTheTimeOfDayIncludingMidnightHour() throws Exception {
        drink("2024-03-10 00:30:00.000", DefaultDrinkType.WATER, 300);
        drink("2024-03-10 08:00:00.000", DefaultDrinkType.TEA, 250);
        drink("2024-03-10 10:00:00.000", DefaultDrinkType.WATER, 200);

        DrinkEntry latest = db.getLatestEntry();
        // 00:30 has the hour 0 but is the earliest drink, so 10:00 must come out as latest.
        assertEquals(at("2024-03-10 10:00:00.000"), latest.getDate());

        // Slots fill newest first; the test expects 10:00, then 08:00, then a null third slot.
        DrinkEntry[] recent = db.getRecentEntries(3);
        assertEquals(200, recent[0].getAmount());
        assertEquals(DefaultDrinkType.TEA.getId(), recent[1].getDrinkTypeId());
        assertEquals(null, recent[2]);
    }

    @Test
    public void mergeBySyncIdKeepsTheNewerRow() throws Exception {
        Date date = at("2024-03-10 09:00:00.000");
        // The local row is stamped last modified 2000.
        db.insert(new DrinkEntry(date, DefaultDrinkType.WATER.getId(), 200, "", 2000L, false, "sync-1"));

        // older remote copy: local row stays
        db.merge(new DrinkEntry(date, DefaultDrinkType.WATER.getId(), 999, "", 1000L, false, "sync-1"));
        // Still 200, since the remote stamp 1000 is older than 2000.
        assertEquals(200, db.getTotalForDate(date));

        // newer remote copy: replaces the local row, keeping its time stamp
        db.merge(new DrinkEntry(date, DefaultDrinkType.WATER.getId(), 300, "", 3000L, false, "sync-1"));
        assertEquals(300, db.getTotalForDate(date));
        assertEquals(1, db.getCount());
        assertEquals(Long.valueOf(3000L), db.getLatestEntry().getLastModified());

        // newer remote deletion removes it; an unknown sync id is added
        db.merge(new DrinkEntry(date, DefaultDrinkType.WATER.getId(), 300, "", 4000L, true, "sync-1"));
        db.merge(new DrinkEntry(date, DefaultDrinkType.JUICE.getId(), 100, "", 1000L, false, "sync-2"));
        // Juice 100 weighs in as 92; sync-1 is gone, so only sync-2 is left, as the count of 1
        // confirms.
        assertEquals(92, db.getTotalForDate(date));
        assertEquals(1, db.getCount());
    }
}
