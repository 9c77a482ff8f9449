/*
 * Presents erosion models as rows of a 23-column sediment table. The columns are reach name, an
 * attenuation and travel-time pair for each of six grain classes, gradation table, erosion and
 * deposition limits, temperature settings, bed width and depth, and active bed factor. The
 * constructor picks English or SI headers from the basin's unit system, and each header's position
 * is the index used by getValueAt, setValueAt, isCellModified and isCellEditable. getValueAt
 * returns null for any cell isCellEditable rejects, so locked cells blank out in a chain from the
 * deposition method down to the temperature inputs.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.sediment.DepositionLimit;
import hms.model.basin.sediment.GrainMuskingumParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Table model for Muskingum Reach data plus sediment specific columns.
 */
public class SedimentMuskingumSdrReachModel extends BasinRowsTableModel {

  /**
   * Constructor.
   *
   * @param context parent data
   */
  SedimentMuskingumSdrReachModel(final ComputationBuilder context) {
    super(context);

    // Headers are chosen here from the current unit system: 1 gives the English labels and any
    // other value gives the SI labels.
    columnNames = this.basinManager.getUnitSystem() == 1 ? englishHeaderNames() : metricHeaderNames();
  }

  /**
   * Create the English headers.
   *
   * @return array of headers
   */
  static String[] englishHeaderNames() {
    // The index layout is: 0 reach; 1 to 12 alternating attenuation and travel time per grain,
    // from clay to boulder; 13 gradation table; 14 erosion limit; 15 deposition limit; 16
    // deposition percent; 17 temperature method; 18 average temperature; 19 gage; 20 bed width; 21
    // bed depth; 22 active bed factor. Reordering this list breaks every index-based accessor and
    // the table's column lookups.
    return new String[]{
        Messages.getText("Global_SedimentMuskingumSdrReach_Reach"),
        Messages.getText("Global_SedimentMuskingumSdrReach_ClayDisp_En"),
        Messages.getText("Global_SedimentMuskingumSdrReach_ClayTrav"),
        Messages.getText("Global_SedimentMuskingumSdrReach_SiltDisp_En"),
        Messages.getText("Global_SedimentMuskingumSdrReach_SiltTrav"),
        Messages.getText("Global_SedimentMuskingumSdrReach_SandDisp_En"),
        Messages.getText("Global_SedimentMuskingumSdrReach_SandTrav"),
        Messages.getText("Global_SedimentMuskingumSdrReach_GravelDisp_En"),
        Messages.getText("Global_SedimentMuskingumSdrReach_GravelTrav"),
        Messages.getText("Global_SedimentMuskingumSdrReach_CobbleDisp_En"),
        Messages.getText("Global_SedimentMuskingumSdrReach_CobbleTrav"),
        Messages.getText("Global_SedimentMuskingumSdrReach_BoulderDisp_En"),
        Messages.getText("Global_SedimentMuskingumSdrReach_BoulderTrav"),
        Messages.getText("Global_SedimentMuskingumSdrReach_Table"),
        Messages.getText("Global_SedimentMuskingumSdrReach_ErosionLimit"),
        Messages.getText("Global_SedimentMuskingumSdrReach_DepositionLimit"),
        Messages.getText("Global_SedimentMuskingumSdrReach_DepositionLimitPercent"),
        Messages.getText("Global_SedimentMuskingumSdrReach_TemperatureMethod"),
        Messages.getText("Global_SedimentMuskingumSdrReach_AverageTemperature_En"),
        Messages.getText("Global_SedimentMuskingumSdrReach_TemperatureGage"),
        Messages.getText("Global_SedimentMuskingumSdrReach_BedWidth_En"),
        Messages.getText("Global_SedimentMuskingumSdrReach_BedDepth_En"),
        Messages.getText("Global_SedimentMuskingumSdrReach_ActiveBedFactor")};
  }

  /**
   * Create the metric or SI headers.
   *
   * @return column headers
   */
  static String[] metricHeaderNames() {
    // This array must keep the same length and order as the English one; only the unit-bearing
    // labels differ.
    return new String[]{
        Messages.getText("Global_SedimentMuskingumSdrReach_Reach"),
        Messages.getText("Global_SedimentMuskingumSdrReach_ClayDisp_SI"),
        Messages.getText("Global_SedimentMuskingumSdrReach_ClayTrav"),
        Messages.getText("Global_SedimentMuskingumSdrReach_SiltDisp_SI"),
        Messages.getText("Global_SedimentMuskingumSdrReach_SiltTrav"),
        Messages.getText("Global_SedimentMuskingumSdrReach_SandDisp_SI"),
        Messages.getText("Global_SedimentMuskingumSdrReach_SandTrav"),
        Messages.getText("Global_SedimentMuskingumSdrReach_GravelDisp_SI"),
        Messages.getText("Global_SedimentMuskingumSdrReach_GravelTrav"),
        Messages.getText("Global_SedimentMuskingumSdrReach_CobbleDisp_SI"),
        Messages.getText("Global_SedimentMuskingumSdrReach_CobbleTrav"),
        Messages.getText("Global_SedimentMuskingumSdrReach_BoulderDisp_SI"),
        Messages.getText("Global_SedimentMuskingumSdrReach_BoulderTrav"),
        Messages.getText("Global_SedimentMuskingumSdrReach_Table"),
        Messages.getText("Global_SedimentMuskingumSdrReach_ErosionLimit"),
        Messages.getText("Global_SedimentMuskingumSdrReach_DepositionLimit"),
        Messages.getText("Global_SedimentMuskingumSdrReach_DepositionLimitPercent"),
        Messages.getText("Global_SedimentMuskingumSdrReach_TemperatureMethod"),
        Messages.getText("Global_SedimentMuskingumSdrReach_AverageTemperature_SI"),
        Messages.getText("Global_SedimentMuskingumSdrReach_TemperatureGage"),
        Messages.getText("Global_SedimentMuskingumSdrReach_BedWidth_SI"),
        Messages.getText("Global_SedimentMuskingumSdrReach_BedDepth_SI"),
        Messages.getText("Global_SedimentMuskingumSdrReach_ActiveBedFactor")};
  }

  /**
   * Returns a list of all the parameter names.
   *
   * @return list of parameter names
   */
  @Override
  public List<String> getColumnNames() {
    boolean noUnits = false;
    // Returns 16 grain-parameter labels, fewer than the table's headers. Bed depth comes before
    // bed width here, the reverse of their column order.
    return new ArrayList<>(Arrays.asList(
        GrainMuskingumParameter.CLAY_K.getLabel(noUnits),
        GrainMuskingumParameter.CLAY_X.getLabel(noUnits),
        GrainMuskingumParameter.SILT_K.getLabel(noUnits),
        GrainMuskingumParameter.SILT_X.getLabel(noUnits),
        GrainMuskingumParameter.SAND_K.getLabel(noUnits),
        GrainMuskingumParameter.SAND_X.getLabel(noUnits),
        GrainMuskingumParameter.GRAVEL_K.getLabel(noUnits),
        GrainMuskingumParameter.GRAVEL_X.getLabel(noUnits),
        GrainMuskingumParameter.COBBLE_K.getLabel(noUnits),
        GrainMuskingumParameter.COBBLE_X.getLabel(noUnits),
        GrainMuskingumParameter.BOULDER_K.getLabel(noUnits),
        GrainMuskingumParameter.BOULDER_X.getLabel(noUnits),
        GrainMuskingumParameter.BED_DEPTH.getLabel(noUnits),
        GrainMuskingumParameter.BED_WIDTH.getLabel(noUnits),
        GrainMuskingumParameter.TEMPERATURE_AVERAGE.getLabel(noUnits),
        GrainMuskingumParameter.ACTIVE_LAYER.getLabel(noUnits)
    ));
  }

  @Override
  public Object getValueAt(final int rowIndex, final int columnIndex) {
    // Rows are cast to ErosionModel, so an item of any other type throws ClassCastException.
    ErosionModel reach = (ErosionModel) items.get(rowIndex);

    // Locked cells read as null so they display empty. Column 0 is exempt because isCellEditable
    // always reports the reach name as not editable.
    if (!isCellEditable(rowIndex, columnIndex) && columnIndex != 0) {
      return null;
    }

    switch (columnIndex) {
      case 0: //reach name
        return reach.getName();
      case 1: // clay attenuation
        return reach.getClayAttenuation();
      case 2: // clay travel time
        return reach.getClayTravel();
      case 3: // silt attenuation
        return reach.getSiltAttenuation();
      case 4: // silt travel time
        return reach.getSiltTravel();
      case 5: // sand attenuation
        return reach.getSandAttenuation();
      case 6: // sand travel time
        return reach.getSandTravel();
      case 7: // gravel attenuation
        return reach.getGravelAttenuation();
      case 8: // gravel travel time
        return reach.getGravelTravel();
      case 9: // cobble attenuation
        return reach.getCobbleAttenuation();
      case 10: // cobble travel time
        return reach.getCobbleTravel();
      case 11: // boulder attenuation
        return reach.getBoulderAttenuation();
      case 12: // boulder travel time
        return reach.getBoulderTravel();
      case 13: // diameter percent table
        // The gradation curve is returned as stored. The table edits this column with a
        // PercentTableEditor.
        return reach.getGradationCurve();
      case 14: // erosion limit
        return reach.getErosionLimit();
      case 15: // deposition limit method
        return reach.getDepositionMethod();
      case 16: // deposition limit percent
        return reach.getPercentDepositionLimit();
      case 17: // temperature method
        return reach.getTemperatureMethod();
      case 18: // average temperature
        return reach.getAverageTemperature();
      case 19: // gage
        return reach.getTemperatureGage();
      case 20: // bed width
        return reach.getBedWidth();
      case 21: // bed depth
        return reach.getBedDepth();
      case 22: // active bed factor
        return reach.getActiveLayerFactor();
      default:
        return null;
    }
  }

  @Override
  public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
    // Column 0 and any index outside 1 to 22 fall through every check and are ignored. Editability
    // is not checked, and a null value is stored as the text "null".
    ErosionModel reach = (ErosionModel) items.get(rowIndex);
    if (1 == columnIndex) {
      reach.setClayAttenuation(String.valueOf(aValue));
    }
    if (2 == columnIndex) {
      reach.setClayTravel(String.valueOf(aValue));
    }
    if (3 == columnIndex) {
      reach.setSiltAttenuation(String.valueOf(aValue));
    }
    if (4 == columnIndex) {
      reach.setSiltTravel(String.valueOf(aValue));
    }
    if (5 == columnIndex) {
      reach.setSandAttenuation(String.valueOf(aValue));
    }
    if (6 == columnIndex) {
      reach.setSandTravel(String.valueOf(aValue));
    }
    if (7 == columnIndex) {
      reach.setGravelAttenuation(String.valueOf(aValue));
    }
    if (8 == columnIndex) {
      reach.setGravelTravel(String.valueOf(aValue));
    }
    if (9 == columnIndex) {
      reach.setCobbleAttenuation(String.valueOf(aValue));
    }
    if (10 == columnIndex) {
      reach.setCobbleTravel(String.valueOf(aValue));
    }
    if (11 == columnIndex) {
      reach.setBoulderAttenuation(String.valueOf(aValue));
    }
    if (12 == columnIndex) {
      reach.setBoulderTravel(String.valueOf(aValue));
    }
    if (13 == columnIndex) {
      reach.setGradationCurve(String.valueOf(aValue));
    }
    if (14 == columnIndex) {
      reach.setErosionLimit(String.valueOf(aValue));
    }
    if (15 == columnIndex) {
      reach.setDepositionMethod(String.valueOf(aValue));
    }
    if (16 == columnIndex) {
      reach.setPercentDepositionLimit(String.valueOf(aValue));
    }
    if (17 == columnIndex) {
      reach.setTemperatureMethod(String.valueOf(aValue));
    }
    if (18 == columnIndex) {
      reach.setAverageTemperature(String.valueOf(aValue));
    }
    if (19 == columnIndex) {
      reach.setTemperatureGage(String.valueOf(aValue));
    }
    if (20 == columnIndex) {
      reach.setBedWidth(String.valueOf(aValue));
    }
    if (21 == columnIndex) {
      reach.setBedDepth(String.valueOf(aValue));
    }
    if (22 == columnIndex) {
      reach.setActiveLayerFactor(String.valueOf(aValue));
    }
  }

  @Override
  public boolean isCellModified(final int rowIndex, final int columnIndex) {
    ErosionModel reach = (ErosionModel) items.get(rowIndex);
    // The reach name carries no change flag, so it is never reported as modified.
    if (0 == columnIndex) {
      return false;
    }
    switch (columnIndex) {
      case 1:
        return reach.isClayAttenuationModified();
      case 2:
        return reach.isClayTravelModified();
      case 3:
        return reach.isSiltAttenuationModified();
      case 4:
        return reach.isSiltTravelModified();
      case 5:
        return reach.isSandAttenuationModified();
      case 6:
        return reach.isSandTravelModified();
      case 7:
        return reach.isGravelAttenuationModified();
      case 8:
        return reach.isGravelTravelModified();
      case 9:
        return reach.isCobbleAttenuationModified();
      case 10:
        return reach.isCobbleTravelModified();
      case 11:
        return reach.isBoulderAttenuationModified();
      case 12:
        return reach.isBoulderTravelModified();
      case 13:
        return reach.isGradationCurveModified();
      case 14:
        return reach.isErosionLimitModified();
      case 15:
        return reach.isDepositionMethodModified();
      case 16:
        return reach.isPercentDepositionLimitModified();
      case 17:
        return reach.isTemperatureMethodModified();
      case 18:
        return reach.isAverageTemperatureModified();
      case 19:
        return reach.isTemperatureGageModified();
      case 20:
        return reach.isBedWidthModified();
      case 21:
        return reach.isBedDepthModified();
      case 22:
        return reach.isActiveLayerFactorModified();
      default:
        return false;
    }
  }

  @Override
  public boolean isCellEditable(final int rowIndex, final int columnIndex) {
    ErosionModel reach = (ErosionModel) items.get(rowIndex);
    // cobble and boulder columns
    if (9 == columnIndex || 10 == columnIndex || 11 == columnIndex || 12 == columnIndex) {
      // Cobble and boulder attenuation and travel time apply only when reach.isAgu20Standard() is
      // true; otherwise getValueAt shows them blank.
      return reach.isAgu20Standard();
    }
    if (16 == columnIndex) {
      // Column 15 is always editable, so getValueAt returns its raw stored value. The percent cell
      // unlocks only when that value equals the PERCENT display name.
      return Objects.equals(getValueAt(rowIndex, 15), DepositionLimit.PERCENT.getDisplayName());
    }
    // temperature method
    if (17 == columnIndex) {
      // The temperature method unlocks only for the fall-velocity deposition method.
      return Objects.equals(getValueAt(rowIndex, 15), DepositionLimit.FALL_VELOCITY.getDisplayName());
    }
    // average temperature
    if (18 == columnIndex) {
      // This check chains through the deposition check, because getValueAt for column 17 first
      // calls isCellEditable for column 17, which reads column 15. With a deposition method other
      // than fall velocity, column 17 reads null, and that null is what gets compared against
      // AVERAGE_METHOD.
      return Objects.equals(getValueAt(rowIndex, 17), ErosionModel.AVERAGE_METHOD);
    }
    if (19 == columnIndex) {
      // Uses the same chain as the average temperature cell, but tests the gage method constant
      // instead.
      return Objects.equals(getValueAt(rowIndex, 17), ErosionModel.GAGE_METHOD);
    }
    // Every other column except the reach name is editable, including the gradation table, erosion
    // limit and bed columns.
    return columnIndex != 0;
  }
}
