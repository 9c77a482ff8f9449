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
import java.text.MessageFormat;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A frame used to display the computed flood frequency curve.
 */
public class FrequencyCurveFrame extends JInternalFrame implements
		GraphOwner, Refreshable, HelpAware {

	/** A local reference to the shared frequency analysis */
	protected FrequencyAnalysis analysis = null;

	/** The panel that makes up this frame's content */
	protected FrequencyCurvePanel curvePanel = null;

	/**
	 * Construct a new frame instance to display the given model.
	 * 
	 * @param model the frequency analysis to display
	 */
	public FrequencyCurveFrame(FrequencyAnalysis model) {
		// setup the frame
		super();
		// The frame icon and window behaviour are set up here; the content is added later, by
		// buildContents().
		setFrameIcon(IconStore.getIcon("EX_Graph"));
		setClosable(true);
		setMaximizable(true);
		setIconifiable(true);
		setResizable(true);
		addInternalFrameListener(Hms.hmsFrame());
		// Closing the frame goes through this listener, which calls release().
		addInternalFrameListener(new FrequencyCurveFrameListener(this));
		// Swing neither hides nor disposes the frame on close, so the listener's release() is the
		// only close path.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// retain reference to model
		analysis = model;
	}

	/** Get rid of all the components in this frame. */
	@Override
	public void close() {
		// Runs later on the event thread. The visibility check turns a second call, or a call
		// after release(), into a no-op. Unlike release(), this does not detach the panel's
		// listeners; the panel's closeView() detaches them before calling here.
		SwingUtilities.invokeLater(() -> {
			if (isVisible()) {
				setVisible(false);

				curvePanel = null;
				analysis = null;

				Hms.hmsDialogManager().removeDialog(FrequencyCurveFrame.this);
				dispose();
			}
		});
	}

	/** Hide this frame, release its panel and dispose of it. */
	public void release() {
		// Requires buildContents() to have created the panel. The visibility check makes repeated
		// calls do nothing.
		if (isVisible()) {
			setVisible(false);

			// Detaches the panel's listeners before the reference is dropped. The analysis
			// reference is kept, unlike in close().
			curvePanel.refresh();
			curvePanel = null;

			Hms.hmsDialogManager().removeDialog(FrequencyCurveFrame.this);
			dispose();
		}
	}

	/** Print this curveFrame's JPanel */
	@Override
	public void printContent() {
		// prints the panel, with true passed as the double-buffer flag.
		PrintManager.print(curvePanel, true);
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
		// need to be on the Swing event thread
		SwingUtilities.invokeLater(() -> {

			// set the frame's title
			setTitle(MessageFormat.format(Messages.getText("FrequencyCurve_Title"), analysis.getName()));

			// remove any existing components
			Container cp = getContentPane();
			// Clears earlier content so a repeated build does not stack panels.
			cp.removeAll();

			// create the panel and give the graph to it
			curvePanel = new FrequencyCurvePanel(this, analysis);
			// The panel attaches its listeners as soon as it is constructed.
			cp.add(curvePanel);

			// set the frame's size, need to handle when parent is null
			int wide = 600;
			// getParent() is null until the frame is added to a container. In that case the 600
			// default width is kept.
			try {
				// For example, a 1000 px wide parent gives 650.
				wide = (int) (0.65 * getParent().getWidth());
			} catch (NullPointerException ex) {
				// no need to handle if null, just set to default
			}
			// Height is about five sixths of the width; casting truncates, so 600 gives 499.
			setSize(wide, (int) (0.8333 * wide));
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
