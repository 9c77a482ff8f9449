/*
 * Registers itself as a child of a crop coefficient method on construction; detach unregisters
 * once and clears the link.
 */
package hms.model.basin.canopy;

import java.util.logging.Logger;

public class CropCoeffChild {
	private static final Logger logger = Logger.getLogger(CropCoeffChild.class.getName());
	protected CropCoefficientMethod method;

	public CropCoeffChild(CropCoefficientMethod owner) {
		this.method = owner;
		this.method.addChild(this);
	}

	public void detach() {
		if (this.method != null) {
			this.method.removeChild(this);
			this.method = null;
		}
	}
}
