/*
 * Builds the main window title from the product name, HmsVersion.getVersion(3) and, when
 * non-empty, the build label, then sets it on the main HMS frame.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.HmsVersion;

class FrameTitleUpdater implements Runnable {

    final MainFrame frame;

    FrameTitleUpdater(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        String tit;
        tit = "HEC-HMS"
                .concat(" " + HmsVersion.getVersion(3));
        // An empty build label adds nothing, so no trailing space is left.
        if (HmsVersion.getBuildLabel().length() > 0) {
            tit = tit.concat(" " + HmsVersion.getBuildLabel());
        }
        Hms.hmsFrame().setTitle(tit);
    }
}
