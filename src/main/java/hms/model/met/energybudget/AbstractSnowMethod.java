/*
 * Base for snowmelt elements that carry one set of temperature-index snow parameters and apply
 * them to a subbasin's banded snow data. Each instance builds its own TemperatureIndexParams,
 * either fresh or from another instance's set. It reports that set's variables and definitions
 * after the ones its superclass lists. Setting a variable through this element is unsupported, and
 * the report writer outputs nothing.
 */
package hms.model.met.energybudget;

import hec.heclib.util.HecDouble;

import hms.model.Parameter;
import hms.model.ModelParameter;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.BandedSnowBase;
import hms.model.basin.snow.TemperatureIndexParameters;
import hms.model.met.MetComponentType;
import hms.model.met.SubbasinMet;

import java.io.PrintWriter;
import java.util.List;

@Deprecated
public abstract class AbstractSnowMethod extends SnowmeltElement
{

    protected TemperatureIndexParams snowParams;

    public AbstractSnowMethod(int pc, SubbasinMet parent, SnowmeltMethod mm)
    {
        super(pc, parent, mm);

        snowParams = new TemperatureIndexParams(this);

        // Only pc values 1 and 2 pick a tree-line elevation here, "10000" and "3048" respectively;
        // any other value leaves whatever TemperatureIndexParams started with.
        if (pc == 1)
            snowParams.setTreeLineElev("10000");
        else if (pc == 2)
            snowParams.setTreeLineElev("3048");

        snowParams.setPxTemperature("0.0");
    }

    /**
     * Initialize based upon another snow method.
     *
     * @param tim the other method
     * @param parent the subbasin owner
     * @param mm the methodology owner
     */
    public AbstractSnowMethod(AbstractSnowMethod tim, SubbasinMet parent, SnowmeltMethod mm)
    {
        super(tim, parent, mm);

        this.snowParams = new TemperatureIndexParams(tim.snowParams, this);
    }

    @Override
    public int setVariableValue(Parameter<?> var, HecDouble parameterValue)
    {
        // Throws for every variable, so no value can be changed through this element.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Parameter<?>> getVariables()
    {
        // Appends to the list the superclass returns, so inherited variables come first;
        // definitions follow the same pattern below.
        List<Parameter<?>> vars = super.getVariables();

        vars.addAll(snowParams.getVariableList());

        return vars;
    }

    @Override
    public List<ModelParameter> getDefinitions()
    {
        List<ModelParameter> vars = super.getDefinitions();

        vars.addAll(snowParams.getDefinitionList());

        return vars;
    }

    @Override
    public MetComponentType getMetComponentType() { return MetComponentType.UNDEFINED_SNOW_MODEL; }

    @Override
    public synchronized int writeReport(PrintWriter pw)
    {
        return 0;
    }

    public TemperatureIndexParams getParams()
    {
        return snowParams;
    }

    /**
     * Apply the snow parameters to the subbasin.
     *
     * @param subbasin the subbasin
     */
    @Override
    protected void applyBasin(Subbasin subbasin)
    {
        // Subbasins whose basin type is not a BandedSnowBase are left unchanged. For banded ones,
        // the parameters are written into that basin's TemperatureIndexParameters, with the
        // subbasin area and this element's unit system passed along.
        if (subbasin.getBasinType() instanceof BandedSnowBase)
        {
            BandedSnowBase banded = (BandedSnowBase)subbasin.getBasinType();
            TemperatureIndexParameters parameters = banded.getTemperatureIndexParameters();
            getParams().applyParameters(parameters, subbasin.getArea(), getUnitSystem());
        }
    }
}
