/*
 * Draws its values from column 1 of a parameter value table, looked up by name in
 * ProjectDataRegistry, instead of from numeric parameters. setTableName and validate rebuild the
 * values array and valueCount from the registry record and attach an IndexedTableListener to it,
 * which calls onTableChanged when the record changes. validate checks that the table exists, that
 * it matches the owner's parameter category and descriptor, and that it has values. When the unit
 * systems differ it converts those values in place. getUnits reports the table name, preferring
 * the attached record's current name.
 */
package hms.model.data.distribution;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Parameter;
import hms.model.data.DataRecord;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.PairedDataType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.math3.distribution.AbstractRealDistribution;

/**
 * <p>A probability distribution backed by the list of values of a parameter value table.</p>
 */
public class IndexedValueDistributionData extends ProbabilityDistribution
{
    private String tableName;
    private IndexedTableListener tableListener;
    private String[] values;
    private int valueCount;

    /**
     * <p>Constructs an IndexedValueDistributionData with an empty table name.</p>
     *
     * @param owner The model element that owns this Distribution
     * @param relaxed True to be less strict during validation
     */
    IndexedValueDistributionData(DistributionOwner owner, boolean relaxed)
    {
        super(owner, relaxed);
        tableName = "";
        tableListener = null;
        values = new String[0];
        // -1 marks values that have never been built; getDefaultCode returns this count, so it
        // stays -1 until a table is loaded and is 0 for an empty column.
        valueCount = -1;
    }

    // Copy constructor
    IndexedValueDistributionData(IndexedValueDistributionData clone, DistributionOwner context)
    {
        super(clone, context);
        tableName = clone.getUnits(); // getUnits returns the attached table's name if there is one
        // The values array is the clone's own array, not a copy, and the count is carried over as
        // is.
        values = clone.values;
        valueCount = clone.valueCount;

	    // A listener is attached only when a name is present and the table is found, first through
	    // the clone's listener, then through the registry.
	    if(tableName != null && !tableName.isEmpty())
	    {
		    DataRecord record = clone.getTable();
		    if (record != null)
			    tableListener = new IndexedTableListener(this, record);
	    }
    }

	@Override
	public void detachObservers()
	{
		// The table listener is detached and nulled before the base observers, so a second call
		// skips this step.
		if(tableListener != null)
		{
			tableListener.detach();
			tableListener = null;
		}
		super.detachObservers();
	}

	/**
	 * Uses the record from the attached listener when there is one, otherwise asks the registry.
	 */
	private DataRecord getTable()
    {
        if(tableListener != null && tableListener.getPairedData() instanceof DataRecord record)
            return record;
        return loadTable();
    }

    @Override
    public DistributionType getType()
    {
        return DistributionType.INDEXED_VALUE;
    }

    @Override
    void onChange(Parameter<?> param)
    {
        // don't care if change has occurred
    }

    @Override
    public void setDecimals(int decimals)
    {
		// no-op
    }

    @Override
    protected AbstractRealDistribution createDistribution()
    {
        return distribution;
    }

    @Override
    public int validate()
    {
        int errCount = super.validate();

        final String paramName = this.getContext().getDataContainer().describe(true);
        final String probDistName = this.getContext().getName();

        // Checks run in order and stop at the first failure, so at most one table error is added:
        // no name gives 15771, an unknown name 15772, a mismatched parameter 15774 and an empty
        // column 15773.
        if (hasNoTable())
        {
            // table name is empty.
            errCount += reportError(15771, paramName, probDistName);
        }
        else
        {
            // check existence of table name.
            DataRecord table = getTable();
            if (table == null)
            {
                errCount += reportError(15772, tableName, paramName, probDistName);
            }
            else
            {
                // table exists, so do some sanity checking.

                final String tableDsspd = table.getName();
                final Parameter<?> tableParam = table.getDataModel();
                final Parameter<?> probDistParam = this.getContext().getDataContainer();

                if (!isCompatible(tableParam, probDistParam))
                {
                    // parameter types are incompatible
                    errCount += reportError(15774, tableDsspd, paramName, probDistName);
                }
                else
                {
                    // Values are rebuilt from the registry on each validation, which also replaces
                    // the table listener.
                    rebuildValues();

                    if (valueCount == 0)
                    {
                        // table has no values
                        errCount += reportError(15773, tableName, paramName, probDistName);
                    }
                    else
                    {
                        // Arrays.asList is backed by the values array, so the converted strings
                        // written by substituteParameters replace the stored values themselves.
                        if (tableParam.getUnitSystem() != probDistParam.getUnitSystem())
                        {
                            // parameter and table use different units system
                            substituteParameters(Arrays.asList(values), tableParam, probDistParam);
                        }
                    }
                }
            }
        }
        return errCount;
    }

    @Override
    public boolean isFixedRange()
    {
        return true;
    }

    @Override
    public int getDefaultCode()
    {
	    return valueCount;
    }

    private boolean hasNoTable()
    {
        return tableName == null || tableName.isEmpty();
    }

    // validation helpers
    private static int reportError(int errStringId, Object... params)
    {
        // Returns 1 so callers can add the result straight to their error count.
        notifyError(errStringId, params);
        return 1;
    }

    private static void notifyError(int errCode, Object... params)
    {
        ErrorProcessor.notifyError(errCode, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }

    private static boolean isCompatible(Parameter<?> p1, Parameter<?> p2)
    {
        // Both the type category and the descriptor must match; a matching category alone fails.
        return p1.getType().getCategory().equals(p2.getType().getCategory()) && p1.getDescriptor().equals(p2.getDescriptor());
    }

    private static void substituteParameters(List<String> values, Parameter<?> p1, Parameter<?> p2)
    {
        Parameter<?> p3 = p2.copy(); // reusable parameter
        for (int i = 0; i < values.size(); i++)
        {
            // read values[i] in p1's unit system, then convert it to p2's unit system
            p3.setUnitSystem(p1.getUnitSystem());
            p3.parse(values.get(i));
            p3.setUnitSystem(p2.getUnitSystem());

            // Each entry is replaced by the string form of the converted value, writing through to
            // the caller's list.
            values.set(i, String.valueOf(p3.getValue()));
        }
    }

    public String[] getValues()
    {
        return values;
    }

    @Override
    public synchronized String getUnits()
    {
        // prefer the attached table's current name over the stored one
        if(tableListener != null && tableListener.getPairedData() instanceof DataRecord record)
            return record.getName();
        return tableName;
    }

	private DataRecord loadTable()
    {
        // return null for default-constructed distribution or if not found.
        if (tableName == null || tableName.isEmpty())
            return null;
        return ProjectDataRegistry.getDataRecord(tableName, PairedDataType.PARAMETER_VALUE);
    }

    public synchronized void setTableName(String tableName)
    {
        // Names equal under DataUtil.nameComparator return early, keeping the listener and
        // skipping refresh(); a null on either side skips the test, so it always counts as a
        // change.
        if (this.tableName != null &&
                tableName != null &&
                DataUtil.nameComparator().compare(this.tableName, tableName) == 0)
        {
            return; // no change
        }

        // update name and reload table.
        this.tableName = tableName;
        if (tableListener != null)
        {
            tableListener.detach();
            tableListener = null;
        }
        // If the new name is not found, the values and valueCount of the previous table stay as
        // they were, and refresh() still runs.
        if (loadTable() != null)
        {
            rebuildValues();
        }
        refresh();
    }

    private void rebuildValues()
    {
        // The table is looked up again by name in the registry rather than through the listener,
        // so the registry's current record is read and watched.
        DataRecord record = loadTable();
        if(record != null)
        {
            List<String> vals = listValues(record);
            this.valueCount = vals.size();
            this.values = vals.toArray(String[]::new);
            if (this.tableListener != null)
                this.tableListener.detach();
	        this.tableListener = new IndexedTableListener(this, record);
        }
    }

    private static List<String> listValues(DataRecord record)
    {
        // List.of rejects null cells with NullPointerException; the ArrayList copy is mutable so
        // removeIf can drop empty cells. Example: a column of "1.5", "" and "3" yields two values.
        List<String> list = new ArrayList<>(List.of(record.getColumn(1)));
        list.removeIf(String::isEmpty);
        return list;
    }

    @Override
    public void applyProperties(List<ParsedLine> entries)
    {
        super.applyProperties(entries);
        for (ParsedLine entry : entries)
        {
            // Unlike the other distributions, this loop does not skip entries already marked used.
            if (entry.key.equalsIgnoreCase("ParameterValueTableName"))
            {
                entry.used = true;
                setTableName(entry.value);
            }
            else if (entry.key.equalsIgnoreCase("EndProbabilityDistribution"))
            {
                entry.used = true;
                return;
            }
        }
    }

    @Override
    public void print(PrintWriter out)
    {
        super.print(out);
        out.println("     Parameter Value Table Name: " + this.getUnits());
        out.println("     End Probability Distribution: ");
    }

	final void onTableChanged()
	{
		// Only clearDistribution is called here; values and valueCount stay as they are until the
		// next rebuild.
		clearDistribution();
	}
}
