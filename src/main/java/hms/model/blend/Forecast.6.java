package hms.model.blend;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsVersion;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinProxy;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetProxy;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeProgress;
import hms.model.project.ExecutionRange;
import hms.model.project.OutputControlMode;
import hms.model.project.SaveTiming;
import hms.model.project.SimulationVariant;
import hms.run.RunFiles;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class Forecast extends ComputeBase implements Comparable
{
	private static final Logger logger	       = Logger.getLogger(Forecast.class.getName());
	private String alternativeName;
	private String description2;
	private HecTime time;
	private ComputeProgress computeProgress;
	private ExecutionRange lastExecutionRange;
	private String lossMethod;
	private String transformMethod;
	private String baseflowMethod;
	private String routingMethod;
	private String baseflowMethod2;
	private String basinId;
	private ZoneConfiguration lossModel;
	private ZoneConfiguration transformModel;
	private ZoneConfiguration baseflowModel;
	private ZoneConfiguration routingModel;
	private Map<OverrideKey, OverrideRecord> lossEntries;
	private Map<OverrideKey, OverrideRecord> baseflowElements;
	private Map<OverrideKey, OverrideRecord> baseflowEntries;
	private Map<OverrideKey, OverrideRecord> baseValueMap;
	private Map<OverrideKey, OverrideRecord> routingElements;
	private Map<OverrideKey, OverrideRecord> blendMap;
	private Map<OverrideCategory, Map<OverrideKey, OverrideRecord>> elementsByZone;
	private ReentrantLock entriesLock;
	private ReentrantLock readLock;
	private Map<String, ReservoirAdjustment> reservoirEntries;
	private Map<String, InitialBaseflow> subbasinModels;
	private Map<String, InitialReachOutflow> hydrographEntries;
	private Map<CacheKey, SoilMoistureAdjustment> elementStates;

	@Deprecated
	private String legacyName;

	private String description;
	private boolean initialized;
	private int intervalValue;
	private BasinProxy basinModel;
	private BasinModel basinRoot;
	private String fileName;
	private boolean adjustmentsEnabled;
	private BlendRecomputeHook blendRecomputeHook;
	private ParameterChecks parameterChecks;
	private JobListener jobListener;
	private ComputeNotifier computeNotifier;

	List<RoutingConfigBox> reachHandles;
	List<TableContext>     tableContexts;

	private TimeUtils timeUtils;
	private ComputeChangeListener computeChangeListener;

	public synchronized int saveToFile(String inputFileName, boolean flag)
	{
		// The version stamped here is the one written on the "Version:" line, so a saved file
		// always carries the version of the program that wrote it, not the version that was read
		// in.
		setVersion(HmsVersion.getVersion(3));
		PrintWriter bufferedWriter = null;
		File outputFile = new File(inputFileName);

		// Creating an empty file first lets the canWrite check test permission on a new path,
		// since File.canWrite is false for a path that does not exist. If creation fails, that
		// check reports error 15002.
		if (!outputFile.exists()) {
			try {
				outputFile.createNewFile();
			}
			catch (IOException creationException)
			{
			}
		}
		if (!outputFile.canWrite()) {
			Object[] errorArgs = new Object[1];
			errorArgs[0] = inputFileName;
			ErrorProcessor.notifyError(15002, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return -1;
		}

		// FileWriter truncates any earlier contents, so printTimes must write the whole
		// alternative. The method returns 0 on success and -1 on failure.
		try
		{
			bufferedWriter = new PrintWriter(new FileWriter(outputFile));
			printTimes(bufferedWriter);
		}
		catch (IOException ioException) {
			System.out.println("File IO Exception: " + inputFileName);
			System.out.println(ioException.getMessage());
			ioException.printStackTrace();
			Object[] errorArgs = new Object[1];
			errorArgs[0] = inputFileName;
			ErrorProcessor.notifyError(15003, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return -1;
		}
		finally {
			if (bufferedWriter != null) {
				bufferedWriter.close();
			}
		}

		return 0;
	}

	private void setVersion(String value)
	{
		this.fileName = value;
	}

	private String getVersion()
	{
		return this.fileName;
	}

	@Override
	protected void printTimes(PrintWriter out)
	{
		// Each label written here is read back by loadRecords under the same words with spaces and
		// colon removed, e.g. "Forecast Alternative:" as ForecastAlternative. Renaming a label
		// means changing the matching key there.
		out.println("Forecast Alternative: " + getRunName());
		out.println("     Description: " + getControlName());
		out.println("     Version: " + getVersion());
		if (getLogFile().length() > 0) {
			out.println("     Log File: " + getLogFile());
		}

		// DSS paths are written relative to the working directory. loadRecords joins them back
		// onto the project directory.
		if (this.description.length() > 0) {
			out.println("     DSS File: " + FileUtil.stripParentPath(DataUtil.getWorkingDir(), this.description));
		}
		if (this.legacyName.length() > 0) {
			out.println("     Input DSS File: " + FileUtil.stripParentPath(DataUtil.getWorkingDir(), this.legacyName));
		}

		super.printTimes(out);
		out.println();
		out.println("     Basin Model Name: " + getBasinName());
		out.println("     Met Model Name: " + getMetName());

		TimeZone tz = getTimeZone();
		if (tz != null) {
			out.println("     Time Zone ID: " + tz.getID());
		}

		HecTime t = getCurrentTime();
		if (t.isDefined())
		{
			out.println("     Start Date: " + t.date());
			out.println("     Start Time: " + t.time());
		}

		t = getStoredTime();
		if (t.isDefined())
		{
			out.println("     Forecast Date: " + t.date());
			out.println("     Forecast Time: " + t.time());
		}

		t = getEndTime();
		if (t.isDefined())
		{
			out.println("     End Date: " + t.date());
			out.println("     End Time: " + t.time());
		}

		if (this.initialized) {
			out.println("     Is Save Spatial Results: Yes");
		}
		else {
			out.println("     Is Save Spatial Results: No");
		}
		// The write interval is only written while spatial results are being saved, so switching
		// that off drops the interval from the file.
		if (this.initialized) {
			out.println("     Spatial Results Write Interval: " + this.intervalValue);
		}

		int interval = getInterval();
		// Integer.MIN_VALUE is skipped, so no TimeInterval line is written and a reload leaves the
		// interval untouched.
		if (interval != -2147483648)
			out.println("     Time Interval: " + Integer.toString(interval));
		getRoutingElements().printTimes(out);

		out.println("     Time-Series Output: " + getUnits().toString());

		getSpatialVariables().writeTo(out);
		getSecondaryOutputs().writeTo(out);

		out.println("     Reservoir Release Option: " + getState());

		String zoneName = getLossMethod();
		if (zoneName.length() > 0) {
			out.println("     Loss Rate Zone Configuration Name: " + zoneName);
		}
		zoneName = getTransformMethod();
		if (zoneName.length() > 0) {
			out.println("     Transform Zone Configuration Name: " + zoneName);
		}
		zoneName = getBaseflowMethod();
		if (zoneName.length() > 0) {
			out.println("     Baseflow Zone Configuration Name: " + zoneName);
		}
		zoneName = getRoutingMethod();
		if (zoneName.length() > 0) {
			out.println("     Routing Zone Configuration Name: " + zoneName);
		}
		zoneName = getSnowMethod();
		if (zoneName.length() > 0) {
			out.println("     Snow Zone Configuration Name: " + zoneName);
		}

		// Each record is framed by "<category> Adjustment: <name>" and "End <category> Adjustment:
		// <name>". loadRecords finds the opening tag by sanitizing category + "Adjustment" and
		// closes on "End" + that tag.
		Map<OverrideCategory, Map<OverrideKey, OverrideRecord>> allAdjustments = getOverrideMap();
		for (Iterator<Map.Entry<OverrideCategory, Map<OverrideKey, OverrideRecord>>> it = allAdjustments.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry<OverrideCategory, Map<OverrideKey, OverrideRecord>> entry = it.next();
			String categoryDescriptor = entry.getKey() + " Adjustment: ";
			Map<OverrideKey, OverrideRecord> elementMap = entry.getValue();
			Set<OverrideKey> keySet = elementMap.keySet();
			for (Iterator<OverrideKey> it2 = keySet.iterator(); it2.hasNext(); )
			{
				OverrideKey adjustmentKey = it2.next();
				out.println();
				out.println("     " + categoryDescriptor + adjustmentKey.getName());
				OverrideRecord er = elementMap.get(adjustmentKey);
				er.writeTo(out);
				out.println("     End " + categoryDescriptor + adjustmentKey.getName());
			}

		}

		Map<String, InitialBaseflow> subbasinMap = getSubbasinModels();
		Set<String> nameSet = subbasinMap.keySet();
		for (Iterator<String> it = nameSet.iterator(); it.hasNext(); )
		{
			String name = it.next();
			InitialBaseflow rec = subbasinMap.get(name);
			rec.writeTo(out);
		}

		Map<CacheKey, SoilMoistureAdjustment> soilMap = getElementStates();
		Set<CacheKey> keySet = soilMap.keySet();
		for (Iterator<CacheKey> it = keySet.iterator(); it.hasNext(); )
		{
			CacheKey key = it.next();
			SoilMoistureAdjustment rec = soilMap.get(key);
			rec.writeTo(out);
		}

		// Soil moisture adjustments are written from two maps. On reload, isOverrideZoneAdjustment
		// decides which map each record goes back into.
		soilMap = getSubbasinAdjustments();
		keySet = soilMap.keySet();
		for (Iterator<CacheKey> it = keySet.iterator(); it.hasNext(); )
		{
			CacheKey key = it.next();
			SoilMoistureAdjustment rec = soilMap.get(key);
			rec.writeTo(out);
		}

		Map<String, InitialReachOutflow> reachMap = getReachModels();
		Set<String> keySet2 = reachMap.keySet();
		for (Iterator<String> it = keySet2.iterator(); it.hasNext(); )
		{
			String name = it.next();
			InitialReachOutflow rec = reachMap.get(name);
			rec.writeTo(out);
		}

		Collection<ReservoirAdjustment> reservoirs = getReservoirEntries().values();
		for (Iterator<ReservoirAdjustment> it = reservoirs.iterator(); it.hasNext(); ) {
			ReservoirAdjustment rec = it.next();
			rec.writeTo(out);
		}

		for (BlendingElement thisElement : getItems())
		{
			thisElement.printDetails(out);
		}

		for (SimulationVariant thisVariant : this.getComputes())
				thisVariant.writeSummary(out);

		out.println("End Forecast Alternative: " + getRunName());
	}

	/**
	 * Clearing the flag also issues the project save message.
	 */
	public void setSaveRequired(boolean newState)
	{
		this.adjustmentsEnabled = newState;

		if (!this.adjustmentsEnabled)
			ErrorProcessor.issueProjectSaveMessage();
	}

	public boolean isSaveRequired()
	{
		return this.adjustmentsEnabled;
	}

	/**
	 * Reads the file named by getFilePath(), not by the path argument. The path is only passed on
	 * as the project path for resolving relative file names. A missing file is not an error and
	 * returns 0; other failures return -1.
	 */
	public int loadFromFile(String path, HashMap<String, String> records)
	{
		FileReader fileReader;

		String currentFileName = getFilePath();
		File inputFile = new File(currentFileName);
		if (!inputFile.exists())
			return 0;
		if (!inputFile.canRead()) {
			Object[] errorArgs = new Object[1];
			errorArgs[0] = currentFileName;
			ErrorProcessor.notifyError(15004, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return -1;
		}
		// A read-only file is refused outright, and the save-required flag is cleared before error
		// 15002 is reported.
		if (!inputFile.canWrite()) {
			setSaveRequired(false);
			Object[] errorArgs = new Object[1];
			errorArgs[0] = currentFileName;
			ErrorProcessor.notifyError(15002, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return -1;
		}

		try {
			fileReader = new FileReader(inputFile);
		}
		catch (FileNotFoundException e) {
			System.out.println("File Not Found Exception: " + inputFile.getName());
			System.out.println(e.getMessage());
			e.printStackTrace();
			return -1;
		}

		List<ParsedLine> lines = new ArrayList<ParsedLine>(25);
		BufferedReader bufferedReader = new BufferedReader(fileReader);
		try
		{
			// No records read, e.g. an empty file, is reported as warning 15005 with nothing
			// loaded.
			if (FileUtil.readRecords(bufferedReader, lines, false, false) == 0) {
				Object[] msgArgs = new Object[1];
				msgArgs[0] = currentFileName;
				ErrorProcessor.notifyError(15005, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				return -1;
			}
		}
		finally
		{
			try
			{
				bufferedReader.close();
			}
			catch (IOException e) {
			}
		}

		ParsedLine firstLine = lines.get(0);
		// The first record must be the ForecastAlternative header, compared without regard to
		// case.
		if ((firstLine == null) || (firstLine.key.compareToIgnoreCase("ForecastAlternative") != 0)) {
			Object[] msgArgs = new Object[1];
			msgArgs[0] = currentFileName;
			ErrorProcessor.notifyError(15005, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return -1;
		}
		// Marking the header used makes the loop in loadRecords skip it.
		firstLine.used = true;
		loadRecords(lines, path, records);
		return 0;
	}

	// Latest of this alternative's modification time and those of its basin and met models.
	public HecTime getEarliestTime()
	{
		// An undefined time is replaced by any defined modification time. If none of the three is
		// defined, the result stays undefined.
		HecTime startTime = getTime();
		BasinProxy basinProxy = ProjectDataRegistry.getProject().getBasinProxy(this.alternativeName);
		if (basinProxy != null) {
			HecTime modIt = basinProxy.getLastModifiedTime();
			if ((modIt.isDefined()) && ((!startTime.isDefined()) || (modIt.greaterThan(startTime)))) {
				startTime.set(modIt);
			}
		}

		MetProxy metProxy = ProjectDataRegistry.getProject().getMetProxy(this.description2);
		if (metProxy != null) {
			HecTime modIt = metProxy.getLastModified();
			if ((modIt.isDefined()) && ((!startTime.isDefined()) || (modIt.greaterThan(startTime))))
				startTime.set(modIt);
		}
		return startTime;
	}

	private void loadRecords(List<ParsedLine> lines, String projectPath, HashMap<String, String> fileNameMap)
	{
		// Kept disabled while records are applied and re-enabled only after the time zone, log
		// file and basin cache are settled.
		setEnabled(false);
		// The loop below skips any line whose used flag is already set.
		super.readTimeProperties(lines);

		List<ParsedLine> blendingElementRecords = new ArrayList<ParsedLine>();
		boolean parsingBlendingElement = false;
		BlendingElement blendingElement = null;

		List<ParsedLine> subbasinRecords = new ArrayList<ParsedLine>();
		boolean parsingSubbasin = false;
		InitialBaseflow subbasinModel = null;

		List<ParsedLine> reachRecords = new ArrayList<ParsedLine>();
		boolean parsingReach = false;
		InitialReachOutflow reachModel = null;

		List<ParsedLine> reservoirRecords = new ArrayList<ParsedLine>();
		boolean parsingReservoir = false;
		ReservoirAdjustment reservoirModel = null;

		List<ParsedLine> soilMoistureRecords = new ArrayList<ParsedLine>();
		boolean parsingSoilMoisture = false;
		SoilMoistureAdjustment soilMoistureModel = null;

		List<ParsedLine> simulationVariantRecords = new ArrayList<ParsedLine>();
		boolean parsingVariant = false;
		SimulationVariant variantComputeBase = null;

		List<ParsedLine> adjustmentRecords = new ArrayList<ParsedLine>();
		boolean parsingAdjustment = false;
		boolean readingLimitValue = false;
		String propertyKey = "";
		String key = "";
		Map<OverrideKey, OverrideRecord> entryMap = null;
		String oldTZId = "";

		for (ParsedLine thisLineObj : lines)
		{
			if ((thisLineObj.used) || (thisLineObj.key == null) || (thisLineObj.key.length() < 1))
			{
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("ForecastAlternative")) {
				setAlternativeName(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("Description")) {
				setDescription(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("Version")) {
				setVersion(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			// These stored timestamps are consumed and discarded, never applied.
			if (thisLineObj.key.equalsIgnoreCase("LastModifiedDate")) {
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("LastModifiedTime")) {
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("MeteorologyExecutionDate")) {
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("MeteorologyExecutionTime")) {
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("BasinExecutionDate")) {
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("BasinExecutionTime")) {
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("LogFile")) {
				setLogFile(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			// With no project open, the NullPointerException leaves the directory empty and the
			// value is joined onto "".
			if (thisLineObj.key.equalsIgnoreCase("InputDssFile")) {
				String pp = "";
				try { pp = ProjectDataRegistry.getProject().projectDirectory();
				} catch (NullPointerException e) {
				}
				setInputDssFile(FileUtil.joinPath(pp, FileUtil.normalizeSeparators(thisLineObj.value, projectPath)));
				thisLineObj.used = true; continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("DssFile")) {
				String pn = "";
				try { pn = ProjectDataRegistry.getProject().projectDSSFileName();
				} catch (NullPointerException e) {
				}
				// When the stored name matches the project DSS file name, ignoring case, the
				// project's full DSS path is used instead of a rebuilt one.
				if (FileUtil.getFileName(pn).toLowerCase().compareTo(thisLineObj.value.toLowerCase()) == 0) {
					setDssFile(pn);
				} else {
					String pp = "";
					try { pp = ProjectDataRegistry.getProject().projectDirectory();
					} catch (NullPointerException e) {
					}
					setDssFile(FileUtil.joinPath(pp, FileUtil.normalizeSeparators(thisLineObj.value, projectPath)));
				}
				thisLineObj.used = true; continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("BasinModelName")) {
				setBasinName(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("MetModelName")) {
				setMetName(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("TimeZoneID")) {
				// The zone ID is held until after applyProperties and applied at the end of
				// loading.
				oldTZId = thisLineObj.value;
				thisLineObj.used = true;
				continue;
			}if (thisLineObj.key.equalsIgnoreCase("TimeZoneGMTOffset")) {
				// The offset is parsed and discarded. A non-numeric value throws
				// NumberFormatException out of the load, as do TimeInterval and
				// SpatialResultsWriteInterval.
				Integer.parseInt(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("StartDate")) {
				setCurrentDate(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("StartTime")) {
				setCurrentTimeString(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("ForecastDate")) {
				setStoredDate(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("ForecastTime")) {
				setStoredTimeString(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("EndDate")) {
				setEndDate(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("EndTime")) {
				setEndTimeString(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("TimeInterval")) {
				setInterval(Integer.parseInt(thisLineObj.value));
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("SaveStateName")) {
				setSaveStateName(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("SaveStateDescription")) {
				setSaveStateDescription(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("SaveStateType")) {
				setSaveTiming(SaveTiming.parse(thisLineObj.value));
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("SaveStateDate")) {
				setSaveStateDate(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("SaveStateTime")) {
				setSaveStateTime(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("StartStateName")) {
				setStartStateName(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}

			if (thisLineObj.key.compareToIgnoreCase("IsSaveSpatialResults") == 0) {
				// Any value other than "Yes", in any case, turns spatial saving off.
				if (thisLineObj.value.compareToIgnoreCase("Yes") == 0) {
					this.initialized = true;
					thisLineObj.used = true;
				}
				else {
					this.initialized = false;
					thisLineObj.used = true;
				}
			}
			else if (thisLineObj.key.compareToIgnoreCase("SpatialResultsWriteInterval") == 0)
			{
				this.intervalValue = Integer.parseInt(thisLineObj.value);
				thisLineObj.used = true;
			}
			else
			{
				if (thisLineObj.key.equalsIgnoreCase("ReservoirReleaseOption"))
				{
					setState(MissingDataMethod.fromDescription(thisLineObj.value));
					thisLineObj.used = true;
					continue;
				}
				if (thisLineObj.key.equalsIgnoreCase("LossRateZoneConfigurationName"))
				{
					setLossMethod(thisLineObj.value);
					thisLineObj.used = true;
					continue;
				}
				if (thisLineObj.key.equalsIgnoreCase("TransformZoneConfigurationName"))
				{
					setTransformMethod(thisLineObj.value);
					thisLineObj.used = true;
					continue;
				}
				if (thisLineObj.key.equalsIgnoreCase("BaseflowZoneConfigurationName"))
				{
					setBaseflowMethod(thisLineObj.value);
					thisLineObj.used = true;
					continue;
				}
				if (thisLineObj.key.equalsIgnoreCase("RoutingZoneConfigurationName"))
				{
					setRoutingMethod(thisLineObj.value);
					thisLineObj.used = true;
					continue;
				}
				if (thisLineObj.key.equalsIgnoreCase("SnowZoneConfigurationName"))
				{
					setSnowMethod(thisLineObj.value);
					thisLineObj.used = true;
					continue;
				}
				if (thisLineObj.key.equalsIgnoreCase("Time-SeriesOutput"))
				{
					setUnits(OutputControlMode.fromInternalName(thisLineObj.value));
					thisLineObj.used = true;
					continue;
				}
				if (thisLineObj.key.equalsIgnoreCase("SpatialVariableType"))
				{
					// Receives the whole line list, not just this line.
					getSpatialVariables().readRecords(lines);
					thisLineObj.used = true;
					continue;
				}
				// Either end tag stops the loop. Records after it are only seen by
				// applyProperties.
				if (thisLineObj.key.equalsIgnoreCase("EndForecastAlternative"))
				{
					thisLineObj.used = true;
					break;
				}
				if (thisLineObj.key.equalsIgnoreCase("End"))
				{
					thisLineObj.used = true;
					break;
				}
				// Every section below follows the same pattern. The start tag picks the target and
				// sets a flag, the lines in between are collected, and the end tag is appended so
				// readRecords sees the closing line. A null target drops the section. Keys matched
				// earlier in this loop, such as Description or StartDate, are still taken at the
				// top level even inside a section.
				if (thisLineObj.key.equalsIgnoreCase("InitialBaseflow"))
				{
					subbasinModel = getSubbasinModel(thisLineObj.value);
					subbasinRecords.clear();
					parsingSubbasin = true;
					thisLineObj.used = true;
					continue;
				}if (thisLineObj.key.equalsIgnoreCase("EndInitialBaseflow"))
				{
					if (subbasinModel != null)
					{
						subbasinRecords.add(thisLineObj);
						subbasinModel.readRecords(subbasinRecords);
					}
					subbasinRecords.clear();
					parsingSubbasin = false;
					thisLineObj.used = true;
					continue;
				}
				if (parsingSubbasin)
				{
					subbasinRecords.add(thisLineObj);
					continue;
				}if (thisLineObj.key.equalsIgnoreCase("InitialReachOutflow"))
				{
					reachModel = getReachModel(thisLineObj.value);
					reachRecords.clear();
					parsingReach = true;
					thisLineObj.used = true;
					continue;
				}if (thisLineObj.key.equalsIgnoreCase("EndInitialReachOutflow"))
				{
					if (reachModel != null)
					{
						reachRecords.add(thisLineObj);
						reachModel.readRecords(reachRecords);
					}
					reachRecords.clear();
					parsingReach = false;
					thisLineObj.used = true;
					continue;
				}
				if (parsingReach)
				{
					reachRecords.add(thisLineObj);
					continue;
				}if (thisLineObj.key.equalsIgnoreCase("ReservoirAdjustment"))
				{
					reservoirModel = findReservoirEntry(thisLineObj.value);
					reservoirRecords.clear();
					parsingReservoir = true;
					thisLineObj.used = true;
					continue;
				}if (thisLineObj.key.equalsIgnoreCase("EndReservoirAdjustment"))
				{
					if (reservoirModel != null)
					{
						reservoirRecords.add(thisLineObj);
						reservoirModel.readRecords(reservoirRecords);
					}
					reservoirRecords.clear();
					parsingReservoir = false;
					thisLineObj.used = true;
					continue;
				}
				if (parsingReservoir)
				{
					reservoirRecords.add(thisLineObj);
					continue;
				}if (thisLineObj.key.equalsIgnoreCase("SoilMoistureAdjustment"))
				{
					// A new adjustment is made for every section and cleared at its end, so a
					// stray end tag adds nothing.
					soilMoistureModel = new SoilMoistureAdjustment(this);
					soilMoistureRecords.clear();
					parsingSoilMoisture = true;
					thisLineObj.used = true;
					continue;
				}if (thisLineObj.key.equalsIgnoreCase("EndSoilMoistureAdjustment"))
				{
					if (soilMoistureModel != null)
					{
						soilMoistureRecords.add(thisLineObj);
						soilMoistureModel.readRecords(soilMoistureRecords);
						// Zone-override adjustments go to the loss rate map, all others to the
						// subbasin map, matching the two maps printTimes writes.
						if (soilMoistureModel.isOverrideZoneAdjustment())
							addLossRateAdjustment(soilMoistureModel);
						else {
							addSubbasinAdjustment(soilMoistureModel);
						}
					}
					soilMoistureRecords.clear();
					parsingSoilMoisture = false;
					soilMoistureModel = null;
					thisLineObj.used = true;
					continue;
				}
				if (parsingSoilMoisture)
				{
					soilMoistureRecords.add(thisLineObj);

				}
				else if (thisLineObj.key.equalsIgnoreCase("BlendingElement"))
				{
					blendingElement = new BlendingElement(thisLineObj.value, this);
					blendingElementRecords.clear();
					parsingBlendingElement = true;
					thisLineObj.used = true;
				}
				else if (thisLineObj.key.equalsIgnoreCase("EndBlendingElement"))
				{
					// A blending element is kept only when the current basin has an element of
					// that name. With no basin, every blending element is dropped.
					BasinModel basin = getBasin();
					if ((basin != null) && (basin.findElementByName(blendingElement.getElementName()) != null))
					{
						blendingElementRecords.add(thisLineObj);
						blendingElement.applyProperties(blendingElementRecords);
						addItem(blendingElement);
					}
					blendingElementRecords.clear();
					parsingBlendingElement = false;
					thisLineObj.used = true;
				}
				else if (parsingBlendingElement)
				{
					blendingElementRecords.add(thisLineObj);
				}
				else if (thisLineObj.key.equalsIgnoreCase("SimulationVariant"))
				{
					variantComputeBase = new SimulationVariant();
					variantComputeBase.setSimulationVariant(thisLineObj.value);
					simulationVariantRecords.clear();
					parsingVariant = true;
					thisLineObj.used = true;

				}
				else if (thisLineObj.key.equalsIgnoreCase("EndSimulationVariant"))
				{
					simulationVariantRecords.add(thisLineObj);
					// The variant receives the project path and file name map so it can resolve
					// its own file references.
					variantComputeBase.readVariantRecords(simulationVariantRecords, projectPath, fileNameMap);
					addSimulationVariant(variantComputeBase);
					simulationVariantRecords.clear();
					parsingVariant = false;
					thisLineObj.used = true;

				}
				else
				{
					if (parsingVariant)
					{
						simulationVariantRecords.add(thisLineObj);
						continue;
					}
					if (parsingAdjustment)
					{
						adjustmentRecords.add(thisLineObj);
						// The section closes on "End" + the opening tag, compared without regard
						// to case.
						if (thisLineObj.key.equalsIgnoreCase("End" + key))
						{
							try {
								OverrideRecord adjustmentRecord;
								// A MaximumValue or MinimumValue line anywhere in the section
								// makes the record a FactorOverrideRecord.
								if (readingLimitValue)
								{
									adjustmentRecord = new FactorOverrideRecord(this);
								}
								else {
									adjustmentRecord = new OverrideRecord(this);
								}

								adjustmentRecord.setElementName(propertyKey);
								adjustmentRecord.readRecords(adjustmentRecords);
								// Factor records are kept only when isApplicable accepts them for
								// the named basin element. A NullPointerException here, e.g. with
								// no basin or no such element, drops just this record.
								if (adjustmentRecord.isFactor())
								{
									try
									{
										if (isApplicable(adjustmentRecord, this.basinRoot.findElementByName(adjustmentRecord.getElementName())))
										{
											// The key is name, parameter owner and parameter
											// index. A later record with the same key replaces the
											// earlier one.
											entryMap.put(new OverrideKey(propertyKey, adjustmentRecord.getParameter().getOwner(), adjustmentRecord.getParameter().getIndex()), adjustmentRecord);
										}

									}
									catch (NullPointerException e)
									{
									}
								}
								else
								{
									entryMap.put(new OverrideKey(propertyKey, adjustmentRecord.getParameter().getOwner(), adjustmentRecord.getParameter().getIndex()), adjustmentRecord);
								}
							}
							catch (NullPointerException npException)
							{
							}
							catch (IllegalArgumentException iaException)
							{
							}
							finally {
								adjustmentRecords.clear();
								parsingAdjustment = false;
								thisLineObj.used = true;
							}

						}
						else if (thisLineObj.key.equalsIgnoreCase("MaximumValue"))
						{
							readingLimitValue = true;
						}
						else if (thisLineObj.key.equalsIgnoreCase("MinimumValue"))
						{
							readingLimitValue = true;

						}
					}
					else
					{
						for (Map.Entry<OverrideCategory, Map<OverrideKey, OverrideRecord>> entry : getOverrideMap().entrySet())
						{
							// This tag name matches the "<category> Adjustment:" header written by
							// printTimes.
							String adjustmentName = FileUtil.sanitizeName(new StringBuffer(entry.getKey() + "Adjustment"));
							if (thisLineObj.key.equalsIgnoreCase(adjustmentName))
							{
								readingLimitValue = false;
								key = adjustmentName;
								entryMap = entry.getValue();
								propertyKey = thisLineObj.value;
								adjustmentRecords.clear();
								parsingAdjustment = true;
								thisLineObj.used = true;
								break;
							}
						}
						if (thisLineObj.used) {
							continue;
						}
						// Older files spell these two tags without the "l" in "Baseflow".
						boolean isAdjustment = true;
						OverrideCategory thisAdjustmentCategory = null;
						if (thisLineObj.key.equalsIgnoreCase("BasefowZoneAdjustment"))
						{
							thisAdjustmentCategory = OverrideCategory.BASEFLOW_ZONE;
						}
						else if (thisLineObj.key.equalsIgnoreCase("BasefowElementAdjustment"))
						{
							thisAdjustmentCategory = OverrideCategory.BASEFLOW_ELEMENT;
						}
						else {
							isAdjustment = false;
						}
						if (isAdjustment)
						{
							readingLimitValue = false;
							entryMap = getOverrideMap().get(thisAdjustmentCategory);
							key = thisLineObj.key;
							propertyKey = thisLineObj.value;
							adjustmentRecords.clear();
							parsingAdjustment = true;
							thisLineObj.used = true;
						}
					}
				}
			}
		}
		// Runs after the loop and gets every line, used or not.
		applyProperties(lines);
		if ((oldTZId != null) && (oldTZId.length() > 0))
		{
			// TimeZone.getTimeZone returns GMT for an ID it does not recognize.
			TimeZone tz = TimeZone.getTimeZone(oldTZId);
			setTimeZone(tz);
		}
		clearBasinCache();
		// An empty or missing log file name is cleared rather than kept as "".
		if ((getLogFile() == null) || (getLogFile().length() < 1)) {
			clearLogFile();
		}
		setEnabled(true);
		// The last execution is cleared when the DSS file fails validation or the run directory is
		// gone. Each variant is then checked the same way against its own run directory.
		boolean isDssValid = validateDssFile(getDescription());
		File rundir = new File(RunFiles.buildSafeFileName(getRunName(), "", true));
		if ((!isDssValid) || (!rundir.exists())) {
			clearLastExecution();
		}
		for (SimulationVariant var : getComputes())
		{
			rundir = new File(RunFiles.buildSafeFileName(getRunName(), var.getSimulationVariant(), true));
			if ((!isDssValid) || (!rundir.exists()))
				var.clearExecutionTime();
		}
	}
}
