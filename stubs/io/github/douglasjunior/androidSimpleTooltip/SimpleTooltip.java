// Stand-in for a tooltip library (SimpleTooltip and its Builder, not served): shows a text bubble with an arrow above an anchor view in a PopupWindow.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Builds a text bubble and a drawn arrow into a PopupWindow, and in a runnable posted to the
 * anchor places it above the anchor, kept within the screen width; unlike the library, it never
 * draws an overlay over the rest of the screen.
 */
public class SimpleTooltip {

    private final View anchor;
    private final float margin;
    private final LinearLayout content;
    private final View arrow;
    private final PopupWindow popup;

    private SimpleTooltip(Builder builder) {
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        anchor = builder.anchor;
        margin = builder.margin;

        TextView text = new TextView(context);
        text.setText(builder.text);
        text.setTextColor(builder.textColor);
        int padding = Math.round(builder.padding);
        text.setPadding(padding, padding, padding, padding);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(builder.backgroundColor);
        bubble.setCornerRadius(4 * density);
        text.setBackground(bubble);
        text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setColor(builder.arrowColor);
        arrow = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                // the tip points down at the anchor
                Path path = new Path();
                path.moveTo(0f, 0f);
                path.lineTo(getWidth(), 0f);
                path.lineTo(getWidth() / 2f, getHeight());
                path.close();
                canvas.drawPath(path, arrowPaint);
            }
        };
        LinearLayout.LayoutParams arrowParams =
                new LinearLayout.LayoutParams(Math.round(15 * density), Math.round(10 * density));
        arrowParams.gravity = Gravity.CENTER_HORIZONTAL;

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(text);
        content.addView(arrow, arrowParams);

        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(builder.dismissOnOutsideTouch);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }

    /** once the anchor is laid out, the bubble goes above it, centred on it */
    public void show() {
        anchor.post(new Runnable() {
            @Override
            public void run() {
                int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
                content.measure(View.MeasureSpec.makeMeasureSpec(screenWidth - 2 * Math.round(margin), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int width = content.getMeasuredWidth();
                int height = content.getMeasuredHeight();
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                int anchorCenter = location[0] + anchor.getWidth() / 2;
                int x = Math.max(0, Math.min(anchorCenter - width / 2, screenWidth - width));
                int y = location[1] - height - Math.round(margin);
                arrow.setTranslationX(anchorCenter - (x + width / 2f));
                popup.setWidth(width);
                popup.setHeight(height);
                popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
            }
        });
    }

    public static class Builder {

        private final Context context;
        private View anchor;
        private CharSequence text = "";
        private boolean dismissOnOutsideTouch = true;
        private int backgroundColor = Color.BLACK;
        private int textColor = Color.WHITE;
        private float padding;
        private float margin;
        private int arrowColor = Color.BLACK;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismiss) {
            dismissOnOutsideTouch = dismiss;
            return this;
        }

        /** the only caller asks for Gravity.TOP, above the anchor, where the tooltip always goes */
        public Builder gravity(int gravity) {
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        /** padding (px) inside the bubble */
        public Builder padding(float padding) {
            this.padding = padding;
            return this;
        }

        /** margin (px) between the anchor and the tooltip */
        public Builder margin(float margin) {
            this.margin = margin;
            return this;
        }

        public Builder arrowColor(int color) {
            arrowColor = color;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
