/*
 * Serves the rows of a surface table whose method type is InfiltrationType.PAK_LEE, adding six
 * dynamic surface columns at indices 4 to 9 (burn date, percent burn, initial rate, maximum rate,
 * rain intensity threshold, dry duration) on top of what SurfaceTableModel serves. prepareRows
 * builds the ten headers for the current unit system and marks every column as String. Reads,
 * writes and change checks share one test: isDynamicRow picks rows holding DynamicSurfaceData at
 * column 4 or beyond, and every other cell goes to the superclass, so columns 0 to 3 and other
 * rows keep the base behavior.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.surface.InfiltrationType;

import java.util.Arrays;

public class DynamicSurfaceModel extends SurfaceTableModel {

	DynamicSurfaceModel(ComputationBuilder context) {
		super(context);
	}

	@Override
	InfiltrationType getMethodType() {
		return InfiltrationType.PAK_LEE;
	}

	@Override
	void prepareRows() {
		// 1 selects the English unit labels
		if (basinManager.getUnitSystem()
				== 1) {
			// The English and SI arrays differ only in the unit labels of columns 2, 6, 7 and 8;
			// keep both in the same order, because the cell methods below address columns by
			// index.
			columnNames = new String[] {
					Messages.getText("Global_DynamicSurface_Subbasin"),
					Messages.getText("Global_DynamicSurface_InitialSurface"),
					Messages.getText("Global_DynamicSurface_SurfaceStore_En"),
					Messages.getText("USD_InfiltrationMethod_L"),
					Messages.getText("Global_DynamicSurface_BurnDate"),
					Messages.getText("Global_DynamicSurface_PercentBurn"),
					Messages.getText("Global_DynamicSurface_InitialRate_En"),
					Messages.getText("Global_DynamicSurface_MaxRate_En"),
					Messages.getText(
							"Global_DynamicSurface_RainRateThres_En"),
					Messages.getText("Global_DynamicSurface_DryDuration") };
		} else {
			columnNames = new String[] {
					Messages.getText("Global_DynamicSurface_Subbasin"),
					Messages.getText("Global_DynamicSurface_InitialSurface"),
					Messages.getText("Global_DynamicSurface_SurfaceStore_SI"),
					Messages.getText("USD_InfiltrationMethod_L"),
					Messages.getText("Global_DynamicSurface_BurnDate"),
					Messages.getText("Global_DynamicSurface_PercentBurn"),
					Messages.getText("Global_DynamicSurface_InitialRate_SI"),
					Messages.getText("Global_DynamicSurface_MaxRate_SI"),
					Messages.getText(
							"Global_DynamicSurface_RainRateThres_SI"),

					Messages.getText("Global_DynamicSurface_DryDuration") };
		}
		// every column holds text
		columnClasses = new Class[columnNames.length];
		Arrays.fill(columnClasses, String.class);
	}

	@Override
	public boolean isCellModified(int row, int col) {
		// Each dynamic column maps to its own changed flag on the row; a dynamic row at a column
		// above 9 matches no branch and falls through to the superclass.
		if (isDynamicRow(row, col)) {
			DynamicSurfaceData modified = (DynamicSurfaceData) items.get(row);
			if (4 == col) {
				return modified.isBurnDateChanged();
			} else if (5 == col) {
				return modified.isPercentBurnChanged();
			} else if (6 == col) {
				return modified.isInitialRateChanged();
			} else if (7 == col) {
				return modified.isMaximumRateChanged();
			} else if (8 == col) {
				return modified.isRainThresholdChanged();
			} else if (9 == col) {
				return modified.isDryDurationChanged();
			}
		}
		return super.isCellModified(row, col);
	}

	/**
	 * Returns whether the cell lies in one of the dynamic surface
	 * columns of a dynamic surface row.
	 */
	private boolean isDynamicRow(int row, int col) {
		// The column test runs first, so for columns 0 to 3 no row is fetched from items here; a
		// row of another type in a dynamic column gives false and is left to the superclass.
		return col >= 4 && items.get(row) instanceof DynamicSurfaceData;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (isDynamicRow(row, col)) {
			DynamicSurfaceData surface = (DynamicSurfaceData) items.get(row);
			if (4 == col) {
				return surface.getBurnDate();
			} else if (5 == col) {
				return surface.getPercentBurn();
			} else if (6 == col) {
				return surface.getInitialRate();
			} else if (7 == col) {
				return surface.getMaximumRate();
			} else if (8 == col) {
				return surface.getRainIntensityThreshold();
			} else if (9 == col) {
				return surface.getDryDuration();
			}
		}
		return super.getValueAt(row, col);
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// The value is cast to String, matching the column classes; unlike getValueAt, a dynamic
		// row never reaches the superclass here, so a column above 9 on such a row is ignored.
		if (isDynamicRow(rowIndex, columnIndex)) {
			DynamicSurfaceData surface = (DynamicSurfaceData) items
					.get(rowIndex);

			if (4 == columnIndex) {
				surface.setBurnDate((String) value);
			} else if (5 == columnIndex) {
				surface.setPercentBurn((String) value);
			} else if (6 == columnIndex) {
				surface.setInitialRate((String) value);
			} else if (7 == columnIndex) {
				surface.setMaximumRate((String) value);
			} else if (8 == columnIndex) {
				surface.setRainIntensityThreshold((String) value);
			} else if (9 == columnIndex) {
				surface.setDryDuration((String) value);
			}
		} else {
			super.setValueAt(value, rowIndex, columnIndex);
		}
	}
}
