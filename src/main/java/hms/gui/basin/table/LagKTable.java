/*
 * A table panel for Lag and K routing; the constructor builds a LagKTableAdapter over this panel
 * and the project's paired-data container. onStructureChanged finds each column by its title and
 * installs renderers and editors. Value columns get right-aligned text editors. The initial type,
 * the two method columns and the two function columns get combo boxes; the function choices are a
 * None label followed by the project's lag or K paired-data tables. refreshLagVariables and
 * refreshKVariables rebuild those function lists in place, and replaceLagVariable and
 * replaceKVariable rename a table in every row that uses it.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.dsspath.ComboBox;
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
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Manages LagK data.
 *
 */
public class LagKTable extends BaseTablePanel
{
    private final static Logger logger = Logger.getLogger(LagKTable.class.getName());

	public LagKTable(final hms.gui.basin.table.MethodBuilder startParam)
	{
		super(startParam);
		createModel();
	}

	@Override
	void onStructureChanged()
	{
    	//left columns
        final List<String> leftColumns = new ArrayList<>(Collections.singletonList(
        	    Messages.getText("Global_LagK_Reach")
            ));
        // The reach column gets its own renderer but no editor. If no column has that title,
        // getColumn throws IllegalArgumentException, which is logged as severe instead of stopping
        // setup.
        final AlignedCellRenderer leftRenderer = new AlignedCellRenderer();
        leftRenderer.setEditableOnly(true);
        leftColumns.forEach(columnName -> {
        	try
        	{
        		this.getColumn(columnName).setCellRenderer(leftRenderer);
        	}
        	catch(final IllegalArgumentException ex)
        	{
        		logger.log(Level.SEVERE, ex, ex::getMessage);
        	}
        });

        //other columns
        final List<String> otherColumns;
        
        
        // Unit system 1 picks the _EN initial discharge title, and any other code picks _SI. Each
        // name must match a column title exactly because it is looked up by name; the constant lag
        // and constant K columns are titled with the constant method labels themselves.
        if (basin.getUnitSystem() == 1)
		{
	        otherColumns = new ArrayList<>(Arrays.asList(
                Messages.getText("Global_LagK_InitialType"),
                Messages.getText("Global_LagK_InitialDischarge_EN"),
                Messages.getText("Global_LagK_LagMethod"),
                LagKModel.lagMethodConstant,
                Messages.getText("Global_LagK_LagVariableParam"),
                Messages.getText("Global_LagK_KMethod"),
                LagKModel.kMethodConstant,
                Messages.getText("Global_LagK_KVariableParam")
            ));
		}
		else
		{
			otherColumns = new ArrayList<>(Arrays.asList(
                Messages.getText("Global_LagK_InitialType"),
                Messages.getText("Global_LagK_InitialDischarge_SI"),
                Messages.getText("Global_LagK_LagMethod"),
                LagKModel.lagMethodConstant,
                Messages.getText("Global_LagK_LagVariableParam"),
                Messages.getText("Global_LagK_KMethod"),
                LagKModel.kMethodConstant,
                Messages.getText("Global_LagK_KVariableParam")
            ));
		}
        
        final AlignedCellRenderer otherRenderer = new AlignedCellRenderer();
        otherRenderer.setEditableOnly(true);
        otherRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // Unlike the reach column, a missing title here throws out of the method. Every listed
        // column first gets a right-aligned text editor; the combo box editors set afterwards
        // replace it for the initial type, method and function columns, so this loop must run
        // before them.
        otherColumns.forEach(columnName -> {
            final TableColumn currentColumn = this.getColumn(columnName);

            final AlignedTextField textField = new AlignedTextField();
            textField.setHorizontalAlignment(SwingConstants.RIGHT);
            currentColumn.setCellEditor(new ComponentCellEditor(textField));
            currentColumn.setCellRenderer(otherRenderer);
        });

        TableUtils.fitColumnWidths(this);

        //Initial Type
        final String[] typesValues = new String[]{
                Messages.getText("Global_LagK_Initial_DischargeEqualInflow"),
                Messages.getText("Global_LagK_Initial_SpecifiedDischarge")
            };
        final ComboBox<String> initialType = new ComboBox<>();
        initialType.setModel(new DefaultComboBoxModel<>(typesValues));
        this.getColumn(Messages.getText("Global_LagK_InitialType"))
            .setCellEditor(new ComponentCellEditor(initialType));

        //Lag Method
        final String[] lagValues = new String[]{
        		LagKModel.lagMethodConstant,
        		LagKModel.lagMethodVariable
        };
        final ComboBox<String> lagMethod = new ComboBox<>();
        lagMethod.setModel(new DefaultComboBoxModel<>(lagValues));
        this.getColumn(Messages.getText("Global_LagK_LagMethod"))
            .setCellEditor(new ComponentCellEditor(lagMethod));

        //Lag Variable
        final List<PairedData> lagTables = ProjectDataRegistry.listElements(PairedDataType.INFLOW_LAG_TABLE);
        // The None label comes first, matching what LagKModel stores in place of an empty function
        // name. A null list from the registry leaves None as the only choice.
        final List<String> lagTableIds = new ArrayList<>();
        lagTableIds.add(Messages.getText("Global_LagK_LagVariable_None"));

        if (lagTables != null) {
            // Sorts the registry's list in place with PairedDataComparator before taking each
            // table's pattern name.
            lagTables.sort(new PairedDataComparator());

			for (final PairedData table : lagTables) {
                lagTableIds.add(table.getPatternName());
            }
        }

        final ComboBox<String> lagVariable = new ComboBox<>();
        lagVariable.setModel(new DefaultComboBoxModel<>(lagTableIds.toArray(new String[0])));

        this.getColumn(Messages.getText("Global_LagK_LagVariableParam"))
            .setCellEditor(new ComponentCellEditor(lagVariable));

        //K Method
        final String[] kValues = new String[]{
        		LagKModel.kMethodConstant,
        		LagKModel.kMethodVariable
        };
        final ComboBox<String> kMethod = new ComboBox<>();
        kMethod.setModel(new DefaultComboBoxModel<>(kValues));
        this.getColumn(Messages.getText("Global_LagK_KMethod"))
            .setCellEditor(new ComponentCellEditor(kMethod));

        //K Variable
        final List<PairedData> kTables = ProjectDataRegistry.listElements(PairedDataType.OUTFLOW_K_TABLE);
        // Built the same way as the lag list, from OUTFLOW_K_TABLE tables and the K None label.
        final List<String> kTableIds = new ArrayList<>();
        kTableIds.add(Messages.getText("Global_LagK_KVariable_None"));

        if (kTables != null) {
            kTables.sort(new PairedDataComparator());

			for (final PairedData table : kTables) {
                kTableIds.add(table.getPatternName());
            }
        }

        final ComboBox<String> kVariable = new ComboBox<>();
        kVariable.setModel(new DefaultComboBoxModel<>(kTableIds.toArray(new String[0])));

        this.getColumn(Messages.getText("Global_LagK_KVariableParam"))
            .setCellEditor(new ComponentCellEditor(kVariable));
	}
	
    /**
     * The adapter receives this panel and the registry's paired-data container; no reference to it
     * is kept here.
     */
    private void createModel()
    {
        new LagKTableAdapter(this, ProjectDataRegistry.getPairedDataContainer());
    }

	/**
	 * Rebuilds the lag function choices from the registry and swaps them into the combo box
	 * already installed as the column's editor. onStructureChanged must have run first; otherwise
	 * the casts to ComponentCellEditor and ComboBox fail.
	 */
	protected void refreshLagVariables()
	{
		// Get Lag Variables
        final List<PairedData> lagTables = ProjectDataRegistry.listElements(PairedDataType.INFLOW_LAG_TABLE);
        final List<String> lagVariables = new ArrayList<>();
        lagVariables.add(Messages.getText("Global_LagK_LagVariable_None"));

        if (lagTables != null)
        {
            lagTables.sort(new PairedDataComparator());

			for (final PairedData table : lagTables)
            {
                lagVariables.add(table.getPatternName());
            }
        }

        final DefaultComboBoxModel<String> lagModel =
            new DefaultComboBoxModel<>(lagVariables.toArray(new String[0]));
		@SuppressWarnings("unchecked")
		final ComboBox<String> lagBox = (ComboBox<String>) ((ComponentCellEditor) getColumn(
				Messages.getText("Global_LagK_LagVariableParam"))
				.getCellEditor()).getEditorComponent();
		lagBox.setModel(lagModel);
	}

	/**
	 * Same as refreshLagVariables, for the K function column and OUTFLOW_K_TABLE tables.
	 */
	protected void refreshKVariables()
	{
		// Get K Variables
        final List<PairedData> kTables = ProjectDataRegistry.listElements(PairedDataType.OUTFLOW_K_TABLE);
        final List<String> kVariables = new ArrayList<>();
        kVariables.add(Messages.getText("Global_LagK_KVariable_None"));

        if (kTables != null)
        {
            kTables.sort(new PairedDataComparator());

			for (final PairedData table : kTables)
            {
                kVariables.add(table.getPatternName());
            }
        }

        final DefaultComboBoxModel<String> kModel =
            new DefaultComboBoxModel<>(kVariables.toArray(new String[0]));
		@SuppressWarnings("unchecked")
		final ComboBox<String> kBox = (ComboBox<String>) ((ComponentCellEditor) getColumn(
				Messages.getText("Global_LagK_KVariableParam"))
				.getCellEditor()).getEditorComponent();
		kBox.setModel(kModel);
	}

	/**
	 * Renames a lag table in every row: column 5 of the LagKTableModel is read as the lag function
	 * name, and each match is overwritten with newId through setValueAt.
	 */
	protected void replaceLagVariable(final String oldId, final String newId)
	{
		final LagKTableModel model = (LagKTableModel)this.getModel();
		final int rows = model.getRowCount();
        String current;

		for (int i = 0; i < rows; i++)
		{
			current = (String)model.getValueAt(i, 5);

            // Matching uses DataUtil's collator instead of String.equals, so names the collator
            // treats as equal also match; null cells are skipped.
            if (current != null && DataUtil.getCollator().equals(current, oldId))
			{
				model.setValueAt(newId, i, 5);
			}
		}
	}

	/**
	 * Same as replaceLagVariable, for the K function name in column 8.
	 */
	protected void replaceKVariable(final String oldId, final String newId)
	{
		final LagKTableModel model = (LagKTableModel)this.getModel();
		final int rows = model.getRowCount();
        String current;

		for (int i = 0; i < rows; i++)
		{
			current = (String)model.getValueAt(i, 8);

            if (current != null && DataUtil.getCollator().equals(current, oldId))
			{
				model.setValueAt(newId, i, 8);
			}
		}
	}
}
