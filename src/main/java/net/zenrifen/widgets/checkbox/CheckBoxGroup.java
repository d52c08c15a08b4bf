/*
 * Keeps a set of checkable views in single-selection mode. Each added view reports its changes to
 * this group, which unchecks the others and passes the results on to one outer listener. The
 * locked and allowEmpty flags can be set at any time and change how onCheckedChanged handles a
 * check or an uncheck.
 */
package net.zenrifen.widgets.checkbox;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxGroup<T extends View & AnimatableCheckable & CheckableWithListener>
		implements CheckableWithListener, OnCheckedChangeListener {
	private boolean locked;
	private boolean allowEmpty;
	private List<T> items;
	private OnCheckedChangeListener listener;

	private void notifyListener(View buttonView, boolean isChecked) {
		if (this.listener != null) {
			this.listener.onCheckedChanged(buttonView, isChecked);
		}
	}

	private boolean hasOtherChecked(View checkBox) {
		for (T item : items) {
			if (!item.equals(checkBox) && item.isChecked()) {
				return true;
			}
		}
		return false;
	}

	public void clear() {
		if (this.items != null) {
			this.items.clear();
		}
	}

	public void add(T cb) {
		addWithClickTarget(cb, null);
	}

	public void addWithClickTarget(final T cb, View clickTarget) {
		if (this.items == null) {
			this.items = new ArrayList<T>();
		}

		this.items.add(cb);
		// The group replaces any listener the view already had, so the view's changes reach the
		// outside only through this group's listener.
		cb.setOnCheckedChangeListener(this);

		if (clickTarget != null) {
			clickTarget.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cb.toggle();
				}
			});
		}
	}

	@Override
	public void onCheckedChanged(View buttonView, boolean isChecked) {
		if (!this.locked) {
			// Other boxes are cleared with notify false so they don't call back into this method.
			// For example, if A is checked and the user checks B, A is set false, then the
			// listener hears (A, false) followed by (B, true).
			if (isChecked) {
				for (T item : this.items) {
					if (!item.equals(buttonView) && item.isChecked()) {
						item.setCheckedState(false, false);
						this.notifyListener(item, false);
					}
				}
				this.notifyListener(buttonView, true);
				return;
			} else if (this.allowEmpty) {
				// Unchecking the last checked box is undone: the box is set back to true without
				// notification and reported as checked.
				if (!hasOtherChecked(buttonView)) {
					((AnimatableCheckable) buttonView).setCheckedState(true, false);
					this.notifyListener(buttonView, true);
					return;
				}
				this.notifyListener(buttonView, false);
				return;
			} else {
				this.notifyListener(buttonView, false);
				return;
			}
		} else if (!isChecked && this.allowEmpty) {
			if (!hasOtherChecked(buttonView)) {
				((AnimatableCheckable) buttonView).setCheckedState(true, false);
				this.notifyListener(buttonView, true);
				return;
			}
			this.notifyListener(buttonView, false);
			return;
		}
		this.notifyListener(buttonView, isChecked);
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setAllowEmpty(boolean allowEmpty) {
		this.allowEmpty = allowEmpty;
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}
}
