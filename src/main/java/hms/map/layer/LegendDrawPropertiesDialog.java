package hms.map.layer;

import hms.Messages;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

/**
 * Edits the placement, colours and transparencies of a map annotation (legend, colour bar or
 * north arrow). OK keeps the edits; Cancel or closing the window drops them.
 */
public class LegendDrawPropertiesDialog extends JDialog {

    protected LegendDrawProperties properties;
    private boolean cancelled = true;
    private int row = 0;

    private JComboBox<String> placementBox;
    private JButton fillColorButton;
    private JButton borderColorButton;
    private JSpinner fillTransparency;
    private JSpinner borderTransparency;

    public LegendDrawPropertiesDialog(Window owner, Dialog.ModalityType modality, String title) {
        super(owner, title, modality);
        getContentPane().setLayout(new GridBagLayout());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelled = true;
            }
        });
        buildControls();
    }

    /**
     * Adds the shared rows below whatever rows a subclass added first.
     */
    void buildControls() {
        row = getContentPane().getComponentCount() / 2;
        placementBox = new JComboBox<>();
        for (LegendCorner corner : LegendCorner.values()) {
            placementBox.addItem(corner.getDisplayString());
        }
        addRow(Messages.getString("PlacementLabel"), placementBox);

        fillColorButton = colorButton(Messages.getString("FillColorLabel"));
        addRow(Messages.getString("FillColorLabel"), fillColorButton);
        fillTransparency = new JSpinner(new SpinnerNumberModel(0, 0, 100, 5));
        addRow(Messages.getString("FillTransparencyLabel"), fillTransparency);

        borderColorButton = colorButton(Messages.getString("BorderColorLabel"));
        addRow(Messages.getString("BorderColorLabel"), borderColorButton);
        borderTransparency = new JSpinner(new SpinnerNumberModel(0, 0, 100, 5));
        addRow(Messages.getString("BorderTransparencyLabel"), borderTransparency);

        JPanel buttons = new JPanel();
        JButton ok = new JButton(Messages.getString("OkButton"));
        ok.addActionListener(e -> {
            cancelled = false;
            setVisible(false);
        });
        JButton cancel = new JButton(Messages.getString("CancelButton"));
        cancel.addActionListener(e -> {
            cancelled = true;
            setVisible(false);
        });
        buttons.add(ok);
        buttons.add(cancel);
        add(buttons, new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        getRootPane().setDefaultButton(ok);
    }

    private void addRow(String label, java.awt.Component field) {
        add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        add(field, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    }

    private JButton colorButton(String title) {
        JButton button = new JButton(" ");
        button.addActionListener(e -> {
            Color c = JColorChooser.showDialog(this, title, button.getBackground());
            if (c != null) {
                button.setBackground(c);
            }
        });
        return button;
    }

    public void loadProperties(LegendDrawProperties properties) {
        this.properties = properties;
        placementBox.setSelectedItem(properties.getPlacement().getDisplayString());
        fillColorButton.setBackground(properties.getFillColor());
        borderColorButton.setBackground(properties.getBorderColor());
        fillTransparency.setValue(properties.getFillTransparency());
        borderTransparency.setValue(properties.getBorderTransparency());
    }

    /**
     * Writes the controls into the properties.
     */
    public void applyChanges() {
        properties.setPlacement(LegendCorner.fromDisplayString(String.valueOf(placementBox.getSelectedItem())));
        properties.setFillColor(fillColorButton.getBackground());
        properties.setBorderColor(borderColorButton.getBackground());
        properties.setFillTransparency((Integer) fillTransparency.getValue());
        properties.setBorderTransparency((Integer) borderTransparency.getValue());
    }

    public void saveProperties() {
        applyChanges();
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
