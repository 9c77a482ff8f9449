/*
 * Sets the element-name label of a SedGradePanel on the Swing event thread; setElementName posts
 * this task.
 */
package hms.gui.basin;

class ElementNameLabelUpdater implements Runnable {

    final String str;
    final SedGradePanel owner;

    ElementNameLabelUpdater(SedGradePanel sedgradepanel, String s) {
        super();
        owner = sedgradepanel;
        str = s;
    }

    @Override
    public void run() {
        // Skipped when the panel was disposed before this task ran.
        if (owner.disposed) {
            return;
        } else {
            owner.elementNameLabel.setText(str);
            return;
        }
    }
}
