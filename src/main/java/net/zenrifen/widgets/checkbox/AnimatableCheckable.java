/*
 * Extends Checkable with a setter that lets callers choose whether the change animates.
 */
package net.zenrifen.widgets.checkbox;

import android.widget.Checkable;

public interface AnimatableCheckable extends Checkable {
	public void setCheckedState(boolean checked, boolean withAnimation);
}
