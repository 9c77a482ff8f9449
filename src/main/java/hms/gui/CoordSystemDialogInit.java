/*
 * Builds the coordinate-system dialog's contents and shows the dialog, running on the event thread
 * after initFields schedules it. It reads the basin's current coordinate system under acquire and
 * release, formats it into the WKT text area, and attaches a WktChangeListener. It then creates
 * the Predefined, Browse, Set and Close buttons with their listeners and lays them out below the
 * scrolled text area.
 */
package hms.gui;

import hms.Messages;
import hms.Strings;
import hms.gui.dsspath.LimitedTextArea;
import hms.model.basin.BasinModel2;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.Document;

class CoordSystemDialogInit implements Runnable {

	/**
	 * initFields passes the same dialog for both fields; owner becomes a document listener and is
	 * handed to the predefined-system dialog.
	 */
	final CoordSystemDialog owner;
	final CoordSystemDialog dialog;

	CoordSystemDialogInit(final CoordSystemDialog dialog, final CoordSystemDialog owner) {
		this.dialog = dialog;
		this.owner = owner;
	}

	public void run() {

		this.dialog.setTitle(Messages.getText("CoordSys_Title") + " [" + dialog.basin.getNameSync() + "]");

		this.dialog.setLocationRelativeTo(dialog.getParent());
		this.dialog.setSize(500, 350);
		this.dialog.setResizable(true);
		this.dialog.setModal(true);

		BasinModel2 m = this.dialog.basin.acquireModel();

		String wkt = Strings.formatWkt(m.getSpatialProperties().getCoordinateSystem());

		// A null formatted WKT becomes an empty string, so the length check below sees 0 and the
		// close button reads "Cancel".
		this.dialog.wktArea = new LimitedTextArea(((wkt == null) ? "" : wkt), 2560);

		Document doc = this.dialog.wktArea.getDocument();
		doc.addDocumentListener(new WktChangeListener(this, doc, m));

		this.dialog.wktArea.setCaretPosition(0);

		// The model is released once the text is read, before the buttons are built.
		this.dialog.basin.release();
		
		JScrollPane scroll = new JScrollPane(dialog.wktArea);

		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(Messages.getText("CoordSys_WKT")),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		this.dialog.predefinedButton = new JButton(Messages.getText("CoordSys_Predefined"));
		this.dialog.predefinedButton.setAlignmentY(0.5f);
		this.dialog.predefinedButton.setToolTipText(Messages.getText("CoordSys_PredefinedTT"));
		this.dialog.predefinedButton.addActionListener(new PredefinedButtonListener(this));
		this.dialog.browseButton = new JButton(Messages.getText("CoordSys_Browse"));
		this.dialog.browseButton.setAlignmentY(0.5f);
		this.dialog.browseButton.setToolTipText(Messages.getText("CoordSys_BrowseTT"));
		this.dialog.browseButton.addActionListener(new GateTableListener(this));

		this.dialog.setButton = new JButton(Messages.getText("CoordSys_Set"));
		this.dialog.setButton.setAlignmentY(0.5f);
		this.dialog.setButton.setToolTipText(Messages.getText("CoordSys_SetTT"));
		// Set starts disabled, and only the document listeners enable it.
		this.dialog.setButton.setEnabled(false);
		this.dialog.setButton.addActionListener(e -> {

			String wkt1 = this.dialog.wktArea.getText();
			// The current text goes through resetText before reproject reads the document.
			this.dialog.wktArea.resetText(wkt1);
			this.dialog.reproject();

		});

		Document d = dialog.wktArea.getDocument();
		int len = d.getLength();

		// With existing text the close button reads "Close"; with no text it reads "Cancel" and
		// gets a tooltip.
		if (len > 0) {
			this.dialog.predefinedButton.setEnabled(true);
			this.dialog.browseButton.setEnabled(true);

			this.dialog.closeButton = new JButton(Messages.getText("CoordSys_Close"));
		} else {
			this.dialog.closeButton = new JButton(Messages.getText("CoordSys_Cancel"));
			this.dialog.closeButton.setToolTipText(Messages.getText("CoordSys_CancelTT"));
		}

		// The owner starts listening only after the initial text is in place, so loading the text
		// does not trigger its handlers.
		d.addDocumentListener(this.owner);

		this.dialog.closeButton.setAlignmentY(0.5f);
		this.dialog.closeButton.addActionListener(new ForwardingActionListener(this));

		Box buttons = Box.createHorizontalBox();
		buttons.add(this.dialog.predefinedButton);
		buttons.add(Box.createHorizontalStrut(5));
		buttons.add(this.dialog.browseButton);
		buttons.add(Box.createHorizontalStrut(5));
		buttons.add(this.dialog.setButton);
		buttons.add(Box.createHorizontalGlue());
		buttons.add(this.dialog.closeButton);
		buttons.setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));

		JPanel pane = new JPanel();
		pane.setLayout(new BorderLayout());
		pane.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		pane.add(scroll, BorderLayout.CENTER);
		pane.add(buttons, BorderLayout.SOUTH);

		dialog.getContentPane().add(pane);

		// Making Set the default button lets Enter trigger it whenever it is enabled.
		this.dialog.getRootPane().setDefaultButton(this.dialog.setButton);

		this.dialog.setLocationRelativeTo(dialog.getParent());
		// The dialog is modal, so this call blocks inside the runnable until the dialog closes.
		this.dialog.setVisible(true);
	}

}
