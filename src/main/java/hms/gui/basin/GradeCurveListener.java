/*
 * Watches a GradationCurve and, when its name changes, has the panel that created this listener
 * re-select its grade-curve combo. Each constructor fills one of three panel fields, and
 * onCurveNameChanged tries paramsPanel first, then erosionPanel, then the FireLossPanel.
 * FireLossPanel detaches and recreates its instance around apply() and detaches it in dispose().
 */
package hms.gui.basin;

import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;

import java.util.logging.Level;

class GradeCurveListener extends GradationCurveObserver
{
  protected FireLossPanel panel;

  public GradeCurveListener(final FireLossPanel panel, final GradationCurve curve)
  {
    super(curve);
    this.panel = panel;
  }

  /** The linear reservoir sediment panel whose initial grade curve follows the curve's name. */
  protected ElementParamsPanel paramsPanel;

  public GradeCurveListener(final ElementParamsPanel owner, final ElementParamsPanel panel, final GradationCurve curve)
  {
    super(curve);
    this.paramsPanel = panel;
  }

  /** The erosion panel whose grade curve selection follows the curve's name. */
  protected ErosionPanel erosionPanel;

  public GradeCurveListener(final ErosionPanel panel, final GradationCurve curve)
  {
    super(curve);
    this.erosionPanel = panel;
  }

  @Override
  public void detach()
  {
    // All three panel references are cleared, whichever constructor was used.
    super.detach();
    panel = null;
    paramsPanel = null;
    erosionPanel = null;
  }

  @Override
  public void onCurveNameChanged(final String name)
  {
    if (paramsPanel != null)
    {
      paramsPanel.updateInitGradeCurve(false);
      return;
    }
    if (erosionPanel != null)
    {
      erosionPanel.selectGradeCurve(false);
      return;
    }
    try
    {
      // Reached only when neither other panel is set. After detach the reference is null, and the
      // resulting NullPointerException is logged at SEVERE.
      panel.selectGradeCurve(false);
    }
    catch (final NullPointerException e)
    {
      FireLossPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }
}
