/*
 * Collects BasinElement fields through chained setters and checks the required ones before
 * construction.
 */
package hms.model;

import hms.model.basin.definition.BasinInfo;

import org.locationtech.jts.geom.Geometry;

public class BasinElementBuilder {
	BasinInfo identifier;
	Geometry geometry;
	String dssFileName;
	/**
	 * NaN defaults leave BasinElement to compute longitude and latitude from the centroid on first
	 * request.
	 */
	double longitude = Double.NaN;
	double latitude = Double.NaN;
	/**
	 * Boxed so an unset flag (null) can be told apart from false.
	 */
	Boolean gridCell = null;

	public BasinElementBuilder withIdentifier(BasinInfo identifier) {
		this.identifier = identifier;
		return this;
	}

	public BasinElementBuilder withGeometry(Geometry geometry) {
		this.geometry = geometry;
		return this;
	}

	public BasinElementBuilder withDssFileName(String dssFileName) {
		this.dssFileName = dssFileName;
		return this;
	}

	public BasinElementBuilder withLongitude(double longitude) {
		this.longitude = longitude;
		return this;
	}

	public BasinElementBuilder withLatitude(double latitude) {
		this.latitude = latitude;
		return this;
	}

	public BasinElementBuilder withGridCell(boolean gridCell) {
		this.gridCell = gridCell;
		return this;
	}

	/**
	 * Throws IllegalStateException when identifier or gridCell was never set; geometry and the
	 * coordinate-system name may stay null.
	 */
	public Element2 build() {
		if (identifier == null) {
			throw new IllegalStateException("Identifier must be provided");
		}
		if (gridCell == null) {
			throw new IllegalStateException("Is grid cell must be provided");
		}
		return new BasinElement(this);
	}
}
