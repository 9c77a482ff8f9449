package hms.model.basin.hydraulics;

/**
 * A point in the lookup table of a level top.
 *
 */
class LevelTopPoint
{
    /** The elevation of the stage. */
    double stage;

    /** The flow at the stage. */
    double flow;

    /**
     * This back reference is only set, never read here.
     */
    final LevelTopCurves owner;

    /**
     * Creates a pair of elevation and flow values.
     *
     * @param parent The parent table.
     * @param e The elevation.
     * @param f The flow at the elevation.
     */
    LevelTopPoint(LevelTopCurves parent, double e, double f)
    {
        owner = parent;
        // The elevation
        stage = e;

        // The flow
        flow = f;
    }
}
