package hms.model.basin.loss;

import hms.ParameterValue;

/**
 * Listener of an initial and constant loss under the names the loss editor panels use: the
 * initial loss, constant rate and percent impervious changes that InitialConstantState sends to
 * its EmptyStateListener hooks arrive here. Every callback is empty by default.
 */
public class InitialConstantListener extends EmptyStateListener
{
  public InitialConstantListener(InitialConstantState state)
  {
    super(state);
  }

  /** Stops listening to the loss. */
  public void release()
  {
    detach();
  }

  @Override
  public void onStart2(ParameterValue pv)
  {
    onInitialChanged(pv);
  }

  @Override
  public void onEnd(ParameterValue pv)
  {
    onConstantChanged(pv);
  }

  @Override
  public void onStart(ParameterValue pv)
  {
    onImpervChanged(pv);
  }

  public void onInitialChanged(ParameterValue initialLoss)
  {
  }

  public void onConstantChanged(ParameterValue constantRate)
  {
  }

  public void onImpervChanged(ParameterValue percentImpervious)
  {
  }
}
