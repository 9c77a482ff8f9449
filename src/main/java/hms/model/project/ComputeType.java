/*
 * Lists the kinds of compute, each holding a readable label that toString returns instead of the
 * constant's name.
 */
package hms.model.project;

public enum ComputeType {
  RUN("Run"),
  TRIAL("Trial"),
  DEPTH_AREA("Depth Area"),
  FORECAST("Forecast"),
  MONTE_CARLO("Monte Carlo"),
  OPTIM_ANALYSIS("Optimization Analysis"),
  FREQUENCY_ANALYSIS("Frequency Analysis"),
  ENSEMBLE_ANALYSIS("Ensemble Analysis");

  private String _internalName;


  ComputeType(final String internalName) {
    _internalName = internalName;
  }


  /**
   * Gives the stored label, so DEPTH_AREA prints as "Depth Area".
   */
  @Override
  public String toString() {
    return _internalName;
  }
}
