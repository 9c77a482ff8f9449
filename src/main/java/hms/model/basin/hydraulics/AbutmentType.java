package hms.model.basin.hydraulics;

/**
 Defines Concrete/Earth abutment types
 *
 */
public class AbutmentType {
    /**
     * Types compare by this ordinal, not by identity, so a new instance with an existing ordinal
     * equals the matching constant.
     */
    private int ordinal;

    /**
     * Constants take ordinals in declaration order: UNSPECIFIED 0, EARTH 1, CONCRETE 2.
     */
    private static int nextValue=0;
    public static final AbutmentType UNSPECIFIED=new AbutmentType(nextValue++);
    public static final AbutmentType EARTH=new AbutmentType(nextValue++);
    public static final AbutmentType CONCRETE=new AbutmentType(nextValue++);
    /** The abutment coefficient tables B and C of the ogee spillway are those of ordinals 1 and 2. */
    public static final AbutmentType TYPE_B=EARTH;
    public static final AbutmentType TYPE_C=CONCRETE;


    /// \brief Initializing constructor
    public AbutmentType(int t) {
        ordinal = t;

    }

    /// \brief Equality operator
    @Override
    public boolean equals(Object o)
    {
        if (o == null)
            return false;
        try {
            AbutmentType at=(AbutmentType) o;
            if (ordinal == at.ordinal)
                return true;
            return false;
        } catch (ClassCastException exc) {
            // A non-AbutmentType falls back to identity comparison, which is always false here.
            return super.equals(o);
        }
    }

    @Override
    public int hashCode()
    {
        return ordinal;
    }

    @Override
    public String toString()
    {
        String rval;
        if (AbutmentType.CONCRETE.equals(this))
            rval=new String("Concrete Abutment");
        else if (AbutmentType.EARTH.equals(this))
            rval=new String("Earth Abutment");
        else
            rval=new String("Unspecified");
        return rval;
    }

    /**
     * Map a label to a type
     * @param s
     * @return The abutment type represented by this string.
     */
    public static AbutmentType fromLabel(String s) {
        // Labels match the toString text ignoring case, such as "earth abutment"; anything else,
        // including "Unspecified", maps to UNSPECIFIED. A null label throws.
        if (s.compareToIgnoreCase(AbutmentType.EARTH.toString())==0)
            return AbutmentType.EARTH;
        else if (s.compareToIgnoreCase(AbutmentType.CONCRETE.toString())==0)
            return AbutmentType.CONCRETE;
        return AbutmentType.UNSPECIFIED;
    }
}
