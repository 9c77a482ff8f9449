package hms.model.montecarlo;

/**
 * Wraps one {@link ComputeRunner} in a
 * {@link hms.model.project.ComputeListener}.
 *
 * @see ComputeRunner
 */
public class ComputeRunnerAdapter extends hms.model.project.ComputeListener
{
  /**
   * Constructs a {@link ComputeRunnerAdapter} that wraps the specified
   * {@link ComputeRunner}.
   *
   * @param session The {@link ComputeRunner} being wrapped.
   */
  public ComputeRunnerAdapter(ComputeRunner session)
  {
    // All behaviour comes from ComputeListener; this class only fixes the wrapped type.
    super(session);
  }
}
