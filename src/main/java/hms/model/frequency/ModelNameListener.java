package hms.model.frequency;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;

import java.util.logging.Level;

/**
 * This listener updates the basin and met model names associated with an
 * analysis point when those models are renamed or removed.
 *
 */
class ModelNameListener extends ProjectListenerAdapter {

  /**
   * The <code>AnalysisPoint</code> to which this listener is associated.
   */
  final AnalysisPoint analysisPoint;

  /**
   * Construct a model listener using the analysis point and associated project.
   *
   * @param analysisPoint the <code>AnalysisPoint</code> to which this listener
   * is associated.
   * @param project the project in which the models exist.
   */
  ModelNameListener(AnalysisPoint analysisPoint, Project project) {
    // The adapter is attached to the project it is given; a point built with no project registry
    // still passes that null along.
    super(project);

    this.analysisPoint = analysisPoint;
  }

  @Override
  public void onProjectClosing() {
    // Detaches from the project; AnalysisPoint.dispose calls this before dropping the listener.
    super.onProjectClosing();
  }

  /**
   * Update the basin model name if the one associated with the analysis point
   * is renamed.
   *
   * @param oldName the name of the model prior to renaming.
   * @param newName the new name of the model.
   */
  @Override
  public void onCreated(String oldName, String newName) {
    // The project adapter is used here so that onCreated carries a basin model rename from oldName
    // to newName.
    try {
      // if the basin name associated with this analysis point is the
      // one that was renamed, rename it here as well:
      if (this.analysisPoint.getBasinModelName().equals(oldName)) {
        this.analysisPoint.setBasinModelName(newName);
      }
    } catch (NullPointerException npe) {
      // A null basin model name causes a NullPointerException that is only logged, so the rename
      // is skipped for points with no model set.
      AnalysisPoint.LOGGER.log(Level.SEVERE, npe, npe::getMessage);
    }
  } // end FUNCTION onCreated

  /**
   * Set the basin model name as being an empty string if the one associated
   * with the analysis point is removed.
   *
   * @param name the name of the model being removed.
   */
  @Override
  public void onRemoved(String name) {
    try {
      // if the basin model associated with this analysis point is
      // removed, set it to an empty string:
      if (this.analysisPoint.getBasinModelName().equals(name)) {
        // The removed name becomes "", which isMissingFields reports as a missing basin model.
        this.analysisPoint.setBasinModelName("");
      }
    } catch (NullPointerException npe) {
      AnalysisPoint.LOGGER.log(Level.SEVERE, npe, npe::getMessage);
    }
  } // end FUNCTION onRemoved

  /**
   * Update the met model name if the one associated with the analysis point is
   * renamed.
   *
   * @param oldName the name of the model prior to renaming.
   * @param newName the new name of the model.
   */
  @Override
  public void onAttributeChanged(String oldName, String newName) {
    try {
      // onAttributeChanged carries met model renames; a null met model name is logged and ignored.
      if (this.analysisPoint.getMetModelName().equals(oldName)) {
        this.analysisPoint.setMetModelName(newName);
      }
    } catch (NullPointerException npe) {
      AnalysisPoint.LOGGER.log(Level.SEVERE, npe, npe::getMessage);
    }
  }

  /**
   * Set the met model name as being an empty string if the one associated with
   * the analysis point is removed.
   *
   * @param name the name of the model being removed.
   */
  @Override
  public void onFileRemoved(String name) {
    try {
      if (this.analysisPoint.getMetModelName().equals(name)) {
        // onFileRemoved carries met model removal here; "" marks the met model as missing for
        // isMissingFields.
        this.analysisPoint.setMetModelName("");
      }
    } catch (NullPointerException npe) {
      AnalysisPoint.LOGGER.log(Level.SEVERE, npe, npe::getMessage);
    }
  }
}
