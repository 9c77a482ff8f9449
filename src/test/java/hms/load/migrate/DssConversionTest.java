/*
 * Checks the Tools menu's conversion of DSS files end to end. The test writes a three-value hourly
 * time series with the DSS library, then puts a version line ahead of its records so that the
 * library reports version 6. It drives the main window's conversion dialog on the folder and waits
 * for the progress log to report success. Finally it reads the file back as version 7 with the
 * same values.
 */
package hms.load.migrate;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Messages;
import hms.gui.actions2.MainWindowDriver;

import java.awt.GraphicsEnvironment;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Tools menu's conversion of DSS files: a version 6 file in the chosen folder is converted by
 * the converter program found on the command path, and reads back as version 7 with its records.
 */
class DssConversionTest {

    /**
     * Temporary folder made once for the class; the dialog is pointed at the whole folder, which
     * holds only the file this test writes.
     */
    private static Path work;

    @BeforeAll
    static void start() throws Exception {
        // A headless run skips the class instead of failing it, because the main window and its
        // dialogs need a real display.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        MainWindowDriver.start();
        work = Files.createTempDirectory("hms-dss6");
    }

    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    @Test
    void aVersionSixFileIsConvertedToVersionSeven() throws Exception {
        // The file does not exist yet; the write below creates it as a current-format DSS file.
        final Path file = work.resolve("old.dss");
        final TimeSeriesContainer flow = new TimeSeriesContainer();
        flow.fullName = "//A/FLOW/01JAN2020/1HOUR/OBS/";
        flow.values = new double[] {1, 2, 3};
        flow.numberValues = 3;
        flow.interval = 60;
        flow.units = "CMS";
        flow.type = "PER-AVER";
        // The start time is given in minutes, and the interval is 60 minutes, so the three values
        // fall at 01:00, 02:00 and 03:00 on 01Jan2020.
        flow.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        // A status of 0 from write is taken as success, so the file must exist before its bytes
        // are reworked.
        assertEquals(0, new HecTimeSeries(file.toString()).write(flow));
        // All DSS files are closed so that the bytes read next are the whole file and no open
        // handle still holds it while it is rewritten.
        HecDSSFileAccess.closeAllFiles();
        // The stand-in of an older file: its version line before the records.
        final byte[] records = Files.readAllBytes(file);
        // ISO-8859-1 writes one byte per character, so the prefix is exactly 17 bytes (16
        // characters plus the newline).
        final byte[] line = "HMS-DSS6-STANDIN\n".getBytes(StandardCharsets.ISO_8859_1);
        // The new content is the line followed by the unchanged records, so its length is
        // line.length + records.length.
        final byte[] old = new byte[line.length + records.length];
        System.arraycopy(line, 0, old, 0, line.length);
        System.arraycopy(records, 0, old, line.length, records.length);
        Files.write(file, old);
        // The precondition of the test: before the menu runs, the library must see this file as
        // version 6.
        assertEquals(6, HecDSSFileAccess.getDssFileVersion(file.toString()));

        click("MainFrame_Menu_Tools", "MigrateToDss7Title");
        final JDialog dialog = dialog(Messages.getString("MigrateToDss7Title"));
        final JTextField path = find(dialog, JTextField.class).get(0);
        // The folder, not the file, is typed into the first text field. The change runs on the
        // event thread like the other Swing edits.
        edt(() -> path.setText(work.toString()));
        press(dialog, "OK");
        final JDialog progress = dialog(Messages.getString("MigrateToDss7ProgressTitle"));
        final JTextPane log = find(progress, JTextPane.class).get(0);
        // The conversion finishes out of step with the OK press, so the checks below wait for the
        // success text in the progress log.
        waitUntil(() -> log.getText().contains("migrated to version 7"));
        // The progress dialog is disposed so that it does not linger into other tests' dialog
        // lookups.
        edt(progress::dispose);

        assertEquals(7, HecDSSFileAccess.getDssFileVersion(file.toString()));
        final TimeSeriesContainer read = new TimeSeriesContainer();
        read.fullName = flow.fullName;
        // A status of 0 means the record under the same pathname was found in the converted file.
        assertEquals(0, new HecTimeSeries(file.toString()).read(read, false));
        // All three values 1, 2, 3 must survive the conversion to within 1e-9.
        assertArrayEquals(flow.values, read.values, 1e-9);
        // errors is the driver's shared list of faults seen during the run; its text is built only
        // if the assertion fails.
        assertTrue(errors.isEmpty(), errors::toString);
    }
}
