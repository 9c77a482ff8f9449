package hms.model.montecarlo;

import hec.heclib.util.HecTime;

/**
 * Configuration settings controlling a Monte Carlo run.
 */
public class RunSettings
{
  /**
   * Starts at 1 until the controller reports the index being processed.
   */
  private int currentIndex = 1;
  private int runCount;
  private int variantCount;
  private int stepCount;
  private int gageCount;
  private int gridCount;
  private String runDirectory;
  private String label;
  private String projectName;
  private String startDate;
  private String endDate;
  private HecTime startTime;
  private HecTime endTime;
  private long seed;
  /**
   * Package-private; set through setRunType.
   */
  hms.model.project.ComputeType runType;

  /**
   * @return the path to the directory where the run's output is stored
   */
  protected String getRunDirectory()
  {
    // ComputeRunner.getRunDirectory reads this once and caches it.
    return this.runDirectory;
  }

  /**
   * @param runDirectory The run directory to set.
   */
  public void setRunDirectory(final String runDirectory)
  {
    this.runDirectory = runDirectory;
  }

  protected int getVariantCount()
  {
    return this.variantCount;
  }

  /**
   * @param variantCount set the number of data variants in the run
   */
  public void setVariantCount(int variantCount)
  {
    this.variantCount = variantCount;
  }

  /**
   * @return the number of steps within each parameter variation
   */
  protected int getStepCount()
  {
    return this.stepCount;
  }

  /**
   * @param stepCount the number of steps within each parameter variation
   */
  public void setStepCount(int stepCount)
  {
    this.stepCount = stepCount;
  }

  /**
   * @return the grid count
   */
  protected int getGridCount()
  {
    return this.gridCount;
  }

  /**
   * @param gridCount the grid count
   */
  public void setGridCount(int gridCount)
  {
    this.gridCount = gridCount;
  }

  /**
   * @return the gage count
   */
  protected int getGageCount()
  {
    // Multiplied by the step count to give the Monte Carlo batch size.
    return this.gageCount;
  }

  /**
   * @param gageCount the gage count
   */
  public void setGageCount(int gageCount)
  {
    this.gageCount = gageCount;
  }

  /**
   * @return the run count
   */
  protected int getRunCount()
  {
    return this.runCount;
  }

  /**
   * @param runCount the run count
   */
  public void setRunCount(int runCount)
  {
    this.runCount = runCount;
  }

  /**
   * @return name used to look up the run specification
   */
  protected String getProjectName()
  {
    return this.projectName;
  }

  /**
   * @param projectName name used to look up the run specification
   */
  public void setProjectName(String projectName)
  {
    this.projectName = projectName;
  }

  /**
   * @return the random number generator seed
   */
  protected long getSeed()
  {
    return this.seed;
  }

  /**
   * @param seedFraction the random number generator seed fraction (0:1)
   */
  public void setSeedFraction(double seedFraction)
  {
    // The fraction times Long.MAX_VALUE, truncated. 0.5 gives 4611686018427387904 and 0.0 gives 0.
    // 1.0 gives Long.MAX_VALUE, because the cast clamps the double product.
    this.seed = (long)(seedFraction * Long.MAX_VALUE);
  }

  /**
   * @return the currentIndex
   */
  protected int getCurrentIndex()
  {
    return this.currentIndex;
  }

  /**
   * Informs the controller which simulation we are currently processing in
   * the queue.
   *
   * @param currentIndex index of the simulation being processed
   */
  public void setCurrentIndex(int currentIndex)
  {
    this.currentIndex = currentIndex;
  }

  /**
   * @return FRA event start time
   */
  protected HecTime getStartTime()
  {
    return this.startTime;
  }

  /**
   * @param startTime FRA event start time
   */
  public void setStartTime(final HecTime startTime)
  {
    // Stores a HecTime built from the argument. getStartTime returns that stored instance, not a
    // new one.
    this.startTime = new HecTime(startTime);
  }

  /**
   * @return FRA event end time
   */
  protected HecTime getEndTime()
  {
    return this.endTime;
  }

  /**
   * @param endTime FRA event end time
   */
  public void setEndTime(final HecTime endTime)
  {
    // Same handling as setStartTime.
    this.endTime = new HecTime(endTime);
  }

  /**
   * @return the startDate
   */
  protected String getStartDate()
  {
    return this.startDate;
  }

  /**
   * @param startDate the start date
   */
  public void setStartDate(String startDate)
  {
    this.startDate = startDate;
  }

  /**
   * @return the endDate
   */
  protected String getEndDate()
  {
    return this.endDate;
  }

  /**
   * @param endDate the end date
   */
  public void setEndDate(String endDate)
  {
    // ComputeRunner also uses this value as the data variant name.
    this.endDate = endDate;
  }

  /**
   * @return descriptive label for run
   */
  protected String getLabel()
  {
    return this.label;
  }

  /**
   * @param label descriptive label for run
   */
  public void setLabel(String label)
  {
    this.label = label;
  }

  /**
   * @return the run type
   */
  protected hms.model.project.ComputeType getRunType()
  {
    return this.runType;
  }

  /**
   * @param runType the run type
   */
  public void setRunType(hms.model.project.ComputeType runType)
  {
    this.runType = runType;
  }
}
