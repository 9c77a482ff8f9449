/*
 * Static factories build or copy the subclass for a LongwaveMethod, and instance methods validate
 * dependencies on temperature, dew point and shortwave, initialize and collect records for each
 * component's method, and find the latest data time. They also check that DSS records exist for
 * the whole run and push values onto gridded subbasin elements. The flags from usesTemperature to
 * usesShortwave follow from the method type and drive getMessageCount. Subclasses supply the type,
 * per-component models, computeAll, getValue and parameter reading.
 */
package hms.model.met.radiation.longwave;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;
import hms.model.basin.BasinBase;
import hms.model.data.DataSource2;
import hms.model.data.DssPathnameBuilder;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentBase;
import hms.model.met.MetComponentInterface;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.gage.DewPointMethodType;
import hms.model.met.interpolation.InterpolationSettings;
import hms.model.met.radiation.shortwave.ShortwaveType;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * LongwaveRadiationMethod represents a global (simulation-wide)
 * choice about how longwave radiation will be computed. For each
 * LongwaveRadiationMethod that is supported, there is a
 * subclass of this class that contains the parameters and actions
 * specific to that type. For each source model node, an instance
 * of AbstractLongwaveMethod is used to contain station specific
 * data.
 */
public abstract class LongwaveRadiationMethod extends MetComponentBase implements MetComponentInterface {
	private final static Logger logger = Logger.getLogger(LongwaveRadiationMethod.class.getName());

	LongwaveRadiationMethod(MetModel _model) {
		super(_model);
	}

	LongwaveRadiationMethod(LongwaveRadiationMethod _that, MetModel _model) {
		super(_model);
		// Only the modified time is carried from the source; subclasses copy their own settings.
		this.setModifiedTime(_that.getModifiedTime());
	}

	public static LongwaveRadiationMethod create(LongwaveMethod _method, MetModel _model) {
		LongwaveRadiationMethod result;

		// GRIDDED_SHAPIRO_LONGWAVE and UNDEFINED_LONGWAVE have no case, so they yield a
		// NoLongwaveMethod plus error 20378 naming the method.
		switch (_method) {
			case NO_LONGWAVE:
				result = new NoLongwaveMethod(_model);
				break;
			case FAO_56_LONGWAVE:
				result = new Fao56LongwaveMethod(_model);
				break;
			case SHAPIRO_LONGWAVE:
				result = new ShapiroLongwaveMethod(_model);
				break;
			case GAGE_LONGWAVE:
				result = new LongwaveGageMethod(_model);
				break;
			case GRID_LONGWAVE:
				result = new LongwaveGridMethod(_model);
				break;
			case SATTERLUND:
				result = new SatterlundModelType(_model);
				break;
			case INTERPOLATED_LONGWAVE:
				result = new InterpolatedLongwaveController(_model);
				break;
			case STEFAN_BOLTZMANN_LONGWAVE:
				result = new StefanBoltzmannLongwaveMethod(_model);
				break;
			default:
				result = new NoLongwaveMethod(_model);
				ErrorProcessor.notifyError(20378, new Object[]{_method.toString()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				break;
		}

		return result;
	}

	public static LongwaveRadiationMethod copyWith(LongwaveRadiationMethod _existing, MetModel _model) {
		LongwaveRadiationMethod result;

		// Unlike create, an unmatched type such as GRIDDED_SHAPIRO_LONGWAVE throws
		// IllegalArgumentException; the source is cast to its own class only where a case needs
		// it.
		switch (_existing.getMethodType()) {
			case NO_LONGWAVE:
				result = new NoLongwaveMethod(_existing, _model);
				break;
			case FAO_56_LONGWAVE:
				result = new Fao56LongwaveMethod((Fao56LongwaveMethod) _existing, _model);
				break;
			case SHAPIRO_LONGWAVE:
				result = new ShapiroLongwaveMethod(_existing, _model);
				break;
			case GAGE_LONGWAVE:
				result = new LongwaveGageMethod(_existing, _model);
				break;
			case GRID_LONGWAVE:
				result = new LongwaveGridMethod((LongwaveGridMethod) _existing, _model);
				break;
			case SATTERLUND:
				result = new SatterlundModelType((SatterlundModelType) _existing, _model);
				break;
			case INTERPOLATED_LONGWAVE:
				// The copy gets the existing controller's interpolation settings as well as its
				// modified time.
				InterpolationSettings source = ((InterpolatedLongwaveController) _existing).getSource();
				result = new InterpolatedLongwaveController(source, _existing, _model);
				break;
			case STEFAN_BOLTZMANN_LONGWAVE:
				result = new StefanBoltzmannLongwaveMethod((StefanBoltzmannLongwaveMethod) _existing, _model);
				break;
			default:
				throw new IllegalArgumentException("Radiation method = " + _existing.getMethodType());
		}

		return result;
	}

	@Override public final MetComponentType2 getMetType() {
		return MetComponentType2.LONGWAVE_RADIATION;
	}

	/**
	 * Data count as present only for the gridded types, so isMissingData is true for every other
	 * method.
	 */
	@Override public boolean hasData() {
		return this.getMethodType().isGridded();
	}

	@Override public boolean isMissingData() {
		return !this.hasData();
	}

	public abstract LongwaveMethod getMethodType();

	/**
	 * Makes this method the longwave choice of each given component.
	 */
	public void attachTo(Collection<MetComponent> _models) {
		for (MetComponent model: _models) {
			model.setLongwaveRadiation(this);
		}
	}

	public abstract AbstractLongwaveMethod createModel(MetComponent _model);

	public abstract AbstractLongwaveMethod copyModel(AbstractLongwaveMethod _model, MetComponent _owner);

	public boolean isUsingAllGages() {
		return false;
	}

	// What each method can do; the methods say which apply to them.

	public boolean isTimeZoneAware() {
		return false;
	}

	public boolean isStandalone() {
		return false;
	}

	public boolean isSimulated() {
		return false;
	}

	public boolean supportsRecords() {
		return false;
	}

	public boolean isAvailable() {
		return false;
	}

	public boolean isSupported() {
		return false;
	}

	/** Whether the method keeps its own model for each subbasin. */
	public boolean isPerSubbasin() {
		return false;
	}

	/** Whether the method reads gage data. */
	public boolean usesGageData() {
		return false;
	}

	/** @return true for the methods that compute longwave radiation from the air temperature */
	public boolean usesTemperature() {
		switch (getMethodType()) {
			case FAO_56_LONGWAVE:
			case SATTERLUND:
			case SHAPIRO_LONGWAVE:
			case GRIDDED_SHAPIRO_LONGWAVE:
			case STEFAN_BOLTZMANN_LONGWAVE:
				return true;
			default:
				return false;
		}
	}

	/** @return true for the methods that use the dew point for the air's vapor pressure */
	public boolean usesDewPoint() {
		switch (getMethodType()) {
			case FAO_56_LONGWAVE:
			case SATTERLUND:
				return true;
			default:
				return false;
		}
	}

	/** @return true for the methods that use the shortwave radiation for the cloudiness */
	public boolean usesShortwave() {
		return getMethodType() == LongwaveMethod.FAO_56_LONGWAVE;
	}

	/**
	 * Missing temperature and missing shortwave each add one error, while a missing dew point only
	 * reports a note. For example FAO 56 with no temperature and no shortwave returns 2 plus the
	 * sum of each component's validate().
	 */
	public int getMessageCount(List<? extends MetComponent> _models) {
		int result = 0;
		Object[] args = new Object[] { this.getMethodType().getDisplayName() };

		if (this.usesTemperature() && this.getModel().getTemperatureType().equals(AirTemperatureType.NO_TEMPERATURE)) {
			report(21851, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			result += 1;
		}

		if (this.usesDewPoint() && this.getModel().getDewPointType().equals(DewPointMethodType.NO_DEW_POINT)) {
			report(21852, new Object[] {}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
		}

		if (this.usesShortwave() && this.getModel().getShortwaveType().equals(ShortwaveType.NO_SHORTWAVE)) {
			report(21853, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			result += 1;
		}

		// Each component must already hold a longwave method, or this throws.
		for (MetComponent model: _models) {
			AbstractLongwaveMethod method = model.getLongwaveRadiation();
			result += method.validate();
		}

		return result;
	}

	@Override public int countOf(List<BasinElement2> _elements) {
		return 0;
	}

	public void initialize(List<? extends MetComponent> _models) {
		for (MetComponent model: _models) {
			model.getLongwaveRadiation().initialize();
		}
	}

	public abstract void computeAll(List<? extends MetComponent> _models, String _runName, Set<MetComponentType2> _metGenerators);

	/**
	 * Returns the longwave radiation for the given element and time step.
	 *
	 * @param _element The element location for which to interpolate the data.
	 * @param _timeStep The period for which to get longwave radiation, represented as a TimeStep.
	 */
	public abstract double getValue(Element2 _element, TimeStep _timeStep);

	AbstractLongwaveMethod getElement(String _name) {
		MetComponent element = this.getModel().getComponent(_name);

		if (element != null) {
			return element.getLongwaveRadiation();
		}

		return null;
	}

	/**
	 * Collects the locations of records that this method needs.
	 *
	 * @param _output The DataSource that holds record locations.
	 */
	@Override public void collectRecords(DataSource2 _output) {
		//each station collects its own records
		for (MetComponent2 component: this.getModel().getComponents(MetComponentType2.LONGWAVE_RADIATION)) {
			component.collectData(_output);
		}
	}

	@Override public HecTime getDataTime(List<?> _models) {
		// Each defined start or end time raises latestTime to the later value, the first defined
		// time seeding it; with none defined the initial value is returned.
		HecTime latestTime = new HecTime(10);

		for (Object modelObj: _models) {
			try {
				MetComponent model = (MetComponent) modelObj;
				AbstractLongwaveMethod station = model.getLongwaveRadiation();

				if (station.getStartTime().isDefined()) {
					if (!latestTime.isDefined()) {
						latestTime.set(station.getStartTime());
					} else if (latestTime.lessThan(station.getStartTime())) {
						latestTime.set(station.getStartTime());
					}
				}

				if (station.getEndTime().isDefined()) {
					if (!latestTime.isDefined()) {
						latestTime.set(station.getEndTime());
					} else if (latestTime.lessThan(station.getEndTime())) {
						latestTime.set(station.getEndTime());
					}
				}
			} catch (NullPointerException | ClassCastException e) {
				logger.log(Level.WARNING, e, e::getMessage);
			}
		}

		return latestTime;
	}

	@Override public boolean hasAllRecords(Project2 _project, List<MetComponent2> _components) {
		// The check starts one interval after the project start: start 00:00 with a 60 minute
		// interval checks from 01:00 through the end time.
		int interval = _project.getInterval();
		HecTime startTime = new HecTime(_project.getStartTime());
		startTime.addMinutes(interval);
		HecTime endTime = new HecTime(_project.getEndTime());
		String filename = this.getModel().getDssPath();
		HecDataManager manager = new HecDataManager(filename);

		DssPathnameBuilder dssPathFactory = new DssPathnameBuilder(manager.getDssFileVersion());
		String pathname;
		DSSPathname dssPath;

		boolean valid = true;
		Collection<String> records;

		// Each item is cast to AbstractLongwaveMethod, and its series pathname's A, B, C and F
		// parts with the run interval give the expected record names.
		for (MetComponent2 item: _components) {
			pathname = ((AbstractLongwaveMethod) item).getDataSeries().getPathname();
			dssPath = new DSSPathname(pathname);
			dssPathFactory.setAPart(dssPath.aPart());
			dssPathFactory.setBPart(dssPath.bPart());
			dssPathFactory.setCPart(dssPath.cPart());
			dssPathFactory.setFPart(dssPath.fPart());
			dssPathFactory.setIntervalMinutes(interval);
			records = dssPathFactory.buildPathnames(startTime, endTime);

			// The first missing record ends both loops with false.
			for (String record: records) {
				if (!manager.recordExists(record)) {
					valid = false;
					break;
				}
			}

			if (!valid) {
				break;
			}
		}

		// The DSS manager is released before returning the result.
		manager.done();
		return valid;
	}

	public abstract void readParameters(List<ParsedLine> _lines);

	/**
	 * Always returns 0; subclasses add their own counts.
	 */
	public int writeParameters(PrintWriter _out) {
		int result = 0;
		_out.println();
		_out.println("Longwave Radiation Method Parameters: " + this.getMethodType().toString());
		super.writeLastModified(_out);
		return result;
	}

	/**
	 * Only gridded subbasins are updated, each element in their list getting getValue for the
	 * step; the returned count stays 0.
	 */
	public int applyTo(List<Subbasin> _subbasins, TimeStep _timeStep) {
		int result = 0;

		for (Subbasin subbasin: _subbasins) {
			if (subbasin.isGridded()) {
				for (BasinBase element: subbasin.getSubbasinList()) {
					element.setLongwave(this.getValue(element.getElement(), _timeStep));
				}
			}
		}

		return result;
	}

	private List<MetComponent2> getRadiationSeries() {
		return this.getModel().getSeries(this.getMetType());
	}

	/**
	 * Listeners and each longwave series of the model are notified only while this method is
	 * dirty.
	 */
	@Override public void notifyListenersModified() {
		if (this.isDirty()) {
			super.notifyListenersModified();
			this.getRadiationSeries().forEach(MetComponent2::notifyModified);
		}
	}
}
