/*
 * Builds a table of kinematic wave transform planes from the subbasins using the current
 * computation method. reload sets the headers by unit system, rebuilds items and attaches
 * listeners. Cell reads, writes and modified checks index a list of only the KWaveTransformRow
 * entries in items, rebuilt on each call. updateItemRows calls dispose on those rows and signals
 * that all data changed.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.basin2.ElementView;
import hms.gui.table.editor.IntValue;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.KinematicWave;
import hms.model.basin.transform.ReachParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Table of kinematic wave planes with two rows per subbasin. Row indices count only the KWaveTransformRow
 * entries of rows.
 */
public class SubbasinTableModel extends TableModelBase {

  SubbasinTableModel(ComputationBuilder context) {
    super(context);
  }

  @Override
  void reload() {
    // Unit system 1 uses English-unit labels for length and slope and any other value uses SI; the
    // other four headers are the same in both.
    if(basinManager.getUnitSystem() == 1){
      columnNames = new String[]{Messages.getText("Global_KWaveTransform_Subbasin"),
              Messages.getText("Global_KWaveTransform_Length_En"),
              Messages.getText("Global_KWaveTransform_Slope_En"),
              Messages.getText("Global_KWaveTransform_Roughness"),
              Messages.getText("Global_KWaveTransform_Area"),
              Messages.getText("Global_KWaveTransform_RoutingSteps")};
    }else{
      columnNames = new String[]{Messages.getText("Global_KWaveTransform_Subbasin"),
              Messages.getText("Global_KWaveTransform_Length_SI"),
              Messages.getText("Global_KWaveTransform_Slope_SI"),
              Messages.getText("Global_KWaveTransform_Roughness"),
              Messages.getText("Global_KWaveTransform_Area"),
              Messages.getText("Global_KWaveTransform_RoutingSteps")};
    }

    // Every column reports String, routing steps included, even though getValueAt returns an
    // IntValue there.
    columnClasses = new Class[columnNames.length];
    Arrays.fill(columnClasses, String.class);

    // Cleared before rebuilding, so repeated reloads do not duplicate rows.
    items.clear();

    // Two rows per subbasin: one for each plane of its kinematic wave transform
    basinManager.getElementsByMethod(computationMethod).stream()
            .map(Subbasin.class::cast)
            .collect(Collectors.toCollection(LinkedHashSet::new))
            .forEach(subbasin -> Optional.ofNullable(subbasin.getTransform())
                    .ifPresent(kWaveTransform -> {
                      // The LinkedHashSet drops repeated subbasins but keeps their order. A
                      // subbasin without a transform adds no rows, and a transform that is not a
                      // KinematicWave throws ClassCastException.
                      items.add(new KWaveTransformRow((KinematicWave) kWaveTransform, 1));
                      items.add(new KWaveTransformRow((KinematicWave) kWaveTransform, 2));
                    }));

    // addListener is called for every element of the basin, not only those with rows; each row
    // then attaches to this model.
    basinManager.getAllElements().forEach(this::addListener);
    items.forEach(elementView -> elementView.attachTo(this));

  }

  /**
   * Returns the ten per-plane parameter labels, built fresh on each call and unrelated to the six
   * headers set in reload.
   */
  @Override
  public List<String> getColumnNames() {
    return new ArrayList<>(Arrays.asList(
            ReachParameter.PLANE1_LENGTH.getLabel(false),
            ReachParameter.PLANE2_LENGTH.getLabel(false),
            ReachParameter.PLANE1_SLOPE.getLabel(false),
            ReachParameter.PLANE2_SLOPE.getLabel(false),
            ReachParameter.PLANE1_ROUGHNESS.getLabel(false),
            ReachParameter.PLANE2_ROUGHNESS.getLabel(false),
            ReachParameter.PLANE1_PERCENT_AREA.getLabel(false),
            ReachParameter.PLANE2_PERCENT_AREA.getLabel(false),
            ReachParameter.PLANE1_NUMBER_STEPS.getLabel(false),
            ReachParameter.PLANE2_NUMBER_STEPS.getLabel(false)
    ));
  }

  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex) {
    // rowIndex counts only the filtered plane rows, not items; an index out of range throws
    // IndexOutOfBoundsException.
    final KWaveTransformRow attr = getReachRows().get(rowIndex);

    // Each value is stored as its String.valueOf text, so a null becomes "null"; column 0 and
    // indexes past 5 change nothing.
    if (1 == columnIndex) {
      attr.setLength(String.valueOf(value));
    } else if (2 == columnIndex) {
      attr.setSlope(String.valueOf(value));
    } else if (3 == columnIndex) {
      attr.setRoughness(String.valueOf(value));
    } else if (4 == columnIndex) {
      attr.setPercentArea(String.valueOf(value));
    } else if (5 == columnIndex) {
      attr.setRoutingSteps(String.valueOf(value));
    }
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    final KWaveTransformRow attr = getReachRows().get(rowIndex);
    if (0 == columnIndex) {
      return attr.getId().getName();
    }
    if (1 == columnIndex) {
      return attr.getLength();
    }
    if (2 == columnIndex) {
      return attr.getSlope();
    }
    if (3 == columnIndex) {
      return attr.getRoughness();
    }
    if (4 == columnIndex) {
      return attr.getPercentArea();
    }
    if (5 == columnIndex) {
      // The text is parsed as a double and truncated, so "7.9" shows as 7; an unset count shows
      // blank. Other text that is not a number throws NumberFormatException.
      return attr.getRoutingSteps().isEmpty() ? null : new IntValue(Double.valueOf(attr.getRoutingSteps()).intValue());
    }
    // Columns past 5 have no value.
    return null;
  }

  @Override
  public boolean isCellModified(int rowIndex, int columnIndex) {
    KWaveTransformRow attr = getReachRows().get(rowIndex);
    // Column 0 never reads as modified, columns 1 to 5 ask the row, and any other index reports
    // true.
    if (0 == columnIndex) {
      return false;
    }
    if (1 == columnIndex) {
      return attr.isLengthChanged();
    }
    if (2 == columnIndex) {
      return attr.isSlopeChanged();
    }
    if (3 == columnIndex) {
      return attr.isRoughnessChanged();
    }
    if (4 == columnIndex) {
      return attr.isPercentAreaChanged();
    }
    if (5 == columnIndex) {
      return attr.isRoutingStepsChanged();
    }
    return true;
  }

  @Override
  public int getRowCount() {
    // Each call rebuilds the filtered list, so the count takes a full pass over items.
    return getReachRows().size();
  }


  /**
   * Keeps the order of items and skips any entry that is not a KWaveTransformRow. The result is a
   * new list, so changing it leaves items untouched.
   */
  private List<KWaveTransformRow> getReachRows(){
    List<KWaveTransformRow> filtered = new ArrayList<>();
    for(ElementView row : items){
      if(row instanceof KWaveTransformRow){
        filtered.add((KWaveTransformRow) row);
      }
    }
    return filtered;
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    // Only the subbasin name column is read-only.
    return columnIndex != 0;
  }

  @Override
  public void updateItemRows() {
    // Calls dispose on each plane row, then fires a full data change so the view rereads every
    // cell.
    getReachRows().forEach(ElementView::dispose);
    fireTableDataChanged();
  }
}
