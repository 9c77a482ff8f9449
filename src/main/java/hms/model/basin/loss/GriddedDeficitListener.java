package hms.model.basin.loss;

import hms.ParameterValue;
import hms.PatternType;
import hms.model.basin.GridType;

/**
 * Listens for changes to the gridded deficit-constant settings and passes the element to the base
 * listener. Every method here has an empty body, so a subclass overrides only the events it
 * handles and the rest are ignored.
 */
public class GriddedDeficitListener extends BasinListenerBase
	{

	public GriddedDeficitListener(GriddedDeficitConstant basin)
		{
		super(basin);
		}

	/**
	 * These are the name, type, value and pattern hooks for the percolation, impervious,
	 * initial-deficit, maximum-deficit, recovery and scale parameters. None of them forwards to
	 * another, so each must be overridden on its own.
	 */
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

	// The grid editor's hooks: type, grid name and ratio of each gridded parameter.

	public void onInitialDeficitGridChanged(String name)
		{
		}

	public void onInitialDeficitRatioChanged(ParameterValue p)
		{
		}

	/**
	 * onMaxDeficitTypeChanged is a separate hook from onMaximumDeficitTypeChanged, so overriding
	 * one does not catch calls to the other.
	 */
	public void onMaxDeficitTypeChanged(GridType type)
		{
		}

	public void onMaxDeficitGridChanged(String name)
		{
		}

	public void onMaxDeficitRatioChanged(ParameterValue p)
		{
		}

	public void onConstantRateTypeChanged(GridType type)
		{
		}

	public void onConstantRateGridChanged(String name)
		{
		}

	public void onConstantRateRatioChanged(ParameterValue p)
		{
		}

	public void onImperviousGridChanged(String name)
		{
		}

	public void onImperviousRatioChanged(ParameterValue p)
		{
		}

	} // GriddedDeficitListener
