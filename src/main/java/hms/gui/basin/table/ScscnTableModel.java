/*
 * Supplies the SCS curve number loss table from LossModel rows as four string columns: subbasin
 * name, initial abstraction, curve number and percent impervious. Column 0 can't be edited. Reads,
 * writes and modified checks each go by column index to the matching LossModel accessor.
 */
package hms.gui.basin.table;

import static hms.Messages.get;

import hms.model.basin.loss.ScsLossParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Manager for SCS Curve Number loss method
 */
public class ScscnTableModel extends AbstractBasinTableModel {
  ScscnTableModel(ComputationBuilder context) {
    super(context);
  }

  @Override
  public void reload() {
    columnNames = new String[4];
    columnNames[0] = get("Global_SCSCN_Subbasin");
    // The initial abstraction header depends on the unit system: 1 selects the _En key and any
    // other value selects _SI. For example, unit system 2 gives the _SI header.
    if (basinManager.getUnitSystem() == 1) {
      columnNames[1] = get("Global_SCSCN_Initial_En");
    } else {
      columnNames[1] = get("Global_SCSCN_Initial_SI");
    }

    columnNames[2] = get("Global_SCSCN_CurveNumber");
    columnNames[3] = get("Global_SCSCN_Impervious");

    // Every column is typed as String, so the table edits and renders raw text.
    columnClasses = new Class<?>[columnNames.length];
    Arrays.fill(columnClasses, String.class);
    super.reload();
  }

  @Override
  public boolean isCellModified(int row, int col) {
    LossModel item = (LossModel) items.get(row);
    // The name column and any column after 3 never report as modified.
    if (0 == col) {
      return false;
    } else if (1 == col) {
      return item.isInitialAbstractionChanged();
    } else if (2 == col) {
      return item.isCurveNumberChanged();
    } else if (3 == col) {
      return item.isPercentImperviousChanged();
    }
    return false;
  }

  /**
   * Get the parameter labels for the scscn table
   *
   * @return The parameter labels as a list
   */
  @Override
  public List<String> getColumnNames() {
    // Returns one parameter label for each editable column, in column order 1 to 3, rather than
    // the header strings.
    return new ArrayList<>(Arrays.asList(
      ScsLossParameter.INITIAL_ABSTRACTION.getLabel(false),
      ScsLossParameter.CURVE_NUMBER.getLabel(false),
      ScsLossParameter.PERCENT_IMPERVIOUS.getLabel(false)
    ));
  }

  @Override
  public Object getValueAt(int row, int col) {
    LossModel item = (LossModel) items.get(row);
    if (0 == col) {
      return item.getName();
    } else if (1 == col) {
      return item.getInitialAbstraction();
    } else if (2 == col) {
      return item.getCurveNumber();
    } else if (3 == col) {
      return item.getPercentImpervious();
    }
    // Any column after 3 reads as null.
    return null;
  }

  @Override
  public void setValueAt(Object value, int row, int col) {
    // Every row must be a LossModel and the value must be a String, or the cast throws
    // ClassCastException.
    LossModel item = (LossModel) items.get(row);
    // A write to column 0 or to any column after 3 is ignored.
    if (1 == col) {
      item.setInitialAbstraction((String) value);
    } else if (2 == col) {
      item.setCurveNumber((String) value);
    } else if (3 == col) {
      item.setPercentImpervious((String) value);
    }
  }

  @Override
  public boolean isCellEditable(int row, int col) {
    return (col != 0);
  }
}
