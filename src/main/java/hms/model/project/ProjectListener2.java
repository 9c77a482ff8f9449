package hms.model.project;

import hec.heclib.util.HecTime;

/**
 * Listens to one SaveStateRatioSettings and registers itself on construction. Every callback is an
 * empty hook for subclasses to override.
 */
public class ProjectListener2 implements SaveStateRatioListener {
  /**
   * SaveState manager.
   */
  private SaveStateRatioSettings manager;


  /**
   * Creates a new ProjectListener2.
   * 
   * @param saveStateManager SaveState object to listen to
   */
  public ProjectListener2(final SaveStateRatioSettings saveStateManager) {
    this.manager = saveStateManager;
    // Registration happens inside the constructor, so the manager can hold this object before a
    // subclass constructor has run. A null manager throws here.
    manager.addListener(this);
  }


  /**
   * Departs from the SaveState notification collaboration.
   */
  public void detach() {
    try {
      // On a second detach the manager is already null, so this throws NullPointerException, which
      // is swallowed. Repeated detach is therefore harmless.
      manager.removeListener(this);
      manager = null;
    } catch (NullPointerException npe) {
    }
  }


  /**
   * The observed SaveState has been closed.
   */
  public void onClosed() {
  }


  /**
   * State of a SaveState DTO has changed.
   * 
   * @param o new state value
   */
  public void onStateChanged(final hms.ParameterValue o) {
  }


  /**
   * Summary of a SaveState DTO has changed.
   * 
   * @param o new summary value
   */
  public void onSummaryChanged(final RatioType o) {
  }


  /**
   * Viable flags of a SaveState DTO have changed.
   * 
   * @param o new state value
   * @param o2 second flag
   */
  public void onFlagsChanged(final boolean o, final boolean o2) {
  }


  /**
   * The name of a SaveState DTO has been changed.
   * 
   * @param o new name
   */
  public void onNameChanged(final String o) {
  }


  /**
   * The description of a SaveState DTO has been changed.
   * 
   * @param o new description
   */
  public void onDescriptionChanged(final String o) {
  }


  /**
   * The file associated with a SaveState DTO has been changed.
   * 
   * @param o new state value
   */
  public void onFileChanged(final String o) {
  }


  /**
   * The "save" time for a SaveState DTO has been changed.
   * 
   * @param o new time
   */
  public void onTimeChanged(final HecTime o) {
  }


  /**
   * The type of event that triggers a SaveState DTO event has been changed.
   * 
   * @param o new type
   */
  public void onChangeEvent(final SaveTiming o) {
  }

  // The settings' notices, handed to the callbacks above.

  @Override
  public void beforeChange() {
  }

  @Override
  public void ratioTypeChanged(final RatioType type) {
    onSummaryChanged(type);
  }

  @Override
  public void ratioChanged(final hms.ParameterValue ratio) {
    onStateChanged(ratio);
  }

  @Override
  public void flowRatioChanged(final boolean basinFlag, final boolean sourceFlag) {
    onFlagsChanged(basinFlag, sourceFlag);
  }

  @Override
  public void saveStateTypeChanged(final SaveTiming type) {
    onChangeEvent(type);
  }

  @Override
  public void saveStateTimeChanged(final HecTime time) {
    onTimeChanged(time);
  }

  @Override
  public void saveStateDescriptionChanged(final String description) {
    onDescriptionChanged(description);
  }

  @Override
  public void saveStateNameChanged(final String name) {
    onNameChanged(name);
  }

  @Override
  public void startStateNameChanged(final String name) {
    onFileChanged(name);
  }
}
