/*
 * Controls the interpolated shortwave method: it keeps the interpolation settings and a cropped
 * grid series, and at setup picks one of two delegates that do the actual computing. setupSeries
 * must run first, since it chooses the delegate for the grid or gage path, rebuilds each element's
 * inner method to match, and records whether the interpolated values are ready. computeAll then
 * interpolates when they are not ready and hands the run to the delegate, and the value getters
 * forward to it too.
 */
package hms.model.met.radiation.shortwave;

import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecTime;

import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.data.DataSource2;
import hms.model.data.SeriesKind;
import hms.model.data.gage.GageType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.grid.TimeStamp;
import hms.model.data.entry.DataSourceFactory;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.interpolation.InterpolationSettings;
import hms.model.met.interpolation.MetInterpolation;
import hms.model.met.interpolation.MetStationData;
import hms.model.met.interpolation.ValueListener;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

public class InterpolatedShortwaveController extends ShortwaveComponent implements MetInterpolation {

	/**
	 * Interpolation settings for radiation gages; its readiness, step count and grid info feed
	 * setupSeries, countOf and getGridInfo.
	 */
	private final InterpolationSettings radiationSource;
	private final CropGrid radiationSeries;
	/**
	 * Null until selectDelegate runs in setupSeries; computeAll and the value getters dereference
	 * it without a check.
	 */
	private ShortwaveComponent delegate;
	/**
	 * Set by setupSeries from the settings' readiness check and read by computeAll and
	 * hasAllRecords.
	 */
	private boolean interpolationValid = false;
	public InterpolatedShortwaveController(MetModel metModel) {
		super(metModel);
		radiationSource = new InterpolationSettings(GageType.RADIATION);
		DataSourceFactory factory = DataSourceFactory.create(metModel.getDssPath(), getDssPath());
		radiationSeries = buildSeries(factory);
	}
	private static CropGrid buildSeries(DataSourceFactory factory) {
		CropGrid g = CropGrid.create("INTERPOLATED_ShortwaveRadiation",DataType.RADIATION);
		g.setSource(factory);
		return g;
	}
	@Override
	public Set<MetComponentType2> getMetTypes() {
		if (delegate != null) {
			return delegate.getMetTypes();
		}
		return Collections.emptySet();
	}
	/**
	 * Copies the interpolation settings into a new InterpolationSettings and builds a fresh grid
	 * series.
	 */
	InterpolatedShortwaveController(InterpolationSettings rad, ShortwaveComponent node,
			MetModel model) {
		super(node, model);
		radiationSource = new InterpolationSettings(rad);
		DataSourceFactory factory = DataSourceFactory.create(model.getDssPath(), getDssPath());
		radiationSeries = buildSeries(factory);
	}
	@Override
	public void setCount(int steps) {
		if (delegate != null) {
			delegate.setCount(steps);
		}
	}
	@Override
	public void loadRecords(DataSource2 source) {
		addSourceData(source);
	}
	/**
	 * Adds the error count of the two-argument validate overload to the base class count.
	 */
	@Override
	public int validate(List<? extends MetComponent> basins) {
		int values = super.validate(basins);
		values += validate(getModel(), basins);
		return values;
	}

	/**
	 * Registers the source with the interpolation data before the base class collects its records.
	 */
	@Override
	public void collectRecords(DataSource2 source) {
		addSourceData(source);
		super.collectRecords(source);
	}
	@Override
	public boolean isStormBased() {
		return false;
	}
	@Override
	public InterpolationSettings getSource() {
		return radiationSource;
	}
	@Override
	public GageType getDataSource() {
		return GageType.RADIATION;
	}
	@Override
	public SeriesKind getVariable() {
		return SeriesKind.SHORT_WAVE_RADIATION;
	}

	/**
	 * Read by InterpolatedShortwaveDelegate as its grid series definition.
	 */
	public TimeStamp getSeriesDefinition() {
		return radiationSeries.getSnapshot();
	}

	@Override
	public ShortwaveType getType() {
		return ShortwaveType.INTERPOLATED_SHORTWAVE;
	}

	/**
	 * Each element gets a wrapper stamped with this controller's modified time; its inner method
	 * is built later by rebuildDelegate.
	 */
	@Override
	public ShortwaveRadiationMethod createComponent(MetComponent met) {
		ShortwaveRadiationMethod piw = new InterpolatedShortwaveElement(met,getUnitSystem());
		piw.setTime(getModifiedTime());
		return piw;
	}

	@Override
	public ShortwaveRadiationMethod copyComponent(ShortwaveRadiationMethod wd, MetComponent node) {
		return new InterpolatedShortwaveElement(wd, node);
	}
	/**
	 * Nothing runs when the execution time is later than the data time. A pending note consumed on
	 * the project skips only the delegate for this call, after any interpolation has already run.
	 */
	@Override
	public void computeAll(List<? extends MetComponent> basins, String runName, Set<MetComponentType2> computed) {
		HecTime pt = getProject().getExecutionTime();
		if (pt.isDefined() && pt.greaterThan(getDataTime(basins))) {
			return;
		}
		if (!interpolationValid) {
			radiationSource.interpolate(getProject());
		}
		Project2 project = getProject();
		if (!project.consumeNotePending()) {
			delegate.computeAll(basins, runName, computed);
		}
	}
	@Override
	public double getValueFor(Element2 div, TimeStep step) {
		return delegate.getValueFor(div, step);
	}
	@Override
	public double getAltValueFor(Element2 elem, TimeStep step) {
		return delegate.getAltValueFor(elem, step);
	}
	@Override
	public double[] getValuesFor(Element2[] nodes, TimeStep step) {
		return delegate.getValuesFor(nodes, step);
	}
	/**
	 * After the station data are parsed and registered, only an unused End record is marked as
	 * used.
	 */
	@Override
	public void readParametersSection(List<ParsedLine> records) {
		readBaseProperties(records);
		MetStationData msd = MetStationData.parse3(records);
		addSpec(msd);
		msd.setLastModified(getModifiedTime());
		for (ParsedLine record: records) {
			if (!record.used) {
				if (record.key.equalsIgnoreCase("End")) {
					record.used = true;
				}
			}
		}
	}
	/**
	 * The returned count covers only the spec's setting lines, not the base output or the End
	 * line.
	 */
	@Override
	public int writeOutput(PrintWriter out) {
		super.writeOutput(out);
		int lines = getSpec().printSettings(out);
		out.println("End:");
		return lines;
	}

	/**
	 * Adds the delegate's count to the interpolation step count when a delegate exists.
	 */
	@Override
	public int countOf(List<BasinElement2> bes) {
		int out = radiationSource.countSteps(getProject());
		if (delegate != null) {
			out += delegate.countOf(bes);
		}
		return out;
	}
	@Override
	public boolean hasAllRecords(Project2 project, List<MetComponent2> valid) {
		return super.hasAllRecords(project, valid) && interpolationValid;
	}
	/**
	 * Order matters: the delegate and wrappers must exist before isReady, because its source casts
	 * each element's shortwave method to ValueListener. When the values are not ready, the
	 * modified time falls back to the spec's last modified time.
	 */
	@Override
	public void setupSeries(List<? extends MetComponent> elements) {
		boolean grid = MetInterpolation.hasGriddablePoints(elements);
		radiationSeries.setWindowFromCode(getModel().getDssPath());
		selectDelegate(grid);
		updateWrappers(elements, grid);
		interpolationValid = radiationSource.isReady(elements, getModel(), getDssPath(), getProject(), createSource(elements, (Function<MetComponent, ValueListener>) m -> (ValueListener) m.getShortwaveRadiation()));
		if (!interpolationValid) {
			HecTime time = new HecTime(getSpec().getLastModified());
			setModifiedTime(time);
		}
		super.setupSeries(elements);
	}
	/**
	 * Any element whose method is not an InterpolatedShortwaveElement aborts setup with
	 * IllegalStateException.
	 */
	private void updateWrappers(List<? extends MetComponent> elements, boolean grid) {
		for (MetComponent met: elements) {
			ShortwaveRadiationMethod rep = met.getShortwaveRadiation();
			if (rep instanceof InterpolatedShortwaveElement) {
				((InterpolatedShortwaveElement) rep).rebuildDelegate(grid);
			} else {
				throw new IllegalStateException("ElementShortwaveRadiation in InterpolatedShortwaveRadiationController type " + rep.getClass().getName() + " is not InterpolatedShortwaveRadiation");
			}
		}
	}
	/**
	 * Prefers the grid info of the interpolation settings and asks the delegate only when that is
	 * null.
	 */
	@Override
	public GridInfo getGridInfo() {
		GridInfo out = radiationSource.getGridInfo();
		if (out == null) {
			out = delegate.getGridInfo();
		}
		return out;
	}
	@Override
	public void reset() {
		if (radiationSource != null) {
			radiationSource.clearValues();
		}
	}
	/**
	 * Griddable points get the grid delegate tied to this controller's series; otherwise each
	 * basin is simulated from gage values.
	 */
	private void selectDelegate(boolean grid) {
		if (grid) {
			delegate = new InterpolatedShortwaveDelegate(this, getModel());
		} else {
			delegate = new DirectShortwaveController(getModel());
		}
	}
}
