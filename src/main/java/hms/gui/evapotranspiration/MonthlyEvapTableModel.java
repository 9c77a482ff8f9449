/*
 * Table model for monthly evapotranspiration, with one MonthlyEvapRates per row and 25 columns.
 * Column 0 is the subbasin name. Each month from January to December then takes two columns: a
 * rate column followed by a coefficient column. setValueAt, getValueAt and isCellModified map each
 * column index to the matching setter, getter or changed-check on the row. The column headers are
 * chosen by the meteorology's unit system. Only the rate headers differ between unit systems; the
 * coefficient headers are the same.
 */
package hms.gui.evapotranspiration;

import hms.Messages;

/**
 * Table model for Monthly Evapotranspiration
 */
public class MonthlyEvapTableModel extends EvapTableModel {

	MonthlyEvapTableModel(EvapTableModelBuilder builder) {
		super(builder);
	}

	@Override
	void initColumns() {

		// Unit system 1 selects US customary column headers
		if (meteorology.getUnitSystem() == 1) {
			// The 25 headers must stay in this order, because the accessors below map column c to
			// month (c-1)/2, with odd c a rate and even c a coefficient.
			columnNames = new String[]{
					Messages.get("GlobalET_Subbasin"),
					Messages.get("GlobalET_Jan_Rate_USC"),
					Messages.get("GlobalET_Jan_Co"),
					Messages.get("GlobalET_Feb_Rate_USC"),
					Messages.get("GlobalET_Feb_Co"),
					Messages.get("GlobalET_Mar_Rate_USC"),
					Messages.get("GlobalET_Mar_Co"),
					Messages.get("GlobalET_Apr_Rate_USC"),
					Messages.get("GlobalET_Apr_Co"),
					Messages.get("GlobalET_May_Rate_USC"),
					Messages.get("GlobalET_May_Co"),
					Messages.get("GlobalET_Jun_Rate_USC"),
					Messages.get("GlobalET_Jun_Co"),
					Messages.get("GlobalET_Jul_Rate_USC"),
					Messages.get("GlobalET_Jul_Co"),
					Messages.get("GlobalET_Aug_Rate_USC"),
					Messages.get("GlobalET_Aug_Co"),
					Messages.get("GlobalET_Sep_Rate_USC"),
					Messages.get("GlobalET_Sep_Co"),
					Messages.get("GlobalET_Oct_Rate_USC"),
					Messages.get("GlobalET_Oct_Co"),
					Messages.get("GlobalET_Nov_Rate_USC"),
					Messages.get("GlobalET_Nov_Co"),
					Messages.get("GlobalET_Dec_Rate_USC"),
					Messages.get("GlobalET_Dec_Co")};
		} else {
			// The same order as the US customary list, with SI rate headers in place of the US
			// customary ones.
			columnNames = new String[]{
					Messages.get("GlobalET_Subbasin"),
					Messages.get("GlobalET_Jan_Rate_SI"),
					Messages.get("GlobalET_Jan_Co"),
					Messages.get("GlobalET_Feb_Rate_SI"),
					Messages.get("GlobalET_Feb_Co"),
					Messages.get("GlobalET_Mar_Rate_SI"),
					Messages.get("GlobalET_Mar_Co"),
					Messages.get("GlobalET_Apr_Rate_SI"),
					Messages.get("GlobalET_Apr_Co"),
					Messages.get("GlobalET_May_Rate_SI"),
					Messages.get("GlobalET_May_Co"),
					Messages.get("GlobalET_Jun_Rate_SI"),
					Messages.get("GlobalET_Jun_Co"),
					Messages.get("GlobalET_Jul_Rate_SI"),
					Messages.get("GlobalET_Jul_Co"),
					Messages.get("GlobalET_Aug_Rate_SI"),
					Messages.get("GlobalET_Aug_Co"),
					Messages.get("GlobalET_Sep_Rate_SI"),
					Messages.get("GlobalET_Sep_Co"),
					Messages.get("GlobalET_Oct_Rate_SI"),
					Messages.get("GlobalET_Oct_Co"),
					Messages.get("GlobalET_Nov_Rate_SI"),
					Messages.get("GlobalET_Nov_Co"),
					Messages.get("GlobalET_Dec_Rate_SI"),
					Messages.get("GlobalET_Dec_Co")};
			/*
			 * Metric unit system, default.
			 */
		}
	}

	@Override
	public void setValueAt(Object aValue, int row, final int column) {
		// Every row must be a MonthlyEvapRates, or this cast throws ClassCastException. The value
		// is cast to String for each month column, so a non-String value also throws.
		MonthlyEvapRates b = (MonthlyEvapRates) rows.get(row);

		// For example, column 7 gives (7-1)/2 = 3, which is April, and odd means rate, so
		// setAprRate runs. Column 0 and indexes outside 1..24 fall through with no change.
		if (1 == column) {
			// Jan
			b.setJanRate((String) aValue);
		} else if (2 == column) {
			// Jan Co
			b.setJanCoefficient((String) aValue);
		} else if (3 == column) {
			// Feb
			b.setFebRate((String) aValue);
		} else if (4 == column) {
			// Feb Co
			b.setFebCoefficient((String) aValue);
		} else if (5 == column) {
			// Mar
			b.setMarRate((String) aValue);
		} else if (6 == column) {
			// Mar Co
			b.setMarCoefficient((String) aValue);
		} else if (7 == column) {
			// Apr
			b.setAprRate((String) aValue);
		} else if (8 == column) {
			// Apr Co
			b.setAprCoefficient((String) aValue);
		} else if (9 == column) {
			// May
			b.setMayRate((String) aValue);
		} else if (10 == column) {
			// May Co
			b.setMayCoefficient((String) aValue);
		} else if (11 == column) {
			// Jun
			b.setJunRate((String) aValue);
		} else if (12 == column) {
			// Jun Co
			b.setJunCoefficient((String) aValue);
		} else if (13 == column) {
			// Jul
			b.setJulRate((String) aValue);
		} else if (14 == column) {
			// Jul Co
			b.setJulCoefficient((String) aValue);
		} else if (15 == column) {
			// Aug
			b.setAugRate((String) aValue);
		} else if (16 == column) {
			// Aug Co
			b.setAugCoefficient((String) aValue);
		} else if (17 == column) {
			// Sep
			b.setSepRate((String) aValue);
		} else if (18 == column) {
			// Sep Co
			b.setSepCoefficient((String) aValue);
		} else if (19 == column) {
			// Oct
			b.setOctRate((String) aValue);
		} else if (20 == column) {
			// Oct Co
			b.setOctCoefficient((String) aValue);
		} else if (21 == column) {
			// Nov
			b.setNovRate((String) aValue);
		} else if (22 == column) {
			// Nov Co
			b.setNovCoefficient((String) aValue);
		} else if (23 == column) {
			// Dec
			b.setDecRate((String) aValue);
		} else if (24 == column) {
			// Dec Co
			b.setDecCoefficient((String) aValue);
		}
	}

	@Override
	public Object getValueAt(int row, int column) {
		// The row is cast the same way as in setValueAt, so every row must be a MonthlyEvapRates.
		final MonthlyEvapRates b = (MonthlyEvapRates) rows.get(row);

		// For example, column 24 gives (24-1)/2 = 11, which is December, and even means
		// coefficient, so getDecCoefficient is returned.
		if (0 == column) {
			return b.getName();
		} else if (1 == column) {
			return b.getJanRate();
		} else if (2 == column) {
			return b.getJanCoefficient();
		} else if (3 == column) {
			return b.getFebRate();
		} else if (4 == column) {
			return b.getFebCoefficient();
		} else if (5 == column) {
			return b.getMarRate();
		} else if (6 == column) {
			return b.getMarCoefficient();
		} else if (7 == column) {
			return b.getAprRate();
		} else if (8 == column) {
			return b.getAprCoefficient();
		} else if (9 == column) {
			return b.getMayRate();
		} else if (10 == column) {
			return b.getMayCoefficient();
		} else if (11 == column) {
			return b.getJunRate();
		} else if (12 == column) {
			return b.getJunCoefficient();
		} else if (13 == column) {
			return b.getJulRate();
		} else if (14 == column) {
			return b.getJulCoefficient();
		} else if (15 == column) {
			return b.getAugRate();
		} else if (16 == column) {
			return b.getAugCoefficient();
		} else if (17 == column) {
			return b.getSepRate();
		} else if (18 == column) {
			return b.getSepCoefficient();
		} else if (19 == column) {
			return b.getOctRate();
		} else if (20 == column) {
			return b.getOctCoefficient();
		} else if (21 == column) {
			return b.getNovRate();
		} else if (22 == column) {
			return b.getNovCoefficient();
		} else if (23 == column) {
			return b.getDecRate();
		} else if (24 == column) {
			return b.getDecCoefficient();
		}
		// Any column outside 0..24 yields null.
		return null;
	}

	@Override
	public boolean isCellModified(int row, int column) {
		final MonthlyEvapRates b = (MonthlyEvapRates) rows.get(row);

		// The subbasin name is never reported as modified, since it cannot be edited.
		if (0 == column) {
			// Subbasin Name
			return false;
		} else if (1 == column) {
			// Jan
			return b.isJanRateChanged();
		} else if (2 == column) {
			// Jan Co
			return b.isJanCoefficientChanged();
		} else if (3 == column) {
			// Feb
			return b.isFebRateChanged();
		} else if (4 == column) {
			// Feb Co
			return b.isFebCoefficientChanged();
		} else if (5 == column) {
			// Mar
			return b.isMarRateChanged();
		} else if (6 == column) {
			// Mar Co
			return b.isMarCoefficientChanged();
		} else if (7 == column) {
			// Apr
			return b.isAprRateChanged();
		} else if (8 == column) {
			// Apr Co
			return b.isAprCoefficientChanged();
		} else if (9 == column) {
			// May
			return b.isMayRateChanged();
		} else if (10 == column) {
			// May Co
			return b.isMayCoefficientChanged();
		} else if (11 == column) {
			// Jun
			return b.isJunRateChanged();
		} else if (12 == column) {
			// Jun Co
			return b.isJunCoefficientChanged();
		} else if (13 == column) {
			// Jul
			return b.isJulRateChanged();
		} else if (14 == column) {
			// Jul Co
			return b.isJulCoefficientChanged();
		} else if (15 == column) {
			// Aug
			return b.isAugRateChanged();
		} else if (16 == column) {
			// Aug Co
			return b.isAugCoefficientChanged();
		} else if (17 == column) {
			// Sep
			return b.isSepRateChanged();
		} else if (18 == column) {
			// Sep Co
			return b.isSepCoefficientChanged();
		} else if (19 == column) {
			// Oct
			return b.isOctRateChanged();
		} else if (20 == column) {
			// Oct Co
			return b.isOctCoefficientChanged();
		} else if (21 == column) {
			// Nov
			return b.isNovRateChanged();
		} else if (22 == column) {
			// Nov Co
			return b.isNovCoefficientChanged();
		} else if (23 == column) {
			// Dec
			return b.isDecRateChanged();
		} else if (24 == column) {
			// Dec Co
			return b.isDecCoefficientChanged();
		}
		// Any column outside 0..24 is reported as modified.
		return true;
	}


	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the name column is read-only; setValueAt ignores column 0 as well.
		return (0 != columnIndex);
	}
}
