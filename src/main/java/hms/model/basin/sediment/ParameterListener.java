package hms.model.basin.sediment;

import hec.heclib.util.HecTime;

import hms.ParameterValue;

/**
 * Listens for changes of parameter input values.
 */
public class ParameterListener extends ComponentListener2
{
  /**
   * Constructor linking to component.
   *
   * @param component The component to be listened to.
   */
  public ParameterListener(final AbstractErosion component)
  {
    // Every method below is empty, so a subclass overrides only the changes it needs.
    super(component);
  }
  /**
   * Receives percent burned from attachOutput; does nothing unless overridden.
   */
  public void setBurnPercentValue(final ParameterValue parameterValue) {}
  /**
   * Receives the relief ratio from attachOutput; does nothing unless overridden.
   */
  public void setReliefRatioValue(final ParameterValue parameterValue) {}
  /**
   * Copies over new value
   * @param hecTime burn date
   */
  public void setBurnDateValue(final HecTime hecTime) {}
  
  /**
   * Copies over new value
   * @param parameterValue transposition factor
   */
  public void setTranspositionValue(final ParameterValue parameterValue) {}
  
  /**
   * Copies over new value
   * @param ff fire factor type
   */
  public void setFireFactorTypeValue(final DispersionMethod ff) {}
  
  /**
   * Copies over new value
   * @param parameterValue Fire Factor
   */
  public void setFireFactorValue(final ParameterValue parameterValue) {}
  
  /**
   * Copies over new value
   * @param parameterValue threshold flow rate
   */
  public void setFlowRateValue(final ParameterValue parameterValue) {}

  /**
   * Copies over new value
   * @param parameterValue concentration exponent
   */
  public void setConcentrationExponentValue(final ParameterValue parameterValue) {}

  /**
   * The erosions send the concentration exponent through onValue; it is handed on to
   * setConcentrationExponentValue.
   */
  @Override
  public void onValue(final ParameterValue parameterValue) {
    setConcentrationExponentValue(parameterValue);
  }
}
