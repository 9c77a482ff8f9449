/*
 * Opens the raster symbology editor for the statistic selected in the animation toolbar and
 * applies its result to the sub-basin value layer on the map. Properties live in a file whose path
 * comes from that statistic. loadProperties reads that file or, when it is missing, writes and
 * returns defaults built from a fixed palette and a preset chosen by statistic. Each Apply in the
 * dialog saves the dialog's properties to that file, reloads them into the terrain layer and
 * repaints the map.
 */
package hms.map.layer.raster2;

import hms.Hms;
import hms.cache.PerformanceStatistic;
import hms.gui.raster.RasterEditorDialog;
import hms.gui.raster.RasterStyle;
import hms.gui.raster.SymbologyMethod;
import hms.map.MapPanel;
import hms.map.color.ColorPaletteBuilder;
import hms.map.color.RasterDisplayProperties;
import hms.map.layer.raster.animation.AnimationSettings;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.logging.Logger;

public class RasterEditorController {
	private static final Logger logger = Logger.getLogger(RasterEditorController.class.getName());

	private hms.gui.raster.RasterEditorDialog editorDialog;

	public void openEditor() {
		final RasterDisplayProperties props = loadProperties();
		// With no statistic selected there is no path, so the editor is not opened.
		if (props == null) {
			return;
		}
		editorDialog = new hms.gui.raster.RasterEditorDialog(props, null, null);
		editorDialog.setClassifyEnabled(false);
		configureMethod();
		configureMethodChoices();
		editorDialog.addApplyListener(e -> refreshFromFile());

		editorDialog.setVisible(true);
	}

	public void applyToCalibrationLayer() {
		final MapPanel mapPanel = Hms.hmsFrame().getMapPanel();
		if (mapPanel == null) {
			return;
		}

		// Only a SubBasinValueLayer registered under the terrain id receives the properties; any
		// other layer there is left alone and a warning is logged.
		final Object layer = mapPanel.getLayer(MapPanel.TERRAIN_LAYER_ID);
		if (layer instanceof final SubBasinValueLayer raster) {
			// The properties are read again from the file here, so dialog changes reach the layer
			// only once they have been saved.
			raster.setDisplayProperties(loadProperties());
			mapPanel.getPaintLayer().invalidateLayer(MapPanel.TERRAIN_LAYER_ID);
			mapPanel.repaint();
		} else {
			logger.warning("No CalibrationResultsLayer");
		}
	}

	public RasterDisplayProperties loadProperties() {
		final String propertiesPath = getPropertiesPath();
		if (propertiesPath == null) {
			return null;
		}

		// A missing file is created from the defaults, so later calls load the saved copy instead
		// of rebuilding it.
		if (Files.exists(Paths.get(propertiesPath))) {
			return RasterDisplayProperties.load(propertiesPath);
		} else {
			final RasterDisplayProperties defaults = createDefaultProperties();
			defaults.save(propertiesPath);
			return defaults;
		}
	}

	private void configureMethod() {
		// The preset is built from fresh defaults, not from the saved file, and a stretch type
		// gets no preset at all.
		final RasterDisplayProperties properties = createDefaultProperties();
		if (properties.getType().equals(RasterDisplayProperties.SYMBOLOGY_STRETCH)) {
			return;
		}

		final String method = properties.getMethod();

		// The preset makes the color, upper value and label columns editable, with no cell enabled
		// and no column resettable.
		SymbologyMethod symbologyMethod = SymbologyMethod.newBuilder()
				.methodName(method)
				.setEditable(
						true,
						true,
						true)
				.setEnabled(
						false,
						false,
						false)
				.setResettable(
						false,
						false,
						false)
				.create();

		RasterStyle preset = new RasterStyle(properties, symbologyMethod);
		editorDialog.addPreset(preset);
	}

	private void configureMethodChoices() {
		// Set.of gives an immutable set with no fixed iteration order, so the dialog receives
		// these two methods in an unspecified order.
		final Set<String> methods = Set.of(RasterDisplayProperties.METHOD_EQUAL,
				RasterDisplayProperties.METHOD_JENKS);
		editorDialog.setRampNames(methods);
	}

	private void refreshFromFile() {
		String propertiesPath = getPropertiesPath();
		if (propertiesPath == null) {
			return;
		}
		// Saving must come first, because applyToCalibrationLayer loads the properties back from
		// this same path.
		editorDialog.saveProperties(propertiesPath);
		applyToCalibrationLayer();
	}

	private String getPropertiesPath() {
		PerformanceStatistic type = getSelectedType();
		if (type == null) {
			return null;
		}

		// The path is keyed by the statistic's toString, so each statistic keeps its own file.
		return AnimationSettings.getXmlPath(type.toString());
	}

	private PerformanceStatistic getSelectedType() {
		return Hms.hmsFrame().getAnimationToolbar().getSelectedStatistic();
	}

	/**
	 * These defaults are built for the selected statistic and are not saved here. A
	 * transparency of 0 is drawn fully opaque.
	 */
	private RasterDisplayProperties createDefaultProperties() {
		PerformanceStatistic statistic = getSelectedType();
		String presetName = getDefaultColorScheme();
		String presetMethod = getStatisticLabel(statistic);

		float transparency = 0.00f;
		ColorPaletteBuilder colors = new ColorPaletteBuilder();
		colors.load(presetName, presetMethod);
		RasterDisplayProperties properties = RasterDisplayProperties.builder()
				.type(colors.getType())
				.paletteName(presetName)
				.presetName(presetMethod)
				.colors(colors.getColors())
				.breaks(colors.getBreaks())
				.transparency(transparency)
				.labels(colors.getLabels())
				.reversed(false)
				.method(colors.getMethod())
				.build();

		return properties;
	}

	private String getDefaultColorScheme() {
		return "Moriasi Colors";
	}

	/**
	 * The flow and SWE variants of a measure share one preset name; any other statistic, null
	 * included, gets an empty string.
	 */
	private String getStatisticLabel(final PerformanceStatistic statistic) {
		if (statistic == PerformanceStatistic.FLOW_NSE || statistic == PerformanceStatistic.SWE_NSE) {
			return "Moriasi (2015) - NSE";
		} else if (statistic == PerformanceStatistic.FLOW_RSR || statistic == PerformanceStatistic.SWE_RSR) {
			return "Moriasi (2007) - RSR";
		} else if (statistic == PerformanceStatistic.FLOW_PBIAS || statistic == PerformanceStatistic.SWE_PBIAS) {
			return "Moriasi (2015) - PBIAS";
		} else if (statistic == PerformanceStatistic.FlOW_R2 || statistic == PerformanceStatistic.SWE_R2) {
			return "Moriasi (2015) - R2";
		}
		return "";
	}
}
