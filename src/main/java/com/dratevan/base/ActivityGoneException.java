package com.dratevan.base;

/**
 * Thrown by ProgressTask.getActivity() when its activity has been collected or is finishing.
 */
public class ActivityGoneException extends RuntimeException {
}
