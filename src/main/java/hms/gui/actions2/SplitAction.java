/*
 * Action that switches the map panel to a new MapInquiryTool, but only while the map frame is
 * active; otherwise a click does nothing.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.map.MapInquiryTool;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SplitAction extends AbstractAction {

	SplitAction() {
		super(Messages.getText("GS_Split_L"), IconStore.getIcon("EX_Basin"));
	}

	@Override
	public void actionPerformed(final ActionEvent ae) {
		if (MainToolbar.isMapFrameActive()) {
			Hms.hmsFrame().getMapPanel().setMouseTool(new MapInquiryTool());
		}
	}
}
