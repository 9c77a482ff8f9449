/*
 * Meteorologic-model-level temperature-index snowmelt method: it holds one TemperatureIndexParams,
 * builds TemperatureIndexModel elements for subbasins, and forwards parameter getters and bounds
 * lookups to that parameter set. setData reads the base properties and then the parameter lines
 * while notifications are switched off. Computing, setting and writing a single variable throw
 * UnsupportedOperationException, while parameterModified and applyDataSource do nothing.
 */
package hms.model.met.energybudget;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataSource2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.util.ParsedLine;

import java.util.List;

@Deprecated
public class TemperatureIndexMethod extends SnowmeltMethod
{
    /**
     * Initialized before the constructor body runs, so the constructor's setters act on an
     * existing set; every parameter getter below reads from it.
     */
    protected TemperatureIndexParams params = new TemperatureIndexParams(this);

    public TemperatureIndexMethod(MetModel parent)
    {
        super(parent);
        // Unlike AbstractSnowMethod, this sets the tree line to "10000" with no choice by unit
        // system.
        params.setTreeLineElev("10000");
        params.setPxTemperature("0.0");
    }

    @Override
    public SnowMethod getType() { return SnowMethod.TEMPERATURE_INDEX; }

    @Override
    public boolean isIndexBased() { return true; }

    @Override
    public synchronized SnowmeltElement createElement(SubbasinMet parent)
    {
        try
        {
            // The method's unit system is passed as the int first argument of the element
            // constructor.
            return new TemperatureIndexModel(getUnitSystem(), parent, this);
        }
        catch (Exception e)
        {
            // Any exception during construction is reported as error 21000 with the subbasin name,
            // and the method then returns null, so callers must handle null.
            Object[] objs = new Object[1];
            objs[0] = parent.getName();
            ErrorProcessor.notifyError( 21000, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
        }

        return (null);
    }

    @Override
    public synchronized SnowmeltElement createElementFrom(SnowmeltElement element, SubbasinMet parent)
    {
        try
        {
            // The source element must be a TemperatureIndexModel; anything else fails the cast, is
            // reported as error 21000 and yields null.
            AbstractSnowMethod answer = new TemperatureIndexModel((TemperatureIndexModel)element, parent, this);
            // The copy takes the name of the new parent subbasin, not that of the source element.
            answer.setName(parent.getName());
            return answer;
        }
        catch (Exception e)
        {
            Object[] objs = new Object[1];
            objs[0] = parent.getName();
            ErrorProcessor.notifyError( 21000, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
        }

        return (null);
    }

    @Override
    public boolean isGridded() { return false; }

    /** The subbasins of the meteorologic model. */
    public List<SubbasinMet> getSubbasins() { return getModel().getSubbasins(); }

    public ParameterValue getBaseTemperature()      { return params.getBaseTemperature(); }
    public ParameterValue getDryMeltRate()          { return params.getDryMeltRate(); }
    public ParameterValue getGroundMeltRate()       { return params.getGroundMeltRate(); }
    public ParameterValue getWetMeltRate()          { return params.getWetMeltRate(); }
    public ParameterValue getInterceptionCapacity() { return params.getInterceptionCapacity(); }
    public ParameterValue getLiquidWaterCapacity()  { return params.getLiquidWaterCapacity(); }
    public String getGroundMeltPattern()            { return params.getGroundMeltPattern(); }
    public ParameterValue getCcAtiDecayFactor()     { return params.getCcAtiDecayFactor(); }
    public ParameterValue getCcAtiSnowLimit()       { return params.getCcAtiSnowLimit(); }
    public ParameterValue getDryMeltPrecipLimit()   { return params.getDryMeltPrecipLimit(); }
    public ParameterValue getMrAtiDecayFactor()     { return params.getMrAtiDecayFactor(); }
    /**
     * Ground melt option and the two table getters forward to differently named getters on the
     * parameter set: the method code and the MrAti tables.
     */
    public int getGroundMeltOption()                { return params.getGroundMeltMethodCode(); }
    public String getMeltRateTable()                { return params.getMrAtiMeltRateTable(); }
    public String getColdRateTable()                { return params.getMrAtiColdRateTable(); }
    public String getPercentMeltRatePattern()       { return params.getPercentMeltRatePattern(); }
    public ParameterValue getPxTemperature()        { return params.getPxTemperature(); }
    public ParameterValue getTreeLineElev()         { return params.getTreeLineElev(); }

    public int getDecimalPlaces() { return params.getDecimalPlaces(); }
    public String getUnitsName() { return params.getUnitsName(); }
    @Deprecated
    public String getLegacyName() { return params.getLegacyName(); }
    public String getLabel() { return params.getLabel(); }
    public String getDescription() { return params.getDescription(); }

    @Override
    public void setData(List<ParsedLine> vLines)
    {
        // Change notifications are off while the base properties and then the temperature-index
        // lines are read, so loading raises no change per value; they are turned back on
        // afterwards.
        setNotificationsEnabled(false);
        super.readBaseProperties(vLines);
        params.applyProperties(vLines);
        setNotificationsEnabled(true);
    }

    @Override
    public ParameterValue compute(Parameter<?> v) { throw new UnsupportedOperationException(); }
    @Override
    public int setVariableValue(Parameter<?> var, HecDouble parameterValue) { throw new UnsupportedOperationException(); }
    @Override
    public int writeTo(Parameter<?> var, String units) { throw new UnsupportedOperationException(); }
    @Override
    protected void parameterModified(Parameter<?> v) { }
    @Override
    public void applyDataSource(DataSource2 ds) { }

    @Override
    public ParameterBounds computeFor(ModelParameter mp)
    {
        // Bounds for any model parameter come from the shared parameter set rather than from this
        // method.
        return params.getBounds(mp);
    }
}
