// Stand-in for rma.util.wmf.WMFUtil (outside library, not served): puts a drawn picture on the system clipboard (as an image; no metafile encoding).
package rma.util.wmf;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.IOException;

public final class WMFUtil {
    private WMFUtil() {
    }

    /** Copies the region (x, y, width, height) of the picture to the clipboard; resolution is not used for images. */
    public static void writePlaceableWMFToClipboard(WMF wmf, int x, int y, int width, int height, int resolution)
            throws IOException {
        BufferedImage img = wmf.getImage();
        if (img == null) {
            throw new IOException("Nothing was drawn");
        }
        Image part = img.getSubimage(x, y, Math.min(width, img.getWidth() - x), Math.min(height, img.getHeight() - y));
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.imageFlavor};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.imageFlavor.equals(flavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                if (!isDataFlavorSupported(flavor)) {
                    throw new UnsupportedFlavorException(flavor);
                }
                return part;
            }
        }, null);
    }
}
