/*
 * Names three canvas tool choices: erasing, restoring and moving.
 */
package com.dratevan.base.activities;

public enum CanvasTool {

    ERASE,
    RESTORE,
    MOVE


}
