package app.geometry.intersect;

/**
 * <p>
 * Triangle data container for use with a Triangulation instance. This class
 * only needs three defining pieces of data to be fully defined. The three points
 * making up the triangle as an index referenced to the TINPoint index and its connecting
 * three triangles as another index referenced to a Triangulation index.
 * </p>
 * <p>
 * Point A is referenced as index zero, point B as index one, and so on.
 * </p>
 * <p>
 * Triangles connecting to the sides are also referenced, and the triangles
 * start at index zero. Side zero is inbetween points A and B, one is for
 * points BC, and the final side is between points CA.
 * </p>
 */
class Triangle {

    /**
     * <p>
     * Creates a new triangle with its vertices defined as specified.
     * </p>
     *
     * @param pntA
     *      <p>
     *      Index of the first point of the triangle.
     *      </p>
     * @param pntB
     *      <p>
     *      Second point of the triangle.
     *      </p>
     * @param pntC
     *      <p>
     *      Final third point of the triangle.
     *      </p>
     *
     * @throws IndexOutOfBoundsException
     *      <p>
     *      Thrown if the enum codes don't match up to the list indices that must be
     *      used for the arrays in this class.
     *      </p>
     */
    Triangle(int pntA, int pntB, int pntC) {
        // Slots follow the enum indices 0, 1 and 2; the static block below asserts that side and
        // point indices agree.
        vertices[TrianglePoint.POINT_A.getIndex()] = pntA;
        vertices[TrianglePoint.POINT_B.getIndex()] = pntB;
        vertices[TrianglePoint.POINT_C.getIndex()] = pntC;
    }

    /**
     * <p>
     * Returns the offset value of the point requested in the vertices array for the
     * Triangulation class's points mapping.
     * </p>
     *
     * @param pnt
     *      <p>
     *      Enumerated code for the point to return.
     *      </p>
     *
     * @return
     *      <p>
     *      Offset value of the point in the Triangulation class mapping.
     *      </p>
     *
     * @throws IndexOutOfBoundsException
     *      <p>
     *      Thrown if the enum codes don't match up to the list indices that must be
     *      used for the arrays in this class.
     *      </p>
     */
    int vertex(TrianglePoint pnt) {
        return vertexAt(pnt.getIndex());
    }

    /**
     * <p>
     * Returns the offset value of the point requested in the vertices array for the
     * Triangulation class's points mapping.
     * </p>
     *
     * @param offset
     *      <p>
     *      Offset of the point to return.
     *      </p>
     *
     * @return
     *      <p>
     *      Offset value of the point in the Triangulation class mapping.
     *      </p>
     *
     * @throws IndexOutOfBoundsException
     *      <p>
     *      Thrown if the enum codes don't match up to the list indices that must be
     *      used for the arrays in this class.
     *      </p>
     */
    int vertexAt(int offset) {
        // The range check runs only with assertions enabled; otherwise a bad offset throws
        // ArrayIndexOutOfBoundsException from the array access.
        assert offset >= 0 && offset <= 2 : "triangleVertex index out of range";
        return vertices[offset];
    }

    /**
     * <p>
     * Returns the offset value of the neighbor requested in the neighbors array for the
     * Triangulation class's list of triangles.
     * </p>
     *
     * @param offset
     *      <p>
     *      Offset of the neighbor requested.
     *      </p>
     *
     * @return
     *      <p>
     *      Offset value of the neighbor requested.
     *      </p>
     *
     * @throws IndexOutOfBoundsException
     *      <p>
     *      Thrown if the enum codes don't match up to the list indices that must be
     *      used for the arrays in this class.
     *      </p>
     */
    int neighborAt(int offset) {
        assert offset >= 0 && offset <= 2 : "triangleVertex index out of range";
        // A value of -1 means there is no neighbor across that side; every side starts that way
        // and boundary sides keep it.
        return neighbors[offset];
    }

    /**
     * <p>
     * Sets the triangle neighbor for a specific side of the triangle.
     * </p>
     *
     * @param side
     *      <p>
     *      Code for the side to set the triangle neighbor.
     *      </p>
     * @param resultIdx
     *      <p>
     *      Index of the triangle to use as a new neighbor. This must be
     *      the offset for the Triangulation that contains this triangle
     *      object.
     *      </p>
     *
     * @throws IndexOutOfBoundsException
     *      <p>
     *      Thrown if the enum codes don't match up to the list indices that must be
     *      used for the arrays in this class.
     *      </p>
     */
    void setNeighbor(TriangleSide side, int resultIdx) {
        // SIDE_UNDEFINED maps to -1, which is not a valid slot.
        setNeighborAt(side.getIndex(), resultIdx);
    }

    /**
     * <p>
     * Sets a triangle offset neighbor at the specific offset.
     * </p>
     *
     * @param offset
     *      <p>
     *      Offset of the neighbor to set.
     *      </p>
     * @param triagOffset
     *      <p>
     *      New offset for the neighbor.
     *      </p>
     *
     * @throws IndexOutOfBoundsException
     *      <p>
     *      Thrown if the enum codes don't match up to the list indices that must be
     *      used for the arrays in this class.
     *      </p>
     */
    private void setNeighborAt(int offset, int triagOffset) {
        assert offset >= 0 && offset <= 2 : "triangleVertex index out of range";
        neighbors[offset] = triagOffset;
    }

    /**
     * <p>
     * Interpolates the gage height at a given position using the gage elevation values
     * contained in each vertex.
     * </p>
     *
     * @param t1
     *      <p>
     *      TINPoint vertex A of the enclosing triangle.
     *      </p>
     *
     * @param t2
     *      <p>
     *      TINPoint vertex B of the enclosing triangle.
     *      </p>
     *
     * @param t3
     *      <p>
     *      TINPoint vertex C of the enclosing triangle.
     *      </p>
     *
     * @param gageA
     *      <p>
     *      Gage height of vertex A.
     *      </p>
     *
     * @param gageB
     *      <p>
     *      Gage height of vertex B.
     *      </p>
     *
     * @param gageC
     *      <p>
     *      Gage height of vertex C.
     *      </p>
     *
     * @param queryPnt
     *      <p>
     *      Query point.
     *      </p>
     *
     * @return
     *      <p>
     *      Interpolated gage height at point.
     *      </p>
     */
    public static float interpolate(TinPoint t1, TinPoint t2, TinPoint t3, float gageA, float gageB, float gageC,
                                    TinPoint queryPnt) {
        // A query at vertex A leaves no usable line from A through the query point, so A's gage is
        // returned directly.
        if (t1.isNear(queryPnt)) {
            return gageA;
        }
        // F is where the line from A through the query point meets line BC. The height is blended
        // first along BC at F, then along the line from A to F.
        TinPoint pntF = LineIntersections.intersectionPoint(t2, t3, t1, queryPnt);
        double dist = Math.sqrt((t3.getX() - t2.getX()) * (t3.getX() - t2.getX()) + (t3.getY() - t2.getY()) * (t3.getY() - t2.getY()));
        double fdist = Math.sqrt((pntF.getX() - t2.getX()) * (pntF.getX() - t2.getX()) + (pntF.getY() - t2.getY()) * (pntF.getY() - t2.getY()));
        // This is the fraction of the way from B to C. Example: B at (0,0), C at (4,0) and F at
        // (1,0) give 0.25, so elev is 0.75 of gageB plus 0.25 of gageC. Both distances are
        // non-negative, so the clamp holds an F beyond C at C.
        double ratio = fdist / dist;
        if (ratio > 1.0d) {
            ratio = 1.0d;
        }
        else if (ratio < 0.0d) {
            ratio = 0.0d;
        }
        float elev = (float) (gageB * (1.0 - ratio) + gageC * ratio);
        dist = Math.sqrt((pntF.getX() - t1.getX()) * (pntF.getX() - t1.getX()) + (pntF.getY() - t1.getY()) * (pntF.getY() - t1.getY()));
        fdist = Math.sqrt((queryPnt.getX() - t1.getX()) * (queryPnt.getX() - t1.getX()) + (queryPnt.getY() - t1.getY()) * (queryPnt.getY() - t1.getY()));
        // This is the fraction of the way from A to F. A query halfway along gives 0.5, so the
        // result is the mean of gageA and elev.
        ratio = fdist / dist;
        if (ratio > 1.0) {
            ratio = 1.0;
        }
        else if (ratio < 0.0) {
            ratio = 0.0;
        }
        return (float) (gageA * (1.0 - ratio) + elev * ratio);
    }

    /**
     * <p>
     * Array containing the offset values. for the vertices of the triangle.
     * </p>
     */
    private final int[] vertices = { -1, -1, -1 };

    /**
     * <p>
     * Array containing the offset values for the neighboring triangles.
     * </p>
     */
    private final int[] neighbors = { -1, -1, -1 };

    static {
        // These asserts run only with assertions enabled. They tie side k to vertex k, so side
        // index k names the side that starts at vertex k.
        assert TriangleSide.SIDE_AB.getIndex() == 0;
        assert TriangleSide.SIDE_BC.getIndex() == 1;
        assert TriangleSide.SIDE_CA.getIndex() == 2;
        assert TriangleSide.SIDE_AB.getIndex() == TrianglePoint.POINT_A.getIndex();
        assert TriangleSide.SIDE_BC.getIndex() == TrianglePoint.POINT_B.getIndex();
        assert TriangleSide.SIDE_CA.getIndex() == TrianglePoint.POINT_C.getIndex();
        assert TriangleSide.SIDE_UNDEFINED.getIndex() == TrianglePoint.POINT_UNDEFINED.getIndex();
    }
}
