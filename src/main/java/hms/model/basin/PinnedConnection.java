package hms.model.basin;

import hms.model.project.ElementType;

/**
 * A PinnedConnection defines a structure where two hydraulic elements
 * are directly connected by an explicit, ie., pinned, juncture. Flow
 * from the upstream element is contributed to the downstream element.
 */
public class PinnedConnection extends HydraulicElementBase {

    public PinnedConnection(Basin upstream, Basin downstream) {
        super(upstream, downstream);
    }

    /**
     * @return ConnectionType.PINNED
     */
    @Override
    public ConnectionType getType() {
        return ConnectionType.PINNED;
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
            if (upstream.equals(this.getEndpoint())) {
                /*
                 * Upstream = Downstream.
                 */
                if (this.getOtherEndpoint().getElementType().equals(ElementType.REACH)) {
                    // When both ends are reaches, the other reach's depths are written back onto
                    // this endpoint.
                    this.getEndpoint().getReachData().setEndpoints(
                            this.getOtherEndpoint().getReachData().getLeftDepth(),
                            this.getOtherEndpoint().getReachData().getRightDepth());
                } else {
                    this.getOtherEndpoint().getReachData().setEndpoints(
                            upstream.getReachData().getLeft(),
                            upstream.getReachData().getRight());
                }
            } else {
                /*
                 * Only the depths are passed from upstream to downstream.
                 */
                this.getEndpoint().getReachData().setEndpoints(upstream.getReachData().getLeftDepth(),
                            upstream.getReachData().getRightDepth());
            }
        } else {
            /*
             * The upstream element is not a reach.
             */
            if (upstream.equals(this.getEndpoint())) {
                /*
                 * Upstream = Downstream.
                 */
                this.getOtherEndpoint().getReachData().setOppositeEndpoints(upstream.getReachData().getLeft(),
                        upstream.getReachData().getRight());
            } else {
                // Left and right are copied unchanged onto this endpoint. The self case above
                // writes them as opposite endpoints instead.
                this.getEndpoint().getReachData().setEndpoints(upstream.getReachData().getLeft(),
                        upstream.getReachData().getRight());
            }
        }
    }
}
