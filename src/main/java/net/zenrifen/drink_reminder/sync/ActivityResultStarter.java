package net.zenrifen.drink_reminder.sync;

import android.content.Intent;

/**
 * Provider for an activity that requests activity result.
 */
public interface ActivityResultStarter {
    void startActivityForResult(Intent intent, int requestCode);
}
