/*
 * Tests drive the general command handler's responder with XML requests for one realization of an
 * uncertainty analysis. makeProject writes gage G1's rain, builds Sub-1 with an initial and
 * constant loss, and adds analysis "Loss Rate", which samples Sub-1's constant loss rate from a
 * uniform distribution and records Sub-1's outflow; the project is then saved and closed so
 * requests open it from disk. The first test reads the analysis's input location, links it to rain
 * the host writes itself, computes the realization and reads the outflow and drawn rate back,
 * while the second sends requests that must be refused. The engine starts once for both tests,
 * each uses its own directory, and ask fails unless the reply status is OK.
 */
package hms.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.InitialConstantState;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.UniformDistributionData;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloParameter;
import hms.model.montecarlo.PdfSamplingMethod;
import hms.model.montecarlo.SamplingMethodType;
import hms.model.project.ElementType;

import java.awt.GraphicsEnvironment;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The host's part for an uncertainty analysis: it asks for one realization of the analysis to be
 * computed into a DSS file of its own, then for the output variables and their values, and for
 * the data locations the analysis reads.
 */
class HostRealizationTest {

    private static final String RAIN = "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/";

    private static CommandResponder host;
    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        host = new HmsCommandHandler().getResponder();
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-fra");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    /** Sub-1 (36 km2) on gage G1, its constant loss rate drawn uniformly from 1 to 3 mm/h in analysis "Loss Rate". */
    private static void makeProject(Path dir) {
        final Project project = engine.createProject(dir.getFileName().toString(), dir.toString(), "");
        final String dss = dir.resolve("gages.dss").toString();
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        rain.fullName = RAIN;
        // Twelve hourly values with a 20 mm peak; the compute below reads the host's own 30 mm
        // series instead, as the outflow check shows.
        rain.values = new double[] {0, 5, 20, 10, 0, 0, 0, 0, 0, 0, 0, 0};
        rain.numberValues = rain.values.length;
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
        sub.setArea("36");
        // Initial loss 0 leaves only the constant rate; the outflow check later uses the drawn
        // rate, not this saved 2.00 mm/h.
        sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
        ((InitialConstantState) sub.getLossRate()).setInitialLossByName("0");
        ((InitialConstantState) sub.getLossRate()).setConstantRateByName("2.00");
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        // The basin holds Sub-1 alone, with no reach below it.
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

        // The analysis name must match the Alternative name sent in every request.
        final MonteCarloAnalysis mca = project.getMonteCarloManager().getOrCreateComponent("Loss Rate");
        mca.setBasinName("Basin");
        mca.setMetName("Met");
        mca.setStartTime(new HecTime("01Jan2020", "00:00"));
        mca.setEndTime(new HecTime("01Jan2020", "12:00"));
        mca.setInterval(60);
        // One realization, over the same 00:00 to 12:00 hourly window as the request's run times.
        mca.setRealizations("1");
        final MonteCarloParameter parameter = mca.addParameter();
        parameter.setTargetName("Sub-1");
        // The variable is picked by its type name; if Sub-1 offers no "Constant Loss Rate",
        // orElseThrow fails the setup.
        parameter.setVariable(mca.getVariables("Sub-1").stream()
                .filter(p -> p.getTypeName().equals("Constant Loss Rate")).findFirst().orElseThrow());
        parameter.setSamplingMethod(SamplingMethodType.PDF);
        // PDF sampling creates a uniform distribution whose limits, 1 and 3, bound the rate
        // asserted later.
        final UniformDistributionData uniform = (UniformDistributionData)
                ((PdfSamplingMethod) parameter.getSampling()).createDistribution(DistributionType.UNIFORM);
        uniform.setLowerLimit("1");
        uniform.setUpperLimit("3");
        // Recording Sub-1's outflow gives the single point variable the test expects.
        mca.getOrCreateElement("Sub-1").addSeries(SeriesType.create(SeriesKind.OUTFLOW));
        assertEquals(0, project.saveAll());
        engine.closeProject();
    }

    /**
     * Returns the whole reply document; callers take its root element.
     */
    private static Document ask(String xml) throws Exception {
        final Document reply = host.processCommand(new SAXBuilder().build(new StringReader(xml)));
        assertEquals("OK", reply.getRootElement().getAttributeValue("status"),
                () -> reply.getRootElement().getChildText("ErrorMessage"));
        return reply;
    }

    @Test
    void hostComputesARealizationAndReadsItsOutputVariables() throws Exception {
        final Path dir = work.resolve("Fra");
        makeProject(dir);
        ask("<Request command=\"OpenProject\" id=\"1\"><ProjectName>Fra</ProjectName><ProjectDirectory>"
                + dir + "</ProjectDirectory></Request>");
        // out lies under work/fra, which is created only just before the host writes into it.
        final String out = work.resolve("fra").resolve("real.dss").toString();
        // One alternative element is reused by every request: realization 1, lifecycle and event 1
        // of 1 with event seed 0.25, results into out under F part R1:L1:E1:HOST, and a run window
        // equal to the analysis's.
        final String alternative = "<Alternative name=\"Loss Rate\" type=\"MCA\"><ComputeOptions>"
                + "<FRACompute>Yes</FRACompute><Realization number=\"1\"/>"
                + "<LifeCycle number=\"1\" totalLifecycles=\"1\"/>"
                + "<Event number=\"1\" totalEvents=\"1\"><EventSeed>0.25</EventSeed></Event>"
                + "<DssFileName>" + out + "</DssFileName><OutputFPart>R1:L1:E1:HOST</OutputFPart>"
                + "<ComputeDirectory>" + work.resolve("fra") + "</ComputeDirectory>"
                + "<RunStartTime>01Jan2020 00:00</RunStartTime><RunEndTime>01Jan2020 12:00</RunEndTime>"
                + "</ComputeOptions></Alternative>";
        // The analysis reads G1; the host links it to rain of its own (peak 30 mm) in its file.
        final Element input = ask("<Request command=\"GetDataLocations\" id=\"5\"><Direction>Input</Direction>"
                + alternative + "</Request>").getRootElement().getChild("DataLocation");
        assertEquals("G1", input.getChildText("Name"));
        assertEquals(RAIN, input.getChildText("Pathname"));
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        // The host's own rain, in the file the compute writes to, with F part R1:L1:E1:UP and a 30
        // mm peak as the third value.
        rain.fullName = "//G1/PRECIP-INC/01JAN2020/1HOUR/R1:L1:E1:UP/";
        rain.values = new double[] {0, 5, 30, 10, 0, 0, 0, 0, 0, 0, 0, 0};
        rain.numberValues = rain.values.length;
        rain.interval = 60;
        rain.units = "MM";
        rain.type = "PER-CUM";
        rain.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        // The directory must exist before the DSS write, whose status 0 is asserted.
        Files.createDirectories(work.resolve("fra"));
        assertEquals(0, new HecTimeSeries(out).write(rain));
        // Links G1, with the Parameter echoed from the previous reply, to location "Gage 1" of
        // model "Upstream"; the link's pathname has an empty D part and F part A:B:C:UP while the
        // series written above uses R1:L1:E1:UP, and the outflow check below holds only if the
        // compute reads that 30 mm series.
        ask("<Request command=\"SetDataLocations\" id=\"6\">" + alternative + "<DataLocations>"
                + "<DataLocation Name=\"G1\" Parameter=\"" + input.getChildText("Parameter") + "\" Model=\"Upstream\">"
                + "<DownStreamLocation><DataLocation Name=\"Gage 1\" Parameter=\"Precip\""
                + " DssPath=\"//G1/PRECIP-INC//1HOUR/A:B:C:UP/\"/></DownStreamLocation></DataLocation>"
                + "</DataLocations></Request>");
        final Element linked = ask("<Request command=\"GetDataLocations\" id=\"7\"><Direction>Input</Direction>"
                + alternative + "</Request>").getRootElement().getChild("DataLocation");
        // Reading the locations again shows the link was stored: model Upstream and linked
        // location Gage 1.
        assertEquals("Upstream", linked.getChild("Model").getAttributeValue("name"));
        assertEquals("Gage 1", linked.getChild("LinkToData").getChild("Location").getAttributeValue("name"));

        ask("<Request command=\"Compute\" id=\"2\">" + alternative + "</Request>");

        final Element variables = ask("<Request command=\"GetOutputVariables\" id=\"3\">" + alternative + "</Request>").getRootElement();
        final List<Element> points = variables.getChildren("PointVariable");
        // Exactly one point variable, Sub-1's outflow, alongside a parameter variable for the
        // sampled rate.
        assertEquals(1, points.size());
        assertEquals("Sub-1", points.get(0).getChildText("PointName"));
        final Element parameter = variables.getChild("ParameterVariable");
        assertNotNull(parameter);

        // Asks for both variables by index, echoing the time series type and parameter name the
        // previous reply gave; the reply lists them in that order, so index 1 holds the drawn
        // rate.
        final Element values = ask("<Request command=\"GetOutputVariableValues\" id=\"4\">" + alternative
                + "<OutputVariable index=\"0\" type=\"TimeSeries\"><TimeSeriesType>"
                + points.get(0).getChild("TimeSeriesType").getTextTrim() + "</TimeSeriesType><PointName>Sub-1</PointName></OutputVariable>"
                + "<OutputVariable index=\"1\" type=\"Parameter\"><TargetName>Sub-1</TargetName><ParameterName>"
                + parameter.getChildText("ParameterName") + "</ParameterName></OutputVariable></Request>").getRootElement();
        final List<Element> read = values.getChildren("OutputVariable");
        assertEquals(2, read.size());
        // For a draw of 2.0 mm/h the expected outflow is 10 × (30 − 2) = 280 m3/s.
        final double rate = Double.parseDouble(read.get(1).getChildText("Value"));
        assertTrue(rate >= 1 && rate <= 3, "drawn rate " + rate);
        // The host's 30 mm/h at 03:00 less the drawn rate, on 36 km2 (1 mm/h = 10 m3/s).
        assertEquals(10 * (30 - rate), Double.parseDouble(read.get(0).getChildText("Value")), 0.01);
    }

    /** Requests naming no direction or an analysis the project lacks are refused with the reason. */
    @Test
    void requestsTheHandlerCannotServeAreRefused() throws Exception {
        final Path dir = work.resolve("Refused");
        makeProject(dir);
        ask("<Request command=\"OpenProject\" id=\"1\"><ProjectName>Refused</ProjectName><ProjectDirectory>"
                + dir + "</ProjectDirectory></Request>");
        // Three cases: no Direction element, an analysis named "None" when reading locations, and
        // the same unknown analysis when setting them.
        for (String request : new String[] {
                "<Request command=\"GetDataLocations\" id=\"2\"><Alternative name=\"Loss Rate\" type=\"MCA\"/></Request>",
                "<Request command=\"GetDataLocations\" id=\"3\"><Direction>Input</Direction><Alternative name=\"None\" type=\"MCA\"/></Request>",
                "<Request command=\"SetDataLocations\" id=\"4\"><Alternative name=\"None\" type=\"MCA\"/><DataLocations/></Request>"}) {
            // processCommand is called directly because ask would fail on any status but OK.
            final Element reply = host.processCommand(new SAXBuilder().build(new StringReader(request))).getRootElement();
            // The request text is the assertion message, naming the case that was not refused with
            // a reason.
            assertEquals("Error_CommandFailed", reply.getAttributeValue("status"), request);
            assertTrue(reply.getChildText("ErrorMessage").length() > 0, request);
        }
    }
}
