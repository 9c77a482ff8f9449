/*
 * Tests drive a forecast command handler's responder with XML request documents against small
 * projects built on disk. Each test first calls makeProject, which writes twelve hourly rain
 * values to a DSS file, points gage G1 at them, builds basin "Basin", met "Met" and forecast "Fc",
 * then saves and closes the project so the requests open it from its directory. The ask helper
 * parses a request string, passes it to the responder and fails the test unless the reply status
 * is OK. The engine and responder are created once for all tests and shut down after them, each
 * test works in its own subdirectory of one temporary directory, and every test is skipped without
 * a display.
 */
package hms.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.project.ElementType;
import hms.task.ForecastCreateTask;
import hms.util.EventBus;

import java.awt.GraphicsEnvironment;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The forecast host's part: through the forecast command handler it opens a project, lists its
 * forecast alternatives and computes one into a DSS file of its own; the MFP requests it hands
 * on the same way make a control and a run and read the project's models.
 */
class HostForecastTest {

    /**
     * DSS pathname the rain is written under; GetDataLocations must report it back unchanged as
     * the gage's input pathname.
     */
    private static final String RAIN = "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/";

    private static CommandResponder host;
    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Points user.home at a fresh temporary directory before the handler and engine are
        // created, so anything they place under the home directory stays out of the real one.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        host = new ForecastCommandHandler().getResponder();
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-fcst");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    /** Gage G1 with rain, basin "Basin" (Sub-1, 36 km2, into Reach-1), met "Met" on G1, forecast "Fc". */
    private static void makeProject(Path dir) throws Exception {
        // The project takes its name from the directory's last element, so "Fcst" here matches the
        // ProjectName sent in the first test's OpenProject request.
        final Project project = engine.createProject(dir.getFileName().toString(), dir.toString(), "");
        final String dss = dir.resolve("rain.dss").toString();
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        rain.fullName = RAIN;
        // The third value, 20 mm, is the peak; with the first value stamped 01:00 and a 60 minute
        // interval the twelve values end at 12:00, inside the 00:00 to 12:00 windows the requests
        // use.
        rain.values = new double[] {0, 5, 20, 10, 0, 0, 0, 0, 0, 0, 0, 0};
        rain.numberValues = rain.values.length;
        rain.interval = 60;
        rain.units = "MM";
        rain.type = "PER-CUM";
        rain.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        // write returns 0 on success; any other status stops the setup before a gage refers to a
        // record that was not written.
        assertEquals(0, new HecTimeSeries(dss).write(rain));
        final DataEntry gage = DataStore.getGageData().createGage("G1", "", GageType.PRECIP_GAGE);
        // The gage reads an external DSS record: the file comes from setDirectoryPath and the
        // pathname from setRelativePath.
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(RAIN);

        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        // No routing, loss, transform or baseflow, so Sub-1's outflow is its rain over 36 km2 and
        // the first test's peak flow can be worked out by hand.
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        sub.setArea("36.0");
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
        ((SpecifiedAveragePrecip) met.addStation("Sub-1").getPrecipitation()).setGageName("G1");
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();

        final ForecastCreateTask task = new ForecastCreateTask("Fc");
        task.setName("Basin");
        task.setDescription("Met");
        task.setDuration(60);
        // call returns 0 once forecast "Fc" is created; the first test then expects that name from
        // GetForecastAlternatives.
        assertEquals(0, task.call());
        // Saving and then closing leaves the project only on disk, so each test's open request
        // reloads it from the directory.
        assertEquals(0, project.saveAll());
        engine.closeProject();
    }

    private static Element ask(String xml) throws Exception {
        final Document reply = host.processCommand(new SAXBuilder().build(new StringReader(xml)));
        // The message supplier is evaluated only when the assertion fails and shows the reply's
        // ErrorMessage text.
        assertEquals("OK", reply.getRootElement().getAttributeValue("status"),
                () -> reply.getRootElement().getChildText("ErrorMessage"));
        return reply.getRootElement();
    }

    @Test
    void hostComputesAForecastAlternativeIntoItsOwnFile() throws Exception {
        final Path dir = work.resolve("Fcst");
        makeProject(dir);
        final String project = "<ProjectDirectory>" + dir + "</ProjectDirectory>";
        ask("<Request command=\"OpenProject\" id=\"1\"><ProjectName>Fcst</ProjectName>" + project + "</Request>");
        final Element alternatives = ask("<Request command=\"GetForecastAlternatives\" id=\"2\">" + project + "</Request>");
        // Only the first Alternative child is checked, so the reply must list "Fc" first.
        assertEquals("Fc", alternatives.getChild("Alternative").getChild("Name").getAttributeValue("value"));

        final Element input = ask("<Request command=\"GetDataLocations\" id=\"4\"><Direction>Input</Direction>"
                + "<ForecastAlternative name=\"Fc\"/>" + project + "</Request>").getChild("DataLocation");
        assertEquals("G1", input.getChildText("Name"));
        // The input location echoes gage G1 and the exact pathname written in makeProject.
        assertEquals(RAIN, input.getChildText("Pathname"));

        final String out = work.resolve("host.dss").toString();
        // Output goes to host.dss with F part Basin; the lookback starts at 00:00 and the forecast
        // runs 06:00 to 12:00, so the 20 mm hour at 03:00 falls between lookback start and
        // forecast start.
        ask("<Request command=\"Compute\" id=\"3\"><ForecastAlternative name=\"Fc\"/>" + project
                + "<ComputeOptions><DssFileName>" + out + "</DssFileName><OutputFPart>Basin</OutputFPart>"
                + "<LookbackStartTime>01Jan2020 00:00</LookbackStartTime><ForecastStartTime>01Jan2020 06:00</ForecastStartTime>"
                + "<ForecastEndTime>01Jan2020 12:00</ForecastEndTime></ComputeOptions></Request>");
        // Blocks until an empty task submitted to the EventBus has run, before any result file is
        // read.
        EventBus.submit(() -> null).get();

        // The flow is looked up in the project's own DSS file, not in host.dss; the catalog is
        // searched case-insensitively for the first pathname containing /SUB-1/FLOW/, and the test
        // fails if none matches.
        final String dss = engine.project().projectDSSFileName();
        final String path = Arrays.stream(HecDss.open(dss).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().contains("/SUB-1/FLOW/"))
                .findFirst().orElseThrow(() -> new AssertionError("no flow of Sub-1 in " + dss));
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = path;
        assertEquals(0, new HecTimeSeries(dss).read(flows, false));
        // 20 mm in one hour on 36 km2 is 0.02 m × 36,000,000 m2 / 3600 s = 200 m3/s, checked
        // within 2.
        assertEquals(200.0, Arrays.stream(flows.values).max().getAsDouble(), 2.0);
    }

    @Test
    void mfpRequestsMakeAControlAndARunAndReadTheModels() throws Exception {
        final Path dir = work.resolve("Mfp");
        makeProject(dir);
        final String project = "<ProjectDirectory>" + dir + "</ProjectDirectory>";
        // This test opens the project with OpenHmsProject, which is sent without a ProjectName
        // element.
        ask("<Request command=\"OpenHmsProject\" id=\"1\">" + project + "</Request>");
        assertEquals("Basin", ask("<Request command=\"GetBasinModelNames\" id=\"2\">" + project + "</Request>").getChildText("BasinModelName"));
        assertEquals("Met", ask("<Request command=\"GetMetModelNames\" id=\"3\">" + project + "</Request>").getChildText("MetModelName"));
        // The area comes back as text and must parse to the 36.0 set in makeProject.
        assertEquals(36.0, Double.parseDouble(ask("<Request command=\"GetSubbasinArea\" id=\"4\">" + project
                + "<BasinName>Basin</BasinName><SubbasinName>Sub-1</SubbasinName></Request>").getChildText("SubbasinArea")), 1e-9);

        // Control "Day" covers 00:00 to 12:00 at 60 minutes; run "Run 1" then ties Basin, Met and
        // Day together.
        ask("<Request command=\"CreateControlSpec\" id=\"5\">" + project + "<ControlSpecificationName>Day</ControlSpecificationName>"
                + "<StartTime>01Jan2020 00:00</StartTime><EndTime>01Jan2020 12:00</EndTime><TimeInterval>60</TimeInterval></Request>");
        ask("<Request command=\"CreateRun\" id=\"6\">" + project + "<RunName>Run 1</RunName><BasinModelName>Basin</BasinModelName>"
                + "<MeteorologicModelName>Met</MeteorologicModelName><ControlSpecificationName>Day</ControlSpecificationName></Request>");
        final Project opened = engine.project();
        // The run and control are checked on the engine's open project directly rather than
        // through another request.
        assertEquals("Day", opened.getRunManager().findRun("Run 1").getControlName());
        assertEquals(60, opened.openControl("Day").getTimeInterval());
        // GetHyetographs answers with the DSS file and pathname of Sub-1's hyetograph, which are
        // read back to confirm the gage's 20 mm peak.
        final Element hyetograph = ask("<Request command=\"GetHyetographs\" id=\"7\">" + project
                + "<RunName>Run 1</RunName><Subbasin name=\"Sub-1\"/>"
                + "<ComputeOptions><DssFileName>" + dir.resolve("rain.dss") + "</DssFileName></ComputeOptions></Request>")
                .getChild("Subbasin").getChild("Hyetograph");
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        rain.fullName = hyetograph.getChildText("Pathname");
        assertEquals(0, new HecTimeSeries(hyetograph.getChildText("DssFileName")).read(rain, false));
        assertEquals(20.0, Arrays.stream(rain.values).max().getAsDouble(), 1e-6);
    }

    @Test
    void copiedModelFilesLeaveOutTheSimulationVariantBlocks() throws Exception {
        final Path dir = work.resolve("Copy");
        makeProject(dir);
        Files.createDirectories(dir.resolve("forecast"));
        // A forecast file whose Forecast block ends at its third line and is followed by two
        // Simulation Variant blocks.
        Files.write(dir.resolve("forecast").resolve("extra.forecast"), Arrays.asList("Forecast: Extra",
                "End:", "", "Simulation Variant: V1", "End Simulation Variant: V1",
                "Simulation Variant: V2", "End Simulation Variant: V2"));
        final Path copy = work.resolve("CopyOut");
        ask("<Request command=\"CopyModelFiles\" id=\"1\"><SourceDirectory value=\"" + dir + "\"/>"
                + "<DestinationDirectory value=\"" + copy + "\"/></Request>");
        // The copy must keep exactly the first three lines, dropping both variant blocks.
        assertEquals(Arrays.asList("Forecast: Extra", "End:", ""),
                Files.readAllLines(copy.resolve("forecast").resolve("extra.forecast")));
    }
}
