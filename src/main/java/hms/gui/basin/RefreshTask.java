/*
 * Event-thread task that, unless the basin editor is disposed, calls getErosionMethod only when
 * the erosion box has been modified.
 */
package hms.gui.basin;

class RefreshTask implements Runnable {
    final BasinEditor editor;

    RefreshTask(BasinEditor editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        if (editor.disposed) {
            return;
        }
        if (editor.erosionBox.isModified()) {
            editor.getErosionMethod();
        }
    }
}
