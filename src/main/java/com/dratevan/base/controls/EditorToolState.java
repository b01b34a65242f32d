/*
 * Holds the editor's tool settings: a selected index starting at -1, a CanvasTool mode starting at
 * MOVE, active and locked flags, and a brush size with a strength derived from it. Setters store
 * values unchecked, and setSize is the only place strength changes.
 */
package com.dratevan.base.controls;

import com.dratevan.base.activities.CanvasTool;

public final class EditorToolState {
	private int selectedIndex;
	private CanvasTool mode;
	private boolean active;
	private boolean locked;
	private float size;
	private float strength;

	public EditorToolState() {
		this.selectedIndex = -1;
		this.mode = CanvasTool.MOVE;
		this.active = false;
		this.locked = false;
		this.setSize(30);
	}

	public final int getSelectedIndex() {
		return this.selectedIndex;
	}

	public final void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	public final CanvasTool getMode() {
		return this.mode;
	}

	public final void setMode(CanvasTool value) {
		this.mode = value;
	}

	public final boolean isActive() {
		return this.active;
	}

	public final void setActive(boolean isActive) {
		this.active = isActive;
	}

	public final boolean isLocked() {
		return this.locked;
	}

	public final void setLocked(boolean isLocked) {
		this.locked = isLocked;
	}

	public final int getSize() {
		return (int) this.size;
	}

	public final float getStrength() {
		return this.strength;
	}

	public final void setSize(int value) {
		this.size = value;

		// Strength grows with size times size plus one and is floored at 1: size 30 gives about
		// 15.25, while sizes 1 to 7 all give 1.
		this.strength = (float) ((0.016393442f) * this.size * (this.size + 1));
		if (this.strength < 1f)
			this.strength = 1f;
	}
}
