package hms.model.basin.hydraulics;

/**
 * A point of a gate opening curve.
 *
 */
class GateOpeningPoint
{
    /** The X coordinate. */
    double x;

    /** The Y coordinate. */
    double y;

    /**
     * This back reference is only set, never read here.
     */
    final GateOpeningCurves owner;

    /**
     * Creates a pair of X, Y values.
     *
     * @param owner The parent table.
     * @param x The X.
     * @param y The Y.
     */
    GateOpeningPoint(GateOpeningCurves owner, double x, double y)
    {
        this.owner = owner;

        this.x = x;

        this.y = y;
    }
}
