/*
 * Enables the dialog's Set button when the document text differs from the basin's current
 * coordinate system. Only attribute changes run this comparison, while inserts and removals do
 * nothing here and are left to the dialog's own listener.
 */
package hms.gui;

import hms.model.basin.BasinModel2;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

class WktChangeListener implements DocumentListener {

	final Document document;
	final BasinModel2 basinData;
	final CoordSystemDialogInit initializer;

	WktChangeListener(final CoordSystemDialogInit initializer, final Document doc, final BasinModel2 basinData) {
		this.initializer = initializer;
		this.document = doc;
		this.basinData = basinData;
	}

	public void insertUpdate(DocumentEvent event) {
	}

	public void removeUpdate(DocumentEvent event) {
	}

	public void changedUpdate(DocumentEvent event) {
		try {
			// The comparison uses exact string equality, with no WKT normalization.
			String text = this.document.getText(0, this.document.getLength());
			this.initializer.dialog.setButton.setEnabled(!text.equals(
					this.basinData.getSpatialProperties().getCoordinateSystem()));
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

}
