/*
 * Writes the builder's copy of the basin model to the destination file as pretty-printed JSON. It
 * uses a Jackson mapper with custom serializers for time, coordinate, parameter, spatial-reference
 * and extent types.
 */
package hms.basin.writer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;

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

public class JsonBasinWriter extends BasinWriter {

    private static Logger logger = Logger.getLogger(JsonBasinWriter.class.getName());

    JsonBasinWriter(BasinWriterBuilder builder) { super(builder); }

    @Override
    public void write() {
        ObjectMapper mapper = new ObjectMapper();
        // Registers any Jackson modules found on the classpath through the service loader, before
        // the custom serializers are added.
        mapper.findAndRegisterModules();
        SimpleModule module = new SimpleModule();
        module.addSerializer(HecTime.class, new HecTimeSerializer());
        module.addSerializer(CoordinateValue.class, new CoordinateValueSerializer());
        module.addSerializer(ModelParameter.class, new ValueSerializer());
        module.addSerializer(SpatialReference.class, new SpatialReferenceSerializer());
        module.addSerializer(WorldRect.class, new WorldRectSerializer());
        mapper.registerModule(module);
        // Types with no serializable properties are written as empty objects instead of making
        // Jackson throw.
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        // Properties whose value is null are left out of the output entirely.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        // An I/O failure is logged and passed on to the caller as an unchecked exception.
        try {
            // A new mapper is built on every call, so repeated writes share no state. An existing
            // file at the destination is overwritten.
            mapper.writerWithDefaultPrettyPrinter().writeValue(new File(destination), basinManager);
        } catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new UncheckedIOException(e);
        }
    }
}
