package hms.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import hec.heclib.util.HecTime;

import java.io.IOException;

/**
 * Custom serializer for serializing {@code HecTime} objects to JSON format.
 * Extends the {@code StdSerializer} class and overrides the {@code serialize} method to handle serialization of {@code 
 * HecTime} objects.
 */
public class HecTimeSerializer extends StdSerializer<HecTime> {
    
    /**
     * Constructs a {@code HecTimeSerializer} with the default class.
     */
    public HecTimeSerializer() {
        // A null handled type is passed to StdSerializer; registration with Jackson must map this
        // serializer to HecTime.
        this(null);
    }
    
    /**
     * Constructs a {@code HecTimeSerializer} with the specified class.
     *
     * @param t The class representing the type of {@code HecTime} objects to be serialized.
     */
    public HecTimeSerializer(Class<HecTime> t) {
        super(t);
    }
    
    /**
     * Serializes an {@code HecTime} object to JSON format using the provided {@code JsonGenerator} and {@code 
     * SerializerProvider}.
     *
     * @param hecTime    The {@code HecTime} object to serialize.
     * @param jsonGenerator The JSON generator.
     * @param serializers   The serializer provider.
     * @throws IOException If an I/O error occurs during serialization.
     */
    public void writeTime(HecTime hecTime, JsonGenerator jsonGenerator, SerializerProvider serializers) throws IOException {
        // The time is written as an XML-style date-time string from getXMLDateTime with argument
        // 0.
        jsonGenerator.writeString(hecTime.getXMLDateTime(0));
    }
    
    @Override
    public void serialize(HecTime obj, JsonGenerator jsonGenerator, SerializerProvider serializers) throws IOException {
        // serialize delegates to writeTime, so subclasses can override writeTime to change the
        // format.
        this.writeTime(obj, jsonGenerator, serializers);
    }
    
}
