package hms.model.ensemble;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hms.model.data.summary.StatisticType;

/**
 * Holds the values of one summary statistic in a growable HecDoubleArray, together with a label
 * that starts empty. Values are written through setValue using 1-based positions.
 */
class SeriesBuffer {

    private final StatisticType source;
    private final HecDoubleArray values;
    private String label;

    SeriesBuffer(StatisticType source) {
        this.source = source;
        values = new HecDoubleArray();
        this.label = "";
    }

    final StatisticType getSource() {
        return source;
    }

    final HecDoubleArray getValues() {
        return values;
    }

    final String getLabel() {
        return label;
    }

    /**
     * position is 1-based and must be at least 1. The array grows to position plus 100 whenever it
     * is too short. For example, writing position 1 into an empty array resizes it to 101 and sets
     * index 0.
     */
    final void setValue(int position, HecDouble value) {
        if (values.numberElements() < position)
            values.resize(position + 100);
        values.set(position - 1, value);
    }

    private void resizeValues(int arraySize) {
        values.setSize(arraySize);
    }

    private void setLabel(String label) {
        this.label = label;
    }

}
