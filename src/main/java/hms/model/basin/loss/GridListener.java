package hms.model.basin.loss;

import hms.ParameterValue;
import hms.PatternType;

/**
 * Receives the changes of a gridded soil moisture account: the limits of each initial storage and
 * the variation of the soil rates and capacities and of the impervious area.
 */
public interface GridListener
{
	void soilStorageLimitsChanged(ParameterValue limits);

	void gw1StorageLimitsChanged(ParameterValue limits);

	void gw2StorageLimitsChanged(ParameterValue limits);

	void soilInfiltrationVariationTypeChanged(PatternType type);

	void soilInfiltrationVariationNameChanged(String name);

	void soilPercolationVariationTypeChanged(PatternType type);

	void soilPercolationVariationNameChanged(String name);

	void soilCapacityVariationTypeChanged(PatternType type);

	void soilCapacityVariationNameChanged(String name);

	void tensionCapacityVariationTypeChanged(PatternType type);

	void tensionCapacityVariationNameChanged(String name);

	void imperviousVariationTypeChanged(PatternType type);

	void imperviousVariationNameChanged(String name);
}
