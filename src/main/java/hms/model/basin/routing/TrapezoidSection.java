package hms.model.basin.routing;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.RouteMethod;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

//-----------------------------------------------------------------------------

/** Class representing a trapezoidal channel segment.
*/

public class TrapezoidSection extends BasinElement {
    /** the length parameter definition
    */

    private static final ModelParameter lengthParam =
        new ModelParameter(
            ChannelParameter.LENGTH,
            new ParameterValue( 
                10d,
                200000d,
                4,
                UnitDimension.LENGTH_MEDIUM,
                "M",
                "FT"));

    /** the energy slope parameter definition
    */

    private static final ModelParameter energySlopeParam =
        new ModelParameter(
            ChannelParameter.ENERGY_SLOPE,
            new ParameterValue( 
                0.00001d,
                0.8d,
                4,
                UnitDimension.NON_DIMENSIONAL,
                "M/M",
                "FT/FT"));

    /** the bottom width parameter definition
    */

    private static final ModelParameter bottomWidthParam =
        new ModelParameter(
            ChannelParameter.BOTTOM_WIDTH,
            new ParameterValue( 
                0d,
                10000d,
                4,
                UnitDimension.LENGTH_MEDIUM,
                "M",
                "FT"));

    /** the Manning's n parameter definition
    */

    private static final ModelParameter manningsNParam =
        new ModelParameter(
            ChannelParameter.MANNINGS_N,
            new ParameterValue( 
                0.0001d,
                1d,
                4,
                UnitDimension.NON_DIMENSIONAL,
                "",
                ""));

    /** the side slope parameter definition
    */

    private static final ModelParameter sideSlopeParam =
        new ModelParameter(
            ChannelParameter.SIDE_SLOPE,
            new ParameterValue( 
                0d,
                10000d,
                4,
                UnitDimension.NON_DIMENSIONAL,
                "xH:1V",
                "xH:1V"));

    /** list of parameter definitions
    */

    private static List<Parameter<?>> parameterDefs = new ArrayList<Parameter<?>>();

    static {
        // The order of these definitions fixes the order in which parameters are listed: length,
        // energy slope, bottom width, side slope, Manning's n.
        parameterDefs.add(lengthParam);
        parameterDefs.add(energySlopeParam);
        parameterDefs.add(bottomWidthParam);
        parameterDefs.add(sideSlopeParam);
        parameterDefs.add(manningsNParam);
    }

    /** the bottom width of the channel section
    */

    protected ModelParameter bottomWidth;

    /** the side slope of the channel section
    */

    protected ModelParameter sideSlope;

    /** the numeric value of the bottom width of the channel section
    */

    protected double bottomWidthValue;

    /** the numeric value of the side slope of the channel section
    */

    protected double sideSlopeValue;

    //-------------------------------------------------------------------------

    /** constructor with default precision and no route
    */

    TrapezoidSection()
    {
        // This section has no route, so its parameters are built with a fixed display precision of
        // 2 instead of the route's step count.
        super(null);

        initParameters(2);
    }

    //-------------------------------------------------------------------------

    /** constructor
        @param route the route to which the channel section is attached
    */

    public TrapezoidSection(
        final Route route)
    {
        super(route);

        // The route's step count is passed as the display precision of every parameter, so the
        // route must not be null here.
        initParameters(route.getStepCount());
    }

    //-------------------------------------------------------------------------

    /** copy constructor
        @param route the route to which the channel section is attached
        @param source the channel section on which to base this one
    */

    public TrapezoidSection(
        final Route route,
        final TrapezoidSection source)
    {
        super(route, source);

        // The width and slope are copied into new ModelParameter objects, so changing one
        // section's parameters does not change the source section's. Length, energy slope and
        // Manning's n are left to the superclass copy.
        this.bottomWidth = new ModelParameter(source.getBottomWidth());
        this.sideSlope = new ModelParameter(source.getSideSlope());
    }

    //-------------------------------------------------------------------------

    /** copy constructor
        @param route the route to which the channel section is attached
        @param source the channel section on which to base this one
    */

    public TrapezoidSection(
        final Route route,
        final BasinElement source)
    {
        super(route, source);

        // This builds fresh length, energy slope, bottom width, side slope and Manning's n
        // parameters. The three quantities every channel shape shares are then taken from the
        // source, while bottom width and side slope keep their defaults.
        initParameters(route.getStepCount());

        // A null source leaves all five parameters at their defaults.
        if (source != null) {
            primaryParameter.setValue(source.getLengthQuantity());
            tertiaryParameter.setValue(source.getEnergySlopeQuantity());
            secondaryParameter.setValue(source.getChannelManningsNQuantity());
        }
    }

    //-------------------------------------------------------------------------

    /** constructor
        @param precision the display precision of the numeric values
    */

    public TrapezoidSection(
        final int precision)
    {
        super(precision);

        // Every parameter is rebuilt from its definition at the requested precision, replacing any
        // that the superclass constructor may have set.
        initParameters(precision);
    }

    //-------------------------------------------------------------------------

    /** initializes the channel section parameters
        @param precision the display precision of the numeric values
    */

    private void initParameters(
        final int precision)
    {
        // Each field gets its own ModelParameter built from the shared static definition. A change
        // to one section's value therefore never changes the definition or another section.
        primaryParameter = new ModelParameter(lengthParam, precision);
        tertiaryParameter = new ModelParameter(energySlopeParam, precision);
        bottomWidth = new ModelParameter(bottomWidthParam, precision);
        sideSlope = new ModelParameter(sideSlopeParam, precision);
        secondaryParameter = new ModelParameter(manningsNParam, precision);
    }

    //-------------------------------------------------------------------------

    /** gets the shape of the channel section
        @return TRAPEZOID
    */

    public ChannelShape getShape()
    { 
        return ChannelShape.TRAPEZOID;
    }

    //-------------------------------------------------------------------------

    /** gets the channel bottom width
        @return the channel bottom width parameter
    */

    protected ModelParameter getBottomWidth()
    {
        return bottomWidth;
    }

    //-------------------------------------------------------------------------

    /** gets the channel side slope value
        @return the channel side slope parameter
    */

    protected ModelParameter getSideSlope()
    {
        return sideSlope;
    }

    //-------------------------------------------------------------------------

    /** gets the channel Manning's "n" value
        @return the channel Manning's "n" parameter
    */

    protected ModelParameter getManningsNParameter()
    {
        return secondaryParameter;
    }

    //-------------------------------------------------------------------------

    /** gets the channel bottom width in user display units
        @return the channel bottom width
    */

    public ParameterValue getBottomWidthQuantity() 
    {
        lock.lock();
        try {
            // A new ParameterValue is returned, so callers that change it do not touch the stored
            // parameter.
            return new ParameterValue(getBottomWidth().getParameterValue());
        }
        finally {
            lock.unlock();
        }
    }

    //-------------------------------------------------------------------------

    /** gets the channel side slope
        @return the channel side slope
    */

    public ParameterValue getSideSlopeQuantity() 
    {
        lock.lock();
        try {
            return new ParameterValue(getSideSlope().getParameterValue());
        }
        finally {
            lock.unlock();
        }
    }

    //-------------------------------------------------------------------------

    /** sets the channel bottom width
        @param bottomWidthStr the channel bottom width
        @return the number of the error message (0 == success)
    */

    public int setBottomWidth(String bottomWidthStr)
    {
        lock.lock();
        try {        
            // The error number from applyValue is passed straight back to the caller; 0 means the
            // value was accepted.
            return setParameterFromString(getBottomWidth(), bottomWidthStr);
        }
        finally {
            lock.unlock();
        }
    }

    //-------------------------------------------------------------------------

    /** sets the channel bottom width
        @param bottomWidthDbl the channel bottom width
        @return the number of the error message (0 == success)
    */

    public int setBottomWidth(HecDouble bottomWidthDbl)
    {
        lock.lock();
        try {        
            return setParameterValue(getBottomWidth(), bottomWidthDbl);
        }
        finally {
            lock.unlock();
        }
    }

    //-------------------------------------------------------------------------

    /** sets the channel side slope
        @param sideSlopeStr the channel side slope 
        @return the number of the error message (0 == success)
    */

    public int setSideSlope(String sideSlopeStr)
    {
        lock.lock();
        try {        
            return setParameterFromString(getSideSlope(), sideSlopeStr);
        }
        finally {
            lock.unlock();
        }
    }

    //-------------------------------------------------------------------------

    /** sets the channel side slope
        @param sideSlopeDbl the channel side slope 
        @return the number of the error message (0 == success)
    */

    public int setSideSlope(HecDouble sideSlopeDbl)
    {
        lock.lock();
        try {        
            return setParameterValue(getSideSlope(), sideSlopeDbl);
        }
        finally {
            lock.unlock();
        }
    }

    //-------------------------------------------------------------------------

    /** sets the channel Manning's "n" value
        @param manningsNStr the channel Manning's "n" value
        @return the number of the error message (0 == success)
    */

    public int setManningsN(String manningsNStr)
    {
        lock.lock();
        try {        
            return setParameterFromString(getManningsNParameter(), manningsNStr);
        }
        finally {
            lock.unlock();
        }
    }

    //-------------------------------------------------------------------------

    /** sets the channel Manning's "n" value
        @param manningsNDbl the channel Manning's "n" value
        @return the number of the error message (0 == success)
    */

    public int setManningsN(HecDouble manningsNDbl)
    {
        lock.lock();
        try {        
            return setParameterValue(getManningsNParameter(), manningsNDbl);
        }
        finally {
            lock.unlock();
        }
    }

    //-------------------------------------------------------------------------

    /** sets the precision of the data values
        @param precision the new precision for the data values
    */

    public synchronized void resize(
        final int precision)
    {
        // The section's own parameters are updated first. The superclass then updates the
        // parameters it owns.
        getBottomWidth().setPrecision(precision);
        getSideSlope().setPrecision(precision);
        getManningsNParameter().setPrecision(precision);

        super.resize(precision);
    }

    //-------------------------------------------------------------------------

    /** copies data from another BasinElement object into this one
        @param source the source object whose data is to be copied
    */

    public synchronized void copyFrom(
        final BasinElement source)
    {
        // Only another trapezoid-shaped source is copied. Any other shape returns without changing
        // anything, not even the shared length and slope values.
        if (source.getShape() == ChannelShape.TRAPEZOID) {
            TrapezoidSection otherSection;

            // The superclass copy runs before the cast, so the shared parameters are copied first.
            super.copyFrom(source);

            otherSection = (TrapezoidSection)source;

            // Values pass through the public setters, so each copied value is checked by
            // applyValue the same way as user input. Subclasses that override a setter, such as a
            // triangle's bottom width, can ignore the value.
            setBottomWidth(otherSection.getBottomWidthQuantity().getValue());
            setSideSlope(otherSection.getSideSlopeQuantity().getValue());
            setManningsN(otherSection.getManningsNQuantity().getValue());
        }
    }

    //-------------------------------------------------------------------------

    /** writes the channel section parameters
        @param out the output stream to which the parameters are to be written
    */

    public synchronized void printSummary(
        final PrintWriter out)
    {
        super.printSummary(out);

        // A triangular section has no bottom width and a rectangular one has no side slope, so
        // neither writes the parameter it does not use.
        if (!getShape().equals(ChannelShape.TRIANGULAR))
            getBottomWidth().write(out);
        if (!getShape().equals(ChannelShape.RECTANGULAR))
            getSideSlope().write(out);
        }

    //-------------------------------------------------------------------------

    /** applies a list of parameters to a channel section
        @param parsedLines the list of parameters to apply
    */
    
    public void applyParameterRecords(
        final List<ParsedLine> parsedLines)
    {
        int len = parsedLines.size();

        for (int i=0; i<len; ++i) {
            ParsedLine parsedLine = parsedLines.get(i);
            // Lines already used by a superclass or an earlier pass are skipped, so each line is
            // applied only once.
            if (parsedLine.used)
                continue;

            // Keys that do not match one of these cases are left unused, so another reader can
            // still claim them.
            switch (ChannelParameter.parse(parsedLine.key)) {
                // The keys "Width" and "Bottom Width" both set the bottom width, so either
                // spelling in an input file is accepted.
                case WIDTH:
                case BOTTOM_WIDTH:
                    setBottomWidth(ModelParameter.fromValue(parsedLine.value));
                    parsedLine.used = true;

                    break;

                case ENERGY_SLOPE:
                    setEnergySlope(ModelParameter.fromValue(parsedLine.value));
                    parsedLine.used = true;

                    break;

                case SIDE_SLOPE:
                    setSideSlope(ModelParameter.fromValue(parsedLine.value));
                    parsedLine.used = true;

                    break;

                case MANNINGS_N:
                    setManningsN(ModelParameter.fromValue(parsedLine.value));
                    parsedLine.used = true;

                    break;

                case LENGTH:
                    setLength(ModelParameter.fromValue(parsedLine.value));
                    parsedLine.used = true;

                    break;
            }
        }
    }

    /** The length and the bottom width are typed in the reach's units. */
    @Override
    public void setUnitSystem(final int unitSystem)
    {
        super.setUnitSystem(unitSystem);
        bottomWidth.setUnitSystem(unitSystem);
    }

    //-------------------------------------------------------------------------
    
        /**
        * Validates a channel section.  Validates width and side slope.
        * Does not validate bottom width for a triangular section.  Does
        * not validate side slope for a rectangular section.
        * @return An integer representing the number of invalid attributes.  
        * 0 means that the section is valid.
        */
        public int validate() 
        {    
        // Errors found by the superclass are counted first. Each invalid width or slope adds one
        // more.
        int numErrors = super.validate();
        Object[] lengthUnitsObj = new Object[1];
        // Every message receives the route's length units as its single argument. A route must be
        // attached before validate is called.
        lengthUnitsObj[0] = getLengthValue().getUnits();
            
        // Triangular sections skip bottom width checks because their width is fixed at zero.
        if (!getShape().equals(ChannelShape.TRIANGULAR)){
            ParameterValue bottomWidthPV = getBottomWidth().getParameterValue();
            if (!bottomWidthPV.isDefined()){
                getContext().reportError(41058,
                    lengthUnitsObj,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
                ++numErrors;
                }
                else {
                if (bottomWidthPV.getRangeError()!=0){
                    getContext().reportError(41059,
                        lengthUnitsObj,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                        ++numErrors;
                    }
                    else {
                    // The cached base-unit width is updated only when the value is defined and in
                    // range. After an error, the previous cached value stays in place.
                    bottomWidthValue = bottomWidthPV.getSiValue().value();
                    }
                }
            }
            
        // Rectangular sections skip side slope checks because their sides are vertical.
        if (!getShape().equals(ChannelShape.RECTANGULAR)){
            ParameterValue sideSlopePV = getSideSlope().getParameterValue();
            if (!sideSlopePV.isDefined()) {
                getContext().reportError(41060,
                    lengthUnitsObj,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
                ++numErrors;}
                else if (sideSlopePV.getRangeError()!=0) {
                getContext().reportError(41061,
                    lengthUnitsObj,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
                ++numErrors;
                }
                else {
                // The cached base-unit slope is updated only when the value is defined and in
                // range.
                sideSlopeValue = sideSlopePV.getBaseValue().value();
                }
            }
        return numErrors;
        }
    
        //-------------------------------------------------------------------------
    
        /**
        * Caches the base unit values for the parameter values of the TrapezoidSection.
        */
    public void refresh() 
    {
        // The superclass values are cached first. Width and slope are then read in base units,
        // unlike validate, which does no range check here.
        super.refresh();
        
            bottomWidthValue = getBottomWidth().getParameterValue().getSiValue().value();
        sideSlopeValue = getSideSlope().getParameterValue().getBaseValue().value();
    }
    
    //-------------------------------------------------------------------------
    
        /** computes the flow area at a depth
        */
    public double getFlowArea(double depth) 
    {
            double value;
            // At zero or negative depth there is no flow area, so 0 is returned instead of a
            // negative area.
            if (depth <=  0.0) {
                value = 0.0;
            } 
            else {
                // The area is depth times the mean width, which is the bottom width plus the side
                // slope times depth. For example, with bottom width 10, side slope 2 and depth 1:
                // 1 × (10 + 2) = 12.
                value = depth * (bottomWidthValue + sideSlopeValue * depth);
            }
            return value;
    }
    
    //-------------------------------------------------------------------------
    
        /** computes the top width at a depth
        */
    public double getTopWidth(double depth) 
    {
            double value;
            if ( depth <= 0.0) {
                value = 0.0;
            }
            else {
                // Each bank spreads by side slope times depth. With bottom width 10, side slope 2
                // and depth 1: 10 + 2 × 2 × 1 = 14.
                value = bottomWidthValue + 2.0 * sideSlopeValue * depth;
            }
            return value;
    }
    
    //-------------------------------------------------------------------------
    
    /** computes the wetted perimeter at a depth
        */
    public double getWettedPerimeter(double depth) 
    {
        double value;
        if (depth <= 0.0 ) {
            value = 0.0;
        }
        else {
            // Each sloped side is depth × sqrt(z² + 1) long. With bottom width 10, side slope 2
            // and depth 1: 10 + 2 × 1 × sqrt(5) ≈ 14.47.
            value = bottomWidthValue + 2.0 * depth * Math.sqrt(Math.pow(sideSlopeValue,2.0) + 1.0);
        }
        return value;
    }
    
    //-------------------------------------------------------------------------
    
        /** computes the conveyance at a depth
        */
    public double getCelerity(double depth)
    {
            // Conveyance uses Manning's form, (1/n) × R^(2/3) × sqrt(S), where R is area divided
            // by wetted perimeter. Both the cached Manning's n and energy slope must be nonzero.
            double value;
            
            // At zero depth the wetted perimeter is 0, so this guard avoids dividing 0 by 0 below.
            if (depth <= 0d) 
                value = 0d;
            else
            value = (1/getManningsNValue())*
                Math.pow((getFlowArea(depth)/getWettedPerimeter(depth)),2d/3d)*
                Math.sqrt(getTertiaryValue());
            return value;
    }
    
    //-------------------------------------------------------------------------
     
        /** computes the section factor at a depth
        */
    public double getStorageWidth(double depth) 
    {
            // z is the side slope and wp is the bottom width, both in cached base units.
            double value, var, wp, z;
            if (depth <= 0d) {
                value = 0;
            }
            else {
            z = sideSlopeValue;
            wp = bottomWidthValue;
            var = Math.sqrt(z * z + 1.0);
            // The geometric factor multiplies conveyance. The top width must be greater than zero,
            // which holds for depth > 0 unless both width and slope are 0.
            value = (10.0 * z * wp * depth +
                 16.0 * z * depth * depth * var +
                 5.0 * wp * wp +
                                 6.0 * wp * depth * var)/
                        (3.0 * getTopWidth(depth) *
                        (wp + 2.0 * depth * var)) *
                        getCelerity(depth);
            }
            return value;
    }
    
    //-------------------------------------------------------------------------
    
    @Override
    public double getDepthFromStorage(double flow)
    {
        // rootSlope combines the constant terms of Manning's equation, so flow = rootSlope ×
        // A^(5/3) / P^(2/3).
        double rootSlope = 1d/getManningsNValue()*Math.sqrt(getTertiaryValue()), depth;
        double change = 0d;

        // Zero or negative flow always gives a depth of 0 without iterating.
        if (flow > 0d) {
            // The starting guess is flow / (2 × bottom width). For example, a flow of 100 with
            // width 10 starts at depth 5. With zero width, the guess is just flow / 2.
            depth = flow / 2d;
            if (bottomWidthValue > 0d)
                depth /= bottomWidthValue;

            int iter;
            for (iter = 0; iter < maxIterations; ++iter) {
                /** Using Newton's Method
                */

                double area = (bottomWidthValue + sideSlopeValue*depth) * depth;
                double top = bottomWidthValue + 2d * sideSlopeValue*depth;
                double wettedPerimeter = bottomWidthValue +
                    2d * depth * Math.sqrt(sideSlopeValue*sideSlopeValue + 1d);
                // This is dP/dy, which is constant for a trapezoid because the perimeter grows
                // linearly with depth.
                double dpdl = 2d * Math.sqrt(sideSlopeValue*sideSlopeValue + 1d);
                double prevDepth = depth;

                // This is a Newton step on f(y) = rootSlope × A^(5/3) / P^(2/3) − flow. The
                // derivative uses dA/dy = top width and dP/dy = dpdl.
                depth -= (rootSlope * Math.pow(area, 5d/3d)/Math.pow(wettedPerimeter, 2d/3d) - flow) /
                    (
                        rootSlope *
                        (
                            5d/3d*Math.pow(area, 2d/3d)*top/Math.pow(wettedPerimeter, 2d/3d) -
                            2d/3d*dpdl*Math.pow(area, 5d/3d)/Math.pow(wettedPerimeter, 5d/3d)
                        )
                    );

                change = Math.abs(depth - prevDepth);
                // The loop stops once the step is below 0.001 in base length units. Otherwise it
                // runs to maxIterations.
                if (change < 0.001)
                    break;
            }

            // Non-converged solves are counted, and the largest last step is kept in elapsedTime
            // for reporting. The last iterate is still returned.
            if (iter == maxIterations) {
                ++dirtyCount;
                if (change > elapsedTime)
                    elapsedTime = change;
            }

            // A Newton step can overshoot below zero, so a negative depth is clamped to 0.
            if (depth < 0d) depth = 0d;
        } 
        else
            depth = 0d;

        return depth;
    }
    
    //-------------------------------------------------------------------------
    
    /** passes a changed parameter on to the route
        @param parameter the changed parameter
    */

    protected void onParameterChanged(
        final Parameter<?> parameter)
    {
        Route route = getContext();
        // A section with no route has no one to notify, so the change is dropped.
        if (route == null)
            return;

        if (!(parameter.getDescriptor() instanceof ChannelParameter)) {
            return;
        }

        else {
            ChannelParameter parameterType = (ChannelParameter)parameter.getDescriptor();
            // Each parameter type is passed to a different route notification. Changing this
            // mapping changes which route quantities are recomputed.
            switch (parameterType) {
                case MANNINGS_N:
                    route.applyAndNotifyStage(parameter);
                    break;

                case WIDTH:
                case BOTTOM_WIDTH:
                    route.applyAndNotifyDepth(parameter);
                    break;

                case ENERGY_SLOPE:
                    route.applyAndNotifyOutflow(parameter);
                    break;

                case SIDE_SLOPE:
                    route.applyAndNotifyArea(parameter);
                    break;

                case LENGTH:
                    route.applyAndNotifyInflow(parameter);
                    break;

                default:
                    // Channel parameter types not listed here, including left and right Manning's
                    // n, end in an exception rather than being ignored.
                    throw new IllegalArgumentException("parameter type = " + parameterType);
            }
        }
    }

    //-------------------------------------------------------------------------

    /** sets a parameter value on a channel section
        @param parameter the parameter to be set
        @param value the new value for the parameter
        @return the number of parameters changed
    */

    public int applyParameterValue(
        final Parameter<?> parameter,
        final HecDouble value)
    {
        int numChanged = 0;

        if (!(parameter.getDescriptor() instanceof ChannelParameter)) {
            // Parameters that are not channel parameters are ignored and report 0 changes.
            return numChanged;
        }

        else {
            ChannelParameter parameterType = (ChannelParameter)parameter.getDescriptor();
            switch (parameterType) {
                case MANNINGS_N:
                    setManningsN(value);
                    // The count goes up whether or not the setter accepted the value, because the
                    // setter's error number is not checked.
                    ++numChanged;
                    break;

                case LEFT_MANNINGS_N:
                case RIGHT_MANNINGS_N:
                    // left and right Manning's n not supported
                    break;

                case WIDTH:
                case BOTTOM_WIDTH:
                    setBottomWidth(value);
                    ++numChanged;
                    break;

                case ENERGY_SLOPE:
                    setEnergySlope(value);
                    ++numChanged;
                    break;

                case SIDE_SLOPE:
                    setSideSlope(value);
                    ++numChanged;
                    break;

                case LENGTH:
                    setLength(value);
                    ++numChanged;
                    break;

                default:
                    // Only the listed channel parameter types are accepted. Any other throws.
                    throw new IllegalArgumentException("parameter type = " + parameterType);
            }
        }

        return numChanged;
    }

    //-------------------------------------------------------------------------

    /** applies model data to this channel section
        @param modelMethod the routing method for which the model data is being applied
    */

    protected void applyDepthMode(
        final RouteMethod modelMethod)
    {
        lock.lock();
        try {
            super.applyDepthMode(modelMethod);

            ChannelParameter parameterType;

            // The bottom width and side slope parameter types are told the route method. This
            // assumes their types are ChannelParameter instances.
            parameterType = (ChannelParameter)getBottomWidth().getDescriptor();
            parameterType.setRouteMethod(modelMethod);

            parameterType = (ChannelParameter)getSideSlope().getDescriptor();
            parameterType.setRouteMethod(modelMethod);
        }
        finally {
            lock.unlock();
        }
    }

    //-------------------------------------------------------------------------

    /** gets the parameter value for a channel section parameter
        @param parameter the parameter whose value is sought
        @return the parameter value
    */

    public ParameterValue getParameterValue(
        final Parameter<?> parameter)
    {
        // A non-channel parameter gets an empty ParameterValue, not null.
        ParameterValue parameterQuantity = new ParameterValue();

        if (!(parameter.getDescriptor() instanceof ChannelParameter)) {
            return parameterQuantity;
        }

        else {
            ChannelParameter parameterType = (ChannelParameter)parameter.getDescriptor();
            switch (parameterType) {
                case MANNINGS_N:
                    parameterQuantity = getManningsNQuantity();
                    break;

                case LEFT_MANNINGS_N:
                case RIGHT_MANNINGS_N:
                    // left and right Manning's n not supported
                    break;
    
                case WIDTH:
                case BOTTOM_WIDTH:
                    parameterQuantity = getBottomWidthQuantity();
                    break;
    
                case ENERGY_SLOPE:
                    parameterQuantity = getEnergySlopeQuantity();
                    break;
    
                case SIDE_SLOPE:
                    parameterQuantity = getSideSlopeQuantity();
                    break;
    
            case LENGTH:
                parameterQuantity = getLengthQuantity();
                break;

                default:
                    throw new IllegalArgumentException("parameter type = " + parameterType);
            }
        }

        return parameterQuantity;
    }

    //-------------------------------------------------------------------------

    /** gets the parameter list of the channel section
        @return the channel section parameter list
    */

    public List<ModelParameter> getOutputParameters()
    {
        return super.getOutputParameters();
    }

    //-------------------------------------------------------------------------

    /** gets a list of all definitions of the channel section's parameters
        @return the channel section parameter definition list
    */

    public List<Parameter<?>> getParameterList()
    {
        List<Parameter<?>> parameterList = super.getParameterList();
        // Bottom width and side slope are added only for a plain trapezoid. The rectangular and
        // triangular subclasses add just the parameters they use.
        if (!(this instanceof RectangularChannel) &&
            !(this instanceof TriangularSection)) {
            parameterList.add(getBottomWidth());
            parameterList.add(getSideSlope());
        }
        return parameterList;
    }

    //-------------------------------------------------------------------------

    /** gets the secondary parameters of the channel section
        @return the channel section secondary parameter list
    */

    public List<ModelParameter> getDefaultParameters()
    {
        return super.getDefaultParameters();
    }

    //-------------------------------------------------------------------------
}
