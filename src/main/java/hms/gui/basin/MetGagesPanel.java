/*
 * Shows the recording gages of a met model's gage data as a table and writes edited cells back to
 * those gages. Optional total-depth and index columns are chosen by the override and indexing
 * flags of the weighted-gages precipitation method. buildRows first syncs the data context with
 * the project's precipitation gages. buildColumnNames, setupRenderers and setupEditors must then
 * lay out the same columns in the same order: name, then total if overriding, then index if
 * indexing. Four listeners are created in the constructor and released in dispose. setText, reload
 * and refreshLater defer their work to the Swing event thread.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.HeaderRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.DataSeriesModel;
import hms.model.data.ComputationCategory;
import hms.model.data.DataContext;
import hms.model.data.GageComparator;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.met.MetModel;
import hms.model.met.gridded.WeightedGagesMethod;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MetGagesPanel extends BasePanel implements Editable {

	private MetModel met;
	DataContext dataSet;
	WeightedGagesMethod metParams;

	JLabel nameLabel;
	ResultsTable table;
	JScrollPane scrollPane;

	private MetNameListener nameHandler;
	private GageRecordListener gageHandler;
	private GageContextListener rowHandler;
	private GageRegistryListener sourceHandler;

	//
	// constructors
	//

	/**
	 * Constructs a new instance for the given Met and builds its gage table
	 */
	public MetGagesPanel(MetModel met) {
		this.met = met;
		this.dataSet = this.met.getGageData();
		// The met's precipitation method is cast to WeightedGagesMethod, so a met model using
		// another method throws ClassCastException here.
		this.metParams = (WeightedGagesMethod) this.met.getPrecipMethod();

		nameHandler = new MetNameListener(this, this.met);
		gageHandler = new GageRecordListener(this, this, metParams);
		rowHandler = new GageContextListener(this, this, dataSet);
		sourceHandler = new GageRegistryListener(this, this, ProjectDataRegistry.getGageData());
		buildUi();
	}

	@Override
	public boolean needsSave(NodeType nodeType) {
		if (nodeType.equals(NodeType.MET)) {
			// Only met nodes can need saving, and then only when the cached table model reports
			// itself modified.
			if (((CachedTableModel) table.getModel()).isModified()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	public void dispose() {
		// Each handler is released once and its field cleared, so a second dispose call only nulls
		// the fields again.
		if (nameHandler != null) {
			nameHandler.detach();
			nameHandler = null;
		}

		if (gageHandler != null) {
			gageHandler.dispose();
			gageHandler = null;
		}

		if (rowHandler != null) {
			rowHandler.dispose();
			rowHandler = null;
		}

		if (sourceHandler != null) {
			sourceHandler.dispose();
			sourceHandler = null;
		}

		met = null;
		dataSet = null;
		metParams = null;
		disposed = true;
	}

	public void buildUi() {
		Font labelFont = getFont();
		Font boldFont = new Font(labelFont.getName(), Font.BOLD, labelFont.getSize());

		JLabel nameTextLabel = new JLabel(Messages.getText("Met_Name_L"));
		nameTextLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		nameTextLabel.setToolTipText(Messages.getText("Met_Name_TT"));
		nameTextLabel.setFont(boldFont);

		nameLabel = new JLabel(met.name());
		nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
		nameLabel.setFont(boldFont);
		JPanel namePanel = new JPanel();
		namePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		namePanel.add(nameTextLabel);
		namePanel.add(nameLabel);

		CachedTableModel tableModel = new CachedTableModel(buildRows(), buildColumnNames());
		table = new ResultsTable(tableModel);
		setupRenderers(table);
		setupColumnWidths(table);
		setupEditors(table);

		scrollPane = new JScrollPane(table);
		// Scroll pane sizes grow with the column count. One column gets a minimum width of 40 and
		// a preferred width of 180, two columns get 80 and 160, and three columns get 120 and 240.
		int minimumWidth = 40;
		if (tableModel.getColumnCount() > 2)
			minimumWidth = 120;
		else if (tableModel.getColumnCount() > 1)
			minimumWidth = 80;

		scrollPane.setMinimumSize(new Dimension(minimumWidth, 80));
		int preferredWidth = 180;
		if (tableModel.getColumnCount() > 2)
			preferredWidth = 240;
		else if (tableModel.getColumnCount() > 1)
			preferredWidth = 160;

		scrollPane.setPreferredSize(new Dimension(preferredWidth, 120));
		// Horizontal scrolling is off, so the columns are fitted to the pane by the auto-resize
		// mode set in setupColumnWidths.
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		setLayout(new BorderLayout());
		add(namePanel, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
	}

	final Object[][] buildRows() {
		// Syncing first makes the context's gages match the registry's precipitation gages before
		// the recording gages are listed.
		syncGages(dataSet);

		// get the gages that are used for recording
		List<DataSeriesModel> list = dataSet.getGagesByCategory(ComputationCategory.RECORDING);
		Collections.sort(list, new GageComparator());
		Object[][] array;
		// Row width follows the two flags: both set gives 3 columns, neither gives 1, and exactly
		// one gives 2.
		if (metParams.isAllowDepthOverride() && metParams.isUseIndexing()) {
			array = new Object[list.size()][3];
		} else if (!metParams.isAllowDepthOverride() && !metParams.isUseIndexing()) {
			array = new Object[list.size()][1];
		} else {
			array = new Object[list.size()][2]; // Total or index
		}
		for (int i = 0; i < list.size(); i++) {
			int col = 0;
			DataSeriesModel gage = list.get(i);
			array[i][col++] = gage.getName();
			// col advances only after a total is written, so with indexing alone the index lands
			// in column 1, and with both flags it lands in column 2; undefined values show as
			// empty text.
			if (metParams.isAllowDepthOverride()) {
				if (gage.getTotal().isDefined()) {
					array[i][col++] = gage.getTotal().toString();
				} else
					array[i][col++] = "";
			}
			if (metParams.isUseIndexing()) {
				if (gage.getIndex().isDefined()) {
					array[i][col] = gage.getIndex().toString();
				} else
					array[i][col] = "";
			}

		}
		return array;
	}

	final String[] buildColumnNames() {
		String[] array;

		// The header array is sized by the same flag test as buildRows, so each row value has one
		// header.
		if (metParams.isUseIndexing() && metParams.isAllowDepthOverride()) {
			array = new String[3];
		} else if (!metParams.isUseIndexing() && !metParams.isAllowDepthOverride()) {
			array = new String[1];
		} else {
			array = new String[2];
		}
		int col = 0;
		// Headers after the name combine a label with a unit label, chosen by unit system, in the
		// same total-then-index order as buildRows.
		array[col++] = Messages.getText("Gages_Gage_GageName");
		// 1 selects the US unit labels
		if (met.getUnitSystem() == 1) {

			if (metParams.isAllowDepthOverride())
				array[col++] = Messages.getText("Gages_Gage_Total_L") + " (" + Messages.getText("Gages_Gage_Total_US") + ")";
			if (metParams.isUseIndexing())
				array[col] = Messages.getText("Gages_Gage_Index_L") + " (" + Messages.getText("Gages_Gage_Index_US") + ")";
		} else {
			if (metParams.isAllowDepthOverride())
				array[col++] = Messages.getText("Gages_Gage_Total_L") + " (" + Messages.getText("Gages_Gage_Total_SI") + ")";
			if (metParams.isUseIndexing())
				array[col] = Messages.getText("Gages_Gage_Index_L") + " (" + Messages.getText("Gages_Gage_Index_SI") + ")";
		}
		return array;
	}

	protected void setupRenderers(ResultsTable table) {
		TableColumn column;
		TableColumnModel model = table.getColumnModel();

		// name column
		column = model.getColumn(0);
		// The name column is aligned to the leading edge, while the value columns below use
		// trailing alignment.
		AlignedCellRenderer textRenderer = new AlignedCellRenderer();
		textRenderer.setHorizontalAlignment(AlignedCellRenderer.LEADING);
		textRenderer.setEditableOnly(true);
		column.setCellRenderer(textRenderer);

		HeaderRenderer headerRenderer = new HeaderRenderer();
		column.setHeaderRenderer(headerRenderer);

		AlignedTextField alignedField = new AlignedTextField();
		column.setCellEditor(new ComponentCellEditor(alignedField));
		// Total depth column
		if (metParams.isAllowDepthOverride()) {
			// Column 1 is the total column whenever depth override is on.
			column = model.getColumn(1);
			AlignedCellRenderer alignedRenderer2 = new AlignedCellRenderer();
			alignedRenderer2.setHorizontalAlignment(AlignedCellRenderer.TRAILING);
			column.setCellRenderer(alignedRenderer2);

			headerRenderer = new HeaderRenderer();
			column.setHeaderRenderer(headerRenderer);

			alignedField = new AlignedTextField();
			column.setCellEditor(new ComponentCellEditor(alignedField));
		}

		// for the Index Column
		if (metParams.isAllowDepthOverride() && metParams.isUseIndexing()) {
			alignedField = new AlignedTextField();
			column = model.getColumn(2);
			AlignedCellRenderer alignedRenderer2 = new AlignedCellRenderer();
			alignedRenderer2.setHorizontalAlignment(AlignedCellRenderer.TRAILING);
			column.setCellRenderer(alignedRenderer2);

			headerRenderer = new HeaderRenderer();
			column.setHeaderRenderer(headerRenderer);

			column.setCellEditor(new ComponentCellEditor(alignedField));
		} else if (metParams.isUseIndexing()) {
			// if only index shows, only 2 columns, indexing column is the last
			column = model.getColumn(1);
			AlignedCellRenderer alignedRenderer2 = new AlignedCellRenderer();
			alignedRenderer2.setHorizontalAlignment(AlignedCellRenderer.TRAILING);
			column.setCellRenderer(alignedRenderer2);

			headerRenderer = new HeaderRenderer();
			column.setHeaderRenderer(headerRenderer);

			alignedField = new AlignedTextField();
			column.setCellEditor(new ComponentCellEditor(alignedField));
		}

	}

	protected void setupColumnWidths(ResultsTable table) {
		TableColumn column;

		table.applySortMode(0);
		TableColumnModel model = table.getColumnModel();

		// look up the column
		column = model.getColumn(0);

		// constrain the width
		column.setMinWidth(40);
		// Every column present gets the same width range of 40 to 300, with 80 preferred.
		column.setPreferredWidth(80);
		column.setMaxWidth(300);
		if (table.getColumnCount() > 1) {
			column = model.getColumn(1);
			column.setMinWidth(40);
			column.setPreferredWidth(80);
			column.setMaxWidth(300);
		}
		if (table.getColumnCount() > 2) {
			column = model.getColumn(2);
			column.setMinWidth(40);
			column.setPreferredWidth(80);
			column.setMaxWidth(300);
		}

		// let the columns be adjusted in size
		table.setAutoResizeMode(ResultsTable.AUTO_RESIZE_ALL_COLUMNS);
	}

	protected void setupEditors(ResultsTable table) {
		// The name column is never editable; value columns are editable only when the met model
		// permits saving, and rows can never be inserted, appended or deleted either way.
		if (met.savePermitted()) {
			// gage list - editable
			// allows for a subselection
			table.setCellSelectionEnabled(true);

			// cell is editable
			CachedTableModel model = (CachedTableModel) this.table.getModel();
			model.setColumnEditable(false, 0);
			if (model.getColumnCount() > 1) {
				model.setColumnEditable(true, 1);
			}
			if (model.getColumnCount() > 2) {
				model.setColumnEditable(true, 2);
			}
			// disable insert, append, delete
			table.setInsertRowEnabled(false);
			table.setAppendRowEnabled(false);
			table.setDeleteRowEnabled(false);
		} else {
			// gage list - no editing
			// cell selection helps the user use OS's copy/paste
			table.setCellSelectionEnabled(true);

			// disable cell editors
			CachedTableModel model = (CachedTableModel) this.table.getModel();
			model.setColumnEditable(false, 0);
			if (model.getColumnCount() > 1) {
				model.setColumnEditable(false, 1);
			}
			if (model.getColumnCount() > 2) {
				model.setColumnEditable(false, 2);
			}
			// disable insert, append, delete
			table.setInsertRowEnabled(false);
			table.setAppendRowEnabled(false);
			table.setDeleteRowEnabled(false);
		}
	}

	public boolean apply() {
		int dupRows = 0;
		int changedTotal = 0;
		int changedIndex = 0;

		// The row listener is disposed while values are written and re-created after the loop, so
		// it is not attached during these updates.
		if (rowHandler != null) {
			rowHandler.dispose();
			rowHandler = null;
		}
		// get the column editor type
		// total only - total editable, index empty
		// index only - total empty, index editable
		// both - total editable, index editable
		int numRows = table.getRowCount();
		table.stopEditing(true);
		CachedTableModel model = (CachedTableModel) table.getModel();
		for (int r = 0; r < numRows; r++) {
			String name = (String) model.getValueAt(r, 0);
			DataSeriesModel data = dataSet.getGage(name);
			if (metParams.isAllowDepthOverride() && metParams.isUseIndexing()) {
				final int c1 = 1;
				changedTotal = data.setTotalName((String) model.getValueAt(r, c1)); // total
				final int c2 = 2;
				changedIndex = data.notifyDescriptionChanged((String) model.getValueAt(r, c2)); // description
																								// is
																								// index
			} else if (metParams.isAllowDepthOverride() || metParams.isUseIndexing()) {
				// In each single-flag mode, the field without a column is cleared: depth alone
				// empties the description that holds the index, and index alone empties the total.
				if (metParams.isAllowDepthOverride()) { // depth (changedTotal) is there
					final int c1 = 1;
					changedTotal = data.setTotalName((String) model.getValueAt(r, c1));
					data.notifyDescriptionChanged(""); // description is index
				}
				if (metParams.isUseIndexing()) { // description (changedIndex) is index
					changedIndex = data.notifyDescriptionChanged((String) model.getValueAt(r, 1));
					data.setTotalName(""); // total
				}
			}
			// A nonzero return from either setter marks the row. In the modes that call them, the
			// counters are overwritten for each row; otherwise they stay 0.
			if (changedTotal != 0 || changedIndex != 0) {
				dupRows++;
			}
		}
		rowHandler = new GageContextListener(this, this, dataSet);
		// apply succeeds only when no row reported a nonzero result.
		return dupRows == 0;
	}

	//
	// implementation of Editable
	//

	public void setText(String s) {
		// disposed is checked when the task runs, because the panel may be disposed between
		// scheduling and running.
		SwingUtilities.invokeLater(() -> { if (!disposed) nameLabel.setText(s); });
	}

	public void reload() {
		SwingUtilities.invokeLater(new ReloadRunnable(this));
	}

	//
	// synchronization
	//

	protected void refreshLater() {
		SwingUtilities.invokeLater(new RefreshRunnable(this, this));
	}

	//
	// implementation
	//

	/**
	 * Ensures that the Data context includes a gage with the same name/type as each gage in the DataSource.
	 *
	 * @param dataContextGages A data context
	 */
	public static void syncGages(DataContext dataContextGages) {
		// Nothing is synced when either the data context or the project gage source is missing.
		if (dataContextGages == null) {
			return;
		}
		DataSource2 gageSource = ProjectDataRegistry.getGageData();
		if (gageSource == null) {
			return;
		}

		// get all recording gages currently known to the met
		List<DataSeriesModel> list = dataContextGages.getGagesByCategory(ComputationCategory.RECORDING);
		List<DataEntry> elements = gageSource.getSeriesFor(GageType.PRECIP_GAGE);
		// For example, take registry precipitation gages A and B and recording gages B and C in
		// the context. A is created as a recording gage, and B is kept and dropped from the list.
		// C is left in the list and removed afterwards.
		for (int i = 0; i < elements.size(); i++) {
			DataEntry element = elements.get(i);
			DataSeriesModel data = dataContextGages.getGage(element.getName());
			if (data == null) {
				// there is no association, so add the data object to the met
				dataContextGages.getOrCreateGage(element.getName(), ComputationCategory.RECORDING);
			} else {
				// the object is known to the met, drop it from the list
				list.remove(data);
			}

		}
		// each gage left in the list in the met but not in the gage source - drop it
		for (int i = 0; i < list.size(); i++) {
			DataSeriesModel data = list.get(i);
			dataContextGages.removeGage(data);
		}

	}

}
