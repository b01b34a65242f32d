/*
 * Serializable holder for a parsed project: an id, an integer version, a key string and a sections
 * array, each set by ProjectReader.parse through the setters.
 */
package com.dratevan.base.imaging.model;

import java.io.Serializable;

public final class Project implements Serializable {

	private String id;
	private int version;
	private String key;
	private Section[ ] sections;

	public final String getId( ) {
		return this.id;
	}

	public final void setId( final String id ) {
		this.id = id;
	}

	public final int getVersion( ) {
		return version;
	}

	public final void setVersion( int version ) {
		this.version = version;
	}

	public final String getKey( ) {
		return key;
	}

	public final void setKey( final String key ) {
		this.key = key;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public final Section[ ] getSections( ) {
		return sections;
	}

	public final void setSections( final Section[ ] sections ) {
		this.sections = sections;
	}

}
