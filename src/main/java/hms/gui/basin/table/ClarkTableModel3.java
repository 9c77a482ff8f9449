/*
 * Table model for Clark transform rows that use the specified method. reload builds six string
 * columns: subbasin, method, time of concentration, storage coefficient, time-area method and
 * time-area curve. The get, set, modified and editable methods map those same column indices onto
 * ClarkRow accessors. Column 0, the subbasin name, is read-only, and the curve column is editable
 * only when a non-default time-area method is chosen.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ClarkParameter;
import hms.model.basin.transform.TimeAreaMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClarkTableModel3 extends ClarkBaseTableModel{
  ClarkTableModel3(ComputationBuilder context) {
    super(context);
  }

  @Override
  ClarkMethodType getClarkMethodType() {
    return ClarkMethodType.SPECIFIED;
  }

  @Override
  void reload() {
    columnNames = new String[]{SUBBASIN_TITLE, METHOD_TITLE, Messages.getText("Global_Clark_TC"), Messages.getText("Global_Clark_StorageK"), TIME_AREA_TITLE, TIME_AREA_CURVE_TITLE};
    // columnClasses is sized from columnNames so the two arrays keep one entry per column, and
    // every column is typed String.
    columnClasses = new Class[columnNames.length];
    Arrays.fill(columnClasses,String.class);

    super.reload();
  }

  /**
   * Returns only the TC and R parameter labels, as a new list the caller may change; the list does
   * not match the six display columns.
   */
  @Override
  public List<String> getColumnNames() {
    return new ArrayList<>(Arrays.asList(
            ClarkParameter.TC.getLabel(false),
            ClarkParameter.R.getLabel(false)));
  }

  /**
   * Casts the value to String for columns 1 to 5; column 0 and any other index are ignored, so the
   * name cannot be set through the table.
   */
  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    ClarkRow row = (ClarkRow) items.get(rowIndex);
    if (1 == columnIndex) {
      row.setClarkMethod((String) aValue);
    } else if (2 == columnIndex) {
        row.setTimeOfConcentration((String) aValue);
    } else if (3 == columnIndex) {
      row.setStorageCoefficient((String) aValue);
    } else if (4 == columnIndex) {
      row.setTimeAreaMethod((String) aValue);
    } else if (5 == columnIndex) {
      row.setTimeAreaCurve((String) aValue);
    }

  }
  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    ClarkRow row = (ClarkRow) items.get(rowIndex);
    if (0 == columnIndex) {
      return row.getName();
    }
    if (1 == columnIndex) {
      return row.getClarkMethod();
    }
    if (2 == columnIndex) {
      return row.getTimeOfConcentration();
    }
    if (3 == columnIndex) {
      return row.getStorageCoefficient();
    }
    if (4 == columnIndex) {
      return row.getTimeAreaMethod();
    }
    if (5 == columnIndex) {
      return row.getTimeAreaCurve();
    }

    return null;
  }

  /**
   * Column 0 never reports a change, and an index past 5 reports true.
   */
  @Override
  public boolean isCellModified(int row, int column) {
    ClarkRow dataRow = (ClarkRow) items.get(row);
    if (0 == column) {
      return false;
    }
    if (1 == column) {
      return dataRow.isClarkMethodChanged();
    }
    if (2 == column) {
      return dataRow.isTimeOfConcentrationChanged();
    }
    if (3 == column) {
      return dataRow.isStorageCoefficientChanged();
    }
    if (4 == column) {
      return dataRow.isTimeAreaMethodChanged();
    }
    if (5 == column) {
      return dataRow.isTimeAreaCurveChanged();
    }

    return true;

  }

  @Override public boolean isCellEditable(int row, int col) {
    if(col == 0){
      return false;
    }
    ClarkRow source = (ClarkRow) items.get(row);
    TimeAreaMethod selectedMethod = TimeAreaMethod.fromDisplayName(source.getTimeAreaMethod());
    // the time-area curve column is locked only for the default time-area method
    return col != 5 || !selectedMethod.equals(TimeAreaMethod.DEFAULT);
  }
}
