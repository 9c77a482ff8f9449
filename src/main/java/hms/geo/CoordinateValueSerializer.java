/*
 * Serializes a CoordinateValue with Jackson as one bare JSON number holding its degrees; serialize
 * hands each value to writeAngle, so no object wrapper or other fields are written.
 */
package hms.geo;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class CoordinateValueSerializer extends StdSerializer<CoordinateValue> {
  public CoordinateValueSerializer() {
    this(null);
  }

  public CoordinateValueSerializer(Class<CoordinateValue> t) {
    super(t);
  }

  public void writeAngle(CoordinateValue value, JsonGenerator gen, SerializerProvider provider)
      throws IOException {

    // The output is a scalar, e.g. 45.5, so readers must expect a number and not an object.
    gen.writeNumber(value.getDegrees());
  }

  @Override
  public void serialize(CoordinateValue value, JsonGenerator gen, SerializerProvider provider)
      throws IOException {

    writeAngle(value, gen, provider);
  }
}
