/*
 * Table model for subbasins whose gridded surface uses PAK_LEE infiltration. It extends the
 * storage table with six dynamic columns at indices 4 to 9: burn date, percent burn, initial rate,
 * maximum rate, rain intensity threshold and dry duration. For rows holding a DynamicSurfaceRow,
 * reads, writes and modification checks in those columns go to the row's string fields. Every
 * other cell, and every row of another type, goes to StorageTableModel.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.surface.InfiltrationType;

import java.util.Arrays;

public class PakLeeSurfaceTableModel extends StorageTableModel
{
	PakLeeSurfaceTableModel(ComputationBuilder context)
	{
		super(context);
	}


	@Override
	InfiltrationType getSurfaceType()
	{
		return InfiltrationType.PAK_LEE;
	}


	@Override
	void defineColumns()
	{
		// The ten titles line up with the index dispatch below: 0 to 3 are the subbasin, initial
		// surface, surface store and infiltration method columns, and 4 to 9 the dynamic
		// parameters. Only the three rate titles switch between _En and _SI.
		if (basinManager.getUnitSystem() == 1)
		{
			columnNames = new String[]{Messages.getString("Global_SimpleSurface_Subbasin"),
			                           Messages.getString("Global_DynamicSurface_InitialSurface"),
			                           Messages.getString("Global_GriddedDynamicSurface_SurfaceStore"),
			                           Messages.getString("USD_InfiltrationMethod_L"),
			                           Messages.getString("Global_DynamicSurface_BurnDate"),
			                           Messages.getString("Global_DynamicSurface_PercentBurn"),
			                           Messages.getString("Global_DynamicSurface_InitialRate_En"),
			                           Messages.getString("Global_DynamicSurface_MaxRate_En"),
			                           Messages.getString("Global_DynamicSurface_RainRateThres_En"),
			                           Messages.getString("Global_DynamicSurface_DryDuration")};
		}
		else
		{
			columnNames = new String[]{Messages.getString("Global_SimpleSurface_Subbasin"),
			                           Messages.getString("Global_DynamicSurface_InitialSurface"),
			                           Messages.getString("Global_GriddedDynamicSurface_SurfaceStore"),
			                           Messages.getString("USD_InfiltrationMethod_L"),
			                           Messages.getString("Global_DynamicSurface_BurnDate"),
			                           Messages.getString("Global_DynamicSurface_PercentBurn"),
			                           Messages.getString("Global_DynamicSurface_InitialRate_SI"),
			                           Messages.getString("Global_DynamicSurface_MaxRate_SI"),
			                           Messages.getString("Global_DynamicSurface_RainRateThres_SI"),
			                           Messages.getString("Global_DynamicSurface_DryDuration")};
		}

		// Every column is typed as String, which matches the String casts in setValueAt.
		columnClasses = new Class[columnNames.length];
		Arrays.fill(columnClasses, String.class);
	}


	@Override
	public boolean isCellModified(int row, int col)
	{
		// Example: column 6 on a DynamicSurfaceRow reports isInitialRateChanged, while column 2,
		// or column 6 on another row type, goes to the superclass. An index of 10 or more passes
		// the check but matches no branch, so it also reaches the superclass.
		if (isDynamicCell(row, col))
		{
			DynamicSurfaceRow r = (DynamicSurfaceRow) items.get(row);
			if (4 == col)
			{
				return r.isBurnDateChanged();
			}
			else if (5 == col)
			{
				return r.isPercentBurnChanged();
			}
			else if (6 == col)
			{
				return r.isInitialRateChanged();
			}
			else if (7 == col)
			{
				return r.isMaximumRateChanged();
			}
			else if (8 == col)
			{
				return r.isRainThresholdChanged();
			}
			else if (9 == col)
			{
				return r.isDryDurationChanged();
			}
		}

		return super.isCellModified(row, col);
	}


	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Same routing as isCellModified. Indices 4 to 9 on a DynamicSurfaceRow return the row's
		// edited text, and everything else falls through to the superclass.
		if (isDynamicCell(rowIndex, columnIndex))
		{
			DynamicSurfaceRow r = (DynamicSurfaceRow) items.get(rowIndex);
			if (4 == columnIndex)
			{
				return r.getBurnDate();
			}
			else if (5 == columnIndex)
			{
				return r.getPercentBurn();
			}
			else if (6 == columnIndex)
			{
				return r.getInitialRate();
			}
			else if (7 == columnIndex)
			{
				return r.getMaximumRate();
			}
			else if (8 == columnIndex)
			{
				return r.getRainIntensityThreshold();
			}
			else if (9 == columnIndex)
			{
				return r.getDryDuration();
			}
		}

		return super.getValueAt(rowIndex, columnIndex);
	}


	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		// Unlike getValueAt and isCellModified, an unmatched index of 10 or more on a
		// DynamicSurfaceRow ends here and is not passed to the superclass.
		if (isDynamicCell(rowIndex, columnIndex))
		{
			DynamicSurfaceRow r = (DynamicSurfaceRow) items.get(rowIndex);
			if (4 == columnIndex)
			{
				r.setBurnDate((String) aValue);
			}
			else if (5 == columnIndex)
			{
				r.setPercentBurn((String) aValue);
			}
			else if (6 == columnIndex)
			{
				r.setInitialRate((String) aValue);
			}
			else if (7 == columnIndex)
			{
				r.setMaximumRate((String) aValue);
			}
			else if (8 == columnIndex)
			{
				r.setRainIntensityThreshold((String) aValue);
			}
			else if (9 == columnIndex)
			{
				r.setDryDuration((String) aValue);
			}
		}
		else
		{
			super.setValueAt(aValue, rowIndex, columnIndex);
		}
	}


	private boolean isDynamicCell(int rowIndex, int columnIndex)
	{
		// The column index is tested before the row is fetched. A cell counts as dynamic only at
		// index 4 or above and only when the row object is a DynamicSurfaceRow.
		return columnIndex >= 4 && items.get(rowIndex) instanceof DynamicSurfaceRow;
	}

}
