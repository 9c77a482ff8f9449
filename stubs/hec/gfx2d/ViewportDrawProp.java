// Stand-in for hec.gfx2d.ViewportDrawProp (outside library, not served): the drawing settings of a viewport (background, border).
package hec.gfx2d;

import java.awt.Color;
import java.util.Objects;

public class ViewportDrawProp {
    public Color background = Color.WHITE;
    public Color border = Color.GRAY;
    public boolean backgroundVisible = true;

    public ViewportDrawProp copy() {
        ViewportDrawProp p = new ViewportDrawProp();
        p.background = background;
        p.border = border;
        p.backgroundVisible = backgroundVisible;
        return p;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ViewportDrawProp p && Objects.equals(p.background, background) && Objects.equals(p.border, border)
                && p.backgroundVisible == backgroundVisible;
    }

    @Override
    public int hashCode() {
        return Objects.hash(background, border, backgroundVisible);
    }
}
