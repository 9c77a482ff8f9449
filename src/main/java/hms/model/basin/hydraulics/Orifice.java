/*
 * Holds the four inputs of one orifice outlet in a reservoir (discharge coefficient, cross-section
 * area, centerline elevation and barrel count) as ModelParameter objects built from shared static
 * templates, and turns them into flow. Values arrive through the setters, readDetails, copyFrom or
 * validateDouble, and getParameterCount reports and counts bad inputs before a run. onPrepare must
 * be called before a computation, because getFlowForStage, getStageForFlow, computeStep and
 * getBottomElevation read only the plain double fields it fills. applyTo forwards a changed
 * parameter's value to every registered OrificeObserver.
 */
package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.basin.Reservoir;
import hms.model.basin.BasinElement2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Orifice outlet structure parameters (discharge coefficient, cross section
 * area, centerline elevation and number of barrels), and methods to compute
 * orifice flow from pool elevation and tailwater, and count overtopping.
 */
public class Orifice extends Conduit {
    
    /** The application logger.  */
    private static final Logger logger = Logger.getLogger(Orifice.class.getName());


    /**
     * Shared template for the coefficient; the constructor and createParameter build per-structure
     * ModelParameter objects from these templates instead of using them directly.
     */
    private final static ModelParameter dischargeCoefficientDef =
      new ModelParameter(OrificeParameter2.DISCHARGE_COEFFICIENT,
          new ParameterValue(0.0, 1.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));

    /**
     * Area template in the small-area dimension with M2 and FT2 unit names; onPrepare reads its SI
     * value.
     */
    private final static ModelParameter crossSectionAreaDef =
      new ModelParameter(OrificeParameter2.CROSS_SECTION_AREA,
          new ParameterValue(0.0, 1000.0, 4, UnitDimension.AREA_SMALL, "M2", "FT2"));

    /**
     * Centerline template in the medium-length dimension; its SI value is what the flow and
     * overtopping methods compare pool elevations against.
     */
    private final static ModelParameter centerElevDef =
        new ModelParameter(OrificeParameter2.CENTER_ELEV,
            new ParameterValue(-500.0, 10000.0, 4, UnitDimension.LENGTH_MEDIUM, "M", "FT"));

    /**
     * Barrel-count template, non-dimensional, and the only template built with the extra true
     * argument.
     */
    private final static ModelParameter numberBarrelsDef =
      new ModelParameter(OrificeParameter2.NUMBER_BARRELS,
          new ParameterValue(0.0, 25.0, 0, UnitDimension.NON_DIMENSIONAL, "", ""),true
      );

    /**
     * Templates searched by createParameter in the order they are added below; a name that matches
     * none of them makes createParameter throw.
     */
    private static List<Parameter<?>> parameterDefs = new ArrayList<Parameter<?>>();

    static {
        parameterDefs.add(dischargeCoefficientDef);    
        parameterDefs.add(crossSectionAreaDef);
        parameterDefs.add(centerElevDef);
        parameterDefs.add(numberBarrelsDef);
    }

    /**
     * Per-instance parameters holding the editable values; they are separate objects from the
     * static templates.
     */
    private ModelParameter dischargeCoefficient;

    private ModelParameter crossSectionArea;

    private ModelParameter centerElevation;

    private ModelParameter numberBarrels;

    /**
     * Snapshots taken by onPrepare, area and elevation in SI units; they stay zero until onPrepare
     * first runs, and later edits to the parameters do not reach them until it runs again.
     */
    private double coefficientValue;

    private double areaValue;

    private double centerElevValue;

    private double barrelCountValue;

    /**
     * Number of computeStep calls whose pool elevation fell inside the overtopping band; only
     * resetOvertopCount clears it.
     */
    private int overtopCount;

    /**
     * Constructs a control structure in a reservoir.
     * @param owner    Element containing structure
     */
    public Orifice(Reservoir owner) {
        super(owner);
        // The owner's index is passed as the second argument to every parameter copied from a
        // template.
        int decimals = owner.getIndex();
        dischargeCoefficient =
          new ModelParameter(dischargeCoefficientDef, decimals);
        crossSectionArea =
          new ModelParameter(crossSectionAreaDef, decimals);
        centerElevation =
            new ModelParameter(centerElevDef, decimals);
        numberBarrels =
          new ModelParameter(numberBarrelsDef, decimals);
        // A new orifice starts with one barrel; since flow is multiplied by the barrel count, a
        // count of zero would give zero flow.
        numberBarrels.parse("1");
        // Applies the owner's unit system at once so the new parameters match the reservoir before
        // any value is read.
        onStatusChange(owner.getUnitSystem());
    }
    
    /**
     * Copies each parameter from the source through ModelParameter's copy constructor; the
     * snapshot doubles and the overtop count are not carried over, so onPrepare is still needed
     * before computing.
     */
    public Orifice(Orifice copy, Reservoir owner) {
        super(copy, owner);
        dischargeCoefficient =
            new ModelParameter(copy.getDischargeCoefficientParam());
        crossSectionArea =
            new ModelParameter(copy.getCrossSectionAreaParam());
        centerElevation =
            new ModelParameter(copy.getCenterElevationParam());
        numberBarrels =
            new ModelParameter(copy.getNumberBarrelsParam());
    }

    /**
     * Free resources.
     */
    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Each setter pair accepts either text, handled by assignString, or a HecDouble, handled by
     * assignValue, and returns the int those base-class methods give back.
     */
    public int setDischargeCoefficient(String value) {
        return assignString(getDischargeCoefficientParam(), value);
    }
    
    public int setDischargeCoefficient(HecDouble value) {
        return assignValue(getDischargeCoefficientParam(), value);
    }
    
    public int setCrossSectionArea(String value) {
        return assignString(getCrossSectionAreaParam(), value);
    }
    
    public int setCrossSectionArea(HecDouble value) {
        return assignValue(getCrossSectionAreaParam(), value);
    }
    
    public int setCenterElevation(String value) {
        return assignString(getCenterElevationParam(), value);
    }
    
    public int setCenterElevation(HecDouble value) {
        return assignValue(getCenterElevationParam(), value);
    }
    
    public int setNumberBarrels(String value) {
        return assignString(getNumberBarrelsParam(), value);
    }
    
    public int setNumberBarrels(HecDouble value) {
        return assignValue(getNumberBarrelsParam(), value);
    }
    
    /**
     * Sets the unit system of the discharge coefficient, cross section area and center
     * elevation parameters.
     *
     * @param precision the reservoir's unit system.
     */
    @Override
    public synchronized void onStatusChange(int precision) {
        // Number of barrels, a count, is left out here.
        getDischargeCoefficientParam().setUnitSystem(precision);
        getCrossSectionAreaParam().setUnitSystem(precision);
        getCenterElevationParam().setUnitSystem(precision);
        super.onStatusChange(precision);
    }

    /**
     * Gets the value of the discharge coefficient (UNITLESS).
     * @return  Discharge coefficient
     */
    public ParameterValue getDischargeCoefficientValue() {
        // Builds and returns a new ParameterValue object from the parameter while the lock is
        // held.
        lock.lock();
        try {
            return new ParameterValue(getDischargeCoefficientParam().getParams());
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Private accessors hand out the live parameter object; every read and write of a parameter in
     * this class goes through them.
     */
    private ModelParameter getDischargeCoefficientParam() {
        return dischargeCoefficient;
    }

    /**
     * Gets the value of the cross section area of the orifice (L^2).
     * @return  Orifice cross section area
     */
    public ParameterValue getCrossSectionAreaValue() {
        lock.lock();
        try {
            return new ParameterValue(getCrossSectionAreaParam().getParams());
        } finally {
            lock.unlock();
        }
    }
    
    private ModelParameter getCrossSectionAreaParam() {
        return crossSectionArea;
    }

    /**
     * Gets the centerline elevation of the orifice (L).
     * @return Centerline elevation
     */
    public ParameterValue getCenterElevationValue() {
        lock.lock();
        try {
            return new ParameterValue(getCenterElevationParam().getParams());
        } finally {
            lock.unlock();
        }
    }
    
    private ModelParameter getCenterElevationParam() {
        return centerElevation;
    }

    /**
     * Same locked pattern as the other value getters, for the barrel count.
     */
    public ParameterValue getNumberBarrelsValue() {
        lock.lock();
        try {
            return new ParameterValue(getNumberBarrelsParam().getParams());
        } finally {
            lock.unlock();
        }
    }
    
    private ModelParameter getNumberBarrelsParam() {
        return numberBarrels;
    }

    /**
     * Sets the units that dimension parameter values.
     * @param units     Unit system for model parameters.
     */
    @Override
    public void setUnitSystem(int units) {
        // The base class is set first, then all four parameters, the barrel count included, get
        // the same units value through setIndex.
        super.setUnitSystem(units);
        getCenterElevationParam().setIndex(units);
        getCrossSectionAreaParam().setIndex(units);
        getDischargeCoefficientParam().setIndex(units);
        getNumberBarrelsParam().setIndex(units);
    }

    @Override
    public StructureType getStructureType() {
        return StructureType.ORIFICE;
    }

    @Override
    public int getParameterCount() {
        // Counts input problems: each failing check sends one error to the display list and adds
        // one, so the result equals the number of messages sent. Example: an invalid area plus a
        // centerline above the route's maximum returns 2.
        int count = 0;
        // Message arguments are the structure number as text and the owning element's name.
        Object[] args =
            {Integer.toString(getStructureNumber()), getBasinElement().getName()};
        // Check discharge coefficient
        ParameterValue pv =  getDischargeCoefficientParam().getParams();
        // A value failing isValid gets the first code of its pair (41300, 41302, 41308, 41304); a
        // valid value with a nonzero status gets the second.
        if (!pv.isValid()) {
            // Invalid discharge coefficient.
            getBasinElement().notifyError(
                41300, args,
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (pv.getStatus() != 0) {
            // Invalid discharge coefficient.
            getBasinElement().notifyError(
                41301, args,
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }

        // Check cross sectional area
        pv =  getCrossSectionAreaParam().getParams();
        if (!pv.isValid()) {
            // Invalid area.
            getBasinElement().notifyError(
                41302, args,
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (pv.getStatus() != 0) {
            // Invalid area.
            getBasinElement().notifyError(
                41303, args,
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        // Check number barrels
        pv =  getNumberBarrelsParam().getParams();
        if (!pv.isValid()) {
            // Invalid number of barrels.
            getBasinElement().notifyError(
                41308, args,
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (pv.getStatus() != 0) {
            // Invalid number of barrels.
            getBasinElement().notifyError(
                41309, args,
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }

        // Check elevation parameter.
        pv = getCenterElevationParam().getParams();
        if (!pv.isValid()) {
            // Invalid center elevation
            getBasinElement().notifyError(
                41304, args,
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (pv.getStatus() != 0) {
            // Invalid center elevation
            getBasinElement().notifyError(
                41305, args,
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else {
            // The elevation limits exist only when the owner's route element is a
            // ControlledOutflowRoute; for any other route the cast throws, a warning is logged and
            // the range check adds nothing to the count.
            try {
                hms.model.basin.reservoir.ControlledOutflowRoute e2 =
                    (hms.model.basin.reservoir.ControlledOutflowRoute)((Reservoir)this.getBasinElement()).getRouteElement();
                double min = e2.getMinimumElevation(2);
                // A limit equal to the marker value is not compared; otherwise the SI centerline
                // is tested against it, e.g. a minimum of 95 with a centerline of 94 raises 41306.
                if (min != -3.4028234663852886E38) {
                    double cv = pv.getSiValue().value();
                    if (min > cv) {
                        // Center elevation below minimum
                        getBasinElement().notifyError(
                            41306, args,
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        count++;
                    }
                }
                // The maximum is checked on its own, so a centerline can add one error for each
                // bound.
                double max = e2.getMaximumElevation(2);
                    if (max != -3.4028234663852886E38) {
                        double cv = pv.getSiValue().value();
                        if (max < cv) {
                            // Center elevation above maximum
                            getBasinElement().notifyError(
                                41310, args,
                                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            count++;
                        }
                    }
                } catch (ClassCastException e) {
                    // OK if it is not a BasinElement2.
                    logger.log(Level.WARNING, e, e::getMessage);
                }
        }

        return count;
    }

    /**
     * Cache conduit parameters for a computation.
     */
    @Override
    public void onPrepare() {
        // The base class prepares first; then each current value is copied into a plain double,
        // the area and elevation as SI values, the coefficient from its HecDouble and the barrel
        // count through getDouble.
        super.onPrepare();
        coefficientValue = getDischargeCoefficientParam().getParams().getHecDouble().value();
        areaValue = getCrossSectionAreaParam().getParams().getSiValue().value();
        centerElevValue = getCenterElevationParam().getParams().getSiValue().value();
        barrelCountValue = getNumberBarrelsParam().getParams().getDouble();
    }

    /**
     * Computes free flow through the orifice for a pool elevation.
     * @param elevation Pool elevation (upstream).
     * @return Discharge.
     */
    @Override
    public double getFlowForStage(double elevation) {
        // The marker value is returned unchanged before the stored flow rate is touched.
        if (elevation == -3.4028234663852886E38) {
            return -3.4028234663852886E38;
        }
        // The flow rate is reset first, so a pool at or below the centerline reports zero.
        setFlowRate(0.0);
        double discharge = 0.0;
        // Head is measured from the centerline. Example: 2 barrels, coefficient 0.6, area 1.0 m²,
        // centerline 100 m and pool 102 m give head 2 and 2 × 0.6 × 1.0 × √(2 × 9.80665 × 2) ≈
        // 7.516.
        double head = elevation - centerElevValue;
        if (head > 0.0) {
            double g = 9.80665;
            discharge =
                barrelCountValue * coefficientValue * areaValue * Math.sqrt(2.0*g*head);
            // The raw orifice value is stored, then handed to computeValue in a container;
            // whatever computeValue leaves in the container becomes the final flow rate that is
            // returned.
            setFlowRate(discharge);
            doubleContainer cont = new doubleContainer();
            cont.value = discharge;
            computeValue(elevation, cont);
            setFlowRate(cont.value);
        }
        return getFlowRate();
    }

    /**
     * Counts barrel overtopping: the pool elevation is above the center
     * elevation but below it plus 0.7 times the square root of the area.
     * 
     * @param time Time of the pool elevation.
     * @param elevation Pool elevation.
     * @return Always zero.
     */
    @Override
    public int computeStep(
        LocalDateTime time, double elevation) {
        // Get area of outlet and compute a diameter
        double area = areaValue;
        // The square root of the area serves as a length scale, and the band runs from the
        // centerline up to 0.7 times it. Example: area 4 gives 2, so with centerline 100 a pool of
        // 100.5 counts but 101.4 does not, since both ends are exclusive.
        double ar = Math.sqrt(area);
        double topElev = centerElevValue;
        if ((elevation > topElev) &&
            (elevation < (topElev + 0.5 * ar + 0.2 * ar))) {
            ++overtopCount;
        }
        return (0);
    }

    /**
     * Resets the counter for barrel overtopping.
     */
     @Override
     public void resetOvertopCount() {
         overtopCount = 0;
     }

     /**
      * Copies the parameters of another orifice, overwriting all parameters
      * in this orifice.  Does nothing if the source is not an orifice.
      * @param toCopy Orifice to copy parameters from
      */
     @Override
     public synchronized void copyFrom(BasinElement toCopy) {
         // The base-class copy also happens only for an orifice source, so any other source leaves
         // this object entirely unchanged.
         if (toCopy instanceof Orifice) {
             super.copyFrom(toCopy);
             Orifice copy = (Orifice)toCopy;
             // Values go through the public HecDouble setters, the same path readDetails uses,
             // rather than by replacing the parameter objects.
             setDischargeCoefficient(copy.getDischargeCoefficientValue().toHecDouble());
             setCrossSectionArea(copy.getCrossSectionAreaValue().toHecDouble());
             setCenterElevation(copy.getCenterElevationValue().toHecDouble());
             setNumberBarrels(copy.getNumberBarrelsValue().toHecDouble());
         }
     }

     /**
      * Writes orifice characteristics to a writer.
      */
     @Override
     public synchronized void writeDetails(PrintWriter writer) {
         // Base-class lines come first, then the four summaries in coefficient, area, elevation,
         // barrels order, and last the closing line.
         super.writeDetails(writer);
         getDischargeCoefficientParam().writeSummary(writer);
         getCrossSectionAreaParam().writeSummary(writer);
         getCenterElevationParam().writeSummary(writer);
         getNumberBarrelsParam().writeSummary(writer);
         writer.println("     End Conduit:");
     }

     @Override
     public void readDetails(List<ParsedLine> parsedLines) {
         // Walks the lines in order and skips any already marked used; each line it recognizes is
         // marked used so later readers skip it.
         int size = parsedLines.size();
         for (int i = 0; i < size; i++) {
             ParsedLine parsedLine = parsedLines.get(i);
             if (parsedLine.used) {
                 continue;
             }
             // Keys are matched ignoring case against the names without spaces; an unknown key
             // gives UNDEFINED and falls to the default branch.
             switch (OrificeParameter2.fromNoBlanksName(parsedLine.key)) {
             case CENTER_ELEV:
                 // Each value is parsed to a HecDouble and assigned through the same setter that
                 // copyFrom uses.
                 HecDouble param =
                     ModelParameter.parseHecDouble(parsedLine.value);
                 setCenterElevation(param);
                 parsedLine.used = true;
                 break;
             case CROSS_SECTION_AREA:
                 param = ModelParameter.parseHecDouble(parsedLine.value);
                 setCrossSectionArea(param);
                 parsedLine.used = true;
                 break;
             case DISCHARGE_COEFFICIENT:
                 param = ModelParameter.parseHecDouble(parsedLine.value);
                 setDischargeCoefficient(param);
                 parsedLine.used = true;
                 break;
             case NUMBER_BARRELS:
                 param = ModelParameter.parseHecDouble(parsedLine.value);
                 setNumberBarrels(param);
                 parsedLine.used = true;
                 break;
                 default:
                     break;
             }
             // ConduitOutlet sets the diversion flag only for the value Auxiliary, ignoring case.
             // EndConduit stops the loop, so lines after it stay unused, while End is consumed but
             // reading goes on.
             if (!parsedLine.used) {
                 if (parsedLine.key.equalsIgnoreCase("ConduitOutlet")) {
                     setDiversion(parsedLine.value.equalsIgnoreCase("Auxiliary"));
                     parsedLine.used = true;
                 } else if (parsedLine.key.compareToIgnoreCase("EndConduit") == 0) {
                     parsedLine.used = true;
                     break;
                 } else if (parsedLine.key.compareToIgnoreCase("End") == 0) {
                     parsedLine.used = true;
                }
             }
         }
     }

     /**
      * Returns a discharge computed from the current stage. When the given elevation is above the
      * centerline, head is the stage minus that elevation; otherwise it is the stage minus the
      * centerline. Example: stage 105 and centerline 100 give head 3 for elevation 102 and head 5
      * for elevation 98. No computeValue step is applied, and the stored flow rate is left alone.
      */
     @Override
     protected double getStageForFlow(double elevation) {
         if (elevation == -3.4028234663852886E38) {
            return -3.4028234663852886E38;
        }
        double head;
        double discharge = 0.0;
        double g = 9.80665;
        double elev = 0.0;
        double stage = getStage();
        if (elevation > centerElevValue) {
            head = stage - elevation;
        } else {
            head = stage - centerElevValue;
        }
        if (head > 0.0) {
            discharge =
                barrelCountValue * coefficientValue * areaValue * Math.sqrt(2.0*g*head);
        }
        return (discharge);
    }

    /**
     * Reports the snapshot centerline, so it reflects the value at the last onPrepare and is zero
     * before the first.
     */
    @Override
    public double getBottomElevation() {
        return centerElevValue;
    }

    /**
     * Collects the orifice observers while holding the listeners lock, so the caller can notify
     * them afterwards without holding it.
     */
    private List<OrificeObserver> getOrificeObservers() {
        List<OrificeObserver> observers = new ArrayList<OrificeObserver>();
        synchronized (listeners) {
            for (StructureObserver o : listeners) {
                if (o instanceof OrificeObserver) {
                    observers.add((OrificeObserver)o);
                }
            }
        }
        return observers;
    }

    /**
     * Marks the structure changed, then passes one new ParameterValue, shared by all observers, to
     * each orifice observer's setter for the parameter's type. The parameter's owner must be an
     * OrificeParameter2 and its value a ParameterValue, or a cast throws ClassCastException;
     * UNDEFINED reaches no setter.
     */
    @Override
    protected void applyTo(Parameter<?> parameter) {
        notifyChanged();
        List<OrificeObserver> observers = getOrificeObservers();
        ParameterValue newValue =
            new ParameterValue((ParameterValue)parameter.getValue());
        OrificeParameter2 type = (OrificeParameter2)parameter.getOwner();
        for (OrificeObserver o: observers) {
            switch (type) {
            case CENTER_ELEV:
                o.setCenterElevation(newValue);
                break;
            case CROSS_SECTION_AREA:
                o.setCrossSectionArea(newValue);
                break;
            case DISCHARGE_COEFFICIENT:
                o.setDischargeCoefficient(newValue);
                break;
            case NUMBER_BARRELS:
                o.setNumberBarrels(newValue);
                default:
                    break;
            }
        }
    }

    /**
     * Returns a new list holding only the discharge coefficient parameter.
     */
    @Override
    public List<Parameter<?>> getDataItems() {
        List<Parameter<?>> params = new ArrayList<Parameter<?>>();
        params.add(getDischargeCoefficientParam());
        return params;
    }

    /**
     * Claims any orifice parameter by returning this; any other owner type gives null.
     */
    @Override
    public ParameterOwner transform(ModelParameter parameter) {
        Orifice owner = null;
        if (parameter.getOwner() instanceof OrificeParameter2) {
            owner = this;
        }
        return owner;
    }

    /**
     * Answers only a parameter whose owner is an OrificeParameter2 and whose index equals this
     * structure's number; anything else gets an empty new ParameterValue. UNDEFINED with a
     * matching index throws IllegalArgumentException.
     */
    @Override
    public ParameterValue createValue(Parameter<?> param) {
        ParameterValue value = new ParameterValue();
        if (param.getOwner() instanceof OrificeParameter2) {
            OrificeParameter2 type = (OrificeParameter2)param.getOwner();
            if (param.getIndex() == this.getStructureNumber()) {
                switch (type) {
                case CENTER_ELEV:
                    value = getCenterElevationValue();
                    break;
                case CROSS_SECTION_AREA:
                    value = getCrossSectionAreaValue();
                    break;
                case DISCHARGE_COEFFICIENT:
                    value = getDischargeCoefficientValue();
                    break;
                case NUMBER_BARRELS:
                    value = getNumberBarrelsValue();
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + type);
                }
            }
        }
        return value;
    }

    /**
     * Assigns the value to the matching parameter and returns 1 when the parameter belongs to this
     * structure, or 0 when it does not; the setter's own result code is not passed on.
     */
    @Override
    public int validateDouble(Parameter<?> param, HecDouble value) {
        int count = 0;
        if (param.getOwner() instanceof OrificeParameter2) {
            OrificeParameter2 type = (OrificeParameter2)param.getOwner();
            if (param.getIndex() == this.getStructureNumber()) {
                switch (type) {
                case CENTER_ELEV:
                    setCenterElevation(value);
                    ++count;
                    break;
                case CROSS_SECTION_AREA:
                    setCrossSectionArea(value);
                    ++count;
                    break;
                case DISCHARGE_COEFFICIENT:
                    setDischargeCoefficient(value);
                    ++count;
                    break;
                case NUMBER_BARRELS:
                    setNumberBarrels(value);
                    ++count;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + type);
                }
            }
        }
        return count;
    }

    /**
     * Returns a fresh ModelParameter with the given decimals, built from the first template whose
     * type name equals the given name, ignoring case.
     */
    public static Parameter<?> createParameter(String parameter, int decimals) {
        for (Parameter<?> param : parameterDefs) {
            if (param.getTypeName().equalsIgnoreCase(parameter) &&
                param instanceof ModelParameter) {
                return new ModelParameter((ModelParameter)param, decimals);
            }
        }
        throw new IllegalArgumentException(parameter + " is not a valid Orifice parameter");
    }

}
