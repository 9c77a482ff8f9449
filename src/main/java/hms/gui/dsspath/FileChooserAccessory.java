package hms.gui.dsspath;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import hms.util.FileUtil;

/**
 * Accessory panel that shows the description of the file selected
 * in a file chooser.
 */
public class FileChooserAccessory extends JPanel
{
    JFileChooser       chooser;
    private String     originalTitle;
    JTextArea         textArea;
    private JScrollPane scrollPane;
    /**
     * Not reset between files. A file without a basin, precip, meteorology, control or project
     * entry leaves the previous file's value in place.
     */
    private String             description = null;

    /**
     * The only constructor that should be used to create a
     * {@link FileChooserAccessory} object.
     *
     * @param chooser The JFileChooser to which this
     *                {@link FileChooserAccessory} will be attached.
     */
    public FileChooserAccessory(JFileChooser chooser) {
        super();
        this.chooser = chooser;
        buildLayout();
        addChooserListener();
    }

    /**
     * Builds the layout for this {@link FileChooserAccessory}.
     */
    private void buildLayout() {
        setLayout(new GridBagLayout());

        textArea = new DescriptionTextArea(this);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        scrollPane = new JScrollPane(textArea);
        scrollPane.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.BLACK), "Description"));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 5, 0, 5);
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        add(scrollPane, gbc);
    }

    /**
     * Attaches a listener to the JFileChooser to which this preview
     * panel will be attached.
     */
    private void addChooserListener() {
        chooser.addPropertyChangeListener(new AccessoryPropertyListener(this));
    }

    /**
     * Updates the title of the dialogue to reflect the current
     * directory.
     */
    final void updateDialogTitle() {
        // The first title is kept so later directory changes replace the suffix instead of
        // stacking it, e.g. "Open (/data)".
        if (originalTitle == null) {
            originalTitle = chooser.getUI().getDialogTitle(chooser);
        }
        chooser.setDialogTitle(originalTitle + " (" +
                chooser.getCurrentDirectory().getPath() + ')');
    }

    /**
     * Shows the description of a file.
     *
     * @param file The file to get the description of.
     */
    final void showDescription(File file) {
        if (!file.canRead()) {
            return;
        }

        String name = file.getName();
        // A name without a dot gives the whole name as the extension, e.g. "basin" for a file
        // named basin. "run.basin" also gives "basin".
        String extension = name.substring(name.lastIndexOf('.') + 1);
        textArea.setText("");

        // Get description only for basin, met, control and hms files.
        if (extension.equalsIgnoreCase("basin") ||
            extension.equalsIgnoreCase("met") ||
            extension.equalsIgnoreCase("control") ||
            extension.equalsIgnoreCase("hms")) {
            int index;
            String line;
            FileReader fileReader = null;
            BufferedReader bufferedReader;
            try {
                fileReader = new FileReader(file);
            } catch (FileNotFoundException fnfe) {
                System.out.println("Cannot open file: " + name);
                System.out.println(fnfe.getMessage());
                fnfe.printStackTrace();

                textArea.invalidate();
                textArea.validate();
                textArea.repaint();
                return;
            }

            bufferedReader = new BufferedReader(fileReader);
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    line = line.trim();
                    // Lines starting with * or # are skipped as comments.
                    if (line.startsWith("*") || line.startsWith("#")) {
                        continue;
                    }
                    // Requires at least one character before the first colon. The key is
                    // lowercased and passed through FileUtil.removeSpacesInBuffer before matching.
                    if ((index = line.indexOf(":")) > 0) {
                        String key = line.substring(0, index).toLowerCase();
                        key = FileUtil.removeSpacesInBuffer(new StringBuffer(key));
                        if (key.equalsIgnoreCase("basin") ||
                            key.equalsIgnoreCase("precip") ||
                            key.equalsIgnoreCase("meteorology") ||
                            key.equalsIgnoreCase("control") ||
                            key.equalsIgnoreCase("project"))
                            description = line.substring(index + 1, line.length()).trim();
                        if (key.equalsIgnoreCase("description")) {
                            String desc = line.substring(index + 1, line.length());
                            textArea.setText(desc.trim());
                            // Reading stops at the first description line, so header entries after
                            // it are never seen.
                            break;
                        }
                    }
                }
            } catch (IOException ioe) {
                // A read error clears any description shown so far.
                textArea.setText("");
            }
            textArea.invalidate();
            textArea.validate();
            textArea.repaint();

            try {
                bufferedReader.close();
            } catch (IOException ioe) {
                //Don't Care
            }
        }
    }

    /**
     * Returns the value of the basin, precip, meteorology, control or
     * project entry last read from a selected file.
     * @return The value, or {@code null} if none was read.
     */
    public String getDescription() {
        return description;
    }

}
