/*
 * EditorHost that receives the position of each clicked toolbar item.
 */
package com.dratevan.base.controls;

import com.dratevan.base.activities.EditorHost;

public interface ToolbarItemSelectionListener extends EditorHost {
	public abstract void selectItem(int position);
}
