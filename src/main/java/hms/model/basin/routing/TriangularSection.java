package hms.model.basin.routing;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.util.ParsedLine;

import java.util.ArrayList;
import java.util.List;

//-----------------------------------------------------------------------------

/** Class representing a triangular channel segment.
*/

public class TriangularSection extends TrapezoidSection {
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
        // The triangle's definitions leave out bottom width, because the width is fixed at zero.
        parameterDefs.add(lengthParam);
        parameterDefs.add(energySlopeParam);
        parameterDefs.add(sideSlopeParam);
        parameterDefs.add(manningsNParam);
    }

    //-------------------------------------------------------------------------

    /** copy constructor
        @param route the route to which the channel section is attached
        @param source the channel section on which to base this one
    */

    public TriangularSection(
        final Route route,
        final TriangularSection source)
    {
        super(route, source);     
        // The copied bottom width is forced to zero, so the section stays a true triangle even if
        // the source held another width.
        getBottomWidth().setValue(new HecDouble(0d, 1));
    }

    //-------------------------------------------------------------------------

    /** copy constructor
        @param route the route to which the channel section is attached
        @param source the channel section on which to base this one
    */

    public TriangularSection(
        final Route route,
        final BasinElement source)
    {
        super(route, source);     

        // These parameters replace the ones the superclass just built. The shared quantities are
        // then copied from the source again.
        initParameters(route.getStepCount());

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

    public TriangularSection(
        final int precision)
    {
        super(precision);

        // The triangle's own definitions replace those from the superclass constructor, and the
        // bottom width is reset to zero.
        initParameters(precision);
    }

    //-------------------------------------------------------------------------

    /** initializes the channel section parameters
        @param precision the display precision of the numeric values
    */

    private void initParameters(
        final int precision)
    {
        primaryParameter = new ModelParameter(lengthParam, precision);
        tertiaryParameter = new ModelParameter(energySlopeParam, precision);
        // The bottom width is not rebuilt here. The existing parameter from the superclass is kept
        // and only its value is set to zero.
        sideSlope = new ModelParameter(sideSlopeParam, precision);
        secondaryParameter = new ModelParameter(manningsNParam, precision);
        // Zero width makes the trapezoid formulas give triangle results. For example, with side
        // slope 2 and depth 1, the area is 1 × (0 + 2) = 2.
        getBottomWidth().setValue(new HecDouble(0d, 1));
    }

    //-------------------------------------------------------------------------

    /** gets the shape of the channel section
        @return TRIANGULAR
    */

    public ChannelShape getShape()
    { 
        return ChannelShape.TRIANGULAR;
    }

    //-------------------------------------------------------------------------

    /** sets the channel bottom width
        @param bottomWidthStr the channel bottom width
        @return the number of the error message (0 == success)
    */

    public int setBottomWidth(String bottomWidthStr)
    {
        // This ignores the input and always reports success, so the bottom width stays at zero.
        return 0;
    }

    //-------------------------------------------------------------------------

    /** sets the channel bottom width
        @param bottomWidthDbl the channel bottom width
        @return the number of the error message (0 == success)
    */

    public int setBottomWidth(HecDouble bottomWidthDbl)
    {
        return 0;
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
            if (parsedLine.used)
                continue;

            // Width keys are not applied, so an input file cannot give the triangle a bottom
            // width.
            switch (ChannelParameter.parse(parsedLine.key)) {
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

            // A "Width" line is marked used even though it is ignored, so it is not passed on to
            // another reader as unclaimed.
            if (!parsedLine.used &&
                parsedLine.key.equalsIgnoreCase("Width"))
                parsedLine.used = true;
        }
    }

    //-------------------------------------------------------------------------

    /** passes a changed parameter on to the route
        @param parameter the changed parameter
    */

    protected void onParameterChanged(
        final Parameter<?> parameter)
    {
        Route route = getContext();
        if (route == null)
            return;

        if (!(parameter.getDescriptor() instanceof ChannelParameter)) {
            return;
        }

        else {
            ChannelParameter parameterType = (ChannelParameter)parameter.getDescriptor();
            // Width changes are not routed here because a triangle has no adjustable bottom width.
            // Such types reach the default and throw.
            switch (parameterType) {
                case MANNINGS_N:
                    route.applyAndNotifyStage(parameter);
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
        // The superclass applies and counts the parameter first. This switch then runs on the same
        // parameter again.
        int numChanged = super.applyParameterValue(parameter, value);

        if (!(parameter.getDescriptor() instanceof ChannelParameter)) {
            return numChanged;
        }

        else {
            ChannelParameter parameterType = (ChannelParameter)parameter.getDescriptor();
            switch (parameterType) {
                case MANNINGS_N:
                    setManningsN(value);
                    ++numChanged;
                    break;

                case LEFT_MANNINGS_N:
                case RIGHT_MANNINGS_N:
                    // left and right Manning's n not supported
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
                    throw new IllegalArgumentException("parameter type = " + parameterType);
            }
        }

        return numChanged;
    }

    //-------------------------------------------------------------------------

    /** gets the parameter value for a channel section parameter
        @param parameter the parameter whose value is sought
        @return the parameter value
    */

    public ParameterValue getParameterValue(
        final Parameter<?> parameter)
    {
        // The superclass result is taken first, and the switch below may replace it for the types
        // it lists.
        ParameterValue parameterQuantity = super.getParameterValue(parameter);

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
        // Only the side slope is added to the superclass list, since bottom width is fixed at
        // zero.
        parameterList.add(getSideSlope());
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
