/*
 * Tracking message types, sent as ordinals in Message.arg1 and decoded with values().
 */
package com.dratevan.base.activities;

enum TrackingCommand {
    START,
    STOP,
    SET_VAR,
    EVENT
}
