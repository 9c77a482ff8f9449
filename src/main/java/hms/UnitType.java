/*
 * Re-exports two UnitDimension values and holds four REAL ParamSpec constants. The two rates and
 * the storage use LENGTH_SHORT, and the coefficient is non-dimensional.
 */
package hms;

import static hms.ParamType.REAL;

/**
 * Dimensions and specifications of the soil, storage and rate values of the loss and
 * baseflow methods.
 */
public final class UnitType {

	private UnitType() {
	}

	/**
	 * These alias the UnitDimension constants, so UnitType.NON_DIMENSIONAL and
	 * UnitDimension.NON_DIMENSIONAL are the same object.
	 */
	public static final UnitDimension NON_DIMENSIONAL = UnitDimension.NON_DIMENSIONAL;
	public static final UnitDimension LENGTH_SHORT = UnitDimension.LENGTH_SHORT;

	public static final ParamSpec STORAGE = new ParamSpec(REAL, 0.0, 1500.0, 4, UnitDimension.LENGTH_SHORT, "Storage", "Storage");
	public static final ParamSpec INFILTRATION_RATE = new ParamSpec(REAL, 0.0, 500.0, 4, UnitDimension.LENGTH_SHORT, "InfiltrationRate", "Infiltration Rate");
	public static final ParamSpec PERCOLATION_RATE = new ParamSpec(REAL, 0.0, 500.0, 4, UnitDimension.LENGTH_SHORT, "PercolationRate", "Percolation Rate");
	/**
	 * It has the same 10000.0 upper number as several Parameters specs.
	 */
	public static final ParamSpec STORAGE_COEFFICIENT = new ParamSpec(REAL, 0.0, 10000.0, 4, UnitDimension.NON_DIMENSIONAL, "StorageCoefficient", "Storage Coefficient");
}
