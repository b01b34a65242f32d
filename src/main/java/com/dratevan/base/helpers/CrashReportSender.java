package com.dratevan.base.helpers;

/**
 * The sender PatchedApplication hands to the crash-report library.
 */
public final class CrashReportSender {
}
