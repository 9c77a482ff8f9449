/*
 * Sets up cell renderers and editors for the snowmelt parameter table whenever its column
 * structure changes. Columns are found by localized label, and the numeric labels are chosen by
 * the basin's unit system. Text columns share one renderer; numeric columns share a right-aligned
 * renderer, and each gets its own right-aligned text field editor. Method, pattern and table
 * columns get choice editors. The five pattern and table editors are kept in fields so refresh can
 * release them, so onStructureChanged must run first.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.BasinSubtypeBox;
import hms.gui.choice.DischargeComboBox;
import hms.gui.choice.ModelTypeComboBox;
import hms.gui.choice.PatternValueChooser;
import hms.gui.choice.PercentTableEditor;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.basin.snow.ParameterName;
import hms.model.data.PairedDataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class SnowmeltTable extends BaseTablePanel
{
  private static final Logger LOG = Logger.getLogger(SnowmeltTable.class.getName());

  /**
   * Created in onStructureChanged, null until then, and released by refresh.
   */
  private PercentTableEditor meltRateEditor, coldRateEditor;

  /**
   * Each chooser is bound, when created, to the one snow parameter name it serves.
   */
  private PatternValueChooser wetRateEditor, dryRateEditor, groundRateEditor;

  public SnowmeltTable(MethodBuilder owner)
  {
    super(owner);
  }

  @Override
  void onStructureChanged()
  {
    // Method, pattern and table columns; they get text rendering here, and their choice editors
    // are attached further down.
    List<String> labelList = new ArrayList<>(Arrays.asList(
      Messages.getString("Global_TI_Subbasin"),
      Messages.getString("Global_TI_WetMeltMethod"),
      Messages.getString("Global_TI_WetRatePttn"),
      Messages.getString("Global_TI_DryMeltMethod"),
      Messages.getString("Global_TI_MrAtiMeltRateTable"),
      Messages.getString("Global_TI_DryRatePttn"),
      Messages.getString("Global_TI_MrAtiColdRateTable"),
      Messages.getString("Global_TI_GroundMeltMethod"),
      Messages.getString("Global_TI_GroundPattern")));
    List<String> valueList;
    // unit system 1 uses the US customary column labels
    if(basin.getUnitSystem() == 1)
    {
      valueList = new ArrayList<>(Arrays.asList(
        Messages.getString("Global_TI_PrecipIndex_Usc"),
        Messages.getString("Global_TI_PxTemperature_Usc"),
        Messages.getString("Global_TI_BaseTemperature_Usc"),
        Messages.getString("Global_TI_MrAtiDecayFactor"),
        Messages.getString("Global_TI_RainMeltRate_Usc"),
        Messages.getString("Global_TI_DryMeltPrecipLimit_Usc"),
        Messages.getString("Global_TI_DryRate_Usc"),
        Messages.getString("Global_TI_CcAtiSnowLimit_Usc"),
        Messages.getString("Global_TI_CcAtiDecayFactor"),
        Messages.getString("Global_TI_LiquidWaterCapacity"),
        Messages.getString("Global_TI_GroundMeltRate_Usc")
      ));
    }
    else
    {
      valueList = new ArrayList<>(Arrays.asList(
        Messages.getString("Global_TI_PrecipIndex_Metric"),
        Messages.getString("Global_TI_PxTemperature_Metric"),
        Messages.getString("Global_TI_BaseTemperature_Metric"),
        Messages.getString("Global_TI_MrAtiDecayFactor"),
        Messages.getString("Global_TI_RainMeltRate_Metric"),
        Messages.getString("Global_TI_DryMeltPrecipLimit_Metric"),
        Messages.getString("Global_TI_DryRate_Metric"),
        Messages.getString("Global_TI_CcAtiSnowLimit_Metric"),
        Messages.getString("Global_TI_CcAtiDecayFactor"),
        Messages.getString("Global_TI_LiquidWaterCapacity"),
        Messages.getString("Global_TI_GroundMeltRate_Metric")
      ));
    }

    AlignedCellRenderer stringCellRenderer = new AlignedCellRenderer();
    stringCellRenderer.setEditableOnly(true);
    labelList.forEach(label -> {
      try {
        // A label that matches no column is logged at SEVERE, and the loop continues with the next
        // label.
        getColumn(label).setCellRenderer(stringCellRenderer);
      }
      catch (IllegalArgumentException e) {
        LOG.log(Level.SEVERE, e, e::getMessage);
      }
    });

    AlignedCellRenderer numericCellRenderer = new AlignedCellRenderer();
    numericCellRenderer.setEditableOnly(true);
    numericCellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
    // The numeric renderer is shared across columns, but each column gets its own text field and
    // editor.
    valueList.forEach(value -> {
      TableColumn column = getColumn(value);
      AlignedTextField alignedTextField = new AlignedTextField();
      alignedTextField.setHorizontalAlignment(SwingConstants.RIGHT);
      column.setCellEditor(new ComponentCellEditor(alignedTextField));
      column.setCellRenderer(numericCellRenderer);
    });

    // The three method columns use plain choice boxes that are not kept in fields, so refresh does
    // not release them.
    getColumn(Messages.getString("Global_TI_WetMeltMethod")).setCellEditor(new ComponentCellEditor(new BasinSubtypeBox()));
    wetRateEditor = new PatternValueChooser(ParameterName.WET_MELT_RATE);
    getColumn(Messages.getString("Global_TI_WetRatePttn")).setCellEditor(new ComponentCellEditor(wetRateEditor));

    getColumn(Messages.getString("Global_TI_DryMeltMethod")).setCellEditor(new ComponentCellEditor(new ModelTypeComboBox()));
    // Each percent-table editor is built for one paired data type: ATI melt rate here and ATI cold
    // rate below.
    meltRateEditor = new PercentTableEditor(PairedDataType.ATI_MELTRATE);
    getColumn(Messages.getString("Global_TI_MrAtiMeltRateTable")).setCellEditor(new ComponentCellEditor(meltRateEditor));
    dryRateEditor = new PatternValueChooser(ParameterName.DRY_MELT_RATE);
    getColumn(Messages.getString("Global_TI_DryRatePttn")).setCellEditor(new ComponentCellEditor(dryRateEditor));
    coldRateEditor = new PercentTableEditor(PairedDataType.ATI_COLDRATE);
    getColumn(Messages.getString("Global_TI_MrAtiColdRateTable")).setCellEditor(new ComponentCellEditor(coldRateEditor));

    getColumn(Messages.getString("Global_TI_GroundMeltMethod")).setCellEditor(new ComponentCellEditor(new DischargeComboBox()));
    groundRateEditor = new PatternValueChooser(ParameterName.GROUND_MELT_RATE);
    getColumn(Messages.getString("Global_TI_GroundPattern")).setCellEditor(new ComponentCellEditor(groundRateEditor));

    TableUtils.fitColumnWidths(this);
  }

  @Override
  public void refresh()
  {
    super.refresh();
    // Releases only the editors created in onStructureChanged; calling refresh before that would
    // dereference null fields.
    wetRateEditor.release();
    meltRateEditor.release();
    dryRateEditor.release();
    coldRateEditor.release();
    groundRateEditor.release();
  }
}
