/*
 * Shows a blocking integrity-error dialog with store, support and exit buttons, only while
 * dialogShown is still false. showDialog is synchronized on the class so two callers cannot both
 * pass the check; it builds the dialog on the calling thread and shows it on the UI thread.
 * openStore opens the store listing for this package, falling back to a second URI format.
 */
package com.dratevan.base.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dratevan.base.Strings;


public final class IntegrityAlert {
    /**
     * Set by showDialog before the dialog appears; nothing in this class resets it.
     */
    static boolean dialogShown = false;

    static void sendEmail(Context context, String address, String subject, String body) {
        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("message/rfc822");
        // Subject and body are URI-encoded so spaces or '&' cannot break the mailto query; a space
        // becomes %20, which mail clients read as a space.
        intent.setData(Uri.parse(String.format("mailto:%s?subject=%s&body=%s", address, Uri.encode(subject),
                Uri.encode(body))));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException exn) {
            // Without a mail app the user sees a short toast instead of an error.
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public static synchronized void showIntegrityError(Activity activity) {
        showDialog(activity, "Error during integrity validation",
            "Possibly application is broken, please download application from legal source or connect to support.",
            "Goto store");
    }

    private static synchronized void showDialog(final Activity activity, final String title, final String message, final String positiveButton) {
        // A null or finishing activity is skipped without setting the flag, so a later call can
        // still show the dialog.
        if (!dialogShown && activity != null && !activity.isFinishing()) {
            dialogShown = true;
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveButton, new StoreClickListener(activity))
                    .setNeutralButton("Support", new SupportEmailListener(activity))
                    .setNegativeButton("Exit", new FinishClickListener(activity))
                    .setCancelable(false)
                    .setOnKeyListener(new BackKeyListener(activity));
            activity.runOnUiThread(new ShowAlertRunnable(builder));
        }
    }

    public static void openStore(Activity activity) {
        try {
            openUrl(activity, Strings.storeUriFormat);
        } catch (Throwable exn) {
            // The fallback is not guarded, so its failure reaches the caller.
            openUrl(activity, Strings.storeFallbackUriFormat);
        }
    }

    private static void openUrl(Activity activity, int uriFormatResId) {
        // The string resource is a format whose argument is the app's package name.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(uriFormatResId, activity.getPackageName()))));
    }

}
