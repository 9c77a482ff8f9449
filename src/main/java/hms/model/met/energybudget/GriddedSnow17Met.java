/*
 * Configures a gridded snow method from parsed project lines and then pushes that configuration
 * onto subbasin snow models. setData consumes the keys it recognises. It sends the air
 * temperature, pressure, windspeed and humidity grid names straight to the parent model's met
 * methods. It keeps the other grid names, the grid time shift and the ready flag in this object,
 * then hands the leftover lines to a SnowParameters holder. attachSubbasins later tags each
 * subbasin with this snow method and copies the stored names, flag and eight parameter values into
 * its SnowModel2, matched to the subbasin's unit system. The parameter and time-series overrides
 * all throw UnsupportedOperationException.
 */
package hms.model.met.energybudget;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.HybridSnowParameters;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.snow.SnowModel2;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.project.ElementType;
import hms.util.ParsedLine;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

@Deprecated
public class GriddedSnow17Met extends SnowmeltMethod {
    private static final Logger logger = Logger.getLogger(GriddedSnow17Met.class.getName());

    /**
     * Holds the UseDefaultInitialValues setting and is passed to setUseDefaultInitialValues on
     * each subbasin. It starts true, so lines without that key leave subbasins using default
     * initial values.
     */
    private boolean ready = true;
    /**
     * These five grid names and the terrain name start as empty strings and are copied unchanged
     * to every SnowModel2 in applyParametersToSubbasin, whether or not setData found a line for
     * them.
     */
    private String snowAlbedoGridName = "";
    private String liquidWaterGridName = "";
    private String snowWaterEquivalentGridName = "";
    private String antecedentTemperatureIndexGridName = "";
    private String heatDeficitGridName = "";
    private String terrainName = "";
    /**
     * Built with this object as parent, so the parameters take their unit system from
     * getUnitSystem().
     */
    private SnowParameters parameters = new SnowParameters(this);
    /**
     * Read from the GridTimeShift key and handed to SnowModel2.setModelIndex. It stays 0 when the
     * key is absent or its text does not parse as an int.
     */
    private int gridTimeShift = 0;

    /**
     * Field initializers run after super(parent), so parameters already exists when
     * setDefaultParameters writes into it, and it picks up this object's unit system.
     */
    public GriddedSnow17Met(MetModel parent)
    {
        super(parent);
        setDefaultParameters(parent.getUnitSystem());
    }

    private SnowParameters getSnowParameters() {
        return parameters;
    }

    /**
     * The argument is the parent's unit system. The value 2, which applyParametersToSubbasin
     * treats as SI, gets Celsius-style defaults. Every other value gets the Fahrenheit
     * equivalents: 3.0 °C is 37.4 °F, -1.0 °C is 30.2 °F and 0.0 °C is 32.0 °F. The melt and wind
     * factors also differ between the two sets. Return codes from the String setters are ignored
     * here.
     */
    private void setDefaultParameters(int intervalSize) {
        if (intervalSize == 2) {
            getSnowParameters().setMeltFactor("0.330");
            getSnowParameters().setMaxNegativeMeltFactor("0.500");
            getSnowParameters().setWindFunction("0.500");
            getSnowParameters().setAtiDecayFactor("0.800");
            getSnowParameters().setLiquidWaterCapacity("2.0");
            getSnowParameters().setRainThresholdTemp("3.0");
            getSnowParameters().setSnowThresholdTemp("-1.0");
            getSnowParameters().setBaseTemperature("0.0");
        } else {
            getSnowParameters().setMeltFactor("0.00722");
            getSnowParameters().setMaxNegativeMeltFactor("0.011");
            getSnowParameters().setWindFunction("0.667");
            getSnowParameters().setAtiDecayFactor("0.800");
            getSnowParameters().setLiquidWaterCapacity("2.0");
            getSnowParameters().setRainThresholdTemp("37.4");
            getSnowParameters().setSnowThresholdTemp("30.2");
            getSnowParameters().setBaseTemperature("32.0");
        }
    }

    /**
     * Returns an empty, immutable set, so this method declares no met component types of its own.
     */
    @Override
    public final Set<MetComponentType2> getMetTypes() {
        return Collections.emptySet();
    }

    private synchronized boolean isReady() { return ready; }
    private synchronized void setReady(boolean ready) {
        if (this.ready == ready) return;
        this.ready = ready;
    }

    /**
     * These four setters store nothing locally; each writes the name into the matching method of
     * the parent model. For that reason they are not among the names copied to subbasins in
     * applyParametersToSubbasin.
     */
    private synchronized void setAirTemperatureGridName(String s) { getModel().getTemperatureMethod().setGridName(s); }
    private synchronized void setAirPressureGridName(String s) { getModel().getPressureMethod().setGridName(s); }
    private synchronized void setWindspeedGridName(String gridName) { getModel().getWindspeedMethod().setGridName(gridName); }
    private synchronized void setHumidityGridName(String gridName) { getModel().getHumidityMethod().setGridName(gridName); }
    private synchronized String getSnowAlbedoGridName() { return snowAlbedoGridName; }
    private synchronized void setSnowAlbedoGridName(String s) {
        // When both the old and new names are non-null and the DataUtil name comparator ranks them
        // equal, the stored string is kept as it was. A null on either side always causes
        // assignment, so null can be stored and later copied to subbasins.
        if (snowAlbedoGridName != null && s != null && DataUtil.getNameComparator().compare(snowAlbedoGridName, s) == 0) return;
        snowAlbedoGridName = s;
    }

    private synchronized String getLiquidWaterGridName() { return liquidWaterGridName; }
    private synchronized void setLiquidWaterGridName(String s) {
        if (liquidWaterGridName != null && s != null && DataUtil.getNameComparator().compare(liquidWaterGridName, s) == 0) return;
        liquidWaterGridName = s;
    }
    private synchronized String getSnowWaterEquivalentGridName() { return snowWaterEquivalentGridName; }
    private synchronized void setSnowWaterEquivalentGridName(String s) {
        if (snowWaterEquivalentGridName != null && s != null && DataUtil.getNameComparator().compare(snowWaterEquivalentGridName, s) == 0) return;
        snowWaterEquivalentGridName = s;
    }

    private synchronized String getAntecedentTemperatureIndexGridName() { return antecedentTemperatureIndexGridName; }
    private synchronized void setAntecedentTemperatureIndexGridName(String s) {
        if (antecedentTemperatureIndexGridName != null && s != null && DataUtil.getNameComparator().compare(antecedentTemperatureIndexGridName, s) == 0) return;
        antecedentTemperatureIndexGridName = s;
    }

    private synchronized String getHeatDeficitGridName() { return heatDeficitGridName; }
    private synchronized void setHeatDeficitGridName(String heatDeficitGridName) {
        if (this.heatDeficitGridName != null && heatDeficitGridName != null && DataUtil.getNameComparator().compare(this.heatDeficitGridName, heatDeficitGridName) == 0) {
            return;
        }
        this.heatDeficitGridName = heatDeficitGridName;
    }

    private synchronized String getTerrainName() { return terrainName; }
    private synchronized void setTerrainName(String s) {
        if (terrainName != null && s != null && DataUtil.getNameComparator().compare(terrainName, s) == 0) return;
        terrainName = s;
    }

    /**
     * attachSubbasins writes this value onto every subbasin before copying the settings.
     */
    @Override
    public SnowMethod getType() { return SnowMethod.GRIDDED_HYBRID; }
    @Override
    public boolean isGridded() { return true; }
    @Override
    public boolean isPointBased() { return false; }

    /**
     * Any exception from the GriddedHybrid constructor is reported as error 23950 with the
     * subbasin name, and then null is returned, so callers must handle a null element.
     */
    @Override
    public SnowmeltElement createElement(SubbasinMet subbasinMet) {
        try {
            return new GriddedHybrid(getUnitSystem(), subbasinMet, this);
        } catch (Exception ex) {
            ErrorProcessor.notifyError(23950, new Object[]{subbasinMet.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        return null;
    }

    /**
     * A non-GriddedHybrid element makes the cast throw ClassCastException. That falls into the
     * same handler, which reports error 23950 and returns null. On success, the copy is renamed to
     * the subbasin's name.
     */
    @Override
    public SnowmeltElement createElementFrom(SnowmeltElement element, SubbasinMet subbasinMet) {
        try {
            GriddedHybrid o = new GriddedHybrid((GriddedHybrid)element, subbasinMet, this);
            o.setName(subbasinMet.getName());
            return o;
        } catch (Exception ex) {
            ErrorProcessor.notifyError(23950, new Object[]{subbasinMet.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        return null;
    }

    @Override
    public void setData(List<ParsedLine> list) {
        // Notifications stay off while fields change one by one and are turned back on only after
        // SnowParameters has consumed its lines.
        setNotifyEnabled(false);
        super.readBaseProperties(list);

        // Lines already marked used, including any consumed by readBaseProperties, are skipped.
        // Each matched key marks its line used so that applyInputs ignores it. Matching ignores
        // case, but "Windspeed Grid Name" must include its spaces, unlike the other keys.
        for (int i = 0, size = list.size(); i < size; ++i)
        {
            ParsedLine line = list.get(i);

            if (line.used)
                continue;

            if (line.key.compareToIgnoreCase("GridTimeShift") == 0) {
                parseGridTimeShift(line.value);
                line.used = true;
                continue;
            }

            if (line.key.equalsIgnoreCase("UseDefaultInitialValues")) {
                // Only "yes", in any case, yields true. "no", an empty value or any other text
                // sets the flag false.
                setReady(line.value.equalsIgnoreCase("yes"));
                line.used = true;
                continue;
            }

            if (line.key.equalsIgnoreCase("AirTemperatureGridName")) {
                setAirTemperatureGridName(line.value);
                line.used = true;
                continue;
            }

            if (line.key.equalsIgnoreCase("AirPressureGridName")) {
                setAirPressureGridName(line.value);
                line.used = true;
                continue;
            }

            if (line.key.equalsIgnoreCase("Windspeed Grid Name")) {
                setWindspeedGridName(line.value);
                line.used = true;
                continue;
            }

            if (line.key.equalsIgnoreCase("HumidityGridName")) {
                setHumidityGridName(line.value);
                line.used = true;
                continue;
            }

            if (line.key.equalsIgnoreCase("SnowAlbedoGridName")) {
                setSnowAlbedoGridName(line.value);
                line.used = true;
                continue;
            }

            if (line.key.equalsIgnoreCase("LiquidWaterGridName")) {
                setLiquidWaterGridName(line.value);
                line.used = true;
                continue;
            }

            if (line.key.equalsIgnoreCase("SnowWaterEquivalentGridName")) {
                setSnowWaterEquivalentGridName(line.value);
                line.used = true;
                continue;
            }

            if (line.key.equalsIgnoreCase("AntecedentTemperatureIndexGridName")) {
                setAntecedentTemperatureIndexGridName(line.value);
                line.used = true;
                continue;
            }

            if (line.key.equalsIgnoreCase("HeatDeficitGridName")) {
                setHeatDeficitGridName(line.value);
                line.used = true;
                continue;
            }

            if (line.key.equalsIgnoreCase("TerrainName")) {
                setTerrainName(line.value);
                line.used = true;
                continue;
            }
        }

        // Runs after the loop, so it sees only lines that neither readBaseProperties nor this loop
        // consumed.
        getSnowParameters().applyInputs(list);

        setNotifyEnabled(true);
    }

    /**
     * compute, setValue, writeTo, setTimeSeries and addTimeSeries all throw, so callers must not
     * route parameter edits or time series to this method type.
     */
    @Override
    public ParameterValue compute(Parameter<?> parameter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int setValue(Parameter<?> parameter, HecDouble value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int writeTo(Parameter<?> parameter, String sub) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTimeSeries(DataSource2 timeSeries) {
        throw new UnsupportedOperationException();
    }

    private synchronized int getGridTimeShift() {
        return gridTimeShift;
    }
    private synchronized void setGridTimeShift(int value) {
        if(gridTimeShift == value) return;
        gridTimeShift = value;
    }
    /**
     * Text that Integer.parseInt rejects, such as "1.5", is logged at SEVERE and leaves the
     * previous shift in place. "2" sets the shift to 2.
     */
    private synchronized void parseGridTimeShift(String text) {
        try {
            int value = Integer.parseInt(text);
            setGridTimeShift(value);
        } catch(NumberFormatException ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    @Override
    public void addTimeSeries(DataSource2 source) {
        throw new UnsupportedOperationException();
    }

    /**
     * Empty, so parameter changes trigger no follow-up action here.
     */
    @Override
    protected void parameterModified(Parameter<?> parameter) {

    }

    /**
     * Each SUBBASIN element is cast to Subbasin. The snow method is set first, and the copy then
     * reads sub.getSnowModel().
     */
    @Override
    public void attachSubbasins(BasinModel2 basinModel) {
        for (BasinElement2 elem2 : basinModel.getElements(ElementType.SUBBASIN)) {
            Subbasin sub = (Subbasin)elem2;
            sub.setSnowMethod(getType());
            applyParametersToSubbasin(sub);
        }
    }

    /**
     * Does nothing unless the subbasin's snow model is a SnowModel2. Grid names, the flag and the
     * time shift are copied as they are, whatever the unit systems.
     */
    private void applyParametersToSubbasin(Subbasin sub) {
        if (sub.getSnowModel() instanceof SnowModel2 snowModel2)
        {
            snowModel2.setUseDefaultInitialValues(isReady());
            snowModel2.setModelIndex(getGridTimeShift());
            snowModel2.setAlbedoGridName(getSnowAlbedoGridName());
            snowModel2.setAntecedentTemperatureIndexGridName(getAntecedentTemperatureIndexGridName());
            snowModel2.setHeatDeficitGridName(getHeatDeficitGridName());
            snowModel2.setLiquidWaterGridName(getLiquidWaterGridName());
            snowModel2.setSnowWaterEquivalentGridName(getSnowWaterEquivalentGridName());
            snowModel2.setTerrainName(getTerrainName());
            // Each SnowParameters getter builds a new ParameterValue from the stored one, so calls
            // here do not hand out the stored object itself.
            SnowParameters p = getSnowParameters();
            HybridSnowParameters processes = snowModel2.getProcesses();

            // copy the stored, SI or US values depending on the subbasin's unit system
            if (sub.getUnitSystem() == getUnitSystem())
            {
                processes.setAtiDecayFactor(p.getAtiDecayFactor().getValue());
                processes.setBaseTemperature(p.getBaseTemperature().getValue());
                processes.setLiquidWaterCapacity(p.getLiquidWaterCapacity().getValue());
                processes.setMaxNegativeMeltFactor(p.getMaxNegativeMeltFactor().getValue());
                processes.setMeltFactor(p.getMeltFactor().getValue());
                processes.setRainThresholdTemp(p.getRainThresholdTemp().getValue());
                processes.setSnowThresholdTemp(p.getSnowThresholdTemp().getValue());
                processes.setWindFunction(p.getWindFunction().getValue());
            }
            else if (sub.getUnitSystem() == 2)
            {
                // Reached only when the unit systems differ. A subbasin in system 2 gets SI
                // values, so a system-1 method feeding a system-2 subbasin uses getSIValue.
                processes.setAtiDecayFactor(p.getAtiDecayFactor().getSIValue());
                processes.setBaseTemperature(p.getBaseTemperature().getSIValue());
                processes.setLiquidWaterCapacity(p.getLiquidWaterCapacity().getSIValue());
                processes.setMaxNegativeMeltFactor(p.getMaxNegativeMeltFactor().getSIValue());
                processes.setMeltFactor(p.getMeltFactor().getSIValue());
                processes.setRainThresholdTemp(p.getRainThresholdTemp().getSIValue());
                processes.setSnowThresholdTemp(p.getSnowThresholdTemp().getSIValue());
                processes.setWindFunction(p.getWindFunction().getSIValue());
            }
            else if (sub.getUnitSystem() == 1)
            {
                // For any other mismatched unit system neither branch runs, and the eight process
                // values keep whatever the subbasin already had.
                processes.setAtiDecayFactor(p.getAtiDecayFactor().getUSValue());
                processes.setBaseTemperature(p.getBaseTemperature().getUSValue());
                processes.setLiquidWaterCapacity(p.getLiquidWaterCapacity().getUSValue());
                processes.setMaxNegativeMeltFactor(p.getMaxNegativeMeltFactor().getUSValue());
                processes.setMeltFactor(p.getMeltFactor().getUSValue());
                processes.setRainThresholdTemp(p.getRainThresholdTemp().getUSValue());
                processes.setSnowThresholdTemp(p.getSnowThresholdTemp().getUSValue());
                processes.setWindFunction(p.getWindFunction().getUSValue());
            }
        }
    }
}
