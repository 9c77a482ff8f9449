package hms.cache;

import hec.heclib.util.HecTime;

/**
 * The saved state of a differential evolution search: when it was saved, how many iterations
 * had run, and the last generation (its population, tolerance and iteration) from which a
 * restart resumes. A history never saved has an undefined saved time.
 */
public class GenerationHistory {

  private final HecTime savedTime;
  private final int iterationCount;
  private final Generation lastRun;

  public GenerationHistory() {
    this(new HecTime(), 0, null);
  }

  public GenerationHistory(HecTime savedTime, int iterationCount, Generation lastRun) {
    this.savedTime = savedTime;
    this.iterationCount = iterationCount;
    this.lastRun = lastRun;
  }

  public HecTime getSavedTime() {
    return savedTime;
  }

  public int getIterationCount() {
    return iterationCount;
  }

  public Generation getLastRun() {
    return lastRun;
  }

  /** One generation of the search: the population points (one row a member) at an iteration. */
  public static class Generation {
    private final double[][] population;
    private final double tolerance;
    private final int iteration;

    public Generation(double[][] population, double tolerance, int iteration) {
      this.population = population;
      this.tolerance = tolerance;
      this.iteration = iteration;
    }

    public double[][] getPopulation() {
      return population;
    }

    public double getTolerance() {
      return tolerance;
    }

    public int getIteration() {
      return iteration;
    }
  }
}
