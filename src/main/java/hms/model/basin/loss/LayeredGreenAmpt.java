/*
 * Computes the soil losses of one subbasin with two stacked soil stores. A Green and Ampt rate
 * limits what rain enters the upper store, and a conductance that rises from zero at field
 * capacity to a full rate near saturation moves water downward between and out of the stores.
 * Parameter models, times their scale factors, become rates and storages in update and
 * reinitialize. record writes the step infiltration, seepage and percolation fields; computeRate,
 * checkLimit and accumulateStep then read them. Two pairs of saved fields hold storages, one for
 * restoreState and one for the previous-rate and convergence checks, and six lazily built series
 * carry the layer output.
 */
package hms.model.basin.loss;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.util.ParsedLine;
import hms.util.ParseUtil;
import hms.model.TimeStep;
import hms.model.basin.ContainerNode;
import hms.model.basin.DoubleValueNode;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.model.data.HmsTimeSeries;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Layered Green and Ampt loss method.
 *
 * <p>Infiltration fills soil layer 1, seepage moves water from layer 1 into
 * layer 2, and percolation drains layer 2.</p>
 */
public class LayeredGreenAmpt extends HydrologyEvent implements Computable, BasinSimulation {

  /**
   * Shared static prototypes for the sixteen parameters. Each instance builds its own
   * ModelParameter from one of these in the constructor. The createParameter method also uses them
   * as templates through parameterDefinitions. Each layer-2 definition repeats the numeric
   * arguments of its layer-1 counterpart.
   */
  private static final hms.model.ModelParameter
          layer1InitialContentParam = new hms.model.ModelParameter(LayeredGreenAmptParameter.LAYER_1_INITIAL_CONTENT, new hms.ParameterValue(
                  0.0, 0.6, 4, hms.UnitDimension.NON_DIMENSIONAL, "", ""));
  private static final hms.model.ModelParameter
          layer1SaturatedContentParam = new hms.model.ModelParameter(LayeredGreenAmptParameter.LAYER_1_SATURATED_CONTENT, new hms.ParameterValue(
                  0.001, 0.6, 4, hms.UnitDimension.NON_DIMENSIONAL, "", ""));
  private static final hms.model.ModelParameter
          layer1FieldCapacityParam = new hms.model.ModelParameter(LayeredGreenAmptParameter.LAYER_1_FIELD_CAPACITY, new hms.ParameterValue(
                  0.001, 0.6, 4, hms.UnitDimension.NON_DIMENSIONAL, "", ""));
  private static final hms.model.ModelParameter
          layer1WiltingPointParam = new hms.model.ModelParameter(LayeredGreenAmptParameter.LAYER_1_WILTING_POINT, new hms.ParameterValue(
                  0.001, 0.6, 4, hms.UnitDimension.NON_DIMENSIONAL, "", ""));
  /**
   * Thickness carries the "MM" and "IN" unit labels. reinitialize and update read it through
   * getSiValue, so every layer storage below is a content fraction times this SI length.
   */
  private static final hms.model.ModelParameter
          layer1ThicknessParam = new hms.model.ModelParameter(LayeredGreenAmptParameter.LAYER_1_THICKNESS, new hms.ParameterValue(
                  0.001, 10000, 4, hms.UnitDimension.LENGTH_SHORT, "MM", "IN"));
  private static final hms.model.ModelParameter
          layer2InitialContentParam = new hms.model.ModelParameter(LayeredGreenAmptParameter.LAYER_2_INITIAL_CONTENT, new hms.ParameterValue(
                  0.0, 0.6, 4, hms.UnitDimension.NON_DIMENSIONAL, "", ""));
  private static final hms.model.ModelParameter
          layer2SaturatedContentParam = new hms.model.ModelParameter(LayeredGreenAmptParameter.LAYER_2_SATURATED_CONTENT, new hms.ParameterValue(
                  0.001, 0.6, 4, hms.UnitDimension.NON_DIMENSIONAL, "", ""));
  private static final hms.model.ModelParameter
          layer2FieldCapacityParam = new hms.model.ModelParameter(LayeredGreenAmptParameter.LAYER_2_FIELD_CAPACITY, new hms.ParameterValue(
                  0.001, 0.6, 4, hms.UnitDimension.NON_DIMENSIONAL, "", ""));
  private static final hms.model.ModelParameter
          layer2WiltingPointParam = new hms.model.ModelParameter(LayeredGreenAmptParameter.LAYER_2_WILTING_POINT, new hms.ParameterValue(
                  0.001, 0.6, 4, hms.UnitDimension.NON_DIMENSIONAL, "", ""));
  private static final hms.model.ModelParameter
          layer2ThicknessParam = new hms.model.ModelParameter(LayeredGreenAmptParameter.LAYER_2_THICKNESS, new hms.ParameterValue(0.001,
                  10000, 4, hms.UnitDimension.LENGTH_SHORT, "MM", "IN"));
  /**
   * Wetting-front suction is a length and multiplies the moisture deficit in the Green and Ampt
   * rate inside record. It is read as an SI value and then multiplied by wettingFrontSuctionScale.
   */
  private static final hms.model.ModelParameter
          wettingFrontSuctionParam = new hms.model.ModelParameter(LayeredGreenAmptParameter.WETTING_FRONT_SUCTION, new hms.ParameterValue(
                  1.0, 4000.0, 4, hms.UnitDimension.LENGTH_SHORT, "MM", "IN"));
  /**
   * Conductivity, maximum seepage and maximum percolation are labelled as length per hour. They
   * are read through getSiValue and multiplied by their scale factors to give the rates that
   * record multiplies by stepSize.
   */
  private static final hms.model.ModelParameter
          hydraulicConductivityParam = new hms.model.ModelParameter(LayeredGreenAmptParameter.HYDRAULIC_CONDUCTIVITY, new hms.ParameterValue(
                  0.01, 250.0, 4, hms.UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR"));
  private static final hms.model.ModelParameter
          maxSeepageParam = new hms.model.ModelParameter(LayeredGreenAmptParameter.MAX_SEEPAGE, new hms.ParameterValue(
                  0.01, 250.0, 4, hms.UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR"));
  private static final hms.model.ModelParameter
          maxPercolationParam = new hms.model.ModelParameter(LayeredGreenAmptParameter.MAX_PERCOLATION, new hms.ParameterValue(
                  0.01, 250.0, 4, hms.UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR"));
  /**
   * Minimum dry duration is labelled "HR" but is read with getDoubleValue and no unit conversion.
   * record compares it against dryDuration, which grows by stepSize on each step without rain.
   */
  private static final hms.model.ModelParameter
          minDryDurationParam = new hms.model.ModelParameter(LayeredGreenAmptParameter.MIN_DRY_DURATION, new hms.ParameterValue(
                  1.0, 48, 4, hms.UnitDimension.NON_DIMENSIONAL, "HR", "HR"));
  /**
   * Percent impervious is attached to the inherited lossParameter in the constructor, not to a
   * field of this class. Its value is reached through setPercentImpervious and
   * getPercentImperviousValue.
   */
  private static final hms.model.ModelParameter
          percentImpermeableParam = new hms.model.ModelParameter(LayeredGreenAmptParameter.PERCENT_IMPERVIOUS, new hms.ParameterValue(
                  0.0, 100.0, 2, hms.UnitDimension.NON_DIMENSIONAL, "%", "%"));
  /**
   * Filled in the static block in declaration order. The only search over it shown here is the
   * case-insensitive name match in createParameter.
   */
  private static final List<hms.model.Parameter<?>>
          parameterDefinitions = new ArrayList<hms.model.Parameter<?>>();

  static {
    parameterDefinitions.add(layer1InitialContentParam);
    parameterDefinitions.add(layer1SaturatedContentParam);
    parameterDefinitions.add(layer1FieldCapacityParam);
    parameterDefinitions.add(layer1WiltingPointParam);
    parameterDefinitions.add(layer1ThicknessParam);
    parameterDefinitions.add(layer2InitialContentParam);
    parameterDefinitions.add(layer2SaturatedContentParam);
    parameterDefinitions.add(layer2FieldCapacityParam);
    parameterDefinitions.add(layer2WiltingPointParam);
    parameterDefinitions.add(layer2ThicknessParam);
    parameterDefinitions.add(wettingFrontSuctionParam);
    parameterDefinitions.add(hydraulicConductivityParam);
    parameterDefinitions.add(maxSeepageParam);
    parameterDefinitions.add(maxPercolationParam);
    parameterDefinitions.add(minDryDurationParam);
    parameterDefinitions.add(percentImpermeableParam);
  }

  /**
   * Per-instance parameter models, fifteen in all. Percent impervious is not among them because it
   * lives in the inherited lossParameter.
   */
  private final hms.model.ModelParameter layer1InitialModel;
  private final hms.model.ModelParameter layer1SaturatedModel;
  private final hms.model.ModelParameter layer1FieldCapacityModel;
  private final hms.model.ModelParameter layer1WiltingModel;
  private final hms.model.ModelParameter layer1ThicknessModel;
  private final hms.model.ModelParameter layer2InitialModel;
  private final hms.model.ModelParameter layer2SaturatedModel;
  private final hms.model.ModelParameter layer2FieldCapacityModel;
  private final hms.model.ModelParameter layer2WiltingModel;
  private final hms.model.ModelParameter layer2ThicknessModel;
  private final hms.model.ModelParameter wettingFrontSuctionModel;
  private final hms.model.ModelParameter hydraulicConductivityModel;
  private final hms.model.ModelParameter maxSeepageModel;
  private final hms.model.ModelParameter maxPercolationModel;
  private final hms.model.ModelParameter minDryDurationModel;
  /**
   * Scale multipliers. Both constructors set them to 1.0, so derived values equal the raw
   * parameters until a scale-factor parameter is set. Field capacity, wilting point and thickness
   * have no scale factor.
   */
  private double hydraulicConductivityScale;
  private double wettingFrontSuctionScale;
  private double maxSeepageScale;
  private double maxPercolationScale;
  private double layer1InitialScale;
  private double layer1SaturatedScale;
  private double layer2InitialScale;
  private double layer2SaturatedScale;
  /**
   * Live state of the run. cumulativeInfiltration is the Green and Ampt depth, the two storages
   * are depths of water in each layer, and dryDuration counts time since the last step with rain.
   */
  private double cumulativeInfiltration;
  private double layer1Storage;
  private double layer2Storage;
  private double dryDuration;
  /**
   * Copies written by snapshot and put back by restoreState. They are separate from
   * savedLayer1StorageSnapshot and savedLayer2StorageSnapshot, which resetState fills for the
   * previous-rate and convergence checks.
   */
  private double savedLayer1Storage;
  private double savedLayer2Storage;
  private double savedCumulativeInfiltration;
  private double savedInitialMoisture;
  private double savedDryDuration;
  // State values read from the loss state block and applied by initializeState.
  private hms.ParameterValue cumulativeInfiltrationState;
  private hms.ParameterValue moistureContentState;
  private hms.ParameterValue layer1StorageState;
  private hms.ParameterValue layer2StorageState;
  private hms.ParameterValue dryDurationState;
  /**
   * Derived by update and reinitialize from the models and scale factors. Storages are content
   * times thickness; for example, 0.45 saturated content times 500 thickness gives 225 for
   * layer1SaturatedStorage.
   */
  private double scaledHydraulicConductivity;
  private double scaledWettingFrontSuction;
  private double initialMoistureContent;
  private double scaledLayer1SaturatedContent;
  private double layer1Thickness;
  private double layer1FieldStorage;
  private double layer1WiltingStorage;
  private double layer1SaturatedStorage;
  private double maxSeepageRate;
  private double layer2InitialContent;
  private double scaledLayer2SaturatedContent;
  private double layer2Thickness;
  private double layer2FieldStorage;
  private double layer2WiltingStorage;
  private double layer2SaturatedStorage;
  private double maxPercolationRate;
  /**
   * Sum of both saturated storages. It is the denominator in getSaturationFraction and the ceiling
   * in getOutputValue.
   */
  private double totalSaturatedStorage;
  /**
   * Set only in reinitialize, from the minimum dry duration. update leaves it unchanged.
   */
  private double dryDurationThreshold;
  /**
   * Storages captured by resetState. record evaluates the previous-step conductances at these
   * values, and isReady measures how far the live storages have moved from them.
   */
  private double savedLayer1StorageSnapshot;
  private double savedLayer2StorageSnapshot;
  /**
   * Per-step amounts. record writes them, checkLimit trims them when a layer overflows,
   * computeRate applies them to the storages and accumulateStep adds them to the totals.
   * redistributed is the layer-1 overflow that checkLimit last removed.
   */
  private double stepInfiltration;
  private double redistributed;
  private double stepSeepage;
  private double stepPercolation;
  /**
   * Running totals since the last clear. accumulateStep grows them, and prepareStep writes them to
   * the output series.
   */
  private double totalSeepage;
  private double totalPercolation;
  private double totalInfiltration;
  /**
   * Output series that their getters create on first use. Code that needs a series must go through
   * the getter rather than read the field, because the field may still be null.
   */
  private hms.model.data.SimulationTimeSeries upperStorageSeries;
  private hms.model.data.SimulationTimeSeries upperSaturationSeries;
  private hms.model.data.SimulationTimeSeries lowerStorageSeries;
  private hms.model.data.SimulationTimeSeries lowerSaturationSeries;
  private hms.model.data.SimulationTimeSeries seepageSeries;
  private hms.model.data.SimulationTimeSeries percolationSeries;

  /**
   * Creates a new GreenAmpt object for the associated context.
   *
   * @param context The context.
   */
  public LayeredGreenAmpt(Subbasin context) {
    super(context);
    // The value of subbasin.getTimeStep is passed as the precision of every model built below.
    int precision = subbasin.getTimeStep();
    wettingFrontSuctionModel = new hms.model.ModelParameter(wettingFrontSuctionParam);
    wettingFrontSuctionModel.setPrecision(precision);
    hydraulicConductivityModel = new hms.model.ModelParameter(hydraulicConductivityParam);
    hydraulicConductivityModel.setPrecision(precision);
    maxSeepageModel = new hms.model.ModelParameter(maxSeepageParam);
    maxSeepageModel.setPrecision(precision);
    maxPercolationModel = new hms.model.ModelParameter(maxPercolationParam);
    maxPercolationModel.setPrecision(precision);
    minDryDurationModel = new hms.model.ModelParameter(minDryDurationParam);
    minDryDurationModel.setPrecision(precision);
    // The minimum dry duration defaults to 12.0 only in this constructor. The copy constructor
    // takes the source's model instead.
    minDryDurationModel.setValue(new HecDouble(12.0, -1));
    layer1InitialModel = new hms.model.ModelParameter(layer1InitialContentParam);
    layer1InitialModel.setPrecision(precision);
    layer1SaturatedModel = new hms.model.ModelParameter(layer1SaturatedContentParam);
    layer1SaturatedModel.setPrecision(precision);
    layer1FieldCapacityModel = new hms.model.ModelParameter(layer1FieldCapacityParam);
    layer1FieldCapacityModel.setPrecision(precision);
    layer1WiltingModel = new hms.model.ModelParameter(layer1WiltingPointParam);
    layer1WiltingModel.setPrecision(precision);
    layer1ThicknessModel = new hms.model.ModelParameter(layer1ThicknessParam);
    layer1ThicknessModel.setPrecision(precision);
    layer2InitialModel = new hms.model.ModelParameter(layer2InitialContentParam);
    layer2InitialModel.setPrecision(precision);
    layer2SaturatedModel = new hms.model.ModelParameter(layer2SaturatedContentParam);
    layer2SaturatedModel.setPrecision(precision);
    layer2FieldCapacityModel = new hms.model.ModelParameter(layer2FieldCapacityParam);
    layer2FieldCapacityModel.setPrecision(precision);
    layer2WiltingModel = new hms.model.ModelParameter(layer2WiltingPointParam);
    layer2WiltingModel.setPrecision(precision);
    layer2ThicknessModel = new hms.model.ModelParameter(layer2ThicknessParam);
    layer2ThicknessModel.setPrecision(precision);
    // Percent impervious goes into the inherited lossParameter and starts at 0.0.
    lossParameter = new hms.model.ModelParameter(percentImpermeableParam);
    lossParameter.setPrecision(precision);

    lossParameter.setValue(new HecDouble(0.0, -1));
    // All eight scales start at 1.0, so until a scale-factor parameter arrives the scaled rates
    // and contents equal the parameter values.
    hydraulicConductivityScale = 1.0;
    wettingFrontSuctionScale = 1.0;
    maxSeepageScale = 1.0;
    maxPercolationScale = 1.0;
    layer1InitialScale = 1.0;
    layer1SaturatedScale = 1.0;
    layer2InitialScale = 1.0;
    layer2SaturatedScale = 1.0;
  }

  /**
   * Creates a new GreenAmpt object from the provided source and associated with
   * the specified subbasin.
   *
   * @param source  The source.
   * @param context The context.
   */
  public LayeredGreenAmpt(LayeredGreenAmpt source, Subbasin context) {
    super(source, context);
    // Each of the fifteen models is rebuilt from the source's model. The source's
    // percent-impervious value is handled by the super call, if at all.
    wettingFrontSuctionModel = new hms.model.ModelParameter(source.getWettingFrontSuctionModel());
    hydraulicConductivityModel = new hms.model.ModelParameter(source.getHydraulicConductivityModel());
    maxSeepageModel = new hms.model.ModelParameter(source.getMaxSeepageModel());
    maxPercolationModel = new hms.model.ModelParameter(source.getMaxPercolationModel());
    minDryDurationModel = new hms.model.ModelParameter(source.getMinDryDurationModel());
    layer1InitialModel = new hms.model.ModelParameter(source.getLayer1InitialModel());
    layer1SaturatedModel = new hms.model.ModelParameter(source.getLayer1SaturatedModel());
    layer1FieldCapacityModel = new hms.model.ModelParameter(source.getLayer1FieldCapacityModel());
    layer1WiltingModel = new hms.model.ModelParameter(source.getLayer1WiltingModel());
    layer1ThicknessModel = new hms.model.ModelParameter(source.getLayer1ThicknessModel());
    layer2InitialModel = new hms.model.ModelParameter(source.getLayer2InitialModel());
    layer2SaturatedModel = new hms.model.ModelParameter(source.getLayer2SaturatedModel());
    layer2FieldCapacityModel = new hms.model.ModelParameter(source.getLayer2FieldCapacityModel());
    layer2WiltingModel = new hms.model.ModelParameter(source.getLayer2WiltingModel());
    layer2ThicknessModel = new hms.model.ModelParameter(source.getLayer2ThicknessModel());
    // The scales start at 1.0 here instead of taking the source's values. copyFrom is the path
    // shown that carries scale factors from another instance.
    hydraulicConductivityScale = 1.0;
    wettingFrontSuctionScale = 1.0;
    maxSeepageScale = 1.0;
    maxPercolationScale = 1.0;
    layer1InitialScale = 1.0;
    layer1SaturatedScale = 1.0;
    layer2InitialScale = 1.0;
    layer2SaturatedScale = 1.0;
  }

  /**
   * Intentionally empty. The layer state is set by setSimulating, and the totals are zeroed by
   * clear.
   */
  @Override
  public void reset() {
  }

  /**
   * Gets the methodType attribute of the GreenAmpt object
   *
   * @return The methodType value
   */
  @Override
  public LossMethod getLossRateType() {
    return LossMethod.LAYERED_GREEN_AMPT;
  }

  /**
   * Gets the layer1InitialModel attribute of the GreenAmpt object
   *
   * @return The layer1InitialModel value
   */
  private hms.model.ModelParameter getLayer1InitialModel() {
    // The private model getters give the constructors, validate, printDetails and the parameter
    // lists one access point for each model.
    return layer1InitialModel;
  }

  /**
   * Gets the layer1SaturatedModel attribute of the GreenAmpt object
   *
   * @return The layer1SaturatedModel value
   */
  private hms.model.ModelParameter getLayer1SaturatedModel() {
    return layer1SaturatedModel;
  }

  /**
   * Gets the layer1FieldCapacityModel attribute of the GreenAmpt object
   *
   * @return The layer1FieldCapacityModel value
   */
  private hms.model.ModelParameter getLayer1FieldCapacityModel() {
    return layer1FieldCapacityModel;
  }

  /**
   * Gets the layer1WiltingModel attribute of the GreenAmpt object
   *
   * @return The layer1WiltingModel value
   */
  private hms.model.ModelParameter getLayer1WiltingModel() {
    return layer1WiltingModel;
  }

  /**
   * Gets the layer1ThicknessModel attribute of the GreenAmpt object
   *
   * @return The layer1ThicknessModel value
   */
  private hms.model.ModelParameter getLayer1ThicknessModel() {
    return layer1ThicknessModel;
  }

  /**
   * Gets the layer2InitialModel attribute of the GreenAmpt object
   *
   * @return The layer2InitialModel value
   */
  private hms.model.ModelParameter getLayer2InitialModel() {
    return layer2InitialModel;
  }

  /**
   * Gets the layer2SaturatedModel attribute of the GreenAmpt object
   *
   * @return The layer2SaturatedModel value
   */
  private hms.model.ModelParameter getLayer2SaturatedModel() {
    return layer2SaturatedModel;
  }

  /**
   * Gets the layer2FieldCapacityModel attribute of the GreenAmpt object
   *
   * @return The layer2FieldCapacityModel value
   */
  private hms.model.ModelParameter getLayer2FieldCapacityModel() {
    return layer2FieldCapacityModel;
  }

  /**
   * Gets the layer2WiltingModel attribute of the GreenAmpt object
   *
   * @return The layer2WiltingModel value
   */
  private hms.model.ModelParameter getLayer2WiltingModel() {
    return layer2WiltingModel;
  }

  /**
   * Gets the layer2ThicknessModel attribute of the GreenAmpt object
   *
   * @return The layer2ThicknessModel value
   */
  private hms.model.ModelParameter getLayer2ThicknessModel() {
    return layer2ThicknessModel;
  }

  /**
   * Gets the hydraulicConductivityModel attribute of the GreenAmpt object
   *
   * @return The hydraulicConductivityModel value
   */
  private hms.model.ModelParameter getHydraulicConductivityModel() {
    return hydraulicConductivityModel;
  }

  /**
   * Gets the wettingFrontSuctionModel attribute of the GreenAmpt object
   *
   * @return The wettingFrontSuctionModel value
   */
  private hms.model.ModelParameter getWettingFrontSuctionModel() {
    return wettingFrontSuctionModel;
  }

  /**
   * Gets the maxSeepageModel attribute of the GreenAmpt object
   *
   * @return The maxSeepageModel value
   */
  private hms.model.ModelParameter getMaxSeepageModel() {
    return maxSeepageModel;
  }

  /**
   * Gets the maxPercolationModel attribute of the GreenAmpt object
   *
   * @return The maxPercolationModel value
   */
  private hms.model.ModelParameter getMaxPercolationModel() {
    return maxPercolationModel;
  }

  /**
   * Gets the minDryDurationModel attribute of the GreenAmpt object
   *
   * @return The minDryDurationModel value
   */
  private hms.model.ModelParameter getMinDryDurationModel() {
    return minDryDurationModel;
  }

  /**
   * Sets the precision attribute of the GreenAmpt object
   *
   * @param precision The new precision value
   */
  @Override
  public synchronized void setPercentIndex(int precision) {
    // The five state values exist only after readParameters has read a block for this method type,
    // so each one is checked for null before its precision is set.
    if (cumulativeInfiltrationState != null)
      cumulativeInfiltrationState.setPrecision(precision);
    if (moistureContentState != null)
      moistureContentState.setPrecision(precision);
    if (layer1StorageState != null)
      layer1StorageState.setPrecision(precision);
    if (layer2StorageState != null)
      layer2StorageState.setPrecision(precision);
    if (dryDurationState != null)
      dryDurationState.setPrecision(precision);
    // Every model gets the new precision, and then the super call handles the inherited parameters
    // last.
    getLayer1InitialModel().setPrecision(precision);
    getLayer1FieldCapacityModel().setPrecision(precision);
    getLayer1WiltingModel().setPrecision(precision);
    getLayer1SaturatedModel().setPrecision(precision);
    getLayer1ThicknessModel().setPrecision(precision);
    getLayer2InitialModel().setPrecision(precision);
    getLayer2FieldCapacityModel().setPrecision(precision);
    getLayer2WiltingModel().setPrecision(precision);
    getLayer2SaturatedModel().setPrecision(precision);
    getLayer2ThicknessModel().setPrecision(precision);
    getWettingFrontSuctionModel().setPrecision(precision);
    getHydraulicConductivityModel().setPrecision(precision);
    getMaxPercolationModel().setPrecision(precision);
    getMaxSeepageModel().setPrecision(precision);
    getMinDryDurationModel().setPrecision(precision);
    super.setPercentIndex(precision);
  }

  /**
   * Gets the layer1InitialValue attribute of the GreenAmpt object
   *
   * @return The layer1InitialValue value
   */
  public hms.ParameterValue getLayer1InitialValue() {
    // Each public value getter holds the inherited lock while it builds a new ParameterValue from
    // the model's current value. Callers therefore get their own object, and a read cannot
    // interleave with other code that holds the same lock.
    lock.lock();
    try {
      return new hms.ParameterValue(getLayer1InitialModel().getValue());
    } finally {
      lock.unlock();
    }
  }

  /**
   * Gets the layer1SaturatedValue attribute of the GreenAmpt object
   *
   * @return The layer1SaturatedValue value
   */
  public hms.ParameterValue getLayer1SaturatedValue() {
    lock.lock();
    try {
      return new hms.ParameterValue(getLayer1SaturatedModel().getValue());
    } finally {
      lock.unlock();
    }
  }

  /**
   * Gets the layer1FieldCapacityValue attribute of the GreenAmpt object
   *
   * @return The layer1FieldCapacityValue value
   */
  public hms.ParameterValue getLayer1FieldCapacityValue() {
    lock.lock();
    try {
      return new hms.ParameterValue(getLayer1FieldCapacityModel().getValue());
    } finally {
      lock.unlock();
    }
  }

  /**
   * Gets the layer1WiltingValue attribute of the GreenAmpt object
   *
   * @return The layer1WiltingValue value
   */
  public hms.ParameterValue getLayer1WiltingValue() {
    lock.lock();
    try {
      return new hms.ParameterValue(getLayer1WiltingModel().getValue());
    } finally {
      lock.unlock();
    }
  }

  /**
   * Gets the layer1ThicknessValue attribute of the GreenAmpt object
   *
   * @return The layer1ThicknessValue value
   */
  public hms.ParameterValue getLayer1ThicknessValue() {
    lock.lock();
    try {
      return new hms.ParameterValue(getLayer1ThicknessModel().getValue());
    } finally {
      lock.unlock();
    }
  }

  /**
   * Gets the layer2InitialValue attribute of the GreenAmpt object
   *
   * @return The layer2InitialValue value
   */
  public hms.ParameterValue getLayer2InitialValue() {
    lock.lock();
    try {
      return new hms.ParameterValue(getLayer2InitialModel().getValue());
    } finally {
      lock.unlock();
    }
  }

  /**
   * Gets the layer2SaturatedValue attribute of the GreenAmpt object
   *
   * @return The layer2SaturatedValue value
   */
  public hms.ParameterValue getLayer2SaturatedValue() {
    lock.lock();
    try {
      return new hms.ParameterValue(getLayer2SaturatedModel().getValue());
    } finally {
      lock.unlock();
    }
  }

  /**
   * Gets the layer2FieldCapacityValue attribute of the GreenAmpt object
   *
   * @return The layer2FieldCapacityValue value
   */
  public hms.ParameterValue getLayer2FieldCapacityValue() {
    lock.lock();
    try {
      return new hms.ParameterValue(getLayer2FieldCapacityModel().getValue());
    } finally {
      lock.unlock();
    }
  }

  /**
   * Gets the layer2WiltingValue attribute of the GreenAmpt object
   *
   * @return The layer2WiltingValue value
   */
  public hms.ParameterValue getLayer2WiltingValue() {
    lock.lock();
    try {
      return new hms.ParameterValue(getLayer2WiltingModel().getValue());
    } finally {
      lock.unlock();
    }
  }

  /**
   * Gets the layer2ThicknessValue attribute of the GreenAmpt object
   *
   * @return The layer2ThicknessValue value
   */
  public hms.ParameterValue getLayer2ThicknessValue() {
    lock.lock();
    try {
      return new hms.ParameterValue(getLayer2ThicknessModel().getValue());
    } finally {
      lock.unlock();
    }
  }

  /**
   * Gets the wettingFrontSuctionValue attribute of the GreenAmpt object
   *
   * @return The wettingFrontSuctionValue value
   */
  public hms.ParameterValue getWettingFrontSuctionValue() {
    lock.lock();
    try {
      return new hms.ParameterValue(getWettingFrontSuctionModel().getValue());
    } finally {
      lock.unlock();
    }
  }

  /**
   * Gets the hydraulicConductivityValue attribute of the GreenAmpt object
   *
   * @return The hydraulicConductivityValue value
   */
  public hms.ParameterValue getHydraulicConductivityValue() {
    lock.lock();
    try {
      return new hms.ParameterValue(getHydraulicConductivityModel().getValue());
    } finally {
      lock.unlock();
    }
  }

  /**
   * Gets the maxSeepageValue attribute of the GreenAmpt object
   *
   * @return The maxSeepageValue value
   */
  public hms.ParameterValue getMaxSeepageValue() {
    lock.lock();
    try {
      return new hms.ParameterValue(getMaxSeepageModel().getValue());
    } finally {
      lock.unlock();
    }
  }

  /**
   * Gets the maxPercolationValue attribute of the GreenAmpt object
   *
   * @return The maxPercolationValue value
   */
  public hms.ParameterValue getMaxPercolationValue() {
    lock.lock();
    try {
      return new hms.ParameterValue(getMaxPercolationModel().getValue());
    } finally {
      lock.unlock();
    }
  }

  /**
   * Gets the minDryDurationValue attribute of the GreenAmpt object
   *
   * @return The minDryDurationValue value
   */
  public hms.ParameterValue getMinDryDurationValue() {
    lock.lock();
    try {
      return new hms.ParameterValue(getMinDryDurationModel().getValue());
    } finally {
      lock.unlock();
    }
  }

  /**
   * Parses the hydraulicConductivity attribute of the GreenAmpt object
   *
   * @param value The new hydraulicConductivity value
   */
  public int parseHydraulicConductivity(String value) {
    // Each parse and set pair passes the text or HecDouble straight to the inherited
    // applyParameterText or applyParameterValue and returns that method's integer result
    // unchanged.
    return applyParameterText(getHydraulicConductivityModel(), value);
  }

  /**
   * Sets the hydraulicConductivity attribute of the GreenAmpt object
   *
   * @param value The new hydraulicConductivity value
   */
  public int setHydraulicConductivity(HecDouble value) {
    return applyParameterValue(getHydraulicConductivityModel(), value);
  }

  /**
   * Parses the wettingFrontSuction attribute of the GreenAmpt object
   *
   * @param value The new wettingFrontSuction value
   */
  public int parseWettingFrontSuction(String value) {
    return applyParameterText(getWettingFrontSuctionModel(), value);
  }

  /**
   * Sets the wettingFrontSuction attribute of the GreenAmpt object
   *
   * @param value The new wettingFrontSuction value
   */
  public int setWettingFrontSuction(HecDouble value) {
    return applyParameterValue(getWettingFrontSuctionModel(), value);
  }

  /**
   * Parses the maxPercolation attribute of the GreenAmpt object
   *
   * @param value The new maxPercolation value
   */
  public int parseMaxPercolation(String value) {
    return applyParameterText(getMaxPercolationModel(), value);
  }

  /**
   * Sets the maxPercolation attribute of the GreenAmpt object
   *
   * @param value The new maxPercolation value
   */
  public int setMaxPercolation(HecDouble value) {
    return applyParameterValue(getMaxPercolationModel(), value);
  }

  /**
   * Parses the maxSeepage attribute of the GreenAmpt object
   *
   * @param value The new maxSeepage value
   */
  public int parseMaxSeepage(String value) {
    return applyParameterText(getMaxSeepageModel(), value);
  }

  /**
   * Sets the maxSeepage attribute of the GreenAmpt object
   *
   * @param value The new maxSeepage value
   */
  public int setMaxSeepage(HecDouble value) {
    return applyParameterValue(getMaxSeepageModel(), value);
  }

  /**
   * Parses the minDryDuration attribute of the GreenAmpt object
   *
   * @param value The new minDryDuration value
   */
  public int parseMinDryDuration(String value) {
    return applyParameterText(getMinDryDurationModel(), value);
  }

  /**
   * Sets the minDryDuration attribute of the GreenAmpt object
   *
   * @param value The new minDryDuration value
   */
  public int setMinDryDuration(HecDouble value) {
    return applyParameterValue(getMinDryDurationModel(), value);
  }

  /**
   * Parses the layer1InitialContent attribute of the GreenAmpt object
   *
   * @param value The new layer1InitialContent value
   */
  public int parseLayer1InitialContent(String value) {
    return applyParameterText(getLayer1InitialModel(), value);
  }

  /**
   * Sets the layer1InitialContent attribute of the GreenAmpt object
   *
   * @param value The new layer1InitialContent value
   */
  public int setLayer1InitialContent(HecDouble value) {
    return applyParameterValue(getLayer1InitialModel(), value);
  }

  /**
   * Parses the layer1SaturatedContent attribute of the GreenAmpt object
   *
   * @param value The new layer1SaturatedContent value
   */
  public int parseLayer1SaturatedContent(String value) {
    return applyParameterText(getLayer1SaturatedModel(), value);
  }

  /**
   * Sets the layer1SaturatedContent attribute of the GreenAmpt object
   *
   * @param value The new layer1SaturatedContent value
   */
  public int setLayer1SaturatedContent(HecDouble value) {
    return applyParameterValue(getLayer1SaturatedModel(), value);
  }

  /**
   * Parses the layer1FieldCapacity attribute of the GreenAmpt object
   *
   * @param value The new layer1FieldCapacity value
   */
  public int parseLayer1FieldCapacity(String value) {
    return applyParameterText(getLayer1FieldCapacityModel(), value);
  }

  /**
   * Sets the layer1FieldCapacity attribute of the GreenAmpt object
   *
   * @param value The new layer1FieldCapacity value
   */
  public int setLayer1FieldCapacity(HecDouble value) {
    return applyParameterValue(getLayer1FieldCapacityModel(), value);
  }

  /**
   * Parses the layer1Wilting attribute of the GreenAmpt object
   *
   * @param value The new layer1Wilting value
   */
  public int parseLayer1Wilting(String value) {
    return applyParameterText(getLayer1WiltingModel(), value);
  }

  /**
   * Sets the layer1Wilting attribute of the GreenAmpt object
   *
   * @param value The new layer1Wilting value
   */
  public int setLayer1Wilting(HecDouble value) {
    return applyParameterValue(getLayer1WiltingModel(), value);
  }

  /**
   * Parses the layer1Thickness attribute of the GreenAmpt object
   *
   * @param value The new layer1Thickness value
   */
  public int parseLayer1Thickness(String value) {
    return applyParameterText(getLayer1ThicknessModel(), value);
  }

  /**
   * Sets the layer1Thickness attribute of the GreenAmpt object
   *
   * @param value The new layer1Thickness value
   */
  public int setLayer1Thickness(HecDouble value) {
    return applyParameterValue(getLayer1ThicknessModel(), value);
  }

  /**
   * Sets the layer2InitialContent attribute of the GreenAmpt object
   *
   * @param value The new layer2InitialContent value
   */
  public int setLayer2InitialContent(HecDouble value) {
    return applyParameterValue(getLayer2InitialModel(), value);
  }

  /**
   * Parses the layer2InitialContent attribute of the GreenAmpt object
   *
   * @param value The new layer2InitialContent value
   */
  public int parseLayer2InitialContent(String value) {
    return applyParameterText(getLayer2InitialModel(), value);
  }

  /**
   * Sets the layer2SaturatedContent attribute of the GreenAmpt object
   *
   * @param value The new layer2SaturatedContent value
   */
  public int setLayer2SaturatedContent(HecDouble value) {
    return applyParameterValue(getLayer2SaturatedModel(), value);
  }

  /**
   * Parses the layer2SaturatedContent attribute of the GreenAmpt object
   *
   * @param value The new layer2SaturatedContent value
   */
  public int parseLayer2SaturatedContent(String value) {
    return applyParameterText(getLayer2SaturatedModel(), value);
  }

  /**
   * Sets the layer2FieldCapacity attribute of the GreenAmpt object
   *
   * @param value The new layer2FieldCapacity value
   */
  public int setLayer2FieldCapacity(HecDouble value) {
    return applyParameterValue(getLayer2FieldCapacityModel(), value);
  }

  /**
   * Parses the layer2FieldCapacity attribute of the GreenAmpt object
   *
   * @param value The new layer2FieldCapacity value
   */
  public int parseLayer2FieldCapacity(String value) {
    return applyParameterText(getLayer2FieldCapacityModel(), value);
  }

  /**
   * Sets the layer2Wilting attribute of the GreenAmpt object
   *
   * @param value The new layer2Wilting value
   */
  public int setLayer2Wilting(HecDouble value) {
    return applyParameterValue(getLayer2WiltingModel(), value);
  }

  /**
   * Parses the layer2Wilting attribute of the GreenAmpt object
   *
   * @param value The new layer2Wilting value
   */
  public int parseLayer2Wilting(String value) {
    return applyParameterText(getLayer2WiltingModel(), value);
  }

  /**
   * Sets the layer2Thickness attribute of the GreenAmpt object
   *
   * @param value The new layer2Thickness value
   */
  public int setLayer2Thickness(HecDouble value) {
    return applyParameterValue(getLayer2ThicknessModel(), value);
  }

  /**
   * Parses the layer2Thickness attribute of the GreenAmpt object
   *
   * @param value The new layer2Thickness value
   */
  public int parseLayer2Thickness(String value) {
    return applyParameterText(getLayer2ThicknessModel(), value);
  }


  /**
   * Gets the parameterOwner attribute of the GreenAmpt object
   *
   * @return The parameterOwner value
   */
  @Override
  public hms.model.ParameterOwner transform(hms.model.ModelParameter parameter) {
    // Returns this instance only when the parameter has the same model type and its descriptor is
    // a LayeredGreenAmptParameter. In every other case it returns null.
    LayeredGreenAmpt owner = null;
    if ((getModelType() == parameter.getModelType()) &&
            (parameter.getDescriptor() instanceof LayeredGreenAmptParameter)) {
      owner = this;
    }
    return owner;
  }


  /**
   * Gets the availableWater attribute of the LayeredGreenAmpt object
   *
   * @return The availableWater value
   */
  @Override
  public double getStorageValue() {
    // Water held above the wilting point in both layers combined. For example, storages 120 and 80
    // with wilting storages 30 and 40 give 200 − 70 = 130.
    return (layer1Storage + layer2Storage) - (layer1WiltingStorage + layer2WiltingStorage);
  }

  /**
   * Gets the maxAvailableWater attribute of the LayeredGreenAmpt object
   *
   * @return The maxAvailableWater value
   */
  @Override
  public double getOutputValue() {
    // The most water the layers can hold above the wilting point: total saturated storage minus
    // both wilting storages.
    return totalSaturatedStorage - (layer1WiltingStorage + layer2WiltingStorage);
  }

  /**
   * Gets the fieldAvailableWater attribute of the LayeredGreenAmpt object
   *
   * @return The fieldAvailableWater value
   */
  @Override
  public double getSurfaceValue() {
    // Water held between the wilting point and field capacity across both layers, computed from
    // the storages that update derives.
    return (layer1FieldStorage + layer2FieldStorage) - (layer1WiltingStorage + layer2WiltingStorage);
  }


  /** The water above layer 1 saturation that checkLimit redistributes back to the surface. */
  @Override
  public double getNextTimeStep() {
    return redistributed;
  }

  @Override
  public int computeRate(double stepSize, double baseflow) {
    // Layer 1 gains the step infiltration and loses the step seepage, and layer 2 gains that
    // seepage and loses the step percolation. Both use the amounts record left, after any trimming
    // by checkLimit.
    layer1Storage = layer1Storage +
            (stepInfiltration - stepSeepage);
    layer2Storage = layer2Storage +
            (stepSeepage - stepPercolation);
    // After a dry spell longer than the threshold, the Green and Ampt starting moisture is reset
    // from layer 1's content. For example, storage 100 in a layer 500 thick gives 0.2.
    if (dryDuration > dryDurationThreshold) {
      initialMoistureContent = layer1Storage / layer1Thickness;
    }
    return 0;
  }

  /**
   * Gets the storageLimit attribute of the LayeredGreenAmpt object
   *
   * @return The storageLimit value
   */
  private double getStorageLimit(int layer) {
    // Each limit sits a hair below saturation, at 1E-6 of the thickness. For example, 225 − 1E-6 ×
    // 500 = 224.9995. Any layer other than 1 or 2 gets 0.0.
    if (layer == 1) {
      return layer1SaturatedStorage - 1E-6 * layer1Thickness;
    } else if (layer == 2) {
      return layer2SaturatedStorage - 1E-6 * layer2Thickness;
    }
    return 0.0;
  }

  /**
   * Gets the upperConductance attribute of the LayeredGreenAmpt object
   *
   * @return The upperConductance value
   */
  private double getUpperConductance() {
    double conductance = 0.0;
    // Conductance has three tiers. Above the limit it is the full seepage rate. Between field
    // capacity and the limit it scales linearly. At or below field capacity it is zero. For
    // example, saturated 300, field 200, storage 250 and rate 10 give deficit 50, range 100 and
    // conductance 10 × 0.5 = 5.
    if (layer1Storage > this.getStorageLimit(1)) {                 //FullSoilStorage
      conductance = maxSeepageRate;
    } else if (layer1Storage > layer1FieldStorage) {
      double deficit = layer1SaturatedStorage - layer1Storage;
      double range = layer1SaturatedStorage - layer1FieldStorage;
      conductance = Math.max(maxSeepageRate * (1.0 - (deficit / range)), 0.0);
    }
    return conductance;
  }

  /**
   * Gets the lowerConductance attribute of the LayeredGreenAmpt object
   *
   * @return The lowerConductance value
   */
  private double getLowerConductance() {
    double conductance = 0.0;
    // The same three tiers as the upper conductance, applied to layer 2 with the maximum
    // percolation rate.
    if (layer2Storage > this.getStorageLimit(2)) {                 //FullSoilStorage
      conductance = maxPercolationRate;
    } else if (layer2Storage > layer2FieldStorage) {
      double deficit = layer2SaturatedStorage - layer2Storage;
      double range = layer2SaturatedStorage - layer2FieldStorage;
      conductance = Math.max(maxPercolationRate * (1.0 - (deficit / range)), 0.0);
    }
    return conductance;
  }

  /**
   * Gets the lastUpperConductance attribute of the LayeredGreenAmpt object
   *
   * @return The lastUpperConductance value
   */
  private double getPreviousUpperConductance() {
    double conductance = 0.0;
    double tempstore;
    // The same tiers as getUpperConductance, evaluated at the layer-1 storage that resetState
    // captured. This gives the rate at the start of the step for the trapezoid average in record.
    tempstore = savedLayer1StorageSnapshot;
    if (tempstore > this.getStorageLimit(1)) {                 //FullSoilStorage
      conductance = maxSeepageRate;
    } else if (tempstore > layer1FieldStorage) {
      double deficit = layer1SaturatedStorage - tempstore;
      double range = layer1SaturatedStorage - layer1FieldStorage;
      conductance = Math.max(maxSeepageRate * (1.0 - (deficit / range)), 0.0);
    }
    return conductance;
  }

  /**
   * Gets the lastLowerConductance attribute of the LayeredGreenAmpt object
   *
   * @return The lastLowerConductance value
   */
  private double getPreviousLowerConductance() {
    double conductance = 0.0;
    double tempstore;
    // The layer-2 counterpart, evaluated at the storage that resetState captured, with the
    // percolation rate.
    tempstore = savedLayer2StorageSnapshot;
    if (tempstore > this.getStorageLimit(2)) {                 //FullSoilStorage
      conductance = maxPercolationRate;
    } else if (tempstore > layer2FieldStorage) {
      double deficit = layer2SaturatedStorage - tempstore;
      double range = layer2SaturatedStorage - layer2FieldStorage;
      conductance = Math.max(maxPercolationRate * (1.0 - (deficit / range)), 0.0);
    }
    return conductance;
  }

  /**
   * Computes the step infiltration, seepage and percolation by averaging the
   * current rates with the rates at the previous storage snapshot.
   */
  @Override
  public int record(LocalDateTime when, double stepSize, double stepPrecip) {
    // Dry branch. Because of the negated comparison, a NaN precipitation also lands here along
    // with zero and negative values.
    if (!(stepPrecip > 0.0)) {
      dryDuration += stepSize;
      // Once the dry time passes the threshold, the cumulative depth drops to zero. The next rain
      // then starts from the floored depth and a high Green and Ampt rate.
      if (dryDuration > dryDurationThreshold) {
        cumulativeInfiltration = 0.0;
      }
      stepInfiltration = 0.0;

      double dynamicMaxSeepageRate = getUpperConductance();
      double dynamicMaxPercolationRate = getLowerConductance();

      // When layer 2 is at its limit, seepage into it is held to what percolation drains. Layer 2
      // therefore cannot take in more than it lets out.
      if ((layer2Storage > this.getStorageLimit(2)) &&
              (dynamicMaxSeepageRate > dynamicMaxPercolationRate)) {
        dynamicMaxSeepageRate = dynamicMaxPercolationRate;
      }
      double lastMaxSeepageRate = getPreviousUpperConductance();
      double lastMaxPercolationRate = getPreviousLowerConductance();
      // The same cap as above, applied to the start-of-step rates computed at the snapshot
      // storages.
      if ((savedLayer2StorageSnapshot > this.getStorageLimit(2)) &&
              (lastMaxSeepageRate > lastMaxPercolationRate)) {
        lastMaxSeepageRate = lastMaxPercolationRate;
      }
      // Trapezoid rule: the average of the end-of-step and start-of-step rates, times stepSize.
      // For example, rates 5 and 3 over step 2 give 0.5 × 2 × 8 = 8.
      stepSeepage = (.5) * stepSize * (dynamicMaxSeepageRate + lastMaxSeepageRate);
      stepPercolation = (.5) * stepSize * (dynamicMaxPercolationRate + lastMaxPercolationRate);
    } else
    {
      // Wet branch. It computes infiltration from the Green and Ampt rate and seepage and
      // percolation from the same trapezoid average as the dry branch.
      double dynamicHydrolicConductivity = 0.0;
      double dynamicMoistureDeficit =
              scaledLayer1SaturatedContent - initialMoistureContent;
      double dynamicCumulativeInfiltration = cumulativeInfiltration;
      double dynamicMaxSeepageRate = 0.0;
      double dynamicMaxPercolationRate = 0.0;
      // Any rain clears the dry count, so the threshold tests in this method and in computeRate
      // only fire after an unbroken run of dry steps.
      dryDuration = 0.0;

      // A floor on the depth keeps the deficit divided by depth finite. With a zero depth, K 2,
      // suction 100 and deficit 0.2, the rate is 2 × (1 + 20/0.001) = 40002, and it is later
      // capped by stepPrecip.
      if (dynamicCumulativeInfiltration < 1E-3) {
        dynamicCumulativeInfiltration = 1E-3;
      }
      // The Green and Ampt rate. For example, K 2, suction 100, deficit 0.2 and depth 10 give 2 ×
      // (1 + 100 × 0.2 / 10) = 6.
      dynamicHydrolicConductivity = scaledHydraulicConductivity *
              (1.0 + scaledWettingFrontSuction *
                      dynamicMoistureDeficit / dynamicCumulativeInfiltration);
      dynamicMaxSeepageRate = this.getUpperConductance();
      dynamicMaxPercolationRate = this.getLowerConductance();
      if ((layer2Storage > this.getStorageLimit(2)) &&
              (dynamicMaxSeepageRate > dynamicMaxPercolationRate)) {
        dynamicMaxSeepageRate = dynamicMaxPercolationRate;
      }
      // When layer 1 is full, infiltration cannot exceed what seeps out of it, after the layer-2
      // cap has already lowered the seepage rate.
      if ((layer1Storage > this.getStorageLimit(1)) &&
              (dynamicHydrolicConductivity > dynamicMaxSeepageRate)) {
        dynamicHydrolicConductivity = dynamicMaxSeepageRate;
      }

      // The other end of the average uses the depth plus the infiltration left in stepInfiltration
      // by the previous call. That value is the previous pass's amount, before it is overwritten
      // below.
      double lastCumulativeInfiltration =
              dynamicCumulativeInfiltration + stepInfiltration;
      double lastHydraulicConductivity = scaledHydraulicConductivity *
              (1.0 + scaledWettingFrontSuction *
                      dynamicMoistureDeficit / lastCumulativeInfiltration);
      double lastMaxSeepageRate = this.getPreviousUpperConductance();
      double lastMaxPercolationRate = this.getPreviousLowerConductance();
      if ((savedLayer2StorageSnapshot > this.getStorageLimit(2)) &&
              (lastMaxSeepageRate > lastMaxPercolationRate)) {
        lastMaxSeepageRate = lastMaxPercolationRate;
      }
      if ((savedLayer1StorageSnapshot > this.getStorageLimit(1)) &&
              (lastHydraulicConductivity > lastMaxSeepageRate)) {
        lastHydraulicConductivity = lastMaxSeepageRate;
      }
      // Infiltration never exceeds the rain of the step. For example, an averaged rate of 6 over
      // step 1 with 4 of rain gives 4.
      stepInfiltration = Math.min(stepPrecip,
              (.5) * stepSize * (dynamicHydrolicConductivity + lastHydraulicConductivity));
      // The cumulative depth grows here, and checkLimit takes back any part of the step's
      // infiltration that overflows layer 1.
      cumulativeInfiltration = cumulativeInfiltration + stepInfiltration;
      stepSeepage = (.5) * stepSize * (dynamicMaxSeepageRate + lastMaxSeepageRate);
      stepPercolation = (.5) * stepSize * (dynamicMaxPercolationRate + lastMaxPercolationRate);
    }
    return 0;
  }


  /** The water that infiltrated in the step just recorded, which the surface takes off the rain. */
  @Override
  public double getLoss() {
    return stepInfiltration;
  }

  @Override
  public int checkLimit(double precipIfAnyForRedistribution) {
    // Cleared on each call, so getNextTimeStep reports only this call's overflow.
    redistributed = 0.0;
    // Layer-2 overflow is pushed back up into layer 1 and taken off the step seepage. For example,
    // storage 110 against saturated 100 moves 10 up.
    if (layer2Storage > layer2SaturatedStorage) {
      double swap = layer2Storage - layer2SaturatedStorage;
      layer2Storage = layer2Storage - swap;
      stepSeepage = stepSeepage - swap;
      layer1Storage = layer1Storage + swap;
    }
    // Layer-1 overflow, which may include water just pushed up from layer 2, is taken off the step
    // and cumulative infiltration. For example, 230 against 225 gives 5.
    if (layer1Storage > layer1SaturatedStorage) {
      redistributed = layer1Storage - layer1SaturatedStorage;
      layer1Storage = layer1Storage - redistributed;
      stepInfiltration = stepInfiltration - redistributed;
      cumulativeInfiltration = cumulativeInfiltration - redistributed;
    }
    return 0;
  }


  /**
   * Gets the saturationFraction attribute of the LayeredGreenAmpt object
   *
   * @return The saturationFraction value
   */
  @Override
  public double getSaturationFraction() {
    // Combined storage over combined saturated storage. For example, 150 + 90 over 225 + 175 gives
    // 0.6.
    return (layer1Storage + layer2Storage) / totalSaturatedStorage;
  }

  /**
   * Gets the layerSaturation attribute of the LayeredGreenAmpt object
   *
   * @param layer Layer number to access data
   * @return The layerSaturation value
   */
  @Override
  public double getLayerSaturation(int layer) {
    // Each layer's storage over its saturated storage. Any layer number other than 1 or 2 throws
    // IllegalArgumentException.
    if (layer == 1) {
      return (layer1Storage / layer1SaturatedStorage);
    } else if (layer == 2) {
      return (layer2Storage / layer2SaturatedStorage);
    } else {
      throw new IllegalArgumentException("Invalid layer number: " + layer);
    }
  }


  /**
   * Gets the layerStorage attribute of the LayeredGreenAmpt object
   *
   * @param layer - Layer number to access data
   * @return The layerStorage value
   */
  @Override
  public double getLayerStorage(int layer) {
    // Returns the live storage of the chosen layer, with the same layer-number rule as
    // getLayerSaturation.
    if (layer == 1) {
      return layer1Storage;
    } else if (layer == 2) {
      return layer2Storage;
    } else {
      throw new IllegalArgumentException("Invalid layer number: " + layer);
    }
  }


  /**
   * Gets the seepage attribute of the LayeredGreenAmpt object
   *
   * @return The seepage value
   */
  @Override
  public double getSeepage() {
    // These return totals since the last clear, not the amount of the last step.
    return totalSeepage;
  }

  /**
   * Gets the percolation attribute of the LayeredGreenAmpt object
   *
   * @return The percolation value
   */
  @Override
  public double getPercolation() {
    return totalPercolation;
  }

  @Override
  public void clear() {
    // Only the totals are zeroed. Storages, the cumulative depth and the step amounts keep their
    // values.
    totalInfiltration = 0.0;
    totalSeepage = 0.0;
    totalPercolation = 0.0;
  }

  @Override
  public void accumulateStep() {
    // Adds the step amounts as they stand, after any trimming by checkLimit.
    totalInfiltration = totalInfiltration + stepInfiltration;
    totalSeepage = totalSeepage + stepSeepage;
    totalPercolation = totalPercolation + stepPercolation;
  }


  @Override
  public void prepareStep(TimeStep interval) {
    // Totals and storages go in with setValueAfter, while onTimeStep writes storages and
    // saturations with setValue.
    getInfiltrationSeries().setValueAfter(interval, totalInfiltration);
    getSeepageSeries().setValueAfter(interval, totalSeepage);
    getPercolationSeries().setValueAfter(interval, totalPercolation);
    getUpperStorageSeries().setValueAfter(interval, layer1Storage);
    getUpperSaturationSeries().setValueAfter(interval, layer1Storage / layer1SaturatedStorage);
    getLowerStorageSeries().setValueAfter(interval, layer2Storage);
    getLowerSaturationSeries().setValueAfter(interval, layer2Storage / layer2SaturatedStorage);
  }


  @Override
  public int computeStep() {
    // The super result is kept and returned after the layer series have been given their output
    // units.
    int error = super.computeStep();

    // the layers' series take the output units as the loss series do (HydrologyEvent.computeStep)
    int precision = subbasin.getUnitSystem();
    getUpperStorageSeries().applyOutputUnitSystem(precision);
    getUpperSaturationSeries().applyOutputUnitSystem(precision);
    getLowerStorageSeries().applyOutputUnitSystem(precision);
    getLowerSaturationSeries().applyOutputUnitSystem(precision);
    getSeepageSeries().applyOutputUnitSystem(precision);
    getPercolationSeries().applyOutputUnitSystem(precision);

    return error;
  }

  /**
   * Sets the dssPaths attribute of the LayeredGreenAmpt object
   */
  @Override
  public void setTimeSeriesNames(String project, String element, String run) {
    super.setTimeSeriesNames(project, element, run);
    String location = element;
    // Index 1 or 2 adds a "-1" or "-2" suffix to the location; any other index leaves the element
    // name as it is.
    if (getIndex() == 1) {
      location = location.concat("-1");
    } else {
      if (getIndex() == 2) {
        location = location.concat("-2");
      }
    }
    // The storage and saturation labels get "-1" for the upper layer and "-2" for the lower one,
    // so each layer's series stays distinct.
    getUpperStorageSeries().setLocation(project, location,
            hms.model.data.DataUtil.soilStorageLabel() + "-1", run);
    getUpperSaturationSeries().setLocation(project, location,
            hms.model.data.DataUtil.saturationFractionLabel() + "-1", run);
    getLowerStorageSeries().setLocation(project, location,
            hms.model.data.DataUtil.soilStorageLabel() + "-2", run);
    getLowerSaturationSeries().setLocation(project, location,
            hms.model.data.DataUtil.saturationFractionLabel() + "-2", run);
    getSeepageSeries().setLocation(project, location,
            hms.model.data.DataUtil.getSeepSoil(), run);
    getPercolationSeries().setLocation(project, location,
            hms.model.data.DataUtil.soilPercolationLabel(), run);
  }

  @Override
  public void setTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int startDelay) {
    // The super call sets the window on the inherited series first, then each of the six layer
    // series gets the same window.
    super.setTimeWindow(startTime, endTime, startDelay);
    getUpperStorageSeries().setTimeWindow(startTime, endTime, startDelay);
    getUpperSaturationSeries().setTimeWindow(startTime, endTime, startDelay);
    getLowerStorageSeries().setTimeWindow(startTime, endTime, startDelay);
    getLowerSaturationSeries().setTimeWindow(startTime, endTime, startDelay);
    getSeepageSeries().setTimeWindow(startTime, endTime, startDelay);
    getPercolationSeries().setTimeWindow(startTime, endTime, startDelay);
  }

  /**
   * Gets the upperStorageSeries attribute of the LayeredGreenAmpt object
   *
   * @return The upperStorageSeries value
   */
  final hms.model.data.SimulationTimeSeries getUpperStorageSeries() {
    // Built on first use with the "MM" and "IN" units and the factor that UnitConversion returns,
    // then tagged with its series kind.
    if (upperStorageSeries == null) {
      double factor = hms.model.data.UnitConversion.getConversionFactor(101, 201);
      upperStorageSeries = new hms.model.data.FlowSeries(DssDataType.INST_VAL, 2,
              new hms.model.data.UnitConversion("MM", "IN", factor));
      upperStorageSeries.setRecordType(hms.model.data.SeriesKind.UPPER_SOIL_STORAGE);
    }
    return upperStorageSeries;
  }

  /**
   * Gets the upperSaturationSeries attribute of the LayeredGreenAmpt object
   *
   * @return The upperSaturationSeries value
   */
  final hms.model.data.SimulationTimeSeries getUpperSaturationSeries() {
    if (upperSaturationSeries == null) {
      // The saturation series use a factor of 1, because a fraction keeps its value in either unit
      // system.
      upperSaturationSeries = new hms.model.data.FlowSeries(
              DssDataType.INST_VAL, 2,
              new hms.model.data.UnitConversion("MM/MM", "IN/IN", 1d));
      upperSaturationSeries.setRecordType(hms.model.data.SeriesKind.UPPER_SOIL_SATURATION_FRACTION);
    }
    return upperSaturationSeries;
  }

  /**
   * Gets the lowerStorageSeries attribute of the LayeredGreenAmpt object
   *
   * @return The lowerStorageSeries value
   */
  final hms.model.data.SimulationTimeSeries getLowerStorageSeries() {
    if (lowerStorageSeries == null) {
      double factor = hms.model.data.UnitConversion.getConversionFactor(101, 201);
      lowerStorageSeries = new hms.model.data.FlowSeries(
              DssDataType.INST_VAL, 2,
              new hms.model.data.UnitConversion("MM", "IN", factor));
      lowerStorageSeries.setRecordType(hms.model.data.SeriesKind.LOWER_SOIL_STORAGE);
    }
    return lowerStorageSeries;
  }

  /**
   * Gets the lowerSaturationSeries attribute of the LayeredGreenAmpt object
   *
   * @return The lowerSaturationSeries value
   */
  final hms.model.data.SimulationTimeSeries getLowerSaturationSeries() {
    if (lowerSaturationSeries == null) {
      lowerSaturationSeries = new hms.model.data.FlowSeries(
              DssDataType.INST_VAL, 2,
              new hms.model.data.UnitConversion("MM/MM", "IN/IN", 1d));
      lowerSaturationSeries.setRecordType(hms.model.data.SeriesKind.LOWER_SOIL_SATURATION_FRACTION);
    }
    return lowerSaturationSeries;
  }


  /**
   * Gets the seepageSeries attribute of the LayeredGreenAmpt object
   *
   * @return The seepageSeries value
   */
  final hms.model.data.SimulationTimeSeries getSeepageSeries() {
    if (seepageSeries == null) {
      double factor = hms.model.data.UnitConversion.getConversionFactor(101, 201);
      // Seepage and percolation use PER_CUM rather than the INST_VAL used by the storages,
      // matching the per-step totals that prepareStep writes.
      seepageSeries = new hms.model.data.FlowSeries(
              DssDataType.PER_CUM, 2,
              new hms.model.data.UnitConversion("MM", "IN", factor));
      seepageSeries.setRecordType(hms.model.data.SeriesKind.SOIL_SEEPAGE);
    }
    return seepageSeries;
  }

  /**
   * Gets the percolationSeries attribute of the GreenAmpt object
   *
   * @return The percolationSeries value
   */
  public hms.model.data.SimulationTimeSeries getPercolationSeries() {
    if (percolationSeries == null) {
      double factor = hms.model.data.UnitConversion.getConversionFactor(101, 201);
      percolationSeries = new hms.model.data.FlowSeries(
              DssDataType.PER_CUM, 2,
              new hms.model.data.UnitConversion("MM", "IN", factor));
      percolationSeries.setRecordType(hms.model.data.SeriesKind.SOIL_PERCOLATION);
    }
    return percolationSeries;
  }

  /**
   * Gets the timeSeries attribute of the GreenAmpt object
   *
   * @return The timeSeries value
   */
  @Override
  public List<HmsTimeSeries> getTimeSeries() {
    // Starts from the super list and appends each layer series whose getSeries is not null,
    // tagging each one with its series type before adding it.
    List<HmsTimeSeries> list = super.getTimeSeries();
    HmsTimeSeries series = getUpperStorageSeries().getSeries();
    if (series != null) {
      series.setSeriesType(hms.model.data.SeriesType.forKind(hms.model.data.SeriesKind.UPPER_SOIL_STORAGE));
      list.add(series);
    }
    series = getLowerStorageSeries().getSeries();
    if (series != null) {
      series.setSeriesType(hms.model.data.SeriesType.forKind(hms.model.data.SeriesKind.LOWER_SOIL_STORAGE));
      list.add(series);
    }
    series = getUpperSaturationSeries().getSeries();
    if (series != null) {
      series.setSeriesType(hms.model.data.SeriesType.forKind(hms.model.data.SeriesKind.UPPER_SOIL_SATURATION_FRACTION));
      list.add(series);
    }
    series = getLowerSaturationSeries().getSeries();
    if (series != null) {
      series.setSeriesType(hms.model.data.SeriesType.forKind(hms.model.data.SeriesKind.LOWER_SOIL_SATURATION_FRACTION));
      list.add(series);
    }
    series = getSeepageSeries().getSeries();
    if (series != null) {
      series.setSeriesType(hms.model.data.SeriesType.forKind(hms.model.data.SeriesKind.SOIL_SEEPAGE));
      list.add(series);
    }
    series = getPercolationSeries().getSeries();
    if (series != null) {
      series.setSeriesType(hms.model.data.SeriesType.forKind(hms.model.data.SeriesKind.SOIL_PERCOLATION));
      list.add(series);
    }
    return list;
  }


  /**
   * Gets the dataTypes attribute of the LayeredGreenAmpt object
   *
   * @return The dataTypes value
   */
  @Override
  public List<hms.model.data.SeriesType> getDataTypes() {
    // Adds the six layer series types to the super list, whether or not any data exists for them
    // yet.
    List<hms.model.data.SeriesType> list = super.getDataTypes();
    list.add(hms.model.data.SeriesType.forKind(hms.model.data.SeriesKind.UPPER_SOIL_STORAGE));
    list.add(hms.model.data.SeriesType.forKind(hms.model.data.SeriesKind.UPPER_SOIL_SATURATION_FRACTION));
    list.add(hms.model.data.SeriesType.forKind(hms.model.data.SeriesKind.LOWER_SOIL_STORAGE));
    list.add(hms.model.data.SeriesType.forKind(hms.model.data.SeriesKind.LOWER_SOIL_SATURATION_FRACTION));
    list.add(hms.model.data.SeriesType.forKind(hms.model.data.SeriesKind.SOIL_SEEPAGE));
    list.add(hms.model.data.SeriesType.forKind(hms.model.data.SeriesKind.SOIL_PERCOLATION));
    return list;
  }


  /**
   * Gets the data attribute of the LayeredGreenAmpt object
   *
   * @return The data value
   */
  @Override
  public hms.model.data.SimulationTimeSeries getSeries(hms.model.data.SeriesKind type) {
    // The layer series are reached only when the super lookup returns null. Kinds that are not
    // layer kinds stay null.
    hms.model.data.SimulationTimeSeries data = super.getSeries(type);
    if (data == null) {
      switch (type) {
        case LOWER_SOIL_STORAGE:
          data = getLowerStorageSeries();
          break;
        case LOWER_SOIL_SATURATION_FRACTION:
          data = getLowerSaturationSeries();
          break;
        case UPPER_SOIL_STORAGE:
          data = getUpperStorageSeries();
          break;
        case UPPER_SOIL_SATURATION_FRACTION:
          data = getUpperSaturationSeries();
          break;
        case SOIL_SEEPAGE:
          data = getSeepageSeries();
          break;
        case SOIL_PERCOLATION:
          data = getPercolationSeries();
          break;
        default:
          break;
      }
    }
    return data;
  }

  /** The evapotranspiration drawn from the layers in the step; see setValueFromDouble. */
  @Override
  public void setInitialValue(double value) {
    setValueFromDouble(value);
  }

  @Override
  public void setValueFromDouble(double ft) {
    // Removes the amount in stages: first from layer 1 above the midpoint between wilting and
    // saturation, then half of the rest from layer 1, then from layer 2, and finally any remainder
    // from layer 1, down to wilting.
    double amount = ft;

    // The evaporation ceiling is the midpoint of layer 1's wilting and saturated storages. For
    // example, wilting 50 and saturated 250 give 150.
    double evapCeiling = .5* (layer1WiltingStorage + layer1SaturatedStorage);
    if (layer1Storage > evapCeiling) {
      // Storage 170 with amount 30 loses 20 down to the ceiling, leaving 10. A smaller amount is
      // taken whole here.
      if ((layer1Storage - evapCeiling) > amount) {
        layer1Storage = layer1Storage - amount;
        amount = 0.0;
      } else {
        amount = amount - (layer1Storage - evapCeiling);
        layer1Storage = evapCeiling;
      }
    }

    // Half of what remains comes from layer 1 and the other half goes to layer 2. Continuing the
    // example, 145 leaves 5 for layer 2, which drops from 80 to 75.
    if (amount > 0.0) {
      if (layer1Storage > layer1WiltingStorage) {
        if ((layer1Storage - layer1WiltingStorage) > (0.5 * amount)) {
          layer1Storage = layer1Storage - (0.5 * amount);
          amount = amount - (0.5 * amount);
        } else {
          amount = amount - (layer1Storage - layer1WiltingStorage);
          layer1Storage = layer1WiltingStorage;
        }
      }
      if (layer2Storage > layer2WiltingStorage) {
        if ((layer2Storage - layer2WiltingStorage) > amount) {
          layer2Storage = layer2Storage - amount;
          amount = 0.0;
        } else {
          amount = amount - (layer2Storage - layer2WiltingStorage);
          layer2Storage = layer2WiltingStorage;
        }
      }
    }

    // Whatever layer 2 could not supply comes from layer 1 down to its wilting storage. Any excess
    // beyond that is dropped.
    if ((amount > 0.0) && (layer1Storage > layer1WiltingStorage)) {
      if ((layer1Storage - layer1WiltingStorage) > amount) {
        layer1Storage = layer1Storage - amount;
        amount = 0.0;
      } else {
        amount = 0.0;
        layer1Storage = layer1WiltingStorage;
      }
    }
  }

  @Override
  public void snapshot() {
    // Copies the five state values that restoreState puts back. The step amounts and totals are
    // not saved.
    savedLayer1Storage = layer1Storage;
    savedLayer2Storage = layer2Storage;
    savedCumulativeInfiltration = cumulativeInfiltration;
    savedInitialMoisture = initialMoistureContent;
    savedDryDuration = dryDuration;
  }

  @Override
  public void restoreState() {
    // Puts back exactly the fields that snapshot saved. Calling it before any snapshot restores
    // zeros.
    layer1Storage = savedLayer1Storage;
    layer2Storage = savedLayer2Storage;
    cumulativeInfiltration = savedCumulativeInfiltration;
    initialMoistureContent = savedInitialMoisture;
    dryDuration = savedDryDuration;
  }


  @Override
  public void resetState() {
    // Records the storages that record uses for the start-of-step conductances and that isReady
    // compares against.
    savedLayer1StorageSnapshot = layer1Storage;
    savedLayer2StorageSnapshot = layer2Storage;
  }

  /**
   * Gets the converged attribute of the LayeredGreenAmpt object
   *
   * @return The converged value
   */
  @Override
  public boolean isReady() {
    // Converged when each storage is within 1E-3 of the value captured by resetState. For example,
    // 100.0004 against 100 passes, and 100.002 does not.
    return (Math.abs(savedLayer1StorageSnapshot - layer1Storage) < 1E-3) &&
            (Math.abs(savedLayer2StorageSnapshot - layer2Storage) < 1E-3);
  }


  /**
   * Gets the currentConductance attribute of the LayeredGreenAmpt object
   *
   * @return The currentConductance value
   */
  @Override
  public double getCurrentValue() {
    // The rate of whichever store is not yet full, checked from the top down. If layer 1 is below
    // its limit the result is the conductivity, otherwise seepage if layer 2 is below its limit,
    // otherwise percolation.
    double conductance = maxPercolationRate;
    if (layer2Storage < layer2SaturatedStorage - 1E-6 * layer2Thickness) {
      conductance = maxSeepageRate;
    }
    if (layer1Storage < layer1SaturatedStorage - 1E-6 * layer1Thickness) {
      conductance = scaledHydraulicConductivity;
    }
    return conductance;
  }


  /**
   * Gets the excessRate attribute of the LayeredGreenAmpt object
   *
   * @return The excessRate value
   */
  @Override
  public double adjustRate(double minRate, double sumPotentialETR) {
    double minLower;

    // Below 0.001 potential evapotranspiration the rate passes through unchanged. Otherwise water
    // above wilting in both layers is divided by that sum. For example, 135 over 270 gives 0.5,
    // replacing minRate even when larger.
    if (sumPotentialETR < .001) {
      return minRate;
    } else {
      minLower = 0.0;
      if (layer1Storage > layer1WiltingStorage) {
        minLower = minLower + (layer1Storage - layer1WiltingStorage);
      }
      if (layer2Storage > layer2WiltingStorage) {
        minLower = minLower + (layer2Storage - layer2WiltingStorage);
      }
      if (minLower > 0.0) {
        minRate = minLower / (sumPotentialETR);
      }
    }
    return minRate;
  }


  /**
   * Gets the storageTimeLimit attribute of the LayeredGreenAmpt object
   *
   * @return The storageTimeLimit value
   */
  @Override
  public double computeValue(double stepSize,
                                    double saturation,
                                    double infiltrationLimitedStorage) {
    // Room left in layer 1, taken as zero once the layer is at its limit. For example, room 12
    // with K 2 and saturation 4 gives 12 / 4 = 3. With no room, or a saturation of zero or less,
    // stepSize is returned.
    double stepRain = layer1SaturatedStorage - layer1Storage;
    if (layer1Storage > this.getStorageLimit(1)) {                 //FullSoilStorage
      stepRain = 0.0;
    }
    if ((stepRain > 0.0) && (saturation > 0.0)) {
      return stepRain / Math.max(scaledHydraulicConductivity, saturation);
    }
    return stepSize;
  }


  @Override
  public int validate() {
    // The super count is the starting value. Each error below adds one to it, and warnings add
    // nothing.
    int errors = super.validate();
    Object[] args = new Object[1];
    args[0] = subbasin.getName();

    // Derived values are refreshed before the checks, so the storages reflect the current
    // parameters and scales.
    update();

    hms.ParameterValue layerInitialV = getLayer1InitialModel().getValue();
    // Each parameter gets two checks: not valid at all, or valid but carrying a nonzero error
    // code. Each failure reports its own message number.
    if (!layerInitialV.isValid()) {
      reportMessage(45950,
              args, hms.ErrorLevel.ERROR,
              hms.ErrorDestination.DISPLAYLIST);
      ++errors;
    } else {
      if (layerInitialV.getErrorCode() != 0) {
        reportMessage(45951,
                args, hms.ErrorLevel.ERROR,
                hms.ErrorDestination.DISPLAYLIST);
        ++errors;
      }
    }

    hms.ParameterValue layerSatV = getLayer1SaturatedModel().getValue();
    if (!layerSatV.isValid()) {
      reportMessage(45952,
              args, hms.ErrorLevel.ERROR,
              hms.ErrorDestination.DISPLAYLIST);
      ++errors;
    } else {
      if (layerSatV.getErrorCode() != 0) {
        reportMessage(45953,
                args, hms.ErrorLevel.ERROR,
                hms.ErrorDestination.DISPLAYLIST);
        ++errors;
      } else if (layerSatV.exceedsLimit(0.5)) {
        reportMessage(45955,
                args, ErrorLevel.WARNING,
                hms.ErrorDestination.DISPLAYLIST);
      }
    }

    // Cross-checks run only when both values passed their own checks. The initial content may
    // equal but not exceed the saturated content.
    if (layerInitialV.isValid() && layerSatV.isValid() &&
            (layerInitialV.getErrorCode() == 0) && (layerSatV.getErrorCode() == 0)) {
      if (layerInitialV.getHecValue().value() > layerSatV.getHecValue().value()) {
        reportMessage(45954,
                args, ErrorLevel.ERROR,
                hms.ErrorDestination.DISPLAYLIST);
        ++errors;
      }
    }

    hms.ParameterValue capacityV = getLayer1FieldCapacityModel().getValue();
    if (!capacityV.isValid()) {
      reportMessage(45956,
              args, ErrorLevel.ERROR,
              hms.ErrorDestination.DISPLAYLIST);
      ++errors;
    } else {
      if (capacityV.getErrorCode() != 0) {
        reportMessage(45957,
                args, ErrorLevel.ERROR,
                hms.ErrorDestination.DISPLAYLIST);
        ++errors;
      }
    }

    if (capacityV.isValid() && layerSatV.isValid() &&
            (capacityV.getErrorCode() == 0) && (layerSatV.getErrorCode() == 0)) {
      if (capacityV.getHecValue().value() > layerSatV.getHecValue().value()) {
        reportMessage(45978,
                args, ErrorLevel.ERROR,
                hms.ErrorDestination.DISPLAYLIST);
        ++errors;
      }
    }

    hms.ParameterValue layerWiltingV = getLayer1WiltingModel().getValue();
    if (!layerWiltingV.isValid()) {
      reportMessage(45980,
              args, hms.ErrorLevel.ERROR,
              hms.ErrorDestination.DISPLAYLIST);
      ++errors;
    } else {
      if (layerWiltingV.getErrorCode() != 0) {
        reportMessage(45981,
                args, hms.ErrorLevel.ERROR,
                hms.ErrorDestination.DISPLAYLIST);
        ++errors;
      }
    }

    if (layerWiltingV.isValid() && layerInitialV.isValid() &&
            (layerWiltingV.getErrorCode() == 0) && (layerInitialV.getErrorCode() == 0)) {
      if (layerWiltingV.getHecValue().value() > layerInitialV.getHecValue().value()) {
        reportMessage(45982,
                args, hms.ErrorLevel.ERROR,
                hms.ErrorDestination.DISPLAYLIST);
        ++errors;
      }
    }
    // Wilting equal to field capacity is an error here, unlike the other cross-checks, which allow
    // equality. The linear conductance range runs between these two values.
    if (layerWiltingV.isValid() && capacityV.isValid() &&
            (layerWiltingV.getErrorCode() == 0) && (capacityV.getErrorCode() == 0)) {
      if (layerWiltingV.getHecValue().value() >= capacityV.getHecValue().value()) {
        reportMessage(45983,
                args, hms.ErrorLevel.ERROR,
                hms.ErrorDestination.DISPLAYLIST);
        ++errors;
      }
    }

    // capacityV is reused for thickness and for each later single-value check. Reading it after
    // this point no longer refers to field capacity.
    capacityV = getLayer1ThicknessModel().getValue();
    if (!capacityV.isValid()) {
      reportMessage(45958,
              args, hms.ErrorLevel.ERROR,
              hms.ErrorDestination.DISPLAYLIST);
      ++errors;
    } else {
      if (capacityV.getErrorCode() != 0) {
        reportMessage(45959,
                args, hms.ErrorLevel.ERROR,
                hms.ErrorDestination.DISPLAYLIST);
        ++errors;
      }
    }


    // The layer-2 block repeats the layer-1 checks with its own message numbers. The cross-checks
    // then use the reassigned layer-2 values.
    layerInitialV = getLayer2InitialModel().getValue();
    if (!layerInitialV.isValid()) {
      reportMessage(45960,
              args, hms.ErrorLevel.ERROR,
              hms.ErrorDestination.DISPLAYLIST);
      ++errors;
    } else {
      if (layerInitialV.getErrorCode() != 0) {
        reportMessage(45961,
                args, hms.ErrorLevel.ERROR,
                hms.ErrorDestination.DISPLAYLIST);
        ++errors;
      }
    }

    layerSatV = getLayer2SaturatedModel().getValue();
    if (!layerSatV.isValid()) {
      reportMessage(45962,
              args, hms.ErrorLevel.ERROR,
              hms.ErrorDestination.DISPLAYLIST);
      ++errors;
    } else {
      if (layerSatV.getErrorCode() != 0) {
        reportMessage(45963,
                args, hms.ErrorLevel.ERROR,
                hms.ErrorDestination.DISPLAYLIST);
        ++errors;
      } else if (layerSatV.exceedsLimit(0.5)) {
        reportMessage(45965,
                args, ErrorLevel.WARNING,
                hms.ErrorDestination.DISPLAYLIST);
      }
    }
    if (layerInitialV.isValid() && layerSatV.isValid() &&
            (layerInitialV.getErrorCode() == 0) && (layerSatV.getErrorCode() == 0)) {
      if (layerInitialV.getHecValue().value() > layerSatV.getHecValue().value()) {
        reportMessage(45964,
                args, hms.ErrorLevel.ERROR,
                hms.ErrorDestination.DISPLAYLIST);
        ++errors;
      }
    }


    capacityV = getLayer2FieldCapacityModel().getValue();
    if (!capacityV.isValid()) {
      reportMessage(45966,
              args, hms.ErrorLevel.ERROR,
              hms.ErrorDestination.DISPLAYLIST);
      ++errors;
    } else {
      if (capacityV.getErrorCode() != 0) {
        reportMessage(45967,
                args, hms.ErrorLevel.ERROR,
                hms.ErrorDestination.DISPLAYLIST);
        ++errors;
      }
    }

    if (capacityV.isValid() && layerSatV.isValid() &&
            (capacityV.getErrorCode() == 0) && (layerSatV.getErrorCode() == 0)) {
      if ((capacityV.getHecValue().value()) > (layerSatV.getHecValue().value())) {
        reportMessage(45979,
                args, hms.ErrorLevel.ERROR,
                hms.ErrorDestination.DISPLAYLIST);
        ++errors;
      }
    }

    layerWiltingV = getLayer2WiltingModel().getValue();
    if (!layerWiltingV.isValid()) {
      reportMessage(45984,
              args, hms.ErrorLevel.ERROR,
              hms.ErrorDestination.DISPLAYLIST);
      ++errors;
    } else {
      if (layerWiltingV.getErrorCode() != 0) {
        reportMessage(45985,
                args, hms.ErrorLevel.ERROR,
                hms.ErrorDestination.DISPLAYLIST);
        ++errors;
      }
    }

    if (layerWiltingV.isValid() && layerInitialV.isValid() &&
            (layerWiltingV.getErrorCode() == 0) && (layerInitialV.getErrorCode() == 0)) {
      if (layerWiltingV.getHecValue().value() > layerInitialV.getHecValue().value()) {
        reportMessage(45986,
                args, hms.ErrorLevel.ERROR,
                hms.ErrorDestination.DISPLAYLIST);
        ++errors;
      }
    }
    if (layerWiltingV.isValid() && capacityV.isValid() &&
            (layerWiltingV.getErrorCode() == 0) && (capacityV.getErrorCode() == 0)) {
      if (layerWiltingV.getHecValue().value() >= capacityV.getHecValue().value()) {
        reportMessage(45987,
                args, hms.ErrorLevel.ERROR,
                hms.ErrorDestination.DISPLAYLIST);
        ++errors;
      }
    }

    capacityV = getLayer2ThicknessModel().getValue();
    if (!capacityV.isValid()) {
      reportMessage(45968,
              args, hms.ErrorLevel.ERROR,
              hms.ErrorDestination.DISPLAYLIST);
      ++errors;
    } else {
      if (capacityV.getErrorCode() != 0) {
        reportMessage(45969,
                args, hms.ErrorLevel.ERROR,
                hms.ErrorDestination.DISPLAYLIST);
        ++errors;
      }
    }

    // The rates and suction get only validity and error-code checks, with no cross-checks against
    // other parameters.
    capacityV = getHydraulicConductivityModel().getValue();
    if (!capacityV.isValid()) {
      reportMessage(45970,
              args, hms.ErrorLevel.ERROR,
              hms.ErrorDestination.DISPLAYLIST);
      ++errors;
    } else if (capacityV.getErrorCode() != 0) {
      reportMessage(45971,
              args, hms.ErrorLevel.ERROR,
              hms.ErrorDestination.DISPLAYLIST);
      ++errors;
    }

    capacityV = getWettingFrontSuctionModel().getValue();
    if (!capacityV.isValid()) {
      reportMessage(45972,
              args, hms.ErrorLevel.ERROR,
              hms.ErrorDestination.DISPLAYLIST);
      ++errors;
    } else if (capacityV.getErrorCode() != 0) {
      reportMessage(45973,
              args, hms.ErrorLevel.ERROR,
              hms.ErrorDestination.DISPLAYLIST);
      ++errors;
    }

    capacityV = getMaxSeepageModel().getValue();
    if (!capacityV.isValid()) {
      reportMessage(45974,
              args, hms.ErrorLevel.ERROR,
              hms.ErrorDestination.DISPLAYLIST);
      ++errors;
    } else if (capacityV.getErrorCode() != 0) {
      reportMessage(45975,
              args, hms.ErrorLevel.ERROR,
              hms.ErrorDestination.DISPLAYLIST);
      ++errors;
    }

    capacityV = getMaxPercolationModel().getValue();
    if (!capacityV.isValid()) {
      reportMessage(45976,
              args, hms.ErrorLevel.ERROR,
              hms.ErrorDestination.DISPLAYLIST);
      ++errors;
    } else if (capacityV.getErrorCode() != 0) {
      reportMessage(45977,
              args, hms.ErrorLevel.ERROR,
              hms.ErrorDestination.DISPLAYLIST);
      ++errors;
    }

    return errors;
  }


  @Override
  public void reinitialize() {
    super.reinitialize();
    // Repeats the derivations in update and also sets the threshold, zeroes the step amounts and
    // prepares the layer series. Changing a formula in one of the two methods means changing it in
    // the other as well.
    scaledHydraulicConductivity =
            getHydraulicConductivityValue().getSiValue().value() *
                    hydraulicConductivityScale;
    scaledWettingFrontSuction =
            getWettingFrontSuctionValue().getSiValue().value() * wettingFrontSuctionScale;

    maxSeepageRate =
            getMaxSeepageValue().getSiValue().value() *
                    maxSeepageScale;

    maxPercolationRate =
            getMaxPercolationValue().getSiValue().value() *
                    maxPercolationScale;

    // Thickness and rates use getSiValue, while contents use getHecValue as plain fractions.
    // Storages are therefore in SI length.
    layer1Thickness = getLayer1ThicknessValue().getSiValue().value();
    layer1FieldStorage =
            getLayer1FieldCapacityValue().getHecValue().value() * layer1Thickness;
    layer1WiltingStorage =
            getLayer1WiltingValue().getHecValue().value() * layer1Thickness;
    initialMoistureContent =
            getLayer1InitialValue().getHecValue().value() * layer1InitialScale;

    scaledLayer1SaturatedContent =
            getLayer1SaturatedValue().getHecValue().value() *
                    layer1SaturatedScale;
    layer1SaturatedStorage = scaledLayer1SaturatedContent * layer1Thickness;

    layer2Thickness = getLayer2ThicknessValue().getSiValue().value();
    layer2FieldStorage =
            getLayer2FieldCapacityValue().getHecValue().value() * layer2Thickness;
    layer2WiltingStorage =
            getLayer2WiltingValue().getHecValue().value() * layer2Thickness;

    layer2InitialContent = getLayer2InitialValue().getHecValue().value() *
            layer2InitialScale;
    scaledLayer2SaturatedContent = getLayer2SaturatedValue().getHecValue().value() *
            layer2SaturatedScale;
    layer2SaturatedStorage = scaledLayer2SaturatedContent * layer2Thickness;

    totalSaturatedStorage = layer1SaturatedStorage + layer2SaturatedStorage;

    // The only place the dry threshold is set. Until reinitialize runs it stays 0.0.
    dryDurationThreshold = getMinDryDurationValue().getDoubleValue();

    // Clearing the step amounts keeps the first record call from averaging with infiltration left
    // over from an earlier run.
    stepInfiltration = 0.0;
    stepSeepage = 0.0;
    stepPercolation = 0.0;

    int precision = getSubbasin().getUnitSystem();
    getUpperStorageSeries().setOutputUnitSystem(precision);
    getUpperSaturationSeries().setOutputUnitSystem(precision);
    getLowerStorageSeries().setOutputUnitSystem(precision);
    getLowerSaturationSeries().setOutputUnitSystem(precision);
    getSeepageSeries().setOutputUnitSystem(precision);
    getPercolationSeries().setOutputUnitSystem(precision);

    // Each layer series gets the run's output writer from the basin's simulation settings.
    getUpperStorageSeries().setResultsManager(getBasin().getSimulation().getRunSettings().getOutputWriter());
    getUpperSaturationSeries().setResultsManager(getBasin().getSimulation().getRunSettings().getOutputWriter());
    getLowerStorageSeries().setResultsManager(getBasin().getSimulation().getRunSettings().getOutputWriter());
    getLowerSaturationSeries().setResultsManager(getBasin().getSimulation().getRunSettings().getOutputWriter());
    getSeepageSeries().setResultsManager(getBasin().getSimulation().getRunSettings().getOutputWriter());
    getPercolationSeries().setResultsManager(getBasin().getSimulation().getRunSettings().getOutputWriter());
  }


  /**
   * Initializes the state from the stored state values when restoring and the
   * stored method matches, otherwise from the initial parameters.
   *
   * @param restore whether to restore from the stored state
   */
  @Override
  public void setSimulating(boolean restore) {
    // A restore is downgraded to a fresh start, with a warning, when the stored method type
    // differs from this method.
    if (restore) {
      if (!this.getStoredMethodType().equals(getLossRateType())) {
        reportMessage(40417,
                new Object[]{getStoredMethodType().getDisplayName(), getSubbasin().getName()},
                ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        restore = false;
      }
    }
    if (restore && hasStoredState()) {
      // The restored values come from the state values created by readParameters, not from the
      // tree that loadState reads.
      cumulativeInfiltration = cumulativeInfiltrationState.getHecValue().value();
      layer1Storage = layer1StorageState.getHecValue().value();
      layer2Storage = layer2StorageState.getHecValue().value();
      initialMoistureContent = moistureContentState.getHecValue().value();
      dryDuration = dryDurationState.getDoubleValue();
    } else {
      this.cumulativeInfiltration = 0.0;
      // A fresh start fills each layer to its initial content times its thickness and zeroes the
      // cumulative depth.
      layer1Storage = initialMoistureContent * layer1Thickness;
      layer2Storage = layer2InitialContent * layer2Thickness;
      // Starting at the threshold means a first dry step already exceeds it, so computeRate resets
      // the starting moisture from layer 1.
      dryDuration = dryDurationThreshold;
    }
  }


  @Override
  public void onTimeStep(TimeStep interval) {
    // Storages and saturations go in with setValue after the super call. This differs from
    // prepareStep, which uses setValueAfter.
    super.onTimeStep(interval);
    getUpperStorageSeries().setValue(interval, layer1Storage);
    getUpperSaturationSeries().setValue(interval, layer1Storage / layer1SaturatedStorage);
    getLowerStorageSeries().setValue(interval, layer2Storage);
    getLowerSaturationSeries().setValue(interval, layer2Storage / layer2SaturatedStorage);
  }

  @Override
  public synchronized void copyFrom(HydrologyEvent element) {
    // Another loss method type is ignored completely, including the super call.
    if (element.getMethodType().equals(LossMethod.LAYERED_GREEN_AMPT)) {
      LayeredGreenAmpt method = (LayeredGreenAmpt) element;
      // Each value goes through its public setter as a HecCopy of the other method's value, so the
      // inherited apply methods run for each one.
      setHydraulicConductivity(method.getHydraulicConductivityValue().getHecCopy());
      setWettingFrontSuction(method.getWettingFrontSuctionValue().getHecCopy());
      setMaxSeepage(method.getMaxSeepageValue().getHecCopy());
      setMaxPercolation(method.getMaxPercolationValue().getHecCopy());
      setMinDryDuration(method.getMinDryDurationValue().getHecCopy());
      setLayer1InitialContent(method.getLayer1InitialValue().getHecCopy());
      setLayer1SaturatedContent(method.getLayer1SaturatedValue().getHecCopy());
      setLayer1FieldCapacity(method.getLayer1FieldCapacityValue().getHecCopy());
      setLayer1Wilting(method.getLayer1WiltingValue().getHecCopy());
      setLayer1Thickness(method.getLayer1ThicknessValue().getHecCopy());
      setLayer2InitialContent(method.getLayer2InitialValue().getHecCopy());
      setLayer2SaturatedContent(method.getLayer2SaturatedValue().getHecCopy());
      setLayer2FieldCapacity(method.getLayer2FieldCapacityValue().getHecCopy());
      setLayer2Wilting(method.getLayer2WiltingValue().getHecCopy());
      setLayer2Thickness(method.getLayer2ThicknessValue().getHecCopy());
      // Each scale setter calls update, so only scales that differ are set, sparing repeated
      // recomputation.
      if (method.hydraulicConductivityScale != hydraulicConductivityScale) {
        this.setHydraulicConductivityScale(method.hydraulicConductivityScale);
      }
      if (method.wettingFrontSuctionScale != wettingFrontSuctionScale) {
        this.setWettingFrontSuctionScale(method.wettingFrontSuctionScale);
      }
      if (method.maxSeepageScale != maxSeepageScale) {
        this.setMaxSeepageScale(method.maxSeepageScale);
      }
      if (method.maxPercolationScale != maxPercolationScale) {
        this.setMaxPercolationScale(method.maxPercolationScale);
      }
      if (method.layer1InitialScale != layer1InitialScale) {
        this.setLayer1InitialContentScale(method.layer1InitialScale);
      }
      if (method.layer1SaturatedScale != layer1SaturatedScale) {
        this.setLayer1SaturatedContentScale(method.layer1SaturatedScale);
      }
      if (method.layer2InitialScale != layer2InitialScale) {
        this.setLayer2InitialContentScale(method.layer2InitialScale);
      }
      if (method.layer2SaturatedScale != layer2SaturatedScale) {
        this.setLayer2SaturatedContentScale(method.layer2SaturatedScale);
      }
      // The super copy runs last, after this method's parameters and scales are in place.
      super.copyFrom(element);
    }
  }


  /**
   * Gets the adjustable attribute of the LayeredGreenAmpt object
   *
   * @return The adjustable value
   */
  @Override
  public boolean isDefined() {
    // Always false for this method.
    return false;
  }

  @Override
  public void prepare() {
    // Builds a new accumulator bound to this instance, replacing any earlier one.
    accumulator = new LayeredGreenAmptSums(this);
  }


  @Override
  public void saveState(TreeNode parent) {
    // Writes five named values under a new state node. loadState reads the same key names back.
    ContainerNode methodNode = super.createStateNode();
    parent.addChild(methodNode);
    methodNode.addValue(new DoubleValueNode("Layer1StorageState", this.layer1Storage));
    methodNode.addValue(new DoubleValueNode("Layer2StorageState", this.layer2Storage));
    methodNode.addValue(new DoubleValueNode("CumulativeInfiltration", this.cumulativeInfiltration));
    methodNode.addValue(new DoubleValueNode("InitialMoistureContent", this.initialMoistureContent));
    methodNode.addValue(new DoubleValueNode("DryDuration", this.dryDuration));
  }


  @Override
  public void loadState(TreeNode parent) {
    // Only keys that are present overwrite the live fields. A missing node or key leaves the
    // current value in place.
    ContainerNode methodNode = this.findStateNode(parent);
    if (methodNode != null) {
      DoubleValueNode value = (DoubleValueNode) methodNode.getChild("Layer1StorageState");
      if (value != null) {
        this.layer1Storage = value.getValue();
      }
      value = (DoubleValueNode) methodNode.getChild("Layer2StorageState");
      if (value != null) {
        this.layer2Storage = value.getValue();
      }
      value = (DoubleValueNode) methodNode.getChild("CumulativeInfiltration");
      if (value != null) {
        this.cumulativeInfiltration = value.getValue();
      }
      value = (DoubleValueNode) methodNode.getChild("InitialMoistureContent");
      if (value != null) {
        this.initialMoistureContent = value.getValue();
      }
      value = (DoubleValueNode) methodNode.getChild("DryDuration");
      if (value != null) {
        this.dryDuration = value.getValue();
      }
    }
  }


  /**
   * Reads a block.  May be overridden to handle the parsing internally
   *
   * @param directive directive (key)
   * @param lines     any value tags parsed (value)
   * @return return code from parsing.  May be 0 for no error.
   */
  @Override
  public int readParameters(String directive, List<ParsedLine> lines) {
    // The directive sets the stored method type before the comparison, so setSimulating can later
    // detect a mismatch.
    setStateMethodType(LossMethod.fromName(directive));
    if (this.getStoredMethodType().equals(getLossRateType())) {
      // The precision comes from getSubbasin().getTimeStep(), and fresh state values replace any
      // read earlier.
      int precision = getSubbasin().getTimeStep();
      cumulativeInfiltrationState = new hms.ParameterValue(0.0, 1000.0, 4, hms.UnitDimension.LENGTH_SHORT,
              "MM", "IN");
      cumulativeInfiltrationState.setPrecision(precision);
      moistureContentState = new hms.ParameterValue(0.0, 0.6, 4, hms.UnitDimension.NON_DIMENSIONAL, "", "");
      moistureContentState.setPrecision(precision);
      layer1StorageState = new hms.ParameterValue(0.0, 1000.0, 4, hms.UnitDimension.LENGTH_SHORT,
              "MM", "IN");
      layer1StorageState.setPrecision(precision);
      layer2StorageState = new hms.ParameterValue(0.0, 1000.0, 4, hms.UnitDimension.LENGTH_SHORT,
              "MM", "IN");
      layer2StorageState.setPrecision(precision);
      dryDurationState = new hms.ParameterValue(0.0, 1000.0, 4, hms.UnitDimension.NON_DIMENSIONAL,
              "HR", "HR");
      dryDurationState.setPrecision(precision);
      List<ParsedLine> list = lines;
      ParsedLine line;
      // Lines already marked used are skipped. Keys are matched without regard to case, and each
      // consumed line is marked used.
      for (ParsedLine aList : list) {
        line = aList;
        if (line.used) {
          continue;
        }
        String key = line.key;
        if (key.compareToIgnoreCase("Loss") == 0) {
          line.used = true;
        } else if (key.compareToIgnoreCase("Layer1Storage") == 0) {
          line.used = true;
          layer1StorageState.setFromText(line.value, 2);
        } else if (key.compareToIgnoreCase("Layer2Storage") == 0) {
          line.used = true;
          layer2StorageState.setFromText(line.value, 2);
        } else if (key.compareToIgnoreCase("CumulativeInfiltration") == 0) {
          line.used = true;
          this.cumulativeInfiltrationState.setFromText(line.value, 2);
        } else if (key.compareToIgnoreCase("InitialMoistureContent") == 0) {
          line.used = true;
          this.moistureContentState.setFromText(line.value, 2);
        } else if (key.compareToIgnoreCase("DryDuration") == 0) {
          line.used = true;
          this.dryDurationState.setFromText(line.value, 2);
        } else if (key.compareToIgnoreCase("EndLoss") == 0) {
          line.used = true;
          break;
        }
      }
      this.setStateLoaded(true);
      return 0;
    } else {
      // A block for another method type goes to processRecords, and 0 is returned here too.
      processRecords(lines);
      return 0;
    }
  }

  @Override
  public int printSummary(PrintWriter w) {
    // A nonzero super code is returned before any layer lines are printed.
    int returnCode = super.printSummary(w);
    if (returnCode != 0) {
      return returnCode;
    }
    w.println("    Layer 1 Storage: " + layer1Storage);
    w.println("    Layer 2 Storage: " + layer2Storage);
    w.println("    Cumulative Infiltration: " + cumulativeInfiltration);
    w.println("    Initial Moisture Content: " + initialMoistureContent);
    w.println("    Dry Duration: " + dryDuration);
    w.println("  End Loss:");

    return 0;
  }

  @Override
  public boolean applyProperties(List<ParsedLine> values) {
    // Each unused line is matched to a parameter by its name. A matched line is applied through
    // its setter and marked used, and other lines stay unused.
    for (ParsedLine line : values) {
      if (line.used) {
        continue;
      }
      LayeredGreenAmptParameter param = LayeredGreenAmptParameter.fromName(line.key);
      switch (param) {
        case LAYER_1_FIELD_CAPACITY: {
          setLayer1FieldCapacity(hms.model.ModelParameter.parseValue(line.value));
          line.used = true;
          break;
        }
        case LAYER_1_INITIAL_CONTENT: {
          setLayer1InitialContent(hms.model.ModelParameter.parseValue(line.value));
          line.used = true;
          break;
        }
        case LAYER_1_SATURATED_CONTENT: {
          setLayer1SaturatedContent(hms.model.ModelParameter.parseValue(line.value));
          line.used = true;
          break;
        }
        case LAYER_1_THICKNESS: {
          setLayer1Thickness(hms.model.ModelParameter.parseValue(line.value));
          line.used = true;
          break;
        }
        case LAYER_1_WILTING_POINT: {
          setLayer1Wilting(hms.model.ModelParameter.parseValue(line.value));
          line.used = true;
          break;
        }
        case LAYER_2_FIELD_CAPACITY: {
          setLayer2FieldCapacity(hms.model.ModelParameter.parseValue(line.value));
          line.used = true;
          break;
        }
        case LAYER_2_INITIAL_CONTENT: {
          setLayer2InitialContent(hms.model.ModelParameter.parseValue(line.value));
          line.used = true;
          break;
        }
        case LAYER_2_SATURATED_CONTENT: {
          setLayer2SaturatedContent(hms.model.ModelParameter.parseValue(line.value));
          line.used = true;
          break;
        }
        case LAYER_2_THICKNESS: {
          setLayer2Thickness(hms.model.ModelParameter.parseValue(line.value));
          line.used = true;
          break;
        }
        case LAYER_2_WILTING_POINT: {
          setLayer2Wilting(hms.model.ModelParameter.parseValue(line.value));
          line.used = true;
          break;
        }
        case HYDRAULIC_CONDUCTIVITY: {
          setHydraulicConductivity(hms.model.ModelParameter.parseValue(line.value));
          line.used = true;
          break;
        }
        case MAX_PERCOLATION: {
          setMaxPercolation(hms.model.ModelParameter.parseValue(line.value));
          line.used = true;
          break;
        }
        case MAX_SEEPAGE: {
          setMaxSeepage(hms.model.ModelParameter.parseValue(line.value));
          line.used = true;
          break;
        }
        case MIN_DRY_DURATION: {
          setMinDryDuration(hms.model.ModelParameter.parseValue(line.value));
          line.used = true;
          break;
        }
        case WETTING_FRONT_SUCTION: {
          setWettingFrontSuction(hms.model.ModelParameter.parseValue(line.value));
          line.used = true;
          break;
        }
        case PERCENT_IMPERVIOUS: {
          setPercentImpervious(hms.model.ModelParameter.parseValue(line.value));
          line.used = true;
          break;
        }
        default: {
          break;
        }
      }
      // An unmatched end key stops the scan.
      if (!line.used) {
        if (ParseUtil.isEndKey(line.key)) {
          break;
        }
      }
    }
    // Returns false whatever was applied.
    return false;
  }

  @Override
  public synchronized int printDetails(PrintWriter w) {
    // After a successful super call, every one of the fifteen models prints itself in a fixed
    // order.
    int returnCode = super.printDetails(w);
    if (returnCode != 0) {
      return returnCode;
    }
    getLayer1InitialModel().printTo(w);
    getLayer1SaturatedModel().printTo(w);
    getLayer1FieldCapacityModel().printTo(w);
    getLayer1WiltingModel().printTo(w);
    getLayer1ThicknessModel().printTo(w);
    getLayer2InitialModel().printTo(w);
    getLayer2SaturatedModel().printTo(w);
    getLayer2FieldCapacityModel().printTo(w);
    getLayer2WiltingModel().printTo(w);
    getLayer2ThicknessModel().printTo(w);
    getWettingFrontSuctionModel().printTo(w);
    getHydraulicConductivityModel().printTo(w);
    getMaxSeepageModel().printTo(w);
    getMaxPercolationModel().printTo(w);
    getMinDryDurationModel().printTo(w);

    return returnCode;
  }



  /**
   * Matching listeners are copied while the shared list is locked, so the notification loop runs
   * without holding that lock.
   */
  private List<LossRateListener> getLayerListeners() {
    List<LossRateListener> listeners = new ArrayList<LossRateListener>();
    synchronized(this.listeners) {
      for (BasinListenerBase listener : this.listeners) {
        if (listener instanceof LossRateListener) {
          listeners.add((LossRateListener)listener);
        }
      }
    }
    return listeners;
  }


  /**
   * Ensure the method is notified that the parameter value
   * has been changed.
   *
   * @param parameter source of parameter change.
   */
  @Override
  protected void notifyParameterChange(hms.model.Parameter<?> parameter) {
    // One copy of the new value is made and passed to every listener. The descriptor cast assumes
    // a LayeredGreenAmptParameter.
    super.onStateChange(parameter);
    List<LossRateListener> listeners = getLayerListeners();
    ParameterValue value = new ParameterValue(
            (ParameterValue) parameter.getValue());
    LayeredGreenAmptParameter type =
            (LayeredGreenAmptParameter) parameter.getDescriptor();
    for (LossRateListener listener : listeners) {
      switch (type) {
        case LAYER_1_FIELD_CAPACITY:
          listener.onLayerOneFieldCapacityChanged(value);
          break;
        case LAYER_1_INITIAL_CONTENT:
          listener.onLayerOneInitialContentChanged(value);
          break;
        case LAYER_1_SATURATED_CONTENT:
          listener.onLayerOneSaturatedContentChanged(value);
          break;
        case LAYER_1_THICKNESS:
          listener.onLayerOneThicknessChanged(value);
          break;
        case LAYER_1_WILTING_POINT:
          listener.onLayerOneWiltingPointChanged(value);
          break;
        case LAYER_2_FIELD_CAPACITY:
          listener.onLayerTwoFieldCapacityChanged(value);
          break;
        case LAYER_2_INITIAL_CONTENT:
          listener.onLayerTwoInitialContentChanged(value);
          break;
        case LAYER_2_SATURATED_CONTENT:
          listener.onLayerTwoSaturatedContentChanged(value);
          break;
        case LAYER_2_THICKNESS:
          listener.onLayerTwoThicknessChanged(value);
          break;
        case LAYER_2_WILTING_POINT:
          listener.onLayerTwoWiltingPointChanged(value);
          break;
        case HYDRAULIC_CONDUCTIVITY:
          listener.onHydraulicConductivityChanged(value);
          break;
        case MAX_PERCOLATION:
          listener.onMaximumPercolationChanged(value);
          break;
        case MAX_SEEPAGE:
          listener.onMaximumSeepageChanged(value);
          break;
        case MIN_DRY_DURATION:
          listener.onMinimumDryDurationChanged(value);
          break;
        case WETTING_FRONT_SUCTION:
          listener.onWettingFrontSuctionChanged(value);
          break;
        case PERCENT_IMPERVIOUS:
          listener.onPercentImperviousChanged(value);
          break;
        default:
          break;
      }
    }
  }

  /**
   * No action is taken when a parameter is added or removed.
   */
  @Override
  protected void onParameterAdded(hms.model.Parameter<?> parameter) {

  }

  @Override
  protected void onParameterRemoved(hms.model.Parameter<?> parameter) {

  }

  /**
   * Set the value of the parameter.
   *
   * @param parameter
   * @param value     the new value.
   */
  @Override
  public int setParameterValue(hms.model.Parameter<?> parameter, HecDouble value) {
    // Returns 1 when the descriptor type matched and 0 when the descriptor is not a
    // LayeredGreenAmptParameter.
    int modified = 0;
    if (parameter.getDescriptor() instanceof LayeredGreenAmptParameter) {
      LayeredGreenAmptParameter type =
              (LayeredGreenAmptParameter) parameter.getDescriptor();
      switch (type) {
        case LAYER_1_INITIAL_CONTENT:
          setLayer1InitialContent(value);
          ++modified;
          break;
        case LAYER_1_SATURATED_CONTENT:
          setLayer1SaturatedContent(value);
          ++modified;
          break;
        case LAYER_1_FIELD_CAPACITY:
          setLayer1FieldCapacity(value);
          ++modified;
          break;
        case LAYER_1_WILTING_POINT:
          setLayer1Wilting(value);
          ++modified;
          break;
        case LAYER_1_THICKNESS:
          setLayer1Thickness(value);
          ++modified;
          break;
        case LAYER_2_INITIAL_CONTENT:
          setLayer2InitialContent(value);
          ++modified;
          break;
        case LAYER_2_SATURATED_CONTENT:
          setLayer2SaturatedContent(value);
          ++modified;
          break;
        case LAYER_2_FIELD_CAPACITY:
          setLayer2FieldCapacity(value);
          ++modified;
          break;
        case LAYER_2_WILTING_POINT:
          setLayer2Wilting(value);
          ++modified;
          break;
        case LAYER_2_THICKNESS:
          setLayer2Thickness(value);
          ++modified;
          break;
        case HYDRAULIC_CONDUCTIVITY:
          setHydraulicConductivity(value);
          ++modified;
          break;
        case WETTING_FRONT_SUCTION:
          setWettingFrontSuction(value);
          ++modified;
          break;
        case MAX_SEEPAGE:
          setMaxSeepage(value);
          ++modified;
          break;
        case MAX_PERCOLATION:
          setMaxPercolation(value);
          ++modified;
          break;
        case PERCENT_IMPERVIOUS:
          setPercentImpervious(value);
          ++modified;
          break;
        // Scale cases pass the plain double to a scale setter, which runs update at once.
        case HYDRAULIC_CONDUCTIVITY_SF:
          setHydraulicConductivityScale(value.value());
          ++modified;
          break;
        case LAYER_1_INITIAL_CONTENT_SF:
          setLayer1InitialContentScale(value.value());
          ++modified;
          break;
        case LAYER_1_SATURATED_CONTENT_SF:
          setLayer1SaturatedContentScale(value.value());
          ++modified;
          break;
        case LAYER_2_INITIAL_CONTENT_SF:
          setLayer2InitialContentScale(value.value());
          ++modified;
          break;
        case LAYER_2_SATURATED_CONTENT_SF:
          setLayer2SaturatedContentScale(value.value());
          ++modified;
          break;
        case MAX_SEEPAGE_SF:
          setMaxSeepageScale(value.value());
          ++modified;
          break;
        case MAX_PERCOLATION_SF:
          setMaxPercolationScale(value.value());
          ++modified;
          break;
        case WETTING_FRONT_SUCTION_SF:
          setWettingFrontSuctionScale(value.value());
          ++modified;
          break;
        // A LayeredGreenAmptParameter type with no case, such as MIN_DRY_DURATION, throws
        // IllegalArgumentException.
        default:
          throw new IllegalArgumentException("parameter type = " + type);
      }
    }
    return modified;
  }

  /**
   * getParameterValue
   *
   * @param parameter Parameter
   * @return Object
   */
  @Override
  public ParameterValue getParameterValue(hms.model.Parameter<?> parameter) {
    // Returns an empty ParameterValue for other descriptor types. MIN_DRY_DURATION and the
    // scale-factor types fall to the default and throw.
    ParameterValue fromValue = new ParameterValue();
    if (parameter.getDescriptor() instanceof LayeredGreenAmptParameter) {
      LayeredGreenAmptParameter type =
              (LayeredGreenAmptParameter) parameter.getDescriptor();
      ParameterValue value;
      switch (type) {
        case LAYER_1_INITIAL_CONTENT:
          value = getLayer1InitialValue();
          break;
        case LAYER_1_SATURATED_CONTENT:
          value = getLayer1SaturatedValue();
          break;
        case LAYER_1_FIELD_CAPACITY:
          value = getLayer1FieldCapacityValue();
          break;
        case LAYER_1_WILTING_POINT:
          value = getLayer1WiltingValue();
          break;
        case LAYER_1_THICKNESS:
          value = getLayer1ThicknessValue();
          break;
        case LAYER_2_INITIAL_CONTENT:
          value = getLayer2InitialValue();
          break;
        case LAYER_2_SATURATED_CONTENT:
          value = getLayer2SaturatedValue();
          break;
        case LAYER_2_FIELD_CAPACITY:
          value = getLayer2FieldCapacityValue();
          break;
        case LAYER_2_WILTING_POINT:
          value = getLayer2WiltingValue();
          break;
        case LAYER_2_THICKNESS:
          value = getLayer2ThicknessValue();
          break;
        case HYDRAULIC_CONDUCTIVITY:
          value = getHydraulicConductivityValue();
          break;
        case WETTING_FRONT_SUCTION:
          value = getWettingFrontSuctionValue();
          break;
        case MAX_SEEPAGE:
          value = getMaxSeepageValue();
          break;
        case MAX_PERCOLATION:
          value = getMaxPercolationValue();
          break;
        case PERCENT_IMPERVIOUS:
          value = getPercentImperviousValue();
          break;
        default:
          throw new IllegalArgumentException("parameter type = " + type);
      }
      fromValue = value;
    }
    return fromValue;
  }

  @Override
  public List<hms.model.ModelParameter> getInputParameters() {
    // Lists fourteen models. The minimum dry duration and percent impervious are not included.
    List<hms.model.ModelParameter> parameters = new ArrayList<hms.model.ModelParameter>();
    parameters.add(getLayer1InitialModel());
    parameters.add(getLayer1SaturatedModel());
    parameters.add(getLayer1FieldCapacityModel());
    parameters.add(getLayer1WiltingModel());
    parameters.add(getLayer1ThicknessModel());
    parameters.add(getLayer2InitialModel());
    parameters.add(getLayer2SaturatedModel());
    parameters.add(getLayer2FieldCapacityModel());
    parameters.add(getLayer2WiltingModel());
    parameters.add(getLayer2ThicknessModel());
    parameters.add(getHydraulicConductivityModel());
    parameters.add(getWettingFrontSuctionModel());
    parameters.add(getMaxSeepageModel());
    parameters.add(getMaxPercolationModel());
    return parameters;
  }

  @Override
  public List<hms.model.ModelParameter> getSummaryParameters() {
    // A shorter list of six for summaries: both initial contents and the four rates or suction.
    List<hms.model.ModelParameter> parameters = new ArrayList<hms.model.ModelParameter>();
    parameters.add(getLayer1InitialModel());
    parameters.add(getLayer2InitialModel());
    parameters.add(getHydraulicConductivityModel());
    parameters.add(getWettingFrontSuctionModel());
    parameters.add(getMaxSeepageModel());
    parameters.add(getMaxPercolationModel());
    return parameters;
  }

  @Override
  public List<hms.model.Parameter<?>> getAllParameters() {
    // The same fourteen as the input list plus the inherited getLossData, fifteen in all.
    List<hms.model.Parameter<?>> parameters = new ArrayList<hms.model.Parameter<?>>();
    parameters.add(getLayer1InitialModel());
    parameters.add(getLayer1SaturatedModel());
    parameters.add(getLayer1FieldCapacityModel());
    parameters.add(getLayer1WiltingModel());
    parameters.add(getLayer1ThicknessModel());
    parameters.add(getLayer2InitialModel());
    parameters.add(getLayer2SaturatedModel());
    parameters.add(getLayer2FieldCapacityModel());
    parameters.add(getLayer2WiltingModel());
    parameters.add(getLayer2ThicknessModel());
    parameters.add(getHydraulicConductivityModel());
    parameters.add(getWettingFrontSuctionModel());
    parameters.add(getMaxSeepageModel());
    parameters.add(getMaxPercolationModel());
    parameters.add(getLossData());
    return parameters;
  }

  @Override
  public List<hms.model.ModelParameter> getDisplayParameters() {
    // Eight models for display. Contents other than the initial ones are left out.
    List<hms.model.ModelParameter> parameters = new ArrayList<hms.model.ModelParameter>();
    parameters.add(getLayer1InitialModel());
    parameters.add(getLayer1ThicknessModel());
    parameters.add(getLayer2InitialModel());
    parameters.add(getLayer2ThicknessModel());
    parameters.add(getHydraulicConductivityModel());
    parameters.add(getWettingFrontSuctionModel());
    parameters.add(getMaxSeepageModel());
    parameters.add(getMaxPercolationModel());
    return parameters;
  }

  /**
   * getScaleFactors
   *
   * @return Parameters contained by the source model.
   */
  @Override
  public List<hms.model.ModelParameter> getOutputParameters() {
    // The eight scale-factor parameters, looked up through the inherited getParameter.
    List<hms.model.ModelParameter> modelParameters = new ArrayList<hms.model.ModelParameter>();
    modelParameters.add(this.getParameter(LayeredGreenAmptParameter.LAYER_1_INITIAL_CONTENT_SF));
    modelParameters.add(this.getParameter(LayeredGreenAmptParameter.LAYER_1_SATURATED_CONTENT_SF));
    modelParameters.add(this.getParameter(LayeredGreenAmptParameter.LAYER_2_INITIAL_CONTENT_SF));
    modelParameters.add(this.getParameter(LayeredGreenAmptParameter.LAYER_2_SATURATED_CONTENT_SF));
    modelParameters.add(this.getParameter(LayeredGreenAmptParameter.HYDRAULIC_CONDUCTIVITY_SF));
    modelParameters.add(this.getParameter(LayeredGreenAmptParameter.WETTING_FRONT_SUCTION_SF));
    modelParameters.add(
            this.getParameter(LayeredGreenAmptParameter.MAX_SEEPAGE_SF));
    modelParameters.add(
            this.getParameter(LayeredGreenAmptParameter.MAX_PERCOLATION_SF));
    return modelParameters;
  }

  /**
   * Create an appropriate value range for the parameter.
   *
   * @param parameter the parameter from which to derive
   *                  the range information.
   */
  @Override
  public ParameterBounds getBounds(hms.model.ModelParameter parameter) {
    // The value lookup runs first, so any type that getParameterValue rejects throws before the
    // switch. The six listed types get the same tolerance.
    ParameterValue value = getParameterValue(parameter);
    ParameterBounds range = new ParameterBounds(value);
    if (parameter.getDescriptor() instanceof LayeredGreenAmptParameter) {
      LayeredGreenAmptParameter type =
              (LayeredGreenAmptParameter) parameter.getDescriptor();
      switch (type) {
        case LAYER_1_INITIAL_CONTENT:
        case LAYER_2_INITIAL_CONTENT:
          range.setTolerance(0.001, 3);
          break;
        case LAYER_1_SATURATED_CONTENT:
        case LAYER_2_SATURATED_CONTENT:
          range.setTolerance(0.001, 3);
          break;
        case HYDRAULIC_CONDUCTIVITY:
          range.setTolerance(0.001, 3);
          break;
        case WETTING_FRONT_SUCTION:
          range.setTolerance(0.001, 3);
          break;
        default:
          throw new IllegalArgumentException("parameter type = " + type);
      }
    }
    return range;
  }

  /**
   * Each scale setter is package-private. It stores the value and runs update, so the scaled rates
   * and storages change at once.
   */
  void setHydraulicConductivityScale(double hydraulicConductivityScale) {
    this.hydraulicConductivityScale = hydraulicConductivityScale;
    update();
  }

  void setWettingFrontSuctionScale(double wettingFrontSuctionScale) {
    this.wettingFrontSuctionScale = wettingFrontSuctionScale;
    update();
  }

  void setMaxSeepageScale(double maxSeepageScale) {
    this.maxSeepageScale = maxSeepageScale;
    update();
  }

  void setMaxPercolationScale(double maxPercolationScale) {
    this.maxPercolationScale = maxPercolationScale;
    update();
  }

  void setLayer1InitialContentScale(double layer1InitialContentScale) {
    this.layer1InitialScale = layer1InitialContentScale;
    update();
  }

  void setLayer1SaturatedContentScale(double layer1SaturatedContentScale) {
    this.layer1SaturatedScale = layer1SaturatedContentScale;
    update();
  }

  void setLayer2InitialContentScale(double layer2InitialContentScale) {
    this.layer2InitialScale = layer2InitialContentScale;
    update();
  }

  void setLayer2SaturatedContentScale(double layer2SaturatedContentScale) {
    this.layer2SaturatedScale = layer2SaturatedContentScale;
    update();
  }

  /**
   * Create a model parameter matching the name.
   *
   * @param parameterName parameter name. name can not be null.
   * @param level         precision level
   * @return model parameter
   */
  public static hms.model.Parameter<?> createParameter(String parameterName,
                                                       int level) {
    // Names are matched without regard to case. The first match is rebuilt at the given level, and
    // no match throws.
    for (hms.model.Parameter<?> parameter : parameterDefinitions) {
      if (parameter.getName().equalsIgnoreCase(parameterName)) {
        if (parameter instanceof hms.model.ModelParameter) {
          return new hms.model.ModelParameter(
                  (hms.model.ModelParameter) parameter, level);
        }
      }
    }
    throw new IllegalArgumentException(
            parameterName + " is not a valid GreenAmpt parameter");
  }

  /**
   * Recomputes the scaled values and the layer storages from the parameters and their scale
   * factors, as reinitialize does, so a scale change takes effect at once.
   */
  @Override
  public void update() {
    // Recomputes every derived value that reinitialize sets, except the dry threshold, the step
    // amounts and the series setup.
    scaledHydraulicConductivity =
            getHydraulicConductivityValue().getSiValue().value() *
                    hydraulicConductivityScale;
    scaledWettingFrontSuction =
            getWettingFrontSuctionValue().getSiValue().value() * wettingFrontSuctionScale;

    maxSeepageRate =
            getMaxSeepageValue().getSiValue().value() *
                    maxSeepageScale;

    maxPercolationRate =
            getMaxPercolationValue().getSiValue().value() *
                    maxPercolationScale;

    layer1Thickness = getLayer1ThicknessValue().getSiValue().value();
    layer1FieldStorage =
            getLayer1FieldCapacityValue().getHecValue().value() * layer1Thickness;
    layer1WiltingStorage =
            getLayer1WiltingValue().getHecValue().value() * layer1Thickness;
    // The starting moisture is recomputed from the parameter and scale. Any value the run had
    // carried forward in this field is overwritten.
    initialMoistureContent =
            getLayer1InitialValue().getHecValue().value() * layer1InitialScale;

    scaledLayer1SaturatedContent =
            getLayer1SaturatedValue().getHecValue().value() *
                    layer1SaturatedScale;
    layer1SaturatedStorage = scaledLayer1SaturatedContent * layer1Thickness;

    layer2Thickness = getLayer2ThicknessValue().getSiValue().value();
    layer2FieldStorage =
            getLayer2FieldCapacityValue().getHecValue().value() * layer2Thickness;
    layer2WiltingStorage =
            getLayer2WiltingValue().getHecValue().value() * layer2Thickness;

    layer2InitialContent = getLayer2InitialValue().getHecValue().value() *
            layer2InitialScale;
    scaledLayer2SaturatedContent = getLayer2SaturatedValue().getHecValue().value() *
            layer2SaturatedScale;
    // Layer 2's saturated storage is its scaled content times its thickness. For example, 0.35 ×
    // 500 gives 175, and with layer 1's 225 the total becomes 400.
    layer2SaturatedStorage = scaledLayer2SaturatedContent * layer2Thickness;

    totalSaturatedStorage = layer1SaturatedStorage + layer2SaturatedStorage;
  }
}
