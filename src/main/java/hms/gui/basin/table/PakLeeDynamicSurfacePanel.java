/*
 * Sets up the editable columns of the Pak-Lee dynamic surface table. On each structure change it
 * names the table and gives the initial surface column and the six dynamic parameter columns a
 * shared right-aligned renderer and their own right-aligned text field editors. It then fits the
 * column widths. Columns are found by localized titles chosen by the basin's unit system, so they
 * must match the titles PakLeeSurfaceTableModel.defineColumns produces.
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

public class PakLeeDynamicSurfacePanel extends DynamicSurfaceTable
{
	PakLeeDynamicSurfacePanel(MethodBuilder builder)
	{
		super(builder);
	}


	@Override
	void onStructureChanged()
	{
		setName(Messages.getString("Global_PakLeeDynamicSurface_Title"));
		configureInitialSurface();
		TableUtils.fitColumnWidths(this);
	}


	private void configureInitialSurface()
	{
		List<String> columnsToString;
		// Unit system 1 picks the _En rate titles and any other value the _SI titles. The initial
		// surface, burn date, percent burn and dry duration titles are the same in both lists.
		if (basin.getUnitSystem() == 1)
		{
			columnsToString = new ArrayList<>(Arrays.asList(Messages.getString("Global_DynamicSurface_InitialSurface"),
			                                                Messages.getString("Global_DynamicSurface_BurnDate"),
			                                                Messages.getString("Global_DynamicSurface_PercentBurn"),
			                                                Messages.getString("Global_DynamicSurface_InitialRate_En"),
			                                                Messages.getString("Global_DynamicSurface_MaxRate_En"),
			                                                Messages.getString("Global_DynamicSurface_RainRateThres_En"),
			                                                Messages.getString("Global_DynamicSurface_DryDuration")));
		}
		else
		{
			columnsToString = new ArrayList<>(Arrays.asList(Messages.getString("Global_DynamicSurface_InitialSurface"),
			                                                Messages.getString("Global_DynamicSurface_BurnDate"),
			                                                Messages.getString("Global_DynamicSurface_PercentBurn"),
			                                                Messages.getString("Global_DynamicSurface_InitialRate_SI"),
			                                                Messages.getString("Global_DynamicSurface_MaxRate_SI"),
			                                                Messages.getString("Global_DynamicSurface_RainRateThres_SI"),
			                                                Messages.getString("Global_DynamicSurface_DryDuration")));
		}

		AlignedCellRenderer myCRenderer = new AlignedCellRenderer();
		myCRenderer.setEditableOnly(true);
		myCRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

		columnsToString.forEach(title ->
		                        {
			                        // Each column gets a fresh text field editor, while the
			                        // renderer is the single instance built above.
			                        TableColumn myColumn = getColumn(title);
			                        AlignedTextField textField = new AlignedTextField();
			                        textField.setHorizontalAlignment(SwingConstants.RIGHT);
			                        myColumn.setCellEditor(new ComponentCellEditor(textField));
			                        myColumn.setCellRenderer(myCRenderer);
		                        });
	}

}
