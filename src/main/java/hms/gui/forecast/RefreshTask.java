/*
 * Closes the refresher's dialog with close(false). When detach has already cleared the dialog, the
 * NullPointerException is caught and ignored.
 */
package hms.gui.forecast;

class RefreshTask implements Runnable {
    final ProjectChangeRefresher owner;

    RefreshTask(ProjectChangeRefresher owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.frame.close(false);
        } catch (NullPointerException npe) {
        }
    }
}
