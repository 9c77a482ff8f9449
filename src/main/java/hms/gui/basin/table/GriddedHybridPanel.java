/*
 * Sets up the columns of the gridded hybrid snow table each time its structure changes. Every
 * listed column gets a renderer. The eight parameter columns get right-aligned text editors, the
 * initialization column gets an InitialValuesComboBox, and each of the five initial-grid columns
 * gets a GridOptionsComboBox tied to one grid DataType. Columns are looked up by localized title,
 * so these titles must match the names GriddedHybridTableModel builds for the same unit system.
 * refresh commits the combo boxes, so onStructureChanged must have run first for the editors to
 * exist.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.GridOptionsComboBox;
import hms.gui.choice.InitialValuesComboBox;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.data.grid.DataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class GriddedHybridPanel extends BaseTablePanel
{
	/**
	 * Kept as fields so refresh can commit them. They are null until onStructureChanged first
	 * runs.
	 */
	private GridOptionsComboBox snowWaterEquivalentEditor;
	private GridOptionsComboBox liquidWaterEditor;
	private GridOptionsComboBox albedoEditor;
	private GridOptionsComboBox temperatureEditor;
	private GridOptionsComboBox coldContentEditor;


	public GriddedHybridPanel(MethodBuilder methodBuilder)
	{
		super(methodBuilder);
	}


	@Override
	void onStructureChanged()
	{
		// These seven titles are the model's columns 0 to 6. They share one renderer that keeps
		// its default alignment, while the parameter columns below are right-aligned.
		List<String> columnsToString = new ArrayList<>(Arrays.asList(Messages.getString("Global_GriddedHybrid_Subbasin"),
		                                                          Messages.getString("Global_GriddedHybrid_Initialization"),
		                                                          Messages.getString("Global_GriddedHybrid_InitSwe"),
		                                                          Messages.getString("Global_GriddedHybrid_InitLiquid"),
		                                                          Messages.getString("Global_GriddedHybrid_InitAlbedo"),
		                                                          Messages.getString("Global_GriddedHybrid_InitAti"),
		                                                          Messages.getString("Global_GriddedHybrid_InitHeatDeficit")));
		AlignedCellRenderer centerComboBoxRenderer = new AlignedCellRenderer();
		centerComboBoxRenderer.setEditableOnly(true);
		columnsToString.forEach(title -> getColumn(title).setCellRenderer(centerComboBoxRenderer));

		// unit system 1 selects the U.S. customary column titles
		List <String> secondColumn_Section;
		if (basin.getUnitSystem() == 1)
		{
			// The eight parameter titles follow the order of model columns 7 to 14. Only the ATI
			// coefficient and water capacity titles are the same in both lists.
			secondColumn_Section = new ArrayList<>(Arrays.asList(Messages.getString("Global_GriddedHybrid_RainThresh_Usc"),
			                                                  Messages.getString("Global_GriddedHybrid_SnowThresh_Usc"),
			                                                  Messages.getString("Global_GriddedHybrid_BaseTemp_Usc"),
			                                                  Messages.getString("Global_GriddedHybrid_MeltFactor_Usc"),
			                                                  Messages.getString("Global_GriddedHybrid_MaxNegativeMeltFactor_Usc"),
			                                                  Messages.getString("Global_GriddedHybrid_AtiCoefficient"),
			                                                  Messages.getString("Global_GriddedHybrid_WindFunction_Usc"),
			                                                  Messages.getString("Global_GriddedHybrid_WaterCapacity")));
		}
		else
		{
			secondColumn_Section = new ArrayList<>(Arrays.asList(Messages.getString("Global_GriddedHybrid_RainThresh_Metric"),
			                                                  Messages.getString("Global_GriddedHybrid_SnowThresh_Metric"),
			                                                  Messages.getString("Global_GriddedHybrid_BaseTemp_Metric"),
			                                                  Messages.getString("Global_GriddedHybrid_MeltFactor_Metric"),
			                                                  Messages.getString("Global_GriddedHybrid_MaxNegativeMeltFactor_Metric"),
			                                                  Messages.getString("Global_GriddedHybrid_AtiCoefficient"),
			                                                  Messages.getString("Global_GriddedHybrid_WindFunction_Metric"),
			                                                  Messages.getString("Global_GriddedHybrid_WaterCapacity")));
		}

		// All eight parameter columns share one renderer instance, but each column gets its own
		// text field editor.
		AlignedCellRenderer textFieldCellRenderer = new AlignedCellRenderer();
		textFieldCellRenderer.setEditableOnly(true);
		textFieldCellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		secondColumn_Section.forEach(title ->
		{
			TableColumn myColumn = getColumn(title);
			AlignedTextField textField = new AlignedTextField();
			textField.setHorizontalAlignment(SwingConstants.RIGHT);
			myColumn.setCellEditor(new ComponentCellEditor(textField));
			myColumn.setCellRenderer(textFieldCellRenderer);
		});

		TableColumn myColumn1 = getColumn(Messages.getString("Global_GriddedHybrid_Initialization"));
		// The choice made in this column decides, through GriddedHybridTableModel.isCellEditable,
		// whether the five grid columns after it can be edited.
		ComponentCellEditor myComboboxEditor = new ComponentCellEditor(new InitialValuesComboBox());
		myColumn1.setCellEditor(myComboboxEditor);

		// Each grid editor is created anew on every structure change and replaces the field that
		// refresh will commit.
		snowWaterEquivalentEditor = new GridOptionsComboBox(DataType.SNOW_WATER_EQUIVALENT);
		getColumn(Messages.getString("Global_GriddedHybrid_InitSwe")).setCellEditor(new ComponentCellEditor(snowWaterEquivalentEditor));
		liquidWaterEditor = new GridOptionsComboBox(DataType.LIQUID_WATER_CONTENT);
		getColumn(Messages.getString("Global_GriddedHybrid_InitLiquid")).setCellEditor(new ComponentCellEditor(liquidWaterEditor));
		albedoEditor = new GridOptionsComboBox(DataType.ALBEDO);
		getColumn(Messages.getString("Global_GriddedHybrid_InitAlbedo")).setCellEditor(new ComponentCellEditor(albedoEditor));
		temperatureEditor = new GridOptionsComboBox(DataType.TEMPERATURE);
		getColumn(Messages.getString("Global_GriddedHybrid_InitAti")).setCellEditor(new ComponentCellEditor(temperatureEditor));
		coldContentEditor = new GridOptionsComboBox(DataType.COLD_CONTENT);
		getColumn(Messages.getString("Global_GriddedHybrid_InitHeatDeficit")).setCellEditor(new ComponentCellEditor(coldContentEditor));
		// Widths are fitted only after every renderer and editor is in place.
		TableUtils.fitColumnWidths(this);
	}


	@Override
	public void refresh()
	{
		super.refresh();
		// The five grid editors are committed after the superclass refresh.
		snowWaterEquivalentEditor.commit();
		liquidWaterEditor.commit();
		albedoEditor.commit();
		temperatureEditor.commit();
		coldContentEditor.commit();
	}

}
