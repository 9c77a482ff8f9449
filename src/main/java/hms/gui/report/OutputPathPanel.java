/*
 * Lays out a left-aligned row with a label, an editable text field and a square browse button,
 * which together hold where the HTML report will be saved. The button opens a save dialog that
 * lists only .html files. It confirms overwriting through FileSaveUtil and then writes the chosen
 * path into the field, adding .html if it is missing. getPath returns whatever the field holds, so
 * a path the user typed is returned as it stands.
 */
package hms.gui.report;

import hms.IconStore;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import mil.army.usace.hec.vortex.ui.util.FileSaveUtil;

public class OutputPathPanel extends JPanel {

    private final JTextField pathField;

    public OutputPathPanel() {
        FlowLayout flowLayout = (FlowLayout) this.getLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);

        // Populate panel
        JLabel pathLabel = new JLabel("Destination");
        pathLabel.setToolTipText("Path to save generated report HTML file");

        pathField = new JTextField();
        pathField.setColumns(40);
        pathField.setEditable(true);

        JButton openButton = new JButton(IconStore.getIcon("DIALOG_OpenFile"));
        // The field's preferred height is used for both sides, so the button is a square that
        // lines up with the text field.
        int h = pathField.getPreferredSize().height;
        openButton.setPreferredSize(new Dimension(h, h));
        openButton.addActionListener(a ->
        {
            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle("Choose Path to save HTML file, and enter its name");
            fc.setAcceptAllFileFilterUsed(false);
            fc.addChoosableFileFilter(new FileNameExtensionFilter("Only .html files", "html"));

            // If user selects an output file, prompt to override (if file exists) and add .html extension (if needed)
            if (fc.showSaveDialog(SwingUtilities.getWindowAncestor(this)) == JFileChooser.APPROVE_OPTION) {
                // The overwrite prompt has to check the name the report will actually get, so a
                // choice of "report" is checked as "report.html".
                File fileExists = fc.getSelectedFile().getAbsolutePath().endsWith(".html") ? fc.getSelectedFile() : new File(fc.getSelectedFile().getAbsolutePath() + ".html");
                boolean promptFileOverride = FileSaveUtil.promptFileOverride(SwingUtilities.windowForComponent(this), fileExists.toPath());
                // If the prompt returns false, the field keeps its current text.
                if (!promptFileOverride) return;
                String filePath = fc.getSelectedFile().getAbsolutePath();
                if (!filePath.endsWith(".html"))
                    filePath = filePath + ".html";

                pathField.setText(filePath);
                if (!pathField.getText().isEmpty()) pathField.setBackground(Color.white);
            }
        });

        this.add(pathLabel);
        this.add(pathField);
        this.add(openButton);
    }

    public String getPath() {
        return pathField.getText();
    }
}
