package hms.model.basin;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BasinElementType {
	private static Logger logger = Logger.getLogger(BasinElementType.class.getName());
	private Basin upstream = null;
	private Basin downstream = null;
	/**
	 * Set by the first disconnect, so later calls return at once.
	 */
	protected AtomicBoolean finished = new AtomicBoolean(false);

    private BasinElementType() {
    }

    public BasinElementType(Basin fromBasinElement, Basin toBasinElement) {
        this();
        final Basin from = fromBasinElement,
                to = toBasinElement;
        // The arguments arrive as (from, to): the element whose flow leaves, then the element it goes to.
        connect(from, to);
    }

    public void dispose() {
		disconnect();
	}

    /** True once either end of the link is missing, as after a disconnect. */
    public boolean isUnconnected() {
        return upstream == null || downstream == null;
    }

    /** Detaches the link from both of its elements. */
    public void remove() {
        disconnect();
    }

    public FlowType getFlowType() {
        return FlowType.FREE;
    }

    public boolean isDiversionLink() {
        return getFlowType() == FlowType.DIVERSION;
    }

    protected void disconnect() {
        if (finished.get()) {
            return;
        }
        finished.set(true);
        if (null != upstream) {
            // The upstream end is detached and the downstream end has its link removed; both ends
            // are then cleared.
            upstream.detachLink(this);
        }

        if (null != downstream) {
            downstream.removeLink(this);
        }
        upstream = null;
        downstream = null;
    }

    protected void setDownstream(Basin basin) {
        downstream = basin;
    }

    protected void setUpstream(Basin basin) {
        upstream = basin;
    }

    /**
     * Both ends are stored even when one is null. Returns -3 if either end is null. Otherwise it
     * returns the upstream attachLink result, or the downstream findLinkIndex result when that is
     * 0.
     */
    protected int connect(Basin from, Basin to) {
        int i = -3;
        setUpstream(from);
        setDownstream(to);
        if ((null != getUpstream()) && (null != getDownstream())) {
             i = getUpstream().attachLink(this);
            if (i == 0) {
                i = getDownstream().findLinkIndex(this);
            }
        }
        return i;
    }

    @JsonGetter("downstream")
    public String getDownstreamName() {
        try {
            return getDownstream().getName();
        }catch (NullPointerException e) {
            logger.log(Level.WARNING, e, e::getMessage);
        }
        return "";
    }

    public Basin getUpstream() {
        return upstream;
    }

    /**
     * Logs and returns an empty string when there is no downstream element.
     */
    public String getDownstreamLabel() {
        try {
            return getDownstream().getName();
        }catch (NullPointerException e) {
            logger.log(Level.WARNING, e, e::getMessage);
        }
        return "";
    }

    public Basin getDownstream() {
        return downstream;
    }

	public void onDisconnected(Basin sender) {
	}

	/**
	 * Brings the link up to date after the visuals of one of its elements changed. A free link
	 * keeps no geometry of its own; a pinned connection carries the change across its juncture.
	 */
	public void applyUpstream(Basin upstream) {
	}

    @JsonIgnore
    public boolean isDiversion() {
        return getFlowType().equals(FlowType.DIVERSION);
    }

    /**
     * A link missing either end is compared by identity. An object of another class is logged and
     * compared by identity.
     */
    @Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getDownstream() == null || getUpstream() == null) {
			return super.equals(obj);
		}
		try {
			final BasinElementType other = (BasinElementType) obj;
			if (getDownstream().equals(other.getDownstream()) &&
					getUpstream().equals(other.getUpstream())) {
				return true;
			} else {
				return false;
			}
		}catch (ClassCastException e) {
			logger.log(Level.WARNING, e, e::getMessage);
		}
		return super.equals(obj);
	}
}
