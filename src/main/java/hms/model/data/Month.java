/*
 * Lists the twelve months of the year. Each month carries its 1-based number, the English name
 * that toString returns, and message keys for its localized long and short names. fromNumber and
 * fromName scan values() in order and throw IllegalArgumentException when no month matches.
 */
package hms.model.data;

import hms.Messages;

/**
 * Months of the year, numbered from 1 for January.
 *
 */
public enum Month {
    JAN(1, "January", "Month_January", "Month_Jan"), 
    FEB(2, "February", "Month_February", "Month_Feb"), 
    MAR(3, "March", "Month_March", "Month_Mar"), 
    APR(4, "April", "Month_April", "Month_Apr"), 
    MAY(5, "May", "Month_May", "Month_May"), 
    JUN(6, "June", "Month_June", "Month_Jun"), 
    JUL(7, "July", "Month_July", "Month_Jul"), 
    AUG(8, "August", "Month_August", "Month_Aug"), 
    SEP(9, "September", "Month_September", "Month_Sep"), 
    OCT(10, "October", "Month_October", "Month_Oct"), 
    NOV(11, "November", "Month_November", "Month_Nov"), 
    DEC(12, "December", "Month_December", "Month_Dec");

    private int _number;
    private String _internalName;
    private String _longNameKey;
    private String _shortNameKey;

    private Month(int number, String internalName, String longNameKey, String shortNameKey) {
        _number = number;
        _internalName = internalName;
        _longNameKey = longNameKey;
        _shortNameKey = shortNameKey;
    }
    

    /** 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return _internalName;
    }
    
    /**
     * 
     * @return the localized long month name
     */
    public String getLocalizedName() {
        // The long-name key, such as "Month_March" for MAR, is resolved through Messages, so the
        // text follows the active message bundle.
        return Messages.getText(_longNameKey);
    }
    
    /**
     * Month number, 1 for January.
     */
    public int getNumber() {
        return _number;
    }
    
    /**
     * Zero-based month index.
     */
    public int getIndex() {
        // Converts to a zero-based index for arrays, so JAN gives 0 and DEC gives 11.
        return _number - 1;
    }

    /**
     * 
     * @param number
     * @return
     */
    public static Month fromNumber(int number) {
        for (Month month : Month.values()) {
            if (month.getNumber() == number) {
                return month;
            }
        }
        // Numbers outside 1 to 12, such as 0 or 13, reach this throw.
        throw new IllegalArgumentException("month number = " + number);
    }
    /**
     * Get a Month instance from the internal name.
     * @param name
     * @return
     */
    public static Month fromName(String name) {
        for (Month month : Month.values()) {
            // Matches only the full internal name, ignoring case: "march" gives MAR, but "Mar"
            // matches nothing and throws. A null name also matches no month.
            if (month.toString().equalsIgnoreCase(name)) {
                return month;
            }
        }
        throw new IllegalArgumentException("month name = " + name);
    }
}
