/*
 * Builds GridPoints from a GridDefinition, which must be set; build() throws IllegalStateException
 * otherwise.
 */
package hms.interpolation;

import hms.grid.GridDefinition;

public class GridPointsBuilder
{
    private GridDefinition grid;

    public GridPointsBuilder setGrid(final GridDefinition grid)
    {
        this.grid = grid;
        return this;
    }

    public GridPoints build()
    {
        if (grid == null)
        {
            throw new IllegalStateException("GridDefinition must be provided");
        }
        return new GridPoints(grid);
    }
}
