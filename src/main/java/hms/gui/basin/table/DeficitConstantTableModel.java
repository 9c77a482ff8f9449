/*
 * Table model for deficit-and-constant loss rows. reload sets the five headers for the basin's
 * unit system and a String class per column before the inherited reload runs. The cell methods map
 * column 0 to the subbasin name, and columns 1 to 4 to initial deficit, maximum deficit, constant
 * rate and percent impervious on each BasinLossModel row.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.loss.DeficitParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeficitConstantTableModel extends AbstractBasinTableModel
{
	DeficitConstantTableModel(ComputationBuilder context)
	{
		super(context);
	}

	@Override
	public void reload()
	{
		if (basinManager.getUnitSystem() == 1) {
			columnNames = new String[] { Messages.getString("Global_DeficitConstant_Subbasin"),
					Messages.getString("Global_DeficitConstant_Initial_En"),
					Messages.getString("Global_DeficitConstant_Maximum_En"),
					Messages.getString("Global_DeficitConstant_Constant_En"),
					Messages.getString("Global_DeficitConstant_Impervious") };
		} else {
			columnNames = new String[] { Messages.getString("Global_DeficitConstant_Subbasin"),
					Messages.getString("Global_DeficitConstant_Initial_SI"),
					Messages.getString("Global_DeficitConstant_Maximum_SI"),
					Messages.getString("Global_DeficitConstant_Constant_SI"),
					Messages.getString("Global_DeficitConstant_Impervious") };
		}

		// Sized from the header array so both stay the same length, and filled before super.reload
		// runs.
		columnClasses = new Class[columnNames.length];
		Arrays.fill(columnClasses, String.class);
		super.reload();
	}

	@Override
	public List<String> getColumnNames()
	{
		// Returns the parameter names of the four editable columns, without the subbasin column,
		// as a new list on each call.
		return new ArrayList<>(Arrays.asList(new String[] {
				DeficitParameter.INITIAL_DEFICIT.getParameterName(false),
				DeficitParameter.MAXIMUM_DEFICIT.getParameterName(false),
				DeficitParameter.PERCOLATION_RATE.getParameterName(false),
				DeficitParameter.PERCENT_IMPERVIOUS.getParameterName(false) }));
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		// Each row must be a BasinLossModel and each value a String; column 0 and unknown columns
		// are ignored.
		BasinLossModel model = (BasinLossModel)items.get(row);
		if (1 == column) {
			model.setInitialDeficit((String)value);
		} else if (2 == column) {
			model.setMaximumDeficit((String)value);
		} else if (3 == column) {
			model.setConstantRate((String)value);
		} else if (4 == column) {
			model.setPercentImpervious((String)value);
		}
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		BasinLossModel model = (BasinLossModel)items.get(row);
		if (0 == column) {
			return model.getName();
		} else if (1 == column) {
			return model.getInitialDeficit();
		} else if (2 == column) {
			return model.getMaximumDeficit();
		} else if (3 == column) {
			return model.getConstantRate();
		} else if (4 == column) {
			return model.getPercentImpervious();
		}
		// Columns outside 0 to 4 give null.
		return null;
	}

	@Override
	public boolean isCellModified(int row, int column)
	{
		BasinLossModel model = (BasinLossModel)items.get(row);
		if (0 == column) {
			return false;
		} else if (1 == column) {
			return model.isInitialDeficitModified();
		} else if (2 == column) {
			return model.isMaximumDeficitModified();
		} else if (3 == column) {
			return model.isConstantRateModified();
		} else if (4 == column) {
			return model.isPercentImperviousModified();
		}
		// Columns outside 0 to 4 are reported as modified.
		return true;
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		// Only the subbasin name column is read-only.
		return column != 0;
	}

}
