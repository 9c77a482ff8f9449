/*
 * Sets up the dynamic-surface infiltration table. Once the base class has handled a structure
 * change, the panel names itself and gives every parameter column a right-aligned text-field
 * editor and a shared renderer, then fits the column widths. Column headers depend on the basin's
 * unit system.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class DynamicSurfacePanel extends TableEditorPanel
{
	DynamicSurfacePanel(MethodBuilder parent)
	{
		super(parent);
	}

	@Override
	void onStructureChanged()
	{
		// The base handling runs first, so the columns this class configures already exist.
		super.onStructureChanged();

		setName(Messages.getString("Global_PakLeeDynamicSurface_Title"));

		initColumns();
		TableUtils.fitColumnWidths(this);
	}

	/** Initializes the columns. */
	private void initColumns()
	{
		List<String> columns;
		// Unit system 1 selects the English headers and any other value selects SI. Each header
		// must exist in the table, because getColumn is not guarded here.
		if(basin.getUnitSystem() == 1) // English units
		{
			columns = new ArrayList<>(Arrays.asList(
				Messages.getString("Global_DynamicSurface_InitialSurface"),
				Messages.getString("Global_DynamicSurface_SurfaceStore_En"),
				Messages.getString("Global_DynamicSurface_BurnDate"),
				Messages.getString("Global_DynamicSurface_PercentBurn"),
				Messages.getString("Global_DynamicSurface_InitialRate_En"),
				Messages.getString("Global_DynamicSurface_MaxRate_En"),
				Messages.getString("Global_DynamicSurface_RainRateThres_En"),
				Messages.getString("Global_DynamicSurface_DryDuration")
			));
		}
		else
		{
			columns = new ArrayList<>(Arrays.asList(
				Messages.getString("Global_DynamicSurface_InitialSurface"),
				Messages.getString("Global_DynamicSurface_SurfaceStore_SI"),
				Messages.getString("Global_DynamicSurface_BurnDate"),
				Messages.getString("Global_DynamicSurface_PercentBurn"),
				Messages.getString("Global_DynamicSurface_InitialRate_SI"),
				Messages.getString("Global_DynamicSurface_MaxRate_SI"),
				Messages.getString("Global_DynamicSurface_RainRateThres_SI"),
				Messages.getString("Global_DynamicSurface_DryDuration")
			));
		}

		// One renderer is shared by all of these columns, while each column is given its own text
		// field.
		AlignedCellRenderer renderer = new AlignedCellRenderer();
		renderer.setEditableOnly(true);
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		columns.forEach(name ->
		{
			TableColumn column = getColumn(name);
			AlignedTextField textField = new AlignedTextField();
			textField.setHorizontalAlignment(SwingConstants.RIGHT);
			column.setCellEditor(new ComponentCellEditor(textField));
			column.setCellRenderer(renderer);
		});
	}
}
