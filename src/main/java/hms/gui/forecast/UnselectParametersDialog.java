/*
 * Modal dialog that lists the calibration variables chosen for one basin element and lets the user
 * add more or remove selected ones. The constructor acquires the basin model, finds the element by
 * name and attaches three listeners, which call back into scheduleClose or scheduleRefresh; those
 * requests and scheduleShow run their work on the event thread through invokeLater. The table and
 * button fields are set only by UnselectDialogInitializer, so valueChanged, actionPerformed and
 * deleteSelectedRows rely on scheduleShow having run.
 */
package hms.gui.forecast;

import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ResultsTable;
import hms.gui.table.editor.WizardListener;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.CalibrationVariable;
import hms.model.basin.ComputationPoint;
import hms.model.data.DataUtil;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Allows the user to select or remove parameters for the currently selected
 * element.
 */
public class UnselectParametersDialog extends JDialog
		implements WizardListener, ActionListener, ListSelectionListener {

	/**
	 * Held from construction until DialogDisposer releases the basin record and sets these fields
	 * to null.
	 */
	BasinModel3 basin;
	BasinModel2 context;
	BasinElement2 element;
	BasinSessionListener basinListener;
	BasinElementListener elementListener;
	ParameterChangeListener parameterListener;

	ResultsTable parameterTable;
	JButton selectButton;
	JButton unselectButton;
	JButton closeButton;

	/**
	 * @param parent         The parent of this dialog.
	 * @param basin          Basin model record.
	 * @param selectedElement String contains the name of selected element
	 */

	public UnselectParametersDialog(Dialog parent, BasinModel3 basin, String selectedElement) {
		super(parent);
		this.basin = basin;
		this.context = this.basin.acquireModel();
		// The named element must exist, since its tracker is read just below.
		this.element = context.findElementByName(selectedElement);
		// Each listener gets this dialog twice: as the dialog it watches and as the one it closes
		// or refreshes.
		this.basinListener = new BasinSessionListener(this, this, this.basin);
		this.elementListener = new BasinElementListener(this, this, this.context);
		this.parameterListener = new ParameterChangeListener(this, this, this.element.getTracker());
		// Lets window events reach processWindowEvent without a registered WindowListener.
		this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	}

	/**
	 * Emulates the <i>Dialog::close()</i> method in a thread safe manner.
	 */
	public void scheduleClose() {

		SwingUtilities.invokeLater(new DialogDisposer(this));
	}

	/**
	 * Emulates the <i>Dialog::show()</i> method in a thread safe manner.
	 */
	public void scheduleShow() {

		SwingUtilities.invokeLater(new UnselectDialogInitializer(this, this));
	}

	/**
	 * Schedules a refresh of the parameter table on the event thread.
	 */
	final void scheduleRefresh(int key) {
		// Each call queues a fresh TableRefresher, which rebuilds rows with buildRows and grows or
		// shrinks the table model to match.
		SwingUtilities.invokeLater(new TableRefresher(this));
	}

	final Object[][] buildRows() {

		// Reads parameter set 1 of the element's tracker; an empty set gives a zero-length array
		// and an empty table, and each row holds the variable name and its setting text, the pair
		// deleteSelectedRows later matches on.
		List<CalibrationVariable> paramList = this.element.getTracker().getParameterSet(1);
		final int n = paramList.size();
		Object[][] rows = new Object[n][2];
		for (int i = 0; i < n; i++) {
			CalibrationVariable variable = paramList.get(i);
			rows[i][0] = variable.getVariableName();
			rows[i][1] = variable.getSetting().toText(true);
		}
		return rows;
	}

	/**
	 * Implemented in order to change visibility of the delete button.
	 * 
	 * @param event The event we just received.
	 */
	@Override
	public void valueChanged(ListSelectionEvent event) {

		// Interim events during a drag are skipped; only the final selection decides whether
		// unselect is enabled.
		if (!event.getValueIsAdjusting()) {
			ListSelectionModel model = this.parameterTable.getSelectionModel();
			if (model.isSelectionEmpty()) {
				this.unselectButton.setEnabled(false);
			} else {
				this.unselectButton.setEnabled(true);
			}
		}
	}

	/**
	 * Registered as the table's double-click listener; the row data and command are ignored and
	 * the current selection is deleted.
	 */
	@Override
	public void updateRows(List<?> rowData, int command) {
		this.deleteSelectedRows();
	}

	/**
	 * A closing request is not passed to the superclass, so the default close operation never
	 * hides the dialog first; scheduleClose then finds it visible and disposes it.
	 */
	@Override
	public void processWindowEvent(WindowEvent event) {

		// Activation raises this dialog and then each visible owned window, so those windows stay
		// in front of it.
		if (event.getID() == WindowEvent.WINDOW_ACTIVATED) {
			this.toFront();
			Window[] children = this.getOwnedWindows();
			if (children.length > 0) {
				for (int i = 0; i < children.length; i++) {
					{
						if (children[i].isVisible())
							children[i].toFront();
					}
				}
			}
			super.processWindowEvent(event);
		} else if (event.getID() == WindowEvent.WINDOW_CLOSING) {
			this.scheduleClose(); // Close this dialog.
		} else
			super.processWindowEvent(event);
	}

	/*
	 * @see
	 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent event) {

		if (event.getActionCommand().equals("delete")) { // Delete selected data
			this.deleteSelectedRows();
		} else if (event.getActionCommand().equals("select")) { // Select new data
			final ParameterSelectDialog adviser = new ParameterSelectDialog(this, this.basin,
					this.element.getName());

			adviser.openDialog();
		} else if (event.getActionCommand().equals("close")) { // Close this dialog
			this.scheduleClose(); // Close via
			// invokeLater()
		}
	}

	private void deleteSelectedRows() {

		ListSelectionModel selectionModel = this.parameterTable.getSelectionModel();
		FlaggedTableModel model = (FlaggedTableModel) this.parameterTable.getModel();

		List<String> varNames = new ArrayList<String>(10);
		List<String> varSettings = new ArrayList<String>(10);

		// Queue selected rows for deletion.
		for (int i = 0; i < model.getRowCount(); i++) {
			if (selectionModel.isSelectedIndex(i)) {
				varNames.add((String) model.getValueAt(i, 0));
				varSettings.add((String) model.getValueAt(i, 1));
			}
		}

		for (int i = 0; i < varNames.size(); i++) {
			final String varName = varNames.get(i);
			final String varSetting = varSettings.get(i);

			final ComputationPoint tracker = this.element.getTracker();
			List<CalibrationVariable> paramList = tracker.getParameterSet(1);

			iterator: for (final CalibrationVariable variable : paramList) {
				// Names compare with the shared collator and settings by exact text; the first
				// variable matching both is removed and the search stops, so one selected row
				// removes at most one variable even if duplicates match.
				if (DataUtil.getCollator().equals(variable.getVariableName(), varName)) {
					if (variable.getSetting().toText(true).equals(varSetting)) {
						tracker.removeCalibrationVariable(variable, true, 1);
						break iterator;
					}
				}
			}
		}
	}
}
