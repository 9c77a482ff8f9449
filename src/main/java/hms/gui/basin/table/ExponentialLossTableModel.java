/*
 * Table model for the exponential-loss table, with one ExponentialLossModel per row. Column 0
 * holds the subbasin name. Columns 1 to 5 hold initial loss, start loss coefficient, loss
 * coefficient ratio, precipitation exponent and percent impervious, in that order for display,
 * editing and modified checks alike. reload rebuilds the headers for the basin's unit system
 * before the base reload runs.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.loss.ExponentialParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExponentialLossTableModel extends AbstractBasinTableModel
{  
	ExponentialLossTableModel(ComputationBuilder context)
    {
        super(context);
    }

    @Override
    public void reload()
    {      
        // When getUnitSystem returns 1, the initial-loss and start-coefficient headers come from
        // the _En message keys; any other value uses the _SI keys. The remaining four headers are
        // the same either way.
        if (basinManager.getUnitSystem() == 1)
        {
            columnNames = new String[] {
                    Messages.getText("Global_ExponentialLoss_Subbasin"),
                    Messages.getText("Global_ExponentialLoss_Initial_En"),
                    Messages.getText("Global_ExponentialLoss_InitCoeff_En"),
                    Messages.getText("Global_ExponentialLoss_CoeffRatio"),
                    Messages.getText("Global_ExponentialLoss_Exponent"),
                    Messages.getText("Global_ExponentialLoss_Impervious")};
        }
        else
        {
            columnNames = new String[] {
                    Messages.getText("Global_ExponentialLoss_Subbasin"),
                    Messages.getText("Global_ExponentialLoss_Initial_SI"),
                    Messages.getText("Global_ExponentialLoss_InitCoeff_SI"),
                    Messages.getText("Global_ExponentialLoss_CoeffRatio"),
                    Messages.getText("Global_ExponentialLoss_Exponent"),
                    Messages.getText("Global_ExponentialLoss_Impervious") };
        }
        
        // One String class per header, so the class array always matches the header count of six.
        columnClasses = new Class<?>[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        
        // Headers and classes are replaced first, so the base reload works with the set for the
        // current unit system.
        super.reload();
    }

    @SuppressWarnings("boxing")
    @Override
    public boolean isCellModified(int row, int column)
    {
        ExponentialLossModel rowItem = (ExponentialLossModel) items.get(row);
        if (0 == column)
        {
            return false;
        }
        else if (1 == column)
        {
            return rowItem.isInitialLossModified();
        }
        else if (2 == column)
        {
            return rowItem.isStartLossCoefficientModified();
        }
        else if (3 == column)
        {
            return rowItem.isLossCoefficientRatioModified();
        }
        else if (4 == column)
        {
            return rowItem.isPrecipExponentModified();
        }
        else if (5 == column)
        {
            return rowItem.isPercentImperviousAreaModified();
        }
        // Column indexes past 5 are never reported as modified.
        return false;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return column != 0;
    }
    

    @Override
    public List<String> getColumnNames()
    {
        // The labels follow the same order as columns 1 to 5 and are the names
        // ExponentialLossModel.setAttribute accepts; the subbasin column has no entry.
        return new ArrayList<>(Arrays.asList(ExponentialParameter.INITIAL_LOSS.getLabel(false),
                ExponentialParameter.START_LOSS_COEFF.getLabel(false),
                ExponentialParameter.LOSS_COEFF_RATIO.getLabel(false),
                ExponentialParameter.PRECIP_EXPONENT.getLabel(false),
                ExponentialParameter.PERCENT_IMPERVIOUS.getLabel(false)));
    }

    @SuppressWarnings("boxing")
    @Override
    public Object getValueAt(int row, int col)
    {
        ExponentialLossModel rowItem = (ExponentialLossModel) items.get(row);
        if (0 == col)
        {
            return rowItem.getName();
        }

        if (1 == col)
        {
            return rowItem.getInitialLoss();
        }

        if (2 == col)
        {
            return rowItem.getStartLossCoefficient();
        }
        
        if (3 == col)
        {
            return rowItem.getLossCoefficientRatio();
        }
        
        if (4 == col)
        {
            return rowItem.getPrecipExponent();
        }
        
        if (5 == col)
        {
            return rowItem.getPercentImperviousArea();
        }
        
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int col)
    {
    	ExponentialLossModel rowItem = (ExponentialLossModel) items.get(row);
        // Column 0 and any index past 5 fall through with no change, in line with isCellEditable
        // refusing the name column. Values are cast to String, so a non-String value throws
        // ClassCastException.
        if (1 == col)
        {
            rowItem.setInitialLoss((String) value);
        }
        else if (2 == col)
        {
            rowItem.setStartLossCoefficient((String) value);
        }
        else if (3 == col)
        {
            rowItem.setLossCoefficientRatio((String) value);
        }
        else if (4 == col)
        {
            rowItem.setPrecipExponent((String) value);
        }
        else if (5 == col)
        {
            rowItem.setPercentImperviousArea((String) value);
        }
        
    }
   
}
