package com.dratevan.base.imaging.model;

/**
 * Checked exception that parse uses to wrap every failure while reading a project.
 */
public final class ProjectException extends Exception {

	public ProjectException( ) {
		super( );
	}

	public ProjectException( final String text ) {
		super( text );
	}

	public ProjectException( final Throwable ex ) {
		super( ex );
	}

}
