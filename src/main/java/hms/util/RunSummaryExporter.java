/*
 * Builds an XML summary of one simulation run and writes it to a file. exportSummary checks and
 * opens the destination, finds the run and its basin model, then walks the basin's elements. Each
 * element goes, by its type, to a builder that reads that element's cached result from
 * ProjectDataRegistry. Each builder returns a JDOM element holding only the quantities marked
 * defined, most with a units attribute chosen from the result's unitSystem, and
 * buildObservedElement adds an observed-hydrograph block when the flow summary is valid. The run
 * block comes first, then the element blocks in iteration order, and the tree is pretty-printed to
 * the stream, which is then closed.
 */
package hms.util;

import hms.cache.DiversionResult2;
import hms.cache.FlowSummary;
import hms.cache.JunctionResult;
import hms.cache.ReachResult;
import hms.cache.ReservoirSummary;
import hms.cache.SimulationResult;
import hms.cache.SinkResult;
import hms.cache.SourceResult;
import hms.cache.SubbasinResults;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;
import hms.model.project.RunProject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Writes the results summary of a simulation run to an XML file.
 *
 */

public class RunSummaryExporter {
    
    /** 
     * Export simulation summary to specified file.
     *
     * @param runName      Name of simulation run.
     * @param path         Full path to destination file.
     * @param overwrite    If true, overwrite existing file.
     *
     * @return 0 when done, -1 if no path is given, -2 if the file exists and
     *         overwrite is false, -3 if the file cannot be opened.
     */
    public static int exportSummary(String runName, String path, boolean overwrite) {
        // A null or empty path stops here with -1, before any file is touched.
        if ( path == null || path.length () < 1 ) return -1;
        // The suffix test runs on the lowercased path, so "run1.XML" and "run1.xml" pass through
        // unchanged. Any other path is rebuilt through FileUtil from its stripped stem and the
        // extension from getExtension, with "xml" given to orDefault as the default argument.
        // Every later step uses the rebuilt path.
        if ( ! path.toLowerCase().endsWith("xml") ) 
            path = FileUtil.withExtension(FileUtil.stripExtension(path), 
                FileUtil.orDefault(FileUtil.getExtension(path), "xml")
                );
        // The existence test runs on the final path, after any rebuild, so -2 refers to the file
        // that would actually be written. With overwrite true, an existing file is replaced when
        // the stream opens below.
        if ( new File(path).exists() && ! overwrite ) return -2;
        FileOutputStream fileStream;

        // Opening the stream creates or truncates the file, and this happens before the run is
        // looked up. The destination therefore exists from here on, whatever the run lookup finds.
        try {
            File file = new File(path);
            fileStream = new FileOutputStream (file);
        }
        catch (FileNotFoundException e) {
            // -3 covers every case where FileOutputStream cannot open the path, such as a missing
            // parent directory or a path that names a directory.
            return -3;
        }

        // A run that is not found is not reported as an error code; it only makes basinProxy null
        // on the next statement.
        RunProject run = ProjectDataRegistry.getProject().getRunManager().findRun(runName);

        // Get proxies for the required model components

        BasinModel3 basinProxy = run == null ? null : ProjectDataRegistry.getProject().getBasinProxy(run.getBasinName());

        /*
         * Construct the summary document
         */
        BufferedOutputStream bufferedStream = new BufferedOutputStream(fileStream);
        // With no run or no basin proxy the method still returns 0, but nothing is written to the
        // file and the stream is closed in the else branch.
        if ( basinProxy != null && bufferedStream != null) {
            // The root uses the schema URI with an empty prefix, while every child built below
            // uses the same URI with the "HMS" prefix. Because the URIs match, root and children
            // share one namespace, and JDOM writes the root unprefixed and the children as
            // HMS:name.
            Namespace rootNS = Namespace.getNamespace("", "http://www.watershed.example/schema");
            Element root = new Element ("summary", rootNS);
            
            // Run summary
            Element run_element = buildRunElement(runName);
            root.addContent(run_element);

            // element holds the current block. It is declared outside the loop so that the loop's
            // update clause can clear it.
            Element element = null;
            // Elements come from getElementsByType called with ElementType.UNSPECIFIED, and their
            // iteration order is the order of the element blocks in the output.
            Iterator<BasinElement2> it = basinProxy.getElements().getElementsByType(ElementType.UNSPECIFIED).iterator();
            // The update clause resets element to null after each pass. An entry whose type
            // matches none of the branches below then leaves element null, instead of carrying
            // over the previous block, which would otherwise be added a second time.
            for (; it.hasNext(); element = null) {
                BasinElement2 be = (BasinElement2)it.next();
                // Dispatch compares getType() with equals against seven types. Each builder casts
                // the cached data to its own result class, so the branch taken must match the
                // element's type. Any other type produces no block.
                if (be.getType().equals(ElementType.SUBBASIN)) {
                    element = buildSubbasinElement(runName, be.getName());
                } else if (be.getType().equals(ElementType.REACH)) {
                    element = buildReachElement(runName, be.getName());
                } else if (be.getType().equals(ElementType.RESERVOIR)) {
                    element = buildReservoirElement(runName, be.getName());
                } else if (be.getType().equals(ElementType.SINK)) {
                    element = buildSinkElement(runName, be.getName());
                } else if (be.getType().equals(ElementType.SOURCE)) {
                    element = buildSourceElement(runName, be.getName());
                } else if (be.getType().equals(ElementType.JUNCTION)) {
                    element = buildJunctionElement(runName, be.getName());
                } else if (be.getType().equals(ElementType.DIVERSION)) {
                    element = buildDiversionElement(runName, be.getName());
                }
                // Builders return null when the registry has no cached result for this run and
                // element. Elements without results are therefore left out rather than written as
                // empty blocks.
                if (element != null) {
                    root.addContent(element);
                }
            }
        
            // Release the basin proxy
            basinProxy.release();
        
            // Output the XML document
            Document doc = new Document (root);
            XMLOutputter outputter = new XMLOutputter ();
            // Pretty format adds indentation and line breaks between elements, so each child tag
            // sits on its own line.
            outputter.setFormat(Format.getPrettyFormat());
            
            try {
                // Output goes through the buffered stream. The close in finally flushes the buffer
                // and closes the underlying file stream, whether or not output throws. An
                // IOException from writing or closing leaves the return value at 0, so the return
                // code reports only path and open problems.
                outputter.output (doc, bufferedStream);
            }
            catch (IOException e) {}
            finally { try { bufferedStream.close(); } catch (IOException e) {};}
        } else {
            // Closing here releases the handle opened above, and the destination remains as a
            // zero-length file.
            try { bufferedStream.close(); } catch (IOException e) {}
        }
        // 0 is returned on every path that got past the open, including a missing run or basin and
        // a failed write.
        return 0;
    }
    
    /**
     * Builds the run block: the run name as an attribute, then the description, basin,
     * meteorology, control, start, end and compute children, in that fixed order. Returns null
     * when the name matches no run in the run manager.
     */
    private static Element buildRunElement (String runName) {
        RunProject run = ProjectDataRegistry.getProject().getRunManager().findRun(runName);
        if (run == null)
            return null;
        
        // Each builder creates its own Namespace with prefix HMS and the schema URI. Equal prefix
        // and URI make these the same namespace in JDOM, so blocks from different builders
        // serialize under one prefix.
        Namespace ns = Namespace.getNamespace("HMS", "http://www.watershed.example/schema");
        Element root = new Element ("run", ns);
        root.setAttribute("name", runName);

        // Run description
        Element element = new Element ("description", ns);
        // Each getter's value becomes the element text. Reusing the single variable element is
        // sound because each new Element is added to root before the variable is reassigned.
        element.setText(run.getDescription()); 
        root.addContent (element);

        // Basin model
        element = new Element ("basin", ns);
        element.setText(run.getBasinName()); 
        root.addContent (element);

        // Meteorologic model
        element = new Element ("meteorology", ns);
        element.setText(run.getMeteorologyName()); 
        root.addContent (element);
        
        // Run control specification
        element = new Element ("control", ns);
        element.setText(run.getControlName()); 
        root.addContent (element);
        
     // Run time window specification
        element = new Element ("start", ns);
        // Start and end come from the run's time window. Like every time in this file, they are
        // formatted with dateAndTime(4), so all timestamps in the summary share one form.
        element.setText(run.getTimeWindow().getStart().dateAndTime(4));
        root.addContent (element);
        
        element = new Element ("end", ns);
        element.setText(run.getTimeWindow().getEnd().dateAndTime(4));
        root.addContent (element);
        
        //Run Compute time
        element = new Element ("compute", ns);
        // Compute time is read from the run itself, not from its time window.
        element.setText(run.getComputeTime().dateAndTime(4));
        root.addContent (element);
        
        return root;
    }
    /*
     * Subbasin element
     */
    
    protected static Element buildSubbasinElement (String runName, String elementName) {
        // Every element builder starts the same way: getSimulation with the run name, the element
        // name and true. A null result means nothing is cached, and the builder returns null,
        // which exportSummary skips.
        SimulationResult result = ProjectDataRegistry.getRunResults().getSimulation(runName, elementName, true);
        if (result == null)
            return null;
        
        // The cast to SubbasinResults relies on exportSummary routing only SUBBASIN elements here;
        // any other data class would throw ClassCastException.
        SubbasinResults sr = (SubbasinResults)result.getData();
        
        Namespace ns = Namespace.getNamespace("HMS", "http://www.watershed.example/schema");
        // Every element block shares the tag "element" and is told apart by its type attribute,
        // here "subbasin", with the basin element's name as its name attribute.
        Element element = new Element ("element", ns);
        element.setAttribute("type", "subbasin");
        element.setAttribute("name", elementName);
        
        // Area
        if (sr.area.isDefined()) {
            // A quantity produces a child only when isDefined() is true, so an absent value leaves
            // no tag at all rather than an empty one.
            Element e = new Element ("area", ns);
            // In this method a unitSystem of 2 selects the labels KM2, M3/S, M, MM and THOU M3,
            // and any other value selects MI2, CFS, FT, IN and ACRE-FT. For example, a defined
            // area with unitSystem 2 becomes an area child with units="KM2" and area.toString() as
            // its text.
            if (sr.unitSystem == 2)
                e.setAttribute("units", "KM2");
            else
                e.setAttribute("units", "MI2");
            e.setText(sr.area.toString());
            element.addContent(e);
        }

        // Peak outflow
        if (sr.peakOutflow.isDefined()) {
            Element e = new Element ("peak_outflow", ns);
            if (sr.unitSystem == 2)
                e.setAttribute("units", "M3/S");
            else
                e.setAttribute("units", "CFS");
            e.setText(sr.peakOutflow.toString());
            element.addContent(e);
        }

       // Peak stage
        if (sr.peakStage.isDefined()) {
            Element e = new Element ("peak_stage", ns);
            if (sr.unitSystem == 2)
                e.setAttribute("units", "M");
            else
                e.setAttribute("units", "FT");
            e.setText(sr.peakStage.toString());
            element.addContent(e);
        }

        // Peak time
        if (sr.peakTime.isDefined()) {
            // Time values carry no units attribute; their text is the dateAndTime(4) form of the
            // timestamp.
            Element e = new Element ("peak_time", ns);
            e.setText(sr.peakTime.dateAndTime(4));
            element.addContent(e);
        }
        
        // Outflow depth
        if (sr.outflowDepth.isDefined()) {
            Element e = new Element ("outflow_depth", ns);
            if (sr.unitSystem == 2)
                e.setAttribute("units", "MM");
            else
                e.setAttribute("units", "IN");
            e.setText(sr.outflowDepth.toString());
            element.addContent(e);
        }

       // Outflow volume
        if (sr.outflowVolume.isDefined()) {
            Element e = new Element ("outflow_volume", ns);
            if (sr.unitSystem == 2)
                e.setAttribute("units", "THOU M3");
            else
                e.setAttribute("units", "ACRE-FT");
            e.setText(sr.outflowVolume.toString());
            element.addContent(e);
        }
        
        // Peak inflow
        if (sr.inflowMaximum.isDefined()) {
            // The field inflowMaximum is written under the tag peak_inflow, the same tag the
            // reach, reservoir and diversion builders use for their peakInflow field.
            Element e = new Element ("peak_inflow", ns);
            if (sr.unitSystem == 2)
                e.setAttribute("units", "M3/S");
            else
                e.setAttribute("units", "CFS");
            e.setText(sr.inflowMaximum.toString());
            element.addContent(e);
        }

        // Peak inflow time
        if (sr.inflowMaximumTime.isDefined()) {
            Element e = new Element ("peak_inflow_time", ns);
            e.setText(sr.inflowMaximumTime.dateAndTime(4));
            element.addContent(e);
        }
        
        // From here down, depths and volumes come in pairs. Each depth gets MM or IN and each
        // volume gets THOU M3 or ACRE-FT, chosen by the same unitSystem test.
        if (sr.inflowDepth.isDefined()) {
            Element e = new Element ("inflow_depth", ns);
            if (sr.unitSystem == 2)
                e.setAttribute("units", "MM");
            else
                e.setAttribute("units", "IN");
            e.setText(sr.inflowDepth.toString());
            element.addContent(e);
        }
        
        if (sr.inflowVolume.isDefined()) {
            Element e = new Element ("inflow_volume", ns);
            if (sr.unitSystem == 2)
                e.setAttribute("units", "THOU M3");
            else
                e.setAttribute("units", "ACRE-FT");
            e.setText(sr.inflowVolume.toString());
            element.addContent(e);
        }
        
        if (sr.baseflowDepth.isDefined()) {
            Element e = new Element ("baseflow_depth", ns);
            if (sr.unitSystem == 2)
                e.setAttribute("units", "MM");
            else
                e.setAttribute("units", "IN");
            e.setText(sr.baseflowDepth.toString());
            element.addContent(e);
        }
        if (sr.baseflowVolume.isDefined()) {
            Element e = new Element ("baseflow_volume", ns);
            if (sr.unitSystem == 2)
                e.setAttribute("units", "THOU M3");
            else
                e.setAttribute("units", "ACRE-FT");
            e.setText(sr.baseflowVolume.toString());
            element.addContent(e);
        }
        // directFlowDepth and directFlowVolume are written under direct_runoff_depth and
        // direct_runoff_volume, so here the tag names differ from the field names.
        if (sr.directFlowDepth.isDefined()) {
            Element e = new Element ("direct_runoff_depth", ns);
            if (sr.unitSystem == 2)
                e.setAttribute("units", "MM");
            else
                e.setAttribute("units", "IN");
            e.setText(sr.directFlowDepth.toString());
            element.addContent(e);
        }
        if (sr.directFlowVolume.isDefined()) {
            Element e = new Element ("direct_runoff_volume", ns);
            if (sr.unitSystem == 2)
                e.setAttribute("units", "THOU M3");
            else
                e.setAttribute("units", "ACRE-FT");
            e.setText(sr.directFlowVolume.toString());
            element.addContent(e);
        }
        // excessTotal, lossTotal and, further down, precipTotal are written as depths under tags
        // ending in _depth, each paired with the matching _volume field.
        if (sr.excessTotal.isDefined()) {
            Element e = new Element ("excess_depth", ns);
            if (sr.unitSystem == 2)
                e.setAttribute("units", "MM");
            else
                e.setAttribute("units", "IN");
            e.setText(sr.excessTotal.toString());
            element.addContent(e);
        }
        if (sr.excessVolume.isDefined()) {
            Element e = new Element ("excess_volume", ns);
            if (sr.unitSystem == 2)
                e.setAttribute("units", "THOU M3");
            else
                e.setAttribute("units", "ACRE-FT");
            e.setText(sr.excessVolume.toString());
            element.addContent(e);
        }
        if (sr.lossTotal.isDefined()) {
            Element e = new Element ("loss_depth", ns);
            if (sr.unitSystem == 2)
                e.setAttribute("units", "MM");
            else
                e.setAttribute("units", "IN");
            e.setText(sr.lossTotal.toString());
            element.addContent(e);
        }
        if (sr.lossVolume.isDefined()) {
            Element e = new Element ("loss_volume", ns);
            if (sr.unitSystem == 2)
                e.setAttribute("units", "THOU M3");
            else
                e.setAttribute("units", "ACRE-FT");
            e.setText(sr.lossVolume.toString());
            element.addContent(e);
        }
        // lwassTotal and lwassVolume follow the same depth and volume pattern, under lwass_depth
        // and lwass_volume.
        if (sr.lwassTotal.isDefined()) {
            Element e = new Element ("lwass_depth", ns);
            if (sr.unitSystem == 2)
                e.setAttribute("units", "MM");
            else
                e.setAttribute("units", "IN");
            e.setText(sr.lwassTotal.toString());
            element.addContent(e);
        }
        if (sr.lwassVolume.isDefined()) {
            Element e = new Element ("lwass_volume", ns);
            if (sr.unitSystem == 2)
                e.setAttribute("units", "THOU M3");
            else
                e.setAttribute("units", "ACRE-FT");
            e.setText(sr.lwassVolume.toString());
            element.addContent(e);
        }

        if (sr.precipTotal.isDefined()) {
            Element e = new Element ("precip_depth", ns);
            if (sr.unitSystem == 2)
                e.setAttribute("units", "MM");
            else
                e.setAttribute("units", "IN");
            e.setText(sr.precipTotal.toString());
            element.addContent(e);
        }
        if (sr.precipVolume.isDefined()) {
            Element e = new Element ("precip_volume", ns);
            if (sr.unitSystem == 2)
                e.setAttribute("units", "THOU M3");
            else
                e.setAttribute("units", "ACRE-FT");
            e.setText(sr.precipVolume.toString());
            element.addContent(e);
        }
        
        // The flow summary block is attached last, and only when isValid() is true.
        // buildObservedElement takes its units from the summary's own unitSystem field, not from
        // sr.
        FlowSummary oh = result.getFlowSummary();
        if (oh.isValid()) {
            element.addContent(buildObservedElement(oh));
        }
     
        // If nothing is defined and there is no valid flow summary, the returned element has only
        // its type and name attributes.
        return element;
    }
    
    /**
     * Builds a reach block with the same tags, unit rules and order as the first ten children of
     * the subbasin builder. It reads peakInflow and peakInflowTime where the subbasin builder
     * reads inflowMaximum and inflowMaximumTime, and it adds no baseflow, runoff, excess, loss or
     * precipitation children.
     */
    protected static Element buildReachElement (String runName, String elementName) {
        SimulationResult result = ProjectDataRegistry.getRunResults().getSimulation(runName, elementName, true);
        if (result == null)
            return null;
        
        // The cast to ReachResult relies on only REACH elements being routed here.
        ReachResult rr = (ReachResult)result.getData();
        
        Namespace ns = Namespace.getNamespace("HMS", "http://www.watershed.example/schema");
        Element element = new Element ("element", ns);
        element.setAttribute("type", "reach");
        element.setAttribute("name", elementName);
        
        if (rr.area.isDefined()) {
            Element e = new Element ("area", ns);
            // Labels are chosen per quantity: a unitSystem of 2 gives KM2 for area and any other
            // value gives MI2, with the same label sets as the subbasin builder.
            if (rr.unitSystem == 2)
                e.setAttribute("units", "KM2");
            else
                e.setAttribute("units", "MI2");
            e.setText(rr.area.toString());
            element.addContent(e);
        }

        if (rr.peakOutflow.isDefined()) {
            Element e = new Element ("peak_outflow", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "M3/S");
            else
                e.setAttribute("units", "CFS");
            e.setText(rr.peakOutflow.toString());
            element.addContent(e);
        }

        if (rr.peakStage.isDefined()) {
            Element e = new Element ("peak_stage", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "M");
            else
                e.setAttribute("units", "FT");
            e.setText(rr.peakStage.toString());
            element.addContent(e);
        }

        if (rr.peakTime.isDefined()) {
            Element e = new Element ("peak_time", ns);
            e.setText(rr.peakTime.dateAndTime(4));
            element.addContent(e);
        }
        
        if (rr.outflowDepth.isDefined()) {
            Element e = new Element ("outflow_depth", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "MM");
            else
                e.setAttribute("units", "IN");
            e.setText(rr.outflowDepth.toString());
            element.addContent(e);
        }

        if (rr.outflowVolume.isDefined()) {
            Element e = new Element ("outflow_volume", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "THOU M3");
            else
                e.setAttribute("units", "ACRE-FT");
            e.setText(rr.outflowVolume.toString());
            element.addContent(e);
        }

        if (rr.peakInflow.isDefined()) {
            Element e = new Element ("peak_inflow", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "M3/S");
            else
                e.setAttribute("units", "CFS");
            e.setText(rr.peakInflow.toString());
            element.addContent(e);
        }

        if (rr.peakInflowTime.isDefined()) {
            Element e = new Element ("peak_inflow_time", ns);
            e.setText(rr.peakInflowTime.dateAndTime(4));
            element.addContent(e);
        }
        
        if (rr.inflowDepth.isDefined()) {
            Element e = new Element ("inflow_depth", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "MM");
            else
                e.setAttribute("units", "IN");
            e.setText(rr.inflowDepth.toString());
            element.addContent(e);
        }

        if (rr.inflowVolume.isDefined()) {
            Element e = new Element ("inflow_volume", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "THOU M3");
            else
                e.setAttribute("units", "ACRE-FT");
            e.setText(rr.inflowVolume.toString());
            element.addContent(e);
        }
        
        
        // When it is valid, the observed block always follows the computed values, so it is the
        // reach's last child.
        FlowSummary oh = result.getFlowSummary();
        if (oh.isValid()) {
            element.addContent(buildObservedElement(oh));
        }
     
        return element;
    }
    
    /**
     * Builds a reservoir block with the same ten quantities as the reach builder. It then adds
     * peak_elevation from poolElevationMaximum in M or FT, peak_storage from storageMaximum in
     * THOU M3 or ACRE-FT, and finally the observed block.
     */
    protected static Element buildReservoirElement (String runName, String elementName) {
        SimulationResult result = ProjectDataRegistry.getRunResults().getSimulation(runName, elementName, true);
        if (result == null)
            return null;
        
        // The cached data must be a ReservoirSummary, which holds because only RESERVOIR elements
        // are routed here.
        ReservoirSummary rr = (ReservoirSummary)result.getData();
        
        Namespace ns = Namespace.getNamespace("HMS", "http://www.watershed.example/schema");
        Element element = new Element ("element", ns);
        element.setAttribute("type", "reservoir");
        element.setAttribute("name", elementName);

        if (rr.area.isDefined()) {
            Element e = new Element ("area", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "KM2");
            else
                e.setAttribute("units", "MI2");
            e.setText(rr.area.toString());
            element.addContent(e);
        }

        if (rr.peakOutflow.isDefined()) {
            Element e = new Element ("peak_outflow", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "M3/S");
            else
                e.setAttribute("units", "CFS");
            e.setText(rr.peakOutflow.toString());
            element.addContent(e);
        }

        if (rr.peakStage.isDefined()) {
            Element e = new Element ("peak_stage", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "M");
            else
                e.setAttribute("units", "FT");
            e.setText(rr.peakStage.toString());
            element.addContent(e);
        }

        if (rr.peakTime.isDefined()) {
            Element e = new Element ("peak_time", ns);
            e.setText(rr.peakTime.dateAndTime(4));
            element.addContent(e);
        }

        if (rr.outflowDepth.isDefined()) {
            Element e = new Element ("outflow_depth", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "MM");
            else
                e.setAttribute("units", "IN");
            e.setText(rr.outflowDepth.toString());
            element.addContent(e);
        }

        if (rr.outflowVolume.isDefined()) {
            Element e = new Element ("outflow_volume", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "THOU M3");
            else
                e.setAttribute("units", "ACRE-FT");
            e.setText(rr.outflowVolume.toString());
            element.addContent(e);
        }

        if (rr.peakInflow.isDefined()) {
            Element e = new Element ("peak_inflow", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "M3/S");
            else
                e.setAttribute("units", "CFS");
            e.setText(rr.peakInflow.toString());
            element.addContent(e);
        }

        if (rr.peakInflowTime.isDefined()) {
            Element e = new Element ("peak_inflow_time", ns);
            e.setText(rr.peakInflowTime.dateAndTime(4));
            element.addContent(e);
        }
        
        if (rr.inflowDepth.isDefined()) {
            Element e = new Element ("inflow_depth", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "MM");
            else
                e.setAttribute("units", "IN");
            e.setText(rr.inflowDepth.toString());
            element.addContent(e);
        }

        if (rr.inflowVolume.isDefined()) {
            Element e = new Element ("inflow_volume", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "THOU M3");
            else
                e.setAttribute("units", "ACRE-FT");
            e.setText(rr.inflowVolume.toString());
            element.addContent(e);
        }

        // Pool elevation shares the M or FT labels with peak_stage but has its own tag, so both
        // can appear in one block.
        if (rr.poolElevationMaximum.isDefined()) {
            Element e = new Element ("peak_elevation", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "M");
            else
                e.setAttribute("units", "FT");
            e.setText(rr.poolElevationMaximum.toString());
            element.addContent(e);
        }

        // Storage is a volume, so it takes the THOU M3 or ACRE-FT labels like the other volumes.
        if (rr.storageMaximum.isDefined()) {
            Element e = new Element ("peak_storage", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "THOU M3");
            else
                e.setAttribute("units", "ACRE-FT");
            e.setText(rr.storageMaximum.toString());
            element.addContent(e);
        }
        
        FlowSummary oh = result.getFlowSummary();
        if (oh.isValid()) {
            element.addContent(buildObservedElement(oh));
        }
     
        return element;
    }
    
    /**
     * Builds a junction block with only the outflow-side quantities: area, peak_outflow,
     * peak_stage, peak_time, outflow_depth and outflow_volume. The observed block follows when it
     * is valid; no inflow children are written.
     */
    protected static Element buildJunctionElement (String runName, String elementName) {
        SimulationResult result = ProjectDataRegistry.getRunResults().getSimulation(runName, elementName, true);
        if (result == null)
            return null;
        
        // The cast to JunctionResult relies on the dispatch in exportSummary sending only JUNCTION
        // elements here.
        JunctionResult rr = (JunctionResult)result.getData();
        
        Namespace ns = Namespace.getNamespace("HMS", "http://www.watershed.example/schema");
        Element element = new Element ("element", ns);
        element.setAttribute("type", "junction");
        element.setAttribute("name", elementName);

        if (rr.area.isDefined()) {
            Element e = new Element ("area", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "KM2");
            else
                e.setAttribute("units", "MI2");
            e.setText(rr.area.toString());
            element.addContent(e);
        }

        if (rr.peakOutflow.isDefined()) {
            Element e = new Element ("peak_outflow", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "M3/S");
            else
                e.setAttribute("units", "CFS");
            e.setText(rr.peakOutflow.toString());
            element.addContent(e);
        }

        if (rr.peakStage.isDefined()) {
            Element e = new Element ("peak_stage", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "M");
            else
                e.setAttribute("units", "FT");
            e.setText(rr.peakStage.toString());
            element.addContent(e);
        }

        if (rr.peakTime.isDefined()) {
            Element e = new Element ("peak_time", ns);
            e.setText(rr.peakTime.dateAndTime(4));
            element.addContent(e);
        }

        if (rr.outflowDepth.isDefined()) {
            Element e = new Element ("outflow_depth", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "MM");
            else
                e.setAttribute("units", "IN");
            e.setText(rr.outflowDepth.toString());
            element.addContent(e);
        }

        if (rr.outflowVolume.isDefined()) {
            Element e = new Element ("outflow_volume", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "THOU M3");
            else
                e.setAttribute("units", "ACRE-FT");
            e.setText(rr.outflowVolume.toString());
            element.addContent(e);
        }

        FlowSummary oh = result.getFlowSummary();
        if (oh.isValid()) {
            element.addContent(buildObservedElement(oh));
        }
     
        return element;
    }
    
    /**
     * Builds a source block with the same six outflow-side children as the junction builder, read
     * from a SourceResult.
     */
    protected static Element buildSourceElement (String runName, String elementName) {
        SimulationResult result = ProjectDataRegistry.getRunResults().getSimulation(runName, elementName, true);
        if (result == null)
            return null;
        
        SourceResult rr = (SourceResult)result.getData();
        
        Namespace ns = Namespace.getNamespace("HMS", "http://www.watershed.example/schema");
        Element element = new Element ("element", ns);
        element.setAttribute("type", "source");
        element.setAttribute("name", elementName);

        if (rr.area.isDefined()) {
            Element e = new Element ("area", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "KM2");
            else
                e.setAttribute("units", "MI2");
            e.setText(rr.area.toString());
            element.addContent(e);
        }

        if (rr.peakOutflow.isDefined()) {
            Element e = new Element ("peak_outflow", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "M3/S");
            else
                e.setAttribute("units", "CFS");
            e.setText(rr.peakOutflow.toString());
            element.addContent(e);
        }

        if (rr.peakStage.isDefined()) {
            Element e = new Element ("peak_stage", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "M");
            else
                e.setAttribute("units", "FT");
            e.setText(rr.peakStage.toString());
            element.addContent(e);
        }

        if (rr.peakTime.isDefined()) {
            Element e = new Element ("peak_time", ns);
            e.setText(rr.peakTime.dateAndTime(4));
            element.addContent(e);
        }

        if (rr.outflowDepth.isDefined()) {
            Element e = new Element ("outflow_depth", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "MM");
            else
                e.setAttribute("units", "IN");
            e.setText(rr.outflowDepth.toString());
            element.addContent(e);
        }

        if (rr.outflowVolume.isDefined()) {
            Element e = new Element ("outflow_volume", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "THOU M3");
            else
                e.setAttribute("units", "ACRE-FT");
            e.setText(rr.outflowVolume.toString());
            element.addContent(e);
        }

        FlowSummary oh = result.getFlowSummary();
        if (oh.isValid()) {
            element.addContent(buildObservedElement(oh));
        }
     
        return element;
    }
    
    /**
     * Builds a sink block with the junction builder's six quantities, except that peakTime is
     * written under peak_outflow_time instead of peak_time.
     */
    protected static Element buildSinkElement (String runName, String elementName) {
        SimulationResult result = ProjectDataRegistry.getRunResults().getSimulation(runName, elementName, true);
        if (result == null)
            return null;
        
        SinkResult rr = (SinkResult)result.getData();
        
        Namespace ns = Namespace.getNamespace("HMS", "http://www.watershed.example/schema");
        Element element = new Element ("element", ns);
        element.setAttribute("type", "sink");
        element.setAttribute("name", elementName);

        if (rr.area.isDefined()) {
            Element e = new Element ("area", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "KM2");
            else
                e.setAttribute("units", "MI2");
            e.setText(rr.area.toString());
            element.addContent(e);
        }
 
        if (rr.peakOutflow.isDefined()) {
            Element e = new Element ("peak_outflow", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "M3/S");
            else
                e.setAttribute("units", "CFS");
            e.setText(rr.peakOutflow.toString());
            element.addContent(e);
        }

        if (rr.peakStage.isDefined()) {
            Element e = new Element ("peak_stage", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "M");
            else
                e.setAttribute("units", "FT");
            e.setText(rr.peakStage.toString());
            element.addContent(e);
        }

        if (rr.peakTime.isDefined()) {
            // The tag here is peak_outflow_time, whereas the subbasin, reach, reservoir, junction
            // and source builders use peak_time for the same field, so a reader that looks for
            // peak_time finds none in sink blocks.
            Element e = new Element ("peak_outflow_time", ns);
            e.setText(rr.peakTime.dateAndTime(4));
            element.addContent(e);
        }

        if (rr.outflowDepth.isDefined()) {
            Element e = new Element ("outflow_depth", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "MM");
            else
                e.setAttribute("units", "IN");
            e.setText(rr.outflowDepth.toString());
            element.addContent(e);
        }

        if (rr.outflowVolume.isDefined()) {
            Element e = new Element ("outflow_volume", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "THOU M3");
            else
                e.setAttribute("units", "ACRE-FT");
            e.setText(rr.outflowVolume.toString());
            element.addContent(e);
        }

        FlowSummary oh = result.getFlowSummary();
        if (oh.isValid()) {
            element.addContent(buildObservedElement(oh));
        }
     
        return element;
    }
    
    /**
     * Builds a diversion block: the six outflow-side quantities, with peakTime under
     * peak_outflow_time as in the sink builder, then the four inflow quantities. After these come
     * peak_diversion, peak_diversion_time, diversion_depth and diversion_volume, and finally the
     * observed block.
     */
    protected static Element buildDiversionElement (String runName, String elementName) {
        SimulationResult result = ProjectDataRegistry.getRunResults().getSimulation(runName, elementName, true);
        if (result == null)
            return null;
        
        // The cast to DiversionResult2 relies on only DIVERSION elements being routed here.
        DiversionResult2 rr = (DiversionResult2)result.getData();
        
        Namespace ns = Namespace.getNamespace("HMS", "http://www.watershed.example/schema");
        Element element = new Element ("element", ns);
        element.setAttribute("type", "diversion");
        element.setAttribute("name", elementName);

        if (rr.area.isDefined()) {
            Element e = new Element ("area", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "KM2");
            else
                e.setAttribute("units", "MI2");
            e.setText(rr.area.toString());
            element.addContent(e);
        }
 
        if (rr.peakOutflow.isDefined()) {
            Element e = new Element ("peak_outflow", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "M3/S");
            else
                e.setAttribute("units", "CFS");
            e.setText(rr.peakOutflow.toString());
            element.addContent(e);
        }

        if (rr.peakStage.isDefined()) {
            Element e = new Element ("peak_stage", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "M");
            else
                e.setAttribute("units", "FT");
            e.setText(rr.peakStage.toString());
            element.addContent(e);
        }

        if (rr.peakTime.isDefined()) {
            Element e = new Element ("peak_outflow_time", ns);
            e.setText(rr.peakTime.dateAndTime(4));
            element.addContent(e);
        }

        if (rr.outflowDepth.isDefined()) {
            Element e = new Element ("outflow_depth", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "MM");
            else
                e.setAttribute("units", "IN");
            e.setText(rr.outflowDepth.toString());
            element.addContent(e);
        }

        if (rr.outflowVolume.isDefined()) {
            Element e = new Element ("outflow_volume", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "THOU M3");
            else
                e.setAttribute("units", "ACRE-FT");
            e.setText(rr.outflowVolume.toString());
            element.addContent(e);
        }
        

        if (rr.peakInflow.isDefined()) {
            Element e = new Element ("peak_inflow", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "M3/S");
            else
                e.setAttribute("units", "CFS");
            e.setText(rr.peakInflow.toString());
            element.addContent(e);
        }

        if (rr.peakInflowTime.isDefined()) {
            Element e = new Element ("peak_inflow_time", ns);
            e.setText(rr.peakInflowTime.dateAndTime(4));
            element.addContent(e);
        }
        if (rr.inflowDepth.isDefined()) {
            Element e = new Element ("inflow_depth", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "MM");
            else
                e.setAttribute("units", "IN");
            e.setText(rr.inflowDepth.toString());
            element.addContent(e);
        }

        if (rr.inflowVolume.isDefined()) {
            Element e = new Element ("inflow_volume", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "THOU M3");
            else
                e.setAttribute("units", "ACRE-FT");
            e.setText(rr.inflowVolume.toString());
            element.addContent(e);
        }
        // Diversion flow uses the discharge labels M3/S or CFS, the same as peak_outflow and
        // peak_inflow.
        if (rr.peakDiversion.isDefined()) {
            Element e = new Element ("peak_diversion", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "M3/S");
            else
                e.setAttribute("units", "CFS");
            e.setText(rr.peakDiversion.toString());
            element.addContent(e);
        }

        if (rr.peakDiversionTime.isDefined()) {
            Element e = new Element ("peak_diversion_time", ns);
            e.setText(rr.peakDiversionTime.dateAndTime(4));
            element.addContent(e);
        }
        // Diversion depth and volume take the usual depth and volume label pairs, MM or IN and
        // THOU M3 or ACRE-FT.
        if (rr.diversionDepth.isDefined()) {
            Element e = new Element ("diversion_depth", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "MM");
            else
                e.setAttribute("units", "IN");
            e.setText(rr.diversionDepth.toString());
            element.addContent(e);
        }

        if (rr.diversionVolume.isDefined()) {
            Element e = new Element ("diversion_volume", ns);
            if (rr.unitSystem == 2)
                e.setAttribute("units", "THOU M3");
            else
                e.setAttribute("units", "ACRE-FT");
            e.setText(rr.diversionVolume.toString());
            element.addContent(e);
        }

        FlowSummary oh = result.getFlowSummary();
        if (oh.isValid()) {
            element.addContent(buildObservedElement(oh));
        }
     
        return element;
    }
    
    /**
     * Builds the observed_hydrograph child from a flow summary that every caller here has already
     * checked with isValid(). It writes peak_outflow, peak_time, outflow_depth and outflow_volume
     * from maximum, maximumTime, depth and volume, then rmse_stdev, nash_sutcliffe and
     * percent_bias.
     */
    private static Element buildObservedElement(FlowSummary oh) {
        Namespace ns = Namespace.getNamespace("HMS", "http://www.watershed.example/schema");
        Element element = new Element ("observed_hydrograph", ns);
       
        // Units follow the builders' rule but use the summary's own field: 2 gives M3/S, MM and
        // THOU M3, and any other value gives CFS, IN and ACRE-FT.
        int unitSystem = oh.unitSystem;

        // Peak outflow
        if (oh.maximum.isDefined()) {
            // These tags repeat the names used in the computed part of the element block; nesting
            // inside observed_hydrograph is what tells them apart.
            Element e = new Element ("peak_outflow", ns);
            if (unitSystem == 2)
                e.setAttribute("units", "M3/S");
            else
                e.setAttribute("units", "CFS");
            e.setText(oh.maximum.toString());
            element.addContent(e);
        }

        // Peak time
        if (oh.maximumTime.isDefined()) {
            Element e = new Element ("peak_time", ns);
            e.setText(oh.maximumTime.dateAndTime(4));
            element.addContent(e);
        }
        
        // Outflow depth
        if (oh.depth.isDefined()) {
            Element e = new Element ("outflow_depth", ns);
            if (unitSystem == 2)
                e.setAttribute("units", "MM");
            else
                e.setAttribute("units", "IN");
            e.setText(oh.depth.toString());
            element.addContent(e);
        }

       // Outflow volume
        if (oh.volume.isDefined()) {
            Element e = new Element ("outflow_volume", ns);
            if (unitSystem == 2)
                e.setAttribute("units", "THOU M3");
            else
                e.setAttribute("units", "ACRE-FT");
            e.setText(oh.volume.toString());
            element.addContent(e);
        }
        
        // The three statistics get no units attribute. Each is written as its toString() text, and
        // only when defined.
        if (oh.rmseStdev.isDefined()) {
            Element e = new Element ("rmse_stdev", ns);
            e.setText(oh.rmseStdev.toString());
  
            element.addContent(e);
        }
        if (oh.nashSutcliffe.isDefined()) {
            Element e = new Element ("nash_sutcliffe", ns);
            e.setText(oh.nashSutcliffe.toString());

            element.addContent(e);
        }
        if (oh.percentBias.isDefined()) {
            Element e = new Element ("percent_bias", ns);
            e.setText(oh.percentBias.toString());
 
            element.addContent(e);
        }
        // A summary that passes isValid() but has nothing defined still yields an empty
        // observed_hydrograph element.
        return element;
    }
}
