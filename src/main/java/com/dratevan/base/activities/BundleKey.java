/*
 * Enum names whose toString() values key the Bundle fields of tracking messages.
 */
package com.dratevan.base.activities;

enum BundleKey {
    VALUE,
    NAME,
    CATEGORY,
    ACTION

}
