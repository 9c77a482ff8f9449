// Stand-in for hec.gfx2d.DataTypeFactory (outside library, not served): gives each plotted object the data type of its y axis name.
package hec.gfx2d;

import java.util.HashMap;
import java.util.Map;

public class DataTypeFactory {
    private static final DataTypeFactory FACTORY = new DataTypeFactory();
    public final DataType UNDEFINED_DATA_TYPE = new DataType("");
    private final Map<String, DataType> types = new HashMap<>();

    public static DataTypeFactory getFactory() {
        return FACTORY;
    }

    public synchronized DataType getDataType(G2dObject object) {
        String name = object.getYAxisName();
        if (name == null || name.isBlank()) {
            return UNDEFINED_DATA_TYPE;
        }
        return types.computeIfAbsent(name.trim(), DataType::new);
    }
}
