package hms.model.basin.hydraulics;

/**
 * Object in Overtopping Breach that will receive and propagate changes
 * in specific parameters to all overtopping breach components if 
 * there are more than one.
 */
public class OvertopBreachUpdater extends OblaviaInputHandler {

	/**
	 * Constructor
	 * @param breach The parent overtopping breach
	 */
	public OvertopBreachUpdater(OvertopBreach breach) {
		// All behaviour comes from OblaviaInputHandler; the type exists so OvertopBreach can pick
		// its components out of the observer list with instanceof.
		super(breach);
	}

}
