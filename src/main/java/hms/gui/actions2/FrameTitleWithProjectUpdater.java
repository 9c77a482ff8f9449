/*
 * Builds the same product, version and build-label title as the plain title update. It then
 * appends the open project's file name in square brackets, shortened by FileUtil.abbreviatePath
 * with -1, and sets the result on this frame.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.HmsVersion;
import hms.util.FileUtil;

class FrameTitleWithProjectUpdater implements Runnable {

    final MainFrame frame;

    FrameTitleWithProjectUpdater(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        String tit;
        tit = "HEC-HMS"
                .concat(" " + HmsVersion.getVersion(3));
        if (HmsVersion.getBuildLabel().length() > 0) {
            tit = tit.concat(" " + HmsVersion.getBuildLabel());
        }
        // With no project open, the title ends after the version or build label.
        if (frame.getProject() != null) {
            tit = tit
                    .concat(" [" + FileUtil.abbreviatePath(frame.getProject().projectFileName(), -1)
                            + "]");
        }
        frame.setTitle(tit);
    }
}
