/*
 * Keeps a project's simulation runs: it reads them from the project's ".run" file, checks and
 * picks their names, adds, copies, renames and deletes them along with their log files, and writes
 * the list back. Every operation works on the shared runs list. Changes are broadcast to
 * observers, first to RunLink observers through event hooks and then to RunObserver observers. The
 * permitted flag decides whether writeRunList touches disk at all, and loading turns it off when
 * the file is read-only. Computes are driven through a RunLink per call. The active run is read
 * and written under runLock, and activateRun sets it before applyRunInfo reads it back.
 */
package hms.model.project;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ComputeLink;
import hms.model.ModelBase;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ComponentComparator;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.util.EventBus;
import hms.util.FileUtil;
import hms.util.ParsedLine;
import hms.task.GarbageCollectTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

public class RunManager 
	extends ModelBase
	implements ComputeSpecificationProvider
{
	/**
	 * Supplies the directory, name, model proxies and controls; may be null when the run file is
	 * read alone, and loadRuns then falls back to the system file separator.
	 */
	private final Project project;
	/**
	 * Live list of runs; getRuns and getComputeSpecifications hand this same list out, so callers
	 * see and can change it directly.
	 */
	private final List<RunProject> runs;
	/**
	 * Starts true; loadRuns turns it off when the run file is not writable, and writeRunList then
	 * returns without writing.
	 */
	private boolean permitted;
	/**
	 * Guards activeRun in deleteRun, activateRun and getActiveRun; being reentrant lets
	 * applyRunInfo call getActiveRun while activateRun already holds it.
	 */
	private final ReentrantLock runLock;
	private RunProject activeRun;
	/**
	 * Created lazily by getStateIndex and disposed in releaseReferences; hasStateIndex reports
	 * whether it exists without creating it.
	 */
	private SnapshotAlbum stateIndex;
	
	public RunManager(Project podb)
	{
		super("");
		project = podb;
		permitted = true;
		runLock = new ReentrantLock();
		activeRun = null;
	  stateIndex = null;

	  // The run file is "<project name>.run" inside the project directory; the runs read from it
	  // are then checked against the project's basin, met and control names, and only warnings
	  // result.
	  String oPath = FileUtil.joinPath(podb.projectDirectory(), FileUtil.addExtension(podb.name(), ".run"));
	  runs = new ArrayList<RunProject>(10);
	  loadRuns(oPath);
	  validateRuns(podb.getBasinNameList(), podb.getMetNameList(),
			   podb.getControlNameList());
	}
	
	/**
	 * Reads runs from an explicit path and skips validateRuns, so dangling basin, met or control
	 * names are not reported here.
	 */
	public RunManager(Project podb, String oPath)
	{
		super("");
		project = podb;
		permitted = true;
		runLock = new ReentrantLock();
		activeRun = null;
	    stateIndex = null;

		runs = new ArrayList<RunProject>(10);
		loadRuns(oPath);
	}
	
	private Project getProject()
	{
		return project;
	}
	
  private String getProjectDirectory()
  {
    Project dbp = getProject();
    return dbp.projectDirectory();
  }

  private String getProjectName()
  {
    Project dbp = getProject();
    return dbp.name();
  }	

  /**
   * Returns 0 on success or when there is no file yet, and -1 on a permission or format error. Any
   * runs already loaded are disposed and dropped first, so a failed load leaves only what was read
   * before the failure.
   */
  private int loadRuns(String oPath)
  {
	int iflg = 0;

	Iterator<RunProject> it;
	List<RunProject> rl = getRuns();
	for (it = rl.iterator(); it.hasNext();)
	{
	  ((RunProject)it.next()).dispose();
	}
	rl.clear();

    File oFile = new File(oPath);
    boolean oExists = oFile.exists();
    // A missing file is created only to probe the directory's permissions; it is deleted again
    // below, so a new project ends with no file and an empty list.
    if (!oExists)
    {
      try
      {
        oFile.createNewFile();
      }
      catch (IOException ioe)
      {
        Object[] oa = new Object[1];
        oa[0] = oFile;
        ErrorProcessor.notifyError(12309, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        iflg = -1;
        return iflg;
      }
    }

    if (!oFile.canRead())
    {
      Object[] oa = new Object[1];
      oa[0] = oFile;
      ErrorProcessor.notifyError(12309, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      iflg = -1;
      return iflg;
    }

    // Read-only file: saving is disabled for the session and no runs are loaded, since a later
    // write could not persist them.
    if (!oFile.canWrite())
    {
      setSavePermitted(false);

      Object[] oa = new Object[1];	
      oa[0] = oFile;
      ErrorProcessor.notifyError(12309, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      iflg = -1;
      return iflg;
    }

    // the file was only created to test the permissions
    if (!oExists)
    {
      oFile.delete();
      return iflg;
    }

    FileReader fr = null;
    BufferedReader jbr = null;
    try
    {
      fr = new FileReader(oPath);
      List<ParsedLine> pl = new ArrayList<ParsedLine>(25);
      jbr = new BufferedReader(fr);

      // Each block read holds the lines of one run; its first line must be "run: <name>",
      // otherwise loading stops with error 12310 and the blocks already read stay in the list.
      while (FileUtil.readBlock(jbr, pl, false, false) != 0)
      {
        Iterator<ParsedLine> it2;
        ParsedLine pline = (ParsedLine)pl.get(0);
        if (pline.key.compareToIgnoreCase("run") != 0)
        {
          Object[] oa = new Object[1];
          oa[0] = oPath;
          ErrorProcessor.notifyError(12310, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          iflg = -1;
          return iflg;
        }

        RunProject rp = new RunProject(pline.value);
        pline.used = true;
        // Paths stored in the file use the project's saved separator, so load can convert them;
        // without a project the platform separator is assumed.
        if (project != null)
          rp.load(pl, project.savedFilepathSeparator());
        else
        {
          String s = System.getProperty("file.separator");
          rp.load(pl, s);
        }

        // RunProject.load marks the lines it understood as used; any left unmarked are reported as
        // warnings naming the run and the "key:value" text, and the run is still kept.
        for (it2 = pl.iterator(); it2.hasNext();)
        {
          pline = (ParsedLine)it2.next();
          if (!pline.used)
          {
            Object[] oa = new Object[2];
            oa[0] = rp.getName();
            oa[1] = pline.key + ":" + pline.value;
            ErrorProcessor.notifyError(12311, oa, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
          }
        }

          rl.add(rp);
      }
    }
    catch (FileNotFoundException fnfe)
    {
      System.out.println("File Not Found Exception: " + oPath);
      System.out.println(fnfe.getMessage());
      fnfe.printStackTrace();
      iflg = -1;
    }
    finally
    {
      // Either reader may still be null if opening failed, so the NullPointerException from close
      // is swallowed.
      try {
        jbr.close(); } catch (IOException ioe) {
        System.out.println("File IO Exception: " + oPath);
        System.out.println(ioe.getMessage());
        ioe.printStackTrace(); } catch (NullPointerException npe) {
      }
      try {
        fr.close(); } catch (IOException ioe) {
        System.out.println("File IO Exception: " + oPath);
        System.out.println(ioe.getMessage());
        ioe.printStackTrace(); } catch (NullPointerException npe) {
      }
    }
    return iflg;
  }

  @Override
  public void setSavePermitted(boolean v)
  {
    permitted = v;
    if (!permitted)
      ErrorProcessor.issueProjectSaveMessage();
  }

  @Override
  public boolean savePermitted()
  {
    return permitted;
  }
  public List<RunProject> getRuns() {
    return runs;
  }

  public RunProject getRun(String name)
  {
    return findRun(name);
  }

  /**
   * Also fires runActivated for a match, so getRun, isNameUnused and the compute methods all
   * notify observers as a side effect of looking a run up.
   */
  public RunProject findRun(String name)
  {
    List<RunProject> rl = getRuns();
    Iterator<RunProject> it = rl.iterator();
    RunProject rp = null;

    for (it = rl.iterator(); it.hasNext();)
    {
      rp = (RunProject)it.next();
      if (DataUtil.getNameCollator().equals(rp.getName(), name)) {
        break;
      }

      // Cleared after each non-match so that running off the end of the loop yields null.
      rp = null;
    }

    if (rp != null)
    {
      notifyRunActivated(rp);
    }

    return rp;
  }

  /**
   * Returns the suggestion itself if free, else "<s> - Copy", else "<s> - Copy (2)" through
   * "(998)"; with no suggestion it tries "Run 1" to "Run 998". For example, if "Flood" and "Flood
   * - Copy" are taken, "Flood - Copy (2)" is returned. An empty string means every candidate was
   * taken.
   */
  public String makeUniqueName(String ssug)
  {
    String sug = "";
    if ((ssug != null) && (ssug.length() > 0)) {
      boolean namefnd = isNameAvailable(null, ssug);
      if (namefnd) {
        return ssug;
      }
      sug = ssug + " - Copy";
      boolean sugFnd = isNameAvailable(null, sug);
      if (sugFnd)
      {
        return sug;
      }
      for (int j = 2; j < 999; j++) {
        sug = ssug + " - Copy (" + Integer.toString(j) + ")";
        sugFnd = isNameAvailable(null, sug);
        if (sugFnd) {
          return sug;
        }}
    }
    else
    {
      int j;
      for (j = 1; j < 999; j++)
      {
        sug = "Run " + Integer.toString(j);
        boolean sugFnd = isNameAvailable(null, sug);
        if (sugFnd)
          return sug;
      }
    }
  
    // no free name was found
    return "";
  }
  
  public boolean isNameUnused(String name) {
	
	RunProject rp = findRun(name);
	return (rp == null);
  }
  
  /**
   * A name is unavailable if it is a reserved word (gage, table, grid, any case), equals an
   * existing run name by the name collator, maps to the same file name as one, or matches one's
   * log file name "<name>.log". toBeRenamed is skipped only for the file-name and log checks,
   * which come after the exact-name check.
   */
  public boolean isNameAvailable(RunProject toBeRenamed, String name)
  {
    if (name.compareToIgnoreCase("gage") == 0)
    {
      ErrorProcessor.notifyError(12300, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return false;
    }
    if (name.compareToIgnoreCase("table") == 0)
    {
      ErrorProcessor.notifyError(12301, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return false;
    }
    if (name.compareToIgnoreCase("grid") == 0)
    {
      ErrorProcessor.notifyError(12302, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return false;
    }

    // Iterates a snapshot so observers reacting to the error notifications cannot disturb the
    // loop.
    List<RunProject> rl = new ArrayList<RunProject>(getRuns());
    Iterator<RunProject> it = rl.iterator();
    boolean unused = true;
    while (it.hasNext())
    {
      RunProject rp = (RunProject)it.next();

      if (DataUtil.getNameCollator().equals(rp.getName(), name))
      {
        unused = false;
        break;
      }

      if ((toBeRenamed != null) && (toBeRenamed.equals(rp)))
        continue;
      if (FileUtil.toFileName(name).compareTo(
        FileUtil.toFileName(rp.getName())) == 0)
      {
        unused = false;
        break;
      }

      String alt = FileUtil.addExtension(name, ".log");
      if (DataUtil.getNameCollator().equals(rp.getLogFile(), alt))
      {
        unused = false;
        break;
      }

    }

    return unused;
  }

  /**
   * Returns true only when addRun accepts the new run; basin, met and control are all required
   * there.
   */
  public boolean createRun(String ssRunName, String ssDesc, String ssBasin, String ssMet, String ssControl)
  {
    boolean success = false;

    String ssName = ssRunName;
    if ((ssName == null) || (ssName.length() == 0)) {
      ssName = makeUniqueName("");
    }
    else if (ssName.length() > DataFormats.ForecastDefaults.maxLength()) {
      Object[] oa = new Object[2];
      oa[0] = ssName;
      oa[1] = Integer.toString(DataFormats.ForecastDefaults.maxLength());
      ErrorProcessor.notifyError(15200, oa, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      // An over-long name is cut to maxLength() - 1 characters after a warning, so with a limit of
      // 32 a 40-character name keeps 31; trimming follows the cut.
      ssName = ssName.substring(0, DataFormats.ForecastDefaults.maxLength() - 1);
    }

    ssName = ssName.trim();

    boolean unamefound = isNameAvailable(null, ssName);
    if (!unamefound)
    {
      // When the name is taken, a free name is worked out only to appear in error 15201; the run
      // is not created.
      String newName = makeUniqueName("");
      Object[] oa = new Object[2];
      oa[0] = ssName;
      oa[1] = newName;
      ErrorProcessor.notifyError(15201, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return success;
    }

    RunProject rp = new RunProject(ssName);
    rp.setDescription(ssDesc);
    rp.setBasinName(ssBasin, true);
    rp.setMetName(ssMet, true);
    rp.setControlName(ssControl, true);

    int result = addRun(rp);

    if (result >= 0)
    {
      success = true;
    }

    return success;
  }
  /**
   * Returns 0 or -1. Checks run in a fixed order: a basin, met and control name must be present,
   * then reserved names, then duplicates; the first failure reports its error and stops. The list
   * receives a new RunProject built from rp, not rp itself, and that new object is what observers
   * are told about.
   */
  public synchronized int addRun(RunProject rp)
  {
    int iflg = 0;

    if ((rp.getBasinName() == null) || (rp.getBasinName().length() == 0))
    {
      Object[] oa = new Object[1];
      oa[0] = rp.getName();
      ErrorProcessor.notifyError(12303, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      iflg = -1;
      return iflg;
    }

    if ((rp.getMetName() == null) || (rp.getMetName().length() == 0))
    {
      Object[] oa = new Object[1];
      oa[0] = rp.getName();
      ErrorProcessor.notifyError(12304, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      iflg = -1;
      return iflg;
    }

    if ((rp.getControlName() == null) || (rp.getControlName().length() == 0))
    {
      Object[] oa = new Object[1];
      oa[0] = rp.getName();
      ErrorProcessor.notifyError(12305, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      iflg = -1;
      return iflg;
    }

    if (rp.getName().compareToIgnoreCase("gage") == 0)
    {
      ErrorProcessor.notifyError(12300, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      iflg = -1;
      return iflg;
    }
    if (rp.getName().compareToIgnoreCase("table") == 0)
    {
      ErrorProcessor.notifyError(12301, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      iflg = -1;
      return iflg;
    }
    if (rp.getName().compareToIgnoreCase("grid") == 0)
    {
      ErrorProcessor.notifyError(12302, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      iflg = -1;
      return iflg;
    }

    Iterator<RunProject> it;
    List<RunProject> rl = getRuns();
    for (it = rl.iterator(); it.hasNext();)
    {
      RunProject c = (RunProject)it.next();
      if (DataUtil.getNameCollator().equals(c.getName(), rp.getName()))
      {
        Object[] oa = new Object[1];
        oa[0] = rp.getName();
        ErrorProcessor.notifyError(12306, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        iflg = -1;
        return iflg;
      }
    }

    RunProject nRp = new RunProject(rp);
    rl.add(nRp);

    notifyRunAdded(nRp);

    return iflg;
  }

  /**
   * Under runLock, a run that is the registry's current run compute is unregistered first, and a
   * run that is active is cleared before removal so no later reader sees it as active.
   */
  public boolean deleteRun(String runName)
  {
	runLock.lock();
	try {
		boolean success = false;

		ComputeSpecification cs = ProjectDataRegistry.getComputeSpec();
		if ((cs != null) && (cs.getComputeType().equals(ComputeType.RUN)) && (DataUtil.getNameCollator().equals(cs.getName(), runName)))
		{
		ProjectDataRegistry.setComputeSpec(null, hms.model.project.RunManager.class);
		}
		if ((activeRun != null) && (DataUtil.getNameCollator().equals(activeRun.getName(), runName)))
		{
		activeRun = null;
		success = removeRun(runName);
		// activeRun is already null here, so observers get a computed event with a null run and
		// status true.
		notifyRunComputed(activeRun, true);

		}
		else
		{
		success = removeRun(runName);
		}
	
		return success;
	}
	finally {
		runLock.unlock();
	}
  }

  /**
   * Searches a snapshot because removeRunEntry removes from the live list; error 12307 is reported
   * when no run matches.
   */
  private boolean removeRun(String name)
  {
    boolean success = false;

    List<RunProject> rl = new ArrayList<RunProject>(getRuns());
    Iterator<RunProject> it = rl.iterator();
    while (it.hasNext())
    {
      RunProject rp = (RunProject)it.next();

      if (DataUtil.getNameCollator().equals(name, rp.getName()))
      {
        success = removeRunEntry(rp);
        break;
      }
    }

    if (!success)
    {
      Object[] oa = new Object[1];
      oa[0] = name;
      ErrorProcessor.notifyError(12307, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }

    return success;
  }

  /**
   * Keeps each basin file's own file name and moves it under the given directory.
   */
  public void setRunDirectory(String directory)
  {
    List<RunProject> rl = new ArrayList<RunProject>(getRuns());
    for (Iterator<RunProject> it = rl.iterator(); it.hasNext();)
    {
      RunProject rp = (RunProject)it.next();
      rp.setBasinFile(FileUtil.joinPath(directory, FileUtil.getFileName(rp.getBasinFile())));
    }
  }

  /**
   * Per run, the met and control paths are always added while the basin path is added only if not
   * already listed, since several runs may share a basin file; the project's ".run" file path
   * comes last.
   */
  public List<String> getRunFilePaths()
  {
    List<String> pl = new ArrayList<String>(10);
    List<RunProject> rl = getRuns();
    for (Iterator<RunProject> it = rl.iterator(); it.hasNext();)
    {
      RunProject rp = (RunProject)it.next();
      String s = null;

      s = getMetFilePath(rp);
      pl.add(s);
      s = getControlFilePath(rp);
      pl.add(s);

      s = getBasinFilePath(rp);
      if (!FileUtil.containsString(pl, s, false)) {
        pl.add(s);
      }
    }

    String rmf = FileUtil.joinPath(DataUtil.getProjectDirectory(), FileUtil.addExtension(project.name(), ".run"));
    pl.add(rmf);

    return pl;
  }

  /**
   * Returns the joined path whether or not the file exists; an existing file that cannot be both
   * read and written only raises error 12316. The control and met variants below follow the same
   * rule.
   */
  private String getBasinFilePath(RunProject rp)
  {
    String basinPath = null;
    if (rp != null)
    {
      basinPath = FileUtil.joinPath(DataUtil.getProjectDirectory(), rp.getBasinFile());
      File b = new File(basinPath);
      if (b.exists())
      {
        if ((!b.canRead()) || (!b.canWrite()))
        {
          Object[] oa = new Object[1];
          oa[0] = basinPath;
          ErrorProcessor.notifyError(12316, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
      }
    }

    return basinPath;
  }

  private String getControlFilePath(RunProject rp)
  {
    String controlPath = null;
    if (rp != null)
    {
      controlPath = FileUtil.joinPath(DataUtil.getProjectDirectory(), rp.getControlFile());
      File c = new File(controlPath);
      if (c.exists())
      {
        if ((!c.canRead()) || (!c.canWrite()))
        {
          Object[] oa = new Object[1];
          oa[0] = controlPath;
          ErrorProcessor.notifyError(12316, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
      }
    }

    return controlPath;
  }

  private String getMetFilePath(RunProject rp)
  {
    String metPath = null;
    if (rp != null)
    {
      metPath = FileUtil.joinPath(DataUtil.getProjectDirectory(), rp.getMetFile());
      File m = new File(metPath);
      if (m.exists())
      {
        if ((!m.canRead()) || (!m.canWrite()))
        {
          Object[] oa = new Object[1];
          oa[0] = metPath;
          ErrorProcessor.notifyError(12316, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
      }
    }

    return metPath;
  }

  /**
   * Closes every run but keeps them in the list, unlike releaseReferences, which disposes and
   * clears them.
   */
  public void closeRuns()
  {
    List<RunProject> rl = new ArrayList<RunProject>(getRuns());
    Iterator<RunProject> it = rl.iterator();
    while (it.hasNext())
    {
      RunProject rp = (RunProject)it.next();
      rp.close();
    }
  }

  /**
   * True when any run uses the basin; hasMet below does the same for met models.
   */
  public boolean hasBasin(String basinName)
  {
    List<RunProject> rl = getRuns();
    Iterator<RunProject> it = rl.iterator();
    boolean found = false;
    while (it.hasNext())
    {
      RunProject rp = (RunProject)it.next();
      if (DataUtil.getNameCollator().equals(basinName, rp.getBasinName()))
      {
        found = true;
        break;
      }

    }

    return found;
  }

  public boolean hasMet(String metName)
  {
    List<RunProject> rl = getRuns();
    Iterator<RunProject> it = rl.iterator();
    boolean found = false;
    while (it.hasNext())
    {
      RunProject rp = (RunProject)it.next();
      if (DataUtil.getNameCollator().equals(metName, rp.getMetName()))
      {
        found = true;
        break;
      }

    }

    return found;
  }

  public void saveRunList()
  {
    writeRunList(FileUtil.joinPath(getProjectDirectory(), FileUtil.addExtension(getProjectName(), ".run")), false);
  }

  /**
   * Always returns 0, also when saving is disabled or writing fails. With no runs the file is
   * deleted instead of being left empty, which matches loadRuns treating a missing file as an
   * empty list.
   */
  public int writeRunList(String outName, boolean isSaveAs)
  {
    int iflg = 0;

    if (!savePermitted()) {
      return iflg;
    }
    List<RunProject> rl = getRuns();
    PrintWriter pw;
    if (rl.size() < 1)
    {
      File fs = new File(outName);
      if (fs.exists()) {
        fs.delete();
      }
      return iflg;
    }

    pw = null;
    try
    {
      pw = new PrintWriter(new FileWriter(outName));

      for (Iterator<RunProject> it = rl.iterator(); it.hasNext();)
      {
        ((RunProject)it.next()).write(pw);
      }

    }
    catch (IOException ioe)
    {
      System.out.println("File IO Exception: " + outName);
      System.out.println(ioe.getMessage());
      ioe.printStackTrace();
      return iflg;
    }
    finally {
      if (pw != null) {
        pw.close();
      }
    }
    return iflg;
  }

  /**
   * Writes the element results of the named run, and the run list too when asked; false when
   * there is no run of that name.
   */
  public boolean saveResults(String runName, boolean saveRunList)
  {
    RunProject run = getRun(runName);
    if (run == null)
    {
      return false;
    }
    run.getResults().save();
    if (saveRunList)
    {
      saveRuns();
    }
    return true;
  }

  public void saveRuns()
  {
    saveRunList();
  }

  public void releaseResources()
  {
    releaseReferences();
  }

  @Override
  public void releaseReferences()
  {
    super.releaseReferences();

    List<RunProject> rl = getRuns();
    Iterator<RunProject> it = rl.iterator();
    while (it.hasNext())
    {
      RunProject rp = (RunProject)it.next();
      rp.dispose();
    }

    rl.clear();

    if (stateIndex != null)
	{
	  stateIndex.dispose();
	  stateIndex = null;
	}
  }

  @Deprecated
  public RunProject getActiveRun() {
	RunProject rRun;

	runLock.lock();
	try {
		rRun = activeRun;
	}
	finally {
		runLock.unlock(); 
	}
	return rRun;
  }

	@Deprecated
  public boolean activateRun(String runName, boolean silent) {
	runLock.lock();
	try {
	boolean success = false;

	if ((runName == null) || (runName.length() < 1))
	{
	  Object[] oa = null;
	  ErrorProcessor.notifyError(15202, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	  throw new IllegalArgumentException(ErrorProcessor.getMessage(15202, oa));
	}

	if ((activeRun != null) && (DataUtil.getNameCollator().equals(runName, activeRun.getName()))) {
	  
	  notifyRunUpdated(activeRun, silent);
	  return success;
	
	}
	// findRun fires runActivated here, before activeRun has been switched to this run.
	RunProject run = findRun(runName);
	if (run == null)
	{
	  Object[] oa = new Object[1];
	  oa[0] = runName;
	  ErrorProcessor.notifyError(15203, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	  activeRun = null;
	  throw new IllegalArgumentException(ErrorProcessor.getMessage(15203, oa));
	}

	Project podb = getProject();
	Control controlTable = podb.openControl(run.getControlName());
	BasinModel3 basinProxy = podb.getBasinProxy(run.getBasinName());
	BasinModel2 basinModel = basinProxy.getModel();
	MetProxy metProxy = podb.getMetProxy(run.getMetName());
	MetModel metModel = metProxy.getModel();

	// Must be set before applyRunInfo, which reads the active run back through getActiveRun.
	activeRun = run;
	success = true;
	applyRunInfo(activeRun.getBasinFile(), activeRun.getDssFileName());

	boolean basinModified = true;
	if (basinModel != null)
	{
		// A model counts as modified unless its oldest modification time is no later than the
		// run's last compute; a model that is not loaded counts as modified.
		basinModified = !basinModel.getMinimumLastModifiedTime().lessThanEqualTo(activeRun.getLastComputeTime());
	}
	
	boolean metModified = true;
	if (metModel != null) {
	  metModified = !metModel.getMinimumLastModifiedTime().lessThanEqualTo(activeRun.getLastComputeTime());
	}
	
	SimulationVariant rVar = activeRun.getSimulationVariant();
	if ((controlTable != null && basinModel != null)
		&& (controlTable.getMinimumLastModifiedTime().lessThanEqualTo(activeRun.getLastComputeTime()) 
		&& !basinModified)) {
	
		rVar.setExecutionTime(activeRun.getLastComputeTime());
	
	}
	
	if ((controlTable != null && metModel != null)
		&& (controlTable.getMinimumLastModifiedTime().lessThanEqualTo(activeRun.getLastComputeTime()) 
		&& !metModified)) {
		
		List<BasinElement2> subbas = basinModel.getElements(ElementType.SUBBASIN);
		List<String> metSubs = new ArrayList<String>(subbas.size());
		for (Iterator<BasinElement2> itsub = subbas.iterator(); itsub.hasNext();)
		{
		BasinElement2 sb = (BasinElement2)itsub.next();
		metSubs.add(sb.getName());
		}
		
		rVar.setExecutionTime(activeRun.getLastComputeTime());
	
	}
	
	// Execution time is set to the last compute time whatever the checks above decided; the
	// proxies are released once the models are no longer needed.
	rVar.setExecutionTime(activeRun.getLastComputeTime());
	metProxy.release();
	basinProxy.release();
	notifyRunComputed(activeRun, silent);

	return success;
	}
	finally {
		runLock.unlock();   
	}
  }

  /**
   * Returns false without computing while the run has a compute in progress. The RunLink computes
   * the named element and those upstream of it on the run's basin and met models. The run list is
   * saved before computeFinished.
   */
  public boolean computeRun(String runName, String elementName, boolean dirty)
  {
    Project podb = getProject();
    RunProject rp = findRun(runName);
    if (rp.getComputeCount() > 0)
    {
      return false;
    }

    // The link starts from the run's previous compute time and gets a single element name; List.of
    // throws NullPointerException for a null elementName.
    RunLink rmp = new RunLink(podb, rp, dirty);

    rmp.setLastComputeTime(rp.getLastComputeTime());

    rmp.setComputeElementNames(List.of(elementName));

    rp.computeStarting(rmp);

    boolean status = rmp.compute();

    saveRuns();

    rp.computeFinished(rmp, status);
    notifyRunComputed(rp, status);

    rmp.dispose();

    EventBus.post(new GarbageCollectTask());
    return status;
  }

  /**
   * Same sequence as computeRun, but the link is given the run through setRun and no element
   * names, so the choice of what to compute is left to the link.
   */
  public boolean computeRunUnspecified(String runName, boolean dirty)
  {
    Project podb = getProject();
    RunProject rp = findRun(runName);
    if (rp.getComputeCount() > 0)
    {
      return false;
    }

    RunLink rmp = new RunLink(podb, rp, dirty);

    rmp.setLastComputeTime(rp.getLastComputeTime());

    rmp.setRun(rp);

    rp.computeStarting(rmp);

    boolean status = rmp.compute();

    saveRuns();

    rp.computeFinished(rmp, status);
    notifyRunComputed(rp, status);

    rmp.dispose();

    EventBus.post(new GarbageCollectTask());
    return status;
  }

  public boolean computeRunSelection(String runName, List<BasinElement2> selectedElements, boolean dirty)
  {
    return computeRunSelectionWithFlag(runName, selectedElements, dirty, false);
  }

  /**
   * Computes the given elements by name and passes saveDownstream to the link. This path checks no
   * compute count and does not write the run list, so the run list on disk is not updated by this
   * compute.
   */
  public boolean computeRunSelectionWithFlag(String runName, List<BasinElement2> selectedElements, boolean dirty, boolean saveDownstream)
  {
    Project podb = getProject();
    RunProject rp = findRun(runName);

    RunLink rmp = new RunLink(podb, rp, dirty); 
	rmp.setLastComputeTime(rp.getLastComputeTime());
    rmp.setSaveDownstream(saveDownstream);

    rmp.setRun(rp);

    List<String> names = new ArrayList<String>(selectedElements.size());
    for (BasinElement2 be : selectedElements)
    {
      names.add(be.getName());
    }
    rmp.setComputeElementNames(names);

    rp.computeStarting(rmp);

    boolean status = rmp.compute();

    rp.computeFinished(rmp, status);
    notifyRunComputed(rp, status);

    rmp.dispose();

    // Each compute ends by posting a garbage-collection task to the event bus once the link is
    // disposed.
    EventBus.post(new GarbageCollectTask());
    return status;
  }

  /**
   * Matches by name with DataUtil.getCollator rather than the name collator used elsewhere in this
   * class.
   */
  private boolean containsSubbasin(List<BasinElement2> subList, BasinElement2 ise)
  {
    boolean checked = false;
    Collator c = DataUtil.getCollator();
    for (Iterator<BasinElement2> lit = subList.iterator(); lit.hasNext();)
    {
      BasinElement2 se = (BasinElement2)lit.next();
      if (c.equals(se.getName(), ise.getName()))
      {
        checked = true;
        break;
      }
    }
    return checked;
  }

  /**
   * Does nothing without an active run. Met models get the basin's subbasins when the basin is
   * loaded, and both models get the run files and the start, end and interval of the project's
   * current control when one is open.
   */
  private void applyRunInfo(String filePath, String outputPath)
  {
    if (getActiveRun() == null) {
      return;
    }
    Project dbp = getProject();
    RunProject rp = getActiveRun();

    MetProxy metProxy = dbp.getMetProxy(rp.getMetName());
    MetModel met = metProxy.getModel();

    BasinModel3 basinProxy = dbp.getBasinProxy(rp.getBasinName());
    BasinModel2 basin = basinProxy.getModel();

    Control control = dbp.control();
    if (met != null)
    {
      if (basin != null) {
        met.setSubbasins(basin.getElements(ElementType.SUBBASIN));
      }
      if (control != null) {
        met.setRunFiles(filePath, outputPath);
        met.setTimeWindow(control.getStartTime().getLocalDateTime(), 
          control.getEndTime().getLocalDateTime(), 
          control.getInterval());
      }

    }

    if ((basin != null) && (control != null))
    {
      basin.setRunFiles(filePath, outputPath);
      basin.setTimeWindow(control.getStartTime().getLocalDateTime(), 
        control.getEndTime().getLocalDateTime(), 
        control.getInterval());
    }

    metProxy.release();
    basinProxy.release();
  }

	public boolean hasStateIndex()
	{
		return (stateIndex != null);
	}

  /**
   * Synchronized so that two first callers cannot create two albums; the file is "<project
   * name>.stateIndex" in the state directory.
   */
  public synchronized SnapshotAlbum getStateIndex()
  {
    if (stateIndex == null)
    {
      String stfile = FileUtil.joinPath(DataUtil.getStateDirectory(), FileUtil.addExtension(getProjectName(), ".stateIndex"));
      stateIndex = new SnapshotAlbum(stfile);
    }
    return stateIndex;
  }

  /**
   * Observers hear runRemoved while the run is still in the list and intact. The log file and run
   * files are deleted, then the run is removed and disposed, and only its name is passed to
   * runDeleted. Always returns true.
   */
  private synchronized boolean removeRunEntry(RunProject run)
  {
    notifyRunRemoved(run);

    String name = run.getName();
    String modelFilePath = FileUtil.joinPath(DataUtil.getProjectDirectory(), run.getLogFile());

    File f = new File(modelFilePath);

    f.delete();

    run.deleteFiles();
    getRuns().remove(run);
    run.dispose();

    boolean success = true;

    notifyRunDeleted(name);
    return success;
  }

  /**
   * Returns 0 or -1. Passing rp to isNameAvailable keeps its own file and log names from blocking
   * the new name.
   */
  public synchronized int renameRun(RunProject rp, String nname)
  {
    int iflg = 0;

    String name = nname;
    if ((name == null) || (name.length() == 0))
    {
      name = makeUniqueName("");
    }
    else if (name.length() > DataFormats.ForecastDefaults.maxLength()) {
      Object[] oa = new Object[2];
      oa[0] = name;
      oa[1] = Integer.toString(DataFormats.ForecastDefaults.maxLength());
      ErrorProcessor.notifyError(10197, oa, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      name = name.substring(0, DataFormats.ForecastDefaults.maxLength() - 1);
    }

    name = name.trim();

    boolean unamefnd = isNameAvailable(rp, name);
    if (!unamefnd)
    {
      String newName = makeUniqueName("");

      Object[] oa = new Object[2];
      oa[0] = name;
      oa[1] = newName;
      ErrorProcessor.notifyError(15201, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return -1;
    }

	String oldName = rp.getName();
	// Observers are told before the name changes, so the run still carries its old name and the
	// new one comes as an argument.
	notifyRunRenamed(rp, name);
    String oldModelPath = FileUtil.joinPath(DataUtil.getProjectDirectory(), rp.getLogFile());

    File f = new File(oldModelPath);

    // Files under the old name are removed before the rename; ensureLogFile then sets up a log
    // under the new name.
    f.delete();

    rp.deleteFiles();

    rp.setName(name);
    rp.ensureLogFile();

	notifyRunCopied(rp, oldName);
	
    return iflg;
  }

  /**
   * Returns 0 or -1. The new run is built from rp and renamed, so the source run keeps its name
   * and files.
   */
  public synchronized int copyRun(RunProject rp, String nname)
  {
    int iflg = 0;

    String name = nname;
    if ((name == null) || (name.length() == 0))
    {
      name = makeUniqueName("");
    }
    else if (name.length() > DataFormats.ForecastDefaults.maxLength()) {
      Object[] oa = new Object[2];
      oa[0] = name;
      oa[1] = Integer.toString(DataFormats.ForecastDefaults.maxLength());
      ErrorProcessor.notifyError(10197, oa, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      name = name.substring(0, DataFormats.ForecastDefaults.maxLength() - 1);
    }

    name = name.trim();

    boolean unamefnd = isNameAvailable(null, name);
    if (!unamefnd)
    {
      String newName = makeUniqueName("");

      Object[] oa = new Object[2];
      oa[0] = name;
      oa[1] = newName;
      ErrorProcessor.notifyError(15201, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return -1;
    }

    Iterator<RunProject> it;
    List<RunProject> rl = getRuns();
    for (it = rl.iterator(); it.hasNext();)
    {
      RunProject c = (RunProject)it.next();
      if (DataUtil.getNameCollator().equals(c.getName(), name))
      {
        Object[] oa = new Object[1];
        oa[0] = name;
        ErrorProcessor.notifyError(12306, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        iflg = -1;
        return iflg;
      }
    }

    RunProject crp = new RunProject(rp);
    crp.setName(name);
    rl.add(crp);

    notifyRunAdded(crp);

    return iflg;
  }

  @Override
  public HecTime getLastComponentModifiedTime() {
    HecTime maxTime = new HecTime();

    List<RunProject> rl = getRuns();
    for (Iterator<RunProject> it = rl.iterator(); it.hasNext();)
    {
      RunProject rp = (RunProject)it.next();
      if ((!maxTime.isDefined()) && (rp.getLastModifiedTime().isDefined())) {
        maxTime.set(rp.getLastModifiedTime());
      } else {
        if ((!maxTime.isDefined()) || (!rp.getLastModifiedTime().isDefined()) || 
          (!rp.getLastModifiedTime().greaterThan(maxTime))) {
          continue;
        }
        maxTime.set(rp.getLastModifiedTime());
      }

    }

    return maxTime;
  }

  @Override
  public HecTime getLastDependentModifiedTime()
  {
    return new HecTime();
  }
  
  /**
   * Iterates a snapshot because removeRunEntry removes from the live list, which would otherwise
   * break the iterator. The control and met variants below do the same.
   */
  public void deleteRunsByBasin(String basinName)
  {
	List<RunProject> rl = new ArrayList<RunProject>(getRuns());
	Iterator<RunProject> it = rl.iterator();
	while (it.hasNext()) {
		RunProject rp = (RunProject)it.next();
	
		if (DataUtil.getNameCollator().equals(basinName, rp.getBasinName()))
		{
			removeRunEntry(rp);
		}
	}
  }

  public void deleteRunsByControl(String controlName)
  {
	List<RunProject> rl = new ArrayList<RunProject>(getRuns());
	Iterator<RunProject> it = rl.iterator();
	while (it.hasNext()) {
		RunProject rp = (RunProject)it.next();
	
		if (DataUtil.getNameCollator().equals(controlName, rp.getControlName()))
		{
			removeRunEntry(rp);
		}
	}
  }

  public void deleteRunsByMet(String metName)
  {
  	List<RunProject> rl = new ArrayList<RunProject>(getRuns());
  	Iterator<RunProject> it = rl.iterator();
	while (it.hasNext()) {
		RunProject rp = (RunProject)it.next();
	
		if (DataUtil.getNameCollator().equals(metName, rp.getMetName()))
		{
			removeRunEntry(rp);
		}
	}
  }

	/**
	 * Passes the start and end strings to each run on that basin through updateLog.
	 */
	public void updateRunsForBasin(String basinName, String start, String end)
	{
		List<RunProject> rl = new ArrayList<RunProject>(getRuns());
		Iterator<RunProject> it = rl.iterator();
		while (it.hasNext())
		{
			RunProject rp = (RunProject)it.next();
		
			if (DataUtil.getNameCollator().equals(basinName, rp.getBasinName()))
			{
				rp.updateLog(start, end);
			}
		}
	}

	public void updateRunsBasinName(String oldName, String newName)
	{
		List<RunProject> currentRuns = new ArrayList<RunProject>(getRuns());
		for (Iterator<RunProject> it = currentRuns.iterator(); it.hasNext();)
		{
			RunProject run = (RunProject)it.next();
			if (DataUtil.getNameCollator().equals(oldName, run.getBasinName()))
			{
				run.setBasinName(newName, false);
			}
		}
	}

	/**
	 * Returns how many runs were switched to the new control; updateRunsMet below counts the same
	 * way.
	 */
	public int updateRunsControl(String oldCtrl, String newCtrl)
	{
		int count = 0;

		List<RunProject> currentRuns = new ArrayList<RunProject>(getRuns());
		for (Iterator<RunProject> it = currentRuns.iterator(); it.hasNext();)
		{
			RunProject run = (RunProject)it.next();
			if (DataUtil.getNameCollator().equals(oldCtrl, run.getControlName()))
			{
				run.setControlName(newCtrl, false);
				count++;
			}
		}
		return count;
	}

  public int updateRunsMet(String oldMet, String newMet)
  {
    int count = 0;

    List<RunProject> currentRuns = new ArrayList<RunProject>(getRuns());
    for (Iterator<RunProject> it = currentRuns.iterator(); it.hasNext();)
    {
      RunProject run = (RunProject)it.next();
      if (DataUtil.getNameCollator().equals(oldMet, run.getMetName()))
      {
        run.setMetName(newMet, false);
        count++;
      }

    }

    return count;
  }

  /**
   * Reports only the first missing reference per run, checking basin, then met, then control, and
   * keeps the run either way.
   */
  public void validateRuns(List<String> basinNames, List<String> metNames, List<String> controlNames)
  {
    List<RunProject> currentRuns = new ArrayList<RunProject>(getRuns());
    for (Iterator<RunProject> it = currentRuns.iterator(); it.hasNext();)
    {
      RunProject run = (RunProject)it.next();

      if (!containsName(basinNames, run.getBasinName()))
      {
        Object[] oa = new Object[2];
        oa[0] = run.getName();
        oa[1] = run.getBasinName();
        ErrorProcessor.notifyError(12313, oa, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      }
      else if (!containsName(metNames, run.getMetName()))
      {
        Object[] oa = new Object[2];
        oa[0] = run.getName();
        oa[1] = run.getMetName();
        ErrorProcessor.notifyError(12314, oa, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      }
      else if (!containsName(controlNames, run.getControlName()))
      {
        Object[] oa = new Object[2];
        oa[0] = run.getName();
        oa[1] = run.getControlName();
        ErrorProcessor.notifyError(12315, oa, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      }
    }
  }
	
  /**
   * Compares with the name collator; an empty list yields false.
   */
  private boolean containsName(List<String> names, String name)
  {
	boolean found = false;
	for (Iterator<String> it = names.iterator(); it.hasNext();)
	{
	  String aName = (String)it.next();
	  if (DataUtil.getNameCollator().equals(aName, name))
	  {
		found = true;
		break;
	  }
	}
	return found;
  }
	
	/**
	 * The RunLink listeners (run manager dialog, explorer, main window) hear a run added as
	 * onRunDeleted, removed as onRunOpened and renamed as onRunUpdated(run, old name).
	 */
	private void notifyRunLinks(java.util.function.Consumer<RunLink> event)
	{
		// Walks a copy of the observer list so observers may detach during a callback.
		for (ComputeLink link : getObserversCopy())
		{
			if (link instanceof RunLink)
			{
				event.accept((RunLink) link);
			}
		}
	}

	private void notifyRunAdded(RunProject run)
	{
		modelModified();
		notifyRunLinks(link -> link.onRunDeleted(run));
		List<ComputeLink> lst = getObserversCopy();
		Iterator<ComputeLink> it = lst.iterator();

		while (it.hasNext())
		{
		  try
		  {
			// Observers that are not RunObservers make the cast fail and are skipped; this pattern
			// repeats in each notify method below.
			RunObserver rl = (RunObserver)it.next();
			rl.runAdded(run);
		  }
		  catch (ClassCastException cce)
		  {
		  }
		}
	}
	
	private void notifyRunRenamed(RunProject run, String newName)
	{
		modelModified();
		List<ComputeLink> lst = getObserversCopy();
		Iterator<ComputeLink> it = lst.iterator();

		while (it.hasNext())
		{
		  try
		  {
			RunObserver rl = (RunObserver)it.next();
			rl.runRenamed(run, newName);
		  }
		  catch (ClassCastException cce)
		  {
		  }
		}

	}
	
	private void notifyRunCopied(RunProject copyRun, String oldName)
	{
		modelModified();
		notifyRunLinks(link -> link.onRunUpdated(copyRun, oldName));
		List<ComputeLink> lst = getObserversCopy();
		Iterator<ComputeLink> it = lst.iterator();

		while (it.hasNext())
		{
		  try
		  {
			RunObserver rl = (RunObserver)it.next();
			rl.runCopied(copyRun, oldName);
		  }
		  catch (ClassCastException cce)
		  {
		  }
		}

	}

	private void notifyRunRemoved(RunProject run)
	{
		modelModified();
		notifyRunLinks(link -> link.onRunOpened(run));
		List<ComputeLink> lst = getObserversCopy();
		Iterator<ComputeLink> it = lst.iterator();

		while (it.hasNext())
		{
		  try
		  {
			RunObserver rl = (RunObserver)it.next();
			rl.runRemoved(run);
		  }
		  catch (ClassCastException cce)
		  {
		  }
		}

	}

	/**
	 * Does not call modelModified, unlike the added, removed, renamed and copied notices;
	 * runUpdated and runActivated below also leave the model state alone.
	 */
	private void notifyRunDeleted(String name)
	{
		List<ComputeLink> lst = getObserversCopy();
		Iterator<ComputeLink> it = lst.iterator();
		while (it.hasNext())
		  try
		  {
			RunObserver rl = (RunObserver)it.next();
			rl.runDeleted(name);
		  }
		  catch (ClassCastException cce)
		  {
		  }
	}

	private void notifyRunComputed(RunProject rp, boolean status)
	{
		modelModified();
		List<ComputeLink> lst = getObserversCopy();

		Iterator<ComputeLink> it = lst.iterator();
		while (it.hasNext())
		{
		  try
		  {
			RunObserver rl = (RunObserver)it.next();
			rl.runComputed(rp, status);
		  }
		  catch (ClassCastException cce)
		  {
		  }
		}
	}

	private void notifyRunUpdated(RunProject rp, boolean silent)
	{
		List<ComputeLink> lst = getObserversCopy();
		Iterator<ComputeLink> it = lst.iterator();

		while (it.hasNext())
		{
		  try
		  {
			RunObserver rl = (RunObserver)it.next();
			rl.runUpdated(rp, silent);
		  }
		  catch (ClassCastException cce)
		  {

		  }

		}
	}

	private void notifyRunActivated(RunProject rp)
	{
		List<ComputeLink> lst = getObserversCopy();
		Iterator<ComputeLink> it = lst.iterator();
		while (it.hasNext())
		  try
		  {
			RunObserver rl = (RunObserver)it.next();
			rl.runActivated(rp);
		  }
		  catch (ClassCastException cce)
		  {
		  }
	}

	@Override
	public List<? extends ComputeSpecification> getComputeSpecifications() 
	{ 
		// Hands out the live runs list itself.
		return runs;
	}

}
