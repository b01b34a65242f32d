/*
 * Background thread that hosts tracking. run() first sets up the com.flurry.android library from
 * the activity context: a device UUID, the key read from Strings.flurry_key, and several
 * one-letter calls. It then prepares a Looper, publishes a TrackingHandler through the volatile
 * handler field, and loops until the looper is quit. After the loop ends, one closing library call
 * gets the context. The activity is held weakly, and getTracker returns null once it is gone.
 */
package com.dratevan.base.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dratevan.base.Strings;
import com.dratevan.base.helpers.DeviceIdProvider;
import com.dratevan.base.helpers.ErrorHelper;
import com.dratevan.base.helpers.StringUtils;

import java.lang.ref.WeakReference;

final class TrackingThread extends Thread {


    /**
     * Volatile because TrackedActivity.onCreate polls it from the main thread while run() assigns
     * it here.
     */
    public volatile Handler handler;

    /**
     * A weak reference keeps this long-lived thread from holding the activity in memory after it
     * is destroyed.
     */
    final WeakReference<Activity> activityRef;

    public TrackingThread(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public final void run() {
        setName("track");

        Context ctx = activityRef.get();
        if (ctx != null) {
            try {
                // String concatenation turns a null UUID into the text "null" instead of passing
                // null.
                com.flurry.android.e.b("" + DeviceIdProvider.getDeviceUuid(ctx));
                com.flurry.android.e.b();
                com.flurry.android.e.c();
                com.flurry.android.e.a();

                String key = ctx.getResources().getString(Strings.flurry_key);
                if (StringUtils.isNotEmpty(key)) {
                    com.flurry.android.e.a(ctx, key);
                } else {
                    // With an empty key, only this log line is written and the keyed call is
                    // skipped.
                    Log.e("TrackingThread", "Flurry key is empty!");
                }
            } catch (Throwable t) {
                ErrorHelper.e("TrackingThread prepare init  flurry", t);
            }
        }


        // Looper.prepare must come first: a Handler built on a thread without a looper throws
        // RuntimeException.
        Looper.prepare();
        handler = new TrackingHandler(this);

        Looper.loop();


        // The activity may have been collected by now, in which case null is passed. Any failure
        // is only logged.
        Context context = activityRef.get();
        try {
            com.flurry.android.e.a(context);
        } catch (Throwable t) {
            Log.e("TrackingThread", t.getMessage(), t);
        }

    }


    final com.google.analytics.tracking.android.p getTracker() {
        Context ctx = activityRef.get();
        if (ctx != null) {
            return com.google.analytics.tracking.android.p.a(ctx);
        }
        return null;
    }


}
