// Stand-in for hec.map.aishape.ui.AiGlyphDataRecordPropertiesDialog (outside library, not served): a plain Swing dialog editing a layer's drawing style, saved to the layer's style file on OK/Apply.
package hec.map.aishape.ui;

import hec.map.aishape.AiShapeFieldDescriptor;
import hec.map.aishape.AiShapeGlyphDataRecord;
import hec.map.aishape.AiShapeMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class AiGlyphDataRecordPropertiesDialog extends JDialog {
    private static final Logger LOGGER = Logger.getLogger(AiGlyphDataRecordPropertiesDialog.class.getName());
    private final List<ActionListener> listeners = new ArrayList<>();
    private final JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
    private final JButton lineColor = new JButton(" ");
    private final JButton fillColor = new JButton(" ");
    private final JSpinner width = new JSpinner(new SpinnerNumberModel(1, 0, 50, 1));
    private final JSpinner size = new JSpinner(new SpinnerNumberModel(6, 1, 100, 1));
    private final JSpinner alpha = new JSpinner(new SpinnerNumberModel(100, 0, 100, 5));
    private final JCheckBox border = new JCheckBox();
    private final JCheckBox areas = new JCheckBox();
    private final JComboBox<String> label = new JComboBox<>();
    private AiShapeGlyphDataRecord record;
    private String path;

    public AiGlyphDataRecordPropertiesDialog(Frame owner, boolean modal) {
        super(owner, modal);
        setTitle("Properties");
        lineColor.addActionListener(e -> pickColor(lineColor));
        fillColor.addActionListener(e -> pickColor(fillColor));
        JPanel buttons = new JPanel();
        for (String cmd : new String[] {"OK", "Apply", "Cancel"}) {
            JButton b = new JButton(cmd);
            b.setActionCommand(cmd);
            b.addActionListener(this::buttonPressed);
            buttons.add(b);
        }
        addField("Label field", label);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    protected void addField(String name, java.awt.Component c) {
        fields.add(new JLabel(name));
        fields.add(c);
    }

    protected void addLineFields() {
        addField("Line color", lineColor);
        addField("Line width", width);
        addField("Show border", border);
    }

    protected void addFillFields() {
        addField("Fill color", fillColor);
        addField("Fill areas", areas);
        addField("Opacity (%)", alpha);
    }

    protected void addPointFields() {
        addField("Color", lineColor);
        addField("Size", size);
    }

    private void pickColor(JButton b) {
        Color c = JColorChooser.showDialog(this, getTitle(), b.getBackground());
        if (c != null) {
            b.setBackground(c);
        }
    }

    /** The style file the record is written to on OK or Apply. */
    public void setData(String path) {
        this.path = path;
    }

    public void setData(AiShapeGlyphDataRecord record, AiShapeMap map) {
        this.record = record;
        lineColor.setBackground(record.getBorderLineColor());
        fillColor.setBackground(record.getFillColor());
        width.setValue(record.getBorderWidth());
        size.setValue(Math.max(1, record.getPointSize()));
        alpha.setValue(record.getAlpha());
        border.setSelected(record.isBorderDisplayed());
        areas.setSelected(record.getDrawAreas());
        label.removeAllItems();
        label.addItem("(none)");
        for (AiShapeFieldDescriptor fd : map.getFieldDescriptors()) {
            label.addItem(fd.getName());
        }
        label.setSelectedIndex(Math.min(record.getLabelFieldIndex() + 1, label.getItemCount() - 1));
    }

    public void addButtonCmdPanelListener(ActionListener l) {
        listeners.add(l);
    }

    private void buttonPressed(ActionEvent e) {
        if (!"Cancel".equals(e.getActionCommand()) && record != null) {
            record.setBorderLineColor(lineColor.getBackground());
            record.setFillColor(fillColor.getBackground());
            record.setBorderWidth((Integer) width.getValue());
            record.setPointSize((Integer) size.getValue());
            record.setAlpha((Integer) alpha.getValue());
            record.setBorderDisplayed(border.isSelected());
            record.setDrawAreas(areas.isSelected());
            record.setLabelFieldIndex(label.getSelectedIndex() - 1);
            if (path != null) {
                try (BufferedWriter w = new BufferedWriter(new FileWriter(path))) {
                    record.serialize(w);
                } catch (IOException ex) {
                    LOGGER.log(Level.WARNING, ex, ex::getMessage);
                }
            }
        }
        for (ActionListener l : listeners) {
            l.actionPerformed(e);
        }
        if (!"Apply".equals(e.getActionCommand())) {
            setVisible(false);
        }
    }
}
