/*
 * Immutable pairing of raster display properties with a symbology method; getMethodName forwards
 * to the method, so a null method fails there.
 */
package hms.gui.raster;

import hms.map.color.RasterDisplayProperties;

public class RasterStyle {

	private final RasterDisplayProperties properties;
	private final SymbologyMethod method;

	public RasterStyle(RasterDisplayProperties properties, SymbologyMethod method) {
		this.properties = properties;
		this.method = method;
	}

	public RasterDisplayProperties getProperties() {
		return properties;
	}

	public SymbologyMethod getMethod() {
		return method;
	}

	public String getMethodName() {
		return method.getName();
	}
}
