/*
 * Writes the builder's copy of the basin model to the destination file as pretty-printed XML. It
 * uses the same custom serializers and the same empty-bean and null-skipping settings as the JSON
 * writer, but on Jackson's XML mapper.
 */
package hms.basin.writer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import hec.heclib.util.HecTime;
import hec.map.WorldRect;

import hms.geo.CoordinateValueSerializer;
import hms.geo.CoordinateValue;
import hms.geo.SpatialReferenceSerializer;
import hms.geo.WorldRectSerializer;
import hms.model.ModelParameter;
import hms.model.ValueSerializer;
import hms.util.HecTimeSerializer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.osr.SpatialReference;

/**
 * Used to create XML versions of a basin manager. Use this to convert an existing basin to xml.
 */
public class XmlBasinWriter extends BasinWriter {

    private static Logger logger = Logger.getLogger(XmlBasinWriter.class.getName());

    XmlBasinWriter(BasinWriterBuilder builder) { super(builder); }

    @Override
    public void write() {
        final JacksonXmlModule xmlModule = new JacksonXmlModule();
        // Collections are written as repeated elements directly under their property, not inside
        // an extra wrapper element.
        xmlModule.setDefaultUseWrapper(false);

        // Handing the configured module to the constructor is what applies the no-wrapper default
        // to this mapper.
        ObjectMapper mapper = new XmlMapper(xmlModule);
        SimpleModule module = new SimpleModule();
        module.addSerializer(HecTime.class, new HecTimeSerializer());
        module.addSerializer(CoordinateValue.class, new CoordinateValueSerializer());
        module.addSerializer(ModelParameter.class, new ValueSerializer());
        module.addSerializer(SpatialReference.class, new SpatialReferenceSerializer());
        module.addSerializer(WorldRect.class, new WorldRectSerializer());
        mapper.registerModule(module);
        // Classpath modules are registered here after the custom serializers, which is the reverse
        // of the JSON writer's order.
        mapper.findAndRegisterModules();
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // As in the JSON writer, an I/O failure is logged and passed on to the caller.
        try {
            // The file at the destination is created or overwritten. The extension was already
            // checked by the builder when it chose this writer.
            mapper.writerWithDefaultPrettyPrinter().writeValue(new File(destination), basinManager);
        } catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new UncheckedIOException(e);
        }
    }
}
