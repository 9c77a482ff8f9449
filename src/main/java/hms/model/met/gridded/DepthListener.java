/*
 * Receives the full depth array on each EventRecord depth change; the callback is empty unless
 * overridden.
 */
package hms.model.met.gridded;

import hec.heclib.util.HecDoubleArray;

public class DepthListener extends NodeListenerBase {

	public DepthListener(EventRecord owner) {
		super(owner);
	}

	public void onDepthsChanged(HecDoubleArray values) {}
}
