/*
 * Table model for the erosion table: each row is a SubbasinRow, and every cell is read or written
 * as a String through that row's getters and setters. reload picks US customary or SI labels based
 * on the basin manager's unit system, then hands off to the base reload. Column 0 holds the
 * subbasin name, is read-only and is never reported as modified; the other five are editable and
 * are compared against the model's values.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.sediment.EmergencyParamType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Column order here fixes the indices used by getValueAt, setValueAt and isCellModified: 0 subbasin,
 * 1 relief, 2 burn area, 3 threshold, 4 exponent, 5 gradation curve.
 */
public class ErosionUsgsTableModel2 extends BasinTableModel
{
  ErosionUsgsTableModel2(ComputationBuilder owner)
  {
    super(owner);
  }
  
  
  
  @Override
  public void reload()
  {
    // unit system 1 uses the US customary column labels
    if(basinManager.getUnitSystem() == 1)
    {
      columnNames = new String[]{
        Messages.getString("Global_ErosionUsgs_EA_Subbasin"),
        Messages.getString("Global_ErosionUsgs_EA_Relief_En"),
        Messages.getString("Global_ErosionUsgs_EA_BurnArea_En"),
        Messages.getString("Global_ErosionUsgs_EA_Threshold_En"),
        Messages.getString("Global_ErosionUsgs_EA_DistributionExponent"),
        Messages.getString("Global_ErosionUsgs_EA_GradationCurve")};
    }
    else
    {
      columnNames = new String[]{
        Messages.getString("Global_ErosionUsgs_EA_Subbasin"),
        Messages.getString("Global_ErosionUsgs_EA_Relief_SI"),
        Messages.getString("Global_ErosionUsgs_EA_BurnArea_SI"),
        Messages.getString("Global_ErosionUsgs_EA_Threshold_SI"),
        Messages.getString("Global_ErosionUsgs_EA_DistributionExponent"),
        Messages.getString("Global_ErosionUsgs_EA_GradationCurve")};
    }
    // Every column is declared String because the row stores all values, numbers included, as
    // text.
    columnClasses = new Class[columnNames.length];
    Arrays.fill(columnClasses, String.class);
    // Names and classes are set before the base reload, so they already match the current unit
    // system when it runs.
    super.reload();
  }

  @Override
  public List<String> getColumnNames()
  {
    // Only relief and burn area are listed; these are the only two keys SubbasinRow.setAttribute
    // accepts, and any other key throws there.
    return new ArrayList<>(Arrays.asList(
      EmergencyParamType.RELIEF.toString(),
      EmergencyParamType.TOTAL_BURN_AREA.toString()
    ));
  }
  
  
  
  @Override
  public void setValueAt(Object aValue, int row, int column)
  {
    // The cast assumes every item is a SubbasinRow; writes to column 0 or past column 5 match no
    // branch and change nothing.
    SubbasinRow aRow = (SubbasinRow)items.get(row);
    if(1 == column)
    {
      aRow.setWatershedRelief((String)aValue);
    }
    else if(2 == column)
    {
      aRow.setTotalBurnArea((String)aValue);
    }
    else if(3 == column)
    {
      aRow.setFlowRateThreshold((String)aValue);
    }
    else if(4 == column)
    {
      aRow.setConcentrationExponent((String)aValue);
    }
    else if(5 == column)
    {
      aRow.setGradationCurveName((String)aValue);
    }
  }
  
  @Override
  public Object getValueAt(int row, int column)
  {
    SubbasinRow aRow = (SubbasinRow)items.get(row);
    if(0 == column)
      return aRow.getName();
    else if(1 == column)
      return aRow.getWatershedRelief();
    else if (2 == column)
      return aRow.getTotalBurnArea();
    else if (3 == column)
      return aRow.getFlowRateThreshold();
    else if (4 == column)
      return aRow.getConcentrationExponent();
    else if (5 == column)
      return aRow.getGradationCurveName();
    else
      return null;
  }
  
  @Override
  public boolean isCellModified(int row, int column)
  {
    SubbasinRow aRow = (SubbasinRow)items.get(row);
    // The name column is never marked modified; an index above 5 reaches the final branch and is
    // reported as modified.
    if(0 == column)
      return false;
    if(1 == column)
      return aRow.isWatershedReliefModified();
    else if(2 == column)
      return aRow.isTotalBurnAreaModified();
    else if(3 == column)
      return aRow.isFlowRateThresholdModified();
    else if(4 == column)
      return aRow.isConcentrationExponentModified();
    else if(5 == column)
      return aRow.isGradationCurveNameModified();
    else
      return true;
  }
  
  
  @Override
  public boolean isCellEditable(int row, int column)
  {
    // Every column except the name is editable, including indices above 5, whose writes setValueAt
    // ignores.
    return 0 != column;
  }
}
