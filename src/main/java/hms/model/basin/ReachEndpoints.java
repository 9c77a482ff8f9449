package hms.model.basin;

import hms.model.ElementLocation;

/**
 * The schematic ends of an element as a pinned connection joins them: a reach is drawn from its
 * upstream end (the "from" point) to its downstream end, any other element stands at one point.
 */
public class ReachEndpoints {

    private final ElementLocation location;
    private final boolean reach;

    public ReachEndpoints(ElementLocation location, boolean reach) {
        this.location = location;
        this.reach = reach;
    }

    /** X of the point the element starts at: a reach's upstream end, else its position. */
    public double getLeft() {
        return reach ? location.getFromCanvasX() : location.getCanvasX();
    }

    /** Y of the point the element starts at; see getLeft. */
    public double getRight() {
        return reach ? location.getFromCanvasY() : location.getCanvasY();
    }

    /** X of the element's downstream end (its position when it is not a reach). */
    public double getLeftDepth() {
        return location.getCanvasX();
    }

    /** Y of the element's downstream end; see getLeftDepth. */
    public double getRightDepth() {
        return location.getCanvasY();
    }

    /** Moves the point the element starts at (a reach's upstream end, else its position). */
    public void setEndpoints(double x, double y) {
        if (reach) {
            location.setFromCanvas(x, y);
        } else {
            location.setCanvasPosition(x, y);
        }
    }

    /** Moves the element's downstream end (its position when it is not a reach). */
    public void setOppositeEndpoints(double x, double y) {
        location.setCanvasPosition(x, y);
    }
}
