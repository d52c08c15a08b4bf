/*
 * Callback that receives a Context when preferences change.
 */
package net.zenrifen.widgets.preferences;

import android.content.Context;

public interface PreferencesListener {
	public void onPreferencesChanged(Context ctx);
}
