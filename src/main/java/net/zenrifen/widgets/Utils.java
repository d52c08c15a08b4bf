package net.zenrifen.widgets;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.InputFilter;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;

public class Utils {

    /**
     * Converts dp to pixels with the screen density (no Context needed, usable in static initialisers).
     */
    public static int dpToPx(int dp) {
        // Math.round rounds half up: 3 dp at density 1.5 is 4.5, so 5 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Shifts the brightness of every RGB channel by amount (may be negative), keeping the alpha.
     */
    public static int adjustColor(int color, int amount) {
        // Each channel is clamped to 0-255, e.g. red 250 + 20 stays 255. A large shift toward
        // white or black therefore loses the hue.
        int red = Math.max(0, Math.min(255, Color.red(color) + amount));
        int green = Math.max(0, Math.min(255, Color.green(color) + amount));
        int blue = Math.max(0, Math.min(255, Color.blue(color) + amount));
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no default network. Connected means the link is up, not that the
        // internet is reachable.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask only for basic info; NameNotFoundException is the only sign that the
            // package is absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of the package, in the web browser when no store app is installed.
     */
    public static void openMarketPage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Null when no installed app handles the market: scheme.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        context.startActivity(intent);
    }

    public static void rateApp(Context context) {
        openMarketPage(context, context.getPackageName());
    }

    /**
     * Lets the user pick a mail app for a new message with the subject.
     */
    public static void sendEmail(String subject, String chooserTitle, Context context) {
        // ACTION_SENDTO with a mailto: URI limits the choice to mail apps; the empty address
        // leaves the recipient to the user.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The chooser appears every time, even when a default mail app is set.
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * @return the external storage root, or null when it is not mounted
     */
    public static File getExternalStorageDir(Context context) {
        // Only MEDIA_MOUNTED passes, so a read-only mount also gives null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }

    /**
     * Resolves a theme attribute to the resource id it points at.
     */
    public static int getThemeResourceId(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        // resolveRefs follows references to the final resource. If the theme does not define the
        // attribute, resourceId stays 0.
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue.resourceId;
    }

    public static int resolveAttribute(Context context, int attrId) {
        return getThemeResourceId(context, attrId);
    }

    public static void showToast(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showCenteredToast(String text, Context context) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showMessage(Context context, String text) {
        // Not cancelable: only the OK button dismisses it.
        new AlertDialog.Builder(context)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .show();
    }

    public static void showMessageDialog(Context context, String text) {
        showMessage(context, text);
    }

    /**
     * Replaces a static default typeface of {@link Typeface} (e.g. "SERIF"), so views using it draw with the given one.
     */
    public static void setStaticTypeface(Context context, String staticFieldName, Typeface typeface) {
        try {
            // Changes a process-wide static field, so every later view using that default is
            // affected. A missing or inaccessible field is only logged.
            Field field = Typeface.class.getDeclaredField(staticFieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.i("EC_UTILS", "Can not set typeface " + staticFieldName + ": " + e.getMessage());
        }
    }

    /**
     * A number picker's text field drops a formatted value that is no number up to the picker's maximum ("2500" > 50,
     * "45 min") and reads its text back as the value when it loses focus: let it show the value as formatted, and
     * keep the focus (and the keyboard) off it.
     */
    public static void showFormattedValue(EditText pickerInput) {
        // An empty array drops every input filter the picker set, including the one that rejects
        // values above its maximum.
        pickerInput.setFilters(new InputFilter[0]);
        pickerInput.setFocusable(false);
    }
}
