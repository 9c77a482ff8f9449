/*
 * Holds the parameters of one soil moisture unit as display tables, plus a growing list of
 * numbered groundwater layers and twelve ET-in-tension flags. The string setters parse values with
 * the project's decimal separator setting and then fire a change to registered listeners, which
 * also marks the unit modified. load fills the unit from parsed key/value lines and marks each
 * line it consumes, so the caller can share one list between readers. write emits the same keys in
 * readable label form. Groundwater values are addressed by a 1-based layer number, and ensureLayer
 * creates layers on demand up to that number.
 */
package hms.model.basin;

import hms.ConfigurableTable;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.UnitType;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BasinHandlerParent
{
    private static Logger logger = Logger.getLogger(BasinHandlerParent.class.getName());

    protected String name;

    protected ConfigurableTable interceptionStorage;
    protected ConfigurableTable depressionStorage;
    protected ConfigurableTable detentionStorage;

    protected ConfigurableTable canopyStorage;
    protected ConfigurableTable surfaceStorage;
    protected ConfigurableTable soilStorage;
    protected ConfigurableTable infiltrationRate;
    protected ConfigurableTable tensionStorage;
    protected ConfigurableTable percolationRate;
    /**
     * Null until the first layer is requested; element i holds layer number i+1, and that layer's
     * index field equals i+1.
     */
    protected Vector<GroundwaterLayer> groundwaterLayers;

    /**
     * One flag per entry of the Use ET in Tension Zone list, twelve in all, each defaulting to
     * true.
     */
    protected boolean useEtInTension[] = new boolean[12];

    /**
     * Shared by every instance and returned when a requested groundwater layer does not exist, so
     * the groundwater getters never return null.
     */
    protected static ConfigurableTable defaultParameter = new ConfigurableTable();

    /**
     * Display precision handed to every table, including layers that ensureLayer creates later.
     */
    protected int precision;
    /**
     * Set by both fire methods and cleared only through setModified, which BasinParent.setDirty
     * calls for each unit.
     */
    protected boolean modified;

    /**
     * Observers called by fireNameChanged and fireChanged.
     */
    protected List<BasinHandlerBaseParent> listeners = new Vector<BasinHandlerBaseParent>();

    public BasinHandlerParent(int displayPrecision)
    {
        name = new String();
        precision = displayPrecision;
        interceptionStorage = new ConfigurableTable(UnitType.STORAGE, displayPrecision);
        depressionStorage = new ConfigurableTable(UnitType.STORAGE, displayPrecision);
        detentionStorage =  new ConfigurableTable(UnitType.STORAGE, displayPrecision);
        canopyStorage =  new ConfigurableTable(UnitType.STORAGE, displayPrecision);
        surfaceStorage =  new ConfigurableTable(UnitType.STORAGE, displayPrecision);
        soilStorage =  new ConfigurableTable(UnitType.STORAGE, displayPrecision);
        infiltrationRate =  new ConfigurableTable(UnitType.INFILTRATION_RATE, displayPrecision);
        tensionStorage =  new ConfigurableTable(UnitType.STORAGE, displayPrecision);
        percolationRate =  new ConfigurableTable(UnitType.PERCOLATION_RATE, displayPrecision);
        groundwaterLayers = null;

        // A new unit counts as unsaved until the basin clears the flag.
        modified = true;

        // By default ET is used in the tension zone for all twelve entries.
        for (int i = 0; i < 12; i++)
        {
            useEtInTension[i] = true;
        }

    }

    public void setName(String n)
    {
        // setName always notifies listeners with the new name and marks the unit modified, even if
        // the name is unchanged.
        name = n;
        fireNameChanged();
    }

    /**
     * Parses value with the current decimal separator mode and returns the table's error code.
     * Listeners are notified and the unit is marked modified whether or not parsing succeeded. The
     * other single-table setters below follow the same steps.
     */
    public int setCanopyStorage(String value)
    {
        int err;
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        err = canopyStorage.setValue(value, separator);
        fireChanged();
        return err;
    }

    public int setSurfaceStorage(String value)
    {
        int err;
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        err = surfaceStorage.setValue(value, separator);
        fireChanged();
        return err;
    }

    public int setSoilStorage(String value)
    {
        int err;
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        err = soilStorage.setValue(value, separator);
        fireChanged();
        return err;
    }

    public int setInfiltrationRate(String value)
    {
        int err;
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        err = infiltrationRate.setValue(value, separator);
        fireChanged();
        return err;
    }

    public int setTensionStorage(String value)
    {
        int err;
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        err = tensionStorage.setValue(value, separator);
        fireChanged();
        return err;
    }

    public int setPercolationRate(String value)
    {
        int err;
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        err = percolationRate.setValue(value, separator);
        fireChanged();
        return err;
    }

    /**
     * Creates layers up to layerIndex if needed, then parses value into that layer's storage
     * capacity. When layerIndex is below 1, ensureLayer gives null, so this returns -1 without
     * notifying; otherwise it returns the table's error code.
     */
    public int setGroundwaterStorage(int layerIndex, String value)
    {
        int err = -1;
        GroundwaterLayer gl;
        gl = ensureLayer(layerIndex);
        if (gl != null)
        {
            int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
            err = gl.storageCapacity.setValue(value, separator);

            fireChanged();

        }
        return err;
    }

    /**
     * Same steps as setGroundwaterStorage, writing the layer's maximum percolation rate.
     */
    public int setGroundwaterPercolation(int layerIndex, String value)
    {
        int err = -1;
        GroundwaterLayer gl;
        gl = ensureLayer(layerIndex);
        if (gl != null)
        {
            int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
            err = gl.percolationRate.setValue(value, separator);

            fireChanged();

        }
        return err;
    }

    /**
     * Same steps as setGroundwaterStorage, writing the layer's storage coefficient.
     */
    public int setGroundwaterCoefficient(int layerIndex, String value)
    {
        int err = -1;
        GroundwaterLayer gl;
        gl = ensureLayer(layerIndex);
        if (gl != null)
        {
            int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
            err = gl.storageCoefficient.setValue(value, separator);

            fireChanged();

        }
        return err;
    }

    /**
     * Sets each of the first count flags, capped at twelve, to true only when it equals Yes
     * ignoring case. So Yes, YES and yes give true, while No or any other text gives false.
     * Entries past count keep their current values, and the result is always 0.
     */
    public int setUseEtFlags(String[] flags, int count)
    {
        for (int i = 0; i < count && i < 12; i++)
        {
            if (flags[i].compareToIgnoreCase("Yes") == 0)
                useEtInTension[i] = true;
            else
                useEtInTension[i] = false;
        }

        return 0;
    }

    /**
     * Sets the flag without notifying listeners.
     */
    public void setModified(boolean m)
    {
        modified = m;
    }

    /**
     * Pushes the precision to every table of the unit, including each existing groundwater layer's
     * four tables. It then fires a change, so the unit ends up marked modified.
     */
    public void setPrecision(int pr)
    {
        precision = pr;
        interceptionStorage.setPrecision(pr);
        depressionStorage.setPrecision(pr);
        detentionStorage.setPrecision(pr);
        canopyStorage.setPrecision(pr);
        surfaceStorage.setPrecision(pr);
        soilStorage.setPrecision(pr);
        infiltrationRate.setPrecision(pr);
        tensionStorage.setPrecision(pr);
        percolationRate.setPrecision(pr);
        if (groundwaterLayers != null)
        {
            int count = groundwaterLayers.size();
            for (int i = 0; i < count; i++)
            {
                GroundwaterLayer layer = groundwaterLayers.get(i);
                layer.initialStorage.setPrecision(pr);
                layer.storageCapacity.setPrecision(pr);
                layer.percolationRate.setPrecision(pr);
                layer.storageCoefficient.setPrecision(pr);

            }
        }

        fireChanged();
    }

    public String getName()
    {
        return name;
    }

    public ConfigurableTable getCanopyStorage()
    {
        return canopyStorage;
    }

    public ConfigurableTable getSurfaceStorage()
    {
        return surfaceStorage;
    }

    public ConfigurableTable getSoilStorage()
    {
        return soilStorage;
    }

    public ConfigurableTable getInfiltrationRate()
    {
        return infiltrationRate;
    }

    public ConfigurableTable getTensionStorage()
    {
        return tensionStorage;
    }

    public ConfigurableTable getPercolationRate()
    {
        return percolationRate;
    }

    /**
     * Number of layers created so far. Layers are only appended in order, so this is also the
     * highest layer number.
     */
    public int getLayerCount()
    {
        if (groundwaterLayers != null)
        {
            return groundwaterLayers.size();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Scans the layers for the one whose index equals the 1-based number. An unknown number, or
     * having no layers at all, yields the shared defaultParameter.
     */
    public ConfigurableTable getGroundwaterStorage(int index)
    {
        if (groundwaterLayers != null)
        {
            int count = groundwaterLayers.size();
            for (int i = 0; i < count; i++)
            {
                GroundwaterLayer layer = groundwaterLayers.get(i);
                if (layer.index == index)
                {
                    return layer.storageCapacity;
                }
            }

        }

        return defaultParameter;
    }

    /**
     * Same lookup as getGroundwaterStorage, returning the layer's percolation table.
     */
    public ConfigurableTable getGroundwaterPercolation(int index)
    {
        if (groundwaterLayers != null)
        {
            int count = groundwaterLayers.size();
            for (int i = 0; i < count; i++)
            {
                GroundwaterLayer layer = groundwaterLayers.get(i);
                if (layer.index == index)
                {
                    return layer.percolationRate;
                }
            }

        }

        return defaultParameter;
    }

    /**
     * Same lookup as getGroundwaterStorage, returning the layer's storage coefficient table.
     */
    public ConfigurableTable getGroundwaterCoefficient(int index)
    {
        if (groundwaterLayers != null)
        {
            int count = groundwaterLayers.size();
            for (int i = 0; i < count; i++)
            {
                GroundwaterLayer layer = groundwaterLayers.get(i);
                if (layer.index == index)
                {
                    return layer.storageCoefficient;
                }
            }

        }

        return defaultParameter;
    }

    // The same tables in the form the soil moisture account reads them.
    public ConfigurableTable getCanopyMaximumStorage()
    {
        return getCanopyStorage();
    }

    public ConfigurableTable getSurfaceMaximumStorage()
    {
        return getSurfaceStorage();
    }

    public ConfigurableTable getSoilInfiltrationRate()
    {
        return getInfiltrationRate();
    }

    public ConfigurableTable getSoilStorageCapacity()
    {
        return getSoilStorage();
    }

    public ConfigurableTable getSoilTensionCapacity()
    {
        return getTensionStorage();
    }

    public ConfigurableTable getSoilPercRate()
    {
        return getPercolationRate();
    }

    public ConfigurableTable getGwStorageCapacity(int index)
    {
        return getGroundwaterStorage(index);
    }

    public ConfigurableTable getGwPercRate(int index)
    {
        return getGroundwaterPercolation(index);
    }

    public ConfigurableTable getGwRouteCoeff(int index)
    {
        return getGroundwaterCoefficient(index);
    }

    public boolean isModified()
    {
        return modified;
    }

    /**
     * Writes the unit as the label lines that load reads back. The order is the name line, the six
     * soil tables, each groundwater layer, then twelve ET lines and End:. Each table is written in
     * its string form.
     */
    public void write(java.io.PrintWriter w)
    {
        w.println();
        w.println("Soil Moisture Unit: " + name);

        w.println("     Canopy Storage Capacity: " + canopyStorage);
        w.println("     Surface Storage Capacity: " + surfaceStorage);
        w.println("     Soil Storage Capacity: " + soilStorage);
        w.println("     Soil Tension Storage Capacity: " + tensionStorage);

        w.println("     Soil Maximum Infiltration Rate: " + infiltrationRate);
        w.println("     Soil Maximum Percolation Rate: " + percolationRate);

        // k counts from 1 to match the 1-based index that ensureLayer gives each layer; with three
        // layers the loop writes layers 1, 2 and 3.
        int count = getLayerCount();
        int k = 0;
        for (int i = 0; i < count; i++)
        {
            k++;
            w.println("     Groundwater Layer: " + k);
            w.println("     Groundwater Storage Capacity: "
                + getGroundwaterStorage(k).toString());
            w.println("     Groundwater Maximum Percolation Rate: "
                + getGroundwaterPercolation(k).toString());
            w.println("     Groundwater Storage Coefficient: "
                + getGroundwaterCoefficient(k).toString());

        }

        // All twelve flags are always written, so a reloaded unit gets a full set.
        for (int i = 0; i < 12; i++)
        {
            w.write("     Use ET in Tension Zone: ");
            if (useEtInTension[i])
                w.println("Yes");
            else
                w.println("No");

        }

        // write rather than println leaves End: without a line break; the next unit's output
        // starts with its own blank line.
        w.write("End:");

    }

    /**
     * Applies every unprocessed line whose key it knows, comparing keys case-insensitively, and
     * marks that line processed; unknown keys are left for other readers. Groundwater values go to
     * the layer named by the most recent Groundwater Layer line. A groundwater value that comes
     * before any such line targets layer 0 and is dropped. ET flags are gathered first and applied
     * once at the end.
     */
    public void load(List<ParsedLine> lines)
    {

        String[] flags = new String[12];
        int flagCount = 0;
        // Current layer number, 0 until a Groundwater Layer line is read.
        int layer = 0;

        int count = lines.size();
        for (int i = 0; i < count; i++)
        {
            ParsedLine line = lines.get(i);
            if ((line.processed))
                continue; // already processed
            if (line.key.compareToIgnoreCase("canopystoragecapacity") == 0)
            {
                setCanopyStorage(line.value);
                line.processed = true;
            }

            else if (line.key.compareToIgnoreCase("surfacestoragecapacity") == 0)
            {
                setSurfaceStorage(line.value);
                line.processed = true;

            }

            else if (line.key.compareToIgnoreCase("soilstoragecapacity") == 0)
            {
                setSoilStorage(line.value);
                line.processed = true;

            }

            else if (line.key.compareToIgnoreCase("soilmaximuminfiltrationrate") == 0)
            {
                setInfiltrationRate(line.value);
                line.processed = true;

            }

            else if (line.key.compareToIgnoreCase("soiltensionstoragecapacity") == 0)
            {
                setTensionStorage(line.value);
                line.processed = true;

            }

            else if (line.key.compareToIgnoreCase("soilmaximumpercolationrate") == 0)
            {
                setPercolationRate(line.value);
                line.processed = true;

            }

            else if (line.key.compareToIgnoreCase("groundwaterlayer") == 0)
            {
                // A non-numeric layer number reports an error and returns at once. Later lines
                // stay unprocessed, and any ET flags gathered so far are not applied.
                int m = -1;
                try
                {
                    m = Integer.parseInt(line.value);
                }
                catch (NumberFormatException numberFormatException) {
                    logger.log(Level.WARNING, numberFormatException, numberFormatException::getMessage);
                    ErrorProcessor.notifyError(
                            "Error reading groundwater layer " + line.value, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    return;
                }
                // Only positive numbers create layers. An m of 0 or less is still stored, so the
                // groundwater values that follow it are ignored.
                if (m > 0)
                    ensureLayer(m);
                layer = m;

                line.processed = true;

            }

            else if (line.key.compareToIgnoreCase("groundwaterstoragecapacity") == 0)
            {
                setGroundwaterStorage(layer, line.value);
                line.processed = true;

            }

            else if (line.key.compareToIgnoreCase("groundwatermaximumpercolationrate") == 0)
            {
                setGroundwaterPercolation(layer, line.value);
                line.processed = true;

            }

            else if (line.key.compareToIgnoreCase("groundwaterstoragecoefficient") == 0)
            {
                setGroundwaterCoefficient(layer, line.value);
                line.processed = true;

            }

            else if (line.key.compareToIgnoreCase("useetintensionzone") == 0)
            {
                // Flags beyond the twelfth are warned about, marked processed and discarded.
                if (flagCount < 12)
                {
                    flags[flagCount] = line.value;
                    flagCount++;

                }
                else
                {
                    ErrorProcessor.notifyError(" More than 12 entries for Use ET in Tension Zone", ErrorLevel.WARNING,
                ErrorDestination.DISPLAYLIST);
                }
                line.processed = true;

            }

            else if (line.key.compareToIgnoreCase("end") == 0)
            {
                line.processed = true;

            }

        }

        // Without any ET lines the existing flags stay as they were, which for a new unit means
        // all true.
        if (flagCount > 0)
        {
            setUseEtFlags(flags, flagCount);
        }

    }

    /**
     * The list does not filter duplicates, so a listener added twice is called twice per event.
     */
    public void addListener(BasinHandlerBaseParent l)
    {
        listeners.add(l);
    }

    public void removeListener(BasinHandlerBaseParent l)
    {
        listeners.remove(l);
    }

    /**
     * Iterates a copy of the listener list so a callback can detach itself, which removes it from
     * listeners, without disturbing the loop.
     */
    public void fireNameChanged()
    {
        modified = true;
        List<BasinHandlerBaseParent> v = new Vector<BasinHandlerBaseParent>();
        v.addAll(listeners);
        for (BasinHandlerBaseParent l : v)
        {
            l.onNameChanged(name);

        }
    }

    /**
     * Uses the same copy-then-notify pattern as fireNameChanged; it runs after each setter and
     * after each precision change.
     */
    public void fireChanged()
    {
        modified = true;
        List<BasinHandlerBaseParent> v = new Vector<BasinHandlerBaseParent>();
        v.addAll(listeners);
        for (BasinHandlerBaseParent l : v)
        {
            l.onChanged();
        }
    }

    /**
     * Returns the layer with 1-based number n, first appending new layers until the list has
     * length n; n below 1 yields null. Example: with one layer, ensureLayer(3) appends two layers
     * with index 2 and 3 and returns the third, and ensureLayer(1) then returns the existing first
     * layer.
     */
    protected GroundwaterLayer ensureLayer(int n)
    {
        if (groundwaterLayers == null)
        {
            groundwaterLayers = new Vector<GroundwaterLayer>();
        }

        if (groundwaterLayers != null)
        {
            if (n < 1)
            {
                return null;
            }
            if ((n - 1) < groundwaterLayers.size())
            {
                return groundwaterLayers.elementAt(n - 1);
            }
            while (groundwaterLayers.size() < n)
            {
                GroundwaterLayer layer = new GroundwaterLayer(this, precision);
                if (layer != null)
                {
                    groundwaterLayers.add(layer);
                    // index equals the new size, which makes it the layer's 1-based position.
                    layer.index = groundwaterLayers.size();

                }
            }
            return groundwaterLayers.elementAt(n - 1);
        }

        return null;

    }
}
