package hms.model;

import java.awt.GraphicsEnvironment;
import hms.HmsVersion;
import hms.Messages;
import hms.ParameterValue;
import hms.gui.color.SeriesColor;
import hms.map.layer.MapAnnotationSettings;
import hms.model.basin.RouteMethod;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.sediment.SedimentMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataUtil;
import hms.model.met.evap.EtType;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.project.ProjectSettings;
import hms.util.ParsedLine;
import hms.util.ThemeMode;

import java.awt.Color;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.filechooser.FileSystemView;

/**
 * Container of program (HMS) settings.
 */
public class ProgramSettings {
    private static final Logger logger = Logger.getLogger(ProgramSettings.class.getName());
    private boolean modified = false;
    protected boolean displayWarningChangingMethods = true;
    protected boolean displayWarningDeletingElement = true;
    protected int mapDisplayTooltip = 0;
    protected int computeTooltip = 3;
    protected boolean displayResultsOutsideDesktop = true;
    protected boolean alwaysComputeAllComponents = true;
    protected boolean checkResultsExistence = false;
    protected boolean useMinimumMemory = false;                // do not store output information, to save memory
    protected boolean autoCloseProgress = true;
    protected boolean keepSelectedElementInView = true;
    protected boolean storeSupplementalResults = true;
    protected boolean useIncrementalPrecipInPlots = true;
    protected boolean automaticCalibrationCompute = true;
    protected int arrayBufferLength = 500000;
    protected int latitudeLongitudeDisplay = 1;
    protected int flowDigits = 1;
    // Interval in minutes given to data that does not name its own.
    protected int defaultInterval = 60;
    protected int volumeDigits = 1;
    protected int elevationDigits = 1;
    protected int depthDigits = 2;
    protected int areaDigits = 1;
    protected int temperatureDigits = 1;
    protected int concentrationDigits = 2;
    protected int loadDigits = 1;
    private int expressionDigits = 3;
    protected int decimalSeparator;
    protected int toolTipPrecision = 2;
    protected boolean displayNoteInConsole = true;
    protected boolean displayWarningInConsole = true;
    protected Color textColorForNote;
    protected Color textColorForWarning;
    protected Color textColorForError;
    protected boolean useSoundForWarning;
    protected boolean useSoundForError;
    protected boolean writeNoteToLog;
    protected boolean writeWarningToLog;
    protected boolean writeNoteToConsole;
    protected boolean writeWarningToConsole;
    protected boolean writeErrorToConsole;
    protected Color mapHighlightColor;
    protected Color compPointHighlightColor;
    protected boolean displayToolbarFile;
    protected boolean displayToolbarElements;
    protected boolean displayToolbarResults;
    protected boolean displayToolbarMap;
    protected boolean displayToolbarSpatialResults;
    private MapAnnotationSettings annotationSettings = new MapAnnotationSettings();
    protected int defaultSortOrder = 0;           // 0: Hydrologic, 1: Alphabetic
    protected int defaultUnitSystem;
    protected CanopyMethod defaultCanopyMethod = CanopyMethod.NONE;
    protected SurfaceMethod defaultSurfaceMethod = SurfaceMethod.NONE;
    protected LossMethod defaultLossMethod = LossMethod.INITIAL_CONSTANT;
    protected TransformMethod defaultTransformMethod = TransformMethod.CLARK;
    protected BaseflowMethod defaultBaseflowMethod = BaseflowMethod.RECESSION;
    protected ErosionMethodType defaultErosionMethod = ErosionMethodType.NONE;
    protected RouteMethod defaultRouteMethod = RouteMethod.LAG;
    protected BasinFlag defaultGainLossMethod = BasinFlag.NONE;
    protected SedimentMethod defaultSedimentMethod = SedimentMethod.UNSPECIFIED;
    protected PrecipMethodType defaultPrecipMethod = PrecipMethodType.SPECIFIED_AVERAGE;
    protected AirTemperatureType defaultTemperatureMethod = AirTemperatureType.NO_TEMPERATURE;
    protected EtType defaultEvapotransMethod = EtType.NONE_EVAPOTRANS;
    protected SnowMethod defaultSnowMethod = SnowMethod.UNDEFINED;
    protected Locale locale;
    public static LocaleComparator defaults = new LocaleComparator();
    protected boolean licenseAgreement;
    protected boolean nonDisclosureAgreement;
    private boolean displayWarningUpgradeVersion = true;
    protected int buildVersion;
    /**
     * This reads the default Swing label font size, so Swing font defaults must be available when
     * the object is created.
     */
    private int fontSize = new JLabel().getFont().getSize();
    private ThemeMode theme = ThemeMode.SYSTEM;
    protected boolean openLastProject;
    protected String projectsHome;
    protected String colorRamps;
    protected String microsoftMpi;
    protected String gdalPath;
    protected String taudemPath;
    protected String createTerrainPath;
    protected String lastDirectory;
    protected List<DisplayListener> listeners;

    /**
     * Initializes constructor.
     */
    public ProgramSettings() {
        // Initialize variables.
        defaultUnitSystem = (Objects.equals(Locale.getDefault().getCountry(), "US")) ? 1 : 2; // 1: English, 2: Metric
        textColorForNote = Color.black;
        textColorForWarning = Color.magenta;
        textColorForError = Color.red;
        writeNoteToLog = true;
        writeWarningToLog = true;
        writeErrorToConsole = true;
        mapHighlightColor = Color.lightGray;
        compPointHighlightColor = Color.red;
        displayToolbarFile = true;
        displayToolbarElements = true;
        displayToolbarResults = true;
        displayToolbarMap = true;
        displayToolbarSpatialResults = true;
        // decimal separator not yet set (1: comma, 2: period)
        decimalSeparator = 0;
        projectsHome = "";
        colorRamps = "";
        microsoftMpi = "";
        taudemPath = "";
        gdalPath = "";
        createTerrainPath = "";
        lastDirectory = "";
        locale = Locale.getDefault();
        // Constructor defaults are not counted as user changes.
        modified = false;            // no changes made yet at instantiation
        listeners = new ArrayList<>();
    }

    /**
     * Initializes constructor.
     *
     * @param other settings to copy
     */
    public ProgramSettings(ProgramSettings other) {
        // Initialize variables.
        displayWarningChangingMethods = other.isDisplayWarningChangingMethods();
        displayWarningDeletingElement = other.isDisplayWarningDeletingElement();
        autoCloseProgress = other.isAutoCloseProgress();
        fontSize = other.getFontSize();
        theme = other.getTheme();
        useIncrementalPrecipInPlots = other.isUseIncrementalPrecipInPlots();
        automaticCalibrationCompute = other.isAutomaticCalibrationCompute();
        keepSelectedElementInView = other.isKeepSelectedElementInView();
        storeSupplementalResults = other.isStoreSupplementalResults();
        mapDisplayTooltip = other.getMapDisplayTooltip();
        computeTooltip = other.getComputeTooltip();
        displayResultsOutsideDesktop = other.isDisplayResultsOutsideDesktop();
        alwaysComputeAllComponents = other.isAlwaysComputeAllComponents();
        checkResultsExistence = other.isCheckResultsExistence();
        useMinimumMemory = other.isUseMinimumMemory();
        arrayBufferLength = other.getArrayBufferLength();
        latitudeLongitudeDisplay = other.getLatitudeLongitudeDisplay();
        flowDigits = other.getFlowDigits();
        volumeDigits = other.getVolumeDigits();
        elevationDigits = other.getElevationDigits();
        areaDigits = other.getAreaDigits();
        temperatureDigits = other.getTemperatureDigits();
        concentrationDigits = other.getConcentrationDigits();
        loadDigits = other.getLoadDigits();
        depthDigits = other.getDepthDigits();
        expressionDigits = other.getExpressionDigits();
        toolTipPrecision = other.getToolTipPrecision();
        defaultSortOrder = other.getDefaultSortOrder();
        defaultUnitSystem = other.getDefaultUnitSystem();
        defaultCanopyMethod = other.getDefaultCanopyMethod();
        defaultSurfaceMethod = other.getDefaultSurfaceMethod();
        defaultLossMethod = other.getDefaultLossMethod();
        defaultTransformMethod = other.getDefaultTransformMethod();
        defaultBaseflowMethod = other.getDefaultBaseflowMethod();
        defaultErosionMethod = other.getDefaultErosionMethod();
        defaultRouteMethod = other.getDefaultRouteMethod();
        defaultGainLossMethod = other.getDefaultGainLossMethod();
        defaultSedimentMethod = other.getDefaultSedimentMethod();
        defaultPrecipMethod = other.getDefaultPrecipMethod();
        defaultTemperatureMethod = other.getDefaultTemperatureMethod();
        defaultEvapotransMethod = other.getDefaultEvapotransMethod();
        defaultSnowMethod = other.getDefaultSnowMethod();
        displayWarningUpgradeVersion = other.isDisplayWarningUpgradeVersion();
        licenseAgreement = other.isLicenseAgreement();
        nonDisclosureAgreement = other.isNonDisclosureAgreement();
        textColorForNote = other.getTextColorForNote();
        textColorForWarning = other.getTextColorForWarning();
        textColorForError = other.getTextColorForError();
        useSoundForWarning = other.isUseSoundForWarning();
        useSoundForError = other.isUseSoundForError();
        writeNoteToLog = other.isWriteNoteToLog();
        writeWarningToLog = other.isWriteWarningToLog();
        writeNoteToConsole = other.isWriteNoteToConsole();
        writeWarningToConsole = other.isWriteWarningToConsole();
        writeErrorToConsole = other.isWriteErrorToConsole();
        mapHighlightColor = other.getMapHighlightColor();
        compPointHighlightColor = other.getCompPointHighlightColor();
        displayToolbarFile = other.isDisplayToolbarFile();
        displayToolbarElements = other.isDisplayToolbarElements();
        displayToolbarResults = other.isDisplayToolbarResults();
        displayToolbarMap = other.isDisplayToolbarMap();
        displayToolbarSpatialResults = other.isDisplayToolbarSpatialResults();
        displayNoteInConsole = other.isDisplayNoteInConsole();
        displayWarningInConsole = other.isDisplayWarningInConsole();
        openLastProject = other.isOpenLastProject();
        projectsHome = other.getProjectsHome();
        colorRamps = other.getColorRamps();
        microsoftMpi = other.getMicrosoftMpi();
        gdalPath = other.getGdalPath();
        taudemPath = other.getTaudemPath();
        createTerrainPath = other.getCreateTerrainPath();
        lastDirectory = other.getLastDirectory();
        decimalSeparator = other.getDecimalSeparator();
        locale = other.getLocale();
        // This is the only field copied through a constructor instead of by reference.
        annotationSettings = (new MapAnnotationSettings(other.annotationSettings));
        // A copy counts as modified from the start. Its listeners start empty, and its annotation
        // settings are a separate object built from the other's.
        modified = true;
        listeners = new ArrayList<>();
    }

    /**
     * Gets annotation settings.
     *
     * @return annotation settings
     */
    public MapAnnotationSettings getAnnotationSettings() {
        return annotationSettings;
    }

    /**
     * Are the settings modified?
     *
     * @return modified
     */
    public boolean isModified() {
        return modified;
    }

    public void addListener(DisplayListener listener) {
        // The list allows duplicates, so a listener added twice is notified twice. remove takes
        // out only one occurrence.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(DisplayListener listener) {
        // This method synchronizes on listeners, as does the method that notifies listeners of updates,
        // to avoid concurrent modification.
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Copies another program settings object into this one.
     *
     * @param other program settings object to copy
     */
    public void copyFrom(ProgramSettings other) {
        // Copy values from other program settings object.
        setDisplayWarningChangingMethods(other.isDisplayWarningChangingMethods());
        setDisplayWarningDeletingElement(other.isDisplayWarningDeletingElement());
        setAutoCloseProgress(other.isAutoCloseProgress());
        setUseIncrementalPrecipInPlots(other.isUseIncrementalPrecipInPlots());
        setAutomaticCalibrationCompute(other.isAutomaticCalibrationCompute());
        setKeepSelectedElementInView(other.isKeepSelectedElementInView());
        setStoreSupplementalResults(other.isStoreSupplementalResults());
        setMapDisplayTooltip(other.getMapDisplayTooltip());
        setComputeTooltip(other.getComputeTooltip());
        setDisplayResultsOutsideDesktop(other.isDisplayResultsOutsideDesktop());
        setAlwaysComputeAllComponents(other.isAlwaysComputeAllComponents());
        setCheckResultsExistence(other.isCheckResultsExistence());
        setUseMinimumMemory(other.isUseMinimumMemory());
        setArrayBufferLength(other.getArrayBufferLength());
        setLatitudeLongitudeDisplay(other.getLatitudeLongitudeDisplay());
        setFlowDigits(other.getFlowDigits());
        setVolumeDigits(other.getVolumeDigits());
        setElevationDigits(other.getElevationDigits());
        setAreaDigits(other.getAreaDigits());
        setTemperatureDigits(other.getTemperatureDigits());
        setConcentrationDigits(other.getConcentrationDigits());
        setLoadDigits(other.getLoadDigits());
        setDepthDigits(other.getDepthDigits());
        setExpressionDigits(other.getExpressionDigits());
        setToolTipPrecision(other.getToolTipPrecision());
        setDefaultUnitSystem(other.getDefaultUnitSystem());
        setDefaultSortOrder(other.getDefaultSortOrder());
        setDefaultCanopyMethod(other.getDefaultCanopyMethod());
        setDefaultSurfaceMethod(other.getDefaultSurfaceMethod());
        setDefaultLossMethod(other.getDefaultLossMethod());
        setDefaultTransformMethod(other.getDefaultTransformMethod());
        setDefaultBaseflowMethod(other.getDefaultBaseflowMethod());
        setDefaultRouteMethod(other.getDefaultRouteMethod());
        setDefaultGainLossMethod(other.getDefaultGainLossMethod());
        setDefaultSedimentMethod(other.getDefaultSedimentMethod());
        setDefaultPrecipMethod(other.getDefaultPrecipMethod());
        setDefaultTemperatureMethod(other.getDefaultTemperatureMethod());
        setDefaultEvapotransMethod(other.getDefaultEvapotransMethod());
        setDefaultSnowMethod(other.getDefaultSnowMethod());
        setDisplayNoteInConsole(other.isDisplayNoteInConsole());
        setDisplayWarningInConsole(other.isDisplayWarningInConsole());
        setWriteNoteToLog(other.isWriteNoteToLog());
        setWriteWarningToLog(other.isWriteWarningToLog());
        setWriteNoteToConsole(other.isWriteNoteToConsole());
        setWriteWarningToConsole(other.isWriteWarningToConsole());
        setWriteErrorToConsole(other.isWriteErrorToConsole());
        setUseSoundForWarning(other.isUseSoundForWarning());
        setUseSoundForError(other.isUseSoundForError());
        setTextColorForNote(other.getTextColorForNote());
        setTextColorForWarning(other.getTextColorForWarning());
        setTextColorForError(other.getTextColorForError());
        setMapHighlightColor(other.getMapHighlightColor());
        setCompPointHighlightColor(other.getCompPointHighlightColor());
        setDisplayToolbarFile(other.isDisplayToolbarFile());
        setDisplayToolbarElements(other.isDisplayToolbarElements());
        setDisplayToolbarResults(other.isDisplayToolbarResults());
        setDisplayToolbarMap(other.isDisplayToolbarMap());
        setLicenseAgreement(other.isLicenseAgreement());
        setOpenLastProject(other.isOpenLastProject());
        setProjectsHome(other.getProjectsHome());
        setColorRamps(other.getColorRamps());
        setMicrosoftMpi(other.getMicrosoftMpi());
        setTaudemPath(other.getTaudemPath());
        setGdalPath(other.getGdalPath());
        setCreateTerrainPath(other.getCreateTerrainPath());
        setLastDirectory(other.getLastDirectory());
        setDecimalSeparator(other.getDecimalSeparator());
        setLocale(other.getLocale());
    }

    /**
     * Specifies the settings to use for new projects.
     *
     * @return program settings as project settings
     */
    public ProjectSettings toProjectSettings() {
        // New projects take only the unit system and the default methods from here.
        ProjectSettings projectSettings = new ProjectSettings();
        projectSettings.setUnitSystem(getDefaultUnitSystem());
        projectSettings.setCanopyMethod(getDefaultCanopyMethod());
        projectSettings.setSurfaceMethod(getDefaultSurfaceMethod());
        projectSettings.setLossMethod(getDefaultLossMethod());
        projectSettings.setTransformMethod(getDefaultTransformMethod());
        projectSettings.setBaseflowMethod(getDefaultBaseflowMethod());
        projectSettings.setErosionMethod(getDefaultErosionMethod());
        projectSettings.setRouteMethod(getDefaultRouteMethod());
        projectSettings.setGainLossMethod(getDefaultGainLossMethod());
        projectSettings.setSedimentMethod(getDefaultSedimentMethod());
        projectSettings.setPrecipMethod(getDefaultPrecipMethod());
        projectSettings.setTemperatureMethod(getDefaultTemperatureMethod());
        projectSettings.setEvapoMethod(getDefaultEvapotransMethod());
        projectSettings.setSnowMethod(getDefaultSnowMethod());
        return projectSettings;
    }

    /**
     * Sets the font size.
     *
     * @param fontSize font size
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * Gets the font size.
     *
     * @return font size.
     */
    public int getFontSize() {
        return fontSize;
    }

    /**
     * Sets the theme.
     *
     * @param theme theme
     */
    public void setTheme(ThemeMode theme) {
        this.theme = theme;
    }

    /**
     * Gets the theme.
     *
     * @return theme
     */
    public ThemeMode getTheme() {
        return theme;
    }

    /**
     * Sets the locale.
     *
     * @param locale locale
     */
    public void setLocale(Locale locale) {
        // Returning early on an equal locale skips the locale update, the separator reapplication
        // and the listener notification. Both constructors set this.locale, so it is never null
        // here, but a null argument makes the assignment below store null.
        if (this.locale.equals(locale)) {
            return;
        }
        this.locale = locale;
        DataUtil.setLocale(this.locale);
        // update decimal separator character for the new locale
        if (getDecimalSeparator() == 2) {
            ParameterValue.setDecimalSeparator(this.locale, '.');
        } else if (getDecimalSeparator() == 1) {
            ParameterValue.setDecimalSeparator(this.locale, ',');
        }
        notifyLocaleChanged(this.locale);
    }

    /**
     * Gets the locale.
     *
     * @return locale
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * Set latitude/longitude display type.
     *
     * @param latitudeLongitudeDisplay format for latitude and longitude display
     */
    public void setLatitudeLongitudeDisplay(int latitudeLongitudeDisplay) {
        // The change is reported to listeners with the new display value.
        if (this.latitudeLongitudeDisplay == latitudeLongitudeDisplay) {
            return;
        }
        this.latitudeLongitudeDisplay = latitudeLongitudeDisplay;
        modified = true;
        notifyFontSizeChanged(this.latitudeLongitudeDisplay);
    }

    /**
     * Get latitude and longitude display format
     *
     * @return 0: DegMinSec, 1: DecDegrees
     */
    public int getLatitudeLongitudeDisplay() {
        return latitudeLongitudeDisplay;
    }

    /**
     * Sets the buffer length used in output arrays.
     *
     * @param arrayBufferLength length of buffer (number of points)
     */
    public void setArrayBufferLength(int arrayBufferLength) {
        if (this.arrayBufferLength == arrayBufferLength) {
            return;
        }
        // Listeners are told the new buffer length so they can resize their buffers.
        this.arrayBufferLength = arrayBufferLength;
        modified = true;
        notifyArrayBufferLengthChanged(this.arrayBufferLength);
    }

    /**
     * Gets the arrayBufferLength, the size of the buffer used in reading output data.
     *
     * @return arrayBufferLength
     */
    public int getArrayBufferLength() {
        return arrayBufferLength;
    }

    /**
     * Saves last directory location.
     *
     * @param directory directory
     */
    public void setLastDirectory(String directory) {
        // A path that does not exist is ignored. A file path is reduced to its parent directory,
        // and the directory is stored as an absolute path.
        File file = new File(directory);
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file = file.getParentFile();
        }
        String absolutePath = file.getAbsolutePath();
        // Storing the same directory again does not mark the settings modified.
        if (lastDirectory.compareTo(absolutePath) == 0) {
            return;
        }
        lastDirectory = absolutePath;
        modified = true;
    }

    /**
     * Gets last directory.
     *
     * @return last directory
     */
    public String getLastDirectory() {
        // When no directory is stored, this falls back to the data default directory and then to
        // the projects home. The result is cached in the field.
        if (lastDirectory == null) {
            lastDirectory = DataUtil.getDefaultDirectory();
        }
        if (lastDirectory == null) {
            lastDirectory = getProjectsHome();
        }
        return lastDirectory;
    }

    /**
     * Gets the last directory used but returns the default directory if the last directory is not inside the
     * default directory.
     *
     * @return last directory used
     */
    public String getLastDirectoryOrDefault() {
        // This is a substring test, so any last directory whose path text contains the default
        // directory's path counts as inside it.
        String lastDir = getLastDirectory();
        String defaultDir = DataUtil.getDefaultDirectory();
        return lastDir.contains(defaultDir) ? lastDir : defaultDir;
    }

    /**
     * Saves projects home location.
     *
     * @param projectsHome projects home directory
     */
    public void setProjectsHome(String projectsHome) {
        // compareTo throws NullPointerException when the argument is null.
        if (this.projectsHome.compareTo(projectsHome) == 0) {
            return;
        }
        this.projectsHome = projectsHome;
        modified = true;
    }

    /**
     * Gets projects home.
     *
     * @return projects home
     */
    public String getProjectsHome() {
        // The lookup order is the "$HMSPROJHOME" property, then the "HMSPROJHOME" property, then
        // the platform's default user directory. The first non-empty result is cached in the
        // field, so later calls skip the lookup.
        if (projectsHome == null) {
            // check for system property
            projectsHome = System.getProperty("$HMSPROJHOME");
        }
        if (projectsHome == null || projectsHome.length() == 0) {
            // check for system property
            projectsHome = System.getProperty("HMSPROJHOME");
        }
        if (projectsHome == null || projectsHome.length() == 0) {
            // default to user's directory
            projectsHome = FileSystemView.getFileSystemView().getDefaultDirectory().getPath();
        }
        return projectsHome;
    }

    /**
     * Saves color ramps directory.
     *
     * @param colorRamps color ramps directory
     */
    public void setColorRamps(String colorRamps) {
        if (this.colorRamps.compareTo(colorRamps) == 0) {
            return;
        }
        this.colorRamps = colorRamps;
        modified = true;
    }

    /**
     * Gets color ramps directory.
     *
     * @return color ramps directory
     */
    public String getColorRamps() {
        // This falls back to the raw projectsHome field, not to getProjectsHome, so it can still
        // be empty here and then becomes ".". The fallback value is cached in the field.
        if (colorRamps == null || colorRamps.length() == 0) {
            colorRamps = projectsHome;
        }
        // check for projects home
        if (colorRamps == null || colorRamps.length() == 0) {
            // default to current directory
            colorRamps = ".";
        }
        return colorRamps;
    }

    /**
     * Saves TauDEM directory.
     *
     * @param taudemPath TauDEM directory
     */
    public void setTaudemPath(String taudemPath) {
        if (this.taudemPath.compareTo(taudemPath) == 0) {
            return;
        }
        this.taudemPath = taudemPath;
        modified = true;
    }

    /**
     * Gets TauDEM directory.
     *
     * @return TauDEM directory
     */
    public String getTaudemPath() {
        // Same fallback as getColorRamps: the raw projects home field, then ".", with the result
        // cached.
        if (taudemPath == null || taudemPath.length() == 0) {
            taudemPath = projectsHome;
        }
        // check for projects home
        if (taudemPath == null || taudemPath.length() == 0) {
            // default to current directory
            taudemPath = ".";
        }
        return taudemPath;
    }

    /**
     * Saves GDAL directory.
     *
     * @param gdalPath GDAL directory
     */
    public void setGdalPath(String gdalPath) {
        if (this.gdalPath.compareTo(gdalPath) == 0) {
            return;
        }
        this.gdalPath = gdalPath;
        modified = true;
    }

    /**
     * Gets GDAL directory.
     *
     * @return GDAL directory
     */
    public String getGdalPath() {
        // Same fallback as getColorRamps: the raw projects home field, then ".", with the result
        // cached.
        if (gdalPath == null || gdalPath.length() == 0) {
            gdalPath = projectsHome;
        }
        // check for projects home
        if (gdalPath == null || gdalPath.length() == 0) {
            // default to current directory
            gdalPath = ".";
        }
        return gdalPath;
    }

    /**
     * Saves Create Terrain directory.
     *
     * @param createTerrainPath Create Terrain directory
     */
    public void setCreateTerrainPath(String createTerrainPath) {
        if (this.createTerrainPath.compareTo(createTerrainPath) == 0) {
            return;
        }
        this.createTerrainPath = createTerrainPath;
        modified = true;
    }

    /**
     * Gets Create Terrain directory.
     *
     * @return Create Terrain directory
     */
    public String getCreateTerrainPath() {
        // Same fallback as getColorRamps: the raw projects home field, then ".", with the result
        // cached.
        if (createTerrainPath == null || createTerrainPath.length() == 0) {
            createTerrainPath = projectsHome;
        }
        // check for projects home
        if (createTerrainPath == null || createTerrainPath.length() == 0) {
            // default to current directory
            createTerrainPath = ".";
        }
        return createTerrainPath;
    }

    /**
     * Saves Microsoft MPI directory.
     *
     * @param microsoftMpi Microsoft MPI directory
     */
    public void setMicrosoftMpi(String microsoftMpi) {
        if (this.microsoftMpi.compareTo(microsoftMpi) == 0) {
            return;
        }
        this.microsoftMpi = microsoftMpi;
        modified = true;
    }

    /**
     * Gets Microsoft MPI directory.
     *
     * @return Microsoft MPI directory
     */
    public String getMicrosoftMpi() {
        // Same fallback as getColorRamps: the raw projects home field, then ".", with the result
        // cached.
        if (microsoftMpi == null || microsoftMpi.length() == 0) {
            microsoftMpi = projectsHome;
        }
        // check for projects home
        if (microsoftMpi == null || microsoftMpi.length() == 0) {
            // default to current directory
            microsoftMpi = ".";
        }
        return microsoftMpi;
    }

    /**
     * Sets open last used project.
     *
     * @param isEnabled open last project
     */
    public void setOpenLastProject(boolean isEnabled) {
        if (openLastProject == isEnabled) {
            return;
        }
        openLastProject = isEnabled;
        modified = true;
    }

    /**
     * Gets open last used project.
     *
     * @return open last project
     */
    public boolean isOpenLastProject() {
        return openLastProject;
    }

    /**
     * Gets the build version.
     *
     * @return build version
     */
    /** @return the interval in minutes given to data that does not name its own. */
    public int getDefaultInterval() {
        return defaultInterval;
    }

    /** The settings themselves, in the form the data classes call them. */
    public ProgramSettings getConfig() {
        return this;
    }

    public int getBuildVersion() {
        return buildVersion;
    }

    /**
     * Sets whether to display warning about upgrading versions.
     *
     * @param display true to display warning
     */
    public void setDisplayWarningUpgradeVersion(boolean display) {
        if (displayWarningUpgradeVersion == display) {
            return;
        }
        displayWarningUpgradeVersion = display;
        modified = true;
    }

    /**
     * Gets whether to display warning about upgrading versions.
     *
     * @return true to display warning
     */
    public boolean isDisplayWarningUpgradeVersion() {
        return displayWarningUpgradeVersion;
    }

    /**
     * Sets non-disclosure agreement.
     *
     * @param agreement agreed (true) or not (false)
     */
    public void setNonDisclosureAgreement(boolean agreement) {
        if (nonDisclosureAgreement == agreement) {
            return;
        }
        nonDisclosureAgreement = agreement;
        modified = true;
    }

    /**
     * Gets non-disclosure agreement.
     *
     * @return agreed (true) or not (false)
     */
    public boolean isNonDisclosureAgreement() {
        return nonDisclosureAgreement;
    }

    /**
     * Sets license agreement.
     *
     * @param agreement agreed (true) or not (false)
     */
    public void setLicenseAgreement(boolean agreement) {
        if (licenseAgreement == agreement) {
            return;
        }
        licenseAgreement = agreement;
        modified = true;
    }

    /**
     * Gets license agreement.
     *
     * @return agreed (true) or not (false)
     */
    public boolean isLicenseAgreement() {
        return licenseAgreement;
    }

    /**
     * Sets the default unit system.
     *
     * @param defaultUnitSystem unit system for new projects
     */
    public void setDefaultUnitSystem(int defaultUnitSystem) {
        if (this.defaultUnitSystem == defaultUnitSystem) {
            return;
        }
        this.defaultUnitSystem = defaultUnitSystem;
        modified = true;
    }

    /**
     * Gets the default unit system.
     *
     * @return unit system for new projects, 1 = English, 2 = metric
     */
    public int getDefaultUnitSystem() {
        return defaultUnitSystem;
    }

    /**
     * Sets the default sort order.
     *
     * @param defaultSortOrder sort order for new projects
     */
    public void setDefaultSortOrder(int defaultSortOrder) {
        if (this.defaultSortOrder == defaultSortOrder) {
            return;
        }
        this.defaultSortOrder = defaultSortOrder;
        modified = true;
    }

    /**
     * Gets the default sort order.
     *
     * @return sort order for new projects, 0 = hydrologic, 1 = alphabetic
     */
    public int getDefaultSortOrder() {
        return defaultSortOrder;
    }

    public CanopyMethod getDefaultCanopyMethod() {
        return defaultCanopyMethod;
    }

    public void setDefaultCanopyMethod(CanopyMethod defaultCanopyMethod) {
        // equals on the current value requires the field to be non-null. A null argument counts as
        // a change and is stored.
        if (this.defaultCanopyMethod.equals(defaultCanopyMethod)) {
            return;
        }
        this.defaultCanopyMethod = defaultCanopyMethod;
        modified = true;
    }

    public SurfaceMethod getDefaultSurfaceMethod() {
        return defaultSurfaceMethod;
    }

    public void setDefaultSurfaceMethod(SurfaceMethod defaultSurfaceMethod) {
        if (this.defaultSurfaceMethod.equals(defaultSurfaceMethod)) {
            return;
        }
        this.defaultSurfaceMethod = defaultSurfaceMethod;
        modified = true;
    }

    public LossMethod getDefaultLossMethod() {
        return defaultLossMethod;
    }

    public void setDefaultLossMethod(LossMethod defaultLossMethod) {
        if (this.defaultLossMethod.equals(defaultLossMethod)) {
            return;
        }
        this.defaultLossMethod = defaultLossMethod;
        modified = true;
    }

    public TransformMethod getDefaultTransformMethod() {
        return defaultTransformMethod;
    }

    public void setDefaultTransformMethod(TransformMethod defaultTransformMethod) {
        if (this.defaultTransformMethod.equals(defaultTransformMethod)) {
            return;
        }
        this.defaultTransformMethod = defaultTransformMethod;
        modified = true;
    }

    public BaseflowMethod getDefaultBaseflowMethod() {
        return defaultBaseflowMethod;
    }

    public void setDefaultBaseflowMethod(BaseflowMethod defaultBaseflowMethod) {
        if (this.defaultBaseflowMethod.equals(defaultBaseflowMethod)) {
            return;
        }
        this.defaultBaseflowMethod = defaultBaseflowMethod;
        modified = true;
    }

    public ErosionMethodType getDefaultErosionMethod() {
        return defaultErosionMethod;
    }

    public RouteMethod getDefaultRouteMethod() {
        return defaultRouteMethod;
    }

    public void setDefaultRouteMethod(RouteMethod defaultRouteMethod) {
        if (this.defaultRouteMethod.equals(defaultRouteMethod)) {
            return;
        }
        this.defaultRouteMethod = defaultRouteMethod;
        modified = true;
    }

    public BasinFlag getDefaultGainLossMethod() {
        return defaultGainLossMethod;
    }

    public void setDefaultGainLossMethod(BasinFlag defaultGainLossMethod) {
        if (this.defaultGainLossMethod.equals(defaultGainLossMethod)) {
            return;
        }
        this.defaultGainLossMethod = defaultGainLossMethod;
        modified = true;
    }

    public SedimentMethod getDefaultSedimentMethod() {
        return defaultSedimentMethod;
    }

    public void setDefaultSedimentMethod(SedimentMethod defaultSedimentMethod) {
        if (this.defaultSedimentMethod.equals(defaultSedimentMethod)) {
            return;
        }
        this.defaultSedimentMethod = defaultSedimentMethod;
        modified = true;
    }

    public PrecipMethodType getDefaultPrecipMethod() {
        return defaultPrecipMethod;
    }

    public void setDefaultPrecipMethod(PrecipMethodType defaultPrecipMethod) {
        if (this.defaultPrecipMethod.equals(defaultPrecipMethod)) {
            return;
        }
        this.defaultPrecipMethod = defaultPrecipMethod;
        modified = true;
    }

    public AirTemperatureType getDefaultTemperatureMethod() {
        return defaultTemperatureMethod;
    }

    public void setDefaultTemperatureMethod(AirTemperatureType defaultTemperatureMethod) {
        if (this.defaultTemperatureMethod.equals(defaultTemperatureMethod)) {
            return;
        }
        this.defaultTemperatureMethod = defaultTemperatureMethod;
        modified = true;
    }

    public EtType getDefaultEvapotransMethod() {
        return defaultEvapotransMethod;
    }

    public void setDefaultEvapotransMethod(EtType defaultEvapotransMethod) {
        if (this.defaultEvapotransMethod.equals(defaultEvapotransMethod)) {
            return;
        }
        this.defaultEvapotransMethod = defaultEvapotransMethod;
        modified = true;
    }

    public SnowMethod getDefaultSnowMethod() {
        return defaultSnowMethod;
    }

    public void setDefaultSnowMethod(SnowMethod defaultSnowMethod) {
        if (this.defaultSnowMethod.equals(defaultSnowMethod)) {
            return;
        }
        this.defaultSnowMethod = defaultSnowMethod;
        modified = true;
    }

    /**
     * Sets whether to display warning changing methods.
     *
     * @param display whether to display warning changing methods
     */
    public void setDisplayWarningChangingMethods(boolean display) {
        if (displayWarningChangingMethods == display) {
            return;
        }
        displayWarningChangingMethods = display;
        modified = true;
    }

    /**
     * Gets whether to display warning changing methods.
     *
     * @return whether to display warning changing methods
     */
    public boolean isDisplayWarningChangingMethods() {
        return displayWarningChangingMethods;
    }

    /**
     * Sets whehter to use incremental precip in plots. The alternative is cumulative precip.
     *
     * @param use use incremental precip in plots
     */
    public void setUseIncrementalPrecipInPlots(boolean use) {
        if (useIncrementalPrecipInPlots == use) {
            return;
        }
        useIncrementalPrecipInPlots = use;
        modified = true;
    }

    /**
     * Gets whether to use incremental precip in plots. If true, then display Incremental Precip.
     * If false, then display Cumulative Precip.
     *
     * @return whether to use incremental precip in plots
     */
    public boolean isUseIncrementalPrecipInPlots() {
        return useIncrementalPrecipInPlots;
    }

    /**
     * Sets whether to use automatic calibration compute.
     *
     * @param compute compute
     */
    public void setAutomaticCalibrationCompute(boolean compute) {
        if (automaticCalibrationCompute == compute) {
            return;
        }
        automaticCalibrationCompute = compute;
        modified = true;
        // Listeners are notified only when the value actually changes.
        notifyAutomaticCalibrationComputeChanged(automaticCalibrationCompute);
    }

    /**
     * Gets whether to use automatic calibration compute.
     *
     * @return true (if comput is to be used)
     */
    public boolean isAutomaticCalibrationCompute() {
        return automaticCalibrationCompute;
    }

    /**
     * Sets whether to automatically close progress for successful computations.
     *
     * @param close close progress for successful computations
     */
    public void setAutoCloseProgress(boolean close) {
        if (autoCloseProgress == close) {
            return;
        }
        autoCloseProgress = close;
        modified = true;
    }

    /**
     * Gets whether to automatically close progress for successful computations.
     *
     * @return true if progress is to be closed
     */
    public boolean isAutoCloseProgress() {
        return autoCloseProgress;
    }

    /**
     * Sets whether to keep selected element in treeview.
     *
     * @param keep true to keep the selected element visible in the treeview
     */
    public void setKeepSelectedElementInView(boolean keep) {
        if (keepSelectedElementInView == keep) {
            return;
        }
        keepSelectedElementInView = keep;
        modified = true;
    }

    /**
     * Gets whether to keep selected element in treeview.
     *
     * @return whether to keep selected element in treeview
     */
    public boolean isKeepSelectedElementInView() {
        return keepSelectedElementInView;
    }

    /**
     * Sets whether supplemental results are to be stored.
     *
     * @param store true if results are to be stored
     */
    @Deprecated
    public void setStoreSupplementalResults(boolean store) {
        if (storeSupplementalResults == store) {
            return;
        }
        storeSupplementalResults = store;
        modified = true;
        notifyStoreSupplementalChanged(storeSupplementalResults);
    }

    /**
     * Gets whether supplemental results are to be stored.
     *
     * @return true if results are to be stored
     */
    @Deprecated
    public boolean isStoreSupplementalResults() {
        return storeSupplementalResults;
    }

    /**
     * Sets whether to display warning deleting element.
     *
     * @param display true to display warning when deleting element
     */
    public void setDisplayWarningDeletingElement(boolean display) {
        if (displayWarningDeletingElement == display) {
            return;
        }
        displayWarningDeletingElement = display;
        modified = true;
    }

    /**
     * Sets the precision of tooltip displays.
     *
     * @param toolTipPrecision number of significant figures in tooltip display
     */
    public void setToolTipPrecision(int toolTipPrecision) {
        // There is no equality or range check, so every call marks the settings modified.
        this.toolTipPrecision = toolTipPrecision;
        modified = true;
    }

    /**
     * Gets the precision of tooltip display.
     *
     * @return tooltip precision
     */
    public int getToolTipPrecision() {
        return toolTipPrecision;
    }

    /**
     * Gets whether to display warning deleting element.
     *
     * @return whether to display warning deleting element
     */
    public boolean isDisplayWarningDeletingElement() {
        return displayWarningDeletingElement;
    }

    /**
     * Sets whether to display results outside desktop pane.
     *
     * @param display whether to display results outside desktop pane
     */
    public void setDisplayResultsOutsideDesktop(boolean display) {
        if (displayResultsOutsideDesktop == display) {
            return;
        }
        displayResultsOutsideDesktop = display;
        modified = true;
    }

    /**
     * Gets whether to display results outside desktop pane.
     *
     * @return whether to display results outside desktop pane
     */
    public boolean isDisplayResultsOutsideDesktop() {
        return displayResultsOutsideDesktop;
    }

    /**
     * Sets whether to always compute all components.
     *
     * @param always always compute all components
     */
    public void setAlwaysComputeAllComponents(boolean always) {
        if (alwaysComputeAllComponents == always) {
            return;
        }
        alwaysComputeAllComponents = always;
        modified = true;
    }

    /**
     * Gets whether to always compute all components.
     *
     * @return whether to always compute all components
     */
    public boolean isAlwaysComputeAllComponents() {
        return alwaysComputeAllComponents;
    }

    /**
     * Set behavior for map tooltips.
     *
     * @param tooltip map tooltip behavior
     */
    public void setMapDisplayTooltip(int tooltip) {
        if (mapDisplayTooltip == tooltip) {
            return;
        }
        mapDisplayTooltip = tooltip;
        modified = true;
        notifyMapDisplayTooltipChanged(mapDisplayTooltip);
    }

    /**
     * Gets tooltip type for map
     *
     * @return mapTooltip
     */
    public int getMapDisplayTooltip() {
        return mapDisplayTooltip;
    }

    /**
     * Sets the number of decimal digits out to use in the display of flow values.
     * At least 0, no more than 5.
     *
     * @param digits number out digits on display of flow values
     */
    public void setFlowDigits(int digits) {
        if (flowDigits == digits) {
            return;
        }
        // Values outside 0 to 5 are ignored silently. The same rule applies to the other digit
        // setters.
        if (digits < 0 || digits > 5) {
            return;
        }
        flowDigits = digits;
        modified = true;
    }

    /**
     * Gets the number of decimal digits out to use in the display of flow values.
     * At least 0, no more than 5.
     *
     * @return number of digits out
     */
    public int getFlowDigits() {
        return flowDigits;
    }

    /**
     * Sets the area digits.
     *
     * @param areaDigits area digits
     */
    public void setAreaDigits(int areaDigits) {
        if (this.areaDigits == areaDigits) {
            return;
        }
        if (areaDigits < 0 || areaDigits > 5) {
            return;
        }
        this.areaDigits = areaDigits;
        modified = true;
    }

    /**
     * Gets the number of decimal digits out to use in the display of area values.
     * At least 0, no more than 5.
     *
     * @return number of digits out
     */
    public int getAreaDigits() {
        return areaDigits;
    }

    /**
     * Sets the temperature digits.
     *
     * @param temperatureDigits temperature digits
     */
    public void setTemperatureDigits(int temperatureDigits) {
        if (this.temperatureDigits == temperatureDigits) {
            return;
        }
        if (temperatureDigits < 0 || temperatureDigits > 5) {
            return;
        }
        this.temperatureDigits = temperatureDigits;
        modified = true;
    }

    /**
     * Gets the number of decimal digits out to use in the display of temperature values.
     * At least 0, no more than 5.
     *
     * @return number of digits out
     */
    public int getTemperatureDigits() {
        return temperatureDigits;
    }

    /**
     * Sets the concentration digits.
     *
     * @param concentrationDigits concentration digits
     */
    public void setConcentrationDigits(int concentrationDigits) {
        if (this.concentrationDigits == concentrationDigits) {
            return;
        }
        if (concentrationDigits < 0 || concentrationDigits > 5) {
            return;
        }
        this.concentrationDigits = concentrationDigits;
        modified = true;
    }

    /**
     * Gets the number of decimal digits out to use in the display of concentration values.
     * At least 0, no more than 5.
     *
     * @return number of digits out
     */
    public int getConcentrationDigits() {
        return concentrationDigits;
    }

    /**
     * Sets the load digits.
     *
     * @param loadDigits load digits
     */
    public void setLoadDigits(int loadDigits) {
        if (this.loadDigits == loadDigits) {
            return;
        }
        if (loadDigits < 0 || loadDigits > 5) {
            return;
        }
        this.loadDigits = loadDigits;
        modified = true;
    }

    /**
     * Gets the number of decimal digits out to use in the display of mass of substances.
     * At least 0, no more than 5.
     *
     * @return number of digits out
     */
    public int getLoadDigits() {
        return loadDigits;
    }

    /**
     * Sets the depth digits.
     *
     * @param depthDigits depth digits
     */
    public void setDepthDigits(int depthDigits) {
        if (this.depthDigits == depthDigits) {
            return;
        }
        if (depthDigits < 0 || depthDigits > 5) {
            return;
        }
        this.depthDigits = depthDigits;
        modified = true;
    }

    /**
     * Gets the number of decimal digits out to use in the display of depth values.
     * At least 0, no more than 5.
     *
     * @return number of digits out
     */
    public int getDepthDigits() {
        return depthDigits;
    }

    /**
     * Sets the volume digits.
     *
     * @param volumeDigits volume digits
     */
    public void setVolumeDigits(int volumeDigits) {
        if (this.volumeDigits == volumeDigits) {
            return;
        }
        if (volumeDigits < 0 || volumeDigits > 5) {
            return;
        }
        this.volumeDigits = volumeDigits;
        modified = true;
    }

    /**
     * Gets the number of decimal digits out to use in the display of volume values.
     * At least 0, no more than 5.
     *
     * @return number of digits out
     */
    public int getVolumeDigits() {
        return volumeDigits;
    }

    /**
     * Sets the elevation digits.
     *
     * @param elevationDigits elevation digits
     */
    public void setElevationDigits(int elevationDigits) {
        if (this.elevationDigits == elevationDigits) {
            return;
        }
        if (elevationDigits < 0 || elevationDigits > 5) {
            return;
        }
        this.elevationDigits = elevationDigits;
        modified = true;
    }

    /**
     * Gets the number of decimal digits out to use in the display of elevation values.
     * At least 0, no more than 5.
     *
     * @return number of digits out
     */
    public int getElevationDigits() {
        return elevationDigits;
    }

    /**
     * Sets the expression digits for numbers generated from parameter expressions.
     *
     * @param expressionDigits expression digits
     */
    public void setExpressionDigits(int expressionDigits) {
        if (this.expressionDigits == expressionDigits) {
            return;
        }
        if (expressionDigits < 0 || expressionDigits > 5) {
            return;
        }
        this.expressionDigits = expressionDigits;
        modified = true;
    }

    /**
     * Gets the number of decimal digits resulting from Expression evaluations.
     * At least 0, no more than 5.
     *
     * @return number of digits out
     */
    public int getExpressionDigits() {
        return expressionDigits;
    }

    /**
     * Sets the decimal separator character.
     *
     * @param decimalSeparator decimal separator, 1 = comma, 2 = period
     */
    public void setDecimalSeparator(int decimalSeparator) {
        if (this.decimalSeparator == decimalSeparator) {
            return;
        }
        // make sure the value set is correct
        if (decimalSeparator != 1 && decimalSeparator != 2) {
            return;
        }
        this.decimalSeparator = decimalSeparator;
        // set decimal separator globally in application
        if (this.decimalSeparator == 2) {
            ParameterValue.setDecimalSeparator('.');
        } else if (this.decimalSeparator == 1) {
            ParameterValue.setDecimalSeparator(',');
        }
        modified = true;
        notifyDecimalSeparatorChanged(this.decimalSeparator);
    }

    /**
     * Gets the decimal separator character.
     *
     * @return decimal separator, 1 = comma, 2 = period
     */
    public int getDecimalSeparator() {
        return decimalSeparator;
    }

    /**
     * Sets whether the users wants to check for the existence of results files before computing.
     *
     * @param check check for results existence
     */
    public void setCheckResultsExistence(boolean check) {
        if (checkResultsExistence == check) {
            return;
        }
        checkResultsExistence = check;
        modified = true;
    }

    /**
     * Gets whether to check for the existence of results files before computing.
     *
     * @return whether to check for the existence of results files before computing
     */
    public boolean isCheckResultsExistence() {
        return checkResultsExistence;
    }

    /**
     * Sets preference for methods that use minimum memory at expense of results storage.
     *
     * @param use use minimum memory
     */
    public void setUseMinimumMemory(boolean use) {
        if (useMinimumMemory == use) {
            return;
        }
        useMinimumMemory = use;
        modified = true;
    }

    /**
     * Returns true if methods that use minimum memory at expense of results saving are to be used.
     *
     * @return whether to use minimum memory
     */
    public boolean isUseMinimumMemory() {
        return useMinimumMemory;
    }

    /**
     * Sets the preference for compute tooltips.
     *
     * @param tooltip preference for tooltips on components during computations
     */
    public void setComputeTooltip(int tooltip) {
        if (computeTooltip == tooltip) {
            return;
        }
        computeTooltip = tooltip;
        modified = true;
    }

    /**
     * Gets the preference for compute tooltips.
     *
     * @return preference for tooltips on components during computations
     */
    public int getComputeTooltip() {
        return computeTooltip;
    }

    /**
     * Sets whether to write note messages to log.
     *
     * @param write whether to write note messages to log
     */
    public void setWriteNoteToLog(boolean write) {
        if (writeNoteToLog == write) {
            return;
        }
        writeNoteToLog = write;
        modified = true;
    }

    /**
     * Gets whether to write note messages to log.
     *
     * @return whether to write note messages to log
     */
    public boolean isWriteNoteToLog() {
        return writeNoteToLog;
    }

    /**
     * Sets whether to write warning messages to log.
     *
     * @param write whether to write warning messages to log
     */
    public void setWriteWarningToLog(boolean write) {
        if (writeWarningToLog == write) {
            return;
        }
        writeWarningToLog = write;
        modified = true;
    }

    /**
     * Gets whether to write warning messages to log.
     *
     * @return whether to write warning messages to log
     */
    public boolean isWriteWarningToLog() {
        return writeWarningToLog;
    }

    /**
     * Sets whether to display note in console.
     *
     * @param display whether to write note in console
     */
    public void setDisplayNoteInConsole(boolean display) {
        if (displayNoteInConsole == display) {
            return;
        }
        displayNoteInConsole = display;
        modified = true;
    }

    /**
     * Gets whether to display note in console.
     *
     * @return displayNoteInConsole
     */
    public boolean isDisplayNoteInConsole() {
        return displayNoteInConsole;
    }

    /**
     * Sets whether to display warning in console.
     *
     * @param display whether to display warning in console
     */
    public void setDisplayWarningInConsole(boolean display) {
        if (displayWarningInConsole == display) {
            return;
        }
        displayWarningInConsole = display;
        modified = true;
    }

    /**
     * Gets whether to display warning in console.
     *
     * @return displayWarningInConsole
     */
    public boolean isDisplayWarningInConsole() {
        return displayWarningInConsole;
    }

    /**
     * Sets whether to write notes to console.
     *
     * @param write whether to write notes to console
     */
    public void setWriteNoteToConsole(boolean write) {
        // The value is always assigned, but the settings are marked modified only when it changes.
        if (writeNoteToConsole != write) {
            modified = true;
        }
        writeNoteToConsole = write;
    }

    /**
     * Sets whether to write warnings to console.
     *
     * @param write whether to write warnings to console
     */
    public void setWriteWarningToConsole(boolean write) {
        // The value is always assigned, but the settings are marked modified only when it changes.
        if (writeWarningToConsole != write) {
            modified = true;
        }
        writeWarningToConsole = write;
    }

    /**
     * Sets whether to write errors to console.
     *
     * @param write whether to write errors to console
     */
    public void setWriteErrorToConsole(boolean write) {
        // The value is always assigned, but the settings are marked modified only when it changes.
        if (writeErrorToConsole != write) {
            modified = true;
        }
        writeErrorToConsole = write;
    }

    /**
     * Gets whether to write notes to console.
     *
     * @return whether to write notes to console
     */
    public boolean isWriteNoteToConsole() {
        return writeNoteToConsole;
    }

    /**
     * Gets whether to write warnings to console.
     *
     * @return whether to write warnings to console
     */
    public boolean isWriteWarningToConsole() {
        return writeWarningToConsole;
    }

    /**
     * Gets whether to write errors to console.
     *
     * @return whether to write errors to console
     */
    public boolean isWriteErrorToConsole() {
        return writeErrorToConsole;
    }

    /**
     * Sets whether to use sound for warnings.
     *
     * @param use use sound for warnings
     */
    public void setUseSoundForWarning(boolean use) {
        if (useSoundForWarning == use) {
            return;
        }
        useSoundForWarning = use;
        modified = true;
    }

    /**
     * Gets whether to use sound for warnings.
     *
     * @return use sound for warnings
     */
    public boolean isUseSoundForWarning() {
        return useSoundForWarning;
    }

    /**
     * Sets whether to use sound for errors.
     *
     * @param use use sound for errors
     */
    public void setUseSoundForError(boolean use) {
        if (useSoundForError == use) {
            return;
        }
        useSoundForError = use;
        modified = true;
    }

    /**
     * Gets whether to use sound for errors.
     *
     * @return use sound for errors
     */
    public boolean isUseSoundForError() {
        return useSoundForError;
    }

    /**
     * Sets color to use for notes.
     *
     * @param color color to use for notes
     */
    public void setTextColorForNote(Color color) {
        // The stored raw color is compared here, while the getter returns a converted color.
        // Passing a getter result back in can therefore count as a change.
        if (textColorForNote.equals(color)) {
            return;
        }
        textColorForNote = color;
        modified = true;
        notifyDisplayChanged();
    }

    /**
     * Gets color used for notes.
     *
     * @return color to use for notes
     */
    public Color getTextColorForNote() {
        // This returns the color passed through SeriesColor.fromStandard, not the stored value
        // itself.
        return SeriesColor.fromStandard(textColorForNote);
    }

    /**
     * Sets color to use for warnings.
     *
     * @param color color to use for warnings
     */
    public void setTextColorForWarning(Color color) {
        if (textColorForWarning.equals(color)) {
            return;
        }
        textColorForWarning = color;
        modified = true;
        notifyDisplayChanged();
    }

    /**
     * Gets color used for warnings.
     *
     * @return color to use for warnings
     */
    public Color getTextColorForWarning() {
        return SeriesColor.fromStandard(textColorForWarning);
    }

    /**
     * Sets color to use for errors.
     *
     * @param color color to use for errors
     */
    public void setTextColorForError(Color color) {
        if (textColorForError.equals(color)) {
            return;
        }
        textColorForError = color;
        modified = true;
        notifyDisplayChanged();
    }

    /**
     * Gets color to use for errors.
     *
     * @return color to use for errors
     */
    public Color getTextColorForError() {
        return SeriesColor.fromStandard(textColorForError);
    }

    /**
     * Sets whether to display toolbar file.
     *
     * @param display display file toolbar
     */
    public void setDisplayToolbarFile(boolean display) {
        if (displayToolbarFile == display) {
            return;
        }
        displayToolbarFile = display;
        modified = true;
        notifyToolbarFileChanged(displayToolbarFile);
    }

    /**
     * Gets whether to display toolbar file.
     *
     * @return whether to display toolbar file
     */
    public boolean isDisplayToolbarFile() {
        return displayToolbarFile;
    }

    /**
     * Sets whether to display toolbar elements.
     *
     * @param display display elements toolbar
     */
    public void setDisplayToolbarElements(boolean display) {
        if (displayToolbarElements == display) {
            return;
        }
        displayToolbarElements = display;
        modified = true;
        notifyToolbarElementsChanged(displayToolbarElements);
    }

    /**
     * Gets whether to display toolbar elements.
     *
     * @return whether to display toolbar elements
     */
    public boolean isDisplayToolbarElements() {
        return displayToolbarElements;
    }

    /**
     * Sets whether to display toolbar results.
     *
     * @param display display results toolbar
     */
    public void setDisplayToolbarResults(boolean display) {
        if (displayToolbarResults == display) {
            return;
        }
        displayToolbarResults = display;
        modified = true;
        notifyToolbarResultsChanged(displayToolbarResults);
    }

    /**
     * Gets whether to display toolbar results.
     *
     * @return whether to display toolbar results
     */
    public boolean isDisplayToolbarResults() {
        return displayToolbarResults;
    }

    /**
     * Sets whether to display toolbar map.
     *
     * @param display display map toolbar
     */
    public void setDisplayToolbarMap(boolean display) {
        if (displayToolbarMap == display) {
            return;
        }
        displayToolbarMap = display;
        modified = true;
        notifyToolbarMapChanged(displayToolbarMap);
    }

    /**
     * Gets whether to display toolbar map.
     *
     * @return whether to display toolbar map
     */
    public boolean isDisplayToolbarMap() {
        return displayToolbarMap;
    }

    /**
     * Sets whether to display toolbar spatial results.
     *
     * @param display display spatial results toolbar
     */
    public void setDisplayToolbarSpatialResults(boolean display) {
        if (displayToolbarSpatialResults == display) {
            return;
        }
        displayToolbarSpatialResults = display;
        modified = true;
        notifyToolbarSpatialResultsChanged(displayToolbarSpatialResults);
    }

    /**
     * Gets whether to display toolbar spatial results.
     *
     * @return whether to display toolbar spatial results
     */
    public boolean isDisplayToolbarSpatialResults() {
        return displayToolbarSpatialResults;
    }

    /**
     * Sets color to use when highlighting feature on map.
     *
     * @param color color to use when highlighting feature on map
     */
    public void setMapHighlightColor(Color color) {
        if (mapHighlightColor.equals(color)) {
            return;
        }
        mapHighlightColor = color;
        modified = true;
        notifyMapHighlightColorChanged(mapHighlightColor);
    }

    /**
     * Gets color used when highlighting feature on map.
     *
     * @return color used when highlighting feature on map
     */
    public Color getMapHighlightColor() {
        return mapHighlightColor;
    }

    /**
     * Sets color to use when highlighting comp. point on map.
     *
     * @param color color to use when highlighting comp. point on map
     */
    public void setCompPointHighlightColor(Color color) {
        if (compPointHighlightColor.equals(color)) {
            return;
        }
        compPointHighlightColor = color;
        modified = true;
        notifyCompPointHighlightColorChanged(compPointHighlightColor);
    }

    /**
     * Gets color used when highlighting comp. point on map.
     *
     * @return color used when highlighting comp. point on map
     */
    public Color getCompPointHighlightColor() {
        return compPointHighlightColor;
    }

    /**
     * Loads program settings.
     *
     * @param programSettings settings as name-value pairs
     */
    public void loadSettings(List<ParsedLine> programSettings) {
        // Initialize variables.
        String country = "";
        String language = "";
        String variant = "";
        // Get each individual parameter value.
        for (int j = 0; j < programSettings.size(); j++) {
            // Get name-value pair.
            ParsedLine line = programSettings.get(j);
            // Entries already consumed by another loader are skipped. Each key handled here is
            // marked used so that later loaders skip it too.
            if (line.used) {
                // This line has already been used
                continue;
            }
            if (line.key.compareToIgnoreCase("ProgramSettings") == 0) {
                // name-value pair header found
                line.used = true;
            } else if (line.key.compareToIgnoreCase("ProjectsHome") == 0) {
                projectsHome = line.value;
                line.used = true;
            } else if (line.key.compareToIgnoreCase("ColorRamps") == 0) {
                colorRamps = line.value;
                line.used = true;
            } else if (line.key.compareToIgnoreCase("MicrosoftMPI") == 0) {
                microsoftMpi = line.value;
                line.used = true;
            } else if (line.key.compareToIgnoreCase("TauDEM") == 0) {
                taudemPath = line.value;
                line.used = true;
            } else if (line.key.compareToIgnoreCase("GDAL") == 0) {
                gdalPath = line.value;
                line.used = true;
            } else if (line.key.compareToIgnoreCase("NumberOfCores") == 0) {
                // no longer used
                line.used = true;
            } else if (line.key.compareToIgnoreCase("CreateTerrain") == 0) {
                createTerrainPath = line.value;
                line.used = true;
            } else if (line.key.compareToIgnoreCase("LastDirectory") == 0) {
                lastDirectory = line.value;
                line.used = true;
            } else if (line.key.compareToIgnoreCase("LicenseAgreement") == 0) {
                // Only "yes" or "no" changes the flag. Any other value leaves the current value as
                // it is, unlike the keys below where anything but "Yes" means false.
                if (line.value.equalsIgnoreCase("yes")) {
                    licenseAgreement = true;
                } else if (line.value.equalsIgnoreCase("no")) {
                    licenseAgreement = false;
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("Non-DisclosureAgreement") == 0) {
                if (line.value.equalsIgnoreCase("yes")) {
                    nonDisclosureAgreement = true;
                } else if (line.value.equalsIgnoreCase("no")) {
                    nonDisclosureAgreement = false;
                }
                line.used = true;
            } else if (line.key.equalsIgnoreCase("DisplayWarningUpgradeVersion")) {
                displayWarningUpgradeVersion = line.value.equalsIgnoreCase("yes");
                line.used = true;
            } else if (line.key.compareToIgnoreCase("BuildVersion") == 0) {
                // A non-numeric build version throws NumberFormatException out of loadSettings.
                buildVersion = Integer.parseInt(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("OpenLastProject") == 0) {
                if (line.value.equalsIgnoreCase("yes")) {
                    openLastProject = true;
                } else if (line.value.equalsIgnoreCase("no")) {
                    openLastProject = false;
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DisplayWarningChangingMethods") == 0) {
                // Any value other than "Yes", including an empty one, sets the flag to false.
                if (line.value.compareToIgnoreCase("Yes") == 0) {
                    displayWarningChangingMethods = true;
                    line.used = true;
                } else {
                    displayWarningChangingMethods = false;
                    line.used = true;
                }
            } else if (line.key.compareToIgnoreCase("DisplayWarningDeletingElement") == 0) {
                if (line.value.compareToIgnoreCase("Yes") == 0) {
                    displayWarningDeletingElement = true;
                    line.used = true;
                } else {
                    displayWarningDeletingElement = false;
                    line.used = true;
                }
            } else if (line.key.equalsIgnoreCase("FontSize")) {
                try {
                    int size = Integer.parseInt(line.value);
                    // Only sizes from 10 to 14 are applied. A non-numeric value is logged and the
                    // current size is kept.
                    if (size >= 10 && size <= 14) {
                        setFontSize(size);
                    }
                } catch (NumberFormatException e) {
                    logger.warning(e::getMessage);
                }
            } else if (line.key.equalsIgnoreCase("Theme")) {
                // The theme goes through the setter, which does not mark the settings modified.
                setTheme(ThemeMode.fromDisplayString(line.value));
                line.used = true;
            } else if (line.key.compareToIgnoreCase("UseIncrementalPrecipInPlots") == 0) {
                if (line.value.compareToIgnoreCase("Yes") == 0) {
                    useIncrementalPrecipInPlots = true;
                    line.used = true;
                } else {
                    useIncrementalPrecipInPlots = false;
                    line.used = true;
                }
            } else if (line.key.compareToIgnoreCase("AutomaticCalibrationCompute") == 0) {
                if (line.value.compareToIgnoreCase("Yes") == 0) {
                    automaticCalibrationCompute = true;
                    line.used = true;
                } else {
                    automaticCalibrationCompute = false;
                    line.used = true;
                }
            } else if (line.key.compareToIgnoreCase("AutoCloseProgress") == 0) {
                if (line.value.compareToIgnoreCase("Yes") == 0) {
                    autoCloseProgress = true;
                    line.used = true;
                } else {
                    autoCloseProgress = false;
                    line.used = true;
                }
            } else if (line.key.compareToIgnoreCase("KeepSelectedElementInView") == 0) {
                if (line.value.compareToIgnoreCase("Yes") == 0) {
                    keepSelectedElementInView = true;
                    line.used = true;
                } else {
                    keepSelectedElementInView = false;
                    line.used = true;
                }
            } else if (line.key.compareToIgnoreCase("StoreSupplementalResults") == 0) {
                if (line.value.compareToIgnoreCase("Yes") == 0) {
                    storeSupplementalResults = true;
                    line.used = true;
                } else {
                    storeSupplementalResults = false;
                    line.used = true;
                }
            } else if (line.key.compareToIgnoreCase("UseMinimumMemory") == 0) {
                if (line.value.compareToIgnoreCase("Yes") == 0) {
                    useMinimumMemory = true;
                } else {
                    useMinimumMemory = false;
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("CheckResultsExistence") == 0) {
                if (line.value.compareToIgnoreCase("Yes") == 0) {
                    checkResultsExistence = true;
                    line.used = true;
                } else {
                    checkResultsExistence = false;
                    line.used = true;
                }
            } else if (line.key.compareToIgnoreCase("LatitudeLongitudeDisplay") == 0) {
                // An unrecognised value leaves the current display format unchanged.
                if (line.value.compareToIgnoreCase("DegMinSec") == 0) {
                    latitudeLongitudeDisplay = 0;
                } else if (line.value.compareToIgnoreCase("DecimalDegrees") == 0) {
                    latitudeLongitudeDisplay = 1;
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("ArrayBufferLength") == 0) {
                // This key and the digit and precision keys below have no try block. A non-numeric
                // value throws NumberFormatException out of loadSettings, and later entries are
                // not read.
                arrayBufferLength = Integer.parseInt(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("FlowDigits") == 0) {
                // Loaded digit counts are assigned directly, without the 0 to 5 check that the
                // setters apply.
                flowDigits = Integer.parseInt(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("AreaDigits") == 0) {
                areaDigits = Integer.parseInt(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("TemperatureDigits") == 0) {
                temperatureDigits = Integer.parseInt(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DepthDigits") == 0) {
                depthDigits = Integer.parseInt(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("VolumeDigits") == 0) {
                volumeDigits = Integer.parseInt(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("ElevationDigits") == 0) {
                elevationDigits = Integer.parseInt(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("ConcentrationDigits") == 0) {
                concentrationDigits = Integer.parseInt(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("LoadDigits") == 0) {
                loadDigits = Integer.parseInt(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("ExpressionDigits") == 0) {
                expressionDigits = Integer.parseInt(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("ToolTipPrecision") == 0) {
                toolTipPrecision = Integer.parseInt(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DecimalSeparator") == 0) {
                // This goes through the setter, so the global separator is updated and listeners
                // are notified while loading. A value other than Period or Comma is ignored.
                if (line.value.compareToIgnoreCase("Period") == 0) {
                    setDecimalSeparator(2);
                } else if (line.value.compareToIgnoreCase("Comma") == 0) {
                    setDecimalSeparator(1);
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("MapDisplayTooltip") == 0) {
                // On a parse failure the warning is logged, the previous value is kept, and the
                // entry is still marked used.
                try {
                    mapDisplayTooltip = Integer.parseInt(line.value);
                } catch (NumberFormatException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("ComputeTooltip") == 0) {
                try {
                    computeTooltip = Integer.parseInt(line.value);
                } catch (NumberFormatException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DisplayResultsOutsideDesktop") == 0) {
                if (line.value.compareToIgnoreCase("Yes") == 0) {
                    displayResultsOutsideDesktop = true;
                } else {
                    displayResultsOutsideDesktop = false;
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DisplayEditorsOutsideDesktop") == 0) {
                // no longer used
                line.used = true;
            } else if (line.key.compareToIgnoreCase("AlwaysComputeAllComponents") == 0) {
                if (line.value.compareToIgnoreCase("Yes") == 0) {
                    alwaysComputeAllComponents = true;
                } else {
                    alwaysComputeAllComponents = false;
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("ComputeResultsAfterApply") == 0) {
                // no longer used
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DisplayNoteInConsole") == 0) {
                if (line.value.compareToIgnoreCase("Yes") == 0) {
                    displayNoteInConsole = true;
                } else {
                    displayNoteInConsole = false;
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DisplayWarningInConsole") == 0) {
                if (line.value.compareToIgnoreCase("Yes") == 0) {
                    displayWarningInConsole = true;
                } else {
                    displayWarningInConsole = false;
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("WriteNoteToLog") == 0) {
                if (line.value.compareToIgnoreCase("Yes") == 0) {
                    writeNoteToLog = true;
                } else {
                    writeNoteToLog = false;
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("WriteWarningToLog") == 0) {
                if (line.value.compareToIgnoreCase("Yes") == 0) {
                    writeWarningToLog = true;
                } else {
                    writeWarningToLog = false;
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("WriteNoteToConsole") == 0) {
                writeNoteToConsole = line.value.compareToIgnoreCase("Yes") == 0;
                line.used = true;
            } else if (line.key.compareToIgnoreCase("WriteWarningToConsole") == 0) {
                writeWarningToConsole = line.value.compareToIgnoreCase("Yes") == 0;
                line.used = true;
            } else if (line.key.compareToIgnoreCase("WriteErrorToConsole") == 0) {
                writeErrorToConsole = line.value.compareToIgnoreCase("Yes") == 0;
                line.used = true;
            } else if (line.key.compareToIgnoreCase("UseSoundForNote") == 0) {
                // no longer used
                line.used = true;
            } else if (line.key.compareToIgnoreCase("UseSoundForWarning") == 0) {
                if (line.value.compareToIgnoreCase("Yes") == 0) {
                    useSoundForWarning = true;
                } else {
                    useSoundForWarning = false;
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("UseSoundForError") == 0) {
                if (line.value.compareToIgnoreCase("Yes") == 0) {
                    useSoundForError = true;
                } else {
                    useSoundForError = false;
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("TextColorForNote") == 0) {
                // Colors are stored as the packed int from getRGB. new Color(int) takes only the
                // RGB bits, so a loaded color is always opaque.
                textColorForNote = new Color(Integer.parseInt(line.value));
                line.used = true;
            } else if (line.key.compareToIgnoreCase("TextColorForWarning") == 0) {
                textColorForWarning = new Color(Integer.parseInt(line.value));
                line.used = true;
            } else if (line.key.compareToIgnoreCase("TextColorForError") == 0) {
                textColorForError = new Color(Integer.parseInt(line.value));
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DisplayToolbarFile") == 0) {
                if (line.value.compareToIgnoreCase("Yes") == 0) {
                    displayToolbarFile = true;
                } else {
                    displayToolbarFile = false;
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DisplayToolbarElements") == 0) {
                if (line.value.compareToIgnoreCase("Yes") == 0) {
                    displayToolbarElements = true;
                } else {
                    displayToolbarElements = false;
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DisplayToolbarResults") == 0) {
                if (line.value.compareToIgnoreCase("Yes") == 0) {
                    displayToolbarResults = true;
                } else {
                    displayToolbarResults = false;
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DisplayToolbarSpatialResults") == 0) {
                if (line.value.compareToIgnoreCase("Yes") == 0) {
                    displayToolbarSpatialResults = true;
                } else {
                    displayToolbarSpatialResults = false;
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("MapHighlightColor") == 0) {
                mapHighlightColor = new Color(Integer.parseInt(line.value));
                line.used = true;
            } else if (line.key.compareToIgnoreCase("CompPointHighlightColor") == 0) {
                compPointHighlightColor = new Color(Integer.parseInt(line.value));
                line.used = true;
            } else if (line.key.compareToIgnoreCase("MapGridlineColor") == 0) {
                // no longer used
                line.used = true;
            } else if (line.key.compareToIgnoreCase("Country") == 0) {
                // Locale parts are collected during the loop and applied together after it.
                country = line.value;
                line.used = true;
            } else if (line.key.compareToIgnoreCase("Language") == 0) {
                language = line.value;
                line.used = true;
            } else if (line.key.compareToIgnoreCase("Variant") == 0) {
                variant = line.value;
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DefaultUnitSystem") == 0) {
                // Any value other than "Metric" selects English (1).
                if (line.value.compareToIgnoreCase("Metric") == 0) {
                    defaultUnitSystem = 2;
                    line.used = true;
                } else {
                    defaultUnitSystem = 1;
                    line.used = true;
                }
            } else if (line.key.compareToIgnoreCase("DefaultSortOrder") == 0) {
                // An unrecognised value leaves the sort order unchanged.
                if (line.value.compareToIgnoreCase("Hydrologic") == 0) {
                    defaultSortOrder = 0;
                } else if (line.value.compareToIgnoreCase("Alphabetic") == 0) {
                    defaultSortOrder = 1;
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DefaultCanopyMethod") == 0) {
                defaultCanopyMethod = CanopyMethod.fromName(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DefaultSurfaceMethod") == 0) {
                defaultSurfaceMethod = SurfaceMethod.fromString(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DefaultLossMethod") == 0) {
                defaultLossMethod = LossMethod.fromInternalName(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DefaultTransformMethod") == 0) {
                defaultTransformMethod = TransformMethod.fromName(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DefaultBaseflowMethod") == 0) {
                defaultBaseflowMethod = BaseflowMethod.fromDisplayName(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DefaultErosionMethod") == 0) {
                defaultErosionMethod = ErosionMethodType.fromName(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DefaultRouteMethod") == 0) {
                defaultRouteMethod = RouteMethod.fromInternalName(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DefaultGainLossMethod") == 0) {
                defaultGainLossMethod = BasinFlag.fromInternalName(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DefaultSedimentMethod") == 0) {
                // valueOf needs the exact constant name and throws IllegalArgumentException for
                // any other text. The other method keys use name-lookup helpers instead.
                defaultSedimentMethod = SedimentMethod.valueOf(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DefaultPrecipMethod") == 0) {
                defaultPrecipMethod = PrecipMethodType.fromName(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DefaultTemperatureMethod") == 0) {
                defaultTemperatureMethod = AirTemperatureType.fromInternalName(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DefaultEvapotransMethod") == 0) {
                defaultEvapotransMethod = EtType.fromString(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DefaultSnowMethod") == 0) {
                defaultSnowMethod = SnowMethod.fromLabel(line.value);
                line.used = true;
            }
        }
        // finish loading annotation settings
        annotationSettings.loadValues();

        // set locale
        if (language.length() > 0 || country.length() > 0) {
            Locale l = new Locale(language, country, variant);
            setLocale(l);
        } else {
            setLocale(Locale.getDefault());
        }

        // no unsaved changes
        modified = false;
    }

    /**
     * Writes program settings.
     *
     * @param out writer
     */
    public void saveSettings(PrintWriter out) {
        out.println("ProgramSettings:");
        out.println("     Projects Home: " + projectsHome);
        out.println("     Color Ramps: " + colorRamps);
        out.println("     Microsoft MPI: " + microsoftMpi);
        out.println("     TauDEM: " + taudemPath);
        out.println("     GDAL: " + gdalPath);
        out.println("     Create Terrain: " + createTerrainPath);
        out.println("     Last Directory: " + lastDirectory);
        // Writes the larger of the running revision and the stored build version, so the saved
        // value never goes down. For example, running 5 with stored 7 writes 7, and running 9 with
        // stored 7 writes 9. If the revision string is not an integer, parseInt throws before
        // anything else in this method is written.
        if (Integer.parseInt(HmsVersion.getRevisionNumber()) >= buildVersion) {
            out.println("     Build Version: " + HmsVersion.getRevisionNumber());
        } else {
            out.println("     Build Version: " + buildVersion);
        }
        if (openLastProject) {
            out.println("     Open Last Project: Yes");
        } else {
            out.println("     Open Last Project: No");
        }
        if (licenseAgreement) {
            out.println("     License Agreement: Yes");
        } else {
            out.println("     License Agreement: No");
        }
        if (nonDisclosureAgreement) {
            out.println("     Non-Disclosure Agreement: Yes");
        } else {
            out.println("     Non-Disclosure Agreement: No");
        }
        out.println("     Display Warning Upgrade Version: " + (displayWarningUpgradeVersion ? "Yes" : "No"));
        if (displayWarningChangingMethods) {
            out.println("     Display Warning Changing Methods: Yes");
        } else {
            out.println("     Display Warning Changing Methods: No");
        }
        if (displayWarningDeletingElement) {
            out.println("     Display Warning Deleting Element: Yes");
        } else {
            out.println("     Display Warning Deleting Element: No");
        }
        out.println("     Font Size: " + fontSize);
        out.println("     Theme: " + theme.getDisplayString());
        // Write out annotation settings
        annotationSettings.saveValues();
        if (useIncrementalPrecipInPlots) {
            out.println("     Use Incremental Precip In Plots: Yes");
        } else {
            out.println("     Use Incremental Precip In Plots: No");
        }
        if (automaticCalibrationCompute) {
            out.println("     Automatic Calibration Compute: Yes");
        } else {
            out.println("     Automatic Calibration Compute: No");
        }
        if (autoCloseProgress) {
            out.println("     Auto Close Progress: Yes");
        } else {
            out.println("     Auto Close Progress: No");
        }
        if (keepSelectedElementInView) {
            out.println("     Keep Selected Element In View: Yes");
        } else {
            out.println("     Keep Selected Element In View: No");
        }
        if (checkResultsExistence) {
            out.println("     Check Results Existence: Yes");
        } else {
            out.println("     Check Results Existence: No");
        }
        if (useMinimumMemory) {
            out.println("     Use Minimum Memory: Yes");
        } else {
            out.println("     Use Minimum Memory: No");
        }
        out.println("     Array Buffer Length: " + arrayBufferLength);
        // A display value other than 0 or 1 writes no line, so the next load keeps the default.
        if (latitudeLongitudeDisplay == 0) {
            out.println("     Latitude Longitude Display: DegMinSec");
        } else if (latitudeLongitudeDisplay == 1) {
            out.println("     Latitude Longitude Display: DecimalDegrees");
        }
        out.println("     Map Display Tooltip: " + mapDisplayTooltip);
        out.println("     Compute Tooltip: " + computeTooltip);
        if (displayResultsOutsideDesktop) {
            out.println("     Display Results Outside Desktop: Yes");
        } else {
            out.println("     Display Results Outside Desktop: No");
        }
        if (alwaysComputeAllComponents) {
            out.println("     Always Compute All Components: Yes");
        } else {
            out.println("     Always Compute All Components: No");
        }
        out.println("     Flow Digits: " + Integer.toString(flowDigits));
        out.println("     Volume Digits: " + Integer.toString(volumeDigits));
        out.println("     Elevation Digits: " + Integer.toString(elevationDigits));
        out.println("     Area Digits: " + Integer.toString(areaDigits));
        out.println("     Depth Digits: " + Integer.toString(depthDigits));
        out.println("     Temperature Digits: " + Integer.toString(temperatureDigits));
        out.println("     Concentration Digits: " + Integer.toString(concentrationDigits));
        out.println("     Load Digits: " + Integer.toString(loadDigits));
        out.println("     Expression Digits: " + expressionDigits);
        out.println("     ToolTip Precision: " + toolTipPrecision);
        out.println("     Language: " + locale.getLanguage());
        out.println("     Country: " + locale.getCountry());
        out.println("     Variant: " + locale.getVariant());
        // A separator of 0 (never set) writes no line, so the next load leaves it unset.
        if (decimalSeparator == 2) {
            out.println("     Decimal Separator: Period");
        } else if (decimalSeparator == 1) {
            out.println("     Decimal Separator: Comma");
        }
        if (displayNoteInConsole) {
            out.println("     Display Note In Console: Yes");
        } else {
            out.println("     Display Note In Console: No");
        }
        if (displayWarningInConsole) {
            out.println("     Display Warning In Console: Yes");
        } else {
            out.println("     Display Warning In Console: No");
        }
        if (writeNoteToLog) {
            out.println("     Write Note To Log: Yes");
        } else {
            out.println("     Write Note To Log: No");
        }
        if (writeWarningToLog) {
            out.println("     Write Warning To Log: Yes");
        } else {
            out.println("     Write Warning To Log: No");
        }
        out.println("     Write Note To Console: " + (writeNoteToConsole ? "Yes" : "No"));
        out.println("     Write Warning To Console: " + (writeWarningToConsole ? "Yes" : "No"));
        out.println("     Write Error To Console: " + (writeErrorToConsole ? "Yes" : "No"));
        if (useSoundForWarning) {
            out.println("     Use Sound For Warning: Yes");
        } else {
            out.println("     Use Sound For Warning: No");
        }
        if (useSoundForError) {
            out.println("     Use Sound For Error: Yes");
        } else {
            out.println("     Use Sound For Error: No");
        }
        out.println("     Text Color For Note: " + textColorForNote.getRGB());
        out.println("     Text Color For Warning: " + textColorForWarning.getRGB());
        out.println("     Text Color For Error: " + textColorForError.getRGB());
        if (displayToolbarFile) {
            out.println("     Display Toolbar File: Yes");
        } else {
            out.println("     Display Toolbar File: No");
        }
        if (displayToolbarElements) {
            out.println("     Display Toolbar Elements: Yes");
        } else {
            out.println("     Display Toolbar Elements: No");
        }
        if (displayToolbarResults) {
            out.println("     Display Toolbar Results: Yes");
        } else {
            out.println("     Display Toolbar Results: No");
        }
        if (displayToolbarSpatialResults) {
            out.println("     Display Toolbar Spatial Results: Yes");
        } else {
            out.println("     Display Toolbar Spatial Results: No");
        }
        out.println("     Map Highlight Color: " + mapHighlightColor.getRGB());
        out.println("     Comp Point Highlight Color: " + compPointHighlightColor.getRGB());
        if (defaultUnitSystem == 2) {
            out.println("     Default Unit System: Metric");
        } else {
            out.println("     Default Unit System: English");
        }
        if (defaultSortOrder == 0) {
            out.println("     Default Sort Order: Hydrologic");
        } else if (defaultSortOrder == 1) {
            out.println("     Default Sort Order: Alphabetic");
        }
        // Methods are written with toString and read back with fromName, fromDisplayName,
        // fromInternalName or valueOf. Those pairs must stay compatible for the saved file to
        // reload.
        out.println("     Default Canopy Method: " + defaultCanopyMethod.toString());
        out.println("     Default Surface Method: " + defaultSurfaceMethod.toString());
        out.println("     Default Loss Method: " + defaultLossMethod.toString());
        out.println("     Default Transform Method: " + defaultTransformMethod.toString());
        out.println("     Default Baseflow Method: " + defaultBaseflowMethod.toString());
        out.println("     Default Erosion Method: " + defaultErosionMethod.toString());
        out.println("     Default Route Method: " + defaultRouteMethod.toString());
        out.println("     Default Gain Loss Method: " + defaultGainLossMethod.toString());
        out.println("     Default Precip Method: " + defaultPrecipMethod.toString());
        out.println("     Default Temperature Method: " + defaultTemperatureMethod.toString());
        out.println("     Default Evapotrans Method: " + defaultEvapotransMethod.toString());
        out.println("     Default Snow Method: " + defaultSnowMethod.toString());

        // Write end of program preferences section.
        out.print("End:");
        // no unsaved changes
        modified = false;
    }

    /**
     * Gets color name from color.
     *
     * @param c color
     * @return color name
     */
    public static String getColorName(Color c) {
        // Any color not listed, including null-safe equality failures, is named Black. A null
        // argument throws NullPointerException.
        String colorName = Messages.getString("Color_Black");
        if (c.equals(Color.BLUE)) {
            colorName = Messages.getString("Color_Blue");
        } else if (c.equals(Color.CYAN)) {
            colorName = Messages.getString("Color_Cyan");
        } else if (c.equals(Color.DARK_GRAY)) {
            colorName = Messages.getString("Color_DarkGray");
        } else if (c.equals(Color.GRAY)) {
            colorName = Messages.getString("Color_Gray");
        } else if (c.equals(Color.GREEN)) {
            colorName = Messages.getString("Color_Green");
        } else if (c.equals(Color.LIGHT_GRAY)) {
            colorName = Messages.getString("Color_LightGray");
        } else if (c.equals(Color.MAGENTA)) {
            colorName = Messages.getString("Color_Magenta");
        } else if (c.equals(Color.ORANGE)) {
            colorName = Messages.getString("Color_Orange");
        } else if (c.equals(Color.PINK)) {
            colorName = Messages.getString("Color_Pink");
        } else if (c.equals(Color.RED)) {
            colorName = Messages.getString("Color_Red");
        } else if (c.equals(Color.YELLOW)) {
            colorName = Messages.getString("Color_Yellow");
        }
        return colorName;
    }

    /**
     * Gets color from color name.
     *
     * @param s color name
     * @return color
     */
    public static Color getColorFromName(String s) {
        // Names are compared against localized message strings, so a name round-trips only within
        // the same message bundle. Unknown names map to black.
        Color color = Color.BLACK;
        if (s.compareTo(Messages.getString("Color_Blue")) == 0) {
            color = Color.BLUE;
        } else if (s.compareTo(Messages.getString("Color_Cyan")) == 0) {
            color = Color.CYAN;
        } else if (s.compareTo(Messages.getString("Color_DarkGray")) == 0) {
            color = Color.DARK_GRAY;
        } else if (s.compareTo(Messages.getString("Color_Gray")) == 0) {
            color = Color.GRAY;
        } else if (s.compareTo(Messages.getString("Color_Green")) == 0) {
            color = Color.GREEN;
        } else if (s.compareTo(Messages.getString("Color_LightGray")) == 0) {
            color = Color.LIGHT_GRAY;
        } else if (s.compareTo(Messages.getString("Color_Magenta")) == 0) {
            color = Color.MAGENTA;
        } else if (s.compareTo(Messages.getString("Color_Orange")) == 0) {
            color = Color.ORANGE;
        } else if (s.compareTo(Messages.getString("Color_Pink")) == 0) {
            color = Color.PINK;
        } else if (s.compareTo(Messages.getString("Color_Red")) == 0) {
            color = Color.RED;
        } else if (s.compareTo(Messages.getString("Color_Yellow")) == 0) {
            color = Color.YELLOW;
        }
        return color;
    }

    private void notifyLocaleChanged(Locale locale) {
        // Listeners are copied under the lock and called outside it. A listener can then add or
        // remove listeners during its callback without a concurrent modification, and callbacks do
        // not hold the lock.
        List<DisplayListener> listenerList;
        synchronized (listeners) {
            // Avoid concurrent modification exceptions
            listenerList = new ArrayList<>(listeners);
        }
        for (DisplayListener listener : listenerList) {
            listener.onLocaleChanged(locale);
        }
    }

    private void notifyDecimalSeparatorChanged(int selected) {
        List<DisplayListener> listenerList;
        synchronized (listeners) {
            // Avoid concurrent modification exceptions
            listenerList = new ArrayList<>(listeners);
        }
        for (DisplayListener listener : listenerList) {
            listener.onIndexChanged(selected);
        }
    }

    private void notifyArrayBufferLengthChanged(int limit) {
        List<DisplayListener> listenerList;
        synchronized (listeners) {
            // Avoid concurrent modification exceptions
            listenerList = new ArrayList<>(listeners);
        }
        for (DisplayListener listener : listenerList) {
            listener.onLimitChanged(limit);
        }
    }

    private void notifyDisplayChanged() {
        List<DisplayListener> listenerList;
        synchronized (listeners) {
            // Avoid concurrent modification exceptions
            listenerList = new ArrayList<>(listeners);
        }
        for (DisplayListener listener : listenerList) {
            listener.onRefresh();
        }
    }

    private void notifyStoreSupplementalChanged(boolean enabled) {
        List<DisplayListener> listenerList;
        synchronized (listeners) {
            // Avoid concurrent modification exceptions
            listenerList = new ArrayList<>(listeners);
        }
        for (DisplayListener listener : listenerList) {
            listener.onEnabledChanged(enabled);
        }
    }

    private void notifyFontSizeChanged(int size) {
        List<DisplayListener> listenerList;
        synchronized (listeners) {
            // Avoid concurrent modification exceptions
            listenerList = new ArrayList<>(listeners);
        }
        for (DisplayListener listener : listenerList) {
            listener.onSizeChanged(size);
        }
    }

    private void notifyToolbarFileChanged(boolean isDisplayed) {
        List<DisplayListener> listenerList;
        synchronized (listeners) {
            // Avoid concurrent modification exceptions
            listenerList = new ArrayList<>(listeners);
        }
        for (DisplayListener listener : listenerList) {
            listener.onFileToolbarDisplayChanged(isDisplayed);
        }
    }

    private void notifyToolbarElementsChanged(boolean isDisplayed) {
        List<DisplayListener> listenerList;
        synchronized (listeners) {
            // Avoid concurrent modification exceptions
            listenerList = new ArrayList<>(listeners);
        }
        for (DisplayListener listener : listenerList) {
            listener.onElementsToolbarDisplayChanged(isDisplayed);
        }
    }

    private void notifyToolbarResultsChanged(boolean isDisplayed) {
        List<DisplayListener> listenerList;
        synchronized (listeners) {
            // Avoid concurrent modification exceptions
            listenerList = new ArrayList<>(listeners);
        }
        for (DisplayListener listener : listenerList) {
            listener.onResultsToolbarDisplayChanged(isDisplayed);
        }
    }

    private void notifyToolbarSpatialResultsChanged(boolean isDisplayed) {
        List<DisplayListener> listenerList;
        synchronized (listeners) {
            // Avoid concurrent modification exceptions
            listenerList = new ArrayList<>(listeners);
        }
        for (DisplayListener listener : listenerList) {
            listener.onSpatialResultsToolbarDisplayChanged(isDisplayed);
        }
    }

    private void notifyToolbarMapChanged(boolean isDisplayed) {
        List<DisplayListener> listenerList;
        synchronized (listeners) {
            // Avoid concurrent modification exceptions
            listenerList = new ArrayList<>(listeners);
        }
        for (DisplayListener listener : listenerList) {
            listener.onMapToolbarDisplayChanged(isDisplayed);
        }
    }

    private void notifyMapDisplayTooltipChanged(int mapTooltip) {
        List<DisplayListener> listenerList;
        synchronized (listeners) {
            // Avoid concurrent modification exceptions
            listenerList = new ArrayList<>(listeners);
        }
        for (DisplayListener listener : listenerList) {
            listener.onCountChanged(mapTooltip);
        }
    }

    private void notifyAutomaticCalibrationComputeChanged(boolean compute) {
        List<DisplayListener> listenerList;
        synchronized (listeners) {
            // Avoid concurrent modification exceptions
            listenerList = new ArrayList<>(listeners);
        }
        for (DisplayListener listener : listenerList) {
            listener.onActiveChanged(compute);
        }
    }

    private void notifyMapHighlightColorChanged(Color color) {
        List<DisplayListener> listenerList;
        synchronized (listeners) {
            // Avoid concurrent modification exceptions
            listenerList = new ArrayList<>(listeners);
        }
        for (DisplayListener listener : listenerList) {
            listener.onForegroundChanged(color);
        }
    }

    private void notifyCompPointHighlightColorChanged(Color color) {
        List<DisplayListener> listenerList;
        synchronized (listeners) {
            // Avoid concurrent modification exceptions
            listenerList = new ArrayList<>(listeners);
        }
        for (DisplayListener listener : listenerList) {
            listener.onBackgroundChanged(color);
        }
    }

    // Other names the callers use for the settings above.

    public int getUnitSystem() {
        return getDefaultUnitSystem();
    }

    public int getOutputUnitSystem() {
        return getDefaultUnitSystem();
    }

    public int getFlowPrecision() {
        return getFlowDigits();
    }

    public int getAreaPrecision() {
        return getAreaDigits();
    }

    public int getTemperaturePrecision() {
        return getTemperatureDigits();
    }

    public int getConcentrationPrecision() {
        return getConcentrationDigits();
    }

    public int getSedimentPrecision() {
        return getLoadDigits();
    }

    public int getDepthPrecision() {
        return getDepthDigits();
    }

    public int getVolumePrecision() {
        return getVolumeDigits();
    }

    public int getElevationPrecision() {
        return getElevationDigits();
    }

    public int getStagePrecision() {
        return getElevationDigits();
    }

    public int getDecimalSeparatorMode() {
        return getDecimalSeparator();
    }

    public int getDecimalStyle() {
        return getDecimalSeparator();
    }

    public int fontSize() {
        return getFontSize();
    }

    public String lastDirectory() {
        return getLastDirectory();
    }

    public String getOpenDirectory() {
        return getLastDirectory();
    }

    public String getDirectory() {
        return getLastDirectory();
    }

    public String getDefaultDirectory() {
        return getLastDirectoryOrDefault();
    }

    public String defaultProjectDirectory() {
        return getProjectsHome();
    }

    public String getDefaultProjectLocation() {
        return getProjectsHome();
    }

    public Color getErrorColor() {
        return getTextColorForError();
    }

    public Color errorColor() {
        return getTextColorForError();
    }

    public Color getWarningColor() {
        return getTextColorForWarning();
    }

    public Color warningColor() {
        return getTextColorForWarning();
    }

    public Color noteColor() {
        return getTextColorForNote();
    }

    public Color getMessageColor() {
        return getTextColorForNote();
    }

    public Color getSelectionColor() {
        return getMapHighlightColor();
    }

    /** The map highlight of checked (computation point) elements. */
    public Color getCheckedColor() {
        return getCompPointHighlightColor();
    }

    public boolean isIncrementalPrecip() {
        return isUseIncrementalPrecipInPlots();
    }

    public boolean isAutoCloseEnabled() {
        return isAutoCloseProgress();
    }

    public boolean isCacheEnabled() {
        return !isUseMinimumMemory();
    }

    public boolean isBeepEnabled() {
        return isUseSoundForWarning();
    }

    public boolean showNotes() {
        return isDisplayNoteInConsole();
    }

    public boolean showWarnings() {
        return isDisplayWarningInConsole();
    }

    public boolean isConfirmChanges() {
        return isDisplayWarningChangingMethods();
    }

    public boolean isConfirmDelete() {
        return isDisplayWarningDeletingElement();
    }

    public boolean isConfirmDeletes() {
        return isDisplayWarningDeletingElement();
    }

    public boolean isConfirmDeleteEnabled() {
        return isDisplayWarningDeletingElement();
    }

    public boolean isDeleteConfirmationEnabled() {
        return isDisplayWarningDeletingElement();
    }

    public boolean confirmDeletes() {
        return isDisplayWarningDeletingElement();
    }

    /** Whether a method change is confirmed first, as the infiltration limit tabs ask it. */
    public boolean requiresConfirmation() {
        return isDisplayWarningChangingMethods();
    }

    public boolean isStandaloneWindows() {
        return isDisplayResultsOutsideDesktop();
    }

    public boolean requiresRecompute() {
        return isAlwaysComputeAllComponents();
    }

    public ThemeMode getThemeMode() {
        return getTheme();
    }

    public MapAnnotationSettings getMapAnnotationSettings() {
        return getAnnotationSettings();
    }

    /** The decimals the forecast's initial reach outflow tab shows flows with: the flow digits. */
    public int getDisplayPrecision() { return getFlowDigits(); }

    /**
     * Significant digits that the results of expressions are rounded to.
     */
    public int getSignificantDigits() {
        return getExpressionDigits();
    }

    public int getComputeUnitSystem() {
        return getDefaultUnitSystem();
    }

    public ProjectSettings getUnitSettings() {
        return toProjectSettings();
    }

    public ProjectSettings getSettings() {
        return toProjectSettings();
    }

    public int getUnitSystemCode() { return getDefaultUnitSystem(); }

    public int getVersion() { return getBuildVersion(); }

    public ProjectSettings getProjectSettings() { return toProjectSettings(); }

    public void setDirectory(String directory) { setLastDirectory(directory); }

    public void setPreferredDirectory(String directory) { setLastDirectory(directory); }

    public void setWorkingDir(String directory) { setLastDirectory(directory); }

    /** The decimal separator mode that values typed by the user are parsed with. */
    public int getParseFlags() { return getDecimalSeparatorMode(); }

    public boolean isComputeOption() { return isAlwaysComputeAllComponents(); }

    public void setComputeOption(boolean always) { setAlwaysComputeAllComponents(always); }

    /** Runs without a display (from a script or the command line) are batch runs. */
    public boolean isBatchMode() { return GraphicsEnvironment.isHeadless(); }

    // Project data looked up through the registry's instance: they are read from the project's stores.

    /** The grid data set of the name and type, or null. */
    public hms.model.data.grid.TimeStamp getTypedElement(String name, hms.model.data.grid.DataType type) {
        return hms.model.data.ProjectDataRegistry.getGridData().getGridInfo(name, type);
    }

    /** The grid of the name and type, or null. */
    public hms.model.data.grid.CropGrid getElementFor(String name, hms.model.data.grid.DataType type) {
        return hms.model.data.ProjectDataRegistry.getGridData().findGrid(name, type);
    }

    /** The paired data tables of the type. */
    public List<hms.model.data.DataObserver> listElements(hms.model.data.PairedDataType type) {
        List<hms.model.data.DataObserver> tables = new ArrayList<>();
        for (hms.model.data.PairedData data : hms.model.data.ProjectDataRegistry.getPairedDataContainer().listElements(type)) {
            if (data instanceof hms.model.data.DataObserver table) {
                tables.add(table);
            }
        }
        return tables;
    }
}
