/*
 * Round button that draws an optional centered title and holds a checked state. Its stroke uses
 * checkedColor when checked and the inherited color otherwise. XML attributes supply the text and
 * stroke settings, and initPaint builds the text paint and applies the stroke width. Each state
 * change through setCheckedState redraws the view and may notify one listener.
 */
package net.zenrifen.widgets.checkbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import net.zenrifen.widgets.AppAttrs;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.buttons.CircleButton;

public class CircleCheckBox extends CircleButton implements CheckableWithListener, AnimatableCheckable {
	private int boxStrokeWidth = Utils.dpToPx(5);

	private int textSize = Utils.dpToPx(18);
	private int textColor = Color.BLACK;
	private int checkedColor = Color.WHITE;

	private boolean checked;
	private boolean notifying;

	protected CharSequence title;

	private OnCheckedChangeListener listener;
	private TextPaint textPaint;

	public CircleCheckBox(Context context) {
		this(context, null);
	}
	
	public CircleCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleables.CircleCheckBox);
			checkedColor = a.getColor(AppAttrs.Styleables.CircleCheckBox_ccb_checked_color, Color.WHITE);
			// Without this attribute the width falls back to 4dp, while a view built without attrs
			// keeps the field's 5dp.
			boxStrokeWidth = a.getDimensionPixelSize(AppAttrs.Styleables.CircleCheckBox_ccb_stroke_width, Utils.dpToPx(4));
			textSize = a.getDimensionPixelSize(AppAttrs.Styleables.CircleCheckBox_ccb_text_size, Utils.dpToPx(18));
			textColor = a.getColor(AppAttrs.Styleables.CircleCheckBox_ccb_text_color, Color.BLACK);
			a.recycle();

			a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.background, android.R.attr.text });
			// Index 1 is android:text in the array just requested; the background entry is not
			// read.
			title = a.getText(1);
			a.recycle();
		}
		initPaint();
	}

	/**
	 * initialize textPaint and stroke paint
	 */
	private void initPaint() {
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);

		// stroke paint
		applyStrokeWidth(boxStrokeWidth, true);
	}

	@Override
	protected void drawContent(Canvas c) {
		// draw title
		if (title != null && title.length() > 0) {
			// Moving the baseline by half of descent plus ascent centers the text vertically; with
			// ascent -14 and descent 4 the baseline lands at centerY + 5.
			int y = (int) (centerY - (textPaint.descent() + textPaint.ascent()) / 2f);
			c.drawText(title.toString(), centerX, y, textPaint);
		}
	}

	@Override
	public void setCheckedState(boolean checked, boolean notify) {
		if (this.checked != checked) {
			this.checked = checked;
			// A call made from inside the listener callback only updates the field: it neither
			// notifies again nor reaches invalidate.
			if (!notifying) {
				if (notify) {
					notifying = true;
					if (listener != null) {
						listener.onCheckedChanged(this, this.checked);
					}
					notifying = false;
				}
				invalidate();
			}
		}
	}

	@Override
	protected Paint getStrokePaint() {
		if (checked) {
			strokePaint.setColor(checkedColor);
		} else {
			strokePaint.setColor(color);
		}
		return strokePaint;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public boolean performClick() {
		// Because the toggle happens before super.performClick, click listeners already see the
		// new state.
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

	public void setTitle(String title) {
		this.title = title;
		invalidate();
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
