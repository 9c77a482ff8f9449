/*
 * Abstract top-level window that hosts a SummaryPanel for a project, keeping the project, label,
 * key name and table id that the GraphOwner and HelpAware getters return. Subclasses fill content
 * in buildContent. Closing the window reaches closeFrame through processWindowEvent, which
 * disposes content, removes the frame from the dialog manager and disposes it. close() queues a
 * similar teardown with invokeLater that clears content and project without disposing content.
 * getProjectKey and getProject dereference project, so they need it non-null, and close() nulls
 * it.
 */
package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;

import java.awt.AWTEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public abstract class SummaryFrame2 extends JFrame implements GraphOwner,
		HelpAware {
	// Project Reference
	protected ComputeBase project;
	protected String label;
	protected String keyName;
	protected String tableId;
	protected SummaryPanel content;

	public SummaryFrame2(ComputeBase project, String label, String keyName,
			String tableId) {
		super();

		// Set the Images
		setIconImage(IconStore.getIcon("EX_SummaryTable").getImage());

		// Configure the Window
		setResizable(true);
		// Enabling window events routes them to processWindowEvent, and DO_NOTHING_ON_CLOSE leaves
		// closing entirely to closeFrame.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// Save the Project Reference
		this.project = project;
		this.label = label;
		this.keyName = keyName;
		this.tableId = tableId;
	}

	// Handle Window Closing
	@Override
	public void processWindowEvent(WindowEvent event) {
		if (event.getID() == WindowEvent.WINDOW_CLOSING) {
			closeFrame();
		} else {
			super.processWindowEvent(event);
		}
	}

	@Override
	public void close() {
		// Captured so the inner Runnable can pass this frame, not the Runnable, to removeDialog.
		final SummaryFrame2 summaryFrame = this;
		Runnable r = new Runnable() {
			public void run() {
				// The visibility check turns a second close after the frame is hidden into a
				// no-op.
				if (isVisible()) {
					setVisible(false);
					content = null;
					project = null;
					Hms.hmsDialogManager().removeDialog((HelpAware) summaryFrame);
					dispose();
				}
			}
		};
		SwingUtilities.invokeLater(r);
	}

	// Handle a Close event
	public void closeFrame() {
		// content must be non-null by the time a visible frame is closed here, because it is
		// disposed before being cleared.
		if (isVisible()) {
			setVisible(false);
			content.dispose();
			content = null;
			Hms.hmsDialogManager().removeDialog((HelpAware) this);
			dispose();
		}
	}

	// Override method to initialize the Content Panel
	public abstract void buildContent();

	/**
	 * Packs to the preferred size, then widens to 550 if narrower: a packed width of 400 becomes
	 * 550 with the height kept, while 700 stays 700.
	 */
	protected void packAtLeastWidth() {
		final int minimumWidth = 550;
		this.pack();
		if (getWidth() < minimumWidth) {
			this.setSize(minimumWidth, getHeight());
		}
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

}
