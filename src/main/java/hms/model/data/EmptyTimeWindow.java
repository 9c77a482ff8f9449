/*
 * A time window with no series whose average is always NaN; createEmpty returns it.
 */
package hms.model.data;

class EmptyTimeWindow extends TimeWindow {

    EmptyTimeWindow(TimeWindowBuilder builder) {
        super(builder);
    }

    @Override
    public float averageValues(int[] points) {
        return Float.NaN;
    }
}
