package com.dratevan.base;

/**
 * The application logic base class
 */
public class ExtendedApplication extends PatchedApplication {
	
}
