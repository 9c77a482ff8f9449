package hms.model.basin.loss;

import hms.ParameterValue;
import hms.PatternType;
import hms.model.basin.GridType;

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

	void groundwaterLayersChanged(int layers);

	// The grid type and grid name of each gridded rate and capacity.

	void gw1StorageCapacityStateChanged(GridType type);

	void gw1PercRateStateChanged(GridType type);

	void gw1RouteCoeffStateChanged(GridType type);

	void gw2StorageCapacityStateChanged(GridType type);

	void gw2PercRateStateChanged(GridType type);

	void gw2RouteCoeffStateChanged(GridType type);

	void soilStorageCapacityStateChanged(GridType type);

	void soilInfiltrationRateStateChanged(GridType type);

	void soilTensionCapacityStateChanged(GridType type);

	void soilPercRateStateChanged(GridType type);

	void gw1StorageCapacityGridChanged(String gridName);

	void gw1PercRateGridChanged(String gridName);

	void gw1RouteCoeffGridChanged(String gridName);

	void gw2StorageCapacityGridChanged(String gridName);

	void gw2PercRateGridChanged(String gridName);

	void gw2RouteCoeffGridChanged(String gridName);

	void soilStorageCapacityGridChanged(String gridName);

	void soilInfiltrationRateGridChanged(String gridName);

	void soilTensionCapacityGridChanged(String gridName);

	void soilPercRateGridChanged(String gridName);
}
