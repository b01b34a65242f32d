/*
 * Empty final class with no members.
 */
package com.dratevan.base;

public final class ReservedHolder {
}
