package hms.model.basin.hydraulics;

/**
 * An adapter class between the UI labels and a chart number
 *
 */
class ChartEntry {
    int chartNumber;
    String label;
    /**
     * The scale numbers stored here must each have a ScaleEntry with the same chart number.
     */
    int[] scaleNumbers; // supported scale numbers for this chart
    /**
     * Holds the registry whose tables contain this entry.
     */
    final OblaviaChartRegistry owner;

    ChartEntry( OblaviaChartRegistry owner, int chartNum, int[] scaleNums, String label ) {
        this.owner = owner;
        this.chartNumber = chartNum;
        this.label = label;
        this.scaleNumbers = scaleNums;
    }
}
