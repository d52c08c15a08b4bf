/*
 * Pill-shaped or rectangular button built on AbstractButton. onSizeChanged caches size,
 * half-height radius and padding, and onDraw paints the background, an optional square icon at one
 * end over a highlight band, then ellipsized text. The icon end uses highlightPaint, whose color
 * is derived from the background with the highlight offset and rebuilt whenever the background
 * color changes. The base class's active and disabled flags pick the pressed paint and dim icon
 * and text.
 */
package net.zenrifen.widgets.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import net.zenrifen.widgets.AppAttrs;
import net.zenrifen.widgets.Utils;

public class RoundButton extends AbstractButton {

    protected Paint highlightPaint;
    private int height;
    private int width;

    private int radius;
    private int rightCenterX;
    private int leftInset;
    private int rightInset;
    private int bottomInset;
    private int topInset;
    private int contentHeight;

    private int highlightColor;
    private int highlightOffset;
    /**
     * These three are set inside init, which runs from the base constructor before this class's
     * field initializers, so adding initializers to them would overwrite the XML values. Without
     * attrs they stay false, false and 0.
     */
    private boolean iconFromLeft;
    private int iconOffset;
    private boolean rounded;
    private int iconRotation = 0;


    public RoundButton(Context context) {
        super(context);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The icon area is drawn with the background color shifted by the highlight offset
    private void updateHighlight() {
        // Lazy creation is needed because the base init calls applyBackgroundColor, and so this
        // method, before this class's init has run.
        if (highlightPaint == null) {
            highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            highlightPaint.setStyle(Paint.Style.FILL);
        }
        highlightColor = Utils.adjustColor(backgroundColor, highlightOffset);
        highlightPaint.setColor(highlightColor);
    }


    @Override
    protected void init(Context context, AttributeSet attrs) {

        super.init(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleables.RoundButton);
            iconFromLeft = a.getBoolean(AppAttrs.Styleables.RoundButton_rb_is_icon_from_left, true);
            rounded = a.getBoolean(AppAttrs.Styleables.RoundButton_rb_is_rounded, true);
            // Without the attribute the offset is -14; it is passed to Utils.adjustColor together
            // with the background color.
            highlightOffset = a.getInteger(AppAttrs.Styleables.RoundButton_rb_icon_highlight, -14);
            a.recycle();
        }

        // Recomputes with the offset just read; the earlier call from the base init ran while
        // highlightOffset was still 0.
        updateHighlight();
    }


    @Override
    public void applyBackgroundColor(int color, boolean invalidate) {
        super.applyBackgroundColor(color, invalidate);
        // Keeps the icon highlight in step with every background change.
        updateHighlight();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Paint bgPaint = backgroundPaint;
        if (active) {
            bgPaint = pressedPaint;
        }
        if (rounded) {
            // The straight middle spans the two end-circle centers; width 200 and height 60 give
            // radius 30 and a rect from x 30 to 170, y 0 to 60.
            canvas.drawRect(radius, 0, rightCenterX, radius * 2, bgPaint);
            canvas.drawCircle(radius, radius, radius, icon != null && iconFromLeft ? highlightPaint : bgPaint);
            canvas.drawCircle(rightCenterX, radius, radius, icon != null && !iconFromLeft ? highlightPaint : bgPaint);
        } else {
            canvas.drawRect(0, 0, width, height, bgPaint);
        }

        Drawable icon = getIcon();
        if (icon != null) {
            // Uses the icon's current bounds, which setIconBounds below replaced on the previous
            // draw, so the size settles to a square no taller than contentHeight.
            iconHeight = icon.getBounds().height();

            // When clamped, iconOffset is not recomputed and keeps its last value, which
            // onSizeChanged resets to 0.
            if (iconHeight > contentHeight) {
                iconHeight = contentHeight;
            } else {
                iconOffset = (contentHeight - iconHeight) / 2;
            }

            if (iconFromLeft) {
                // With padding 10 on all sides, height 60 and a 24-tall icon, contentHeight is 40
                // and iconOffset 8, so the square spans 18 to 42 on both axes.
                setIconBounds(leftInset + iconOffset, topInset + iconOffset, leftInset + iconHeight + iconOffset, topInset + iconHeight + iconOffset);
            } else {
                setIconBounds(width - rightInset - iconHeight - iconOffset, topInset + iconOffset, width - rightInset - iconOffset, topInset + iconHeight + iconOffset);
            }

            int saveCount = 0;
            // Canvas state is saved only when a rotation applies and restored under the same test
            // after the icon is drawn.
            if (iconRotation != 0) {
                saveCount = canvas.save();
            }
            if (iconFromLeft) {
                if (rounded) {
                    // Widens the highlight from the left circle's center to height plus half the
                    // left padding so it covers the icon square; height 60 and padding 10 end it
                    // at x 65.
                    canvas.drawRect(radius, 0, height + (leftInset / 2), radius * 2, highlightPaint);
                }

                if (iconRotation != 0) {
                    // Rotates about the center of the square computed for setIconBounds above.
                    canvas.rotate(iconRotation, leftInset + iconOffset + (iconHeight / 2), topInset + iconOffset + (iconHeight / 2));
                }

            } else {
                if (rounded) {
                    canvas.drawRect(width - (height + (rightInset / 2)), 0, rightCenterX, radius * 2, highlightPaint);
                }
                if (iconRotation != 0) {
                    canvas.rotate(iconRotation, width - rightInset - iconHeight - iconOffset + (iconHeight / 2), topInset + iconOffset + (iconHeight / 2));
                }
            }
            if (isDisabled()) {
                // Alpha 100 dims the icon while disabled is set; it is reset to 255 on other draws
                // because the drawable keeps the last value.
                icon.setAlpha(100);
            } else {
                icon.setAlpha(255);
            }
            icon.draw(canvas);

            if (iconRotation != 0) {
                canvas.restoreToCount(saveCount);
            }

        }

        if (text != null && text.length() > 0) {

            CharSequence title = TextUtils.ellipsize(text,
                    textPaint,
                    width - leftInset - rightInset - radius,
                    TextUtils.TruncateAt.END);

            // descent plus ascent is negative, and subtracting half of it from half the height
            // centers the glyph box: ascent -14, descent 4 and height 60 give w -10 and baseline
            // 35.
            float w = textPaint.descent() + textPaint.ascent();
            int centerY = (int) (height / 2 - w / 2f);

            if (isDisabled()) {
                textPaint.setAlpha(100);
            } else {
                textPaint.setAlpha(255);
            }

            if (iconFromLeft) {
                float textOffset;
                // The x value is the anchor the paint alignment applies to: centered text starts
                // from half the width, shifted by the left padding only when an icon is shown;
                // other alignments anchor after a square of the view height plus the left padding.
                if (getTextPaintAlignment().equals(Paint.Align.CENTER)) {
                    int iconSpace = icon != null ? leftInset : 0;
                    textOffset = iconSpace + (width / 2);
                } else {
                    textOffset = leftInset + height;
                }
                canvas.drawText(title.toString(), textOffset, centerY, textPaint);
            } else {
                float textOffset;
                if (getTextPaintAlignment().equals(Paint.Align.CENTER)) {
                    // With the icon on the right, centered text uses the middle of the area right
                    // of the left padding, and other alignments anchor at the left padding.
                    textOffset = leftInset + ((width - leftInset) / 2);
                } else {
                    textOffset = leftInset;
                }
                canvas.drawText(title.toString(), textOffset, centerY, textPaint);
            }
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw uses only these cached values, so a padding change is picked up on the next size
        // change.
        width = w;
        height = h;
        radius = height / 2;
        rightCenterX = width - radius;
        leftInset = getPaddingLeft();
        topInset = getPaddingTop();
        rightInset = getPaddingRight();
        bottomInset = getPaddingBottom();
        contentHeight = height - topInset - bottomInset;
        // Resets the offset so onDraw recomputes it for the new content height.
        iconOffset = 0;
    }

    public void setIconRotation(int degrees) {
        iconRotation = degrees;
        invalidate();
    }
}
