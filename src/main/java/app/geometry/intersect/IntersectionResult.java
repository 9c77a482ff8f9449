package app.geometry.intersect;

/**
 * How a new segment from A to B meets the edges already in a triangulation.
 */
enum IntersectionResult {
    /** No edge is crossed. */
    LINE_A_B_NOT_CROSSED,
    /** Edges are crossed, and A-B is shorter than each of them: they are queued for removal. */
    LINE_A_B_SHORTER,
    /** An edge that is crossed is no longer than A-B, so A-B is not added. */
    LINE_A_B_LONGER,
    /** The segments cross or touch (one runs over a point of the other). */
    LINE_A_B_CROSSED
}
