package hms.model.met.gridded;

import hms.ParameterValue;

/**
 * A storm area paired with the name of the percent pattern used for storms of that area, as
 * edited in the area-dependent pattern table.
 */
public class AreaPattern
{
    private final ParameterValue area;
    private final String patternName;

    public AreaPattern(ParameterValue area, String patternName)
    {
        this.area = area;
        this.patternName = patternName;
    }

    public ParameterValue getArea()
    {
        return area;
    }

    public String getPatternName()
    {
        return patternName;
    }

    /**
     * A pattern is valid when its area is defined and it names a pattern.
     */
    public boolean isValid()
    {
        return area != null && area.isDefined() && patternName != null && !patternName.isBlank();
    }
}
