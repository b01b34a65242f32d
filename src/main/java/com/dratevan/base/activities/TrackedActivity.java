/*
 * Activity base that forwards analytics calls to a background TrackingThread. onCreate starts the
 * thread and waits up to about a second for its handler. onStart and onStop send lifecycle
 * messages, and setVariable and the event methods send data messages. Each message carries a
 * TrackingCommand ordinal in arg1 and its fields in a Bundle keyed by BundleKey names. When no
 * live handler exists, messages are dropped, but variables and events are still recorded through
 * ErrorHelper.data first. onDestroy quits the thread's looper.
 */
package com.dratevan.base.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dratevan.base.InstallReferrer;
import com.dratevan.base.helpers.ErrorHelper;
import com.dratevan.base.helpers.StringUtils;

public abstract class TrackedActivity extends PatchedActivity {


    /**
     * Stays null if creating the thread failed in onCreate; getTrackingHandler then returns null
     * and every send is skipped.
     */
    private TrackingThread trackingThread;


    private void sendLifecycle(boolean start) {
        Handler handler = getTrackingHandler();
        if (handler != null) {
            Message message = handler.obtainMessage();
            // TrackingHandler turns arg1 back into a command with TrackingCommand.values().
            message.arg1 = start ? TrackingCommand.START.ordinal() : TrackingCommand.STOP.ordinal();
            handler.sendMessage(message);
        }
    }

    public final void setVariable(String name, String value) {
        // This is recorded before the handler check, so the value is kept even when tracking is
        // not running.
        ErrorHelper.data("var_" + name, value);
        Handler handler = getTrackingHandler();
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.arg1 = TrackingCommand.SET_VAR.ordinal();
            Bundle bundle = new Bundle();
            bundle.putString(BundleKey.NAME.toString(), name);
            bundle.putString(BundleKey.VALUE.toString(), value);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    private void sendEvent(String category, String action, boolean withValue, long value) {
        ErrorHelper.data(String.format("event_%s", category), action);
        ErrorHelper.data("last_event", String.format("%s_%s", category, action));

        Handler handler = getTrackingHandler();
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.arg1 = TrackingCommand.EVENT.ordinal();

            Bundle bundle = new Bundle();
            bundle.putString(BundleKey.CATEGORY.toString(), category);
            bundle.putString(BundleKey.ACTION.toString(), action);
            // When no value is given, the VALUE key is absent. TrackingHandler reads it with a
            // default of 0, so trackEvent reaches the tracker as value 0.
            if (withValue) {
                bundle.putLong(BundleKey.VALUE.toString(), value);
            }
            message.setData(bundle);

            handler.sendMessage(message);
        }
    }

    public final void trackEventWithValue(String category, String action, long value) {
        sendEvent(category, action, true, value);
    }

    public final void trackEvent(String category, String action) {
        sendEvent(category, action, false, 0);
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            trackingThread = new TrackingThread(this);
            trackingThread.start();

            // The wait is bounded by MAX_WAITING / STEP = 10 sleeps. waitingCount is 1 to 10 on
            // the passes that sleep, and 11 > 10 breaks, so the wait is at most about 1000 ms.
            final int MAX_WAITING = 1000;
            final int STEP = 100;

            // wait for the tracking thread to create its handler
            int waitingCount = 0;
            // The handler field is volatile, so this poll sees it once the thread has created it.
            // If it is still null after the wait, later sends are dropped until it appears.
            while (trackingThread.handler == null) {
                waitingCount++;

                if (waitingCount > MAX_WAITING / STEP) {
                    break;
                }

                try {
                    Thread.sleep(STEP);
                } catch (InterruptedException e) {
                    //no handling is needed
                    break;
                }
            }

            // The install referrer is sent as the "referrer" variable only when it is non-empty.
            InstallReferrer referrer = InstallReferrer.fromContext(this);
            if (StringUtils.isNotEmpty(referrer.getReferrer())) {
                setVariable("referrer", referrer.getReferrer());
            }


        } catch (Throwable t) {
            Log.e("TrackedActivity", t.getMessage(), t);
        }


    }

    @Override
    protected void onStart() {
        super.onStart();

        sendLifecycle(true);

    }

    @Override
    protected void onStop() {
        super.onStop();

        sendLifecycle(false);
    }

    @Override
    protected void onDestroy() {
        Handler handler = getTrackingHandler();
        if (handler != null) {
            // Quitting ends Looper.loop() in TrackingThread.run, which then makes its closing
            // call. Messages still queued are not processed.
            handler.getLooper().quit();
        }

        super.onDestroy();
    }

    private Handler getTrackingHandler() {
        // A thread that has finished can no longer handle messages, so isAlive gates the handler
        // as well as the null check.
        return trackingThread != null && trackingThread.isAlive() ? trackingThread.handler : null;
    }
}
