package hms.gui;

import hms.Hms;
import hms.map.MapPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.project.ElementType;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * This class provides the ability to select subbasins and changes their
 * discretization schemes.
 */
public class DiscretizationMethodDialog extends JDialog {
  /**
   * The combo box that holds a list of discretization methods to select from.
   */
  private hms.gui.choice.DiscretizationComboBox methodCombo;

  /**
   * Name of the basin model containing the subbasins to adjust.
   */
  private final String basinName;

  /**
   * List of subbasins this dialog changes.
   */
  private final List<hms.model.basin.Subbasin> subbasins;

  /**
   * Chooses the border text shown around the combo box.
   */
  private boolean applyToAll = true;

  /**
   * Constructs a new DiscretizationMethodDialog.
   *
   * @param owner the frame.
   * @param basin The basin containing the subbasins to change the discretizations of.
   * @param subbasinNames List of names of the subbasins which this dialog will modify.
   * If this list is null or empty, then this dialog applies to all subbasins in the basin.
   */
  public DiscretizationMethodDialog(Frame owner, BasinModel3 basin, List<String> subbasinNames) {
    // The model from acquireModel() must be released in the finally block, even when collecting
    // the subbasins throws.
    super(owner);
    this.basinName = basin.getNameSync();
    BasinModel2 model = basin.acquireModel();
    try {
      // The cast assumes every SUBBASIN-type element is a Subbasin.
      subbasins = model.getElementsOfType(ElementType.SUBBASIN).stream().map(e -> (Subbasin) e).collect(Collectors.toList());
      if (subbasinNames != null && !subbasinNames.isEmpty()) {
        // A null or empty name list keeps every subbasin. Names that match no subbasin are
        // ignored, and duplicate names collapse in the set.
        HashSet<String> names = new HashSet<>(subbasinNames);
        subbasins.removeIf(s -> ! names.contains(s.getName()));
      }
    } finally {
      basin.release();
    }

    if (! subbasins.isEmpty()) {
      applyToAll = true;
    }

  }

  /**
   * This method lays out and shows the dialog on the event dispatch thread.
   */
  public void showDialog() {
        // Layout runs later on the event dispatch thread, so this method returns at once. The
        // modal setVisible(true) at the end blocks inside that task.
        SwingUtilities.invokeLater(() -> {
    //layout the dialog
    String name = hms.Messages.getText("Change_Methods_Title");
    setTitle(name);
    setResizable(true);
    setModal(true);
    JLabel nameLabel = new JLabel(hms.Messages.getText("Change_Methods_Name") + " :");
    nameLabel.setToolTipText(hms.Messages.getText("Change_DiscretizationMethod_Name_TT"));
    methodCombo = new hms.gui.choice.DiscretizationComboBox();

    JButton changeButton = new JButton(hms.Messages.getText("Change_Methods_Change"));
    changeButton.setAlignmentX(0.5f);
    changeButton.setToolTipText(hms.Messages.getText("Change_DiscretizationMethod_Change_TT"));
    changeButton.addActionListener(e -> {
        DiscretizationType type = methodCombo.selectedDiscretization();
        // Each subbasin gets a fresh default discretization of the chosen type, replacing whatever
        // it had before.
        subbasins.forEach(s -> s.setDiscretization(Discretization.createDefault(s, type)));
        // The map refresh is posted as a separate task, so it runs after this listener has
        // returned. The frame may have no map panel, hence the null check.
        SwingUtilities.invokeLater(() -> {
            MapPanel mapPanel = Hms.hmsFrame().getMapPanel();
            if (mapPanel != null) {
                mapPanel.invalidateLayers();
                mapPanel.refreshMap();
                mapPanel.repaint();
            }
        });
        closeDialog();
    });

    JButton cancelButton = new JButton(hms.Messages.getText("Change_Methods_Cancel"));
    cancelButton.setAlignmentX(0.5f);
    cancelButton.setToolTipText(hms.Messages.getText("Change_Methods_Cancel_TT"));
    cancelButton.addActionListener(e -> closeDialog());

    JPanel panel = new JPanel();
    FlowLayout layout = new FlowLayout();
    layout.setAlignment(FlowLayout.CENTER);
    panel.add(nameLabel);
    panel.add(methodCombo);

    String borderText;

    // One subbasin uses singular wording, otherwise plural.
    if (subbasins.size() == 1) {
        if (applyToAll) {
            borderText = hms.Messages.getText("Change_DiscretizationMethod_Border1a");
        }
        else {
            borderText = hms.Messages.getText("Change_DiscretizationMethod_Border1b");
        }
    }
    else {
      if (applyToAll) {
          borderText = hms.Messages.getText("Change_DiscretizationMethod_Border2a");
      } else {
          borderText = hms.Messages.getText("Change_DiscretizationMethod_Border2b");
      }
    }

    TitledBorder tBorder = BorderFactory.createTitledBorder(borderText);
    Border cBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 10, 0, 10), tBorder);
    panel.setBorder(cBorder);
    JPanel panel2 = new JPanel();
    FlowLayout layout2 = new FlowLayout();
    layout2.setAlignment(FlowLayout.TRAILING);
    panel2.setLayout(layout2);
    panel2.add(changeButton);
    panel2.add(cancelButton);
    // empty border below and to the right of the buttons
    EmptyBorder border = new EmptyBorder(0,0,10,6);
    panel2.setBorder(border);
    JPanel panel3 = new JPanel();
    panel3.setLayout(new GridBagLayout());
    GridBagConstraints c0 = new GridBagConstraints();
    c0.gridx = 0;
    c0.gridy = 0;
    c0.weightx = 1;
    c0.weighty = 1;
    c0.anchor = GridBagConstraints.NORTH;
    c0.fill = GridBagConstraints.BOTH;
    panel3.add(panel, c0);
    GridBagConstraints c1 = new GridBagConstraints();
    c1.gridx = 0;
    c1.gridy = 2;
    c1.anchor = GridBagConstraints.CENTER;
    c1.fill = GridBagConstraints.HORIZONTAL;
    c1.insets = new Insets(5, 0, 0, 0);
    panel3.add(panel2, c1);
    //add the panel containing the method combo box
    //and the change and cancel buttons
    //to the dialog
    getContentPane().add(panel3);

    //size the dialog to the minimum necessary before packing
    pack();

    // widen the dialog so the border text fits
    FontMetrics fm = getGraphics().getFontMetrics(getFont());
    // Same width rule as the canopy dialog: the wider of the text and the panel, plus border and
    // frame insets, plus 25%. getGraphics() depends on the pack() above.
    int texth = fm.stringWidth(borderText);
    int width = texth;

    if (panel.getSize().width > width) {
        width = panel.getSize().width;
    }

    Insets borderInsets = cBorder.getBorderInsets(panel);
    width = width + borderInsets.left + borderInsets.right;
    borderInsets = getInsets();
    width = width + borderInsets.left + borderInsets.right;
    width = (int)(1.25 * width);
    Dimension size = getSize();
    setSize(Math.max(size.width, width), size.height);

    // make the change button the default because it is the action button
    getRootPane().setDefaultButton(changeButton);

    //position the dialog
    setLocationRelativeTo(getParent());
    //display it
    setVisible(true);
  });
}

  /**
   * Close (and dispose) this dialog.
   */
  private void closeDialog() {
    // Hides the dialog first, then releases its window resources.
    this.setVisible(false);
    this.dispose();
  }
}
// End of DiscretizationMethodDialog class.
