package hms.model.basin.flowmethod;

/**
 * This class allows you to observe changes when the flow gage changes for a basin.
 *
 */
public class FlowGageObserver extends FlowObserver
{
  /**
   * Receives the new gage name after FlowGageMethod changes it; the default does nothing.
   */
  public FlowGageObserver(FlowMethod flowMethod)
  {
    super(flowMethod);
  }

  public void onGageChanged(String gageName)
  {
  }
}
