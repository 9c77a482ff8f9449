/*
 * Round-trips basin model files. A model is built in memory and saved. It is parsed back with
 * BasinModel2.open and saved again, and the two texts are compared once the last-modified lines
 * are removed. Separate tests do the same for a Muskingum-Cunge reach's channel values, for
 * sediment settings and for a diversion's efficiency sediment. The first test also copies, renames
 * and deletes the model through tasks run on the EventBus, checking the model files and the
 * project file. All tests share one engine started for the class, and each closes its project at
 * the end.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.NodeType;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.diverter.DiversionCapEvent;
import hms.model.basin.diverter.InflowDiversionDiverter;
import hms.model.basin.flowmethod.ConstantFlowMethod;
import hms.model.basin.reservoir.TableType;
import hms.model.basin.routing.LagRoute;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.GradeScaleType;
import hms.model.basin.sediment.HinderedSettlingMethod;
import hms.model.basin.sediment.TransportMethod;
import hms.model.data.DataStore;
import hms.model.project.ElementType;
import hms.task.CopyTask;
import hms.task.CreateDataTask;
import hms.task.DeleteTask;
import hms.task.RenameTask;
import hms.util.EventBus;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The basin model file: a network of a source, a lag reach, a junction, a reservoir on a
 * storage-outflow curve, an inflow-diversion table diversion and two sinks is written by the
 * elements, read back by the basin file reader, edited and written again; then the basin manager's
 * tasks copy, rename and delete the model.
 */
class BasinFileTest {

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Without a display the class is skipped instead of failing.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-basin");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    /**
     * Drops every whole line reporting Last Modified Date or Time, newline included, so two saves
     * made at different moments can be compared as equal text.
     */
    private static String stripDates(String text) {
        return text.replaceAll("(?m)^ *Last Modified (Date|Time): .*\n", "");
    }

    /**
     * Counts lines made of optional leading spaces followed by exactly the record text. Quoting
     * makes characters such as ':' literal, and the end anchor rejects longer lines, so 'Lag: 120'
     * does not count a line 'Lag: 1200'.
     */
    private static int count(String text, String record) {
        final Matcher m = Pattern.compile("(?m)^ *" + Pattern.quote(record) + "$").matcher(text);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }

    @Test
    void networkIsWrittenReadEditedAndManaged() throws Exception {
        final Path dir = work.resolve("net");
        final Project project = engine.createProject("Net", dir.toString(), "");
        // The storage-outflow and inflow-diversion functions are created first because the
        // reservoir and the diversion below refer to them by name; get waits for each task to
        // finish.
        EventBus.submit(new CreateDataTask(NodeType.SD_FUNCTION, "Pond", "")).get();
        EventBus.submit(new CreateDataTask(NodeType.ID_FUNCTION, "Split", "")).get();
        // The basin task must return 0, and its description 'network' is what the header check on
        // the file expects.
        assertEquals(0, EventBus.submit(new CreateDataTask(NodeType.BASIN, "Upper", "network")).get());

        final BasinModel3 proxy = project.getBasinProxy("Upper");
        final BasinModel2 basin = proxy.acquireModel();
        final SourceBasin source = (SourceBasin) basin.createElement("Source-1", ElementType.SOURCE);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        final BasinElement2 junction = basin.createElement("Junction-1", ElementType.JUNCTION);
        final Reservoir reservoir = (Reservoir) basin.createElement("Reservoir-1", ElementType.RESERVOIR);
        final Diversion diversion = (Diversion) basin.createElement("Diversion-1", ElementType.DIVERSION);
        final BasinElement2 sink = basin.createElement("Sink-1", ElementType.SINK);
        final BasinElement2 pump = basin.createElement("Sink-2", ElementType.SINK);
        ((ConstantFlowMethod) source.selectFlowMethod(FlowMethod.CONSTANT_FLOW)).setFlowParam("12.5");
        ((LagRoute) reach.setRouteMethod(RouteMethod.LAG)).setLagFromText("120");
        reservoir.setRouteMethod(hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS);
        reservoir.getRouteElement().setTableType(TableType.STORAGE_OUTFLOW);
        reservoir.getRouteElement().setStorageOutflowTable("Pond");
        ((InflowDiversionDiverter) diversion.setDiverterType(DiversionCapEvent.INFLOW_DIVERSION)).setTableName("Split");
        // Each link must return 0. The chain runs Source-1, Reach-1, Junction-1, Reservoir-1,
        // Diversion-1 to Sink-1, and Sink-2 is reached only through the diversion's divert-to
        // link.
        assertEquals(0, source.setDownstream(reach, true));
        assertEquals(0, reach.setDownstream((Basin) junction, true));
        assertEquals(0, junction.setDownstream(reservoir, true));
        assertEquals(0, reservoir.setDownstream(diversion, true));
        assertEquals(0, diversion.setDownstream((Basin) sink, true));
        assertEquals(0, diversion.setDivertTo((Basin) pump, true));
        // The file is read right after the release, so the test expects the model written by then.
        proxy.release();

        // The file name comes from the proxy rather than being assumed from the basin name.
        final Path file = dir.resolve(proxy.getFilenameSync());
        final String written = Files.readString(file);
        assertTrue(written.startsWith("Basin: Upper\n     Description: network\n"), written);
        // Each record must appear exactly once, so a record written twice or dropped fails with
        // the whole file shown.
        for (String record : List.of("Constant Flow: 12.5", "Route: Lag", "Lag: 120", "Route: Modified Puls",
                "Routing Curve: Storage-Outflow", "Storage-Outflow Table: Pond", "Divert To: Sink-2",
                "Diverter: Inflow-Diversion Table", "Inflow Diversion Table Name: Split", "Downstream: Sink-1",
                "Missing Flow To Zero: No")) {
            assertEquals(1, count(written, record), record + " in\n" + written);
        }
        // The count of End: lines fixes the number of blocks in the file, so an element or section
        // written twice or lost changes it.
        assertEquals(11, count(written, "End:"), written);

        // Opening straight from the file, not through the proxy, makes the checks below depend
        // only on what was written.
        final BasinModel2 read = BasinModel2.open(file.toString(), dir.toString(), 2, false, true);
        assertNotNull(read);
        // Elements read back in the order they were created.
        assertEquals(List.of("Source-1", "Reach-1", "Junction-1", "Reservoir-1", "Diversion-1", "Sink-1", "Sink-2"),
                read.getElementNames());
        assertEquals("Reach-1", read.getElement("Source-1").getDownstream().getName());
        assertEquals("Junction-1", read.getElement("Reach-1").getDownstream().getName());
        assertEquals("Reservoir-1", read.getElement("Junction-1").getDownstream().getName());
        assertEquals("Diversion-1", read.getElement("Reservoir-1").getDownstream().getName());
        assertEquals("Sink-1", read.getElement("Diversion-1").getDownstream().getName());
        assertEquals("Sink-2", ((Diversion) read.getElement("Diversion-1")).getDivertTo().getName());
        // Sink-1 ends the chain, so it reads back with no downstream element.
        assertNull(read.getElement("Sink-1").getDownstream());
        // The record 'Missing Flow To Zero: No' reads back as false.
        assertFalse(read.isMissingFlowToZero());
        assertEquals(12.5, ((ConstantFlowMethod) ((SourceBasin) read.getElement("Source-1")).getFlowMethod())
                .getFlowParam().getValue().value(), 1e-9);
        final LagRoute lag = (LagRoute) ((BasinModel) read.getElement("Reach-1")).getRoute();
        assertEquals(120, lag.copyLagValue().getValue().value(), 1e-9);
        assertEquals("Pond", ((Reservoir) read.getElement("Reservoir-1")).getRouteElement().getStorageOutflowName());
        assertEquals("Split", ((InflowDiversionDiverter) ((Diversion) read.getElement("Diversion-1")).getDiverter())
                .getTableName());

        final Path again = dir.resolve("again.basin");
        assertEquals(0, read.saveToFile(again.toString()));
        // Saving the parsed model must reproduce the first file once date lines are stripped, so
        // the reader and the writer cover the same records.
        assertEquals(stripDates(written), stripDates(Files.readString(again)));

        // Only the Lag record may change: the expected text is the first file with 'Lag: 120'
        // replaced by 'Lag: 180'.
        lag.setLagFromText("180");
        assertEquals(0, read.saveToFile(again.toString()));
        final BasinModel2 edited = BasinModel2.open(again.toString(), dir.toString(), 2, false, true);
        assertEquals(180, ((LagRoute) ((BasinModel) edited.getElement("Reach-1")).getRoute())
                .copyLagValue().getValue().value(), 1e-9);
        assertEquals(stripDates(written).replace("Lag: 120", "Lag: 180"), stripDates(Files.readString(again)));

        // The copy must return 0, have the same element names as the original and have its own
        // file in the project directory.
        assertEquals(0, EventBus.submit(new CopyTask(NodeType.BASIN, "Upper", "Lower", "copy")).get());
        final BasinModel3 copy = project.getBasinProxy("Lower");
        assertEquals(read.getElementNames(), copy.acquireModel().getElementNames());
        copy.release();
        assertTrue(Files.exists(dir.resolve(copy.getFilenameSync())));

        // Renaming removes the proxy under the old name, rewrites the header of the model's file
        // to the new name and leaves no Lower.basin behind.
        EventBus.submit(new RenameTask(NodeType.BASIN, "Lower", "Middle", Optional.of("renamed"))).get();
        assertNull(project.getBasinProxy("Lower"));
        final BasinModel3 renamed = project.getBasinProxy("Middle");
        assertTrue(Files.readString(dir.resolve(renamed.getFilenameSync())).startsWith("Basin: Middle\n"));
        assertFalse(Files.exists(dir.resolve("Lower.basin")));

        // Deleting leaves only Upper in the basin list, removes the model's file and drops Middle
        // from Net.hms while Upper stays listed.
        assertEquals(0, EventBus.submit(new DeleteTask(NodeType.BASIN, "Middle")).get());
        assertEquals(List.of("Upper"), project.getBasinNameList());
        assertFalse(Files.exists(dir.resolve(renamed.getFilenameSync())));
        assertTrue(Files.readString(dir.resolve("Net.hms")).contains("Basin: Upper"));
        assertFalse(Files.readString(dir.resolve("Net.hms")).contains("Basin: Middle"));
        engine.closeProject();
    }

    @Test
    void muskingumCungeChannelValuesAreWrittenAndReadUnderTheirLabels() throws Exception {
        final Path dir = work.resolve("cunge");
        final BasinModel2 basin = engine.createProject("Cunge", dir.toString(), "").createNewBasin("Basin", "", true).acquireModel();
        final hms.model.basin.routing.MuskingumCungeRoute route = (hms.model.basin.routing.MuskingumCungeRoute)
                ((BasinModel) basin.createElement("Reach-1", ElementType.REACH)).setRouteMethod(RouteMethod.MUSKINGUM_CUNGE);
        // The rectangular channel's n and slope must each appear once, under the labels 'Mannings
        // n' and 'Energy Slope'.
        route.setChannelType(hms.model.basin.routing.ChannelShape.RECTANGULAR);
        route.getChannel().setManningsN("0.042");
        route.getChannel().setSlope("0.003");
        final Path file = dir.resolve("Basin.basin");
        assertEquals(0, basin.saveToFile(file.toString()));
        final String written = Files.readString(file);
        assertEquals(1, count(written, "Mannings n: 0.042"), written);
        assertEquals(1, count(written, "Energy Slope: 0.003"), written);

        // The channel is taken from the reach's route in the reopened model, and both values must
        // read back within 1e-9.
        final hms.model.basin.routing.BasinElement read = ((BasinModel) BasinModel2.open(file.toString(), dir.toString(),
                2, false, true).getElement("Reach-1")).getRoute().getChannel();
        assertEquals(0.042, read.getManningsN().getHecDouble().value(), 1e-9);
        assertEquals(0.003, read.getSlope().getHecDouble().value(), 1e-9);
        engine.closeProject();
    }

    @Test
    void sedimentSettingsAreWrittenAndReadBack() throws Exception {
        final Path dir = work.resolve("sed");
        final BasinModel2 basin = engine.createProject("Sed", dir.toString(), "").createNewBasin("Basin", "", true).acquireModel();
        // Sediment routing is enabled before its settings object is fetched and filled.
        basin.setSedimentRoutingEnabled(true);
        final SedimentBasin sed = basin.getSedimentRouting();
        sed.setGradeScale(GradeScaleType.AGU_20);
        sed.setHinderedSettlingMethod(HinderedSettlingMethod.RICHARDSON_ZAKI);
        sed.setCohesiveTransportPotentialMethod(TransportMethod.SDR);
        sed.getSedimentProperties().setSpecGravity("2.7");
        final Path file = dir.resolve("Basin.basin");
        assertEquals(0, basin.saveToFile(file.toString()));
        final String written = Files.readString(file);

        final BasinModel2 read = BasinModel2.open(file.toString(), dir.toString(), 2, false, true);
        final SedimentBasin back = read.getSedimentRouting();
        // Each check passes the written text as its message, so a failure shows the file.
        assertEquals(GradeScaleType.AGU_20, back.getGradeScale().getType(), written);
        assertEquals(HinderedSettlingMethod.RICHARDSON_ZAKI, back.getHinderedSettlingMethod(), written);
        assertEquals(TransportMethod.SDR, back.getCohesiveTransportPotential().getMethod(), written);
        assertEquals(2.7, back.getSedimentProperties().specGravity().getValue().value(), 1e-9, written);
        // Fall velocity is never set before the first save, yet the expected text holds 'Rubey',
        // so that is what this object writes by default. Switching to Toffaleti must change only
        // that line.
        back.setFallVelocityMethod(FallVelocityMethod.TOFFALETI);
        assertEquals(0, read.saveToFile(file.toString()));
        assertEquals(stripDates(written).replace("Fall Velocity Method: Rubey", "Fall Velocity Method: Toffaleti"),
                stripDates(Files.readString(file)));
        engine.closeProject();
    }

    /** A diversion's efficiency sediment method (40 % of each grade class) is written and read back. */
    @Test
    void diversionsSedimentEfficienciesAreWrittenAndReadBack() throws Exception {
        final Path dir = work.resolve("divsed");
        final BasinModel2 basin = engine.createProject("DivSed", dir.toString(), "").createNewBasin("Basin", "", true).acquireModel();
        basin.setSedimentRoutingEnabled(true);
        // The loops below set and read indexes 0 to 3, one for each of the four classes the test
        // expects from this scale.
        basin.getSedimentRouting().setGradeScale(GradeScaleType.SIMPLE_4);
        final Diversion diversion = (Diversion) basin.createElement("Diversion-1", ElementType.DIVERSION);
        // Switching from ZERO to EFFICIENCY returns the new method object, which is the one filled
        // with values.
        diversion.setSedimentMethod(hms.model.basin.diverter.SedimentMethod.ZERO);
        final hms.model.basin.diverter.EfficiencySediment efficiency = (hms.model.basin.diverter.EfficiencySediment)
                diversion.setSedimentMethod(hms.model.basin.diverter.SedimentMethod.EFFICIENCY);
        for (int g = 0; g < 4; g++) {
            // Each class takes the text '40' and must accept it with 0.
            assertEquals(0, efficiency.setEfficiencyText(g, "40"));
        }
        final Path file = dir.resolve("Basin.basin");
        assertEquals(0, basin.saveToFile(file.toString()));

        final BasinModel2 read = BasinModel2.open(file.toString(), dir.toString(), 2, false, true);
        final hms.model.basin.diverter.EfficiencySediment back = (hms.model.basin.diverter.EfficiencySediment)
                ((Diversion) read.getElement("Diversion-1")).getSediment();
        for (int g = 0; g < 4; g++) {
            // Every class must read back as 40 within 1e-9.
            assertEquals(40, back.getEfficiency(g).value(), 1e-9);
        }
        engine.closeProject();
    }
}
