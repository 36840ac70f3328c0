/*
 * Static, stateless helpers: the current app's database name from ValrerenContext, a runtime
 * permission request that may first explain a past refusal, byte counts as short size labels, and
 * dp converted to pixels.
 */
package com.valreren.app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.valreren.app.application.ValrerenContext;

import java.util.Locale;

public class AppUtils {

    public static String getDatabaseName() {
        return ValrerenContext.getInstance().databaseName();
    }

    /**
     * Asks for the permission through the fragment, whose onRequestPermissionsResult then acts
     * (also when it is already granted). When the user has refused it before, the reason
     * (deniedMessage) is shown first in a dialog that can open the app's system settings.
     */
    public static void requestPermission(final Fragment fragment, int requestCode, String permission,
                                         String deniedMessage, String goSettingsLabel, String cancelLabel) {
        final Context context = fragment.requireContext();
        // The dialog appears only while the permission is missing and the system reports an
        // earlier refusal; a first request goes straight to the system.
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
                && fragment.shouldShowRequestPermissionRationale(permission)) {
            new AlertDialog.Builder(context)
                    .setMessage(deniedMessage)
                    .setPositiveButton(goSettingsLabel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", context.getPackageName(), null));
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton(cancelLabel, null)
                    .show();
        }
        // show() does not wait for the user, so this request is issued right after the dialog
        // appears.
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * "512 B", "1.5 KB", "12.3 MB", "1.1 GB".
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        // Example: 12897485 bytes gives 12595.2 here; the loop divides once more to 12.3 and moves
        // to MB.
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal separator whatever the device language.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * Example: 16 dp at density 2.0 gives 32.0 px; the result is not rounded.
     */
    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
