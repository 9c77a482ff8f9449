package app.geometry.intersect;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Represents a queue of edge pairs with methods for bulk apply (unlink) and clearing of pairs, as well
 * as utility methods for defining and querying pair values.
 * </p>
 */
class EdgeQueue {

    /**
     * <p>
     * Creates a new queue under a specific TINPoint set.
     * </p>
     *
     * @param points
     *      <p>
     *      TINPoint array to operate under.
     *      </p>
     */
    EdgeQueue(List<TinPoint> points) {
        // Keeps the caller's list itself, so links changed through this queue are the links the
        // caller sees.
        this.points = points;
    }

    /**
     * <p>
     * Retrieves all points pending in the queue that are not contiguous to the specified point.
     * </p>
     *
     * @return
     *      <p>
     *      All points that are not contiguous.
     *      </p>
     */
    List<Integer> findUnlinked(int pntIndex) {
        List<Integer> results = new ArrayList<>();
        // Both members of every queued pair are checked, so an index queued in several pairs
        // appears once for each time it occurs.
        for (Integer index : pendingEdges) {
            if (pntIndex != index && !points.get(pntIndex).isContiguous(index)) {
                results.add(index);
            }
        }
        return results;
    }

    /**
     * <p>
     * Verifies whether or not the specified pair of edges is
     * in the queue.
     * </p>
     *
     * @param pntA
     *      <p>
     *      First index of the point pair to find.
     *      </p>
     *
     * @param pntB
     *      <p>
     *      Second index of the point pair to find.
     *      </p>
     *
     * @return
     *      <p>
     *      {@code true} if the point pair has been found, {@code false} otherwise.
     *      </p>
     */
    boolean hasPair(int pntA, int pntB) {
        for (int i = 0 ; i < pendingEdges.size(); i++) {
            if (pendingEdges.get(i) == pntA) {
                // Pairs are stored flat: even slots hold a pair's first index and odd slots hold
                // its partner. For [4, 7], hasPair(7, 4) finds 7 at slot 1 and checks slot 0, so
                // order within a pair does not matter.
                int offset = i % 2 == 1 ? -1 : 1;
                if (pendingEdges.get(i + offset) == pntB) {
                    return true;
                }
                if (offset == 1) {
                    i++;
                }
            }
        }
        return false;
    }

    /**
     * <p>
     * Reconciles all point pairs in the queue to entries in the point array. The queue is then cleared.
     * </p>
     */
    void applyPairs() {
        // addPair is the only writer and always adds two entries, so the size stays even and edIdx
        // + 1 is in range.
        for (int edIdx = 0 ; edIdx < pendingEdges.size(); edIdx += 2) {
            TinPoint.unlink(points, pendingEdges.get(edIdx), pendingEdges.get(edIdx + 1));
        }
        clearPairs();
    }

    /**
     * <p>
     * Adds a point pair to the tail of the queue.
     * </p>
     *
     * @param pntA
     *      <p>
     *      First index of the point pair.
     *      </p>
     *
     * @param pntB
     *      <p>
     *      Second index of the point pair.
     *      </p>
     */
    void addPair(int pntA, int pntB) {
        pendingEdges.add(pntA);
        pendingEdges.add(pntB);
    }

    /**
     * <p>
     * Clears all points in the queue.
     * </p>
     */
    void clearPairs() {
        pendingEdges.clear();
    }

    /** Points being processed by the queue. */
    private final List<TinPoint> points;

    /** List of pending edges to be processed. */
    private final List<Integer> pendingEdges = new ArrayList<>();
}
