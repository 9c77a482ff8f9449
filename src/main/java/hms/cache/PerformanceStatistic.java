/*
 * Pairs each model-performance measure with the label shown to users and the StatisticType it
 * stands for. There are four measures (NSE, R2, RSR, PBIAS) for flow and the same four for SWE.
 */
package hms.cache;

import hms.model.data.summary.StatisticType;

/** Performance statistic with its display name and statistic type. */
public enum PerformanceStatistic {
    FLOW_NSE("Flow - NSE", StatisticType.OBSERVED_FLOW_NASH_SUTCLIFFE),
    FlOW_R2("Flow - R2", StatisticType.OBSERVED_FLOW_COEFF_DETERMINATION),
    FLOW_RSR("Flow - RSR", StatisticType.OBSERVED_FLOW_RMSE_STDEV),
    FLOW_PBIAS("Flow - PBIAS", StatisticType.OBSERVED_FLOW_PERCENT_BIAS),
    SWE_NSE("SWE - NSE", StatisticType.OBSERVED_SWE_NASH_SUTCLIFFE),
    SWE_R2("SWE - R2", StatisticType.OBSERVED_SWE_COEFF_DETERMINATION),
    SWE_RSR("SWE - RSR", StatisticType.OBSERVED_SWE_RMSESTDEV),
    SWE_PBIAS("SWE - PBIAS", StatisticType.OBSERVED_SWE_PERCENT_BIAS);

    /**
     * Package-visible, so code in hms.cache can read the label without going through the getter.
     */
    final String displayName;
    private final StatisticType statisticType;

    PerformanceStatistic(String dn, StatisticType st) {
        displayName = dn;
        statisticType = st;
    }

    /** Get display name. */
    public String getDisplayName() {
        return displayName;
    }

    /** Get statistic type. */
    public StatisticType getStatisticType() {
        return statisticType;
    }

    /**
     * Decided by the label text, not the statistic type: true for the four constants whose display
     * name contains Flow, so changing a label changes the answer.
     */
    public boolean isFlow() {
        return displayName.contains("Flow");
    }
}
