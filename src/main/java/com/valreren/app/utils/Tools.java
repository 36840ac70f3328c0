package com.valreren.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valreren.app.R;
import com.valreren.app.activity.SplashActivity;
import com.valreren.app.application.ValrerenContext;

import net.gcardone.junidecode.Junidecode;

import java.net.URLConnection;

public class Tools {

    private static final String TAG = "valreren";

    public static void logMessage(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logErrorMessage(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * Shows the message as a toast, only in debug builds (CONFIG_DEBUG meta-data).
     */
    public static void debugMessage(Context context, String message) {
        logMessage(message);
        if (ValrerenContext.getInstance().isDebugMode()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = null;
        if (extension != null && extension.length() > 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(path);
        }
        return type;
    }

    /**
     * Shows HTML text with clickable links; null shows nothing.
     */
    public static void populateFromHTML(TextView textView, String html) {
        if (html == null) {
            textView.setText("");
            return;
        }
        textView.setText(Html.fromHtml(html));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static boolean existConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getNumWords(String text) {
        if (text == null || text.trim().length() == 0) {
            return 0;
        }
        return text.trim().split("\\s+").length;
    }

    /**
     * Tints the image with the colour, keeping its alpha (icons drawn in one colour).
     */
    public static void applyColor(ImageView imageView, int color) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void removeColor(ImageView imageView) {
        imageView.clearColorFilter();
    }

    /**
     * The server no longer accepts the session: the stored user and token are dropped and the app
     * starts again from the splash screen in a new task.
     */
    public static void sessionExpired(ValrerenContext valrerenContext, Activity activity) {
        valrerenContext.getUserManager().deleteUser();
        valrerenContext.getApiManager().deleteToken();
        Toast.makeText(activity.getApplicationContext(), R.string.session_expired, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(activity.getApplicationContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void closekeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Icon of a social net ("twitter", "facebook", ...): drawable social_media_<icon>, or
     * social_media_other when there is none.
     */
    public static int getIconResourceByType(Context context, String icon) {
        int id = 0;
        if (icon != null) {
            id = context.getResources().getIdentifier("social_media_" + icon, "drawable", context.getPackageName());
        }
        return id != 0 ? id : R.drawable.social_media_other;
    }

    /**
     * Text the list search matches against: the non-null values, transliterated to ASCII (as the
     * query is) and lower-cased, separated by spaces.
     */
    public static String createSearchField(String... values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (value != null) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(value);
            }
        }
        return Junidecode.unidecode(sb.toString()).toLowerCase();
    }
}
