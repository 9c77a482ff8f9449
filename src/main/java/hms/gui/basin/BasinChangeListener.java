/*
 * When an observed gradation curve changes its name, calls setGradeCurveSelection(false) on the
 * sediment panel. detach clears the panel reference. Any callback that arrives after that throws
 * NullPointerException, which is caught and ignored.
 */
package hms.gui.basin;

import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;

class BasinChangeListener extends GradationCurveObserver
{
    private SedimentPanel panel;
    final SedimentPanel owner;
    
    public BasinChangeListener(SedimentPanel spanel, SedimentPanel panel, GradationCurve basin)
    {
        super(basin);
        this.owner = spanel;
        this.panel = panel;
    }
    
    /**
     * @see hms.model.basin.sediment.GradationCurveObserver#detach()
     */
    @Override
    public void detach()
    {
        super.detach();
        // Once this is null, onCurveNameChanged lands in the catch block and does nothing.
        this.panel = null;
    }

    /**
     * @see hms.model.basin.sediment.GradationCurveObserver#onCurveNameChanged(java.lang.String)
     */
    @Override
    public void onCurveNameChanged(final String oldName)
    {
        try
        {
            this.panel.setGradeCurveSelection(false);
        }
        catch (NullPointerException e)
        {
            // We're disposed, ignore
        }
    }
}
