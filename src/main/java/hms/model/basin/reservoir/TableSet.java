/*
 * Package-private holder for a reservoir's elevation, storage, outflow and area arrays with their
 * bounds and elevation step; it holds no logic.
 */
package hms.model.basin.reservoir;

import hms.model.basin.sediment.ValueArray;

class TableSet {
    ValueArray elevationAreaTable;
    ValueArray elevationStorageTable;
    ValueArray storageOutflowTable;
    double minimumElevation;
    double maximumElevation;
    double minimumStorage;
    double maximumStorage;
    ValueArray outflowTable;
    ValueArray areaTable;
    double elevationStep;
}
