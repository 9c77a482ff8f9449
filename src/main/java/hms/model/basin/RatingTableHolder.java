/*
 * Links a basin element to a stage-flow table held by name, and reads values from that table.
 * setTableName and setTable attach a RatingTableListener to the registry table, swapping out any
 * old one, and tell the owner that its table changed. releaseTable detaches the listener. Each
 * lookup fetches the table through getTable(true), which uses the listener's data or falls back to
 * the registry by name. When no table is found, a lookup returns -Float.MAX_VALUE as its bad-value
 * marker. computeValues reports table problems through ErrorProcessor and a status code.
 */
package hms.model.basin;

import hec.model.PairedValues;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.PairedDataType;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.math.ExtrapolatingLinearInterpolator;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;

public class RatingTableHolder
{
    private static Logger logger = Logger.getLogger(RatingTableHolder.class.getName());

    /**
     * Owning element, told through notifyStageFlowTableChanged of every table swap.
     */
    protected BasinElement2 owner;
    //  This is the name of the current rating table.
    protected String tableName;
    //  Listener to table name, description, and units changes.
    private RatingTableListener tableListener;

    /**
     * Constructor.
     * @param owner the owner of the table
     */
    public RatingTableHolder(BasinElement2 owner)
    {
        this.owner = owner;
        tableName = "";
        tableListener = null;
    }

    /**
     * Detaching and nulling the listener means a second call does nothing. tableName is kept, so
     * getTable(true) can still find the table by name.
     */
    public void releaseTable()
    {
        if (tableListener != null)
        {
            tableListener.detach();
            tableListener = null;
        }
    }

    /** The same as releaseTable. */
    public void release()
    {
        releaseTable();
    }

    DataObserver getTable(final boolean getFromName)
    {
        DataObserver tableDataObserver = null;
        try
        {
            // With no listener attached, tableListener is null and this call throws
            // NullPointerException. The catch logs a warning and, only when getFromName is true,
            // falls back to the registry. With getFromName false the result is null.
            tableDataObserver = (DataObserver) tableListener.getPairedData();
        }
        catch (final NullPointerException ex)
        {
            logger.log(Level.WARNING, ex, ex::getMessage);
            if (getFromName)
            {
                //  No listener; look the table up in the registry by name.
                tableDataObserver = ProjectDataRegistry.getTypedElement(tableName, PairedDataType.STAGE_FLOW_TABLE);
            }
        }
        return tableDataObserver;
    }

    protected BasinElement2 getOwner()
    {
        return owner;
    }

    /**
     * Set the table name and create a rating table listener.
     * @param tableName string name of table
     */
    public void setTableName(String tableName)
    {
        // A name equal to the current one under DataUtil's comparator is no change. The method
        // returns without touching the listener and without notifying the owner.
        if (this.tableName != null && tableName != null)
        {
            final int compare = DataUtil.getStringComparator().compare(this.tableName, tableName);
            if (compare == 0)
            {
                return;
            }
        }

        // The name is stored even if no registry table matches it. The listener then stays null,
        // and getTable falls back to looking up this name.
        this.tableName = tableName;

        // The old listener is detached before the new one is made, so the holder is never left
        // attached to the previous table.
        if (tableListener != null)
        {
            tableListener.detach();
            tableListener = null;
        }

        // A null or empty name leaves no listener, but the owner is still notified below.
        if (this.tableName != null && this.tableName.length() > 0)
        {
            final DataObserver table =
                    ProjectDataRegistry.getTypedElement(this.tableName, PairedDataType.STAGE_FLOW_TABLE);

            if (table != null)
            {
                tableListener = new RatingTableListener(this, this, table);
            }
        }

        // The owner hears of every real change, including a change to an empty name.
        getOwner().notifyStageFlowTableChanged();
    }

    /**
     * Replace the table name and listener.
     * @param table the replacement table
     */
    public void setTable(final PairedData table)
    {
        // A table whose pattern name matches the current name is treated as already set; the
        // method returns without notifying.
        if (tableName != null && table != null)
        {
            final int compare = DataUtil.getStringComparator().compare(tableName, table.getPatternName());
            if (compare == 0)
            {
                return;
            }
        }

        // No current name and no table means there is nothing to clear, so the method returns
        // without notifying the owner.
        if ((tableName == null) || (tableName.length() == 0))
        {
            if (table == null)
            {
                return;
            }
        }

        // A null table clears both the name and the listener.
        if (table == null)
        {
            tableName = "";
            if (tableListener != null)
            {
                tableListener.detach();
                tableListener = null;
            }
        }
        else
        {
            // The name is taken from the table's pattern name, and the table is cast to
            // DataObserver for the new listener.
            tableName = table.getPatternName();
            if (tableListener != null)
            {
                tableListener.detach();
                tableListener = null;
            }

            tableListener = new RatingTableListener(this, this, (DataObserver) table);
        }

        getOwner().notifyStageFlowTableChanged();
    }

    public String getTableName()
    {
        return tableName;
    }

    /**
     * Looks up the first count elevations in the table and stores the results in areas.
     * Returns 0 on success or for an empty or too short table, -1 for a missing or
     * broken table, -2 when a value is below the table and -3 when one is above it.
     */
    public int computeValues(final int count, final double[] elevations,
                             final double[] areas)
    {
        // Passing true lets the lookup fall back to the registry by name when no listener exists.
        DataObserver tableDataObserver = getTable(true);

        final String tableName = getTableName();
        if (tableDataObserver == null)
        {
            ErrorProcessor.notifyError(41383, new Object[] {
                    tableName,
                    getOwner().getName(),
                    getOwner().getElementType().name() },
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            return -1;
        }
        else if (tableDataObserver.getXCount() == 0)
        {
            ErrorProcessor.notifyError(41384, new Object[] {
                    tableName,
                    getOwner().getName() },
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            return 0;
        }
        else if (tableDataObserver.getXCount() < 2)
        {
            ErrorProcessor.notifyError(41385,
                    new Object[] {
                    tableName,
                    getOwner().getName() },
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            return 0;
        }
        else if (tableDataObserver.getXCount() != tableDataObserver.getYCount())
        {
            ErrorProcessor.notifyError(41380,
                    new Object[] { tableName, getOwner().getName() },
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        boolean minError = false;
        boolean maxError = false;

        // Only the first count entries are read and written, so both arrays need at least count
        // slots. Each elevation outside the range of column 2 gets the -Float.MAX_VALUE marker and
        // sets a flag.
        for (int i = 0; i < count; ++i)
        {
            if (elevations[i] < tableDataObserver.getMinAt(2))
            {
                minError = true;
                // This marker is kept; the lookup below is skipped for this value.
                areas[i] = -Float.MAX_VALUE;
                continue;
            }
            else if (elevations[i] > tableDataObserver.getMaxAt(2))
            {
                maxError = true;
                areas[i] = -Float.MAX_VALUE;
                continue;
            }

            try
            {
                // An IllegalArgumentException here also leaves the marker, but sets no flag, so
                // the method can still return 0.
                areas[i] = tableDataObserver.lookupInverse(elevations[i],
                        2);
            }
            catch (final IllegalArgumentException ex)
            {
                logger.log(Level.WARNING, ex, ex::getMessage);
                areas[i] = -Float.MAX_VALUE;
            }
        }

        // Below-range wins over above-range. With column 2 spanning 100 to 200 and elevations {90,
        // 150, 210}, areas becomes {marker, lookup, marker}, both flags are set, only error 41387
        // is reported, and the result is -2.
        if (minError)
        {
            ErrorProcessor.notifyError(41387,
                    new Object[] { getOwner().getName(), tableName },
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

            return -2;
        }
        else if (maxError)
        {
            ErrorProcessor.notifyError(41388,
                    new Object[] { getOwner().getName(), tableName },
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -3;
        }
        return 0;
    }

    /**
     * Returns -Float.MAX_VALUE when no table is found. Without extrapolation, the table's own
     * forward lookup on column 2 is used.
     */
    public double lookupForward(final double index, final boolean extrapolate)
    {
        double value = -Float.MAX_VALUE;

        final DataObserver tableDataObserver = getTable(true);
        if (tableDataObserver == null)
        {
            return value;
        }

        if (extrapolate)
        {
            // A fresh interpolator is built from the column-2 pairs on every call, mapping X to Y.
            final PairedValues pv = tableDataObserver.getPairedValues(2);
            final double[] xarray = pv.getXArray();
            final double[] yarray = pv.getYArray();
            final UnivariateInterpolator interpolator = new ExtrapolatingLinearInterpolator();
            final UnivariateFunction function =
                    interpolator.interpolate(xarray, yarray);
            try
            {
                value = function.value(index);
            }
            catch (final IllegalArgumentException ex)
            {
                // Note the exception and assume -Float.MAX_VALUE, which the caller will recognize as a bad result
                logger.log(Level.WARNING, ex, ex::getMessage);
                value = -Float.MAX_VALUE;
            }
        }
        else
        {
            value = tableDataObserver.lookupForward(index, 2);
        }

        return value;
    }

    public double lookupInverse(final double index, final boolean extrapolate)
    {
        double value = -Float.MAX_VALUE;

        final DataObserver tableDataObserver = getTable(true);
        if (tableDataObserver == null)
        {
            return value;
        }

        if (extrapolate)
        {
            final PairedValues pv = tableDataObserver.getPairedValues(2);
            final double[] xarray = pv.getXArray();
            final double[] yarray = pv.getYArray();
            final UnivariateInterpolator interpolator = new ExtrapolatingLinearInterpolator();
            final UnivariateFunction function =
                    interpolator.interpolate(yarray, xarray);
            try
            {
                value = function.value(index);
            }
            catch (final IllegalArgumentException ex)
            {
                // Note the exception and assume -Float.MAX_VALUE, which the caller will recognize as a bad result
                logger.log(Level.WARNING, ex, ex::getMessage);
                value = -Float.MAX_VALUE;
            }
        }
        else
        {
            value = tableDataObserver.lookupInverse(index, 2);
        }

        return value;
    }

    /**
     * With no table, this returns the same -Float.MAX_VALUE marker used by the lookups.
     */
    public double getMinAt(final int column)
    {
        final DataObserver tableDataObserver = getTable(true);
        if (tableDataObserver != null)
        {
            return tableDataObserver.getMinAt(column);
        }
        else
        {
            return -Float.MAX_VALUE;
        }
    }

    public double getMaxAt(final int column)
    {
        final DataObserver tableDataObserver = getTable(true);
        if (tableDataObserver != null)
        {
            return tableDataObserver.getMaxAt(column);
        }
        else
        {
            return -Float.MAX_VALUE;
        }
    }

    /**
     * The unit system argument is passed through to the table; with no table, the marker is
     * returned.
     */
    public double getMinX(final int unitSystem)
    {
        final DataObserver tableDataObserver = getTable(true);
        if (tableDataObserver != null)
        {
            return tableDataObserver.getMinX(unitSystem);
        }
        else
        {
            return -Float.MAX_VALUE;
        }
    }

    public double getMaxX(final int unitSystem)
    {
        final DataObserver tableDataObserver = getTable(true);
        if (tableDataObserver != null)
        {
            return tableDataObserver.getMaxX(unitSystem);
        }
        else
        {
            return -Float.MAX_VALUE;
        }
    }

    /**
     * A missing table reaches validateCurves as null. The catch turns the resulting
     * NullPointerException into false.
     */
    protected boolean isValid()
    {
        boolean valid = false;
        final DataObserver tableDataObserver = getTable(true);
        try
        {
            valid = tableDataObserver.validateCurves(2, 2);
        }
        catch (final NullPointerException ex)
        {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        return valid;
    }

    /**
     * Writes a line only when a name is set, and returns 0 in every case.
     */
    public int writeTableName(final PrintWriter p)
    {
        final String tableName = getTableName();
        if (tableName != null && tableName.length() > 0)
        {
            p.println("     Rating Table Name: " + tableName);
        }
        return 0;
    }

}
