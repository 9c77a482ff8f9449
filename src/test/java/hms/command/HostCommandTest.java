/*
 * Exercises the XML command responder the way a host does. Setup builds a command handler, takes
 * its responder and the engine. makeProject then writes a project with gage rain, a one-subbasin
 * basin, a met model, a control and a run, saves it and closes it, so the first request has to
 * open it. Each request is an XML string parsed into a JDOM Document and passed to processCommand.
 * Each reply is checked through its root element's status, command and id attributes and its
 * ErrorMessage child.
 */
package hms.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecDss;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.SubbasinMet;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.project.Control;
import hms.model.project.ElementType;

import java.awt.GraphicsEnvironment;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The host's part: it hands XML requests to the command handler's responder to open a project
 * and compute a run over a time window of its own, reads the XML replies, and finds the run's
 * flows in the DSS file it named, under the F part it named.
 */
class HostCommandTest {

    /**
     * Twelve hourly values starting at 01:00 under this pathname; the control spans 00:00 to
     * 12:00.
     */
    private static final String RAIN = "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/";
    private static final double[] MM = {0, 5, 20, 10, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Area in square kilometres; with metric units and rain in millimetres, it sets the expected
     * peak flow below.
     */
    private static final double AREA_KM2 = 36.0;

    private static CommandResponder host;
    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        host = new HmsCommandHandler().getResponder();
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-host");
    }

    @AfterAll
    static void shutdown() {
        // Shuts the engine down once, after all tests; it stays up between them.
        Hms.shutdownEngine();
    }

    /** The project: gage G1 with rain in rain.dss, basin "Basin", met "Met", control "Day", run "Run 1". */
    private static void makeProject(Path dir) {
        final Project project = engine.createProject(dir.getFileName().toString(), dir.toString(), "");
        final String dss = dir.resolve("rain.dss").toString();
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        rain.fullName = RAIN;
        rain.values = MM;
        rain.numberValues = MM.length;
        rain.interval = 60;
        rain.units = "MM";
        rain.type = "PER-CUM";
        rain.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        assertEquals(0, new HecTimeSeries(dss).write(rain));
        final DataEntry gage = DataStore.getGageData().createGage("G1", "", GageType.PRECIP_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(RAIN);

        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        sub.setArea(Double.toString(AREA_KM2));
        sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        sub.setDownstream(reach, false);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();

        final MetProxy metProxy = project.createNewMet("Met", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(2);
        met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        final SubbasinMet station = met.addStation("Sub-1");
        ((SpecifiedAveragePrecip) station.getPrecipitation()).setGageName("G1");
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();

        final Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("01Jan2020", "12:00"));
        day.setInterval(60);
        // createRun returns true when the run was made; the run ties Basin, Met and Day together
        // by name.
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Day"));
        assertEquals(0, project.saveAll());
        // Closing leaves no project open, so the OpenProject request below has to load it from the
        // directory.
        engine.closeProject();
    }

    /**
     * Parses a request string into the JDOM Document that processCommand takes; malformed XML
     * throws and fails the test.
     */
    private static Document request(String xml) throws Exception {
        return new SAXBuilder().build(new StringReader(xml));
    }

    @Test
    void hostOpensTheProjectAndComputesARunOverItsOwnWindow() throws Exception {
        final Path dir = work.resolve("Host");
        makeProject(dir);
        final String out = work.resolve("host-results.dss").toString();

        Document reply = host.processCommand(request("<Request command=\"OpenProject\" id=\"1\">"
                + "<ProjectName>Host</ProjectName><ProjectDirectory>" + dir + "</ProjectDirectory></Request>"));
        // The ErrorMessage child's text is fetched only if the status check fails.
        assertEquals("OK", reply.getRootElement().getAttributeValue("status"), () -> reply.getRootElement().getChildText("ErrorMessage"));
        assertNotNull(engine.project());

        // the run computed before over its whole control (00:00 to 12:00) leaves no values past the host's window
        assertTrue(engine.project().getRunManager().computeRunUnspecified("Run 1", true));
        // ComputeOptions send the results to the host's own file under F part HOST and narrow the
        // run to 01:00 through 06:00.
        final Document computed = host.processCommand(request("<Request command=\"Compute\" id=\"2\">"
                + "<Alternative name=\"Run 1\"><ComputeOptions>"
                + "<DssFileName>" + out + "</DssFileName><OutputFPart>HOST</OutputFPart>"
                + "<RunStartTime>01Jan2020 01:00</RunStartTime><RunEndTime>01Jan2020 06:00</RunEndTime>"
                + "</ComputeOptions></Alternative></Request>"));
        // The reply echoes the request's command name and id, which lets a host match each reply
        // to its request.
        assertEquals("Compute", computed.getRootElement().getAttributeValue("command"));
        assertEquals("2", computed.getRootElement().getAttributeValue("id"));
        assertEquals("OK", computed.getRootElement().getAttributeValue("status"), () -> computed.getRootElement().getChildText("ErrorMessage"));

        // Searches the results file's catalog for a Sub-1 flow whose last pathname part, the F
        // part, is HOST; upper-casing makes the match case-insensitive.
        final String path = Arrays.stream(HecDss.open(out).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().contains("/SUB-1/FLOW/") && p.toUpperCase().endsWith("/HOST/"))
                .findFirst().orElseThrow(() -> new AssertionError("no flow of Sub-1 under HOST in " + out));
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = path;
        assertEquals(0, new HecTimeSeries(out).read(flows, false));
        // Hourly values from 01:00 to 06:00 inclusive: 6 in all.
        assertEquals(6, flows.numberValues, "01:00 to 06:00 hourly");
        // 20 mm in one hour over 36 km2 is 200 m3/s (20 × 36 / 3.6); the tolerance is 1 percent of
        // that, 2 m3/s.
        assertEquals(20.0 * AREA_KM2 / 3.6, Arrays.stream(flows.values).max().getAsDouble(), 0.01 * 200);

        // A command name the responder doesn't know still gets a reply document, with status
        // Error_UnknownCommand rather than an exception.
        final Document unknown = host.processCommand(request("<Request command=\"Fly\" id=\"3\"/>"));
        assertEquals("Error_UnknownCommand", unknown.getRootElement().getAttributeValue("status"));
    }

    @Test
    void anUnknownOutputCommandIsNamedInTheError() throws Exception {
        final Document reply = host.processCommand(request("<Request command=\"DisplayOutput\" id=\"4\">"
                + "<OutputCommand>Bogus</OutputCommand><ElementName>Sub-1</ElementName>"
                + "<Alternative name=\"Run 1\"/></Request>"));
        // A known command with a bad OutputCommand fails as a whole with Error_CommandFailed,
        // which differs from the unknown-command status, and its message names the bad value.
        assertEquals("Error_CommandFailed", reply.getRootElement().getAttributeValue("status"));
        final String message = reply.getRootElement().getChildText("ErrorMessage");
        assertTrue(message != null && message.contains("Bogus"), () -> "error message: " + message);
    }
}
