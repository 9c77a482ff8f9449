package hms.model.basin;

import hms.model.project.ElementType;

/**
 * A PinnedConnection defines a structure where two hydraulic elements
 * are directly connected by an explicit, ie., pinned, juncture. Flow
 * from the upstream element is contributed to the downstream element.
 */
public class PinnedConnection extends BasinElementType {

    public PinnedConnection(Basin upstream, Basin downstream) {
        super(upstream, downstream);
    }

    /**
     * @return FlowType.PINNED
     */
    @Override
    public FlowType getFlowType() {
        return FlowType.PINNED;
    }

    /**
     * Use the data from the upstream element as the data left and right
     * endpoints for this structure's reach piece.
     */
    @Override
    public void applyUpstream(Basin upstream) {
        // A reach upstream element passes depths onward. A non-reach upstream element passes its
        // left and right values.
        if (upstream.getElementType().equals(ElementType.REACH)) {
            // The upstream element is this connection's own endpoint, so the data flows toward the
            // other endpoint.
            if (upstream.equals(this.getDownstream())) {
                /*
                 * Upstream = Downstream.
                 */
                if (this.getUpstream().getElementType().equals(ElementType.REACH)) {
                    // When both ends are reaches, this endpoint's depths are written onto the
                    // other reach.
                    this.getUpstream().getReachData().setEndpoints(
                            upstream.getReachData().getLeftDepth(),
                            upstream.getReachData().getRightDepth());
                } else {
                    this.getUpstream().getReachData().setEndpoints(
                            upstream.getReachData().getLeft(),
                            upstream.getReachData().getRight());
                }
            } else {
                /*
                 * Only the depths are passed from upstream to downstream.
                 */
                this.getDownstream().getReachData().setEndpoints(upstream.getReachData().getLeftDepth(),
                            upstream.getReachData().getRightDepth());
            }
        } else {
            /*
             * The upstream element is not a reach.
             */
            if (upstream.equals(this.getDownstream())) {
                /*
                 * Upstream = Downstream.
                 */
                this.getUpstream().getReachData().setOppositeEndpoints(upstream.getReachData().getLeft(),
                        upstream.getReachData().getRight());
            } else {
                // Left and right are copied unchanged onto this endpoint. The self case above
                // writes them as opposite endpoints instead.
                this.getDownstream().getReachData().setEndpoints(upstream.getReachData().getLeft(),
                        upstream.getReachData().getRight());
            }
        }
    }
}
