package hms.gui.basin;

import hms.Messages;

/**
 * Selects the named sediment gage; a null or empty name selects the none entry.
 */
class SedimentGageSelector implements Runnable
{
    final String gageName;
    final SedimentPanel owner;

    SedimentGageSelector(SedimentPanel spanel, String gageName)
    {
        owner = spanel;
        this.gageName = gageName;
    }

    @Override
    public void run()
    {
        // Queued work may run after the panel is disposed.
        if (owner.disposed)
            return;

        if (gageName != null && gageName.length() > 0)
        {
            owner.sedimentGageBox.setSelectedItem(gageName);

            // Changed selection, update the saved value
            owner.sedimentGageBox.setOriginalValue(gageName);

            // The saved value was already set to the name, so it is reset to none when the name is
            // not listed.
            if (owner.sedimentGageBox.getSelectedItem() == null)
            {
                // Old selection was invalid, select the none field
                owner.sedimentGageBox.setSelectedItem(Messages.getString("DSD_SedGage_None"));

                // Changed selection, update the saved value
                owner.sedimentGageBox.setOriginalValue(Messages.getString("DSD_SedGage_None"));
            }
        }
        else
        {
            owner.sedimentGageBox.setSelectedItem(Messages.getString("DSD_SedGage_None"));

            // Changed selection, update the saved value
            owner.sedimentGageBox.setOriginalValue(Messages.getString("DSD_SedGage_None"));
        }
    }
}
