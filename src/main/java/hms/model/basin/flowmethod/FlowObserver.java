package hms.model.basin.flowmethod;

import hec.heclib.util.HecDouble;

import java.util.logging.Logger;

/**
 * This class allows you to observe flow method settings. For example, 
 * a client will want to know when the flow ratio changes.
 *
 */
public class FlowObserver
{
  private static final Logger logger = Logger.getLogger(FlowObserver.class.getName());
  private FlowMethod flowMethod;

  /**
   * Registers itself on construction, so no separate addObserver call is needed.
   */
  public FlowObserver(FlowMethod flowMethod)
  {
    this.flowMethod = flowMethod;

    this.flowMethod.addObserver(this);
  }

  /**
   * A second call does nothing because flowMethod is already null.
   */
  public void detach()
  {
    if (this.flowMethod != null) {
      this.flowMethod.removeObserver(this);
    }
    this.flowMethod = null;
  }

  public void onRatioChanged(HecDouble ratio)
  {
  }
}
