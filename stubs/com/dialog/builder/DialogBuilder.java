// Stand-in for the dialog builder library (com.dialog.builder, not served): makes a plain Dialog without title around a view.
package com.dialog.builder;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class DialogBuilder {

    private static Context context;
    private static View view;

    public static void init(Context context) {
        DialogBuilder.context = context;
    }

    public static void setView(View view) {
        DialogBuilder.view = view;
    }

    /** a new dialog (not shown) without title whose content is the view */
    public static Dialog create() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }
}
