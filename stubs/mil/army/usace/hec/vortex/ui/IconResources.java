// Stand-in for mil.army.usace.hec.vortex.ui.IconResources (outside library, not served): loads an icon from the class path, or a blank placeholder when it is missing.
package mil.army.usace.hec.vortex.ui;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

public final class IconResources {
    private IconResources() {
    }

    public static ImageIcon loadIcon(String path) {
        URL url = IconResources.class.getClassLoader().getResource(path);
        return url != null ? new ImageIcon(url) : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
