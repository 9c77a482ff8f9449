package hms.model.met;

import hec.heclib.util.HecTime;

/**
 * Listener for <code>MetComponent2</code>.
 */
public class MetListener
{
  protected MetComponent2 component;

  /**
   * Creates a new <code>MetListener</code>.
   *
   * @param component
   *          the <code>MetComponent2</code> to listen for events.
   */
  public MetListener(MetComponent2 component)
  {
    // Registers itself during construction, so component must not be null. A callback can reach a
    // subclass before its constructor has finished.
    this.component = component;
    this.component.addListener(this);
  }

  /**
   * Creates a <code>MetListener</code> not yet attached to a component; getComponent returns null.
   */
  protected MetListener()
  {
    this.component = null;
  }

  /**
   * Removes this listener for this component.
   */
  public void detach()
  {
    // A second call finds component null. The caught NullPointerException then makes detach a
    // no-op.
    try {
      component.removeListener(this);
      component = null;
    }
    catch (NullPointerException npe) {} // ignore
  }

  // Other names the views use for detaching the listener and for passing on a refresh.

  public void dispose()
  {
    detach();
  }

  public void unregister()
  {
    detach();
  }

  public void refresh()
  {
    onRefresh();
  }

  /**
   * Returns the met component this listener is listening on.
   * 
   * @return the met component this listener is listening on.
   */
  public MetComponent2 getComponent()
  {
    // Null after detach.
    return this.component;
  }

  /**
   * Method for subclasses.
   *
   * @param name
   *          the new component name.
   */
  public void onNameChanged(String name)
  {
    // Do nothing for now.
  }

  /**
   * Method for subclasses.
   *
   * @param time
   *          time this component was modified.
   */
  public void onModified(final HecTime time)
  {
    // Do nothing for now.
  }

  /****
   * 
   * Called when this components data has been updated.
   * 
   ****/
  public void onUpdated()
  { // Do nothing for now.
  }

  /****
   * 
   * Called when this component's data has been refreshed.
   * 
   ****/
  public void onRefresh()
  { // Do nothing for now.
  }

  /****
   * 
   * Called when this component has changed.
   * 
   ****/
  public void onChanged(final boolean readOnly)
  { /* Do nothing for now. */ }
}
