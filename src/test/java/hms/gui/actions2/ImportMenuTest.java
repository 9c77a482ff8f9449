package hms.gui.actions2;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecDss;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.Messages;
import hms.model.Project;
import hms.model.project.RunManager;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The File menu's import of a HEC-1 input file.
 */
class ImportMenuTest {

    private static Path work;

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        MainWindowDriver.start();
        work = Files.createTempDirectory("hms-imports");
    }

    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    /** A HEC-1 card: the code in columns 1-2, field 1 in columns 3-8, the others 8 columns each. */
    private static String card(String code, String... fields) {
        final StringBuilder line = new StringBuilder(code).append(String.format("%6s", fields[0]));
        for (int i = 1; i < fields.length; i++) {
            line.append(String.format("%8s", fields[i]));
        }
        return line.toString();
    }

    @Test
    void hec1FileBecomesProject() throws Exception {
        final Path input = work.resolve("Creek.hc1");
        Files.write(input, List.of(
                "ID  Creek storm",
                card("IT", "15", "01JAN00", "1200", "97"),
                card("IO", "5"),
                card("KK", "SUB1") + " upper subbasin",
                card("BA", "2.5"),
                card("PB", "3.0"),
                card("LS", "0", "75", "5"),
                card("UD", "1.5"),
                card("KK", "RCH1"),
                card("RM", "1", "2.0", "0.2"),
                card("KK", "SUB2"),
                card("BA", "1.0"),
                card("LS", "0", "80"),
                card("UD", "1.0"),
                card("KK", "OUT"),
                card("HC", "2"),
                card("KK", "SUB3"),
                "KM  clark subbasin",
                card("BA", "0.8"),
                card("IN", "60", "01JAN00", "1200"),
                card("PC", "0", "0.5", "1.5", "2.0"),
                card("LU", "0.4", "0.1"),
                card("UC", "2.0", "3.5"),
                card("BF", "5", "-0.1", "1.05"),
                card("KK", "SUB4"),
                card("BA", "0.6"),
                card("UD", "0.5"),
                card("KK", "FIN"),
                card("HC", "3"),
                "ZZ"));

        final Project creek = importHec1(input);
        assertEquals(List.of("Creek"), creek.getBasinNameList());
        assertEquals(List.of("Creek"), creek.getMetNameList());
        assertEquals(List.of("Creek"), creek.getControlNameList());

        final Path dir = work.resolve("Creek");
        final String basin = read(dir.resolve("Creek.basin"));
        assertTrue(block(basin, "Subbasin: SUB1").matches("(?s).*Area: 2.5.*Percent Impervious Area: 5.*Curve Number: 75.*Lag: 90.0.*"), basin);
        assertTrue(block(basin, "Reach: RCH1").matches("(?s).*Downstream: OUT.*Muskingum K: 2.0.*Muskingum x: 0.2.*"), basin);
        assertTrue(block(basin, "Subbasin: SUB3").matches("(?s).*clark subbasin.*Initial Loss: 0.4.*Constant Loss Rate: 0.1"
                + ".*Time of Concentration: 2.0.*Storage Coefficient: 3.5.*Initial Baseflow: 5.*"), basin);
        final String met = read(dir.resolve("Creek.met"));
        assertTrue(block(met, "Subbasin: SUB1").contains("Total Storm Precipitation: 3.0"), met);
        assertTrue(block(met, "Subbasin: SUB3").contains("Gage: SUB3"), met);
        assertTrue(block(read(dir.resolve("Creek.gage")), "Gage: SUB3").contains("/SUB3/PRECIP-CUM/"), read(dir.resolve("Creek.gage")));
        final String control = read(dir.resolve("Creek.control"));
        assertTrue(control.matches("(?s).*Start Date: 01Jan2000.*Start Time: 12:00.*End Date: 02Jan2000.*Time Interval: 15.*"), control);
    }

    /** Imports the file from File > Import > HEC-1 file into a project of its name in the work folder. */
    private static Project importHec1(Path input) throws Exception {
        final String name = input.getFileName().toString().replace(".hc1", "");
        click("MainFrame_Menu_File", "FI_ImportHec1_L");
        final JDialog dialog = dialog(Messages.getText("FI_ImportHec1_L"));
        final List<JTextField> fields = find(dialog, JTextField.class);
        edt(() -> {
            fields.get(0).setText(input.toString());
            fields.get(2).setText(work.toString());
        });
        press(dialog, Messages.getText("Hec1Import_Import"));
        waitUntil(() -> !dialog.isShowing());
        waitUntil(() -> Hms.hmsEngine().project() != null && name.equals(Hms.hmsEngine().project().name()));
        return Hms.hmsEngine().project();
    }

    /**
     * A run of the imported basin, met and control computes, by specified average (the PC mass curve from none at
     * the start, 1.8 in, scaled to the PB depth, 3.6 in) and by weighted gages (recording gage G1's PC curve, 3.6
     * in, weighted by PT/PR and PW): the precipitation is read in inches from the gage the import wrote into the
     * project's DSS file, and the SCS curve number 80 (S 2.5 in, Ia 0.5 in) leaves (3.6 - 0.5)^2 / (3.6 + 2.0) =
     * 1.716 in of excess.
     */
    @Test
    void importedRunComputesFlowsFromItsPrecipitation() throws Exception {
        for (String dss : List.of(
                computedImport("Storm", 6, card("PB", "3.6"), card("PC", "0.1", "0.6", "1.6", "1.8", "1.8")),
                computedImport("Gages", 6, card("PG", "G1", "0"), card("PC", "0.2", "1.2", "3.2", "3.6", "3.6"),
                        card("PT", "G1"), card("PW", "1"), card("PR", "G1"), card("PW", "1")))) {
            assertEquals(3.6, max(dss, "/SUB1/PRECIP-CUM/"), 1e-6);
            assertEquals(1.716, max(dss, "/SUB1/PRECIP-EXCESS-CUM/"), 1e-3);
            assertTrue(max(dss, "/SUB1/FLOW/") > 100, "peak flow");
        }
    }

    /**
     * A subbasin given only its storm total (PB) takes the time pattern of the PC cards given earlier, scaled to its
     * own depth, as HEC-1 carries the pattern over to later basins.
     */
    @Test
    void importedBasinOfOnlyAStormTotalTakesTheEarlierPattern() throws Exception {
        final String dss = computedImport("Carried", 6, card("PB", "3.6"), card("PC", "0.1", "0.6", "1.6", "1.8", "1.8"),
                card("LS", "0", "80"), card("UD", "1.0"), card("KK", "SUB2"), card("BA", "1.0"), card("PB", "2.0"));
        assertEquals(3.6, max(dss, "/SUB1/PRECIP-CUM/"), 1e-6);
        assertEquals(2.0, max(dss, "/SUB2/PRECIP-CUM/"), 1e-6);
    }

    /**
     * Recording gages given by PR alone (no PT) serve for the storm total as well: G1's 3.6 in and G2's 1.8 in, equally
     * weighted, give 2.7 in.
     */
    @Test
    void importedRecordingGagesWithoutTotalStormGagesGiveTheTotal() throws Exception {
        final String dss = computedImport("Recording", 6, card("PG", "G1", "0"), card("PC", "0.2", "1.2", "3.2", "3.6", "3.6"),
                card("PG", "G2", "0"), card("PC", "0.1", "0.6", "1.6", "1.8", "1.8"), card("PR", "G1", "G2"));
        assertEquals(2.7, max(dss, "/SUB1/PRECIP-CUM/"), 1e-6);
    }

    /**
     * A subbasin whose incremental pattern a ZR=PI card reads from a record of the project's DSS file computes from
     * that record: 0.5, 1.0 and 0.5 in give 2.0 in.
     */
    @Test
    void importedZrCardComputesFromTheOutsideRecord() throws Exception {
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        rain.fullName = "/X/G1/PRECIP-INC/01JAN2000/1HOUR/OBS/";
        rain.values = new double[] {0.5, 1.0, 0.5, 0, 0, 0};
        rain.numberValues = rain.values.length;
        rain.interval = 60;
        rain.units = "IN";
        rain.type = "PER-CUM";
        rain.startTime = new HecTime("01Jan2000", "13:00").getMinutes();
        Files.createDirectories(work.resolve("Outside"));
        assertEquals(0, new HecTimeSeries(work.resolve("Outside").resolve("Outside.dss").toString()).write(rain));
        final String dss = computedImport("Outside", 6, "ZR=PI   A=X B=G1 C=PRECIP-INC F=OBS");
        assertEquals(2.0, max(dss, "/SUB1/PRECIP-CUM/"), 1e-6);
    }

    /**
     * PC or PI cards of fewer values than the run's ordinates (IT: 12) end their pattern, as in HEC-1: the mass
     * curve holds its last total and the increments stop, so the run computes without missing precipitation and
     * the subbasin's total is the cards' (the specified average scaled to PB). A pattern interval (IN: 2 hours)
     * that does not divide the run's 11 hours ends its pattern past the run's end, not an interval short of it.
     */
    @Test
    void shortPrecipitationCardsEndTheirPattern() throws Exception {
        for (String dss : List.of(computedImport("ShortPc", 12, card("PB", "3.6"), card("PC", "0.1", "0.6", "1.6", "1.8")),
                computedImport("ShortPi", 12, card("PB", "3.6"), card("PI", "0.1", "0.5", "1.0", "0.2")),
                computedImport("ShortIn", 12, card("PB", "3.6"), card("IN", "120"), card("PC", "0.1", "0.6", "1.6", "1.8")))) {
            assertEquals(3.6, max(dss, "/SUB1/PRECIP-CUM/"), 1e-6);
        }
    }

    /**
     * A source's QI inflow cards become a flow gage whose records the import writes in CFS, the units of the file's
     * U.S.-customary basin, so its run computes the source's outflow from them.
     */
    @Test
    void importedInflowCardsAreStoredInTheBasinsUnits() throws Exception {
        final Path input = work.resolve("Inflow.hc1");
        Files.write(input, List.of("ID  Inflow", card("IT", "60", "01JAN00", "1200", "6"),
                card("KK", "SRC1"), card("QI", "100", "200", "300", "200", "100", "50"), "ZZ"));
        final RunManager runs = importHec1(input).getRunManager();
        assertEquals("CFS", hms.model.data.DataStore.getGageData().getGages().stream()
                .filter(gage -> gage.getName().equals("SRC1")).findFirst().get().getSourceFile());
        runs.createRun("Run 1", "", "Inflow", "Inflow", "Inflow");
        assertTrue(runs.computeRunUnspecified("Run 1", true));
        assertTrue(max(runs.getRun("Run 1").getDssFileName(), "/SRC1/FLOW/") > 0);
    }

    /**
     * A QO card's observed flow becomes the element's observed flow gage, stored in CFS, so the run writes the
     * element's observed flow beside its computed one.
     */
    @Test
    void importedObservedFlowCardsServeTheirElement() throws Exception {
        final String dss = computedImport("Observed", 6, card("PB", "3.6"), card("PC", "0.1", "0.6", "1.6", "1.8", "1.8"),
                card("QO", "0", "40", "120", "90", "30", "10"));
        assertEquals(120, max(dss, "/SUB1/FLOW-OBSERVED/"), 1e-6);
    }

    /** A QS card's observed stage becomes the element's stage gage, stored in FT, the units of the file's basin. */
    @Test
    void importedObservedStageCardsAreStoredInTheBasinsUnits() throws Exception {
        final Path input = work.resolve("Stage.hc1");
        Files.write(input, List.of("ID  Stage", card("IT", "60", "01JAN00", "1200", "6"), card("KK", "SUB1"),
                card("BA", "1.0"), card("QS", "1", "2", "3", "2", "1", "1"), "ZZ"));
        importHec1(input);
        assertEquals("FT", hms.model.data.DataStore.getGageData().getGages().stream()
                .filter(gage -> gage.getName().equals("SUB1")).findFirst().get().getSourceFile());
    }

    /** An RD card's length, energy slope and Manning's n (fields 1 to 3) become the Muskingum-Cunge reach's. */
    @Test
    void importedMuskingumCungeReachTakesItsSlope() throws Exception {
        final Path input = work.resolve("Cunge.hc1");
        Files.write(input, List.of("ID  Cunge", card("IT", "60", "01JAN00", "1200", "6"), card("KK", "SUB1"), card("BA", "1.0"),
                card("KK", "RCH1"), card("RD", "5000", "0.001", "0.04", "", "TRAP", "30", "2"), "ZZ"));
        importHec1(input);
        final String reach = block(read(work.resolve("Cunge").resolve("Cunge.basin")), "Reach: RCH1");
        assertTrue(reach.matches("(?s).*Length: 5000.*Mannings n: 0.04.*Energy Slope: 0.001.*"), reach);
    }

    /**
     * File > Import > Basin Model of another project's basin, its tables imported by the dialog's default choice
     * (import, by reference), keeps the basin's elements in the project's copy of its file and takes its tables,
     * their values kept in the project's own DSS file.
     */
    @Test
    void importedBasinKeepsItsElementsAndTakesItsTables() throws Exception {
        final Path input = work.resolve("Donor.hc1");
        Files.write(input, List.of("ID  Donor", card("IT", "60", "01JAN00", "1200", "6"), card("KK", "RES1"),
                card("RS", "1", "STOR", "0"), card("SV", "0", "100", "200"), card("SQ", "0", "50", "200"), "ZZ"));
        importHec1(input);
        createProject(work, "Taker", "");
        importFile("FI_ImportBasin_L", work.resolve("Donor").resolve("Donor.basin"));
        press(dialog(Messages.getText("IOD_Title")), Messages.getText("IOD_Continue_L"));
        waitUntil(() -> hms.model.data.ProjectDataRegistry.getPairedDataContainer().findData("RES1(Donor)",
                hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE) != null);
        hms.util.EventBus.submitSerial(() -> { }).get();
        assertTrue(read(work.resolve("Taker").resolve("Donor.basin")).contains("Reservoir: RES1"));
        // the table takes the donor's values (found through the paired data file in the donor's data folder)
        // into the project's own DSS file
        assertTrue(hms.model.data.ProjectDataRegistry.getPairedDataContainer().findData("RES1(Donor)",
                hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE).isValid());
        edt(() -> { });
        assertEquals(0, hms.Hms.hmsEngine().project().saveAll());
        assertTrue(read(work.resolve("Taker").resolve("data").resolve("Taker.pdata")).contains("DSS File: Taker.dss"));
    }

    /**
     * A basin imported by reference into a project that already has a table of its table's name takes a copy of the
     * table under a new name, and its file refers to that copy, not to the project's own table.
     */
    @Test
    void importedBasinRefersToItsTableCopiedUnderANewName() throws Exception {
        final Path input = work.resolve("Giver.hc1");
        Files.write(input, List.of("ID  Giver", card("IT", "60", "01JAN00", "1200", "6"), card("KK", "RES1"),
                card("RS", "1", "STOR", "0"), card("SV", "0", "100", "200"), card("SQ", "0", "50", "200"), "ZZ"));
        importHec1(input);
        createProject(work, "Holder", "");
        final hms.model.data.PairedDataContainer2 tables = hms.model.data.ProjectDataRegistry.getPairedDataContainer();
        tables.createPairedData("RES1(Giver)", "", hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE);
        importFile("FI_ImportBasin_L", work.resolve("Giver").resolve("Giver.basin"));
        press(dialog(Messages.getText("IOD_Title")), Messages.getText("IOD_Continue_L"));
        waitUntil(() -> tables.listAll().size() == 2);
        hms.util.EventBus.submitSerial(() -> { }).get();
        final String copy = tables.listAll().stream().map(hms.model.data.PairedData::getPatternName)
                .filter(name -> !name.equals("RES1(Giver)")).findFirst().get();
        assertTrue(read(work.resolve("Holder").resolve("Giver.basin")).contains("Storage-Outflow Table: " + copy + "\n"),
                read(work.resolve("Holder").resolve("Giver.basin")));
    }

    /** Imports a file of one subbasin with the given precipitation cards over the given hourly ordinates, and computes its run. */
    private static String computedImport(String name, int ordinates, String... precipitation) throws Exception {
        final Path input = work.resolve(name + ".hc1");
        final List<String> lines = new ArrayList<>(List.of("ID  " + name, card("IT", "60", "01JAN00", "1200", "" + ordinates),
                card("KK", "SUB1"), card("BA", "1.0")));
        lines.addAll(List.of(precipitation));
        lines.addAll(List.of(card("LS", "0", "80"), card("UD", "1.0"), "ZZ"));
        Files.write(input, lines);
        final RunManager runs = importHec1(input).getRunManager();
        assertTrue(runs.createRun("Run 1", "", name, name, name));
        assertTrue(runs.computeRunUnspecified("Run 1", true));
        return runs.getRun("Run 1").getDssFileName();
    }

    /** The largest value of the run's record whose pathname holds the given parts. */
    private static double max(String dss, String parts) {
        final TimeSeriesContainer series = new TimeSeriesContainer();
        series.fullName = Arrays.stream(HecDss.open(dss).getCatalog(false, "*")).filter(p -> p.contains(parts))
                .findFirst().orElseThrow(() -> new AssertionError(parts + " not in " + dss));
        assertEquals(0, new HecTimeSeries(dss).read(series, false));
        return Arrays.stream(series.values).max().getAsDouble();
    }

    /** The lines of a file from the given heading to its End. */
    private static String block(String text, String heading) {
        final int start = text.indexOf(heading + "\n");
        assertTrue(start >= 0, heading);
        return text.substring(start, text.indexOf("End:", start));
    }
}
