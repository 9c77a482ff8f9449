/*
 * A fixed inclusive range from start to end, which CellDataWriter uses when an entry registers
 * more than one index.
 */
package hms.map.layer.tile;

class SpanIndexRange extends AbstractIndexRange {

    private final Integer start;
    private final Integer end;

    SpanIndexRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public int getStart() {
        return start;
    }

    @Override
    public int getEnd() {
        return end;
    }
}
