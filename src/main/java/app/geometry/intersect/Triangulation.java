package app.geometry.intersect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Triangular irregular network configuration model that interpolates gage height
 * values.
 * </p>
 */
public class Triangulation {

    /**
     * <p>
     * Returns all points in the TIN configuration.
     * </p>
     *
     * @return
     *      <p>
     *      Points mapped to the TIN configuration.
     *      </p>
     */
    List<TinPoint> getPoints() {
        // Returns the live list; changes made to it are not reflected in the triangles until a new
        // Triangulation is built.
        return points;
    }

    /**
     * <p>
     * Returns all triangles in the TIN configuration.
     * </p>
     *
     * @return
     *      <p>
     *      Triangles mapped to the TIN configuration.
     *      </p>
     */
    public List<Triangle> getTriangles() {
        return triangles;
    }

    /**
     * <p>
     * Creates a new TIN configuration model. This will build the TIN configuration once
     * this is called. The configuration model must be rebuilt if new points containing new
     * gage height values are added.
     * </p>
     *
     * @param points
     *      <p>
     *      Mapping of points to use for the TIN configuration model.
     *      </p>
     */
    public Triangulation(List<TinPoint> points) {
        // The caller's list is kept, and this constructor rewrites the links of its points.
        this.points = points;
        lastTriangle = -1;
        // This scratch point is shared by the query methods, and both lock on it before moving it.
        queryPoint = new TinPoint();

        // Build the TIN configuration.
        initialize();
    }

    /**
     * <p>
     * Prepares and then builds the TIN configuration.
     * </p>
     */
    private void initialize() {
        // Prepare by triangulating points contiguity array.
        prepare();

        // Build the TIN configuration.
        triangles.clear();
        triangles.ensureCapacity(points.size());
        buildTriangles();
    }

    /**
     * <p>
     * Prepares the contiguity array by building triangles. This is important
     * for determining the building of the TIN configuration. An existing TIN
     * configuration mapping to the contiguity array is not guaranteed to
     * be updated correctly if new points were added.
     * </p>
     */
    private void prepare() {
        // First reset the contiguity array.
        resetContiguity();

        // Build best triangulation for the contiguity array.
        triangles.clear();
        // trimToSize releases the storage; initialize sets a capacity again before building.
        triangles.trimToSize();

        // With fewer than three points no links are made, so no triangles are built.
        if (points.size() < 3) {
            return;
        }
        triangulatePoints();
    }

    /**
     * <p>
     * Removes all contiguous point mappings
     * built up in the TIN configuration.
     * </p>
     */
    private void resetContiguity() {
        for (TinPoint tp : points) {
            tp.clearContiguous();
        }
    }

    /**
     * <p>
     * Builds triangles from the point array.
     * </p>
     */
    private void triangulatePoints() {
        // One set serves every walk and is cleared before each.
        Set<Integer> avoidList = new HashSet<>(23);

        // Add all point segments together.
        boolean valid = false;
        EdgeQueue edgesToProcess = new EdgeQueue(getPoints());
        int polyCount = 0;
        int prevPnt = -1;
        // Points are inserted in list order, and each walk starts from the point where the
        // previous walk ended.
        for (int i = 0; i < points.size(); i++) {
            // Add as first point if it's the initial point, or set end position as start position.
            if (!valid) {
                // The first point only seeds the walk and has no edge yet.
                prevPnt = i;
                valid = true;
                continue;
            }

            // Get end position of the point.
            avoidList.clear();
            // returnIndex is false, so reaching a point within EPSILON of point i on both axes
            // gives -1 instead of that point's index.
            prevPnt = walkToPoint(points.get(i), prevPnt, avoidList, false);

            // We've encountered two gages of same positional state.
            if (prevPnt == -1 || prevPnt == -2) {
                throw new IllegalStateException("Duplicate gage points!");
            }

            // Pairs left from a previous segment must not be applied to this one.
            edgesToProcess.clearPairs();
            processSegment(i, prevPnt, edgesToProcess);

            // Every inserted point must end with at least one link; otherwise the build stops with
            // an exception.
            if (points.get(i).getContiguousCount() == 0) {
                // Couldn't triangulate.
                throw new IllegalStateException("Unable to triangulate points");
            }
            polyCount++;

            // Special case where the point is linked to only one other point.
            if (points.get(i).getContiguousCount() == 1 && polyCount > 1) {

                polyCount--;
                TinPoint.unlink(points, i, points.get(i).getContiguous().get(0));
            }
        }
    }

    // Interpolation methods:

    /**
     * <p>
     * Interpolates the gage elevation of a specific triangle to
     * return the z-position.
     * </p>
     *
     * @param triID
     *      <p>
     *      Triangle's index on the triangulation mapping.
     *      </p>
     *
     * @param x
     *      <p>
     *      X position to use for point interpolation.
     *      </p>
     *
     * @param y
     *      <p>
     *      Y position to use for point interpolation.
     *      </p>
     *
     * @return
     *      <p>
     *      Z position of the point. If the triangulation index
     *      is invalid, {@code Float#NaN} is returned.
     *      </p>
     */
    public float interpolateGage(int triID, double x, double y) {
        // queryPoint is shared with findTriangle, and the lock keeps one caller from moving it
        // during another caller's calculation.
        synchronized (this.queryPoint) {
            queryPoint.setPosX(x);
            queryPoint.setPosY(y);
            float result;
            // An out-of-range index, including -1 from findTriangle, yields NaN.
            if (triID < 0 || triID >= triangles.size()) {
                result = Float.NaN;
            }
            else {
                TinPoint v0 = points.get(triangles.get(triID).vertexAt(0));
                TinPoint v1 = points.get(triangles.get(triID).vertexAt(1));
                TinPoint v2 = points.get(triangles.get(triID).vertexAt(2));
                result = Triangle.interpolate(v0, v1, v2, v0.getGage(), v1.getGage(), v2.getGage(),
                        queryPoint);
            }
            return result;
        }
    }

    /**
     * <p>
     * Finds a containing triangle of the specified XY position.
     * </p>
     *
     * @param x
     *      <p>
     *      X position to use for point evaluation.
     *      </p>
     *
     * @param y
     *      <p>
     *      Y position to use for point evaluation.
     *      </p>
     *
     * @return
     *      <p>
     *      Triangle index on the triangulation mapping containing the specified coordinates,
     *      or -1 if none was found.
     *      </p>
     */
    public int findTriangle(double x, double y) {
        synchronized (queryPoint) {
            queryPoint.setPosX(x);
            queryPoint.setPosY(y);
            // The cheap paths come first: the last hit, then its three neighbors, then a full
            // scan.
            if (lastTriangle >= 0 && lastTriangle < triangles.size()) {
                if (triangleContains(lastTriangle, queryPoint)) {
                    return lastTriangle;
                }
                for (int i = 0; i < 3; i++) {
                    int suspect = triangles.get(lastTriangle).neighborAt(i);
                    // A neighbor value of -1 marks a side without a neighbor and is skipped.
                    if (suspect >= 0 && suspect < triangles.size()) {
                        if (triangleContains(suspect, queryPoint)) {
                            lastTriangle = suspect;
                            return lastTriangle;
                        }
                    }
                }
            }
            // A miss stores -1, so the next call skips the cached path and scans.
            lastTriangle = scanTriangles(queryPoint);
            return lastTriangle;
        }
    }

    /**
     * <p>
     * Scans all triangles as a brute-force approach
     * to find the containing triangle of a specific point.
     * </p>
     *
     * @param pnt
     *      <p>
     *      Point to search the containing point for.
     *      </p>
     *
     * @return
     *      <p>
     *      Triangle index from the triangulation mapping, or -1
     *      if none was found.
     *      </p>
     */
    private int scanTriangles(TinPoint pnt) {
        for (int i = 0; i < triangles.size(); i++) {
            if (triangleContains(i, pnt)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * <p>
     * Checks to see if the specified triangle contains the
     * specified point.
     * </p>
     *
     * @param triagAt
     *      <p>
     *      Index offset of the triangle in
     *      the triangulation mapping.
     *      </p>
     *
     * @param pnt
     *      <p>
     *      Point to check if its contained
     *      in the triangle.
     *      </p>
     *
     * @return
     *      <p>
     *      {@code true} if this triangle contains the
     *      specified point, or {@code false} if the point is not inside the
     *      triangle.
     *      </p>
     */
    private boolean triangleContains(int triagAt, TinPoint pnt) {
        return LineIntersections.segmentsIntersect(
                points.get(triangles.get(triagAt).vertexAt(0)),
                points.get(triangles.get(triagAt).vertexAt(1)),
                points.get(triangles.get(triagAt).vertexAt(2)),
                pnt, LineIntersections.EPSILON);
    }

    /**
     * <p>
     * Searches the contiguity array to find the point that most closely enclosing the passed
     * end point coordinate.
     * </p>
     *
     * @param endPnt
     *      <p>
     *      End point to search for.
     *      </p>
     *
     * @param startIdx
     *      <p>
     *      Starting integer index value describing the offset of the point in the contiguity array.
     *      </p>
     *
     * @param avoidList
     *      <p>
     *      List of avoided indices.
     *      </p>
     *
     * @param returnIndex
     *      <p>
     *      If the index of a point matching the end point is returned rather than -1.
     *      </p>
     *
     * @return
     *      <p>
     *      Index of the point closest to the end point as determined by the walking scheme. A -1 value indicates
     *      a point already exists at the end point's location coordinate, and -2 indicates {@code startIdx}
     *      was already visited.
     *      </p>
     */
    private int walkToPoint(TinPoint endPnt, int startIdx, Set<Integer> avoidList, boolean returnIndex) {
        // Greedy walk through the links toward endPnt. avoidList marks visited points across the
        // whole walk, recursion included, so each point is entered at most once.
        int result = startIdx;

        // Add start index to avoid list.
        if (avoidList.contains(startIdx)) {
            return -2;
        }
        avoidList.add(startIdx);
        TinPoint startPnt = points.get(startIdx);

        // The match uses a strict per-axis EPSILON test, unlike TinPoint.isNear, which also
        // accepts a difference equal to EPSILON.
        if (Math.abs(endPnt.getX() - startPnt.getX()) < LineIntersections.EPSILON && Math.abs(endPnt.getY() - startPnt.getY()) < LineIntersections.EPSILON) {
            // The original point is being processed that matches the end point. A point already exists at this coordinate.
            if (!returnIndex) {
                return -1;
            }
            return startIdx;
        }

        // Get contiguous points.
        List<Integer> list = points.get(result).getContiguous();

        // Check for matched end points.
        for (int i = 0; i < list.size(); i++) {
            // Skip points already visited (avoiding looping).
            if (avoidList.contains(list.get(i))) {
                continue;
            }
            TinPoint testPoint = points.get(list.get(i));

            if (Math.abs(endPnt.getX() - testPoint.getX()) < LineIntersections.EPSILON && Math.abs(endPnt.getY() - testPoint.getY()) < LineIntersections.EPSILON) {
                // The contiguity array is being processed that matches the end point. A point already exists at this coordinate.
                if (!returnIndex) {
                    return -1;
                }
                return list.get(i);
            }

            // Check if edge steps over the contiguous point.
            if (LineIntersections.classifySegments(
                    endPnt,    // Point being processed.
                    startPnt, // Start point of the segment.
                    startPnt, // Start point of the segment.
                    testPoint // End point of the segment.
            ) != IntersectionResult.LINE_A_B_NOT_CROSSED) {
                // Process the contiguous point. startPnt is the start segment point, the contiguous point is the end point of the segment.
                int recurseResult = walkToPoint(endPnt, list.get(i), avoidList, returnIndex);
                if (recurseResult != -2) {
                    // Return the result.
                    return recurseResult;
                }
            }
        }

        // Get point from contiguous points 'closest' to the end point.
        // Candidate extremities.
        for (int i = 0; i < list.size(); i++) {
            // In this second pass, two neighbors that are also linked to each other form an edge,
            // which is tested against the segment from startPnt to endPnt. On a crossing, the walk
            // goes through one of them.
            if (avoidList.contains(list.get(i))) {
                continue;
            }
            TinPoint candidate = points.get(list.get(i));

            // Find the shortest segment between that crosses over the segment between
            // this point and the end point.
            for (int j = i + 1; j < list.size(); j++) {
                // Skip contiguous indices that have been used before, or aren't
                // contiguous points.
                if (avoidList.contains(list.get(j)) ||
                        !TinPoint.areContiguous(points, list.get(i), list.get(j))) {
                    continue;
                }

                // Check for contiguous point crossing over the initial edge.
                if (LineIntersections.classifySegments(
                        endPnt,     // End point being processed.
                        startPnt,  // Start point of the starting segment.
                        candidate, // End point of the segment.
                        points.get(list.get(j)) // Starting segment point.
                ) != IntersectionResult.LINE_A_B_NOT_CROSSED) {
                    // Process the contiguous point at index i.
                    int recurseResult = walkToPoint(endPnt, list.get(i), avoidList, returnIndex);
                    if (recurseResult != -2) {
                        return recurseResult;
                    }

                    // Recursion didn't resolve the issue. Process the segment at index j.
                    return walkToPoint(endPnt, list.get(j), avoidList, returnIndex);
                }
            }
        }
        // No neighbor led onward, so the start point is the nearest point reached.
        return result;
    }

    // Triangulation methods:

    /**
     * <p>
     * Walks from the specified start point to the end point.
     * All points are connected together along the straightest
     * trajectory and complete triangles without contours.
     * </p>
     *
     * @param endIdx
     *      <p>
     *      Point index of the end point.
     *      </p>
     * @param startIdx
     *      <p>
     *      Point index of the start point.
     *      </p>
     */
    private void processSegment(int endIdx, int startIdx, EdgeQueue edgesToProcess) {
        // Get list of overlaps (end point index of detected segments)
        HashSet<Integer> avoidList = new HashSet<>(23);
        // walkIntersections may queue edge pairs in edgesToProcess. For SHORTER, the points are
        // connected only if every queued point is already linked to startIdx; the queued edges are
        // then removed and the walk spreads. For NOT_CROSSED, the points are linked directly. Any
        // other result leaves the segment unconnected.
        switch (LineIntersections.walkIntersections(points, endIdx, startIdx, startIdx, avoidList, edgesToProcess)) {
            case LINE_A_B_SHORTER:
                // It's unknown if the pending edges within should even be connected.
                if (!edgesToProcess.findUnlinked(startIdx).isEmpty()) {
                    return;
                }

                // Edges are all valid. Connect the start point to the end point and process that segment.
                TinPoint.link(points, endIdx, startIdx);
                // This must run before queueNeighbors, which clears the queue for each new segment
                // and would discard these pairs.
                edgesToProcess.applyPairs();
                queueNeighbors(endIdx, startIdx, edgesToProcess);
                break;
            case LINE_A_B_NOT_CROSSED:
                // Connect the start point to the end point and process that segment.
                TinPoint.link(points, endIdx, startIdx);
                queueNeighbors(endIdx, startIdx, edgesToProcess);
                break;
            default:
                break;
        }
    }

    /**
     * <p>
     * Queues all contiguous points mapped to the given point
     * to walk and processes them.
     * </p>
     *
     * @param endIdx
     *      <p>
     *      End point index to add the start point to.
     *      </p>
     *
     * @param startIdx
     *      <p>
     *      Start point index to walk from its contiguous points to end point.
     *      </p>
     */
    private void queueNeighbors(int endIdx, int startIdx, EdgeQueue edgesToProcess) {
        // Add all other points to that end point as 'not connected'
        List<Integer> copy = new ArrayList<Integer>(points.get(startIdx).getContiguous());
        for (Integer i : copy) {
            // If the endpoint is different, and isn't already matched to that start point, then add.
            if (endIdx != i && !points.get(i).isContiguous(endIdx)) {
                // Each neighbor segment starts with an empty queue.
                edgesToProcess.clearPairs();
                processSegment(endIdx, i, edgesToProcess);
            }
        }
    }

    /**
     * <p>
     * Builds the TIN network. If this is unable to build
     * correctly and the state of values in the contiguity
     * array can change and attempt to rebuild, this will guarantee
     * it will only attempt rebuilding once. Otherwise, it won't rebuild.
     * </p>
     */
    private void buildTriangles() {
        createTriangles(true);
    }

    /**
     * <p>
     * Creates completed triangles from the contiguity array.
     * </p>
     *
     * @param canRecurse
     *      <p>
     *      If creation shall recurse one more time if degenerate triangles have been created.
     *      </p>
     */
    private void createTriangles(boolean canRecurse) {
        int pntA;
        int pntB;
        int pntC;
        int pntD;
        TinPoint ta;
        TinPoint tb;
        TinPoint tc;
        TinPoint td;
        List<Integer> contig;
        List<int[]> degenerates = new ArrayList<>();

        // Initialize the memory buckets.
        triangles.clear();
        // Reserves room for about 1.2 triangles per point; the list grows past that if needed and
        // is trimmed at the end.
        triangles.ensureCapacity((int) (points.size() * 1.2));

        // Build triangles, based on connecting point links.
        boolean wasLinked;
        double distAB;
        double distAC;
        double distBC;
        double ratio;
        // Every triangle is met once from each vertex. Keeping it only when the hashCodes of B and
        // C are not below A's builds it from its lowest-hash vertex, and fnd2 > fnd1 stops B and C
        // from being swapped. Points with equal hashCodes can let the same triangle through more
        // than once.
        for (int fnd3 = 0; fnd3 < points.size(); fnd3++) {
            // Loop by each point in the point array.
            pntA = fnd3;
            ta = points.get(fnd3);

            // Create triangles.
            contig = ta.getContiguous();
            for (int fnd1 = 0; fnd1 < contig.size(); fnd1++) {
                pntB = contig.get(fnd1);
                tb = points.get(pntB);

                // Don't bother if the point's hash code is less than the representation point's.
                if (tb.hashCode() < ta.hashCode()) {
                    continue;
                }
                for (int fnd2 = fnd1 + 1; fnd2 < contig.size(); fnd2++) {
                    pntC = contig.get(fnd2);
                    tc = points.get(pntC);

                    // Don't bother if the point's hash code is less than the representation point's.
                    if (tc.hashCode() < ta.hashCode()) {
                        continue;
                    }

                    // Test if points B and C are contiguity.
                    if (TinPoint.areContiguous(points, pntB, pntC)) {
                        // Test the other points linked to point A against the triangle.
                        wasLinked = false;
                        // A triangle is kept only if no other neighbor of A that is linked to B or
                        // C hits triangle ABC in segmentsIntersect, which is run with zero
                        // tolerance.
                        for (int fnd4 = 0; !wasLinked && fnd4 < contig.size(); fnd4++) {
                            // Get another point linked to point A.
                            pntD = contig.get(fnd4);
                            td = points.get(pntD);

                            // Ignore points B and C themselves.
                            if (td == tb || td == tc) {
                                continue;
                            }

                            // Only test points that are linked to point B or point C.
                            if (!TinPoint.areContiguous(points, pntB, pntD) && !TinPoint.areContiguous(points, pntC, pntD)) {
                                continue;
                            }

                            // Test the point against triangle ABC.
                            wasLinked = LineIntersections.segmentsIntersect(ta, tb, tc, td, 0.0d);
                        }
                        if (wasLinked) {
                            continue;
                        }

                        // Calculate the lengths of the three sides.
                        distAB = Math.sqrt((ta.getX() - tb.getX()) * (ta.getX() - tb.getX()) + (ta.getY() - tb.getY()) * (ta.getY() - tb.getY()));

                        distAC = Math.sqrt((ta.getX() - tc.getX()) * (ta.getX() - tc.getX()) + (ta.getY() - tc.getY()) * (ta.getY() - tc.getY()));

                        distBC = Math.sqrt((tb.getX() - tc.getX()) * (tb.getX() - tc.getX()) + (tb.getY() - tc.getY()) * (tb.getY() - tc.getY()));
                        int linkPoint;
                        // Ties go to the else branch; for example, distAB equal to distAC leads to
                        // a choice between AC and BC.
                        if (distAB > distAC) {
                            if (distAB > distBC) {
                                // Side 'A' to 'B' is largest, relative to the other two sides.
                                linkPoint = pntC;
                                // ratio is 1 minus the longest side over the sum of the other two.
                                // By the triangle inequality it lies in [0, 1) and nears 0 as the
                                // points line up. Example: sides 3, 4 and 5 give 1 - 5/7 ≈ 0.29,
                                // and collinear sides 1, 2 and 3 give 0.
                                ratio = 1.0d - distAB / (distAC + distBC);
                            }
                            else {
                                // Side 'B' to 'C' is largest, relative to the other two sides.
                                linkPoint = pntA;
                                ratio = 1.0d - distBC / (distAB + distAC);
                            }
                        }
                        else {
                            if (distAC > distBC) {
                                // Side 'A' to 'C' is largest, relative to the other two sides.
                                linkPoint = pntB;
                                ratio = 1.0d - distAC / (distAB + distBC);
                            }
                            else {
                                // Side 'B' to 'C' is largest, relative to the other two sides.
                                linkPoint = pntA;
                                ratio = 1.0d - distBC / (distAB + distAC);
                            }
                        }
                        // Nearly collinear triples are never added as triangles. The only later
                        // use of degenerates is a check on whether it is empty.
                        if (Math.abs(ratio) < LineIntersections.EPSILON) {
                            // Points are possibly collinear, if so, the points are queued up for deletion.
                            int index = 0;
                            int[] collinearPoints = new int[3];
                            collinearPoints[index++] = pntA;
                            if (linkPoint != pntB) {
                                collinearPoints[index++] = pntB;
                            }
                            if (linkPoint != pntC) {
                                collinearPoints[index] = pntC;
                            }
                            degenerates.add(collinearPoints);
                        }
                        else {
                            // Adds a new triangle to the triangulation mapping.
                            Triangle tri = new Triangle(pntA, pntB, pntC);
                            triangles.add(tri);
                        }
                    }
                }
            }
        }

        // Degenerate triangles created. Try again.
        if (!degenerates.isEmpty() && canRecurse) {
            // Retries at most once. The retry clears the triangles and rebuilds them from the same
            // links, then links sides without retrying again.
            createTriangles(false);
            return;
        }

        // Create triangle linkages.
        HashMap<Long, Integer> edges = new HashMap<>(triangles.size(), 1.5f);

        Triangle tri;
        long hash;
        for (int fnd1 = 0; fnd1 < triangles.size(); fnd1++) {
            tri = triangles.get(fnd1);

            // Search for edge tables for edge pairA>pairB in edges.
            hash = edgeKey(points.get(tri.vertexAt(0)), points.get(tri.vertexAt(1)));
            linkSide(fnd1, hash, TriangleSide.SIDE_AB, edges);

            // Search for edge tables for edge pairB>pairC in edges.
            hash = edgeKey(points.get(tri.vertexAt(1)), points.get(tri.vertexAt(2)));
            linkSide(fnd1, hash, TriangleSide.SIDE_BC, edges);

            // Search for edge tables for edge pairC>pairA in edges.
            hash = edgeKey(points.get(tri.vertexAt(2)), points.get(tri.vertexAt(0)));
            linkSide(fnd1, hash, TriangleSide.SIDE_CA, edges);
        }

        // Rebalance memory allocation.
        triangles.trimToSize();
    }

    /**
     * <p>
     * Forms a link between the specified triangle and
     * edge table.
     * </p>
     *
     * @param triIdx
     *      <p>
     *      Index of the triangle in the triangle mapping, which must
     *      always reflex from <i>triangles</i> mapping.
     *      </p>
     *
     * @param hash
     *      <p>
     *      Hash code representing the link combining the max and minimum
     *      hash codes of the edge's points.
     *      </p>
     *
     * @param side
     *      <p>
     *      Side of the triangle to link.
     *      </p>
     *
     * @param edges
     *      <p>
     *      Edge table mapping to modify from the links made.
     *      </p>
     */
    private void linkSide(int triIdx, long hash, TriangleSide side, Map<Long, Integer> edges) {
        int linkTri;
        if (edges.containsKey(hash)) {
            // Link the triangle and delete the edge entry.
            linkTri = edges.get(hash);

            // Set link (needs opposite link later on.)
            triangles.get(triIdx).setNeighbor(side, linkTri);
            // Sets the reverse link on the waiting triangle, so the two triangles on a shared edge
            // point at each other.
            linkAdjacent(linkTri, triIdx, hash);
            // Once the key is removed, a third triangle on the same edge starts a new wait instead
            // of relinking.
            edges.remove(hash);
        }
        // Add the edge entry.
        else {
            edges.put(hash, triIdx);
        }
    }

    /**
     * <p>
     * Links an adjacent triangle associated with the target triangle at the
     * specified hash.
     * </p>
     *
     * @param adjacentTri
     *      <p>
     *      Target adjacent triangle offset index to create a link with {@code triangle}.
     *      </p>
     *
     * @param triangle
     *      <p>
     *      Offset of the linking target triangle.
     *      </p>
     *
     * @param hash
     *      <p>
     *      Hash at the specified key.
     *      </p>
     */
    private void linkAdjacent(int adjacentTri, int triangle, long hash) {
        Triangle tri = triangles.get(adjacentTri);
        TinPoint ta = points.get(tri.vertex(TrianglePoint.POINT_A));
        TinPoint tb = points.get(tri.vertex(TrianglePoint.POINT_B));
        TinPoint tc = points.get(tri.vertex(TrianglePoint.POINT_C));

        // Finds which side of the waiting triangle carries the shared edge. Keys ignore point
        // order, so the two triangles need not list the edge's vertices the same way.
        if (edgeKey(ta, tb) == hash) {
            tri.setNeighbor(TriangleSide.SIDE_AB, triangle);
        }
        else if (edgeKey(tb, tc) == hash) {
            tri.setNeighbor(TriangleSide.SIDE_BC, triangle);
        }
        else if (edgeKey(tc, ta) == hash) {
            tri.setNeighbor(TriangleSide.SIDE_CA, triangle);
        }
        else {
            assert false : "Should never get here. Adjacent triangle side logic bug encountered.";
        }
    }

    /**
     * <p>
     * Creates a new edge mapping hash for the
     * triangle edges.
     * </p>
     *
     * @param t1
     *      <p>
     *      TINPoint representing the first point of the edge
     *      mapping.
     *      </p>
     *
     * @param t2
     *      <p>
     *      TINPoint representing the second point of the edge
     *      mapping.
     *      </p>
     *
     * @return
     *      <p>
     *      Edge mapping hash code.
     *      </p>
     */
    private static long edgeKey(TinPoint t1, TinPoint t2) {
        // Masking treats each int hash as unsigned 32 bits; without it a negative hash would
        // sign-extend and fill the high word. The larger value goes high, so the key is the same
        // in either point order. Example: hashes -1 and 5 give 0xFFFFFFFF00000005.
        long pa = 0x00000000ffffffffL & t1.hashCode();
        long pb = 0x00000000ffffffffL & t2.hashCode();
        return (Math.max(pa, pb) << 32) | Math.min(pa, pb);
    }

    public void setGages(float[] d) {
        // Gages are matched to points by position, and a length mismatch throws before any gage
        // changes. Triangles are not rebuilt; interpolation reads the new gages through the vertex
        // indices.
        if (points.size() != d.length) {
            throw new IllegalArgumentException("Gage values don't match number of gages");
        }
        for (int i = 0; i < d.length; i++) {
            points.get(i).setGage(d[i]);
        }
    }

    // Data containers:
    /** Points being used for this TIN configuration. */
    private final List<TinPoint> points;

    /** Triangles for this triangulation. */
    private final ArrayList<Triangle> triangles = new ArrayList<>();

    /** Last triangle found that contains a point. */
    private int lastTriangle = -1;

    /** Point used for triangle calculations on this object by query methods. */
    private final TinPoint queryPoint;
}
