/*
 * A selectable theme tile that inflates a layout with an image and a title. It takes its image,
 * text and text colour from the XML attributes. While selected, it paints its container with the
 * theme's selector colour.
 */
package net.zenrifen.drink_reminder.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.zenrifen.drink_reminder.R;

public class ThemeView extends LinearLayout {

    private final RelativeLayout container;
    private TextView titleView;
    private ImageView imageView;
    private final int selectedColor;

    public ThemeView(Context context) {
        this(context, null);
    }

    public ThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indices 0 to 2 of the TypedArray follow the order of this attribute array.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text, android.R.attr.textColor});
        // -1 marks a missing image, so no resource is set below; a missing text colour becomes -1,
        // which is opaque white.
        int imageId = a.getResourceId(0, -1);
        CharSequence text = a.getText(1);
        int textColor = a.getColor(2, -1);
        a.recycle();

        // get selectedColor
        TypedArray mySelectorArray = context.getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{R.attr.theme_selector});
        selectedColor = mySelectorArray.getColor(0, -1);
        mySelectorArray.recycle();

        inflate(getContext(), R.layout.theme_item, this);
        this.container = (RelativeLayout) findViewById(R.id.themeItemContainer);
        this.titleView = (TextView) findViewById(R.id.themeTitle);
        this.imageView = (ImageView) findViewById(R.id.themeImage);
        this.titleView.setText(text);
        this.titleView.setTextColor(textColor);
        if (imageId != -1) {
            this.imageView.setImageResource(imageId);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Only the inner container is tinted; an unselected tile gets a transparent background.
        if (selected) {
            container.setBackgroundColor(selectedColor);
        } else {
            container.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
