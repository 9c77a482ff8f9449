/*
 * Fills an internal results frame on the event thread: it sets the title from the analysis name,
 * replaces the content with a new results panel for the frame's model and index, sizes the frame
 * from its parent and shows it.
 */
package hms.gui.results;

import java.awt.Container;
import java.text.MessageFormat;

import hms.Messages;
import hms.gui.GraphOwner;

class InternalFrameInitTask implements Runnable {
	final UncertaintyGraphInternalFrame frame;
	final GraphOwner owner;
	
	InternalFrameInitTask(UncertaintyGraphInternalFrame outerFrame, GraphOwner outerOwner) {
		this.frame = outerFrame;
		this.owner = outerOwner;	
	}
	
	@Override
	public void run() {
		String msg = Messages.getString("UncertParamSample_Title");
		Object[] args = new Object[]{frame.model.getName()};
		frame.setTitle(MessageFormat.format(msg, args));
		
		Container c = frame.getContentPane();
		c.removeAll();
		frame.contentPanel = new UncertParamResultsPanel(owner, frame.model, frame.index);
		c.add(frame.contentPanel);
		
		// size relative to the parent, defaulting when there is no parent
		int width = 600;
		try {
			// With a parent of 1000 by 800 the frame becomes 650 by 680; with no parent the caught
			// NullPointerException keeps the 600 default.
			width =  ((int) (.65 * frame.getParent().getWidth()));
		} catch (NullPointerException npe) {}
		
		int height = 600;
		try {
			height =  ((int) (.85 * frame.getParent().getHeight()));
		} catch (NullPointerException npe) {}
		frame.setSize(width, height);
		
		frame.setVisible(true);
		frame.getContentPane().setVisible(true);
	}
	
}
