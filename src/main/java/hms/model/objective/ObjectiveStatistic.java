/*
 * Enumerates the statistics an objective function can compute, each pairing an internal name used
 * for lookup and toString with a key for its localized display text. fromName maps stored text
 * back to a constant, and getDisplayName resolves the key through Messages. The constant name
 * given by name() is a separate third label, which the objective classes use as their metric
 * names.
 */
package hms.model.objective;

import hms.Messages;

public enum ObjectiveStatistic {
    MAX_ABSOLUTE_RESIDUAL("Max Absolute Residual", "OptimizationObjective_Statistic_MaxAbs"),
    SUM_ABSOLUTE_RESIDUALS("Sum of Absolute Residuals", "OptimizationObjective_Statistic_SumAbs"),
    MEAN_ABSOLUTE_RESIDUAL("Mean Absolute Residual", "OptimizationObjective_Statistic_MeanAbs"),
    VARIANCE_ABSOLUTE_RESIDUAL("Variance Absolute Residual", "OptimizationObjective_Statistic_VarianceAbs"),
    MAX_SQUARED_RESIDUAL("Max Squared Residual", "OptimizationObjective_Statistic_MaxSquare"),
    SUM_SQUARED_RESIDUALS("Sum of Squared Residuals", "OptimizationObjective_Statistic_SumSquare"),
    MEAN_SQUARED_RESIDUAL("Mean Squared Residual", "OptimizationObjective_Statistic_MeanSquare"),
    VARIANCE_SQUARED_RESIDUAL("Variance Squared Residual", "OptimizationObjective_Statistic_VarianceSquare"),
    NASH_SUTCLIFFE("Nash Sutcliffe", "OptimizationObjective_Statistic_NashSutcliffe"),
    NORMALIZED_NASH_SUTCLIFFE("Normalized Nash Sutcliffe", "OptimizationObjective_Statistic_NormalizedNashSutcliffe"),
    INDEX_AGREEMENT("Index Agreement", "OptimizationObjective_Statistic_IndexAgree"),
    RELATIVE_NASH_SUTCLIFFE("Relative Nash Sutcliffe","OptimizationObjective_Statistic_RelNashSutcliffe"),
    RELATIVE_INDEX_AGREEMENT("Relative Index Agreement","OptimizationObjective_Statistic_RelIndexAgree"),
    FIRST_LAG_AUTOCORRELATION("First Lag Autocorrelation", "OptimizationObjective_Statistic_LagAuto"),
    PERCENT_ERROR_PEAK_FLOW("Percent Error in Peak Flow", "OptimizationObjective_Statistic_PercentErrorPeak"),
    PERCENT_BIAS("Percent Bias","OptimizationObjective_Statistic_PercentBias"),
    RMS_ERROR("RMS Error", "OptimizationObjective_Statistic_RMSE"),
    RMSE_STANDARD_DEVIATION("RMSE Standard Deviation", "OptimizationObjective_Statistic_RMSEStdDev"),
    PEAK_WEIGHTED_RMS_ERROR("Peak-Weighted RMS Error", "OptimizationObjective_Statistic_PeakWeightedRMSE"),
    TIME_WEIGHTED_RMS_ERROR("Time-Weighted RMS Error", "OptimizationObjective_Statistic_TimeWeightedRMSE"),
    /**
     * Its internal name does not echo the constant name, so fromName only finds it by the text
     * "Sum of Squared Logs"; like UNSPECIFIED_OBJECTIVE_FUNCTION, it carries an empty display key.
     */
    RMS_LOGS("Sum of Squared Logs", ""),
    PEAK_WEIGHTED_VARIABLE_POWER("Peak-Weighted Variable Power", "OptimizationObjective_Statistic_PeakWeightedVariablePower"),
    COEFFICIENT_OF_DETERMINATION("Coefficient of Determination", "OptimizationObjective_Statistic_R2"),
    MODIFIED_KLING_GUPTA("Modified Kling Gupta", "OptimizationObjective_Statistic_ModifiedKlingGupta"),
    CORRELATION_COEFFICIENT("Correlation Coefficient", "OptimizationObjective_Statistic_CorrelationCoefficient"),
    BIAS_RATIO("Bias Ratio", "OptimizationObjective_Statistic_BiasRatio"),
    VARIABILITY_RATIO("Variability Ratio", "OptimizationObjective_Statistic_VariabilityRatio"),
    RESPONSE_OBJECTIVE_FUNCTION("Response", "OptimizationObjective_Response"),
    /**
     * Doubles as the fallback that fromName returns when no internal name matches.
     */
    UNSPECIFIED_OBJECTIVE_FUNCTION("Unspecified","");


	/**
     * The internal name returned by toString.
     */
    private String _internalName;

    /**
     * The key for the localized display string.
     */
    private String _displayStringKey;

    ObjectiveStatistic(String internalName, String displayStringKey) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
    }

    /**
     * Gets the localized display name.
     */
    public String getDisplayName() {
        // The result depends on the message bundle behind Messages, not on the internal name.
        return Messages.getString(_displayStringKey);
    }

    /**
     * Gets the internal name.
     */
    @Override
    public String toString() {
        return _internalName;
    }

    /**
     * Gets ObjectiveStatistic from its internal name, or UNSPECIFIED_OBJECTIVE_FUNCTION if none matches.
     */
    public static ObjectiveStatistic fromName(String name) {
        // Scans in declaration order and returns the first match, comparing against toString
        // without regard to case; for example "rms error" returns RMS_ERROR, while the constant
        // name "RMS_ERROR" matches nothing and yields UNSPECIFIED_OBJECTIVE_FUNCTION.
        ObjectiveStatistic[] ts = ObjectiveStatistic.values();

        for (int i = 0; i < ts.length; i++) {
            // A null name never matches, since equalsIgnoreCase returns false for null, so it also
            // falls through to the fallback.
            if (ts[i].toString().equalsIgnoreCase(name)) {
                return ts[i];
            }
        }

        return UNSPECIFIED_OBJECTIVE_FUNCTION;
    }
}
