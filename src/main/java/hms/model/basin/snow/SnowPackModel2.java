/*
 * Advances a snow pack energy and mass balance one time step at a time. step splits incoming
 * precipitation by air temperature. solveSurfaceEnergy then iterates swe and energy against the
 * surface fluxes, and the result replaces the stored ValueSnapshot before albedo, the snowMass
 * term and the 24-hour running averages are updated. Meteorology, band geometry and parameters
 * come in through setters and sit in fields that the flux methods read during the step. The first
 * step fills the hourly averages and the snowMass term from whatever state has been restored by
 * then, so state setters must run before it. An albedo decay method other than the UNDEFINED
 * default must also be set first.
 */
package hms.model.basin.snow;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsModelData;
import hms.ParameterValue;
import hms.model.ModelException2;
import hms.model.basin.BrentSolver;
import hms.model.basin.surface.ComponentSource;
import hms.model.data.AnnualPatternData;
import hms.model.met.Atmosphere;
import hms.model.met.DoubleRange;
import hms.model.met.EnergyFluxCalculator;
import hms.model.met.MetFluxes;
import hms.model.met.PhaseType;
import hms.util.DateFormatter;

import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Set;

public class SnowPackModel2 {
    /**
     * Formatted warning texts already sent by computeMetFluxes. A message is sent again only if
     * its text differs, and the text carries the step's time, so each distinct step can still warn
     * once.
     */
    private final Set<String> reportedMessages = new HashSet<>();

    /**
     * Receives messages 22500 and 22501 through reportError; the humidity and depth warnings in
     * computeMetFluxes go to ErrorProcessor instead.
     */
    private final ElementState errorSink;
    private final String basinName;

    private ComponentSource basin;
    /**
     * Current pack snapshot. step replaces it with the solved snapshot, and almost every getter
     * and setter below reads or writes through it.
     */
    private ValueSnapshot state;
    private double airTemperature;
    private double humidity;
    private double snowDepth;
    private double shortwaveRadiation;
    private double solarFactor;
    private double precipitation;
    private double meltRate;
    private double surfaceEnergy;
    private double soilHeatFlux;
    private double waterOutput;
    /**
     * These three start at the negative float-max sentinel. computeMeltFlux skips the shading
     * curve until setDxDy, setBandSlope and setBandElevation have given all three a value.
     */
    private double maxSnowTemp;
    private double minSnowTemp;
    private double coldContent;
    private double albedoDecay;
    private double thermalMass;
    private double depthFactor;
    private double minAlbedo;
    private double emissivity;
    private double windHeight;
    private double maxWaterFraction;
    private double heatTransfer;
    private double albedoMax;
    private double albedoBase;
    private double albedoDecayDays;
    private AlbedoDecayMethod albedoMethod;
    private double fixedAlbedo;
    private double snowAgingRate;
    private double windFactor;
    private double roughnessLength;
    private double annualFlux;
    /**
     * Twenty-four slots, one per hour of the day, averaged by rollingAverage. hourlyTemps keeps
     * the pack temperature, and hourlyAlbedo keeps the snapshot temperature that getAlbedoValue
     * returns.
     */
    private double[] hourlyTemps;
    private double annualValue;
    private double[] hourlyAlbedo;
    /**
     * averagesReady guards initAverages, and initialized makes the first step call initialize.
     * resetFlags clears both, so the next step refills the averages from the current state.
     */
    private boolean averagesReady;
    private boolean initialized;
    /**
     * Sum of startInflow times dtSec over consecutive steps with precipitation. A dry step resets
     * it, so step counts a swe gain as new snow only when the current step had precipitation.
     */
    private double meltAccumulator;
    private AnnualPatternData albedoPattern;
    private ShadeCurve snowCoverModel;
    /**
     * Last shading factor that computeMeltFlux took from the curve; it is left unchanged while the
     * geometry sentinels are still in place.
     */
    private double lastFlux;
    private double latitude;


    /**
     * Starts with default parameters, the sentinel geometry values and zero-filled hourly arrays.
     * resetFlags makes the first step seed the averages from the state restored by then. The
     * defaults give a heat factor of 2090 × 0.1 × 1700 = 355,300.
     */
    protected SnowPackModel2(ElementState errorSink, final String basinName) {
        this.maxSnowTemp = -3.4028234663852886E38;
        this.minSnowTemp = -3.4028234663852886E38;
        this.coldContent = -3.4028234663852886E38;
        this.albedoDecay = 0.005;
        this.thermalMass = 2090.0;
        this.depthFactor = 1700.0;
        this.minAlbedo = 0.05;
        this.emissivity = 0.99;
        this.windHeight = 300.0;
        this.maxWaterFraction = 3.0;
        this.heatTransfer = -1.0;
        this.albedoMax = 0.85;
        this.albedoBase = 0.5;
        this.albedoDecayDays = 3.0;
        this.albedoMethod = AlbedoDecayMethod.UNDEFINED;
        this.fixedAlbedo = 96.0;
        this.snowAgingRate = 0.1;
        this.windFactor = 1.0;
        this.roughnessLength = 1.0;
        this.errorSink = errorSink;
        this.basinName = basinName;
        this.state = new ValueSnapshot();
        this.hourlyAlbedo = new double[24];
        this.hourlyTemps = new double[24];
        this.snowCoverModel = null;
        this.resetFlags();
    }

    protected void resetFlags() {
        this.initialized = false;
        this.averagesReady = false;
    }

    private boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Order matters here. The averages are seeded from the current state, the slot for this time
     * is written, the accumulator is cleared, and the snowMass term is recomputed from the
     * restored swe; only then is the flag set.
     */
    private void initialize(LocalDateTime time) {
        this.initAverages();
        this.updateAverages(time);
        this.resetMeltAccum();
        this.updateSnowCover();
        this.initialized = true;
    }

    protected void step(LocalDateTime time, double dtHours, double effectivePrecipMm) {
        if (!this.isInitialized()) {
            this.initialize(time);
        }

        // Example: 3.6 mm over a one-hour step gives 3.6 / (1000 × 3600) = 1e-6 per second, the
        // rate unit the snapshot fluxes use.
        double dtSec = dtHours * 3600.0;
        double precipMassRate = effectivePrecipMm / (1_000.0 * dtSec);
        double waterInflow = 0.0;
        double startInflow = 0.0;
        if (precipMassRate > 0.0) {
            // interpolateRate returns the portion routed to the meltFlux term, which heatCapacity
            // weights with ice specific heat; the rest becomes liquid inflow. With the default
            // bounds of -1 and 3 and air at 1 °C, half of 1e-6 goes to each.
            double meltPortion = this.interpolateRate(precipMassRate, this.getAirTemp());
            waterInflow = precipMassRate - meltPortion;
            // windFactor scales only that portion; the default of 1.0 passes it through unchanged.
            startInflow = meltPortion * this.getWindFactor();
            this.addMeltAccum(startInflow * dtSec);
        } else {
            // A dry step breaks the run, so the accumulator restarts at zero.
            this.resetMeltAccum();
        }

        // Copies the state so the solver cannot touch the stored state before setState. The
        // stored state takes the step's time first, as the warnings of the step report it.
        this.getState().setTime(time);
        ValueSnapshot before = new ValueSnapshot(this.getState());
        double sweBefore = before.getSwe();
        ValueSnapshot candidate = new ValueSnapshot(before);
        // The inflows are set on the candidate only. The solver reads them back for every iterate,
        // so they stay fixed for the whole step.
        candidate.setLiquidInflow(waterInflow);
        candidate.setMeltFlux(startInflow);
        ValueSnapshot after = this.solveSurfaceEnergy(dtSec, before, candidate);
        if (after.getTemperature() > 0.0) {
            this.adjustSnowLayer(dtSec, after);
        }

        // Converts the solved rates to per-step amounts. The liquidWater rate times dtSec becomes
        // the water flux that getSnowWaterEquivalent, getPositiveWater and getNegativeWater
        // report.
        after.setWaterFlux(after.getLiquidWater() * dtSec);
        after.setEnergyFlux(after.getSurfaceTemperature() * dtSec);
        // setState must come before updateAlbedo, which reads the snow albedo and snow water from
        // the stored state and writes the new albedo back into it.
        this.setState(after);
        // startInflow × dtSec is this step's new depth, which refreshes the albedo.
        this.updateAlbedo(time, startInflow * dtSec, dtHours);
        double addedSwe = 0.0;
        // The accumulator is positive only when this step had precipitation, so a swe rise on a
        // dry step is not treated as new snow. Negative changes are clipped to zero.
        if (this.getMeltAccum() > 0.0) {
            addedSwe = Math.max(0.0, after.getSwe() - sweBefore);
        }

        // Runs after setState and before updateAverages, so the averages record the updated state.
        this.updateSnowTemp(addedSwe, sweBefore, dtSec);
        this.updateAverages(time);
    }

    /**
     * Handles a snapshot whose temperature is above 0. Any remaining swe is removed in one step:
     * its latent heat is charged against the heat and net flux terms and the energy, and its rate
     * is added to surfaceTemperature. Example: swe 0.001 over 3600 s adds about 2.8e-7 to
     * surfaceTemperature and subtracts about 92.6 from the heat terms.
     */
    private void adjustSnowLayer(double dtSec, ValueSnapshot snapshot) {
        double temperature = snapshot.getTemperature();
        if (temperature <= 0.0) {
            return;
        }

        double tSnow = snapshot.getSurfaceTemperature();
        double meltRate = snapshot.getSwe();
        double heatFlux = snapshot.getNetFlux();
        if (meltRate > 0.0) {
            double adjustedTemp = tSnow + (meltRate / dtSec + snapshot.getLiquidWater());
            double deltaHeatFlux = -meltRate / dtSec * 999.87 * 333500.0;
            double adjustedHeatFlux = snapshot.getLayerTemp() + deltaHeatFlux;
            double netAdjustedHeatFlux = heatFlux + deltaHeatFlux;
            double updatedTemp = snapshot.getEnergy() + deltaHeatFlux * dtSec;
            meltRate = 0.0;
            heatFlux = 0.0;
            snapshot.setSurfaceTemperature(adjustedTemp);
            snapshot.setHeatChange(adjustedHeatFlux);
            snapshot.setNetFlux(netAdjustedHeatFlux);
            snapshot.setEnergy(updatedTemp);
            snapshot.setSwe(meltRate);
            snapshot.setLiquidWater(heatFlux);
        }

        // Example: with the default heat factor 355,300, a temperature of 12 over 3600 s lowers
        // layerMass by 2 × 355,300 / 3600 ≈ 197.4 and resets energy to 3,553,000. With swe at
        // zero, computeRefreezeRate maps that energy back to exactly 10.
        if (temperature > 10.0) {
            snapshot.setLayerMass(snapshot.getLayerMass() + (10.0 - temperature) * this.computeHeatFactor() / dtSec);
            temperature = 10.0;
            snapshot.setEnergy(temperature * this.computeHeatFactor());
            snapshot.setTemperature(temperature);
        }
    }

    private ValueSnapshot getState() {
        return this.state;
    }

    private void setState(ValueSnapshot state) {
        this.state = state;
    }

    /**
     * Solves the step implicitly. A first pass evaluates fluxes from previous and the candidate. A
     * loop then re-evaluates them from the midpoint of previous and the latest iterate until the
     * swe change is below 0.025 and the energy change below 2000, until 15 tries have run, or
     * until neither change shrinks. Without convergence, the energy is split directly into melt.
     */
    private ValueSnapshot solveSurfaceEnergy(double dtSec, ValueSnapshot previous, ValueSnapshot state2) {
        double sweTolerance = 0.025;
        double energyTolerance = 2_000.0;
        double previousTemperature = previous.getPackTemperature();
        // Net radiation is evaluated once per step and stored both as net radiation and as the
        // layer energy that updateLayerTemps adds into the net flux.
        double netRadiation = this.computeNetRadiation(state2.getTime(), dtSec);
        state2.setNetRadiation(netRadiation);
        state2.setLayerEnergy(netRadiation);
        // Heat rate brought by the step's inflows, from heatCapacity.
        state2.setAdvectiveHeat(this.heatCapacity(state2));
        this.updateLayerTemps(dtSec, previousTemperature, previous, state2);
        double previousSwe = previous.getSwe();
        // Forward step of swe with the melt rate; a negative or NaN result is floored at 0.
        double nextSwe = previousSwe + dtSec * state2.getMelt();
        if (nextSwe < 0.0 || Double.isNaN(nextSwe)) {
            nextSwe = 0.0;
        }

        state2.setSwe(nextSwe);
        double previousEnergy = previous.getEnergy();
        state2.setEnergy(previousEnergy + dtSec * state2.getNetFlux());
        this.correctNegativeWater(previous, state2, dtSec);
        nextSwe = state2.getSwe();
        double nextEnergy = state2.getEnergy();
        // iterate starts from state2 after the first pass. From here on, state2 tracks the
        // previous iterate while iterate is refined.
        ValueSnapshot iterate = new ValueSnapshot(state2);
        double iteratedSwe = nextSwe;
        double iteratedEnergy = nextEnergy;
        // These starting deltas are replaced after the first try without being compared, because
        // the shrink test only starts on try 2.
        double iteratedSweDelta = Math.abs(nextSwe);
        double iteratedEnergyDelta = Math.abs(nextEnergy);
        boolean converged = true;
        int tries = 0;
        int maxTries = 15;

        double netFlux;
        double nextSweDelta;
        double nextEnergyDelta;
        // iterate while above tolerance, below the try limit and the changes keep shrinking
        do {
            ++tries;
            double prevSwe = iteratedSwe;
            double prevEnergy = iteratedEnergy;
            state2.copyFrom(iterate);
            this.updateLayerTemps(dtSec, previousTemperature, previous, iterate);
            nextSwe = previousSwe + dtSec * iterate.getMelt();
            if (nextSwe < 0.0 || Double.isNaN(nextSwe)) {
                nextSwe = 0.0;
            }

            iterate.setSwe(nextSwe);
            iterate.setEnergy(previousEnergy + dtSec * iterate.getNetFlux());
            this.correctNegativeWater(previous, iterate, dtSec);
            netFlux = iterate.getNetFlux();
            iteratedEnergy = iterate.getEnergy();
            iteratedSwe = iterate.getSwe();
            nextSweDelta = Math.abs(iteratedSwe - prevSwe);
            nextEnergyDelta = Math.abs(iteratedEnergy - prevEnergy);
            if (tries > 1) {
                // The loop continues only while at least one of the two changes is smaller than on
                // the previous try. If both grow or stay equal, it stops and the fallback below
                // runs.
                converged = nextSweDelta < iteratedSweDelta || nextEnergyDelta < iteratedEnergyDelta;
            }

            iteratedSweDelta = nextSweDelta;
            iteratedEnergyDelta = nextEnergyDelta;
        } while ((nextSweDelta > sweTolerance || nextEnergyDelta > energyTolerance) && tries < maxTries && converged);

        // no convergence: split the available energy directly between melt and cold content
        if (tries >= maxTries || !converged) {
            // Energy available over the step, excluding the getLayerTemp term.
            double heatFlux = (netFlux - iterate.getLayerTemp()) * dtSec;
            if (previousEnergy > 0.0 && heatFlux > 0.0 && previousSwe > 0.0) {
                double meltFlux = iterate.getMeltFlux();
                double liquidInflow = iterate.getLiquidInflow();
                double liquidWater = iterate.getLiquidWater();
                double waterState;
                double heatRate;
                // If the previous energy plus this step's heat covers the latent heat of the whole
                // iterated swe, then all of the previous swe plus inflow, less liquidWater, leaves
                // as water, and its latent heat is taken from the energy.
                if ((previousEnergy + heatFlux) / (999.87 * iteratedSwe * 333500.0) >= 1.0) {
                    waterState = previousSwe / dtSec + (meltFlux + liquidInflow - liquidWater);
                    if (waterState < 0.0) {
                        waterState = 0.0;
                    }

                    heatRate = waterState * 999.87 * 333500.0;
                    iteratedSwe = 0.0;
                    iteratedEnergy = previousEnergy + heatFlux - heatRate * dtSec;
                } else {
                    // Otherwise swe is chosen so that the new swe-to-energy ratio equals the
                    // previous one. Take melt = S + inflow·dt − swe' and energy' = E + H − L·melt,
                    // where L = 999.87 × 333500 = 3.33456645E8. Setting swe' = (S/E)·energy' and
                    // solving gives this expression.
                    double sweEnergyRatio = previousSwe / previousEnergy;
                    iteratedSwe = sweEnergyRatio * ((3.33456645E8 * (previousSwe + (meltFlux + liquidInflow - liquidWater) * dtSec) - heatFlux - previousEnergy) / (3.33456645E8 * sweEnergyRatio - 1.0));
                    if (iteratedSwe < 0.0) {
                        iteratedSwe = 0.0;
                    }

                    // Melt rate implied by the chosen swe. If it is negative, no water leaves and
                    // swe becomes the previous value plus the net inflow instead.
                    waterState = (previousSwe - iteratedSwe) / dtSec - liquidWater + iterate.getMeltFlux() + iterate.getLiquidInflow();
                    if (waterState < 0.0) {
                        waterState = 0.0;
                        iteratedSwe = previousSwe + (meltFlux + liquidInflow - liquidWater) * dtSec;
                        if (iteratedSwe < 0.0) {
                            iteratedSwe = 0.0;
                        }
                    }

                    heatRate = -waterState * 999.87 * 333500.0;
                    iteratedEnergy = previousEnergy + heatFlux + heatRate * dtSec;
                }

                if (iteratedSwe < 0.0 || Double.isNaN(iteratedSwe)) {
                    iteratedSwe = 0.0;
                }

                iterate.setSwe(iteratedSwe);
                iterate.setEnergy(iteratedEnergy);
                // The water rate is stored in surfaceTemperature and the heat rate in heatChange,
                // the same fields that correctNegativeWater and updateLayerTemps use for them.
                iterate.setSurfaceTemperature(waterState);
                iterate.setHeatChange(heatRate);
                iterate.setNetFlux(heatFlux / dtSec + heatRate);
            }
        }

        // computeRefreezeRate turns the final energy and swe into the snapshot temperature; a
        // positive value sends the snapshot through adjustSnowLayer.
        double liquidContent = this.computeRefreezeRate(iteratedEnergy, iteratedSwe);
        iterate.setTemperature(liquidContent);
        if (liquidContent > 0.0) {
            this.adjustSnowLayer(dtSec, iterate);
        }

        state2.copyFrom(iterate);
        return iterate;
    }

    /**
     * First keeps a negative heat change from driving the energy negative. Then repairs a negative
     * or NaN swe by capping the outgoing water at what the pack had.
     */
    private void correctNegativeWater(ValueSnapshot previous, ValueSnapshot state2, double dtSec) {
        double nextEnergy = state2.getEnergy();
        double heatChange = state2.getHeatChange();
        // Acts only when both the energy and the heatChange term are negative; netFlux here is the
        // flux without that term.
        if (nextEnergy < 0.0 && heatChange < 0.0) {
            double netFlux = state2.getNetFlux() - heatChange;
            double previousEnergy = previous.getEnergy();
            double energyAtDt = previousEnergy + netFlux * dtSec;
            double heatOverStep = heatChange * dtSec;
            // Without the heat change the energy would already be negative, so the term is dropped
            // entirely and melt and swe are recomputed with a zero surfaceTemperature rate.
            if (energyAtDt < 0.0) {
                double surfaceTemperature = 0.0;
                double noHeatChange = 0.0;
                state2.setSurfaceTemperature(surfaceTemperature);
                state2.setHeatChange(noHeatChange);
                state2.setNetFlux(netFlux);
                state2.setEnergy(previousEnergy + netFlux * dtSec);
                double meltFlux = state2.getMeltFlux();
                double melt = state2.getLiquidInflow() + meltFlux - state2.getLiquidWater() - surfaceTemperature;
                state2.setMelt(melt);
                double swe = previous.getSwe() + dtSec * melt;
                if (swe < 0.0 || Double.isNaN(swe)) {
                    swe = 0.0;
                }

                state2.setSwe(swe);
            } else if (heatOverStep < -energyAtDt) {
                double limitedHeatChange = -energyAtDt / dtSec;
                double limitedNetFlux = netFlux + limitedHeatChange;
                double limitedEnergy = previousEnergy + dtSec * limitedNetFlux;
                // Guards against rounding: if the limited energy still comes out below zero, it is
                // set to 0 and the flux terms are solved back to match.
                if (limitedEnergy < 0.0) {
                    limitedEnergy = 0.0;
                    limitedNetFlux = -previousEnergy / dtSec;
                    limitedHeatChange = limitedNetFlux - netFlux;
                }

                state2.setEnergy(limitedEnergy);
                state2.setNetFlux(limitedNetFlux);
                double surfaceTemperature = -limitedHeatChange / 3.33456645E8;
                state2.setSurfaceTemperature(surfaceTemperature);
                state2.setHeatChange(limitedHeatChange);
                double meltFlux = state2.getMeltFlux();
                double melt = state2.getLiquidInflow() + meltFlux - state2.getLiquidWater() - surfaceTemperature;
                state2.setMelt(melt);
                state2.setSwe(previous.getSwe() + dtSec * melt);
            }
        }

        // Handles a negative or NaN swe. The available water rate A = meltFlux + liquidInflow +
        // previous swe / dtSec is split so liquidWater keeps its value when A covers it and is cut
        // to A otherwise; the rest goes to surfaceTemperature. The heat and latent terms are then
        // rebuilt from those rates and the energy recomputed.
        double swe = state2.getSwe();
        if (swe < 0.0 || Double.isNaN(swe)) {
            state2.setSwe(0.0);
            state2.setSnowEnergy(0.0);
            double previousMeltRate = -previous.getSwe() / dtSec;
            double meltFlux = state2.getMeltFlux();
            double liquidInflow = state2.getLiquidInflow();
            double waterChange = Math.max(0.0, meltFlux + liquidInflow - previousMeltRate - state2.getLiquidWater());
            double liquidChange = meltFlux + liquidInflow - previousMeltRate - waterChange;
            state2.setSurfaceTemperature(waterChange);
            state2.setLiquidWater(liquidChange);
            // The old heat change and latent terms are removed before the rebuilt ones are added,
            // so neither is counted twice.
            double residualNetFlux = state2.getNetFlux() - state2.getHeatChange() - state2.getLatentFlux();
            double tempHeat = -waterChange * 999.87 * 333500.0;
            double massHeat = -liquidChange * 999.87 * 2.834E6;
            double newNetFlux = residualNetFlux + tempHeat + massHeat;
            state2.setHeatChange(tempHeat);
            state2.setLatentFlux(massHeat);
            state2.setNetFlux(newNetFlux);
            state2.setEnergy(previous.getEnergy() + dtSec * newNetFlux);
        }

    }

    /**
     * Evaluates the surface fluxes for stateEnd from the midpoint swe and energy of the two
     * snapshots. It sets the snapshot temperature, a surface energy term and the pack temperature
     * from the Brent solve. It then sets the sensible and latent fluxes, the outflow rate from
     * computeMeltRate with its heat and the longwave loss. Last come the net flux and the melt
     * rate: inflows minus outflow minus the meltEnergy term.
     */
    private void updateLayerTemps(double dtSec, double initialTemperature, ValueSnapshot stateStart, ValueSnapshot stateEnd) {
        double layerEnergy = stateEnd.getLayerEnergy();
        double advectiveHeat = stateEnd.getLayerIce();
        double sweBar = 0.5 * (stateStart.getSwe() + stateEnd.getSwe());
        double energyBar = 0.5 * (stateStart.getEnergy() + stateEnd.getEnergy());
        double liquidContent = this.computeRefreezeRate(energyBar, sweBar);
        stateEnd.setTemperature(liquidContent);
        double roughnessTerm = stateEnd.getRoughnessTerm();
        // 0.2617993877991494 is pi / 12
        double dsnwmt = Math.sqrt(2.0 * this.getAerodynamicFactor() / 0.2617993877991494);
        double surfaceEnergy;
        // The surface energy term is computed only for a warm pack with swe, no inflow this step
        // and getAlbedoSurface within roughness × dsnwmt; otherwise it is 0.
        if (energyBar > 0.0 && sweBar > 0.0 && stateEnd.getMeltFlux() + stateEnd.getLiquidInflow() <= 0.0 && stateEnd.getAlbedoSurface() <= this.getRoughness() * dsnwmt) {
            double state1 = 0.0;
            double state2 = -0.01;
            // Linearises energyBalance between surface temperatures 0 and -0.01. The slope is
            // (eb(-0.01) − eb(0)) / 0.01, and since state1 is 0, rhs is simply eb(0).
            double eb1 = this.energyBalance(state1, stateEnd, dtSec);
            double eb2 = this.energyBalance(state2, stateEnd, dtSec);
            double slope = (eb2 - eb1) / (state1 - state2);
            double rhs = eb1 + slope * state1;
            surfaceEnergy = this.quadraticRoot(rhs, slope, dtSec, roughnessTerm);
        } else {
            surfaceEnergy = 0.0;
        }

        stateEnd.setSurfaceEnergy(surfaceEnergy);
        // initialTemperature is the previous snapshot's pack temperature, which
        // solveSurfaceTemperature converts to kelvin and hands to the residual.
        double packTemperature = this.solveSurfaceTemperature(dtSec, stateEnd, this.getAirTemp(), initialTemperature);
        stateEnd.setPackTemperature(packTemperature);
        MetFluxes fluxes = this.computeMetFluxes(packTemperature);
        double sensible = -fluxes.getSensible();
        double latent = -fluxes.getLatent();
        double evaporation = fluxes.getMeltEnergy();
        // With no swe, the meltEnergy term is not withdrawn.
        if (stateEnd.getSwe() == 0.0) {
            evaporation = 0.0;
        }

        stateEnd.setSensibleFlux(sensible);
        stateEnd.setLatentFlux(latent);
        stateEnd.setLiquidWater(evaporation);
        double condensation = this.computeMeltRate(stateStart, stateEnd, dtSec);
        // Outflow carries latent heat plus 4186 per degree of the starting snapshot temperature.
        double heatFreezeChange = -condensation * 999.87 * (333500.0 + (stateStart.getTemperature() - 0.0) * 4186.0);
        stateEnd.setSurfaceTemperature(condensation);
        stateEnd.setHeatChange(heatFreezeChange);
        double outputEnergy = -this.longwaveEmission(packTemperature);
        stateEnd.setLayerMass(outputEnergy);
        // The net flux sums layer energy, precipitation heat, longwave loss, sensible and latent
        // fluxes, the getLayerIce term and the outflow heat.
        stateEnd.setNetFlux(layerEnergy + this.getPrecipitation() + outputEnergy + sensible + latent + advectiveHeat + heatFreezeChange);
        stateEnd.setMelt(stateEnd.getLiquidInflow() + stateEnd.getMeltFlux() - condensation - evaporation);
    }

    /**
     * Returns the root (−dz + √D)/coupling, where dz is windHeight and the liquid term is
     * minAlbedo × snowMass. It returns 0 when D is negative, freezingHeat is positive or coupling
     * is 0, so it never divides by zero.
     */
    private double quadraticRoot(double freezingHeat, double coupling, double dtSec, double t1) {
        double dz = this.getWindHeight();
        double liquidTemp = this.getMinAlbedo() * this.getSnowMass();
        double discriminant = Math.pow(dz, 2.0) + 2.0 * coupling * (-freezingHeat * dz * dtSec / (333500.0 * liquidTemp) + dz * t1 + 0.5 * coupling * t1 * t1);
        return !(discriminant < 0.0) && !(freezingHeat > 0.0) && coupling != 0.0 ? (-dz + Math.sqrt(discriminant)) / coupling : 0.0;
    }

    /**
     * Outflow rate from the midpoint energy and swe. With no positive energy there is none. With
     * no swe, non-negative liquid inflow passes through. When the energy covers the swe's latent
     * heat, the whole swe leaves in one step. Otherwise the rate is albedoDecay × capacity³,
     * capped at swe/dtSec. The capacity and the retained water are stored on stateEnd.
     */
    private double computeMeltRate(ValueSnapshot stateStart, ValueSnapshot stateEnd, double dtSec) {
        double energyBar = 0.5 * (stateStart.getEnergy() + stateEnd.getEnergy());
        double sweBar = 0.5 * (stateStart.getSwe() + stateEnd.getSwe());
        double capacity = 0.0;
        double meltRate;
        double retainedWater;
        if (energyBar <= 0.0) {
            meltRate = 0.0;
            retainedWater = 0.0;
        } else if (sweBar <= 0.0) {
            meltRate = Math.max(stateEnd.getLiquidInflow(), 0.0);
            retainedWater = 0.0;
        } else {
            double f1 = this.computeMeltFraction(energyBar, sweBar);
            if (f1 >= 1.0) {
                meltRate = sweBar / dtSec;
                retainedWater = sweBar;
            } else {
                retainedWater = f1 * sweBar;
                double minFraction = this.getMinAlbedo();
                // An f1 at or below minAlbedo (default 0.05) gives zero capacity and so no
                // outflow.
                if (f1 <= minFraction) {
                    capacity = 0.0;
                } else {
                    double fraction = (f1 / (1.0 - f1) - minFraction) / (999.87 / (0.5 * (stateStart.getSnowMass() + stateEnd.getSnowMass())) - 1.0907276099050942 - minFraction);
                    capacity = Math.max(0.0, Math.min(1.0, fraction));
                }

                // Example: the default albedoDecay of 0.005 with capacity 0.5 gives 0.005 × 0.125
                // = 6.25e-4, unless sweBar/dtSec is smaller.
                meltRate = Math.min(this.getAlbedoDecay() * Math.pow(capacity, 3.0), sweBar / dtSec);
            }
        }

        stateEnd.setLiquidFraction(capacity);
        stateEnd.setSnowEnergy(retainedWater);
        return meltRate;
    }

    /**
     * The radiation term from computeMeltFlux, reduced by the current albedo.
     */
    private double computeNetRadiation(LocalDateTime time, double dtSec) {
        double albedo = this.getAlbedo();
        return this.computeMeltFlux(time, dtSec) * (1.0 - albedo);
    }

    /**
     * Below 0.1 of snow water, the albedo is blended linearly from the basin value at zero to the
     * snow albedo at 0.1. Example: snow 0.8, basin 0.2 and 0.05 of snow water give 0.2 + 0.5 × 0.6
     * = 0.5. That path calls getBasinDepth, which throws when the basin value is undefined.
     */
    protected double getAlbedo() {
        double albedo = this.getSnowAlbedo();
        double threshold = 0.1;
        double swe = this.getSnowWater();
        if (swe < threshold) {
            double basinDepth = this.getBasinDepth();
            albedo = basinDepth + swe / threshold * (albedo - basinDepth);
        }

        return albedo;
    }

    protected double getSnowAlbedo() {
        return this.getState().getSnowAlbedo();
    }

    /**
     * Emissivity times the Stefan-Boltzmann constant times the fourth power of the kelvin
     * temperature; at 273.15 K with emissivity 0.99 this is about 312.5.
     */
    private double longwaveEmission(double temperature) {
        return this.getStefanFactor() * 5.6703728287E-8 * Math.pow(Atmosphere.toKelvin(temperature), 4.0);
    }

    /**
     * Heat rate brought by the inflows. The liquid inflow carries latent heat plus liquid heat for
     * air above 0, and the meltFlux term carries ice heat for air at or below 0. Example: a liquid
     * inflow of 5e-7 at 2 °C gives 5e-7 × 999.87 × (333500 + 8372) ≈ 170.9.
     */
    private double heatCapacity(ValueSnapshot state) {
        double precipFraction = state.getLiquidInflow();
        double snowMeltFraction = state.getMeltFlux();
        double precipTemp = 0.0;
        double basinTemperature = 0.0;
        if (this.getAirTemp() > 0.0) {
            precipTemp = this.getAirTemp();
            basinTemperature = 0.0;
        } else {
            precipTemp = 0.0;
            basinTemperature = this.getAirTemp();
        }

        double density = 999.87;
        double liquidSpecificHeat = 4186.0;
        double freezingHeat = 333500.0;
        double iceSpecificHeat = 2090.0;
        return precipFraction * density * (freezingHeat + liquidSpecificHeat * (precipTemp - 0.0)) + snowMeltFraction * density * iceSpecificHeat * (basinTemperature - 0.0);
    }

    private void resetMeltAccum() {
        this.meltAccumulator = 0.0;
    }

    private void addMeltAccum(double amount) {
        this.meltAccumulator += amount;
    }

    private double getMeltAccum() {
        return this.meltAccumulator;
    }

    /**
     * k is the decay time in hours, taken from the fixed value or the annual pattern. With snow
     * water present, the albedo decays toward albedoBase. Then the new depth in millimetres
     * divided by albedoDecayDays closes that share of the gap to albedoMax, capped there. The
     * result is floored at albedoBase.
     */
    private void updateAlbedo(LocalDateTime time, double recentAdditionDepthMeters, double dtHours) {
        double value = this.getSnowAlbedo();
        double k;
        switch (this.albedoMethod) {
            case FIXED_VALUE:
                k = this.getFixedAlbedo();
                break;
            case ANNUAL_PATTERN:
                k = this.getPatternValue(this.albedoPattern, time, 96.0);
                break;
            default:
                // Reached for UNDEFINED, the constructor's default, so a method must be set before
                // the first step.
                throw new IllegalArgumentException("Invalid albedo decay coefficient method: " + this.albedoMethod);
        }

        if (this.getState().getSnowWater() > 0.0) {
            // Example: base 0.5, albedo 0.85, k 96 and a one-hour step give 0.5 + 0.35 × e^(−1/96)
            // ≈ 0.8464.
            value = this.getAlbedoBase() + (value - this.getAlbedoBase()) * Math.exp(-dtHours / k);
        }

        if (recentAdditionDepthMeters > 0.0) {
            // Example: 1.5 mm of new depth with albedoDecayDays 3 closes half the gap. Above 3 mm
            // the factor exceeds one, and the min below caps the value.
            value += recentAdditionDepthMeters * 1_000.0 / this.getAlbedoDecayDays() * (this.getAlbedoMax() - value);
            value = Math.min(value, this.getAlbedoMax());
        }

        value = Math.max(value, this.getAlbedoBase());
        this.setAlbedo(value);
    }

    /**
     * Without a pattern, the 96-hour default is used; with one, the pattern's value for that time
     * is returned.
     */
    private double getPatternValue(AnnualPatternData pattern, LocalDateTime time, double defaultValue) {
        if (pattern == null) {
            return defaultValue;
        } else {
            double annualValue = pattern.valueAt(time, 1);
            return annualValue;
        }
    }

    /**
     * computeDensity and computeWaterContent compute the same ratio: the ice value at the given
     * temperature times mass over snow water. They differ only when snow water is not positive,
     * returning 450 here and 0 in computeWaterContent.
     */
    private double computeDensity(double massPerArea, double snowWater, double temperature) {
        double density = 450.0;
        if (snowWater > 0.0) {
            density = this.densityOfIce(temperature) * massPerArea / snowWater;
        }

        return density;
    }

    private double computeWaterContent(double massPerArea, double snowWater, double temperature) {
        double density = 0.0;
        if (snowWater > 0.0) {
            density = this.densityOfIce(temperature) * massPerArea / snowWater;
        }

        return density;
    }

    /**
     * Quadratic in temperature: 916.7 at 0, and 916.7 + 1.75 − 0.05 = 918.4 at −10.
     */
    private double densityOfIce(double temperature) {
        return 916.7 - 0.175 * temperature - 5.0E-4 * Math.pow(temperature, 2.0);
    }

    /**
     * Updates the snowMass term. An existing positive value grows over dtSec at a rate that
     * depends on itself, air temperature and snow water. New swe then blends in a fresh value,
     * weighted by swe amounts. Finally, the snow cover term is derived from the total swe and the
     * new value.
     */
    private void updateSnowTemp(double sweChange, double previousSwe, double dtSec) {
        double airTemperature = Atmosphere.toKelvin(this.getAirTemp());
        double swe = this.getSnowWater();
        double layerTemp = this.getSnowMass();
        // settling of the existing pack
        if (layerTemp > 0.0) {
            double compaction;
            if (layerTemp > 150.0) {
                compaction = -2.778E-6 * Math.exp(-0.046 * (layerTemp - 150.0) - 0.04 * -this.getAirTemp());
            } else {
                compaction = -2.778E-6 * Math.exp(-0.04 * -this.getAirTemp());
            }

            // Because compaction is negative, both bracketed parts are positive for non-negative
            // snow water, so the value only grows here.
            layerTemp += (-compaction - -1.39E-7 * layerTemp * 9.81 * swe * Math.exp(-0.08 * -this.getAirTemp() - 0.021 * layerTemp)) * layerTemp * dtSec;
        }

        // blend in the value of freshly fallen snow
        if (sweChange > 0.0) {
            double delta1 = 0.0;
            // The fresh value is 0 above 275.65 K of air temperature. Between 260.15 and 275.65 K
            // it uses the temperature-dependent form, and below that the shortwave-only form.
            if (airTemperature <= 275.65) {
                if (airTemperature > 260.15) {
                    delta1 = 500.0 * (1.0 - 0.951 * Math.exp(-1.4 * Math.pow(278.15 - airTemperature, -1.15) - 0.008 * Math.pow(this.getShortwaveRadiation(), 1.7)));
                } else {
                    delta1 = 500.0 * (1.0 - 0.904 * Math.exp(-0.008 * Math.pow(this.getShortwaveRadiation(), 1.7)));
                }
            }

            // Weighted by amount. Example: new swe 0.01 at fresh value 100 and previous swe 0.09
            // at 300 give (1 + 27) / 0.1 = 280.
            layerTemp = (sweChange * delta1 + previousSwe * layerTemp) / (sweChange + previousSwe);
        }

        double gamma1 = 0.0;
        if (layerTemp > 0.0) {
            gamma1 = this.computeWaterContent(sweChange + previousSwe, layerTemp, this.getAlbedoValue());
        }

        this.setSnowMass(layerTemp);
        this.setSnowCover(gamma1);
    }

    /**
     * Each call overwrites the slot for the current hour and stores the 24-slot means in
     * annualValue and annualFlux. surfaceEnergyResidual passes these as the day-average pack and
     * surface temperatures.
     */
    private void updateAverages(LocalDateTime time) {
        if (!this.isAveragesReady()) {
            this.initAverages();
        }

        this.setAnnualValue(this.rollingAverage(this.getAlbedoValue(), time, this.hourlyAlbedo));
        this.setAnnualFlux(this.rollingAverage(this.getSurfaceTemperature(), time, this.hourlyTemps));
    }

    private boolean isAveragesReady() {
        return this.averagesReady;
    }

    /**
     * Fills every slot with the current value, so the first averages equal the current values
     * instead of being pulled toward zero.
     */
    private void initAverages() {
        double x = this.getAlbedoValue();
        double y = this.getSurfaceTemperature();

        for(int i = 0; i < 24; ++i) {
            this.hourlyAlbedo[i] = x;
            this.hourlyTemps[i] = y;
        }

        this.averagesReady = true;
    }

    /**
     * The slot index is hour − 1, with exact midnight mapped to hour 24 so it lands in slot 23. So
     * 13:00 writes slot 12, while 00:30 and 01:00 both write slot 0. Steps that share an hour
     * value overwrite the same slot.
     */
    private double rollingAverage(double value, LocalDateTime time, double[] values) {
        int i = time.getHour();
        if (i == 0 && time.getMinute() == 0) {
            i = 24;
        }

        values[Math.max(0, i - 1)] = value;
        double average = 0.0;

        for(int j = 0; j < 24; ++j) {
            average += values[j];
        }

        average /= 24.0;
        return average;
    }

    protected double getAirTemp() {
        return this.airTemperature;
    }

    protected double getHumidity() {
        return this.humidity;
    }

    protected double getShortwaveRadiation() {
        return this.shortwaveRadiation;
    }

    private double getSoilHeatFlux() {
        return this.soilHeatFlux;
    }

    /**
     * Until all three geometry values are set, the raw solarFactor is returned and lastFlux is
     * left alone. After that, the factor is scaled by the shading curve at the step's midpoint
     * minute.
     */
    private double computeMeltFlux(LocalDateTime time, double dtSec) {
        if (this.getMaxSnowTemp() == -3.4028234663852886E38 || this.getMinSnowTemp() == -3.4028234663852886E38 || this.getColdContent() == -3.4028234663852886E38) {
            return this.solarFactor;
        }

        int minutesSinceMidnight = this.computeTimeOffset(time, dtSec);
        double flux = this.getSnowCover(minutesSinceMidnight);
        this.setLastFlux(flux);
        return this.solarFactor * flux;
    }

    /**
     * With no curve set there is no shading, so the factor is 1.
     */
    private double getSnowCover(int minutesSinceMidnight) {
        if (this.snowCoverModel == null) {
            return 1.0;
        } else {
            double cover = this.snowCoverModel.valueAtMinute(minutesSinceMidnight);
            return cover;
        }
    }

    /**
     * Uses the step's midpoint: 13:00 with a one-hour step gives 780 − 30 = 750. Minute 0 or 1440
     * maps to 0 rather than to a negative minute.
     */
    private int computeTimeOffset(LocalDateTime time, double dtSec) {
        int minutes = DateFormatter.minutesOfDay(time);
        return minutes != 0 && minutes != 1_440 ? minutes - (int)(0.5 * dtSec / 60.0) : 0;
    }

    protected double getPrecipitation() {
        return this.precipitation;
    }

    protected double getLayerMass() {
        return this.getState().getLayerMass();
    }

    protected double getLayerEnergy() {
        return this.getState().getLayerEnergy();
    }

    protected double getLatentFlux() {
        return this.getState().getLatentFlux();
    }

    protected double getLayerTemp() {
        return this.getState().getLayerTemp();
    }

    protected double getSensibleFlux() {
        return this.getState().getSensibleFlux();
    }

    protected double getLayerIce() {
        return this.getState().getLayerIce();
    }

    protected double getSnowDepth() {
        return this.snowDepth;
    }

    /*
     * The forms SnowOutput sets the pack's layer terms and the band geometry with. The three
     * geometry values (cell size, band slope, band elevation) are the ones computeMeltFlux needs
     * before it scales the solar term by the shading curve.
     */
    protected void setLayerMass(double layerMass) {
        this.getState().setLayerMass(layerMass);
    }

    protected void setLayerEnergy(double layerEnergy) {
        this.getState().setLayerEnergy(layerEnergy);
    }

    protected void setDxDy(double dx, double dy) {
        this.setMaxSnowTemp(dx, dy);
    }

    protected void setBandSlope(double slopeRadians) {
        this.setMinSnowTemp(slopeRadians);
    }

    protected void setBandElevation(double bandElevation) {
        this.setColdContent(bandElevation);
    }

    protected void setBandElevation(HecDouble bandElevation) {
        this.setBandElevation(bandElevation.value());
    }

    /*
     * The point meteorology SnowOutput pushes in for a subbasin that is not gridded: the
     * elevation is the pack's band elevation, and the radiation is the incoming shortwave
     * that computeMeltFlux scales by the shading curve.
     */
    protected void setElevation(double elevation) {
        this.setBandElevation(elevation);
    }

    protected void setRadiationMin(double shortwave) {
        this.setSolarFactor(shortwave);
    }

    protected void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    protected void setAirTemperature(double airTemperature) {
        this.airTemperature = airTemperature;
    }

    protected void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    private double getSurfaceEnergy() {
        return this.surfaceEnergy;
    }

    protected void setShortwaveRadiation(double shortwaveRadiation) {
        this.shortwaveRadiation = shortwaveRadiation;
    }

    protected void setSolarFactor(double solarFactor) {
        this.solarFactor = solarFactor;
    }

    protected void setPrecipitation(double precipitation) {
        this.precipitation = precipitation;
    }

    protected void setSnowDepth(double snowDepth) {
        this.snowDepth = snowDepth;
    }

    protected void setMeltRate(double meltRate) {
        this.meltRate = meltRate;
    }

    private double getMeltRate() {
        return this.meltRate;
    }

    protected void setSoilHeatFlux(double soilHeatFlux) {
        this.soilHeatFlux = soilHeatFlux;
    }

    protected void setWaterOutput(double waterOutput) {
        this.waterOutput = waterOutput;
    }

    private double getWaterOutput() {
        return this.waterOutput;
    }

    /**
     * The output getters scale stored values by 1000. getSnowWaterEquivalent reads the per-step
     * water flux that step computes, not the stored swe.
     */
    public double getOutflow() {
        return this.getState().getOutflow() * 1_000.0;
    }

    public double getSnowWaterEquivalent() {
        return this.getState().getWaterFlux() * 1_000.0;
    }

    public double getSnowDensity() {
        return this.getState().getSnowDensity() * 1_000.0;
    }

    public double getSnowMelt() {
        return this.getSnowEnergy();
    }

    /**
     * Reports message 22501 to the element's sink and then throws, so the thin-pack albedo path
     * aborts the step when the basin value is undefined.
     */
    protected double getBasinDepth() {
        ParameterValue mab = this.getBasin().getDisplayValue();
        if (mab.isDefined()) {
            return mab.value();
        } else {
            int messageNumber = 22501;
            Object[] args = new Object[]{this.basinName};
            this.reportError(messageNumber, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            String message = HmsModelData.getMessage(messageNumber, args);
            throw new ModelException2(message);
        }
    }

    private ComponentSource getBasin() {
        return this.basin;
    }

    protected void setBasin(ComponentSource basin) {
        this.basin = basin;
    }

    protected double getSurfaceHeat() {
        return this.getState().getSurfaceTemperature();
    }

    protected double getSnowMass() {
        return this.getState().getSnowMass();
    }

    /**
     * Recomputes the snowMass term from the stored swe, with millimetres converted back, and the
     * snow water at the snapshot temperature. It returns 450 when snow water is not positive.
     */
    protected double updateSnowCover() {
        double swe = this.getSweMm() / 1_000.0;
        double snowCover = this.computeDensity(swe, this.getSnowWater(), this.getAlbedoValue());
        this.setSnowMass(snowCover);
        return snowCover;
    }

    protected double getSnowWater() {
        return this.getState().getSnowWater();
    }

    protected double getSnowFraction() {
        return this.snowFraction(this.getState().getSnowMass());
    }

    /**
     * Example: a value of 250 gives 1 − 250/916.7 ≈ 0.727.
     */
    private double snowFraction(double albedoTemp) {
        double gamma0 = 916.7;
        return 1.0 - albedoTemp / gamma0;
    }

    protected double getSnowEnergy() {
        return this.getState().getSnowEnergy() * 1_000.0;
    }

    protected double getSnowCoverage() {
        ValueSnapshot state = this.getState();
        return this.computeMeltFraction(state.getEnergy(), state.getSwe());
    }

    /**
     * Fraction of the swe's full latent heat that the energy covers, capped at 1. Swe 0.1 needs
     * 999.87 × 0.1 × 333500 ≈ 3.33e7, so energy 1e7 gives about 0.30.
     */
    private double computeMeltFraction(double energy, double snowWaterEquivalent) {
        double meltFraction = 0.0;
        if (energy > 0.0 && snowWaterEquivalent > 0.0) {
            meltFraction = Math.min(1.0, energy / (999.87 * snowWaterEquivalent * 333500.0));
        }

        return meltFraction;
    }

    protected double getAlbedoValue() {
        return this.getState().getTemperature();
    }

    /**
     * Splits the water flux by sign so callers can read its parts separately; zero yields 0 from
     * both.
     */
    double getPositiveWater() {
        double value = this.getState().getWaterFlux();
        return value >= 0.0 ? value : 0.0;
    }

    double getNegativeWater() {
        double value = this.getState().getWaterFlux();
        return value <= 0.0 ? value : 0.0;
    }

    protected double getSurfaceTemperature() {
        return this.getState().getPackTemperature();
    }

    protected double getPackEnergy() {
        return this.getState().getEnergy();
    }

    protected double getLayerFraction() {
        return this.getState().getRetainedWater();
    }

    boolean isFrozen() {
        return this.getState().isValid();
    }

    protected void setAlbedo(double albedo) {
        this.getState().setAlbedo(albedo);
    }

    /**
     * Stores the value divided by 1000; getSnowEnergy multiplies by 1000, so the pair round-trips.
     */
    protected void setLiquidWaterFraction(double fractionLiquid) {
        this.getState().setSnowEnergy(fractionLiquid / 1_000.0);
    }

    /*
     * Restore forms: each puts back the value that SnowOutput.saveState read through the paired
     * getter (getSnowAlbedo, getSnowEnergy, getSurfaceTemperature, getPackEnergy).
     */
    protected void setSnowAlbedo(double albedo) {
        this.setAlbedo(albedo);
    }

    protected void setLiquidWater(double liquidWater) {
        this.setLiquidWaterFraction(liquidWater);
    }

    protected void setSurfaceTemperature(double surfaceTemperature) {
        this.getState().setPackTemperature(surfaceTemperature);
    }

    protected void setPackEnergy(double packEnergy) {
        this.getState().setEnergy(packEnergy);
    }

    private void setSnowMass(double snowMass) {
        this.getState().setSnowMass(snowMass);
    }

    protected void setSnowCover(double gamma1) {
        this.getState().setSnowCover(gamma1);
    }

    protected void setAlbedoMin(double albedoMin) {
        // Writes the snapshot temperature, the value that getAlbedoValue returns.
        this.getState().setTemperature(albedoMin);
    }

    protected void setPackTemperature(double packTemperature) {
        this.getState().setPackTemperature(packTemperature);
    }

    /**
     * Takes millimetres and stores them divided by 1000; getSweMm reverses this.
     */
    protected void setSwe(double snowWaterEquivalentMm) {
        double snowWaterEquivalent = snowWaterEquivalentMm / 1_000.0;
        this.getState().setSwe(snowWaterEquivalent);
    }

    protected double getSweMm() {
        return this.getState().getSwe() * 1_000.0;
    }

    /**
     * 100 when any swe is present, otherwise 0.
     */
    double getSnowFlag() {
        return this.getSweMm() > 0.0 ? 100.0 : 0.0;
    }

    protected double getLastFlux() {
        return this.lastFlux;
    }

    private void setLastFlux(double lastFlux) {
        this.lastFlux = lastFlux;
    }

    /**
     * Writes the snapshot energy, the same field that setPackEnergy writes.
     */
    protected void setOutflow(double outflow) {
        this.getState().setEnergy(outflow);
    }

    /**
     * Finds the kelvin temperature where the residual object is zero using Brent's method. The
     * bracket runs from air temperature to the snapshot temperature, widened by 1 K each way when
     * they coincide, within solver limits of 150–350 K and a tolerance of 0.05. A failed solve is
     * reported as warning 22500 and replaced by 0 °C. The answer is returned in °C, capped at 0
     * while swe remains.
     */
    private double solveSurfaceTemperature(double dtSec, ValueSnapshot state, double airTemperature, double layerTemp) {
        double tolerance = 0.05;
        double xMin = 150.0;
        double xMax = 350.0;
        double surfaceTemp = Atmosphere.toKelvin(layerTemp);
        double airTemperatureKelvin = Atmosphere.toKelvin(airTemperature);
        double tSnowKelvin = Atmosphere.toKelvin(state.getTemperature());
        double advectiveHeat = state.getLayerIce();
        double swe = state.getSwe();
        if (swe <= 0.0 && advectiveHeat > 0.0) {
            double siterr = 0.0;
        }

        BrentSolver brentSolver = new BrentSolver();
        brentSolver.setLimits(xMin, xMax);
        SurfaceEnergyResidual residual = new SurfaceEnergyResidual(this);
        residual.setStep(dtSec);
        residual.setState(state);
        residual.setAirTemperature(surfaceTemp);
        double solutionMin = airTemperatureKelvin;
        double solutionMax = tSnowKelvin;
        if (solutionMin == solutionMax) {
            solutionMin -= 1.0;
            solutionMax += 1.0;
        }

        double result = 0.0;
        try {
            result = brentSolver.solve(residual, 0.0, solutionMin, solutionMax, tolerance);
        } catch (IllegalStateException e) {
            result = -3.4028234663852886E38;
        } finally {
            // fall back to the freezing point when no root was found
            if (result == -3.4028234663852886E38) {
                Object[] args = new Object[]{this.basinName, DateFormatter.formatDateTime(state.getTime())};
                this.reportError(22500, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                result = Atmosphere.toKelvin(0.0);
            }

        }

        double temperature = Atmosphere.toCelsius(result);
        if (swe > 0.0 && temperature > 0.0) {
            temperature = 0.0;
            this.surfaceEnergyResidual(dtSec, Atmosphere.toKelvin(temperature), surfaceTemp, state);
        }

        return temperature;
    }

    /**
     * Surface energy residual at a trial surface temperature. It adds getLayerIce, net radiation,
     * precipitation heat, sensible and latent fluxes and longwave loss, then subtracts the ground
     * heat flux from HybridSnowMeltBase using modified force-restore. The third argument serves as
     * both the pack and lag-1 temperature, and the hourly averages supply the day-average
     * temperatures.
     */
    double surfaceEnergyResidual(double dtSec, double freezingTemperatureKelvin, double surfaceTemperatureKelvinValue, ValueSnapshot state) {
        double freezingTemp = freezingTemperatureKelvin;
        double tDeep = surfaceTemperatureKelvinValue;
        double surfaceEnergyFlux = HybridSnowMeltBase.builder()
                .setState(state)
                .setPackTemperatureK(tDeep)
                .setSurfaceTemperatureK(freezingTemp)
                .setDtHr(dtSec / 3_600.0)
                .setDampingDepthAdjustmentFactor(this.getRoughness())
                .setLag1SurfaceTemperatureK(tDeep)
                .setSnowThermalConductivity(this.getWindHeight())
                .setMethod(SnowThermalMethod.MODIFIED_FORCE_RESTORE)
                .setDayAverageSurfaceTemperature(this.getAnnualFlux())
                .setDayAveragePackTemperature(this.getAnnualValue())
                .build()
                .computeHeatFlux();
        MetFluxes fluxes = this.computeMetFluxes(Atmosphere.toCelsius(freezingTemp));
        double sensibleHeatFlux = -fluxes.getSensible();
        double latentHeatFlux = -fluxes.getLatent();
        double surfaceEmittedRadiation = -this.longwaveEmission(Atmosphere.toCelsius(freezingTemp));
        return state.getLayerIce() + this.computeNetRadiation(state.getTime(), dtSec) + this.getPrecipitation() + sensibleHeatFlux + latentHeatFlux + surfaceEmittedRadiation - surfaceEnergyFlux;
    }

    /**
     * Same terms as surfaceEnergyResidual without the ground heat flux, with the surface
     * temperature in °C; updateLayerTemps evaluates it at 0 and −0.01.
     */
    private double energyBalance(double surfaceTemperature, ValueSnapshot state1, double dtSec) {
        MetFluxes fluxes = this.computeMetFluxes(surfaceTemperature);
        double sensibleHeatFlux = -fluxes.getSensible();
        double latentHeatFlux = -fluxes.getLatent();
        double snowEnergy = this.computeNetRadiation(state1.getTime(), dtSec) + this.getPrecipitation();
        double advectiveHeat = state1.getLayerIce();
        double netEnergyToAtmosphere = -this.longwaveEmission(surfaceTemperature);
        return sensibleHeatFlux + latentHeatFlux + snowEnergy + advectiveHeat + netEnergyToAtmosphere;
    }

    /**
     * Temperature split with heatTransfer as the lower bound and maxWaterFraction as the upper.
     * Below the lower bound the whole rate is returned, above the upper none, and between them a
     * linear share. If the bounds are not increasing, the in-between case returns 0. Example:
     * bounds -1 and 3 at 2 °C return (3 − 2)/4 = 25%.
     */
    private double interpolateRate(double waterRunoff, double temperature) {
        double minTemp = this.getHeatTransfer();
        double maxTemp = this.getMaxWaterFraction();
        double meltRate;
        if (temperature < minTemp) {
            meltRate = waterRunoff;
        } else if (temperature > maxTemp) {
            meltRate = 0.0;
        } else if (maxTemp > minTemp) {
            meltRate = waterRunoff * (maxTemp - temperature) / (maxTemp - minTemp);
        } else {
            meltRate = 0.0;
        }

        return meltRate;
    }

    /**
     * Converts energy and swe into a temperature. Negative energy is divided by the ice heat of
     * the swe plus the heat factor. Positive energy below the swe's latent heat gives 0. Above it,
     * the excess is divided by the water heat of the swe plus the heat factor. Example: swe 0 and
     * energy −710,600 with the default heat factor 355,300 give −2.
     */
    private double computeRefreezeRate(double surfaceEnergy, double snowWaterEquivalent) {
        double heatFactor = this.computeHeatFactor();
        double refreezeRate;
        if (surfaceEnergy < 0.0) {
            refreezeRate = surfaceEnergy / (999.87 * snowWaterEquivalent * 2090.0 + heatFactor);
        } else if (surfaceEnergy > 0.0) {
            double sweEnergy = snowWaterEquivalent * 999.87 * 333500.0;
            if (surfaceEnergy < sweEnergy) {
                refreezeRate = 0.0;
            } else {
                refreezeRate = (surfaceEnergy - sweEnergy) / (999.87 * snowWaterEquivalent * 4186.0 + heatFactor);
            }
        } else {
            refreezeRate = 0.0;
        }

        return refreezeRate;
    }

    /**
     * Builds DoubleRange inputs for air temperature, humidity, shortwave and snow depth, and
     * returns the ICE_SNOW fluxes at the given surface temperature. Each input is paired with
     * meltRate, surfaceEnergy, soilHeatFlux or waterOutput minus snow water, floored at 0.1.
     * Humidity that is NaN or outside 1–125 becomes 101.3 with warning 22195. Depth that is NaN or
     * below 1 becomes 1.0 with warning 22190.
     */
    private MetFluxes computeMetFluxes(double surfaceTemperature) {
        double swc = this.getSnowWater();
        double siper = Math.max(this.getMeltRate() - swc, 0.1);
        DoubleRange airTemp = new DoubleRange(this.getAirTemp(), siper);
        siper = Math.max(this.getSurfaceEnergy() - swc, 0.1);
        double relativeHumidity = this.getHumidity();
        if (!Double.isNaN(relativeHumidity) && relativeHumidity >= 1.0 && relativeHumidity <= 125.0) {
            DoubleRange relHum = new DoubleRange(relativeHumidity, siper);
            siper = Math.max(this.getSoilHeatFlux() - swc, 0.1);
            DoubleRange netRadiation = new DoubleRange(this.getShortwaveRadiation(), siper);
            siper = Math.max(this.getWaterOutput() - swc, 0.1);
            double snowDepth = this.getSnowDepth();
            if (!Double.isNaN(snowDepth) && !(snowDepth < 1.0)) {
                DoubleRange depth = new DoubleRange(snowDepth, siper);
                MetFluxes fluxes = EnergyFluxCalculator.computeFluxes(surfaceTemperature, airTemp, relHum, netRadiation, depth, PhaseType.ICE_SNOW);
                return fluxes;
            } else {
                Object[] args = new Object[]{DateFormatter.formatDateTime(this.state.getTime()), this.basinName};
                String message = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 22190, args);
                if (!this.reportedMessages.contains(message)) {
                    ErrorProcessor.notifyError(22190, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    this.reportedMessages.add(message);
                }

                snowDepth = 1.0;
                DoubleRange depth = new DoubleRange(snowDepth, siper);
                MetFluxes fluxes = EnergyFluxCalculator.computeFluxes(surfaceTemperature, airTemp, relHum, netRadiation, depth, PhaseType.ICE_SNOW);
                return fluxes;
            }
        } else {
            Object[] args = new Object[]{DateFormatter.formatDateTime(this.state.getTime()), this.basinName};
            String message = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 22195, args);
            if (!this.reportedMessages.contains(message)) {
                ErrorProcessor.notifyError(22195, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                this.reportedMessages.add(message);
            }

            relativeHumidity = 101.3;
            DoubleRange relHum = new DoubleRange(relativeHumidity, siper);
            siper = Math.max(this.getSoilHeatFlux() - swc, 0.1);
            DoubleRange netRadiation = new DoubleRange(this.getShortwaveRadiation(), siper);
            siper = Math.max(this.getWaterOutput() - swc, 0.1);
            double snowDepth = this.getSnowDepth();
            if (!Double.isNaN(snowDepth) && !(snowDepth < 1.0)) {
                DoubleRange depth = new DoubleRange(snowDepth, siper);
                MetFluxes fluxes = EnergyFluxCalculator.computeFluxes(surfaceTemperature, airTemp, relHum, netRadiation, depth, PhaseType.ICE_SNOW);
                return fluxes;
            } else {
                Object[] args2 = new Object[]{DateFormatter.formatDateTime(this.state.getTime()), this.basinName};
                String message2 = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 22190, args2);
                if (!this.reportedMessages.contains(message2)) {
                    ErrorProcessor.notifyError(22190, args2, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    this.reportedMessages.add(message2);
                }

                snowDepth = 1.0;
                DoubleRange depth = new DoubleRange(snowDepth, siper);
                MetFluxes fluxes = EnergyFluxCalculator.computeFluxes(surfaceTemperature, airTemp, relHum, netRadiation, depth, PhaseType.ICE_SNOW);
                return fluxes;
            }
        }
    }

    private double getMaxSnowTemp() {
        return this.maxSnowTemp;
    }

    protected void setMaxSnowTemp(double maxSnowTemp, double value) {
        // Stores the diagonal length, so dx 3 and dy 4 give 5.
        this.maxSnowTemp = Math.sqrt(Math.pow(maxSnowTemp, 2.0) + Math.pow(value, 2.0));
    }

    private double getMinSnowTemp() {
        return this.minSnowTemp;
    }

    protected void setMinSnowTemp(double minSnowTemp) {
        this.minSnowTemp = minSnowTemp;
    }

    private double getColdContent() {
        return this.coldContent;
    }

    protected void setColdContent(double coldContent) {
        this.coldContent = coldContent;
    }

    private double getHeatTransfer() {
        return this.heatTransfer;
    }

    protected void setHeatTransfer(double heatTransfer) {
        this.heatTransfer = heatTransfer;
    }

    private double getMaxWaterFraction() {
        return this.maxWaterFraction;
    }

    protected void setMaxWaterFraction(double maxWaterFraction) {
        this.maxWaterFraction = maxWaterFraction;
    }

    private double getAlbedoBase() {
        return this.albedoBase;
    }

    protected void setAlbedoBase(double albedoBase) {
        this.albedoBase = albedoBase;
    }

    private double getAlbedoMax() {
        return this.albedoMax;
    }

    protected void setAlbedoMax(double albedoMax) {
        this.albedoMax = albedoMax;
    }

    private double getAlbedoDecayDays() {
        return this.albedoDecayDays;
    }

    protected void setAlbedoDecayDays(double albedoLagDays) {
        this.albedoDecayDays = albedoLagDays;
    }

    protected void setAlbedoDecayMethod(AlbedoDecayMethod albedoDecayMethod) {
        this.albedoMethod = albedoDecayMethod;
    }

    void setAlbedoPattern(AnnualPatternData albedoPattern) {
        this.albedoPattern = albedoPattern;
    }

    private double getFixedAlbedo() {
        return this.fixedAlbedo;
    }

    protected void setFixedAlbedo(double albedoDecayCoeffFixedValue) {
        this.fixedAlbedo = albedoDecayCoeffFixedValue;
    }

    private double getSnowAgingRate() {
        return this.snowAgingRate;
    }

    protected void setSnowAgingRate(double snowAgingRate) {
        this.snowAgingRate = snowAgingRate;
    }

    /**
     * The defaults give 2090 × 0.1 × 1700 = 355,300. computeRefreezeRate and adjustSnowLayer both
     * add it to the swe's own heat capacity.
     */
    protected double computeHeatFactor() {
        return this.getHeatCapacity() * this.getSnowAgingRate() * this.getDepthFactor();
    }

    private double getHeatCapacity() {
        return this.thermalMass;
    }

    private double getWindHeight() {
        return this.windHeight;
    }

    protected void setWindHeight(double windHeight) {
        this.windHeight = windHeight;
    }

    private double getStefanFactor() {
        return this.emissivity;
    }

    private double getDepthFactor() {
        return this.depthFactor;
    }

    /**
     * Falls back to 15 when snowMass is not positive, which also avoids dividing by zero.
     */
    private double getAerodynamicFactor() {
        return this.getSnowMass() <= 0.0 ? 15.0 : this.getWindHeight() / (this.getSnowMass() * 2090.0);
    }

    private double getWindFactor() {
        return this.windFactor;
    }

    private double getRoughness() {
        return this.roughnessLength;
    }

    private double getAnnualFlux() {
        return this.annualFlux;
    }

    private void setAnnualFlux(double scqqw) {
        this.annualFlux = scqqw;
    }

    private double getAnnualValue() {
        return this.annualValue;
    }

    private void setAnnualValue(double slqqw) {
        this.annualValue = slqqw;
    }

    private double getMinAlbedo() {
        return this.minAlbedo;
    }

    protected void setMinAlbedo(double minAlbedo) {
        this.minAlbedo = minAlbedo;
    }

    private double getAlbedoDecay() {
        return this.albedoDecay;
    }

    protected void setAlbedoDecay(double albedoDecay) {
        this.albedoDecay = albedoDecay;
    }

    private ElementState getErrorSink() {
        return this.errorSink;
    }

    /**
     * Goes through the element sink rather than ErrorProcessor, so these messages are not
     * deduplicated by reportedMessages.
     */
    private void reportError(int messageNumber, Object[] args, ErrorLevel messageLevel, ErrorDestination destination) {
        this.getErrorSink().logMessage(messageNumber, args, messageLevel, destination);
    }

    void setSnowCoverModel(ShadeCurve snowCoverModel) {
        this.snowCoverModel = snowCoverModel;
    }
}
