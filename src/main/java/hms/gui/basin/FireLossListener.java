/*
 * Relays notifications from a LosAngelesDebrisFlow erosion object to a FireLossPanel, and each
 * callback refreshes one panel field. The pairing follows no naming pattern: step start refreshes
 * the relief ratio, step end the transposition factor, before-step the burn percent, after-step
 * the fire factor, finish the flow threshold, value the concentration exponent, and a
 * dispersion-method event the fire-factor combo. The panel creates, detaches and recreates this
 * listener, including around its apply().
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.sediment.DispersionMethod;
import hms.model.basin.sediment.LosAngelesDebrisFlow;
import hms.model.basin.sediment.SedimentStepAdapter;

import java.util.logging.Level;

class FireLossListener extends SedimentStepAdapter
{
  private FireLossPanel panel;

  public FireLossListener(final FireLossPanel panel, final LosAngelesDebrisFlow erosion)
  {
    super(erosion);
    this.panel = panel;
  }

  @Override
  public void detach()
  {
    super.detach();
    // After this the panel can no longer be reached from here, so a callback that still arrives
    // throws NullPointerException at the panel call, and its catch block logs it at SEVERE.
    panel = null;
  }

  @Override
  public void onStepStart(final ParameterValue theElement)
  {
    try
    {
      panel.refreshReliefRatio();
    }
    catch (final NullPointerException e)
    {
      FireLossPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }

  @Override
  public void onStepEnd(final ParameterValue theElement)
  {
    try
    {
      panel.refreshTransposition();
    }
    catch (final NullPointerException e)
    {
      FireLossPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }

  @Override
  public void onBeforeStep(final ParameterValue theElement)
  {
    try
    {
      panel.refreshBurnPercent();
    }
    catch (final NullPointerException e)
    {
      FireLossPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }

  @Override
  public void onAfterStep(final ParameterValue theElement)
  {
    try
    {
      panel.refreshFireFactor();
    }
    catch (final NullPointerException e)
    {
      FireLossPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }

  /**
   * Updates the panel's fire factor selection when the fire factor type changes.
   *
   * @param setDispersionMethod the new fire factor type
   */
  @Override
  public void onEvent(final DispersionMethod setDispersionMethod)
  {
    try
    {
      // Passes true, so the combo is updated at once on the thread delivering this event rather
      // than through the Swing event queue.
      panel.updateFireFactorSelection(true);
    }
    catch (final NullPointerException e)
    {
      FireLossPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }

  @Override
  public void onFinish(ParameterValue theElement)
  {
    try
    {
      panel.refreshFlowThreshold();
    }
    catch (final NullPointerException e)
    {
      FireLossPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }

  @Override
  public void onValue(final ParameterValue theElement)
  {
    try
    {
      panel.refreshConcExponent();
    }
    catch (final NullPointerException e)
    {
      FireLossPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }
}
