package hms.model.data.distribution;

import hms.model.data.PairedDataView;
import hms.model.data.DataObserver;

/**
 * This is a {@code PairedDataView} object for use in an {@code EmpiricalDistributionData} object.
 */
public class EmpiricalDataLink extends PairedDataView {

    /**
     * the object this link is associated with
     */
    private EmpiricalDistributionData owner;

    /**
     * creates a data link between the owner and the paired data object
     * 
     * @param owner
     *            the distribution that owns the paired data
     * @param data
     *            the paired data
     */
    public EmpiricalDataLink(EmpiricalDistributionData owner, DataObserver data) {
        // The owner is kept so table changes can invalidate its cached distribution.
        super(data);
        this.owner = owner;
    }

    /**
     * Break the link with the owner and the paired data object
     */
    @Override
    public void detach() {
        super.detach();
        // Clearing the owner releases the distribution; callbacks after detach would find no
        // owner.
        owner = null;
    }

    /**
     * Invalidates the owner's distribution when the paired data is cleared.
     */
    @Override
    public void clearAll() {
        // Any clearing of the table discards the owner's distribution so it is rebuilt from the
        // table on next use.
        owner.invalidateDistribution();
    }

    /**
     * Invalidates the owner's distribution when the description changes.
     * 
     * @param a_desc
     *            the description
     */
    @Override
    public void setDescription(String a_desc) {
        owner.invalidateDistribution();
    }

    /**
     * Invalidates the owner's distribution when the units change.
     * 
     * @param units
     *            the units
     */
    @Override
    public void setUnits(String units) {
        owner.invalidateDistribution();
    }

    /**
     * Invalidates the owner's distribution when the name and description change.
     * 
     * @param name
     *            the name
     * @param description
     *            the description
     */
    @Override
    public void setNameAndDescription(String name, String description) {
        // Even name changes invalidate the distribution; only the rebuild reads the table again.
        owner.invalidateDistribution();
    }

    /**
     * Invalidates the owner's distribution when the unit system changes.
     * 
     * @param system
     *            the system
     */
    @Override
    public void setUnitSystem(int system) {
        // A unit system change can change the values read, so the distribution is rebuilt.
        owner.invalidateDistribution();
    }
}
