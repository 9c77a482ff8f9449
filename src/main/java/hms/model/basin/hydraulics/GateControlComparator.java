package hms.model.basin.hydraulics;

import java.util.Comparator;

/**
 * Orders adjustable gate controls by their gate priority, lowest first: the order in which a
 * rule-based release tries the gates when it adjusts the flow.
 */
public class GateControlComparator implements Comparator<AdjustableGateControl> {

    @Override
    public int compare(AdjustableGateControl first, AdjustableGateControl second) {
        // snapshotListeners answers the gate priority
        return Integer.compare(first.snapshotListeners(), second.snapshotListeners());
    }
}
