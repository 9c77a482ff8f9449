/*
 * Configures a table of Modified Puls reach parameters and keeps its table-name choices current.
 * onStructureChanged first gives the editable columns right-aligned text editors, then replaces
 * some of them with a choice box for the initial type, a step spinner, and choice boxes of
 * storage-outflow and stage-flow table names. The constructor creates an elevation table helper
 * for this panel. The refresh methods rebuild the name lists in the combo boxes that are already
 * installed, and the replace methods rewrite matching table names in fixed model columns.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.SpinnerEditorWidget;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.data.PairedDataType;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.PairedDataComparator;
import hms.model.data.ProjectDataRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Panel that shows the ModPuls parameters of the reaches in a table.
 */
@SuppressWarnings("nls")
public class ModPulsPanel extends BaseTablePanel
{
	/**
	 * Records header lookups that fail while the reach column is being set up.
	 */
	private static final Logger logger = Logger.getLogger(ModPulsPanel.class.getName());

	/**
	 * Placeholder choice placed first in every table-name list, meaning no table is selected.
	 */
	public static final String noNameTitle = Messages.getString("Global_ModPuls_TableNoName");
	/**
	 * These headers are used both to find columns and to reach the installed editors in the
	 * refresh methods.
	 */
	public static final String tableTitle = Messages.getString("Global_ModPuls_Table");
	public static final String elevTableTitle = Messages.getString("Global_ModPuls_ElevTable");
	public static final String stepsTitle = Messages.getString("Global_ModPuls_Steps");

	/** Creates a new instance of ModPulsPanel */
	public ModPulsPanel(MethodBuilder parent)
	{
		super(parent);
		// The helper is created during construction, before onStructureChanged has installed any
		// editors.
		initSubpanel();
	}

	/** Configures the renderers and editors of the columns */
	@Override
	void onStructureChanged()
	{
		List<String> reachColumns = new ArrayList<>(Collections.singletonList(Messages.getString("Global_ModPuls_Reach")));
		AlignedCellRenderer renderer = new AlignedCellRenderer();
		// Only the reach column gets this renderer; a missing header is logged rather than thrown.
		renderer.setEditableOnly(true);
		reachColumns.forEach(name ->
		{
			try
			{
				getColumn(name).setCellRenderer(renderer);
			}
			catch (IllegalArgumentException ex)
			{
				logger.log(Level.SEVERE, ex, ex::getMessage);
			}
		});

		List<String> editorColumns;
		// Unit system 1 selects the English discharge and invert headers and any other value
		// selects SI; the remaining headers are the same in both lists.
		if(basin.getUnitSystem() == 1) // English units
		{
			editorColumns = new ArrayList<>(Arrays.asList(
				Messages.getString("Global_ModPuls_InitialType"),
				Messages.getString("Global_ModPuls_InitialDischarge_EN"),
				tableTitle,
				stepsTitle,
				elevTableTitle,
				Messages.getString("Global_ModPuls_Invert_EN")));
		}
		else
		{
			editorColumns = new ArrayList<>(Arrays.asList(
				Messages.getString("Global_ModPuls_InitialType"),
				Messages.getString("Global_ModPuls_InitialDischarge_SI"),
				tableTitle,
				stepsTitle,
				elevTableTitle,
				Messages.getString("Global_ModPuls_Invert_SI")));
		}

		AlignedCellRenderer rightRenderer = new AlignedCellRenderer();
		rightRenderer.setEditableOnly(true);
		rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		// Every listed column starts with a text editor; the initial-type, table and steps columns
		// have it replaced further down, because a later setCellEditor overrides an earlier one.
		editorColumns.forEach(name ->
		{
			TableColumn column = getColumn(name);
			AlignedTextField textField = new AlignedTextField();
			textField.setHorizontalAlignment(SwingConstants.RIGHT);
			column.setCellEditor(new ComponentCellEditor(textField));
			column.setCellRenderer(rightRenderer);
		});
		// Widths are fitted before the choice editors below are installed.
		TableUtils.fitColumnWidths(this);

		String[] options =
			{
				hms.Messages.getString("Global_ModPuls_Initial_DischargeEqualInflow"),
				hms.Messages.getString("Global_ModPuls_Initial_SpecifiedDischarge")
			};
		ComboBox<String> choice = new ComboBox<>();
		choice.setModel(new DefaultComboBoxModel<>(options));
		getColumn(hms.Messages.getString("Global_ModPuls_InitialType"))
				.setCellEditor(new ComponentCellEditor(choice));

		// The spinner starts at 1 and allows whole numbers from 1 to 99 in steps of 1.
		SpinnerNumberModel spinnerModel = new SpinnerNumberModel(1, 1, 99, 1);
		SpinnerEditorWidget spinnerEditor = new SpinnerEditorWidget(spinnerModel);
		getColumn(hms.Messages.getString("Global_ModPuls_Steps")).setCellEditor(new ComponentCellEditor(spinnerEditor));

		// The registry may return null, in which case the list holds only the placeholder.
		List<PairedData> storageTables = ProjectDataRegistry.listElements(PairedDataType.STORAGE_OUTFLOW_TABLE);
		List<String> tableNames = new ArrayList<>();
		tableNames.add(noNameTitle);
		if(storageTables != null)
		{
			// Sorts the registry's list before the names are taken, so the choices appear in
			// comparator order after the placeholder.
			storageTables.sort(new PairedDataComparator());
			for(PairedData element : storageTables)
			{
				tableNames.add(element.getPatternName());
			}
		}

		ComboBox<String> tableNameEditor = new ComboBox<>();
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(tableNames.toArray(new String[0]));
		tableNameEditor.setModel(model);
		// Looked up by the same header as tableTitle, so this is the combo box that
		// refreshOutflowChoices later finds.
		getColumn(Messages.getString("Global_ModPuls_Table")).setCellEditor(new ComponentCellEditor(tableNameEditor));

		// Stage-flow names are gathered the same way, with the placeholder first and a null list
		// allowed.
		List<PairedData> stageFlowTables = ProjectDataRegistry.listElements(PairedDataType.STAGE_FLOW_TABLE);
		List<String> stageFlowTablesNames = new ArrayList<>();
		stageFlowTablesNames.add(noNameTitle);
		if(stageFlowTables != null)
		{
			stageFlowTables.sort(new PairedDataComparator());
			for(PairedData element : stageFlowTables)
			{
				stageFlowTablesNames.add(element.getPatternName());
			}
		}

		ComboBox<String> stageFlowTableNameEditor = new ComboBox<>();
		DefaultComboBoxModel<String> stageFlowModel =
			new DefaultComboBoxModel<>(stageFlowTablesNames.toArray(new String[0]));
		stageFlowTableNameEditor.setModel(stageFlowModel);
		// The elevation-table column receives this box, which refreshStageFlowChoices reaches
		// through elevTableTitle.
		getColumn(Messages.getString("Global_ModPuls_ElevTable")).setCellEditor(new ComponentCellEditor(stageFlowTableNameEditor));
	}

	private void initSubpanel()
	{
		new ElevationTableHelper(this, ProjectDataRegistry.getPairedDataContainer());
	}

	/**
	 * Scans every row and writes newName into model column 5 wherever the old name matches under
	 * the data utility's equality check.
	 */
	final void replaceOutflowTableName(String oldName, String newName)
	{
		ModPulsTableModel model = (ModPulsTableModel) getModel();
		int count = model.getRowCount();

		for(int i = 0; i < count; i++)
		{
			String tableName = (String) model.getValueAt(i, 5);
			if(DataUtil.equalityCheck().equals(tableName, oldName))
			{
				model.setValueAt(newName, i, 5);
			}
		}
	}

	/**
	 * Does the same as the outflow version, but for model column 3.
	 */
	final void replaceStageFlowTableName(String oldName, String newName)
	{
		ModPulsTableModel model = (ModPulsTableModel) getModel();
		int count = model.getRowCount();

		for(int i = 0; i < count; i++)
		{
			String tableName = (String) model.getValueAt(i, 3);
			if(DataUtil.equalityCheck().equals(tableName, oldName))
			{
				model.setValueAt(newName, i, 3);
			}
		}
	}

	/**
	 * Rebuilds the stage-flow choices and swaps them into the existing combo box, so the cast
	 * requires onStructureChanged to have installed that box already.
	 */
	final void refreshStageFlowChoices()
	{
		List<PairedData> tables = ProjectDataRegistry.listElements(PairedDataType.STAGE_FLOW_TABLE);
		List<String> names = new ArrayList<>();
		names.add(noNameTitle);
		if(tables != null)
		{
			tables.sort(new PairedDataComparator());
			for(PairedData table : tables)
			{
				names.add(table.getPatternName());
			}
		}

		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(names.toArray(new String[0]));
		ComboBox<String> editor =
				(ComboBox<String>)((ComponentCellEditor) getColumn(elevTableTitle).getCellEditor()).getEditorComponent();
		editor.setModel(model);
	}

	/**
	 * Same as the stage-flow rebuild, but for storage-outflow tables in the tableTitle column.
	 */
	final void refreshOutflowChoices()
	{
		List<PairedData> tables = ProjectDataRegistry.listElements(PairedDataType.STORAGE_OUTFLOW_TABLE);
		List<String> names = new ArrayList<>();
		names.add(noNameTitle);
		if(tables != null)
		{
			tables.sort(new PairedDataComparator());
			for(PairedData table : tables)
			{
				names.add(table.getPatternName());
			}
		}

		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(names.toArray(new String[0]));
		ComboBox<String> editor =
			(ComboBox<String>)((ComponentCellEditor) getColumn(tableTitle).getCellEditor()).getEditorComponent();
		editor.setModel(model);
	}
}
