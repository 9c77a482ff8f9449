/*
 * Paints each sub-basin of the map's basin in a color chosen from the value of the statistic
 * selected in the animation toolbar. paint walks the sub-basins returned by getSubBasins and reads
 * each one's statistic from the cached calibration statistics. That value is mapped to a color
 * through the display properties set by setDisplayProperties, and each outline ring is filled with
 * it at the configured transparency. Nothing is drawn until display properties are set and a
 * statistic is selected.
 */
package hms.map.layer.raster2;

import hec.heclib.util.HecDouble;
import hec.map.MapScale;

import hms.Hms;
import hms.cache.CalibrationStatistics;
import hms.cache.PerformanceStatistic;
import hms.geo.GeometryConverter;
import hms.map.MapPanel;
import hms.map.color.RasterDisplayProperties;
import hms.map.ogr.OgrDataSource;
import hms.map.paint.PaintItem;
import hms.model.basin.layer.BasinElement;
import hms.model.basin.layer.ElementCollection;
import hms.model.basin.layer.ElementGroup;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.summary.StatisticMeasure;
import hms.model.project.ElementType;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

public class SubBasinValueLayer implements PaintItem {
	private static final Logger LOGGER = Logger.getLogger(SubBasinValueLayer.class.getName());

	private final String name;
	private boolean cacheable;
	private boolean visible;
	private RasterDisplayProperties displayProperties;

	public SubBasinValueLayer(String name) {
		this.name = name;
		this.cacheable = false;
		this.visible = true;
	}

	@Override
	public void paint(final Graphics g) throws Exception {
		if (Hms.hmsFrame().getAnimationToolbar().getSelectedStatistic() == null) {
			return;
		}

		// cacheable is false while painting and afterwards follows visibility, so the layer
		// reports itself cacheable only after a completed paint while visible; an exception from a
		// sub-basin leaves it false.
		this.cacheable = false;
		getSubBasins().forEach(v -> drawSubBasin((Graphics2D) g, v));
		this.cacheable = this.visible;
	}

	@Override
	public boolean tryPaint(boolean force) throws Exception {
		return false;
	}

	@Override
	public boolean isCacheable() {
		return this.cacheable;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public boolean isVisible() {
		return this.visible;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public static List<BasinElement> getSubBasins() {
		final MapPanel mapPanel = Hms.hmsFrame().getMapPanel();
		// An empty list is returned when outlet labels are off or the sub-basin layer is not an
		// ElementCollection, and paint then draws nothing.
		if (!mapPanel.isOutletLabelOn()) {
			LOGGER.warning("mapPanel does not draw sub-basins");
			return Collections.emptyList();
		}

		final ElementGroup layer = mapPanel.getBasin().getMapLayers().findSubbasinLayer();
		if (!(layer instanceof final ElementCollection collection)) {
			LOGGER.warning("Layer is not of type ElementLayer: " + layer.getLayerName());
			return Collections.emptyList();
		}

		return collection.collectElements(ElementType.SUBBASIN);
	}

	private List<List<Point2D>> getShapes(final BasinElement subBasin) {
		var mp = subBasin.getGeometry();
		final List<List<Point2D>> shapes = OgrDataSource
				.toPointLists(GeometryConverter.toGdal(mp));
		return shapes;
	}

	private PerformanceStatistic getSelectedType() {
		return Hms.hmsFrame().getAnimationToolbar().getSelectedStatistic();
	}

	public Float getValueFor(String name) {
		// Flow statistics are looked up on the element's computable ancestor in the basin model;
		// other statistics are looked up by the sub-basin's own name.
		if (getSelectedType().isFlow()) {
			return getValueFromBasin(name);
		} else {
			return getValueFromRecord(name);
		}
	}

	private Float getValueFromBasin(String name) {
		BasinModel3 record = ProjectDataRegistry.getBasinRecord();
		if (record == null)
			return null;

		// The record is released in finally, so every early return after acquiring the model still
		// releases it.
		try {
			BasinModel2 basin = record.acquireModel();
			if (basin == null)
				return null;

			BasinElement2 element = basin.getElement(name);
			if (element == null)
				return null;

			// The ancestor's statistic stands for this sub-basin, so sub-basins that resolve to
			// the same ancestor get the same value.
			BasinElement2 computable = basin.findComputableAncestor(element);
			if (computable == null)
				return null;

			return getValueFromRecord(computable.getName());
		} finally {
			record.release();
		}
	}

	private Float getValueFromRecord(String name) {
		PerformanceStatistic type = getSelectedType();
		if (type == null)
			return null;

		CalibrationStatistics cachedStats = CalibrationStatistics.forElement(name);
		if (cachedStats == null) {
			return null;
		}

		StatisticMeasure measure = cachedStats.getStatistic(type);
		if (measure == null) {
			return null;
		}

		Object o = measure.getValue();
		// Any value that is not an HecDouble, null included, yields null and the sub-basin is
		// skipped.
		if (!(o instanceof HecDouble)) {
			return null;
		}

		float value = (float) ((HecDouble) o).value();

		// Percent bias is colored by size only, so -12.5 and 12.5 both become 12.5.
		if (type == PerformanceStatistic.FLOW_PBIAS || type == PerformanceStatistic.SWE_PBIAS) {
			value = Math.abs(value);
		}
		return value;
	}

	private void drawSubBasin(final Graphics2D graphics, final BasinElement subBasin) {
		if (displayProperties == null || getSelectedType() == null)
			return;

		final MapScale scale = Hms.hmsFrame().getMapPanel().getMapView();
		final List<List<Point2D>> shapes = getShapes(subBasin);
		final Float value = getValueFor(subBasin.getName());
		// A sub-basin with no value is left unpainted.
		if (value == null)
			return;

		final Color color = displayProperties.getColorFromValue(value);
		final Float transparency = displayProperties.getTransparency();
		if (transparency == null) {
			LOGGER.warning("Transparency setting not found");
			return;
		}

		for (final List<Point2D> shape : shapes) {
			// Empty rings are skipped because they give no polygon.
			if (shape.isEmpty())
				continue;
			final int[] xPoints = new int[shape.size()];
			final int[] yPoints = new int[shape.size()];
			for (int i = 0; i < shape.size(); ++i) {
				xPoints[i] = scale.e2x(shape.get(i).getX());
				yPoints[i] = scale.n2y(shape.get(i).getY());
			}
			graphics.setPaint(color);
			// Alpha is one minus transparency: 0.25 gives alpha 0.75 and 0 draws fully opaque.
			// AlphaComposite throws IllegalArgumentException for an alpha outside 0 to 1.
			graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1 - transparency));
			graphics.fillPolygon(xPoints, yPoints, shape.size());
			graphics.setPaintMode();
		}
	}

	public void setDisplayProperties(RasterDisplayProperties properties) {
		this.displayProperties = properties;
	}
}
