/*
 * Drives the settings screen over a database seeded with two drinks and checks each button by its
 * effect on stored data, settings, toasts and the next screen. Export and import run as one round
 * trip. The backup is written once the permission result is delivered by hand. The data is then
 * changed, and import must bring back the drinks and today's total as they were at export. Failure
 * paths cover unmounted storage, a missing backup file and a file that is no backup.
 */
package net.zenrifen.drink_reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.db.DefaultDrinkType;
import net.zenrifen.drink_reminder.db.DrinkDatabase;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TestHost {

    /**
     * Resolved when JUnit creates the instance for each test, so it is the database instance open
     * for that test.
     */
    private final DrinkDatabase db = db();
    private SettingsActivity settings;

    @Before
    public void setUp() {
        // Export checks the storage state. The second test switches it to removed to reach the
        // not-exported branch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A tea exactly one day back (86 400 000 ms) and a water now, so the data spans two days.
        drink(new Date(System.currentTimeMillis() - 86400000L), DefaultDrinkType.TEA, 250);
        drink(new Date(), DefaultDrinkType.WATER, 300);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void exportThenImportThroughTheScreenGivesTheSameDrinks() {
        // a deleted drink stays deleted
        drink(new Date(System.currentTimeMillis() + 60000L), DefaultDrinkType.WINE, 150);
        // The wine is dated a minute ahead, so it is the latest entry and the one deleted. before
        // therefore holds only the two seeded drinks, and the import must not bring the wine back.
        db.delete(db.getLatestEntry());
        List<String> before = drinks();
        long totalBefore = db.getTotalForDate(new Date());
        click(settings, R.id.exprotButton);
        // The first click only asks for the write permission; nothing is written until the result
        // comes back.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests, so the grant above is delivered by
        // calling the callback as the system would.
        settings.onRequestPermissionsResult(12, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Lets the main looper run a second so the export finishes and its dialog shows.
        idle();
        File file = new File(Environment.getExternalStorageDirectory(), "Water-Tracker/backup.csv");
        assertTrue(file.exists());
        assertTrue(text(dialog(), android.R.id.message).contains(file.getAbsolutePath()));

        // Changes the data after the export, dropping today's water and adding a juice, so the
        // final asserts can only hold if the import restores the exported drinks.
        db.delete(db.getLatestEntry());
        drink(new Date(), DefaultDrinkType.JUICE, 400);
        click(settings, R.id.importButton);
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(settings.getString(R.string.dataWasImported), ShadowToast.getTextOfLatestToast());
        assertEquals(2, before.size());
        assertEquals(before, drinks());
        // Today's total is compared as well, since the juice and the water differ in amount.
        assertEquals(totalBefore, db.getTotalForDate(new Date()));
    }

    @Test
    public void exportWithoutStorageAndImportWithoutFileOrFromBrokenFileSaySo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(settings, R.id.exprotButton);
        assertEquals(settings.getString(R.string.dataWasNotExported), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only the read permission is granted, which lets import reach the file lookup and report
        // the missing file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(settings, R.id.importButton);
        press(DialogInterface.BUTTON_POSITIVE);
        File file = new File(Environment.getExternalStorageDirectory(), "Water-Tracker/backup.csv");
        assertEquals(settings.getString(R.string.csvFileNotFound, file.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        // The failed import leaves both seeded drinks in place.
        assertEquals(2, db.getCount());

        // a file that is no backup leaves the drinks as they were
        file.getParentFile().mkdirs();
        // One line of text where a backup should be. Import must report failure and leave the
        // drinks untouched.
        Files.write(file.toPath(), "not a backup\n".getBytes());
        List<String> before = drinks();
        click(settings, R.id.importButton);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.dataWasNotImported), ShadowToast.getTextOfLatestToast());
        assertEquals(before, drinks());
    }

    @Test
    public void clearAllEmptiesTheStatistics() {
        // A non-default weight, so the assert below shows that clear-all put the stored weight
        // back to 155.
        AppSettings.setWeight(settings, 90);
        click(settings, R.id.clearAllButton);
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(settings.getString(R.string.allWasCleared), ShadowToast.getTextOfLatestToast());
        assertEquals(155, AppSettings.getWeight(settings));
        // Statistics opened after the clear show the empty view and an empty list adapter.
        TableActivity table = start(TableActivity.class);
        assertTrue(((ListView) table.findViewById(R.id.listView)).getAdapter().isEmpty());
        assertTrue(table.findViewById(R.id.emptyListView).isShown());
    }

    @Test
    public void soundButtonFlipsTheStoredSetting() {
        // A fresh settings store starts with sound on, and each click flips it.
        assertTrue(AppSettings.isSoundState(settings));
        click(settings, R.id.soundButton);
        assertFalse(AppSettings.isSoundState(settings));
        click(settings, R.id.soundButton);
        assertTrue(AppSettings.isSoundState(settings));
    }

    @Test
    public void aboutShowsLinkAndVersionAndBackReturns() {
        click(settings, R.id.aboutButton);
        // The intent the click started is handed on, so AboutActivity is built from the same
        // intent the app sent.
        Intent next = shadowOf(settings).getNextStartedActivity();
        AboutActivity about = start(AboutActivity.class, next);
        assertEquals("zenrifen.net", text(about, R.id.link));
        assertEquals("Version 1.0", text(about, R.id.appVersion));
        about.findViewById(R.id.backButton).performClick();
        assertTrue(about.isFinishing());
    }
}
