package hms.model.met;

import hec.heclib.util.HecTime;

/**
 * Support class for method related listener functionality.
 * <p>
 * This class provides support for time and method changes, removal from
 * listeners, and a name of the parent.
 *
 */
public class MetMethod {

  /** A strong reference to the parent component. */
  private MetComponentBase component;

  /** A cache of the component name. */
  private final String componentName;

  /** Construct a new listener by registering. */
  public MetMethod(MetComponentBase c) {
    // The listener registers itself while it is being constructed. The name comes from the
    // component's model, not the component, and is cached so it is still available after detach.
    component = c;
    componentName = component.getModel().name();
    component.addListener(this);
  }

  /**
   * Unregister this listener from further updates.
   */
  public void detach() {
    // Safe to call twice; the second call finds no component and does nothing.
    if (component != null) {
      component.removeListener(this);
      component = null;
    }
  }

  // Other names the views use for detaching the listener.

  public void dispose() {
    detach();
  }

  public void unregister() {
    detach();
  }

  /** The component listened to; null after detach. */
  public MetComponentBase getSource() {
    return component;
  }

  public MetComponentBase getContext() {
    return getSource();
  }

  /** Get the name of the parent component. */
  public String getComponentName() {
    return componentName;
  }


  /** Access to the parent. */
  protected MetComponentBase getComponent() {
    return component;
  }


  /** Inform this listener that the time has changed. */
  public void onTimeChanged(HecTime modifiedTime) {
  }

  /** Inform this listener that the attached method has been changed. */
  public void onDataChanged() {
  }

}
