// Stand-in for hec.gfx2d.PlotPropertiesDialog (outside library, not served): a plain dialog editing a plot's title and legend.
package hec.gfx2d;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PlotPropertiesDialog extends JDialog {
    private static final String[] POSITIONS = {"Bottom", "Right", "Top", "Left"};
    private final JTextField title = new JTextField(30);
    private final JCheckBox legend = new JCheckBox();
    private final JComboBox<String> position = new JComboBox<>(POSITIONS);
    private G2dPanel panel;

    public PlotPropertiesDialog(Frame owner, boolean modal) {
        super(owner, modal);
        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        fields.add(new JLabel("Title"));
        fields.add(title);
        fields.add(new JLabel("Show legend"));
        fields.add(legend);
        fields.add(new JLabel("Legend position"));
        fields.add(position);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            apply();
            setVisible(false);
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> setVisible(false));
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    public void setG2dPanel(G2dPanel panel) {
        this.panel = panel;
        title.setText(panel.getTitlePanel().getText());
        legend.setSelected(panel.getLegendPanel().isVisible());
        position.setSelectedIndex(Math.max(0, Math.min(3, panel.getLegendPanel().getLegendPosition())));
    }

    private void apply() {
        if (panel != null) {
            panel.setTitle(title.getText());
            panel.moveLegendToPosition(position.getSelectedIndex());
            panel.setLegendVisible(legend.isSelected());
        }
    }
}
