// Stand-in helper for hec.gfx2d (outside library, not served): reads colours given as "r,g,b" text, "#rrggbb" or a java.awt.Color name.
package hec.gfx2d;

import java.awt.Color;

final class G2dColors {
    private G2dColors() {
    }

    static Color parse(String text, Color fallback) {
        if (text == null) {
            return fallback;
        }
        String t = text.trim();
        try {
            String[] p = t.split("\\s*,\\s*");
            if (p.length >= 3) {
                return new Color(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            }
            if (t.startsWith("#")) {
                return Color.decode(t);
            }
            return (Color) Color.class.getField(t.toLowerCase()).get(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return fallback;
        }
    }
}
