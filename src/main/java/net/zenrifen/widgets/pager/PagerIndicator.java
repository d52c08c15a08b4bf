/*
 * Draws a horizontal row of filled circles, one per page, centred in the view, with the dot at the
 * active index in the active colour at full radius and every other dot in the base colour at 80%
 * of that radius. XML attributes seed the fields in init, which routes them through the same
 * internal setters the public setters use, passing update=false so construction does not
 * invalidate. onMeasure sizes the view from count, radius and margin and caches the size.
 * onSizeChanged refreshes that cached size, and onDraw uses it to centre the row. Touches are
 * consumed and otherwise ignored.
 */
package net.zenrifen.widgets.pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.zenrifen.widgets.AppAttrs;
import net.zenrifen.widgets.Utils;

public class PagerIndicator extends View {

	private int color;
	private int activeColor;
	private int dotRadius;
	private int dotMargin;

	private int count;
	/**
	 * Kept in step with dotRadius by setRadiusInternal, the only place it is written.
	 */
	private int inactiveRadius;
	/**
	 * Last known view size, cached by onMeasure and overwritten by onSizeChanged; onDraw centres
	 * the row on it.
	 */
	private int measuredWidth;
	private int measuredHeight;
	/**
	 * Index of the enlarged dot; -1, the XML default, or any value outside 0..count-1 highlights
	 * no dot.
	 */
	private int activeIndex;
	private Paint activePaint;
	private Paint inactivePaint;

	public PagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PagerIndicator(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {

		this.setFocusable(false);
		this.setClickable(false);
		
		setBackgroundColor(Color.TRANSPARENT);

		color = Color.DKGRAY;
		activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		activePaint.setStyle(Paint.Style.FILL);

		inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		inactivePaint.setStyle(Paint.Style.FILL);
		
		// Without attributes, count, dotRadius and activeColor all stay 0, so nothing is drawn
		// until setSize and setRadius are called.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					AppAttrs.Styleables.PagerIndicator);

			color = a.getColor(AppAttrs.Styleables.PagerIndicator_pi_color, color);
			activeColor = a.getColor(AppAttrs.Styleables.PagerIndicator_pi_active_color,
					Utils.adjustColor(color, 75));
			dotRadius = a.getDimensionPixelSize(
					AppAttrs.Styleables.PagerIndicator_pi_radius, Utils.dpToPx(5));
			dotMargin = a.getDimensionPixelSize(
					AppAttrs.Styleables.PagerIndicator_pi_margin, Utils.dpToPx(4));
			activeIndex = a.getInt(AppAttrs.Styleables.PagerIndicator_pi_active_index, -1);
			count = a.getInt(
					AppAttrs.Styleables.PagerIndicator_pi_size, 0);

			a.recycle();
		}

		// update=false skips invalidate during construction, since the view has not been drawn
		// yet.
		setColorInternal(color, false);
		setActiveColorInternal(activeColor, false);
		setRadiusInternal(dotRadius, false);
		setMarginInternal(dotMargin, false);
		setActiveIndexInternal(activeIndex, false);
		setCountInternal(count, false);
		
		updatePaints();

		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so events stop at this view without any
				// reaction.
				return true;
			}
		});
	}

	private void setCountInternal(int count, boolean update) {
		this.count = count;
		
		// Negative counts clamp to 0, which makes both onDraw's loop and the desired width empty.
		if (this.count < 0) {
			this.count = 0;
		}
		
		if (update) {
			invalidate();
		}
	}

	private void setMarginInternal(int dotMargin, boolean update) {
		this.dotMargin = dotMargin;
		if (update) {
			invalidate();
		}
	}

	private void setRadiusInternal(int dotRadius, boolean update) {
		this.dotRadius = dotRadius;
		
		// Inactive dots use 80% of the radius, truncated toward zero: a radius of 5 gives 4, and a
		// radius of 7 gives 5 (from 5.6).
		inactiveRadius = (int)(dotRadius * 0.8d);
		if (update) {
			invalidate();
		}
	}

	private void setColorInternal(int color, boolean update) {
		this.color = color;
		updatePaints();
		if (update) {
			invalidate();
		}
	}

	/**
	 * Re-apply new colors to internal paints
	 */
	private void updatePaints() {
		activePaint.setColor(activeColor);
		inactivePaint.setColor(color);
	}

	private void setActiveColorInternal(int activeColor, boolean update) {
		this.activeColor = activeColor;
		updatePaints();
		if (update) {
			invalidate();
		}
	}
	
	public int getActiveIndex() {
		return activeIndex;
	}
	
	public int getSize() {
		return count;
	}
	
	private void setActiveIndexInternal(int activeIndex, boolean update) {
		this.activeIndex = activeIndex;

		if (update) {
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Row width is every diameter plus the gaps between dots. For count 3, radius 5 and margin
		// 4 this is 30 + 8 = 38, so in a 100-wide view startX = 50 - 19 = 31 and the dot centres
		// land at 36, 50 and 64.
		int width = count * dotRadius * 2 + (count > 1 ? (count - 1)
				* dotMargin : 0);
		int startX = measuredWidth / 2 - width / 2;
		int startY = measuredHeight / 2;

		for (int i = 0; i < count; i++) {
			int x = i * dotRadius * 2 + i * dotMargin;
			Paint paint = inactivePaint;
			int radius = inactiveRadius;
			// Only an exact index match switches to the larger radius and active paint, so -1
			// leaves every dot inactive.
			if (i == activeIndex) {
				paint = activePaint;
				radius = dotRadius;
			}
			canvas.drawCircle(startX + x + dotRadius, startY, radius,
					paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredWidth = count * dotRadius * 2 + (count > 1 ? (count - 1)
				* dotMargin : 0);
		// Height is one full diameter; the smaller inactive dots fit inside it.
		int desiredHeight = dotRadius * 2;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// EXACTLY takes the parent's size, AT_MOST caps the desired size at the limit, and
		// UNSPECIFIED uses the desired size as is.
		if (widthMode == MeasureSpec.EXACTLY) {
			measuredWidth = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			measuredWidth = Math.min(desiredWidth, widthSize);
		} else {
			measuredWidth = desiredWidth;
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			measuredHeight = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			measuredHeight = Math.min(desiredHeight, heightSize);
		} else {
			measuredHeight = desiredHeight;
		}

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The final size can differ from the one onMeasure chose, so the cache used for centring
		// is refreshed here.
		measuredWidth = w;
		measuredHeight = h;
	}

	/**
	 * Public setters pass update=true so each change triggers a redraw.
	 */
	public void setActiveColor(int activeColor) {
		setActiveColorInternal(activeColor, true);
	}

	public void setActiveIndex(int activeIndex) {
		setActiveIndexInternal(activeIndex, true);
	}

	public void setColor(int color) {
		setColorInternal(color, true);
	}

	public void setMargin(int dotMargin) {
		setMarginInternal(dotMargin, true);
	}

	public void setRadius(int dotRadius) {
		setRadiusInternal(dotRadius, true);
	}

	public void setSize(int count) {
		setCountInternal(count, true);
	}
}
