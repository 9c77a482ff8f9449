package hms.gui.basin;

import hms.Messages;

/**
 * A convenience object for selecting the downstream element.
 */

class DownstreamSelector implements Runnable
{
    /** A back pointer to the parent panel. */

    final ElementEditorPanel panel;

    /** The downstream name. */

    final String downstreamName;

    /**
     * @param panel -- A pointer to the parent panel
     * @param name -- a name
     */

    DownstreamSelector(ElementEditorPanel panel, String name)
    {
        this.panel = panel;
        downstreamName = name;
    }

    /**
     * Select the downstream element -- runs in the event queue thread.
     */

    @Override
    public void run()
    {
        if (panel.disposed)
            return;

        // Queued counterpart of the immediate branch in refreshDownstreamSelection. An empty name
        // means no downstream link.
        if (downstreamName.length() > 0)
        {
            panel.downstreamCombo.setSelectedItem(downstreamName);
            panel.downstreamCombo.setOriginalValue(downstreamName);

            // A name that did not take as the selection falls back to the placeholder, which is
            // also stored as the original value.
            if (panel.downstreamCombo.getSelectedItem() == null)
            {
                panel.downstreamCombo.setSelectedItem(Messages.getText("Element_No_Downstream_Name"));
                panel.downstreamCombo.setOriginalValue(Messages.getText("Element_No_Downstream_Name"));
            }
        }
        else
        {
            panel.downstreamCombo.setSelectedItem(Messages.getText("Element_No_Downstream_Name"));
            panel.downstreamCombo.setOriginalValue(Messages.getText("Element_No_Downstream_Name"));
        }
    }
}
