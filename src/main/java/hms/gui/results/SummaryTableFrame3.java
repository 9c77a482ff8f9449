package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.project.ComputeType;

import java.awt.Container;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A frame used to display the flood frequency analysis table of data.
 */
public class SummaryTableFrame3 extends JFrame implements GraphOwner,
		HelpAware {

	/** The analysis under scrutiny */
	protected FrequencyAnalysis analysis = null;

	/** The panel that makes up this frame's content */
	protected SummaryTablePanel content = null;

	/**
	 * Construct a new frame instance to use the given table model.
	 * 
	 * @param model
	 *            the data model for display
	 * 
	 */
	public SummaryTableFrame3(FrequencyAnalysis model) {
		// setup this frame
		super();
		// A JFrame takes an Image, so the icon is unwrapped to its image.
		setIconImage(IconStore.getIcon("EX_SummaryTable").getImage());
		setResizable(true);
		// Needed so processWindowEvent receives window events even when no listener is registered.
		enableEvents(java.awt.AWTEvent.WINDOW_EVENT_MASK);
		// Closing is handled only by processWindowEvent, which calls release().
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// the data model we will be using
		analysis = model;
	}

	/** Fix this frame's disposition when the Window Manager close button fires. */
	@Override
	public void processWindowEvent(WindowEvent e) {
		// A closing event is not passed to super, so registered window listeners never see it.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			release();
		} else {
			super.processWindowEvent(e);
		}
	}

	/** Get rid of all the components in this frame. */
	@Override
	public void close() {
		// Runs later on the event thread; the visibility check makes a repeat call, or a call
		// after release(), do nothing. The panel's listeners are not detached here; its
		// closeView() detaches them before calling this.
		SwingUtilities.invokeLater(() -> {
			if (isVisible()) {
				setVisible(false);

				analysis = null;
				content = null;

				// The cast fixes the argument's static type as HelpAware for the removeDialog
				// call.
				Hms.hmsDialogManager().removeDialog((HelpAware) SummaryTableFrame3.this);
				dispose();
			}
		});
	}

	/**
	 * Hide this frame, release its panel and dispose of it.
	 */
	public void release() {
		// Requires buildContents() to have created the panel; the visibility check makes repeated
		// calls no-ops.
		if (isVisible()) {
			setVisible(false);

			// Detaches the panel's listeners before the reference is dropped.
			content.refresh();
			content = null;

			Hms.hmsDialogManager().removeDialog((HelpAware) SummaryTableFrame3.this);
			dispose();
		}
	}

	/** Get the project supporting this frame instance... */
	@Override
    public ComputeType getProject() {
		// the project on which the analysis belongs...
		return analysis.getType();
	}

	/** Get the name of the analysis showing in this frame... */
	@Override
    public String getProjectKey() {
		// the name of the analysis on which the data is shown
		return analysis.getName();
	}

	/**
	 * Get the subtitle of the data showing in this frame, if applicable. The
	 * subtitle is meant to differentiate the data in cases of multiple types in
	 * one analysis.
	 */
	@Override
    public String getSubtitle() {
		// no subtitle
		return "";
	}

	/** Get the message to be displayed in the Help system's status text box. */
	@Override
    public String getKeyName() {
		// nothing here
		return "";
	}

	/** Get the message to be displayed in the Help system's tool tip text box. */
	@Override
    public String getTableId() {
		// nothing here
		return "";
	}

	/**
	 * Build the contents of the frame and show it too. This is to be called
	 * once just after construction.
	 */
	public void buildContents() {
		// on the Swing event thread
		SwingUtilities.invokeLater(() -> {

			// set the frame's title
			setTitle(MessageFormat.format(Messages.getText("FrequencySum_Title"), analysis.getName()));

			// remove any existing components
			Container cp = getContentPane();
			// Clears earlier content so a repeated build does not stack panels.
			cp.removeAll();

			// create the panel and give the table to it
			content = new SummaryTablePanel(this, analysis);
			cp.add(content);

			// set the frame's size
			setSize(520, 360);
			// The size is fixed, not derived from a parent.
			setVisible(true);
			getContentPane().setVisible(true);
		});
	}

	@Override
	public String getLabel() {
		return getSubtitle();
	}

	public String getAnalysisName() {
		return getProjectKey();
	}
}
