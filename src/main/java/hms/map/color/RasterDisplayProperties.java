/*
 * Holds raster symbology: a stretch or classify type, a named color ramp, min and max bounds,
 * display bands and optional colors for low, high and invalid values. It is saved and loaded as
 * XML against a bundled schema. If a file does not read as this type, load falls back to
 * ColorPaletteBuilder and rewrites the file in the current format. getColorFromValue maps one data
 * value to a Color, either through the bands for classify or by linear position between min and
 * max along the ramp for stretch.
 */
package hms.map.color;

import hms.Messages;
import hms.cache.SpatialValueSource;
import hms.util.XmlBinder;
import hms.model.data.SpatialVariableType;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rasterDisplayProperties", propOrder = {"displayRangeList"})
@XmlRootElement(name = "rasterDisplayProperties")
public class RasterDisplayProperties {
    // These values come from Messages lookups, and type and method comparisons throughout the code
    // match against this text.
    public static final String SYMBOLOGY_STRETCH   = Messages.getText("RasterEditor_Symbology_Stretch");
    public static final String SYMBOLOGY_CLASSIFY  = Messages.getText("RasterEditor_Symbology_Classify");
    public static final String METHOD_JENKS        = Messages.getText("RasterEditor_Symbology_Method_Jenks");
    public static final String METHOD_EQUAL        = Messages.getText("RasterEditor_Symbology_Method_Equal");
    public static final String METHOD_MANUAL       = Messages.getText("RasterEditor_Symbology_Method_Manual");
    private static final Logger logger             = Logger.getLogger(RasterDisplayProperties.class.getName());

    @XmlAttribute(name = "schemaVersion")
    private String schemaVersion;

    @XmlAttribute(name = "type", required = true)
    private String type;

    @XmlAttribute(name = "colorRamp", required = true)
    private String colorRamp;

    @XmlAttribute(name = "method")
    private String method;

    @XmlAttribute(name = "min", required = true)
    private float min;

    @XmlAttribute(name = "max", required = true)
    private float max;

    @XmlAttribute(name = "transparency")
    private Float transparency;

    @XmlAttribute(name = "isHillShaded")
    private Boolean isHillShaded;

    @XmlAttribute(name = "isInverted")
    private Boolean isInverted;

    @XmlAttribute(name = "lowColor")
    private String lowColor;

    @XmlAttribute(name = "highColor")
    private String highColor;

    @XmlAttribute(name = "invalidColor")
    private String invalidColor;

    // Not written to XML, so it is null after loadNew. Only objects built in memory, such as those
    // produced by loadOld, carry it into update.
    @XmlTransient
    private Float scaleThreshold;

    @XmlTransient
    private final ColorRampLoader hmsColorsMap = new ColorRampLoader();

    private List<DisplayRange> displayRangeList;

    RasterDisplayProperties(RasterDisplayPropertiesBuilder builder) {
        displayRangeList = builder.displayRanges;
        schemaVersion = builder.schemaVersion;
        type = builder.type;
        colorRamp = builder.colorRamp;
        method = builder.method;
        min = builder.minimum;
        max = builder.maximum;
        scaleThreshold = builder.scaleThreshold;
        transparency = builder.transparency;
        isHillShaded = builder.hillShaded;
        isInverted = builder.inverted;
        lowColor = builder.lowColor;
        highColor = builder.highColor;
        invalidColor = builder.invalidColor;
    }

    public RasterDisplayProperties() {
        /* do nothing */
    }

    public static RasterDisplayPropertiesBuilder builder() {
        return new RasterDisplayPropertiesBuilder();
    }

    public String getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(String schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    // When no list is set, a fresh empty list is returned that is not stored, so adding to it
    // changes nothing here.
    public List<DisplayRange> getDisplayRangeList() {
        return displayRangeList == null ? new ArrayList<>() : displayRangeList;
    }

    public void setDisplayRangeList(List<DisplayRange> displayRangeList) {
        this.displayRangeList = displayRangeList;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getColorRamp() {
        return colorRamp;
    }

    public void setColorRamp(String colorRamp) {
        this.colorRamp = colorRamp;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public Float getTransparency() {
        return transparency;
    }

    public void setTransparency(Float transparency) {
        this.transparency = transparency;
    }

    public Boolean isHillshaded() {
        return isHillShaded;
    }

    public void setHillShaded(Boolean isHillShaded) {
        this.isHillShaded = isHillShaded;
    }

    public Boolean isInverted() {
        return isInverted;
    }

    public void setInverted(Boolean isInverted) {
        this.isInverted = isInverted;
    }

    public Color getLowColor() {
        return decodeColor(lowColor);
    }

    // A null or fully transparent color is stored as null, and decodeColor turns null into
    // transparent black. Other colors are kept as getRGB decimal text, and Color.decode rebuilds
    // them opaque, so only the RGB part survives.
    public void setLowColor(Color lowColor) {
        this.lowColor = lowColor != null && lowColor.getAlpha() != 0 ? String.valueOf(lowColor.getRGB()) : null;
    }

    public Color getHighColor() {
        return decodeColor(highColor);
    }

    public void setHighColor(Color highColor) {
        this.highColor = highColor != null && highColor.getAlpha() != 0 ? String.valueOf(highColor.getRGB()) : null;
    }

    public Color getInvalidColor() {
        return decodeColor(invalidColor);
    }

    public void setInvalidColor(Color invalidColor) {
        this.invalidColor = invalidColor != null && invalidColor.getAlpha() != 0 ? String.valueOf(invalidColor.getRGB()) : null;
    }

    // For a stretch type, this object's method and ranges are cleared before marshalling, so they
    // are gone in memory as well as in the file.
    public void save(String fileName) {
        if (type.equals(SYMBOLOGY_STRETCH)) {
            method = null;
            displayRangeList = null;
        }
        XmlBinder.marshalToFile(fileName, getClass().getResourceAsStream("/RasterDisplayProperties.xsd"), this);
    }

    /**
     * Load the properties from the specified file
     * @param fileName the name of the file to load
     * @return the RasterDisplayProperties from the specified file, or null if the file could not be loaded
     */
    public static RasterDisplayProperties load(String fileName) {
        // A missing file is logged and gives null. Otherwise the current format is tried first,
        // and the legacy palette reader runs only when that fails.
        Path path = Paths.get(fileName);
        if (!Files.exists(path)) {
            String error = "File Not Found: " + fileName;
            logger.severe(error);
            return null;
        }

        RasterDisplayProperties props = loadNew(path);
        return  props == null ? loadOld(path) : props;
    }

    private static RasterDisplayProperties loadNew(Path path) {
    	
        Object properties = XmlBinder.unmarshalFromFile(path.toString(), RasterDisplayProperties.class);
        if (!(properties instanceof RasterDisplayProperties)) {
            logger.log(Level.WARNING, "Unmarshalled Object is not a RasterDisplayProperties");
            return null;
        }
        return (RasterDisplayProperties) properties;
    }

    // Writes the converted properties back over the same file, so later loads take the
    // current-format path. The saved file has schema version 0.0 and no scaleThreshold.
    private static RasterDisplayProperties loadOld(Path path) {
        ColorPaletteBuilder cpb = new ColorPaletteBuilder();
        RasterDisplayProperties properties = cpb.loadFromFile(path);
        //save the file here to upgrade the file format
        properties.save(path.toAbsolutePath().toString());
        return properties;
    }

    /**
     * Upgrades this RasterDisplayProperties using the specified parameters
     * @param dataFilePath the data file path
     * @param type the SpatialVariableType
     */
    public void update(String dataFilePath, SpatialVariableType type) {
        // Only stretch properties with a null or 0.0 schema version are upgraded. min and max are
        // re-read from the data file, and if the old max was infinite and a threshold is known,
        // that threshold replaces the data max. For example, max Infinity with threshold 5 ends
        // with max 5. Version 1.0 then makes later calls skip this step.
        boolean isOldSchemaVersion = schemaVersion == null || schemaVersion.equals("0.0");
        boolean isStretch = this.type.equals(RasterDisplayProperties.SYMBOLOGY_STRETCH);

        if (isOldSchemaVersion && isStretch) {
            boolean wasInfiniteMax = Float.isInfinite(max) && scaleThreshold != null;
            updateWithData(dataFilePath, type);
            if (wasInfiniteMax) {
                setMax(scaleThreshold);
            }
            setSchemaVersion("1.0");
        }
    }

    /**
     * Updates the minimum and maximum values using the specified dataFile
     * @param dataFilePath the data file path
     * @param type the SpatialVariableType
     */
    public void updateWithData(String dataFilePath, SpatialVariableType type) {
        // Both bounds are read before either setter runs, so a failure to open or read the data is
        // logged and leaves min and max unchanged.
        try (SpatialValueSource vs = SpatialValueSource.open(dataFilePath)) {
            float min = vs.getMinimum(type);
            float max = vs.getMaximum(type);
            this.setMin(min);
            this.setMax(max);
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage());
        }
    }

    /**
     * Returns the Color for the expVal using the min, max, and colorRamp properties
     *
     * @param expVal the experimental value to find the Color for
     * @return the Color for the expVal
     */
    public Color getColorFromValue(float expVal) {

        // The comparison ignores case, and every type other than classify is drawn as a stretch.
        if (type.equalsIgnoreCase(SYMBOLOGY_CLASSIFY)) {
            return getClassifyColor(expVal);
        } else {
            return getStretchColor(expVal);
        }
    }

    private Color getClassifyColor(float expVal) {
        // The first band whose (min, max] holds the value supplies the color. A value outside
        // every band gets invalidColor, which is transparent black when unset.
        DisplayRange range = displayRangeList.stream().filter(r -> r.inRange(expVal)).findFirst().orElse(null);
        if (range == null) {
            String error = "Value out of range: " + expVal;
            logger.warning(error);
            return decodeColor(invalidColor);
        }
        return decodeColor(range.getColorCode());
    }

    private Color getStretchColor(float expVal) {
        // The checks run in a set order: below min gives lowColor, above max gives highColor, and
        // exactly 0 gives invalidColor even when 0 lies between min and max. Only after these is
        // the value placed on the ramp.
        if (expVal < min) {
            return decodeColor(lowColor);
        }
        if (expVal > max) {
            return decodeColor(highColor);
        }
        if (expVal == 0) {
            return decodeColor(invalidColor);
        }
        // The ramp list is copied before an optional reversal so that getRamps' own list keeps its
        // order.
        List<Color> colors = new ArrayList<>(hmsColorsMap.getRamps().get(colorRamp));
        if (Boolean.TRUE.equals(isInverted())) {
            Collections.reverse(colors);
        }
        // Normalizes to 0..1: min 0, max 100 and value 25 give 0.25. Equal bounds give 0 to avoid
        // dividing by zero.
        float relVal = max == min ? 0f : (expVal - min) / (max - min);
        return hmsColorsMap.getColor(colors, relVal);
    }

    /**
     * Creates and returns a new Color with alpha determined by this object's transparency applied to color
     *
     * @param color an RGB color to combine with the transparency value
     * @return a new Color with an alpha value associated with the transparency value
     */
    public Color colorWithTransparency(Color color) {
        // A null or fully transparent input stays fully transparent. Otherwise transparency 0.25
        // passes alpha 0.75 to withAlpha.
        Color transparentColor = new Color(0, 0, 0, 0);
        if (color == null || color.getAlpha() == 0) {
            return transparentColor;
        }
        return ColorRampLoader.withAlpha(color, 1 - transparency);
    }

    // null means no color and gives transparent black. Other text is parsed by Color.decode, which
    // also accepts the negative decimal strings that getRGB produces.
    public Color decodeColor(String rgbString) {
        if (rgbString == null) {
            return new Color(0,0,0,0);
        }
        return Color.decode(rgbString);
    }

    public static String getDefaultColorRamp() {
        return "Gray Scale";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RasterDisplayProperties that = (RasterDisplayProperties) o;
        // Colors are compared through the decoding getters, so null and fully transparent stored
        // values compare equal. schemaVersion and scaleThreshold are not compared.
        return Float.compare(that.getMin(), getMin()) == 0 &&
                Float.compare(that.getMax(), getMax()) == 0 &&
                Objects.equals(displayRangeList, that.displayRangeList) &&
                getType().equals(that.getType()) &&
                getColorRamp().equals(that.getColorRamp()) &&
                Objects.equals(getMethod(), that.getMethod()) &&
                Objects.equals(getTransparency(), that.getTransparency()) &&
                Objects.equals(isHillShaded, that.isHillShaded) &&
                Objects.equals(isInverted, that.isInverted) &&
                Objects.equals(getLowColor(), that.getLowColor()) &&
                Objects.equals(getHighColor(), that.getHighColor()) &&
                Objects.equals(getInvalidColor(), that.getInvalidColor());
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, including the decoded colors, so equal objects hash
        // alike.
        return Objects.hash(displayRangeList, getType(), getColorRamp(), getMethod(),
                getMin(), getMax(), getTransparency(), isHillShaded, isInverted(),
                getLowColor(), getHighColor(), getInvalidColor());
    }
}
