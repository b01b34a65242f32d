/*
 * Extends EditorHost with two no-argument hooks, prepareAction and finishAction.
 */
package com.dratevan.base.controls;

import com.dratevan.base.activities.EditorHost;

public interface ToolbarActionsListener extends EditorHost {
	public abstract void prepareAction();

	public abstract void finishAction();
}
