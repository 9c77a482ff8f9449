package hms.map.layer.raster.animation;

import hms.map.color.ColorPaletteBuilder;
import hms.map.color.RasterDisplayProperties;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class holds the settings of an animation.
 */
public class AnimationSettings {

  private static final Logger logger = Logger.getLogger(AnimationSettings.class.getName());

  /** The animation frame rate */
  private int frameRate;
  /** The maximum value to use for all frames in animation */
  private double maxValue;
  /** The minimum value to use for all frames in animation */
  private double minValue;
  /** The variable of the animation */
  private SpatialVariable variableType;
  /** The properties to use for all frames in the animation */
  private RasterDisplayProperties properties;
  /** The tile size */
  private int tileSize;
  /** The cache limit for animation */
  private int cacheLimit;
  /** The start time of the animation */
  private ZonedDateTime startTime;
  /** The end time of the animation */
  private ZonedDateTime endTime;
  /** The time step of the animation */
  private int timeStep;
  /** This determines if the animation loops */
  private boolean loopPlay = true;

  /**
   * Constructs an instance and initializes all the fields.
   * @param frameRate the frame rate.
   * @param maxValue the max value of the grid data.
   * @param minValue the min value of the grid data.
   * @param variableType the spatial variable of the grid data.
   * @param tileSize the tile size.
   * @param cacheLimit the cache limit.
   */
  AnimationSettings(int frameRate, double maxValue, double minValue, SpatialVariable variableType,
                    int tileSize, int cacheLimit) {
    this.frameRate = frameRate;
    this.maxValue = maxValue;
    this.minValue = minValue;
    this.variableType = variableType;
    this.tileSize = tileSize;
    this.cacheLimit = cacheLimit;
  }

  /**
   * Returns the frame rate for this object.
   * @return the frame rate.
   */
  public int getFrameRate() {
    return frameRate;
  }

  /**
   * Gets the start time of the animation.
   * @return the start time.
   */
  public ZonedDateTime getStartTime() {
    return startTime;
  }

  /**
   * Gets the end time of the animation.
   * @return the end time.
   */
  public ZonedDateTime getEndTime() {
    return endTime;
  }

  /**
   * Returns the time step for this object.
   * @return the time step
   */
  public int getTimeStep() {
    return timeStep;
  }

  /**
   * Gets the properties of this object. If none are set, default properties are
   * first saved to the xml file of the current variable type.
   * @return the properties, or null if none are set.
   */
  public RasterDisplayProperties getOrLoadProperties() {
    // The path is resolved before the null check, so this throws if no variable type is set even
    // when properties exist; a null compute spec yields a null path.
    String xmlPath = getXmlPath(getVariableType().name());
    if (properties == null) {
      // Saving does not assign the field: the defaults go only to the file, so the field stays
      // null and null is returned until setProperties is called.
      saveProperties(xmlPath);
    }
    return properties;
  }

  /**
   * Creates default properties and saves them to the specified path.
   * @param xmlPath the path to save to
   */
  public void saveProperties(String xmlPath) {
    // This local shadows the field, so the field is never changed here.
    RasterDisplayProperties properties = createProperties();
    if (properties == null) {
      // With no basin record or compute spec, nothing is written and no error is reported.
      return;
    }
    properties.save(xmlPath);
  }

  /**
   * Creates a new
   * RasterDisplayProperties for the current variable type.
   * @return the RasterDisplayProperties, or null if the basin record or the compute spec is null.
   */
  public RasterDisplayProperties createProperties() {
    // Both registry entries must exist; either one missing means no defaults are made at all.
    if (ProjectDataRegistry.getBasinRecord() == null || ProjectDataRegistry.getComputeSpec() == null) {
      return null;
    }

    String name = getColorScheme(getVariableType());
    String scale = getColorScale(getVariableType());
    // Default frames are drawn half transparent so the map beneath stays visible.
    float alpha = .5f;

    // The scale's colours, values and classes come from the bundled colour scale for the ramp.
    RasterDisplayProperties properties = ColorPaletteBuilder.fromColorScale(name, scale);
    properties.setTransparency(alpha);
    properties.setInverted(false);
    return properties;
  }

  /**
   * Gets the path of the xml file for the specified name.
   *
   * @param name the name to get the xml file for.
   * @return the path of the xml file.
   */
  public static String getXmlPath(String name) {
    return buildFilePath(name, "xml");
  }

  /**
   * Gets the path of the animation settings for the current compute spec.
   *
   * @return the path of the animation settings file.
   */
  public static String getAnimationPath() {
    return buildFilePath(null, "animation");
  }

  /**
   * Builds a path in the data directory from the compute spec's name, an optional
   * name suffix and the extension.
   *
   * @param name the name suffix, or null for none
   * @param extension the file extension
   * @return the file path, or null if there is no compute spec.
   */
  public static String buildFilePath(String name, String extension) {
    if (ProjectDataRegistry.getComputeSpec() == null) {
      return null;
    }
    // The compute spec's name is the file stem, so each compute spec gets its own files, e.g. spec
    // "Run1" with name "SWE" gives "Run1_SWE.xml".
    String fileName = ProjectDataRegistry.getComputeSpec().getName();

    if (name != null) {
      // A null name adds no suffix, e.g. "Run1.animation"; an empty name still adds a bare
      // underscore.
      fileName += "_" + name;
    }

    fileName += "." + extension;
    return FileUtil.joinPath(DataUtil.getDataDirectory(), fileName);
  }

  /**
   * Gets the cache limit.
   * @return the cache limit.
   */
  public int getCacheLimit() {
    return cacheLimit;
  }

  /**
   * Sets the frame rate.
   * @param frameRate the frame rate.
   */
  public void setFrameRate(int frameRate) {
    this.frameRate = frameRate;
  }

  /**
   * Sets the variable type.
   * @param type the spatial variable type.
   */
  public void setVariableType(SpatialVariableType type) {
    // Wraps the type in a new SpatialVariable instead of changing the shared one, so the factory's
    // default instance is never altered through here.
    this.variableType = new SpatialVariable(type);
  }

  /**
   * Gets the loop play.
   * @return the loop play.
   */
  public boolean isLoopPlay() {
    return loopPlay;
  }

  /**
   * Gets the variable type.
   * @return the variable type.
   */
  public SpatialVariableType getVariableType() {
    // Throws if the variable was constructed as null.
    return variableType.getType();
  }

  /**
   * Sets the time fields.
   * @param startTime the start time.
   * @param endTime   the end time.
   * @param timeStep  the time step.
   */
  public void setTimeRange(ZonedDateTime startTime, ZonedDateTime endTime, int timeStep) {
    this.startTime = startTime;
    this.endTime = endTime;
    this.timeStep = timeStep;
  }

  /**
   * Sets the RasterDisplayProperties object.
   * @param properties the RasterDisplayProperties object.
   */
  public void setProperties(RasterDisplayProperties properties) {
    this.properties = properties;
  }

  /**
   * Sets the loopPlay field.
   * @param loopPlay the loopPlay object.
   */
  public void setLoopPlay(boolean loopPlay) {
    this.loopPlay = loopPlay;
  }

  /**
   * Get the settings for the animation from the file specified.
   * @param path the settings file.
   */
  public void loadSettings(String path) {
    try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
      String line;
      while ((line = reader.readLine()) != null) {
        // Splitting on ":" means any value that itself holds a colon gives more than two parts and
        // is skipped.
        String[] parts = line.split(":");
        // Skip any lines that are not a single key:value pair
        if (parts.length != 2) {
          continue;
        }
        if (parts[0].equals("MinValue")) {
          // A malformed number throws NumberFormatException, which is not caught here and stops
          // the load partway through.
          minValue = Double.parseDouble(parts[1]);
        } else if (parts[0].equals("MaxValue")) {
          maxValue = Double.parseDouble(parts[1]);
        } else if (parts[0].equals("FrameRate")) {
          frameRate = Integer.parseInt(parts[1]);
        } else if (parts[0].equals("LoopPlay")) {
          // Anything but "true", ignoring case, reads as false.
          loopPlay = Boolean.parseBoolean(parts[1]);
        }
      }
    } catch (IOException e) {
      // A missing or unreadable file leaves every field unchanged.
      logger.log(Level.WARNING, "Unable to save animation settings.", e);
    }
  }

  /**
   * Save settings for the animation to the settings file specified.
   *
   * @param path the settings file.
   */
  public void saveSettings(String path) {
    // Creates or truncates the file; a missing parent directory makes this fail and only a warning
    // is logged.
    try (PrintWriter writer = new PrintWriter(new File(path))) {
      // The keys and format written here must match those parsed by loadSettings; tile size, cache
      // limit, variable and time range are not stored.
      writer.println("MinValue:" + minValue);
      writer.println("MaxValue:" + maxValue);
      writer.println("FrameRate:" + frameRate);
      writer.println("LoopPlay:" + loopPlay);
    } catch (IOException e) {
      logger.log(Level.WARNING, "Unable to save animation settings.", e);
    }
  }

  /**
   * Gets a color scheme for the different variable types.
   * @param type the variable type for which to get the scheme.
   * @return a color scheme that's suited for this type of variable.
   */
  public static String getColorScheme(SpatialVariableType type) {
    // A null type throws NullPointerException from the switch; types not listed fall to gray
    // scale.
    switch (type) {
      case SWE:
      case SNOW_DEPTH:
      case PACK_CONDENSATION:
      case PACK_SUBLIMATION:
        return "Sequential Blue";
      case INC_EXCESS:
      case CUM_EXCESS:
      case LIQUID_WATER_CONTENT:
      case HYDRAULIC_DEPTH:
        return "Default Depth";
      case CELL_VELOCITY:
        return "Default Velocity";
      case WATER_SURFACE_ELEVATION:
        return "Water Surface Elevation";
      case AIR_TEMPERATURE:
      case SURFACE_TEMPERATURE:
      case PACK_TEMPERATURE:
        return "Temperature - Spring,Fall";
      case HEAT_DEFICIT:
      case COLD_CONTENT:
      case ATMOSPHERIC_PRESSURE:
      case HUMIDITY:
      case WIND_SPEED:
      case LONGWAVE_RADIATION:
      case NET_SHORTWAVE_RADIATION:
        return "Diverging RedBlue";
      case BED_CHANGE:
      case CLAY_BED_CHANGE:
      case SILT_BED_CHANGE:
      case SAND_BED_CHANGE:
      case GRAVEL_BED_CHANGE:
        return "Default Bed Change";
      case COLD_CONTENT_ATI:
        return "Sequential PurpleBlueGreen";
      case CUM_LOSS:
      case INC_LOSS:
        return "Sequential YellowGreenBlue";
      case CUM_PRECIP:
      case INC_PRECIP:
        return "Precipitation NWS Radar";
      case FACE_VELOCITY:
        return "Continuum Spectral";
      case MELT_RATE_ATI:
      case ATI:
      case MOISTURE_DEFICIT:
        return "Sequential YellowOrangeRed";
      case PACK_ENERGY:
        return "Continuum Plasma";
      case SEDIMENT_CONCENTRATION:
      case CLAY_SEDIMENT_CONCENTRATION:
      case SILT_SEDIMENT_CONCENTRATION:
      case SAND_SEDIMENT_CONCENTRATION:
      case GRAVEL_SEDIMENT_CONCENTRATION:
        return "Sequential YellowOrangeBrown";
      default:
        return "Gray Scale";
    }
  }

  /**
   * Gets a color scale for the different variable types.
   * @param type the variable type to get the scale for.
   * @return a color scale that's suited for this type of variable.
   */
  public static String getColorScale(SpatialVariableType type) {
    // Types not listed here get the temperature scale by default, which may not pair with the
    // scheme chosen for them by getColorScheme.
    switch (type) {
      case SWE:
      case SNOW_DEPTH:
      case PACK_CONDENSATION:
      case INC_EXCESS:
      case CUM_EXCESS:
      case LIQUID_WATER_CONTENT:
      case HEAT_DEFICIT:
      case COLD_CONTENT:
      case CUM_LOSS:
      case INC_LOSS:
      case FACE_VELOCITY:
      case MELT_RATE_ATI:
      case ATI:
      case MOISTURE_DEFICIT:
      case PACK_ENERGY:
      case ALBEDO:
      case SOLAR_SHADING_COEFFICIENT:
        return "Linear";
      case HYDRAULIC_DEPTH:
        return "Default Depth Scale";
      case CELL_VELOCITY:
        return "Default Velocity Scale";
      case WATER_SURFACE_ELEVATION:
        return "Default Water Surface Elevation Scale";
      case ATMOSPHERIC_PRESSURE:
        return "Default Atmospheric Pressure Scale";
      case HUMIDITY:
        return "Default Humidity Scale";
      case WIND_SPEED:
        return "Default Wind Speed Scale";
      case LONGWAVE_RADIATION:
      case NET_SHORTWAVE_RADIATION:
        return "Default Radiation Scale";
      case BED_CHANGE:
      case CLAY_BED_CHANGE:
      case SILT_BED_CHANGE:
      case SAND_BED_CHANGE:
      case GRAVEL_BED_CHANGE:
        return "Default Bed Change Scale";
      case CUM_PRECIP:
      case INC_PRECIP:
        return "Precipitation NWS Radar";
      case SEDIMENT_CONCENTRATION:
      case CLAY_SEDIMENT_CONCENTRATION:
      case SILT_SEDIMENT_CONCENTRATION:
      case SAND_SEDIMENT_CONCENTRATION:
      case GRAVEL_SEDIMENT_CONCENTRATION:
        return "Default Sediment Concentration Scale";
      default:
        return "Temperature - Spring,Fall";
    }
  }
}
