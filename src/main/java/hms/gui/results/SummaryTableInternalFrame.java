package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.gui.Refreshable;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.project.ComputeType;
import hms.util.PrintManager;

import java.awt.Container;
import java.awt.print.Printable;
import java.text.MessageFormat;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A frame used to display the flood frequency analysis table of data.
 */
public class SummaryTableInternalFrame extends JInternalFrame implements
		GraphOwner, Refreshable, HelpAware {
	/** The analysis under scrutiny */
	protected FrequencyAnalysis analysis = null;

	/** The panel that makes up this frame's content */
	protected SummaryTablePanel content = null;

	/**
	 * Construct a new frame instance to use the given table model.
	 * 
	 * @param model the data model for display
	 */
	public SummaryTableInternalFrame(FrequencyAnalysis model) {

		// setup this frame
		super();

		// Window behaviour is set up here; the content is added later, by buildContents().
		setFrameIcon(IconStore.getIcon("EX_SummaryTable"));
		setClosable(true);
		setMaximizable(true);
		setIconifiable(true);
		setResizable(true);
		addInternalFrameListener(Hms.hmsFrame());
		// Closing the frame goes through this listener, which calls release().
		addInternalFrameListener(new SummaryTableFrameListener2(this));
		// Swing neither hides nor disposes the frame on close, so release() is the only close
		// path.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// the data model we will be using
		analysis = model;
	}

	/** Get rid of all the components in this frame. */
	@Override
	public void close() {
		// Runs later on the event thread; the visibility check makes a repeat call, or a call
		// after release(), a no-op. The panel's listeners are not detached here; its closeView()
		// detaches them first.
		SwingUtilities.invokeLater(() -> {
			if (isVisible()) {
				setVisible(false);

				analysis = null;
				content = null;

				Hms.hmsDialogManager()
						.removeDialog(SummaryTableInternalFrame.this);
				dispose();
			}
		});
	}

	/**
	 * Hide this frame, release its panel and dispose of it.
	 */
	public void release() {
		// Requires buildContents() to have created the panel; repeated calls do nothing.
		if (isVisible()) {
			setVisible(false);

			// Detaches the panel's listeners before the reference is dropped; the analysis is
			// kept.
			content.refresh();
			content = null;

			Hms.hmsDialogManager()
					.removeDialog(SummaryTableInternalFrame.this);
			dispose();
		}
	}

	/** Print this frame's panel */
	@Override
	public void printContent() {
		PrintManager.print((Printable) content, true);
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
			setTitle(MessageFormat.format(Messages
					.getText("FrequencySum_Title"), analysis.getName()));

			// remove any existing components
			Container cp = getContentPane();
			// Clears earlier content so a repeated build does not stack panels.
			cp.removeAll();

			// create the panel and give the table to it
			content = new SummaryTablePanel(this, analysis);
			cp.add(content);

			// set the frame's size
			setSize(520, 360);
			// The size is a fixed 520 by 360, unlike the curve frame, which scales with its
			// parent.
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
