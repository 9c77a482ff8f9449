package hms.model.project;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.met.MetModel;

/**
 * Gives basin models and their elements and the met model a shared view of each other.
 */
public interface ProjectModelSource {
  public BasinModel2 getBasin();

  public BasinElement2 getBasinElement(String elementname);

  public MetModel getMet();

  /**
   * Examines the internal state of the ProjectModelSource to
   * determine if it has all required elements defined.
   * 
   * @return 'true' if all required models are defined, or
   *          'false' if any are not.
   */
  public boolean isComplete();
}
