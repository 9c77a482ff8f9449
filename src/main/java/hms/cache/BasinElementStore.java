package hms.cache;

import hms.model.basin.BasinElement2;
import hms.model.data.DataUtil;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.RunProject;
import hms.model.project.TimeWindow;
import hms.util.FileUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Basin elements has managed store for project elements.
 */
public class BasinElementStore extends ElementStateStore {
    /**
     * Parent project.
     */
    private RunProject project;

    /**
     * Public constructor.
     *
     * @param project parent project
     */
    public BasinElementStore(RunProject project) {
        super(project);
        this.project = project;

        // project must be set before load(), since getFileName, getRunName and getFilePrefix all
        // read it.
        this.load();
    } // end of (constructor)

    @Override
    protected SimulationResult createState(BasinElement2 element) {
        // New states take the run's record pathname as their description, not the project
        // description written to the file.
        return this.createElement(this.getRunName(), element, this.getRunDescription());
    } // end of 'createState'

    @Override
    protected SimulationResult createElement(ElementType type, String name) {
        return this.createElement(this.getRunName(), type, name, this.getRunDescription());
    } // end of 'createElement'

    /**
     * Convert a run name to a file name.
     *
     * @param runName run name.
     * @param full if true, the full path
     * @return the file path
     */
    public static String buildFileName(String runName, boolean full) {
        // For example run name X gives a safe file name built from "RUN_X" with ".results"; full
        // adds the results directory.
        String filepath = FileUtil.buildSafeFileName("RUN_" + runName, ".results");
        if (full)
            filepath = FileUtil.joinPath(DataUtil.getResultsDir(), filepath);
        return filepath;
    } // end of 'buildFileName'

    /**
     * @return the results file name.
     */
    @Override
    public String getFileName() {
        // Returns the relative name; writeResults joins it with the results directory.
        return BasinElementStore.buildFileName(this.getRunName(), false);
    } // end of 'getFileName'

    /**
     * Write the RUN_RUNNAME.results
     */
    @Override
    public void writeResults() {

        String path;
        Element element;

        // Create the root element.
        element = new Element("RunResults");

        // Create the xml document.
        Document document = new Document(element);

        // Insert the run name.
        Element e_runName = new Element("RunName");
        e_runName.addContent(this.getRunName());
        element.addContent(e_runName);

        // Insert the run description.
        Element e_description = new Element("Description");
        // This is the project description, while getRunDescription returns the record pathname.
        e_description.addContent(this.getProject().getDescription());
        element.addContent(e_description);

        RunProject project = this.getProject();

        // Create the execution time attribute.
        this.setExecutionTime(project.getLastExecution());

        Element e_executionTime = new Element("ExecutionTime");
        // Execution time is converted to UTC; start and end times below are written without that
        // conversion.
        e_executionTime.addContent(FileUtil.toUtcTime(this.getExecutionTime()).dateAndTime(4));
        element.addContent(e_executionTime);

        // Insert the start time.
        // Get the start time and format it using HecTime.
        TimeWindow tw = project.getTimeSettings();
        // Start and end are stored on this store before writing, so they match the file.
        this.setStartTime(tw.getStartTime());

        Element e_time = new Element("StartTime");
        e_time.addContent(this.getStartTime().toString(4));
        element.addContent(e_time);

        // Insert the end time.
        this.setEndTime(tw.getEndTime());

        e_time = new Element("EndTime");
        e_time.addContent(this.getEndTime().toString(4));
        element.addContent(e_time);

        // Insert the basin elements.
        this.writeElements(element);

        // Save the results file to disk.
        path = this.getFileName();
        path = FileUtil.joinPath(DataUtil.getResultsDir(), path);

        Writer writer = null;
        // The dirty flag is cleared only when output completes; on IOException the store stays
        // dirty.
        try {
            // Write to file.
            writer = new FileWriter(path);
            XMLOutputter outputter = new XMLOutputter( Format.getPrettyFormat() );
            outputter.output(document, writer);

            // Mark ourselves as not dirty.
            this.setDirty(false);
        } catch (IOException e){
            // Report the failure; the store stays dirty.
            Logger.getLogger(BasinElementStore.class.getName()).log(Level.WARNING,
                    "Unable to write results file " + path, e);
        } finally {
            if(writer != null){
                // A failed close is ignored and does not change the dirty flag.
                try {writer.close();}catch (IOException e) { /* do nothing */ }
            }
        }
    } // end of 'writeResults'

    /**
     * @return the project.
     */
    private RunProject getProject() {
        return this.project;
    } // end of 'getProject'

    /**
     * @return the simulation run's name.
     */
    private String getRunName() {
        return this.getProject().getName();
    } // end of 'getRunName'

    /**
     * @return the run's description.
     */
    private String getRunDescription() {
        return this.getProject().getRecordPathname();
    } // end of 'getRunDescription'

    @Override
    protected String getFilePrefix() {
        // The file prefix is the run name.
        return this.getRunName();
    } // end of 'getFilePrefix'

    @Override
    protected ComputeType getRunType() {
        return ComputeType.RUN;
    } // end of 'getRunType'

    /** A complete refresh is written to the results file. */
    @Override
    public void onRefreshed() {
        writeResults();
    }
}
