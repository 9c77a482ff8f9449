package hms.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Jackson serializer that writes a ModelParameter as a bare JSON number, taken from the measure of
 * its parameter value. The no-argument constructor passes a null class to StdSerializer.
 */
public class ValueSerializer extends StdSerializer<ModelParameter> {
	public ValueSerializer() {
		this(null);
	}

	public ValueSerializer(Class<ModelParameter> t) {
		super(t);
	}

	public void writeValue(ModelParameter p, JsonGenerator jgen,
			SerializerProvider provider) throws IOException {
		// Only the numeric measure is written; any other part of the parameter is left out of the
		// output.
		jgen.writeNumber(p.getParameterValue().getMeasure().value());
	}

	@Override
	public void serialize(ModelParameter value, JsonGenerator jgen, SerializerProvider provider)
			throws IOException {
		writeValue(value, jgen, provider);
	}
}
