package hms.model.basin.routing;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.util.ParsedLine;

import java.util.ArrayList;
import java.util.List;

/**
 * An open channel with a rectangular cross section, described by
 * length, energy slope, bottom width and Manning's n.
 * The side slope is held at zero.
 */
public class RectangularChannel extends TrapezoidSection
{
    /** The reach length. */
    private static final ModelParameter lengthParameter;
    static {
        // These static descriptors are templates. initParameters gives each instance its own
        // copies, sized to the step count.
        lengthParameter = new ModelParameter(ChannelParameter.LENGTH,
            new ParameterValue(10., 200000.,  4, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
    }

    /**
     * The energy slope.
     */
    private static final ModelParameter energySlopeParameter;
    static {
        energySlopeParameter = new ModelParameter(ChannelParameter.ENERGY_SLOPE,
            new ParameterValue(0.00001, 0.8,  4, UnitDimension.NON_DIMENSIONAL, "M/M", "FT/FT"));
    }

    /**
     * The channel's bottom width.
     */
    private static final ModelParameter widthParameter;
    static {
        widthParameter = new ModelParameter(ChannelParameter.WIDTH,
            new ParameterValue(0., 10000.,  4, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
    }

    /**
     * The Manning's roughness coefficient.
     */
    private static final ModelParameter manningsNParameter;
    static {
        manningsNParameter = new ModelParameter(ChannelParameter.MANNINGS_N,
                        new ParameterValue(0.0001, 1.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
    }

    private static List<Parameter<?>> parameterList = new ArrayList<Parameter<?>>();
    static {
        parameterList.add(lengthParameter);
        parameterList.add(energySlopeParameter);
        parameterList.add(widthParameter);
        parameterList.add(manningsNParameter);
    }

    /**
     * Construct the object from another instance.
     * @param route is the parent
     * @param source to be cloned
     */
    public RectangularChannel(Route route, RectangularChannel source)
    {
        // The superclass copies the source's parameters. The side slope is then forced back to
        // zero for this shape.
        super(route, source);

        getSideSlope().checkValue(new HecDouble(0., 1));
    }

    /**
     * Construct the object with new parameters, taking the values
     * of the given element if there is one.
     * @param route - the parent
     * @param source - element whose values are copied, may be null.
     */
    public RectangularChannel(Route route, BasinElement source)
    {
        super(route, source);
        // This replaces any parameters the superclass copied from source with fresh tables. It
        // must run before the apply calls below, and route must be non-null.
        initParameters(route.getStepCount());
        if (source != null)
        {
            // Values are carried over by slot: primary, secondary and tertiary of any BasinElement
            // land in length, n and slope.
            primaryParameter.apply(source.getPrimaryValueCopy());
            secondaryParameter.apply(source.getSecondaryValueCopy());
            tertiaryParameter.apply(source.getTertiaryCopy());
        }
    }
    
    /**
     * Build the parameter tables without a parent.
     */
    public RectangularChannel(int nTimes)
    {
        super(nTimes);
        initParameters(nTimes);
    }
    
    private void initParameters(int size)
    {
        // Slot mapping as in the other shapes: primary is length, secondary is Manning's n and
        // tertiary is energy slope.
        primaryParameter = new ModelParameter(lengthParameter, size);
        tertiaryParameter = new ModelParameter(energySlopeParameter, size);
        bottomWidth = new ModelParameter(widthParameter, size);
        secondaryParameter = new ModelParameter(manningsNParameter, size);

        // This object always has a side slope, but it is
        // zero for rectangular channels.
        getSideSlope().checkValue(new HecDouble(0., 1));
    }

    /**
     * This the standard object type-code.
     * @return a constant indicating the channel's shape
     */
    @Override
    public ChannelShape getShape()
    {
        return ChannelShape.RECTANGULAR;
    }

    /**
     * Side slope has no effect on this type of channel.
     * @param value is ignored
     * @return zero, but no error code
     */
    @Override
    public int setSideSlope(String value)
    {
        // Zero is also the success code of the string setters, so callers cannot tell the value
        // was ignored.
        return 0;
    }

    /**
     * Side slope has no effect on this type of channel.
     * @param value is ignored
     * @return zero, but no error code
     */
    @Override
    public int setSideSlope(HecDouble value)
    {
        return 0;
    }

    /* ----------------------------------- IO tasks ---------------------------------- */
    /**
     * Apply the length, energy slope, Manning's n and width records.
     * A SideSlope record is marked as used but ignored.
     */
    @Override
    public void applyParameterRecords(List<ParsedLine> rl)
    {
        // Records already marked used are skipped. Setter status is discarded, so a record is
        // marked used even if its value was rejected. When a key repeats, the later record wins.
        int recQty = rl.size();
        for (int i = 0; i < recQty; i++)
        {
            ParsedLine r = rl.get(i);
            if (!r.used)
            {
                ChannelParameter param = ChannelParameter.parse(r.key);
                switch (param)
                {
                case ENERGY_SLOPE:  
                    setTertiaryValue(ModelParameter.parseHecDouble(r.value));
                    r.used = true;
                    break;
                case LENGTH:      
                    setPrimaryValue(ModelParameter.parseHecDouble(r.value));
                    r.used = true;
                    break;
                case MANNINGS_N:
                    setSecondaryValue(ModelParameter.parseHecDouble(r.value));
                    r.used = true;
                    break;
                case WIDTH:      
                    setBottomWidth(ModelParameter.parseHecDouble(r.value));
                    r.used = true;
                    break;
                default:
                    break;
                }
                // Ignore the side slope value but note the parameter.
                if (!r.used && r.key.equalsIgnoreCase("SideSlope"))
                    r.used = true;
            }
        }
    }

    //------------------------- Parameter interface ------------------------
    @Override
    protected void onParameterChanged(Parameter<?> param)
    {
        ChannelParameter type;
        Route route = getContext();
        // Elements without a parent change values silently, with no route notification.
        if (null == route)
            return;

        if (param.getDescriptor() instanceof ChannelParameter)
        {
            type = (ChannelParameter)param.getDescriptor();
            switch (type)
            {
            case ENERGY_SLOPE:
                route.applyAndNotifyOutflow(param);
                break;
            case LENGTH:
                route.applyAndNotifyInflow(param);
                break;
            case MANNINGS_N:
                route.applyAndNotifyStage(param);
                break;
            case WIDTH:
                route.applyAndNotifyDepth(param);
                break;

            default:
                // Any other channel type ends up here, including LEFT_MANNINGS_N and
                // RIGHT_MANNINGS_N. The value has already been stored, and this exception
                // propagates out of the setter.
                throw new IllegalArgumentException("parameter type = " + type);
            }
        }
    }

    /**
     * Apply a parameter value to the appropriate local property.
     * @param pname is the determining property
     * @param value is the new value
     * @return the number of changes applied
     */
    @Override
    public int applyParameterValue(Parameter<?> pname, HecDouble value)
    {
        // The superclass result is counted first. Each handled type then adds one even when the
        // setter found the value unchanged.
        int validChanges = super.applyParameterValue(pname, value);
        ChannelParameter type;
        if (pname.getDescriptor() instanceof ChannelParameter)
        {
            type = (ChannelParameter)pname.getDescriptor();
            switch (type)
            {
            case ENERGY_SLOPE:
                setTertiaryValue(value);
                validChanges++;
                break;
            case LENGTH:
                setPrimaryValue(value);
                validChanges++;
                break;
            case MANNINGS_N:
                setSecondaryValue(value);
                validChanges++;
                break;
            case WIDTH:
                setBottomWidth(value);
                validChanges++;
                break;

            // Accepted here without any change.
            case LEFT_MANNINGS_N:
            case RIGHT_MANNINGS_N:
                break;

            default:
                throw new IllegalArgumentException("parameter type = " + type);
            }
        }

        return validChanges;
    }

    /**
     * Get a copy of the current value of one parameter.
     * Unhandled channel parameters throw an IllegalArgumentException.
     * @param pname is the determining property
     * @return the value specific to the given parameter
     */
    @Override
    public ParameterValue getParameterValue(Parameter<?> pname)
    {
        // The superclass result is kept for non-channel parameters and for the left and right n
        // types.
        ParameterValue parameterW = super.getParameterValue(pname);
        ChannelParameter type;
        if (pname.getDescriptor() instanceof ChannelParameter)
        {
            type = (ChannelParameter)pname.getDescriptor();
            switch (type)
            {
            case ENERGY_SLOPE:
                parameterW = getTertiaryValueCopy();
                break;
            case LENGTH:
                parameterW = getPrimaryValueCopy();
                break;
            case MANNINGS_N:
                parameterW = getSecondaryValueCopy();
                break;
            case WIDTH:
                parameterW = getBottomWidthQuantity();
                break;

            case LEFT_MANNINGS_N:
            case RIGHT_MANNINGS_N:
                break;

            default:
                throw new IllegalArgumentException("parameter type = " + type);
            }
        }

        return parameterW;
    }

    @Override
    public List<ModelParameter> getOutputParameters()
    {
        return super.getOutputParameters();
    }
    
    @Override
    public List<Parameter<?>> getParameterList()
    {
        List<Parameter<?>> descriptions = super.getParameterList();
        // Appends the bottom width to the list the superclass returns.
        descriptions.add(getBottomWidth());
        return descriptions;
    }
    
    @Override
    public List<ModelParameter> getDefaultParameters()
    {
        return super.getDefaultParameters();
    }
}
