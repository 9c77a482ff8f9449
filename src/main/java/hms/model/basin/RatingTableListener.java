/*
 * Watches a registry table on behalf of a RatingTableHolder. Changes to the table's contents,
 * description, units, name or unit system are each passed to the holder's owning element as a
 * stage-flow-table change. The holder passes itself for both constructor arguments, and the
 * callbacks reach it through owner9.
 */
package hms.model.basin;

import hms.model.data.DataObserver;
import hms.model.data.PairedDataView;

//  Table listener.
class RatingTableListener
extends PairedDataView
{
    private RatingTableHolder owner9;
    final RatingTableHolder ratingOwner;

    /**
     * Constructor.
     */
    public RatingTableListener(final RatingTableHolder ratingOwner,
            final RatingTableHolder owner,
            final DataObserver table)
    {
        super(table);
        this.ratingOwner = ratingOwner;
        this.owner9 = owner;
    }

    @Override
    public void detach()
    {
        // The view is detached first, and then the holder reference is cleared.
        super.detach();
        owner9 = null;
    }

    @Override
    public void clearAll()
    {
        // Every override here ignores its arguments and only tells the owning element that its
        // stage-flow table changed.
        owner9.getOwner().notifyStageFlowTableChanged();
    }

    @Override
    public void setDescription(final String description)
    {
        owner9.getOwner().notifyStageFlowTableChanged();
    }

    @Override
    public void setUnits(final String units)
    {
        owner9.getOwner().notifyStageFlowTableChanged();
    }

    @Override
    public void setNameAndDescription(final String name, final String description)
    {
        owner9.getOwner().notifyStageFlowTableChanged();
    }

    @Override
    public void setUnitSystem(final int unitSystem)
    {
        owner9.getOwner().notifyStageFlowTableChanged();
    }

}
