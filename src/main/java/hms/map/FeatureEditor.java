/*
 * Modal dialog that shows a feature's minimum and maximum map scale as text, blank where the
 * feature holds Integer.MIN_VALUE. OK parses both fields and stores them only if both parse, then
 * redraws the map and closes. Cancel closes with no change.
 */
package hms.map;

import hms.Messages;
import hms.model.basin.layer.BasinFeature;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits the map scales between which a map layer is drawn. An empty field means no limit on that
 * side (stored as Integer.MIN_VALUE, as the layer file writes "Undefined").
 */
class FeatureEditor extends JDialog {
    final BasinDataPanel owner;
    final MapPanel map;
    final BasinFeature feature;
    private final JTextField minScaleField;
    private final JTextField maxScaleField;

    FeatureEditor(BasinDataPanel owner, MapPanel map, BasinFeature feature) {
        // The true flag makes the dialog modal, so a caller's setVisible(true) returns only after
        // OK or Cancel has disposed it.
        super(owner, Messages.get("MLS_Title") + " [" + feature.getDisplayName() + "]", true);
        this.owner = owner;
        this.map = map;
        this.feature = feature;

        // scaleText turns the no-limit value into a blank field and parseScale turns a blank back
        // into it, so an unset scale survives the round trip.
        minScaleField = new JTextField(scaleText(feature.getMinScale()), 10);
        maxScaleField = new JTextField(scaleText(feature.getMaxScale()), 10);

        JPanel fields = new JPanel(new GridLayout(0, 2, 6, 6));
        fields.add(new JLabel(Messages.get("MLS_MinScale")));
        fields.add(minScaleField);
        fields.add(new JLabel(Messages.get("MLS_MaxScale")));
        fields.add(maxScaleField);

        JButton okButton = new JButton(Messages.get("RenameElementEditor_OK"));
        okButton.addActionListener(e -> apply());
        JButton cancelButton = new JButton(Messages.get("RenameElementEditor_Cancel"));
        cancelButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        JPanel content = new JPanel(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        content.add(fields, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
        setLocationRelativeTo(owner);
    }

    private static String scaleText(int scale) {
        return scale == Integer.MIN_VALUE ? "" : Integer.toString(scale);
    }

    /** Stores both scales and redraws the map; a value that is not a whole number is refused. */
    private void apply() {
        int minScale;
        int maxScale;
        // Both fields are parsed before either is stored, so one bad entry leaves the feature
        // entirely unchanged.
        try {
            minScale = parseScale(minScaleField.getText());
            maxScale = parseScale(maxScaleField.getText());
        } catch (NumberFormatException ex) {
            // The parse error's message names the text that failed, and the dialog stays open so
            // the user can correct it.
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        feature.setMinScale(minScale);
        feature.setMaxScale(maxScale);
        // With no map the scales are still stored, only without a redraw.
        if (map != null) {
            map.repaint();
        }
        dispose();
    }

    private static int parseScale(String text) {
        // Trimming makes " 5000 " parse as 5000 and a field holding only spaces count as no limit;
        // "2.5", "1,000" and values outside the int range throw.
        String value = text.trim();
        return value.isEmpty() ? Integer.MIN_VALUE : Integer.parseInt(value);
    }
}
