/*
 * Draws a fixed set of JTS geometries as a preview over the basin map. The constructor drops null
 * entries and keeps the rest in a sorted set. Each call to drawContents records the current world
 * extent as the draw bounds and derives a line width from it. It then draws every item by its
 * kind: polygonal shapes are filled, lineal shapes are drawn as polylines and point shapes get a
 * centroid marker.
 */
package hms.map.layer;

import hec.map.WorldRect;

import hms.geo.GeometryConverter;
import hms.map.MapPanel;
import hms.map.ogr.OgrDataSource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Lineal;
import org.locationtech.jts.geom.Polygonal;
import org.locationtech.jts.geom.Puntal;

public class PreviewLayer extends BasinMapLayer {
	private static Logger logger;
	public static final String CLASS_NAME;

	static {
		logger = Logger.getLogger(PreviewLayer.class.getName());
		CLASS_NAME = PreviewLayer.class.getName();
	}
	/**
	 * A TreeSet with no comparator orders items by their own compareTo, which also sets the draw
	 * order; an item that compares equal to one already held is not added.
	 */
	private NavigableSet<PreviewItem> previews;

	public PreviewLayer(final List<Geometry> geometries,
						final MapPanel mapPanel) {
		super(PreviewLayer.CLASS_NAME, mapPanel, mapPanel.getBasin(), mapPanel.getMapView(),
				mapPanel.getCoordinateTransform2(), Collections.emptySet(), null);
		this.previews = new TreeSet<PreviewItem>();
		for (final Geometry geometry : geometries) {
			// Null geometries are skipped with a warning, so the set built here never holds an
			// item with a null geometry.
			if (geometry == null) {
				Logger.getLogger(PreviewLayer.class.getName()).log(Level.WARNING,
						"Skipping null preview geometry.");
			} else {
				this.previews.add(new PreviewItem(this, geometry));
			}
		}
	}

	@Override
	public void drawContents(final Graphics2D graphics) {
		final WorldRect worldRect = this.scale.getWorldRect();
		// The bounds start at the south-west corner: for w=100, e=300, s=50, n=250 this gives
		// x=100, y=50, width 200 and height 200.
		this.setDrawBounds(new Rectangle2D.Double(worldRect.w, worldRect.s,
				worldRect.e - worldRect.w, worldRect.n - worldRect.s));
		final float lineWidth = getSymbolSize(this
				.getDrawBounds());
		for (final PreviewItem preview : this.previews) {
			if (preview != null && preview.geometry != null) {
				// The kinds are checked in this order, so a geometry of none of them, such as a
				// plain geometry collection, is not drawn.
				if (isPolygonal(preview.geometry)) {
					// The absolute value keeps this size positive whatever the sign of the x
					// scale.
					super.fillPolygons(
							GeometryConverter.toPointLists(preview.geometry),
							graphics, false, 1 / Math.abs(super.scale.getXScale()),
							lineWidth / 2.0f, Color.MAGENTA, Color.LIGHT_GRAY, false,
							0.5f, Color.LIGHT_GRAY, 0.5f, 0.5f);
				} else if (isLineal(preview.geometry)) {
					super.drawPolylines(
							GeometryConverter.toPointLists(preview.geometry),
							graphics, false, 1 / Math.abs(super.scale.getXScale()), Color.DARK_GRAY,
							lineWidth / 2.0f, 0.5f, Color.DARK_GRAY, lineWidth / 2.0f,
							0.5f);
				} else if (isPuntal(preview.geometry)) {
					// The cast truncates, so a line width of 3.7 gives a marker size of 3.
					drawCentroidMarker(preview.geometry, false, graphics, false,
							(int) (lineWidth), Color.BLACK);
				}
			}
		}
	}

	private static boolean isPolygonal(final Geometry geometry) {
		return geometry instanceof Polygonal;
	}

	private static boolean isLineal(final Geometry geometry) {
		return geometry instanceof Lineal;
	}

	private static boolean isPuntal(final Geometry geometry) {
		return geometry instanceof Puntal;
	}
}
