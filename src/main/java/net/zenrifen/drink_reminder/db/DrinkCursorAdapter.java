/*
 * Binds drink rows to list_row views and caches each row's child views in a ViewHolder kept as the
 * view's tag. It reads the date string from cursor column 1, the volume in millilitres from column
 * 2 and the drink type id from column 3. For each row it steps the cursor back one row to decide
 * whether a day header is needed, then steps forward again before reading anything else. The unit
 * label is resolved once in the constructor, and each amount is converted from millilitres for the
 * unit system id given there.
 */
package net.zenrifen.drink_reminder.db;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Date;

import net.zenrifen.drink_reminder.R;
import net.zenrifen.drink_reminder.format.AppText;
import net.zenrifen.widgets.WeightUtils;

public class DrinkCursorAdapter extends CursorAdapter {
    /**
     * Unit system id, compared in bindView against the Metric ids: 1 metric, 2 UK, 3 US.
     */
    private final int unitSystem;
    /**
     * Stays empty when the unit system id is not 1, 2 or 3.
     */
    private String unitLabel = "";

    public class ViewHolder {
        TextView amountView;
        TextView unitView;
        TextView typeView;
        ImageView iconView;
        TextView dateView;
        TextView timeView;
    }

    public DrinkCursorAdapter(Context context, Cursor cursor, int unitSystem) {
        super(context, cursor, 0);
        this.unitSystem = unitSystem;
        switch (unitSystem) {
            case 1: unitLabel = context.getString(R.string.mlMetric); break;
            // UK and US both show the ounce label; only the conversion in bindView differs.
            case 2:
            case 3: unitLabel = context.getString(R.string.oZMetric); break;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is null only the first time a newly inflated view is bound, so the findViewById
        // lookups run once per view and not once per bind.
        if (view.getTag() == null) {
            ViewHolder viewHolder = new ViewHolder();
            view.setTag(viewHolder);

            viewHolder.dateView = (TextView) view.findViewById(R.id.drink_row_date);
            viewHolder.timeView = (TextView) view.findViewById(R.id.drink_row_time);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.drink_type_icon);
            viewHolder.amountView = (TextView) view.findViewById(R.id.drink_row_amount);
            viewHolder.unitView = (TextView) view.findViewById(R.id.drink_row_amount_unit);
            viewHolder.typeView = (TextView) view.findViewById(R.id.drink_row_type);
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        String dateStr = cursor.getString(1);
        int amount = cursor.getInt(2);
        int drinkTypeId = cursor.getInt(3);

        // the date header is shown only for the first row of each day
        boolean hasPrevious = cursor.moveToPrevious();
        boolean needShowDate = false;
        if (hasPrevious) {
            String dateStrPrev = cursor.getString(1);
            // Comparing the first ten characters compares the yyyy-MM-dd day part, so a header
            // appears when the row above belongs to another day. A null or empty previous date
            // hides the header, and the first row always gets one.
            if (dateStrPrev != null && !dateStrPrev.isEmpty()
                    && !dateStrPrev.substring(0,10).equals(dateStr.substring(0,10))) {
                needShowDate = true;
            }
        } else {
            needShowDate = true;
        }
        if (needShowDate) {
            try {
                Date dateObj = Table.dateTimeMillisFormat.parse(dateStr);
                String dateStrNew = AppText.formatDayLong(mContext, dateObj);
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setText(dateStrNew);
            } catch (ParseException e) {
                // An unparseable date hides the header instead of showing wrong text.
                holder.dateView.setVisibility(View.GONE);
            }
        } else {
            holder.dateView.setVisibility(View.GONE);
        }
        // Moves the cursor back onto the row being bound, undoing moveToPrevious.
        if (hasPrevious) cursor.moveToNext();

        try {
            Date dateObj = Table.dateTimeMillisFormat.parse(dateStr);
            String timeStr = AppText.formatTime(mContext, dateObj);
            holder.timeView.setText(timeStr);

        } catch (ParseException e) {
            e.printStackTrace();
            holder.timeView.setText("");
        }

        // Volumes are stored in millilitres; an unknown unit system leaves the amount text empty.
        String amountStr = "";
        if (unitSystem == Metric.METRIC.getId()) {
            amountStr = "" + amount;
        } else if (unitSystem == Metric.IMPERIAL_UK.getId()) {
            amountStr = "" + WeightUtils.mlToUkOz(amount);
        } else if (unitSystem == Metric.IMPERIAL_US.getId()) {
            amountStr = "" + WeightUtils.mlToUsOz(amount);
        }
        holder.amountView.setText(amountStr);

        holder.unitView.setText(unitLabel);

        DefaultDrinkType defaultDrinkType = DefaultDrinkType.fromId(drinkTypeId);
        String typeStr = context.getString(defaultDrinkType.getNameResId());
        holder.typeView.setText(typeStr);

        holder.iconView.setImageResource(defaultDrinkType.getIconResId());
    }
}
