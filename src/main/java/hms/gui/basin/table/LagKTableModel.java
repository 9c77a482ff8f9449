/*
 * Presents lag-and-K routing rows as a nine-column table of strings. reload picks headers by unit
 * system; getValueAt and setValueAt map each column to LagKModel accessors; and isCellEditable
 * makes the constant and variable columns depend on the chosen lag and K methods. getValueAt
 * returns null for cells that are not editable, and isCellModified reports per-cell changes from
 * the row.
 */
package hms.gui.basin.table;

import hms.Messages;

import hms.model.basin.routing.LagAndKParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LagKTableModel extends RowTableModel
{
    LagKTableModel(final ComputationBuilder builder)
    {
        super(builder);
    }

    @Override
    public void reload()
    {
        // basinManager is not declared here and is reached unqualified from the RowTableModel
        // hierarchy.
        final int currentUnit = basinManager.getUnitSystem();

        // Unit system 1 uses the EN discharge header.
        if (currentUnit == 1)
        {
            // In this branch the headers of columns 4 and 7 are LagKModel.lagMethodConstant and
            // kMethodConstant, while the else branch uses message lookups for those two columns.
            this.columnNames = new String[]{
                    Messages.get("Global_LagK_Reach"),
                    Messages.get("Global_LagK_InitialType"),
                    Messages.get("Global_LagK_InitialDischarge_EN"),
                    Messages.get("Global_LagK_LagMethod"),
                    LagKModel.lagMethodConstant,
                    Messages.get("Global_LagK_LagVariableParam"),
                    Messages.get("Global_LagK_KMethod"),
                    LagKModel.kMethodConstant,
                    Messages.get("Global_LagK_KVariableParam")
            };
        }
        else
        {
            this.columnNames = new String[]{
                    Messages.get("Global_LagK_Reach"),
                    Messages.get("Global_LagK_InitialType"),
                    Messages.get("Global_LagK_InitialDischarge_SI"),
                    Messages.get("Global_LagK_LagMethod"),
                    Messages.get("Global_LagK_LagMethod_Constant"),
                    Messages.get("Global_LagK_LagVariableParam"),
                    Messages.get("Global_LagK_KMethod"),
                    Messages.get("Global_LagK_KMethod_Constant"),
                    Messages.get("Global_LagK_KVariableParam")
            };
        }

        // Every column is typed String and sized to the chosen header array; both arrays are set
        // before super.reload() is called.
        this.columnClasses = new Class[this.columnNames.length];
        Arrays.fill(this.columnClasses, String.class);

        super.reload();
    }

    @Override
    public List<String> getColumnNames()
    {
        // Returns the three parameter labels for initial outflow, lag and K, not the nine table
        // headers, as a new list on each call.
        return new ArrayList<>(Arrays.asList(
                LagAndKParameter.INITIAL_OUTFLOW.getLabel(false),
                LagAndKParameter.LAG.getLabel(false),
                LagAndKParameter.K.getLabel(false)));
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex)
    {
        // Rows are cast to LagKModel, and rowIndex must be a valid index into items.
        final LagKModel lagRow = (LagKModel) this.items.get(rowIndex);

        if (0 == columnIndex)
        {
            return lagRow.getName();
        }
        else if (1 == columnIndex)
        {
            return lagRow.getInitialType();
        }
        else if (2 == columnIndex)
        {
            // Dependent columns return null when they are not editable, so a hidden value shows
            // blank. Columns 1, 3 and 6 return without an editability check, which lets
            // isCellEditable call back into getValueAt for them without looping.
            return isCellEditable(rowIndex, columnIndex)? lagRow.getInitialOutflow(): null;
        }
        else if (3 == columnIndex)
        {
            return lagRow.getLagMethod();
        }
        else if (4 == columnIndex)
        {
            return isCellEditable(rowIndex, columnIndex)? lagRow.getConstantLag(): null;
        }
        else if (5 == columnIndex)
        {
            return isCellEditable(rowIndex, columnIndex)? lagRow.getLagFunction(): null;
        }
        else if (6 == columnIndex)
        {
            return lagRow.getKMethod();
        }
        else if (7 == columnIndex)
        {
            return isCellEditable(rowIndex, columnIndex)? lagRow.getConstantK(): null;
        }
        else if (8 == columnIndex)
        {
            return isCellEditable(rowIndex, columnIndex)? lagRow.getKFunction(): null;
        }

        // Any column index past 8 yields null.
        return null;
    }

    @Override
    public void setValueAt(final Object value, final int rowIndex, final int columnIndex)
    {
        // String.valueOf turns a null cell value into the text "null". Column 0, the reach name,
        // is never written.
        final LagKModel lagRow = (LagKModel) this.items.get(rowIndex);

        if (1 == columnIndex)
        {
            lagRow.setInitialType(String.valueOf(value));
        }
        else if (2 == columnIndex)
        {
            lagRow.setInitialOutflow(String.valueOf(value));
        }
        else if (3 == columnIndex)
        {
            lagRow.setLagMethod(String.valueOf(value));
        }
        else if (4 == columnIndex)
        {
            lagRow.setConstantLag(String.valueOf(value));
        }
        else if (5 == columnIndex)
        {
            lagRow.setLagFunction(String.valueOf(value));
        }
        else if (6 == columnIndex)
        {
            lagRow.setKMethod(String.valueOf(value));
        }
        else if (7 == columnIndex)
        {
            lagRow.setConstantK(String.valueOf(value));
        }
        else if (8 == columnIndex)
        {
            lagRow.setKFunction(String.valueOf(value));
        }
    }

    @Override
    public boolean isCellModified(final int rowIndex, final int columnIndex)
    {
        final LagKModel lagRow = (LagKModel) this.items.get(rowIndex);

        // The reach name column is never reported as modified.
        if (0 == columnIndex)
        {
            return false;
        }
        else if (1 == columnIndex)
        {
            return lagRow.isInitialTypeModified();
        }
        else if (2 == columnIndex)
        {
            return lagRow.isInitialOutflowModified();
        }
        else if (3 == columnIndex)
        {
            return lagRow.isLagMethodChanged();
        }
        else if (4 == columnIndex)
        {
            return lagRow.isConstantLagChanged();
        }
        else if (5 == columnIndex)
        {
            return lagRow.isLagFunctionChanged();
        }
        else if (6 == columnIndex)
        {
            return lagRow.isKMethodChanged();
        }
        else if (7 == columnIndex)
        {
            return lagRow.isConstantKChanged();
        }
        else if (8 == columnIndex)
        {
            return lagRow.isKFunctionChanged();
        }

        return false;
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex)
    {
        // Starts editable for every column except 0, then narrows the dependent columns. Example:
        // when the lag method equals LagKModel.lagMethodConstant, column 4 is editable and column
        // 5 is not, so getValueAt(row, 5) returns null.
        boolean bEditable = columnIndex != 0;

        if (columnIndex == 2)
        {
            final Object valueAt = getValueAt(rowIndex, 1);

            // Initial discharge locks when the initial type matches the
            // Global_KWave_Initial_DischargeEqualInflow message, ignoring case; the method columns
            // below use exact equals.
            if (valueAt != null && valueAt.toString().equalsIgnoreCase(Messages.get("Global_KWave_Initial_DischargeEqualInflow")))
            {
                bEditable = false;
            }
        }
        else if (columnIndex == 4)
        {
            final Object valueAt = getValueAt(rowIndex, 3);
            bEditable = valueAt != null && valueAt.toString().equals(LagKModel.lagMethodConstant);
        }
        else if (columnIndex == 5)
        {
            final Object valueAt = getValueAt(rowIndex, 3);
            bEditable = valueAt != null && valueAt.toString().equals(LagKModel.lagMethodVariable);
        }
        else if (columnIndex == 7)
        {
            final Object valueAt = getValueAt(rowIndex, 6);
            bEditable = valueAt != null && valueAt.toString().equals(LagKModel.kMethodConstant);
        }
        else if (columnIndex == 8)
        {
            final Object valueAt = getValueAt(rowIndex, 6);
            bEditable = valueAt != null && valueAt.toString().equals(LagKModel.kMethodVariable);
        }

        return bEditable;
    }
}
