package hms.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * A class for converting HMS basin text format to HMS XML object structure.
 *
 */
public class TextToXmlConverter {

    /**
     * Converts a text file into an XML file. No validation is performed - the file is assumed to be
     * correct.
     *
     * @param textFilepath
     * @param xmlFilepath
     * @param shouldOverwriteOutput
     * @return integer indicating status of XML write: -1 means text to read is not accessible. 0 means success
     */
    public static int convertTextToXml(String textFilepath, String xmlFilepath,
        boolean shouldOverwriteOutput) {
        // Codes: -1 unreadable input, -2 no output path, -3 output exists without overwrite, -4
        // input cannot be opened, -5 output cannot be opened, -6 output cannot be written. 0 is
        // returned otherwise, even when no Basin record is found and nothing is written.
        int rv = 0;

        // check the input and output paths
        File file = new File(textFilepath);
        if (!file.canRead()) {
            return -1; // can't convert because file to read is not accessible
        }
        if (xmlFilepath == null || xmlFilepath.length() < 1) {
            return -2; // can't convert because the output path is not given
        }
        // Any path not ending in "xml" gets an xml extension from buildSafeFileName before the
        // existence check.
        if (!xmlFilepath.toLowerCase().endsWith("xml")) {
            String parent = FileUtil.getParentPath(xmlFilepath);
            String filename = FileUtil.getFileName(xmlFilepath);
            String newFilename = FileUtil.buildSafeFileName(filename, "xml");
            xmlFilepath = FileUtil.joinPath(parent, newFilename);
        }

        file = new File(xmlFilepath);
        if (file.exists() && !shouldOverwriteOutput) {
            return -3;
        }

        FileOutputStream fos = null;
        BufferedReader buf = null;
        try {
            file = new File(textFilepath);
            FileReader fr = new FileReader(file);
            buf = new BufferedReader(fr);
        } catch (FileNotFoundException ex) {
            return -4;
        }

        Document doc = null;
        Element rootElement = null;
        Namespace namespace = Namespace.getNamespace("",
            "http://www.hec.usace.army.mil/software/hec-hms");

        if (buf != null) {
            List<ParsedLine> lines = new ArrayList<>();
            Element basinElement = null;
            int r = FileUtil.readRecords(buf, lines, false, true);
            while (r > 0) {
                ParsedLine pl = lines.get(0);
                if (pl.used) {
                    continue;
                }

                // Partition of a line read is:
                // keyword, value.
                if (pl.key.equalsIgnoreCase("Basin")) {
                    // start a new basin element on each occurrence of the Basin key
                    basinElement = new Element("basin", namespace);
                    // Each Basin record starts a new Document, so only the last basin read is
                    // written.
                    doc = new Document(basinElement);
                    basinElement.setAttribute("name", pl.value);
                    pl.used = true;
                    Element headerElement = new Element("header", namespace);
                    basinElement.addContent(headerElement);
                    // The records after a Basin record are nested under its header element.
                    buildElements(lines, headerElement);
                } else if (basinElement != null) {
                    // nest all added text elements below the basin element
                    buildElements(lines, basinElement);
                }
                r = FileUtil.readRecords(buf, lines, false, true);
            }
            try {
                buf.close();
            } catch (IOException ex) {
                // squelch the exception on failure to close
            }
        }
        if (doc != null) {
            BufferedOutputStream bos = null;
            try {
                file = new File(xmlFilepath);
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
            } catch (FileNotFoundException ex) {
                return -5; // output file cannot be opened for writing
            }
            if (bos != null) {
                XMLOutputter xmlOutput = new XMLOutputter();
                // display nice nice
                Format format = Format.getPrettyFormat();
                // No XML declaration is written at the top of the file.
                format.setOmitDeclaration(true);
                xmlOutput.setFormat(format);
                try {
                    // A failed write returns -6.
                    xmlOutput.output(doc, bos);
                } catch (IOException ex) {
                    rv = -6; // output file cannot be written
                } finally {
                    try {
                        bos.close();
                    } catch (IOException ex) {
                        rv = -6; // buffered output could not be flushed
                    }
                }
            }
        }

        return rv;
    }

    /**
     * Records are consumed by setting used. A node or method keyword opens a child element and
     * recurses, and a key starting with "end" closes the current level.
     */
    private static void buildElements(List<ParsedLine> lines, Element parent) {
        Element child = null;

        // the first unused record may open a node element
        ParsedLine pl = lines.get(0);
        if (!pl.used) {
            if (pl.key.equalsIgnoreCase("Diversion") ||
                pl.key.equalsIgnoreCase("Junction") ||
                pl.key.equalsIgnoreCase("Reach") ||
                pl.key.equalsIgnoreCase("Reservoir") ||
                pl.key.equalsIgnoreCase("Sink") ||
                pl.key.equalsIgnoreCase("Source") ||
                pl.key.equalsIgnoreCase("Subbasin")) {
                child = new Element(pl.key, parent.getNamespace());
                child.setAttribute("name", pl.value);
                parent.addContent(child);
                pl.used = true;

                buildElements(lines, child);
            } else if (pl.key.equalsIgnoreCase("BasinSchematicProperties")) {
                child = new Element(pl.key, parent.getNamespace());
                parent.addContent(child);
                pl.used = true;

                buildElements(lines, child);
            }
        }

        int sz = lines.size();
        for (int i = 0; i < sz; i++) {
            // Line read is:
            // keyword, value.
            pl = lines.get(i);
            if (pl.used) {
                continue;
            }

            // Any key beginning with "end" matches, in any case.
            if (pl.key.toLowerCase().startsWith("end")) {
                // remaining lines are processed by the callers on the stack
                pl.used = true;
                break; // stop nesting and return to parent
            } else if (pl.key.equalsIgnoreCase("Diverter") || pl.key.equalsIgnoreCase("Route") ||
                pl.key.equalsIgnoreCase("Canopy") || pl.key.equalsIgnoreCase("Surface") ||
                pl.key.equalsIgnoreCase("LossRate") ||
                pl.key.equalsIgnoreCase("Transform") || pl.key.equalsIgnoreCase("Baseflow")) {

                String parentName = parent.getName();
                // A method keyword inside another method element ends that element without
                // consuming the record, so the caller adds it as a sibling.
                if (parentName.equalsIgnoreCase("Canopy") || 
                    parentName.equalsIgnoreCase("Surface") || 
                    parentName.equalsIgnoreCase("LossRate") ||
                    parentName.equalsIgnoreCase("Transform") || 
                    parentName.equalsIgnoreCase("Baseflow")) {
                    break; // methods do not nest
                }

                child = new Element(pl.key, parent.getNamespace());
                // The method name is an attribute, not element text.
                child.setAttribute("method", pl.value);
                parent.addContent(child);
                pl.used = true;

                buildElements(lines, child);
            } else if (pl.key.equalsIgnoreCase("Conduit") || pl.key.equalsIgnoreCase("Spillway") ||
                pl.key.equalsIgnoreCase("DamTop") || pl.key.equalsIgnoreCase("Pump") ||
                pl.key.equalsIgnoreCase("DamBreach") || pl.key.equalsIgnoreCase("SpillwayGate") ||
                pl.key.equalsIgnoreCase("GateControl")) {

                child = new Element(pl.key, parent.getNamespace());
                // The structure kind is an attribute; its own records nest below it.
                child.setAttribute("type", pl.value);
                parent.addContent(child);
                pl.used = true;

                buildElements(lines, child);
            } else {
                // Any other key becomes a leaf element holding the value as text.
                child = new Element(pl.key, parent.getNamespace());
                child.setText(pl.value);
                parent.addContent(child);
                pl.used = true;
            }
        }
    }

}
