package hms.gui;

/**
 * Closes the target with closeEditor(false) on the event dispatch thread; does nothing once the
 * listener is detached.
 */
class DeferredHideTask implements Runnable {
    final ProjectOpenListener listener;

    DeferredHideTask(final ProjectOpenListener owner) {
        this.listener = owner;
    }

    @Override
    public void run() {
        try {
            listener.target.closeEditor(false);
        } catch (NullPointerException ignored) {
            // ignored- target is null once detached
        }// end try-catch
    }// end method: run()
}
