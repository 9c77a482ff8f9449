package hms.model.basin.loss;

import hms.ParameterValue;

/**
 * A listener that does nothing.
 */
public class EmptyStateListener extends BasinListenerBase
{

  /**
   Constructor passes state to base class.
   @param state the state this listens to.
  */
  public EmptyStateListener(InitialConstantState state)
  {
    super(state);
  }

  /**
   * Both hooks deliberately do nothing with the parameter value.
   */
  public void onStart2(ParameterValue pv)
  {
  }

  public void onEnd(ParameterValue pv)
  {
  }

}
