/*
 * Holds one named long attribute value, as CsvTableReader produces for long columns; getKey pairs
 * the name with Long.class and getValue returns the value boxed as Long.
 */
package hms.data.io;

public class LongAttribute implements AttributeValue {

    private final String name;

    private final long value;

    private LongAttribute(String name, long value) {
        this.name = name;
        this.value = value;
    }

    public static LongAttribute of(String name, long value) {
        return new LongAttribute(name, value);
    }

    @Override
    public String getName() {
        return name;
    }

    public Long getLongValue() {
        return value;
    }

    @Override
    public FieldKey getKey() {
        return FieldKey.of(name, Long.class);
    }

    @Override
    public Object getValue() {
        return getLongValue();
    }
}
