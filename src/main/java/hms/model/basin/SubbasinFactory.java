package hms.model.basin;

import app.grid.GridCell;

/**
 * Constructs {@link Basin2} instances out of a set of {@link app.grid.GridCell GridCells}.
 * 
 */
public class SubbasinFactory  extends SubbasinCellSet
{

    /**
     * Builds a Basin2 for each grid cell.
     */
    public SubbasinFactory(GridCell[] cells)
    {
        super(cells);
    }

    @Override
    BasinBase wrapCell(GridCell cell)
    {
        return new Basin2(cell);
    }
}
