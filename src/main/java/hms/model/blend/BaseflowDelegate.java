/*
 * Watcher of one baseflow state that can be detached and report that state.
 */
package hms.model.blend;

import hms.model.basin.recession.BaseflowState;

interface BaseflowDelegate {
	void detach();

	BaseflowState getBaseflow();
}
