/*
 * Two-column table model for Hargreaves rows, holding the subbasin name and the coefficient. Edits
 * are kept as text in each HargreavesRow, and isCellModified compares that text with the model's
 * coefficient record to flag changed cells.
 */
package hms.gui.evapotranspiration;

import hms.Messages;

public class HargreavesTableModel extends EvapTableModel
{
    HargreavesTableModel(EvapTableModelBuilder builder) {
        super(builder);
    }


    @Override
    void initColumns() {
        // Unit system 1 picks the _EN coefficient header and any other value the _SI one.
        // HargreavesTableView looks columns up by these same strings.
        if(meteorology.getUnitSystem() == 1)
            {
                columnNames = new String[]
                {
                        Messages.getString("GlobalET_Subbasin"),
                        Messages.getString("GlobalET_Hargreaves_Co_EN")
                };
            }
        else
            {
                columnNames = new String[]
                {
                        Messages.getString("GlobalET_Subbasin"),
                        Messages.getString("GlobalET_Hargreaves_Co_SI")
                };
            }
    }

    @Override
    public void setValueAt(Object o, int rowIndex, int columnIndex) {
        HargreavesRow row = (HargreavesRow) rows.get(rowIndex);

        // String.valueOf turns a null edit into "null". Writes to the name column are ignored.
        if(1 == columnIndex){
            row.setHargreavesCoefficient(String.valueOf(o));
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        HargreavesRow row = (HargreavesRow) rows.get(rowIndex);

        if(0 == columnIndex){
            return row.getName();
        }
        else if(1 == columnIndex)
            return row.getHargreavesCoefficient();
        // Any column other than 0 or 1 yields null.
        return null;
    }

    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) {
        HargreavesRow row = (HargreavesRow) rows.get(rowIndex);

        // Name cells never count as modified, and unknown columns report true.
        if(0 == columnIndex){
            return false;
        }
        else if(1 == columnIndex)
            return row.isCoefficientChanged();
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
