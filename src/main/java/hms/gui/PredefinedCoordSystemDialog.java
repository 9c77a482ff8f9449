package hms.gui;

import hms.Messages;
import hms.geo.GeometryUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * Lets the user pick one of the coordinate systems the program names by itself, or type an EPSG
 * code, and puts its well-known text into the coordinate system dialog's text area. The dialog's
 * own document listeners then enable its Set button.
 */
class PredefinedCoordSystemDialog {

	private static final Logger LOG = Logger.getLogger(PredefinedCoordSystemDialog.class.getName());

	private static final String ALBERS = "Standard Hydrologic Grid (Albers, EPSG " + GeometryUtil.ALBERS_CODE + ")";
	private static final String GEOGRAPHIC = "Geographic WGS 84";

	private final CoordSystemDialog dialog;
	private final CoordSystemDialog owner;

	PredefinedCoordSystemDialog(CoordSystemDialog dialog, CoordSystemDialog owner) {
		this.dialog = dialog;
		this.owner = owner;
	}

	/** Shows the choice modally; a cancelled choice leaves the text area as it was. */
	void showDialog() {
		JComboBox<String> choices = new JComboBox<>(new String[] {ALBERS, GEOGRAPHIC});
		// An EPSG code may be typed instead of picking a named system.
		choices.setEditable(true);
		int option = JOptionPane.showConfirmDialog(owner, choices, Messages.getText("CoordSys_Predefined"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (option != JOptionPane.OK_OPTION || choices.getSelectedItem() == null) {
			return;
		}
		String wkt = toWkt(String.valueOf(choices.getSelectedItem()).trim());
		if (wkt == null || wkt.isEmpty()) {
			return;
		}
		dialog.wktArea.setText(wkt);
		dialog.wktArea.setCaretPosition(0);
	}

	private static String toWkt(String choice) {
		if (ALBERS.equals(choice)) {
			return GeometryUtil.albersCrs();
		}
		if (GEOGRAPHIC.equals(choice)) {
			return GeometryUtil.defaultCrs();
		}
		String code = choice.toUpperCase(java.util.Locale.ROOT).replace("EPSG:", "").trim();
		try {
			return GeometryUtil.projectionFromCode(Integer.parseInt(code));
		} catch (NumberFormatException | UnsatisfiedLinkError ex) {
			LOG.log(Level.WARNING, ex, ex::getMessage);
			return null;
		}
	}
}
