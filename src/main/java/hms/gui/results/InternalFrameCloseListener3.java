package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Closes the convergence summary frame when its internal frame is closing.
 * 
 *
 */
class InternalFrameCloseListener3 extends InternalFrameAdapter {

	/**
	 * A reference to the alternative frame from which this listener was created.    
	 */
	final OptParamSummaryFrameInternal frame;

	/**
	 * Constructs a new internal frame close listener based on the GUI frame specified.
	 * 
	 * @param frame  the GUI frame associated with the internal frame close listener.
	 */
	InternalFrameCloseListener3(OptParamSummaryFrameInternal frame) {
		super();
		this.frame = frame;
	}
	/**
	 * Invoked when an internal frame is in the process of being closed; closes the summary frame.
	 */
	@Override
	public void internalFrameClosing(InternalFrameEvent e) {
		// The frame's default close operation does nothing, so this call is what actually hides,
		// releases and disposes it when the user closes it.
		frame.closeFrame();
	}
}
