/*
 * Pairs a dimension type with a numeric conversion factor.
 */
package hms;

public class UnitFactor {

	UnitFactor(UnitDimension ut, double df) {
		dimensionType = ut;
		factor = df;
	}

	UnitDimension dimensionType;
	double factor;
}
