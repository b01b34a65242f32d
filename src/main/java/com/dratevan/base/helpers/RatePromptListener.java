package com.dratevan.base.helpers;

/**
 * Receives the user's answer to the rate prompt as a tracking event.
 */
public interface RatePromptListener {

	void trackEvent(String category, String action);

}
