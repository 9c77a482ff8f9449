/*
 * Watches a parameter table record on behalf of a table sampling method. Clearing the record or
 * changing its description, units, name or unit system marks the owning method's parameter
 * invalid, so it must be validated again before sampling.
 */
package hms.model.montecarlo;

import hms.model.data.DataRecord;
import hms.model.data.PairedDataView;

/**
 * We are interested in the parameter table which
 * gets monitored when the name is known.
 */
public class TableDataObserver extends PairedDataView
{
    private TableSamplingMethod owner;

    public TableDataObserver(TableSamplingMethod owner, DataRecord record)
    {
        super(record);
        this.owner = owner;
    }

    /**
     * Detach from the data set.
     */
    @Override
    public void detach()
    {
        super.detach();
        // The change callbacks all go through owner, so they are only expected while the observer
        // is still attached.
        owner = null;
    }

    @Override
    public void clearAll()
    {
        owner.getSpec().invalidate();
    }

    @Override
    public void setDescription(String str)
    {
        owner.getSpec().invalidate();
    }

    @Override
    public void setUnits(String units)
    {
        owner.getSpec().invalidate();
    }

    @Override
    public void setNameAndDescription(String name, String desc)
    {
        owner.getSpec().invalidate();
    }

    @Override
    public void setUnitSystem(int unitSys)
    {
        owner.getSpec().invalidate();
    }
}
