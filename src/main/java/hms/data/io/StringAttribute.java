/*
 * Holds one named text attribute value, as CsvTableReader produces for columns that fit no numeric
 * type; getKey pairs the name with String.class and getValue returns the text as stored.
 */
package hms.data.io;

public class StringAttribute implements AttributeValue {

    private final String name;

    private final String value;

    private StringAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static StringAttribute of(String name, String value) {
        return new StringAttribute(name, value);
    }

    @Override
    public String getName() {
        return name;
    }

    public String getStringValue() {
        return value;
    }

    @Override
    public FieldKey getKey() {
        return FieldKey.of(name, String.class);
    }

    @Override
    public Object getValue() {
        return getStringValue();
    }
}
