/*
 * Coordinates interpolated longwave radiation for a met model by holding the interpolation
 * settings and an interpolated output grid. During initialize it picks a gridded or gage-based
 * inner method, sets each component's delegate type to match, and records whether interpolation
 * results are already in place. computeAll then interpolates if needed and hands the run to the
 * inner method, which also answers value, count and grid info queries. initialize must run before
 * computeAll or getValue, since activeMethod is null until selectMethod sets it.
 */
package hms.model.met.radiation.longwave;

import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecTime;

import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.data.DataSource2;
import hms.model.data.SeriesKind;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.gage.GageType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.grid.TimeStamp;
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

public class InterpolatedLongwaveController extends LongwaveRadiationMethod implements MetInterpolation {
	private final InterpolationSettings interpolator;
	private final CropGrid interpolatedData;
	/**
	 * Inner method chosen by selectMethod; null until initialize, and the members that check for
	 * null return empty or unchanged results meanwhile.
	 */
	private LongwaveRadiationMethod activeMethod;
	/**
	 * Set in initialize from the interpolator's readiness; when true computeAll skips
	 * interpolation and hasAllRecords can report true.
	 */
	private boolean computed = false;

	public InterpolatedLongwaveController(MetModel _model) {
		super(_model);

		this.interpolator = new InterpolationSettings(GageType.RADIATION);
		// The output grid's window is built from the model's DSS path together with this method's
		// own DSS path.
		this.interpolatedData = createGrid(DataSourceFactory.create(_model.getDssPath(), getDssPath()));
	}

	private static CropGrid createGrid(DataSourceFactory _factory) {
		CropGrid result = CropGrid.create("INTERPOLATED_LongwaveRadiation", DataType.RADIATION);
		result.setWindow(_factory);

		return result;
	}

	@Override public Set<MetComponentType2> getMetTypes() {
		if (this.activeMethod != null) {
			return this.activeMethod.getMetTypes();
		}

		return Collections.emptySet();
	}

	/**
	 * Copy constructor used by copyWith; the settings are passed to a new InterpolationSettings,
	 * while activeMethod and computed start unset, so the copy needs its own initialize.
	 */
	InterpolatedLongwaveController(InterpolationSettings _interpolationSettings, LongwaveRadiationMethod _source, MetModel _owner) {
		super(_source, _owner);

		this.interpolator = new InterpolationSettings(_interpolationSettings);
		this.interpolatedData = createGrid(DataSourceFactory.create(_owner.getDssPath(), getDssPath()));
	}

	@Override public void setCount(int _size) {
		if (this.activeMethod != null) {
			this.activeMethod.setCount(_size);
		}
	}

	@Override public void loadRecords(DataSource2 _output) {
		this.addSourceData(_output);
	}

	@Override public int getMessageCount(List<? extends MetComponent> _models) {
		// Adds interpolation validation messages to the base checks for temperature, dew point,
		// shortwave and each component's method.
		return super.getMessageCount(_models) + validate(this.getModel(), _models);
	}

	@Override public void collectRecords(DataSource2 _output) {
		this.addSourceData(_output);
		// Source data are added first, then the base collects each longwave component's records.
		super.collectRecords(_output);
	}

	@Override public boolean isStormBased() {
		return false;
	}

	@Override public InterpolationSettings getSource() {
		return this.interpolator;
	}

	@Override public GageType getDataSource() {
		return GageType.RADIATION;
	}

	@Override public SeriesKind getVariable() {
		return SeriesKind.LONG_WAVE_RADIATION;
	}

	public TimeStamp getTimeStamp() {
		return this.interpolatedData.getSnapshot();
	}

	@Override public LongwaveMethod getMethodType() {
		return LongwaveMethod.INTERPOLATED_LONGWAVE;
	}

	@Override public AbstractLongwaveMethod createModel(MetComponent _model) {
		AbstractLongwaveMethod result = new InterpolatedLongwaveRadiation(_model, this.getUnitSystem());
		result.setTime(this.getModifiedTime());
		return result;
	}

	@Override public AbstractLongwaveMethod copyModel(AbstractLongwaveMethod _source, MetComponent _owner) {
		return new InterpolatedLongwaveRadiation(_source, _owner);
	}

	@Override public void computeAll(List<? extends MetComponent> _models, String _runName, Set<MetComponentType2> _metGenerators) {
		HecTime now = this.getProject().getExecutionTime();

		// Nothing is done when the execution time is already past the latest data time of all
		// models.
		if (now.isDefined() && now.greaterThan(this.getLatestTime(_models))) {
			return;
		}

		// Interpolation runs only when initialize found no ready results.
		if (!this.computed) {
			this.interpolator.interpolate(this.getProject());
		}

		// The inner method runs only when consumeNotePending returns false.
		if (!this.getProject().consumeNotePending()) {
			this.activeMethod.computeAll(_models, _runName, _metGenerators);
		}
	}

	@Override public double getValue(Element2 _element, TimeStep _timeStep) {
		return activeMethod.getValue(_element, _timeStep);
	}

	@Override public void readParameters(List<ParsedLine> _lines) {
		// Last-modified properties and the station spec are both read from the same lines; the
		// spec then takes this method's modified time.
		this.readLastModifiedProperties(_lines);
		MetStationData spec = MetStationData.parse3(_lines);
		this.addSpec(spec);
		spec.setLastModified(this.getModifiedTime());

		// Every unused End line is marked used.
		for (ParsedLine line: _lines) {
			if (!line.used && line.key.equalsIgnoreCase("End")) {
				line.used = true;
			}
		}
	}

	/**
	 * The base writes the header and last-modified time and returns 0, so the returned count is
	 * only the spec's settings count.
	 */
	@Override public int writeParameters(PrintWriter _out) {
		super.writeParameters(_out);
		int count = this.getSpec().printSettings(_out);
		_out.println("End:");

		return count;
	}

	@Override public int countOf(List<BasinElement2> _elements) {
		// Step count is the interpolator's steps plus the inner method's count when one is
		// selected.
		int count = this.interpolator.countSteps(this.getProject());

		if (this.activeMethod != null) {
			count += this.activeMethod.countOf(_elements);
		}

		return count;
	}

	@Override public boolean hasAllRecords(Project2 _project, List<MetComponent2> _components) {
		return super.hasAllRecords(_project, _components) && this.computed;
	}

	@Override public void initialize(List<? extends MetComponent> _models) {
		// The one grid check decides both the inner method and every component's delegate type, so
		// they agree, and both happen before isReady builds its source from the components'
		// longwave methods.
		boolean gridded = MetInterpolation.hasGriddablePoints(_models);
		this.interpolatedData.setWindowFromCode(this.getModel().getDssPath());
		this.selectMethod(gridded);

		this.setDelegateTypes(_models, gridded);
		this.computed = this.interpolator.isReady(_models, this.getModel(), getDssPath(), this.getProject(),
				createSource(_models, (Function<MetComponent, ValueListener>) f -> (ValueListener) f.getLongwaveRadiation()));

		// When results are not ready, the modified time is reset from the spec's last-modified
		// time.
		if (!this.computed) {
			this.setModifiedTime(new HecTime(this.getSpec().getLastModified()));
		}

		// The base then initializes each component's longwave method, after its delegate exists.
		super.initialize(_models);
	}

	/**
	 * Throws IllegalStateException at the first component whose method is not
	 * InterpolatedLongwaveRadiation, leaving earlier components already switched.
	 */
	private void setDelegateTypes(List<? extends MetComponent> _models, boolean _grid) {
		for (MetComponent _model: _models) {
			AbstractLongwaveMethod method = _model.getLongwaveRadiation();

			if (method instanceof InterpolatedLongwaveRadiation) {
				((InterpolatedLongwaveRadiation) method).setDelegateType(_grid);
			} else {
				throw new IllegalStateException("ElementLongwaveRadiation in InterpolatedLongwaveRadiationController type " + method.getClass().getName() + " is not InterpolatedLongwaveRadiation");
			}
		}
	}

	@Override public GridInfo getGridInfo() {
		GridInfo result = this.interpolator.getGridInfo();

		// Falls back to the inner method's grid info when the interpolator has none.
		if (result == null) {
			result = this.activeMethod.getGridInfo();
		}

		return result;
	}

	@Override public void dispose() {
		// Clears the interpolator's held values; the grid and inner method are left as they are.
		if (this.interpolator != null) {
			this.interpolator.clearValues();
		}
	}

	/**
	 * Gridded picks GridLongwaveController, tied to this controller for time stamps; otherwise
	 * InterpolatedLongwaveCalculator prepares each gage delegate.
	 */
	private void selectMethod(boolean _grid) {
		if (_grid) {
			this.activeMethod = new GridLongwaveController(this, this.getModel());
		} else  {
			this.activeMethod = new InterpolatedLongwaveCalculator(this.getModel());
		}
	}

}
