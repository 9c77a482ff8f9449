package hms.model.basin.loss;

import hms.ParameterValue;
import hms.PatternType;
import hms.model.basin.GridType;

/**
 * Receives the changes of a gridded deficit and constant loss: the scale factors, how each initial
 * state is set, the grids naming them, and the variation of the rates.
 */
public interface GridStateListener
{
	void initialDeficitScaleChanged(ParameterValue value);

	void maximumDeficitScaleChanged(ParameterValue value);

	void percolationRateScaleChanged(ParameterValue value);

	void imperviousAreaScaleChanged(ParameterValue value);

	void initialDeficitTypeChanged(GridType type);

	void percolationRateTypeChanged(GridType type);

	void maximumDeficitTypeChanged(GridType type);

	void percentImperviousTypeChanged(GridType type);

	void initialDeficitGridChanged(String gridName);

	void percolationRateGridChanged(String gridName);

	void maximumDeficitGridChanged(String gridName);

	void imperviousAreaGridChanged(String gridName);

	void percolationRateVariationTypeChanged(PatternType type);

	void maximumDeficitVariationTypeChanged(PatternType type);

	void percentImperviousVariationTypeChanged(PatternType type);

	void percolationRateVariationNameChanged(String name);

	void maximumDeficitVariationNameChanged(String name);

	void percentImperviousVariationNameChanged(String name);
}
