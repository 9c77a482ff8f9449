/*
 * Pairs a field name with its Java value type. equals and hashCode cover both, so a set of keys
 * holds one entry per name and type, and the same name with two types gives two keys.
 */
package hms.data.io;

import java.util.Objects;

public class FieldKey {

    private final String name;

    private final Class<?> type;

    private FieldKey(String name, Class<?> type) {
        this.name = name;
        this.type = type;
    }

    public static FieldKey of(String name, Class<?> type) {
        return new FieldKey(name, type);
    }

    public String getName() {
        return name;
    }

    public Class<?> getType() { return type; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FieldKey fieldKey = (FieldKey) o;
        return Objects.equals(name, fieldKey.name) && Objects.equals(type, fieldKey.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }

}
