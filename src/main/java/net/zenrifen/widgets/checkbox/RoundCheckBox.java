/*
 * Round button that swaps between two icons according to a checked flag. init reads the optional
 * checked-icon resource id. getIcon lazily captures the current drawable as the unchecked icon and
 * the resource, when given, as the checked one, and setIconBounds sizes both. Clicks, toggle and
 * setChecked all go through setCheckedState, which redraws and may notify one listener.
 */
package net.zenrifen.widgets.checkbox;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import net.zenrifen.widgets.AppAttrs;
import net.zenrifen.widgets.buttons.RoundButton;

public class RoundCheckBox extends RoundButton implements CheckableWithListener, AnimatableCheckable {
	private boolean checked;
    private Drawable uncheckedIcon;
    private Drawable checkedIcon;
    private int checkedIconRes;
	private OnCheckedChangeListener listener;
	private boolean notifying;

	public RoundCheckBox(Context context) {
		this(context, null);
	}
	
	public RoundCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setClickable(true);
	}

    @Override
    protected void setIconBounds(int left, int top, int right, int bottom) {
        super.setIconBounds(left, top, right, bottom);
        // loads both icons on first use
        this.getIcon();
        this.checkedIcon.setBounds(left, top, right, bottom);
        this.uncheckedIcon.setBounds(left, top, right, bottom);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleables.RoundCheckBox);
            // The default is -1, and getIcon only loads a resource when this id is greater than
            // zero.
            checkedIconRes = a.getResourceId(AppAttrs.Styleables.RoundCheckBox_rc_icon_checked, -1);
            a.recycle();
        }
    }

    public void toggleState(boolean notify) {
		setCheckedState(!checked, notify);
	}

	@Override
	public void setCheckedState(boolean checked, boolean notify) {
		if (this.checked != checked) {
			this.checked = checked;
			// The redraw comes before the notifying check, so a change made from inside the
			// listener still updates the icon but is not reported again.
			invalidate();

			if (!notifying) {
				if (notify) {
					notifying = true;
					if (listener != null) {
						listener.onCheckedChanged(this, this.checked);
					}
					notifying = false;
				}
			}
		}
	}

    @Override
    protected Drawable getIcon() {
        if (uncheckedIcon == null) {
            uncheckedIcon = this.getDrawable();
            if (checkedIconRes > 0) {
                // This replaces the view's own drawable, so after the first call getDrawable
                // returns the checked icon; with no resource, both fields hold the same drawable.
                setImageResource(checkedIconRes);
            }
            checkedIcon = this.getDrawable();
        }
        return this.checked ? checkedIcon : uncheckedIcon;
    }

    @Override
	public boolean isChecked() {
		return this.checked;
	}

	@Override
	public boolean performClick() {
		toggle();
		return super.performClick();
	}

	@Override
	public void setChecked(boolean checked) {
		setCheckedState(checked, true);
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void toggle() {
		toggleState(true);
	}
}
