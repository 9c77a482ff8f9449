/*
 * Sets up the cell editors and renderers of a basin table of snow albedo parameters each time its
 * structure changes. onStructureChanged finds columns by their localized header text, choosing
 * unit-dependent headers from the basin's unit system. It gives text columns a shared renderer,
 * numeric columns right-aligned text-field editors, and the method and pattern columns choice
 * editors. The pattern editor is kept in a field so refresh can update it after the base refresh,
 * so onStructureChanged must have run before refresh.
 */
package hms.gui.basin.table;

import hms.gui.TableUtils;
import hms.gui.choice.AlbedoDecayMethodEditor;
import hms.gui.choice.BasinLayerTypeBox;
import hms.gui.choice.PatternValueChooser;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.basin.snow.AlbedoKind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Panel that displays the albedo parameters of the basin via a grid
 */
@SuppressWarnings("nls")
public class AlbedoPanel extends BaseTablePanel
{
	/**
	 * Records header lookups that fail while the non-numeric columns are being set up.
	 */
	private static final Logger logger = Logger.getLogger(AlbedoPanel.class.getName());

	/** Editor for choosing the albedo pattern */
	private PatternValueChooser albedoEditor;

	/** Creates a new instance of AlbedoPanel */
	public AlbedoPanel(MethodBuilder parent)
	{
		super(parent);
	}

	/**
	 * Configure the columns for the model
	 */
	@Override
	// @formatter:off
	void onStructureChanged()
	{
		// These columns only receive a renderer here, with no alignment set on it; their editors,
		// where they have one, are installed further down.
		List<String> rightJustifiedColumns = new ArrayList<>(Arrays.asList(
			hms.Messages.getString("Global_EB_Subbasin"),
			hms.Messages.getString("Global_EB_AlbedoMethod"),
			hms.Messages.getString("Global_EB_AlbedoDecayCoefficientMethod"),
			hms.Messages.getString("Global_EB_AlbedoPattern")));

		AlignedCellRenderer renderer = new AlignedCellRenderer();
		renderer.setEditableOnly(true);
		rightJustifiedColumns.forEach(columnName ->
		{
			// A missing header throws IllegalArgumentException, which is logged so the remaining
			// columns still get their renderer.
			try
			{
				getColumn(columnName).setCellRenderer(renderer);
			}
			catch(IllegalArgumentException e)
			{
				logger.log(Level.SEVERE, e, e::getMessage);
			}
		});

		List<String> numberColumns;
		// Unit system 1 selects the English headers and any other value selects metric. The list
		// must match the headers the model produced, because a missing header in the numeric loop
		// below is not caught and stops the rest of the setup.
		if(basin.getUnitSystem() == 1) // English units
		{
			numberColumns = new ArrayList<>(Arrays.asList(
				hms.Messages.getString("Global_EB_PrecipIndex_Usc"),
				hms.Messages.getString("Global_EB_RainThresh_Usc"),
				hms.Messages.getString("Global_EB_SnowThresh_Usc"),
				hms.Messages.getString("Global_EB_NewSnowAlbedo"),
				hms.Messages.getString("Global_EB_MinSnowAlbedo"),
				hms.Messages.getString("Global_EB_AlbedoRefreshDepth_Usc"),
				hms.Messages.getString("Global_EB_AlbedoDecayCoefficient"),
				hms.Messages.getString("Global_EB_ThermalConductivity_Usc"),
				hms.Messages.getString("Global_EB_MaxLiquidFraction"),
				hms.Messages.getString("Global_EB_SnowHydraulicConductivity_Usc"),
				hms.Messages.getString("Global_EB_SoilDepth_Usc")));
		}
		else
		{
			// The last two entries are in a different order than in the English list, which has no
			// effect because each column is looked up by name.
			numberColumns = new ArrayList<>(Arrays.asList(
				hms.Messages.getString("Global_EB_PrecipIndex_Metric"),
				hms.Messages.getString("Global_EB_RainThresh_Metric"),
				hms.Messages.getString("Global_EB_SnowThresh_Metric"),
				hms.Messages.getString("Global_EB_NewSnowAlbedo"),
				hms.Messages.getString("Global_EB_MinSnowAlbedo"),
				hms.Messages.getString("Global_EB_AlbedoRefreshDepth_Metric"),
				hms.Messages.getString("Global_EB_AlbedoDecayCoefficient"),
				hms.Messages.getString("Global_EB_ThermalConductivity_Metric"),
				hms.Messages.getString("Global_EB_MaxLiquidFraction"),
				hms.Messages.getString("Global_EB_SoilDepth_Metric"),
				hms.Messages.getString("Global_EB_SnowHydraulicConductivity_Metric")));
		}

		// Right-align the numeric columns
		AlignedCellRenderer rightRenderer = new AlignedCellRenderer();
		// One renderer instance is shared by every numeric column, and only editable cells are
		// affected.
		rightRenderer.setEditableOnly(true);
		rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		numberColumns.forEach(name ->
		{
			TableColumn column = getColumn(name);
			// Each column gets its own text field and editor, so no two columns share an editing
			// component.
			AlignedTextField textField = new AlignedTextField();
			textField.setHorizontalAlignment(SwingConstants.RIGHT);
			column.setCellEditor(new ComponentCellEditor(textField));
			column.setCellRenderer(rightRenderer);
		});

		getColumn(hms.Messages.getString("Global_EB_AlbedoMethod")).setCellEditor(
			new ComponentCellEditor(new BasinLayerTypeBox()));

		getColumn(hms.Messages.getString("Global_EB_AlbedoDecayCoefficientMethod")).setCellEditor(
				new ComponentCellEditor(new AlbedoDecayMethodEditor()));

		// A new chooser is built for albedo decay coefficient patterns on each structure change,
		// so the refresh below always works on the editor that is installed now.
		albedoEditor = new PatternValueChooser(AlbedoKind.ALBEDO_DECAY_COEF);

		TableColumn albedoColumn = getColumn(hms.Messages.getString("Global_EB_AlbedoPattern"));
		albedoColumn.setCellEditor(new ComponentCellEditor(albedoEditor));
		// Runs last so the widths account for the renderers and editors that were just installed.
		TableUtils.fitColumnWidths(this);
	}

	@Override
	public void refresh()
	{
		super.refresh();
		// Reloads the pattern chooser after the base refresh.
		albedoEditor.refresh();
	}

}
