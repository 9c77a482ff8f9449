/*
 * Registers itself with a SedimentTransport on construction. detach unregisters it and clears the
 * reference, so a second detach does nothing more.
 */
package hms.model.basin.sediment;

import java.util.logging.Logger;

public class SedimentMethodHolder {
	private static final Logger LOGGER = Logger.getLogger(SedimentMethodHolder.class.getName());
	protected SedimentTransport method;
	
	public SedimentMethodHolder(SedimentTransport method) {
		this.method = method;
		this.method.addSegment(this);
	}

	
	
	public void detach() {
		if(method != null)
			method.removeSegment(this);
		method = null;
	}
	

	
}
