/*
 * Cell model for the case with no snow method: it keeps only a SnowStateRecord built from the
 * basin's state store, ignores the parameters it is given, reads no initial values, writes no
 * summary and returns zero from both text methods.
 */
package hms.model.basin.snow;

import hms.model.basin.BasinBase;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

public class GridCellNone implements SnowCellModel
{
    private BasinBase basin;
    private SnowStateRecord state;

    public GridCellNone(BasinBase b)
    {
        basin = b;
    }

    @Override
    public void dispose()
    {
        basin = null;
    }

    @Override
    public void setParameters(ElementState p)
    {
        state = new SnowStateRecord(basin.getStateStore());
    }

    @Override
    public ElementSet getState()
    {
        return state;
    }

    @Override
    public int writeSummary(PrintWriter p)
    {
        return 0;
    }

    @Override
    public int processInitialValues(List<ParsedLine> list)
    {
        return 0;
    }
}
