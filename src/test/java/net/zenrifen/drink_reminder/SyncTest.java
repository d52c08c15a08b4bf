/*
 * Tests Drive sync against a local temporary folder named by the drive.folder system property, so
 * several syncs share one store. Two simulated devices take turns on the one app: switchDevice
 * saves one device's database file and settings files and restores the other's. sync runs one
 * DriveSyncTask on a background thread while waitFor pumps the main looper. The screen tests
 * listen on EventBus for SyncEvent statuses and wait until the final event, the task's end and the
 * screen's change have all happened. tearDown destroys opened screens, unregisters the listener
 * and deletes the database file.
 */
package net.zenrifen.drink_reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.drive.Drive;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.db.DefaultDrinkType;
import net.zenrifen.drink_reminder.db.DrinkTable;
import net.zenrifen.drink_reminder.db.entries.DrinkEntry;
import net.zenrifen.drink_reminder.sync.DriveSignIn;
import net.zenrifen.drink_reminder.sync.SyncHelper;
import net.zenrifen.drink_reminder.sync2.DriveSyncTask;
import net.zenrifen.widgets.buttons.RoundButton;
import net.zenrifen.widgets.event.SyncEvent;
import net.zenrifen.widgets.event.SyncPayload;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends TestHost {

    /**
     * File name of the app's database, used to read, write and delete its raw file.
     */
    private static final String DB = "ec_water_drink_reminder_database";
    /**
     * The settings files that belong to one device and move with it in switchDevice.
     */
    private static final String[] PREFS = {"user_properties", "google_sign_in"};

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File driveFolder;
    /**
     * Screens built by open, destroyed in tearDown so none is left running into the next test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /** The sync states the screens were told of, in order. */
    private final List<SyncPayload> statuses = Collections.synchronizedList(new ArrayList<SyncPayload>());

    @Before
    public void setUp() throws Exception {
        driveFolder = temp.newFolder("drive");
        // Each test gets its own empty shared folder.
        System.setProperty("drive.folder", driveFolder.getPath());
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // Only some tests register, so unregister is guarded.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        System.clearProperty("drive.folder");
        closeDatabase();
        // Removes the database file itself, which switchDevice may have written.
        context.deleteDatabase(DB);
    }

    /** One device's app data: its database file and its settings. */
    private static class Device {
        /**
         * Raw bytes of the database file. It stays null until the device is first switched out,
         * and a null means the device starts empty.
         */
        byte[] database;
        final Map<String, Map<String, ?>> prefs = new HashMap<>();
    }

    /** Puts this device's data away and brings the other's in (empty the first time), as two phones would hold them. */
    private void switchDevice(Device from, Device to) throws Exception {
        // The database must be closed and the singleton dropped before its file is copied or
        // replaced. This way the copy is complete and the next db() opens the swapped file.
        closeDatabase();
        from.database = Files.readAllBytes(context.getDatabasePath(DB).toPath());
        context.deleteDatabase(DB);
        // On a first switch the other device has no file, so the next db() creates an empty
        // database.
        if (to.database != null) {
            Files.write(context.getDatabasePath(DB).toPath(), to.database);
        }
        for (String name : PREFS) {
            SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            // Copied so the saved settings stay as read, whatever the clear and commit below do to
            // the preferences.
            from.prefs.put(name, new HashMap<>(prefs.getAll()));
            SharedPreferences.Editor editor = prefs.edit().clear();
            // A device that has never held data gets its settings cleared.
            Map<String, ?> saved = to.prefs.containsKey(name) ? to.prefs.get(name) : Collections.<String, Object>emptyMap();
            for (Map.Entry<String, ?> entry : saved.entrySet()) {
                // Each value goes back with its own type; anything other than long, boolean or int
                // is written as a string.
                if (entry.getValue() instanceof Long) editor.putLong(entry.getKey(), (Long) entry.getValue());
                else if (entry.getValue() instanceof Boolean) editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
                else if (entry.getValue() instanceof Integer) editor.putInt(entry.getKey(), (Integer) entry.getValue());
                else editor.putString(entry.getKey(), (String) entry.getValue());
            }
            // commit rather than apply, so the settings are written before the next read.
            editor.commit();
        }
    }

    /** Runs one DriveSyncTask against the shared folder and waits for its end. */
    private boolean sync() throws Exception {
        final CountDownLatch end = new CountDownLatch(1);
        // A one-element array, so the anonymous task can record success.
        final boolean[] done = {false};
        new DriveSyncTask(db(), Drive.getDriveClient(context, null), Drive.getDriveResourceClient(context, null)) {
            @Override
            protected void onDone() {
                done[0] = true;
                end.countDown();
            }

            @Override
            protected void onFailed() {
                end.countDown();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor(end);
        // True only when onDone ran; onFailed opens the latch but leaves the flag false.
        return done[0];
    }

    /** Lets the main looper run (continuations without an executor run there) until the latch opens. */
    private static void waitFor(CountDownLatch latch) throws Exception {
        // Up to 1200 waits of 50 ms, about a minute in all, idling the main looper after each
        // miss.
        for (int i = 0; i < 1200 && !latch.await(50, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last idle runs what the task posted as it ended.
        shadowOf(Looper.getMainLooper()).idle();
        // Fails if the task neither finished nor failed within that minute.
        assertEquals(0, latch.getCount());
    }

    private List<String> syncFiles() {
        List<String> result = new ArrayList<>();
        for (String name : driveFolder.list()) {
            // .meta entries sit beside the data files and are not counted.
            if (!name.endsWith(".meta")) result.add(name);
        }
        return result;
    }

    private DrinkEntry find(String dateText) {
        Cursor cursor = db().getActiveEntries(true);
        DrinkEntry entry;
        // The condition does all the work: the loop stops on the entry with that date text, or on
        // null at the end of the cursor.
        while ((entry = DrinkTable.readNextEntry(cursor)) != null && !entry.getDateText().equals(dateText)) {
        }
        cursor.close();
        return entry;
    }

    @Test
    public void twoDevicesExchangeTheirDrinksThroughTheSharedFolder() throws Exception {
        Device a = new Device(), b = new Device();
        drink("2024-03-09 08:00:00.000", DefaultDrinkType.WATER, 250);
        drink("2024-03-09 12:00:00.000", DefaultDrinkType.WATER, 300);
        // Device A has two drinks, and its first sync leaves one data file.
        assertTrue(sync());
        assertEquals(1, syncFiles().size());

        switchDevice(a, b);
        drink("2024-03-09 15:00:00.000", DefaultDrinkType.WATER, 400);
        // B starts empty and adds its own drink; after one sync it also holds A's two drinks.
        assertTrue(sync());
        assertEquals(Arrays.asList("2024-03-09 08:00:00.000 1 250", "2024-03-09 12:00:00.000 1 300",
                "2024-03-09 15:00:00.000 1 400"), drinks());
        // The file counts match one data file per device.
        assertEquals(2, syncFiles().size());
        // B deletes one of A's drinks and changes the other
        db().delete(find("2024-03-09 08:00:00.000"));
        DrinkEntry changed = find("2024-03-09 12:00:00.000");
        changed.setAmount(350);
        db().save(changed);
        // Pushes B's deletion and the change to 350 ml.
        assertTrue(sync());

        switchDevice(b, a);
        drink("2024-03-09 18:00:00.000", DefaultDrinkType.WATER, 200);
        // A still holds its older data. The sync must apply B's deletion and change, keep B's 400
        // ml drink and add A's new one.
        assertTrue(sync());
        List<String> all = Arrays.asList("2024-03-09 12:00:00.000 1 350", "2024-03-09 15:00:00.000 1 400",
                "2024-03-09 18:00:00.000 1 200");
        assertEquals(all, drinks());
        // A's second sync added no file, so there are still two.
        assertEquals(2, syncFiles().size());

        switchDevice(a, b);
        assertTrue(sync());
        // B ends with the same three drinks as A.
        assertEquals(all, drinks());
    }

    @Subscribe
    public void onSyncEvent(SyncEvent event) {
        // Records each status in order of arrival.
        statuses.add(event.getStatus());
    }

    private <T extends Activity> T open(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        // Kept so tearDown can destroy it.
        screens.add(controller);
        // Runs what the screen posted while starting, such as the account dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Waits for the sync's last event, for its task to finish and for the screen to show the end (on the main looper). */
    private void waitForEndOfSync(BooleanSupplier shown) {
        // All three conditions must hold: a final status was posted, the sync task has finished,
        // and the screen shows its end state. settle gives up after about a minute.
        settle(() -> (statuses.contains(SyncPayload.SYNC_DONE) || statuses.contains(SyncPayload.SYNC_FAIL))
                && syncTaskStatus() == AsyncTask.Status.FINISHED && shown.getAsBoolean());
    }

    private static AsyncTask.Status syncTaskStatus() {
        try {
            // SyncHelper holds the running task in a private static field, read here by
            // reflection.
            Field field = SyncHelper.class.getDeclaredField("syncTask");
            field.setAccessible(true);
            return ((AsyncTask<?, ?, ?>) field.get(null)).getStatus();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void openingAScreenAsksForTheAccountSignsInAndSyncs() throws Exception {
        EventBus.getDefault().register(this);
        // Sync is switched on with no earlier sign-in.
        AppSettings.setDatabaseSyncState(context, true);
        MainActivity main = open(MainActivity.class);
        // silent sign-in failed: the account dialog asks
        dialog().findViewById(R.id.activate_button).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        // The request code the sign-in intent was started with.
        assertEquals(10100, signIn.requestCode);
        // Returns a successful sign-in result with no data, after which the sync runs.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        // the sync runs, its indicator blinks
        assertEquals(View.VISIBLE, main.findViewById(R.id.syncIndicator).getVisibility());
        assertNotNull(main.findViewById(R.id.syncIndicator).getAnimation());
        waitForEndOfSync(() -> main.findViewById(R.id.syncIndicator).getVisibility() == View.GONE);
        // Exactly one in-progress status and one done status, in that order.
        assertEquals(Arrays.asList(SyncPayload.SYNC_INPROGRESS, SyncPayload.SYNC_DONE), statuses);
        assertEquals(View.GONE, main.findViewById(R.id.syncIndicator).getVisibility());
        // The first sync of this device writes its one data file.
        assertEquals(1, syncFiles().size());

        // nothing changed since, but "Sync now" on the profile forces a sync
        statuses.clear();
        UserActivity user = open(UserActivity.class);
        RoundButton syncNow = (RoundButton) user.findViewById(R.id.syncNowButton);
        syncNow.performClick();
        // The button stays disabled and relabelled for as long as the sync runs.
        assertTrue(syncNow.isDisabled());
        assertEquals("Syncing…", text(syncNow));
        waitForEndOfSync(() -> !syncNow.isDisabled());
        assertEquals(Arrays.asList(SyncPayload.SYNC_INPROGRESS, SyncPayload.SYNC_DONE), statuses);
        assertFalse(syncNow.isDisabled());
        // The forced sync adds no file, so the count stays at one.
        assertEquals(1, syncFiles().size());
    }

    @Test
    public void decliningTheAccountSwitchesSyncOff() {
        AppSettings.setDatabaseSyncState(context, true);
        open(MainActivity.class);
        // Declining turns the stored sync setting off and says so in a toast.
        dialog().findViewById(R.id.decline_button).performClick();
        assertFalse(AppSettings.isDatabaseSyncState(context));
        assertEquals(context.getString(R.string.syncWasDeactivated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedSyncIsReported() throws Exception {
        EventBus.getDefault().register(this);
        // A regular file in place of the folder makes the sync fail.
        System.setProperty("drive.folder", temp.newFile("not-a-folder").getPath());
        DriveSignIn.getSignInClient(context).getSignInIntent(); // signed in before
        AppSettings.setDatabaseSyncState(context, true);
        open(MainActivity.class);
        // The failure shows as a dialog, so its appearance is the screen's end state.
        waitForEndOfSync(() -> dialog() != null && dialog().isShowing());
        assertEquals(Arrays.asList(SyncPayload.SYNC_INPROGRESS, SyncPayload.SYNC_FAIL), statuses);
        // The dialog carries the sync-failed message.
        assertEquals(context.getString(R.string.syncFail), text(dialog(), android.R.id.message));
    }
}
