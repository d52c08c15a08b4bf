/*
 * Draws a non-interactive view with a transparent background holding one anti-aliased filled
 * circle, whose colour and radius come from XML attributes. The circle is centred horizontally and
 * its top touches the view's top edge. onSizeChanged must run before onDraw, or the centre stays
 * at x 0.
 */
package net.zenrifen.widgets.decorations;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.zenrifen.widgets.AppAttrs;

public class EllipseDecoration extends View {

	private int radius;
	private Paint paint;
	private int centerX;

	public EllipseDecoration(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public EllipseDecoration(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {

		this.setFocusable(false);
		this.setClickable(false);
		
		setBackgroundColor(Color.TRANSPARENT);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);

		int color = Color.WHITE;

		// Only inflated views read attributes; with a null set the colour stays white and radius
		// keeps its field default.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					AppAttrs.Styleables.EllipseDecoration);

			color = a.getColor(AppAttrs.Styleables.EllipseDecoration_ed_color, color);
			// Radius falls back to 100 px when the attribute is absent.
			radius = a.getDimensionPixelSize(AppAttrs.Styleables.EllipseDecoration_ed_radius, 100);

			a.recycle();
		}

		// Passing false skips invalidate, since the view has not been drawn yet.
		setColorInternal(color, false);
		setRadiusInternal(radius, false);
	}

	private void setRadiusInternal(int radius, boolean update) {
		this.radius = radius;
		if (update) {
			invalidate();
		}
	}

	private void setRadius(int radius) {
		setRadiusInternal(radius, true);
	}
	
	public void setColorInternal(int color, boolean update) {
		paint.setColor(color);
		if (update) {
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The centre's y equals the radius, so radius 40 in a 200-wide view draws at (100, 40) and
		// spans y from 0 to 80.
		canvas.drawCircle(centerX, radius, radius, paint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Integer division, so an odd width of 201 gives a centre of 100.
		centerX = w / 2;
	}

	public void setColor(int color) {
		setColorInternal(color, true);
	}
}
