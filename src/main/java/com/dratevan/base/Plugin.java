package com.dratevan.base;

/**
 * Black box plugin interface
 */
public interface Plugin {
}
