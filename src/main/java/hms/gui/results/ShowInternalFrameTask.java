package hms.gui.results;

import hms.Messages;
import hms.gui.GraphOwner;

import java.awt.Container;
import java.text.MessageFormat;

/**
 * A Runnable object to post convergence summary information to a non-modal properties dialog. This Runnable
 * is scheduled for dispatch by Swing's event queue.
 *
 *
 */
class ShowInternalFrameTask implements Runnable {

	/**
	 * The convergence summary dialog being posted to.
	 */
	final OptParamSummaryFrameInternal frame;
	/**
	 * The principal window that handles the display of the results.
	 */	
	final GraphOwner owner;

	/**
	 * Constructs a Runnable around the specified convergence summary dialog.
	 * 
	 * @param frame  the convergence summary dialog that will display the results
	 * @param owner  the principal window that handles the display of the results.
	 */
	ShowInternalFrameTask(OptParamSummaryFrameInternal frame, GraphOwner owner) {
		this.frame = frame;
		this.owner = owner;
	}

	/**
	 * Clears the current contents of the panel and sets the content of the frame window to the <code>ResultsModel</code> component.
	 * 
	 */
	@Override
	public void run() {
		// configure the title
		String convergenceTitle = Messages.getText("OptParmSum_Title");
		// The title pattern's {0} receives the alternative name. The alternative must still be
		// set, meaning the frame has not been closed.
		frame.setTitle(MessageFormat.format(convergenceTitle, frame.alternative.getName()));

		// clear out the prior content
		Container content = frame.getContentPane();
		// Old content is removed so that a repeated showSummary replaces the panel instead of
		// stacking a second one. Each show builds a fresh ResultsModel.
		content.removeAll();

		// add the convergence panel
		frame.panel = new ResultsModel(owner, frame.alternative);
		content.add(frame.panel);

		// display
		frame.setSize(650, 360);
		// The size is reset to 650 by 360 on every show, discarding any earlier resize.
		frame.setVisible(true);
		frame.getContentPane().setVisible(true);
	}
}
