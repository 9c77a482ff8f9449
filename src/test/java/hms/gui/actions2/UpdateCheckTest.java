package hms.gui.actions2;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.HmsWorkspace;
import hms.Messages;
import hms.gui.UpdateAvailableDialog;
import hms.util.FileUtil;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JDialog;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The update check at start: the feed named by hec.update.products offers a newer release, so the
 * update dialog comes up once the main window is shown; Ignore This Update remembers that version.
 */
class UpdateCheckTest {

    private static Path feed;

    /** A feed whose release channel holds one build of the given version. */
    private static void writeFeed(String major, String minor) throws Exception {
        // the product and channel the program looks up: its title name, and that name's release channel
        final String product = new HmsWorkspace().getTitleName();
        Files.writeString(feed, "<products><product name=\"" + product + "\"><channel id=\""
                + product.toLowerCase() + "-release\"><build message=\"\"><version major=\"" + major
                + "\" minor=\"" + minor + "\"/></build></channel></product></products>");
    }

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        feed = Files.createTempFile("hms-feed", ".xml");
        writeFeed("99", "0");
        System.setProperty("hec.update.products", feed.toString());
        MainWindowDriver.start();
    }

    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    @Test
    void aNewerBuildIsOfferedAtStartAndCanBeIgnored() throws Exception {
        final JDialog dialog = dialog(Messages.getText("Update_Dialog_Title"));
        press(dialog, "Ignore This Update");
        waitUntil(() -> !dialog.isShowing());
        final Path remembered = Paths.get(FileUtil.getAppDataDirectory(), UpdateAvailableDialog.class.getName() + ".properties");
        assertTrue(read(remembered).contains("99.0=ignore"), read(remembered));
        assertTrue(errors.isEmpty(), errors::toString);

        // no newer build in the feed: nothing to offer
        writeFeed("1", "0");
        assertNull(UpdateAvailableDialog.findAvailableVersion());
        writeFeed("99", "0");
        assertEquals("99.0", UpdateAvailableDialog.findAvailableVersion());
    }
}
