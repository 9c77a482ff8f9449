package hms.model.basin.sediment;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.ModelParameter;
import hms.model.TextParameter;
import hms.model.basin.Subbasin;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Los Angeles Debris Flow Method (equation 2-5) erosion method.
 */
public class LosAngelesDebrisFlow2T5 extends AbstractErosion {

  //
  // STATIC DEFINITIONS
  //
  /**
   * The exponent for concentration.
   */
  private static final ModelParameter concentrationExponentDefault
      = new ModelParameter(
			   DebrisFlow2T5Parameter.CONCENTRATION_EXPONENT,
			   new ParameterValue(0.1, 10.0, 2,
      		    UnitDimension.NON_DIMENSIONAL,"",""));
  
  /**
   * The threshold flow rate.
   */
  private static final ModelParameter flowRateThresholdDefault
      = new ModelParameter(
          DebrisFlow2T5Parameter.FLOW_RATE_THRESHOLD,
          new ParameterValue(0.001, 1000.0, 2, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));

  
  /**
   * Transposition factor.
   */
  private static final ModelParameter transpositionFactorDefault
      = new ModelParameter(
          DebrisFlow2T5Parameter.TRANSPOSITION_FACTOR,
          new ParameterValue(0.01, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "", ""));

  /**
   * Relief ratio
   */
  private static final ModelParameter reliefRatioDefault
      = new ModelParameter(
          DebrisFlow2T5Parameter.RELIEF_RATIO,
          new ParameterValue(0.01, 700.0, 2, UnitDimension.OTHER_DIMENSION, "M/KM", "FT/MI"));

  /**
   * Fire factor.
   */
  private static final ModelParameter fireFactorDefault
      = new ModelParameter(
          DebrisFlow2T5Parameter.FIRE_FACTOR,
          new ParameterValue(1.0, 10.0, 2, UnitDimension.NON_DIMENSIONAL, "", ""));
  
  /**
   * Percent burned.
   */
  private static final ModelParameter percentBurnDefault
      = new ModelParameter(
          DebrisFlow2T5Parameter.PERCENT_BURN,
          new ParameterValue(-0.01, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));

	  /**
	   * Only the gradation curve is a text parameter; createParameter copies it without a unit
	   * system, unlike the numeric defaults above.
	   */
	  private static final TextParameter gradationCurveDefault = new TextParameter(DebrisFlow2T5Parameter.GRADATION_CURVE);
	  /**
	   * Lookup table for createParameter, filled once by the static block below; names are matched
	   * ignoring case.
	   */
	  private static final List<Parameter<?>> parameters = new ArrayList<>();

	  static {
	    parameters.add(concentrationExponentDefault);
	    parameters.add(flowRateThresholdDefault);
	    parameters.add(transpositionFactorDefault);
	    parameters.add(reliefRatioDefault);
	    parameters.add(fireFactorDefault);
	    parameters.add(percentBurnDefault);
	    parameters.add(gradationCurveDefault);
	  }
  
  /**
   * Concentration exponent.
   */
  private final ModelParameter concentrationExponent;


  /**
   * Threshold flow rate.
   */
  private final ModelParameter flowRateThreshold;

  
  /**
   * Transposition factor.
   */
  private final ModelParameter transpositionFactor;
  
  
  /**
   * Relief ratio.
   */
  private final ModelParameter reliefRatio;
  
  /**
   * Fire factor, used when the fire factor type is user specified.
   */
  private final ModelParameter fireFactor;
  
  /**
   * Percent of subbasin burned.
   * Only used by the Pak Lee fire factor type.
   */
  private final ModelParameter percentBurn;
  
  /**
   * Gradation Curve assigned to the method.
   */
  private final TextParameter gradationCurve;
  
  /**
   * Date the basin was burned. Used by Pak Lee method only.
   */
  private final HecTime burnDate;

  /**
   * Starts UNSPECIFIED, which checkErrors reports as an error, so a fire factor type must be
   * chosen before a compute.
   */
  private DispersionMethod fireFactorType;

  /**
   * Contributing area in acres.
   */
  private double contributingArea;
  
  /**
   * Relief ratio value used during the compute.
   */
  private double reliefRatioValue;
  
  /**
   * Computes the Pak Lee fire factor from the burn date and fraction burned.
   */
  private TimeFactor burnDateCurve;

  /**
   * Constructor for the LosAngelesDebrisFlow2T5 class.
   *
   * @param parent
   *            the subbasin that owns this method.
   */
  public LosAngelesDebrisFlow2T5(Subbasin parent) {
    super(parent);
    // The subbasin's unit system, passed to every numeric parameter so values display in its
    // units.
    int size = parent.getUnitSystem();

    flowRateThreshold = new ModelParameter(flowRateThresholdDefault);
    // The 0.03 default below is meant in CFS, so the parameter is switched to that unit system
    // before the value is set and switched back afterwards.
    flowRateThreshold.setUnitSystem(2); //cfs
    flowRateThreshold.setValue(new HecDouble(0.03, 3));
    flowRateThreshold.setUnitSystem(size);

    // Transposition factor defaults to 1.0, which leaves the debris volume unscaled.
    transpositionFactor = new ModelParameter(transpositionFactorDefault, size);
    transpositionFactor.setValue(new HecDouble(1.0, 1));

    reliefRatio = new ModelParameter(reliefRatioDefault, size);
    fireFactor = new ModelParameter(fireFactorDefault, size);
    percentBurn = new ModelParameter(percentBurnDefault, size);
    concentrationExponent = new ModelParameter(concentrationExponentDefault, size);
    gradationCurve = new TextParameter(gradationCurveDefault);
    fireFactorType = DispersionMethod.UNSPECIFIED;
    burnDate = new HecTime();
  }

  /**
   * Copy constructor for the LosAngelesDebrisFlow2T5 class
   *
   * @param source
   *            the object to copy.
   * @param parent
   *            the parent subbasin of the new object.
   */
  public LosAngelesDebrisFlow2T5(
      LosAngelesDebrisFlow2T5 source,
      Subbasin parent) {
    super(source, parent);
    flowRateThreshold = new ModelParameter(source.flowRateThreshold);
    transpositionFactor = new ModelParameter(source.transpositionFactor);
    reliefRatio = new ModelParameter(source.reliefRatio);
    percentBurn = new ModelParameter(source.percentBurn);
    fireFactor = new ModelParameter(source.fireFactor);
    concentrationExponent = new ModelParameter(source.concentrationExponent);
    gradationCurve = new TextParameter(source.gradationCurve);
    // Copies the burn date through the accessor into a new HecTime, so the copy and the source
    // never share one mutable date.
    burnDate = new HecTime(source.getBurnDate());
    fireFactorType = source.getFireFactorType();
  }

  
  
  /**
   * @return LA_DEBRIS_FLOW_2T5
   */
  @Override
  public ErosionMethodType getErosionMethod() {
    return ErosionMethodType.LA_DEBRIS_FLOW_2T5;
  }

  /**
   * Only the two parameters with unit labels are switched; the others are non-dimensional or
   * percent.
   */
  @Override
  public void setMethodIndex(int newNumber) {
    flowRateThreshold.setUnitSystem(newNumber);
    reliefRatio.setUnitSystem(newNumber);
  }

  /** The flow threshold and relief ratio are typed in the subbasin's units, so they are converted to it (the relief ratio by its own kind, as the base converts no ratio of other dimension). */
  @Override
  public void setUnitSystem(int unitSystem) {
    flowRateThreshold.setUnitSystem(unitSystem);
    final ParameterValue relief = reliefRatio.getParams();
    if (relief.isDefined()) {
      relief.set(unitSystem == 1 ? DebrisFlow2T5Parameter.RELIEF_RATIO.toEnglish(relief) : DebrisFlow2T5Parameter.RELIEF_RATIO.toSi(relief));
    }
    relief.setUnitSystem(unitSystem, false);
  }

  /**
   * Copies values from another instance of the same method; a peer of any other class is ignored
   * without a message.
   */
  @Override
  public synchronized void attachTo(AbstractErosion peer) {
    if (peer instanceof LosAngelesDebrisFlow2T5) {
      LosAngelesDebrisFlow2T5 t = (LosAngelesDebrisFlow2T5) peer;
      setFireFactorType(t.getFireFactorType());
      setBurnDate(t.getBurnDate());
      setPercentBurn(t.getPercentBurn().toHecDouble());
      setFlowRateThreshold(t.getFlowRateThreshold().toHecDouble());
      setFireFactor(t.getFireFactor().toHecDouble());
      setReliefRatio(t.getReliefRatio().toHecDouble());
      // isErosionActive returns the transposition factor and computeDefault the concentration
      // exponent, so these two lines copy those two values.
      setTranspositionFactor(t.isErosionActive().toHecDouble());
      setConcentrationExponent(t.computeDefault().toHecDouble());
    }
  }

  @Override
  public int computeFromRecords(List<ParsedLine> records) {
    // Returns zero without reading the records.
    return 0;
  }

  /**
   * This method has no effect.
   *
   * @param active
   *            ignored.
   */
  @Override
  public void setActive(boolean active) {
    // Do Nothing
  }

  @Override
  public int checkErrors(MessageLog log) {
    // Counts errors on top of those found by the superclass; warnings add nothing to the count.
    int errors = super.checkErrors(log);
    Object[] messageArticles = new Object[1];
    messageArticles[0] = getBasin().getName();

    double area = getBasin().getArea().getEnglishValue().value();

    // The area check only warns, but computeDebrisVolume throws once the area reaches 200 square
    // miles (128000 acres), so a warned basin can still fail at compute time.
    if (area < 3 || area > 200) {
      NumberFormat format = NumberFormat.getInstance();
      format.setMaximumFractionDigits(2);
      Object[] smallGrad = {getBasin().getName(), format.format(area)};
      log.addMessage(46551,
          smallGrad, ErrorLevel.WARNING,
          ErrorDestination.DISPLAYLIST);
    }

    // isErosionActive returns the transposition factor, so this block checks the transposition
    // factor.
    ParameterValue trans = isErosionActive();
    if (!trans.isDefined()) {
      getBasin().addMessage(46552,
          messageArticles, ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
      ++errors;
    } else {
      if (trans.validate() != 0) {
        getBasin().addMessage(46553,
            messageArticles, ErrorLevel.ERROR,
            ErrorDestination.DISPLAYLIST);
        ++errors;
      }
    }

    // Fire factor inputs are checked only for the selected type; an unknown type throws instead of
    // being counted as an error.
    DispersionMethod type = getFireFactorType();
    switch (type) {
      case USER_SPECIFIED:    // User Specified
        ParameterValue ff = getFireFactor();
        if (!ff.isDefined()) {
          getBasin().addMessage(46561,
              messageArticles, ErrorLevel.ERROR,
              ErrorDestination.DISPLAYLIST);
          ++errors;
        } else {
          if (ff.validate() != 0) {
            getBasin().addMessage(46562,
                messageArticles, ErrorLevel.ERROR,
                ErrorDestination.DISPLAYLIST);
            ++errors;
          }
        }
        break;
      case PAK_LEE:    // Pak Lee
        HecTime time = getBurnDate();
        if (!time.isDateDefined()) {
          getBasin().addMessage(46554,
              messageArticles, ErrorLevel.ERROR,
              ErrorDestination.DISPLAYLIST);
          ++errors;
        } else {
          // The burn date can only be compared with the current time when a project is present;
          // without one the check is skipped.
          Project2 project = getProject();
          if (project != null) {
            HecTime currentTime = project.getCurrentTime();
            if (time.greaterThan(currentTime)) {
              // Burn date lies after the current date.
              Object[] parameters = {
                  time.date(),
                  getBasin().getName(),
                  currentTime.date()
              };
              log.addMessage(46563, parameters,
                  ErrorLevel.ERROR,
                  ErrorDestination.DISPLAYLIST);
              ++errors;
            }
          }
        }

        // Percent burned is required only for the Pak Lee type; with the user specified type it is
        // not checked at all.
        ParameterValue burn = getPercentBurn();
        if (!burn.isDefined()) {
          getBasin().addMessage(46555,
              messageArticles, ErrorLevel.ERROR,
              ErrorDestination.DISPLAYLIST);
          ++errors;
        } else {
          if (burn.validate() != 0) {
            getBasin().addMessage(46556,
                messageArticles, ErrorLevel.ERROR,
                ErrorDestination.DISPLAYLIST);
            ++errors;
          }
        }
        break;
      case UNSPECIFIED:
        getBasin().addMessage(46560,
            messageArticles, ErrorLevel.ERROR,
            ErrorDestination.DISPLAYLIST);
        ++errors;
        break;
      default:
        throw new IllegalArgumentException("Unknown fire factor type: " + type);
    } // end switch

    ParameterValue r = getReliefRatio();
    if (!r.isDefined()) {
      getBasin().addMessage(46557,
          messageArticles, ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
      ++errors;
    } else {
      if (r.validate() != 0) {
        getBasin().addMessage(46558,
            messageArticles, ErrorLevel.ERROR,
            ErrorDestination.DISPLAYLIST);
        ++errors;
      }
    }

    ParameterValue flow = getFlowRateThreshold();
    if (!flow.isDefined()) {
      getBasin().addMessage(46564,
          messageArticles, ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
      ++errors;
    } else {
      if (flow.validate() != 0) {
        getBasin().addMessage(46565,
            messageArticles, ErrorLevel.ERROR,
            ErrorDestination.DISPLAYLIST);
        ++errors;
      } else {
        // Rejects a threshold below 0.035 even when it passes the parameter range (0.001 to 1000),
        // and reuses the out-of-range message 46565.
        if (flow.getValue().value() < 0.035) {
          getBasin().addMessage(46565,
              messageArticles, ErrorLevel.ERROR,
              ErrorDestination.DISPLAYLIST);
          ++errors;
        }
      }
    }
    return errors;
  }

  /**
   * Contributing area and the relief ratio are cached here for computeDebrisVolume, so this must
   * run before getCount.
   */
  @Override
  public void updateSeries() {
    super.updateSeries();

    // Convert from square miles to acres.
    final double acresPerSquareMile = 640;
    // Example: a 10 square mile subbasin gives 6400 acres, which falls in the second coefficient
    // band below.
    contributingArea = getBasin().getArea().getEnglishValue().value() *
        acresPerSquareMile;
          

    // The equation takes the relief ratio in FT/MI.
    reliefRatioValue = DebrisFlow2T5Parameter.RELIEF_RATIO.toEnglish(reliefRatio.getParameterValue()).value();
    if (getFireFactorType().equals(
        DispersionMethod.PAK_LEE)) {
      HecTime date = getBurnDate();
      // Fraction of the subbasin burned.
      double fKW = percentBurn.getParameterValue().doubleValue();
      // Percent to fraction, for example 45 percent gives 0.45.
      fKW /= 100;
      // The burn date curve exists only for the Pak Lee type; computeDebrisVolume uses it only in
      // that case.
      burnDateCurve = new TimeFactor(date, fKW);
    }
  }

  /**
   * Events are found from the flow rate threshold; each event's debris volume is computed and
   * stored, then depositions are computed from all events.
   */
  @Override
  public int getCount() {
    // Never changed, so this method always returns zero.
    int size = 0;
    Subbasin subbasin = getBasin();

    List<?> events = SedimentEvent.findEvents(subbasin,
    		getFlowRateThreshold());

    // No events is only a note; the loop below then does nothing and depositions are computed from
    // an empty list.
    if (events.size() == 0) {
      Object[] parameters = {
        subbasin.getName()
      };
      ErrorProcessor.notifyError(46559,
                                 parameters,
                                 ErrorLevel.NOTE,
                                 ErrorDestination.DISPLAYLIST);
    }

    double f = 0.764554858; // cubic meters per cubic yard

    double area = subbasin.getArea().getEnglishValue().value(); // square miles

    // Counts events with a positive volume so far; the Pak Lee curve receives it as the event
    // index.
    int n = 0;
    for (SedimentEvent event : (List<SedimentEvent>) events) {
      double peak = event.peak; // cubic meters per second

      double volume = computeDebrisVolume(event, n, peak);

      if (volume > 0) {
        // n is raised after the volume is computed, so the first event is computed with n equal to
        // zero.
        ++n;
      }

      // Scale by area and convert to cubic meters.
      event.meanValue = volume * area * f;
    }

    // Needs meanValue set on every event first, so it must follow the loop.
    computeDepositions((List<SedimentEvent>) events);

    return size;
  }

  //
  // PRIVATE HELPER METHODS
  //
  /**
   * 
   * @param event - the sediment event.
   * @param n - index of a sediment event.
   * @param peak - peak flood flow
   * @return the debris volume before scaling by the subbasin area.
   */
  private double computeDebrisVolume(SedimentEvent event, int n, double peak) {
    // The peak arrives in cubic meters per second and is converted to CFS per square mile.
    // Example: 10 m3/s is 353.1 CFS; over 6400 acres (10 square miles) that gives 35.31.
    double cubicFeetPerCubicMeter = 35.314666213;
    double squareMilesPerAcre = 0.0015625;
    // Convert peak flow rate to cubic feet per second per square mile.
    peak *= cubicFeetPerCubicMeter;
    peak /= (contributingArea * squareMilesPerAcre); // A is in acres

    double fireFactorValue;

    // Only the user specified and Pak Lee types reach this point in a compute; UNSPECIFIED throws
    // here.
    switch (getFireFactorType()) {
      case USER_SPECIFIED:
        fireFactorValue = getFireFactor().doubleValue();
        break;
      case PAK_LEE:
        fireFactorValue = burnDateCurve.computeFactor(event.startTime, n);
        break;
      default:
        throw new IllegalArgumentException(
            "Unknow fire factor type: " + getFireFactorType());
    }

    // Empirical coefficients depend on the contributing area range.
    double b0, b1, b2, b3;
    double anj = transpositionFactor.getParameterValue().doubleValue();

    // Each band adds log terms for peak, relief ratio and area plus a linear fire factor term,
    // then takes 10 to that power. A zero or negative peak or relief ratio makes the logarithm NaN
    // or negative infinity.
    if (contributingArea < 6400) {
      b0 = 0.85;
      b1 = 0.53;
      b2 = 0.04;
      b3 = 0.22;

      // Example: peak 35.31, relief ratio 100, area 6400 and fire factor 3 give an exponent of
      // 0.85·1.548 + 0.53·2 + 0.04·3.806 + 0.66 ≈ 3.188, so the volume is about 1540 times the
      // transposition factor.
      return Math.pow(10, b0 * Math.log10(peak) +
          b1 * Math.log10(reliefRatioValue) +
          b2 * Math.log10(contributingArea) +
          b3 * fireFactorValue) * anj;
    } else if (contributingArea < 16000) {
      b0 = 0.88;
      b1 = 0.48;
      b2 = 0.06;
      b3 = 0.2;
      return Math.pow(10, b0 * Math.log10(peak) +
          b1 * Math.log10(reliefRatioValue) +
          b2 * Math.log10(contributingArea) +
          b3 * fireFactorValue) * anj;
    } else if (contributingArea < 32000) {
      b0 = 0.94;
      b1 = 0.32;
      b2 = 0.14;
      b3 = 0.17;
      return Math.pow(10, b0 * Math.log10(peak) +
          b1 * Math.log10(reliefRatioValue) +
          b2 * Math.log10(contributingArea) +
          b3 * fireFactorValue) * anj;
    } else if (contributingArea < 128000) {
      b0 = 1.02;
      b1 = 0.23;
      b2 = 0.16;
      b3 = 0.13;
      return Math.pow(10, b0 * Math.log10(peak) +
          b1 * Math.log10(reliefRatioValue) +
          b2 * Math.log10(contributingArea) +
          b3 * fireFactorValue) * anj;
    }

    // Reached for 128000 acres (200 square miles) or more. Nothing here rejects areas below 3
    // square miles; they use the first band.
    System.out.println("Error: Los Angeles Debris Flow Method EQ 2-5 is"
        + " valid for areas of 3.0 to 200.0 square miles. " + getBasin().getName());
    throw new IllegalArgumentException(
        "Los Angeles Debris Flow Method EQ 2-5 is"
        + " valid for areas of 3.0 to 200.0 square miles.");
  }

  @Override
  public synchronized void writeSummary(PrintWriter out) {
    super.writeSummary(out);
    
    // computeDefault returns the concentration exponent and isErosionActive the transposition
    // factor.
    printParameter(out, computeDefault());
    printParameter(out, isErosionActive());
    
    // The summary lists only the inputs of the selected fire factor type, matching what
    // checkErrors requires.
    out.println("     Fire Factor Type: " + getFireFactorType().toString());
    if (fireFactorType.equals(DispersionMethod.USER_SPECIFIED)) {
      printParameter(out, getFireFactor());
    }
    printParameter(out, getReliefRatio());
    
    if (fireFactorType.equals(DispersionMethod.PAK_LEE)) {
      HecTime time = getBurnDate();
      if (time.isDefined()) {
        out.println("     Burn Date: " + time.date());
      }
      printParameter(out, getPercentBurn());
    }

    printParameter(out, getFlowRateThreshold());
    out.println("     End Erosion:");
  }

  /**
   * Prints the value of a parameter in the HMS native format.
   * The parameter line includes the name of the parameter
   * followed by the value of the parameter.
   * @param out The print writer that knows how to write to the proper stream
   * and format.
   * @param parameter The non-null ParameterValue instance representing the
   * parameter of interest.
   */
  private void printParameter(PrintWriter out, ParameterValue parameter) {
    // Undefined values are left out of the summary, not printed as blanks.
    if (parameter.isDefined()) {
      out.println("     " + parameter.getDescriptor().getName()
          + ": " + parameter.format(2));
    }
  }

  @Override
  public void loadRecords(List<ParsedLine> lines) {
    super.loadRecords(lines);

    // One ParameterValue is reused to parse every line; each setter is passed the value produced
    // by toHecDouble.
    ParameterValue parameterValue = new ParameterValue();
    for (ParsedLine line : lines) {
      // Lines already taken by the superclass are skipped; each line this method handles is marked
      // used.
      if (!line.used) {
        DebrisFlow2T5Parameter type = DebrisFlow2T5Parameter.fromName(line.key);
        // A key that is not a DebrisFlow2T5Parameter name must give UNDEFINED; any other type not listed,
        // such as GRADATION_CURVE, throws.
        switch (type) {
          case CONCENTRATION_EXPONENT:
            line.used = true;
            parameterValue.parse(line.value, 2);
            setConcentrationExponent(parameterValue.toHecDouble());
            break;
          case TRANSPOSITION_FACTOR:
            line.used = true;
            parameterValue.parse(line.value, 2);
            setTranspositionFactor(parameterValue.toHecDouble());
            break;
          case FIRE_FACTOR:
            line.used = true;
            parameterValue.parse(line.value, 2);
            setFireFactor(parameterValue.toHecDouble());
            break;
          case RELIEF_RATIO:
            line.used = true;
            parameterValue.parse(line.value, 2);
            setReliefRatio(parameterValue.toHecDouble());
            break;
          case FLOW_RATE_THRESHOLD:
            line.used = true;
            parameterValue.parse(line.value, 2);
            setFlowRateThreshold(parameterValue.toHecDouble());
            break;
          case PERCENT_BURN:
            line.used = true;
            parameterValue.parse(line.value, 2);
            setPercentBurn(parameterValue.toHecDouble());
            break;
          case UNDEFINED:
            if (!line.used) {
              if (line.key.equalsIgnoreCase("BurnDate")) {
                line.used = true;
                setBurnDate(new HecTime(line.value));
              } else if (line.key.equalsIgnoreCase("FireFactorType")) {
                line.used = true;
                // Goes through computeErosion, the fire factor type setter, so listeners are
                // notified of a type read from the file.
                computeErosion(DispersionMethod.fromName(line.value));
              } else if (line.key.equalsIgnoreCase("EndErosion")) {
                line.used = true;
                // EndErosion ends this method's block; later lines are left for other readers.
                return;
              }
            }
            break;
          default:
            throw new IllegalArgumentException("Unknown parameter type: " + type);
        } // end switch
      }
    }
  }
  //
  // PUBLIC ACCESSOR AND MUTATOR METHODS
  //

  /** A copy of the transposition factor, as the editors name it. */
  public ParameterValue getTranspositionFactor() {
    return isErosionActive();
  }

  /**
   * @return the value of the Transposition Factor.
   */
  public synchronized ParameterValue isErosionActive() {
    // Returns a copy, so changes to the result do not reach the stored parameter.
    return new ParameterValue(transpositionFactor.getParameterValue());
  }

  /**
   * Sets the transposition factor.
   *
   * @param active
   *            the new transposition factor.
   * @return Zero if successful.
   */
  public synchronized int setTranspositionFactor(String active) {
    return assignStringValue(transpositionFactor, active);
  }

  /**
   * Sets the transposition factor.
   *
   * @param wjj
   *            the new transposition factor.
   */
  private synchronized int setTranspositionFactor(HecDouble wjj) {
    return assignDoubleValue(transpositionFactor, wjj);
  }

  /**
   * @return the fireFactorType
   */
  public synchronized DispersionMethod getFireFactorType() {
    return fireFactorType;
  }

  /** Sets the fire factor type, as the editors name it. */
  public void setFireFactorType(DispersionMethod fft) {
    computeErosion(fft);
  }

  /**
   * @param fft the fire factor type to set
   */
  public synchronized void computeErosion(DispersionMethod fft) {
    // An unchanged type returns early, so listeners hear only of real changes.
    if (fireFactorType.equals(fft)) {
      return;
    }

    fireFactorType = fft;

    notifyFireFactorType(fireFactorType);
  }

  /**
   * @return the fireFactor
   */
  public synchronized ParameterValue getFireFactor() {
    return new ParameterValue(fireFactor.getParameterValue());
  }

  /**
   * @param string
   */
  public synchronized int setFireFactor(String string) {
    return assignStringValue(fireFactor, string);
  }

  /**
   * @param wgg
   *            the fireFactor to set
   */
  private synchronized int setFireFactor(HecDouble wgg) {
    return assignDoubleValue(fireFactor, wgg);
  }

  /**
   * @return the date that the watershed was burned.
   */
  public synchronized HecTime getBurnDate() {
    // Returns the stored object itself, not a copy; changing it changes this method's burn date
    // without notifying listeners.
    return burnDate;
  }

  /**
   * @param string
   */
  public synchronized int setBurnDate(String string) {
    // Parses into a copy first so an unchanged day returns 0 without notifying listeners.
    HecTime hecTime = new HecTime(burnDate);
    hecTime.set(string);

    // Only the Julian day is compared; a new time of day on the same date counts as no change.
    if (burnDate.julian() == hecTime.julian()) {
      return 0;
    }

    int status = burnDate.set(string);
    // The time of day is always set to 1200.
    burnDate.setTime("1200");

    notifyBurnDate(burnDate);

    return status;
  }

  /**
   * @param hecTime
   */
  private synchronized void setBurnDate(HecTime hecTime) {
    // Same rule as the string setter: compare by day, then store the date at 1200 and notify.
    HecTime dateNoTime = new HecTime(burnDate);
    dateNoTime.set(hecTime);

    if (burnDate.julian() == dateNoTime.julian()) {
      return;
    }

    burnDate.set(hecTime);
    burnDate.setTime("1200");

    notifyBurnDate(burnDate);
  }

  public synchronized ParameterValue getPercentBurn() {
    return new ParameterValue(percentBurn.getParameterValue());
  }
  /**
   * @param string
   */
  public synchronized int setPercentBurn(String string) {
    return assignStringValue(percentBurn, string);
  }
  /**
   * @param fWT
   */
  private synchronized int setPercentBurn(HecDouble fWT) {
    return assignDoubleValue(percentBurn, fWT);
  }


  /**
   * @return the value of the relief ratio.
   */
  public synchronized ParameterValue getReliefRatio() {
    return new ParameterValue(reliefRatio.getParameterValue());
  }
  /**
   * @param string
   */
  public synchronized int setReliefRatio(String string) {
    return assignStringValue(reliefRatio, string);
  }

  /**
   * @param fWT
   */
  private synchronized int setReliefRatio(HecDouble fWT) {
    return assignDoubleValue(reliefRatio, fWT);
  }



  /**
   * @return the flowRateThreshold
   */
  public synchronized ParameterValue getFlowRateThreshold() {
    return new ParameterValue(flowRateThreshold.getParameterValue());
  }

  /**
   * @param string
   */
  public synchronized int setFlowRateThreshold(String string) {
    return assignStringValue(flowRateThreshold, string);
  }

  /**
   * @param flow
   *            the flowRateThreshold to set
   */
  private synchronized int setFlowRateThreshold(HecDouble flow) {
    return assignDoubleValue(flowRateThreshold, flow);
  }

  /**
   * @return the concentrationExponent
   */
  @Override
  public synchronized ParameterValue computeDefault() {
    return new ParameterValue(concentrationExponent.getParameterValue());
  }
  
  /**
   * @param string
   */
  public synchronized int setConcentrationExponent(String string) {
    return assignStringValue(concentrationExponent, string);
  }

  /**
   * @param beta
   *            the concentrationExponent to set
   */
  private synchronized void setConcentrationExponent(HecDouble beta) {
    assignDoubleValue(concentrationExponent, beta);
  }

  /**
   * Creates a new mass accumulator.
   */
  @Override
  public void reset() {
    accumulator = new MassAccumulator();
  }
  
  /**
   * Notifies the general listeners first, then passes the new type to each ParameterListener among
   * a copy of the listener list.
   */
  private void notifyFireFactorType(final DispersionMethod fireFactorType) {
    super.notifyListeners();
    copyListeners().stream().
        filter(ParameterListener.class::isInstance).
        map(ParameterListener.class::cast).
        forEach(listner -> { listner.setFireFactorTypeValue(fireFactorType); });
  }
  private void notifyBurnDate(final HecTime hecTime) {
    super.notifyListeners();
    copyListeners().stream().
        filter(ParameterListener.class::isInstance).
        map(ParameterListener.class::cast).
        forEach(listner -> { listner.setBurnDateValue(hecTime); });
  }
  
  @Override
  void attachOutput(final Parameter<?> parameter) {
    final Object object = parameter.getType();
    // Parameters whose type is not a DebrisFlow2T5Parameter are ignored.
    if ((null == object) || !DebrisFlow2T5Parameter.class.isAssignableFrom(object.getClass())) {
      return;
    }
    final DebrisFlow2T5Parameter type = (DebrisFlow2T5Parameter) object;

    // General listeners are notified even when the value below is not a ParameterValue and the
    // typed notification is skipped.
    super.notifyListeners();
    final Object obj = parameter.getValue();
    if (null == obj || !ParameterValue.class.isAssignableFrom(obj.getClass())) {
      return;
    }
    final ParameterValue pv = (ParameterValue) obj;
    copyListeners().stream().
        filter(ParameterListener.class::isInstance).
        map(ParameterListener.class::cast).
        forEach(listener -> {
          // Only the six numeric types are sent on; any other DebrisFlow2T5Parameter, such as the gradation
          // curve, reaches no typed listener method.
          switch (type) {
            case CONCENTRATION_EXPONENT:
              listener.onValue(pv);
              break;
            case FLOW_RATE_THRESHOLD:
              listener.setFlowRateValue(pv);
              break;
            case FIRE_FACTOR:
              listener.setFireFactorValue(pv);
              break;
            case RELIEF_RATIO:
              listener.setReliefRatioValue(pv);
              break;     
            case PERCENT_BURN:
              listener.setBurnPercentValue(pv);
              break;     
            case TRANSPOSITION_FACTOR:
              listener.setTranspositionValue(pv);
              break;     
          }
        });
  }
  
  @Override
  public int applyStringValue(final Parameter<?> parameter, final String string) {
    // A gradation curve value sets the label; every other string must parse as a number.
    if(parameter.getKind() == DebrisFlow2T5Parameter.GRADATION_CURVE) {
      this.setLabel(string);
      return 1;
    }
    return applyDoubleValue(parameter, new HecDouble(string));
  }
  
  @Override
  public int applyDoubleValue(final Parameter<?> parameter, final HecDouble hecDouble) {
    // Returns how many values were applied: zero for a type that is not a DebrisFlow2T5Parameter, otherwise
    // one. An unsupported DebrisFlow2T5Parameter throws.
    int count = 0;
    final Object obj = parameter.getType();

    if (null == obj || !DebrisFlow2T5Parameter.class.isAssignableFrom(obj.getClass())) {
      return count;
    }
    final DebrisFlow2T5Parameter type = (DebrisFlow2T5Parameter) obj;
    switch (type) {
      case CONCENTRATION_EXPONENT:
        setConcentrationExponent(hecDouble);
        ++count;
        break;
      case FLOW_RATE_THRESHOLD:
        setFlowRateThreshold(hecDouble);
        ++count;
        break;
      case FIRE_FACTOR:
        setFireFactor(hecDouble);
        ++count;
        break;
      case RELIEF_RATIO:
        setReliefRatio(hecDouble);
        ++count;
        break;     
      case PERCENT_BURN:
        setPercentBurn(hecDouble);
        ++count;
        break;
      case TRANSPOSITION_FACTOR:
        setTranspositionFactor(hecDouble);
        ++count;
        break;
      default:
        throw new IllegalArgumentException("parameter type = " + type);
    }
    return count;
  }
  
  
  /**
   * Computes an output for a specified parameterType.
   *
   * @param parameter parameterType to be computed.
   * @return a valid ParameterValue if successful.
   */
  @Override
  public ParameterValue computeOutput(final Parameter<?> parameter) {
    final Object obj = parameter.getType();
    if (null == obj || !DebrisFlow2T5Parameter.class.isAssignableFrom(obj.getClass())) {
      return new ParameterValue();
    }
    final DebrisFlow2T5Parameter type = (DebrisFlow2T5Parameter) obj;

    // Every branch returns a copy of the stored value.
    ParameterValue result = new ParameterValue();
    switch (type) {
      case CONCENTRATION_EXPONENT:
        result = computeDefault();
        break;
      case FLOW_RATE_THRESHOLD:
        result = getFlowRateThreshold();
        break;
      case FIRE_FACTOR:
        result = this.getFireFactor();
        break;
      case RELIEF_RATIO:
        result = getReliefRatio();
        break;
      case PERCENT_BURN:
        result = getPercentBurn();
        break;
      case TRANSPOSITION_FACTOR:
        result = isErosionActive();
        break;
      default:
        throw new IllegalArgumentException("parameter type = " + type);
    }

    return result;
  }

  /**
   * Look up a object that knows how to compute an output value for a parameter.
   *
   * @param parameter     the parameter to be computed.
   * @return a ParameterOwner that has the ability to compute the parameter.
   */
  @Override
  public ParameterOwner resolve(final ModelParameter parameter) {
    ParameterOwner po = null;
    final Object object = parameter.getType();
    // Claims every DebrisFlow2T5Parameter, including ones computeOutput rejects.
    if ((object instanceof DebrisFlow2T5Parameter)) {
      po = this;
    }

    return po;
  }
    
  /**
   * Return a list of outputs for this method.
   *
   * @return an editable list.
   */
  @Override
  public List<Parameter<?>> getOutputs() {
    // Each entry is a new copy, so edits to the returned list leave this method unchanged. The
    // fire factor is included only for the user specified type.
    List<Parameter<?>> list = new ArrayList<>();

    list.add(new ModelParameter(concentrationExponent));
    list.add(new ModelParameter(percentBurn));
    list.add(new ModelParameter(flowRateThreshold));
    list.add(new ModelParameter(reliefRatio));
    list.add(new ModelParameter(transpositionFactor));
    if (DispersionMethod.USER_SPECIFIED == this.fireFactorType) {
      list.add(new ModelParameter(fireFactor));
    }
    list.add(new TextParameter(gradationCurve));
    
    return list;
  }
  
  /**
   * Create a new model parameter from a template.
   *
   * @param name of the parameter to create.
   * @param size value passed on to the new model parameter.
   * @return the new parameter.
   */
  public static Parameter<?> createParameter(final String name, final int size) {
    // The first template whose name matches, ignoring case, is copied. size is used only for
    // numeric parameters.
    for (Parameter<?> parameter : parameters) {
      if (parameter.getTypeName().equalsIgnoreCase(name)) {
        if (parameter instanceof ModelParameter) {
          return new ModelParameter((ModelParameter) parameter, size);
        } else if (parameter instanceof TextParameter) {
          return new TextParameter((TextParameter) parameter);
        }
      }
    }
    throw new IllegalArgumentException(name
             + " is not a valid LosAngelesDebrisFlow2T5 parameter");
  }
  
}
