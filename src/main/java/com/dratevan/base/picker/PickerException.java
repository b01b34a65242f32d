/*
 * Picker failure carrying a string resource id for the user message; the exception text only
 * repeats the id, for example "Message ID 5".
 */
package com.dratevan.base.picker;

public final class PickerException extends Exception {

	private final int messageId;

	public PickerException(final int messageId) {
		super(String.format("Message ID %d", messageId));
		this.messageId = messageId;
	}

	public PickerException(final int messageId, final Throwable throwable) {
		super(String.format("Message ID %d", messageId), throwable);
		this.messageId = messageId;
	}

	public final int getMessageId() {
		return messageId;
	}

}
