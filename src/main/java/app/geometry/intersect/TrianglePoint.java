package app.geometry.intersect;

/**
 * <p>
 * Enum designed to separate the use of integers into a more semantic
 * friendly approach to working with triangle structures.
 * </p>
 */
enum TrianglePoint {
    /** Indicates an undefined point. */
    POINT_UNDEFINED(-1),

    /** Indicates the point is the vertex at index zero of the triangle. */
    POINT_A(0),

    /** Indicates the point is the vertex at index one of the triangle. */
    POINT_B(1),

    /** Indicates the point is the vertex at index two of the triangle. */
    POINT_C(2);

    /**
     * <p>
     * Sets the point's index value for internal reference.
     * </p>
     *
     * @param value
     *      <p>
     *      Triangle point index.
     *      </p>
     */
    TrianglePoint(int value) {
        // Indices 0 to 2 address a Triangle's vertices array, and POINT_UNDEFINED's -1 is not a
        // valid slot. Triangle's static block expects each index to equal the matching
        // TriangleSide index.
        this.pointIndex = value;
    }

    /**
     * <p>
     * Returns integer index value for this point. The indices correspond exactly to the
     * same index value needed to index the triangle's arrays for editing the vertex list and
     * neighbor list arrays.
     * </p>
     *
     * @return
     *      <p>
     *      Integer index value of the enum code.
     *      </p>
     */
    int getIndex() {
        return pointIndex;
    }

    /** Integer index value for the code. */
    private final int pointIndex;
}
