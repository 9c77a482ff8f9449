package hms.model.basin.hydraulics;

/**
 * A shape - chart number adapter for the UI mapping of supported chart types by shape
 *
 */
@SuppressWarnings({ "static-access", "unused" })
class ShapeChartSet {
    OblaviaShape shape;
    // Each number here should appear in the registry's charts table, otherwise its label comes
    // back null.
    int[] chartNumbers; // supported chart numbers for this shape
    final OblaviaChartRegistry owner;

    ShapeChartSet( OblaviaChartRegistry owner, OblaviaShape shape, int[] chartNumbers ) {
        this.owner = owner;
        this.shape = shape;
        this.chartNumbers = chartNumbers;
    }
}
