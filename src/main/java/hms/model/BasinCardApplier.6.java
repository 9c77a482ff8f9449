package hms.model;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.Heclib;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.data.ValueRange;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryCopier;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.data.entry.EntryType;
import hms.model.data.variant.TimeWindow;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetComponentType;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.MetComponent2;
import hms.model.met.gridded.PrecipType;
import hms.model.met.gridded.SpecifiedAverageMethod;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.project.Control;
import hms.model.project.ElementType;
import hms.model.project.InflowMode;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BasinCardApplier
{
	static final Logger logger = Logger.getLogger(BasinCardApplier.class.getName());

	private BasinModel2 basin;
	private MetModel metModel;
	private Control projectSettings;
	private DataSource2 dataSource;

	private String[] fields = new String[10];
	private int fieldCount;
	private HecTime startTime;
	private int interval;
	private boolean headerSeen;
	private double subbasinArea;
	private double depthSum;
	private HecDoubleArray precipValues = new HecDoubleArray();
	private PrecipType precipType;
	private HecDouble basinDepth = new HecDouble();
	private String dssPath;
	private ModelSetting currentRecord;
	private ArrayList<ModelSetting> records = new ArrayList<>();
	private BasinElement2 element;
	private MetComponent2 gridModel;
	private String elementName;
	private InflowMode flowDirection;

		
	/**
	 * Applies the buffered records of the current element to its specified-average precipitation
	 * component. Each label must be at least 9 characters long, and ZR labels at least 15, or
	 * substring throws. Records that are handled are marked visible so reportUnusedRecords skips
	 * them.
	 */
	private void applyPrecipRecords()
	{
		HecDoubleArray adjustedValues = new HecDoubleArray();
		boolean useAdjusted = false;
		boolean firstTime = true;
		SpecifiedAveragePrecip subbasinComponent;

		SpecifiedAverageMethod method;
		try
		{
			// A precipitation method of another kind fails the cast, and the method returns after
			// logging without changing anything.
			method = (SpecifiedAverageMethod) metModel.getPrecipMethod();
			if (method == null) return;
		}
		catch (ClassCastException ex)
		{
			logger.log(Level.WARNING, ex, ex::getMessage);
			return;
		}

		// Reuses the station already named for this element, or adds one.
		SubbasinMet subbasin = metModel.getStation(elementName);
		if (subbasin == null)
			subbasin = metModel.addStation(elementName);
		subbasinComponent = (SpecifiedAveragePrecip) subbasin.attachPrecipitation(method);
		if (subbasinComponent == null)
		{
			Object[] replacements = new Object[1];
			replacements[0] = elementName;
			ErrorProcessor.notifyError(13216, replacements, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return;
		}

		int size = records.size();
		for (int i = 0; i < size; i++)
		{
			currentRecord = records.get(i);

			String label = currentRecord.label;
			// The first record flagged PI or PC at columns 5-7 resets the type and clears any
			// values buffered earlier. This happens once per call.
			if ((label.substring(5, 7).compareTo("PI") == 0
				|| label.substring(5, 7).compareTo("PC") == 0)
				&& (label.substring(7, 9).compareTo("PI") != 0
				|| label.substring(7, 9).compareTo("PC") != 0)
				&& firstTime)
			{
				firstTime = false;
				precipType = PrecipType.UNSPECIFIED_PRECIP;
				precipValues.setSize(0);
			}

			// Only a positive first field is added to the total depth. An empty or non-positive PB
			// record still switches the output to the adjusted values.
			if (label.substring(7, 9).compareTo("PB") == 0)
			{
				currentRecord.visible = true;
				useAdjusted = true;
				parseFields(label);
				if (fieldCount > 0)
				{
					HecDouble dtemp = new HecDouble(fields[0]);
					if (dtemp.greaterThan(new HecDouble(0.0)))
					{
						subbasinComponent.accumulateDepths(dtemp);
					}
				}
			}
			else if (label.substring(7, 9).compareTo("IN") == 0)
			{
				parseTimeWindow(label);
				currentRecord.visible = true;
			}
			else if (label.substring(7, 9).compareTo("PI") == 0
				|| label.substring(7, 9).compareTo("PC") == 0)
			{
				currentRecord.visible = true;
				if (label.substring(7, 9).compareTo("PI") == 0)
					precipType = PrecipType.INCREMENTAL_PRECIP;
				else
					precipType = PrecipType.CUMULATIVE_PRECIP;

				parseFields(label);
				// Appends after the values of earlier PI or PC records, so continuation records
				// build one series.
				int index = precipValues.numberElements();
				precipValues.resize(index + fieldCount);
				for (int j = 0; j < fieldCount; j++)
					precipValues.element(index++).set(fields[j]);
			}
			else if (label.substring(7, 9).compareTo("ZR") == 0)
			{
				currentRecord.visible = true;
				String subdata = label.substring(9, 15).trim();
				if (subdata.compareTo("=PI") == 0
					|| subdata.compareTo("=PC") == 0)
				{
					if (dataSource != null)
					{
						DataEntry dtsd = dataSource.addSeries(subbasinComponent.getGageName(), "", GageType.PRECIP_GAGE);
						if (dtsd == null)
						{
							Object[] replacements = new Object[1];
							replacements[0] = subbasinComponent.getGageName();
							ErrorProcessor.notifyError(13223,replacements,ErrorLevel.WARNING,ErrorDestination.DISPLAYLIST);
						}
						else
						{
							dtsd.setPathPart(EntryType.EXTERNAL_DSS);
							if (subdata.compareTo("=PI") == 0)
								precipType = PrecipType.INCREMENTAL_PRECIP;
							else
								precipType = PrecipType.CUMULATIVE_PRECIP;
							DataEntryCopier copier = DataEntryCopier.create(dtsd);
							copier.setType(precipType);
							// Add the E part from the interval when the record does not give one
							if (label.indexOf("E=") < 0)
								label = label.concat(" E="+Heclib.getEPartFromInterval(interval,new int[1]));
							dtsd.setDirectoryPath(dssPath);
							dtsd.setRelativePath(pathnameFor(dtsd, label));
							// The series window is the project control's start and end, not the
							// card time window.
							ProjectDataRegistry.getGageData().updateWindow(
								dtsd, TimeWindow.create(projectSettings.getStartTime(), projectSettings.getEndTime()));
							subbasinComponent.setDataStore(dataSource);
							subbasinComponent.setGage(dtsd.getName());
						}
					}
				}
			}
		}
		// precipType is a field, so when no record in this call sets it, the value from an earlier
		// call decides this branch.
		if (!precipType.equals(PrecipType.UNSPECIFIED_PRECIP))
		{
			if (useAdjusted == true)
			{
				// Scales each value so the series totals the summed basin depth. Incremental
				// values 0.2, 0.3 and 0.5 sum to 1.0, so a depth of 2.0 gives 0.4, 0.6 and 1.0.
				// For cumulative data the maximum is taken as the total.
				basinDepth.set(subbasinComponent.getTotalDepth().getValue());
				HecDouble dtemp = new HecDouble();
				if (precipType.equals(PrecipType.INCREMENTAL_PRECIP))
					dtemp = precipValues.sum();
				else
					dtemp = precipValues.maximum();
				if (basinDepth.value() > 0.0)
				{
					for (int i = 0; i < precipValues.numberElements(); i++)
					{
						adjustedValues.element(i).set(precipValues.element(i).value()
							* (basinDepth.value() / dtemp.value()));
					}
				}
				else
				{
					for (int i = 0; i < precipValues.numberElements(); i++)
					{
						adjustedValues.element(i).set(precipValues.element(i));
					}
				}
				subbasinComponent.sumDepths("");
			}
			else if (basinDepth.isDefined() && firstTime)
			{
				HecDouble dtemp = new HecDouble();
				if (precipType.equals(PrecipType.INCREMENTAL_PRECIP))
					dtemp.set(precipValues.sum());
				else
					dtemp.set(precipValues.maximum());
				if (basinDepth.value() > 0.0)
				{
					for (int i = 0; i < precipValues.numberElements(); i++)
					{
						adjustedValues.element(i).set(precipValues.element(i).value()
							* (basinDepth.value() / dtemp.value()));
					}
				}
				else
				{
					for (int i = 0; i < precipValues.numberElements(); i++)
					{
						adjustedValues.element(i).set(precipValues.element(i));
					}
				}
				useAdjusted = true;
			}
			// Values are stamped one interval after startTime, so with a 60-minute interval and 24
			// values the series runs from start+60 to start+1440 minutes, that is start+60+23*60.
			HecTime dt2 = new HecTime(startTime);
			dt2.addMinutes(interval);
			if (dataSource != null)
			{
				DataEntry dtsd = dataSource.addSeries(subbasinComponent.getGageName(), "", GageType.PRECIP_GAGE);
				if (dtsd == null)
				{
					Object[] replacements = new Object[1];
					replacements[0] = subbasinComponent.getGageName();
					ErrorProcessor.notifyError(13223,replacements,ErrorLevel.WARNING,ErrorDestination.DISPLAYLIST);
				}
				else
				{
					int us = metModel.getUnitSystem();
					dtsd.setIndex(us);
					DataEntryCopier dtscop = DataEntryCopier.create(dtsd);
					// Unit system 1 gives IN and 2 gives MM. Any other value leaves the units as
					// the copier had them.
					if (us == 1)
						dtscop.setUnits("IN");
					else if (us == 2)
						dtscop.setUnits("MM");
					dtsd.setPathPart(EntryType.MANUAL_ENTRY);
					dtscop.setType(precipType);
					HecTime dt = new HecTime(dt2);
					dt.addMinutes((precipValues.numberElements() - 1) * interval);
					if (useAdjusted == true)
					{
						dtscop.writeArray(dt2, dt, interval, adjustedValues);
					}
					else
					{
						dtscop.writeArray(dt2, dt, interval, precipValues);
					}
					subbasinComponent.setDataStore(dataSource);
					subbasinComponent.setGage(dtsd.getName());
				}
			}
		}
		else if  (gridModel != null && gridModel.getComponentType().equals(MetComponentType.SPECIFIED_AVERAGE))
		{
			SpecifiedAveragePrecip gridModel1 = (SpecifiedAveragePrecip) gridModel;
			if (subbasinComponent.getGage() == null
				|| subbasinComponent.getGage().length() < 1)
			{
				gridModel1 = (SpecifiedAveragePrecip) gridModel;
				if (gridModel1.getGage() != null
					&& gridModel1.getGage().length() > 0
					&& dataSource != null)
				{
					subbasinComponent.setDataStore(dataSource);
					subbasinComponent.setGage(gridModel1.getGage());
				}
			}
			if (!subbasinComponent.getTotalDepth().isDefined() && gridModel1.getTotalDepth().isDefined())
			{
				subbasinComponent.accumulateDepths(gridModel1.getTotalDepth().getValue());
			}
		}
		// Keeps this component so the next element with no precipitation records can inherit its
		// gage and total depth.
		gridModel = subbasinComponent;
	}

		
	private void arrangeBasins()
	{
		// depthSum is a field, so it grows by 30 on every call. With depthSum at 100, a y of 20 is
		// mirrored to 80.
		depthSum = depthSum + 30;
		List arryLst = basin.getElementsOfType(ElementType.UNSPECIFIED);
		if (arryLst.size() == 0) return;
		int size = arryLst.size();
		// Mirror the vertical position of every non-reach element about the offset
		for (int i = 0; i < size; i++)
		{
			BasinElement2 el2 = (BasinElement2) arryLst.get(i);
			if (!el2.getElementType().equals(ElementType.REACH))
			{
				double y = el2.getLocation().getY();
				y = depthSum - y;
				el2.getLocation().setY(y);
			}
		}

		// Fit the element locations into the inner 90% of the basin extent
		ValueRange dtl = basin.getExtent();
		// The x span is initial minus minimum, and the y span is rate minus maximum. With minimum
		// 0 and initial 1000, the x band becomes 50 to 950.
		double xLimHalf = dtl.initial - dtl.minimum;
		double yLimHalf = dtl.rate - dtl.maximum;
		dtl.minimum = dtl.minimum + xLimHalf * 0.05;
		dtl.maximum = dtl.maximum + yLimHalf * 0.05;
		xLimHalf = xLimHalf * 0.9;
		yLimHalf = yLimHalf * 0.9;
		BasinElement2 bel = (BasinElement2) arryLst.get(0);
		double originalX1 = bel.getLocation().getX();
		double minX = originalX1;
		double maxX = originalX1;
		double originalY1 = bel.getLocation().getY();
		double minY = originalY1;
		double maxY = originalY1;
		for (int i = 1; i < size; i++)
		{
			bel = (BasinElement2) arryLst.get(i);
			double bleX = bel.getLocation().getX();
			double bleY = bel.getLocation().getY();
			if (bleX > maxX) maxX = bleX;
			if (bleX < minX) minX = bleX;
			if (bleY > maxY) maxY = bleY;
			if (bleY < minY) minY = bleY;
		}
		// The bounds include reaches, although only non-reach elements are moved.
		double xLim = maxX - minX;
		double yLim = maxY - minY;
		for (int i = 0; i < size; i++)
		{
			bel = (BasinElement2) arryLst.get(i);
			if (!bel.getElementType().equals(ElementType.REACH))
			{
				double bleX = bel.getLocation().getX();
				double bleY = bel.getLocation().getY();
				double x1;
				if (xLim > 0.0)
					x1 = ((bleX - minX) / xLim) * xLimHalf + dtl.minimum;
				else
					x1 = xLimHalf / 2.0 + dtl.minimum;
				double y1;
				if (yLim > 0.0)
					y1 = ((bleY - minY) / yLim) * yLimHalf + dtl.maximum;
				else
					y1 = yLimHalf / 2.0 + dtl.maximum;
				bel.getLocation().setX(x1);
				bel.getLocation().setY(y1);
			}
		}
		// Reaches are placed last because they take their position from their reference element
		// and then from their first child.
		for (int i = 0; i < size; i++)
		{
			bel = (BasinElement2) arryLst.get(i);
			if (bel.getElementType().equals(ElementType.REACH))
			{
				if (bel.getReferenceElement() != null)
				{
					originalX1 = bel.getReferenceElement().getLocation().getX();
					originalY1 = bel.getReferenceElement().getLocation().getY();
					bel.getLocation().setLocation(originalX1, originalY1);
				}

				List arryLst2 = bel.getChildElements();

				if (arryLst2 != null && arryLst2.size() > 0)
				{
					BasinElement2 bel1 = (BasinElement2) arryLst2.get(0);

					if (bel1 != null)
					{
						originalX1 = bel1.getLocation().getX();
						originalY1 = bel1.getLocation().getY();
						bel.getLocation().setLocationFromChild(originalX1, originalY1);
					}
				}
				arryLst2 = null;
			}
		}
		arryLst = null;
		bel = null;
		basin.getRunSettings().reset();
	}

		
	/**
	 * Warns once for each record that no apply step marked visible. The warning shows the label
	 * from column 7 onward, trimmed. Returns the number of such records.
	 */
	private int reportUnusedRecords()
	{
		int numberRecs = 0;
		int size = records.size();

		for (int i = 0; i < size; i++)
		{
			currentRecord = records.get(i);
			if (currentRecord.visible == false)
			{
				numberRecs++;
				String label = currentRecord.label.substring(7, currentRecord.label.length());
				Object[] replacements = new Object[1];
				replacements[0] = label.trim();
				ErrorProcessor.notifyError(13224,replacements,ErrorLevel.WARNING,ErrorDestination.DISPLAYLIST);
			}
		}

		return numberRecs;
	}


	/**
	 * Returns -1 when no element is set and 0 otherwise. flowDirection must not be null.
	 */
	private int applyFlowRecords2()
	{
		if (element == null) return -1;
		if (flowDirection.equals(InflowMode.OBSERVED_HYDROGRAPH))
		{
			HecDoubleArray arryFlowRecords = new HecDoubleArray();
			int fn = 0;
			int size = records.size();
			for (int i = 0; i < size; i++)
			{
				currentRecord = records.get(i);
				String label = currentRecord.label;
				if (label.substring(7, 9).compareTo("QO") == 0)
				{
					currentRecord.visible = true;
					parseFields(label);
					arryFlowRecords.resize(fn + fieldCount);
					for (int j = 0; j < fieldCount; j++)
					{
						arryFlowRecords.element(fn++).set(fields[j]);
					}
				}
				else if (label.substring(7, 9).compareTo("ZR") == 0)
				{
					currentRecord.visible = true;
					String sub11 = label.substring(9, 15).trim();
					if (sub11.compareTo("=QI") == 0
						|| sub11.compareTo("=QO") == 0)
					{
						if (dataSource != null)
						{
							DataEntry dt = dataSource.addSeries(element.getName(), "", GageType.FLOW_GAGE);
							if (dt == null)
							{
								Object[] replacements = new Object[1];
								replacements[0] = element.getName();
								ErrorProcessor.notifyError(13214,replacements,ErrorLevel.WARNING,ErrorDestination.DISPLAYLIST);
							}
							else
							{
								dt.setPathPart(EntryType.EXTERNAL_DSS);
								dt.setDirectoryPath(dssPath);
								dt.setRelativePath(pathnameFor(dt, label));
								element.setName(element.getName());
							}
						}
					}
				}
				else if (label.substring(7, 9).compareTo("IN") == 0)
				{
					parseTimeWindow(label);
					currentRecord.visible = true;
				}
			}
			if (fn > 0)
			{
				if (dataSource != null)
				{
					DataEntry entry11 = dataSource.addSeries(element.getName(), "", GageType.FLOW_GAGE);
					if (entry11 == null)
					{
						Object[] replacements = new Object[1];
						replacements[0] = element.getName();
						ErrorProcessor.notifyError(13217,replacements,ErrorLevel.WARNING,ErrorDestination.DISPLAYLIST);
					}
					else
					{
						DataEntryCopier copier = DataEntryCopier.create(entry11);
						int unitSystem = basin.getUnitSystem();
						// Unit system 1 gives CFS. Every other value gives M3/S.
						if (unitSystem == 1)
							copier.setUnits("CFS");
						else
							copier.setUnits("M3/S");
						entry11.setPathPart(EntryType.MANUAL_ENTRY);
						if(headerSeen)
						{
							// With a header the card start and interval are used. Otherwise the
							// project control's are used. Five values at 15 minutes end at
							// start+60. Unlike precipitation, the flow series starts at the start
							// time itself.
							HecTime endTime = new HecTime(startTime);
							endTime.addMinutes((arryFlowRecords.numberElements() - 1) * interval);
							copier.writeArray(startTime, endTime, interval, arryFlowRecords);
						}
						else
						{
							HecTime endTime = new HecTime(projectSettings.getStartTime());
							endTime.addMinutes((arryFlowRecords.numberElements() - 1) * projectSettings.getInterval());
							copier.writeArray(
								projectSettings.getStartTime(), endTime, projectSettings.getInterval(), arryFlowRecords);
						}
						element.setName(element.getName());
					}
				}
			}
		}
		else if (flowDirection.equals(InflowMode.OBSERVED_STAGE))
		{
			HecDoubleArray arryFlowRecords = new HecDoubleArray();
			int fn = 0;
			int size = records.size();
			for (int i = 0; i < size; i++)
			{
				currentRecord = records.get(i);
				String label = currentRecord.label;
				if (label.substring(7, 9).compareTo("QS") == 0)
				{
					currentRecord.visible = true;
					parseFields(label);
					arryFlowRecords.resize(fn + fieldCount);
					for (int j = 0; j < fieldCount; j++)
					{
						arryFlowRecords.element(fn++).set(fields[j]);
					}
				}
				else if (label.substring(7, 9).compareTo("ZR") == 0)
				{
					currentRecord.visible = true;
					String sub11 = label.substring(9, 15).trim();
					if (sub11.compareTo("=QS") == 0)
					{
						if (dataSource != null)
						{
							DataEntry dt = dataSource.addSeries(element.getName(), "", GageType.STAGE_GAGE);
							if (dt == null)
							{
								Object[] replacements = new Object[1];
								replacements[0] = element.getName();
								ErrorProcessor.notifyError(13242,replacements,ErrorLevel.WARNING,ErrorDestination.DISPLAYLIST);
							}
							else
							{
								dt.setPathPart(EntryType.EXTERNAL_DSS);
								dt.setDirectoryPath(dssPath);
								dt.setRelativePath(pathnameFor(dt, label));
								element.setGageName(element.getName());
							}
						}
					}
				}
				else if (label.substring(7, 9).compareTo("IN") == 0)
				{
					parseTimeWindow(label);
					currentRecord.visible = true;
				}
			}
			if (fn > 0)
			{
				if (dataSource != null)
				{
					DataEntry entry11 = dataSource.addSeries(element.getName(), "", GageType.STAGE_GAGE);
					if (entry11 == null)
					{
						Object[] replacements = new Object[1];
						replacements[0] = element.getName();
						ErrorProcessor.notifyError(13243,replacements,ErrorLevel.WARNING,ErrorDestination.DISPLAYLIST);
					}
					else
					{
						DataEntryCopier copier = DataEntryCopier.create(entry11);
						int unitSystem = basin.getUnitSystem();
						// Unit system 1 gives FT. Every other value gives M.
						if (unitSystem == 1)
							copier.setUnits("FT");
						else
							copier.setUnits("M");
						entry11.setPathPart(EntryType.MANUAL_ENTRY);
						if(headerSeen)
						{
							HecTime endTime = new HecTime(startTime);
							endTime.addMinutes((arryFlowRecords.numberElements() - 1) * interval);
							copier.writeArray(startTime, endTime, interval, arryFlowRecords);
						}
						else
						{
							HecTime endTime = new HecTime(projectSettings.getStartTime());
							endTime.addMinutes((arryFlowRecords.numberElements() - 1) * projectSettings.getInterval());
							copier.writeArray(
								projectSettings.getStartTime(), endTime, projectSettings.getInterval(), arryFlowRecords);
						}
						element.setGageName(element.getName());
					}
				}
			}
		}
		else if (flowDirection.equals(InflowMode.DIVERSION_INFLOW))
		{
		}
		// Marks the remaining record codes that need no handling, so they are not reported as
		// unused. A "*" at column 7 marks a comment record.
		int size = records.size();
		for (int i = 0; i < size; i++)
		{
			currentRecord = records.get(i);
			String label = currentRecord.label;
			if (label.substring(7, 9).compareTo("KK") == 0)
			{
				currentRecord.visible = true;
			}
			else if (label.substring(7, 9).compareTo("KM") == 0)
			{
				currentRecord.visible = true;
			}
			else if (label.substring(7, 9).compareTo("KO") == 0)
			{
				currentRecord.visible = true;
			}
			else if (label.substring(7, 9).compareTo("ZW") == 0)
			{
				currentRecord.visible = true;
			}
			else if (label.substring(7, 9).compareTo("IO") == 0)
			{
				currentRecord.visible = true;
			}
			else if (label.substring(7, 8).compareTo("*") == 0)
			{
				currentRecord.visible = true;
			}
			else if (label.substring(7, 9).compareTo("ZZ") == 0)
			{
				currentRecord.visible = true;
			}
		}
		return 0;
	}

	/**
	 * Strips only trailing spaces, not tabs. An empty or all-space input returns an empty string.
	 */
	protected String trimTrailingSpaces(String input)
	{
		String result = input;
		int number = input.length();
		while (input.endsWith(" ")) 
		{
			input = input.substring(0, number - 1);
			number = input.length();
		}
		return input;
	}
}
