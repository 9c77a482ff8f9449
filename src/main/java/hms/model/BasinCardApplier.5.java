package hms.model;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.Heclib;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.data.ComputationCategory;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryCopier;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.data.variant.TimeWindow;
import hms.model.met.MetComponentType;
import hms.model.met.MetModel;
import hms.model.met.gridded.FrequencyHypotheticalMethod;
import hms.model.met.gridded.GageWeight;
import hms.model.met.gridded.PrecipEvent;
import hms.model.met.gridded.PrecipMethod2;
import hms.model.met.gridded.PrecipType;
import hms.model.met.gridded.SpecifiedAverageMethod;
import hms.model.met.gridded.StandardProjectStorm;
import hms.model.met.gridded.TransposedPrecipMethod;
import hms.model.met.gridded.WeightedGagesMet;
import hms.model.met.gridded.WeightedGagesMethod;
import hms.model.project.Control;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;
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
	private double areaSum;
	private double posY;
	private double depthSum;
	private PrecipMethod2 precipMethod;
	private HecDoubleArray precipValues = new HecDoubleArray();
	private PrecipType precipType;
	private HecDoubleArray stageValues = new HecDoubleArray();
	private int callCount;
	private String dssPath;
	private ModelSetting currentRecord;
	private ArrayList<ModelSetting> records = new ArrayList<ModelSetting>();
	private Subbasin basinModel;
	private PrecipEvent gridModel;
	private String elementName;

	private void loadGageRecords()
	{
		// pairedData lives across iterations: PI, PC and ZR rows act on the gage of the latest PG
		// row, and before any PG row they write nothing.
		hms.model.data.AbstractPairedData pairedData = null;
		for (int i = 0, ii = records.size(); i < ii; i++)
		{
			currentRecord = records.get(i);
			String row = currentRecord.label;
			// A row with PI (or PC) in columns 5-6 but another card code clears the gathered
			// values and type, so the next PI/PC run starts an empty series.
			if (row.substring(5, 7).compareTo("PI") == 0)
			{
				if (row.substring(7, 9).compareTo("PI") != 0)
				{
					this.precipType = PrecipType.UNSPECIFIED_PRECIP;
					this.precipValues.setSize(0);
				}
			}
			if (row.substring(5, 7).compareTo("PC") == 0)
			{
				if (row.substring(7, 9).compareTo("PC") != 0)
				{
					this.precipType = PrecipType.UNSPECIFIED_PRECIP;
					this.precipValues.setSize(0);
				}
			}
			if (row.substring(7, 9).compareTo("PG") == 0)
			{
				this.currentRecord.visible = true;
				parseFields(row);
				ComputationCategory gageCategory = ComputationCategory.TOTAL_STORM;
				// The category is RECORDING when columns 5-6 read PI, PC or ZR, when they read IN
				// and the next row's read PI or PC, or when the depth is zero or absent. Only a
				// recording gage gets a series in dataSource.
				if ((row.substring(5, 7).compareTo("PI") == 0) || (row.substring(5, 7).compareTo("PC") == 0) || (row.substring(5, 7).compareTo("ZR") == 0)) {
					gageCategory = ComputationCategory.RECORDING;
				}
				if (row.substring(5, 7).compareTo("IN") == 0)
				{
					ModelSetting baseGageLine = records.get(i + 1);
					String nextRow = baseGageLine.label;
					if ((nextRow.substring(5, 7).compareTo("PI") == 0) || (nextRow.substring(5, 7).compareTo("PC") == 0)) {
						gageCategory = ComputationCategory.RECORDING;
					}
				}
				HecDouble depth;
				if (this.fieldCount < 2) {
					depth = new HecDouble("0.0");
				} else {
					depth = new HecDouble(this.fields[1]);
				}
				if (depth.equals(new HecDouble(0.0))) {
					gageCategory = ComputationCategory.RECORDING;
				}
				if (gageCategory.equals(ComputationCategory.RECORDING) && (this.dataSource != null)) {
					this.dataSource.addSeries(this.fields[0], "", GageType.PRECIP_GAGE);
				}
				pairedData = this.metModel.getGageData().addGage(this.fields[0], gageCategory);
				// Only a positive depth is stored. It also switches a weighted-gages or
				// specified-average method to use total depth; other methods are left as they are.
				if ((depth.greaterThan(new HecDouble(0.0))) && (pairedData != null))
				{
					pairedData.setTotalDepth(depth);
					if (this.metModel.getPrecipMethodType().equals(PrecipMethod2.WEIGHTED_GAGES))
					{
						WeightedGagesMethod weightedMethod = (WeightedGagesMethod)this.metModel.getPrecipMethod();
						weightedMethod.setUseTotalDepth(true);
					}
					else if (this.metModel.getPrecipMethodType().equals(PrecipMethod2.SPECIFIED_AVERAGE))
					{
						SpecifiedAverageMethod averageMethod = (SpecifiedAverageMethod)this.metModel.getPrecipMethod();
						averageMethod.setUseTotalDepth(true);
					}
				}
				if (this.fieldCount >= 3)
				{
					HecDouble indexValue = new HecDouble(this.fields[2]);
					if ((indexValue.greaterThan(new HecDouble(0.0))) && (pairedData != null)) {
						pairedData.setIndexValue(indexValue);
					}
				}
			}
			else if (row.substring(7, 9).compareTo("IN") == 0)
			{
				parseTimeWindow(row);
				this.currentRecord.visible = true;
			}
			else if ((row.substring(7, 9).compareTo("PI") == 0) || (row.substring(7, 9).compareTo("PC") == 0))
			{
				this.currentRecord.visible = true;
				if (row.substring(7, 9).compareTo("PI") == 0) {
					this.precipType = PrecipType.INCREMENTAL_PRECIP;
				} else {
					this.precipType = PrecipType.CUMULATIVE_PRECIP;
				}
				parseFields(row);
				
				// Values from consecutive PI/PC rows are appended, not replaced. The series is
				// written only at a row whose columns 5-6 are neither PI nor PC.
				int offset = this.precipValues.numberElements();
				this.precipValues.resize(offset + this.fieldCount);
				for (int k = 0; k < this.fieldCount; k++) {
					this.precipValues.element(offset++).set(this.fields[k]);
				}
				if ((row.substring(5, 7).compareTo("PI") != 0) && (row.substring(5, 7).compareTo("PC") != 0) && (pairedData != null))
				{
					// A gage not yet recording is removed and added again under the same name as
					// RECORDING before the values are attached.
					if (!pairedData.getCategory().equals(ComputationCategory.RECORDING))
					{
						String seriesName = pairedData.getName();
						this.metModel.getGageData().removeGage(seriesName);
						if (this.dataSource != null) {
							this.dataSource.addSeries(seriesName, "", GageType.PRECIP_GAGE);
						}
						pairedData = this.metModel.getGageData().addGage(seriesName, ComputationCategory.RECORDING);
					}
					// The first value is stamped one interval after startTime, the rest at
					// interval spacing. With interval 60 and 24 values the series ends 1440
					// minutes after startTime.
					HecTime recordStart = new HecTime(this.startTime);
					recordStart.addMinutes(this.interval);
					if (this.dataSource != null)
					{
						DataEntry gageData = this.dataSource.getSeries(pairedData.getName(), GageType.PRECIP_GAGE);
						if (gageData == null)
						{
							Object[] messages = { pairedData.getName() };
							ErrorProcessor.notifyError(13221, messages, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						}
						else
						{
							DataEntryCopier precipCopier = DataEntryCopier.create(gageData);
							// Unit system 1 writes inches, any other value millimetres.
							if (this.metModel.getUnitSystem() == 1) {
								precipCopier.setUnits("IN");
							} else {
								precipCopier.setUnits("MM");
							}
							gageData.setEntryType(EntryType.MANUAL_ENTRY);
							precipCopier.setType(this.precipType);
							HecTime localEndTime = new HecTime(recordStart);
							localEndTime.addMinutes((this.precipValues.numberElements() - 1) * this.interval);
							precipCopier.writeArray(recordStart, localEndTime, this.interval, this.precipValues);
							pairedData.setDataEntry(gageData);
						}
					}
				}
			}
			else if (row.substring(7, 9).compareTo("ZR") == 0)
			{
				// Columns 9-14 of a ZR row must read =PI or =PC after trimming. Any other text
				// leaves the row unapplied and not flagged visible.
				String seriesName = new String(row.substring(9, 15)).trim();
				if ((seriesName.compareTo("=PI") == 0) || (seriesName.compareTo("=PC") == 0))
				{
					if (pairedData != null)
					{
						if (!pairedData.getCategory().equals(ComputationCategory.RECORDING))
						{
							String gageName = pairedData.getName();
							this.metModel.getGageData().removeGage(gageName);
							pairedData = this.metModel.getGageData().addGage(gageName, ComputationCategory.RECORDING);
						}
						if (this.dataSource != null)
						{
							DataEntry gageData = this.dataSource.addSeries(pairedData.getName(), "", GageType.PRECIP_GAGE);
							if (gageData == null)
							{
								Object[] messages = { pairedData.getName() };
								ErrorProcessor.notifyError(13221, messages, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
							}
							else
							{
								gageData.setEntryType(EntryType.EXTERNAL_DSS);
								if (seriesName.compareTo("=PI") == 0) {
									this.precipType = PrecipType.INCREMENTAL_PRECIP;
								} else {
									this.precipType = PrecipType.CUMULATIVE_PRECIP;
								}
								DataEntryCopier precipCopier = DataEntryCopier.create(gageData);
								precipCopier.setType(this.precipType);
								// When absent, an E= part derived from the interval is appended
								// before the pathname is built from the row.
								if (row.indexOf("E=") < 0)
								{
									int[] eparts = new int[1];
									row = row.concat(" E=" + Heclib.getEPartFromInterval(this.interval, eparts));
								}
								gageData.setDssFile(this.dssPath);
								String pathname = pathnameFor(gageData, row);
								gageData.setPathname(pathname);
								// The series is read over the project's whole start-to-end window.
								ProjectDataRegistry.getInstance().setTimeWindow(gageData, TimeWindow.create(this.projectSettings.getStartTime(), this.projectSettings.getEndTime()));
								pairedData.setDataEntry(gageData);
							}
						}
						this.currentRecord.visible = true;
					}
				}
			}
		}
	}

	private void applyPrecipMethod()
	{
		// With no method set one is determined; if that also fails, nothing is applied.
		if (this.precipMethod.equals(PrecipMethod2.UNDEFINED_PRECIP))
		{
			determinePrecipMethod();
			if (this.precipMethod.equals(PrecipMethod2.UNDEFINED_PRECIP)) {
				return;
			}
		}
		if (this.precipMethod.equals(PrecipMethod2.FREQ_HYPOTHETICAL)) {
			applyFreqHypothetical();
		} else if (this.precipMethod.equals(PrecipMethod2.STANDARD_PROJECT)) {
			applyStandardProject();
		} else if (this.precipMethod.equals(PrecipMethod2.WEIGHTED_GAGES)) {
			applyWeightedGages();
		} else if (this.precipMethod.equals(PrecipMethod2.SPECIFIED_AVERAGE)) {
			applyPrecipRecords();
		}
	}

	private void applyFreqHypothetical()
	{
		boolean headerFound = false;
		HecDoubleArray depths = new HecDoubleArray();
		int index = 0;
		int lastDepthPos = 0;
		int firstDepthPos = 1;
		this.callCount += 1;
		int[] durations = { 5, 15, 60, 120, 180, 360, 720, 1440, 2880, 5760, 10080, 14400 };
		FrequencyHypotheticalMethod freqHypo = (FrequencyHypotheticalMethod)this.metModel.getPrecipMethod();
		if (freqHypo == null) {
			return;
		}
		for (int i = 0, ii = records.size(); i < ii; i++)
		{
			this.currentRecord = records.get(i);
			String row = this.currentRecord.label;
			if (row.substring(7, 9).compareTo("PH") == 0)
			{
				this.currentRecord.visible = true;
				parseFields(row);
				if (!headerFound)
				{
					double stationArea;
					// A blank first field becomes 1.0 with warning 13222, an unparsable one 1.0
					// with warning 13230; processing goes on either way.
					if (this.fields[0].length() > 0) {
						try
						{
							String str = this.fields[0];
							if (str.substring(0, 1).compareTo(".") == 0) {
								str = "0" + str;
							}
							stationArea = Double.parseDouble(str);
						}
						catch (NumberFormatException nfe)
						{
						  logger.log(Level.WARNING, nfe, nfe::getMessage);
						  stationArea = 1.0;
						  Object[] messages = { elementName };
						  ErrorProcessor.notifyError(13230, messages, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						}
					} else {
						stationArea = 1.0;
						Object[] messages = { this.elementName };
						ErrorProcessor.notifyError(13222, messages, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
					freqHypo.setFrequency(new HecDouble(stationArea));
					// Only exactly 10, 20 or 50 marks a standard frequency.
					if ((stationArea == 10.0) || (stationArea == 20.0) || (stationArea == 50.0)) {
						freqHypo.setStandardFrequency(true);
					} else {
						freqHypo.setStandardFrequency(false);
					}
					HecDouble selectedStorm = new HecDouble(this.fields[1]);
					// Zero falls back to the basin area when a subbasin is set; otherwise zero is
					// kept.
					if ((selectedStorm.equals(new HecDouble(0.0))) && (this.basinModel != null)) {
						selectedStorm = basinModel.getArea().getValue();
					}
					freqHypo.setStormArea(selectedStorm);
					freqHypo.setIntensityPosition("50");
					// Depth positions run 1 to 12 and index durations; on this first row
					// fields[i3] is position i3 - 1. Until a depth is seen, each blank moves
					// firstDepthPos just past itself, and each non-blank sets lastDepthPos.
					// Example: fields[2] and fields[3] blank, fields[4] = 1.2 gives firstDepthPos
					// 3 and lastDepthPos 3, so both durations become durations[2], 60.
					for (int i3 = 2; i3 < this.fieldCount; i3++)
					{
						if (this.fields[i3].length() == 0)
						{
							if (lastDepthPos == 0) {
								firstDepthPos = i3;
							}
							depths.element(index++).set("0.0");
						}
						else
						{
							lastDepthPos = i3 - 1;
							depths.element(index++).set(this.fields[i3]);
						}
					}
					headerFound = true;
				}
				else
				{
					// Continuation rows go on from position 9, so fields[i2] is position i2 + 9.
					// Blanks still store 0.0, keeping one depth slot per field.
					for (int i2 = 0; i2 < this.fieldCount; i2++) {
						if (this.fields[i2].length() == 0)
						{
							if (lastDepthPos == 0) {
								firstDepthPos = i2 + 10;
							}
							depths.element(index++).set("0.0");
						}
						else
						{
							lastDepthPos = i2 + 9;
							depths.element(index++).set(this.fields[i2]);
						}
					}
				}
			}
		}
		// Positions outside 1 to 12 leave a duration unset. firstDepthPos starts at 1, so without
		// leading blanks the intensity duration is durations[0].
		if ((firstDepthPos > 0) && (firstDepthPos < 13)) {
			freqHypo.setIntensityDuration(String.valueOf(durations[(firstDepthPos - 1)]));
		}
		if ((lastDepthPos > 0) && (lastDepthPos < 13)) {
			freqHypo.setStormDuration(String.valueOf(durations[(lastDepthPos - 1)]));
		}
		// All twelve durations get a depth, blanks as 0.0.
		if (index > 0) {
			for (int i = 0; i < durations.length; i++)
			{
				HecDouble depth = depths.element(i);
				freqHypo.setDepth(durations[i], depth);
			}
		}
	}

	private void applyStandardProject()
	{
		boolean stormImagesFound = false;
		TransposedPrecipMethod transposition;
		StandardProjectStorm standardProject;
		try
		{
			standardProject = (StandardProjectStorm)this.metModel.getPrecipMethod();
			if (standardProject == null) {
				return;
			}
		}
		catch (ClassCastException cce)
		{
		  logger.log(Level.WARNING, cce, cce::getMessage);
			return;
		}
		transposition = (TransposedPrecipMethod)this.metModel.getStation(this.elementName).getMethodInstance(standardProject);
		if (transposition == null)
		{
			Object[] messages = { this.elementName };
			ErrorProcessor.notifyError(13216, messages, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return;
		}
		for (int i = 0, ii = records.size(); i < ii; i++)
		{
			this.currentRecord = records.get(i);
			String row = this.currentRecord.label;
			if (row.substring(7, 9).compareTo("PS") == 0)
			{
				this.currentRecord.visible = true;
				stormImagesFound = true;
				parseFields(row);
				standardProject.setIndexPrecip(this.fields[0]);
				transposition.setTransposition(this.fields[1]);
				// The third field is used only when positive; zero, negative or absent falls back
				// to the basin area.
				if (this.fieldCount >= 3)
				{
					HecDouble stormArea = new HecDouble(this.fields[2]);
					if (stormArea.greaterThan(new HecDouble(0.0))) {
						standardProject.setStormArea(stormArea);
					} else {
						standardProject.setStormArea(this.basinModel.getArea().getValue());
					}
				}
				else
				{
					standardProject.setStormArea(this.basinModel.getArea().getValue());
				}
				// Any fourth field containing "yes" in any case turns reduction on; it is never
				// cleared here.
				if ((this.fieldCount >= 4) && 
					(this.fields[3].toLowerCase().indexOf("yes") > -1)) {
					standardProject.setReduced(true);
				}
			}
		}
		// Without PS cards the transposition of the previous element is carried over
		if ((!stormImagesFound) && (this.gridModel != null))
		{
			HecDouble trans = new HecDouble();
			trans.set(((TransposedPrecipMethod) this.gridModel).copyTransposition().toString());
			transposition.setTranspositionValue(trans);
		}
		// Replaced only after the carry-over above has read the previous element's transposition.
		this.gridModel = transposition;
	}

	private void applyWeightedGages()
	{
		// Slot k holds the gage named in field k of the latest PR or PT row, so field k of a
		// following PW row weights that same gage.
		GageWeight[] gageWeights = new GageWeight[10];
		// Routes the next PW row: after PT it sets total weights, after PR time weights.
		boolean isMAPTotal = false;
		boolean weightsFound = false;
		for (int i = 0; i < gageWeights.length; i++) {
			gageWeights[i] = null;
		}
		WeightedGagesMethod weightedGages;
		try
		{
			weightedGages = (WeightedGagesMethod)this.metModel.getPrecipMethod();
			if (weightedGages == null) {
				return;
			}
		}
		catch (ClassCastException cce)
		{
		  logger.log(Level.WARNING, cce, cce::getMessage);
			return;
		}
		WeightedGagesMet weightedInstance = (WeightedGagesMet)this.metModel.getStation(this.elementName).getMethodInstance(weightedGages);
		if (weightedInstance == null)
		{
			Object[] messages = { this.elementName };
			ErrorProcessor.notifyError(13216, messages, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return;
		}
		HecDouble gageSelected = new HecDouble(1.0);
		for (int i = 0, ii = records.size(); i < ii; i++)
		{
			this.currentRecord = records.get(i);
			String row = this.currentRecord.label;
			if (row.substring(7, 9).compareTo("PR") == 0)
			{
				this.currentRecord.visible = true;
				weightsFound = true;
				isMAPTotal = false;
				parseFields(row);
				for (int k = 0; k < this.fieldCount; k++) {
					gageWeights[k] = weightedInstance.createGageWeight(this.fields[k]);
				}
				// Unless columns 5-6 read PW, each listed gage gets an equal share, e.g. four
				// gages give 0.25 each. A gage the instance cannot find raises warning 13247.
				if ((row.substring(5, 7).compareTo("PW") != 0) && (this.fieldCount > 0))
				{
					gageSelected.set(1.0 / this.fieldCount);
					for (int k = 0; k < this.fieldCount; k++)
					{
						GageWeight gageWeight = weightedInstance.getGageWeight(fields[k]);
						if (gageWeight != null) {
							gageWeight.setTimeWeight(gageSelected);
						} else {
							Object[] messages = { this.fields[k], weightedInstance.getName() };
							ErrorProcessor.notifyError(13247, messages, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						}
					}
				}
			}
			else if (row.substring(7, 9).compareTo("PT") == 0)
			{
				this.currentRecord.visible = true;
				isMAPTotal = true;
				parseFields(row);
				for (int k = 0; k < this.fieldCount; k++) {
					gageWeights[k] = weightedInstance.createGageWeight(this.fields[k]);
				}
				if ((row.substring(5, 7).compareTo("PW") != 0) && (this.fieldCount > 0))
				{
					gageSelected.set(1.0 / this.fieldCount);
					for (int k = 0; k < this.fieldCount; k++)
					{
						GageWeight gageWeight = weightedInstance.getGageWeight(fields[k]);
						if (gageWeight != null) {
							gageWeight.setTotalWeight(gageSelected);
						} else {
							Object[] messages = { this.fields[k], weightedInstance.getName() };
							ErrorProcessor.notifyError(13247, messages, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						}
					}
				}
			}
			else if (row.substring(7, 9).compareTo("PW") == 0)
			{
				this.currentRecord.visible = true;
				parseFields(row);
				if (isMAPTotal) {
					for (int k = 0; k < this.fieldCount; k++)
					{
						if (gageWeights[k] != null) {
							gageWeights[k].setTotalWeightText(this.fields[k]);
						}
					}
				} else {
					for (int k = 0; k < this.fieldCount; k++)
					{
						if (gageWeights[k] != null) {
							gageWeights[k].setTimeWeightText(this.fields[k]);
						}
					}
				}
			}
			else if (row.substring(7, 9).compareTo("BA") == 0)
			{
				parseFields(row);
				if (this.fieldCount >= 2)
				{
					HecDouble stationArea = new HecDouble(this.fields[1]);
					if (stationArea.greaterThan(new HecDouble(0.0))) {
						weightedInstance.setArea(stationArea);
					}
				}
			}
		}
		// Without PR cards the positive weights of the previous element are carried over
		if ((!weightsFound) && (this.gridModel != null) &&
				(this.gridModel.getComponentType().equals(MetComponentType.WEIGHTED_GAGES)))
		{
			WeightedGagesMet priorModel = (WeightedGagesMet)this.gridModel;
			Enumeration weightedGageEnumeration = priorModel.getGageWeights().elements();
			while (weightedGageEnumeration.hasMoreElements())
			{
				GageWeight subBasinGageWeight = (GageWeight)weightedGageEnumeration.nextElement();
				HecDouble weightedPrecip = subBasinGageWeight.getTimeWeight().getValue();
				HecDouble weightedSnow = subBasinGageWeight.getTotalWeight().getValue();
				// Only gages with a positive time or total weight are copied. Only PR rows set
				// weightsFound, so PT rows alone still allow this carry-over.
				if ((weightedPrecip.value() > 0.0) || (weightedSnow.value() > 0.0))
				{
					weightedInstance.addGageWeight(subBasinGageWeight);
					GageWeight thisGageWeight = weightedInstance.getGageWeight(subBasinGageWeight.getGage().getName());
					if (thisGageWeight != null)
					{
						HecDouble thisWeightedPrecip = subBasinGageWeight.getTimeWeight().getValue();
						HecDouble thisWeightedSnow = subBasinGageWeight.getTotalWeight().getValue();
						thisGageWeight.setTimeWeight(thisWeightedPrecip);
						thisGageWeight.setTotalWeight(thisWeightedSnow);
					}
				}
			}
		}
		Vector weightsVector = weightedInstance.getGageWeights();
		Enumeration weightsEnumeration = weightsVector.elements();
		HecDouble defaultValue = new HecDouble(1.0);
		// Two passes are needed because the default depends on every gage. One missing total
		// weight makes it 0.0, otherwise it is 1.0. The second pass writes it only over total
		// weights that are present. So with three weighted gages each total becomes 1.0, but if
		// one is missing the other two become 0.0, and PT weights set above are replaced.
		while (weightsEnumeration.hasMoreElements())
		{
			GageWeight gageWeight = (GageWeight)weightsEnumeration.nextElement();
			if (gageWeight.getTotalWeight().isMissing())
			{
				defaultValue.set(0.0);
				break;
			}
		}
		weightsEnumeration = weightsVector.elements();
		while (weightsEnumeration.hasMoreElements())
		{
			GageWeight gageWeight = (GageWeight)weightsEnumeration.nextElement();
			if (!gageWeight.getTotalWeight().isMissing()) {
				gageWeight.setTotalWeight(defaultValue);
			}
		}
		// Kept so the next element can carry these weights over.
		this.gridModel = weightedInstance;
	}
}
