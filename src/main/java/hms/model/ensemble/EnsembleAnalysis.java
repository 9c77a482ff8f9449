/*
 * Groups existing computes (simulation runs, forecast alternatives or uncertainty analyses,
 * depending on the run-type label) and computes them one after another as a single ensemble.
 * Member names are resolved to compute objects through the project manager for that type, and the
 * ensemble's time window follows them: the time step is the least common multiple of the member
 * steps, and the window runs from the earliest start to the latest end. Manager adapters and
 * basin-proxy links keep the member list and basin watchers in step when members are renamed,
 * removed or reopened. compute validates the setup, gives analysis points their series, runs each
 * member on model objects built for it, and then has the points save their results. load and save
 * read and write a keyed text .ens file whose lines readEntries consumes in file order.
 */
package hms.model.ensemble;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsModelData;
import hms.HmsVersion;
import hms.Messages;
import hms.ParameterValue;
import hms.cache.DataFiles;
import hms.cache.DataSet;
import hms.cache.ElementStateStore;
import hms.model.ComputeLink;
import hms.model.Project;
import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.blend.Forecast;
import hms.model.blend.ForecastManager;
import hms.model.blend.ForecastObserver;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesFilter;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloListener;
import hms.model.montecarlo.MonteCarloStore;
import hms.model.project.AnalysisRunner;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeListener;
import hms.model.project.Project2;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;
import hms.model.project.OutputControlMode;
import hms.model.project.ProjectModels;
import hms.model.project.RatioType;
import hms.model.project.RunLink;
import hms.model.project.RunManager;
import hms.model.project.RunProject;
import hms.model.project.SaveStateRatioSettings;
import hms.model.project.SaveTiming;
import hms.model.project.SimulationVariant;
import hms.model.project.TimeWindow;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.results.TimeSeriesSpec;
import hms.util.EventBus;
import hms.util.FileUtil;
import hms.util.IntervalParser;
import hms.util.ParsedLine;
import hms.task.GarbageCollectTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.python.google.common.collect.ImmutableList;

public class EnsembleAnalysis extends ComputeBase implements Comparable
{
    /**     
     **********************************************************************************************
     * 
     * Class to manage a set of computes that will be treated as a single compute
     * 
     **********************************************************************************************     
     */  

    private static final Logger logger = Logger.getLogger(EnsembleAnalysis.class.getName());
    private String name;
    private String description;
    /**
     * One of the three localized labels below, or "" for a new ensemble. It decides which manager
     * resolves member names and which adapter initManagers creates. Any other value leaves the
     * member list empty after a rebuild.
     */
    private String  runType;
    /**
     * Set by resolveInterval at the start of each compute. It is separate from the time window's
     * step, which updateInterval derives as a least common multiple.
     */
    private int interval;
    private final TimeWindow timeWindow;
    /**
     * Reported by isValid; both constructors start it as false.
     */
    private boolean valid;
    private String logFileName;
    private AnalysisRunner progressMonitor;
    private String version;
    /**
     * save writes the .ens file only while this is true. markUnsaved sets it to false.
     */
    private boolean saveNeeded;
    private String dssFileName;
    /**
     * DSS F part of the output records. It starts as "EA", and compute sets it to "EA:" followed
     * by the ensemble name. setTimeStep and notifyMembers delete every record with this part.
     */
    private String dssPart;
    private final List<AnalysisPoint> analysisPoints;
    /**
     * Created lazily by getDataFiles under cacheLock; compute clears and flushes it.
     */
    private DataFiles dataFiles;
    private final ReentrantLock cacheLock;
    /**
     * Stored form of the membership, written to and read from the .ens file. rebuildMembers turns
     * these names into the resolved objects in members.
     */
    private List <String> memberNames;
    /**
     * Resolved member computes in name order; getMembers hands out snapshots taken under
     * membersLock.
     */
    private final List <ComputeBase> members;
    private final ReentrantLock membersLock;
    private String basinName;
    private String metName;
    /**
     * Guards basinName and metName, which are taken from the first member.
     */
    private final ReentrantLock basinLock;
    /**
     * Set to the running EnsembleRun while compute is active so that notifyError messages go to
     * that run instead of the global processor.
     */
    private Project2 errorListener;
    private OutputControlMode timeSeriesOutput;
    private final String runTypeLabel = Messages.get("EnsembleAnalysis_RunType");
    private final String forecastTypeLabel = Messages.get("EnsembleAnalysis_ForecastType");
    private final String uncertaintyTypeLabel = Messages.get("EnsembleAnalysis_UncertaintyType");

    /**
     * After initManagers at most one of these three links is non-null, matching the run type.
     */
    private RunLink runLink;
    private ForecastObserver forecastLink;
    private MonteCarloListener monteCarloLink;

    /**
     * Distinct basin proxies used by the members. refreshBasins compares a freshly built set with
     * this one to decide whether the links and watchers need rebuilding.
     */
    private final Set <BasinModel3> basinProxies;
    private final List <BasinAdapter> basinLinks;

    final List<BasinWatcherImpl> basinWatchers;

    
    /**
     * Builds an empty ensemble with no members and no manager adapter; setRunType creates the
     * adapter once a type is chosen.
     */
    public EnsembleAnalysis(final String tt)
    {
        super();
        
        this.name = tt;
        
        this.runType = "";        
        this.memberNames = new ArrayList<>();
        this.members = new ArrayList<>();
        this.membersLock = new ReentrantLock();

        this.description = "";
        this.interval = 0;
        // Points the DSS file at the ensemble name with a .dss extension in the project directory,
        // creating an empty DSS file when none exists.
        this.resolveDssFileName(this.name);
        // logFileName is still null here, which ensureLogFile turns into "" before it builds a
        // default log name from the ensemble name.
        this.ensureLogFile();
        
        TimeZone zone;
        Project proj;        
        
        proj = ProjectDataRegistry.getProject();
        
        zone = proj.projectTimeZone(); 

        // The time window uses the project's time zone. Start, end and step are filled in later
        // from the members.
        this.timeWindow = new TimeWindow(zone);
        
        this.timeSeriesOutput = OutputControlMode.SELECTED;
        
        this.valid = false;
        this.dataFiles = null;
        this.cacheLock = new ReentrantLock();
        this.dssPart = "EA";
        // Stores the log name a second time; ensureLogFile has already assigned the same value to
        // the field.
        this.logFileName = this.ensureLogFile();
        
        this.saveNeeded = true;
        this.analysisPoints = new ArrayList<>();
        this.basinLock = new ReentrantLock();
        
        this.basinName = "";
        this.metName = "";

        basinProxies = new HashSet<>();
        basinLinks = new ArrayList<>();
        basinWatchers = new ArrayList<>();
    }

    /**
     * Copies another ensemble under a new name. getMemberNames returns the source's list object,
     * so both ensembles hold the same name list, while members is a new list holding the same
     * compute objects.
     */
    public EnsembleAnalysis(final EnsembleAnalysis es, final String tt)
    {
        super(es);

        this.name = tt;
        this.runType = es.getRunType();

        this.memberNames = es.getMemberNames();
        this.members = new ArrayList<>(es.members);
        this.membersLock = new ReentrantLock();
        this.description = es.getDescription();
        this.interval = es.getInterval();
        this.resolveDssFileName(this.name);
        this.ensureLogFile();

        this.timeWindow = new TimeWindow(es.getTimeWindow());
        
        this.timeSeriesOutput = es.getTimeSeriesOutput();
        
        this.valid = false;
        this.dataFiles = null;
        this.cacheLock = new ReentrantLock();
        this.dssPart = es.getDssPart();
        this.logFileName = this.ensureLogFile();
        
        this.saveNeeded = true;
        // Each copied point is bound to this ensemble rather than to the source.
        this.analysisPoints = this.copyPoints(es.getAnalysisPoints());
        this.basinLock = new ReentrantLock();
        
        // Basin and meteorology names are taken from the first member; an ensemble without members
        // keeps them empty.
        if (!this.members.isEmpty())
        {
            this.basinName = this.members.get(0).getBasinName();
            this.metName = this.members.get(0).getMetName();
        }
        else
        {
            this.basinName = "";
            this.metName = "";
        }

        // Must run after runType has been copied, because the run type decides which adapter is
        // created.
        this.initManagers();
        this.basinProxies = new HashSet<>();
        this.basinLinks = new ArrayList<>();
        this.basinWatchers = new ArrayList<>();
        // Called last, after the proxy, link and watcher collections exist, because it fills all
        // three from the copied members.
        this.refreshBasins();
    }
    
    
    /**
     * Detaches any existing manager adapter before creating the one that matches the current run
     * type. This way a type change never leaves two managers reporting to this ensemble. The
     * Optional calls skip links that are still null on the first call.
     */
    private void initManagers()
    {
        Project proj;
        
        proj = ProjectDataRegistry.getProject();
        
        Optional.ofNullable(this.runLink).ifPresent(RunLink::detach);
        Optional.ofNullable(this.forecastLink).ifPresent(ComputeLink::detach);
        Optional.ofNullable(this.monteCarloLink).ifPresent(ComputeLink::detach);
        this.runLink = null;
        this.forecastLink = null;
        this.monteCarloLink = null;
        
        if (this.runType.equals(this.runTypeLabel))
            this.runLink = new RunAdapter(this, proj.getRunManager());
        else if (this.runType.equals(this.forecastTypeLabel))
            this.forecastLink = new ForecastAdapter(this, proj.getForecastManager());
        else if (this.runType.equals(this.uncertaintyTypeLabel))
            this.monteCarloLink = new MonteCarloAdapter(this, proj.getMonteCarloManager());
    }


    /**
     * Rebuilds the basin links and watchers only when the set of distinct member basin proxies has
     * changed. For example, three members on basins A, A and B give a set of two proxies, and so
     * two links. Watchers are added only for proxies that are already open. Each such model is
     * acquired and then released in a finally block, so a failing watcher cannot leave the proxy
     * held.
     */
    private void refreshBasins()
    {
    	final Set<BasinModel3> set;
    	
        set = this.getMembers().stream().map((mm) -> ProjectDataRegistry.getProject().getBasinProxy(mm.getBasinName())).collect(Collectors.toSet());

        if (!set.equals(this.basinProxies))
        {
            // Old watchers and links are dropped before the new set is installed, so a basin that
            // left the ensemble stops reporting to it.
            this.basinWatchers.forEach(BasinWatcherImpl::detach);
            this.basinWatchers.clear();
            this.basinLinks.forEach(BasinAdapter::unregister);
            this.basinLinks.clear();
            this.basinProxies.clear();
            this.basinProxies.addAll(set);
            this.basinProxies.forEach((bb) -> {
                this.basinLinks.add(new BasinLinkImpl(this, bb, bb));
                if (bb.isOpen())
                {
                    BasinModel2 model;

                    model = bb.acquireModel();
                    
                    try
                    {
                        this.addBasinWatcher(model);
                    }
                    finally
                    {
                        bb.release();
                    }
                }
            });
        }
    }

                        
    private void addBasinWatcher(final BasinModel2 model)
    {
        this.basinWatchers.add(new BasinWatcherImpl(this, model));
    }

    /**
     * Registers every series type of the named point with the data export, each under the
     * ensemble's single interval name from getIntervalLookup. A name with no matching point is
     * ignored.
     */
    final void notifyPointChanged(final String name)
    {
    	final AnalysisPoint analysisPoint;

        analysisPoint = this.findPoint(name);
        
        if (analysisPoint == null)
            return;

        analysisPoint.getSeries().forEach((bs) -> this.getDataExport().addSeries(name, new TimeSeriesSpec(bs, this.getIntervalLookup().lookupIntervalName(name, bs))));
    }


    /**
     * Called by the manager adapters when a member compute is removed. Only the first matching
     * member is handled, and the loop must break right away, because rebuildMembers clears
     * this.members while the loop is still iterating it. A NullPointerException is logged at
     * warning level rather than passed back to the manager that sent the notification.
     */
    private void removeMember(final ComputeBase cb)
    {
        try
        {
            for(final ComputeBase cb2: this.members)
            {
                if (cb2.equals(cb))
                {
                    this.memberNames.remove(cb.getName());
                    this.rebuildMembers(this.memberNames);
                    break;
                }
            }
        }
        catch (NullPointerException np)
        {
            logger.log(Level.WARNING, np, np::getMessage);
        }
    }

    
    @Override
    public String getName()
    {
        return this.name;
    }

    
    /**
     * Returns the live list, not a copy. Edits made through it skip rebuildMembers and the
     * listener notifications.
     */
    public List <String> getMemberNames()
    {
        return this.memberNames;
    }

    
    /**
     * Does nothing when the new names equal the current ones. Otherwise it keeps the caller's list
     * itself, resolves the members and notifies listeners. Notifying listeners also deletes the
     * DSS records under the current F part.
     */
    public void setMemberNames(final List<String> vs)
    {
        List<String> members;
        
        members = this.getMemberNames();

        if (!members.equals(vs))
        {
            this.memberNames = vs;
            this.rebuildMembers(this.memberNames);
            this.notifyMembers(this.memberNames);
        }
    }

    
    /**
     * Hands out an immutable snapshot taken under membersLock, so callers can iterate it while
     * rebuildMembers replaces the contents of members.
     */
    public List<ComputeBase> getMembers()
    {
    	final List<ComputeBase> list;
    
        this.membersLock.lock();
        
        try
        {
            list = ImmutableList.copyOf( this.members );
        }
        finally
        {
            this.membersLock.unlock();
        }
        
        return list;
    }

    
    /**
     * Compares the given names, in order, with the names of the current members. A list with the
     * same names in a different order therefore still counts as a change. Each name is looked up
     * in the manager for the current run type and added as that manager returns it; a run type
     * matching none of the labels leaves members empty. The time step, start, end and basin links
     * are then derived again from the new members, which is why those calls come after the list is
     * filled.
     */
    private void rebuildMembers(final List<String> members)
    {
    	final List<String> names;
    	
        names = this.getMembers().stream().map(ComputeSpecification::getName).toList();
        
        // Nothing to do when the member list is unchanged
        if (names.equals(members))
            return;

        this.members.clear();

        Project proj;

        proj = ProjectDataRegistry.getProject();

        if (this.getRunType().equals(this.runTypeLabel))
        {
        	final RunManager rm;

            rm = proj.getRunManager();

            for( final String memberName : members )
            {
                this.members.add(rm.findRun(memberName));
            }
        }
        else if (this.getRunType().equals(this.forecastTypeLabel))
        {
        	final ForecastManager rm;

            rm = proj.getForecastManager();

            for( final String memberName : members )
            {
                this.members.add(rm.findAlternative(memberName));
            }
        }
        else if (this.getRunType().equals(this.uncertaintyTypeLabel))
        {
        	final MonteCarloStore rm;

            rm = proj.getMonteCarloManager();

            for( final String memberName : members )
            {
                this.members.add(rm.findComponent(memberName));
            }
        }

        this.updateInterval();
        this.updateStartTime();
        this.updateEndTime();
        this. refreshBasins();
    }

    
    /**
     * Takes the least common multiple of the member time steps so that every member's step divides
     * the ensemble step. With no members, the current step is kept.
     */
    private void updateInterval()
    {
        final List<Integer> intervalList;
        
        intervalList = new ArrayList<>();

        for (final ComputeBase member : this.members)
            intervalList.add(member.getTimeWindow().getTimeStep());

        if (!intervalList.isEmpty())
            this.setTimeStep(this.computeInterval(intervalList));
    }
    
    
    /**
     * Finds the earliest member start time. setLastModified, despite its name, stores that value
     * as the time window's start. With no members, the window start is left unchanged.
     */
    private void updateStartTime()
    {
        final List<HecTime> startList;

        startList = new ArrayList<>();

        for (final ComputeBase member : this.members)
            startList.add(member.getTimeWindow().getStartTime());

        if (!startList.isEmpty())
        {
        	HecTime minimum = startList.get(0);

            for (final HecTime t : startList)
            {
                if (t.lessThan(minimum))
                    minimum = t;
            }

            this.setLastModified(minimum);
        }
    }
    
    
    /**
     * Finds the latest member end time and stores it through assignLastExecution, which sets the
     * time window's end. With no members, the end is left unchanged.
     */
    private void updateEndTime()
    {
        final List<HecTime> endList;

        endList = new ArrayList<>();

        for (final ComputeBase member : this.members)
            endList.add(member.getTimeWindow().getEndTime());

        if (!endList.isEmpty())
        {
            HecTime maximum = endList.get(0);

            for (final HecTime t : endList)
            {
                if (t.greaterThan(maximum))
                    maximum = t;
            }

            this.assignLastExecution(maximum);
        }
    }
    
    
    /**
     * Folds lcm over the list starting from its first entry. For steps 10, 15 and 60:
     * lcm(10,10)=10, then lcm(10,15)=30, then lcm(30,60)=60. The caller guarantees a non-empty
     * list.
     */
    private int computeInterval(final List<Integer> intervalList)
    {
        int interval;

        interval = intervalList.get(0);

        for (final int i: intervalList)
            interval = this.lcm(interval, i);
        
        return interval;
    }
    
    
    
    // least common multiple, used to determine ensemble compute interval
    private int lcm(final int a, final int b)
    {
        // Divides before multiplying, which keeps the intermediate value small; for 15 and 60 this
        // gives 15*(60/15)=60. Time steps are expected to be positive, because two zero steps make
        // gcd return 0 and the division throw ArithmeticException.
        return a * (b / (this.gcd(a, b)));
    }
    
    
    /**
     * Euclid's algorithm by recursion. gcd(15,60) calls gcd(60%15=0,15), which returns 15 because
     * its first argument is 0.
     */
    private int gcd(final int a, final int b)
    {
        if (a == 0) 
            return b;
        
        return this.gcd(b % a, a);
    }
 

    /**
     * Looks the point up with the project name comparator; when none matches, creates one bound to
     * this ensemble and adds it, which notifies listeners.
     */
    public AnalysisPoint getOrCreatePoint(final String name)
    {
        AnalysisPoint result;
        
        result = this.findPoint(name);
        
        if (result == null)
        {
            result = new AnalysisPoint(name, this);
            this.addPoint(result);
        }
        
        return result;
    }


    /**
     * The contains check uses AnalysisPoint equality, so adding an equal point again neither
     * duplicates it nor fires a second notification.
     */
    private void addPoint(final AnalysisPoint point)
    {
        final List<AnalysisPoint> list;
        
        list = this.getAnalysisPoints();
        
        if (!list.contains(point))
        {
            list.add(point);
            this.notifyPointAdded(point);
        }
    }

    
    public List<AnalysisPoint> getAnalysisPoints()
    {
        return this.analysisPoints;
    }
    
    
    /**
     * Linear scan that returns the first point whose name the project name comparator treats as
     * equal, or null when none matches.
     */
    public AnalysisPoint findPoint(final String name)
    {
        for (final AnalysisPoint point: this.getAnalysisPoints())
        {
            if (DataUtil.getNameComparator().compare(point.getName(), name) == 0)
                return point;
        }
        
        return null;
    }
    
    
    /**
     * Makes a new point for each source point, bound to this ensemble. compute uses this so that
     * each member run works on its own points instead of the ensemble's.
     */
    private List<AnalysisPoint> copyPoints(final List<AnalysisPoint> source)
    {
    	final List<AnalysisPoint> target;
    	
        target = new ArrayList<>();
        
        for (final AnalysisPoint point: source)
            target.add(new AnalysisPoint(point, this));
        
        return target;
    }

    /**
     * The .ens, log and data-file paths are collected before the name changes, because all three
     * are derived from the current name; the files that exist are then deleted. A deletion failure
     * is printed and the rename goes on. The log name is reset to "" so that ensureLogFile builds
     * a fresh one from the new name. A DSS file name is then built for the new name, and listeners
     * receive both the old and the new name.
     */
    public synchronized void rename(final String newName)
    {
        // readEntries calls rename with the name stored in the file, and this check makes that
        // call a no-op when the stored name matches.
        if (DataUtil.getNameComparator().equals(this.name, newName))
            return;

        final List<String> names;
        
        names = new ArrayList<>(3);

        names.add(this.getEnsFilePath());
        names.add(DataUtil.getDataDirectory() + File.separator + this.getLogFileName());
        // getDataFiles creates the data-files object if it does not exist yet, so the path can
        // always be taken here.
        names.add(DataUtil.getDataDirectory() + File.separator + this.getDataFiles().getFileName());
        
        Path path;
        
        for (final String name: names)
        {
            if (name == null)
                continue;
            
            path = Paths.get(name);
            
            if (Files.isRegularFile(path))
            {
                try 
                {
                    Files.deleteIfExists(path);
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
        }
        
        final String oldname = this.name;
        
        this.name = newName;
        this.setLogFileName("");
        this.ensureLogFile();
        
        this.resolveDssFileName(this.name);
        
        this.notifyNamePairChanged(oldname, this.name);
    }


    /**
     * Builds the DSS path from the given name with a .dss extension in the project directory, and
     * returns it after storing it in dssFileName. If a NullPointerException occurs, for example
     * when no project is registered, the path falls back to the project's own DSS file when a
     * project exists, and otherwise stays "". Opening and closing a data manager creates an empty
     * DSS file when none exists.
     */
    private String resolveDssFileName(final String oldName)
    {
        try
        {
            this.dssFileName = "";
            
            final String name;
            
            name = FileUtil.withExtension(oldName, ".dss");
            this.dssFileName = FileUtil.joinPath(ProjectDataRegistry.getProject().projectDirectory(), name);
        }
        catch (NullPointerException np)
        {
            logger.log(Level.SEVERE, np, np::getMessage);
            
            if (ProjectDataRegistry.getProject() != null)
                this.dssFileName = ProjectDataRegistry.getProject().projectDSSFileName();
        }
        

        if (!HecDSSFileAccess.doesDSSFileExist(this.dssFileName))
        {
            new HecDataManager(this.dssFileName).close();
        }
        
        return this.dssFileName;
    }
    
    
    @Override
    public ComputeType getType()
    {
        return ComputeType.ENSEMBLE_ANALYSIS;
    }
    
    
    @Override
    public String getBasinName()
    {
        // Reads under basinLock so that a caller never sees a basin name while another thread is
        // writing it.
        this.basinLock.lock();
        
        try
        {
            return this.basinName;
        }
        finally
        {
            this.basinLock.unlock();
        }
    }
    
    
    @Override
    public void setBasin(final String basinName)
    {
        this.basinLock.lock();
        
        try
        {
            this.basinName = basinName;
        }
        finally
        {
            this.basinLock.unlock();
        }
    }
    
    
    @Override
    public String getMeteorologyName()
    {
        this.basinLock.lock();
        
        try
        {
            return this.metName;
        }
        finally
        {
            this.basinLock.unlock();
        }
    }
     
        
    public void setMetName(final String metName)        
    {
        this.basinLock.lock();
        
        try
        {
            this.metName = metName;
        }
        finally
        {
            this.basinLock.unlock();
        }
    }
    
    
    /**
     * Returns the DSS F part used for the output records
     */
    @Override
    public String getRecordPathname()
    {
        return this.dssPart;
    }


    /**
     * Sets the DSS F part used for the output records
     */
    public void setDssPart(final String part)
    {
        this.dssPart = part;
    }


    /**
     * Returns the DSS F part used for the output records
     */
    public String getDssPart()
    {
        return this.dssPart;
    }

    
    /**
     * Returns the DSS file name
     */
    @Override
    public String getDssFileName()
    {
        return this.dssFileName;            
    }
    

    /**
     * Sets the DSS file name; falls back to the default file when its directory is not accessible
     */
    @Override
    public void setDssFileName(String vs)
    {
        if (this.dssFileName != null && this.dssFileName.equalsIgnoreCase(vs))
            return;

        final String path = FileUtil.getParentDirectory(vs);
        
        File f = new File( path );
        if ( !f.canRead() || !f.canWrite() )
            vs = this.resolveDssFileName( this.name );
        
        this.dssFileName = vs;

        if (!HecDSSFileAccess.doesDSSFileExist(this.dssFileName))
        {
            new HecDataManager(this.dssFileName).close();
        }

        // Existing results belong to the previous file, so the last execution is cleared before
        // listeners learn of the new file.
        this.clearLastExecution();

        this.notifyFileChanged(this.dssFileName);
    }
    
    
    /**
     * Ensembles have no save-state parameters of their own. This null, and the null, false and 0
     * answers of the overrides that follow, are what the ensemble reports in place of member-level
     * settings.
     */
    @Override
    public SaveStateRatioSettings getParameters()
    {
        return null;
    }

    
    @Override
    public TimeWindow getTimeSettings()
    {
        return this.timeWindow;
    }

    
    @Override
    public RatioType getControlSettings()
    {
        return null;
    }

    
    @Override
    public ParameterValue getGridSettings()
    {
        return null;
    }

    
    @Override
    public boolean isComplete()
    {
        return false;
    }

    
    @Override
    public boolean isSaveSpatialResults()
    {
        return false;
    }
    
    
    @Override
    public boolean isDisabled()
    {
        return false;
    }
    
    
    @Override
    public String getComputeName()
    {
        return null;
    }
    
    
    @Override
    public String getModelName()
    {
        return null;
    }
    
    
    @Override
    public String getOutputName()
    {
        return null;
    }
    
    
    @Override
    public boolean isRunnable()
    {
        return false;
    }
    
    
    public HecTime getLastTime()
    {
        return null;
    }
    
    
    @Override
    public SaveTiming getSaveTiming()
    {
        return null;
    }
    
    
    @Override
    public String getDataVariantName()
    {
        return null;
    }
    
    
    /**
     * Describes the ensemble as a run configuration with an empty data variant name, the
     * ensemble's DSS F part and its last execution time.
     */
    @Override
    public SimulationVariant toRunConfig()
    {
        final SimulationVariant desc = new SimulationVariant();
        
        desc.setDataVariantName("");
        desc.setOutputFPart(this.getRecordPathname());
        desc.setExecutionTime(this.getLastExecution());
        
        return desc;
    }
    
    
    /**
     * Creates the data-files object on first use while holding both the object monitor and
     * cacheLock; later calls return the same instance.
     */
    public synchronized DataFiles getDataFiles()
    {
        this.cacheLock.lock();
        
        try
        {
            if (this.dataFiles == null)
                this.dataFiles = new DataFiles( this );

            return this.dataFiles;
        }
        finally
        {
            this.cacheLock.unlock();
        }
    }
    
    
    @Override
    public boolean isValid()
    {
        return this.valid;
    }
    
    
    
    @Override
    public DataSet createSpatialResults(hms.model.project.Project2 project)
    {
        return null;
    }
    
    
    @Override
    public DataSet getOrCreateSpatialResults(hms.model.project.Project2 project)
    {
        return null;
    }
    
    
    @Override
    public DataSet getSpatialResults()
    {
        return null;
    }

    
    @Override
    public int getSpatialWriteInterval()
    {
        return 0;
    }
    
    
    @Override
    public OutputControlMode getOutputType()
    {
        return this.timeSeriesOutput;
    }

    public OutputControlMode getTimeSeriesOutput()
    {
        return this.timeSeriesOutput;
    }
    
    
    /**
     * Does nothing when the mode is unchanged. Otherwise the data export's selection is switched
     * to the new mode before listeners are told.
     */
    public void setTimeSeriesOutput(final OutputControlMode mode)
    {
        if (this.timeSeriesOutput.equals(mode))
            return;
        
        this.timeSeriesOutput = mode;
        this.getDataExport().setSelection( this.timeSeriesOutput );
        
        this.notifyOutputChanged( this.timeSeriesOutput );
    }
    
    
    /**
     * Skips the write when the time already equals the window's start time.
     */
    private synchronized void setLastModified(final HecTime timestamp)
    {
        if (this.getStartTime().equalTo(timestamp))
            return;

        this.timeWindow.setStartTime(timestamp);
    }
            
            
    public synchronized HecTime getStartTime()
    {
        return this.timeWindow.getStartTime();
    }
    
    
    /**
     * Skips the write when the time already equals the window's end time.
     */
    private synchronized void assignLastExecution(final HecTime timestamp)
    {
        if (this.getEndTime().equalTo(timestamp))
            return;

        this.timeWindow.setEndTime(timestamp);
    }
            
            
    public synchronized HecTime getEndTime()
    {
        return this.timeWindow.getEndTime();
    }
    
    
    private synchronized int getTimeStepValue()
    {
        return this.timeWindow.getTimeStep();
    }
    
    
    /**
     * Every member is computed on the analysis time step, so each element's series carries it.
     */
    public IntervalLookup getIntervalLookup()
    {
        return (elementName, type) -> IntervalParser.intervalToName(this.getTimeStepValue());
    }
    
    
    /**
     * Changing from a positive step deletes every DSS record under the ensemble's F part, because
     * those results were computed at the old step. Going from 0 to 60 deletes nothing, while going
     * from 60 to 30 clears the records before the new step is set.
     */
    private synchronized void setTimeStep(final int minutes)
    {
        final int currentInterval;
        
        currentInterval = this.getTimeStepValue();

        if (currentInterval == minutes)
            return;
        
        if (currentInterval > 0)
            this.clearDssData();
        
        this.timeWindow.setTimeStep(minutes);
    }
    

    public int compareByName(final EnsembleAnalysis ea2)
    {
    	final String name;
    	final String otherName;

        name = this.getName();
        otherName = ea2.getName();

        return DataUtil.getNameComparator().compare(name, otherName);
    }
    
    
    private void clearDssData()
    {
        this.deleteCatalog(this.dssPart);
    }
    

    /**
     * Builds a pathname with "*" in the A through E parts and the given F part, catalogs the
     * matching records in the ensemble's DSS file and deletes them. Both DSS handles are closed
     * afterwards.
     */
    private void deleteCatalog( final String FPart )
    {
        final HecDataManager dssManager;
        
        dssManager = new HecDataManager( this.getDssFileName() );
        
        final DSSPathname pp;
        
        pp = new DSSPathname();
        pp.setAPart("*");
        pp.setBPart("*");
        pp.setCPart("*");
        pp.setDPart("*");
        pp.setEPart("*");
        pp.setFPart(FPart);

        final String [] paths;
        
        paths = dssManager.getCatalog(false, pp.toString());

        final HecDSSUtilities store;
        
        store = new HecDSSUtilities();
        
        store.setDSSFileName(dssManager.DSSFileName());
        store.delete(new java.util.Vector(List.of(paths)));
        store.done();
        
        dssManager.done();
    }    
    
    
    /**
     * The .ens file is named after the ensemble and lives in the ensemble directory, so renaming
     * changes this path.
     */
    public String getEnsFilePath()
    {
        final String ensFileName;
        
        ensFileName = FileUtil.withExtension(getName(), ".ens");
        
        return FileUtil.joinPath(DataUtil.getEnsembleDir(), ensFileName);
    }
    
    
    private void setErrorListener(final EnsembleRun er)
    {
        this.errorListener = er;
    }
    
    
    /**
     * During compute the error listener is the active ensemble run, so messages stay with that
     * run; at other times they go to the global error processor.
     */
    protected void notifyError(final int code, final Object[] args, final ErrorLevel level, final ErrorDestination  type)
    {
    	if (this.errorListener != null)
            this.errorListener.report(code, args, level, type);
        else
            ErrorProcessor.notifyError(code, args, level, type);
    }

    public String getLogFileName()
    {
        return this.logFileName;
    }

    /**
     * A name equal to the current one under the project name comparator is ignored.
     */
    private void setLogFileName(final String filename)
    {
        if (this.logFileName != null && filename != null && DataUtil.getNameComparator().equals(this.logFileName, filename))
            return;
        
        this.logFileName = filename;
    }


    /**
     * Builds a default log name from the ensemble name with a .log extension when none is set.
     * When the ensemble name is also empty it returns "" without touching the disk. The file is
     * created in the data directory if it is missing. Error 15600 reports a failed creation, and
     * 15601 a file that cannot be both read and written. The resolved name is stored and returned
     * even when either error was reported.
     */
    @Override
    public String ensureLogFile()
    {
        if (this.logFileName == null)
            this.logFileName = "";

        String tLogFilename;
        String name;
        String absoluteLogFileName;
        File logFile;
        
        name = this.getName();
        tLogFilename = this.getLogFileName();
        
        if (tLogFilename.length() == 0)
        {
            if (name.length() == 0)
                return tLogFilename;
            
            tLogFilename = FileUtil.withExtension(name, ".log");
        }
        
        absoluteLogFileName = FileUtil.joinPath(DataUtil.getDataDirectory(), tLogFilename);
        logFile = new File(absoluteLogFileName);
        
        if (!logFile.exists())
        {
            try
            {
                logFile.createNewFile();        
            }
            catch (IOException e)
            {
                this.notifyError(15600, new Object[]{tLogFilename}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                logger.log(Level.SEVERE, e, e::getMessage);
            }
        }
        
        if (!logFile.canWrite() || !logFile.canRead())
            this.notifyError(15601, new Object[]{tLogFilename}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        
        this.logFileName = tLogFilename;
        
        return tLogFilename;
    }

    
    /**
     * FileWriter opens the log file for overwriting, so every compute starts a fresh log. Returns
     * null when the file cannot be opened; compute passes that null on and skips closing it.
     */
    private PrintWriter openWriter() 
    {
    	final String logFileName;
        final String absoluteLogFileName;
        final File logFile;
        PrintWriter logWriter;

        logWriter = null;
        logFileName = this.ensureLogFile();
        absoluteLogFileName = FileUtil.joinPath(DataUtil.getDataDirectory(), logFileName);
        logFile = new File(absoluteLogFileName);
        
        try
        {
            logWriter = new PrintWriter(new FileWriter(logFile));
        }
        catch (IOException e)
        {
            logger.log(Level.SEVERE, e, e::getMessage);
        }
        
        return logWriter;
    }
    
    
    /**
     * Returns null when the ensemble has no log file name, and otherwise the lines read from the
     * log in the data directory.
     */
    public List<String> readLogLines()
    {
        List<String> logLines;
        
        logLines = null;
        
        if (this.getLogFileName().length() > 0)
            logLines = FileUtil.readLines(DataUtil.getDataDirectory(), this.getLogFileName());

        return logLines;
    }
    
    
    public synchronized String getDescription()
    {
        return this.description;
    }
    
    
    /**
     * Does nothing when the text is equal under the name comparator; otherwise listeners are told
     * through notifyNameChanged.
     */
    public synchronized void setDescription(final String str)
    {
        if (DataUtil.getNameComparator().equals(this.description, str))
            return;
        
        this.description = str;
        this.notifyNameChanged(this.description);
    }
    
    
    public String getRunType()
    {
        return this.runType;
    }
    
    
    /**
     * Replaces the manager adapter but does not resolve the members again. When loading, the
     * stored members are resolved later, at the EndEnsembleAnalysis line, by which point the type
     * has already been read.
     */
    public void setRunType(final String type)
    {
        if (!type.equals(this.runType))
        {
            this.runType = type;
            this.initManagers();
            this.notifyName(type);
        }
    }
    
    
    public int getInterval()
    {
        return this.interval;
    }
    
    
    // Uses the project default interval when there are no members or their intervals differ
    private void resolveInterval()
    {
        int interval;
        boolean useDefaultInterval;
        final List<Integer> intervals;

        intervals = new ArrayList<>();
        interval = 1;
        useDefaultInterval = true;

        if (!this.members.isEmpty())
        {
            for (final ComputeBase mm: this.members)
            {
                final BasinModel3 bm;
                final BasinModel2 basinModel;

                bm = ProjectDataRegistry.getProject().getBasinProxy(mm.getBasinName());

                try
                {
                    basinModel = bm.acquireModel();

                    intervals.add(mm.getTimeWindow().getInterval());
                }
                finally
                {
                    bm.release();
                }
            }

            useDefaultInterval = (intervals.stream().distinct().count() > 1);
        }
        
        if ( useDefaultInterval )
        {
            interval = ProjectDataRegistry.getSettings().getDefaultInterval();
        }
        else
        {
            interval = intervals.get( 0 );
        }

        this.interval = interval;
    }
    
    
    /**
     * Listeners hear of the change only when updateLastModified(null) returns true. Only listeners
     * that are ensemble listeners are notified.
     */
    private void notifyFileChanged(final String fileName)
    {
        if (this.updateLastModified(null))
        {
            for (final ComputeListener listener: this.getListeners())
            {
                if (listener instanceof EnsembleListener)
                {
                    try
                    {
                        final EnsembleListener ensembleListener = (EnsembleListener)listener;
                        ensembleListener.onDirectoryChanged(fileName);
                    }
                    catch (ClassCastException cce)
                    {
                        logger.log(Level.SEVERE, cce, cce::getMessage);
                    }
                }
            }
        }
    }
    
    
    private void notifyOutputChanged(final OutputControlMode mode)
    {
        if (this.updateLastModified(null))
        {
            for (final EnsembleListener listener: this.getSubscribers())
                listener.onSpecificationChanged(mode);
        }
    }
    
    
    /**
     * Filters the general compute listeners down to the ensemble listeners, in listener order.
     */
    private List<EnsembleListener> getSubscribers()
    {
    	final List<EnsembleListener> rvts;
        
        rvts = new ArrayList<>();
        
        for (final ComputeListener listener: this.getListeners())
        {
            if (listener instanceof EnsembleListener)
                rvts.add((EnsembleListener)listener);
        }
        
        return rvts;
    }
    
    
    /**
     * The F part is read before listeners are told. Afterwards every DSS record under that part is
     * deleted, because it holds results from the previous member set.
     */
    private void notifyMembers(final List<String> vs)
    {
        if (this.updateLastModified(null))
        {
            final String catalog = this.getDssPart();
            
            this.getListeners().stream().filter(EnsembleListener.class::isInstance).map(EnsembleListener.class::cast).forEach((ls) -> ls.onFilesChanged(vs));

            this.deleteCatalog(catalog);
        }
    }
    
    
    /**
     * Passes the new run type to every ensemble listener, with no check on updateLastModified.
     */
    private void notifyName(final String str)
    {
        this.getListeners().stream().filter(EnsembleListener.class::isInstance).map(EnsembleListener.class::cast).forEach((ls) -> ls.onNameChanged3(str));
    }
    
    
    private void notifyPointAdded(final AnalysisPoint ap)
    {
        if (this.updateLastModified(null))
            this.getListeners().stream().filter(EnsembleListener.class::isInstance).map(EnsembleListener.class::cast).forEach((ls) -> ls.onComputeChanged(ap));
    }
    
    
    /**
     * Turns off saving so that save skips writing the file, and asks for the project save message
     * to be shown.
     */
    private void markUnsaved()
    {
        this.saveNeeded = false;
        
        ErrorProcessor.issueProjectSaveMessage();
    }
    

    private boolean isSaveNeeded()
    {
        return this.saveNeeded;
    }
    
    
    private void setVersion(final String version)
    {
        this.version = version;
    }
    
    
    private String getVersion()
    {
        return this.version;
    }
    
    
    /**
     * Writes only while saving is still enabled; load disables it when the .ens file is read-only.
     */
    protected synchronized void save() throws IOException
    {
        if (!this.isSaveNeeded()) 
            return;
        
        this.writeFile(this.getEnsFilePath());
    }
    
    
    /**
     * Stamps the current program version first, so the file records the version that wrote it. A
     * missing file is created, and a failure there is reported as 100070 and rethrown. An
     * unwritable file is reported as 100071 and fails with the 15602 message. Write failures are
     * reported as 100072 and rethrown; the writer is closed in every case.
     */
    private synchronized void writeFile(final String filepath) throws IOException
    {
        this.setVersion(HmsVersion.getVersion(3));

        if (!Files.exists(Path.of( filepath ) ) )
        {
            try
            {
                Files.createFile(Path.of( filepath ) );
            }
            catch (IOException e)
            {
                ErrorProcessor.notifyError( 100070, new Object[] {filepath}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
                throw e;
            }
        }

        final File f;

        f = new File( filepath );
        if (!f.canWrite() )
        {
            ErrorProcessor.notifyError( 100071, new Object[] {filepath}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            throw new IOException( ErrorProcessor.getMessage(15602, new Object[] {filepath} ) );
        }

        try (final PrintWriter ee = new PrintWriter(new FileWriter( f ) ) )
        {
            this.printTimes(ee);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            ErrorProcessor.notifyError( 100072, new Object[] {filepath}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            throw e;
        }  
    }
    
    
    /**
     * readEntries matches these labels with their spaces removed. For example, "Ensemble Member
     * Type" is read back as EnsembleMemberType, so a label changed here must be changed there too.
     * The member type is written before the member names, so that on loading the type is set
     * before the names are resolved. The DSS path is stored relative to the project directory.
     */
    @Override
    public void printTimes(final PrintWriter ee)
    {
        ee.println("Ensemble Analysis: " + this.getName() );
        ee.println("     Description: " + this.getDescription() );
        ee.println("     Version: " + this.getVersion() );

        if (this.getLogFileName().length() > 0)
            ee.println("     Log File: " + this.getLogFileName() );

        if ( this.dssFileName.length() > 0 )
            ee.println("     DSS File: " + FileUtil.relativePath( DataUtil.getProjectDirectory(), this.dssFileName ) );

        super.printTimes(ee);
        ee.println();

        ee.println("     Ensemble Member Type: " + this.getRunType() );

        for (final ComputeBase member : this.getMembers())
            ee.println("          Ensemble Member: " + member.getName() );

        ee.println();
        ee.println("     Time-Series Output: " + this.getTimeSeriesOutput().toString() );
        this.getDataExport().writeResults(ee);
        
        for (final AnalysisPoint point: this.getAnalysisPoints())
            point.printTimes(ee);

        ee.println();
        ee.println("End Ensemble Analysis: " + this.getName() );
    }
    
    
    /**
     * A missing .ens file is not an error: the ensemble just keeps its defaults. An unreadable
     * file fails with 100073. A read-only file turns saving off and fails with 100071. The first
     * parsed line must have the key EnsembleAnalysis, and an empty file or a different first key
     * fails with 100074.
     */
    public void load(final String oldProjectPath) throws IOException
    {
        final String filepath;
        
        filepath = this.getEnsFilePath();
        
        final File f;
        
        f = new File(filepath);
        
        if (!f.exists())
            return;
        
        if (!f.canRead())
        {
            ErrorProcessor.notifyError(100073, new Object[]{filepath}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IOException(ErrorProcessor.getMessage(100072, new Object[]{filepath}));
        }
        
        if (!f.canWrite())
        {
            this.markUnsaved();
            ErrorProcessor.notifyError(100071, new Object[]{filepath}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IOException(ErrorProcessor.getMessage(100071, new Object[]{filepath}));
        }
        
        final FileReader ee;
        
        try
        {
            ee = new FileReader(f);
        }
        catch (FileNotFoundException fnfe)
        {
            fnfe.printStackTrace();
            throw fnfe;
        }
        
        final List<ParsedLine> lines;
        
        lines = new ArrayList<>(25);
        
        try
        {
            if (FileUtil.readParsedLines(new BufferedReader(ee), lines, false, false) == 0)
            {
                ErrorProcessor.notifyError(100074, new Object[]{filepath}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                throw new IOException(ErrorProcessor.getMessage(100074, new Object[]{filepath}));
            }
            
            final ParsedLine firstline;
            firstline = lines.get(0);

            if (firstline == null || (firstline.key.compareToIgnoreCase("EnsembleAnalysis") != 0))
            {
                ErrorProcessor.notifyError(100074, new Object[]{filepath}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                throw new IOException(ErrorProcessor.getMessage(100074, new Object[]{filepath}));
            }
            
            firstline.used = true;
            this.readEntries(lines, oldProjectPath);
        }
        catch (IOException | RuntimeException e)
        {
            try
            {
                ee.close();
            }
            catch (IOException ce)
            {
                e.addSuppressed(ce);
            }
            throw e;
        }
        
        try
        {
            ee.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            ErrorProcessor.notifyError(100075, new Object[]{filepath}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw e;
        }
        
        if (!f.canWrite())
            this.markUnsaved();
    }
    
    
    /**
     * Time properties are read first and their lines consumed, so the loop below skips them. Lines
     * between AnalysisPoint and EndAnalysisPoint are collected, together with the closing line,
     * and handed to a new point. The date and time stamp lines are marked as used without being
     * applied. EndEnsembleAnalysis or End stops the loop. Any line still unused afterwards is
     * reported as note 100076.
     */
    private void readEntries(final List<ParsedLine> lines, final String oldProjectPath)
    {
        this.setEnabled( false );
        this.readTimeProperties( lines );

        final List<String> members = new ArrayList<>();
        final List<ParsedLine> subLines = new ArrayList<>();

        boolean ignore = false;
        
        AnalysisPoint point = null;
        
        for (final ParsedLine line: lines)
        {
            if (line.used || line.key == null || line.key.length() < 1) 
                continue;
            
            if (line.key.equalsIgnoreCase("EnsembleAnalysis"))
            {
                this.rename(line.value);
                line.used = true;
            }
            else if (line.key.equalsIgnoreCase("Description"))
            {
                this.setDescription( line.value );
                line.used = true;
            }
            else if (line.key.equalsIgnoreCase("Version"))
            {
                this.setVersion(line.value);
                line.used = true;
            }
            else if (line.key.equalsIgnoreCase("LogFile"))
            {
                this.setLogFileName(line.value);
                line.used = true;
            }
            else if (line.key.equalsIgnoreCase("DssFile"))
            {
            	// Stays "" when no project is registered, so the comparison below then only
            	// matches a stored "".
            	String projectDSSFileName = "";
                try
                {
                    projectDSSFileName = ProjectDataRegistry.getProject().projectDSSFileName();
                }
                catch (NullPointerException np)
                {
                    logger.log(Level.SEVERE, np, np::getMessage);
                }
                
                final String dssFileName;
                
                dssFileName = FileUtil.normalizePath(projectDSSFileName);
                
                // A stored path equal, ignoring case, to the project's normalized DSS file selects
                // the project file. Any other path is taken as relative and joined to the current
                // project directory after its separators are normalized against the old project
                // path, so a moved project keeps its relative DSS location.
                if (dssFileName.toLowerCase().compareTo(line.value.toLowerCase()) == 0)
                {
                    this.setDssFileName(projectDSSFileName);
                }
                else
                {
                    String openDirectory = "";
                    
                    try
                    {
                        openDirectory = ProjectDataRegistry.getProject().projectDirectory();
                    }
                    catch (NullPointerException np)
                    {
                        logger.log(Level.SEVERE, np, np::getMessage);
                    }
                    
                    this.setDssFileName( FileUtil.joinPath(openDirectory, FileUtil.normalizeSeparators(line.value, oldProjectPath)) );
                }
                        
                line.used = true;
            }
            else if (line.key.equalsIgnoreCase("EnsembleMemberType"))
            {
                this.setRunType(line.value);
                line.used = true;
            }
            else if (line.key.equalsIgnoreCase("EnsembleMember"))
            {
                members.add( line.value );
                line.used = true;
            }
            else if (line.key.equalsIgnoreCase("Time-SeriesOutput"))
            {
                this.setTimeSeriesOutput(OutputControlMode.fromInternalName(line.value));
                line.used = true;
            }
            else if (line.key.equalsIgnoreCase("LastModifiedDate"))
            {
                line.used = true;
            }
            else if (line.key.equalsIgnoreCase("LastModifiedTime"))
            {
                line.used = true;
            }
            else if (line.key.equalsIgnoreCase("LastComputeDate"))
            {
                line.used = true;
            }
            else if (line.key.equalsIgnoreCase("LastComputeTime"))
            {
                line.used = true;
            }
            else if (line.key.equalsIgnoreCase("EndEnsembleAnalysis"))
            {
                // Member names are resolved only once the whole block has been read, so the member
                // type line is in effect by then. Basin and meteorology names then come from the
                // first resolved member.
                this.memberNames = members;
                this.rebuildMembers(members);
                line.used = true;
                
                if (!members.isEmpty())
                {
                	final ComputeBase member;

                    member = this.members.get(0);
                    this.setBasin(member.getBasinName());
                    this.setMetName(member.getMetName());
                }
                
                break;
            }
            else if (line.key.equalsIgnoreCase("End"))
            {
                line.used = true;
                break;
            }            
            else if (line.key.equalsIgnoreCase("AnalysisPoint"))
            {
                // Starts a new point and begins collecting the lines that follow it. A point line
                // with no EndAnalysisPoint after it is never added.
                point = new AnalysisPoint(line.value, this);
                subLines.clear();
                ignore = true;
                line.used = true;
            }            
            else if (line.key.equalsIgnoreCase("EndAnalysisPoint"))
            {
                if (point != null)
                {
                    subLines.add(line);
                    
                    point.readEntries(subLines);
                    this.addPoint(point);
                }

                subLines.clear();
                ignore = false;
                line.used = true;
            }
            else
            {
                if (ignore)
                    subLines.add(line);
            }
        }
        
        this.applyProperties(lines);

        for (final ParsedLine line: lines)
        {
            if (!line.used)
                ErrorProcessor.notifyError(100076, new Object[]{line.key, line.value}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        }
       
        if (this.logFileName == null || this.logFileName.length() < 1)
            this.ensureLogFile();

        this.setEnabled(true);
        
        // Runs only after setEnabled(true), once every stored property has been applied.
        this.validateDssFile(this.getDssFileName());
        
        final File ff;
        final String outFilePath;
        outFilePath = DataFiles.resolvePath(this.getName(), true);
        
        ff = new File(outFilePath);
        
        // A missing output data file means the stored results are gone, so the ensemble is no
        // longer marked as computed.
        if (!ff.exists())
            this.clearLastExecution();
    }

    
    /**
     * Returns -1 at once when validation finds errors, before any log is opened. Otherwise it
     * returns 0, or -1 only when saving the .ens file fails; a member failure does not change the
     * returned status.
     */
    public int compute()
    {
        int status = 0;

        if (this.countErrors() > 0)
            return -1;
        
        final Project proj;
        
        proj = ProjectDataRegistry.getProject();
        
        final EnsembleRun rr;
        
        rr = new EnsembleRun(proj, this, true);
        
        // From here until the end of compute, notifyError sends messages to this run rather than
        // to the global error processor.
        this.setErrorListener(rr);
        
        rr.refreshReferences();
        
        final HmsModelData modelData;
        
        modelData = rr.getMessages();

        final PrintWriter logWriter;
        
        logWriter = this.openWriter();
        modelData.setWriter(logWriter);

        final HecTime currentTime;
        
        currentTime = new HecTime(0);
        currentTime.setCurrent();
        
        this.notifyError(100077, new Object[]{this.getName(), DataUtil.formatTime( currentTime, true)}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        
        
        // Get interval for each compute, see if they are the same
        this.resolveInterval();
        
        final List<AnalysisPoint> points;
        
        // Points must receive their series types before they are initialized below.
        this.loadBasinData();
        
        final List<ComputeBase> members;
        
        members = this.members;
        
        final int count;
        
        count = members.size();
        
        points = this.analysisPoints;
        
        for (final AnalysisPoint point: points)
        {
            // Each point is told the member count before it is initialized.
            point.setMemberCount( count );
            point.initialize();
        }
        
        // Clears the cached results so that values from an earlier compute cannot mix with this
        // one.
        this.getDataFiles().clearCache();
        
        this.updateStartTime();
        this.updateEndTime();
        
        
        final AnalysisRunner monitor;
        
        monitor = this.getProgressMonitor();
        // The second progress level counts members; the first level is reset to 1 for each member
        // and later reused for the points.
        monitor.setComputation(null);
        monitor.setSecondTotal(count);
        
        boolean ensembleComplete = true;
        
        this.notifyStart(rr);
        
        final HecTime t2;
        
        // Captured before any member runs; on success this time is stored as the last execution.
        t2 = new HecTime( 10 );
        t2.setCurrent();
        
        final List<ComputeBase> memberList;
        
        // Iterates a snapshot, so a membership change made during the compute does not disturb
        // this loop.
        memberList = this.getMembers();
        
        
        ComputeBase member;
        
        for (int j = 0; j < memberList.size(); j++) 
        {
            member = memberList.get(j);
            
            monitor.setFirstTotal(1);
            
            monitor.setStartTime(member.getTimeWindow().getStartTime());
            monitor.setCurrentTime(member.getTimeWindow().getStartTime());
            monitor.setEndTime(member.getTimeWindow().getEndTime());
            
            rr.refreshReferences();
            
            // Members are numbered from 1 in messages and run indexes; with three members the
            // second one is "#2".
            final int i = j+1;
            
            final MemberRun run;
            
            run = new MemberRun(proj, this, true);
            
            run.setSettings(member);
            run.setIndex(i);
            
            final BasinModel3 basinProxy;
            
            basinProxy = ProjectDataRegistry.getProject().getBasinProxy(member.getBasinName());
            final BasinModel2 basinModel2;
            
            basinModel2 = basinProxy.acquireModel();
            
            final MetProxy metProxy;
            
            metProxy = ProjectDataRegistry.getProject().getMetProxy( member.getMetName());
            
            final MetModel metModel;
            
            metModel = metProxy.getModel();
            
            // The member run receives new basin and meteorology model objects built from the
            // project's models, together with a model tree around them that is detached after the
            // member finishes.
            final BasinModel2 basinModelCopy;
            
            basinModelCopy = new BasinModel2( basinModel2 );
            
            final MetModel metModelCopy;
            
            metModelCopy = new MetModel( metModel );
            
            final ProjectModels treeRoot;
            treeRoot = ProjectModels.create(basinModelCopy, metModelCopy);
            
            run.setBasin( basinModelCopy );
            run.setMeteorology( metModelCopy );
            // The member computes every element of its basin, as a simulation run does.
            run.setBasinElements( basinModelCopy.getElements() );
            
            // Sets the same F part, "EA:" followed by the ensemble name, on every pass; setDssPart
            // sends no notification.
            this.setDssPart("EA:" + this.name);
                        
            String alternativeName;
            ComputeBase alternative;
            
            alternativeName = member.getName();
            alternative = null;
            
            // Builds an alternative of the member's own kind from the member. The cast matches
            // because rebuildMembers resolved the member through the manager for this same run
            // type. If the run type matches none of the labels, the alternative stays null and the
            // run receives a null specification.
            if (this.runType.equals(this.runTypeLabel))
                alternative = new RunProject((RunProject)member);
            else if (this.runType.equals(this.forecastTypeLabel))
                alternative = new Forecast((Forecast)member, alternativeName);
            else if (this.runType.equals(this.uncertaintyTypeLabel))
                alternative = new MonteCarloAnalysis((MonteCarloAnalysis)member, alternativeName);
            
            if (alternative != null)
            {
                alternative.setDataExport(member.getDataExport());
                alternative.setDssFileName(member.getDssFileName());
            }

            
            run.setSpecification((ComputeSpecification)alternative);


            run.setTimeWindow( member.getTimeWindow().getStartTime(), member.getTimeWindow().getEndTime() );
            // Each member run gets its own copies of the analysis points rather than the
            // ensemble's.
            run.setTasks( this.copyPoints(this.analysisPoints) );
            
            boolean memberComplete;
            
            currentTime.setCurrent();
            this.notifyError(100078, new Object[]{"#" + i, member.getName(), this.getName(), DataUtil.formatTime( currentTime, true)}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

            
            // The status reads "<label> i of n... [name]", where n is the current member count,
            // for example "... 2 of 5... [RunB]".
            this.setComputeStatus(i, alternativeName);
            monitor.incrementFirstCount();
            
            // Reads the member run's success flag; the outcome decides both the message and
            // whether the loop goes on.
            memberComplete = run.isSuccessful();            
            
            run.flushMessages();
            monitor.setComplete(memberComplete);
            
            rr.refreshReferences();
            
            currentTime.setCurrent();

            if ( memberComplete )
            {
                this.notifyError(100079, new Object[]{"#" + i, member.getName(), this.getName(), DataUtil.formatTime( currentTime, true)}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                monitor.incrementSecondCount();
                // On success the progress start time moves to the member's end time.
                monitor.setStartTime(member.getTimeWindow().getEndTime());
            }
            else
            {
                this.notifyError(100080, new Object[]{"#" + i, member.getName(), rr.getErrorMessage(), DataUtil.formatTime( currentTime, true)}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
            
            final boolean stop;
            
            // The member is disposed, and the returned flag ends the loop on the first failure;
            // ensembleComplete reflects only the last member handled.
            stop = this.finishMember(member, memberComplete);
            ensembleComplete = !stop;
            
            // Proxies and the model tree are released for each member before the loop stops or
            // moves on.
            basinProxy.release();
            metProxy.release();
            
            run.release();
            
            treeRoot.detach();

            if (stop)
                break;
        }
        
        // Only when every member succeeded do the points save and clear their results, the last
        // execution get the start time, and the data files get flushed. Otherwise the last
        // execution and the cache are both cleared.
        if (ensembleComplete)
        {
            monitor.setStatus( Messages.get( "EA_Analyzing_Finished_Computes_L" ) );
            this.setStatus( Messages.get( "EA_Analyzing_ProcessResults_L" ) );

            monitor.setFirstTotal( points.size() );
            
            for (final AnalysisPoint point: points)
            {
                point.saveResults();
                point.clearResults();
                            
                monitor.incrementFirstCount();
            }
            
            this.setLastExecution( t2 );
            
            this.getDataFiles().flush();
            
            monitor.setSecondComplete(true);
            
            this.setStatus( Messages.get( "EA_AnalyzingDone_L" ) );
        }
        else
        {
            this.clearLastExecution();
            this.getDataFiles().clearCache();
            monitor.setSecondComplete(false);
            
            this.setStatus( Messages.get( "EA_AnalyzingFail_L" ) );
        }

        // Every point is finished, whether or not the ensemble succeeded.
        for (final AnalysisPoint point: points)
            point.finish();
        
        // This DSS file lies in the data directory and is named after the ensemble. It is closed
        // and then deleted; if it does not exist, the resulting NoSuchFileException is only logged
        // as a warning.
        final String dssName;
        final String dssFilePath;
        final stringContainer dss;

        dss = new stringContainer();
        
        dssName = FileUtil.withExtension(this.getName(), ".dss");
        dssFilePath = FileUtil.joinPath(DataUtil.getDataDirectory(), dssName);
        
        HecDSSFileAccess.cleanDSSFileName(dssFilePath, dss);
        new HecDataManager(dss.toString()).closeDSSFile();
                
        try
        {
            java.nio.file.Files.delete(Path.of(dssFilePath));
        }
        catch (IOException e)
        {
            logger.log(Level.WARNING, e, e::getMessage);
        }
        
        try
        {
            this.save();
        }
        catch (IOException ie)
        {
            status = -1;
        }
        
        rr.refreshReferences();
        
        currentTime.setCurrent();
        this.notifyError(100080, new Object[]{this.getName(), DataUtil.formatTime( currentTime, true)}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        
        // The writer is detached from the run's messages before it is closed, so later messages
        // cannot go to a closed stream.
        modelData.setWriter((PrintWriter)null);
        
        if (logWriter != null)
            logWriter.close();

        this.notifyEnd(rr, ensembleComplete);

        rr.flushMessages();
        // From now on, errors go to the global error processor again.
        this.setErrorListener((EnsembleRun)null);
        
        EventBus.post(new GarbageCollectTask());

        return status;
    }
    
    
    /**
     * With allOrNone fixed at true, any failed member asks the caller to stop. The member compute
     * is disposed whether or not it succeeded.
     */
    private boolean finishMember( final ComputeBase result, final boolean successful )
    {
        // stop = true means we quit when the first member fails
        final boolean allOrNone = true;
        boolean stop;
        
        stop = false;
        
        if (allOrNone && !successful)
        {
            stop = true;
        }
        
        result.dispose();
        
        return stop;
    }
    
    
    /**
     * Counts three kinds of setup errors, each also reported. The first is a DSS file that neither
     * exists nor can be written (100081). The second is members with differing time steps
     * (100083): for example 15 and 60 fail here even though updateInterval would settle on 60. The
     * third is having no analysis points (100082).
     */
    private int countErrors()
    {
    	final File file;
        int errors;
        
        errors = 0;
        
        final Object[] key;
        
        key = new Object[] {this.getName()};
        
        final String dssPath;
        
        dssPath = this.getDssFileName();
        
        file = new File(dssPath);
        
        if (!file.exists() && !file.canWrite())
        {
            this.notifyError(100081, new Object[]{dssPath}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;        
        }
        
        final List<Integer> intervalList;
        
        intervalList = new ArrayList<>();
        
        
        for (final ComputeBase member: this.members)
            intervalList.add(member.getTimeWindow().getTimeStep());

        
        boolean isVariedTimeStepError;
        
        isVariedTimeStepError = (intervalList.stream().distinct().count() > 1);
        
        if (isVariedTimeStepError)
        {
            this.notifyError(100083, key, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;        
        }
        
        if (this.analysisPoints.isEmpty())
        {
            this.notifyError(100082, key, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;        
        }
        
        return errors;
    }
    
    
    /**
     * Looks up each analysis point by name in each member's basin model and gives it all the
     * series types of the matching element. When several members contain the element, the last
     * member processed sets the point's series. Points whose element is missing from a basin are
     * left unchanged for that member. Proxies and the model tree are released in a finally block.
     */
    private void loadBasinData()
    {
        for (final ComputeBase member: this.getMembers())
        {
        	final BasinModel3 basinProxy;
            
            basinProxy = ProjectDataRegistry.getProject().getBasinProxy(member.getBasinName());
            final BasinModel2 basinModel2;
            
            basinModel2 = basinProxy.acquireModel();
            
            final MetProxy metProxy;
            
            metProxy = ProjectDataRegistry.getProject().getMetProxy( member.getMetName());
            
            final MetModel metModel;
            
            metModel = metProxy.getModel();
            
            final ProjectModels treeRoot;
            
            treeRoot = ProjectModels.create(basinModel2, metModel);
            
            try
            {
                for (final AnalysisPoint point: this.analysisPoints)
                {
                	final BasinElement2 element;

                    element = basinModel2.findElementByName(point.getName());

                    if (element != null)
                        point.setSeries(element.collectSeriesTypesByFilter(SeriesFilter.ALL));
                }
            }
            finally
            {
                basinProxy.release();
                metProxy.release();
                treeRoot.detach();
            }
        }
    }
    

    /**
     * Created on first use. dispose sets it back to null, so the next call builds a new monitor.
     */
    public AnalysisRunner getProgressMonitor()
    {
        if (this.progressMonitor == null)
            this.progressMonitor = new AnalysisRunner(2);
        
        return this.progressMonitor;
    }
    

    private void setStatus(final String status)
    {
        this.getProgressMonitor().setStatus(status);
    }
    
    
    private void setComputeStatus(final int multipleIndex, final String computeName)
    {
        this.getProgressMonitor().setStatus(Messages.get("EA_Analyzing_ComputeNumber_L") + " " + multipleIndex + " of " + this.members.size() + "... [" + computeName + "]");
    }    
    
        
    /**
     * Detaches the manager adapter, unregisters the basin links and detaches the watchers,
     * skipping null entries. The ensemble's DSS file is closed if it exists, and the progress
     * monitor is dropped.
     */
    @Override 
    public void dispose()
    {
        super.dispose();

        Optional.ofNullable(this.runLink).ifPresent(RunLink::detach);
        
        Optional.ofNullable(this.forecastLink).ifPresent(ComputeLink::detach);
        Optional.ofNullable(this.monteCarloLink).ifPresent(ComputeLink::detach);

        this.basinLinks.forEach((link) -> {
            if (link != null)
                link.unregister();
        });

        this.basinWatchers.forEach((watcher) -> {
            if (watcher != null)
                watcher.detach();
        });

        this.basinProxies.clear();
        
        final stringContainer dss;
        
        dss = new stringContainer();
        
        HecDSSFileAccess.cleanDSSFileName(this.getDssFileName(), dss);
        
        if (HecDSSFileAccess.doesDSSFileExist(dss.toString()))
            new HecDataManager(dss.toString()).closeDSSFile(); 

        this.progressMonitor = null;        
    }


    @Override
    public ElementStateStore getStateStore() 
    {
        return this.getDataFiles();
    }


    /**
     * The argument must be an EnsembleAnalysis; any other type makes the cast throw
     * ClassCastException. Ensembles are ordered by name using the project name comparator.
     */
    @Override
    public int compareTo(Object obj)
    {
        return this.compareByName((EnsembleAnalysis) obj);
    }


    /**
     * Drops a member from the ensemble when its simulation run is deleted (the run manager tells a
     * removed run as onRunOpened) and names a renamed run's member by its new name (told as
     * onRunUpdated with the old name).
     */
    private static class RunAdapter extends RunLink
    {
        /**
         * The ensemble whose member list this adapter keeps in step with the run manager.
         */
        private final EnsembleAnalysis owner;

        RunAdapter(final EnsembleAnalysis owner, final RunManager manager)
        {
            super(manager);
            this.owner = owner;
        }

        @Override
        public void onRunOpened(final RunProject run)
        {
            this.owner.removeMember(run);
        }

        @Override
        public void onRunUpdated(final RunProject run, final String oldName)
        {
            // Only the stored name list changes; rebuildMembers is not called, so the resolved
            // members list stays as it is.
            java.util.Collections.replaceAll(this.owner.memberNames, oldName, run.getName());
        }
    }


    /**
     * Drops a member from the ensemble when its forecast alternative is removed and names a renamed
     * alternative's member by its new name (told as onRenamed with the old name).
     */
    private static class ForecastAdapter extends ForecastObserver
    {
        private final EnsembleAnalysis owner;

        ForecastAdapter(final EnsembleAnalysis owner, final ForecastManager manager)
        {
            super(manager);
            this.owner = owner;
        }

        @Override
        public void onAlternativeRemoved(final Forecast item)
        {
            this.owner.removeMember(item);
        }

        @Override
        public void onRenamed(final Forecast item, final String oldName)
        {
            // Edits only the stored name list, in the same way as the run adapter.
            java.util.Collections.replaceAll(this.owner.memberNames, oldName, item.getName());
        }
    }


    /**
     * Drops a member from the ensemble when its uncertainty analysis is removed and names a renamed
     * analysis's member by its new name (told as componentRenamed with the old name).
     */
    private static class MonteCarloAdapter extends MonteCarloListener
    {
        private final EnsembleAnalysis owner;

        MonteCarloAdapter(final EnsembleAnalysis owner, final MonteCarloStore store)
        {
            super(store);
            this.owner = owner;
        }

        @Override
        public void componentRemoving(final MonteCarloAnalysis component)
        {
            this.owner.removeMember(component);
        }

        @Override
        public void componentRenamed(final MonteCarloAnalysis component, final String oldName)
        {
            // Edits only the stored name list, in the same way as the run adapter.
            java.util.Collections.replaceAll(this.owner.memberNames, oldName, component.getName());
        }
    }


    /**
     * Watches a member basin model proxy: when its basin model is opened or replaced, a basin
     * watcher is added for the new model.
     */
    private static class BasinLinkImpl extends BasinAdapter
    {
        private final EnsembleAnalysis owner;

        BasinLinkImpl(final EnsembleAnalysis owner, final BasinModel3 basin, final BasinModel3 proxy)
        {
            super(basin);
            this.owner = owner;
        }

        /**
         * A null model is ignored. Each non-null model adds another watcher, with no check for a
         * watcher already registered on that model.
         */
        @Override
        public void onSimulationChanged(final BasinModel2 model)
        {
            if (model != null)
            {
                this.owner.addBasinWatcher(model);
            }
        }
    }

    /** True once the analysis has a recorded execution time. */
    public boolean isExecuted()
    {
        return getLastExecution().isDefined();
    }

    public HecTime getLastExecuteTime()
    {
        return getLastExecution();
    }

    /** Sets the basin model name (cleared with "" when the ensemble has no members). */
    public void setBasinName2(final String basinName)
    {
        setBasin(basinName);
    }
}
