/*
 * When the observed specified-load sediment element changes its name, calls
 * setSedimentGageSelection(false) on the sediment panel. detach clears the panel reference. A
 * callback that arrives after that throws NullPointerException, which is caught and ignored.
 */
package hms.gui.basin;

import hms.model.basin.diverter.NamedDiverter;
import hms.model.basin.diverter.SpecifiedLoadSediment;

class ElementChangeListener extends NamedDiverter
{
    private SedimentPanel panel;
    final SedimentPanel owner;
    
    public ElementChangeListener(SedimentPanel spanel, SedimentPanel panel, SpecifiedLoadSediment basin)
    {
        super(basin);
        this.owner = spanel;
        this.panel = panel;
    }
    
    /**
     * @see hms.model.basin.diverter.NamedDiverter#detach()
     */
    @Override
    public void detach()
    {
        super.detach();
        this.panel = null;
    }

    /**
     * @see hms.model.basin.diverter.NamedDiverter#onNameChanged(java.lang.String)
     */
    @Override
    public void onNameChanged(final String oldName)
    {
        try
        {
            this.panel.setSedimentGageSelection(false);
        }
        catch (NullPointerException e)
        {
            // We're disposed, ignore
        }
    }
}
