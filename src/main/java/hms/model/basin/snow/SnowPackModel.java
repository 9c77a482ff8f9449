/*
 * Steps one snow pack through time, one runTimeStep call per interval, and keeps its state in
 * fields between calls: sweq, ati, snow temperature, heat deficit, cold content and retained
 * water. All six state values start at a missing-value sentinel and must be set through the
 * package setters first; otherwise validateInputs logs one message per missing value and the step
 * returns -1. Each step lets applyColdContent decide how much precipitation reaches the pack, then
 * updates ati and snow temperature and picks a melt rate. It then applies one of four
 * air-temperature cases, routes liquid water through retention and refreezing, and removes
 * sublimation. Optional series are read through two helpers that return a default when a series is
 * absent, and errors go to the owner's subbasin as messages.
 */
package hms.model.basin.snow;

import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.basin.Subbasin;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataObserver;
import hms.util.FileUtil;

import java.time.LocalDateTime;

public class SnowPackModel {
    /**
     * State values start at the sentinel that validateInputs and isInitialized test for; series
     * lookups that return this same value are treated as failures in runTimeStep and
     * applyColdContent.
     */
    private double sweq = -3.4028234663852886E38D;
    private double ati = -3.4028234663852886E38D;
    private double snowTemp = -3.4028234663852886E38D;
    private double heatDeficit = -3.4028234663852886E38D;
    private double coldContent = -3.4028234663852886E38D;
    private double retainedWater = -3.4028234663852886E38D;
    /**
     * Compared with freezeThreshold to decide whether cold content applies, and used as the lookup
     * key into interceptSeries.
     */
    private double elevation;
    /**
     * Together with rainTemp, splits each step into one of four cases; also caps snowTemp and is
     * the reference for ati growth and melt.
     */
    private double baseTemp;
    private double rainTemp;
    private WetMeltMethod wetMeltMethod;
    /**
     * This limit and meltLimit are divided by 24 before they are compared with pint, the incoming
     * water per unit of timeInterval.
     */
    private double wetMeltLimit;
    private double wetMeltRate;
    private double meltLimit;
    /**
     * Multiplies ati once per 24 units of timeInterval; the setter keeps it within 0..1.
     */
    private double atiDecay;
    /**
     * Exchange fraction per 24 units, kept in [0, 1); zero turns off snow-temperature relaxation
     * and the heat-deficit terms.
     */
    private double heatExchangeRate;
    private double freezeThreshold;
    private double coldTimeOffset;
    /**
     * Percentage of sweq that can be held as liquid water before the rest leaves as outflow.
     */
    private double retentionPct;
    /**
     * Sublimation rate used when sublimationSeries is null.
     */
    private double dryDefault;
    private double dryFixedRate;
    private SnowMethodType dryMeltMethod;
    /**
     * Series left null make the sampling helpers return the default given at each call site.
     * Proportion, area and intercept default to 100, so those factors then leave the cold-content
     * reduction unchanged.
     */
    private DataObserver atiSeries;
    private AnnualPatternData dryPatternSeries;
    private DataObserver atiWetSeries;
    private DataObserver interceptSeries;
    private DataObserver precipSeries;
    private DataObserver proportionSeries;
    private AnnualPatternData coldContentSeries;
    private AnnualPatternData areaSeries;
    private AnnualPatternData sublimationSeries;
    private AnnualPatternData wetPatternSeries;
    /**
     * Water that left the pack in the last step: exposed liquid plus sublimation, and zero after a
     * step with no snow.
     */
    private double outflow;
    private final ElementState owner;

    /**
     * Sets only defaults and leaves the six state values at the sentinel, so they must all be set
     * before runTimeStep can succeed.
     */
    public SnowPackModel(ElementState owner) {
        this.wetMeltMethod = WetMeltMethod.UNDEFINED;
        this.wetMeltLimit = 0.0D;
        this.meltLimit = 0.0D;
        this.atiDecay = 0.98D;
        this.heatExchangeRate = 0.5D;
        this.retentionPct = 0.0D;
        this.dryDefault = 0.0D;
        this.dryFixedRate = 0.0D;
        this.dryMeltMethod = SnowMethodType.UNDEFINED;
        this.owner = owner;
    }

    /**
     * True only when FileUtil.isValid accepts all six state values; runTimeStep does not call this
     * and checks with validateInputs instead.
     */
    boolean isInitialized() {
        return FileUtil.isValid(this.coldContent) && FileUtil.isValid(this.heatDeficit) && FileUtil.isValid(this.snowTemp) && FileUtil.isValid(this.retainedWater) && FileUtil.isValid(this.ati) && FileUtil.isValid(this.sweq);
    }

    double getSweq() {
        return this.sweq;
    }

    /**
     * All-or-nothing cover: any positive sweq counts as full cover.
     */
    double snowCoverPercent() {
        return this.sweq > 0.0D ? 100.0D : 0.0D;
    }

    double getAti() {
        return this.ati;
    }

    double getSnowTemp() {
        return this.snowTemp;
    }

    double getHeatDeficit() {
        return this.heatDeficit;
    }

    double getColdContent() {
        return this.coldContent;
    }

    double getOutflow() {
        return this.outflow;
    }

    double getRetainedWater() {
        return this.retainedWater;
    }

    void setSweq(double sweq) {
        this.sweq = sweq;
    }

    void setAti(double ati) {
        this.ati = ati;
    }

    void setSnowTemp(double snowTemp) {
        this.snowTemp = snowTemp;
    }

    void setHeatDeficit(double heatDeficit) {
        this.heatDeficit = heatDeficit;
    }

    void setColdContent(double coldContent) {
        this.coldContent = coldContent;
    }

    void setRetainedWater(double retainedWater) {
        this.retainedWater = retainedWater;
    }

    void setBaseTemp(double baseTemp) {
        this.baseTemp = baseTemp;
    }

    /**
     * Values outside 0..1 are ignored and the previous decay is kept. With 1 ati never decays;
     * with 0 ati is cleared before each step's increment.
     */
    void setAtiDecay(double atiDecay) {
        if(atiDecay >= 0.0D && atiDecay <= 1.0D) {
            this.atiDecay = atiDecay;
        }

    }

    /**
     * The upper bound excludes 1 because runTimeStep divides by log10(1 - rate), which would be
     * log10(0); values out of range are ignored.
     */
    void setHeatExchangeRate(double heatExchangeRate) {
        if(heatExchangeRate >= 0.0D && heatExchangeRate < 1.0D) {
            this.heatExchangeRate = heatExchangeRate;
        }

    }

    /**
     * Negative values are ignored and the previous limit is kept.
     */
    void setMeltLimit(double meltLimit) {
        if(meltLimit >= 0.0D) {
            this.meltLimit = meltLimit;
        }

    }

    /**
     * Zero and negative values are ignored, so this setter cannot bring the limit back to zero.
     */
    void setWetMeltLimit(double wetMeltLimit) {
        if(wetMeltLimit > 0.0D) {
            this.wetMeltLimit = wetMeltLimit;
        }

    }

    void setDryDefault(double dryDefault) {
        if(dryDefault > 0.0D) {
            this.dryDefault = dryDefault;
        }

    }

    /**
     * Passed as the default to sampleTimeSeries, so it becomes the sampled cold content when
     * coldContentSeries is null.
     */
    void setColdTimeOffset(double coldTimeOffset) {
        this.coldTimeOffset = coldTimeOffset;
    }

    /**
     * Zero and negative values are ignored and the previous percentage is kept.
     */
    void setRetentionPct(double retentionPct) {
        if(retentionPct > 0.0D) {
            this.retentionPct = retentionPct;
        }

    }

    void setWetMeltRate(double wetMeltRate) {
        this.wetMeltRate = wetMeltRate;
    }

    void setWetMeltMethod(WetMeltMethod wetMeltMethod) {
        this.wetMeltMethod = wetMeltMethod;
    }

    void setWetPatternSeries(AnnualPatternData wetPatternSeries) {
        this.wetPatternSeries = wetPatternSeries;
    }

    void setRainTemp(double rainTemp) {
        this.rainTemp = rainTemp;
    }

    void setFreezeThreshold(double freezeThreshold) {
        this.freezeThreshold = freezeThreshold;
    }

    void setElevation(double elevation) {
        this.elevation = elevation;
    }

    void setDryFixedRate(double dryFixedRate) {
        this.dryFixedRate = dryFixedRate;
    }

    void setDryMeltMethod(SnowMethodType dryMeltMethod) {
        this.dryMeltMethod = dryMeltMethod;
    }

    void setDryPatternSeries(AnnualPatternData dryPatternSeries) {
        this.dryPatternSeries = dryPatternSeries;
    }

    void setInterceptSeries(DataObserver interceptSeries) {
        this.interceptSeries = interceptSeries;
    }

    void setSublimationSeries(AnnualPatternData sublimationSeries) {
        this.sublimationSeries = sublimationSeries;
    }

    void setAtiWetSeries(DataObserver atiWetSeries) {
        this.atiWetSeries = atiWetSeries;
    }

    void setAtiSeries(DataObserver atiSeries) {
        this.atiSeries = atiSeries;
    }

    void setProportionSeries(DataObserver proportionSeries) {
        this.proportionSeries = proportionSeries;
    }

    void setPrecipSeries(DataObserver precipSeries) {
        this.precipSeries = precipSeries;
    }

    /**
     * Returns 0 on success and -1 when state is unset or a series lookup fails; a failure may
     * leave some fields already updated. An unsupported melt method throws
     * IllegalArgumentException.
     */
    public int runTimeStep(LocalDateTime dt, double timeInterval, double airTemp, double precip) {
        double melt = 0.0D;
        double doubleExposed = 0.0D;
        double atiStorage = 0.0D;
        doubleContainer add2swe = new doubleContainer();
        // Default for atiMelt, used in both heat-deficit cases when atiWetSeries is null.
        double atiMelt = 0.028D;
        int status = this.validateInputs();
        if(status < 0) {
            return status;
        } else {
            double duration = timeInterval / 24.0D;
            // Compounds the per-24 exchange rate over the step: a rate of 0.5 and an interval of 6
            // give 1 - 0.5^0.25, about 0.159.
            double heatExch = 1.0D - Math.pow(1.0D - this.heatExchangeRate, timeInterval / 24.0D);
            // Saved because snowTemp is overwritten below, but the heat-deficit cases need the
            // temperature from before this step.
            double priorSnowTemp = this.snowTemp;
            // Negative precipitation counts as none before the cold-content split.
            if(precip < 0.0D) {
                precip = 0.0D;
            }

            add2swe.value = precip;
            // May lower add2swe.value by the amount of water the cold content absorbs.
            status = this.applyColdContent(precip, airTemp, dt, duration, add2swe);
            if(status < 0) {
                return status;
            } else {
                // ati changes only while there is pack or incoming water. For example, ati 10 with
                // decay 0.98, duration 1, airTemp 2 and baseTemp 0 gives 9.8 + 2 = 11.8, and it is
                // floored at zero.
                if(this.sweq + add2swe.value > 0.0D) {
                    this.ati *= Math.pow(this.atiDecay, duration);
                    this.ati += (airTemp - this.baseTemp) * duration;
                    if(this.ati < 0.0D) {
                        this.ati = 0.0D;
                    }
                } else {
                    this.ati = 0.0D;
                }

                // For example, 1.2 of water over an interval of 6 gives pint 0.2, which exceeds a
                // meltLimit of 2.4 (0.1 after dividing by 24).
                double pint = add2swe.value / timeInterval;
                double sampledMeltRate;
                // Heavy input sets snowTemp to min(air, base). Otherwise snowTemp moves toward air
                // by heatExch: prior -4, air 0 and heatExch 0.159 give about -3.36, capped at
                // baseTemp.
                if(pint > this.meltLimit / 24.0D) {
                    this.snowTemp = Math.min(airTemp, this.baseTemp);
                } else {
                    this.snowTemp = priorSnowTemp + heatExch * (airTemp - priorSnowTemp);
                    if(this.snowTemp > this.baseTemp) {
                        this.snowTemp = this.baseTemp;
                    }
                }

                // The wet rate applies only when input is heavy and air is above rainTemp; both
                // wet methods add 0.168 times pint.
                if(pint > this.wetMeltLimit / 24.0D && airTemp > this.rainTemp) {
                    switch(this.wetMeltMethod) {
                    case FIXED_VALUE:
                        sampledMeltRate = this.wetMeltRate + 0.168D * pint;
                        break;
                    case ANNUAL_PATTERN:
                        sampledMeltRate = this.sampleTimeSeries(this.wetPatternSeries, dt, 0.0D);
                        sampledMeltRate += 0.168D * pint;
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid wet melt rate method: " + this.wetMeltMethod);
                    }
                } else {
                    // Dry-rate lookups that fail log an error and end the step. The rate is chosen
                    // before the no-snow check below, so an unsupported method throws even on a
                    // step without snow.
                    switch(this.dryMeltMethod) {
                    case ANNUAL_PATTERN:
                        sampledMeltRate = this.sampleTimeSeries(this.dryPatternSeries, dt, 0.0D);
                        if(sampledMeltRate == -3.4028234663852886E38D) {
                            this.logMessage(21550, new Object[]{dt}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            return -1;
                        }
                        break;
                    case ATI_FUNCTION:
                        sampledMeltRate = this.sampleQSeries(this.atiSeries, this.ati, 0.0D);
                        if(sampledMeltRate == -3.4028234663852886E38D) {
                            this.logMessage(21550, new Object[]{dt}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            return -1;
                        }
                        break;
                    case FIXED_VALUE:
                        sampledMeltRate = this.dryFixedRate;
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid dry melt rate method: " + this.dryMeltMethod);
                    }
                }

                // With no pack even after adding water, state is reset and outflow is zero. This
                // includes bare ground where the cold content absorbed all the precipitation.
                if(this.sweq + add2swe.value <= 0.0D) {
                    this.sweq = 0.0D;
                    this.ati = 0.0D;
                    this.snowTemp = this.baseTemp;
                    this.heatDeficit = 0.0D;
                    this.retainedWater = 0.0D;
                    this.outflow = 0.0D;
                    return 0;
                } else {
                    // The four branches cover every combination of air against rainTemp and
                    // against baseTemp, so exactly one runs.
                    if(airTemp > this.rainTemp && airTemp > this.baseTemp) {
                        if(this.sweq > 0.0D) {
                            // For example, rate 0.1, air 5 above baseTemp and an interval of 6
                            // give 0.1 * 5 / 24 * 6 = 0.125, capped at sweq. Incoming water is not
                            // added to sweq in this case; it all joins the exposed water below.
                            melt = sampledMeltRate * ((airTemp - this.baseTemp) / 24.0D) * timeInterval;
                            if(melt > this.sweq) {
                                melt = this.sweq;
                                this.sweq = 0.0D;
                            } else {
                                this.sweq -= melt;
                            }
                        } else {
                            // No pack but incoming water: state is cleared, and the exposed water
                            // becomes just the incoming water.
                            melt = 0.0D;
                            doubleExposed = 0.0D;
                            this.sweq = 0.0D;
                            this.heatDeficit = 0.0D;
                            this.ati = 0.0D;
                            this.snowTemp = this.baseTemp;
                            this.retainedWater = 0.0D;
                        }

                        doubleExposed = melt + add2swe.value;
                    } else if(airTemp <= this.baseTemp && airTemp <= this.rainTemp) {
                        // Cold case: no melt, the heat deficit changes, and incoming water is
                        // added to the pack.
                        melt = 0.0D;
                        atiStorage = 0.0D;
                        doubleExposed = 0.0D;
                        if(this.atiWetSeries != null) {
                            atiMelt = this.sampleQSeries(this.atiWetSeries, this.ati, 0.0D);
                            if(atiMelt == -3.4028234663852886E38D) {
                                this.logMessage(21552, new Object[]{dt}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                                return -1;
                            }
                        }

                        // heatExch is zero when the exchange rate or the interval is zero; the
                        // rate-zero case would otherwise divide by log10(1), which is 0.
                        if(heatExch == 0.0D) {
                            atiStorage = 0.0D;
                        } else {
                            // log10(1 - rate) is negative for rates in (0, 1), so air colder than
                            // the prior snow temperature gives a positive value. Subtracting it
                            // below makes heatDeficit more negative.
                            atiStorage = atiMelt * heatExch * (airTemp - priorSnowTemp) / Math.log10(1.0D - this.heatExchangeRate);
                        }

                        this.heatDeficit -= atiStorage;
                        this.sweq += add2swe.value;
                    } else if(airTemp > this.baseTemp && airTemp <= this.rainTemp) {
                        // Incoming water is added before melt is capped, so melt can consume it;
                        // only the melt is exposed.
                        melt = sampledMeltRate * (airTemp - this.baseTemp) / 24.0D * timeInterval;
                        this.sweq += add2swe.value;
                        if(melt > this.sweq) {
                            melt = this.sweq;
                            this.sweq = 0.0D;
                        } else {
                            this.sweq -= melt;
                        }

                        doubleExposed = melt;
                    } else if(airTemp > this.rainTemp && airTemp <= this.baseTemp) {
                        // Between rainTemp and baseTemp: the heat deficit changes as in the cold
                        // case, and incoming water stays liquid and exposed rather than joining
                        // sweq.
                        atiStorage = 0.0D;
                        melt = 0.0D;
                        double finalheatDeficit = 0.0D;
                        if(this.atiWetSeries != null) {
                            atiMelt = this.sampleQSeries(this.atiWetSeries, this.ati, 0.0D);
                            if(atiMelt == -3.4028234663852886E38D) {
                                this.logMessage(21552, new Object[]{dt}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                                return -1;
                            }
                        }

                        if(heatExch == 0.0D) {
                            finalheatDeficit = 0.0D;
                        } else {
                            finalheatDeficit = atiMelt * heatExch * (airTemp - priorSnowTemp) / Math.log10(1.0D - this.heatExchangeRate);
                        }

                        this.heatDeficit -= finalheatDeficit;
                        doubleExposed = add2swe.value;
                    }

                    if(this.sweq > 0.0D) {
                        // For example, sweq 100 at 5 percent gives capacity 5. With 2 retained and
                        // 4 exposed, the last branch retains 3 more and exposes 1.
                        double retentionCapacity = this.sweq * this.retentionPct / 100.0D;
                        if(retentionCapacity > this.retainedWater + doubleExposed) {
                            this.retainedWater += doubleExposed;
                            doubleExposed = 0.0D;
                        } else if(retentionCapacity < this.retainedWater) {
                            atiStorage = 0.0D;
                            doubleExposed += this.retainedWater - retentionCapacity;
                            this.retainedWater = retentionCapacity;
                        } else {
                            // atiStorage is reused here as a scratch value for the amount moved
                            // into retention.
                            atiStorage = retentionCapacity - this.retainedWater;
                            this.retainedWater = retentionCapacity;
                            doubleExposed -= atiStorage;
                        }
                    } else {
                        // With no pack left, all retained water leaves with the exposed water.
                        if(this.retainedWater > 0.0D) {
                            doubleExposed += this.retainedWater;
                        }

                        this.retainedWater = 0.0D;
                    }

                    // a negative heat deficit is satisfied by refreezing liquid water, first from the exposed water, then from the retained water
                    if(this.heatDeficit < 0.0D) {
                        // For example, a deficit of -3 with 2 exposed refreezes those 2 into sweq
                        // and leaves -1, which the next block takes from retained water.
                        double deficit = Math.abs(this.heatDeficit);
                        if(doubleExposed > 0.0D) {
                            if(deficit > doubleExposed) {
                                this.heatDeficit += doubleExposed;
                                this.sweq += doubleExposed;
                                doubleExposed = 0.0D;
                            } else {
                                this.heatDeficit = 0.0D;
                                this.sweq += deficit;
                                doubleExposed -= deficit;
                            }
                        }

                        // Whatever the exposed water could not satisfy is taken from retained
                        // water, up to all of it.
                        if(this.heatDeficit < 0.0D && this.retainedWater > 0.0D) {
                            double remainingDeficit = Math.abs(this.heatDeficit);
                            if(remainingDeficit > this.retainedWater) {
                                this.heatDeficit += this.retainedWater;
                                this.sweq += this.retainedWater;
                                this.retainedWater = 0.0D;
                            } else {
                                this.heatDeficit = 0.0D;
                                this.sweq += remainingDeficit;
                                this.retainedWater -= remainingDeficit;
                            }
                        }
                    } else {
                        // A positive deficit is discarded, so heatDeficit never ends a step above
                        // zero.
                        this.heatDeficit = 0.0D;
                    }

                    double sublimation;
                    // A negative pack is cleared and nothing sublimates.
                    if(this.sweq < 0.0D) {
                        this.sweq = 0.0D;
                        this.ati = 0.0D;
                        this.snowTemp = this.baseTemp;
                        this.heatDeficit = 0.0D;
                        this.retainedWater = 0.0D;
                        sublimation = 0.0D;
                    } else {
                        // For example, a rate of 0.1 over a duration of 0.25 removes 0.025, capped
                        // at the remaining sweq.
                        double sublimationRate = this.sampleTimeSeries(this.sublimationSeries, dt, this.dryDefault);
                        if(sublimationRate == -3.4028234663852886E38D) {
                            this.logMessage(21553, new Object[]{dt}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            return -1;
                        }

                        sublimation = sublimationRate * duration;
                        if(this.sweq >= sublimation) {
                            this.sweq -= sublimation;
                        } else {
                            // The whole pack sublimates, so the other state values are reset as
                            // for bare ground.
                            sublimation = this.sweq;
                            this.sweq = 0.0D;
                            this.ati = 0.0D;
                            this.snowTemp = this.baseTemp;
                            this.heatDeficit = 0.0D;
                            this.retainedWater = 0.0D;
                        }
                    }

                    // Sublimated water counts toward outflow together with liquid water.
                    this.outflow = doubleExposed + sublimation;
                    return 0;
                }
            }
        }
    }

    /**
     * Every check runs rather than stopping at the first, so each missing value gets its own
     * message; only sweq is also checked for NaN.
     */
    private int validateInputs() {
        Object[] args = new Object[0];
        int count = 0;
        if(this.heatDeficit == -3.4028234663852886E38D) {
            this.logMessage(21559, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++count;
        }

        if(this.snowTemp == -3.4028234663852886E38D) {
            this.logMessage(21560, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++count;
        }

        if(this.coldContent == -3.4028234663852886E38D) {
            this.logMessage(21561, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++count;
        }

        if(this.retainedWater == -3.4028234663852886E38D) {
            this.logMessage(21562, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++count;
        }

        if(this.ati == -3.4028234663852886E38D) {
            this.logMessage(21563, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++count;
        }

        if(this.sweq == -3.4028234663852886E38D || Double.isNaN(this.sweq)) {
            this.logMessage(21564, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++count;
        }

        if(count > 0) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Lets the cold content absorb part of the incoming water while the band's elevation is at or
     * below the freeze threshold (the tree line), writing the water that reaches the pack into
     * add2SWE; above the threshold all water passes and the cold content is cleared.
     */
    private int applyColdContent(double precip, double airTemp, LocalDateTime dt, double duration, doubleContainer add2SWE) {
        if(this.elevation <= this.freezeThreshold) {
            // coldTimeOffset is the default, so it becomes the sampled value when no series is
            // set.
            double sampledColdContent = this.sampleTimeSeries(this.coldContentSeries, dt, this.coldTimeOffset);
            if(sampledColdContent == -3.4028234663852886E38D) {
                this.logMessage(21554, new Object[]{dt}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }

            double precipHeat;
            double resFactor;
            double convFactor;
            double intFactor;
            // Room is the sampled value minus the current cold content. Sampled 5 and current 2
            // give room 3: precip 4 passes 1 and sets cold content to 5, while precip 2 passes
            // nothing and raises it to 4.
            if(sampledColdContent - this.coldContent > 0.0D) {
                resFactor = sampledColdContent - this.coldContent;
                if(resFactor < precip) {
                    precipHeat = precip - resFactor;
                    add2SWE.value = precipHeat;
                    this.coldContent = sampledColdContent;
                } else {
                    precipHeat = precip;
                    add2SWE.value = 0.0D;
                    this.coldContent += precip;
                }
            } else {
                // There is no room, so the cold content drops to the sampled value and all water
                // passes.
                resFactor = 0.0D;
                this.coldContent = sampledColdContent;
                add2SWE.value = precip;
            }

            convFactor = this.sampleQSeries(this.precipSeries, airTemp, 0.0D);
            if(convFactor == -3.4028234663852886E38D) {
                this.logMessage(21555, new Object[]{dt}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }

            // The precipSeries value at airTemp is scaled by duration; its default of 0 makes the
            // reduction below zero.
            precipHeat = convFactor * duration;
            // Looked up by precipitation per unit of duration, defaulting to 100 percent.
            convFactor = this.sampleQSeries(this.proportionSeries, precip / duration, 100.0D);
            if(convFactor == -3.4028234663852886E38D) {
                this.logMessage(21556, new Object[]{dt}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }

            intFactor = this.sampleTimeSeries(this.areaSeries, dt, 100.0D);
            if(intFactor == -3.4028234663852886E38D) {
                this.logMessage(21557, new Object[]{dt}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }

            double interceptFactor = this.sampleQSeries(this.interceptSeries, this.elevation, 100.0D);
            if(interceptFactor == -3.4028234663852886E38D) {
                this.logMessage(21558, new Object[]{dt}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }

            // Each factor is a percentage: 2 with factors of 50, 100 and 80 gives 2 * 0.5 * 1 *
            // 0.8 = 0.8.
            double coldReduct = precipHeat * (convFactor / 100.0D) * (intFactor / 100.0D) * (interceptFactor / 100.0D);
            // The reduction cannot take cold content below zero.
            if(this.coldContent < coldReduct) {
                coldReduct = this.coldContent;
                this.coldContent = 0.0D;
            } else {
                this.coldContent -= coldReduct;
            }
        } else {
            // Above the threshold, all water reaches the pack and no cold content is carried.
            add2SWE.value = precip;
            this.coldContent = 0.0D;
        }

        return 0;
    }

    /**
     * Returns the default when no series is set; otherwise the series' interpolated value at the
     * given key, which callers compare with the sentinel.
     */
    private double sampleQSeries(DataObserver series, double value, double defaultValue) {
        if(series == null) {
            return defaultValue;
        } else {
            return series.interpolate(value, 1);
        }
    }

    /**
     * Returns the default when no series is set; otherwise the series value at the given time.
     */
    private double sampleTimeSeries(AnnualPatternData series, LocalDateTime time, double defaultValue) {
        if(series == null) {
            return defaultValue;
        } else {
            return series.getValue(time, 1);
        }
    }

    private Subbasin getBasin() {
        return this.owner.getSubbasin();
    }

    /**
     * Forwards the message to the subbasin of the owning element.
     */
    private void logMessage(int id, Object[] args, ErrorLevel level, ErrorDestination destination) {
        this.getBasin().addMessage(id, args, level, destination);
    }
}
