/*
 * An inclusive run of integer indices that can be ordered against other runs.
 */
package hms.map.layer.tile;

interface IndexRange extends Comparable<IndexRange> {

    public abstract int getStart();

    public abstract int getEnd();

    public abstract int getCount();
    
}
