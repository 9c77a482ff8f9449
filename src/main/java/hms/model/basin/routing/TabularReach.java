/*
 * Models a routing reach whose hydraulics come from four named tables (stage-flow, elevation-area,
 * elevation-width and elevation-perimeter) rather than from a cross-section formula. Each table
 * has a name, a StorageListener link to the resolved table and a lazily filled cache. The setters
 * change a name under the lock, rebuild its link, clear the caches, and only after unlocking
 * notify the context and any TabularReachListener children. Hydraulic queries turn a depth into an
 * elevation by adding the flow table's minimum elevation, then look that elevation up in the
 * matching table. A lookup result of -Float.MAX_VALUE is reported as an error and ends in
 * ModelException2.
 */
package hms.model.basin.routing;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.RouteMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.data.DataObserver;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.PairedDataType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class TabularReach extends BasinElement
{
	/**
	 * Shared templates from which initParameters builds each reach's per-time-step length, energy
	 * slope and Manning's n parameters; the two strings are the metric and English unit labels.
	 */
	static private final ModelParameter defaultLength = new ModelParameter(ChannelParameter.LENGTH, new ParameterValue(10.0, 200000.0, 4, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
	static private final ModelParameter defaultEnergySlope = new ModelParameter(ChannelParameter.ENERGY_SLOPE, new ParameterValue(0.00001, 0.8, 4, UnitDimension.NON_DIMENSIONAL, "M/M", "FT/FT"));
	static private final ModelParameter defaultManningsN = new ModelParameter(ChannelParameter.MANNINGS_N, new ParameterValue(0.0001, 1.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));

	/**
	 * Copy constructor: takes a snapshot of the source reach's four table names and links this
	 * reach to the same tables, then clears all caches.
	 */
	public TabularReach(final Route r, final TabularReach fromReach)
	{
		super(r, fromReach);

		// Obtain a snapshot of fromReach names...
		flowTableName = fromReach.getFlowTableName();
		areaTableName = fromReach.getAreaTableName();
		widthTableName = fromReach.getWidthTableName();
		perimeterTableName = fromReach.getPerimeterTableName();

		// Re-establish table links from the source reach...
		flowTableLink = null;
		if (flowTableName != null && flowTableName.length() > 0)
		{
			// With fetch true, the source's own link supplies the table if it has one; otherwise
			// the table is looked up in the registry under the source's name. A null result leaves
			// this link null, and the table is resolved again later by name.
			DataObserver table = fromReach.resolveFlowTable(true);
			if (table != null)
				flowTableLink = new StorageListener(this, table);
		}

		areaTableLink = null;
		if (areaTableName != null && areaTableName.length() > 0)
		{
			DataObserver table = fromReach.resolveAreaTable(true);
			if (table != null)
				areaTableLink = new StorageListener(this, table);
		}

		widthTableLink = null;
		if (widthTableName != null && widthTableName.length() > 0)
		{
			DataObserver table = fromReach.resolveWidthTable(true);
			if (table != null)
				widthTableLink = new StorageListener(this, table);
		}

		perimeterTableLink = null;
		if (perimeterTableName != null && perimeterTableName.length() > 0)
		{
			DataObserver table = fromReach.resolvePerimeterTable(true);
			if (table != null)
				perimeterTableLink = new StorageListener(this, table);
		}

		resetCache();
	}

	/**
	 * Builds a fresh reach, optionally carrying length, energy slope and Manning's n over from
	 * another element; every table starts empty and unlinked.
	 */
	public TabularReach(final Route r, final BasinElement toMigrate)
	{
		super(r, toMigrate);

		// The parameter objects must exist before the migrated values are set on them below.
		initParameters(r.getStepCount());

		if (toMigrate != null)
		{
			// primaryParameter holds length, tertiaryParameter holds energy slope and
			// secondaryParameter holds Manning's n, as the templates in initParameters show.
			primaryParameter.setValue(toMigrate.getLengthValue());
			tertiaryParameter.setValue(toMigrate.getEnergySlopeValue());
			secondaryParameter.setValue(toMigrate.getManningsValue());
		}

		// Start without any table names or links...
		flowTableName = "";
		areaTableName = "";
		widthTableName = "";
		perimeterTableName = "";
		flowTableLink = null;
		areaTableLink = null;
		widthTableLink = null;
		perimeterTableLink = null;

		resetCache();
	}

	private void initParameters(int timeStepCount)
	{
		// Set up parameters for the given number of time steps...
		primaryParameter = new ModelParameter(defaultLength, timeStepCount);
		tertiaryParameter = new ModelParameter(defaultEnergySlope, timeStepCount);
		secondaryParameter = new ModelParameter(defaultManningsN, timeStepCount);
	}

	@Override
	public void notifyListeners()
	{
		// Detach each table that we have linked...
		if (flowTableLink != null)
		{
			flowTableLink.detach();
			flowTableLink = null;
		}
		if (areaTableLink != null)
		{
			areaTableLink.detach();
			areaTableLink = null;
		}

		if (widthTableLink != null)
		{
			widthTableLink.detach();
			widthTableLink = null;
		}

		if (perimeterTableLink != null)
		{
			perimeterTableLink.detach();
			perimeterTableLink = null;
		}

		super.notifyListeners();
	}

	/**
	 * Prefers the table behind the current flow link. When the link is null, the
	 * NullPointerException is swallowed and fetch keeps its value, so a true fetch falls back to a
	 * registry search by flowTableName and a false fetch returns null. The other three resolve
	 * methods follow the same pattern for their own table type.
	 */
	private DataObserver resolveFlowTable(boolean fetch)
	{
		DataObserver result = null;
		try
		{
			result = (DataObserver)flowTableLink.getPairedData();
			// A live link is authoritative, so the registry is not searched even when the caller
			// asked to fetch.
			fetch = false;
		}
		catch (final NullPointerException e)
		{
		}

		if (fetch)
			result = ProjectDataRegistry.findTable(flowTableName, PairedDataType.STAGE_FLOW_TABLE);

		return result;
	}

	private DataObserver resolveAreaTable(boolean fetch)
	{
		DataObserver result = null;
		try
		{
			result = (DataObserver)areaTableLink.getPairedData();
			fetch = false;
		}
		catch (final NullPointerException e)
		{
		}

		if (fetch)
			result = ProjectDataRegistry.findTable(areaTableName, PairedDataType.ELEVATION_AREA_TABLE);

		return result;
	}

	private DataObserver resolveWidthTable(boolean fetch)
	{
		DataObserver result = null;
		try
		{
			result = (DataObserver)widthTableLink.getPairedData();
			fetch = false;
		}
		catch (final NullPointerException e)
		{
		}

		if (fetch)
			result = ProjectDataRegistry.findTable(widthTableName, PairedDataType.ELEVATION_WIDTH_TABLE);

		return result;
	}

	private DataObserver resolvePerimeterTable(boolean fetch)
	{
		DataObserver result = null;
		try
		{
			result = (DataObserver)perimeterTableLink.getPairedData();
			fetch = false;
		}
		catch (final NullPointerException e)
		{
		}

		if (fetch)
			result = ProjectDataRegistry.findTable(perimeterTableName, PairedDataType.ELEVATION_PERIMETER_TABLE);

		return result;
	}

	@Override
	public ChannelShape getShape()
	{
		return ChannelShape.TABULAR;
	}

	/**
	 * Detaches the old link before building a new one, so at most one listener per table type is
	 * attached. An empty or null name leaves the link null. The link field is cleared before the
	 * resolve call, so the table is found by the new name.
	 */
	private StorageListener rebuildTableLink(StorageListener forgetThis, final String withThis, final PairedDataType type)
	{
		// Remove old table link...
		if (forgetThis != null)
		{
			forgetThis.detach();
			forgetThis = null;
		}

		if (withThis != null && withThis.length() > 0)
		{
			// Resolve the table of the given type and link to it...
			DataObserver table = null;
			if (type.equals(PairedDataType.STAGE_FLOW_TABLE))
			{
				flowTableLink = null;
				table = resolveFlowTable(true);
			}
			else if (type.equals(PairedDataType.ELEVATION_AREA_TABLE))
			{
				areaTableLink = null;
				table = resolveAreaTable(true);
			}
			else if (type.equals(PairedDataType.ELEVATION_WIDTH_TABLE))
			{
				widthTableLink = null;
				table = resolveWidthTable(true);
			}
			else if (type.equals(PairedDataType.ELEVATION_PERIMETER_TABLE))
			{
				perimeterTableLink = null;
				table = resolvePerimeterTable(true);
			}

			// If the table cannot be resolved, the method returns null and the link stays empty
			// until a later load retries by name.
			if (table != null)
				forgetThis = new StorageListener(this, table);
		}

		return forgetThis;
	}

	/**
	 * The value is the lowest entry of column 2 of the flow table, and it serves as the zero-depth
	 * datum for every depth lookup. For example, a minimum of 100.0 means a depth of 1.5 is looked
	 * up at elevation 101.5.
	 */
	private double getMinElevation()
	{
		// The lowest elevation of the flow table is cached until the cache is reset...
		if (cachedMinElevation == -Float.MAX_VALUE)
			cachedMinElevation = loadFlowTable().minValue(2);

		return cachedMinElevation;
	}

	private double cachedMinElevation;

	/**
	 * Clears the datum and all four table caches, so the next query resolves each table again by
	 * its current name. This runs after every name change and on refreshContext.
	 */
	private void resetCache()
	{
		cachedMinElevation = -Float.MAX_VALUE;
		cachedAreaTable = null;
		cachedFlowTable = null;
		cachedPerimeterTable = null;
		cachedWidthTable = null;
	}

	@Override
	protected void refreshContext()
	{
		// The caches are cleared before the base refresh runs, so anything the base class triggers
		// does not read stale tables.
		resetCache();
		super.refreshContext();
		return;
	}

	private String areaTableName;
	private String flowTableName;
	private String perimeterTableName;
	private String widthTableName;

	// Each table has its own listener...
	
	private StorageListener flowTableLink;
	private StorageListener areaTableLink;
	private StorageListener widthTableLink;
	private StorageListener perimeterTableLink;

	/**
	 * Name getters and setters take the shared lock, so a name is never read halfway through an
	 * update.
	 */
	public String getFlowTableName()
	{
		lock.lock();
		try
		{
			return flowTableName;
		}
		finally
		{
			lock.unlock();
		}
	}
	public void setFlowTableName(final String n)
	{
		// The changed name and flag are captured inside the lock so the notification can be sent
		// after the lock has been released.
		String changedName = "";
		boolean didChange = false;
		lock.lock();
		try
		{
			// A name the matcher treats as the same as the current one returns early: the finally
			// block still unlocks, but didChange is false, so there is no relink, no cache reset
			// and no notification.
			if (DataUtil.getNameMatcher().equals(flowTableName, n))
				return;

			// The field is set before rebuildTableLink because the resolve call inside it looks up
			// the table by this field.
			flowTableName = n;
			flowTableLink = rebuildTableLink(flowTableLink, flowTableName, PairedDataType.STAGE_FLOW_TABLE);
			changedName = flowTableName;
			didChange = true;

			// Nuke our cached model values that are related to this new flow table and elevation offset...
			resetCache();
		}
		finally
		{
			lock.unlock();
			// The notification runs after unlock so that context and listener callbacks run
			// without this reach's lock held.
			if (didChange)
				notifyFlowTableChanged(changedName);
		}
	}

	public String getAreaTableName()
	{
		lock.lock();
		try
		{
			return areaTableName;
		}
		finally
		{
			lock.unlock();
		}
	}
	/**
	 * Same sequence as setFlowTableName for the elevation-area table: compare, assign, relink,
	 * reset caches, then notify after unlocking.
	 */
	public void setAreaTableName(final String m)
	{
		String changedName = "";
		boolean didChange = false;
		lock.lock();
		try
		{
			if (DataUtil.getNameMatcher().equals(areaTableName, m))
				return;

			areaTableName = m;
			areaTableLink = rebuildTableLink(areaTableLink, areaTableName, PairedDataType.ELEVATION_AREA_TABLE);
			resetCache();
			changedName = areaTableName;
			didChange = true;
		}
		finally
		{
			lock.unlock();
			if (didChange)
				notifyAreaTableChanged(changedName);
		}
	}

	public String getWidthTableName()
	{
		lock.lock();
		try
		{
			return widthTableName;
		}
		finally
		{
			lock.unlock();
		}
	}
	/**
	 * Same sequence as setFlowTableName for the elevation-width table.
	 */
	public void setWidthTableName(final String p)
	{
		String changedName = "";
		boolean didChange = false;
		lock.lock();
		try
		{
			if (DataUtil.getNameMatcher().equals(widthTableName, p))
				return;

			widthTableName = p;

			widthTableLink = rebuildTableLink(widthTableLink, widthTableName, PairedDataType.ELEVATION_WIDTH_TABLE);
			resetCache();
			changedName = widthTableName;
			didChange = true;
		}
		finally
		{
			lock.unlock();
			if (didChange)
				notifyWidthTableChanged(changedName);
		}
	}

	public String getPerimeterTableName()
	{
		lock.lock();
		try
		{
			return perimeterTableName;
		}
		finally
		{
			lock.unlock();
		}
	}
	/**
	 * Same sequence as setFlowTableName for the elevation-perimeter table; this method also
	 * synchronizes on the reach object in addition to taking the lock.
	 */
	public synchronized void setPerimeterTableName(final String o)
	{
		String changedName = "";
		boolean didChange = false;
		lock.lock();
		try
		{
			if (DataUtil.getNameMatcher().equals(perimeterTableName, o))
				return;

			perimeterTableName = o;

			perimeterTableLink = rebuildTableLink(perimeterTableLink, perimeterTableName, PairedDataType.ELEVATION_PERIMETER_TABLE);
			resetCache();
			changedName = perimeterTableName;
			didChange = true;
		}
		finally
		{
			lock.unlock();
			if (didChange)
				notifyPerimeterTableChanged(changedName);
		}
	}

	@Override
	public void applyDataSource(final DataSource2 csource)
	{
		// Register our parent's tables first...
		super.applyDataSource(csource);

		// Register our area table...
		if (areaTableName != null && areaTableName.length() > 0)
		{
			GageReference ref = null;
			try
			{
				// With fetch false, no registry search takes place: a null link gives null, which
				// leads to the name-only reference.
				final DataObserver table = resolveAreaTable(false);
				if (table != null)
					ref = new GageReference(csource, areaTableName, PairedDataType.ELEVATION_AREA_TABLE, table);
				else
					ref = new GageReference(csource, areaTableName, PairedDataType.ELEVATION_AREA_TABLE);
			}
			catch (final NullPointerException e)
			{
				// No resolved table, register by name only...
				ref = new GageReference(csource, areaTableName, PairedDataType.ELEVATION_AREA_TABLE);
			}
			csource.addReference(ref);
		}

		// Register our flow table...
		if (flowTableName != null && flowTableName.length() > 0)
		{
			GageReference ref = null;
			try
			{
				final DataObserver table = resolveFlowTable(false);
				if (table != null)
					ref = new GageReference(csource, flowTableName, PairedDataType.STAGE_FLOW_TABLE, table);
				else
					ref = new GageReference(csource, flowTableName, PairedDataType.STAGE_FLOW_TABLE);
			}
			catch (final NullPointerException e)
			{
				// No resolved table, register by name only...
				ref = new GageReference(csource, flowTableName, PairedDataType.STAGE_FLOW_TABLE);
			}
			csource.addReference(ref);
		}

		// Register our width table...
		if (widthTableName != null && widthTableName.length() > 0)
		{
			GageReference ref = null;
			try
			{
				final DataObserver table = resolveWidthTable(false);
				if (table != null)
					ref = new GageReference(csource, widthTableName, PairedDataType.ELEVATION_WIDTH_TABLE, table);
				else
					ref = new GageReference(csource, widthTableName, PairedDataType.ELEVATION_WIDTH_TABLE);
			}
			catch (final NullPointerException e)
			{
				// No resolved table, register by name only...
				ref = new GageReference(csource, widthTableName, PairedDataType.ELEVATION_WIDTH_TABLE);
			}
			csource.addReference(ref);
		}

		// Register our perimeter table...
		if (perimeterTableName != null && perimeterTableName.length() > 0)
		{
			GageReference ref = null;
			try
			{
				final DataObserver table = resolvePerimeterTable(false);
				if (table != null)
					ref = new GageReference(csource, perimeterTableName, PairedDataType.ELEVATION_PERIMETER_TABLE, table);
				else
					ref = new GageReference(csource, perimeterTableName, PairedDataType.ELEVATION_PERIMETER_TABLE);
			}
			catch (final NullPointerException e)
			{
				// No resolved table, register by name only...
				ref = new GageReference(csource, perimeterTableName, PairedDataType.ELEVATION_PERIMETER_TABLE);
			}
			csource.addReference(ref);
		}
	}

	@Override
	public int countValidationErrors(final String oldName, final String newName, final PairedDataType tableType)
	{
		int result = super.countValidationErrors(oldName, newName, tableType);
		switch (tableType)
		{
		case STAGE_FLOW_TABLE:
			if (DataUtil.getNameMatcher().equals(oldName, getFlowTableName()))
			{
				// Follow the renamed flow table...
				setFlowTableName(newName);
				++result;
			}
			break;
		case ELEVATION_AREA_TABLE:
			if (DataUtil.getNameMatcher().equals(oldName, getAreaTableName()))
			{
				// Follow the renamed area table...
				setAreaTableName(newName);
				++result;
			}
			break;
		case ELEVATION_PERIMETER_TABLE:
			if (DataUtil.getNameMatcher().equals(oldName, getPerimeterTableName()))
			{
				// Follow the renamed perimeter table...
				setPerimeterTableName(newName);
				++result;
			}
			break;
		case ELEVATION_WIDTH_TABLE:
			if (DataUtil.getNameMatcher().equals(oldName, getWidthTableName()))
			{
				// Follow the renamed width table...
				setWidthTableName(newName);
				++result;
			}
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public int countValidationErrors(final String tableName, final PairedDataType tableType)
	{
		int result = super.countValidationErrors(tableName, tableType);
		switch (tableType)
		{
		case STAGE_FLOW_TABLE:
			if (DataUtil.getNameMatcher().equals(tableName, getFlowTableName()))
			{
				// Broke flow table reference, so remove...
				setFlowTableName("");
				++result;
			}
			break;
		case ELEVATION_AREA_TABLE:
			if (DataUtil.getNameMatcher().equals(tableName, getAreaTableName()))
			{
				// Broke area table reference, so remove it...
				setAreaTableName("");
				++result;
			}
			break;
		case ELEVATION_PERIMETER_TABLE:
			if (DataUtil.getNameMatcher().equals(tableName, getPerimeterTableName()))
			{
				// Broke perimeter table reference, so remove...
				setPerimeterTableName("");
				++result;
			}
			break;
		case ELEVATION_WIDTH_TABLE:
			if (DataUtil.getNameMatcher().equals(tableName, getWidthTableName()))
			{
				// Broke width table reference, so remove...
				setWidthTableName("");
				++result;
			}
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public synchronized void printSummary(final PrintWriter pw)
	{
		super.printSummary(pw);

		String flowTabularDSSName = getFlowTableName();
		if (flowTabularDSSName != null && flowTabularDSSName.length() > 0)
			pw.println("     Flow Table Name: " + flowTabularDSSName);

		String xsAreaTabularDSSName = getAreaTableName();
		if (xsAreaTabularDSSName != null && xsAreaTabularDSSName.length() > 0)
			pw.println("     Cross-Section Area Table Name: " + xsAreaTabularDSSName);

		String topWidthTabularDSSName = getWidthTableName();
		if (topWidthTabularDSSName != null && topWidthTabularDSSName.length() > 0)
			pw.println("     Top Width Table Name: " + topWidthTabularDSSName);

		String perimTabularDSSName = getPerimeterTableName();
		if (perimTabularDSSName != null && perimTabularDSSName.length() > 0)
			pw.println("     Wetted Perimeter Table Name: " + perimTabularDSSName);
	}

	@Override
	public void applyParameterRecords(final List<ParsedLine> parsedLines)
	{
		for (final ParsedLine line : parsedLines)
		{
			if (line.used)
				continue;

			switch (ChannelParameter.parse(line.key))
			{
			case ENERGY_SLOPE:
				setEnergySlopeParam(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			case LENGTH:
				setLengthParam(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			case MANNINGS_N:
				setManningsParam(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			default:
				break;
			}

			// A line consumed by the parameter switch must not also be tested against the table
			// keys.
			if (line.used)
			{
				// Standard element...
				;
			}
			else if (line.key.equalsIgnoreCase("FlowTableName"))
			{
				// Going through the setter means that loading a record also resolves the link and
				// fires the change notifications.
				setFlowTableName(line.value);
				line.used = true;
			}
			else if (line.key.equalsIgnoreCase("Cross-SectionAreaTableName"))
			{
				setAreaTableName(line.value);
				line.used = true;
			}
			else if (line.key.equalsIgnoreCase("TopWidthTableName"))
			{
				setWidthTableName(line.value);
				line.used = true;
			}
			else if (line.key.equalsIgnoreCase("WettedPerimeterTableName"))
			{
				setPerimeterTableName(line.value);
				line.used = true;
			}
		}
	}

	@Override
	public int validate()
	{
		int result = 0;

		// Get the model name for error messages...
		final Route route = getContext();
		final String modelName = route.getBasin().getName();
		final String flowTableName = getFlowTableName();

		// Insure we have a flow table...
		if (flowTableName != null && !flowTableName.isEmpty())
		{
			// A load resolves and caches the table, so later hydraulic queries reuse what
			// validation found.
			final DataObserver flowTable = loadFlowTable();
			if (flowTable == null)
			{
				final Object[] fmtArgs = {flowTableName, modelName};
				route.reportError(45651, fmtArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++result;
			}
			else
			{
				boolean flowGood = false;

				// Is it an active reference, and is it valid?
				result += flowTable.countErrors();
				// Flow and area tables are checked with isMonotonic(2, 2), while width and
				// perimeter tables use isMonotonic(2, 0).
				flowGood = flowTable.isMonotonic(2, 2);

				if (!flowGood)
				{
					final Object[] fmtArgs = {flowTableName, modelName};
					route.reportError(45652, fmtArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					++result;
				}
			}
		}
		else
		{
			final Object[] fmtArgs = {modelName};
			route.reportError(45650, fmtArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++result;
		}

		// Insure we have a area table...
		String areaTableName = getAreaTableName();
		if (areaTableName != null && !areaTableName.isEmpty())
		{
			final DataObserver areaTable = loadAreaTable();
			if (areaTable == null)
			{
				final Object[] fmtArgs = {areaTableName, modelName};
				route.reportError(45654, fmtArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++result;
			}
			else
			{
				boolean areaGood = false;

				// Is it an active reference, and is it valid?
				result += areaTable.countErrors();
				areaGood = areaTable.isMonotonic(2, 2);

				if (!areaGood)
				{
					final Object[] fmtArgs = {areaTableName, modelName};
					route.reportError(45655, fmtArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					++result;
				}
			}
		}
		else
		{
			final Object[] fmtArgs = {modelName};
			route.reportError(45653, fmtArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++result;
		}

		// Insure we have a width table...
		String widthTableName = getWidthTableName();
		if (widthTableName != null && !widthTableName.isEmpty())
		{
			final DataObserver widthTable = loadWidthTable();
			if (widthTable == null)
			{
				final Object[] fmtArgs = {widthTableName, modelName};
				route.reportError(45657, fmtArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++result;
			}
			else
			{
				boolean widthGood = false;

				// Is it an active reference, and is it valid?
				result += widthTable.countErrors();
				widthGood = widthTable.isMonotonic(2, 0);

				if (!widthGood)
				{
					final Object[] fmtArgs = {widthTableName, modelName};
					route.reportError(45658, fmtArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					++result;
				}
			}
		}
		else
		{
			final Object[] fmtArgs = {modelName};
			route.reportError(45656, fmtArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++result;
		}

		// Determine if we need to validate the perimeter table based on context outside this class...
		boolean usePerimeter = route.getBasin().needsWettedPerimeter();
		// A percolation reach uses the wetted perimeter too...
		usePerimeter |= route.getBasin().getReachFlowEvent().getLossMethod().equals(BasinFlag.PERCOLATION);
		if (usePerimeter)
		{
			String perimeterTableName = getPerimeterTableName();
			if (perimeterTableName != null && !perimeterTableName.isEmpty())
			{
				final DataObserver perimeterTable = loadPerimeterTable();
				if (perimeterTable == null)
				{
					final Object[] fmtArgs = {perimeterTableName, modelName};
					route.reportError(45660, fmtArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					++result;
				}
				else
				{
					boolean perimeterGood = false;

					// Is it an active reference, and is it valid?
					result += perimeterTable.countErrors();
					perimeterGood = perimeterTable.isMonotonic(2, 0);

					if (!perimeterGood)
					{
						final Object[] fmtArgs = {perimeterTableName, modelName};
						route.reportError(45661, fmtArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						++result;
					}
				}
			}
			else
			{
				final Object[] fmtArgs = {modelName};
				route.reportError(45659, fmtArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++result;
			}
		}

		// Determine if length parameter is within expected range...
		final ParameterValue lengthRange = getLengthParameter().getParameterValue();
		if (!lengthRange.isDefined())
		{
			final Object[] fmtArgs = {modelName};
			route.reportError(45662, fmtArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++result;
		}
		else if (lengthRange.checkRange() != 0)
		{
			final Object[] fmtArgs = {modelName};
			route.reportError(45663, fmtArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++result;
		}
		else if (lengthRange.getValue().value() < 200.0)
		{
			final Object[] fmtArgs = {modelName};
			route.reportError(41074, fmtArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}

		// If we are using muskingum-cunge we need to ensure that a manning's 'n' exists...
		if (route.getRouteMethod().equals(RouteMethod.MUSKINGUM_CUNGE))
		{
			// Tabular reaches do not need an N-Value Ratio, so do not check for it...
			final ParameterValue roughnessRange = getSecondaryParameter().getParameterValue();
			// See if Manning's N value is within expected range...
			if (!roughnessRange.isDefined())
			{
				final Object[] fmtArgs = {modelName};
				route.reportError(45664, fmtArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++result;
			}
			else if (roughnessRange.checkRange() != 0)
			{
				final Object[] fmtArgs = {modelName};
				route.reportError(45665, fmtArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++result;
			}
			else
			{
				if (roughnessRange.isBelow(0.0004))
				{
					final Object[] fmtArgs = {modelName};
					route.reportError(45666, fmtArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
				// Keep the validated Manning's n value...

				manningsNValue = roughnessRange.getValue().value();
			}
		}

		return result;
	}

	@Override
	public double getFlowArea(final double depth)
	{
		final DataObserver areaTable = loadAreaTable();
		final double area = areaTable.lookupInUnits(depth + getMinElevation(), "M2");
		if (area == -Float.MAX_VALUE)
		{
			// The depth in the message is formatted for the data locale with at most four fraction
			// digits, so 1.234567 appears as 1.2346.
			final DecimalFormat depthFormat = (DecimalFormat)NumberFormat.getNumberInstance(DataUtil.getLocale());
			depthFormat.setMaximumFractionDigits(4);
			final Object[] fmtArgs = {depthFormat.format(depth)};
			final Route route = getContext();
			route.reportError(45667, fmtArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException2();
		}
		return area;
	}

	@Override
	public double getStorageWidth(final double depth)
	{
		final double a1 = getFlowArea(depth);
		final double q1 = flowAt(depth);
		final double depth2 = depth + 0.01;
		final double a2 = getFlowArea(depth2);
		final double q2 = flowAt(depth2);
		return (q2 - q1) / (a2 - a1);
	}

	@Override
	public double getTopWidth(double depth)
	{
		final DataObserver widthTable = loadWidthTable();
		double topWidth = widthTable.lookup(depth + getMinElevation(), 2);
		if (topWidth == -Float.MAX_VALUE)
		{
			final DecimalFormat depthFormat = (DecimalFormat)NumberFormat.getNumberInstance(DataUtil.getLocale());
			depthFormat.setMaximumFractionDigits(4);
			final Object[] fmtArgs = {depthFormat.format(depth)};
			final Route route = getContext();
			route.reportError(45668, fmtArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException2();
		}
		return topWidth;
	}


	@Override
	public double getCelerity(final double depth)
	{
		final double area = getFlowArea(depth);
		final double flow = flowAt(depth);
		double vel = 0.0;
		if (area > 0.0)
			vel = flow / area;
		return vel;
	}

	@Override
	public double getWettedPerimeter(final double depth)
	{
		final DataObserver perimTable = loadPerimeterTable();
		final double perimeter = perimTable.lookup(depth + getMinElevation(), 2);
		if (perimeter == -Float.MAX_VALUE)
		{
			final DecimalFormat depthFormat = (DecimalFormat)NumberFormat.getNumberInstance(DataUtil.getLocale());
			depthFormat.setMaximumFractionDigits(4);
			final Object[] fmtArgs = {depthFormat.format(depth)};
			final Route route = getContext();
			route.reportError(45670, fmtArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException2();
		}
		return perimeter;
	}

	/**
	 * Flow discharged at a depth, read from column 2 of the stage-flow table at depth plus the
	 * datum. getStorageWidth and getCelerity share this method.
	 */
	private double flowAt(final double depth)
	{
		final DataObserver flowTable = loadFlowTable();
		final double flow = flowTable.lookup(depth + getMinElevation(), 2);
		if (flow == -Float.MAX_VALUE)
		{
			final DecimalFormat depthFormat = (DecimalFormat)NumberFormat.getNumberInstance(DataUtil.getLocale());
			depthFormat.setMaximumFractionDigits(4);
			final Object[] fmtArgs = {depthFormat.format(depth)};
			final Route route = getContext();
			route.reportError(45669, fmtArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException2();
		}
		return flow;
	}

	@Override
	public double getDepthFromStorage(final double flow)
	{
		final DataObserver flowTable = loadFlowTable();
		final double depth = flowTable.lookupInverse(flow, 2);
		if (depth == -Float.MAX_VALUE)
		{
			final DecimalFormat flowFormat = (DecimalFormat)NumberFormat.getNumberInstance(DataUtil.getLocale());
			flowFormat.setMaximumFractionDigits(4);
			final Object[] fmtArgs = {flowFormat.format(flow)};
			final Route route = getContext();
			route.reportError(45671, fmtArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException2();
		}
		return depth - getMinElevation();
	}

	// Loads the lookup table for use and caches the value for later reference...
	private DataObserver cachedAreaTable, cachedFlowTable, cachedPerimeterTable, cachedWidthTable;

	/**
	 * Lazy loader. With an empty name, or when the table cannot be resolved, the method returns
	 * null and leaves the cache null, so the next call tries again. On success it caches the table
	 * and attaches a new link to it.
	 */
	private DataObserver loadAreaTable()
	{
		if (cachedAreaTable == null)
		{
			final String tableName = getAreaTableName();
			if (tableName != null && tableName.length() > 0)
			{
				// The table is resolved before the old link is detached, so an existing link's
				// table can be reused as the lookup result.
				DataObserver lookup = resolveAreaTable(true);
				if (areaTableLink != null)
				{
					areaTableLink.detach();
					areaTableLink = null;
				}

				// Link to the resolved table, if any...
				if (lookup != null)
				{
					cachedAreaTable = lookup;
					areaTableLink = new StorageListener(this, cachedAreaTable);
				}
			}
		}

		return cachedAreaTable;
	}

	/**
	 * Same lazy load as loadAreaTable for the stage-flow table. getMinElevation, flowAt and
	 * getDepthFromStorage all read through it.
	 */
	private DataObserver loadFlowTable()
	{
		if (cachedFlowTable == null)
		{
			final String tableName = getFlowTableName();
			if (tableName != null && tableName.length() > 0)
			{
				DataObserver lookup = resolveFlowTable(true);
				if (flowTableLink != null)
				{
					flowTableLink.detach();
					flowTableLink = null;
				}
				// Link to the resolved table, if any...
				if (lookup != null)
				{
					cachedFlowTable = lookup;
					flowTableLink = new StorageListener(this, cachedFlowTable);
				}
			}
		}

		return cachedFlowTable;
	}

	/**
	 * Same lazy load as loadAreaTable for the perimeter table.
	 */
	private DataObserver loadPerimeterTable()
	{
		if (cachedPerimeterTable == null)
		{
			final String tableName = getPerimeterTableName();
			if (tableName != null && tableName.length() > 0)
			{
				DataObserver lookup = resolvePerimeterTable(true);
				if (perimeterTableLink != null)
				{
					perimeterTableLink.detach();
					perimeterTableLink = null;
				}
				// Link to the resolved table, if any...
				if (lookup != null)
				{
					cachedPerimeterTable = lookup;
					perimeterTableLink = new StorageListener(this, cachedPerimeterTable);
				}
			}
		}

		return cachedPerimeterTable;
	}

	/**
	 * Same lazy load as loadAreaTable for the width table.
	 */
	private DataObserver loadWidthTable()
	{
		if (cachedWidthTable == null)
		{
			final String tableName = getWidthTableName();
			if (tableName != null && tableName.length() > 0)
			{
				DataObserver lookup = resolveWidthTable(true);
				if (widthTableLink != null)
				{
					widthTableLink.detach();
					widthTableLink = null;
				}
				// Link to the resolved table, if any...
				if (lookup != null)
				{
					cachedWidthTable = lookup;
					widthTableLink = new StorageListener(this, cachedWidthTable);
				}
			}
		}

		return cachedWidthTable;
	}

	@Override
	protected void onParameterChanged(final Parameter<?> param)
	{
		if (param.getDescriptor() instanceof ChannelParameter)
		{
			final ChannelParameter channelParam = (ChannelParameter)param.getDescriptor();
			switch (channelParam)
			{
			case LENGTH:
				getContext().applyAndNotifyInflow(param);
				break;

			case ENERGY_SLOPE:
				getContext().applyAndNotifyOutflow(param);
				break;

			case MANNINGS_N:
				getContext().applyAndNotifyStage(param);
				break;

			case N_VALUE_RATIO:
				// For good measure...
				getContext().notifyChanged();
				break;

			default:
				break;
			}
		}
	}


	@Override
	public int applyParameterValue(final Parameter<?> param, final HecDouble result)
	{
		// Nothing to calculate
		return 0;
	}

	@Override
	public ParameterValue getParameterValue(final Parameter<?> param)
	{
		// Nothing to compute
		return null;
	}

	/**
	 * Filters a snapshot of the listeners, so callbacks that add or remove listeners do not change
	 * the list being walked.
	 */
	private List<TabularReachListener> getTableListeners()
	{
		List<TabularReachListener> list = new ArrayList<>();
		for (final StorageObserver child : snapshotListeners())
		{
			if (child instanceof TabularReachListener)
				list.add((TabularReachListener)child);
		}

		return list;
	}

	/**
	 * The context is told of the change first; then each table listener receives the new flow
	 * table name, which is "" when the name was cleared.
	 */
	private void notifyFlowTableChanged(final String tableName)
	{
		getContext().notifyChanged();
		for (final TabularReachListener listener : getTableListeners())
			listener.onElevationDischargeChange(tableName);
	}

	/**
	 * Same order as notifyFlowTableChanged, using the area callback.
	 */
	private void notifyAreaTableChanged(final String tableName)
	{
		getContext().notifyChanged();
		for (final TabularReachListener listener : getTableListeners())
			listener.onElevationAreaChange(tableName);
	}

	/**
	 * Same order as notifyFlowTableChanged, using the width callback.
	 */
	private void notifyWidthTableChanged(final String tableName)
	{
		getContext().notifyChanged();
		for (final TabularReachListener listener : getTableListeners())
			listener.onElevationWidthChange(tableName);
	}

	/**
	 * Same order as notifyFlowTableChanged, using the perimeter callback.
	 */
	private void notifyPerimeterTableChanged(final String tableName)
	{
		getContext().notifyChanged();
		for (final TabularReachListener listener : getTableListeners())
			listener.onElevationPerimeterChange(tableName);
	}

}
