package hms.model.met;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsVersion;
import hms.model.Element2;
import hms.model.ModelBase;
import hms.model.ModelMethod;
import hms.model.Project;
import hms.model.TimeStep;
import hms.model.basin.BasinDataType;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.GageReference;
import hms.model.data.DataContext;
import hms.model.data.DataSource2;
import hms.model.data.PairedDataType;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.met.cloudcover.CloudCoverModel;
import hms.model.met.cloudcover.LayeredCloudCoverMethod;
import hms.model.met.energybudget.SnowmeltMethod;
import hms.model.met.evap.EtType;
import hms.model.project.AnalysisRunner;
import hms.model.project.Project2;
import hms.model.project.SimulationVariant;
import hms.model.project.ProjectModelSource;
import hms.model.met.evap.EvapMethodBase;
import hms.model.met.gage.DewPointMethodType;
import hms.model.met.gage.ElementBase;
import hms.model.met.gridded.PrecipMethod;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.pressure.AtmosphericPressureMethod;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.longwave.LongwaveRadiationMethod;
import hms.model.met.radiation.shortwave.ShortwaveComponent;
import hms.model.met.radiation.shortwave.ShortwaveType;
import hms.model.met.temperature.AirTemperatureMethod;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.met.windspeed.AbstractWindSpeedController;
import hms.model.met.windspeed.WindSpeedMethod;
import hms.util.FileUtil;
import hms.util.MetFileReader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A meteorologic model: the method chosen for each kind of meteorologic data (precipitation,
 * temperature, radiation, evapotranspiration, snowmelt, wind, pressure, dew point), the subbasins
 * it gives data to and the basin models it serves. It is read from and written to a ".met" file.
 */
public class MetModel extends ModelBase {
	static final Logger logger = Logger.getLogger(MetModel.class.getName());

	private String filePath;
	private int unitSystem;
	private boolean missingDataToDefault;
	private boolean modified;

	private PrecipMethod precipMethod;
	private AirTemperatureMethod temperatureMethod;
	private ShortwaveComponent shortwaveMethod;
	private LongwaveRadiationMethod longwaveMethod;
	private EvapMethodBase evapMethod;
	private SnowmeltMethod snowmeltMethod;
	private AbstractWindSpeedController windMethod;
	private AtmosphericPressureMethod pressureMethod;
	private ElementBase dewPointMethod;
	/** The layered cloud cover the Shapiro radiation methods read; none while neither is chosen. */
	private LayeredCloudCoverMethod cloudCoverMethod;

	private final List<SubbasinMet> subbasins;
	private final List<String> basinNames;
	private final List<MetSubbasinListener> basinListeners = new ArrayList<>();
	private DataContext dataContext;
	private Project2 computeRun;
	private ProjectModelSource couple;
	private String runDssFile;
	/** Set while a host computes the gridded precipitation hyetographs from a grid cell file. */
	private boolean griddedCompute;
	private String gridCellFileName;

	public MetModel(String name) {
		super(name);
		this.filePath = FileUtil.buildSafeFileName(name, ".met");
		this.unitSystem = 1;
		this.subbasins = new ArrayList<>();
		this.basinNames = new ArrayList<>();
		this.temperatureMethod = AirTemperatureMethod.create(AirTemperatureType.NO_TEMPERATURE, this);
		this.pressureMethod = AtmosphericPressureMethod.create(PressureMethod.NO_PRESSURE, this);
		this.dewPointMethod = ElementBase.createMethod(DewPointMethodType.NO_DEW_POINT, this);
		this.windMethod = AbstractWindSpeedController.createController(WindSpeedMethod.NO_WIND, this);
		this.precipMethod = PrecipMethod.create(PrecipMethodType.NONE_PRECIP, this);
		this.shortwaveMethod = ShortwaveComponent.create(ShortwaveType.NO_SHORTWAVE, this);
		this.longwaveMethod = LongwaveRadiationMethod.create(LongwaveMethod.NO_LONGWAVE, this);
		// and no snowmelt or evapotranspiration, as a model read from a file that names none has.
		this.snowmeltMethod = SnowmeltMethod.create(SnowMethod.NONE, this);
		this.evapMethod = EvapMethodBase.create(EtType.NONE_EVAPOTRANS, this);
	}

	/** Deep copy: the methods and subbasins are copied for the new model. */
	public MetModel(MetModel other) {
		super(other);
		this.filePath = other.filePath;
		this.unitSystem = other.unitSystem;
		this.missingDataToDefault = other.missingDataToDefault;
		this.savedVersion = other.savedVersion;
		this.savedSeparator = other.savedSeparator;
		this.savePermitted = other.savePermitted;
		this.basinNames = new ArrayList<>(other.basinNames);
		this.subbasins = new ArrayList<>();
		if (other.dataContext != null) {
			this.dataContext = new DataContext(other.dataContext, this);
		}
		if (other.precipMethod != null) {
			this.precipMethod = PrecipMethod.copy(other.precipMethod, this);
		}
		if (other.temperatureMethod != null) {
			this.temperatureMethod = AirTemperatureMethod.copy(other.temperatureMethod, this);
		}
		if (other.shortwaveMethod != null) {
			this.shortwaveMethod = ShortwaveComponent.copy(other.shortwaveMethod, this);
		}
		if (other.longwaveMethod != null) {
			this.longwaveMethod = LongwaveRadiationMethod.copyWith(other.longwaveMethod, this);
		}
		if (other.evapMethod != null) {
			this.evapMethod = EvapMethodBase.copy(other.evapMethod, this);
		}
		if (other.snowmeltMethod != null) {
			this.snowmeltMethod = SnowmeltMethod.create(other.snowmeltMethod.getType(), this);
		}
		if (other.windMethod != null) {
			this.windMethod = AbstractWindSpeedController.createController(other.windMethod, this);
		}
		if (other.pressureMethod != null) {
			this.pressureMethod = AtmosphericPressureMethod.copyOf(other.pressureMethod, this);
		}
		if (other.dewPointMethod != null) {
			this.dewPointMethod = ElementBase.copyMethod(other.dewPointMethod, this);
		}
		for (SubbasinMet subbasin : other.subbasins) {
			this.subbasins.add(new SubbasinMet(subbasin, this));
		}
		if (other.cloudCoverMethod != null) {
			this.cloudCoverMethod = new LayeredCloudCoverMethod(this);
			for (SubbasinMet subbasin : other.subbasins) {
				this.cloudCoverMethod.copyRecord(subbasin.getCloudCover(), findSubbasin(subbasin.getName()));
			}
		}
	}

	/**
	 * Reads a meteorologic model from its file. Returns null when the file cannot be read.
	 */
	public static MetModel load(String name, String pathname, Project project, boolean scheduleOnly,
			boolean projectNameChanged) {
		MetModel model = new MetModel(name);
		model.filePath = new File(pathname).getName();
		MetFileReader reader = new MetFileReader();
		if (reader.readModel(project, pathname, model, scheduleOnly, projectNameChanged) < 0) {
			return null;
		}
		model.modified = false;
		return model;
	}

	// Steps MetFileReader runs once the file is read.

	/** Nothing to apply: the file holds no schedule part apart from the model, and no caller loads with it set. */
	public void applyScheduleOnly() {
	}

	/** Nothing to complete for the current file version: the reader builds each subbasin with the chosen methods. */
	public void completeLoad() {
	}

	/** Hands the references to project data that the methods collect to the methods' data series. */
	public void resolveReferences() {
		DataSource2 references = getDataReferences();
		for (MetComponentBase method : getMethods()) {
			method.attachData(references);
		}
	}

	/** Nothing to update for the current file version: no method keeps a grid sequence of its own. */
	public void updateGridSequence() {
	}

	/** Nothing to check for the current file version: the reader sets the methods each choice needs. */
	public void validateMethods() {
	}

	/** Nothing model-wide to upgrade: the reader upgrades each method by the saved version. */
	public void upgradeModel() {
	}

	/**
	 * Writes the model header, the chosen methods and the subbasins. Returns 0 on success and -1
	 * when the file cannot be written.
	 */
	public int saveToFile(String pathname, boolean scheduleOnly) {
		if (!savePermitted()) {
			ErrorProcessor.notifyError(10215, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return 0;
		}
		try (PrintWriter pw = new PrintWriter(new FileWriter(pathname))) {
			pw.println("Meteorology: " + this.name);
			if (this.description != null && this.description.length() > 0) {
				pw.println("     Description: " + this.description);
			}
			super.saveValues(pw);
			pw.println("     Version: " + HmsVersion.getVersion(3));
			pw.println("     Unit System: " + (this.unitSystem == 2 ? "Metric" : "English"));
			pw.println("     Set Missing Data to Default: " + (this.missingDataToDefault ? "Yes" : "No"));
			pw.println("     Precipitation Method: " + getPrecipMethodType());
			pw.println("     Air Temperature Method: " + getAirTemperatureType());
			pw.println("     Atmospheric Pressure Method: " + getPressureType());
			pw.println("     Dew Point Method: " + getDewPointType());
			pw.println("     Wind Speed Method: " + getWindType());
			pw.println("     Shortwave Radiation Method: " + getShortwaveType());
			pw.println("     Longwave Radiation Method: " + getLongwaveType());
			pw.println("     Snowmelt Method: " + getSnowMethod());
			pw.println("     Evapotranspiration Method: " + getEtMethod());
			for (String basin : this.basinNames) {
				pw.println("     Use Basin Model: " + basin);
			}
			pw.println("End:");
			pw.println();
			if (this.precipMethod != null) {
				this.precipMethod.writeParameters(pw);
			}
			if (this.temperatureMethod != null) {
				this.temperatureMethod.printParameters(pw);
			}
			if (this.shortwaveMethod != null) {
				this.shortwaveMethod.writeSection(pw);
			}
			if (this.longwaveMethod != null) {
				this.longwaveMethod.writeParameters(pw);
			}
			if (this.pressureMethod != null) {
				this.pressureMethod.writeSummary(pw);
			}
			if (this.dewPointMethod != null) {
				this.dewPointMethod.writeParameters(pw);
			}
			if (this.windMethod != null) {
				this.windMethod.writeSection(pw);
			}
			if (this.dataContext != null) {
				this.dataContext.writeTo(pw);
			}
			if (this.evapMethod != null) {
				this.evapMethod.writeSummary(pw);
			}
			for (SubbasinMet subbasin : this.subbasins) {
				subbasin.writeSummary(pw);
			}
		} catch (IOException exc) {
			logger.log(Level.WARNING, exc, exc::getMessage);
			ErrorProcessor.notifyError(10954, new Object[] { pathname }, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			return -1;
		}
		this.modified = false;
		return 0;
	}

	public int save(String pathname, boolean scheduleOnly) {
		return saveToFile(pathname, scheduleOnly);
	}

	public boolean needsSave() {
		return this.modified;
	}

	@Override
	public void modelModified() {
		this.modified = true;
		super.modelModified();
	}

	public String getName() {
		return this.name;
	}

	public String getFilePath() {
		return this.filePath;
	}

	/** A renamed model is written to the file named after its new name, as its proxy names it. */
	@Override
	public void setName(String name) {
		String oldName = this.name;
		super.setName(name);
		if (oldName != null && this.name != null && !oldName.equals(this.name)) {
			this.filePath = FileUtil.buildSafeFileName(this.name, ".met");
		}
	}

	public int getUnitSystem() {
		return this.unitSystem;
	}

	/** The decimal places areas are shown with: the program setting. */
	public int getAreaPrecision() {
		return hms.model.data.DataStore.getSettings().getAreaPrecision();
	}

	@Override
	public void setUnitSystem(int unitSystem) {
		this.unitSystem = unitSystem;
	}

	/** Whether a compute may go on past missing data, using default values for it. */
	public boolean isUsable() {
		return isMissingDataToDefault();
	}

	public boolean isMissingDataToDefault() {
		return this.missingDataToDefault;
	}

	/** Same as isMissingDataToDefault: missing data only warn, the compute goes on. */
	public boolean isWarningOnly() {
		return isMissingDataToDefault();
	}

	public boolean isLenient() {
		return isMissingDataToDefault();
	}

	public boolean continuesOnError() {
		return isMissingDataToDefault();
	}

	public boolean isActive() {
		return isMissingDataToDefault();
	}

	public void setMissingDataToDefault(boolean value) {
		this.missingDataToDefault = value;
	}

	@Override
	public HecTime getLastComponentModifiedTime() {
		return getComponentModifiedTime();
	}

	/** The latest modification time of the model's methods; undefined when none was changed. */
	public HecTime getComponentModifiedTime() {
		HecTime time = new HecTime();
		for (SubbasinMet subbasin : this.subbasins) {
			HecTime componentTime = subbasin.getLatestTime();
			if (componentTime.isDefined() && (!time.isDefined() || time.lessThan(componentTime))) {
				time.set(componentTime);
			}
		}
		return time;
	}

	/**
	 * The later of the model's last change and the last change of the component of the named
	 * element; undefined when the model has no component for it.
	 */
	public HecTime getComponentModifiedTime(String elementName) {
		SubbasinMet subbasin = findSubbasin(elementName);
		if (subbasin == null) {
			return new HecTime();
		}
		return getModifiedTime(subbasin);
	}

	@Override
	public HecTime getLastDependentModifiedTime() {
		return new HecTime();
	}

	/** Reports a message with the given code and arguments to the program's message log. */
	public void report(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
		ErrorProcessor.notifyError(code, args, level, destination);
	}

	/** The precipitation gages that the model's methods use, made on first use. */
	public synchronized DataContext getDataContext() {
		if (this.dataContext == null) {
			this.dataContext = new DataContext(0, this);
		}
		return this.dataContext;
	}

	public DataContext getGageData() {
		return getDataContext();
	}

	public DataContext getGageContext() {
		return getDataContext();
	}

	public DataContext getGageContainer() {
		return getDataContext();
	}

	public AirTemperatureMethod setTemperatureMethod(AirTemperatureType type) {
		return setAirTemperatureType(type);
	}

	public ShortwaveComponent setShortwaveMethod(ShortwaveType type) {
		return setShortwaveType(type);
	}

	public LongwaveRadiationMethod setLongwaveMethod(LongwaveMethod type) {
		return setLongwaveType(type);
	}

	public EvapMethodBase setEvapMethod(EtType type) {
		return setEtMethod(type);
	}

	public EvapMethodBase setEvapotranspiration(EtType type) {
		return setEtMethod(type);
	}

	public AbstractWindSpeedController setWindMethod(WindSpeedMethod type) {
		return setWindSpeedType(type);
	}

	public AtmosphericPressureMethod setPressureMethod(PressureMethod type) {
		return setPressureType(type);
	}

	public ElementBase setDewPointMethod(DewPointMethodType type) {
		return setDewPointType(type);
	}

	// Precipitation

	/** Replaces the precipitation method with a new one of the given type and returns it. */
	public PrecipMethod setPrecipMethod(PrecipMethodType type) {
		if (this.precipMethod != null && this.precipMethod.getMethodType() == type) {
			return this.precipMethod;
		}
		if (this.precipMethod != null) {
			this.precipMethod.dispose();
		}
		this.precipMethod = PrecipMethod.create(type, this);
		for (SubbasinMet subbasin : this.subbasins) {
			subbasin.attachPrecipitation(this.precipMethod);
		}
		notifyHandlers(handler -> handler.handleSeriesRef(getPrecipMethodType()));
		modelModified();
		return this.precipMethod;
	}

	public PrecipMethod getPrecipMethod() {
		return this.precipMethod;
	}

	// The editors' names for the precipitation method whose settings they show.

	public PrecipMethod getComputeOptions() {
		return getPrecipMethod();
	}

	public PrecipMethod getSettings() {
		return getPrecipMethod();
	}

	public PrecipMethod getParameters() {
		return getPrecipMethod();
	}

	public PrecipMethod getPrecipComponent() {
		return this.precipMethod;
	}

	public PrecipMethodType getPrecipMethodType() {
		return this.precipMethod == null ? PrecipMethodType.NONE_PRECIP : this.precipMethod.getMethodType();
	}

	// Air temperature

	public AirTemperatureMethod setAirTemperatureType(AirTemperatureType type) {
		this.temperatureMethod = AirTemperatureMethod.create(type, this);
		for (SubbasinMet subbasin : this.subbasins) {
			subbasin.setAirTemperature(this.temperatureMethod);
		}
		notifyHandlers(handler -> handler.handleBounds(getAirTemperatureType()));
		modelModified();
		return this.temperatureMethod;
	}

	public AirTemperatureMethod getTemperatureMethod() {
		return this.temperatureMethod;
	}

	public AirTemperatureMethod getAirTemperatureComponent() {
		return this.temperatureMethod;
	}

	public AirTemperatureType getAirTemperatureType() {
		return this.temperatureMethod == null ? AirTemperatureType.NO_TEMPERATURE
				: this.temperatureMethod.getTemperatureType();
	}

	public AirTemperatureType getTemperatureType() {
		return getAirTemperatureType();
	}

	// Shortwave radiation

	public ShortwaveComponent setShortwaveType(ShortwaveType type) {
		this.shortwaveMethod = ShortwaveComponent.create(type, this);
		for (SubbasinMet subbasin : this.subbasins) {
			subbasin.setShortwaveRadiation(this.shortwaveMethod);
		}
		updateCloudCover();
		notifyHandlers(handler -> handler.handleRadiationRef(getShortwaveType()));
		modelModified();
		return this.shortwaveMethod;
	}

	public ShortwaveComponent getShortwaveMethod() {
		return this.shortwaveMethod;
	}

	public ShortwaveComponent getShortwaveComponent() {
		return this.shortwaveMethod;
	}

	public ShortwaveType getShortwaveType() {
		return this.shortwaveMethod == null ? ShortwaveType.NO_SHORTWAVE : this.shortwaveMethod.getType();
	}

	// Longwave radiation

	public LongwaveRadiationMethod setLongwaveType(LongwaveMethod type) {
		this.longwaveMethod = LongwaveRadiationMethod.create(type, this);
		for (SubbasinMet subbasin : this.subbasins) {
			subbasin.setLongwaveRadiation(this.longwaveMethod);
		}
		updateCloudCover();
		notifyHandlers(handler -> handler.handleRadiationEvent(getLongwaveType()));
		modelModified();
		return this.longwaveMethod;
	}

	public LongwaveRadiationMethod getLongwaveMethod() {
		return this.longwaveMethod;
	}

	public LongwaveRadiationMethod getRadiationMethod() {
		return getLongwaveMethod();
	}

	public LongwaveRadiationMethod getLongwaveComponent() {
		return this.longwaveMethod;
	}

	public LongwaveMethod getLongwaveType() {
		return this.longwaveMethod == null ? LongwaveMethod.NO_LONGWAVE : this.longwaveMethod.getMethodType();
	}

	// Cloud cover

	/**
	 * The Shapiro shortwave and longwave methods read each subbasin's cloud layers: while one of
	 * them is chosen the model holds a layered cloud cover and sets it on its subbasins.
	 */
	private void updateCloudCover() {
		boolean layered = getShortwaveType() == ShortwaveType.SHAPIRO_SHORTWAVE
				|| getLongwaveType() == LongwaveMethod.SHAPIRO_LONGWAVE;
		if (layered && this.cloudCoverMethod == null) {
			this.cloudCoverMethod = new LayeredCloudCoverMethod(this);
			for (SubbasinMet subbasin : this.subbasins) {
				subbasin.setCloudCover(this.cloudCoverMethod);
			}
		} else if (!layered && this.cloudCoverMethod != null) {
			this.cloudCoverMethod = null;
			for (SubbasinMet subbasin : this.subbasins) {
				subbasin.releaseCloudCover();
			}
		}
	}

	public CloudCoverModel getCloudCoverMethod() {
		return this.cloudCoverMethod;
	}

	// Evapotranspiration

	public EvapMethodBase setEtMethod(EtType type) {
		this.evapMethod = EvapMethodBase.create(type, this);
		for (SubbasinMet subbasin : this.subbasins) {
			subbasin.attachEvapotranspiration(this.evapMethod);
		}
		notifyHandlers(handler -> handler.handleEntry(getEtMethod()));
		modelModified();
		return this.evapMethod;
	}

	public EtType getEtMethod() {
		return this.evapMethod == null ? EtType.NONE_EVAPOTRANS : this.evapMethod.getMethod();
	}

	public EtType getEvapType() {
		return getEtMethod();
	}

	public EvapMethodBase getEvapMethod() {
		return this.evapMethod;
	}

	public EvapMethodBase getEvapComponent() {
		return this.evapMethod;
	}

	// Snowmelt

	public SnowmeltMethod setSnowMethod(SnowMethod type) {
		this.snowmeltMethod = SnowmeltMethod.create(type, this);
		splitSnowmeltBasins();
		modelModified();
		return this.snowmeltMethod;
	}

	/** Drops each subbasin's snowmelt data. */
	public void clearSnowmeltData() {
		for (SubbasinMet subbasin : this.subbasins) {
			subbasin.clearVaporPressure();
		}
	}

	/** Gives each subbasin its own snowmelt data made by the snowmelt method. */
	public void splitSnowmeltBasins() {
		for (SubbasinMet subbasin : this.subbasins) {
			subbasin.attachSnowmelt(this.snowmeltMethod);
		}
	}

	public SnowMethod getSnowMethod() {
		return this.snowmeltMethod == null ? SnowMethod.NONE : this.snowmeltMethod.getType();
	}

	public SnowMethod getSnowmeltType() {
		return getSnowMethod();
	}

	public SnowmeltMethod getSnowmeltMethod() {
		return this.snowmeltMethod;
	}

	public SnowmeltMethod getSnowComponent() {
		return this.snowmeltMethod;
	}

	/** The snowmelt method, whose parameters a compute checks. */
	public SnowmeltMethod getSnowParameters() {
		return this.snowmeltMethod;
	}

	/** Precipitation is needed whatever the subbasins use when snow is computed: snow falls as precipitation. */
	public boolean isPrecipRequired() {
		return getSnowMethod() != SnowMethod.NONE;
	}

	/** True when a method of a subbasin needs atmospheric pressure. */
	public boolean isPressureRequired() {
		return isDataRequired(MetGageType.ATMOSPHERIC_PRESSURE);
	}

	/** True when a method of a subbasin needs the dew point or the humidity. */
	public boolean requiresGrid() {
		return isDataRequired(MetGageType.DEW_POINT_TEMPERATURE) || isDataRequired(MetGageType.HUMIDITY);
	}

	private boolean isDataRequired(MetGageType type) {
		for (SubbasinMet subbasin : this.subbasins) {
			if (subbasin.collectDataTypes().contains(type)) {
				return true;
			}
		}
		return false;
	}

	/** The references to the project data the model's methods use. */
	public List<GageReference> getGageReferences() {
		List<GageReference> references = new ArrayList<>();
		for (Object reference : getDataReferences()) {
			references.add((GageReference) reference);
		}
		return references;
	}

	// Wind speed

	public AbstractWindSpeedController setWindSpeedType(WindSpeedMethod type) {
		this.windMethod = AbstractWindSpeedController.createController(type, this);
		for (SubbasinMet subbasin : this.subbasins) {
			subbasin.setWindSpeed(this.windMethod);
		}
		notifyHandlers(handler -> handler.handleTime(getWindType()));
		modelModified();
		return this.windMethod;
	}

	public AbstractWindSpeedController getWindMethod() {
		return this.windMethod;
	}

	public AbstractWindSpeedController getWindSpeedComponent() {
		return this.windMethod;
	}

	public WindSpeedMethod getWindType() {
		return this.windMethod == null ? WindSpeedMethod.NO_WIND : this.windMethod.getMethod();
	}

	public WindSpeedMethod getWindSpeedType() {
		return getWindType();
	}

	// Atmospheric pressure

	public AtmosphericPressureMethod setPressureType(PressureMethod type) {
		this.pressureMethod = AtmosphericPressureMethod.create(type, this);
		for (SubbasinMet subbasin : this.subbasins) {
			subbasin.setAtmosphericPressure(this.pressureMethod);
		}
		notifyHandlers(handler -> handler.handleBounds(getPressureType()));
		modelModified();
		return this.pressureMethod;
	}

	public AtmosphericPressureMethod getPressureMethod() {
		return this.pressureMethod;
	}

	public AtmosphericPressureMethod getPressureComponent() {
		return this.pressureMethod;
	}

	public PressureMethod getPressureType() {
		return this.pressureMethod == null ? PressureMethod.NO_PRESSURE : this.pressureMethod.getMethod();
	}

	// Dew point

	public ElementBase setDewPointType(DewPointMethodType type) {
		this.dewPointMethod = ElementBase.createMethod(type, this);
		for (SubbasinMet subbasin : this.subbasins) {
			subbasin.setDewPoint(this.dewPointMethod);
		}
		notifyHandlers(handler -> handler.handleBounds(getDewPointType()));
		modelModified();
		return this.dewPointMethod;
	}

	public ElementBase getDewPointMethod() {
		return this.dewPointMethod;
	}

	public ElementBase getHumidityMethod() {
		return getDewPointMethod();
	}

	public ElementBase getDewPointComponent() {
		return this.dewPointMethod;
	}

	public DewPointMethodType getDewPointType() {
		return this.dewPointMethod == null ? DewPointMethodType.NO_DEW_POINT : this.dewPointMethod.getDewPointType();
	}

	// Values at one element and time step, taken from the method of each kind

	/** Air temperature at the element. */
	public double getTemperature(Element2 element, TimeStep step) {
		return this.temperatureMethod.getValue(element, step);
	}

	/** Air temperature at the element. */
	public double getAirTemperature(Element2 element, TimeStep step) {
		return getTemperature(element, step);
	}

	/** Air temperature at the element. */
	public double temperatureValue(Element2 element, TimeStep step) {
		return getTemperature(element, step);
	}

	/** Minimum air temperature at the element. */
	public double temperatureAlt(Element2 element, TimeStep step) {
		return this.temperatureMethod.getMinimum(element, step);
	}

	/** Maximum air temperature at the element. */
	public double temperatureExtra(Element2 element, TimeStep step) {
		return this.temperatureMethod.getMaximum(element, step);
	}

	/** Shortwave radiation at the element. */
	public double getShortwave(Element2 element, TimeStep step) {
		return this.shortwaveMethod.getValueFor(element, step);
	}

	/** Shortwave radiation at the element. */
	public double shortwaveValue(Element2 element, TimeStep step) {
		return getShortwave(element, step);
	}

	/** Longwave radiation at the element. */
	public double longwaveValue(Element2 element, TimeStep step) {
		return this.longwaveMethod.getValue(element, step);
	}

	/** Wind speed at the element. */
	public double getWindSpeed(Element2 element, TimeStep step) {
		return this.windMethod.getValue(element, step);
	}

	/** Atmospheric pressure at the element. */
	public double pressureValue(Element2 element, TimeStep step) {
		return this.pressureMethod.computeValue(element, step);
	}

	/** Atmospheric pressure at the element. */
	public double getAirPressure(Element2 element, TimeStep step) {
		return pressureValue(element, step);
	}

	/** Shortwave radiation at the element. */
	public double getSolarRadiation(Element2 element, TimeStep step) {
		return getShortwave(element, step);
	}

	/** Air temperature at the element. */
	public double getValue(Element2 element, TimeStep step) {
		return getTemperature(element, step);
	}

	/** Daily maximum less daily minimum air temperature at the element. */
	public double getTemperatureRange(Element2 element, TimeStep step) {
		return temperatureExtra(element, step) - temperatureAlt(element, step);
	}

	public double temperatureRange(Element2 element, TimeStep step) {
		return getTemperatureRange(element, step);
	}

	/** The dew point at the element, for every dew point method. */
	public double getDewPointValue(Element2 element, TimeStep step) {
		return this.dewPointMethod.computeHumidity(element, step);
	}

	public double getDewPoint(Element2 element, TimeStep step) {
		return getDewPointValue(element, step);
	}

	public double getRelativeHumidity(Element2 element, TimeStep step) {
		return this.dewPointMethod.computeRate(element, step);
	}

	/** Precipitation at the element in the time step. */
	public double precipValue(Element2 element, TimeStep step) {
		return this.precipMethod.evaluateAt(element, step);
	}

	// Compute

	/** The basin and met model pair this model is computed with; null when it is not coupled. */
	public void setModelSource(ProjectModelSource source) {
		this.couple = source;
	}

	public ProjectModelSource getCouple() {
		return this.couple;
	}

	/** The later of the model's last change and the last change of the component's data. */
	public HecTime getModifiedTime(MetComponent component) {
		HecTime time = new HecTime(getLastModifiedTime());
		HecTime componentTime = component.getLatestTime();
		if (componentTime.isDefined() && (!time.isDefined() || time.lessThan(componentTime))) {
			time.set(componentTime);
		}
		return time;
	}

	/** The simulation being computed with this model, or null. */
	public void setComputeRun(Project2 run) {
		this.computeRun = run;
	}

	public Project2 getComputeRun() {
		return this.computeRun;
	}

	/**
	 * The DSS file of the simulation being computed; else that of the active run, empty when
	 * there is none.
	 */
	public String getDssPath() {
		if (this.computeRun == null) {
			return this.runDssFile == null ? "" : this.runDssFile;
		}
		return this.computeRun.getOutputDssPath();
	}

	/** The basin file and DSS output file of the run made active. */
	public void setRunFiles(String filePath, String outputPath) {
		this.runDssFile = outputPath;
	}

	// Other names the callers use for the members above.

	public AirTemperatureMethod getTemperatureComponent() {
		return getTemperatureMethod();
	}

	public AirTemperatureMethod getAirTemperatureMethod() {
		return getTemperatureMethod();
	}

	public Project2 getRun() {
		return getComputeRun();
	}

	public Project2 getProject() {
		return getComputeRun();
	}

	public String getDssFile() {
		return getDssPath();
	}

	public String getDssFilename() {
		return getDssPath();
	}

	public String getDssFilePath() {
		return getDssPath();
	}

	public PrecipMethod getPrecip() {
		return getPrecipMethod();
	}

	public PrecipMethod getPrecipitation() {
		return getPrecipMethod();
	}

	public PrecipMethod getPrecipitationMethod() {
		return getPrecipMethod();
	}

	public EvapMethodBase getEvapotranspiration() {
		return getEvapMethod();
	}

	public EtType getEtType() {
		return getEtMethod();
	}

	public ShortwaveComponent getShortwaveRadiation() {
		return getShortwaveMethod();
	}

	public LongwaveRadiationMethod getLongwaveRadiation() {
		return getLongwaveMethod();
	}

	public AbstractWindSpeedController getWindComponent() {
		return getWindMethod();
	}

	public AbstractWindSpeedController getWindspeedMethod() {
		return getWindMethod();
	}

	public List<SubbasinMet> getSubbasinMets() {
		return getSubbasins();
	}

	public List<SubbasinMet> getStations() {
		return getSubbasins();
	}

	public boolean isBasinRestricted() {
		return hasSubbasinMethod();
	}

	public boolean isBasinAllowed(String name) {
		return containsBasin(name);
	}

	public int getComputeStepCount(List<BasinElement2> elements) {
		return countSteps(elements);
	}

	public int countAffected(List<BasinElement2> elements) {
		return countSteps(elements);
	}

	// Compute of a simulation run

	/**
	 * The run about to compute takes this model; the subbasins' results go to the run's DSS file
	 * under its F part.
	 */
	public void applyComputeRun(Project2 run) {
		setComputeRun(run);
		String fPart = run.getSpecification().toRunConfig().getOutputFPart();
		for (SubbasinMet subbasin : this.subbasins) {
			subbasin.setSeriesNames(run.getOutputFile(), fPart);
		}
		// The precipitation method readies its subbasins' series (delegates, depth tables) for the run.
		if (this.precipMethod != null) {
			this.precipMethod.resetAll(this.subbasins);
		}
	}

	/**
	 * The end of a compute with this model: the subbasins stop reporting to the run, and the model
	 * leaves the run.
	 */
	public void finishCompute() {
		setProgressMonitor(null);
		setComputeRun(null);
	}

	/** The subbasins report their progress to the run's monitor. */
	public void setProgressMonitor(AnalysisRunner runner) {
		for (SubbasinMet subbasin : this.subbasins) {
			subbasin.setRunner(runner);
		}
	}

	public void clearProgressMonitor() {
		setProgressMonitor(null);
	}

	/**
	 * True when a chosen method takes values for each subbasin (one that is neither none nor
	 * gridded): the model then serves the subbasins of the basin models chosen on its Basins tab.
	 */
	public boolean hasSubbasinMethod() {
		return takesSubbasinValues(getPrecipMethodType(), getPrecipMethodType().isGridded())
				|| takesSubbasinValues(getShortwaveType(), getShortwaveType().isGridded())
				|| takesSubbasinValues(getLongwaveType(), getLongwaveType().isGridded())
				|| takesSubbasinValues(getEtMethod(), getEtMethod().isGridded())
				|| takesSubbasinValues(getSnowMethod(), getSnowMethod().isGridded())
				|| java.util.stream.Stream.of(getAirTemperatureType(), getPressureType(), getDewPointType(), getWindType())
						.anyMatch(type -> takesSubbasinValues(type, type.name().startsWith("GRID") || type.name().startsWith("METSIM")));
	}

	/** A method type other than none, undefined or gridded keeps values for each subbasin. */
	private static boolean takesSubbasinValues(Enum<?> type, boolean gridded) {
		return !gridded && !type.name().startsWith("NO") && !type.name().startsWith("UNDEFINED");
	}

	/** True when the precipitation method has its data. */
	public boolean hasPrecipData() {
		return this.precipMethod != null && this.precipMethod.hasData();
	}

	/** True when evapotranspiration or snowmelt is computed from other than grids. */
	public boolean hasNonGriddedEvapOrSnowmelt() {
		return (this.evapMethod != null && !this.evapMethod.isGridded())
				|| (this.snowmeltMethod != null && !this.snowmeltMethod.isGridded());
	}

	/** True when air temperature is computed from other than grids. */
	public boolean hasNonGriddedTemperature() {
		return this.temperatureMethod != null && !this.temperatureMethod.isGridded();
	}

	/**
	 * Gives the compute's time window to each subbasin, and its precipitation series their output
	 * unit system, so a method can write whole series before they are stored.
	 */
	public void setTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
		for (SubbasinMet subbasin : this.subbasins) {
			subbasin.setTimeWindow(start, end, interval);
			// The output settings come from the compute run; a run only made active has none yet.
			if (subbasin.getPrecipitation() != null && getComputeRun() != null) {
				subbasin.getPrecipitation().applyInterval();
			}
		}
	}

	/** Each subbasin of the basin model gets its meteorology. */
	public void setSubbasins(List<BasinElement2> elements) {
		for (BasinElement2 element : elements) {
			getSubbasin(element.getName());
		}
	}

	/**
	 * Each subbasin of the basin model gets its meteorology; returns the number of progress steps
	 * of their compute.
	 */
	public int prepareElements(List<BasinElement2> elements) {
		setSubbasins(elements);
		return countSteps(elements);
	}

	/** One progress step for each of the elements that has meteorology here. */
	public int countSteps(List<BasinElement2> elements) {
		int count = 0;
		for (BasinElement2 element : elements) {
			if (findSubbasin(element.getName()) != null) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Computes the meteorology of the subbasins: all of them when the whole run must compute, else
	 * those whose results are not current. A subbasin new to the model gets its meteorology first.
	 * The subbasins' series take the variant's F part, as the basin's elements do. Returns the
	 * number computed.
	 */
	public int updateValues(List<BasinElement2> elements, boolean computeAll, SimulationVariant variant) {
		List<SubbasinMet> changed = new ArrayList<>();
		for (BasinElement2 element : elements) {
			SubbasinMet subbasin = getSubbasin(element.getName());
			subbasin.setSeriesNames(getComputeRun().getOutputFile(), variant.getOutputFPart());
			if (computeAll || element.getCommittedStatus() != BasinDataType.COMPUTED_NO_CHANGE) {
				changed.add(subbasin);
			}
		}
		// The temperature, dew point and pressure methods check their grids and the subbasins' gages
		// before any series is filled; the errors are reported by the method.
		int errors = 0;
		if (this.temperatureMethod != null) {
			errors += this.temperatureMethod.sumCounts(changed);
		}
		if (this.dewPointMethod != null) {
			errors += this.dewPointMethod.validateElements(changed);
		}
		if (this.pressureMethod != null) {
			errors += this.pressureMethod.countErrors(changed);
		}
		if (errors > 0) {
			return -1;
		}
		// The precipitation method fills the subbasins' precipitation series first.
		if (this.precipMethod != null && !changed.isEmpty()) {
			int status = this.precipMethod.fillTimeSeries(changed, name());
			if (status < 0) {
				return status;
			}
		}
		// Then the station data methods ready and fill the subbasins' series, each told the kinds
		// of data the model's methods depend on (and those already computed): a kind another
		// method depends on is filled for every subbasin, gridded ones too.
		Set<MetComponentType2> computed = EnumSet.of(MetComponentType2.PRECIPITATION);
		getMethods().forEach(method -> computed.addAll(method.getMetTypes()));
		if (this.temperatureMethod != null && !changed.isEmpty()) {
			this.temperatureMethod.resetCounts(changed);
			this.temperatureMethod.applyValues(changed, name(), computed);
			computed.add(MetComponentType2.AIR_TEMPERATURE);
		}
		if (this.pressureMethod != null && !changed.isEmpty()) {
			this.pressureMethod.resetSeries(changed);
			this.pressureMethod.attachSeries(changed, name(), computed);
			computed.add(MetComponentType2.ATMOSPHERIC_PRESSURE);
		}
		if (this.dewPointMethod != null && !changed.isEmpty()) {
			this.dewPointMethod.resetElementCounters(changed);
			this.dewPointMethod.applyTimeWindow(changed, name(), computed);
			computed.add(MetComponentType2.DEW_POINT);
		}
		if (this.windMethod != null && !changed.isEmpty()) {
			this.windMethod.computeInterpolation(changed);
			this.windMethod.prepareValues(changed, name(), computed);
		}
		// The subbasins ready their series (units, radiation series) before the radiation methods
		// fill them, so the radiation comes after.
		for (SubbasinMet subbasin : changed) {
			subbasin.execute();
		}
		// The cloud layers the Shapiro radiation methods read come from their gages first.
		if (this.cloudCoverMethod != null && !changed.isEmpty() && this.cloudCoverMethod.loadSeries(changed) > 0) {
			return -1;
		}
		if (this.shortwaveMethod != null && !changed.isEmpty()) {
			this.shortwaveMethod.setupSeries(changed);
			this.shortwaveMethod.computeAll(changed, name(), computed);
			computed.add(MetComponentType2.SHORTWAVE_RADIATION);
		}
		if (this.longwaveMethod != null && !changed.isEmpty()) {
			this.longwaveMethod.initialize(changed);
			this.longwaveMethod.computeAll(changed, name(), computed);
			computed.add(MetComponentType2.LONGWAVE_RADIATION);
		}
		if (this.evapMethod != null && !changed.isEmpty()) {
			this.evapMethod.prepare(changed);
			this.evapMethod.loadFromSource(changed, name());
		}
		return changed.size();
	}

	/** After a compute the subbasins let go of the data read for it. */
	public void cleanupAltOutput() {
		for (SubbasinMet subbasin : this.subbasins) {
			subbasin.releaseResources();
		}
	}

	public String getDataPath() {
		return getDssPath();
	}

	/** The data series of the given kind that the subbasins hold. */
	public List<MetComponent2> getComponents(MetComponentType2 type) {
		List<MetComponent2> result = new ArrayList<>();
		for (SubbasinMet subbasin : this.subbasins) {
			MetComponent2 component = subbasin.getComponent(type);
			if (component != null) {
				result.add(component);
			}
		}
		return result;
	}

	/** The data series of every kind that the subbasins hold. */
	public List<MetComponent2> getAllComponents() {
		List<MetComponent2> result = new ArrayList<>();
		for (MetComponentType2 type : MetComponentType2.values()) {
			result.addAll(getComponents(type));
		}
		return result;
	}

	/** The subbasins of the model, its components. */
	public List<SubbasinMet> getComponents() {
		return getSubbasins();
	}

	public List<MetComponent2> getSeries(MetComponentType2 type) {
		return getComponents(type);
	}

	public List<MetComponent2> getPrecipSeries() {
		return getComponents(MetComponentType2.PRECIPITATION);
	}

	// References to project data

	/** References to the project data that the chosen methods use. */
	public DataSource2 getDataSummary() {
		DataSource2 references = new DataSource2();
		for (MetComponentBase method : getMethods()) {
			method.collectRecords(references);
		}
		return references;
	}

	/** Same as {@link #getDataSummary()}. */
	public DataSource2 getDataSources() {
		return getDataSummary();
	}

	/** Same as {@link #getDataSummary()}. */
	public DataSource2 getDataReferences() {
		return getDataSummary();
	}

	/** The chosen method of the given type; null when the method of that kind is of another type. */
	public MetComponentBase getMethod(ModelMethod type) {
		if (type == null) {
			return null;
		}
		if (type.equals(getPrecipMethodType())) {
			return this.precipMethod;
		}
		if (type.equals(getAirTemperatureType())) {
			return this.temperatureMethod;
		}
		if (type.equals(getShortwaveType())) {
			return this.shortwaveMethod;
		}
		if (type.equals(getLongwaveType())) {
			return this.longwaveMethod;
		}
		if (type.equals(getEtMethod())) {
			return this.evapMethod;
		}
		if (type.equals(getSnowMethod())) {
			return this.snowmeltMethod;
		}
		if (type.equals(getWindSpeedType())) {
			return this.windMethod;
		}
		if (type.equals(getPressureType())) {
			return this.pressureMethod;
		}
		if (type.equals(getDewPointType())) {
			return this.dewPointMethod;
		}
		return null;
	}

	public MetComponentBase getMethodFor(ModelMethod type) {
		return getMethod(type);
	}

	public MetComponentBase getComputer(ModelMethod type) {
		return getMethod(type);
	}

	/** The chosen methods, leaving out kinds with none chosen. */
	List<MetComponentBase> getMethods() {
		List<MetComponentBase> methods = new ArrayList<>();
		for (MetComponentBase method : new MetComponentBase[] { this.precipMethod, this.temperatureMethod,
				this.shortwaveMethod, this.longwaveMethod, this.evapMethod, this.snowmeltMethod, this.windMethod,
				this.pressureMethod, this.dewPointMethod }) {
			if (method != null) {
				methods.add(method);
			}
		}
		return methods;
	}

	/**
	 * Points the gage list's, the methods' and the subbasins' references to the gage of the old name
	 * at the new name. Returns the number of references changed.
	 */
	public int replaceDataRecords(String oldName, String newName, GageType type) {
		int count = 0;
		// The gage list first, as its store listener renames or removes it in an open model, so the
		// methods and subbasins find the gage under the new name whichever of the two comes first.
		if (type.equals(GageType.PRECIP_GAGE) && (newName.length() > 0 ? getDataContext().renameGage(oldName, newName)
				: getDataContext().removeGage(oldName)) == 0) {
			count++;
		}
		for (MetComponentBase method : getMethods()) {
			count += method.replaceDataRecords(oldName, newName, type);
		}
		for (SubbasinMet subbasin : getSubbasins()) {
			count += subbasin.applySeries(oldName, newName, type);
		}
		return countChanged(count);
	}

	/** Clears the methods' references to the gage. */
	public int removeDataRecords(String name, GageType type) {
		return replaceDataRecords(name, "", type);
	}

	public int replaceDataCategories(String oldName, String newName, DataType type) {
		int count = 0;
		for (MetComponentBase method : getMethods()) {
			count += method.replaceDataCategories(oldName, newName, type);
		}
		for (SubbasinMet subbasin : getSubbasins()) {
			count += subbasin.applySeries(oldName, newName, type);
		}
		return countChanged(count);
	}

	public int removeDataCategories(String name, DataType type) {
		return replaceDataCategories(name, "", type);
	}

	public int replaceDataVariables(String oldName, String newName, PairedDataType type) {
		int count = 0;
		for (MetComponentBase method : getMethods()) {
			count += method.replaceDataVariables(oldName, newName, type);
		}
		for (SubbasinMet subbasin : getSubbasins()) {
			count += subbasin.applySeries(oldName, newName, type);
		}
		return countChanged(count);
	}

	public int removeDataVariables(String name, PairedDataType type) {
		return replaceDataVariables(name, "", type);
	}

	private int countChanged(int count) {
		if (count > 0) {
			modelModified();
		}
		return count;
	}

	// Subbasins

	public List<SubbasinMet> listStations() {
		return getSubbasins();
	}

	public SubbasinMet getStation(String name) {
		return findSubbasin(name);
	}

	public MetComponent getComponent(String name) {
		return findSubbasin(name);
	}

	public MetComponent findComponent(String name) {
		return findSubbasin(name);
	}

	public SubbasinMet getSubbasinMeteorology(String name) {
		return findSubbasin(name);
	}

	/** The subbasin of that name, made and added when the model has none. */
	public SubbasinMet addStation(String name) {
		return getSubbasin(name);
	}

	public SubbasinMet getSubbasinMet(String name) {
		return findSubbasin(name);
	}

	/** The subbasins by name. */
	public Map<String, MetComponent> getStationsByName() {
		Map<String, MetComponent> map = new LinkedHashMap<>();
		for (SubbasinMet subbasin : this.subbasins) {
			map.put(subbasin.getName(), subbasin);
		}
		return map;
	}

	public ElementBase getHumidityComponent() {
		return getDewPointMethod();
	}

	public AirTemperatureMethod getDataSource() {
		return getAirTemperatureMethod();
	}

	/**
	 * Puts this step's meteorology on the cells of the gridded subbasins: each method of the
	 * model, in turn, gives the subbasins its values for the step. Stops at the first method that
	 * fails (a negative code) and returns that code; otherwise returns the last code.
	 */
	public int computeValues(List<hms.model.basin.Subbasin> subbasins, TimeStep step) {
		int code = 0;
		if (getPrecipMethod() != null) {
			code = getPrecipMethod().assignPrecip(subbasins, step);
			if (code < 0) return code;
		}
		if (getAirTemperatureMethod() != null) {
			code = getAirTemperatureMethod().applyToBasins(subbasins, step);
			if (code < 0) return code;
		}
		if (getShortwaveMethod() != null) {
			code = getShortwaveMethod().applyToBasins(subbasins, step);
			if (code < 0) return code;
		}
		if (getLongwaveMethod() != null) {
			code = getLongwaveMethod().applyTo(subbasins, step);
			if (code < 0) return code;
		}
		if (getPressureMethod() != null) {
			code = getPressureMethod().computeBasinValues(subbasins, step);
			if (code < 0) return code;
		}
		if (getDewPointMethod() != null) {
			code = getDewPointMethod().computeBasinValues(subbasins, step);
			if (code < 0) return code;
		}
		if (getWindMethod() != null) {
			code = getWindMethod().assignValues(subbasins, step);
			if (code < 0) return code;
		}
		if (getEvapMethod() != null) {
			code = getEvapMethod().evaluateBasins(subbasins, step);
		}
		return code;
	}

	public List<SubbasinMet> getSubbasins() {
		return new ArrayList<>(this.subbasins);
	}

	/** The subbasin of that name, made and added when the model has none. */
	public SubbasinMet getSubbasin(String name) {
		SubbasinMet subbasin = findSubbasin(name);
		if (subbasin == null) {
			subbasin = new SubbasinMet(name, this);
			subbasin.attachPrecipitation(this.precipMethod);
			subbasin.attachSnowmelt(this.snowmeltMethod);
			subbasin.attachEvapotranspiration(this.evapMethod);
			if (this.cloudCoverMethod != null) {
				subbasin.setCloudCover(this.cloudCoverMethod);
			}
			this.subbasins.add(subbasin);
			notifyHandlers(subbasin, MetEventHandler::handleRecord);
		}
		return subbasin;
	}

	/**
	 * Makes the subbasins those of the basin models the model serves: subbasins new to them are
	 * added and subbasins in none of them are dropped. Nothing changes when a basin model cannot be
	 * found.
	 */
	public void synchronizeBasins() {
		Project project = ProjectDataRegistry.getProject();
		if (project == null || this.basinNames.isEmpty()) {
			return;
		}
		Set<String> names = new LinkedHashSet<>();
		this.basinListeners.forEach(MetSubbasinListener::dispose);
		this.basinListeners.clear();
		for (String basinName : this.basinNames) {
			BasinModel3 proxy = project.getBasinProxy(basinName);
			if (proxy == null) {
				return;
			}
			BasinModel2 basin = proxy.acquireModel();
			try {
				this.basinListeners.add(new MetSubbasinListener(this, basin));
				names.addAll(basin.getSubbasinNames());
			} finally {
				proxy.release();
			}
		}
		boolean changed = false;
		for (SubbasinMet subbasin : new ArrayList<>(this.subbasins)) {
			if (names.stream().noneMatch(name -> name.equalsIgnoreCase(subbasin.getName()))) {
				this.subbasins.remove(subbasin);
				notifyHandlers(subbasin, MetEventHandler::handleRecordEnd);
				subbasin.reset();
				changed = true;
			}
		}
		for (String name : names) {
			if (findSubbasin(name) == null) {
				getSubbasin(name);
				changed = true;
			}
		}
		if (changed) {
			modelModified();
		}
	}

	@Override
	public void releaseReferences() {
		this.basinListeners.forEach(MetSubbasinListener::dispose);
		super.releaseReferences();
	}

	/** Gives the subbasin its basin model's new name and hands the rename to the met event handlers. */
	void renameSubbasin(String oldName, String newName) {
		SubbasinMet subbasin = findSubbasin(oldName);
		if (subbasin != null) {
			subbasin.setName(newName);
			notifyHandlers(subbasin, (handler, renamed) -> handler.handlePair(oldName, newName));
			modelModified();
		}
	}

	/** Hands a method change to the met event handlers among the observers (the explorer's nodes and tabs, the editors). */
	private void notifyHandlers(java.util.function.Consumer<MetEventHandler> event) {
		notifyHandlers(null, (handler, none) -> event.accept(handler));
	}

	/** Hands a subbasin's event to the met event handlers among the observers. */
	private void notifyHandlers(SubbasinMet subbasin, java.util.function.BiConsumer<MetEventHandler, SubbasinMet> event) {
		for (hms.model.ComputeLink link : getObserversCopy()) {
			if (link instanceof MetEventHandler) {
				event.accept((MetEventHandler) link, subbasin);
			}
		}
	}

	public SubbasinMet findSubbasin(String name) {
		for (SubbasinMet subbasin : this.subbasins) {
			if (subbasin.getName().equalsIgnoreCase(name)) {
				return subbasin;
			}
		}
		return null;
	}

	// Basin models

	public List<String> getBasinNames() {
		return new ArrayList<>(this.basinNames);
	}

	public void setBasinNames(List<?> names) {
		setBasinModels(names);
	}

	/** Makes the named basin model the one the model serves. */
	public void setBasinModelName(String name) {
		setBasinModels(java.util.Collections.singletonList(name));
	}

	/** Whether the precipitation comes from gages the method weighs or interpolates. */
	public boolean usesGageBasedPrecip() {
		switch (getPrecipMethodType()) {
			case INVERSE_DISTANCE:
			case WEIGHTED_GAGES:
			case SPECIFIED_AVERAGE:
				return true;
			default:
				return false;
		}
	}

	/** Sets whether a host computes the gridded precipitation from a grid cell file. */
	public void setGriddedCompute(boolean griddedCompute) {
		this.griddedCompute = griddedCompute;
	}

	public void setComputingHyetographs(boolean griddedCompute) {
		setGriddedCompute(griddedCompute);
	}

	/** The grid cell file a host computes the gridded precipitation with. */
	public void setGridCellFileName(String gridCellFileName) {
		this.gridCellFileName = gridCellFileName;
	}

	public void setBasinModels(List<?> names) {
		this.basinNames.clear();
		for (Object name : names) {
			addBasinName(name.toString().trim());
		}
	}

	/** Whether the model serves the basin model: one it lists, or any while its Basins tab lists none. */
	public boolean containsBasin(String name) {
		return this.basinNames.isEmpty() || listsBasin(name);
	}

	private boolean listsBasin(String name) {
		for (String basin : this.basinNames) {
			if (basin.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	public void addBasinName(String name) {
		if (name.length() > 0 && !listsBasin(name)) {
			this.basinNames.add(name);
			modelModified();
		}
	}

	public void removeBasinName(String name) {
		if (this.basinNames.removeIf(basin -> basin.equalsIgnoreCase(name))) {
			modelModified();
		}
	}

	public void renameBasinEntry(String oldName, String newName) {
		for (int i = 0; i < this.basinNames.size(); i++) {
			if (this.basinNames.get(i).equalsIgnoreCase(oldName)) {
				this.basinNames.set(i, newName);
				modelModified();
			}
		}
	}

	/** Lists or drops the basin model (the Basins tab's choice); the subbasins follow the basin models listed. */
	public void setBasinUsed(String name, boolean used) {
		int count = this.basinNames.size();
		if (used) {
			addBasinName(name);
		} else {
			removeBasinName(name);
		}
		if (this.basinNames.size() != count) {
			synchronizeBasins();
		}
	}
}
