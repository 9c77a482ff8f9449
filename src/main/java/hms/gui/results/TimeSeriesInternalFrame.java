package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.gui.ClipboardHandler;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.gui.Refreshable;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.util.PrintManager;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/** class TimeSeriesInternalFrame
 * 
 * Superclass for internal frames that present time series data
 * 
 */

public abstract class TimeSeriesInternalFrame extends JInternalFrame implements
		ClipboardHandler, GraphOwner, Refreshable, HelpAware {
	// Project Reference
	protected ComputeBase project;
	protected String label;
	protected String keyName;
	protected String tableId;
	protected ParentFrame content;

	public TimeSeriesInternalFrame(ComputeBase savedProject,
			String frameLabel, String projectName, String targetTable) {
		super();

		// Set the Images
		setFrameIcon(IconStore.getIcon("EX_TimeSeriesTable"));

		// Configure the Window
		setClosable(true);
		setMaximizable(true);
		setIconifiable(true);
		setResizable(true);
		addInternalFrameListener(Hms.hmsFrame());
		addInternalFrameListener(new TimeSeriesInternalFrameListener(this));
		// The default close action is disabled so that closing goes through
		// TimeSeriesInternalFrameListener and closeFrame.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// Save the Project Reference
		this.project = savedProject;
		this.label = frameLabel;
		this.keyName = projectName;
		this.tableId = targetTable;
	}

	// Close the frame in the event thread
	@Override
	public void close() {
		// Passes the frame twice: once for the fields to clear, and once for the dialog manager to
		// remove.
		SwingUtilities.invokeLater(new TimeSeriesCloser(this, this));
	}

	// Handle a Close event
	public void closeFrame() {
		if (isVisible()) {
			setVisible(false);
			// The visibility check keeps a second close from calling dispose on content after it
			// has been set to null.
			content.dispose();
			content = null;
			Hms.hmsDialogManager().removeDialog(this);
			dispose();
		}
	}

	// Override method to initialize the Content Panel
	public abstract void buildContent();

	// Size this frame relative to its parent
	protected void sizeToParent() {
		// Use 65% of the parent width, or 600 without a parent
		int desiredMinimumWidth = 600;
		try {
			// For example, a parent 1000 wide by 800 high gives 650 by 680. The size can fall
			// below 600 when the parent is small.
			desiredMinimumWidth = (int) (0.65 * getParent().getWidth());
		} catch (NullPointerException NoParentAssociation) {
		}

		// Use 85% of the parent height, or 600 without a parent
		int desiredMinimumHeight = 600;
		try {
			desiredMinimumHeight = (int) (0.85 * getParent().getHeight());
		} catch (NullPointerException NoParentAssociation) {
		}

		// No pack is done, so the preferred size of the content is ignored.
		setSize(desiredMinimumWidth, desiredMinimumHeight);
	}

	@Override
	public String getTableId() {
		return this.tableId;
	}

	@Override
	public String getKeyName() {
		return this.keyName;
	}

	@Override
	public String getLabel() {
		return this.label;
	}

	@Override
	public String getProjectKey() {
		return this.project.getName();
	}

	@Override
	public ComputeType getProject() {
		return this.project.getType();
	}

	@Override
	public void printContent() {
		PrintManager.print(content, true);
	}

	/**
	 * Cut is not enabled.
	 * 
	 * @return - false
	 */
	@Override
	public boolean canCut() {
		return false;
	}

	/**
	 * Paste is not enabled.
	 * 
	 * @return - false
	 */
	@Override
	public boolean canPasteItem(Transferable theItem) {
		return false;
	}

	/**
	 * Copy is enabled.
	 * 
	 * @return - true
	 */
	@Override
	public boolean canCopy() {
		return true;
	}

	/**
	 * Hook to cut content onto the Clipboard; cut is not enabled.
	 * 
	 */
	@Override
	public void cut(Clipboard theClipboard) {
		// Do Nothing
	}

	/**
	 * Hook to copy content onto the Clipboard.
	 */
	@Override
	public void copy(java.awt.datatransfer.Clipboard theClipboard) {
		content.copyToClipboard(theClipboard);
	}

	/**
	 * Hook to paste content from the Clipboard; paste is not enabled.
	 */
	@Override
	public void paste(Transferable theItem) {
		// Do Nothing
	}

	/** Builds the content and shows the frame. */
	public void display() {
		buildContent();
	}
}
