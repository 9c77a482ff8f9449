/*
 * Builds the forecast wizard's whole interface when run: four CardLayout cards named Name, Basin,
 * Meteorology and Miscellaneous, a Back, Next and Cancel button row, and then shows the wizard. It
 * writes the panels, tables, combos and buttons into fields of wizard, which goNext and goBack
 * later work on. The button listeners receive this task and reach the wizard through its wizard
 * field, while parent receives double clicks from both tables. The wizard's project must be set
 * before run, since the name field and both tables read from it.
 */
package hms.gui;

import hms.gui.dsspath.SpacedGridLayout;
import hms.gui.dsspath.TableLayout;
import hms.gui.table.editor.FlaggedTableModel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class WizardInitTask implements Runnable {
	/**
	 * The constructor takes the wizard being filled first and parent second; parent is only used
	 * as the double-click listener of the two tables.
	 */
	final ForecastWizard parent, wizard;
	
	WizardInitTask (ForecastWizard w, ForecastWizard p) {
		wizard = w;
		parent = p;
	}
	
	public void run () {
		wizard.positionDialog();
		wizard.setTitle(hms.Messages.getText("ForeWizNameTitle"));
		
		/*
		 * gui components
		 */
		wizard.contentPane = new Container();
		// The CardLayout is kept on the wizard so it can switch cards by the names passed to
		// contentPane.add below.
		wizard.cardLayout = new CardLayout();
		wizard.contentPane.setLayout(wizard.cardLayout);
		
		// card 1
		wizard.namePanel = new JPanel();
		wizard.namePanel.setLayout(new BorderLayout());
		wizard.namePanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		// Each read-only text area copies the wizard font, a default JLabel's foreground and the
		// wizard background, and wraps at word boundaries, so it reads like a multi-line label;
		// the same setup repeats for every text area below.
		JTextArea text = new JTextArea(hms.Messages.getText("ForeWizNameInfo"));
		text.setEditable(false);
		text.setFont(wizard.getFont());
		// A throwaway JLabel supplies the look-and-feel's label text colour.
		text.setForeground(new JLabel().getForeground());
		text.setBackground(wizard.getBackground());
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		JLabel label = new JLabel(hms.Messages.getText("ForeWizName"));
		label.setFont(wizard.getFont());
		label.setToolTipText(hms.Messages.getText("ForeWizNameTT"));
		// The initial name is one the forecast manager makes unique from an empty base, and it is
		// preselected so typing replaces it; the field width comes from DataFormats.smallBlock.
		wizard.nameField = new hms.gui.dsspath.ValueField(wizard.project.getForecastManager().makeUniqueName(""), hms.model.data.DataFormats.smallBlock.getSize());
		wizard.nameField.selectAll();
		label.setLabelFor(wizard.nameField);
		JPanel panel = new JPanel();
		FlowLayout layout = new FlowLayout(FlowLayout.LEADING);
		panel.setLayout(layout);
		panel.setBorder(BorderFactory.createEmptyBorder(10,10,0,0));
		panel.add(label);
		panel.add(wizard.nameField);
		JTextArea text2 = new JTextArea(hms.Messages.getText("ForeWizNameContinue"));
		text2.setEditable(false);
		text2.setFont(wizard.getFont());
		text2.setForeground(new JLabel().getForeground());
		text2.setBackground(wizard.getBackground());
		text2.setLineWrap(true);
		text2.setWrapStyleWord(true);
		wizard.namePanel.add(text, BorderLayout.NORTH);
		wizard.namePanel.add(panel, BorderLayout.CENTER);
		wizard.namePanel.add(text2, BorderLayout.SOUTH);
		// With CardLayout the string is the card's name, and the first card added is the one shown
		// at start, so the wizard opens on Name.
		wizard.contentPane.add("Name", wizard.namePanel);
		
		// card 2
		wizard.basinPanel = new JPanel();
		wizard.basinPanel.setLayout(new BorderLayout());
		wizard.basinPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		JTextArea basinText = new JTextArea(hms.Messages.getText("ForeWizBasinInfo"));
		basinText.setEditable(false);
		basinText.setFont(wizard.getFont());
		basinText.setForeground(new JLabel().getForeground());
		basinText.setBackground(wizard.getBackground());
		basinText.setLineWrap(true);
		basinText.setWrapStyleWord(true);
		String basinColumns[] = new String[2];
		basinColumns[0] = hms.Messages.getText("ForeWizBasinName");
		basinColumns[1] = hms.Messages.getText("ForeWizBasinDesc");
		// get available basin models
		List list = wizard.project.getBasinProxyList();
		Collections.sort(list, new hms.model.basin.BasinProxyComparator());
		// populate rows
		int i;
		// One row per basin model holds its name and description; an empty list gives a table with
		// no rows and, further down, no preselected row.
		int nvalid = list.size();
		Object rowData[][] = new Object[nvalid][2];
		for (i = 0; i < nvalid; i++) {
			hms.model.basin.BasinModel3 basin = (hms.model.basin.BasinModel3)list.get(i);
			rowData[i][0] = basin.getNameSync();
			rowData[i][1] = basin.getDescriptionSync();
		}
		FlaggedTableModel atm = new FlaggedTableModel (rowData, basinColumns);

		// Both columns are made non-editable, so the table only serves for choosing a row.
		atm.setColumnEditable(false, 0);
		atm.setColumnEditable(false, 1);
		wizard.basinTable = new hms.gui.table.editor.ResultsTable (atm);
		wizard.basinTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		wizard.basinTable.setFont(wizard.getFont());
		// Single whole-row selection lets the table identify exactly one basin model.
		wizard.basinTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		wizard.basinTable.setCellSelectionEnabled(false);
		wizard.basinTable.setRowSelectionAllowed(true);
		wizard.basinTable.setTypeToSearch(true);
		wizard.basinTable.setDoubleClickListener(parent);
		// column model
		TableColumnModel acm = wizard.basinTable.getColumnModel();
		TableColumn name = acm.getColumn(0);
		hms.gui.table.editor.AlignedCellRenderer2 renderer1 = new hms.gui.table.editor.AlignedCellRenderer2();
		renderer1.setHorizontalAlignment(SwingConstants.LEADING);
		name.setCellRenderer(renderer1);
		// The name column may range from 50 to 250 pixels, preferring 110; the description column
		// ranges from 50 to 800, preferring 275.
		name.setMinWidth(50);
		name.setPreferredWidth(110);
		name.setMaxWidth(250);
		TableColumn description = acm.getColumn(1);
		hms.gui.table.editor.AlignedCellRenderer2 renderer2 = new hms.gui.table.editor.AlignedCellRenderer2();
		renderer2.setHorizontalAlignment(SwingConstants.LEADING);
		description.setCellRenderer(renderer2);
		description.setMinWidth(50);
		description.setPreferredWidth(275);
		description.setMaxWidth(800);
		// The first row is preselected only when rows exist, because addRowSelectionInterval(0, 0)
		// on an empty table would point past its end.
		if (wizard.basinTable.getRowCount() > 0)
			wizard.basinTable.addRowSelectionInterval(0, 0);
		// panel
		final JScrollPane basinTableSP = new JScrollPane(wizard.basinTable);
		// The horizontal scroll bar is always shown, while the vertical one appears only when the
		// rows overflow.
		basinTableSP.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		basinTableSP.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		final JPanel basinTablePanel = new JPanel();
		basinTablePanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
		basinTablePanel.setLayout(new BorderLayout());
		basinTablePanel.add(basinTableSP, BorderLayout.CENTER);
		JTextArea text3 = new JTextArea(hms.Messages.getText("ForeWizBasinContinue"));
		text3.setEditable(false);
		text3.setFont(wizard.getFont());
		text3.setForeground(new JLabel().getForeground());
		text3.setBackground(wizard.getBackground());
		text3.setLineWrap(true);
		text3.setWrapStyleWord(true);
		wizard.basinPanel.add(basinText, BorderLayout.NORTH);
		wizard.basinPanel.add(basinTablePanel, BorderLayout.CENTER);
		wizard.basinPanel.add(text3, BorderLayout.SOUTH);
		wizard.contentPane.add("Basin", wizard.basinPanel);
				
		// card 3
		wizard.metPanel = new JPanel();
		wizard.metPanel.setLayout(new BorderLayout());
		wizard.metPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		// MessageFormat fills argument {0} of the ForeWizMetInfo pattern with the fixed string
		// Basin.
		Object args[] = new Object[1];
		args[0] = "Basin";
		String metInfoText = MessageFormat.format(hms.Messages.getText("ForeWizMetInfo"), args);
		// Unlike the other text areas, this one is kept on the wizard as infoArea.
		wizard.infoArea = new JTextArea(metInfoText);
		wizard.infoArea.setEditable(false);
		wizard.infoArea.setFont(wizard.getFont());
		wizard.infoArea.setForeground(new JLabel().getForeground());
		wizard.infoArea.setBackground(wizard.getBackground());
		wizard.infoArea.setLineWrap(true);
		wizard.infoArea.setWrapStyleWord(true);
		String metColumns[] = new String[2];
		metColumns[0] = hms.Messages.getText("ForeWizMetName");
		metColumns[1] = hms.Messages.getText("ForeWizMetDesc");
		// get available met models
		List metList = wizard.project.getMetProxyList();
		// The met list is sorted by its elements' natural order, so they must be Comparable, and
		// each is then cast to MetProxy.
		Collections.sort(metList);
		// populate rows
		nvalid = metList.size();
		Object metData[][] = new Object[nvalid][2];
		for (i = 0; i < nvalid; i++) {
			hms.model.met.MetProxy met = (hms.model.met.MetProxy)metList.get(i);
			metData[i][0] = met.getName();
			metData[i][1] = met.getDescription();
		}
		FlaggedTableModel atm2 = new FlaggedTableModel (metData, metColumns);
		atm2.setColumnEditable(false, 0);
		atm2.setColumnEditable(false, 1);
		wizard.metTable = new hms.gui.table.editor.ResultsTable (atm2);
		// column model
		TableColumnModel acm2 = wizard.metTable.getColumnModel();
		// The met columns use the same renderers and width limits as the basin table, 50 to 250
		// with 110 preferred for the name and 50 to 800 with 275 preferred for the description.
		TableColumn name2 = acm2.getColumn(0);
		hms.gui.table.editor.AlignedCellRenderer2 renderer3 = new hms.gui.table.editor.AlignedCellRenderer2();
		renderer3.setHorizontalAlignment(SwingConstants.LEADING);
		name2.setCellRenderer(renderer3);
		name2.setMinWidth(50);
		name2.setPreferredWidth(110);
		name2.setMaxWidth(250);
		TableColumn description2 = acm2.getColumn(1);
		hms.gui.table.editor.AlignedCellRenderer2 renderer4 = new hms.gui.table.editor.AlignedCellRenderer2();
		renderer4.setHorizontalAlignment(SwingConstants.LEADING);
		description2.setCellRenderer(renderer4);
		description2.setMinWidth(50);
		description2.setPreferredWidth(275);
		description2.setMaxWidth(800);
		wizard.metTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		wizard.metTable.setFont(wizard.getFont());
		wizard.metTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		wizard.metTable.setCellSelectionEnabled(false);
		wizard.metTable.setRowSelectionAllowed(true);
		// As with the basin table, the first row is preselected only when the table is not empty.
		if (wizard.metTable.getRowCount() > 0)
			wizard.metTable.addRowSelectionInterval(0, 0);
		wizard.metTable.setTypeToSearch(true);
		wizard.metTable.setDoubleClickListener(parent);
		
		JScrollPane metTableSP = new JScrollPane(wizard.metTable);
		metTableSP.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		metTableSP.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		JPanel metTablePanel = new JPanel();
		metTablePanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
		metTablePanel.setLayout(new BorderLayout());
		metTablePanel.add(metTableSP, BorderLayout.CENTER);
		JTextArea text4 = new JTextArea(hms.Messages.getText("ForeWizMetContinue"));
		text4.setEditable(false);
		text4.setFont(wizard.getFont());
		text4.setForeground(new JLabel().getForeground());
		text4.setBackground(wizard.getBackground());
		text4.setLineWrap(true);
		text4.setWrapStyleWord(true);
		wizard.metPanel.add(wizard.infoArea, BorderLayout.NORTH);
		wizard.metPanel.add(metTablePanel, BorderLayout.CENTER);
		wizard.metPanel.add(text4, BorderLayout.SOUTH);
		wizard.contentPane.add("Meteorology", wizard.metPanel);
		
		// card 4
		wizard.miscPanel = new JPanel();
		wizard.miscPanel.setLayout(new BorderLayout());
		wizard.miscPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		JTextArea text5 = new JTextArea(hms.Messages.getText("ForeWizMiscInfo"));
		text5.setEditable(false);
		text5.setFont(wizard.getFont());
		text5.setForeground(new JLabel().getForeground());
		text5.setBackground(wizard.getBackground());
		text5.setLineWrap(true);
		text5.setWrapStyleWord(true);
		JLabel timeLabel = new JLabel (hms.Messages.getText("ForeWizMiscTimeInterval_L"));
		timeLabel.setFont(wizard.getFont());
		timeLabel.setToolTipText (hms.Messages.getText("ForeWizMiscTimeInterval_TT"));
		// Swing clamps an X alignment to the range 0 to 1, so 3.0F takes effect as 1.0; the same
		// value is used for every label on this card.
		timeLabel.setAlignmentX(3.0F);
		// Each combo's width comes from DataFormats.mediumBlock, and the matching populate method
		// on the wizard fills it before the next label is built.
		wizard.intervalCombo = new hms.gui.dsspath.ComboBox<>(hms.model.data.DataFormats.mediumBlock.getSize());
		wizard.populateIntervalCombo();
		JLabel lossLabel = new JLabel(hms.Messages.getText("ForeWiz_LossConfig_L"));
		lossLabel.setFont(wizard.getFont());
		lossLabel.setToolTipText(hms.Messages.getText("ForeWiz_LossConfig_TT"));
		lossLabel.setAlignmentX(3.0F);
		wizard.lossCombo = new hms.gui.dsspath.ComboBox<>(hms.model.data.DataFormats.mediumBlock.getSize());
		wizard.populateLossCombo();
		JLabel transformLabel = new JLabel(hms.Messages.getText("ForeWiz_TransformConfig_L"));
		transformLabel.setFont(wizard.getFont());
		transformLabel.setToolTipText(hms.Messages.getText("ForeWiz_TransformConfig_TT"));
		transformLabel.setAlignmentX(3.0F);
		wizard.transformCombo = new hms.gui.dsspath.ComboBox<>(hms.model.data.DataFormats.mediumBlock.getSize());
		wizard.populateTransformCombo();
		JLabel baseflowLabel = new JLabel(hms.Messages.getText("ForeWiz_BaseflowConfig_L"));
		baseflowLabel.setFont(wizard.getFont());
		baseflowLabel.setToolTipText(hms.Messages.getText("ForeWiz_BaseflowConfig_TT"));
		baseflowLabel.setAlignmentX(3.0F);
		wizard.baseflowCombo = new hms.gui.dsspath.ComboBox<>(hms.model.data.DataFormats.mediumBlock.getSize());
		wizard.populateBaseflowCombo();
		JLabel routingLabel = new JLabel(hms.Messages.getText("ForeWiz_RoutingConfig_L"));
		routingLabel.setFont(wizard.getFont());
		routingLabel.setToolTipText(hms.Messages.getText("ForeWiz_RoutingConfig_TT"));
		routingLabel.setAlignmentX(3.0F);
		wizard.routingCombo = new hms.gui.dsspath.ComboBox<>(hms.model.data.DataFormats.mediumBlock.getSize());
		wizard.populateRoutingCombo();
		JLabel snowLabel = new JLabel(hms.Messages.getText("ForeWiz_SnowConfig_L"));
		snowLabel.setFont(wizard.getFont());
		snowLabel.setToolTipText(hms.Messages.getText("ForeWiz_SnowConfig_TT"));
		snowLabel.setAlignmentX(3.0F);
		wizard.snowCombo = new hms.gui.dsspath.ComboBox<>(hms.model.data.DataFormats.mediumBlock.getSize());
		wizard.populateSnowCombo();
		JPanel miscPanel = new JPanel();
		// The six rows by three columns match the 18 components added below, which come in triples
		// of label, combo and hidden spacer, in the order interval, loss, transform, baseflow,
		// routing, snow.
		TableLayout miscLayout = new TableLayout(6, 3, TableLayout.LEFT, TableLayout.FILL, 3, 0);
		miscLayout.setColumnScale(0, 0.75D);
		miscLayout.setColumnScale(1, 0.5D);
		miscLayout.setColumnScale(2, 1.0D);
		miscLayout.setColumnAlignment(0, TableLayout.TOP);
		miscLayout.setColumnAlignment(1, TableLayout.BOTTOM);
		miscLayout.setColumnAlignment(2, TableLayout.LEFT);
		miscLayout.setRowAlignment(0, TableLayout.FILL);
		miscLayout.setRowAlignment(1, TableLayout.FILL);
		miscLayout.setRowAlignment(2, TableLayout.FILL);
		miscLayout.setRowAlignment(3, TableLayout.FILL);
		miscLayout.setRowAlignment(4, TableLayout.FILL);
		miscLayout.setRowAlignment(5, TableLayout.FILL);
		miscLayout.setMargins(10, 10, 0, 0);
		miscLayout.setHorizontalGap(2);
		miscLayout.setVerticalGap(4);
		miscLayout.setCellAlignment(0, 0, TableLayout.CENTER);
		miscLayout.setCellAlignment(1, 0, TableLayout.CENTER);
		miscLayout.setCellAlignment(2, 0, TableLayout.CENTER);
		miscLayout.setCellAlignment(3, 0, TableLayout.CENTER);
		miscLayout.setCellAlignment(4, 0, TableLayout.CENTER);
		miscLayout.setCellAlignment(5, 0, TableLayout.CENTER);
		miscLayout.setCellHorizontalAlignment(0, 0, TableLayout.CENTER);
		miscLayout.setCellVerticalAlignment(0, 0, TableLayout.CENTER);
		// Only column 1, which holds the combos, gets a nonzero weight.
		miscLayout.setColumnWeight(0, 0.0D);
		miscLayout.setColumnWeight(1, 1.0D);
		miscLayout.setColumnWeight(2, 0.0D);
		miscPanel.setLayout(miscLayout);
		miscPanel.add(timeLabel);
		miscPanel.add(wizard.intervalCombo);
		// Each row's third cell holds an invisible button with a preferred size of 120 by 2, so
		// every triple fills a full row of the grid.
		JButton spacer = new JButton();
		spacer.setPreferredSize(new Dimension(120, 2));
		spacer.setVisible(false);
		miscPanel.add(spacer);
		miscPanel.add(lossLabel);
		miscPanel.add(wizard.lossCombo);
		JButton spacer2 = new JButton();
		spacer2.setPreferredSize(new Dimension(120, 2));
		spacer2.setVisible(false);
		miscPanel.add(spacer2);
		miscPanel.add(transformLabel);
		miscPanel.add(wizard.transformCombo);
		JButton spacer3 = new JButton();
		spacer3.setPreferredSize(new Dimension(120, 2));
		spacer3.setVisible(false);
		miscPanel.add(spacer3);
		miscPanel.add(baseflowLabel);
		miscPanel.add(wizard.baseflowCombo);
		JButton spacer4 = new JButton();
		spacer4.setPreferredSize(new Dimension(120, 2));
		spacer4.setVisible(false);
		miscPanel.add(spacer4);
		miscPanel.add(routingLabel);
		miscPanel.add(wizard.routingCombo);
		JButton spacer5 = new JButton();
		spacer5.setPreferredSize(new Dimension(120, 2));
		spacer5.setVisible(false);
		miscPanel.add(spacer5);
		miscPanel.add(snowLabel);
		miscPanel.add(wizard.snowCombo);
		JTextArea text7 = new JTextArea(hms.Messages.getText("ForeWizMiscEnd"));
		text7.setEditable(false);
		text7.setFont(wizard.getFont());
		text7.setForeground(new JLabel().getForeground());
		text7.setBackground(wizard.getBackground());
		text7.setLineWrap(true);
		text7.setWrapStyleWord(true);
		wizard.miscPanel.add(text5, BorderLayout.NORTH);
		wizard.miscPanel.add(miscPanel, BorderLayout.CENTER);
		wizard.miscPanel.add(text7, BorderLayout.SOUTH);
		wizard.contentPane.add("Miscellaneous", wizard.miscPanel);
		
		// button row
		wizard.backButton = new JButton(hms.Messages.getText("ForeWizBack"));
		wizard.backButton.setFont(wizard.getFont());
		wizard.backButton.setToolTipText(hms.Messages.getText("ForeWizBackTT"));
		// The listeners get this task rather than the wizard and read its wizard field when
		// clicked.
		wizard.backButton.addActionListener(new BackButtonListener(this));
		wizard.nextButton = new JButton(hms.Messages.getText("ForeWizNext"));
		wizard.nextButton.setFont(wizard.getFont());
		wizard.nextButton.setToolTipText(hms.Messages.getText("ForeWizNextTT"));
		wizard.nextButton.addActionListener(new NextButtonListener(this));
		JButton cancelButton = new JButton(hms.Messages.getText("ForeWizCancel"));
		cancelButton.setFont(wizard.getFont());
		cancelButton.setToolTipText(hms.Messages.getText("ForeWizCancelTT"));
		cancelButton.addActionListener(new CancelButtonListener6(this));
		// Back starts disabled and step at 0, matching the Name card that CardLayout shows first.
		wizard.backButton.setEnabled(false);
		wizard.step = 0;
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(9, 9, 9, 0));
		// The button panel is a three-by-one grid with one button per cell, each Rectangle giving
		// the cell's column, row, width and height.
		SpacedGridLayout buttonLayout = new SpacedGridLayout(new Dimension (3,1),4,0);
		buttonPanel.setLayout(buttonLayout);
		buttonPanel.add(wizard.backButton, new Rectangle(0,0,1,1));
		buttonPanel.add(wizard.nextButton, new Rectangle(1,0,1,1));
		buttonPanel.add(cancelButton, new Rectangle(2,0,1,1));
		
		JPanel pane = new JPanel();
		// In the outer three-by-six grid the cards take the top five rows across all columns and
		// the button panel takes the last row.
		SpacedGridLayout sgl = new SpacedGridLayout (new Dimension(3,6), 2, 4);
		pane.setLayout(sgl);
		pane.add(wizard.contentPane, new Rectangle(0,0,3,5));
		pane.add(buttonPanel, new Rectangle(0,5,3,1));
		
		wizard.getContentPane().add(pane);
		// The wizard is made visible only after every card, table and button has been created and
		// stored on it.
		wizard.setVisible(true);
	}
}
