/*
 * Represents a basin element as an immutable identifier, geometry and coordinate-system name,
 * built through BasinElementBuilder or derived from a BasinElement2 by fromBasin. The constructor
 * fixes the planar centroid from the geometry. Longitude and latitude come from the builder and,
 * when left as NaN, are computed on first request by transforming the centroid to geographic
 * coordinates. Grid lookups transform the geometry into the grid's coordinate system and ask the
 * grid for the cells it intersects. equals and hashCode rest on identifier and geometry alone.
 */
package hms.model;

import hms.grid.GridDefinition;
import hms.geo.transform.CoordinateTransform;
import hms.model.basin.BasinElement2;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;

import java.util.Objects;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

public class BasinElement implements Element2 {
	private final BasinInfo identifier;
	/**
	 * Centroid values stay NaN when the geometry is null or empty.
	 */
	private double centroidX = Double.NaN;
	private double centroidY = Double.NaN;
	private double centroidZ = Double.NaN;
	/**
	 * Volatile so a value written by computeCoordinates under the lock is seen by later
	 * unsynchronized reads in getLongitude and getLatitude.
	 */
	private volatile double longitude;
	private volatile double latitude;
	private final String dssFileName;
	private final Geometry geometry;
	private final boolean gridCell;

	BasinElement(BasinElementBuilder builder) {
		this.identifier = builder.identifier;
		this.gridCell = builder.gridCell;
		this.geometry = builder.geometry;
		this.dssFileName = builder.dssFileName;
		if (geometry != null && !geometry.isEmpty()) {
			Point centroid = geometry.getCentroid();
			centroidX = centroid.getX();
			centroidY = centroid.getY();
			// Z comes from the geometry's first coordinate, not from the centroid.
			centroidZ = geometry.getCoordinate().getZ();
		}
		this.longitude = builder.longitude;
		this.latitude = builder.latitude;

	}

	public static BasinElementBuilder builder() {
		return new BasinElementBuilder();
	}

	/**
	 * Builds with gridCell false and with the basin model's coordinate system as the value
	 * getDssFileName returns, which computeCoordinates and lookupIndices use as the transform
	 * source.
	 */
	public static Element2 fromBasin(BasinElement2 basin) {
		return BasinElement.builder()
			.withIdentifier(BasinLookup.of(basin.getName()))
			.withGeometry(basin.getGeometry())
			.withDssFileName(basin.getBasinModel().getSpatialProperties().getCoordinateSystem())
			.withLongitude(basin.getLongitude().getDegrees())
			.withLatitude(basin.getLatitude().getDegrees())
			.withGridCell(false)
			.build();
	}

	@Override
	public BasinInfo getIdentifier() {
		return identifier;
	}

	@Override
	public double getCentroidX() {
		return centroidX;
	}

	@Override
	public double getCentroidY() {
		return centroidY;
	}

	@Override
	public double getCentroidZ() {
		return centroidZ;
	}

	@Override
	public double getLongitude() {
		double temp = longitude;
		if (!Double.isNaN(temp)) {
			return temp;
		}
		// When the field is NaN, the lock is taken and computeCoordinates runs before the field is
		// read again; if the geometry is null the field stays NaN and NaN is returned.
		synchronized (this) {
			if (Double.isNaN(temp)) {
				computeCoordinates();
			}
			temp = longitude;
		}
		return temp;
	}

	@Override
	public double getLatitude() {
		double temp = latitude;
		if (!Double.isNaN(temp)) {
			return temp;
		}
		synchronized (this) {
			if (Double.isNaN(temp)) {
				computeCoordinates();
			}
			temp = latitude;
		}
		return temp;
	}

	/**
	 * Projects the centroid from the getDssFileName coordinate system to geographic coordinates
	 * and stores index 0 as longitude and index 1 as latitude; with no geometry nothing changes.
	 */
	private void computeCoordinates() {
		if (geometry != null) {
			try (CoordinateTransform crt = CoordinateTransform.builder()
					.from(getDssFileName())
					.toGeographic()
					.build()
					) {
				double[] proj = crt.transform(centroidX, centroidY);
				this.longitude = proj[0];
				this.latitude = proj[1];
			}
		}
	}

	@Override
	public boolean isGridCell() {
		return gridCell;
	}

	@Override
	public Geometry getGeometry() {
		return geometry;
	}

	@Override
	public boolean isOutlet() {
		return false;
	}

	@Override
	public int[] lookupIndices(GridDefinition grid) {
		// Opens a transform from this element's coordinate system to the grid's, reprojects the
		// whole geometry and returns the grid's intersecting cell indices; the transform is closed
		// when the block exits.
		try (CoordinateTransform crt = CoordinateTransform.builder()
				.from(getDssFileName())
				.to(grid.getCrs())
				.build()
				) {
			Geometry gridSpace = crt.transform(geometry);
			return grid.cellsIntersecting(gridSpace);
		}
	}

	@Override
	public String getDssFileName() {
		return dssFileName;
	}

	@Override
	public BasinInfo getBasin() {
		return getIdentifier();
	}

	@Override
	public double getCanvasX() {
		return getCentroidX();
	}

	@Override
	public double getCanvasY() {
		return getCentroidY();
	}

	@Override
	public double getFromCanvasX() {
		return getCentroidZ();
	}

	@Override
	public double getFromCanvasY() {
		return getLongitude();
	}

	@Override
	public double getLabelY() {
		return getLatitude();
	}

	@Override
	public boolean isVisible() {
		return isGridCell();
	}

	@Override
	public boolean isEditable() {
		return isOutlet();
	}

	@Override
	public int[] getVertexIndices(GridDefinition grid) {
		return lookupIndices(grid);
	}

	@Override
	public String getName() {
		return identifier.getName();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		BasinElement other = (BasinElement) obj;
		// Centroids, coordinates, coordinate-system name and the grid-cell flag are left out,
		// matching hashCode.
		return identifier.equals(other.identifier) && Objects.equals(geometry, other.geometry);
	}

	@Override
	public int hashCode() {
		return Objects.hash(identifier, geometry);
	}

}
