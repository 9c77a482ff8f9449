/*
 * Holds the four tables of one groundwater layer, each built with the display precision it is
 * given. index is the layer's 1-based number, which BasinHandlerParent.ensureLayer assigns, and
 * owner is the unit that created the layer.
 */
package hms.model.basin;

import hms.ConfigurableTable;
import hms.UnitType;

public class GroundwaterLayer
{
    public int index;

    public ConfigurableTable initialStorage;
    public ConfigurableTable storageCapacity;
    public ConfigurableTable percolationRate;
    public ConfigurableTable storageCoefficient;

    final BasinHandlerParent owner;

    public GroundwaterLayer(BasinHandlerParent parent, int displayPrecision)
    {
        owner = parent;
        initialStorage = new ConfigurableTable(UnitType.STORAGE, displayPrecision);
        storageCapacity = new ConfigurableTable(UnitType.STORAGE, displayPrecision);
        percolationRate = new ConfigurableTable(UnitType.PERCOLATION_RATE, displayPrecision);
        storageCoefficient = new ConfigurableTable(UnitType.STORAGE_COEFFICIENT, displayPrecision);
    }
}
