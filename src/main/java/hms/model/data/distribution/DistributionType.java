package hms.model.data.distribution;

/**
 * Enumerate the different distribution types available.
 *
 * @see ProbabilityDistribution
 */

public enum DistributionType
{
    /** Beta Distribution */
    BETA("Beta", "BetaDistributionKey"),
    /** Empirical Distribution */
    EMPIRICAL("Empirical", "EmpiricalDistributionKey"),
    /** Exponential Distribution */
    EXPONENTIAL("Exponential", "ExponentialDistributionKey"),
    /** Gamma Distribution */
    GAMMA("Gamma", "GammaDistributionKey"),
    /** Log Normal Distribution */
    LOG_NORMAL("Log Normal", "LogNormalDistributionKey"),
    /** Normal Distribution */
    NORMAL("Normal", "NormalDistributionKey"),
    /** Specified Random Same Index Distribution */
    INDEXED_VALUE("Specified Random Same Index", "SRSIDistributionKey"),
    /** Triangular Distribution */
    TRIANGULAR("Triangular", "TriangularDistributionKey"),
    /** Uniform Distribution */
    UNIFORM("Uniform", "UniformDistributionKey"),
    /** Weibull Distribution */
    WEIBULL("Weibull", "WeibullDistributionKey"),
    /** Gumbel Distribution */
    GUMBEL("Gumbel", "GumbelDistributionKey"),
    /** GEV Distribution */
    GEV("Generalized Extreme Value", "GEVDistributionKey"),
    /** Kappa Distribution */
    KAPPA("Four-Parameter Kappa Distribution", "KappaDistributionKey"),
    /** Constant Distribution */
    CONSTANT("Degenerate Distribution", "DegenerateDistributionKey"),
    /** Undefined Distribution */
    UNDEFINED("Undefined","UndefinedKey");

    /** Distribution's internal name */
    private String _internalName;
    /** key of the display string */
    private String _displayStringKey;

    /**
     * @param internalName Distribution's internal name
     * @param displayStringKey key of the display string
     */
    private DistributionType(String internalName, String displayStringKey)
    {
        // The internal name is used by toString and by fromInternalName, so renaming it changes
        // lookups by name.
        _internalName = internalName;
        _displayStringKey = displayStringKey;
    }

    /**
     * @return the distribution's internal name
     */
    @Override
    public String toString()
    {
        return _internalName;
    }

    /**
     * Static method to translate the Internal Name to a DistributionType.
     *
     * @param distTypeName The distribution type's internal name.
     * @return The Distribution Type.
     */
    public static DistributionType fromInternalName(String distTypeName)
    {
        //return enum from given string
        DistributionType[] allEnumValues = DistributionType.values();
        for( int i=0; i<allEnumValues.length; i++ )
        {
            if(allEnumValues[i].toString().equalsIgnoreCase(distTypeName))
                return allEnumValues[i];
        }
        return DistributionType.UNDEFINED;
    }
}
