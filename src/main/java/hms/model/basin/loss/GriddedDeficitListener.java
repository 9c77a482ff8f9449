package hms.model.basin.loss;

import hms.ParameterValue;
import hms.PatternType;
import hms.model.basin.GridType;

/**
 * Every handler is empty, so an instance ignores all change notifications. Any response to a
 * change comes only from a subclass overriding the matching handler.
 */
public class GriddedDeficitListener extends BasinListenerBase
	{

	public GriddedDeficitListener(GriddedDeficitConstant basin)
		{
		super(basin);
		}

	public void onPercolationNameChanged(String name)
		{
		}

	public void onImperviousNameChanged(String name)
		{
		}

	public void onDeficitNameChanged(String name)
		{
		}

	public void onMaximumDeficitNameChanged(String name)
		{
		}

	public void onInitialDeficitTypeChanged(GridType type)
		{
		}

	public void onMaximumDeficitTypeChanged(GridType type)
		{
		}

	public void onPercolationTypeChanged(GridType type)
		{
		}

	public void onImperviousTypeChanged(GridType type)
		{
		}

	public void onInitialDeficitNameChanged(String name)
		{
		}

	public void onRecoveryValueChanged(ParameterValue p)
		{
		}

	public void onInitialDeficitValueChanged(ParameterValue p)
		{
		}

	public void onMaximumDeficitValueChanged(ParameterValue p)
		{
		}

	public void onPercolationValueChanged(ParameterValue p)
		{
		}

	public void onInitialPatternChanged(PatternType pattern)
		{
		}

	public void onRecoveryNameChanged(String name)
		{
		}

	public void onMaximumPatternChanged(PatternType pattern)
		{
		}

	public void onPercolationPatternChanged(PatternType pattern)
		{
		}

	public void onScaleNameChanged(String name)
		{
		}

	} // GriddedDeficitListener
