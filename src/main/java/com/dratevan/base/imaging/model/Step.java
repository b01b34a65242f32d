/*
 * Serializable step of a section: its position among the section's steps, an optional name and
 * value pair, an icon string and a link back to the owning Section.
 */
package com.dratevan.base.imaging.model;

import java.io.Serializable;

public final class Step implements Serializable {

	private int index;
	/**
	 * Null together with value when the source element had no non-empty f attribute.
	 */
	private String name;
	private String value;
	private String icon;
	private Section section;

	public Step( ) {
	}

	public final void setIndex( final int index ) {
		this.index = index;
	}

	public final String getName( ) {
		return name;
	}

	public final void setName( final String name ) {
		this.name = name;
	}

	public final String getValue( ) {
		return value;
	}

	public final void setValue( final String value ) {
		this.value = value;
	}

	public final String getIcon( ) {
		return icon;
	}

	public final void setIcon( final String icon ) {
		this.icon = icon;
	}

	public final Section getSection( ) {
		return section;
	}

	public final void setSection( final Section section ) {
		this.section = section;
	}

}
