package hms.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * A class for converting XML files to HTML output files using XSLT stylesheets.
 *
 */
public class XmlToHtmlConverter {

    /**
     * Transforms an XML file into an HTML file using an XSL stylesheet. No validation is performed -
     * the file is assumed to be correct.
     *
     * @param xmlFilepath
     * @param xslFilepath
     * @param txtFilepath
     * @param shouldOverwriteOutput
     * @return integer indicating status of the transform: 0 means success, negative values mean failure
     */
    public static int transformToHtml(String xmlFilepath, String xslFilepath, String txtFilepath,
        boolean shouldOverwriteOutput) {

        // check the input and output paths
        File file = new File(xmlFilepath);
        // Codes: -1 unreadable XML, -2 unreadable XSL, -3 no output path, -4 output exists without
        // overwrite, -6 stylesheet fails to compile, -7 output cannot be opened, -8 transform
        // fails, -9 close fails.
        if (!file.canRead()) {
            return -1; // can't convert because file to read is not accessible
        }

        file = new File(xslFilepath);
        if (!file.canRead()) {
            return -2; // can't convert from existing XML due to missing XSL
        }
        if (txtFilepath == null || txtFilepath.length() < 1) {
            return -3; // can't convert because the output path is not given
        }

        // Any path not ending in "html" gets an html extension before the existence check.
        if (!txtFilepath.toLowerCase().endsWith("html")) {
            String parent = FileUtil.getParentPath(txtFilepath);
            String filename = FileUtil.getFileName(txtFilepath);
            String newFilename = FileUtil.buildSafeFileName(filename, "html");
            txtFilepath = FileUtil.joinPath(parent, newFilename);
        }

        file = new File(txtFilepath);
        if (file.exists() && !shouldOverwriteOutput) {
            return -4; // converted file already exists and should not be overwritten
        }

        if (txtFilepath == null || txtFilepath.length() < 1) {
            return -5;
        }

        TransformerFactory factory = TransformerFactory.newInstance();

        // we need a new XSL input source for each conversion
        Source xslt = new StreamSource(new File(xslFilepath));
        Transformer xsl_dss7toText = null;
        try {
            xsl_dss7toText = factory.newTransformer(xslt);
            // The output starts without an XML declaration.
            xsl_dss7toText.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        } catch (TransformerConfigurationException ex) {
            return -6;
        }

        // we need a new XML input source for each conversion
        Source text = new StreamSource(new File(xmlFilepath));
        OutputStream txtStream = null;
        try {
            txtStream = new FileOutputStream(new File(txtFilepath));
        } catch (FileNotFoundException e) {
            return -7;
        }

        if (xsl_dss7toText != null && txtStream != null) {
            Result output = new StreamResult(txtStream);
            try {
                xsl_dss7toText.transform(text, output);
                // Closing flushes the output. A close failure returns -9 even after a successful
                // transform.
                txtStream.close();
            } catch (TransformerException ex) {
                try {
                    txtStream.close();
                } catch (IOException closeEx) {
                    // the transform already failed; its code is returned below
                }
                return -8;
            } catch (IOException ex) {
                return -9;
            }
        }
        return 0;
    }

}
