package hms.gui.basin;

import hec.heclib.util.HecDouble;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComboBoxEditor;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.HeaderRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.model.met.gridded.MetParameters;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * HMR 52 Properties Panel GUI Class.
 */
public class Hmr52Panel extends BasePanel implements Editable {

	protected MetModel metStation;
	protected MetParameters metParams;

	protected JLabel nameLabel;
	protected ValueField xCoordField;
	protected ValueField yCoordField;
	protected ValueField preferredOrientationField;
	protected ValueField stormOrientationField;
	protected ComboBox<String> depthOrderCombo;
	protected ValueField ratioField;
	protected ValueField stormAreaField;
	protected ResultsTable curveTable;
	protected JScrollPane curveScrollPane;
	private MetNameListener stationWatcher;
	private ParamsWatcher paramsWatcher;
	private PanelDataListener dataWatcher;

	/**
	 * Creates the properties panel for an HMR 52 met model
	 */
	public Hmr52Panel(MetModel met) {
		super();

		//=========
		//Store met model
		//
		metStation = met;

		//=========
		//Store params
		//
		metParams = (MetParameters)metStation.getParameters();

		//=========
		//Set up watchers
		//
		paramsWatcher = new ParamsWatcher(this, this, metParams);
		stationWatcher = new MetNameListener(this, metStation);

		//=========
		//Set up a watcher for the paired data to update combo box(es)
		//
		dataWatcher = new PanelDataListener(this, this, ProjectDataRegistry.getPairedDataContainer());

		//=========
		//Create entry fields
		//
		buildGui();
	}

	/**
	 * Indicates if changes have been made to the HMR 52 met parameters
	 */
	@Override
	public boolean needsSave(NodeType type) {

		// The cast relies on the curve table always being built on a CachedTableModel in buildGui.
		CachedTableModel model = (CachedTableModel)curveTable.getModel();

		// Only meteorological nodes are compared; any other node type reports no changes.
		if (type.equals(NodeType.MET)) {

			if (   xCoordField.isModified()
				|| yCoordField.isModified()
				|| preferredOrientationField.isModified()
				|| stormOrientationField.isModified()
				|| depthOrderCombo.isModified()
				|| ratioField.isModified()
				|| stormAreaField.isModified()
				|| model.hasChangedCells()
			   )     return true;

		} //if this is for a meteorological node

		return false;

	} //hasChanges

	/**
	 * Release the held resources prior to the panel being garbage collected
	 */
	@Override
	public void dispose() {

		// Each watcher is nulled after release so a second call, or a later applyChanges, does not
		// release it again.
		if (stationWatcher != null) {
			stationWatcher.detach();
			stationWatcher = null;
		}
		if (paramsWatcher != null) {
			paramsWatcher.release();
			paramsWatcher = null;
		}
		if (dataWatcher != null) {
			dataWatcher.refresh();
			dataWatcher = null;
		}

		metStation = null;
		metParams = null;

		// The panel is marked as disposed after its references are cleared, so it is not used
		// again once released.
		disposed = true;

	} //release

	/**
	 * Sets up the GUI
	 */
	public void buildGui() {

		//=========
		//Create name field (will never change so are using JLabels)
		//
		Font font = getFont();
		Font bold = new Font(font.getName(), Font.BOLD, font.getSize());

		String name = Messages.getString("Met_Name_L");

		JLabel label = new JLabel(name);
		label.setHorizontalTextPosition(SwingConstants.RIGHT);
		label.setToolTipText(Messages.getString("Met_Name_TT"));
		label.setFont(bold);

		nameLabel = new JLabel(metStation.name());
		nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
		nameLabel.setFont(bold);

		//=========
		//Create x coordinate entry field
		//
		String xCoordName = Messages.getString("HMR52_XCoord_L") + ":";

		FormLabel xCoordLabel = new FormLabel(xCoordName, true);
		xCoordLabel.setToolTipText(Messages.getString("HMR52_XCoord_TT"));

		if (metParams.getXCoordinate().hasValue()) xCoordField = new ValueField(metParams.getXCoordinate().toString(),
																												DataFormats.DateTextFilter.create());
		else xCoordField = new ValueField("", DataFormats.DateTextFilter.create());

		//=========
		//Create y coordinate entry field
		//
		String yCoordName = Messages.getString("HMR52_YCoord_L") + ":";

		FormLabel yCoordLabel = new FormLabel(yCoordName, true);
		yCoordLabel.setToolTipText(Messages.getString("HMR52_YCoord_TT"));

		if (metParams.getYCoordinate().hasValue()) yCoordField = new ValueField(metParams.getYCoordinate().toString(), DataFormats.DateTextFilter.create());
		else yCoordField = new ValueField("", DataFormats.DateTextFilter.create());

		//=========
		//Create orientation entry field
		//
		String orientationName = Messages.getString("HMR52_PreferredOrientation_L") + " (DEG)";

		FormLabel orientationLabel = new FormLabel(orientationName, true);
		orientationLabel.setToolTipText(Messages.getString("HMR52_PreferredOrientation_TT"));

		if (metParams.getPreferredOrientation().hasValue()) preferredOrientationField = new ValueField(metParams.getPreferredOrientation().toString(),
																														DataFormats.DateTextFilter.create());
		else preferredOrientationField = new ValueField("", DataFormats.DateTextFilter.create());

		//=========
		//Create standard storm orientation entry field
		//
		String stormName = Messages.getString("HMR52_StormOrientation_L") + " (DEG)";

		FormLabel stormLabel = new FormLabel(stormName, true);
		stormLabel.setToolTipText(Messages.getString("HMR52_StormOrientation_TT"));

		if (metParams.getStormOrientation().hasValue()) stormOrientationField = new ValueField(metParams.getStormOrientation().toString(),
																																	DataFormats.DateTextFilter.create());
		else stormOrientationField = new ValueField("", DataFormats.DateTextFilter.create());

		//=========
		//Create depth order combo box
		//
		String dOrdername = Messages.getString("HMR52_DepthOrder_L");

		FormLabel dOrderLabel = new FormLabel(dOrdername, true);
		dOrderLabel.setToolTipText(Messages.getString("HMR52_DepthOrder_TT"));

		// Item order sets the combo order: 24 to 60 in steps of 6, matching the step used in
		// selectDepthOrder.
		Vector dOrderopt = depthOrderOptions();

		depthOrderCombo = new ComboBox<String>(DataFormats.DateFormat.create());

		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>(dOrderopt);
		depthOrderCombo.setModel(model);

		//Show the stored depth order
		selectDepthOrder(true);

		//=========
		//Create ratio entry field
		//
		String ratioName = Messages.getString("HMR52_Ratio1to6_L") + ":";

		FormLabel ratioLabel = new FormLabel(ratioName, true);
		ratioLabel.setToolTipText(Messages.getString("HMR52_Ratio1to6_TT"));

		if (metParams.getRatio().hasValue()) ratioField = new ValueField(metParams.getRatio().toString(),
																												DataFormats.DateTextFilter.create());
		else ratioField = new ValueField("", DataFormats.DateTextFilter.create());

		//=========
		//Create storm area entry field
		//
		String areaName = Messages.getString("HMR52_StormArea_L") + " (" + metParams.getStormArea().getUnitsLabel() +")";

		FormLabel areaLabel = new FormLabel(areaName, true);
		areaLabel.setToolTipText(Messages.getString("HMR52_StormArea_TT"));

		if (metParams.getStormArea().hasValue()) stormAreaField = new ValueField(metParams.getStormArea().toString(),
																													 DataFormats.DateTextFilter.create());
		else stormAreaField = new ValueField("", DataFormats.DateTextFilter.create());

		//=========
		//Set up table layout
		//
		TableLayout hmr52Layout = new TableLayout(8, 2);

		hmr52Layout.setColumnFraction(0, 0.75);
		hmr52Layout.setColumnFraction(1, 0.50);

		hmr52Layout.setColumnMode(0, TableLayout.COLUMN_FIXED);
		hmr52Layout.setColumnMode(1, TableLayout.COLUMN_STRETCH);
		hmr52Layout.setRowMode(0, TableLayout.ROW_PREFERRED);
		hmr52Layout.setRowMode(1, TableLayout.ROW_PREFERRED);
		hmr52Layout.setRowMode(2, TableLayout.ROW_PREFERRED);
		hmr52Layout.setRowMode(3, TableLayout.ROW_PREFERRED);
		hmr52Layout.setRowMode(4, TableLayout.ROW_PREFERRED);
		hmr52Layout.setRowMode(5, TableLayout.ROW_PREFERRED);
		hmr52Layout.setRowMode(6, TableLayout.ROW_PREFERRED);
		hmr52Layout.setRowMode(7, TableLayout.ROW_PREFERRED);

		hmr52Layout.setInsets(12, 4, 4, 4);

		hmr52Layout.setHorizontalGap(2);
		hmr52Layout.setVerticalGap(4);
		hmr52Layout.setCellFill(0, 0, TableLayout.CELL_FILL);
		hmr52Layout.setCellFill(1, 0, TableLayout.CELL_FILL);
		hmr52Layout.setCellFill(2, 0, TableLayout.CELL_FILL);
		hmr52Layout.setCellFill(3, 0, TableLayout.CELL_FILL);
		hmr52Layout.setCellFill(4, 0, TableLayout.CELL_FILL);
		hmr52Layout.setCellFill(5, 0, TableLayout.CELL_FILL);
		hmr52Layout.setCellFill(6, 0, TableLayout.CELL_FILL);
		hmr52Layout.setCellFill(7, 0, TableLayout.CELL_FILL);
		hmr52Layout.setCellAlignment(0, 0, TableLayout.CELL_FILL);

		hmr52Layout.setColumnWeight(0, 0.0);
		hmr52Layout.setColumnWeight(1, 1.0);

		//=========
		//Assemble upper panel
		//
		JPanel upperPanel = new JPanel();
		upperPanel.setLayout(hmr52Layout);

		upperPanel.add(label);
		upperPanel.add(nameLabel);
		upperPanel.add(xCoordLabel);
		upperPanel.add(xCoordField);
		upperPanel.add(yCoordLabel);
		upperPanel.add(yCoordField);
		upperPanel.add(orientationLabel);
		upperPanel.add(preferredOrientationField);
		upperPanel.add(stormLabel);
		upperPanel.add(stormOrientationField);
		upperPanel.add(dOrderLabel);
		upperPanel.add(depthOrderCombo);
		upperPanel.add(ratioLabel);
		upperPanel.add(ratioField);
		upperPanel.add(areaLabel);
		upperPanel.add(stormAreaField);

		// Only the text fields are switched; the depth order combo and the table follow the save
		// permission through configureEditing or not at all.
		updateEnabledState();

		//=========
		//Create curve table
		//
		CachedTableModel model_curveT = new CachedTableModel(curveTableData(), curveHeaders());
		curveTable = new ResultsTable(model_curveT);

		configureRenderers(curveTable);
		configureColumns(curveTable);
		configureEditing(curveTable);

		//Refresh all rows that have paired data names
		//(Just in case have opened Precip table and added or changed names)
		updatePrecipCell(10.);
		updatePrecipCell(200.);
		updatePrecipCell(1000.);
		updatePrecipCell(5000.);
		updatePrecipCell(10000.);
		updatePrecipCell(20000.);

		curveScrollPane = new JScrollPane(curveTable);
		curveScrollPane.setMinimumSize(new Dimension(80, 80));
		curveScrollPane.setPreferredSize(new Dimension(160, 120));
		curveScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		curveScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);


		//=========
		//Assemble top-level panel
		//
		setLayout(new BorderLayout());

		add(upperPanel, BorderLayout.NORTH);
		add(curveScrollPane, BorderLayout.CENTER);

	} //buildGui

	/**
	 * Enables/disables gui components based on the permissions available
	 */
	private void updateEnabledState() {

		if (metStation.savePermitted()) {
			xCoordField.setEnabled(true);
			yCoordField.setEnabled(true);
			preferredOrientationField.setEnabled(true);
			stormOrientationField.setEnabled(true);
			ratioField.setEnabled(true);
			stormAreaField.setEnabled(true);
		} //if edit permitted
		else {
			xCoordField.setEnabled(false);
			yCoordField.setEnabled(false);
			preferredOrientationField.setEnabled(false);
			stormOrientationField.setEnabled(false);
			ratioField.setEnabled(false);
			stormAreaField.setEnabled(false);
		} //disable otherwise

	} //updateEnabledState

	/**
	 * Returns the choices for depth order
	 */
	private Vector<String> depthOrderOptions() {

		Vector<String> result = new Vector<String>();

		result.add(Messages.getString("HMR52_DepthOrder_24"));
		result.add(Messages.getString("HMR52_DepthOrder_30"));
		result.add(Messages.getString("HMR52_DepthOrder_36"));
		result.add(Messages.getString("HMR52_DepthOrder_42"));
		result.add(Messages.getString("HMR52_DepthOrder_48"));
		result.add(Messages.getString("HMR52_DepthOrder_54"));
		result.add(Messages.getString("HMR52_DepthOrder_60"));

		return result;

	} //depthOrderOptions

	/**
	 * Returns appropriate headers for the curve table
	 */
	protected String[] curveHeaders() {

		String[] headers = new String[2];

		//=========
		//Left header depends on the unit system
		//
		if (metParams.getUnitSystem() == 1) {
			headers[0] = Messages.getString("HMR52_CurveTable_LeftHeader_US");
		} //for US Units
		else headers[0] = Messages.getString("HMR52_CurveTable_LeftHeader_SI");

		//=========
		//Right header
		//
		headers[1] = Messages.getString("HMR52_CurveTable_RightHeader");

		//=========
		//Pass back
		//
		return headers;

	} //curveHeaders

	/**
	 * Returns appropriate data for the curve table
	 */
	protected Object[][] curveTableData() {

		Object[][] data = new Object[6][2];

		//=========
		//Row labels (depend on the unit system)
		//
		if (metParams.getUnitSystem() == 1) {
			data[0][0] = Messages.getString("HMR52_CurveTable_LeftColumn10_US");
			data[1][0] = Messages.getString("HMR52_CurveTable_LeftColumn200_US");
			data[2][0] = Messages.getString("HMR52_CurveTable_LeftColumn1000_US");
			data[3][0] = Messages.getString("HMR52_CurveTable_LeftColumn5000_US");
			data[4][0] = Messages.getString("HMR52_CurveTable_LeftColumn10000_US");
			data[5][0] = Messages.getString("HMR52_CurveTable_LeftColumn20000_US");
		} //for US Units
		else {
			data[0][0] = Messages.getString("HMR52_CurveTable_LeftColumn10_SI");
			data[1][0] = Messages.getString("HMR52_CurveTable_LeftColumn200_SI");
			data[2][0] = Messages.getString("HMR52_CurveTable_LeftColumn1000_SI");
			data[3][0] = Messages.getString("HMR52_CurveTable_LeftColumn5000_SI");
			data[4][0] = Messages.getString("HMR52_CurveTable_LeftColumn10000_SI");
			data[5][0] = Messages.getString("HMR52_CurveTable_LeftColumn20000_SI");
		}

		//=========
		//Paired data names
		//
		String name = metParams.getDurationPrecipName(10.0);
		// A missing or empty stored name is shown as "None" so every cell holds one of the combo
		// items.
		if (name == null || name.length() < 1) name = Messages.getString("HMR52_DurPrecip_None");
		data[0][1] = name;

		name = metParams.getDurationPrecipName(200.0);
		if (name == null || name.length() < 1) name = Messages.getString("HMR52_DurPrecip_None");
		data[1][1] = name;

		name = metParams.getDurationPrecipName(1000.0);
		if (name == null || name.length() < 1) name = Messages.getString("HMR52_DurPrecip_None");
		data[2][1] = name;

		name = metParams.getDurationPrecipName(5000.0);
		if (name == null || name.length() < 1) name = Messages.getString("HMR52_DurPrecip_None");
		data[3][1] = name;

		name = metParams.getDurationPrecipName(10000.0);
		if (name == null || name.length() < 1) name = Messages.getString("HMR52_DurPrecip_None");
		data[4][1] = name;

		name = metParams.getDurationPrecipName(20000.0);
		if (name == null || name.length() < 1) name = Messages.getString("HMR52_DurPrecip_None");
		data[5][1] = name;

		return data;

	} //curveTableData

	/**
	 * Updates the drop-down for available duration precip tables
	 */
	protected void refreshPrecipOptions() {

		//=========
		//Get updated values
		//
		Vector<String> items = durationPrecipNames();
		Collections.sort(items, DataUtil.getCollator());
		// "None" is inserted after sorting so it always stays first, matching the list built in
		// configureRenderers.
		items.add(0, Messages.getString("HMR52_DurPrecip_None"));

		//=========
		//Create a task to put whole range back in
		//
		SwingUtilities.invokeLater(new RefreshPrecipTask(this, items));

	} //refreshPrecipOptions

	/**
	 * Retrieves an up-to-date list of the names of all duration precipitation paired data
	 */
	private Vector<String> durationPrecipNames() {

		Vector<String> result = new Vector<String>();

		List precipData = ProjectDataRegistry.getDataList(PairedDataType.DURATION_PRECIP);

		for (int i = 0; i < precipData.size(); i++) {
			result.add(((PairedData) precipData.get(i)).getName());
		} //for all duration precipitation data

		return result;

	} //durationPrecipNames

	/**
	 * Configures columns in the curve table
	 */
	protected void configureColumns(ResultsTable table) {

		// Column 0 holds the fixed duration labels and serves as the row key.
		table.setFixedColumns(0);

		//=========
		//Update col widths - to suit
		//
		TableColumnModel tcm = table.getColumnModel();

		TableColumn col = tcm.getColumn(0);
		col.setMinWidth(40);
		col.setPreferredWidth(80);
		col.setMaxWidth(300);

		col = tcm.getColumn(1);
		col.setMinWidth(40);
		col.setPreferredWidth(80);
		col.setMaxWidth(300);

		table.setAutoResizeMode(ResultsTable.AUTO_RESIZE_ALL_COLUMNS);

	} //configureColumns

	/**
	 * Configure the renderers for each of the columns in the table
	 */
	protected void configureRenderers(ResultsTable table) {

		TableColumnModel tcm = table.getColumnModel();

		//=========
		//First column is left justified string
		//
		TableColumn c = tcm.getColumn(0);

		AlignedCellRenderer cr0 = new AlignedCellRenderer();
		cr0.setHorizontalAlignment(SwingConstants.LEADING);
		cr0.setEditableOnly(true);
		c.setCellRenderer(cr0);
		c.setHeaderRenderer(new HeaderRenderer());

		//=========
		//Set up its editor as an editable text field
		//
		AlignedTextField at = new AlignedTextField();
		c.setCellEditor(new ComponentCellEditor(at));

		//=========
		//Second column is right justified string
		//
		c = tcm.getColumn(1);

		AlignedCellRenderer cr1 = new AlignedCellRenderer();
		cr1.setHorizontalAlignment(SwingConstants.TRAILING);
		cr1.setEditableOnly(true);
		c.setCellRenderer(cr1);
		c.setHeaderRenderer(new HeaderRenderer());

		//=========
		//Set up its editor as a comboBox.
		//
		Vector<String> items = durationPrecipNames();
		Collections.sort(items, DataUtil.getCollator());
		// The editor list has to match the one built by refreshPrecipOptions, with "None" first
		// and the names sorted by the collator.
		items.add(0, Messages.getString("HMR52_DurPrecip_None"));

		ComboBoxEditor comboBox = new ComboBoxEditor<String>();
		comboBox.setModel(new DefaultComboBoxModel<String>(items));
		c.setCellEditor(new ComponentCellEditor(comboBox));

	} //configureRenderers

	/**
	 * Configure editing of the curve table
	 * Only the second column is editable, and only when saving is permitted
	 */
	protected void configureEditing(ResultsTable table) {

		if (metStation.savePermitted()) {

			//=========
			//Making table 'partially' (fifty-fifty) editable
			//
			table.setCellSelectionEnabled(true);

			CachedTableModel model = (CachedTableModel)table.getModel();

			// Column 0 is never editable; only the paired data name column can change, and cut,
			// paste and insert stay off so rows cannot be added or removed.
			model.setColumnEditable(false, 0);
			model.setColumnEditable(true, 1);

			table.setPopupEnabled(false);  //Cut
			table.setPopupEnabled(false);  //Paste
			table.setInsertEnabled(false);  //Insert

		} //configured for editable table
		else  {

			//=========
			//Making the table read-only
			//
			table.setCellSelectionEnabled(true);

			CachedTableModel model = (CachedTableModel)table.getModel();

			model.setColumnEditable(false, 0);
			model.setColumnEditable(false, 1);

			table.setPopupEnabled(false);  //Cut
			table.setPopupEnabled(false);  //Paste
			table.setInsertEnabled(false);  //Insert

		} //disable for non-editable table

	} //configureEditing

	/**
	 * Applies the changes, notifies the model of them, and returns the result
	 */
	@Override
	public boolean apply() {

		//=========
		//If have changes, need to remove watchers to prevent loop
		//
		if (paramsWatcher != null) {
			// The params watcher is dropped before writing so each setter below does not fire a
			// watcher callback that reloads the fields mid-apply; it is recreated after all values
			// are written.
			paramsWatcher.release();
			paramsWatcher = null;
		} //if had one

		//=========
		//For each of the string entries, apply
		//
		int xCoordError = metParams.setXCoordinate(xCoordField.getText());

		int yCoordError = metParams.setYCoordinate(yCoordField.getText());

		int standardRatioError = metParams.setRatio(ratioField.getText());

		int preferredOriError = metParams.setPreferredOrientation(preferredOrientationField.getText());

		int standardOriError = metParams.setStormOrientation(stormOrientationField.getText());

		int areaError = metParams.setStormArea(stormAreaField.getText());

		//=========
		//Apply depth order, let default to 36
		//
		String selected = (String)depthOrderCombo.getSelectedItem();
		// Any selection that matches none of the labels is saved as 36; the chain compares against
		// the same message strings used to fill the combo, so relabelling one list without the
		// other silently saves 36.
		int order = 36;
		if (selected.compareTo(Messages.getString("HMR52_DepthOrder_24")) == 0) order = 24;
		else if (selected.compareTo(Messages.getString("HMR52_DepthOrder_30")) == 0) order = 30;
		else if (selected.compareTo(Messages.getString("HMR52_DepthOrder_36")) == 0) order = 36;
		else if (selected.compareTo(Messages.getString("HMR52_DepthOrder_42")) == 0) order = 42;
		else if (selected.compareTo(Messages.getString("HMR52_DepthOrder_48")) == 0) order = 48;
		else if (selected.compareTo(Messages.getString("HMR52_DepthOrder_54")) == 0) order = 54;
		else if (selected.compareTo(Messages.getString("HMR52_DepthOrder_60")) == 0) order = 60;
		int depthOrderError = metParams.setDepthOrder(new HecDouble(order));

		//=========
		//Apply duration precipitation
		//
		curveTable.commitEdit(true); //Make sure any editor still open gets stored

		CachedTableModel model = (CachedTableModel)curveTable.getModel();

		// Rows 0 to 5 must stay in the same order as the durations 10, 200, 1000, 5000, 10000 and
		// 20000 used in curveTableData and updatePrecipCell.
		int row = 0;
		double duration = 10.;
		String name = (String)model.getValueAt(row, 1);
		// The "None" label is stored as an empty name, the same form curveTableData and
		// refreshPrecip turn back into "None".
		if (name.compareTo(Messages.getString("HMR52_DurPrecip_None")) != 0) {
			metParams.setDurationPrecipName(duration, name);
		} //If not none
		else metParams.setDurationPrecipName(duration, "");

		row = 1;
		duration = 200.;
		name = (String)model.getValueAt(row, 1);
		if (name.compareTo(Messages.getString("HMR52_DurPrecip_None")) != 0) {
			metParams.setDurationPrecipName(duration, name);
		} //If not none
		else metParams.setDurationPrecipName(duration, "");

		row = 2;
		duration = 1000.;
		name = (String)model.getValueAt(row, 1);
		if (name.compareTo(Messages.getString("HMR52_DurPrecip_None")) != 0) {
			metParams.setDurationPrecipName(duration, name);
		} //If not none
		else metParams.setDurationPrecipName(duration, "");

		row = 3;
		duration = 5000.;
		name = (String)model.getValueAt(row, 1);
		if (name.compareTo(Messages.getString("HMR52_DurPrecip_None")) != 0) {
			metParams.setDurationPrecipName(duration, name);
		} //If not none
		else metParams.setDurationPrecipName(duration, "");

		row = 4;
		duration = 10000.;
		name = (String)model.getValueAt(row, 1);
		if (name.compareTo(Messages.getString("HMR52_DurPrecip_None")) != 0) {
			metParams.setDurationPrecipName(duration, name);
		} //If not none
		else metParams.setDurationPrecipName(duration, "");

		row = 5;
		duration = 20000.;
		name = (String)model.getValueAt(row, 1);
		if (name.compareTo(Messages.getString("HMR52_DurPrecip_None")) != 0) {
			metParams.setDurationPrecipName(duration, name);
		} //If not none
		else metParams.setDurationPrecipName(duration, "");

		//=========
		//Recreate watchers
		//
		paramsWatcher = new ParamsWatcher(this, this, metParams);

		//=========
		//Successful only if every value was accepted
		//
		if (   xCoordError == 0
			&& yCoordError == 0
			&& standardRatioError == 0
			&& preferredOriError == 0
			&& standardOriError == 0
			&& areaError == 0
			&& depthOrderError == 0
	       ) return true;
		else return false;

	} //applyChanges

	/**
	 * Sets the status bar labels for the panel back to initial content
	 */
	@Override
	public void setText(String status) {

		// Status labels are updated on the event thread so this can be called from any thread.
		SwingUtilities.invokeLater(new TextFieldSetter(this, status));

	} //showStatus()

	/**
	 * Updates GUI with stored HMR 52 met parameters
	 */
	@Override
	public void reload() {

		refreshXCoord();
		refreshYCoord();
		refreshStormArea();
		refreshPreferredOrientation();
		refreshStormOrientation();
		// Passing false queues the combo update on the event thread like the other refreshes,
		// instead of setting it directly.
		selectDepthOrder(false);
		refreshRatio();
		refreshPrecip(10.);
		refreshPrecip(200.);
		refreshPrecip(1000.);
		refreshPrecip(5000.);
		refreshPrecip(10000.);
		refreshPrecip(20000.);

	} //reload

	/**
	 * Verifies that the table model value of a duration precip name is in the
	 * combo box of available. If a table value is NOT in the combo box, table is
	 * set with None
	 */
	void updatePrecipCell(double inDuration) {

		CachedTableModel model = (CachedTableModel)curveTable.getModel();

		//=========
		//Extract the table model value
		//
		String name = "";
		// Durations are matched exactly against the six row values; any other value leaves name
		// empty, which matches no combo item and changes nothing.
		if (inDuration == 10.) {
			name = (String)model.getValueAt(0, 1);
		}
		else if (inDuration == 200.) {
			name = (String)model.getValueAt(1, 1);
		}
		else if (inDuration == 1000.) {
			name = (String)model.getValueAt(2, 1);
		}
		else if (inDuration == 5000.) {
			name = (String)model.getValueAt(3, 1);
		}
		else if (inDuration == 10000.) {
			name = (String)model.getValueAt(4, 1);
		}
		else if (inDuration == 20000.) {
			name = (String)model.getValueAt(5, 1);
		}

		// "None" is always the first combo item, so it needs no lookup.
		if (name.compareTo(Messages.getString("HMR52_DurPrecip_None")) == 0) return;

		//=========
		//See if it is contained in the combo Box list
		//
		TableColumnModel tcm = curveTable.getColumnModel();
		TableColumn col = tcm.getColumn(1);
		ComponentCellEditor cce = (ComponentCellEditor)col.getCellEditor();
		ComboBoxEditor cb = (ComboBoxEditor)cce.getEditorComponent();
		DefaultComboBoxModel<?> cbm = (DefaultComboBoxModel<?>)cb.getModel();
		int items = cbm.getSize();

		boolean found = false;
		String next = "";
		int index;
		for (index=0; index < items; index++) {
			next = (String)cbm.getElementAt(index);
			// Uses the project collator, the same one that sorts the list, so a name differing
			// only in ways the collator ignores still counts as present.
			if (DataUtil.getCollator().equals(next, name)) {
				found = true;
				break;
			} //if we found a match
		} //for all items

		// A name that is no longer among the duration precipitation data is reset to "None" in the
		// table only; the stored parameters are left unchanged until the next apply.
		if (found) return;   //Retain this value

		//=========
		//Set table model value to none
		//
		if (inDuration == 10.) {
			model.setValueAt(Messages.getString("HMR52_DurPrecip_None"), 0, 1);
		}
		else if (inDuration == 200.) {
			model.setValueAt(Messages.getString("HMR52_DurPrecip_None"), 1, 1);
		}
		else if (inDuration == 1000.) {
			model.setValueAt(Messages.getString("HMR52_DurPrecip_None"), 2, 1);
		}
		else if (inDuration == 5000.) {
			model.setValueAt(Messages.getString("HMR52_DurPrecip_None"), 3, 1);
		}
		else if (inDuration == 10000.) {
			model.setValueAt(Messages.getString("HMR52_DurPrecip_None"), 4, 1);
		}
		else if (inDuration == 20000.) {
			model.setValueAt(Messages.getString("HMR52_DurPrecip_None"), 5, 1);
		}

	} //updatePrecipCell

	/**
	 * Updates one table cell with the paired data name that is stored
	 * for a particular row
	 */
	private void refreshPrecip(double duration) {

		//=========
		//Read stored value
		//
		String value = metParams.getDurationPrecipName(duration);
		// An empty or missing name is shown as "None" so it matches the first combo item.
		if (value == null || value.length() < 1) value = Messages.getString("HMR52_DurPrecip_None");

		//=========
		//Create task to update cell
		//
		SwingUtilities.invokeLater(new PrecipCellTask(this, duration, value));

	} //refreshPrecip

	/**
	 * Updates X Coordinate with current data
	 */
	final void refreshXCoord() {

		String value = "";
		if (metParams.getXCoordinate().hasValue()) value = metParams.getXCoordinate().toString();

		SwingUtilities.invokeLater(new ThirdFieldUpdate(this, value));

	} //refreshXCoord

	/**
	 * Updates Y Coordinate with current data
	 */
	final void refreshYCoord() {

		String value = "";
		if (metParams.getYCoordinate().hasValue()) value = metParams.getYCoordinate().toString();

		SwingUtilities.invokeLater(new FourthFieldUpdate(this, value));

	} //refreshYCoord

	/**
	 * Updates preferred orientation with current data
	 */
	final void refreshPreferredOrientation() {

		String value = "";
		if (metParams.getPreferredOrientation().hasValue()) value = metParams.getPreferredOrientation().toString();

		SwingUtilities.invokeLater(new FifthFieldUpdate(this, value));

	} //refreshPreferredOrientation

	/**
	 * Updates standard storm orientation with current data
	 */
	final void refreshStormOrientation() {

		String value = "";
		if (metParams.getStormOrientation().hasValue()) value = metParams.getStormOrientation().toString();

		SwingUtilities.invokeLater(new SixthFieldUpdate(this, value));

	} //refreshStormOrientation

	/**
	 * Selects correct depth order based on stored value
	 */
	private void selectDepthOrder(boolean noTask) {

		// The direct path is taken only from buildGui, where the combo is being built on the
		// calling thread; reload goes through a queued task instead.
		if (noTask) {
			int current = metParams.getDepthOrder().intValue();
			//Convert to, say, 24 for range 24-29
			current = current - (current % 6);
			if (current == 24) {
				depthOrderCombo.setSelectedItem(Messages.getString("HMR52_DepthOrder_24"));
				// Recording the original item as well as the selection keeps isModified false
				// right after loading, so hasChanges reports nothing until the user picks a
				// different order.
				depthOrderCombo.setOriginalValue(Messages.getString("HMR52_DepthOrder_24"));
			}
			else if (current == 30) {
				depthOrderCombo.setSelectedItem(Messages.getString("HMR52_DepthOrder_30"));
				depthOrderCombo.setOriginalValue(Messages.getString("HMR52_DepthOrder_30"));
			}
			else if (current == 36) {
				depthOrderCombo.setSelectedItem(Messages.getString("HMR52_DepthOrder_36"));
				depthOrderCombo.setOriginalValue(Messages.getString("HMR52_DepthOrder_36"));
			}
			else if (current == 42) {
				depthOrderCombo.setSelectedItem(Messages.getString("HMR52_DepthOrder_42"));
				depthOrderCombo.setOriginalValue(Messages.getString("HMR52_DepthOrder_42"));
			}
			else if (current == 48) {
				depthOrderCombo.setSelectedItem(Messages.getString("HMR52_DepthOrder_48"));
				depthOrderCombo.setOriginalValue(Messages.getString("HMR52_DepthOrder_48"));
			}
			else if (current == 54) {
				depthOrderCombo.setSelectedItem(Messages.getString("HMR52_DepthOrder_54"));
				depthOrderCombo.setOriginalValue(Messages.getString("HMR52_DepthOrder_54"));
			}
			else if (current == 60) {
				depthOrderCombo.setSelectedItem(Messages.getString("HMR52_DepthOrder_60"));
				depthOrderCombo.setOriginalValue(Messages.getString("HMR52_DepthOrder_60"));
			}
		} //if no task, select directly
		else {
			int current = metParams.getDepthOrder().intValue();
			// The raw stored order is handed to the task, which does its own mapping to a combo
			// item.
			SwingUtilities.invokeLater(new DepthOrderUpdate(this, current));
		}

	} //selectDepthOrder

	/**
	 * Updates HMR 52 to standard ratio field with current data
	 */
	final void refreshRatio() {

		String value = "";
		if (metParams.getRatio().hasValue()) value = metParams.getRatio().toString();

		SwingUtilities.invokeLater(new FirstFieldUpdate(this, value));

	} //refreshRatio

	/**
	 * Updates Storm Area entry with current data
	 */
	final void refreshStormArea() {

		String value = "";
		if (metParams.getStormArea().hasValue()) value = metParams.getStormArea().toString();

		SwingUtilities.invokeLater(new SecondFieldUpdate(this, value));

	} //refreshStormArea

} //class Hmr52Panel
