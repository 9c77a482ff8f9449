/*
 * Turns a closing request on an EnsembleTableInternalFrame into that frame's closeWindow call,
 * which hides, disposes and deregisters it.
 */
package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class InternalFrameCloseListener2 extends InternalFrameAdapter {
	final EnsembleTableInternalFrame owner;

	InternalFrameCloseListener2(EnsembleTableInternalFrame theOwner) {
		owner = theOwner;
	}
	@Override
	public void internalFrameClosing(InternalFrameEvent theEvent) {
		owner.closeWindow();
	}
}
