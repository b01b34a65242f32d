package com.dratevan.base;

/**
 * The application logic base class
 */
public abstract class ExtendedApplication extends PatchedApplication {
	
}
