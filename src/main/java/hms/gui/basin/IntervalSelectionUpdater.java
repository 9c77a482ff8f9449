/*
 * Runnable that, unless the form is disposed, points the interval combo at the entry for a time
 * step given in minutes and records that entry as the combo's original value. Each supported step
 * has a fixed index, from 1 minute at index 0 up to 1440 minutes at index 17, so every branch
 * depends on the combo's item order. Any other minutes value leaves both the selection and the
 * original value as they were.
 */
package hms.gui.basin;

class IntervalSelectionUpdater
    implements Runnable
{
    /**
     * Step length in minutes; only Integer.MIN_VALUE and the eighteen values tested in run()
     * change the combo.
     */
    final int minutes;
    final ParameterForm panel;
    //
    IntervalSelectionUpdater(ParameterForm panel, int minutes) {
        this.panel = panel;
        this.minutes = minutes;
    }
    @Override
    public void run() {
        if (panel.disposed)
            return;
        //
        // get the current selection, and only change if different.
        int curSel = panel.intervalCombo.getSelectedIndex();
        // Integer.MIN_VALUE selects index 7, the same entry as 15 minutes, so both inputs give an
        // identical selection and original value.
        if (minutes == Integer.MIN_VALUE) {
            // The index is written only when it differs from curSel, so re-applying the current
            // step does not set the selection again; the original value is recorded in either
            // case.
            if (curSel != 7)
                panel.intervalCombo.setSelectedIndex(7);
            panel.intervalCombo.setOriginalValue((String)panel.intervalCombo.getSelectedItem());
        }
        else if (minutes == 1) {
            if (curSel != 0)
                panel.intervalCombo.setSelectedIndex(0);
            panel.intervalCombo.setOriginalValue((String)panel.intervalCombo.getSelectedItem());
        }
        else if (minutes == 2) {
            if (curSel != 1)
                panel.intervalCombo.setSelectedIndex(1);
            panel.intervalCombo.setOriginalValue((String)panel.intervalCombo.getSelectedItem());
        }
        else if (minutes == 3) {
            if (curSel != 2)
                panel.intervalCombo.setSelectedIndex(2);
            panel.intervalCombo.setOriginalValue((String)panel.intervalCombo.getSelectedItem());
        }
        else if (minutes == 4) {
            if (curSel != 3)
                panel.intervalCombo.setSelectedIndex(3);
            panel.intervalCombo.setOriginalValue((String)panel.intervalCombo.getSelectedItem());
        }
        else if (minutes == 5) {
            if (curSel != 4)
                panel.intervalCombo.setSelectedIndex(4);
            panel.intervalCombo.setOriginalValue((String)panel.intervalCombo.getSelectedItem());
        }
        else if (minutes == 6) {
            if (curSel != 5)
                panel.intervalCombo.setSelectedIndex(5);
            panel.intervalCombo.setOriginalValue((String)panel.intervalCombo.getSelectedItem());
        }
        else if (minutes == 10) {
            // The list jumps from 6 to 10 minutes, so 7, 8 and 9 have no entry and fall through
            // every branch with nothing changed.
            if (curSel != 6)
                panel.intervalCombo.setSelectedIndex(6);
            panel.intervalCombo.setOriginalValue((String)panel.intervalCombo.getSelectedItem());
        }
        else if (minutes == 15) {
            if (curSel != 7)
                panel.intervalCombo.setSelectedIndex(7);
            panel.intervalCombo.setOriginalValue((String)panel.intervalCombo.getSelectedItem());
        }
        else if (minutes == 20) {
            if (curSel != 8)
                panel.intervalCombo.setSelectedIndex(8);
            panel.intervalCombo.setOriginalValue((String)panel.intervalCombo.getSelectedItem());
        }
        else if (minutes == 30) {
            if (curSel != 9)
                panel.intervalCombo.setSelectedIndex(9);
            panel.intervalCombo.setOriginalValue((String)panel.intervalCombo.getSelectedItem());
        }
        else if (minutes == 60) {
            // Example: minutes 60 matches here, index 10 is selected if it is not already current,
            // and that item's text becomes the original value.
            if (curSel != 10)
                panel.intervalCombo.setSelectedIndex(10);
            panel.intervalCombo.setOriginalValue((String)panel.intervalCombo.getSelectedItem());
        }
        else if (minutes == 120) {
            if (curSel != 11)
                panel.intervalCombo.setSelectedIndex(11);
            panel.intervalCombo.setOriginalValue((String)panel.intervalCombo.getSelectedItem());
        }
        else if (minutes == 180) {
            if (curSel != 12)
                panel.intervalCombo.setSelectedIndex(12);
            panel.intervalCombo.setOriginalValue((String)panel.intervalCombo.getSelectedItem());
        }
        else if (minutes == 240) {
            if (curSel != 13)
                panel.intervalCombo.setSelectedIndex(13);
            panel.intervalCombo.setOriginalValue((String)panel.intervalCombo.getSelectedItem());
        }
        else if (minutes == 360) {
            if (curSel != 14)
                panel.intervalCombo.setSelectedIndex(14);
            panel.intervalCombo.setOriginalValue((String)panel.intervalCombo.getSelectedItem());
        }
        else if (minutes == 480) {
            if (curSel != 15)
                panel.intervalCombo.setSelectedIndex(15);
            panel.intervalCombo.setOriginalValue((String)panel.intervalCombo.getSelectedItem());
        }
        else if (minutes == 720) {
            if (curSel != 16)
                panel.intervalCombo.setSelectedIndex(16);
            panel.intervalCombo.setOriginalValue((String)panel.intervalCombo.getSelectedItem());
        }
        else if (minutes == 1440) {
            // 1440 maps to the last index, 17; larger values such as 2880 match no branch.
            if (curSel != 17)
                panel.intervalCombo.setSelectedIndex(17);
            panel.intervalCombo.setOriginalValue((String)panel.intervalCombo.getSelectedItem());
        }
    }
}
