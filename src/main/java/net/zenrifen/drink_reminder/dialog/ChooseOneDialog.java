/*
 * Presents a single-choice list inside an alert dialog, where each ChoiceItem becomes a row with a
 * circular check box, a label and an optional description. The rows share one group, whose
 * listener tracks the last changed box and its item. Subclasses react through the two protected
 * hooks: onItemChecked fires when a different box becomes checked, and onItemConfirmed receives
 * the tracked view and item when OK is pressed. The builder, view and initial rows are created in
 * the constructor, setItems can rebuild the rows later, and show opens the dialog from the stored
 * builder.
 */
package net.zenrifen.drink_reminder.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.zenrifen.drink_reminder.R;
import net.zenrifen.widgets.checkbox.CheckBoxGroup;
import net.zenrifen.widgets.checkbox.CircleCheckBox;
import net.zenrifen.widgets.checkbox.OnCheckedChangeListener;

public class ChooseOneDialog {
    private final View dialogView;
    private final Context context;
    private final LayoutInflater inflater;
    private final LinearLayout valuesContainer;
    private final TextView titleView;
    private final TextView descriptionView;
    private AlertDialog.Builder builder;
    private CheckBoxGroup<CircleCheckBox> checkGroup;
    private ChoiceItem selectedItem;
    private View selectedView;

    public ChooseOneDialog(Context context) {
        // Starts with an empty title and no rows; setTitle and setItems can fill them later.
        this(context, null, null);
    }

    public ChooseOneDialog(Context context, String title, List<ChoiceItem> items) {
        this(context, title, items, null);
    }

    /**
     * Buttons and the non-cancelable setting are fixed on the builder first. setTitle and setItems
     * are called only after the views are looked up, since they write into them.
     */
    public ChooseOneDialog(Context context, String title, List<ChoiceItem> items, String description) {
        this.context = context;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.choose_one_dailog, null);


        builder = new AlertDialog.Builder(this.context);
        builder.setCancelable(false)
                .setView(dialogView)
                .setPositiveButton(this.context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onConfirm();
                    }
                })
                .setNegativeButton(this.context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onCancel();
                    }
                });

        titleView = (TextView) dialogView.findViewById(R.id.choose_one_dialog_title);
        descriptionView = (TextView) dialogView.findViewById(R.id.choose_one_dialog_item_description);
        valuesContainer = (LinearLayout) dialogView.findViewById(R.id.choose_one_dialog_values);

        setTitle(title);
        setItems(items);

        // A null or empty description leaves the description view as the layout defines it.
        if (description != null && !description.isEmpty()) {
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        }
    }

    private void onCancel() {
    }

    /**
     * Passes the last tracked view and item, which are both null when nothing has changed since
     * the last setItems.
     */
    private void onConfirm() {
        onItemConfirmed(selectedView, selectedItem);
    }

    /**
     * Method that is called when user changes a selected value.
     *
     * @param v    view that represents selected value
     * @param item selected item
     */
    protected void onItemChecked(View v, ChoiceItem item) {
    }

    /**
     * Method that is called when user confirms a selected value.
     *
     * @param v    view that represents selected value
     * @param item selected item
     */
    protected void onItemConfirmed(View v, ChoiceItem item) {
    }

    public void show() {
        builder.show();
    }

    public void setTitle(String title) {
        titleView.setText(title == null ? "" : title);
    }

    public void setItems(List<ChoiceItem> items) {
        setItems(items, null);
    }

    /**
     * Rebuilds the rows and clears the tracked selection. A null list leaves the container empty
     * without making a new group. The row whose item equals selected is checked right after it is
     * added.
     */
    public void setItems(List<ChoiceItem> items, ChoiceItem selected) {
        valuesContainer.removeAllViews();
        selectedItem = null;
        selectedView = null;
        if (checkGroup != null) {
            checkGroup.clear();
        }
        if (items != null) {
            // A new group for each call, so boxes from earlier calls are not kept in it.
            checkGroup = new CheckBoxGroup<CircleCheckBox>();
            checkGroup.setLocked(false);
            checkGroup.setAllowEmpty(true);
            checkGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(View v, boolean isChecked) {
                    selectedItem = (ChoiceItem) v.getTag();

                    // The comparison with selectedView stops a repeated report when the same box
                    // is checked again.
                    if (isChecked && !v.equals(selectedView)) {
                        // report user has changed selection
                        onItemChecked(v, selectedItem);
                    }

                    selectedView = v;
                }
            });
            for (ChoiceItem choiceItem : items) {
                RelativeLayout parentBox = (RelativeLayout) inflater.inflate(R.layout.choose_one_dailog_item, null);
                CircleCheckBox itemBox = (CircleCheckBox) parentBox.findViewById(R.id.choose_one_dialog_item_checkbox);
                TextView itemLabel = (TextView) parentBox.findViewById(R.id.choose_one_dialog_item_label);
                TextView descLabel = (TextView) parentBox.findViewById(R.id.choose_one_dialog_item_description);

                itemBox.setTag(choiceItem);
                itemLabel.setText(choiceItem.label);

                if (choiceItem.description != null && !choiceItem.description.isEmpty()) {
                    descLabel.setText(choiceItem.description);
                    descLabel.setVisibility(View.VISIBLE);
                }

                // The row layout is registered together with its box as the click target.
                checkGroup.addWithClickTarget(itemBox, parentBox);
                valuesContainer.addView(parentBox);

                if (choiceItem.equals(selected)) {
                    itemBox.setChecked(true);
                }
            }
        }
    }
}
