/*
 * Holds one named int attribute value, as CsvTableReader produces for integer columns; getKey
 * pairs the name with Integer.class and getValue returns the value boxed as Integer.
 */
package hms.data.io;

public class IntAttribute implements AttributeValue {

    private final String name;

    private final int value;

    private IntAttribute(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public static IntAttribute of(String name, int value) {
        return new IntAttribute(name, value);
    }

    @Override
    public String getName() {
        return name;
    }

    public Integer getIntValue() {
        return value;
    }

    @Override
    public FieldKey getKey() {
        return FieldKey.of(name, Integer.class);
    }

    @Override
    public Object getValue() {
        return getIntValue();
    }
}
