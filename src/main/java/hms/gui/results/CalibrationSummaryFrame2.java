/*
 * Shows one project's calibration summary table in a closable, resizable internal frame. The
 * constructor only configures the frame and stores the project and source names; populate must run
 * afterwards, on the Swing event thread, to set the title, build the panel and show the frame.
 * Both close and disposeFrame act only while the frame is visible, so a frame that was never
 * populated is left alone.
 */
package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.gui.Refreshable;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;

import java.awt.Container;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * The Calibration Summary frame.
 */
public class CalibrationSummaryFrame2 extends JInternalFrame
		implements GraphOwner, Refreshable, HelpAware {

	private ComputeBase project;

	/**
	 * The source names that were found in the project and therefore should be reported.
	 */
	private final List<String> sourceNames;

	/**
	 * The panel showing the summary table.
	 */
	private CalibrationSummaryPanel summaryTable;

	/**
	 * Constructor
	 * @param project The project for which a summary is desired.
	 * @param sourceNames any source names found within the project.
	 */
	public CalibrationSummaryFrame2(final ComputeBase project, final List<String> sourceNames) {
		setFrameIcon(IconStore.getIcon("EX_GlobalSummaryTable"));
		setClosable(true);
		setMaximizable(true);
		setIconifiable(true);
		setResizable(true);
		addInternalFrameListener(Hms.hmsFrame());
		addInternalFrameListener(new FrameCloseListener2(this));
		// Closing is left to FrameCloseListener2, which calls disposeFrame to refresh the panel,
		// unregister the frame and dispose it.
		setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
		this.project = project;
		this.sourceNames = sourceNames;
	}

	@Override
	public void close() {
		// The isVisible check makes a second call do nothing once the frame has been hidden.
		SwingUtilities.invokeLater(() -> {
			if (isVisible()) {
				setVisible(false);
				summaryTable = null;
				project = null;
				Hms.hmsDialogManager().unregister(this);
				dispose();
			}
		});
	}

	final void disposeFrame() {
		if (isVisible()) {
			setVisible(false);
			// summaryTable is set by populate before it shows the frame, so it is present whenever
			// the frame is visible.
			summaryTable.refresh();
			summaryTable = null;
			Hms.hmsDialogManager().unregister(this);
			dispose();
		}
	}

	@Override
	public String getTableId() {
		return "";
	}

	@Override
	public String getKeyName() {
		return ""; 
	}

	@Override
	public String getLabel() {
		return "";
	}

	@Override
	public String getProjectKey() {
		// Valid only before close, which sets project to null.
		return project.getName();
	}

	@Override
	public ComputeType getProject() {
		return project.getComputeType();
	}

	@Override
	public void printContent() {

	}

	public void populate() {
		SwingUtilities.invokeLater(() -> {
			final String key;
			// RUN projects get the run title and every other compute type gets the forecast title;
			// the project name fills the pattern.
			if (getProject().equals(ComputeType.RUN)) {
				key = Messages.getText("CalibSum_RunTitle");
			} else {
				key = Messages.getText("CalibSum_ForTitle");
			}
			setTitle(MessageFormat.format(key, project.getName()));
			final Container contentPane = getContentPane();
			// Clearing first means a repeated populate replaces the old panel instead of adding a
			// second one.
			contentPane.removeAll();

			summaryTable = new CalibrationSummaryPanel(this, project, sourceNames);
			contentPane.add(summaryTable);

			setSize(650, 400);
			setVisible(true);
		});
	}
}
