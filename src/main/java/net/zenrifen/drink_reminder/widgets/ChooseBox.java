/*
 * A rounded button that shows the label of the selected ChoiceItem and opens a ChooseOneDialog on
 * click. Each click builds a fresh dialog from the current title, values and selection. Checking
 * an item only notifies the pre-choose listener. Confirming an item stores it, updates the button
 * text and then notifies the choose listener.
 */
package net.zenrifen.drink_reminder.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import net.zenrifen.drink_reminder.dialog.ChoiceItem;
import net.zenrifen.drink_reminder.dialog.ChooseOneDialog;
import net.zenrifen.widgets.buttons.RoundButton;

public class ChooseBox extends RoundButton implements View.OnClickListener {

    private ChooseOneDialog dialog;
    private List<ChoiceItem> values;
    private ChoiceItem selectedValue;
    private ChooseListener chooseListener;
    private ChooseListener preChooseListener;
    private String title;

    public ChooseBox(Context context) {
        this(context, null);
    }

    public ChooseBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view handles its own clicks, so setting another click listener on it stops the
        // dialog from opening.
        setOnClickListener(this);
    }

    /**
     * Maps a missing item or a missing label to empty text, so setText never receives null.
     */
    private String textOf(ChoiceItem item) {
        if (item == null) {
            return "";
        }
        if (item.label == null) {
            return "";
        }
        return item.label;
    }

    private ChooseOneDialog getDialog() {
        dialog = new ChooseOneDialog(context) {
            @Override
            protected void onItemChecked(View view, ChoiceItem item) {
                if (preChooseListener != null) {
                    preChooseListener.onChoose(view, item);
                }
            }

            @Override
            protected void onItemConfirmed(View view, ChoiceItem item) {
                // Selection and text are updated before the listener runs, so the listener already
                // sees the new state.
                ChooseBox.this.selectedValue = item;
                ChooseBox.this.setText(ChooseBox.this.textOf(item));

                if (chooseListener != null) {
                    chooseListener.onChoose(view, item);
                }
            }
        };
        dialog.setTitle(title);
        dialog.setItems(values, selectedValue);
        return dialog;
    }

    public void setValuesWithSelection(List<ChoiceItem> values, ChoiceItem selectedValue) {
        this.values = values;
        this.selectedValue = selectedValue;
        setText(textOf(selectedValue));
    }

    public void setValues(List<ChoiceItem> values) {
        setValuesWithSelection(values, null);
    }

    @Override
    public void onClick(View v) {
        getDialog().show();
    }

    public void setOnChooseListener(ChooseListener listener) {
        this.chooseListener = listener;
    }

    public void setOnPreChooseListener(ChooseListener listener) {
        this.preChooseListener = listener;
    }

    /**
     * Only stores the selection for the next dialog; the button text is left unchanged.
     */
    public void setSelectedValue(ChoiceItem selectedValue) {
        this.selectedValue = selectedValue;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        // A dialog already built by an earlier click also gets the new title.
        if (dialog != null) {
            dialog.setTitle(this.title);
        }
    }

}
