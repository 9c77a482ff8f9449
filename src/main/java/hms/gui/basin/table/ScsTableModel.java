/*
 * Supplies the SCS unit graph table from UnitGraphItem rows as three string columns: subbasin
 * name, unit graph type and lag. The name column can't be edited. Edits are passed to the row
 * item's setters, which fire property changes.
 */
package hms.gui.basin.table;

import static hms.Messages.get;

import hms.model.basin.transform.ScsTransformParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Table model for the SCS unit graph transform method
 */
public class ScsTableModel extends TableModelBase {
  ScsTableModel(ComputationBuilder context) {
    super(context);
  }

  @Override
  public void reload() {
    // These headers use the same message keys that ScsColumnsView looks up.
    columnNames = new String[]{
      get("Global_SCS_Subbasin"),
      get("Global_SCS_Type"),
      get("Global_SCS_LagTime")
    };

    columnClasses = new Class<?>[columnNames.length];
    Arrays.fill(columnClasses, String.class);
    super.reload();
  }

  @Override
  public List<String> getColumnNames() {
    // Returns the parameter labels, not the headers. Only the lag label is listed, and it is the
    // only name UnitGraphItem.setAttribute accepts.
    return new ArrayList<>(Collections.singletonList(
      ScsTransformParameter.LAG.getLabel(false)));
  }

  @Override
  public void setValueAt(Object value, int row, int col) {
    // Every row must be a UnitGraphItem, and the value is cast to String.
    UnitGraphItem item = (UnitGraphItem) items.get(row);
    // Writes to column 0 are ignored.
    if (1 == col) {
      item.setUnitgraphType((String) value);
    } else if (2 == col) {
      item.setLag((String) value);
    }
  }

  @Override
  public Object getValueAt(int row, int col) {
    UnitGraphItem item = (UnitGraphItem) items.get(row);
    if (0 == col) {
      return item.getName();
    } else if (1 == col) {
      return item.getUnitgraphType();
    } else if (2 == col) {
      return item.getLag();
    }
    // Any column after 2 reads as null.
    return null;
  }

  @Override
  public boolean isCellModified(int row, int col) {
    UnitGraphItem item = (UnitGraphItem) items.get(row);
    if (0 == col) {
      // The name column never counts as modified.
      return false;
    } else if (1 == col) {
      return item.isUnitgraphTypeModified();
    } else if (2 == col) {
      return item.isLagModified();
    }
    return true;
  }

  @Override
  public boolean isCellEditable(int row, int col) {
    return (col != 0);
  }
}
