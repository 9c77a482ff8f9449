/*
 * Base for sampling methods that take their values from a named parameter table. parse or
 * setTableName records the name and attaches a TableDataObserver to the table's record. validate
 * then loads column 1 of the record into table, counts its values and builds a uniform
 * distribution from 0 to the table length that the random subclasses sample. Each subclass turns a
 * simulation number into an index into table in getValue. Because validate, reset and dispose
 * clear table, validate must succeed before any getValue call, and the listeners list inherited
 * from SamplingMethodBase is shared with the notify path.
 */
package hms.model.montecarlo;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Parameter;
import hms.model.data.PairedDataType;
import hms.model.data.DataRecord;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.distribution.ProbabilityDistribution;
import hms.model.data.distribution.UniformDistributionData;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base for sampling methods that take their values from a parameter table.
 * <p>
 * The table is defined in a pathname part and its values are accessed by an
 * ordinal index chosen by each subclass.
 */
public abstract class TableSamplingMethod extends SamplingMethodBase
{
    /**
     * Set by parse or setTableName and compared with the DataUtil comparator to detect a real
     * change.
     */
    String tableName;
    /**
     * Null until validate succeeds; validate, reset and dispose all set it back to null.
     */
    protected String[] table;
    /**
     * Number of values kept by the last successful load in validate; getIndexList and
     * describeIndex report it.
     */
    int count;

    /**
     * Uniform distribution built by validate over the table length; null before validation and
     * after dispose.
     */
    private ProbabilityDistribution dataSet;
    private TableDataObserver tableListener;

    /**
     * Create a new SamplingMethodTable
     */
    public TableSamplingMethod(MonteCarloParameter owner)
    {
        super(owner);
        dataSet = null;
        tableName = "";
        table = null;
    }

    /**
     * Copy the contents of source TableSamplingMethod.
     *
     * @param source
     *         Source of parameter table contents
     * @param owner
     *         The owner of this object
     */
    public TableSamplingMethod(TableSamplingMethod source, MonteCarloParameter owner)
    {
        // The copy gets its own observer and its own table array, so disposing either method
        // leaves the other attached.
        super(owner);

        tableName = source.getTableName();
        tableListener = null;
        if (tableName != null && tableName.length() > 0)
        {
            // tableListener was just set to null, so findTable falls through to its lookup by name
            // in ProjectDataRegistry.
            DataRecord toObserve = findTable(true);
            if (toObserve != null)
            {
                tableListener = new TableDataObserver(this, toObserve);
            }
        }

        // The distribution is copied for the new owner's parameter rather than shared with the
        // source.
        dataSet = copyDataSet(source.getDataSet());
        table = null;

        if (source.getTable() != null)
        {
            table = new String[source.getTable().length];
            System.arraycopy(source.getTable(), 0, table, 0, source.getTable().length);
        }
    }

    private ProbabilityDistribution copyDataSet(ProbabilityDistribution source)
    {
        return ProbabilityDistribution.copy(source, getSpec());
    }

    /**
     * Releases the listeners, the data set, the table observer and the table values.
     */
    @Override
    public void dispose()
    {
        // Observer listeners are detached first, then the distribution's observers and the table
        // observer, and finally the loaded values are dropped.
        super.dispose();
        if (dataSet != null)
        {
            dataSet.detachObservers();
            dataSet = null;
        }
        if (tableListener != null)
        {
            tableListener.detach();
            tableListener = null;
        }
        table = null;
    }

    @Override
    List<Integer> getIndexList()
    {
        return Collections.singletonList(count);
    }

    @Override
    String describeIndex(int count)
    {
        // The message is built from the table name, the parameter description and the count field,
        // which holds the table size from the last validate.
        String name = getSpec().getParameter().describe(true);
        Object[] parameters = { tableName, name, this.count };

        return ErrorProcessor.getFormattedMessage(ErrorLevel.NOTE, 15775, parameters);
    }

    /**
     * Returns the table for the parameter, looking it up by name when
     * no observer holds it and create is set.
     */
    private DataRecord findTable(boolean create)
    {
        // The observer's record is preferred; when tableListener is null the getPairedData call
        // throws, and the catch falls back to a registry lookup only when create is true,
        // otherwise null is returned.
        DataRecord record = null;
        try
        {
            record = (DataRecord) tableListener.getPairedData();
            if (record == null && create)
            {
                record = ProjectDataRegistry.getDataRecord(tableName, PairedDataType.PARAMETER_VALUE);
            }
        }
        catch (NullPointerException e)
        {
            if (create)
            {
                record = ProjectDataRegistry.getDataRecord(tableName, PairedDataType.PARAMETER_VALUE);
            }
        }

        return record;
    }

    /**
     * @return the data set loaded from the specified table
     */
    public ProbabilityDistribution getDataSet()
    {
        return dataSet;
    }

    @Override
    public abstract SamplingMethodType getType();

    /**
     * Returns the values of the table.
     */
    private String[] getTable()
    {
        return table;
    }

    /**
     * Read SamplingMethodTable specifications from the reader.
     *
     * @param lines
     *         parser to read the specs from
     */
    @Override
    public void parse(List<ParsedLine> lines)
    {
        // Lines already used by another reader are skipped, each matching line is marked used, and
        // the loop stops at EndSamplingMethod so later lines stay for other sections; if
        // ParameterTableName appears twice, the last one before the end wins.
        for (ParsedLine line : lines)
        {
            if (line.used)
            {
                continue;
            }

            // EndSamplingMethod
            if (line.key.equalsIgnoreCase("EndSamplingMethod"))
            {
                line.used = true;
                break;
            }

            // ParameterTableName
            if (line.key.equalsIgnoreCase("ParameterTableName"))
            {
                line.used = true;
                setTableName(line.value);
            }
        }
    }

    /**
     * Write SamplingMethodTable specifications to the writer.
     *
     * @param p_writer
     *         the place to put the specification lines
     */
    @Override
    public void write(PrintWriter p_writer)
    {
        // The type is written with toString, the internal name that
        // SamplingMethodType.fromInternalName reads back.
        p_writer.println();
        p_writer.println("     Sampling Method: " + getType().toString());
        p_writer.println("     Parameter Table Name: " + tableName);
        p_writer.println("     End Sampling Method:");
    }

    @Override
    public void setDecimals(int decimals)
    {
        ;
    }

    /**
     * Validates our settings.
     *
     * @return the number of errors found
     */
    @Override
    public int validate()
    {
        // Earlier results are cleared first, so a validation that fails leaves table and dataSet
        // null and the method cannot be sampled.
        int errors = 0;

        table = null;
        if (dataSet != null)
        {
            dataSet.detachObservers();
            dataSet = null;
        }

        MonteCarloParameter spec = getSpec();
        if (tableName == null || tableName.length() == 0)
        {
            Object[] parms = { spec.getParameter().describe(true), spec.getBasinName()};
            // Each failed check reports one error and adds one to the count; the checks go in
            // order: name given, record found, parameter match, table not empty.
            ErrorProcessor.notifyError(17650, parms, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        }
        else
        {
            DataRecord record = findTable(true);
            if (record == null)
            {
                Object[] parms = { tableName, spec.getParameter().describe(true), spec.getBasinName()};
                ErrorProcessor.notifyError(17651, parms, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errors;
            }
            else
            {
                // Problems the record reports about itself are added, but loading still goes on.
                errors += record.countProblems();

                Parameter tableParm = record.getParameter();
                Parameter parm = spec.getParameter();

                // The table must hold the same parameter, by both name and type, as the one being
                // sampled.
                if (!tableParm.getName().equals(parm.getName()) || !tableParm.getType().equals(parm.getType()))
                {
                    Object[] parms = { record.getPathname(), spec.getParameter().describe(true),
                            spec.getBasinName() };
                    ErrorProcessor.notifyError(17653, parms, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    ++errors;
                }
                else
                {
                    List<String> tmpTable = new ArrayList<>(List.of(record.getColumn(1)));
                    // remove(Object) drops only the first empty entry, so ["1.2", "", "3.4"] keeps
                    // two values, while a second blank row would stay and be counted.
                    tmpTable.remove(""); // remove possible blank row
                    count = tmpTable.size();

                    if (count == 0)
                    {
                        Object[] parms = { tableName, spec.getParameter().describe(true),
                                spec.getBasinName()};
                        ErrorProcessor.notifyError(17652, parms, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        ++errors;
                    }
                    else
                    {
                        // When the table parameter and the sampled parameter use different
                        // separators, every occurrence of the table's separator in each value is
                        // replaced by the sampled parameter's.
                        if (tableParm.getSeparator() != parm.getSeparator())
                        {
                            for (int index = 0; index < count; ++index)
                            {
                                tmpTable.set(index, tmpTable.get(index).replace(tableParm.getSeparator(), parm.getSeparator()));
                            }
                        }

                        table = tmpTable.toArray(String[]::new);
                        // Random subclasses sample this range and floor the result to pick a row;
                        // for a table of 4 values, a sample of 2.7 picks table[2].
                        dataSet = new UniformDistributionData(spec, false);
                        UniformDistributionData uniform = (UniformDistributionData) dataSet;

                        uniform.setLowerLimit(new HecDouble(0.0, 0));
                        uniform.setUpperLimit(new HecDouble(this.table.length, 0));
                    }
                }
            }
        }

        return errors;
    }

    /**
     * Gets the name of the parameter table
     */
    public synchronized String getTableName()
    {
        return tableName;
    }

    /**
     * Changes the name of the table linked to this parameter.
     *
     * @param a_name
     *         the new table name
     */
    public synchronized void setTableName(String a_name)
    {
        // A name equal under the DataUtil comparator returns early, with no re-attach and no
        // notification; a null name on either side skips this check.
        if (tableName != null && a_name != null &&
                DataUtil.getComparator().compare(tableName, a_name) == 0)
        {
            return;
        }  // no change in value

        tableName = a_name;
        if (tableListener != null)
        {
            tableListener.detach();
            tableListener = null;
        }
        // The observer is attached only if the registry already holds a record by that name, but
        // listeners are notified and the parameter is invalidated either way.
        if (tableName != null && tableName.length() > 0)
        {
            DataRecord toObserve = ProjectDataRegistry.getDataRecord(tableName,
                    PairedDataType.PARAMETER_VALUE);

            if (toObserve != null)
            {
                tableListener = new TableDataObserver(this, toObserve);
            }
        }

        notifyTableChanged(tableName);
    }

    @Override
    public void reset()
    {
        super.reset();

        // Only the loaded values are cleared; dataSet and count are kept until the next validate.
        table = null;
    }

    /**
     * Invalidating the parameter forces validate to run again, which reloads the table for the new
     * name.
     */
    private void notifyTableChanged(String newValue)
    {
        // mark the parameter as needing a revalidate
        getSpec().invalidate();

        // let any interested listeners know our table changed.
        List<TableNameListener> listeners = getTableListeners();
        for (TableNameListener listener : listeners)
        {
            listener.onTableNameChanged(newValue);
        }
    }

    private List<TableNameListener> getTableListeners()
    {
        // The matching listeners are copied under the lock and called after it is released, so a
        // listener may detach itself during onTableNameChanged without changing the list being
        // walked.
        List<TableNameListener> result = new ArrayList<>();
        synchronized (listeners)
        {
            for (Observer listener : listeners)
            {
                if (listener instanceof TableNameListener)
                {
                    result.add((TableNameListener) listener);
                }
            }
        }
        return result;
    }
}
