/*
 * Modal Swing dialog for choosing one method value for a set of reach elements. The constructor
 * resolves the reaches from the basin model, and showDialog defers UI setup to the event thread.
 * applySelection then maps the chosen label to a value, passes it on and closes. Matching works on
 * the display text returned by Messages, not on keys.
 */
package hms.gui;

import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ElementUtils;
import hms.model.basin.RouteMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.sediment.SedimentMethod;
import hms.model.project.ElementType;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Modal dialog that puts one SedimentMethod value in the sediment slot of ElementUtils.countRouteMatches, leaving
 * route and loss unspecified.
 */
public class BaseflowMethodsDialog extends JDialog {

	protected 		ComboBox<String>   					baseflowMethodBox;
	protected 		JButton 							changeButton;
	protected 		JButton 							cancelButton;

	/**
	 * Filled once in the constructor and set to null when the dialog closes.
	 */
	protected List<BasinElement2> reaches = null;

	protected 	BasinModel3 	basin;
	protected 	JPanel 			panel;

	/**
	 * True when the reaches came from a list of names. False when every reach in the basin was
	 * taken.
	 */
	boolean				explicitReaches = true;

	public BaseflowMethodsDialog(Frame frame, BasinModel3 basin, List<String> elements) {
		super(frame);
		this.basin = basin;

		// Runs on the caller's thread before any UI exists, so the reach list is fixed before the
		// dialog is shown.
		reaches = findReaches(elements);
	}

	public void showDialog() {
		// Returns at once; the dialog is built and shown later on the event thread.
		SwingUtilities.invokeLater(new BaseflowMethodsDialogInitializer(this));
	}

	protected void applySelection(ActionEvent e) {
		String frequency 		 = (String)baseflowMethodBox.getSelectedItem();
		SedimentMethod baseflowMethod = SedimentMethod.UNSPECIFIED;

		// A label that matches none of these leaves UNSPECIFIED. If two messages resolve to the
		// same text, the earlier branch wins.
		if (frequency.compareTo(Messages.get("HFD_Name")) == 0) {
			baseflowMethod = SedimentMethod.FISCHER;
		} else if (frequency.compareTo(Messages.get("HLR_Name")) == 0) {
			baseflowMethod = SedimentMethod.LINEAR_RESERVOIR;
		} else if (frequency.compareTo(Messages.get("HVR_Name")) == 0) {
			baseflowMethod = SedimentMethod.SWAT;
		} else if (frequency.compareTo(Messages.get("HUE_Name")) == 0) {
			baseflowMethod = SedimentMethod.NONE;
		} else if (frequency.compareTo(Messages.get("HMR_Name")) == 0) {
			baseflowMethod = SedimentMethod.MUSKINGUM;
		} else if (frequency.compareTo(Messages.get("HNN_Name")) == 0) {
			baseflowMethod = SedimentMethod.UNSPECIFIED;
		}

		BasinFlag 		lossMethod 			= BasinFlag.UNSPECIFIED;
		RouteMethod 	routeMethod 		= RouteMethod.UNSPECIFIED_ROUTE;

		// Route and loss are sent as unspecified values, so only the last argument carries the
		// selection.
		ElementUtils.countRouteMatches(reaches, routeMethod, lossMethod, baseflowMethod);

		closeDialog(e);
	}

	protected void closeDialog(ActionEvent event) {
		setVisible(false);
		// After this the combo box and reach list are null, so applySelection cannot run again on
		// the same object.
		clearFields();
		dispose();
	}

	protected void clearFields() {
		baseflowMethodBox = null;
		reaches = null;
		basin = null;
		panel = null;
	}

	private List<BasinElement2> findReaches(List<String> elements) {
		List<BasinElement2> ret = null;

		// acquireModel is paired with release in the finally block, so the model is released even
		// if a lookup throws.
		BasinModel2 basinModel = basin.acquireModel();
		try {
			// Example: null or [] takes every REACH element in the model. ["R1", "J1", "X"], with
			// R1 a reach, J1 another type and X unknown, gives [R1].
			if ((elements == null) || (elements.size() < 1)) {
				ret = basinModel.getElements(ElementType.REACH);
				explicitReaches = false;
			} else {
				ret = new ArrayList<BasinElement2>(elements.size());
				for (int i = 0; i < elements.size(); i++) {
					BasinElement2 e = basinModel.getElement(elements.get(i));
					if ((e == null) || !e.getType().equals(ElementType.REACH))
						continue;

					ret.add(e);
				}
			}
		} finally {
			basin.release();
		}

		return ret;
	}

}
