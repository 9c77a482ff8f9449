/*
 * Holds one elevation band's share of a subbasin: its met values, its optional canopy, snow pack,
 * surface and loss modules, and a BasinSolver that steps them. bindModules hands the same modules
 * to both this band and its solver. The lifecycle calls (storeSeries, updateTimeWindow,
 * addTimeStep, finishSubstep, finish, terminate, setTracing, reset, setActive) are relayed to
 * whichever modules are bound, in canopy, snow pack, surface, loss order. advance scales the step
 * input by the band's flow ratio, runs the solver and records the band's loss; the BasinQuantities
 * getters then read the modules' step results. Parameter edits are routed to a module by method
 * category.
 */
package hms.model.basin;

import hec.heclib.util.HecDouble;

import hms.model.Element2;
import hms.model.basin.definition.BasinLookup;
import hms.model.ModelParameter;
import hms.model.MethodCategory;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.loss.BasinSimulation;
import hms.model.basin.loss.GroundwaterStore;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.loss.SoilMoistureAccount;
import hms.model.basin.snow.BasinSettings;
import hms.model.basin.snow.ElementSet;
import hms.model.basin.surface.ComponentSource;
import hms.model.blend.SimulationStatus;
import hms.model.met.MetParameters;
import hms.ParameterValue;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Getter;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

/**
 * Computation state for one elevation band of a basin element.
 */
public class BasinElement implements MetProvider, BasinQuantities {
    /**
     * Owning subbasin; supplies the area for getAreaWeight and the location for getState, and is
     * cleared by release.
     */
    private Subbasin _context;
    private final BasinSettings settings;
    /**
     * Steps the bound modules each time step; built from the context in the constructor and given
     * the same module instances by bindModules.
     */
    private BasinSolver accumulator;
    @Getter
    private final MetParameters met;
    private Canopy _canopy;
    private ElementSet _snowPack;
    private ComponentSource surface;
    private BasinSimulation loss;
    /**
     * Input rate of the current step after scaling by _flowRatio; set by advance and read back
     * through getFlowRate.
     */
    private double _flowRate;
    /**
     * Multiplier on the step ordinate; it stays 0.0 until computeFlowRatio runs, so an advance
     * before that passes zero flow to the solver.
     */
    private double _flowRatio;
    /**
     * Solver time-step value after the last advance, recorded even when the solver returns a
     * negative code.
     */
    private double lastValue;
    /**
     * Band location, built on the first getState call and then reused.
     */
    private Element2 _state;

    @Override
    public MetParameters getMet() {
        return met;
    }

    /**
     * Modules stay null until bindModules; the relay methods below skip a null module, but
     * printSummary and the quantity getters do not.
     */
    protected BasinElement(final Subbasin context, final BasinSettings settings) {
        this._context = context;
        this.settings = settings;
        this.met = new MetParameters();
        this.accumulator = new BasinSolver(context);
    }

    /**
     * After this, advance, bindModules and an uncached getState throw NullPointerException, while
     * the relay methods, which check each module for null, do nothing.
     */
    public void release() {
        this._canopy = null;
        this._snowPack = null;
        this.surface = null;
        this.loss = null;
        this._context = null;
        this.accumulator = null;
    }

    protected BasinSettings getSettings() {
        return this.settings;
    }

    protected String getBasinName() {
        return getSettings().getName();
    }

    protected int getBasinIndex() {
        return getSettings().getIndex();
    }

    /**
     * Must run before advance, since the solver steps only the modules it is given here and this
     * band's getters read these same instances.
     */
    protected void bindModules(final Canopy canopy, final ElementSet pack, final ComponentSource surface,
                               final BasinSimulation loss) {
        this._canopy = canopy;
        this._snowPack = pack;
        this.surface = surface;
        this.loss = loss;
        this.accumulator.bindModules(this._canopy, this._snowPack, this.surface, this.loss);
    }

    protected Canopy getCanopy() {
        return this._canopy;
    }

    protected ComponentSource getSurface() {
        return this.surface;
    }

    protected BasinSimulation getLoss() {
        return this.loss;
    }

    /**
     * Ratio of active to base value, e.g. base 2.0 and active 3.0 give 1.5; if either is
     * unspecified it stays 1.0, so the step ordinate passes unchanged.
     */
    protected void computeFlowRatio(final ParameterValue base, final ParameterValue active) {
        this._flowRatio = 1.0;
        if (base.isSpecified() && active.isSpecified()) {
            this._flowRatio = active.getValue().value() / base.getValue().value();
        }
    }

    /**
     * The band name is appended to the prefix, e.g. prefix P and band B give P-B, so every series
     * the modules store for this band carries its name.
     */
    protected void storeSeries(final String check, String prefix, String suffix) {
        prefix = prefix + "-" + getBasinName();
        if (this._canopy != null) {
            this._canopy.storeSeries(check, prefix, suffix);
        }
        if (this._snowPack != null) {
            this._snowPack.storeSeries(check, prefix, suffix);
        }
        if (this.surface != null) {
            this.surface.storeSeries(check, prefix, suffix);
        }
        if (this.loss != null) {
            this.loss.storeSeries(check, prefix, suffix);
        }
    }

    protected void updateTimeWindow(final LocalDateTime latest, final LocalDateTime window, final int steps) {
        if (this._canopy != null) {
            this._canopy.updateTimeWindow(latest, window, steps);
        }
        if (this._snowPack != null) {
            this._snowPack.updateTimeWindow(latest, window, steps);
        }
        if (this.surface != null) {
            this.surface.updateTimeWindow(latest, window, steps);
        }
        if (this.loss != null) {
            this.loss.updateTimeWindow(latest, window, steps);
        }
    }

    protected void addTimeStep(final TimeStep step) {
        if (this._canopy != null) {
            this._canopy.addTimeStep(step);
        }
        if (this._snowPack != null) {
            this._snowPack.addTimeStep(step);
        }
        if (this.surface != null) {
            this.surface.addTimeStep(step);
        }
        if (this.loss != null) {
            this.loss.addTimeStep(step);
        }
    }

    protected void finishSubstep() {
        if (this._canopy != null) {
            this._canopy.finishSubstep();
        }
        if (this._snowPack != null) {
            this._snowPack.finishSubstep();
        }
        if (this.surface != null) {
            this.surface.finishSubstep();
        }
        if (this.loss != null) {
            this.loss.finishSubstep();
        }
    }

    /** Finishes the run in this band's modules; BasinElementSet.finishRun calls it before the subbasin modules finish. */
    protected void finish() {
        if (this._canopy != null) {
            this._canopy.finish();
        }
        if (this._snowPack != null) {
            this._snowPack.finish();
        }
        if (this.surface != null) {
            this.surface.finish();
        }
        if (this.loss != null) {
            this.loss.finish();
        }
    }

    /** Terminates this band's modules; BasinElementSet.terminate calls it before the subbasin modules terminate. */
    protected void terminate() {
        if (this._canopy != null) {
            this._canopy.terminate();
        }
        if (this._snowPack != null) {
            this._snowPack.terminate();
        }
        if (this.surface != null) {
            this.surface.terminate();
        }
        if (this.loss != null) {
            this.loss.terminate();
        }
    }

    public void setTracing(final boolean tracing) {
        if (this._canopy != null) {
            this._canopy.setTracing(tracing);
        }
        if (this._snowPack != null) {
            this._snowPack.setTracing(tracing);
        }
        if (this.surface != null) {
            this.surface.setTracing(tracing);
        }
        if (this.loss != null) {
            this.loss.setTracing(tracing);
        }
    }

    protected void resetElements() {
        if (this._canopy != null) {
            this._canopy.reset();
        }
        if (this._snowPack != null) {
            this._snowPack.reset();
        }
        if (this.surface != null) {
            this.surface.reset();
        }
        if (this.loss != null) {
            this.loss.reset();
        }
    }

    /**
     * Returns the cached band location, or builds it under this object's lock from the subbasin's
     * hydrologic-model location and the band's elevation.
     */
    public Element2 getState() {
        Element2 state = this._state;
        if (state != null) {
            return state;
        }
        synchronized (this) {
            this._state = buildState(getContext().getMetComponent().getHydrologicModel(), getSettings().getElevation().getValue().value());
        }
        return this._state;
    }

    /**
     * Keeps the x and y of the given location and uses the band elevation as z; the name, WKT and
     * grid-cell flag are copied from the given location.
     */
    private Element2 buildState(final Element2 state, final double elevation) {
        Coordinate coordinate = new Coordinate(state.getX(), state.getY(), elevation);
        GeometryFactory factory = new GeometryFactory();
        Point point = factory.createPoint(coordinate);
        // The band point keeps the subbasin location's coordinate system and kind.
        return hms.model.BasinElement.builder()
                .withIdentifier(BasinLookup.of(state.getName()))
                .withGeometry(point)
                .withDssFileName(state.getWkt())
                .withGridCell(state.isGridCell())
                .build();
    }

    /**
     * The canopy gets computeCanopyStorage instead of a setActive call, and the loss module must
     * be a HydrologyEvent or the cast throws ClassCastException.
     */
    public void setActive(final boolean active) {
        if (this._canopy != null) {
            this._canopy.computeCanopyStorage(active);
        }
        if (this._snowPack != null) {
            this._snowPack.setActive(active);
        }
        if (this.surface != null) {
            this.surface.setActive(active);
        }
        if (this.loss != null) {
            ((HydrologyEvent) this.loss).setSimulating(active);
        }
    }

    /**
     * Only the loss module takes the simulation status; nothing happens if no loss module is
     * bound.
     */
    public void applyStatus(final SimulationStatus status, final ParameterValue ordinate) {
        BasinSimulation lostMergeMet = getLoss();
        if (lostMergeMet != null) {
            lostMergeMet.applyStatus(status, ordinate);
        }
    }

    /**
     * Claims band-level keys case-insensitively: ElevationBand and EndBand are only marked used,
     * and each module key passes its value and the whole list to that module's load, which may
     * mark later lines used so this loop skips them. Lines with other keys stay unused for other
     * readers. A module key is marked used even when that module is unbound, and the result is
     * always 0.
     */
    public int applyLines(final List<ParsedLine> lines) {
        int size = lines.size();
        for (int i = 0; i < size; ++i) {
            ParsedLine line = lines.get(i);
            if (!line.used) {
                if (line.key.compareToIgnoreCase("ElevationBand") == 0) {
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("Canopy") == 0) {
                    if (this._canopy != null) {
                        this._canopy.load(line.value, lines);
                    }
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("Surface") == 0) {
                    if (this.surface != null) {
                        this.surface.load(line.value, lines);
                    }
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("Loss") == 0) {
                    if (this.loss != null) {
                        this.loss.load(line.value, lines);
                    }
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("SnowPack") == 0) {
                    if (this._snowPack != null) {
                        this._snowPack.load(line.value, lines);
                    }
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("EndBand") == 0) {
                    // ignore it.
                    line.used = true;
                }
            }
        }
        return 0;
    }

    /**
     * Needs all four modules bound, since, unlike the relay methods, it does not skip null ones.
     */
    public void printSummary(final PrintWriter writer) {
        writer.println("     Elevation Band: " + getBasinName());
        this._canopy.printSummary(writer);
        this._snowPack.printSummary(writer);
        this.surface.printSummary(writer);
        this.loss.printSummary(writer);
        writer.println("     End Band: " + getBasinName());
    }

    /**
     * The band rate is ordinate times flow ratio, e.g. 1.0 × 1.5 = 1.5. A negative solver code
     * returns at once, skipping output accumulation and the loss record for this step.
     */
    protected int advance(final TimeStep step, final double ordinate) {
        this._flowRate = ordinate * this._flowRatio;
        final int code = this.accumulator.advance(step, this._flowRate);
        this.lastValue = this.accumulator.getTimeStep();
        if (code < 0) {
            return code;
        }
        // Reached only on a non-negative code. The loss recorded next is clipped at zero: a rate
        // of 1.5 with surface excess 0.4 gives 1.1, and with excess 2.0 it gives 0.
        accumulator.accumulateOutputs(step);
        // The band's loss of the step, its precipitation less its excess (as updateLossSeries gives
        // the subbasin's), beside its infiltration; its cumulative loss totals it at the run's end.
        ((HydrologyEvent) this.loss).getPrecipLossSeries().setValueAfter(step, Math.max(0.0, this._flowRate - this.surface.getAverageRate()));
        return code;
    }

    @Override
    public ElementSet getElementSet() {
        return this._snowPack;
    }

    /**
     * The band's percent of the subbasin area, e.g. 20 for a fifth of it.
     */
    public double area() {
        return getSettings().getPercent().doubleValue();
    }

    private Subbasin getContext() {
        return this._context;
    }

    /**
     * Subbasin area scaled by the band percent: area 50 with 20 percent gives 50 × 20 / 100 = 10.
     */
    @Override
    public double getAreaWeight() {
        return getContext().getArea().getValue().value() * area() / 100.0;
    }

    @Override
    public double getFlowRate() {
        return this._flowRate;
    }

    /**
     * A band does not supply storage in or out, deficit, sediment, surplus, baseflow, leakage,
     * infiltration, runoff, percolation, interflow, recharge, discharge or total storage; each of
     * these getters throws UnsupportedOperationException, so callers must not ask a band for them.
     */
    @Override
    public double getStorageIn() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getStorageOut() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getDeficit() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getSediment() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getSurplus() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getBaseflowIn() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getBaseflowOut() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getLeakage() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getLastValue() {
        return this.lastValue;
    }

    @Override
    public double getInfiltration() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getRunoff() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getPercolation() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getInterflow() {
        throw new UnsupportedOperationException();
    }

    /**
     * Canopy, surface and loss getters assume the module is bound and do not check for null. The
     * canopy's are the band's canopy records of the step as the subbasin's canopy sums them
     * (CanopyAccumulator.accumulateAll): its canopy ET, excess, storage and potential ET.
     */
    @Override
    public double getCanopyEt() {
        return this._canopy.getAccumulatedEt();
    }

    @Override
    public double getCanopyExcess() {
        return this._canopy.getAccumulatedExcess();
    }

    @Override
    public double getCanopyStorage() {
        return this._canopy.getStorage();
    }

    @Override
    public double getCanopyPotentialEt() {
        return this._canopy.getAccumulatedPotentialEt();
    }

    /**
     * The surface's are the band's surface records of the step as the subbasin's surface sums them
     * (SurfaceComputation.accumulateWeighted): its ET (getDepth), excess rate and storage.
     */
    @Override
    public double getSurfaceEt() {
        return this.surface.getDepth();
    }

    @Override
    public double getSurfaceExcess() {
        // The band's excess rate, as a grid cell gives it (BasinBase.getSurfaceExcess).
        return this.surface.getAverageRate();
    }

    @Override
    public double getSurfaceStorage() {
        return this.surface.getStorage();
    }

    /**
     * The loss getters need a bound loss module, and getLossOutflow also needs that module to be a
     * HydrologyEvent.
     */
    @Override
    public double getLossStorage() {
        return this.loss.getStorage();
    }

    @Override
    public double getLossCapacity() {
        // The loss of the band's step, summed over its substeps (accumulateStep), as its excess is.
        return this.loss.getStorage();
    }

    @Override
    public double getLossOutflow() {
        // The soil's saturation, as the subbasin's soil sums read it (BasinAccumulator).
        return ((HydrologyEvent) this.loss).getSaturationFraction();
    }

    @Override
    public double getLayerStorage(int ordinate) {
        return this.loss.getLayerStorage(ordinate);
    }

    @Override
    public double getDeepStorage() {
        return this.loss.getDeepStorage();
    }

    @Override
    public double getDeepCapacity() {
        return this.loss.getDeepCapacity();
    }

    @Override
    public double getLossRate() {
        return this.loss.getLossRate();
    }

    @Override
    public double getLayerCapacity(int ordinate) {
        return this.loss.getLayerCapacity(ordinate);
    }

    @Override
    public double getRecharge() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getDischarge() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getStorage() {
        throw new UnsupportedOperationException();
    }

    /**
     * Only a soil moisture account yields values; any other loss method returns null. For an
     * account, a disabled groundwater store at the ordinate leaves the BasinLayerValue with its
     * initial fields, and an enabled one sets mid to its storage, lower to its percolation and
     * upper to its release.
     */
    @Override
    public BasinLayerValue getMoistureState(int ordinate) {
        if (((HydrologyEvent) this.loss).getMethod().equals(LossMethod.SOIL_MOISTURE_ACCOUNT)) {
            BasinLayerValue moistureValues = new BasinLayerValue();
            SoilMoistureAccount account = (SoilMoistureAccount) this.loss;
            if (account.getGroundwaterStore(ordinate).isEnabled()) {
                GroundwaterStore store = account.getGroundwaterStore(ordinate);
                moistureValues.mid = store.getStorage();
                // the layer's percolation and release of the step, as a grid cell hands them
                moistureValues.lower = store.getPercolationVolume();
                moistureValues.upper = store.getReleaseVolume();
            }
            return moistureValues;
        }
        return null;
    }

    public List<ModelParameter> getElementList() {
        return getSettings().getElementList();
    }

    public List<Parameter<?>> getSeriesList() {
        return getSettings().getSeriesList();
    }

    public List<ModelParameter> getPrecipList() {
        return getSettings().getPrecipList();
    }


    /**
     * Snow parameters apply only when their band index matches this band's index, so a parameter
     * offered to every band changes just one. Any category other than canopy, surface, loss rate
     * or snow, including those applyValue ignores, throws IllegalArgumentException.
     */
    public void applyParameter(final ModelParameter parameter, boolean value) {
        MethodCategory category = parameter.getMethod().getCategory();
        switch (category) {
            case CANOPY:
                getCanopy().applyParameter(parameter, value);
                break;
            case SURFACE:
                getSurface().applyParameter(parameter, value);
                break;
            case LOSS_RATE:
                getLoss().applyParameter(parameter, value);
                break;
            case SNOW:
                if (parameter.getBandIndex() == getBasinIndex()) {
                    getSettings().applyParameter(parameter, value);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown ComputationMethodCategory: " + category);
        }
    }

    /**
     * Returns the module's status; categories that bands do not hold, and snow values for another
     * band, leave the status at 0, and only a category outside both lists throws.
     */
    public int applyValue(final Parameter<?> parameter, final HecDouble value) {
        int status = 0;

        MethodCategory category = parameter.getType().getCategory();
        switch (category) {
            case CANOPY:
                status = getCanopy().applyValue(parameter, value);
                break;
            case SURFACE:
                status = getSurface().applyValue(parameter, value);
                break;
            case LOSS_RATE:
                status = getLoss().setParameter(parameter, value);
                break;
            case SNOW:
                if (parameter.getIndex() == getBasinIndex()) {
                    status = getSettings().applyValue(parameter, value);
                }
                break;
            case UNDEFINED:
            case BASEFLOW:
            case RESERVOIR:
            case PRECIP:
            case DIVERSION:
            case CONTROL_STRUCTURE:
            case CHANNEL_ROUTE:
            case TRANSFORM:
            case EROSION:
            case SHORTWAVE_RADIATION:
            case LONGWAVE_RADIATION:
            case CHANNEL_LOSS_GAIN:
            case BLENDING:
            case EVAPOTRANSPIRATION:
                break;
            default:
                throw new IllegalArgumentException("Unknown ComputationMethodCategory: " + category);
        }
        return status;
    }

    public ParameterOwner getParameterOwner(final ModelParameter parameter) {
        return getSettings().getParameterOwner(parameter);
    }
}
