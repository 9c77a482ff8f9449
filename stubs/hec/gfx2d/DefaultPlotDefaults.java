// Stand-in for hec.gfx2d.DefaultPlotDefaults (outside library, not served): default settings of plot components, read as key=value lines per component class.
package hec.gfx2d;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DefaultPlotDefaults {
    private final Map<Class<?>, Properties> defaults = new HashMap<>();

    public void loadDefaults(BufferedReader reader, Class<?> component) {
        Properties p = new Properties();
        try (BufferedReader r = reader) {
            p.load(r);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        defaults.put(component, p);
    }
}
