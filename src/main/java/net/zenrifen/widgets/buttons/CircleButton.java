/*
 * Round button drawn entirely in onDraw: an optional ring, a filled disc that switches to a
 * derived pressed color while a touch is down, and the image drawable centered over it. Geometry
 * comes from onSizeChanged and colors from XML attributes or the apply and set methods. Touch
 * handling only flips the private pressed flag before deferring to the standard View behavior, and
 * subclasses can add drawing through drawContent, which runs last.
 */
package net.zenrifen.widgets.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import net.zenrifen.widgets.AppAttrs;
import net.zenrifen.widgets.Utils;

public class CircleButton extends AppCompatImageView {

    protected Paint fillPaint;
    protected float centerX;
    protected float centerY;
    protected int radius;
    protected int strokeWidth;
    protected Paint strokePaint;
    protected int strokeColor;
    protected int color;
    protected Paint pressedPaint;
    protected int pressedColor;

    /**
     * Set on ACTION_DOWN and cleared on up or cancel by handleTouch; it selects pressedPaint for
     * the inner disc.
     */
    private boolean pressed;
    /**
     * Mirror of getDrawable, refreshed by both image setters and drawn by hand in onDraw.
     */
    private Drawable drawable;


    public CircleButton(Context context) {
        super(context);
        init(context, null);
    }


    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    // Tracks the pressed state so the button is drawn with the pressed paint
    private static boolean handleTouch(View view, MotionEvent event) {
        // Requires view to be a CircleButton; onTouchEvent passes this.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                ((CircleButton) view).pressed = true;
                view.invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                CircleButton button = ((CircleButton) view);
                button.pressed = false;
                button.invalidate();
                break;
            }
        }
        // Returning false leaves consuming the event to super.onTouchEvent.
        return false;
    }


    private void init(Context context, AttributeSet attrs) {
        int fillColor = Color.BLACK;
        // A default of 0 means no ring is drawn unless cb_stroke_width is set.
        strokeWidth = 0;
        strokeColor = Color.BLACK;
        setFocusable(true);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Clickable so super.onTouchEvent takes the whole gesture and the up event that clears
        // pressed still arrives.
        setClickable(true);
        // A transparent View background leaves only what onDraw paints visible.
        setBackgroundColor(Color.TRANSPARENT);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The stroke paint fills too: the ring appears because the inner disc of radius minus
        // strokeWidth is painted over the full-radius stroke circle.
        strokePaint.setStyle(Paint.Style.FILL);

        pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pressedPaint.setStyle(Paint.Style.FILL);


        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleables.CircleButton);
            fillColor = a.getColor(AppAttrs.Styleables.CircleButton_cb_color, Color.BLACK);
            strokeColor = a.getColor(AppAttrs.Styleables.CircleButton_cb_stroke_color, Color.BLACK);
            strokeWidth = a.getDimensionPixelSize(AppAttrs.Styleables.CircleButton_cb_stroke_width, 0);
            a.recycle();
        }


        drawable = getDrawable();

        applyColor(fillColor, false);
        applyStrokeColor(strokeColor, false);
        applyStrokeWidth(strokeWidth, false);

        invalidate();
    }


    public void applyStrokeWidth(int width, boolean invalidate) {
        // Negative widths clamp to 0, which turns the ring off.
        strokeWidth = width < 0 ? 0 : width;
        if (invalidate) {
            invalidate();
        }
    }


    /**
     * Empty hook called at the end of onDraw, so anything drawn here sits above the disc and the
     * image.
     */
    protected void drawContent(Canvas canvas) {
    }


    public void applyStrokeColor(int color, boolean invalidate) {
        strokeColor = color;
        strokePaint.setColor(strokeColor);
        if (invalidate) {
            invalidate();
        }
    }

    public void applyColor(int color, boolean invalidate) {
        this.color = color;
        // The pressed color is derived with Utils.adjustColor and offset 25 each time the fill
        // color changes.
        pressedColor = Utils.adjustColor(this.color, 25);
        fillPaint.setColor(this.color);
        pressedPaint.setColor(pressedColor);
        if (invalidate) {
            invalidate();
        }
    }

    public int getColor() {
        return color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }


    protected Paint getStrokePaint() {
        return strokePaint;
    }

    /**
     * super.onDraw is never called, so ImageView's own image drawing is replaced and the drawable
     * appears only through the manual step below.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the stroke ring
        if (strokeWidth > 0) {
            canvas.drawCircle(centerX, centerY, radius, getStrokePaint());
        }

        // Draw the inner circle
        if (pressed) {
            canvas.drawCircle(centerX, centerY, radius - strokeWidth, pressedPaint);
        } else {
            canvas.drawCircle(centerX, centerY, radius - strokeWidth, fillPaint);
        }


        if (drawable != null) {
            Rect bounds = drawable.getBounds();
            // Moves the bounds to the origin and caps each side at radius, so the drawable can
            // shrink across draws but never grow; with radius 40, bounds of 100 by 60 become 40 by
            // 40.
            drawable.setBounds(0, 0, Math.min(bounds.width(), radius), Math.min(bounds.height(), radius));
            bounds = drawable.getBounds();
            int midX = bounds.centerX();
            int midY = bounds.centerY();
            int saveCount = canvas.save();
            // Shifts the canvas so the drawable's center lands on the circle's center: centerX 50
            // and a 40-wide drawable (midX 20) give a translation of 30. Save and restore keep the
            // shift from reaching drawContent.
            canvas.translate(centerX - midX, centerY - midY);
            drawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }

        drawContent(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int contentWidth = w;
        int contentHeight = h;
        // Integer division happens before the float store, so a 101 by 80 view gives centerX 50,
        // centerY 40 and radius 40; padding is not taken into account.
        centerX = contentWidth / 2;
        centerY = contentHeight / 2;
        radius = Math.min(contentWidth, contentHeight) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(this, event);
        // The result comes only from super, whose value decides whether the gesture is consumed.
        return super.onTouchEvent(event);
    }

    public void setColor(int color) {
        applyColor(color, true);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.drawable = getDrawable();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.drawable = getDrawable();
    }

    public void setStrokeColor(int color) {
        applyStrokeColor(color, true);
    }

    public void setStrokeWidth(int width) {
        applyStrokeWidth(width, true);
    }

}
