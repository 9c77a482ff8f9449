/*
 * Fills a top-level results frame on the event thread: it titles the frame with the analysis name,
 * swaps in a new results panel for the frame's model and index, sizes it 600 by 800 and shows it.
 */
package hms.gui.results;

import java.awt.Container;
import java.text.MessageFormat;

import hms.Messages;
import hms.gui.GraphOwner;

class FrameInitTask implements Runnable {
	final GraphOwner owner;
	final UncertaintyGraphFrame xFrame;

	FrameInitTask(UncertaintyGraphFrame outerFrame, GraphOwner outerOwner) {
		xFrame = outerFrame;
		owner = outerOwner;
	}

	@Override
	public void run() {
		String msg = Messages.getString("UncertParamSample_Title");
		Object[] args = new Object[]{xFrame.model.getName()};
		xFrame.setTitle(MessageFormat.format(msg, args));

		Container c = xFrame.getContentPane();
		c.removeAll();
		xFrame.contentPanel = new UncertParamResultsPanel(owner, xFrame.model, xFrame.index);
		c.add(xFrame.contentPanel);

		xFrame.setSize(600, 800);

		xFrame.setVisible(true);
		xFrame.getContentPane().setVisible(true);
	}

}
