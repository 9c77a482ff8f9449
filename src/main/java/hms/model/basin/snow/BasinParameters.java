package hms.model.basin.snow;

import hms.ParameterValue;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataObserver;

/**
 * The temperature index parameters a snow pack reads at the start of a run: the scalar values,
 * the method choices and the pattern and function series, each already resolved for the band
 * (its own value when defined, else the period's).
 */
public interface BasinParameters {

    /** Base temperature. */
    ParameterValue getBaseTemp();

    /** PX temperature, the rain/snow threshold. */
    ParameterValue getRainTemp();

    /** Daily rain rate above which the wet melt rate applies. */
    ParameterValue getWetMeltLimit();

    /** Daily precipitation above which the cold content index follows the air temperature. */
    ParameterValue getMeltLimit();

    /** Cold content ATI coefficient. */
    ParameterValue getHeatExchangeRate();

    /** Melt rate ATI coefficient. */
    ParameterValue getAtiDecay();

    ParameterValue getFreezeThreshold();

    ParameterValue getColdTimeOffset();

    /** Liquid water capacity, percent. */
    ParameterValue getRetentionPct();

    /** Ground melt method code: 1 annual pattern, 2 fixed value. */
    int getSublimationMethod();

    /** Fixed ground melt rate. */
    ParameterValue getDryDefault();

    SnowMethodType getDryMeltMethod();

    ParameterValue getDryFixedRate();

    WetMeltMethod getWetMeltMethod();

    ParameterValue getWetMeltRate();

    /** Ground melt pattern. */
    AnnualPatternData getSublimationSeries();

    /** Dry melt rate pattern. */
    AnnualPatternData getDryPatternSeries();

    /** ATI-melt rate function. */
    DataObserver getAtiSeries();

    /** Wet melt rate pattern. */
    AnnualPatternData getWetPatternSeries();

    /** ATI-cold rate function. */
    DataObserver getAtiWetSeries();

    /** Precipitation-evaporation function. */
    DataObserver getProportionSeries();

    /** Temperature-evaporation function. */
    DataObserver getPrecipSeries();

    /** Elevation-evaporation function. */
    DataObserver getInterceptSeries();
}
