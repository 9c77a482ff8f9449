// Stand-in for hec.map.aishape.AiShapeFieldDescriptor (outside library, not served): one column of a shapefile's attribute table.
package hec.map.aishape;

public class AiShapeFieldDescriptor {
    private final String name;
    private final char type;
    private final int length;
    private final int decimals;

    public AiShapeFieldDescriptor(String name, char type, int length, int decimals) {
        this.name = name;
        this.type = type;
        this.length = length;
        this.decimals = decimals;
    }

    public String getName() {
        return name;
    }

    public char getType() {
        return type;
    }

    public int getLength() {
        return length;
    }

    public int getDecimals() {
        return decimals;
    }

    @Override
    public String toString() {
        return name;
    }
}
