package hms.model.basin.hydraulics;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.ValueType;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.data.DataObserver;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.PairedDataContainer2;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.PairedDataType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NonLevelDamTop extends DamTopOutletBase {

	private static final Logger logger = Logger.getLogger(NonLevelDamTop.class.getName());

	/**
	 * Template for the overflow coefficient, in M^0.5/S or FT^0.5/S; createParameter copies it for
	 * a given index.
	 */
	private static final ModelParameter overflowParameter = new ModelParameter(NonLevelDamTopParam.OVERFLOW_COEFFICIENT,
			new ParameterValue(0.0, 100.0, 4, UnitDimension.OTHER_DIMENSION, "M^0.5/S", "FT^0.5/S"));

	private static final List<Parameter<?>> parameters = new ArrayList<Parameter<?>>();
	static {
		parameters.add(overflowParameter);
	}

	/**
	 * Cross-section used to define dam top elevations
	 */
	protected String topCrossSection; 	
	/** Station values */
	protected HecDoubleArray stations; 	
	/** Elevation values */
	protected HecDoubleArray elevations; 	
	/** Unit System of the DSS data */
	protected int unitSystem; 				
	private StructureDataListener elevationTableLink;
	/** Non-level dam top storage table */
	protected double[] storage; 
	/** Sorted (ascending order ) elevations of unique values as in table */
	protected double[] sortedElevations; 
	/** Number of points in top cross-section */
	protected int pointCount; 


	/**
	 * Highest unique dam top elevation, set by computeStorageTable; it stays 0 until that runs,
	 * and checkElevation compares against it.
	 */
	protected double maxElevation;

	/**
	 * Constructor.
	 */
	public NonLevelDamTop(Reservoir basin) {
		super(basin);
		
		int structureNumber = basin.getIndex();

		// The coefficient is bound to the reservoir's index; setIndex keeps the two in step.
		model = new ModelParameter(overflowParameter, structureNumber);

		topCrossSection = "";
		unitSystem = 0;

		stations = null;
		elevations = null;
		storage = null;
		sortedElevations = null;
		pointCount = 0;
		elevationTableLink = null;
	}

	/**
	 * Copy constructor used when copying a reservoir object.
	 */
	public NonLevelDamTop(NonLevelDamTop source, Reservoir basin) {
		super(source, basin);

		topCrossSection = source.topCrossSection;

		// Only the cross-section name is carried over; the point data and derived tables are
		// rebuilt later by loadFromDss and computeStorageTable.
		unitSystem = 0;

		stations = null;
		elevations = null;
		storage = null;
		sortedElevations = null;
		pointCount = 0;
		elevationTableLink = null;

		if (topCrossSection != null && topCrossSection.length() > 0) {
			// The listener goes on the source's table, found through the source's link or, failing
			// that, by name in the registry.
			DataObserver cs = source.findTable(true);

			if (cs != null) {
				elevationTableLink = new StructureDataListener(this, cs);
			}
		}
	}

	@Override
	public void dispose() {
		/* Remove the listener on the top cross-section table. */
		if (elevationTableLink != null) {
			elevationTableLink.detach();
			elevationTableLink = null;
		}
		super.dispose();
	}

	private DataObserver findTable(boolean create) {
		DataObserver table = null;

		try {
			// With no link, the call throws NullPointerException; the catch then looks the table
			// up by name, but only when create is true, otherwise null is returned.
			table = (DataObserver) elevationTableLink.getPairedData();
		} catch (NullPointerException e) {
			if (create) {
				table = ProjectDataRegistry.getTypedElement(topCrossSection,
						PairedDataType.DISTANCE_ELEVATION_TABLE);
			}
		}

		return table;
	}

	/**
	 * Set dam top index from its position.
	 */
	@Override
	public void setStructureNumber(int index) {
		super.setStructureNumber(index);
		// Keeps the overflow coefficient parameter's index in step with the structure's.
		getModel().setIndex(index);
	}

	/**
	 * Set the component cross-section used to describe an open dam top having a varying elevation.
	 * 
	 * @param xSection The top cross-section name to use.
	 */
	public void setTopCrossSection(String xSection) {
		boolean notify = false;

		lock.lock();
		try {

			/* If making no changes, return to the caller. */
			if (topCrossSection != null && xSection != null) {
				// Names that compare equal under the collator count as no change, so the method
				// returns without firing a change event.
				if (DataUtil.getCollator().compare(topCrossSection, xSection) == 0) {
					return;
				}
			}

			// A null name is accepted: the comparison is skipped, the link is dropped and
			// listeners are still notified.
			notify = true;
			topCrossSection = xSection;

			/* Remove any previous link. */
			if (elevationTableLink != null) {
				elevationTableLink.detach();
				elevationTableLink = null;
			}

			/* If a top cross-section is specified. */
			if (topCrossSection != null && topCrossSection.length() > 0) {

				/* Look up this top cross-section table. */
				DataObserver cs = ProjectDataRegistry.getTypedElement(topCrossSection,
						PairedDataType.DISTANCE_ELEVATION_TABLE);

				if (cs != null) {
					elevationTableLink = new StructureDataListener(this, cs);
				}
			}
		} finally {
			lock.unlock();

			// Listeners run after the lock is released, and only when the name actually changed.
			if (notify) {
				notifyChanged();
			}
		}
	}

	/**
	 * Sets the current unit system.
	 */
	@Override
	public synchronized void setUnitSystem(int system) {
		super.setUnitSystem(system);

		data.setUnitSystem(system);

		convertUnits(system);
	}

	/**
	 * Retrieve the open dam top component cross-section name.
	 */
	public String getTopCrossSection() {
		lock.lock();
		try {
			return topCrossSection;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Retrieve structure type.
	 */
	@Override
	public StructureType getStructureType() {
		return StructureType.NON_LEVEL_DAM_TOP;
	}

	/**
	 * Count the number of structure parameters that have error messages.
	 */
	@Override
	public int getParameterCount() {
		int number = 0;

		number += super.getParameterCount();

		if (getTopCrossSection().length() == 0) {
			Object[] arg = new Object[2];
			arg[0] = Integer.toString(getStructureNumber());
			arg[1] = getBasinElement().getName();

			getBasinElement().notifyError(41220, arg, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);

			number++;
		} else {
			/* Load DSS data. */
			if (loadFromDss() != 0) {
				Object[] arg = new Object[4];
				arg[0] = getTopCrossSection();
				arg[1] = Integer.toString(getStructureNumber());
				arg[2] = getBasinElement().getName();
				arg[3] = getBasinElement().getElementType().name();

				getBasinElement().notifyError(41221, arg, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);

				number++;
			}
		}

		// pointCount comes from the load above. Zero or less means no points, fewer than 8 is also
		// an error, and only 8 or more points reach the shape and limit checks.
		if (pointCount <= 0) {
			Object[] arg = new Object[1];
			arg[0] = getTopCrossSection();

			getBasinElement().notifyError(41223, arg, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);

			number++;
		} else if (pointCount < 8) {
			Object[] arg = new Object[3];
			arg[0] = getTopCrossSection();
			arg[1] = Integer.toString(getStructureNumber());
			arg[2] = getBasinElement().getName();

			getBasinElement().notifyError(41225, arg, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);

			number++;
		} else {
			boolean isMonotonic = true;
			// Both flags start true, so if the table cannot be found and the NullPointerException
			// below is caught, neither shape error is reported.
			boolean isClosed = true;

			if (getTopCrossSection() != null && getTopCrossSection().length() > 0) {
				DataObserver cs = findTable(true);
				try {
					number += cs.countInvalidFields();
					isMonotonic = cs.isMonotonic(2, 0);

					HecDoubleArray t = new HecDoubleArray();
					HecDoubleArray elevation = new HecDoubleArray();
					cs.readOrdinates(t, elevation);

					// The section counts as closed when its first and last elevations are equal;
					// an open section is only a warning and does not add to the count.
					if (!elevation.element(0).equals(elevation.element(elevation.numberElements() - 1))) {
						isClosed = false;
					}
				} catch (NullPointerException e) {
					logger.log(Level.WARNING, e, e::getMessage);
				}
			}

			if (!isMonotonic) {
				Object[] arg = new Object[3];
				arg[0] = getTopCrossSection();
				arg[1] = Integer.toString(getStructureNumber());
				arg[2] = getBasinElement().getName();

				getBasinElement().notifyError(41224, arg, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);

				number++;
			}

			if (!isClosed) {
				Object[] arg = new Object[3];
				arg[0] = getTopCrossSection();
				arg[1] = Integer.toString(structureNumber);
				arg[2] = getBasinElement().getName();

				getBasinElement().notifyError(41227, arg, ErrorLevel.WARNING,
						ErrorDestination.DISPLAYLIST);
			}
			
			try {

				/* Check the dam top elevations against the limits of the routing element. */
				ControlledOutflowRoute node = (ControlledOutflowRoute) ((Reservoir) getBasinElement()).getRouteElement();
				double flowRate = node.getMinimumElevation(2);
				double lowElev = elevations.absoluteMinimum().value();

				// Limits are compared in unit system 2; elevations held in any other system are
				// scaled by the library conversion factor first.
				if (unitSystem != 2) {
					lowElev = lowElev * HecDataConversion.conversionFactor(200, 100);
				}

				/* If the lowest elevation is below the lower limit. */
				if (flowRate != -3.4028234663852886E38
						&& lowElev != -3.4028234663852886E38 && lowElev < flowRate) {
					Object[] arg = new Object[2];
					arg[0] = Integer.toString(structureNumber);
					arg[1] = basin.getName();
					getBasinElement().notifyError(41229, arg, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
					number++;
				}
				flowRate = node.getMaximumElevation(2);
				double highElev = elevations.absoluteMaximum().value();

				if (unitSystem != 2) {
					highElev = highElev * HecDataConversion.conversionFactor(200, 100);
				}

				/* If the highest elevation is above the upper limit. */
				if (flowRate != -3.4028234663852886E38
						&& highElev != -3.4028234663852886E38 && highElev > flowRate) {
					Object[] arg = new Object[2];
					arg[0] = Integer.toString(getStructureNumber());
					arg[1] = getBasinElement().getName();

					getBasinElement().notifyError(41228, arg, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);

					number++;
				}
			} catch (ClassCastException ex) {
				logger.log(Level.WARNING, ex, ex::getMessage);
			}
		}

		return number;
	}

	/**
	 * Update the non-level dam top data.
	 */
	@Override
	public void update() {
		super.update();

		// Rebuilds the sorted elevation and width tables used by the discharge methods; throws
		// ModelException2 when the section shape is rejected.
		computeStorageTable();

		data.readParameters(getModel().getParams());
	}

	/**
	 * Attach the top cross-section table to a project's data source object.
	 * 
	 * @param dataSource The project's data source object.
	 */
	@Override
	public void onDataChange(DataSource2 dataSource) {
		super.onDataChange(dataSource);

		if (topCrossSection != null && topCrossSection.length() > 0) {
			GageReference item = null;

			try {
				// findTable(false) returns only an already linked table; otherwise the reference
				// is made by name alone.
				DataObserver table = findTable(false);
				if(table != null)
					item = new GageReference(dataSource, topCrossSection, PairedDataType.DISTANCE_ELEVATION_TABLE, table);
				else
					item = new GageReference(dataSource, topCrossSection, PairedDataType.DISTANCE_ELEVATION_TABLE);
			} catch (NullPointerException e) {
				// bad reference whine later
				item = new GageReference(dataSource, topCrossSection, PairedDataType.DISTANCE_ELEVATION_TABLE);
				
			}
			dataSource.addItem(item);
		}
	}

	/**
	 * Check the reservoir elevation against the highest dam top elevation.
	 * 
	 * @param date The current time.
	 * @param elevation The current reservoir elevation.
	 * 
	 * @return An integer error value: 0 for elevation not exceeding the highest dam top elevation; -1 for elevation
	 *         exceeding it.
	 */
	@Override
	public int computeStep(LocalDateTime date, double elevation) {
		/* If the reservoir elevation exceeds the maximum top of dam elevation. */
		if (elevation > maxElevation) {
			Object[] arg = new Object[2];
			arg[0] = Integer.toString(structureNumber);
			arg[1] = getBasinElement().getName();

			ErrorProcessor.notifyError(41230, arg, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);

			return -1;
		}

		return 0;
	}

	/**
	 * Compute outflow from this non-level dam top structure.
	 * 
	 * @param elevation The current reservoir elevation.
	 * 
	 * @return The non-level dam top structure's contribution to reservoir flow.
	 */
	@Override
	public double getFlowForStage(double elevation) {
		int i;

		// This value is returned unchanged, with no flow computed and the stored flow rate left as
		// it was.
		if (elevation == -3.4028234663852886E38) {
			return -3.4028234663852886E38;
		}

		double q = 0.0;
		// Band i runs from sortedElevations[i-1] to sortedElevations[i], with both arrays indexed
		// 0..pointCount, so computeStorageTable must have run. Index 0 repeats the lowest
		// elevation, giving a zero-height first band that takes fraction 1.0 and never divides by
		// zero.
		for (i = 1; i <= pointCount; i++) {
			if (elevation > sortedElevations[i - 1]) {
				double fraction;
				if (elevation < sortedElevations[i]) {
					// Example: a band from 100 to 102 with elevation 101 gives fraction 0.5,
					// avgElevation 100.5 and head 0.5; a width gain of 10 over the band becomes
					// area 5.
					fraction = (elevation - sortedElevations[i - 1]) / (sortedElevations[i] - sortedElevations[i - 1]);
				} else {
					fraction = 1.0;
				}

				double avgElevation = sortedElevations[i - 1] + 0.5 * fraction
						* (sortedElevations[i] - sortedElevations[i - 1]);

				double head = elevation - avgElevation;

				/* Determine the non-level dam top cross-section area at or below the specified elevation. */
				double area = fraction * (storage[i] - storage[i - 1]);

				/* If an open panel gate has been dropped. */
				if (outletType != null) {
					/*
					 * If the reservoir elevation has exceeded the elevation of the new gate setting, include flow area
					 * above open panel gate.
					 */
					double topArea = outletType.storageAt(avgElevation) - storage[i - 1];

					// The panel removes the width its storage curve already covers at the band
					// midpoint, and the band's area never drops below zero.
					if (topArea > 0.0) {
						area -= topArea;
						if (area < 0.0) {
							area = 0.0;
						}
					}
				}

				// Each wetted band adds the overflow coefficient * area * head^1.5, with head measured
				// from the middle of its wetted part; in the example that is 5 * 0.354, about 1.77
				// times the coefficient.
				q += damTopElevation * area * Math.pow(head, 1.5);

			}
		}

		setFlowRate(q);

		// Only positive flow goes through computeValue, and its adjusted result replaces the
		// stored flow rate.
		if (q > 0.0) {

			/* Read values and compute. */
			doubleContainer headValue = new doubleContainer();
			headValue.value = q;
			computeValue(elevation, headValue);
			q = headValue.value;

			/* Store the adjusted flow. */
			setFlowRate(q);
		}

		return getFlowRate();
	}

	/**
	 * Receive and store the non-level dam top element.
	 */
	@Override
	public synchronized void copyFrom(BasinElement element) {
		if (element instanceof NonLevelDamTop) {
			// Elements of any other type are ignored without notice.
			super.copyFrom(element);

			NonLevelDamTop dam = (NonLevelDamTop) element;

			// Goes through setTopCrossSection so the table link is rebuilt and listeners are told.
			setTopCrossSection(dam.getTopCrossSection());
		}
	}

	/**
	 * Save input data for this non-level dam top to write into the project file.
	 */
	@Override
	public synchronized void writeDetails(PrintWriter file) {
		super.writeDetails(file);

		file.println("     Top Cross-Section: " + topCrossSection);
		file.println("     End Dam Top:");
	}

	/**
	 * Retrieve input data for this non-level dam top. The reservoir element object has already been created.
	 */
	@Override
	public void readDetails(List<ParsedLine> lineList) {
		super.readDetails(lineList);

		int count = lineList.size();
		for (int i = 0; i < count; i++) {
			ParsedLine line = lineList.get(i);

			// Lines already consumed, for instance by super.readDetails, are skipped. Reading
			// stops after the endDamTop line, while an end line is consumed and scanning
			// continues.
			if (!line.used) {
				if (line.key.compareToIgnoreCase("topcross-section") == 0) {
					setTopCrossSection(line.value);
					line.used = true;
				} else if (line.key.compareToIgnoreCase("endDamTop") == 0) {
					line.used = true;
					break;
				} else if (line.key.compareToIgnoreCase("end") == 0) {
					line.used = true;
				}
			}
		}
	}

	/**
	 * Retrieve the non-level dam top data from the DSS file.
	 * 
	 * @return An integer error value: 0 for no errors; -1 for errors found while reading the DSS file data.
	 */
	protected int loadFromDss() {
		int status = 0;
		// A linked or registered table is read first; the project DSS file is the fallback.
		DataObserver cs = findTable(true);
		
		if (stations == null) {
			stations = new HecDoubleArray();
		}

		if (elevations == null) {
			elevations = new HecDoubleArray();
		}

		if (cs != null) {
			pointCount = cs.readOrdinates(stations, elevations);
			unitSystem = cs.getPairedData().localUnitSystem();
		} else {

			HecPairedData inputCs = new HecPairedData();
			inputCs.setDSSFileName(ProjectDataRegistry.getProject().projectDSSFileName());
			inputCs.setBPart(basin.getName());
			inputCs.setCPart(DataUtil.getDistanceElevation());
			inputCs.setDPart(" ");
			inputCs.setEPart(" ");
			inputCs.setFPart(getBasinElement().getElementType().name());
			pointCount = inputCs.read(stations, elevations);

			/* Stop if no cross-section data could be read. */
			if (pointCount <= 0) {
				Object[] arg = new Object[2];
				arg[0] = basin.getName();
				arg[1] = basin.getElementType().name();

				ErrorProcessor.notifyError(41222, arg, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);

				return -1;
			}

			// The unit system is inferred from the X units: "cfs" means 1, anything else means 2.
			if (inputCs.unitsX().compareToIgnoreCase("cfs") == 0) {
				unitSystem = 1;
			} else {
				unitSystem = 2;
			}

			// The DSS data are copied into a project table under a unique name so later loads find
			// them by name instead of reading the DSS file.
			PairedDataContainer2 pdc = ProjectDataRegistry.getPairedDataContainer();
			topCrossSection = pdc.uniqueName(PairedDataType.DISTANCE_ELEVATION_TABLE, basin.getName());

			String description = getBasinElement().getName() + " (" + getBasinElement().getElementType().name() + ")";
			cs = pdc.getPairedData(topCrossSection, PairedDataType.DISTANCE_ELEVATION_TABLE);
			if (cs == null) {
				/* Add a new paired data table under this name. */
				cs = pdc.addPairedData(topCrossSection, PairedDataType.DISTANCE_ELEVATION_TABLE);
			}

			if (cs != null) {
				cs.setDescription(description);
				cs.setUnits(inputCs.unitsX(), inputCs.unitsY(), false);
				cs.writeOrdinates(stations, elevations);

				PairedDataContainer2.upgradeData(cs);
			} else {
				// When no table could be made the name is cleared, so the next validation reports
				// a missing cross-section.
				topCrossSection = "";
			}
		}

		return status;
	}

	/**
	 * Compute the non-level dam top storage at each point on the overflow curve.
	 */
	private void computeStorageTable() {
		// Tables are cleared first so a rejected section leaves no stale data behind.
		storage = null;
		sortedElevations = null;

		/* Count the points higher than the first point. */
		int elevationCount = 0;
		// At most one point may lie above the first point, and at most one above the last; more is
		// reported and thrown as ModelException2.
		for (int i = 1; i < pointCount; i++) {
			if (elevations.element(i).greaterThan(elevations.element(0))) {
				elevationCount++;
			}
		}

		if (elevationCount > 1) {
			Object[] arg = new Object[3];
			arg[0] = topCrossSection;
			arg[1] = Integer.toString(structureNumber);
			arg[2] = basin.getName();

			ErrorProcessor.notifyError(41226, arg, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);

			throw new ModelException2(ErrorProcessor.getMessage(41226, arg));
		}

		/* Count the points higher than the last point. */
		elevationCount = 0;
		for (int i = pointCount - 2; i >= 0; i--) {
			if (elevations.element(i).greaterThan(elevations.element(pointCount - 1))) {
				elevationCount++;
			}
		}

		if (elevationCount > 1) {
			Object[] arg = new Object[3];
			arg[0] = topCrossSection;
			arg[1] = Integer.toString(structureNumber);
			arg[2] = basin.getName();

			ErrorProcessor.notifyError(41226, arg, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);

			throw new ModelException2(ErrorProcessor.getMessage(41226, arg));
		}

		/* Construct a list of sorted (ascending order) elevations. */
		storage = new double[pointCount + 1];
		sortedElevations = new double[pointCount + 1];

		sortedElevations[0] = elevations.element(0).value();
		int k = 1;
		for (int i = 1; i < pointCount; i++) {
			final double elevation = elevations.element(i).value();

			/* If this elevation is higher than any previous elevation. */
			if (elevation > sortedElevations[k - 1]) {
				sortedElevations[k] = elevation;

				k++;
			} else {
				for (int j = 0; j < k; j++) {
					/* If this elevation is lower than this existing elevation. */
					if (elevation < sortedElevations[j]) {
						/* Shift all higher elevations up one space. */
						for (int n = k - 1; n >= j; n--) {
							sortedElevations[n + 1] = sortedElevations[n];
						}

						/* Insert this elevation in the list. */
						sortedElevations[j] = elevation;

						k++;

						break;
					}

					/* If this elevation matches an existing elevation. */
					else if (elevation == sortedElevations[j]) {
						break;
					}
				}
			}
		}

		/* Shift all elevations up one space. */
		for (int n = pointCount; n > 0; n--) {
			sortedElevations[n] = sortedElevations[n - 1];
		}

		storage[0] = 0.0;

		// storage[i] is the total horizontal length of the section at or below
		// sortedElevations[i]. Whole segments count fully, and a segment crossing the level counts
		// by linear interpolation. Example: stations 0 and 10 at elevations 104 and 100 with the
		// level at 101 add 10 * 1 / 4 = 2.5.
		for (int i = 1; i <= k; i++) {
			storage[i] = 0.0;

			for (int j = 1; j < pointCount; j++) {
				if (elevations.element(j).value() <= sortedElevations[i]) {
					if (elevations.element(j - 1).value() <= sortedElevations[i]) {
						storage[i] += stations.element(j).value() - stations.element(j - 1).value();
					} else {
						double dz = sortedElevations[i] - elevations.element(j).value();

						double d = (stations.element(j).value() - stations.element(j - 1).value()) * dz
								/ (elevations.element(j - 1).value() - elevations.element(j).value());

						storage[i] += d;
					}
				} else if (elevations.element(j - 1).value() <= sortedElevations[i]) {
					double dz = sortedElevations[i] - elevations.element(j - 1).value();

					double d = (stations.element(j).value() - stations.element(j - 1).value()) * dz
							/ (elevations.element(j).value() - elevations.element(j - 1).value());
					storage[i] += d;
				}
			}
		}

		/* Retain the number unique elevations. */
		pointCount = k;

		/* If the table data are in English units. */
		if (unitSystem == 1) {
			// pointCount now counts unique elevations, so pointCount + 1 entries are converted.
			// Tables from unit system 1 are scaled by the same library factor getParameterCount
			// uses for its limit check.
			HecDataConversion.convertDoubleUnits(storage, (pointCount + 1), 200, 100);
			HecDataConversion.convertDoubleUnits(sortedElevations, (pointCount + 1), 200,
					100);
		}

		// maxElevation is the bound that checkElevation tests the reservoir against.
		maxElevation = sortedElevations[0];
		for (int i = 1; i <= pointCount; i++) {
			if (sortedElevations[i] > maxElevation) {
				maxElevation = sortedElevations[i];
			}
		}
	}

	/**
	 * Set the non-level dam top data to a new unit system.
	 * 
	 * @param unit The new unit system: 0 for undefined; 1 for English; 2 for metric (SI).
	 */
	protected void convertUnits(int unit) {
		int index;

		// Nothing is converted while the unit system is 0; it becomes non-zero only in
		// loadFromDss, which has already created both arrays.
		if (unitSystem != unit && unitSystem != 0) {
			/* Convert the station values if the current unit system is defined. */
			int count = stations.numberElements();
			if (count > 0) {
				ParameterValue value = new ParameterValue(ValueType.AMOUNT, basin.getUnitType());
				value.setUnitSystem(unitSystem);

				for (index = 0; index < count; index++) {
					value.setValue(stations.element(index));
					stations.element(index).set(value.convertTo(unit));
				}
			}

			/* Convert the elevation values if the current unit system is defined. */
			count = elevations.numberElements();

			if (count > 0) {
				ParameterValue value = new ParameterValue(ValueType.AMOUNT, basin.getUnitType());
				value.setUnitSystem(unitSystem);

				for (index = 0; index < count; index++) {
					value.setValue(elevations.element(index));
					elevations.element(index).set(value.convertTo(unit));
				}
			}

			/* Set this new unit system as current. */
			unitSystem = unit;
		}
	}

	/**
	 * Compute the weighted outflow as sum for each portion of the dam top cross-section.
	 * 
	 * @param elevation The current reservoir elevation.
	 * 
	 * @return The non-level dam top outflow.
	 */
	@Override
	protected double getStageForFlow(double elevation) {
		int i;

		if (elevation == -3.4028234663852886E38) {
			return -3.4028234663852886E38;
		}

		double q = 0.0;
		// Unlike computeDischarge, bands are wetted up to getStage() and the elevation argument
		// only feeds the gate weight; no flow rate is stored.
		final double y = getStage();
		for (i = 1; i <= pointCount; i++) {
			if (y > sortedElevations[i - 1]) {
				double fraction;
				if (y < sortedElevations[i]) {
					fraction = (y - sortedElevations[i - 1]) / (sortedElevations[i] - sortedElevations[i - 1]);
				} else {
					fraction = 1.0;
				}

				double avgElevation = sortedElevations[i - 1] + 0.5 * fraction
						* (sortedElevations[i] - sortedElevations[i - 1]);

				double head = y - avgElevation;

				/* Determine the non-level dam top cross-section area at or below the specified elevation. */
				double area = fraction * (storage[i] - storage[i - 1]);

				/* If an open panel gate has been dropped. */
				if (outletType != null) {
					/*
					 * If the reservoir elevation has exceeded the elevation of the new gate setting, include flow area
					 * above open panel gate.
					 */
					double topArea = outletType.storageAt(avgElevation) - storage[i - 1];

					if (topArea > 0.0) {
						area -= topArea;
						if (area < 0.0) {
							area = 0.0;
						}
					}
				}

				/* Determine the weighted flow rate. */
				double rate = damTopElevation * area * Math.pow(head, 1.5);
				// Each band's flow is scaled by the gate control weight for the stage, the band
				// midpoint and the given elevation.
				q += data.weight(y, avgElevation, elevation) * rate;
			}
		}

		return q;
	}

	/**
	 * Return the lowest elevation of the non-level dam top.
	 */
	@Override
	public double getBottomElevation() {
		// Valid only after computeStorageTable; index 0 holds the lowest unique elevation.
		return sortedElevations[0];
	}

	/**
	 * Removes any references or dependencies on a specified table.
	 * 
	 * @param tableName The name of the table being removed.
	 * @param parameterType The type of time series or paired data (mass in, flow obs, etc) invoking this method.
	 * 
	 * @return An integer reference count for removed references: 0 for no references; 1 to n for references removed
	 */
	@Override
	public int countTimeSeriesFor(String tableName, PairedDataType parameterType) {
		int i = super.countTimeSeriesFor(tableName, parameterType);

		// Names are matched with the project collator; clearing the name fires a change event and
		// counts one removed reference.
		if (parameterType.equals(PairedDataType.DISTANCE_ELEVATION_TABLE)
				&& DataUtil.getCollator().equals(tableName, getTopCrossSection())) {
			setTopCrossSection("");
			i++;
		}

		return i;
	}

	/**
	 * Renames any references to a previous table name.
	 * 
	 * @param oldName The previous table name.
	 * @param newName The replacement table name.
	 * @param parameterType The type of time series or paired data (mass in, flow obs, etc) invoking this method.
	 * 
	 * @return An integer reference count for renamed references: 0 for no references; 1 to n for references renamed
	 */
	@Override
	public int countTimeSeries(String oldName, String newName, PairedDataType parameterType) {
		int i = super.countTimeSeries(oldName, newName, parameterType);

		if (parameterType.equals(PairedDataType.DISTANCE_ELEVATION_TABLE)
				&& DataUtil.getCollator().equals(oldName, getTopCrossSection())) {
			// Renaming goes through setTopCrossSection, which rebuilds the link and fires a change
			// event.
			setTopCrossSection(newName);
			i++;
		}

		return i;
	}

	/**
	 * called to notify this element that something has changed
	 */
	@Override
	protected void notifyChanged() {
		super.notifyChanged();

		List<NonLevelDamTopListener> list = getListeners();

		for (NonLevelDamTopListener element : list) {
			element.onTableChanged(topCrossSection);
		}
	}

	/**
	 * Returns a list, taken under the listeners lock, of only the NonLevelDamTopListener
	 * observers, so callers notify them without holding that lock.
	 */
	private List<NonLevelDamTopListener> getListeners() {
		List<NonLevelDamTopListener> list = new ArrayList<NonLevelDamTopListener>();
		synchronized (listeners) {
			for (Iterator<StructureObserver> iter = listeners.iterator(); iter.hasNext();) {
				StructureObserver o = iter.next();
				if (o instanceof NonLevelDamTopListener) {
					list.add((NonLevelDamTopListener) o);
				}

			}
		}
		return list;
	}

	@Override
	protected void applyTo(Parameter<?> dp) {
		super.notifyChanged();
		List<NonLevelDamTopListener> list = getListeners();

		ParameterValue value = new ParameterValue((ParameterValue) dp.getValue());
		// The owner must be a NonLevelDamTopParam or the cast throws; only OVERFLOW_COEFFICIENT
		// reaches the listeners.
		NonLevelDamTopParam param = (NonLevelDamTopParam) dp.getOwner();

		for (NonLevelDamTopListener dl : list) {
			switch (param) {
				case OVERFLOW_COEFFICIENT:
					dl.onParameterChanged(value);
					break;
			}
		}

	}

	@Override
	public List<Parameter<?>> getDataItems() {
		List<Parameter<?>> list = new ArrayList<Parameter<?>>();

		list.add(getModel());

		return list;
	}

	/**
	 * find the model parameter within this element
	 */
	@Override
	public ParameterOwner transform(ModelParameter mp) {
		NonLevelDamTop dt = null;
		if (mp.getOwner() instanceof NonLevelDamTopParam) {
			dt = this;
		}
		return dt;
	}

	@Override
	public ParameterValue createValue(Parameter<?> parameter) {
		// An empty ParameterValue is returned when the parameter belongs to another type or
		// another structure index; UNDEFINED throws.
		ParameterValue value = new ParameterValue();
		if (parameter.getOwner() instanceof NonLevelDamTopParam) {
			NonLevelDamTopParam param = (NonLevelDamTopParam) parameter.getOwner();
			if (parameter.getIndex() == getStructureNumber()) {

				switch (param) {
					case OVERFLOW_COEFFICIENT:
						value = getOverflowCoefficient();
						break;
					default:
						throw new IllegalArgumentException("parameter type = " + param);
				}

			}
		}
		return value;
	}

	@Override
	public int validateDouble(Parameter<?> parameter, HecDouble value) {
		int count = 0;
		if (parameter.getOwner() instanceof NonLevelDamTopParam) {
			NonLevelDamTopParam param = (NonLevelDamTopParam) parameter.getOwner();
			if (parameter.getIndex() == getStructureNumber()) {

				switch (param) {
					case OVERFLOW_COEFFICIENT:
						// A matching overflow coefficient counts as one value set; other owners or
						// indices give 0.
						findIndex(value);
						count++;
						break;
					default:
						throw new IllegalArgumentException("parameter type = " + param);
				}
			}
		}
		return count;
	}

	public static Parameter<?> createParameter(String name, int index) {

		// Names match case-insensitively against the static template list, and the copy is bound
		// to the given index; unknown names throw IllegalArgumentException.
		for (Parameter x : parameters) {
			if (x.getTypeName().equalsIgnoreCase(name) && x instanceof ModelParameter) {
				return new ModelParameter((ModelParameter) x, index);
			}
		}
		throw new IllegalArgumentException(name + " is not a valid NonLevelDamTop parameter");
	}
}
