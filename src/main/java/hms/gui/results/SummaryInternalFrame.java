/*
 * Abstract internal frame that hosts a SummaryPanel for a project, keeping the project, label, key
 * name and table id that the GraphOwner and HelpAware getters return. The default close does
 * nothing, so a closing event reaches closeFrame through SummaryInternalFrameListener. closeFrame
 * disposes content, removes the frame from the dialog manager and disposes it. close() queues a
 * similar teardown with invokeLater that clears content and project without disposing content.
 * Subclasses fill content in buildContent. sizeToParent derives the width from the parent, and
 * printContent hands content to PrintManager.
 */
package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.gui.Refreshable;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.util.PrintManager;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public abstract class SummaryInternalFrame extends JInternalFrame implements
		GraphOwner, Refreshable, HelpAware {
	// Project Reference
	protected ComputeBase project;
	protected String label;
	protected String keyName;
	protected String tableId;
	protected SummaryPanel content;

	public SummaryInternalFrame(ComputeBase project, String label,
			String keyName, String tableId) {
		super();

		// Set the Images
		setFrameIcon(IconStore.getIcon("EX_SummaryTable"));

		// Configure the Window
		setClosable(true);
		setMaximizable(true);
		setIconifiable(true);
		setResizable(true);
		// The application frame and a SummaryInternalFrameListener both receive this frame's
		// internal frame events; the latter turns closing into closeFrame.
		addInternalFrameListener(Hms.hmsFrame());
		addInternalFrameListener(new SummaryInternalFrameListener(this));
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// Save the Project Reference
		this.project = project;
		this.label = label;
		this.keyName = keyName;
		this.tableId = tableId;
	}

	@Override
	public void close() {
		final SummaryInternalFrame summaryFrame = this;
		Runnable r = new Runnable() {
			public void run() {
				if (isVisible()) {
					setVisible(false);
					content = null;
					project = null;
					Hms.hmsDialogManager().removeDialog(summaryFrame);
					dispose();
				}
			}
		};
		SwingUtilities.invokeLater(r);
	}

	// Handle a Close event
	public void closeFrame() {
		if (isVisible()) {
			setVisible(false);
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
		// Width is 550 unless the parent is narrower, then 90% of it: a parent 500 wide gives 450,
		// one 800 wide gives 550. With no parent, getParent() is null, the NullPointerException is
		// caught, and 550 stays.
		int desiredMinimumWidth = 550;
		try {
			int parentWidth = getParent().getWidth();
			if (parentWidth < desiredMinimumWidth)
				desiredMinimumWidth = (int) (0.90 * parentWidth);
		} catch (NullPointerException NoParentAssociation) {
		}
		pack();
		// pack runs first so getHeight returns the packed height. The packed width is always
		// replaced, so a wider preferred width is cut to the desired width.
		this.setSize(desiredMinimumWidth, getHeight());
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
		// sends the content panel to PrintManager
		PrintManager.print(content, true);
	}

}
