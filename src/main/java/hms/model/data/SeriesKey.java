/*
 * Identifies a series by a name and a GageType. Names are matched through the shared DataUtil
 * collator, both in equals and in ordering. compareTo looks at names only, so two keys with equal
 * names but different types compare as 0 yet are not equal. The copy constructor takes both
 * references from the other key.
 */
package hms.model.data;

import hms.model.data.gage.GageType;

public class SeriesKey implements Comparable {
    private String name;
    private GageType pathType;

    public SeriesKey(String inName, GageType inType) {
        this.name = inName;
        this.pathType = inType;
    }

    public SeriesKey(SeriesKey inOther) {
        this.name = inOther.getName();
        this.pathType = inOther.getPathType();
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GageType getPathType() {
        return this.pathType;
    }

    /**
     * Any argument that is not a SeriesKey gives false through the caught ClassCastException.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            SeriesKey otherObj = (SeriesKey)obj;
            if (!DataUtil.getCollator().equals(this.name, otherObj.getName())) {
                return false;
            } else {
                return this.pathType.equals(otherObj.getPathType());
            }
        } catch (ClassCastException e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Names are compared through the collator, so only pathType contributes to the hash.
        return this.pathType == null ? 0 : this.pathType.hashCode();
    }

    public int compareName(SeriesKey otherObj) {
        String ts1 = this.getName();
        String ts2 = otherObj.getName();
        return DataUtil.getCollator().compare(ts1, ts2);
    }

    @Override
    public int compareTo(Object obj) {
        SeriesKey otherObj = (SeriesKey)obj;
        return this.compareName(otherObj);
    }
}
