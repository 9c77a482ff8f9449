package hms.model.basin.surface;

import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.Subbasin;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The dynamic surface of a gridded subbasin: the surface storage and infiltration limit of the
 * dynamic surface, with the storage capacity named by a storage capacity grid.
 */
public class GriddedDynamicSurface extends SubbasinElement {

    /**
     * Initial storage is a percent of the capacity, from 0 to 100 with two decimals.
     */
    private static final ModelParameter initialStoragePercentParam =
        new ModelParameter(SurfaceParameterUsdg.INITIAL_STORAGE,
                new ParameterValue(0D, 100D, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));

    /**
     * These are the templates searched by createParam.
     */
    private static final List<Parameter<?>> PARAMETERS = new ArrayList<>();
    static {
        PARAMETERS.add(initialStoragePercentParam);
    }

    /** Name of the storage capacity grid; empty when none is chosen. */
    private String capacityGridName;
    private CropGrid capacityGrid;
    private SurfaceChangeListener capacityGridListener;

    public GriddedDynamicSurface(Subbasin subbasin) {
        super(subbasin);
        capacityGridName = "";
    }

    public GriddedDynamicSurface(GriddedDynamicSurface original, Subbasin subbasin) {
        super(original, subbasin);
        capacityGridName = "";
        attachCapacityGrid(original.capacityGridName);
    }

    /**
     * Matches the type name ignoring case and builds a copy for the given surface number. Unknown
     * names throw.
     */
    public static Parameter<?> createParam(String typeName, int number) {
        for (Parameter<?> parameter : PARAMETERS) {
            if (parameter.getTypeName().equalsIgnoreCase(typeName)
                && parameter instanceof ModelParameter) {
                return new ModelParameter((ModelParameter) parameter, number);
            }
        }
        throw new IllegalArgumentException(typeName + " is not a valid GriddedDynamicSurface parameter");
    }

    @Override
    public SurfaceMethod getMethod() {
        return SurfaceMethod.GRIDDED_DYNAMIC;
    }

    public InfiltrationType getInfiltrationLimit() {
        return getInfiltrationMethod().getInfiltrationType();
    }

    /**
     * Chooses the infiltration limit method; the current type keeps its settings.
     */
    public void setLimiter(InfiltrationType type) {
        setInfiltrationLimitType(type);
    }

    /**
     * A new limit method is announced to the surface parameter listeners as well.
     */
    @Override
    public void setInfiltrationLimitType(InfiltrationType type) {
        InfiltrationType previous = getInfiltrationLimit();
        super.setInfiltrationLimitType(type);
        if (previous.equals(type)) return;
        copyListeners().stream()
            .filter(SurfaceParameterListener.class::isInstance)
            .map(SurfaceParameterListener.class::cast)
            .forEach(SurfaceParameterListener::onChange);
    }

    /** A copy of the initial storage percent. */
    public ParameterValue getSurface() {
        return getInitialStorageParameter();
    }

    /** Sets the initial storage percent from text; 0, or a negative code for bad text. */
    public int setCapacityGrid(String initialStorageText) {
        int result = setInitialStorageValue(initialStorageText);
        ParameterValue value = getInitialStorageParameter();
        copyListeners().stream()
            .filter(SurfaceParameterListener.class::isInstance)
            .map(SurfaceParameterListener.class::cast)
            .forEach(l -> l.onValueChanged(value));
        return result;
    }

    public String getCapacityGridName() {
        return capacityGridName;
    }

    public String getMaximumStorageGrid() {
        return getCapacityGridName();
    }

    /**
     * Names the storage capacity grid. An equal name returns early and fires nothing; a null name
     * is stored as empty.
     */
    public void setCapacityGridName(String name) {
        String value = name == null ? "" : name;
        if (value.equals(capacityGridName)) return;
        attachCapacityGrid(value);
        notifyListeners();
        copyListeners().stream()
            .filter(SurfaceParameterListener.class::isInstance)
            .map(SurfaceParameterListener.class::cast)
            .forEach(l -> l.onNameChanged(value));
    }

    /**
     * Looks the grid up among the project's storage capacity grids and follows its changes.
     */
    private void attachCapacityGrid(String name) {
        if (capacityGridListener != null) {
            capacityGridListener.detach();
            capacityGridListener = null;
        }
        capacityGridName = name == null ? "" : name;
        capacityGrid = capacityGridName.isEmpty() ? null
            : ProjectDataRegistry.getGridData().get(capacityGridName, DataType.STORAGE_CAPACITY);
        if (capacityGrid != null) {
            capacityGridListener = new SurfaceChangeListener(this, capacityGrid);
        }
    }

    /**
     * Reads the capacity grid name; the other records are the dynamic surface's.
     */
    @Override
    public void readRecords(List<ParsedLine> lines) {
        for (ParsedLine line : lines) {
            if (line.used) continue;
            if (line.key.equalsIgnoreCase("Storage Capacity Grid")
                    || line.key.equalsIgnoreCase("StorageCapacityGrid")
                    || line.key.equalsIgnoreCase("Maximum Storage Grid")) {
                attachCapacityGrid(line.value);
                line.used = true;
            } else if (line.key.equalsIgnoreCase("EndSurface")) {
                break;
            }
        }
        super.readRecords(lines);
    }

    @Override
    public synchronized void printSummary(PrintWriter writer) {
        super.printSummary(writer);
        if (!capacityGridName.isBlank()) {
            writer.println("     Storage Capacity Grid: " + capacityGridName);
        }
    }

    /**
     * Copies the surface settings and the capacity grid of another gridded dynamic surface.
     */
    @Override
    public void copyFrom(ComponentSource source) {
        super.copyFrom(source);
        if (source instanceof GriddedDynamicSurface other) {
            setCapacityGridName(other.getCapacityGridName());
        }
    }
}
