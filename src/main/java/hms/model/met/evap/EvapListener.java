package hms.model.met.evap;

/**
 * EvapListener implementations are notified of changes to the monthly
 * evaporation parameters of a MonthlyEvapState.
 *
 */
public class EvapListener extends EtComponent {

  /**
	 * constructor
	 */
  public EvapListener( MonthlyEvapState parent ) {
    super(parent);
  }

  /**
	 * Called after the evapotranspiration coefficients of the parent have
	 * been set.
	 */
  public void onBeforeChange() {
    // default - do nothing
  }

  /**
	 * Called after the pan evaporation values of the parent have been set.
	 */
  public void onAfterChange() {
    // default - do nothing
  }
}
