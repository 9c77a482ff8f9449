package hms.model.data;

/**
 * Pairs an input with its distance, used to sort inputs by distance.
 */
class DistanceEntry {
    /**
     * Distance from this object's location to the input, used only as a sort key.
     */
    double distance;
    DataSeriesModel data;
}
