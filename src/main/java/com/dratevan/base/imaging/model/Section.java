/*
 * Serializable section of a project: its ordered steps, id, kind string from the m attribute,
 * position among sibling sections and a back-reference to its Project, all set by ProjectReader.
 */
package com.dratevan.base.imaging.model;

import java.io.Serializable;

public final class Section implements Serializable {

	private Step[ ] steps;

	public final void setId( final String id ) {
		this.id = id;
	}

	private String id;
	private String kind;
	private int index;
	private Project project;

	public Section( ) {
	}

	public final Step[ ] getSteps( ) {
		return steps;
	}

	public final void setSteps( final Step[ ] steps ) {
		this.steps = steps;
	}

	public final String getKind( ) {
		return kind;
	}

	public final void setKind( final String kind ) {
		this.kind = kind;
	}

	public final void setIndex( final int index ) {
		this.index = index;
	}

	public final void setProject( final Project project ) {
		this.project = project;
	}

}
