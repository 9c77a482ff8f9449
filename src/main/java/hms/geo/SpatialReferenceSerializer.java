/*
 * Writes a GDAL SpatialReference to Jackson JSON as one string value taken from its toString;
 * serialize only delegates to writeReference.
 */
package hms.geo;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import org.gdal.osr.SpatialReference;

public class SpatialReferenceSerializer extends StdSerializer<SpatialReference> {

    /**
     * Passes a null handled type to the StdSerializer constructor.
     */
    public SpatialReferenceSerializer() {
	this(null);
    }

    public SpatialReferenceSerializer(Class<SpatialReference> t) {
	super(t);
    }

    /**
     * Writes the reference's string form as a JSON string value.
     */
    public void writeReference(SpatialReference value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
	jgen.writeString(value.toString());
    }

    @Override
    public void serialize(SpatialReference value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
	writeReference(value, jgen, provider);
    }

}
