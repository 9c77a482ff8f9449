package hms.model;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.data.DataUtil;
import hms.model.data.SeriesKind;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.summary.SummaryStatsWriter;
import hms.model.project.ComputeBase;
import hms.model.project.OutputControlMode;
import hms.results.TimeSeriesResultsManager;
import hms.results.TimeSeriesSpec;
import hms.util.IntervalParser;
import hms.util.ParsedLine;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataManager;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Defines an analysis point on the basin model.
 */
public abstract class AnalysisPoint {

	private final ComputeBase project;
	protected String name;
	private final java.util.Set<SeriesType> timeSeriesTypes = new java.util.HashSet<>();
	
	protected java.util.List<SummaryStatsWriter> items;

	/**
	 * Main constructor.
	 * 
	 * @param name Sets the name.
	 * @param run  Sets the run.
	 */
	protected AnalysisPoint(String name, ComputeBase run) {
		this.project = run;
		this.name = name;
		items = new java.util.ArrayList<>();
	}
	/**
	 * Copy constructor.
	 * 
	 * @param src Source to copy.
	 * @param run The run.
	 */
	protected AnalysisPoint(AnalysisPoint src, ComputeBase run) {
		this.project = run;
		this.name = src.getName();
		this.timeSeriesTypes.addAll(src.getTimeSeriesTypes());
		// Shallow copy: the list is new but the writers are shared with the source.
		items = new java.util.ArrayList<>(src.items);
	}

	/**
	 * Retrieves the associated run.
	 * 
	 * @return The run.
	 */
	public ComputeBase  getProject() {
		return project;
	}

	/**
	 * Retrieves the name.
	 * 
	 * @return The name.
	 */
	public String getName() {
		return name;
	}


	/**
	 * Renames this AnalysisPoint and deletes the records of the old name from the project's DSS file.
	 * 
	 * @param oldName
	 * @param newName
	 */
	public void rename(String oldName, String newName) {
		// Names are compared with the shared collator, so a rename applies only when oldName
		// matches the current name under its rules.
		if (DataUtil.getCollator().equals(oldName, this.getName())) {
			setName(newName);
			// The name is changed first, then records under the old B part are removed from the
			// project's DSS file.
			deleteDssRecords(oldName);
		}
	}

	/**
	 * Sets the name.
	 * 
	 * @param newName The new name.
	 */
	private void setName(String newName) {

		if (DataUtil.getCollator().equals(this.name, newName)) {
			return;
		}
		this.name = newName;
	}

	/**
	 * Runs the process for clearing data from the DSS file.
	 */
	public void clearDssRecords() {
		deleteDssRecords(name);
	}

	/**
	 * Does the utilities for deleting records from the DSS file.
	 * 
	 * @param bPart
	 */
	private void deleteDssRecords(String bPart) {
		// Deletes every record whose B part equals the given name and whose F part matches the
		// project's F part, ignoring case.
		String dssPath = getProject().getDssFileName();
		String fPart = getProject().getRecordPathname();

		DSSPathname pathname = new DSSPathname();
		// Wildcards on all other parts so the catalog lists every record for this B part.
		pathname.setAPart("*");
		pathname.setBPart(bPart);
		pathname.setCPart("*");
		pathname.setDPart("*");
		pathname.setEPart("*");
		pathname.setFPart("*");

		String templ = pathname.toString();
		HecDataManager mngr = new HecDataManager(dssPath);
		String[] cat = mngr.getCatalog(false, templ);
		List<String> list = new ArrayList<>();
		for (int i = 0; i < cat.length; i++) {
			DSSPathname path = new DSSPathname(cat[i]);
			// The collection sequence is cleared before the F part is read so that collection
			// members match the plain project F part.
			path.setCollectionSequence(null);
			if (path.fPart().equalsIgnoreCase(fPart)) {
				list.add(cat[i]);
			}
		}

		HecDSSUtilities util = new HecDSSUtilities();
		util.setDSSFileName(mngr.DSSFileName());
		// Catalog entries are deleted as listed, not the modified pathnames; both handles are then
		// released.
		util.delete(new Vector<>(list));
		util.done();
		mngr.done();
	}

	public List<SeriesType> getTimeSeriesTypes() {
		List<SeriesType> list = new ArrayList<>(this.timeSeriesTypes);
		// Two stable sorts: the second orders by category, and within a category the order from
		// the first sort by series kind remains.
		list.sort(Comparator.comparingInt(type -> SeriesKind.orderOf(type.toString())));
		list.sort(Comparator.comparing(type -> type.getKind().getCategory()));
		// Returns an unmodifiable copy, so changes go through add, remove and retain methods.
		return List.copyOf(list);
	}

	public void addTimeSeriesType(SeriesType type) {
		this.timeSeriesTypes.add(type);
		return;
	}

	public void removeTimeSeriesType(SeriesType type) {
		this.timeSeriesTypes.remove(type);
		return;
	}

	public boolean hasTimeSeriesType(SeriesType type) {
		return this.timeSeriesTypes.contains(type);
	}
	/**
	 * Write the object to a stream.
	 */
	public void writeTo(PrintWriter w) {

		w.println();
		w.println("     Analysis Point: " + getName());

		for (SeriesType type : getTimeSeriesTypes()) {
			// Sediment kinds write their full name so the variants stay distinct; all other kinds
			// write only the kind.
			switch (type.getKind()) {
			case SEDIMENT_LOAD:
			case SEDIMENT_VOLUME:
			case COMBINED_SEDIMENT_LOAD:
			case COMBINED_SEDIMENT_VOLUME:
				w.println("     Time Series Type: " + type.getFullName());
				break;
			default:
				w.println("     Time Series Type: " + type.getKind());
				break;
			}

		}
		w.println("     End Analysis Point: ");
		return;
	}

	/**
	 * Read the object from the provided parsed lines.
	 * 
	 * @param parsed The parsed lines.
	 */
	public void readFrom(java.util.List<ParsedLine> parsed) {

		for (ParsedLine parsedLine : parsed) {

			// Lines already consumed by another reader are skipped, and every line read here is
			// marked used.
			if (parsedLine.used) {
				continue;
			}

			if (parsedLine.key.equalsIgnoreCase("TimeSeriesType")) {
				SeriesKind type = SeriesKind.fromName(parsedLine.value);
				// Unknown series names are dropped silently but the line is still marked used.
				if (type != SeriesKind.UNKNOWN)
					this.addTimeSeriesType(SeriesType.of(type));
				parsedLine.used = true;
				continue;
			}
			if (parsedLine.key.equalsIgnoreCase("EndAnalysisPoint")) {
				parsedLine.used = true;
			}

		}
		return;
	}

	/**
	 * Adds each time series of this analysis point to the results manager of the
	 * element, unless it is already included.
	 * 
	 * @param model The basin model holding the element.
	 */
	public void applyToNetwork(BasinModel2 model) {

		// The element is looked up by this point's name.
		BasinElement2 element = model.getElement(this.getName());
		List list = model.getElements();

		for (SeriesType type : this.timeSeriesTypes) {

			HmsTimeSeries ts = element.getTimeSeries(type);
			if (ts == null)
				continue;

			TimeSeriesResultsManager manager = element.getComputeContext().getSimulation().getResultsManager();

			// A series already covered by the output filters is not added a second time.
			if (manager.includesInList(element.getName(), ts.getSeriesType(), -9999, OutputControlMode.MINIMUM, list))
				continue;
			// New series use the simulation's control time interval.
			String interval = IntervalParser.format(element.getComputeContext().getSimulation().getInterval());
			TimeSeriesSpec spec = new TimeSeriesSpec(ts.getSeriesType(), interval);
			manager.addSeries(element.getName(), spec);
		}

		return;
	}

	public void retainTimeSeriesTypes(List<SeriesType> types) {

		this.timeSeriesTypes.retainAll(types);
		return;
	}

	protected SummaryStatsWriter findItem(SeriesType run) {
		for (SummaryStatsWriter writer : items) {
			// Returns the first writer whose run equals the given type, or null when none matches.
			if (writer.getRun().equals(run))
				return writer;
		}
		return null;
	}

}
