/*
 * Enables the basin model menu item only when a project is open and its basin name list is
 * non-empty; otherwise the item stays disabled.
 */
package hms.gui.actions2;

class BasinNameEnabler implements Runnable {

    final MainFrame frame;

    BasinNameEnabler(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        frame.basinModelItem.setEnabled(false);

        if (frame.getProject() != null) {
            // A NullPointerException from the name lookup leaves the item disabled instead of
            // propagating.
            try {
                if (frame.getProject().getBasinNameList().size() > 0) {
                    frame.basinModelItem.setEnabled(true);
                }
            } catch (NullPointerException e) {
                //do nothing
            }
        }
    }

}
