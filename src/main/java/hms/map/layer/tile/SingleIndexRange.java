/*
 * A range of one index whose start equals its end; the index stays mutable so CellDataWriter can
 * reuse one instance as a search key.
 */
package hms.map.layer.tile;

class SingleIndexRange extends AbstractIndexRange {

    Integer index;

    SingleIndexRange(Integer idx) {
        this.index = idx;
    }

    @Override
    public int getStart() {
        return index;
    }

    @Override
    public int getEnd() {
        return this.getStart();
    }
}
