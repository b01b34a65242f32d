// Stand-in for the second analytics library's event builder, under the short name the shrunk
// build used.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds an event's fields for {@link p#a(Map)}.
 */
public final class au {

	private final String category;
	private final String action;
	private final Long value;

	private au(String category, String action, Long value) {
		this.category = category;
		this.action = action;
		this.value = value;
	}

	/** Starts an event. */
	public static au a(String category, String action, Long value) {
		return new au(category, action, value);
	}

	/** The event's fields. */
	public Map<String, String> a() {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("category", category);
		fields.put("action", action);
		fields.put("value", String.valueOf(value));
		return fields;
	}
}
