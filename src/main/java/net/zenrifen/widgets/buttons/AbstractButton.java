/*
 * Base for image-view buttons that paint their own text and background. init reads colors, text
 * size, enabled state, alignment and text from XML attributes, then pushes them into three paints
 * through the apply methods, which subclasses may override. Touch input sets the active flag that
 * subclasses read in onDraw to pick the pressed paint, while the separate disabled flag blocks
 * touch tracking and clicks. The drawable set through either image setter is mirrored into icon so
 * subclasses can position and draw it themselves.
 */
package net.zenrifen.widgets.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;

import net.zenrifen.widgets.AppAttrs;
import net.zenrifen.widgets.Utils;

public abstract class AbstractButton extends AppCompatImageView {

    /**
     * Stays CENTER unless ab_text_align holds 0 (LEFT) or 2 (RIGHT); any other number keeps the
     * current value.
     */
    private Paint.Align textAlign = Paint.Align.CENTER;

    protected Drawable icon;
    protected TextPaint textPaint;
    protected int textSize = Utils.dpToPx(18);
    protected CharSequence text;
    protected Paint backgroundPaint;
    protected int backgroundColor;
    protected Paint pressedPaint;
    protected int pressedColor;
    protected boolean active;
    protected boolean disabled;

    protected Context context;
    protected int iconHeight;
    /**
     * Last rectangle passed to setIconBounds, kept public so other code can read where the icon
     * was placed.
     */
    public int boundsLeft;
    public int boundsTop;
    public int boundsRight;
    public int boundsBottom;


    public AbstractButton(Context context) {
        this(context, null);
    }

    public AbstractButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Applies the rectangle to icon directly, so icon must be non-null when this is called.
     */
    protected void setIconBounds(int left, int top, int right, int bottom) {
        boundsLeft = left;
        boundsTop = top;
        boundsRight = right;
        boundsBottom = bottom;

        icon.setBounds(left, top, right, bottom);
    }

    /**
     * Goes through setImageResource so icon follows getDrawable; pass invalidate false to batch
     * several changes before one redraw.
     */
    public void applyIcon(int resId, boolean invalidate) {
        setImageResource(resId);
        icon = getDrawable();
        if (invalidate) {
            invalidate();
        }
    }


    /**
     * Called from the two-argument constructor after the superclass constructor, so a subclass
     * override runs before that subclass's own field initializers.
     */
    protected void init(Context context, AttributeSet attrs) {
        this.context = context;
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);

        pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pressedPaint.setStyle(Paint.Style.FILL);

        // These locals hold the defaults used when attrs is null; the field backgroundColor is
        // only set later through applyBackgroundColor.
        int backgroundColor = Color.GRAY;
        int textColor = Color.BLACK;

        if (attrs != null) {
            TypedArray a;
            a = context.obtainStyledAttributes(attrs, AppAttrs.Styleables.AbstractButton);

            backgroundColor = a.getColor(AppAttrs.Styleables.AbstractButton_ab_background_color, Color.GRAY);
            textColor = a.getColor(AppAttrs.Styleables.AbstractButton_ab_text_color, Color.BLACK);
            textSize = a.getDimensionPixelSize(AppAttrs.Styleables.AbstractButton_ab_text_size, Utils.dpToPx(18));
            // Falls back to the current enabled state, so a missing attribute leaves it unchanged.
            boolean enabled = a.getBoolean(AppAttrs.Styleables.AbstractButton_ab_enabled, isEnabled());
            setEnabled(enabled);

            int textAlignValue = a.getInteger(AppAttrs.Styleables.AbstractButton_ab_text_align, 1);
            switch (textAlignValue) {
                case 0: {
                    textAlign = Paint.Align.LEFT;
                    break;
                }
                case 1: {
                    textAlign = Paint.Align.CENTER;
                    break;
                }
                case 2: {
                    textAlign = Paint.Align.RIGHT;
                    break;
                }
            }
            a.recycle();

            a = context.obtainStyledAttributes(attrs,
                    new int[]{
                            android.R.attr.background,
                            android.R.attr.text});
            // Index 1 matches android:text, the second id requested above.
            text = a.getText(1);
            a.recycle();
        }
        // Set outside the attrs check so the paint also gets the CENTER default when the button is
        // built from code.
        textPaint.setTextAlign(textAlign);

        icon = getDrawable();

        // Passing false avoids invalidating during construction; applyBackgroundColor also derives
        // the pressed color from the background.
        applyTextSize(textSize, false);
        applyTextColor(textColor, false);
        applyBackgroundColor(backgroundColor, false);
    }

    public boolean isDisabled() {
        return disabled;
    }

    // Updates the pressed state; consumes the down event only while enabled
    protected boolean handleTouch(AbstractButton view, MotionEvent event) {

        // Only ACTION_DOWN can make this true; up and cancel still clear active and redraw but
        // return false, and nothing changes while disabled is set.
        boolean result = false;

        if (!disabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Both switches must allow the press: disabled is this class's own flag,
                    // isEnabled is the View state.
                    if (isEnabled()) {
                        view.active = true;
                        view.invalidate();
                        result = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    view.active = false;

                    view.invalidate();

                    break;
                }
            }
        }


        return result;
    }


    public void applyTextSize(int size, boolean invalidate) {
        textPaint.setTextSize(size);
        if (invalidate) {
            invalidate();
        }
    }


    public void applyTextColor(int color, boolean invalidate) {
        textPaint.setColor(color);
        if (invalidate) {
            invalidate();
        }
    }


    public void applyBackgroundColor(int color, boolean invalidate) {
        backgroundColor = color;
        // Derived with Utils.adjustColor and offset 25 on every background change, so the pressed
        // shade always follows the background.
        pressedColor = Utils.adjustColor(backgroundColor, 25);
        backgroundPaint.setColor(backgroundColor);
        pressedPaint.setColor(pressedColor);
        if (invalidate) {
            invalidate();
        }
    }


    protected Drawable getIcon() {
        return icon;
    }


    public int getTextColor() {
        return textPaint.getColor();
    }


    public Paint.Align getTextPaintAlignment() {
        return textAlign;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The non-short-circuit | makes super.onTouchEvent run for every event, keeping the View's
        // own click handling, and the event counts as handled if either part handles it.
        return handleTouch(this, event) | super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // While disabled, no click listener runs and false is returned; View.performClick returns
        // false when no click listener is set, and in that case the click sound is played here.
        boolean result = false;
        if (!disabled) {
            result = super.performClick();
            if (!result) {
                playSoundEffect(SoundEffectConstants.CLICK);
            }
        }
        return result;
    }

    /**
     * Shows the pressed look without a touch; subclasses read active when drawing.
     */
    public void setActive(boolean active) {
        this.active = active;
        invalidate();
    }

    /**
     * Sends the color to backgroundPaint and the derived pressed paint instead of to the View's
     * background.
     */
    @Override
    public void setBackgroundColor(int color) {
        applyBackgroundColor(color, true);
    }

    /**
     * Unlike setEnabled, this leaves the View enabled: touches and clicks are ignored here, and
     * RoundButton dims its icon and text.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        invalidate();
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }


    public void setIcon(int resId) {
        applyIcon(resId, false);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Keeps icon in step with whatever drawable ImageView now holds.
        super.setImageDrawable(drawable);
        icon = getDrawable();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        icon = getDrawable();
    }

    /**
     * Same effect as setTitle.
     */
    public void setText(String title) {
        text = title;

        invalidate();
    }


    public void setTextColor(int color) {
        applyTextColor(color, true);
    }


    public void setTextSize(int textSize) {
        applyTextSize(textSize, true);
    }

    public void setTitle(String title) {
        this.text = title;

        invalidate();
    }
}
