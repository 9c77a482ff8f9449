/*
 * Adapts a list of AnnualRateRow objects to a three-column table: subbasin name, annual rate and
 * percent pattern. Edits are stored in each row as strings, and each row reports whether its value
 * differs from the model so that modified cells can be flagged. The name column is read-only.
 */
package hms.gui.evapotranspiration;

import hms.Messages;

public class AnnualRateTableModel extends EvapTableModel {


    AnnualRateTableModel(EvapTableModelBuilder builder) {
        super(builder);
    }

    @Override
    void initColumns() {
        // Unit system 1 selects the _EN rate header, and any other value selects the _SI one. The
        // subbasin and percent-pattern headers are the same in both cases.
        if (meteorology.getUnitSystem() == 1) {
        columnNames = new String[]{
                Messages.getString("GlobalET_Subbasin"),
                Messages.getString("GlobalET_Annual_Rate_EN"),
                Messages.getString("GlobalET_Annual_Percent_Pattern"),
        };
    }
        else
        {
            columnNames = new String[]{
                    Messages.getString("GlobalET_Subbasin"),
                    Messages.getString("GlobalET_Annual_Rate_SI"),
                    Messages.getString("GlobalET_Annual_Percent_Pattern"),

            };
        }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        AnnualRateRow row = (AnnualRateRow) rows.get(rowIndex);

        // String.valueOf turns any value into text, so a null edit becomes "null". Writes to
        // column 0, or to any column past 2, are ignored.
        if (1 == columnIndex) {
            row.setRate(String.valueOf(value));
        }

        else if (2 == columnIndex) {
            row.setPercentPattern(String.valueOf(value));
        }

    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        AnnualRateRow row = (AnnualRateRow) rows.get(rowIndex);

        if (0 == columnIndex) {
            return row.getName();
        }
        else if (1 == columnIndex) {
            return row.getRate();
        }
        else if (2 == columnIndex) {
            return row.getPercentPattern();
        }
        // Returns null for any column beyond the three defined.
        return null;
    }

    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) {
        AnnualRateRow row = (AnnualRateRow) rows.get(rowIndex);
        // Names are never edited, so they never show as modified. An index past the last column
        // reports true.
        if (0 == columnIndex) {
            return false;
        }
        else if (1 == columnIndex) {
            return row.isRateChanged();
        }
        else if (2 == columnIndex) {
            return row.isPercentPatternChanged();
        }
        return true;
    }

    /**
     * All columns are editable except the first one.
     *
     * @param rowIndex    row index
     * @param columnIndex column index
     * @return editable?
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex != 0;
    }
}
