/*
 * Base activity that records each launch with the application and undoes view-to-drawable links
 * when destroyed. onCreate stores the launching intent and the concrete activity class in
 * PatchedApplication. onDestroy walks the content view tree to detach backgrounds and empty view
 * groups, then asks MemoryUtils to collect garbage. Subclasses can show a crash toast when the
 * intent carries the crash flag.
 */
package com.dratevan.base.activities;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dratevan.base.PatchedApplication;
import com.dratevan.base.Strings;
import com.dratevan.base.helpers.ErrorHelper;
import com.dratevan.base.helpers.MemoryUtils;

public abstract class PatchedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // disable HTTP keep-alive on old platforms
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }


        // The cast requires the app's Application class to be PatchedApplication; any other class
        // makes onCreate throw ClassCastException.
        PatchedApplication app = (PatchedApplication) getApplication();
        app.setLastIntent(getIntent());
        app.setActivityClass(this.getClass());
    }

    protected final void showCrashNotice() {
        if (hasCrashExtra()) {
            Toast toast = Toast.makeText(this, Strings.crash_notice, Toast.LENGTH_LONG);
            // The toast is centred vertically, then shifted by an x and y offset of 50 each.
            toast.setGravity(Gravity.CENTER_VERTICAL, 50, 50);
            toast.show();
        }
    }

    /**
     * A missing "com.dratevan.crash" extra counts as false.
     */
    protected final boolean hasCrashExtra() {
        return getIntent().getBooleanExtra("com.dratevan.crash", false);
    }

    @Override
    public void startManagingCursor(Cursor c) {
        // From Honeycomb on, the call does nothing, so the activity never deactivates, requeries
        // or closes a cursor passed here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            super.startManagingCursor(c);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Sets a 32-bit window pixel format rather than keeping the platform default.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        View view = findViewById(android.R.id.content);
        if (view != null) {
            unbindDrawables(view);
        }

        MemoryUtils.collectGarbage();
    }

    /**
     * Depth-first walk: children are unbound before their parent is emptied, because
     * removeAllViews would take them out of getChildCount and the loop would miss them. Clearing
     * the background callback drops the drawable's reference back to its view.
     */
    private void unbindDrawables(View view) {

        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }

            // AdapterView throws UnsupportedOperationException from removeAllViews, so it is
            // skipped. The catch still covers other view groups that refuse removal, and any other
            // failure is logged rather than thrown out of onDestroy.
            if (!(view instanceof AdapterView)) {
                try {
                    ((ViewGroup) view).removeAllViews();
                } catch (UnsupportedOperationException e) {
                    //NO operation
                } catch (Throwable t) {
                    ErrorHelper.e("PatchedActivity unbindDrawables", t);
                }
            }
        }
    }
}
