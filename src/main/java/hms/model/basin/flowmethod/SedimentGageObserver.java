/*
 * Base callback for sediment gage name changes; onGageChanged does nothing unless overridden.
 */
package hms.model.basin.flowmethod;

public class SedimentGageObserver extends MethodRegistration
{
  public SedimentGageObserver(SedimentGageMethod method)
  {
    super(method);
  }

  public void onGageChanged(String newName)
  {
  }
}
