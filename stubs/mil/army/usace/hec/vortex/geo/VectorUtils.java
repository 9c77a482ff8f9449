// Stand-in for mil.army.usace.hec.vortex.geo.VectorUtils (outside library, not served): lists the attribute fields of a shapefile (.shp/.dbf) or of a comma-separated table.
package mil.army.usace.hec.vortex.geo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class VectorUtils {
    private VectorUtils() {
    }

    /** Field names in file order; a .shp is read through the .dbf beside it. */
    public static Set<String> getFields(Path path) {
        Set<String> fields = new LinkedHashSet<>();
        String name = path.getFileName().toString();
        String lower = name.toLowerCase();
        try {
            if (lower.endsWith(".shp") || lower.endsWith(".dbf")) {
                Path dbf = lower.endsWith(".dbf") ? path : path.resolveSibling(name.substring(0, name.length() - 4) + ".dbf");
                byte[] b = Files.readAllBytes(dbf);
                int headerLength = (b[8] & 0xFF) | (b[9] & 0xFF) << 8;
                for (int p = 32; p + 32 <= headerLength && b[p] != 0x0D; p += 32) {
                    int end = 0;
                    while (end < 11 && b[p + end] != 0) {
                        end++;
                    }
                    fields.add(new String(b, p, end, StandardCharsets.ISO_8859_1).trim());
                }
            } else {
                List<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8);
                if (!lines.isEmpty()) {
                    for (String f : lines.get(0).split(",")) {
                        fields.add(f.trim().replaceAll("^\"|\"$", ""));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return fields;
    }
}
