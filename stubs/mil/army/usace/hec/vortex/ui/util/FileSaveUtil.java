// Stand-in for mil.army.usace.hec.vortex.ui.util.FileSaveUtil (outside library, not served): dialogs around saving files.
package mil.army.usace.hec.vortex.ui.util;

import java.awt.Component;
import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public final class FileSaveUtil {
    private static final Logger LOGGER = Logger.getLogger(FileSaveUtil.class.getName());

    private FileSaveUtil() {
    }

    /** Tells where the file was saved and offers to open its folder. */
    public static void showFileLocation(Component parent, Path file) {
        Object[] options = {"Open Folder", "OK"};
        int choice = JOptionPane.showOptionDialog(parent, "Saved to " + file.toAbsolutePath(), "File Saved",
                JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[1]);
        Path folder = file.toAbsolutePath().getParent();
        if (choice == 0 && folder != null && Desktop.isDesktopSupported()) {
            try {
                Desktop.getDesktop().open(folder.toFile());
            } catch (IOException | UnsupportedOperationException e) {
                LOGGER.log(Level.WARNING, e, e::getMessage);
            }
        }
    }

    /** True when the file may be written: it does not exist, or the user agrees to replace it. */
    public static boolean promptFileOverride(Component parent, Path file) {
        if (!Files.exists(file)) {
            return true;
        }
        return JOptionPane.showConfirmDialog(parent, file.toAbsolutePath() + " already exists. Replace it?", "File Exists",
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
    }
}
