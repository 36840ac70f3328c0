package com.valreren.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;

public class UITools {

    /**
     * dialog false: a toast (works with the application context). dialog true: an alert with an
     * OK button running ok (may be null) and, when cancel is given, a Cancel button.
     */
    public static void alertUser(Context context, String message, boolean dialog,
                                 DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        if (!dialog) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, ok);
        if (cancel != null) {
            builder.setNegativeButton(R.string.cancel, cancel);
        }
        builder.show();
    }

    public static void configureSwipeRefresh(Activity activity, SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor(ColorFaker.get_theme_ui_color()));
    }

    /**
     * Gives a button the app's button colour (APP_BUTTON_COLOR) as a rounded background.
     */
    public static void storeButton(View button, Activity activity, int cornerRadiusDp, int paddingDp) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor(ValrerenContext.getInstance().getAppButtonColor()));
        background.setCornerRadius(Tools.dpToPx(activity, cornerRadiusDp));
        button.setBackground(background);
        int padding = Tools.dpToPx(activity, paddingDp);
        button.setPadding(padding, padding, padding, padding);
    }
}
