package hms.gui.results;

import hms.Hms;

/**
 * A Runnable object to place the convergence summary dialog in a closed state.  This Runnable
 * is scheduled for dispatch by Swing's event queue.
 * 
 *
 */
class CloseInternalFrameTask implements Runnable {

	/**
	 * The dialog being closed.
	 */
	final OptParamSummaryFrameInternal frame;
	final OptParamSummaryFrameInternal client;

	/**
	 * Constructs a Runnable around the specified convergence summary dialog.
	 * 
	 * @param frame  the convergence summary dialog that will be closed
	 * @param client  the client removed from the dialog manager
	 */
	CloseInternalFrameTask(OptParamSummaryFrameInternal frame, OptParamSummaryFrameInternal client) {
		this.frame = frame;
		this.client = client;		
	}
	/**
	 * Closes the dialog and clears references to dialog contents and client.
	 * 
	 */
	@Override
	public void run() {
		// The visibility check makes this a no-op when the frame is already hidden. Once it runs,
		// alternative is null, so the frame cannot be shown again.
		if (frame.isVisible()) {
			frame.setVisible(false);
			frame.panel = null;
			frame.alternative = null;
			Hms.hmsDialogManager().remove(client);
			frame.dispose(); 
		}
	}
}
