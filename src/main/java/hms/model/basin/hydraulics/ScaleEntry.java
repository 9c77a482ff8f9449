package hms.model.basin.hydraulics;

/**
 * A scale entry adapter instance to help map the chart number and scale number to a UI label
 *
 */
class ScaleEntry {
    int chartNumber;
    int scaleNumber;
    String label;
    final OblaviaChartRegistry owner;

    /**
     *
     * @param owner = parent
     * @param chartNum = chart number
     * @param scaleNum = scale number
     * @param label = the string label shown at the UI
     */
    ScaleEntry( OblaviaChartRegistry owner, int chartNum, int scaleNum, String label ) {
        this.owner = owner;
        this.chartNumber = chartNum;
        this.scaleNumber = scaleNum;
        this.label = label;
        String key = Integer.toString(chartNumber) + ":" + Integer.toString(scaleNumber);
        // Registers itself in the owner's map during construction, so the owner's scaleLabels must
        // already exist when this runs.
        owner.scaleLabels.put(key, label);
    }
}
