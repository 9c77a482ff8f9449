package hms.model.analysis;

import hms.model.ModelBase;
import hms.model.ComputeLink;

/**
 * Listener for changes to the Depth-Area Analyses.
 */
public class DepthAreaListener extends ComputeLink {

  /**
   * DepthAreaListener default constructor
   * 
   * @param owner the model that is listened to
   */
  public DepthAreaListener(ModelBase owner) {
    super(owner);
  }
  
  /**
   * Clear references and cleanup
   * 
   */
  @Override
  public void detach(){
    super.detach();
  }
  
  /**
   * Handle a message that the current Depth-Area Analysis selection changed.
   * 
   * @param analysis the selected Depth-Area Analysis; null when the selection was cleared
   */
  public void analysisSelected(DepthAreaAnalysis analysis) {
  }
  
  /**
   * Handle a message that the current Depth-Area Analysis was selected again.
   * 
   * @param analysis the Depth-Area Analysis
   */
  public void analysisReselected(DepthAreaAnalysis analysis) {
  }

  /**
   * Handle a message that a Depth-Area Analysis was added.
   * 
   * @param analysis the Depth-Area Analysis
   */
  public void analysisAdded(DepthAreaAnalysis analysis) {
  }
  
  /**
   * Handle a message that a Depth-Area Analysis is being removed.
   * 
   * @param toDelete the removed Depth-Area Analysis
   */
  public void analysisRemoved(DepthAreaAnalysis toDelete) {
  }
  
  /**
   * Handle a message that a Depth-Area Analysis was removed.
   * 
   * @param key the name of the removed Depth-Area Analysis
   */
  public void analysisRemovedByName(String key) {
  }
  
  /**
   * Handle a message that a Depth-Area Analysis is about to be renamed.
   * 
   * @param analysis the Depth-Area Analysis
   * @param newLongName the new name of the Depth-Area Analysis
   */
  public void analysisRenaming(DepthAreaAnalysis analysis, String newLongName) {
  }
  
  /**
   * Handle a message that a Depth-Area Analysis was renamed.
   * 
   * @param analysis the Depth-Area Analysis
   * @param oldName the old name of the  Depth-Area Analysis
   */
  public void analysisRenamed(DepthAreaAnalysis analysis, String oldName) {
  }
  
}
