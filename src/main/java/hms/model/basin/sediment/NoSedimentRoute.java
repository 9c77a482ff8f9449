package hms.model.basin.sediment;

import hms.util.ParsedLine;

import java.util.List;

/**
 * Routing method that passes all inflowing sediment straight to the outflow.
 */
public class NoSedimentRoute extends SedimentRouter
{


    public NoSedimentRoute(DepositionContext inBasin)
    {
        super(inBasin);
    }

    /**
     * There is no routing state to copy; only the basin is taken.
     */
    public NoSedimentRoute(NoSedimentRoute inOther, DepositionContext inBasin)
    {
        super(inBasin);
    }


    @Override
    public SedimentMethod getMethod()
    {
        return SedimentMethod.NONE;
    }

    @Override
    public int getParameterCount()
    {
        return 0;
    }

    @Override
    public void setTimeStep(int step)
    {
    }

    @Override
    public void loadProperties(List<ParsedLine> buffer)
    {
    }

    @Override
    public void attachElement(int index, SedimentState totals)
    {//
        // No action required
    }

    @Override
    public int route(int timeStep, double volume, ValueArray inflows, ValueArray outflow)
    {//
        // Without any routing method, everything passes through unchanged.
        outflow.copyFrom(inflows);
        // The copy must come before the clear. Afterwards all of the inflowing mass sits in
        // outflow and none is left in inflows.
        inflows.clear();
        return 0;
    }

}
