/*
 * Copies the selected state of the clicked check-box menu item into the fix-element-locations run
 * setting of the basin whose BasinModel3 is stored on that item.
 */
package hms.gui.explorer;

import hms.gui.dsspath.ObjectCheckBoxMenuItem;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Enabling/ disabling the run settings for a basin */
class ToggleEnabledListener implements ActionListener
{
    final TreePopupMenus owner;

                ToggleEnabledListener(TreePopupMenus owner)
                {
                    this.owner = owner;
                }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        ObjectCheckBoxMenuItem item = (ObjectCheckBoxMenuItem)event.getSource();
        BasinModel3 parent = (BasinModel3)item.getData();
        // The model is acquired from the BasinModel3 and released in finally, so the release
        // happens even if the setter throws.
        BasinModel2 model = parent.acquireModel();
        try
        {
            model.getRunSettings().setFixElementLocations( item.isSelected() );
        }
        finally
        {
            parent.release();
        }
    }
}
