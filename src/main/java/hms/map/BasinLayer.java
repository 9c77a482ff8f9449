package hms.map;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Sizes of the basin drawing given in pixels of a 96 dpi screen, scaled to the screen in use.
 */
final class BasinLayer {

    private BasinLayer() {
    }

    static int scaledSize(int size) {
        if (GraphicsEnvironment.isHeadless()) {
            return size;
        }
        return (int) Math.round(size * Toolkit.getDefaultToolkit().getScreenResolution() / 96.0);
    }
}
