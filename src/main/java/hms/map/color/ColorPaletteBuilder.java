/*
 * Builds RasterDisplayProperties either from an older palette XML file or from a named color scale
 * bundled on the classpath. loadFromFile reads the palette's root attributes in parseXml, and
 * parseXml passes the scale name to loadColorScale. loadColorScale finds the scale resource, fills
 * the location-to-dataValue map and derives min, max and scaleThreshold; for Discrete scales it
 * also turns each map entry into a DisplayRange. These steps write to shared mutable fields that
 * are never reset, so loading twice on one builder merges both scales' values.
 */
package hms.map.color;

import java.awt.Color;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ColorPaletteBuilder {
    private static final Logger logger = Logger.getLogger(ColorPaletteBuilder.class.getName());

    /**
     * Keys are the scale's location attributes and values are its dataValue attributes. The
     * TreeMap keeps keys ascending, which fixes the order of the display ranges, and a later
     * duplicate location replaces an earlier one.
     */
    private final Map<Double, Double> valueMap = new TreeMap<>();

    private List<DisplayRange> displayRanges;
    private String type;
    private String colorRamp;
    private float min;
    private float max;
    private Float scaleThreshold;
    private Float transparency;
    private Boolean isHillshaded;
    private Boolean isInverted;
    /** The preset whose scale load read; its ranges are offered under this method name. */
    private String method;

    public ColorPaletteBuilder() {
    }

    /**
     * A missing file or a missing type or ramp is only logged; parsing still runs and the returned
     * properties hold whatever fields were set. Only the stretch text gives a null method, so a
     * null type also yields the manual method.
     */
    public RasterDisplayProperties loadFromFile(Path palettePath) {
        if (!Files.exists(palettePath)) {
            String error = "File does not exist: " + palettePath;
            logger.info(error);
        }

        parseXml(palettePath);

        if (type == null || colorRamp == null) {
            String error = "Type or Color Ramp not specified";
            logger.info(error);
        }

        return RasterDisplayProperties.builder()
                .schemaVersion("0.0")
                .type(type)
                .colorRamp(colorRamp)
                .method(RasterDisplayProperties.SYMBOLOGY_STRETCH.equals(type) ? null : RasterDisplayProperties.METHOD_MANUAL)
                .min(min)
                .max(max)
                .scaleThreshold(scaleThreshold)
                .transparency(transparency)
                .hillShaded(isHillshaded)
                .inverted(isInverted)
                .displayRangeList(displayRanges)
                .build();
    }

    /**
     * Root attributes are read before the scale because loadColorScale overwrites isInverted with
     * the scale's inverse attribute when it finds the scale. Any exception is logged here and
     * leaves the remaining fields at their previous values.
     */
    private void parseXml(Path palettePath) {
        try {
            SAXBuilder saxBuilder = new SAXBuilder();
            // the palette file comes from outside, so external entities are not resolved
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = saxBuilder.build(palettePath.toFile());
            Element root = doc.getRootElement();

            String attr;
            colorRamp = root.getAttributeValue("colorRamp");

            // Any text other than a case-insensitive true becomes false; an absent attribute
            // leaves the field null.
            attr = root.getAttributeValue("isInverted");
            isInverted = attr != null ? Boolean.valueOf(attr) : null;
            attr = root.getAttributeValue("isHillshaded");
            isHillshaded = attr != null ? Boolean.valueOf(attr) : null;

            // A missing attribute makes parseFloat throw on null, and non-numeric text throws
            // NumberFormatException; either way the warning is logged and transparency stays null,
            // while the rest of the parse continues.
            try {
                transparency = Float.parseFloat(root.getAttributeValue("transparency"));
            } catch (Exception e) {
                logger.log(Level.WARNING, e.getMessage());
                transparency = null;
            }

            String colorScale = root.getAttributeValue("colorScale");
            // load the color values map
            loadColorScale(colorRamp, colorScale);
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage());
        }

    }

    /**
     * Loads the color ranges, min, max, etc properties for the specified colorRamp name and colorScalePath.
     * Sets the stretch or classify color values map with the ranges for the colorRamp.
     *
     * @param colorRampName the name of the colorRamp
     * @param colorScaleName the name of the colorScale file
     */
    public void loadColorScale(String colorRampName, String colorScaleName) {
        String colorScalePath = findColorScalePath(colorScaleName);
        if (colorScalePath == null) {
            String error = "Unable to find color scale: " + colorScaleName;
            logger.warning(error);
            return;
        }

        Element root = parseRoot(ColorPaletteBuilder.class.getResourceAsStream(colorScalePath));
        if (root == null) {
            String error = "Root is null: " + colorScalePath;
            logger.info(error);
            return;
        }

        // get color ramp inverse setting from xml
        isInverted = Boolean.valueOf(root.getAttributeValue("inverse"));

        // read the color scale values regardless if stretch or classify
        readColorValues(root);

        // get the color scale type from the xml
        String scaleType = root.getAttributeValue("type");
        computeRange();

        // Only a case-insensitive Discrete type builds display ranges. Any other type is treated
        // as a stretch and leaves displayRanges unchanged, which is null on a fresh builder.
        if (scaleType.equalsIgnoreCase("Discrete")) {
            type = RasterDisplayProperties.SYMBOLOGY_CLASSIFY;
            buildDisplayRanges(colorRampName);
        } else {
            type = RasterDisplayProperties.SYMBOLOGY_STRETCH;
        }
    }

    /**
     * A scale matches when its root name attribute equals colorScaleName ignoring case, or when
     * the resource path contains colorScaleName anywhere, case-sensitively. The first match in
     * array order wins, so Elevation matches ElevationPolar.xml before ElevationStandard.xml is
     * tried. Each earlier candidate is fully parsed, and unreadable ones are logged and skipped.
     */
    private String findColorScalePath(String colorScaleName) {
        for (String path : getColorScalePaths()) {
            Element root = parseRoot(ColorPaletteBuilder.class.getResourceAsStream(path));
            if (root == null) {
                String error = "Root is null: " + path;
                logger.warning(error);
                continue;
            }

            String name = root.getAttributeValue("name");
            boolean nameEndsWith = path.contains(colorScaleName);
            if (colorScaleName.equalsIgnoreCase(name) || nameEndsWith) {
                return path;
            }
        }
        return null;
    }

    private String[] getColorScalePaths() {
        return new String[] {
                "/colorManagers/colorScales/BedChange.xml",
                "/colorManagers/colorScales/DefaultAtmosphericPressureScale.xml",
                "/colorManagers/colorScales/DefaultFlowAccumulationScale.xml",
                "/colorManagers/colorScales/DefaultFlowDirectionScale.xml",
                "/colorManagers/colorScales/DefaultHumidityScale.xml",
                "/colorManagers/colorScales/DefaultIdentifiedStreamsScale.xml",
                "/colorManagers/colorScales/DefaultRadiationScale.xml",
                "/colorManagers/colorScales/DefaultSinkLocationsScale.xml",
                "/colorManagers/colorScales/DefaultWindSpeedScale.xml",
                "/colorManagers/colorScales/ElevationPolar.xml",
                "/colorManagers/colorScales/ElevationStandard.xml",
                "/colorManagers/colorScales/Velocity.xml",
                "/colorManagers/colorScales/Depth.xml",
                "/colorManagers/colorScales/WaterSurfaceElevation.xml",
                "/colorManagers/colorScales/SedimentConcentration.xml",
                "/colorManagers/colorScales/Linear.xml",
                "/colorManagers/colorScales/MoriasiNSE.xml",
                "/colorManagers/colorScales/MoriasiPBIAS.xml",
                "/colorManagers/colorScales/MoriasiRSR.xml",
                "/colorManagers/colorScales/MoriasiR2.xml",
                "/colorManagers/colorScales/NWSRadar.xml",
                "/colorManagers/colorScales/Temperature_Spring_Fall.xml",
                "/colorManagers/colorScales/Temperature_Summerl.xml",
                "/colorManagers/colorScales/Temperature_Winter.xml",
        };
    }

    /**
     * The try-with-resources closes the stream whether or not parsing succeeds. Any read or parse
     * failure is logged and returned as null, which both callers treat as a missing scale.
     */
    private Element parseRoot(InputStream istream) {
        try (InputStream in = istream) {
            SAXBuilder saxBuilder = new SAXBuilder();
            Document doc = saxBuilder.build(in);
            return doc.getRootElement();
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage());
        }
        return null;
    }

    /**
     * Only Element children of the values element count. Entries missing either attribute are
     * skipped, and numbers that fail to parse are logged without stopping the loop; location 0.5
     * with dataValue 10 stores 0.5 -> 10.0.
     */
    private void readColorValues(Element root) {
        // read color values into the value map
        List children = root.getChild("values").getChildren();
        for (Object o : children) {
            if (!(o instanceof Element)) {
                continue;
            }
            Element child = (Element) o;
            String attr1 = child.getAttributeValue("location");
            String attr2 = child.getAttributeValue("dataValue");
            if (attr1 == null || attr2 == null) {
                continue;
            }
            try {
                Double key = Double.parseDouble(attr1);
                Double val = Double.parseDouble(attr2);
                valueMap.put(key, val);
            } catch (NumberFormatException e) {
                logger.log(Level.WARNING, e.getMessage());
            }
        }
    }

    /**
     * The data values are sorted, not the keys, so min and max are the smallest and largest
     * dataValue whatever their locations. The map must hold at least one value, or get(0) throws.
     * If the largest value is infinite, the threshold takes the second largest: values 0, 5 and
     * Infinity give min 0, max Infinity and threshold 5.
     */
    private void computeRange() {
        List<Double> values = valueMap.values().parallelStream().sorted().collect(Collectors.toList());
        min = values.get(0).floatValue();
        max = values.get(values.size() - 1).floatValue();
        scaleThreshold = Float.isInfinite(max) ? values.get(values.size() - 2).floatValue() : max;
    }

    /**
     * Builds one range per entry in ascending location order. Each range runs from the previous
     * entry's dataValue, or negative infinity for the first, up to its own, so dataValues 0, 10
     * and 20 give (-inf,0], (0,10] and (10,20]. When the ramp has exactly one color per entry,
     * colors are taken by position; otherwise each location goes to getRampColor.
     */
    private void buildDisplayRanges(String colorRamp) {
        List<DisplayRange> dRanges = new ArrayList<>();
        ColorRampLoader mgr = new ColorRampLoader();
        List<Color> colors = mgr.getRamps().get(colorRamp);
        // isInverted was just set from the scale's inverse attribute, so it is non-null here;
        // Collections.reverse reorders the list that getRamps returned in place.
        if (isInverted && colors != null) {
            Collections.reverse(colors);
        }
        List<Color> rampColors = valueMap.keySet().stream()
                .map(d -> mgr.getRampColor(colorRamp, d.floatValue()))
                .collect(Collectors.toList());

        if (colors == null || colors.isEmpty()) {
            String error = "Unable to get colors for: " + colorRamp;
            logger.severe(error);
            return;
        }
        boolean isValid = colors.size() == valueMap.keySet().size();

        float previousValue = Float.NEGATIVE_INFINITY;
        int index =0;
        for (Double d : valueMap.keySet()) {
            // The color is stored as the decimal text of getRGB, the form that
            // RasterDisplayProperties.decodeColor reads back.
            String color = String.valueOf((isValid ? colors.get(index) : rampColors.get(index)).getRGB());
            float value = valueMap.get(d).floatValue();
            dRanges.add(DisplayRange.create(color, previousValue, value));
            previousValue = value;
            index++;
        }

        if (dRanges.isEmpty()) {
            return;
        }
        displayRanges = dRanges;
    }

    /**
     * Creates and returns a RasterDisplayProperties object from the specified colorRamp and colorScale
     * @param colorRamp the color ramp to create
     * @param colorScale the color scale to create
     * @return a RasterDisplayProperties object from the specified colorRamp and colorScale
     */
    public static RasterDisplayProperties fromColorScale(String colorRamp, String colorScale) {
        // Unlike loadFromFile, this fixes transparency, hill shading and inversion at 0, false and
        // false. For Discrete scales, any inversion from the scale is already in the range colors.
        // An unmatched scale leaves type null, which selects the manual method.
        ColorPaletteBuilder colorPaletteBuilder = new ColorPaletteBuilder();
        colorPaletteBuilder.loadColorScale(colorRamp, colorScale);
        String method = RasterDisplayProperties.SYMBOLOGY_STRETCH.equals(colorPaletteBuilder.getType()) ? null : RasterDisplayProperties.METHOD_MANUAL;
        return RasterDisplayProperties.builder()
                .schemaVersion("0.0")
                .type(colorPaletteBuilder.getType())
                .colorRamp(colorRamp)
                .method(method)
                .min(colorPaletteBuilder.getMin())
                .max(colorPaletteBuilder.getMax())
                .scaleThreshold(colorPaletteBuilder.getScaleThreshold())
                .transparency(Float.valueOf(0f))
                .hillShaded(Boolean.valueOf(false))
                .inverted(Boolean.valueOf(false))
                .displayRangeList(colorPaletteBuilder.getDisplayRanges())
                .build();
    }

    public List<DisplayRange> getDisplayRanges() {
        return displayRanges;
    }

    public String getType() {
        return type;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public Boolean isInverted() {
        return isInverted;
    }

    public Float getScaleThreshold() {
        return scaleThreshold;
    }

    /**
     * Loads the named preset's color scale with the colors of the palette (colorRamp).
     */
    public void load(String paletteName, String presetName) {
        loadColorScale(paletteName, presetName);
        // method is set after the scale load returns, even when no scale was found.
        method = presetName;
    }

    public String getMethod() {
        return method;
    }

    /** The color of each display range, in ascending order. */
    public List<String> getColors() {
        // Stretch scales and failed loads leave displayRanges null, so an empty list is returned
        // instead. getBreaks and getLabels follow the same rule.
        if (displayRanges == null) {
            return new ArrayList<>();
        }
        return displayRanges.stream().map(DisplayRange::getColorCode).collect(Collectors.toList());
    }

    /** The upper value of each display range; each range starts at the previous break. */
    public List<Float> getBreaks() {
        if (displayRanges == null) {
            return new ArrayList<>();
        }
        return displayRanges.stream().map(DisplayRange::getMax).collect(Collectors.toList());
    }

    public List<String> getLabels() {
        if (displayRanges == null) {
            return new ArrayList<>();
        }
        return displayRanges.stream().map(DisplayRange::getLabel).collect(Collectors.toList());
    }
}
