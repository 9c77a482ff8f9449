/*
 * Divides each gage value by the bias factor in its grid cell before interpolation and multiplies
 * each interpolated point by the factor in its own cell afterwards. Grid cell indices for gages
 * and points are cached; only the gage cells are recomputed when the gage set changes, since the
 * points are fixed. For example, a gage reading 12 in a cell with factor 1.5 becomes 8, and an
 * interpolated 8 in a cell with factor 2 becomes 16.
 */
package hms.interpolation;

import hms.util.FileUtil;

/**
 * Performs bias correction using a grid of bias factors sampled at the gage and interpolation point locations
 *
 */
class BiasAdjuster extends Adjuster
{
    /**
     * Field initializers run after super(builder), so grid, gages and points are already set when
     * these are computed.
     */
    private int[] gageCells = computeGageCells();
    private final int[] pointCells = computePointCells();

    BiasAdjuster(AdjusterBuilder builder)
    {
        super(builder);
    }

    @Override
    void rebuild()
    {
        gageCells = computeGageCells();
    }

    private int[] computeGageCells()
    {
        final int[] cells = new int[getGages().size()];
        for (int i = 0; i < getGages().size(); i++)
        {
            cells[i] = grid.indexOf(getGages().getX(i), getGages().getY(i));
        }
        return cells;
    }

    private int[] computePointCells()
    {
        final int[] cells = new int[getPoints().size()];
        for (int i = 0; i < getPoints().size(); i++)
        {
            cells[i] = grid.indexOf(getPoints().getX(i), getPoints().getY(i));
        }
        return cells;
    }

    @Override
    float[] adjustGages(final float[] inputGageData)
    {
        final float[] newGageData = new float[inputGageData.length];

        if (inputGageData.length != getGages().size())
        {
            throw new IllegalArgumentException("Cannot apply bias adjustment for gages."
                + "Data for " + inputGageData.length + " gages was passed in,but " + getGages().size() + " are defined");
        }

        for (int i = 0; i < inputGageData.length; i++)
        {
            newGageData[i] = inputGageData[i] / data[gageCells[i]];
        }

        return newGageData;
    }

    @Override
    float[] adjustPoints(final float[] inputPointData)
    {
        final float[] newPointData = new float[inputPointData.length];

        if (inputPointData.length != getPoints().size())
        {
            throw new IllegalArgumentException("Cannot apply bias adjustment for points."
                + "Data for " + inputPointData.length + " interpolation points was passed in,but "
                + getPoints().size() + " points are defined");
        }

        for (int i = 0; i < inputPointData.length; i++)
        {
            // A point whose cell holds no defined bias factor yields NaN instead of a scaled
            // value.
            if (FileUtil.isDefinedValue(data[pointCells[i]]))
            {
                newPointData[i] = inputPointData[i] * data[pointCells[i]];
            }
            else
            {
                newPointData[i] = Float.NaN;
            }
        }

        return newPointData;
    }
}
