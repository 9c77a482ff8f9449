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

    /** Two pairs are equal when they give the same area value and the same pattern name. */
    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof AreaPattern that)) {
            return false;
        }
        boolean sameArea = (area == null) ? that.area == null
            : that.area != null && area.isDefined() == that.area.isDefined()
              && (!area.isDefined() || area.value() == that.area.value());
        return sameArea && java.util.Objects.equals(patternName, that.patternName);
    }

    @Override
    public int hashCode()
    {
        return java.util.Objects.hash(patternName, area == null || !area.isDefined() ? null : area.value());
    }

    /**
     * A pattern is valid when its area is defined and it names a pattern.
     */
    public boolean isValid()
    {
        return area != null && area.isDefined() && patternName != null && !patternName.isBlank();
    }
}
