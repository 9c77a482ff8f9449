/*
 * A Jackson serializer that writes a WorldRect as a JSON object with fields n, s, e and w, in that
 * order, taken from the rectangle's edge fields.
 */
package hms.geo;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import hec.map.WorldRect;

import java.io.IOException;

public class WorldRectSerializer extends StdSerializer<WorldRect> {
  public WorldRectSerializer() {
    // Passes a null handled type to StdSerializer; serialize still works because it only delegates
    // to writeRect.
    this(null);
  }

  public WorldRectSerializer(Class type) {
    super(type);
  }

  public void writeRect(WorldRect rect, JsonGenerator writer, SerializerProvider provider)
  throws IOException {

      writer.writeStartObject();
      writer.writeNumberField("n", rect.n);
      writer.writeNumberField("s", rect.s);
      writer.writeNumberField("e", rect.e);
      writer.writeNumberField("w", rect.w);
      writer.writeEndObject();
  }

  @Override
  public void serialize(WorldRect w, JsonGenerator g, SerializerProvider p) throws IOException {
    this.writeRect(w, g, p);
  }
}
