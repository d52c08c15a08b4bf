/*
 * Callback receiving the view whose checked state changed and its new state.
 */
package net.zenrifen.widgets.checkbox;

import android.view.View;

public interface OnCheckedChangeListener {
	public void onCheckedChanged(View buttonView, boolean isChecked);
}
