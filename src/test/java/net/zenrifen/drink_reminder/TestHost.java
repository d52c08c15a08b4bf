package net.zenrifen.drink_reminder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.db.DefaultDrinkType;
import net.zenrifen.drink_reminder.db.DrinkDatabase;
import net.zenrifen.drink_reminder.db.DrinkTable;
import net.zenrifen.drink_reminder.db.Table;
import net.zenrifen.drink_reminder.db.entries.DrinkEntry;
import net.zenrifen.widgets.buttons.AbstractButton;
import net.zenrifen.widgets.preferences.UserPreferences;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The tests' host part: each test gets its own database and settings; the main looper, screens and their texts. */
public class TestHost {

    protected final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetApp() throws Exception {
        // The database is closed and the settings cache cleared, so the next test opens its
        // database anew and reads no settings cached by this one.
        closeDatabase();
        AppSettings.clearCachedData(context);
    }

    /** Drops the DrinkDatabase singleton so that the next getInstance opens the database anew. */
    public static void closeDatabase() throws Exception {
        // Relies on the private static field named instance; if it is renamed, this throws
        // NoSuchFieldException.
        Field field = DrinkDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        DrinkDatabase open = (DrinkDatabase) field.get(null);
        if (open != null) {
            open.close();
        }
        // Set to null in any case, so getInstance must build a new instance.
        field.set(null, null);
    }

    public static DrinkDatabase db() {
        return DrinkDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    public static Date at(String text) throws Exception {
        // The text is parsed with the format "2024-03-09 08:00:00.000".
        return Table.dateTimeMillisFormat.parse(text);
    }

    public static void drink(Date date, DefaultDrinkType type, int amount) {
        db().save(new DrinkEntry(date, type.getId(), amount));
    }

    public static void drink(String date, DefaultDrinkType type, int amount) throws Exception {
        drink(at(date), type, amount);
    }

    /** The drinks not deleted, latest first: "date type amount". */
    public static List<String> drinks() {
        List<String> result = new ArrayList<>();
        Cursor cursor = db().getActiveEntries(true);
        DrinkEntry entry;
        while ((entry = DrinkTable.readNextEntry(cursor)) != null) {
            result.add(entry.getDateText() + " " + entry.getDrinkTypeId() + " " + entry.getAmount());
        }
        cursor.close();
        return result;
    }

    public static void idle() {
        // Moves the main looper's clock by one second and runs whatever falls due.
        idle(1000);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the main looper and AsyncTasks run (without moving the clock). */
    public static void settle() {
        // Ten rounds, about 300 ms in wall time. idle() runs only due tasks; the sleep gives
        // background threads time to post their results.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the main looper and background work run until the screen shows what is awaited (at most a minute). */
    public static void settle(BooleanSupplier shown) {
        // 200 rounds of about 300 ms make the minute named in the message.
        for (int i = 0; i < 200 && !shown.getAsBoolean(); i++) {
            settle();
        }
        assertTrue("not shown within a minute", shown.getAsBoolean());
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, null);
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Lets the screen's posted start-up work run.
        idle();
        return activity;
    }

    /** The class name of the activity the given one started last. */
    public static String started(Activity activity) {
        // getNextStartedActivity also takes the intent off the queue, so a second call sees the
        // one after. With none left, this throws a NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog. */
    public static void press(int button) {
        Dialog dialog = dialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.app.AlertDialog) dialog).getButton(button)).performClick();
        // Lets the click's posted work run.
        idle();
    }

    /** A TextView's text, or the text a RoundButton draws. */
    public static String text(View view) {
        if (view instanceof AbstractButton) {
            try {
                Field field = AbstractButton.class.getDeclaredField("text");
                field.setAccessible(true);
                return String.valueOf(field.get(view));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return ((TextView) view).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    public static String text(Dialog dialog, int id) {
        return text(dialog.findViewById(id));
    }

    /** The texts of the shown views below the given one, each after a space. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Every text gets a leading space, so callers trim the result.
        String text = view instanceof TextView ? " " + ((TextView) view).getText() : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += texts(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    /** The app starts with this config stored (fresh, so none is fetched). */
    public static void startWithConfig(String json) {
        App app = (App) RuntimeEnvironment.getApplication();
        UserPreferences.putString(app, "CONFIG_STORE_KEY", json);
        UserPreferences.putLong(app, "CONFIG_STORE_BEST_BEFORE", System.currentTimeMillis());
        // onCreate is called again by hand so the app reads the config just stored.
        app.onCreate();
    }

    /** The ad sections are kept by the process: leave them empty for the next tests. */
    public static void clearAds() {
        // An empty entries list leaves no ad section for the next tests.
        startWithConfig("{\"variables\":{\"remove_ads\":false},\"ads\":{\"entries\":[]}}");
    }
}
