/*
 * Deferred form of ElementEditorPanel.updateEnabled(true). It receives the save permission the
 * caller already evaluated and applies the same rules to the description and downstream controls
 * on the event queue thread.
 */
package hms.gui.basin;

import hms.model.project.ElementType;

/**
 * A convenience object for updating the enabled state of the controls on
 * the event queue thread.
 */

class ElementEnableUpdater implements Runnable
{
    /**
     * The save permission captured when the update was queued; run does not read it again from the
     * basin.
     */
    final boolean enabled;

    final ElementEditorPanel panel;

    ElementEnableUpdater(ElementEditorPanel panel, boolean enabled)
    {
        this.panel = panel;
        this.enabled = enabled;
    }

    @Override
    public void run()
    {
        if (enabled)
        {
            panel.descriptionField.setEnabled(true);
            panel.descriptionButton.setEnabled(true);

            if (panel.element.getElementType().equals(ElementType.SINK))
            {
                panel.downstreamCombo.setEnabled(false);
                panel.downstreamButton.setEnabled(false);
            }
            else
            {
                // More than one entry means a real candidate exists beside the no-downstream entry
                // at index 0.
                if (panel.downstreamCombo.getModel().getSize() > 1)
                {
                    panel.downstreamCombo.setEnabled(true);
                    panel.downstreamButton.setEnabled(true);
                }
                else
                {
                    panel.downstreamCombo.setEnabled(false);
                    panel.downstreamButton.setEnabled(false);
                }
            }
        }
        else
        {
            panel.descriptionField.setEnabled(false);
            panel.descriptionButton.setEnabled(false);
            panel.downstreamCombo.setEnabled(false);
            panel.downstreamButton.setEnabled(false);
        }
    }
}
