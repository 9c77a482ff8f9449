package hms.model.met.radiation.shortwave;

import hec.heclib.util.HecTime;

import hms.geo.ElementRecordMap;
import hms.geo.ErrorTable;
import hms.model.ChoiceParameter;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.radiation.AspectReduction;
import hms.model.met.radiation.AspectReductionType;
import hms.model.met.radiation.AtmosphericAbsorption;
import hms.model.met.radiation.AtmosphericAbsorptionType;
import hms.model.met.radiation.EarthDistanceReduction;
import hms.model.met.radiation.EarthDistanceReductionType;
import hms.model.met.radiation.RadiationModel;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * MetComponent for Reduced Solar Constant method.
 */
public class ReducedSolarConstantComponent extends ShortwaveComponent {
    /**
     * Defaults are shared templates; every instance builds its own ChoiceParameter copied from
     * them, so changing an instance never alters these.
     */
    private static final ChoiceParameter DEFAULT_SOLAR_DECLINATION =
        new ChoiceParameter(ReducedSolarConstantParameter.SOLAR_DECLINATION_METHOD,
                            RadiationModel.HANDBOOK_OF_HYDROLOGY);

    private static final ChoiceParameter DEFAULT_ASPECT_REDUCTION =
        new ChoiceParameter(ReducedSolarConstantParameter.ASPECT_REDUCTION_METHOD,
                            AspectReductionType.DUFFIE_AND_BECKMAN_1991);

    private static final ChoiceParameter DEFAULT_EARTH_DISTANCE_REDUCTION =
        new ChoiceParameter(ReducedSolarConstantParameter.EARTH_DISTANCE_REDUCTION_METHOD,
                            EarthDistanceReductionType.BRAS_1990);

    private static final ChoiceParameter DEFAULT_ATMOSPHERIC_ABSORPTION =
        new ChoiceParameter(ReducedSolarConstantParameter.ATMOSPHERIC_ABSORPTION_METHOD,
                            AtmosphericAbsorptionType.ASCE_2005);

    private final ChoiceParameter solarDeclinationParam;

    private final ChoiceParameter aspectReductionParam;

    private final ChoiceParameter earthDistanceParam;

    private final ChoiceParameter atmosphericParam;

    /**
     * Constructor called by {@link ShortwaveComponent#create(ShortwaveType, MetModel)}
     * @param parent
     */
    ReducedSolarConstantComponent(MetModel parent) {
        super(parent);
        // Each parameter starts as a fresh copy of its default, so instances do not share mutable
        // state.
        solarDeclinationParam = new ChoiceParameter(DEFAULT_SOLAR_DECLINATION);
        aspectReductionParam = new ChoiceParameter(DEFAULT_ASPECT_REDUCTION);
        atmosphericParam = new ChoiceParameter(DEFAULT_ATMOSPHERIC_ABSORPTION);
        earthDistanceParam = new ChoiceParameter(DEFAULT_EARTH_DISTANCE_REDUCTION);
    }

    /**
     * Constructor called by {@link ShortwaveComponent#copy(ShortwaveComponent, MetModel)}
     * @param other
     * @param parent
     */
    ReducedSolarConstantComponent(ReducedSolarConstantComponent other, MetModel parent) {
        super(other, parent);
        // An UNDEFINED choice in the source is replaced by the default rather than copied, so a
        // copy never carries UNDEFINED forward.
        if (RadiationModel.UNDEFINED.equals(other.solarDeclinationParam.getValue())) {
            solarDeclinationParam = new ChoiceParameter(DEFAULT_SOLAR_DECLINATION);
        }else {
            solarDeclinationParam = new ChoiceParameter(other.solarDeclinationParam());
        }
        if (AspectReductionType.UNDEFINED.equals(other.aspectReductionParam.getValue())) {
            aspectReductionParam = new ChoiceParameter(DEFAULT_ASPECT_REDUCTION);
        } else {
            aspectReductionParam = new ChoiceParameter(other.aspectReductionParam());
        }
        if (EarthDistanceReductionType.UNDEFINED.equals(other.earthDistanceParam.getValue())) {
            earthDistanceParam = new ChoiceParameter(DEFAULT_EARTH_DISTANCE_REDUCTION);
        } else {
            earthDistanceParam = new ChoiceParameter(other.earthDistanceParam());
        }
        if (AtmosphericAbsorptionType.UNDEFINED.equals(other.atmosphericParam.getValue())) {
            atmosphericParam = new ChoiceParameter(DEFAULT_ATMOSPHERIC_ABSORPTION);
        } else {
            atmosphericParam = new ChoiceParameter(other.atmosphericParam());
        }
    }

    @Override
    public ShortwaveType getType() {
        return ShortwaveType.REDUCED_SOLAR_CONSTANT;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    private ChoiceParameter solarDeclinationParam() {
        return solarDeclinationParam;
    }

    /**
     * Parsing goes through updateFromString so a project-file method name sets the choice; it
     * stays private because only readParametersSection uses it.
     */
    private synchronized void updateSolarDeclination(String methodName) {
        solarDeclinationParam().updateFromString(methodName);
    }

    public synchronized void setSolarDeclination(RadiationModel model) {
        solarDeclinationParam().setValue(model);
    }

    public synchronized RadiationModel getSolarDeclination() {
        return (RadiationModel) solarDeclinationParam().getValue();
    }

    public RadiationModel getDeclinationMethod() {
        return getSolarDeclination();
    }

    public void setDeclinationMethod(RadiationModel model) {
        setSolarDeclination(model);
    }

    private ChoiceParameter aspectReductionParam() {
        return aspectReductionParam;
    }

    private synchronized void updateAspectReduction(String methodName) {
        aspectReductionParam().updateFromString(methodName);
    }

    public synchronized void setAspectReduction(
            AspectReductionType aspectReductionModel) {
        aspectReductionParam().setValue(aspectReductionModel);
    }

    public synchronized AspectReductionType getAspectReduction() {
        return (AspectReductionType) aspectReductionParam().getValue();
    }

    private ChoiceParameter earthDistanceParam() {
        return earthDistanceParam;
    }

    private synchronized void updateEarthDistanceReduction(String methodName) {
        earthDistanceParam().updateFromString(methodName);
    }

    public synchronized void setEarthDistanceReduction(
            EarthDistanceReductionType earthDistanceModel) {
        earthDistanceParam().setValue(earthDistanceModel);
    }

    public synchronized EarthDistanceReductionType getEarthDistanceReduction() {
        return (EarthDistanceReductionType) earthDistanceParam().getValue();
    }

    private ChoiceParameter atmosphericParam() {
        return atmosphericParam;
    }

    private synchronized void updateAtmosphericAbsorption(String methodName) {
        atmosphericParam().updateFromString(methodName);
    }

    public synchronized void setAtmosphericAbsorption(
            AtmosphericAbsorptionType atmosphericAbsorptionModel) {
        atmosphericParam().setValue(atmosphericAbsorptionModel);
    }

    public synchronized AtmosphericAbsorptionType getAtmosphericAbsorption() {
        return (AtmosphericAbsorptionType) atmosphericParam().getValue();
    }

    @Override
    public void setupSeries(List<? extends MetComponent> componentList) {
        // The base pass initializes every method first; the settings below are then pushed onto
        // each ReducedSolarConstantElement.
        super.setupSeries(componentList);
        ElementRecordMap waterBudget = getBasin();
        ErrorTable errorTable;
        for (MetComponent component : componentList) {
            ShortwaveRadiationMethod method = component.getShortwaveMethod();
            errorTable = waterBudget.getRecord(component.getBasinInfo());

            // Only methods of this type receive the four choices and the error table; others in
            // the list are initialized but otherwise left alone.
            if (method instanceof ReducedSolarConstantElement) {
                ReducedSolarConstantElement parent = (ReducedSolarConstantElement) method;
                parent.setDeclinationMethod(getSolarDeclination());
                parent.setAtmosphereMethod(getAspectReduction());
                parent.setAttenuationMethod(getEarthDistanceReduction());
                parent.setClearSkyMethod(getAtmosphericAbsorption());
                parent.setSite(errorTable);
            }
        }
    }

    /**
     * This method needs no other met inputs, so nothing has to be computed before it.
     */
    @Override
    public final Set<MetComponentType2> getMetTypes() {
        return Collections.emptySet();
    }

    @Override
    public void setCount(int balanceType) {
        // nothing to set up
    }

    @Override
    public ShortwaveRadiationMethod createComponent(MetComponent component) {
        ReducedSolarConstantElement method = new ReducedSolarConstantElement(component, getUnitSystem());
        method.setName(component.getName());

        return method;
    }

    @Override
    public ShortwaveRadiationMethod copyComponent(
            ShortwaveRadiationMethod method, MetComponent component) {
        ReducedSolarConstantElement m = new ReducedSolarConstantElement((ReducedSolarConstantElement) method, component);
        m.setName(component.getName());

        return m;
    }

    @Override
    public void readParametersSection(List<ParsedLine> tokens) {
        // Events stay off while parsing so each setter does not fire change notifications; they
        // are turned back on at the end.
        setEventsEnabled(false);

        readBaseProperties(tokens);
        // Tokens already consumed by readCommonParameters are skipped, and parsing stops at the
        // first unused "End" token.
        for (ParsedLine tok : tokens) {
            if (tok.used) {
                continue;
            }
            if (tok.key.equalsIgnoreCase("SolarDeclinationType")) {
                updateSolarDeclination(tok.value);
                tok.used = true;
            }else if (tok.key.equalsIgnoreCase("AspectReductionType")) {
                updateAspectReduction(tok.value);
                tok.used = true;
            }else if (tok.key.equalsIgnoreCase(
                    "EarthDistanceReductionType")) {
                updateEarthDistanceReduction(tok.value);
                tok.used = true;
            }else if (tok.key.equalsIgnoreCase("AtmosphericAbsorptionType")) {
                updateAtmosphericAbsorption(tok.value);
                tok.used = true;
            }else if (tok.key.equalsIgnoreCase("End")) {
                tok.used = true;
                break;
            }
        }
        setEventsEnabled(true);
    }

    @Override
    public int writeSection(PrintWriter writer) {
        super.writeSection(writer);
        // The labels written here are not the keys readParametersSection accepts, so this output
        // does not read back through that method.
        writer.println("     Solar Declination Type: "
                       + getSolarDeclination().getDisplayName());
        writer.println("     Aspect Reduction Type: "
                       + getAspectReduction().displayName());
        writer.println("     Earth Distance Reduction Type: "
                       + getEarthDistanceReduction().displayName());
        writer.println("     Atmospheric Absorption Type: "
                       + getAtmosphericAbsorption().displayName());
        writer.println("End:");

        return 0;
    }

    @Override
    public void clearDataSource(DataSource2 dataSource) {}

    @Override
    public void computeAll(List<? extends MetComponent> componentList,
                           String componentKey,
                           Set<MetComponentType2> computedTypes) {
        List<? extends MetComponent> partiallyComputedList;

        // If this type was already computed, every component is recomputed; otherwise only
        // partially computed components are considered.
        if (computedTypes.contains(getComponentType())) {
            partiallyComputedList = new ArrayList<>(componentList);
        }else {
            partiallyComputedList = selectUnflagged(componentList);
        }
        if (partiallyComputedList.isEmpty()) {
            return;
        }
        Project2 project = getProject();
        HecTime computeThroughTime = project.getComputeThroughTime();

        if (computeThroughTime.isDefined()) {
            // When the compute-through time lies past the end of all components, there is nothing
            // left to compute.
            if (computeThroughTime.greaterThan(getDataTime(componentList))) {
                return;
            }
        }
        List<MetComponent> tentativeComponentsList = new ArrayList<>();

        for (MetComponent component : componentList) {
            tentativeComponentsList.clear();
            tentativeComponentsList.add(component);

            if (computeThroughTime.isDefined()) {
                // Each component is checked on its own so one that is already complete is skipped
                // while the others still run.
                if (computeThroughTime.greaterThan(getDataTime(tentativeComponentsList))) {
                    continue;
                }
            }
            ShortwaveRadiationMethod method = component.getShortwaveMethod();
            method.simulate(project);
        }
    }

    @Override
    public double getValueFor(Element2 sourceElem, TimeStep timeStep) {
        // Grid cells are computed directly from the cell's location and the error table, not from
        // a stored series.
        if(sourceElem.isGridCell()) {
            // Day 366 is folded to day 1 so the calculation only ever sees days 1 to 365.
            int doy = dayOfYearOf(timeStep);
            double hourOfDay = timeStep.getTime().getHour();
            double latitude = sourceElem.getLatitude();
            double elevation = sourceElem.getElevation();
            // The cell's terrain record gives the slope gradient and aspect; the calculator takes
            // them in the same slots as ReducedSolarConstantElement fills from its site.
            ErrorTable errorTable = getBasin().getRecord(sourceElem.getBasinElement());
            AspectReduction aspectReduction = AspectReduction.forType(this.getAspectReduction());
            AtmosphericAbsorption atmosphericAbsorption = AtmosphericAbsorption.forType(this.getAtmosphericAbsorption());
            EarthDistanceReduction e = EarthDistanceReduction.forType(this.getEarthDistanceReduction());
            return ReducedSolarConstantCalculator.newBuilder().setDeclinationMethod(this.getSolarDeclination())
                    .setAspectMethod(aspectReduction).setAtmosphereMethod(atmosphericAbsorption)
                    .setEarthDistanceMethod(e).setSlope(latitude).setAspect(sourceElem.getLongitude())
                    .setLatitude(elevation).setLongitude(errorTable.getMagnitude()).setElevation(errorTable.getSlope())
                    .build().computeRadiation(doy, hourOfDay);
        }
        ShortwaveRadiationMethod method = lookupComponent(sourceElem.getBasinElement()
                                                                    .getName());

        if (method != null) {
            return method.getShortwaveAt(timeStep);
        }

        // NaN marks an element with no matching met component.
        return Double.NaN;
    }

    @Override
    public double getAltValueFor(Element2 basinElem, TimeStep timeStep) {
        // The alternate value is the noon or maximum value from getValuesFor, not the value at
        // this time step's hour.
        return getValuesFor(new Element2[] { basinElem }, timeStep)[0];
    }

    @Override
    public double[] getValuesFor(Element2[] basinElements, TimeStep timeStep) {
        double[] result = new double[basinElements.length];
        Arrays.fill(result, Double.NaN);

        for (int i = 0; i < basinElements.length; i++) {
            Element2 sourceElem = basinElements[i];
            if(sourceElem.isGridCell()) {
                int doy = dayOfYearOf(timeStep);
                // Fixed at noon with zero origin and reference heights, giving a daily maximum
                // estimate rather than the value at the step's hour.
                double hourOfDay = 12.0;
                double latitude = sourceElem.getLatitude();
                double elevation = sourceElem.getElevation();
                ErrorTable errorTable = getBasin().getRecord(sourceElem.getBasinElement());
                AspectReduction aspectReduction = AspectReduction.forType(this.getAspectReduction());
                AtmosphericAbsorption atmosphericAbsorption = AtmosphericAbsorption.forType(this.getAtmosphericAbsorption());
                EarthDistanceReduction e = EarthDistanceReduction.forType(this.getEarthDistanceReduction());
                double shortwave = ReducedSolarConstantCalculator.newBuilder().setDeclinationMethod(this.getSolarDeclination())
                        .setAspectMethod(aspectReduction).setAtmosphereMethod(atmosphericAbsorption)
                        .setEarthDistanceMethod(e).setSlope(latitude).setAspect(sourceElem.getLongitude())
                        .setLatitude(elevation).setLongitude(errorTable.getMagnitude()).setElevation(errorTable.getSlope())
                        .build().computeRadiation(doy, hourOfDay);
                result[i] = shortwave;
            }else {
                ShortwaveRadiationMethod method = lookupComponent(sourceElem.getBasinElement().getName());
                if (method != null) {
                    // Non-grid elements report the stored maximum shortwave for the step.
                    result[i] = method.getMaxShortwaveAt(timeStep);
                } else {
                    result[i] = Double.NaN;
                }
            }
        }

        return result;
    }

    /**
     * @param timeStep
     * @return day of year of the time step, day 366 counted as day 1
     */
    private int dayOfYearOf(TimeStep timeStep) {
        // Example: December 31 in a leap year is day 366 and becomes 1; in other years 365 stays
        // 365.
        int doy = timeStep.getDate().getDayOfYear();
        if(doy>365) {
            doy -= 365;
        }
        return doy;
    }

}
