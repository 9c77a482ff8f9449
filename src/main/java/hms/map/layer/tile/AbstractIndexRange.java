/*
 * Orders index ranges by their start only and counts them inclusively, so a range from 3 to 5 has
 * count 3.
 */
package hms.map.layer.tile;

abstract class AbstractIndexRange implements IndexRange {
    
    public int compareStart(IndexRange other) {
        return Integer.compare(this.getStart(), other.getStart());
    }
    
    @Override
    public int getCount() {
        return this.getEnd() - this.getStart() + 1;
    }

    @Override
    public int compareTo(IndexRange o) {
        return this.compareStart(o);
    }
}
