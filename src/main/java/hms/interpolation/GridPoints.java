/*
 * Presents the centre of each grid cell as an interpolation point, numbering cells row by row. For
 * example, with 4 columns, origin (0, 0) and 10 by 10 cells, index 6 is column 2 of row 1, giving
 * x = 20 + 5 = 25 and y = 10 + 5 = 15.
 */
package hms.interpolation;

import org.locationtech.jts.geom.Envelope;

import hms.grid.GridDefinition;

/**
 * A regular grid of evenly spaced values
 *
 */
public class GridPoints implements InterpolationPoints
{
    private final GridDefinition grid;

    GridPoints(final GridDefinition grid)
    {
        this.grid = grid;
    }

    /**
     * @return total number of points in the grid
     */
    @Override
    public int size()
    {
        return grid.getColumns() * grid.getRows();
    }

    @Override
    public double getX(final int index)
    {
        final int cellX = index % grid.getColumns();
        final double cellSizeX = grid.getCellWidth();
        return grid.getOriginX() + cellX * cellSizeX + 0.5 * cellSizeX;
    }

    @Override
    public double getY(final int index)
    {
        final int cellY = index / grid.getColumns();
        final double cellSizeY = grid.getCellHeight();
        return grid.getOriginY() + cellY * cellSizeY + 0.5 * cellSizeY;
    }

    @Override
    public Envelope getEnvelope()
    {
        return grid.getEnvelope();
    }

    public GridDefinition getGrid()
    {
        return grid;
    }
}
