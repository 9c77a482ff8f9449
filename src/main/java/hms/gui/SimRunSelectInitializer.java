/*
 * Fills in and shows the modal run selection dialog. It builds a two-column table of the dialog's
 * fileNames map, with keys as names and values as descriptions, sorted by the name comparator. The
 * description column is sized to its widest text. run() stores the table and both buttons back
 * into the dialog's fields. It wires selectionListener for mouse and selection events and hands
 * itself to the Import and Cancel listeners so they can reach the dialog. Because the dialog is
 * modal, the final setVisible(true) blocks until it is closed.
 */
package hms.gui;

import hms.Hms;
import hms.Messages;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.DataUtil;

import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableColumn;

/**
 * Runnable class which initializes the SimRunSelectDialog UI.
 */
class SimRunSelectInitializer implements Runnable {

	/**
	 * `dialog` is the one being built; `selectionListener` gets the table's mouse and
	 * list-selection events.
	 */
	final SimRunSelectDialog dialog, selectionListener;

	SimRunSelectInitializer(SimRunSelectDialog dialog, SimRunSelectDialog selectionListener) {
		this.dialog = dialog;
		this.selectionListener = selectionListener;
	}

	/**
	 * Run the Initialization
	 */
	@Override
	public void run() {
		dialog.setTitle(Messages.getString("SimRunSelect_Title")); //$NON-NLS-1$
		dialog.setSize(450, 300);
		dialog.setResizable(true);

		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JTextArea message = new JTextArea(Messages.getString("SimRunSelect_Instruction")); //$NON-NLS-1$
		message.setEditable(false);
		message.setFont(dialog.getFont());
		message.setForeground((new JLabel()).getForeground());
		message.setBackground(dialog.getBackground());
		// Word wrapping keeps a long instruction inside the dialog's width.
		message.setLineWrap(true);
		message.setWrapStyleWord(true);

		String[] headers = new String[2];
		headers[0] = Messages.getString("SimRunSelect_NameCol"); //$NON-NLS-1$
		headers[1] = Messages.getString("SimRunSelect_DescCol"); //$NON-NLS-1$
		// One row per map entry, with the key in column 0 and the description in column 1.
		Object[][] data = new Object[dialog.fileNames.size()][2];
		// getGraphics can return null, for example before the frame is displayable. In that case
		// nothing is measured and width stays at 240.
		Graphics g0 = Hms.hmsFrame().getGraphics();
		FontRenderContext frc = null;
		double width = 240;
		if (g0 != null) {
			Graphics2D g2d = (Graphics2D) g0;
			frc = g2d.getFontRenderContext();
			width = dialog.getFont().getStringBounds(Messages.getString("SimRunSelect_DescCol"), frc).getWidth(); //$NON-NLS-1$
			// A Graphics object from getGraphics must be disposed by the caller.
			g0.dispose();
		}

		int ndx = 0;
		Iterator<String> iter = dialog.fileNames.keySet().iterator();
		// Keys are copied into a list and sorted so that rows follow the name comparator rather
		// than the map's iteration order.
		List<String> names = new ArrayList<>();
		while (iter.hasNext()) {
			names.add(iter.next());
		}
		Collections.sort(names, DataUtil.getNameComparator());
		Iterator<String> iter2 = names.iterator();
		while (iter2.hasNext()) {
			String key = iter2.next();
			data[ndx][0] = key;
			data[ndx][1] = dialog.fileNames.get(key);
			/** Track the widest description text. */
			if (frc != null) {
				// Widens the column estimate to the widest description seen so far, starting from
				// the header's own width.
				double len = dialog.getFont().getStringBounds(dialog.fileNames.get(key), frc).getWidth();
				if (len > width) {
					width = len;
				}
			}
			ndx = ndx + 1;
		}

		FlaggedTableModel tableModel = new FlaggedTableModel(data, headers);
		tableModel.setColumnEditable(false, 0);
		tableModel.setColumnEditable(false, 1);

		dialog.table = new ResultsTable(tableModel);

		TableColumn simRunCol = dialog.table.getColumnModel().getColumn(0);
		simRunCol.setMinWidth(50);
		simRunCol.setMaxWidth(250);
		simRunCol.setPreferredWidth(125);
		TableColumn nameCol = dialog.table.getColumnModel().getColumn(1);
		nameCol.setMinWidth(100);
		nameCol.setMaxWidth(800);
		// Preferred width is the larger of 275 and the rounded-up widest text. For example, 312.4
		// gives 313, and no graphics gives 275; the column's maximum stays 800.
		nameCol.setPreferredWidth(Math.max(275, (int) Math.ceil(width)));
		// With auto-resize off, columns keep these widths and the always-present horizontal
		// scrollbar handles overflow.
		dialog.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		dialog.table.setFont(dialog.getFont());
		dialog.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		dialog.table.setCellSelectionEnabled(false);
		dialog.table.setRowSelectionAllowed(true);
		dialog.table.setSortable(true);
		// The first row is preselected only when rows exist, because addRowSelectionInterval(0, 0)
		// on an empty table throws.
		if (data.length > 0) {
			dialog.table.addRowSelectionInterval(0, 0);
		}
		dialog.table.addMouseListener(selectionListener);
		dialog.table.getSelectionModel().addListSelectionListener(selectionListener);
		JScrollPane scrollPane = new JScrollPane(dialog.table);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
		dialog.okButton = new JButton(Messages.getString("SimRunSelect_Import")); //$NON-NLS-1$
		// Both button listeners receive this initializer and reach the dialog through its field.
		dialog.okButton.addActionListener(new SimRunImportListener(this));
		dialog.cancelButton = new JButton(Messages.getString("SimRunSelect_Cancel")); //$NON-NLS-1$
		dialog.cancelButton.addActionListener(new SimRunCancelListener(this));
		buttonPanel.add(dialog.okButton);
		buttonPanel.add(dialog.cancelButton);
		content.add(message);
		content.add(Box.createVerticalStrut(10));
		content.add(Box.createVerticalGlue());
		content.add(scrollPane);
		content.add(Box.createVerticalStrut(10));
		content.add(buttonPanel);

		dialog.getContentPane().add(content);
		dialog.setLocationRelativeTo(dialog.getParent());
		// Pressing Enter triggers Import.
		dialog.getRootPane().setDefaultButton(dialog.okButton);
		dialog.setModal(true);
		dialog.setVisible(true);
	}

}
