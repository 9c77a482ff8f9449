/*
 * Points a sampling method at a model parameter, identified by a basin element name plus a
 * Parameter, and reads that parameter's current value from a project. The constructors and
 * setSource store the result of copy() rather than the object they were given.
 */
package hms.model.montecarlo;

import hms.ParameterValue;
import hms.model.MethodCategory;
import hms.model.Parameter;
import hms.model.project.Project2;

public class SamplingSource
{
    private final SamplingMethodBase owner;
    private String sourceName;
    private Parameter<?> source;

    /**
     * A new source starts with an empty element name and no parameter, so setSource must be called
     * before computeValue.
     */
    protected SamplingSource(SamplingMethodBase owner)
    {
        this.owner = owner;
        sourceName = "";
        source = null;
    }

    protected SamplingSource(SamplingSource other, SamplingMethodBase owner)
    {
        this.owner = owner;
        sourceName = other.getSourceName();
        source = (other.getSource() == null)? null : other.getSource().copy();
    }

    protected String getSourceName()
    {
        return sourceName;
    }

    protected Parameter<?> getSource()
    {
        return source;
    }

    protected void setSourceName(String sourceName)
    {
        this.sourceName = sourceName;
    }

    protected void setSource(Parameter<?> p_source)
    {
        source = (p_source == null)? null : p_source.copy();
    }

    /**
     * Returns the value for the parameter.
     */
    protected double computeValue(Project2 project)
    {
        // The parameter's method category decides which model holds the value; getSource() is used
        // without a null check, so a source must have been set.
        Parameter<?> param = getSource();
        MethodCategory category = param.getType().getCategory();

        ParameterValue value;
        switch (category)
        {
            // The four meteorologic categories are read from the matching component of the
            // project's met model, keyed by the parameter itself.
            case PRECIP:             // parameters from met model ...
                value = project.getMetModel().getPrecip().getValue(param);
                break;
            case EVAPOTRANSPIRATION:
                value = project.getMetModel().getEvapotranspiration().getValue(param);
                break;
            case LONGWAVE_RADIATION:
                value = project.getMetModel().getLongwaveRadiation().getValue(param);
                break;
            case SHORTWAVE_RADIATION:
                value = project.getMetModel().getShortwaveRadiation().getValue(param);
                break;
            // Every other category is treated as a basin parameter and read from the basin element
            // named by sourceName, so that name must match an element in the project's basin
            // model.
            default:                // parameters from basin model ...
                value = project.getBasinModel().getElement(getSourceName()).getParameterValue(param);
        }

        return value.getDoubleValue();
    }
}
