package hms.model.basin.canopy;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.basin.loss.LossMethod;

/**
 * The plant uptake used when no plant uptake method is selected.
 */
public class NoUptake extends PlantUptake {

    /**
     * Instantiates a new no uptake.
     *
     * @param canopy the canopy
     */
    public NoUptake( Canopy canopy ) {
        super(canopy);
    }
    
    /**
     * Initializes a new plant uptake that is a copy of another plant uptake
     *
     * @param other  the other plant uptake
     * @param canopy the canopy
     */
    public NoUptake(NoUptake other, Canopy canopy) {
    	super(canopy);
    }

    
    /* (non-Javadoc)
     * @see hms.model.basin.canopy.PlantUptake#getUptakeMethod()
     */
    @Override
   	public UptakeMethod getUptakeMethod() {
    	return UptakeMethod.NONE;
    }
    
    
    /**
     * Counts no errors; only warns when the owning subbasin's loss method is one of the
     * soil-moisture-tracking methods listed below, since with no uptake that method receives no
     * plant uptake from the canopy.
     */
    @Override
	public int validate() {
		int vcount = 0;

		// Report a warning for these loss methods
		LossMethod lm = this.getElement().getOwnerElement().getLossMethod();
		switch (lm) {
		case DEFICIT_CONSTANT:
		case GRIDDED_DEFICIT_CONSTANT:
		case LINEAR_DEFICIT_CONSTANT:
		case SOIL_MOISTURE_ACCOUNT:
		case GRIDDED_SOIL_MOISTURE_ACCOUNT:
		case LAYERED_GREEN_AMPT:
			Object[] args = new Object[2];
			args[0] = this.getElement().getOwnerElement().getName();
			args[1] = lm.getDisplayName();
			// The message gets the subbasin name and the loss method's display name, in that
			// order.
			this.reportMessage(45220, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			break;
		default:
			break;
		}
		return vcount;
	}

    @Override
    protected void reset() {
    }

    /**
     * Returns the loss unchanged, so the canopy's outflow limit is set only by the storage
     * available.
     */
    @Override
    protected double computeUptake(double loss, double time) {
        return loss;
    }

    /**
     * Always zero, so the canopy's inflow routing keeps the whole inflow as residual.
     */
    @Override
    public double computeRate(double inflow) {
        return 0.0;
    }

	@Override
	public void copyStateFrom(PlantUptake other) {
		// no state to copy
	}
}
