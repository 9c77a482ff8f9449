/*
 * Pushes values from a Lag and K route into its LagKModel, converting each to the text the table
 * shows: parameter values through toString, the initial type through its display string, and each
 * method flag to LagKModel's constant label when true or its variable label when false. Each
 * override calls the owner's matching setter, which fires the owner's property change.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.routing.LagAndKRouteBase;
import hms.model.basin.routing.LagAndKRoute;
import hms.model.basin.routing.VariableType;

class LagKBasinSync extends LagAndKRouteBase
{
	final LagKModel owner;

	LagKBasinSync(final LagKModel owner, final LagAndKRoute basinData)
	{
		super(basinData);
		this.owner = owner;
	}

	@Override
	public void setInitialType(final VariableType data)
	{
		owner.setInitialType(data.getDisplayString());
	}

	@Override
	public void setInitialOutflow(final ParameterValue data)
	{
		owner.setInitialOutflow(data.toString());
	}

	@Override
	public void setLagMethod(final boolean data)
	{
		owner.setLagMethod(data ? LagKModel.lagMethodConstant : LagKModel.lagMethodVariable);
	}

	@Override
	public void setConstantLag(final ParameterValue data)
	{
		owner.setConstantLag(data.toString());
	}

	@Override
	public void setLagFunction(final String data)
	{
		owner.setLagFunction(data);
	}

	@Override
	public void setKMethod(final boolean data)
	{
		owner.setKMethod(data ? LagKModel.kMethodConstant : LagKModel.kMethodVariable);
	}

	@Override
	public void setConstantK(final ParameterValue data)
	{
		owner.setConstantK(data.toString());
	}

	@Override
	public void setKFunction(final String data)
	{
		owner.setKFunction(data);
	}
}
