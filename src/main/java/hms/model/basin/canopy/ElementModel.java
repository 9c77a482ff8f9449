package hms.model.basin.canopy;

import hms.model.basin.BasinBase;

/**
 * Base class for element canopy models.
 */
public abstract class ElementModel  {

    protected BasinBase basin;
    protected Canopy discretization;

    /**
     * Create a new instance for the given basin.
     *
     */
    protected ElementModel(BasinBase proxy) {
        this.basin = proxy;
	}

    /**
     * Clears the canopy's listeners before dropping references, so the canopy no longer notifies
     * listeners held from this model.
     */
    public void release() {
        basin = null;
        if(discretization != null)discretization.clearListeners();
        discretization = null;
    }

    public CanopyMethod getSpecifiedType() {
        // Reports UNSPECIFIED when no canopy has been assigned yet.
        return (discretization != null) ? discretization.getMethod() : CanopyMethod.UNSPECIFIED;
    }

    protected hms.model.basin.BasinBase getBasin() {
        return basin;
    }

    /**
     * Update the canopy discretization.
     *
     * @param current the object that drove discretization
     */
    public abstract int updateDiscretization(Canopy current);

    /**
     * @return The current discretization object; null if not set
     */
    public Canopy getDiscretization() {
        return discretization;
    }

    /**
     * @return the canopy's accumulated ET
     */
    public double getUpperBound() { return discretization.getAccumulatedEt(); }

    /**
     * @return the canopy's total storage
     */
    public double getLowerBound() { return discretization.getStorageTotal(); }

    /**
     * @return the canopy's accumulated excess
     */ 	
    public double getDefaultValue() {
        return discretization.getAccumulatedExcess();
    }

}
