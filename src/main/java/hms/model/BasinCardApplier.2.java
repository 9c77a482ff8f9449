package hms.model;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.BasinModel2;
import hms.model.basin.ModelElement2;
import hms.model.basin.Subbasin;
import hms.model.data.DataObserver;
import hms.model.data.PairedDataContainer2;
import hms.model.data.ParameterType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataSource2;
import hms.model.met.MetModel;
import hms.model.met.gridded.PrecipMethod;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.WeightedGagesMethod;
import hms.model.project.ElementType;
import hms.model.project.InflowMode;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Applies one element's group of card records to the basin and meteorologic models. Each record
 * label carries its two-letter code in characters 7 and 8, so every label must be at least 9
 * characters long or substring throws.
 */
public class BasinCardApplier {

	static final Logger logger = Logger.getLogger(BasinCardApplier.class.getName());

	private BasinModel2 basin;
	private MetModel metModel;
	private DataSource2 dataSource;
	private String[] fields = new String[10];
	private int fieldCount;
	private boolean hasDiversionLinks;
	private HecTime startTime;
	private int interval, hydrographCount;
	private double areaSum;
	private PrecipMethodType precipMethod;
	private HecDoubleArray stageValues = new HecDoubleArray();
	private HecDoubleArray flowValues = new HecDoubleArray();
	private boolean flowTableStarted, hasTimeRange;
	private ModelSetting currentRecord;;
	private ArrayList<ModelSetting> records = new ArrayList<ModelSetting>();
	private Vector<ModelLabel> diversionLinks = new Vector<ModelLabel>();
	private ModelElement2 element;
	private String elementName, elementDescription;
	private ElementType elementType;
	private InflowMode flowDirection;

	/**
	 * Resets the name, description, type and inflow mode on every call, then scans all records.
	 * For the type, the last matching record wins, except that an R record never overrides
	 * SUBBASIN. Returns -1 when no record gave a type.
	 */
	private int determineElementType() {
		this.elementName = "";
		this.elementDescription = "";
		this.elementType = ElementType.UNSPECIFIED;
		this.flowDirection = InflowMode.NO_IM;

		int n = this.records.size();
		for (int i = 0; i < n; ++i) {
			this.currentRecord = this.records.get(i);
			String line = this.currentRecord.label;
			// Setting visible marks a record as handled. After the code, the first 8 characters
			// are the name and the rest is the description; for example "ABCDEFGHupper" gives name
			// "ABCDEFGH" and description "upper".
			if (line.substring(7, 9).compareTo("KK") == 0) {
				this.currentRecord.visible = true;
				if (line.length() > 9) {
					line = line.substring(9);
					if (line.length() > 8) {
						this.elementName = line.substring(0, 8).trim();
						this.elementDescription = line.substring(8).trim();
					}
					else this.elementName = line.trim();
				}
				else this.elementName = "";
			}
			else if (line.substring(7, 9).compareTo("BA") == 0) {
				// A BA record with ZR in characters 5 and 6 makes a source, not a subbasin.
				if (line.substring(5, 7).compareTo("ZR") == 0) this.elementType = ElementType.SOURCE;
				else this.elementType = ElementType.SUBBASIN;
			}
			else if (line.substring(7, 8).compareTo("U") == 0 && line.substring(7, 9).compareTo("UM") != 0)
				this.elementType = ElementType.SUBBASIN;
			else if (line.substring(7, 9).compareTo("BS") == 0 || line.substring(7, 9).compareTo("UM") == 0)
				this.elementType = ElementType.SUBBASIN;
			else if (line.substring(7, 8).compareTo("R") == 0 && line.substring(7, 9).compareTo("RS") != 0) {
				if (!this.elementType.equals(ElementType.SUBBASIN)) this.elementType = ElementType.REACH;
			}
			else if (line.substring(7, 9).compareTo("RS") == 0) {
				this.parseFields(line);
				// An RS record whose first field is exactly "1" gives a reservoir, and anything
				// else gives a reach.
				if (this.fields[0].compareTo("1") == 0) this.elementType = ElementType.RESERVOIR;
				else this.elementType = ElementType.REACH;
			}
			else if (line.substring(7, 9).compareTo("SA") == 0 || line.substring(7, 9).compareTo("SE") == 0
					|| line.substring(7, 9).compareTo("SL") == 0 || line.substring(7, 9).compareTo("SS") == 0
					|| line.substring(7, 9).compareTo("ST") == 0 || line.substring(7, 9).compareTo("SW") == 0
					|| line.substring(7, 9).compareTo("SG") == 0 || line.substring(7, 9).compareTo("SB") == 0)
				this.elementType = ElementType.RESERVOIR;
			else if (line.substring(7, 9).compareTo("DT") == 0) {
				this.elementType = ElementType.DIVERSION;
				this.parseFields(line);
				if (this.fields[0].length() > 0) this.elementName = this.fields[0];
			}
			else if (line.substring(7, 9).compareTo("QI") == 0) this.elementType = ElementType.SOURCE;
			else if (line.substring(7, 9).compareTo("QO") == 0) {
				// QO and QS conflict. The warning is only issued, and the later record still wins.
				if (this.flowDirection.equals(InflowMode.OBSERVED_STAGE))
				ErrorProcessor.notifyError(13245, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				this.flowDirection = InflowMode.OBSERVED_HYDROGRAPH;
			}
			else if (line.substring(7, 9).compareTo("QS") == 0) {
				if (this.flowDirection.equals(InflowMode.OBSERVED_HYDROGRAPH))
				ErrorProcessor.notifyError(13245, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				this.flowDirection = InflowMode.OBSERVED_STAGE;
			}
			else if (line.substring(7, 9).compareTo("HC") == 0) this.elementType = ElementType.JUNCTION;
			else if (line.substring(7, 9).compareTo("DR") == 0) {
				// KO records add to diversionLinks only in applyRecords, so the KO element must
				// have been applied before this DR record is scanned. The name match ignores case.
				this.currentRecord.visible = true;
				// the diversion name is looked up among the names recorded from KO records
				if (line.length() > 11) this.elementName = line.substring(11, line.length()).trim();
				boolean found = false;

				int m = this.diversionLinks.size();
				for (int k = 0; k < m; ++k) {
					ModelLabel ml = this.diversionLinks.get(k);
					if (ml.key.compareToIgnoreCase(this.elementName) == 0) {
						this.addPendingEntry(ml.value, true);
						found = true;
						break;
					}
				}
				// if not found, then make it a source inflow
				if (found == true) {
					// The inflow mode changes only if no earlier record in this group set a type.
					// A later record can still set the type afterwards.
					if (this.elementType.equals(ElementType.UNSPECIFIED)) {
						this.flowDirection = InflowMode.DIVERSION_INFLOW;
					}
				}
				else {
					ErrorProcessor.notifyError(13213, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					this.elementType = ElementType.SOURCE;
				}
			}

			else if (line.substring(7, 9).compareTo("BI") == 0) this.elementType = ElementType.SOURCE;
			else if (line.substring(7, 9).compareTo("ZR") == 0) {
				// junction type: receiving inflows (=QI), observed flow (=QO) or observed stage (=QS)
				this.currentRecord.visible = true;
				// Reading characters 9 to 14 requires a ZR label at least 15 characters long.
				String junctionType = line.substring(9, 15).trim();
				if (junctionType.compareTo("=QI") == 0) this.elementType = ElementType.SOURCE;
				else if (junctionType.compareTo("=QO") == 0) this.flowDirection = InflowMode.OBSERVED_HYDROGRAPH;
				else if (junctionType.compareTo("=QS") == 0) this.flowDirection = InflowMode.OBSERVED_STAGE;
			}
		}

		// two reaches in a row: insert a junction between them
		if (this.elementType.equals(ElementType.REACH) && this.element != null
				&& this.element.getElementType().equals(ElementType.REACH)) {
			this.elementType = ElementType.JUNCTION;
			String name = this.elementName;
			this.elementName = "";
			this.hydrographCount = 1;
			this.resolveElement();
			this.layoutElement();
			this.elementType = ElementType.REACH;
			this.elementName = name;
		}

		if (!this.elementType.equals(ElementType.UNSPECIFIED)) return this.resolveElement();
		return -1;
	}

	/**
	 * Returns 0 when a method was set, -2 when the meteorologic model returns no method, and -1
	 * when none was found. precipMethod is not reset here, so it must be UNDEFINED_PRECIP on entry
	 * for the fallback below to run.
	 */
	private int determinePrecipMethod() {
		// for gridded models, the precipitation records are ignored
		if (this.elementType.equals(ElementType.SUBBASIN) && ((Subbasin) this.element).isGridded()) {
			this.precipMethod = PrecipMethodType.GRIDDED_PRECIP;
			this.metModel.setPrecipMethod(this.precipMethod);
			return 0;
		}

		boolean inputPrecipFound = false, calcPrecipFound = false;

		int n = this.records.size();
		for (int i = 0; i < n; ++i) {
			this.currentRecord = this.records.get(i);
			String line = this.currentRecord.label;
			// The first explicit method record stops the scan. PI, PC, BA and their ZR forms only
			// take effect when no such record appears.
			if (line.substring(7, 9).compareTo("PR") == 0) {
				this.precipMethod = PrecipMethodType.WEIGHTED_GAGES;
				break;
			}
			else if (line.substring(7, 9).compareTo("PT") == 0) {
				this.precipMethod = PrecipMethodType.WEIGHTED_GAGES;
				break;
			}
			else if (line.substring(7, 9).compareTo("PG") == 0) {
				this.precipMethod = PrecipMethodType.WEIGHTED_GAGES;
				break;
			}
			else if (line.substring(7, 9).compareTo("PB") == 0) {
				this.precipMethod = PrecipMethodType.SPECIFIED_AVERAGE;
				break;
			}
			else if (line.substring(7, 9).compareTo("PH") == 0) {
				this.precipMethod = PrecipMethodType.FREQ_HYPOTHETICAL;
				break;
			}
			else if (line.substring(7, 9).compareTo("PS") == 0) {
				this.precipMethod = PrecipMethodType.STANDARD_PROJECT;
				break;
			}
			else if (line.substring(7, 9).compareTo("PM") == 0) {
				Object[] args = new Object[1];
				args[0] = new String("PM");
				ErrorProcessor.notifyError(13208, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				this.precipMethod = PrecipMethodType.SPECIFIED_AVERAGE;
				break;
			}
			else if (line.substring(7, 9).compareTo("PI") == 0) inputPrecipFound = true;
			else if (line.substring(7, 9).compareTo("PC") == 0) inputPrecipFound = true;
			else if (line.substring(7, 9).compareTo("BA") == 0) calcPrecipFound = true;
			else if (line.substring(7, 9).compareTo("ZR") == 0) {
				this.currentRecord.visible = true;
				String avgType = line.substring(9, 15).trim();
				if (avgType.compareTo("=PI") == 0) inputPrecipFound = true;
				else if (avgType.compareTo("=PC") == 0) inputPrecipFound = true;
			}
		}
		if (this.precipMethod.equals(PrecipMethodType.UNDEFINED_PRECIP)) {
			if (inputPrecipFound) this.precipMethod = PrecipMethodType.SPECIFIED_AVERAGE;
			else if (calcPrecipFound) this.precipMethod = PrecipMethodType.SPECIFIED_AVERAGE;
		}
		if (!this.precipMethod.equals(PrecipMethodType.UNDEFINED_PRECIP)) {
			PrecipMethod m = this.metModel.setPrecipMethod(this.precipMethod);
			if (m == null) return -2;
			// The returned method is cast to WeightedGagesMethod whenever WEIGHTED_GAGES was
			// requested.
			if (this.precipMethod.equals(PrecipMethodType.WEIGHTED_GAGES)) {
				((WeightedGagesMethod) m).setUseHec1Scheme(true);
			}
			return 0;
		}
		return -1;
	}

	private int applyRecords() {
		this.flowTableStarted = false;
		this.hasTimeRange = false;

		// process over all records
		int n = this.records.size();
		for (int i = 0; i < n; ++i) {
			this.currentRecord = this.records.get(i);
			String line = this.currentRecord.label;

			if (line.substring(7, 9).compareTo("KK") == 0) {
				// reading of element name handled in determineElementType()
			}
			
			else if (line.substring(7, 9).compareTo("KM") == 0) {
				this.currentRecord.visible = true;
				if (line.length() > 11) {
					line = line.substring(11, line.length()).trim();
					String desc = this.element.getDescription();
					if (desc.length() == 0) {
						this.element.setDescription(line);
					}
					else if ((desc.length() + line.length()) < 1023) {
						line = desc + " " + line;
						this.element.setDescription(line);
					}
				}
			}
			
			else if (line.substring(7, 9).compareTo("KO") == 0) {
				this.currentRecord.visible = true;
				// Records the current element's name so that a later DR record can link to it.
				ModelLabel m = new ModelLabel(this);
				m.key = this.elementName;
				m.value = this.elementName;
				this.diversionLinks.add(m);
				this.hasDiversionLinks = true;
			}
			
			else if (line.substring(7, 9).compareTo("BA") == 0) {
				this.currentRecord.visible = true;
				this.parseFields(line);
				// The first field is the area. A positive third field turns on flow ratios for the
				// whole basin, not just this element.
				this.element.setArea(this.fields[0]);
				if (fieldCount > 2) {
					HecDouble ratio = new HecDouble();
					ratio.set(fields[2]);
					if (ratio.greaterThan(new HecDouble(0.0)))
						this.basin.setFlowRatioEnabled(true);
				}
			}
			
			else if (line.substring(7, 9).compareTo("HC") == 0) {
				this.currentRecord.visible = true;
				this.parseFields(line);
				if (this.fieldCount > 0) {
					// Defaults to 2. A parsed count replaces it only when greater than 1, so "1"
					// or "0" still give 2, and a non-numeric field warns and keeps 2.
					this.hydrographCount = 2;
					try {
						boolean errorFlag = false;
						int n1 = Integer.parseInt(this.fields[0]);
						if (n1 > 1) this.hydrographCount = n1;
					}
					catch (NumberFormatException exc) {
						logger.log(Level.WARNING, exc, exc::getMessage);
						Object[] args = new Object[1];
						args[0] = elementName;
						ErrorProcessor.notifyError(13235, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
				else this.hydrographCount = 2;
			}
			
			else if (line.substring(7, 9).compareTo("HQ") == 0) {
				this.currentRecord.visible = true;
				// only the first table is kept
				if (this.flowTableStarted == false) {
					// The arrays are cleared only on the first HQ or HE record of this call. Each
					// later record of the same code appends its fields.
					this.flowTableStarted = true;
					this.flowValues.setSize(0);
				}
				this.parseFields(line);
				int n1 = this.flowValues.numberElements();
				this.flowValues.resize(n1 + this.fieldCount);
				for (int j = 0; j < fieldCount; ++j) {
					this.flowValues.element(n1++).set(this.fields[j]);
				}
			}
			
			else if (line.substring(7, 9).compareTo("HE") == 0) {
				this.currentRecord.visible = true;
				if (!this.hasTimeRange) {
					this.hasTimeRange = true;
					this.stageValues.setSize(0);
				}
				this.parseFields(line);
				int n1 = this.stageValues.numberElements();
				this.stageValues.resize(n1 + this.fieldCount);
				for (int j = 0; j < this.fieldCount; ++j) {
					this.stageValues.element(n1++).set(this.fields[j]);
				}
			}
			
			else if (line.substring(7, 9).compareTo("KP") == 0) {
				// Records with no equivalent here are marked handled and reported with their code
				// through warning 13208.
				this.currentRecord.visible = true;
				Object[] args = new Object[1];
				args[0] = new String("KP");
				ErrorProcessor.notifyError(13208, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
			
			else if (line.substring(7, 8).compareTo("W") == 0) {
				this.currentRecord.visible = true;
				Object[] args = new Object[1];
				args[0] = line.substring(7, 8);
				ErrorProcessor.notifyError(13208, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
			
			else if (line.substring(7, 9).compareTo("LH") == 0) {
				this.currentRecord.visible = true;
				Object[] args = new Object[1];
				args[0] = new String("LH");
				ErrorProcessor.notifyError(13208, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
			
			else if (line.substring(7, 9).compareTo("HB") == 0) {
				this.currentRecord.visible = true;
				Object[] args = new Object[1];
				args[0] = new String("HB");
				ErrorProcessor.notifyError(13208, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
			
			else if (line.substring(7, 9).compareTo("HS") == 0) {
				this.currentRecord.visible = true;
				Object[] args = new Object[1];
				args[0] = new String("HS");
				ErrorProcessor.notifyError(13208, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
			
			else if (line.substring(7, 9).compareTo("RL") == 0) {
				this.currentRecord.visible = true;
				Object[] args = new Object[1];
				args[0] = new String("RL");
				ErrorProcessor.notifyError(13208, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
			
			else if (line.substring(7, 9).compareTo("UA") == 0) {
				this.currentRecord.visible = true;
				Object[] args = new Object[1];
				args[0] = new String("UA");
				ErrorProcessor.notifyError(13208, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
			
			else if (line.substring(7, 9).compareTo("ZW") == 0) this.currentRecord.visible = true;
			
			else if (line.substring(7, 9).compareTo("IO") == 0) this.currentRecord.visible = true;
			
			else if (line.substring(7, 8).compareTo("*") == 0) this.currentRecord.visible = true;
			
			else if (line.substring(7, 9).compareTo("ZZ") == 0) this.currentRecord.visible = true;
		}

		// load the stage-flow table into the project if we got one
		if (this.flowTableStarted && this.hasTimeRange) {
			PairedDataContainer2 p = ProjectDataRegistry.getElementStore();
			String tname = this.elementName + "(" + this.basin.name() + ")";
			DataObserver d = p.findData(tname, ParameterType.STAGE_FLOW_TABLE);
			// When no table exists under the element-and-basin name, a generated unique name is
			// used instead, and the element refers to that name.
			if (d == null) {
				tname = p.uniqueName(ParameterType.STAGE_FLOW_TABLE, "");
				d = p.findData(tname, ParameterType.STAGE_FLOW_TABLE);
			}
			// Unit system 2 gets meters and cubic meters per second, and any other value gets feet
			// and cubic feet per second.
			if (this.basin.getUnitSystem() == 2) d.setUnits("M", "M3/S", false);
			else d.setUnits("FT", "CFS", false);
			d.setEnabled(false);
			d.writeOrdinates(this.stageValues, this.flowValues);
			this.element.setStageFlowTableName(tname);
		}

		// separate processing for certain element types
		if (this.elementType.equals(ElementType.SUBBASIN)) applySubbasinRecords();
		else if (this.elementType.equals(ElementType.REACH) || this.elementType.equals(ElementType.RESERVOIR))
			buildRoutingTables();
		else if (this.elementType.equals(ElementType.DIVERSION)) applyDiversionRecords();
		else if (this.elementType.equals(ElementType.SOURCE)) applyFlowRecords();

		return 0;
	}
}
