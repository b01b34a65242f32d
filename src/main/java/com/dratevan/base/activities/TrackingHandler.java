/*
 * Handles tracking messages on TrackingThread's looper and forwards them to two analytics
 * libraries, com.google.analytics and com.flurry.android. A message is acted on only while the
 * owner's activity is still referenced and not finishing; otherwise it is ignored. The command is
 * decoded from arg1. For each command, the com.google.analytics tracker comes from
 * owner.getTracker(), and the com.flurry.android calls are static. Each library call has its own
 * try block, so a failure in one is logged through ErrorHelper.e and does not stop the other.
 */
package com.dratevan.base.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.analytics.tracking.android.au;
import com.dratevan.base.helpers.ErrorHelper;

import java.util.HashMap;
import java.util.Map;

final class TrackingHandler extends Handler {

    private final TrackingThread owner;

    public TrackingHandler(TrackingThread owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {

        // This is a weak reference, so messages that arrive after the activity is collected or
        // starts finishing do nothing. That includes a STOP sent from onStop during finishing.
        Activity activity = owner.activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            Bundle data = message.getData();

            // arg1 must be a valid ordinal; any other value throws ArrayIndexOutOfBoundsException.
            // The senders in TrackedActivity only ever put ordinals there.
            TrackingCommand command = TrackingCommand.values()[message.arg1];
            switch (command) {
                case START: {
                    // The tracker is null once the activity is gone, so the com.google.analytics
                    // call is skipped. The second library is still called.
                    com.google.analytics.tracking.android.p tracker = owner.getTracker();
                    if (tracker != null) {
                        try {
                            tracker.a(activity);
                        } catch (Throwable t) {
                            ErrorHelper.e("TrackingThreadtrack activity start", t);
                        }
                    }

                    try {
                        com.flurry.android.e.d();
                        // The second library receives the activity's fully qualified class name.
                        com.flurry.android.e.a(activity.getClass().getName());
                    } catch (Throwable t) {
                        ErrorHelper.e("TrackingThread FlurryAgent.onPageView", t);
                    }
                }
                break;
                case STOP: {
                    if (activity != null) {
                        com.google.analytics.tracking.android.p tracker = owner.getTracker();
                        if (tracker != null) {
                            try {
                                tracker.a();
                            } catch (Throwable t) {
                                ErrorHelper.e("TrackingThreadtrack activity stop", t);
                            }
                        }
                    }
                }
                break;
                case SET_VAR: {
                    String name = data.getString(BundleKey.NAME.toString());
                    String value = data.getString(BundleKey.VALUE.toString());

                    com.google.analytics.tracking.android.p tracker = owner.getTracker();
                    if (tracker != null) {
                        try {
                            tracker.a(name, value);
                        } catch (Throwable t) {
                            ErrorHelper.e("TrackingThread setCustomVar", t);
                        }
                    }

                    // For the second library, the variable name becomes the event name and its
                    // value is passed under the "value" key.
                    Map<String, String> trackParams = new HashMap<String, String>();
                    trackParams.put("value", value);
                    try {
                        com.flurry.android.e.a(name, trackParams);
                    } catch (Throwable t) {
                        ErrorHelper.e("TrackingThreadFlurryAgent.logEvent", t);
                    }
                }
                break;
                case EVENT: {
                    String category = data.getString(BundleKey.CATEGORY.toString());
                    String action = data.getString(BundleKey.ACTION.toString());
                    // A default of 0 covers events sent through trackEvent, which carry no VALUE
                    // entry.
                    long value = data.getLong(BundleKey.VALUE.toString(), 0L);

                    com.google.analytics.tracking.android.p tracker = owner.getTracker();
                    if (tracker != null) {
                        try {
                            tracker.a(au.a(category, action, Long.valueOf(value)).a());
                        } catch (Throwable t) {
                            ErrorHelper.e("TrackingThread", t);
                        }
                    }

                    // Only the action goes to the second library, used both as the event name and
                    // under the "action" key. The category is not sent there.
                    Map<String, String> trackParams = new HashMap<String, String>();
                    trackParams.put("action", action);
                    try {
                        com.flurry.android.e.a(action, trackParams);
                    } catch (Throwable t) {
                        ErrorHelper.e("TrackingThread", t);
                    }

                }
                break;
            }
        }
    }
}
