// Stand-in for hec.map.aishape.Attribute (outside library, not served): the attribute-table row of one shape.
package hec.map.aishape;

public class Attribute {
    private final Field[] fields;

    public Attribute(Object[] values) {
        fields = new Field[values.length];
        for (int i = 0; i < values.length; i++) {
            fields[i] = new Field(values[i]);
        }
    }

    public Field[] getFields() {
        return fields;
    }

    public Field getField(int i) {
        return fields[i];
    }

    /** One value of the row. */
    public static class Field {
        private final Object value;

        public Field(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }
    }
}
