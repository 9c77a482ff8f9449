/*
 * Installs renderers and cell editors on the sediment Muskingum reach table after its columns are
 * built. onStructureChanged first gives every header a right-aligned renderer and a text field
 * editor. It then replaces the editors of the gradation table, erosion limit, deposition limit,
 * temperature method and temperature gage columns with dedicated widgets, and finally fits the
 * column widths. Column lookups reuse the header builders of SedimentMuskingumSdrReachModel, so
 * the table and its model share one list of names.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.BasinKindComboBox;
import hms.gui.choice.BasinTypeList;
import hms.gui.choice.GageComboBox;
import hms.gui.choice.PercentTableEditor;
import hms.gui.choice.SdrReachList;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.data.PairedDataType;
import hms.model.data.gage.GageType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Table holding data for MuskingumSdrReach.
 */
public class SedimentMuskingumSdrReachTable extends BaseTablePanel {

  private static final Logger logger18 = Logger.getLogger(SedimentMuskingumSdrReachTable.class.getName());
  /**
   * These header texts are resolved once, when the class initializes, not on each structure
   * change.
   */
  private static final String tableColumnName = Messages.getText("Global_SedimentMuskingumSdrReach_Table");
  private static final String erosionLimitColumn = Messages.getText("Global_SedimentMuskingumSdrReach_ErosionLimit");
  private static final String depositionLimitColumn = Messages.getText(
      "Global_SedimentMuskingumSdrReach_DepositionLimit");
  private static final String temperatureMethodColumn = Messages.getText(
      "Global_SedimentMuskingumSdrReach_TemperatureMethod");

  /**
   * Constructor.
   */
  public SedimentMuskingumSdrReachTable(final MethodBuilder parent) {
    super(parent);
  }

  @Override
  void onStructureChanged() {
    // The generic right-aligned setup must run before the specific editors. It puts a text editor
    // on every column, so running it later would overwrite them.
    configureReachRenderer();
    configureRightAlignedColumns();

    setDiameterPercentEditor();
    setErosionLimitEditor();
    setDepositionLimitEditor();
    setTemperatureMethodEditor();
    setTemperatureGageEditor();
    TableUtils.fitColumnWidths(this);
  }

  /**
   * Set the editor for DiameterPercentTable.
   */
  private void setDiameterPercentEditor() {
    PercentTableEditor percentEditor = new PercentTableEditor(PairedDataType.DIAMETER_PERCENT_TABLE);
    getColumn(tableColumnName).setCellEditor(new ComponentCellEditor(percentEditor));
  }

  /**
   * Set erosion limit editor.
   */
  private void setErosionLimitEditor() {
    BasinTypeList basinTypes = new BasinTypeList();
    getColumn(erosionLimitColumn).setCellEditor(new ComponentCellEditor(basinTypes));
  }

  /**
   * Set deposition limit editor.
   */
  private void setDepositionLimitEditor() {
    BasinKindComboBox kinds = new BasinKindComboBox();
    getColumn(depositionLimitColumn).setCellEditor(new ComponentCellEditor(kinds));
  }

  /**
   * Set temperature method editor.
   */
  private void setTemperatureMethodEditor() {
    SdrReachList sdrReachList = new SdrReachList();
    getColumn(temperatureMethodColumn).setCellEditor(new ComponentCellEditor(sdrReachList));
  }

  /**
   * Set temperature gage editor.
   */
  private void setTemperatureGageEditor() {
    GageComboBox gageBox = new GageComboBox(GageType.TEMPERATURE_GAGE);
    // Gage choices are limited to temperature gages.
    getColumn(Messages.getText("Global_SedimentMuskingumSdrReach_TemperatureGage"))
        .setCellEditor(new ComponentCellEditor(gageBox));
  }

  /**
   * Set the column renders and editors.
   */
  private void configureRightAlignedColumns() {

    // The full header list is used, including the reach column and the columns that get dedicated
    // editors afterwards. As a result, the reach renderer set in configureReachRenderer is
    // replaced here. Unit system 1 selects the English headers.
    List<String> components = basin.getUnitSystem() == 1 ? englishHeaderNames() : metricHeaderNames(); // 1 == english

    // configure the renderer
    AlignedCellRenderer renderer = new AlignedCellRenderer();
    renderer.setEditableOnly(true);
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);

    // attach to the appropriate columns
    components.forEach(headerNameAligned -> {
      TableColumn col = getColumn(headerNameAligned);
      AlignedTextField editTf = new AlignedTextField();
      editTf.setHorizontalAlignment(SwingConstants.RIGHT);
      col.setCellEditor(new ComponentCellEditor(editTf));
      col.setCellRenderer(renderer);
    });
  }

  /**
   * Select the right column names.
   *
   * @return English column names
   */
  static List<String> englishHeaderNames() {
    // Arrays.asList wraps the freshly built array in a fixed-size list.
    return Arrays.asList(SedimentMuskingumSdrReachModel.englishHeaderNames());
  }

  /**
   * Fetch the proper column header names.
   *
   * @return SI header names
   */
  static List<String> metricHeaderNames() {
    return Arrays.asList(SedimentMuskingumSdrReachModel.metricHeaderNames());
  }

  /**
   * Configure the reach column.
   */
  private void configureReachRenderer() {
    List<String> components = new ArrayList<>(
        Collections.singletonList(Messages.getText("Global_SedimentMuskingumSdrReach_Reach")));

    // configure the reach renderer
    AlignedCellRenderer reachRenderer = new AlignedCellRenderer();
    reachRenderer.setEditableOnly(true);

    // attach to the appropriate columns
    components.forEach(reachName -> {
      // A missing reach column is logged at SEVERE and skipped. Column lookups in the other setup
      // methods are not caught.
      try {
        TableColumn columnReach = getColumn(reachName);
        columnReach.setCellRenderer(reachRenderer);
      } catch (IllegalArgumentException ex) {
        logger18.log(Level.SEVERE, ex, ex::getMessage);
      }
    });
  }
}
