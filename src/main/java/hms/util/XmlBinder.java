package hms.util;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.bind.helpers.DefaultValidationEventHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.glassfish.jaxb.core.marshaller.CharacterEscapeHandler;
import org.xml.sax.SAXException;

/**
 * A utility class for marshalling and unmarshalling JAXB objects to and from XML files.
 *
 * <p>This class provides methods for converting Java objects to XML files (marshalling)
 * and converting XML files back to Java objects (unmarshalling) using JAXB (Java Architecture
 * for XML Binding). It supports validation using an XML schema and handles errors such as missing
 * files or invalid XML formats.</p>
 *
 * <p><strong>Features:</strong></p>
 * <ul>
 *     <li>Marshal Java objects to XML with schema validation support.</li>
 *     <li>Unmarshal XML files into Java objects based on the provided class type.</li>
 *     <li>Automatically creates a file if it does not exist during unmarshalling.</li>
 * </ul>
 *
 * <p><strong>Note:</strong></p>
 * <p>To use the methods in this class, ensure that the JAXB runtime is available and
 * that the provided XML files and schemas are correctly structured.</p>
 */
public class XmlBinder {
    
    /**
     * Logger for logging information, warnings, and errors during the operations.
     */
    private static final Logger logger = Logger.getLogger(XmlBinder.class.getName());
    
    /**
     * Marshals the provided object to an XML file using the specified InputStream for the schema.
     * Character data is written without escaping. Errors are logged.
     *
     * @param filepath      The path to the XML file where the marshalled object will be saved
     * @param inputStream   The InputStream containing the XML schema for validation
     * @param objectToMarshal The object to be marshalled (converted into XML format)
     */
    public static void marshalToFile(final String filepath, final InputStream inputStream, final Object objectToMarshal) {
        // A missing schema aborts silently apart from the log entry; no file is written.
        if (inputStream == null) {
            logger.log(Level.SEVERE, "Schema not found");
            return;
        }
        
        if (objectToMarshal == null) {
            logger.log(Level.SEVERE, "No object to marshal/save");
            return;
        }
        
        try {
            Class<?> clazz = objectToMarshal.getClass();
            File file = new File(filepath);
            JAXBContext jaxbContext = JAXBContext.newInstance(clazz);
            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
            
            // Output is indented for readability.
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // Text is written unescaped, so characters such as < or & in data make the file
            // invalid XML.
            CharacterEscapeHandler handler = (ac, i, j, flag, writer) -> writer.write(ac, i, j);
            // This property name is specific to the Glassfish JAXB runtime; other runtimes reject
            // it with a PropertyException, which is logged here.
            jaxbMarshaller.setProperty("org.glassfish.jaxb.characterEscapeHandler", handler);
            
            SchemaFactory schemaFactory = SchemaFactory.newDefaultInstance();
            Schema schema = schemaFactory.newSchema(new StreamSource(inputStream));
            jaxbMarshaller.setSchema(schema);
            // The default handler stops marshalling on the first validation error, which can leave
            // a partial file.
            jaxbMarshaller.setEventHandler(new DefaultValidationEventHandler());
            jaxbMarshaller.marshal(objectToMarshal, file);
        } catch (JAXBException | SAXException e) {
            // Errors are only logged; the caller cannot tell whether the file was written.
            logger.log(Level.SEVERE, e.getMessage());
        }
    }
    
    
    /**
     * Unmarshals the XML file at the specified filepath into an object of the specified class.
     * The file is created if it does not exist.
     *
     * @param filepath   The path to the XML file to be unmarshalled
     * @param unmarshalClass  The class type to unmarshal the XML data into
     * @return The unmarshalled object, or null if an error occurs
     */
    public static Object unmarshalFromFile(final String filepath, final Class<?> unmarshalClass) {
        Object object = null;
        
        try {
            if (!Files.exists(Paths.get(filepath))) {
                // A missing file is created empty, so unmarshalling then fails on it and null is
                // returned, with the empty file left behind.
                Files.createFile(Paths.get(filepath));
            }
            
            JAXBContext jaxbContext = JAXBContext.newInstance(unmarshalClass);
            Unmarshaller unmarshal = jaxbContext.createUnmarshaller();
            // Unmarshalling does not validate against any schema.
            object = unmarshal.unmarshal(new File(filepath));
        } catch (JAXBException | IOException e) {
            // Failures are logged as warnings and null is returned.
            logger.log(Level.WARNING, e.getMessage());
        }
        
        return object;
    }
}
