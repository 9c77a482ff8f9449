/*
 * Modal dialog for choosing one loss method for a set of reach elements. The constructor resolves
 * the reaches, and showDialog hands UI setup to LossMethodsDialogInitializer on the event thread.
 * The change button's applySelection maps the chosen label to a BasinFlag and passes it, with
 * unspecified route and sediment values, to ElementUtils.countRouteMatches.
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

public class LossMethodsDialog extends JDialog {

	protected 		ComboBox<String>   					lossMethodBox;
	protected 		JButton 							changeButton;
	protected 		JButton 							cancelButton;

	protected List<BasinElement2> reaches = null;

	protected 	BasinModel3 	basin;
	protected 	JPanel 			panel;

	/**
	 * True when the reaches came from a name list, false when all reaches were taken. The
	 * initializer picks the border title from this flag and the reach count.
	 */
	boolean				explicitReaches = true;

	public LossMethodsDialog(Frame frame, BasinModel3 basin, List<String> elements) {
		super(frame);
		this.basin = basin;

		reaches = findReaches(elements);
	}

	public void showDialog() {
		SwingUtilities.invokeLater(new LossMethodsDialogInitializer(this));
	}

	protected void applySelection(ActionEvent e) {
		// The initializer fills the box from the same three message keys tested below, so
		// UNSPECIFIED is only a fallback for text that matches none of them.
		String frequency = (String)lossMethodBox.getSelectedItem();
		BasinFlag lossMethod = BasinFlag.UNSPECIFIED;

		if (frequency.compareTo(Messages.get("HCC_Name")) == 0) {
			lossMethod = BasinFlag.CONSTANT;
		} else if (frequency.compareTo(Messages.get("HPL_Name")) == 0) {
            lossMethod = BasinFlag.PERCOLATION;
		} else if (frequency.compareTo(Messages.get("HNN_Name")) == 0) {
            lossMethod = BasinFlag.NONE;
        }

		RouteMethod 	routeMethod 		= RouteMethod.UNSPECIFIED_ROUTE;
		SedimentMethod 	sedimentMethod 		= SedimentMethod.UNSPECIFIED;

		// Only the loss argument carries the user's choice; route and sediment stay unspecified.
		ElementUtils.countRouteMatches(reaches, routeMethod, lossMethod, sedimentMethod);

		closeDialog(e);
	}

	protected void closeDialog(ActionEvent event) {
		setVisible(false);
		// Fields are nulled before dispose, so this object cannot be applied or set up again.
		clearFields();
		dispose();
	}

	protected void clearFields() {
		lossMethodBox = null;
		reaches = null;
		basin = null;
		panel = null;
	}

	private List<BasinElement2> findReaches(List<String> elements) {
		List<BasinElement2> ret = null;

		BasinModel2 basinModel = basin.acquireModel();
		try {
			// A null or empty list means all reaches. Names that are unknown or not reaches are
			// skipped, so an explicit list can end up empty.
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
			// Released in finally, so the model is handed back even if a lookup throws.
			basin.release();
		}

		return ret;
	}

}
