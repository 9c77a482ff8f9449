/*
 * Relays change callbacks from a gridded Green-Ampt loss object into one GreenAmptRowModel row so
 * its cells follow the model. The initial-variable callback is converted through
 * InitialMethod.fromVariable to its display string. Each grid-type callback passes the GridType's
 * display name to one type setter, and each grid callback passes the path string unchanged to one
 * grid-name setter.
 */
package hms.gui.basin.table;

import hms.model.basin.GridType;
import hms.model.basin.loss.BasinLossAdapter;
import hms.model.basin.loss.GriddedGreenAmptLoss;
import hms.model.basin.loss.InitialMethod;
import hms.model.basin.loss.InitialVariable;

class GriddedGreenAmptListener extends BasinLossAdapter
{
    final GreenAmptRowModel owner;

    GriddedGreenAmptListener(GreenAmptRowModel owner, GriddedGreenAmptLoss subbasin)
    {
        super(subbasin);
        this.owner = owner;
    }

    @Override
    public void onGriddedScsLossChanged(InitialVariable variable)
    {
        owner.setInitialMethod(InitialMethod.fromVariable(variable).getDisplayString());
    }

    @Override
    public void onCurveNumberTypeCleared(GridType type)
    {
        // The type and grid callbacks pair up by event kind: cleared feeds initial content,
        // renamed feeds saturated content, validated feeds initial deficit, added feeds suction,
        // removed feeds conductivity and loaded feeds percent impervious.
        owner.setInitialContentType(type.getDisplayName());
    }

    @Override
    public void onCurveNumberTypeRenamed(GridType type)
    {
        owner.setSaturatedContentType(type.getDisplayName());
    }

    @Override
    public void onCurveNumberTypeValidated(GridType type)
    {
        owner.setInitialDeficitType(type.getDisplayName());
    }

    @Override
    public void onCurveNumberTypeAdded(GridType type)
    {
        owner.setSuctionType(type.getDisplayName());
    }

    @Override
    public void onCurveNumberTypeRemoved(GridType type)
    {
        owner.setConductivityType(type.getDisplayName());
    }

    @Override
    public void onCurveNumberTypeLoaded(GridType type)
    {
        owner.setPercentImperviousType(type.getDisplayName());
    }

    @Override
    public void onCurveNumberGridCleared(String path)
    {
        // Grid paths go in as given; nothing here checks that the grid exists.
        owner.setInitialContentGridName(path);
    }

    @Override
    public void onCurveNumberGridRenamed(String path)
    {
        owner.setSaturatedContentGridName(path);
    }

    @Override
    public void onCurveNumberGridValidated(String path)
    {
        owner.setInitialDeficitGridName(path);
    }

    @Override
    public void onCurveNumberGridAdded(String path)
    {
        owner.setSuctionGridName(path);
    }

    @Override
    public void onCurveNumberGridRemoved(String path)
    {
        owner.setConductivityGridName(path);
    }

    @Override
    public void onCurveNumberGridLoaded(String path)
    {
        owner.setPercentImperviousGridName(path);
    }
}
