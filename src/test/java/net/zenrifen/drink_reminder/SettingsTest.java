package net.zenrifen.drink_reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.db.DefaultDrinkType;
import net.zenrifen.drink_reminder.db.DrinkDatabase;
import net.zenrifen.drink_reminder.db.DrinkTable;
import net.zenrifen.drink_reminder.db.entries.DrinkEntry;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private DrinkDatabase db;
    private SettingsActivity settings;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        db = DrinkDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.save(new DrinkEntry(new Date(System.currentTimeMillis() - 86400000L), DefaultDrinkType.TEA.getId(), 250));
        db.save(new DrinkEntry(new Date(), DefaultDrinkType.WATER.getId(), 300));
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Field field = DrinkDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        db.close();
        field.set(null, null);
    }

    private void click(int id) {
        settings.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> drinks() {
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
    public void exportThenImportThroughTheScreenGivesTheSameDrinks() {
        List<String> before = drinks();
        click(R.id.exprotButton);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        settings.onRequestPermissionsResult(12, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        File file = new File(Environment.getExternalStorageDirectory(), "Water-Tracker/backup.csv");
        assertTrue(file.exists());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains(file.getAbsolutePath()));

        db.delete(db.getLatestEntry());
        db.save(new DrinkEntry(new Date(), DefaultDrinkType.JUICE.getId(), 400));
        click(R.id.importButton);
        confirm();

        assertEquals(settings.getString(R.string.dataWasImported), ShadowToast.getTextOfLatestToast());
        assertEquals(2, before.size());
        assertEquals(before, drinks());
    }

    @Test
    public void exportWithoutStorageAndImportWithoutFileSaySo() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(R.id.exprotButton);
        assertEquals(settings.getString(R.string.dataWasNotExported), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.importButton);
        confirm();
        File file = new File(Environment.getExternalStorageDirectory(), "Water-Tracker/backup.csv");
        assertEquals(settings.getString(R.string.csvFileNotFound, file.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        assertEquals(2, db.getCount());
    }

    @Test
    public void clearAllEmptiesTheStatistics() {
        AppSettings.setWeight(settings, 90);
        click(R.id.clearAllButton);
        confirm();

        assertEquals(settings.getString(R.string.allWasCleared), ShadowToast.getTextOfLatestToast());
        assertEquals(155, AppSettings.getWeight(settings));
        TableActivity table = Robolectric.buildActivity(TableActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ListView) table.findViewById(R.id.listView)).getAdapter().isEmpty());
        assertTrue(table.findViewById(R.id.emptyListView).isShown());
    }

    @Test
    public void soundButtonFlipsTheStoredSetting() {
        assertTrue(AppSettings.isSoundState(settings));
        click(R.id.soundButton);
        assertFalse(AppSettings.isSoundState(settings));
        click(R.id.soundButton);
        assertTrue(AppSettings.isSoundState(settings));
    }

    @Test
    public void aboutShowsLinkAndVersionAndBackReturns() {
        click(R.id.aboutButton);
        Intent next = shadowOf(settings).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals("zenrifen.net", ((TextView) about.findViewById(R.id.link)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.appVersion)).getText().toString());
        about.findViewById(R.id.backButton).performClick();
        assertTrue(about.isFinishing());
    }
}
