/*
 * Runnable that selects the HSN_Name message text in an ElementReachPanel's sediment method box on
 * the Swing event thread, returning early if the panel is disposed. It changes the selection only
 * when that text is not already selected, and always records it as the box's original value.
 */
package hms.gui.basin;

class SnowNameUpdater implements Runnable {
    final ElementReachPanel owner;
    
    SnowNameUpdater(ElementReachPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        if (owner.disposed == true)
            return;
        // The selection must be a non-null String, since it is cast and then compared with equals.
        String currEntry = (String) owner.sedimentMethodBox.getSelectedItem();
        if (!currEntry.equals(hms.Messages.getText("HSN_Name")))
            owner.sedimentMethodBox.setSelectedItem(hms.Messages.getText("HSN_Name"));
        owner.sedimentMethodBox.setOriginalValue(hms.Messages.getText("HSN_Name"));
    }

}
