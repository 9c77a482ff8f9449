/*
 * When fired, a listener removes itself from its owning parameter set and drops that reference; a
 * NullPointerException from a missing owner is logged at SEVERE.
 */
package hms.model.met.energybudget;

import java.util.logging.Level;
import java.util.logging.Logger;

@Deprecated
public class ParameterSetListener {
	private static final Logger logger = Logger.getLogger(ParameterSetListener.class.getName());
	private SnowParameterSet owner;
	public void fire(){
		try {
			owner.removeListener(this);
			owner = null;
		}catch (NullPointerException e){
			logger.log(Level.SEVERE, e, e::getMessage);
		}
	}
}
