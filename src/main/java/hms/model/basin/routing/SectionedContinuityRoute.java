package hms.model.basin.routing;

import hms.model.basin.BasinModel;
import hms.model.basin.RouteMethod;
import hms.model.data.SimulationTimeSeries;

/**
 * Sectioned continuity routing (offered only while the registry is loaded): the reach keeps
 * continuity step by step, the outflow being the inflow less what the reach's storage model
 * holds, as the end route computes it; the reach has no routing parameters of its own, and its
 * initial outflow follows the route's initial variable.
 */
public class SectionedContinuityRoute extends EndRoute
	{

	public SectionedContinuityRoute(BasinModel model,
					SimulationTimeSeries inflowTS,
					SimulationTimeSeries outflowTS)
		{
		super(model, inflowTS, outflowTS);
		}

	public SectionedContinuityRoute(SectionedContinuityRoute source,
					BasinModel model,
					SimulationTimeSeries inflowTS,
					SimulationTimeSeries outflowTS)
		{
		super(source, model, inflowTS, outflowTS);
		}

	@Override
	public RouteMethod getMethod()
		{
		return RouteMethod.SECTIONED_CONTINUITY;
		}
	}
