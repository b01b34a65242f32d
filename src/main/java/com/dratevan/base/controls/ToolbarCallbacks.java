/*
 * Host operations the toolbar invokes: pick a CanvasTool, set the locked flag, and reset.
 */
package com.dratevan.base.controls;

import com.dratevan.base.activities.CanvasTool;
import com.dratevan.base.activities.EditorHost;

public interface ToolbarCallbacks extends EditorHost {
	void setTool(final CanvasTool mode);

	void setLocked(final boolean locked);

	void reset();
}
