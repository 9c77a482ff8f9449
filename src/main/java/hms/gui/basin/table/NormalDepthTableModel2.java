/*
 * Shows the Boussinesq baseflow parameters of each row as a ten-column table of strings. reload
 * picks headers by unit system before handing over to the base class. Cell reads, writes and
 * modified checks map each column index to a BoussinesqParams accessor. The initial-type and
 * threshold-type columns decide which of their dependent value columns can be edited and shown.
 * Every item is cast to BoussinesqParams, so the list must hold only that type.
 */
package hms.gui.basin.table;

import hms.model.basin.recession.BoussinesqParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NormalDepthTableModel2 extends BasinElementTableModel2
{
	NormalDepthTableModel2(ComputationBuilder context2)
	{
		super(context2);
	}

	@Override
	public void reload()
	{
		// Unit system 1 selects the _EN header texts and any other value selects the _SI ones. In
		// both arrays the order must match the column indexes used by getValueAt, setValueAt and
		// isCellModified.
		if (basinManager.getUnitSystem() == 1)
		{
			this.columnNames = new String[] { hms.Messages.getString("Global_Boussinesq_Subbasin"),
					hms.Messages.getString("Global_Boussinesq_Initial"), hms.Messages.getString("Global_Boussinesq_InitialFlowPerArea_EN"),
					hms.Messages.getString("Global_Boussinesq_InitialFlow_EN"),
					
					hms.Messages.getString("Global_Boussinesq_Threshold"), hms.Messages.getString("Global_Boussinesq_ThresholdFlow_EN"),
					hms.Messages.getString("Global_Boussinesq_ThresholdRatioToPeak"),
					
					hms.Messages.getString("Global_Boussinesq_Length_EN"),	hms.Messages.getString("Global_Boussinesq_Conductivity_EN"), 
					hms.Messages.getString("Global_Boussinesq_Porosity")};
		}
		else
		{
			this.columnNames = new String[] { hms.Messages.getString("Global_Boussinesq_Subbasin"),
					hms.Messages.getString("Global_Boussinesq_Initial"), hms.Messages.getString("Global_Boussinesq_InitialFlowPerArea_SI"),
					hms.Messages.getString("Global_Boussinesq_InitialFlow_SI"), 
					
					hms.Messages.getString("Global_Boussinesq_Threshold"), hms.Messages.getString("Global_Boussinesq_ThresholdFlow_SI"),
					hms.Messages.getString("Global_Boussinesq_ThresholdRatioToPeak"),
					
					hms.Messages.getString("Global_Boussinesq_Length_SI"), hms.Messages.getString("Global_Boussinesq_Conductivity_SI"), 
					hms.Messages.getString("Global_Boussinesq_Porosity")};
		}
		// Every column is typed as String, which matches the String.valueOf conversion in
		// setValueAt.
		this.columnClasses = new Class[columnNames.length];
		Arrays.fill(columnClasses, String.class);
		super.reload();
	}

	@Override
	public List<String> getColumnNames()
	{
		// Returns only the seven parameter labels, not the ten headers: the name, initial type and
		// threshold type columns have none. Wrapping in an ArrayList gives the caller a resizable
		// list instead of the fixed-size one from Arrays.asList.
		List<String> columns = new ArrayList<String>(Arrays.asList(new String[] {
						BoussinesqParameter.INITIAL_BASEFLOW.getLabel(false),
						BoussinesqParameter.INITIAL_FLOW_RATIO.getLabel(false),
						BoussinesqParameter.THRESHOLD_FLOW.getLabel(false),
						BoussinesqParameter.THRESHOLD_FLOW_TO_PEAK_RATIO.getLabel(false),
						BoussinesqParameter.CHARACTERISTIC_LENGTH.getLabel(false),
						BoussinesqParameter.HYDRAULIC_CONDUCTIVITY.getLabel(false),
						BoussinesqParameter.POROSITY.getLabel(false)}));
		return columns;
	}


	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		BoussinesqParams row = (BoussinesqParams) items.get(rowIndex);
		if ( 0==columnIndex)
		{
			return row.getName();
		}
		else if ( 1==columnIndex)
		{
			return row.getInitialType();
		}
		else if (2 == columnIndex)
		{
			// Columns 2, 3, 5 and 6 return null when they are not editable, so only the
			// alternative picked by the type column shows a value. Calling isCellEditable here
			// does not loop, because it only reads columns 1 and 4, which return directly. An
			// index above 9 falls through to null.
			return isCellEditable(rowIndex, columnIndex) ? row.getInitialDischargePerArea() : null;
		}
		else if (3 == columnIndex)
		{
			return isCellEditable(rowIndex, columnIndex) ? row.getInitialDischarge() : null;
		}
		else if (4 == columnIndex)
		{
			return row.getThresholdType();
		}
		else if (5 == columnIndex)
		{
			return isCellEditable(rowIndex, columnIndex) ? row.getFlow() : null;
		}
		else if (6 == columnIndex)
		{
			return isCellEditable(rowIndex, columnIndex) ? row.getRatio() : null;
		}
		else if (7 == columnIndex)
		{
			return row.getLength();
		}
		else if (8 == columnIndex)
		{
			return row.getConductivity();
		}
		else if (9 == columnIndex)
		{
			return row.getPorosity();
		}

		return null;
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		// Column 0 has no branch, so the name cannot be set. Values go through String.valueOf, so
		// a null value is stored as the text "null".
		BoussinesqParams row = (BoussinesqParams) items.get(rowIndex);
		if (1 == columnIndex)
		{
			row.setInitialType(String.valueOf(value));
		}
		else if (2 == columnIndex)
		{
			row.setInitialDischargePerArea(String.valueOf(value));
		}
		else if (3 == columnIndex)
		{
			row.setInitialDischarge(String.valueOf(value));
		}
		else if (4 == columnIndex)
		{
			row.setThresholdType(String.valueOf(value));
		}
		else if (5 == columnIndex)
		{
			row.setFlow(String.valueOf(value));
		}
		else if (6 == columnIndex)
		{
			row.setRatio(String.valueOf(value));
		}
		else if (7 == columnIndex)
		{
			row.setLength(String.valueOf(value));
		}
		else if (8 == columnIndex)
		{
			row.setConductivity(String.valueOf(value));
		}
		else if (9 == columnIndex)
		{
			row.setPorosity(String.valueOf(value));
		}
	}

	@Override
	public boolean isCellModified(int rowIndex, int columnIndex)
	{
		 BoussinesqParams row = (BoussinesqParams) items.get(rowIndex);
		 // The name column and any index above 9 never count as modified.
		 if (0 == columnIndex) { return false; }
		 else if (1 == columnIndex)
		 {
			 return row.isInitialTypeModified();
		 }
		 else if ( 2 == columnIndex)
		 {
			 return row.isInitialDischargePerAreaModified();
		 }
		 else if ( 3 == columnIndex)
		 {
			 return row.isInitialDischargeModified();
		 }
		 else if ( 4==columnIndex)
		 {
			 return row.isThresholdTypeModified();
		 }
		 else if ( 5==columnIndex)
		 {
			 return row.isFlowModified();
		 }
		 else if ( 6==columnIndex)
		 {
			 return row.isRatioModified();
		 }
		 else if ( 7==columnIndex)
		 {
			 return row.isLengthModified();
		 }
		 else if ( 8==columnIndex)
		 {
			 return row.isConductivityModified();
		 }
		 else if ( 9==columnIndex)
		 {
			 return row.isPorosityModified();
		 }
		 return false;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Column 0 is never editable and columns without a rule below always are. Columns 2 and 3
		// need the initial type to equal the per-area or plain discharge constant, and columns 5
		// and 6 need the threshold type to equal the flow or ratio constant, all ignoring case.
		// For example, a threshold type of THRESHOLD_FLOW makes column 5 editable, while column 6
		// is not editable and reads as null.
		boolean editable = columnIndex != 0;
		if (columnIndex == 2)
		{
			Object valueAt = getValueAt(rowIndex, 1);
			if (valueAt == null || !valueAt.toString().equalsIgnoreCase(BoussinesqParams.INITIAL_TYPE_DIS_PER_AREA))
			{
				editable = false;
			}
		}
		else if (columnIndex == 3)
		{
			Object valueAt = getValueAt(rowIndex, 1);
			if (valueAt == null || !valueAt.toString().equalsIgnoreCase(BoussinesqParams.INITIAL_TYPE_DIS))
			{
				editable = false;
			}
		}
		else if (columnIndex == 5)
		{
			Object valueAt = getValueAt(rowIndex, 4);
			if (valueAt == null || !valueAt.toString().equalsIgnoreCase(BoussinesqParams.THRESHOLD_FLOW))
			{
				editable = false;
			}
		}
		else if (columnIndex == 6)
		{
			Object valueAt = getValueAt(rowIndex, 4);
			if (valueAt == null || !valueAt.toString().equalsIgnoreCase(BoussinesqParams.THRESHOLD_RATIO))
			{
				editable = false;
			}
		}
		return editable;
	}


}
