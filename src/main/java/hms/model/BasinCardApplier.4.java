package hms.model;

import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.Heclib;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.Diversion;
import hms.model.basin.SourceBasin;
import hms.model.basin.FlowMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.diverter.DiversionCapEvent;
import hms.model.basin.diverter.InflowDiversionDiverter;
import hms.model.basin.flowmethod.FlowGageMethod;
import hms.model.basin.transform.KinematicWave;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryCopier;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.data.entry.EntryType;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.variant.TimeWindow;
import hms.model.project.Control;
import hms.model.project.ElementType;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BasinCardApplier
{
	static final Logger logger = Logger.getLogger(BasinCardApplier.class.getName());

	private static final double NODE_X_STEP = 40.;
	private static final double NODE_Y_STEP = 60.;
	private static final double DIVERGENT_X_STEP = 50.;
	private static final double DIVERGENT_Y_STEP = 70.;
	private static final double MIN_POS = 10.;

	private BasinModel2 basin;
	private Control projectSettings;
	private String[] fields= new String[10];
	private int fieldCount;
	private boolean hasDiversionLinks;
	private ArrayList<ModelSetting> records = new ArrayList<ModelSetting>();
	private Vector<ModelOption> junctionStack = new Vector<ModelOption>();
	private Vector<ModelLabel> diversionLinks = new Vector<ModelLabel>();
	private DataSource2 dataSource;
	private HecTime startTime;
	private int interval; // time step in minutes
	private boolean headerSeen;
	private int hydrographCount;

	private double areaSum; // used to layout nodes in the basin map
	private double posY;
	private double depthSum; // used to layout nodes in the basin map

	private ModelSetting currentRecord;
	private BasinElement2 element;
	private String dssPath;

	private String elementName;
	private ElementType elementType;

	/**
	 * Starts from the entry's current pathname and lets the parts given in the fPart text, such as
	 * "E=", override the matching parts.
	 */
	private static String pathnameFor(DataEntry dataEntry, String fPart)
	{
		DSSPathname dssPathName = new DSSPathname(dataEntry.getPathname().getPathnameText());
		dssPathName.setPathnameParts(fPart);
		return dssPathName.pathname();
	}

	private void applyFlowRecords()
	{
		int idx = 0;
		HecDoubleArray xVals = new HecDoubleArray();
		DataEntry srcEntry;
		DataEntryCopier copier;
		SourceBasin source = (SourceBasin) element;
		String lbl, typeStr;

		int count = records.size();
		for (int i = 0; i < count; i++)
		{
			// load ordinates
			currentRecord = records.get(i);
			lbl = currentRecord.label;
			// Columns 7-8 of each record label hold its two-letter record type; labels shorter
			// than 9 characters throw here.
			typeStr = lbl.substring(7, 9);

			if (typeStr.compareTo("QI") == 0)
			{
				currentRecord.visible = true;

				// QI ordinates gather across every QI record in order, so the series grows by
				// fieldCount values per record.
				parseFields(lbl);
				xVals.resize(idx + fieldCount);
				for (int y = 0; y < fieldCount; y++)
				{
					xVals.element(idx++).set(fields[y]);

				}
			}
			else if (typeStr.compareTo("ZR") == 0)
			{
				currentRecord.visible = true;

				String tmpStr = new String(lbl.substring(9, 15)).trim();
				// Only a ZR record that points at the inflow or outflow series (=QI or =QO) links
				// the source to a DSS gage; other ZR records are only marked visible.
				if (tmpStr.compareTo("=QI") == 0 || tmpStr.compareTo("=QO") == 0)
				{
					// create DSS entry
					if (dataSource != null)
					{
						srcEntry = dataSource.addSeries(source.getName(), "",
								GageType.FLOW_GAGE);
						if (srcEntry == null)
						{
							ErrorProcessor.notifyError(
									13214,
									new Object[] { source.getName() },
									ErrorLevel.WARNING,
									ErrorDestination.DISPLAYLIST);
						}
						else
						{
							srcEntry.setPathPart(EntryType.EXTERNAL_DSS);
							// set DSS file and path
							if (lbl.indexOf("E=") < 0)
							{ // append the E part for the time interval
								int[] status = new int[1];
								lbl = lbl.concat(" E=" + Heclib.getEPartFromInterval(interval, status));
							}
							srcEntry.setDirectoryPath(dssPath);
							srcEntry.setRelativePath(
									pathnameFor(srcEntry, lbl));

							// Set time window of interest
							ProjectDataRegistry.getGageData().updateWindow(
									srcEntry,
									TimeWindow.of(projectSettings.getStartTime(),
											projectSettings.getEndTime()));
							source.selectFlowMethod(FlowMethod.GAGE_FLOW);
							((FlowGageMethod) source.getFlowMethod())
									.setGageName(srcEntry.getName());
						}
					} // DSS data source exists
				} // copy gage flows to flow gage
			}
			else if (typeStr.compareTo("BI") == 0)
			{
				currentRecord.visible = true;

				boolean kcp = false;
				int size = diversionLinks.size();
				// Only the first link whose key equals this element's name is used; if none
				// matches a warning is raised and nothing is connected.
				for (int j = 0; j < size; j++)
				{
					String key = diversionLinks.get(j).key;

					if (key.compareTo(elementName) == 0)
					{
						ModelLabel obj = diversionLinks.get(j);
						addPendingEntry(obj.value, false);
						kcp = true;
						break;
					}
				}

				if (!kcp)
				{
					ErrorProcessor.notifyError(13213, null,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
			}
		} // foreach record

		if (idx > 0)
		{ // flow ordinates have been gathered
			if (dataSource != null)
			{
				srcEntry = dataSource.addSeries(source.getName(), "",
						GageType.FLOW_GAGE);
				copier = DataEntryCopier.create(srcEntry);

				// When the series cannot be added, the gathered ordinates are dropped and the
				// source keeps its current flow method.
				if (srcEntry == null)
				{
					ErrorProcessor.notifyError(13214,
							new Object[] { source.getName() },
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
				else
				{
					// Unit system 1 is written as CFS and any other value as M3/S.
					if (basin.getUnitSystem() == 1)
					{
						copier.setUnits("CFS");
					}
					else
					{
						copier.setUnits("M3/S");
					}
					srcEntry.setPathPart(EntryType.MANUAL_ENTRY);

					// headerSeen means the record header gave its own interval or start time, so
					// the ordinates are timed with those rather than the project's.
					if (headerSeen)
					{
						HecTime eTime = new HecTime(startTime);
						// The last ordinate falls (n - 1) intervals after the start, e.g. 5 values
						// at 15 minutes end 60 minutes after the start.
						eTime.addMinutes((xVals.numberElements() - 1) * interval);
						copier.writeArray(startTime, eTime, interval, xVals);
					}
					else
					{
						HecTime eTime = new HecTime(projectSettings.getStartTime());
						eTime.addMinutes((xVals.numberElements() - 1) * projectSettings.getInterval());
						copier.writeArray(projectSettings.getStartTime(), eTime,
								projectSettings.getInterval(), xVals);
					}
					source.selectFlowMethod(FlowMethod.GAGE_FLOW);
					((FlowGageMethod) source.getFlowMethod()).setGageName(srcEntry.getName());
				}
			} // DSS data source exists
		} // copy gage flows to flow gage
	}


	private void applyDiversionRecords()
	{
		int i, idxOne = 0, idxTwo = 0, size;
		HecDoubleArray xIn = new HecDoubleArray();
		HecDoubleArray xOut = new HecDoubleArray();
		PairedDataContainer2 container;
		String typeStr;

		Diversion div = (Diversion) element;
		div.setDiverterType(DiversionCapEvent.INFLOW_DIVERSION);

		size = records.size();
		for (i = 0; i < size; i++)
		{
			currentRecord = records.get(i);
			typeStr = currentRecord.label.substring(7, 9);
			if (typeStr.compareTo("DT") == 0)
			{ // diversion table text
				currentRecord.visible = true;
				parseFields(currentRecord.label);
				// put diver name / label pair in cache
				ModelLabel ml = new ModelLabel(this);
				// The link value starts as the diversion's own name; layoutElement later
				// overwrites it with the name of the element being laid out and clears
				// hasDiversionLinks.
				ml.key = elementName;
				ml.value = ml.key;
				diversionLinks.add(ml);
				hasDiversionLinks = true;
				// Store diversion labels
				if (fields[1].length() > 0)
					div.getDiverter().setFirstText(fields[1]);
				if (fields[2].length() > 0)
					div.getDiverter().setSecondText(fields[2]);
			}
			else if (typeStr.compareTo("DI") == 0)
			{
				currentRecord.visible = true;
				parseFields(currentRecord.label);
				// copy ordinates
				xIn.resize(idxOne + fieldCount);
				for (int x = 0; x < fieldCount; x++)
					xIn.element(idxOne++).set(fields[x]);
			}
			else if (typeStr.compareTo("DQ") == 0)
			{
				currentRecord.visible = true;
				parseFields(currentRecord.label);
				// copy ordinates
				xOut.resize(idxTwo + fieldCount);
				for (int x = 0; x < fieldCount; x++)
					xOut.element(idxTwo++).set(fields[x]);
			}
		} // foreach record

		if (idxOne > 0 || idxTwo > 0)
		{
			// Unequal inflow and diverted counts only raise a warning; the table is still written
			// with both arrays as they are.
			if (idxOne != idxTwo)
			{
				ErrorProcessor.notifyError(13215, 
						new Object[] {element.getName()}, ErrorLevel.WARNING, 
						ErrorDestination.DISPLAYLIST);
			}

			container = ProjectDataRegistry.getElementStore();
			String baseName = elementName + "(" + basin.name()
					+ ")";
			DataObserver observer = 
					container.addPairedData(baseName, PairedDataType.INFLOW_DIVERSION_TABLE);
			// If the name built from element and basin is refused, a generated unique name is used
			// instead, and that is the name handed to the diverter below.
			if (observer == null)
			{
				baseName = container.uniqueName(PairedDataType.INFLOW_DIVERSION_TABLE, "");
				observer = container.addPairedData(baseName, PairedDataType.INFLOW_DIVERSION_TABLE);
			}
			// Here unit system 2 maps to M3/S and every other value to CFS.
			if (basin.getUnitSystem() == 2)
			{
				observer.setUnits("M3/S", "M3/S", false);
			}
			else
			{
				observer.setUnits("CFS", "CFS", false);
			}
			observer.setEnabled(false);

			observer.writeOrdinates(xIn, xOut);

			InflowDiversionDiverter casted = 
				(InflowDiversionDiverter) ((Diversion) element).getDiverter();
			casted.setTableName(baseName);
		} // valid diversion table
	}

	// Parses the interval and start date/time fields of a record and
	// compares them with the project settings
	private void parseTimeWindow(String line)
	{
		int i;

		parseFields(line);

		if (fieldCount >= 1)
		{ // set time interval
			// Reset first so a missing, unparsable or non-positive interval falls back to the
			// project interval below.
			interval = 0;
			try
			{
				i = 0;
				i = Integer.parseInt(fields[i]);
				if (i > 0)
				{
					interval = i;
				}
			}
			catch (NumberFormatException ex)
			{
				logger.log(Level.WARNING, ex, ex::getMessage);
				ErrorProcessor.notifyError(13233, new Object[] { "IN" }, 
						ErrorLevel.WARNING, 
						ErrorDestination.DISPLAYLIST);
			}
		}

		// A start time is read only when both date and time fields are present; an undefined
		// result leaves startTime unchanged.
		if (fieldCount >= 3)
		{ // set start date and time
			HecTime tcp = new HecTime(1);
			tcp.setDate(fields[1]);
			tcp.setTime(fields[2]);
			if (tcp.isDefined())
				startTime.set(tcp);
		}

		headerSeen = false;
		if ((interval <= 0) || !startTime.isDefined())
		{
			interval = projectSettings.getInterval();
			startTime = new HecTime(projectSettings.getStartTime());
			ErrorProcessor.notifyError(13218,
					new Object[] { 
						DataUtil.formatDateTime(startTime, false),
						Integer.toString(interval) },
					ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}

		else
		{
			boolean kcp = false;
			// Intervals outside this list are replaced by the project interval, while the record's
			// start time is kept.
			switch (interval)
			{ // test allowable time intervals
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 10:
			case 15:
			case 20:
			case 30:
			case 60:
			case 120:
			case 180:
			case 240:
			case 360:
			case 480:
			case 720:
			case 1440:
				kcp = true;
				break;
			}
			if (!kcp)
			{ // report invalid interval
				interval = projectSettings.getInterval();
				ErrorProcessor.notifyError(13219,
						new Object[] { Integer.toString(projectSettings.getInterval()) },
						ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}

			// are project start/time settings the same?
			if (interval != projectSettings.getInterval()
					|| startTime.notEqualTo(projectSettings.getStartTime()))
			{
				// headerSeen stays false when the record only repeats the project interval and
				// start time.
				headerSeen = true;
			}
		}
	}


	private void layoutElement()
	{
		int i;
		boolean kcp = false;
		ElementType eType = elementType;

		if (eType.equals(ElementType.SUBBASIN))
		{ // check if this subbasin is a kinematic wave reach
			Subbasin basin2D = (Subbasin) element;
			// A kinematic wave subbasin that routes upstream is placed and connected like a reach.
			if (basin2D.getTransformMethod()
					.equals(TransformMethod.KINEMATIC_WAVE))
			{
				KinematicWave kWave = (KinematicWave) basin2D.getTransform();
				if (kWave.isRouteUpstream())
				{
					eType = ElementType.REACH;
				}
			}
		}
		else if (eType.equals(ElementType.SOURCE))
		{ // sources are laid out like subbasins
			eType = ElementType.SUBBASIN;
		}
		if (eType.equals(ElementType.SUBBASIN))
		{
			// Each subbasin moves one step right and one step up, never above MIN_POS.
			areaSum += NODE_X_STEP;
			posY -= NODE_Y_STEP;
			if (posY < MIN_POS)
				posY = MIN_POS;
		}
		else if (eType.equals(ElementType.JUNCTION))
		{
			// A junction steps back left by half the spread of its inflows, e.g. 3 hydrographs
			// move 50 left, and drops 70 below the deepest node so far.
			areaSum -= (DIVERGENT_X_STEP * (hydrographCount - 1) / 2);
			if (areaSum < MIN_POS)
				areaSum = MIN_POS;
			posY = depthSum + DIVERGENT_Y_STEP;
		}
		else
		{
			posY += NODE_Y_STEP;
		}
		element.getCanvas().setLocation(areaSum, posY);
		// depthSum keeps the largest y reached so far, so the next junction always sits below
		// everything laid out before it.
		if (posY > depthSum)
			depthSum = posY;
		// connect the element to the elements upstream of it

		kcp = false;
		if (eType.equals(ElementType.SUBBASIN))
		{
			addPendingEntry(elementName, false);
		}
		else if (eType.equals(ElementType.REACH)
				|| eType.equals(ElementType.RESERVOIR)
				|| eType.equals(ElementType.SINK)
				|| eType.equals(ElementType.DIVERSION))
		{

			// take last stacked record
			if (!junctionStack.isEmpty())
			{
				// A routing element takes the top stacked element as its upstream and replaces it
				// there, so the next element downstream chains onto this one.
				ModelOption obj = junctionStack.lastElement();
				if (obj.enabled)
				{ // Diversion
					basin.connectDiversion(obj.name,
							elementName, true);
					kcp = true;
				}
				else
				{ // Not diverted
					basin.connectDownstream(obj.name,
							elementName, true);
				}
				obj.name = elementName;
				// A diversion connection is used once; after this the stacked entry means an
				// ordinary downstream link.
				obj.enabled = false;
			}
		}
		else if (eType.equals(ElementType.JUNCTION))
		{ // connect the stacked upstream elements
			// A junction pops one stacked element per hydrograph and pushes itself back, leaving
			// one entry in place of its inflows.
			for (i = 0; i < hydrographCount; i++)
			{
				ModelOption btp;
				if (junctionStack.isEmpty())
				{ // report missing upstream element
					ErrorProcessor.notifyError(13220,
							new Object[] { elementName },
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					break;
				}
				btp = junctionStack.remove(junctionStack.size() - 1);
				if (btp.enabled)
				{ // Diverted
					basin.connectDiversion(btp.name, elementName,
							true);
					kcp = true;
				}
				else
				{ // Not diverted
					basin.connectDownstream(btp.name, elementName,
							true);
				}
				btp = null;
			}
			addPendingEntry(elementName, false);
		}
		// After a diversion connection the element is moved 15 further right.
		if (kcp && (Math.abs(element.getCanvas().getX() - areaSum) < 10.))
		{ // set downstream position for display
			areaSum += 15.;
			element.getCanvas().setLocation(areaSum, posY);
		}
		if (hasDiversionLinks)
		{
			diversionLinks.lastElement().value = elementName;
			hasDiversionLinks = false;
		}
	}
}
