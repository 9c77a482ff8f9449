/*
 * Builds and shows the contents of an UnselectParametersDialog when run, which scheduleShow does
 * on the event thread. It fills a two-column, non-editable table from the dialog's buildRows,
 * stores the table and three buttons back in the dialog's fields, and routes selection,
 * double-click and button events to the listener dialog, whose actionPerformed matches the
 * "select", "delete" and "close" commands set here. The dialog's element must already be set,
 * since its name goes into the title.
 */
package hms.gui.forecast;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableColumn;

import hms.Messages;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ResultsTable;

class UnselectDialogInitializer implements Runnable {

	final UnselectParametersDialog listener;

	final UnselectParametersDialog dialog;

	UnselectDialogInitializer(UnselectParametersDialog dialog, UnselectParametersDialog listener) {

		this.dialog = dialog;
		this.listener = listener;

	}

	/*
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {

		this.dialog.setTitle(
				Messages.getText("CompPt_UnselectParameters_Title") + " [" + this.dialog.element.getName() + "]");

		this.dialog.setSize(450, 400);
		this.dialog.setResizable(true);
		// Because the dialog is modal, setVisible(true) at the end does not return until the
		// dialog is hidden, so every component must be added before that call.
		this.dialog.setModal(true);
		// Centering relative to the parent is then replaced by a fixed offset from the parent's
		// top-left corner: a parent at (100, 200) puts the dialog at (130, 230).
		this.dialog.setLocationRelativeTo(this.dialog.getParent());
		Point parentLocation = this.dialog.getParent().getLocation();
		this.dialog.setLocation(new Point(parentLocation.x + 30, parentLocation.y + 30));

//		set up Table
		String[] labels = new String[2];
		labels[0] = Messages.getText("CompPt_UnselectParameters_ElementLabel");
		labels[1] = Messages.getText("CompPt_UnselectParameters_ParameterLabel");

		Object[][] rows = this.dialog.buildRows();
		FlaggedTableModel model = new FlaggedTableModel(rows, labels);
		model.setColumnEditable(false, 0);
		model.setColumnEditable(false, 1);

		this.dialog.parameterTable = new ResultsTable(model);
		TableColumn column = this.dialog.parameterTable.getColumnModel().getColumn(0);
		column.setMinWidth(50);
		column.setMaxWidth(500);
		// Preferred widths of 125 and 275 add up to 400 pixels, inside the 450-pixel dialog width
		// set above; the last column absorbs any resizing.
		column.setPreferredWidth(125);

		column = this.dialog.parameterTable.getColumnModel().getColumn(1);
		column.setMinWidth(100);
		column.setMaxWidth(1500);
		column.setPreferredWidth(275);

		this.dialog.parameterTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		this.dialog.parameterTable.setFont(this.dialog.getFont());
		this.dialog.parameterTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.dialog.parameterTable.setCellSelectionEnabled(false);
		this.dialog.parameterTable.setRowSelectionAllowed(true);
		// This selection is made before the selection listener is attached below, so valueChanged
		// is not called for it; the unselect button's starting state comes from its own setEnabled
		// call.
		if (rows.length > 0)
			this.dialog.parameterTable.addRowSelectionInterval(0, 0); // Select first row automatically.

		JScrollPane scrollPane = new JScrollPane(this.dialog.parameterTable);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		// The same listener dialog handles selection changes, which toggle the unselect button,
		// and double clicks on a row.
		this.dialog.parameterTable.getSelectionModel().addListSelectionListener(this.listener);
		this.dialog.parameterTable.setDoubleClickListener(this.listener); // Double clicking deletes row.

		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(scrollPane, BorderLayout.CENTER);
		tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JPanel tablePanel2 = new JPanel();
		tablePanel2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10),
				BorderFactory.createTitledBorder(Messages.getText("CompPt_UnselectParameters_Description"))));
		tablePanel2.setLayout(new BorderLayout());
		tablePanel2.add(tablePanel, BorderLayout.CENTER);

//		set up buttons
		// Select button
		this.dialog.selectButton = new JButton(Messages.getText("CompPt_UnselectParameters_SelectButton"));
		this.dialog.selectButton.setToolTipText(Messages.getText("CompPt_UnselectParameters_SelectButton_TT"));
		this.dialog.selectButton.setActionCommand("select");
		this.dialog.selectButton.setEnabled(true); // Always enabled
		this.dialog.selectButton.addActionListener(this.listener);

		// Unselect button
		this.dialog.unselectButton = new JButton(Messages.getText("CompPt_UnselectParameters_UnselectButton"));
		this.dialog.unselectButton.setToolTipText(Messages.getText("CompPt_UnselectParameters_UnselectButton_TT"));
		// The "delete" command makes actionPerformed remove the variables behind the selected
		// rows.
		this.dialog.unselectButton.setActionCommand("delete");
		this.dialog.unselectButton.setEnabled(true);
		this.dialog.unselectButton.addActionListener(this.listener);

		// Close button
		this.dialog.closeButton = new JButton(Messages.getText("CompPt_UnselectParameters_CloseButton"));
		this.dialog.closeButton.setToolTipText(Messages.getText("CompPt_UnselectParameters_CloseButton_TT"));
		this.dialog.closeButton.setActionCommand("close");
		this.dialog.closeButton.setEnabled(true);
		this.dialog.closeButton.addActionListener(this.listener);

		JPanel temp = new JPanel();
		temp.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 8));
		temp.setLayout(new FlowLayout(FlowLayout.TRAILING));
		temp.add(this.dialog.selectButton);
		temp.add(this.dialog.unselectButton);
		temp.add(this.dialog.closeButton);

		JPanel tempp = new JPanel();
		// Stacks the titled table panel above the right-aligned button row.
		tempp.setLayout(new BoxLayout(tempp, BoxLayout.Y_AXIS));
		tempp.add(tablePanel2);
		tempp.add(temp);

		this.dialog.getContentPane().add(tempp);

		this.dialog.setVisible(true);

	}
}
