package hms.model.met.gridded;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.data.DataStore;
import hms.model.data.PairedDataType;

/**
 * A gage and area pair.
 *
 */
public class GageArea implements Comparable
{
    private hms.model.data.DataObserver percentTable;
    AreaDependentMethod owner;
    private ParameterValue area;
    PatternProcessor tempDist;
    private String gageName;

    /**
     * Construct an empty GageArea.
     *
     * @param owner AreaDependentMethod that owns this gage area.
     */
    GageArea(AreaDependentMethod owner)
    {
        this.owner = owner;
        int precision = owner.getMetModel().getAreaPrecision();

        // Area is held in large-area units, square kilometres or square miles. The 2 decimal
        // places set here are replaced at once by the model's area precision.
        area = new ParameterValue( 0., 600000., 2, UnitDimension.AREA_LARGE, "KM2", "MI2" );
        area.setPrecision(precision);

        gageName = "";
        tempDist = null;

    }

    /**
     * Construct a GageArea by copying another.
     *
     * @param source GageArea to copy
     * @param owner AreaDependentMethod that owns this gage area.
     */
    GageArea(GageArea source, AreaDependentMethod owner)
    {
        this.owner = owner;
        // The area is copied into a new ParameterValue, so editing one GageArea's area does not
        // change the other.
        area = new ParameterValue(source.getArea());
        gageName = source.getGageName();

        // The pattern processor is not copied. The percent table cache is also left unset, so the
        // copy looks up its table by name on first use.
        tempDist = null;
    }

    /*
     * Release resources used by the GageArea proxy.
     */
    public void release() {
        // tempDist is cleared after release, so a second call does nothing.
        if (tempDist != null) {
            tempDist.release();
            tempDist = null;
        }
    }

    private AreaDependentMethod getOwner() { return owner; }

    /**
     * Determine if this gage would come before another in an area ordering.
     *
     * @param g2 GageArea to compare against
     * @return negative value if this gage has a smaller area, positive if it has a
     * larger area, 0 if both have the same area.
     */
    public int compareArea(GageArea g2)
    {
        // If either area is NaN, both comparisons below are false and the gages compare as equal.
        double area1 = this.getArea().value();
        double area2 = g2.getArea().value();
        if (area1 < area2) {
            return -1;
        } else if (area1 > area2) {
            return 1;
        } else {  // equal areas
            return 0;
        }
    }

    /**
     * Set the visible decimal places in the area value.
     *
     * @param precision Number of digits to show in translations from the area value.
     */
    public synchronized void setPrecision(int precision) {
        area.setPrecision(precision);
    }

    /*
     * Validate this gage/area pair.
     *
     * <p>A message is added when any of these conditions are met:</p>
     * <ul>
     * <li>Area value is undefined.</li>
     * <li>Area value has a nonzero status.</li>
     * <li>Gage name is missing or empty.</li>
     * <li>Percent table cannot be found.</li>
     * <li>Percent table fails its dimension check.</li>
     * </ul>
     *
     * <p>The count from the percent table's own validation is added as well.</p>
     *
     * @param errlog MessageLog to add messages to.
     * @return number of messages added.
     */
    private int validate( MessageLog errlog ) {
        int add = 0;
        String gage = getGageName();
        ParameterValue ar = getArea();

        if( ar.isDefined() == false ) {
            Object[] ss =  { gage };
            errlog.report( 23653, ss,
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            ++add;

        } else if( ar.getStatus() != 0 ) {
            Object[] ss =  { gage };
            errlog.report( 23654, ss,
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            ++add;
        }

        // With no gage name the area text is the message argument. The percent table is not looked
        // up, because the lookup is by name.
        if (gage == null || gage.isEmpty()) {
            Object[] ss =  { ar.toString() };
            errlog.report( 23655, ss,
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            ++add;

        } else {
            hms.model.data.DataObserver tbl = getPercentTable();
            if (tbl == null) {
                Object[] ss =  { gage };
                errlog.report( 23656, ss,
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
                ++add;

            } else {
                int curAdd = 0;
                // The table's own validation count is added to this method's total even though its
                // messages are reported by the table.
                curAdd += tbl.validate();

                if (tbl.isMonotonic(2, 1) == false) {
                    Object[] ss =  { gage };
                    errlog.report( 23657, ss,
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
                    ++curAdd;
                }

                add += curAdd;
            }
        }

        return add;
    }

    /**
     * Retrieves the area of this gage.
     *
     * @return ParameterValue containing the area.
     */
    public synchronized ParameterValue getArea() { return area; }

    /**
     * Replaces the area of this gage.
     *
     * @param drainageArea New area as a HecDouble.
     */
    private synchronized void setAreaValue( HecDouble drainageArea )
    {
        // An unchanged value returns early. Unlike setGageName, a change here fires no
        // notification to the owner.
        if( area.getHecDouble().equals(drainageArea) ) {
            return;
        }
        area.setValue(drainageArea);
    }

    /**
     * Retrieves the gage whose area will be distributed to squares.
     *
     * @return Name of the gage.
     */
    public synchronized String getGageName() { return gageName; }

    /**
     * Replaces the gage whose area will be distributed to squares.
     *
     * <p>Listeners are notified if the gage name changes.</p>
     *
     * @param name New name of the gage.
     */
    private synchronized void setGageName( String name )
    {
        // Names equal under the shared collator count as unchanged, so nothing is reset or fired.
        if (hms.model.data.DataUtil.getCollator().equals(name, gageName)) {
            return;
        }
        gageName = name;
        // the cached table belongs to the previous name
        percentTable = null;

        // The old processor is released before a new one is built, so at most one is held. The
        // cache must already be cleared, or the new processor would get the previous name's table.
        if (tempDist != null) {
            tempDist.release();
            tempDist = null;
        }

        hms.model.data.DataObserver tbl = getPercentTable();
        if (tbl != null) {
            // If no table exists under the new name, tempDist stays null.
            tempDist = new PatternProcessor(getOwner(), tbl);
        }

        // Notify listeners
        getOwner().fireGageAreaChanged( this );
    }

    /*
     * Cache the percent table looked up by the gage name.
     *
     * @return the percent table with the gage's name, else null
     */
    final hms.model.data.DataObserver getPercentTable()
    {
        // A null lookup result is not cached, so the store is queried again on each call until a
        // table with this name exists.
        if (percentTable == null) {
            String name = getGageName();
            percentTable = DataStore.getTypedElement( name, PairedDataType.PERCENT_TABLE );
        }

        return percentTable;
    }

    /**
     * Compare an gage to this one by comparing associated areas.
     *
     * @param element GageArea to compare against.
     * @return negative value if this gage has a smaller area, positive if it has a
     * larger area, 0 if both have the same area.
     */
    @Override
    public int compareTo( Object element ) { return compareArea( (GageArea)element ); }
}
