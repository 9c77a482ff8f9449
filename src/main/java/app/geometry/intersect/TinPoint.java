package app.geometry.intersect;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Equality and hashCode cover x, y, gage and the link list, so a point's hash changes whenever it
 * is moved, its gage is set, or it gains or loses a link.
 */
public class TinPoint extends Point2D.Double {

    // Constructors:

    /**
     * <p>
     * Creates a new 2D point with a default (0,0) position, and
     * no contiguous points.
     * </p>
     */
    TinPoint() {
        this(0.0d, 0.0d, 0.0f);
    }

    /**
     * <p>
     * Creates a new 2D point at the specified x,y coordinate, and
     * no contiguous points.
     * </p>
     */
    public TinPoint(double x, double y) {
        this(x, y, 0.0f);
    }

    /**
     * <p>
     * Creates a new 2D point with a specific x,y coordinate and
     * gage height value.
     * </p>
     *
     * @param x
     *      <p>
     *      X coordinate of the point.
     *      </p>
     *
     * @param y
     *      <p>
     *      Y coordinate of the point.
     *      </p>
     *
     * @param gage
     *      <p>
     *      Gage height value.
     *      </p>
     */
    private TinPoint(double x, double y, float gage) {
        super(x, y);
        this.gage = gage;
    }

    // Getters and setters:

    float getGage() {
        return gage;
    }

    void setGage(float gage) {
        this.gage = gage;
    }

    int getContiguousCount() {
        // A null list means no links yet; counting does not allocate one.
        return (contiguous == null) ? 0 : contiguous.size();
    }

    List<Integer> getContiguous() {
        if (contiguous == null) {
            // Creates the list on demand and returns the live list, so callers that add or remove
            // entries change this point's links.
            contiguous = new ArrayList<>(3);
        }
        return contiguous;
    }

    /**
     * <p>
     * Adds a new connecting point to the TINPoint.
     * </p>
     * <p>
     * Assertions check that the specified TINPoint is not already added and is not
     * the point it is being added to. A point with the same X,Y coordinate is rejected.
     * </p>
     *
     * @param pnt
     *      <p>
     *      Point to add to contiguity array.
     *      </p>
     */
    void addContiguous(List<TinPoint> points, int pnt) {
        if (contiguous == null) {
            contiguous = new ArrayList<Integer>(3);
        }
        // Verify this point isn't being added to itself.
        assert points.get(pnt) != this :
                "Cannot add TINPoint to contiguity array of 'this' TINPoint when they are the same TINPoint.";

        // Verify the index isn't already added.
        assert !contiguous.contains(pnt) : "TINPoint item is already in the array. Cannot add again";

        // If coordinates of both points are the same, throw an exception.
        TinPoint pnt2 = points.get(pnt);
        // This is an exact coordinate test, unlike the EPSILON tests elsewhere; it throws before
        // the list changes.
        if (pnt2.getX() == this.getX() && pnt2.getY() == getY()) {
            throw new IllegalStateException("Cannot add TINPoint to contiguity array of 'this' TINPoint when " +
                    "they have the same X,Y coordinate.");
        }
        contiguous.add(pnt);
    }

    /**
     * <p>
     * Adds connecting points pntA to pntB and pntB to pntA.
     * </p>
     *
     * @param pntA
     *      <p>First point index.</p>
     * @param pntB
     *      <p>Second point index.</p>
     */
    static void link(List<TinPoint> points, int pntA, int pntB) {
        // Does not link if already contiguous.
        if (areContiguous(points, pntA, pntB)) {
            // Checking only A's list is enough while both lists stay symmetric, and returning here
            // keeps addContiguous from seeing a duplicate.
            return;
        }
        // The same-coordinate test is symmetric, so if it throws it does so on this first call,
        // before either list changes.
        points.get(pntA).addContiguous(points, pntB);
        points.get(pntB).addContiguous(points, pntA);
    }

    /**
     * <p>
     * Removes a contiguous point index reference.
     * </p>
     *
     * @param idx
     *      <p>
     *      Point index to remove.
     *      </p>
     */
    void removeContiguous(int idx) {
        if (contiguous == null) {
            return;
        }
        // Search for entry in mapping of contiguous points.
        for (int i = 0; i < contiguous.size(); i++) {
            if (contiguous.get(i) == idx) {
                // Removes by position i and only the first matching entry; the test above compares
                // unboxed values, so Integer identity plays no part.
                contiguous.remove(i);
                break;
            }
        }
    }

    /**
     * <p>
     * Removes point index reference for pntA to pntB and for index pntB to pntA.
     * </p>
     *
     * @param pntA
     *      <p>
     *      First point index to unlink.
     *      </p>
     *
     * @param pntB
     *      <p>
     *      Second point index to remove.
     *      </p>
     */
    static void unlink(List<TinPoint> points, int pntA, int pntB) {
        // Unlinking two points that are not linked leaves both lists unchanged.
        if (!areContiguous(points, pntA, pntB)) {
            return;
        }
        points.get(pntA).removeContiguous(pntB);
        points.get(pntB).removeContiguous(pntA);
    }

    /**
     * <p>
     * Empties the contiguous point array.
     * </p>
     */
    void clearContiguous() {
        if (contiguous != null) {
            contiguous.clear();
        }
    }

    /**
     * <p>
     * Verifies if a TINPoint index is contiguous to this TINPoint.
     * </p>
     *
     * @param pntIdx
     *      <p>
     *      Point index to search for.
     *      </p>
     *
     * @return
     *      <p>
     *      {@code true} if the point index's TINPoint has been found in the contiguity array
     *      for this TINPoint.
     *      </p>
     */
    boolean isContiguous(int pntIdx) {
        // Do nothing if there are no contiguous points.
        if (contiguous == null) {
            return false;
        }
        for (Integer idx : contiguous) {
            // Unboxes idx, so values are compared rather than Integer identities.
            if (pntIdx == idx) {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>
     * Verifies whether the specified off-set positions are contiguous.
     * </p>
     *
     * @param pntA
     *      <p>
     *      First index of the TINPoint to check
     *      contiguity against.
     *      </p>
     *
     * @param pntB
     *      <p>
     *      Second index of the TINPoint to check
     *      contiguity against.
     *      </p>
     *
     * @return
     *      <p>
     *      {@code true} if the specified TINPoints are contiguous.
     *      </p>
     */
    static boolean areContiguous(List<TinPoint> points, int pntA, int pntB) {
        // Check if contiguous.
        boolean result = points.get(pntA).isContiguous(pntB);
        if (result) {
            // The reverse link is checked only when assertions are enabled.
            assert (points.get(pntB).isContiguous(pntA)) : "pnta is contig with pntb but not the other way around. verify that this is ok. Make sure equals() is overridden";
        }
        return result;
    }

    /**
     * <p>
     * Sets the X point variable.
     * </p>
     *
     * @param value
     *      <p>
     *      New X point value.
     *      </p>
     */
    public void setPosX(double value) {
        // Moving a point changes its hashCode, which Triangulation uses to order triangle vertices
        // and to build edge keys.
        this.x = value;
    }

    /**
     * <p>
     * Sets the Y point variable.
     * </p>
     *
     * @param value
     *      <p>
     *      New Y point value.
     *      </p>
     */
    public void setPosY(double value) {
        this.y = value;
    }

    /**
     * <p>
     * Sets both X and Y points.
     * </p>
     *
     * @param x
     *      <p>
     *      New x point value.
     *      </p>
     *
     * @param y
     *      <p>
     *      New y point value.
     *      </p>
     */
    void setPos(double x, double y) {
        setPosX(x);
        setPosY(y);
    }

    /**
     * <p>
     * Verifies that the specified point is close to the point this method is called on.
     * </p>
     *
     * @param reference
     *      <p>
     *      Reference TINPoint.
     *      </p>
     *
     * @return
     *      <p>
     *      {@code true} if the distance of the X and Y points of both TINPoints are within
     *      the {@code EPSILON} constant.
     *      </p>
     */
    boolean isNear(Object reference) {
        try {
            var ref = (TinPoint) reference;
            // The tolerance is per axis and inclusive (at most EPSILON), so it covers a square
            // around the point rather than a circle.
            return (this.x == ref.x && this.y == ref.y) ||
                    (Math.abs(this.x - ref.x) <= LineIntersections.EPSILON &&
                    Math.abs(this.y - ref.y) <= LineIntersections.EPSILON);
        }
        catch (Exception err) {
            // A non-TinPoint argument fails the cast and a null one fails on ref.x; both end up
            // here and fall back to Point2D equality, which is false for null.
            return super.equals(reference);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        TinPoint tinPoint = (TinPoint) o;
        // A point whose link list was never created differs from one whose list is empty, even at
        // the same place with the same gage.
        return java.lang.Float.compare(tinPoint.gage, gage) == 0 && Objects.equals(contiguous, tinPoint.contiguous);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), gage, contiguous);
    }

    /** Gage height value. */
    private float gage;

    /** Array containing contiguous points. */
    private ArrayList<Integer> contiguous = null;
}
