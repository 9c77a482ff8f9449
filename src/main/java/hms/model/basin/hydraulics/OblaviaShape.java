/*
 * A closed set of shape constants, each holding an index and a display label, with lookup by
 * label. The chart registry keys its shape sets on these constants. Equality and hashing use the
 * index alone, so hash sets and equals checks treat equal indices as the same shape.
 */
package hms.model.basin.hydraulics;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The shape types of a oblavia
 */
@SuppressWarnings( "static-access" )
public class OblaviaShape {
    /**
     * Declared before the constants because static initializers run in textual order and each
     * constructor registers itself in this set. If this line moved below them, the first
     * constructor would throw NullPointerException.
     */
    private static Set<OblaviaShape> INSTANCES = new HashSet<OblaviaShape>();

    private int index;

    private String label;

    public static final OblaviaShape UNKNOWN = new OblaviaShape(0, "Unknown");
    public static final OblaviaShape CIRCULAR = new OblaviaShape(1, "Circular");
    public static final OblaviaShape BOX = new OblaviaShape(2, "Box");
    public static final OblaviaShape PIPE_ARCH = new OblaviaShape(3, "Pipe Arch");
    public static final OblaviaShape ELLIPTICAL = new OblaviaShape(4, "Elliptical");
    public static final OblaviaShape ARCH = new OblaviaShape(5, "Arch");
    public static final OblaviaShape SEMI_CIRCULAR = new OblaviaShape(6, "Semi-Circular");
    public static final OblaviaShape LOW_PROFILE_ARCH = new OblaviaShape(7, "Low-Profile Arch");
    public static final OblaviaShape HIGH_PROFILE_ARCH = new OblaviaShape(8, "High-Profile Arch");
    public static final OblaviaShape CON_SPAN = new OblaviaShape(9, "Con-Span");

    private OblaviaShape(int id, String label) {
        this.index = id;
        this.label = label;
        INSTANCES.add(this);
    }

    @Override
    public boolean equals (Object obj) {
        // Two instances with the same index are equal whatever their labels. An argument of
        // another type falls back to identity and is never equal.
        if (obj == null) return false;
        try {
            OblaviaShape obj2 = (OblaviaShape) obj;
            /* Equality test involves only the index, not the label string. */
            if (this.index != obj2.index) return false;
        }
        catch (ClassCastException ex) {
            /* obj is not a OblaviaShape. */
            return super.equals (obj);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.index;
    }

    public int getIndex() {
        return this.index;
    }
    /**
     * Excludes UNKNOWN, so lists built from this never offer the fallback shape. The returned list
     * is immutable.
     */
    public static List<OblaviaShape> values() {
        return List.of (CIRCULAR, BOX, PIPE_ARCH, ELLIPTICAL, ARCH, SEMI_CIRCULAR, LOW_PROFILE_ARCH, HIGH_PROFILE_ARCH, CON_SPAN);
    }
    public static List<OblaviaShape> getAll() {
        return values();
    }
    @Override
    public String toString() {
        return this.label;
    }

    /**
     * Matching ignores case but not spacing or hyphens: "pipe arch" gives PIPE_ARCH, while
     * "PipeArch" gives UNKNOWN. A null label throws NullPointerException.
     */
    public static OblaviaShape fromLabel(String l) {
        for (OblaviaShape cs : INSTANCES) {
            if (l.equalsIgnoreCase(cs.label))
                return cs;
        }
        return OblaviaShape.UNKNOWN;
    }
}
