package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.Parameters;
import hms.model.data.ProjectDataRegistry;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Abstract base for the gates of a spillway that defines common functionality. This class is not
 * concrete.
 */
public abstract class SpillwayGate extends AbstractGateOperation {
  protected ParameterValue numberGates;
  protected ParameterValue gateHeight;
  protected ParameterValue heightExponent;
  protected ParameterValue upstreamHeadExponent;
  protected ParameterValue downstreamHeadExponent;

  /**
   * Default constructor initializes the properties for an instance.
   *
   * @param containingStructure The structure that contains this gate. Must not be null.
   */
  protected SpillwayGate(AbstractSpillway containingStructure) {
    // The owning spillway's getBasin must return a Reservoir, or this constructor fails when it
    // reads the unit system.
    super(containingStructure);
    int unitType = containingStructure.getBasin().getUnitSystem();
    numberGates = new ParameterValue(Parameters.NUMBER_GATES, unitType);
    outputQuantity = new ParameterValue(Parameters.GATE_WIDTH, unitType);
    heightExponent = new ParameterValue(Parameters.HEIGHT_EXPONENT, unitType);
    upstreamHeadExponent = new ParameterValue(Parameters.UPSTREAM_HEAD_EXPONENT, unitType);
    downstreamHeadExponent = new ParameterValue(Parameters.DOWNSTREAM_HEAD_EXPONENT, unitType);
    gateHeight = new ParameterValue(Parameters.GATE_HEIGHT, unitType);
  }

  /**
   * Construct a new instance and initialize its properties from a source instance.
   *
   * @param source  An instance to copy from.
   * @param orifice A new structure for this instance to be owned by.
   */
  protected SpillwayGate(SpillwayGate source,
                         AbstractSpillway orifice) {
    super(source, orifice);
    numberGates = new ParameterValue(source.numberGates);
    outputQuantity = new ParameterValue(source.outputQuantity);
    heightExponent = new ParameterValue(source.heightExponent);
    upstreamHeadExponent = new ParameterValue(source.upstreamHeadExponent);
    downstreamHeadExponent = new ParameterValue(source.downstreamHeadExponent);
    gateHeight = new ParameterValue(source.gateHeight);
  }

  /**
   * Returns the spillway that contains this gate.
   *
   * @return The owning spillway.
   */
  public AbstractSpillway getSpillway() {
    return (AbstractSpillway) structure;
  }

  /**
   * Indicates whether some other object is "equal to" this one. Two gates are equal when they
   * belong to the same structure, have the same type and the same index.
   *
   * @param that The reference object with which to compare.
   * @return true, if the specified object is "equal to" this one.
   */
  @Override
  public boolean equals(Object that) {
    if (this == that) {
      return (true);
    }
    if (!(that instanceof SpillwayGate)) {
      return (false);
    }
    try {
      final SpillwayGate other = (SpillwayGate) that;
      boolean result = false;

      // Equality depends on the index, so a gate's hash changes if its index changes. Do not keep
      // gates in hash-based collections across reindexing.
      if ((this.structure.equals(other.structure))
          && (this.getType().equals(other.getType()))
          && (this.index == other.index)) {
        result = true;
      }

      return (result);
    } catch (ClassCastException ex) {
      return (false);
    }
  }

  @Override
  public int hashCode() {
    int result = 0;

    result = 31 * result + structure.hashCode();
    result = 31 * result + getType().hashCode();
    result = 31 * result + index;
    return (result);
  }

  /**
   * Gets the concrete type of this object. This returns GateType.UNSPECIFIED for this class. Derived
   * classes will return their type. The returned object may be used to compare class types.
   *
   * @return The object that represents the type of this object.
   * @see GateType
   */
  public GateType getType() {
    return (GateType.UNSPECIFIED);
  }

  /**
   * Make a copy of the properties of newGate in this gate.
   *
   * @param newGate The object to copy from. If null, nothing is copied.
   */
  public void copyFrom(SpillwayGate newGate) {
    if (null == newGate) {
      return;
    }

    // Only the coefficients, width, count and control are copied. Gate height and the exponents
    // are left as they are.
    setValue(newGate.getValue().getValue());
    setTarget(newGate.getTarget().getValue());
    setGateWidth(newGate.getGateWidth().getValue());
    setNumberGatesHd(newGate.getNumberGates().getValue());

    if (null != newGate.getElement()) {
      // The control type is switched first so that a control object of the right kind exists
      // before copyControl fills it in.
      changeControlType(newGate.getElement().getControlMethod());
      gateControl.copyFrom(newGate.getElement());
    } else {
      changeControlType(GateControlMethod.UNDEFINED);
    }
  }

  /**
   * Sets the unit system for the object's display formatting.
   *
   * @param unitSet Represents the unit system. The value is not validated.
   */
  public void setUnitSystem(int unitSet) {
    valueQuantity.setUnitSystem(unitSet);
    outputQuantity.setUnitSystem(unitSet);
    downstreamHeadExponent.setUnitSystem(unitSet);
    numberGates.setUnitSystem(unitSet);
    upstreamHeadExponent.setUnitSystem(unitSet);
    targetQuantity.setUnitSystem(unitSet);
    heightExponent.setUnitSystem(unitSet);
    gateHeight.setUnitSystem(unitSet);
    if (gateControl != null) {
      gateControl.setOpening(unitSet);
    }
  }

  /**
   * Write the data values of this object to a provided writer.
   *
   * @param newCr The print instance. Must not be null.
   */
  public void writeSummary(PrintWriter newCr) {
    newCr.println("     Spillway Gate: " + getType().toString());
    if (null != gateControl) {
      gateControl.writeReport(newCr);
    }
    newCr.println("     Gate Coefficient: " + valueQuantity.format(2));
    newCr.println("     Orifice Coefficient: " + targetQuantity.format(2));
    newCr.println("     Gate Width: " + outputQuantity.format(2));
    newCr.println("     Number Gates: " + numberGates.format(2));
  }

  /**
   * Initialize the receiving object from data in a collection of parsed text lines. As each line is
   * assigned, it is marked as "used".
   *
   * @param lines A collection of lines previously read from a text file.
   */
  public void readProperties(List<ParsedLine> lines) {
    ParsedLine pl;
    ParameterValue pv;

    pv = new ParameterValue();
    // The loop runs over the spillway's whole line list from its first unused line, and stops at
    // the first unused "EndGate" line.
    for (ParsedLine parsedLine : lines) {
      pl = parsedLine;
      if (pl.used) {
        continue;
      }

      if (pl.key.equalsIgnoreCase("GateControl")) {
        pl.used = true;
        changeControlType(GateControlMethod.fromInternalName(pl.value));
        if (null != gateControl) {
          gateControl.readParameters(lines);
        }
      } else if (pl.key.equalsIgnoreCase("GateCoefficient")) {
        pl.used = true;
        pv.setValue(pl.value, 2);
        setValue(pv.getValue());
      } else if (pl.key.equalsIgnoreCase("OrificeCoefficient")) {
        pl.used = true;
        pv.setValue(pl.value, 2);
        setTarget(pv.getValue());
      } else if (pl.key.equalsIgnoreCase("GateWidth")) {
        pl.used = true;
        pv.setValue(pl.value, 2);
        setGateWidth(pv.getValue());
      } else if (pl.key.equalsIgnoreCase("NumberGates")) {
        pl.used = true;
        pv.setValue(pl.value, 2);
        setNumberGatesHd(pv.getValue());
      } else if (pl.key.equalsIgnoreCase("EndGate")) {
        pl.used = true;
        break;
      }
    }
  }

  /**
   * Check the gate for errors or missing data.
   *
   * @return The number of validation errors or missing data values.
   */
  public int validateGate() {
    Object[] params = new Object[3];
    int errorCount = 0;

    params[0] = Integer.toString(getIndex());
    params[1] = Integer.toString(getSpillway().getStructureNumber());
    params[2] = getSpillway().getBasin().getName();

    if (!getValue().isDefined()) {
      getSpillway().getBasin().postMessage(42900, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errorCount;
    } else if (getValue().validate() != 0) {
      getSpillway().getBasin().postMessage(42901, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errorCount;
    }

    if (!getGateWidth().isDefined()) {
      getSpillway().getBasin().postMessage(42902, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errorCount;
    } else if (getGateWidth().validate() != 0) {
      getSpillway().getBasin().postMessage(42903, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errorCount;
    }

    if (!getTarget().isDefined()) {
      getSpillway().getBasin().postMessage(42904, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errorCount;
    } else if (getTarget().validate() != 0) {
      getSpillway().getBasin().postMessage(42905, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errorCount;
    }

    if (!getNumberGates().isDefined()) {
      getSpillway().getBasin().postMessage(42906, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errorCount;
    } else if (getNumberGates().validate() != 0) {
      getSpillway().getBasin().postMessage(42907, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errorCount;
    }

    if (getElement() == null) {
      getSpillway().getBasin().postMessage(42908, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errorCount;
    } else {
      errorCount += getElement().validate();
    }

    return (errorCount);
  }

  /**
   * Update the internal, computed values for the gate.
   */
  @Override
  public void update() {
    width = valueQuantity.getInternalValue().value();
    coefficient = targetQuantity.getInternalValue().value();
    // The coefficient is assigned twice, both times from targetQuantity. Width comes from the gate
    // coefficient, and scale from the gate width.
    elevation = getSpillway().getCrestElevation().getSiValue().value();
    coefficient = getTarget().getInternalValue().value();
    scale = outputQuantity.getSiValue().value();
    factor = numberGates.getDouble();
    // The gate control must not be null here, or update throws. validateGate reports that case as
    // an error.
    getElement().refresh();
  }

  /*
   * (non-Javadoc)
   *
   * @see hms.model.basin.hydraulics.AbstractGateOperation#computeFreeFlow(double, double, double)
   */
  @Override
  protected double computeFreeFlow(double heightFactor, double headwater, double tailwater) {
    double q = 0.0;
    // A headwater of zero or less gives no flow. Otherwise q = 4.42869 × heightFactor × width ×
    // scale × gateHeight^heightExp × tailwater^upExp × headwater^downExp.
    if (headwater > 0.0) {
      q = 4.42869 * heightFactor * this.width * this.scale * Math.pow(
          gateHeight.getSiValue().value(), heightExponent.getDouble())
          * Math.pow(tailwater, upstreamHeadExponent.getDouble()) * Math.pow(headwater,
                                                                     downstreamHeadExponent.getDouble());
    }
    return (q);
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * hms.model.basin.hydraulics.AbstractGateOperation#computeSubmergedFlow(double, double, double)
   */
  @Override
  protected double computeSubmergedFlow(double factor, double headwater, double tailwater) {
    SpillwayGate g = this;
    AbstractSpillway spillway;
    double gateFactor;
    double q;

    spillway = g.getSpillway();
    gateFactor = g.getBaseFactor();
    // A positive factor selects the spillway's submerged equation at the tailwater. Otherwise the
    // free equation at the headwater is used. Either result is scaled by this gate's share of the
    // crest.
    if (factor > 0.0) {
      q = gateFactor * spillway.computeSubmergedFlow(tailwater);
    } else {
      q = gateFactor * spillway.computeFreeFlow(headwater);
    }
    return (q);
  }

  /**
   * Gets the ratio of the gate width to the crest length of the spillway.
   *
   * @return The ratio of the gate width to the crest length of the spillway.
   */
  @Override
  protected double getBaseFactor() {
    AbstractSpillway spillway = getSpillway();
    // For example, a gate width of 10 on a crest of 40 gives 0.25. A crest length of zero gives
    // infinity or NaN.
    return (getGateWidth().getInternalValue().value() / spillway.getCrestLength().getInternalValue().value());
  }

  /**
   * Set the width of the gate.
   *
   * @param v A string value representing the gate width.
   * @return 0 if the value is unchanged; otherwise the result of setting the value.
   */
  public int setGateWidth(String v) {
    if (outputQuantity.toString().compareToIgnoreCase(v) == 0) {
      return (0);
    }
    int unitType = ProjectDataRegistry.getSettings().getUnitSystem();
    int rc = outputQuantity.setValue(v, unitType);
    notifyValueChanged(outputQuantity);
    return (rc);
  }

  /**
   * Sets the width of the gate.
   *
   * @param v The value representing the gate width.
   */
  private void setGateWidth(HecDouble v) {
    // A value equal to the current one is ignored, so there is no notification.
    if (FileUtil.isSameValue(this.outputQuantity.getValue(), v)) {
      return;
    }
    this.outputQuantity.setValue(v);
    notifyValueChanged(outputQuantity);
  }

  /**
   * Gets the width of the gate.
   *
   * @return The width of the gate.
   */
  public ParameterValue getGateWidth() {
    return (outputQuantity);
  }

  /**
   * Set the number of gates for this spillway gate.
   *
   * @param v A string representation of the number gates.
   * @return 0 if the value is unchanged; otherwise the result of setting the value.
   */
  public int setNumberGates(String v) {
    if (numberGates.toString().compareToIgnoreCase(v) == 0) {
      return (0);
    }
    int unitType = ProjectDataRegistry.getSettings().getUnitSystem();
    int rc = numberGates.setValue(v, unitType);
    notifyTargetChanged(numberGates);
    return (rc);
  }

  /**
   * Set the number of gates for this spillway gate.
   *
   * @param v The value for the number of gates.
   */
  private void setNumberGatesHd(HecDouble v) {
    if (FileUtil.isSameValue(numberGates.getValue(), v)) {
      return;
    }
    numberGates.setValue(v);
    notifyTargetChanged(numberGates);
  }

  /**
   * Gets the number of gates for this spillway gate.
   *
   * @return The number of gates for this spillway gate.
   */
  public ParameterValue getNumberGates() {
    return (numberGates);
  }

  /* (non-Javadoc)
   * @see hms.model.basin.hydraulics.AbstractGateOperation#notifyReset()
   */
  @Override
  protected void notifyReset() {
    SpillwayGate g = this;
    AbstractSpillway spillway = g.getSpillway();

    // The spillway is told about the change before the gate's own reset listeners run.
    spillway.notifyGateUpdated(g);
    super.notifyReset();
  }

  // --- Listeners
  private void notifyValueChanged(final ParameterValue v) {
    notifyReset();

    copyListeners().stream()
             .filter(SpillwayGateListener.class::isInstance)
             .map(SpillwayGateListener.class::cast)
             .forEach(listener -> listener.onGateWidthChanged(v));
  }

  private void notifyTargetChanged(final ParameterValue v) {
    notifyReset();

    copyListeners().stream()
             .filter(SpillwayGateListener.class::isInstance)
             .map(SpillwayGateListener.class::cast)
             .forEach(listener -> listener.onNumberGatesChanged(v));
  }

}
