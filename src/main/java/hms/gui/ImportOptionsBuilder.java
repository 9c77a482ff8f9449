/*
 * Builds the import options dialog's widgets on the event dispatch thread, queued by
 * BasinAssetImporter.initAndShow, and then shows it. It creates the five radio buttons directly in
 * the dialog's fields, which actionPerformed and applyHandling later read, so those handlers rely
 * on run having completed first. Two button groups each allow one choice: how to handle the
 * components, and whether imported ones are referenced or localized. The handling radios and the
 * continue and cancel buttons report to the listener through action command strings.
 */
package hms.gui;

import hms.Messages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Builds the contents of the import options dialog and shows it.
 */
class ImportOptionsBuilder implements Runnable
{
   /**
    * Receives the action events; initAndShow passes the same BasinAssetImporter as both listener
    * and dialog.
    */
   final BasinAssetImporter listener;
   final BasinAssetImporter dialog;

   /**
    * Construct an instance of this class
    * @param theDialog   BasinAssetImporter
    * @param theListener BasinAssetImporter
    */
   ImportOptionsBuilder(final BasinAssetImporter theDialog,
                        final BasinAssetImporter theListener)
   {
      dialog = theDialog;
      listener = theListener;
   }

   /**
    * Build the option panels and buttons, then show the dialog.
    */
   @Override
   public void run()
   {
      // The title is the message text followed by the basin name in brackets, so text T and basin
      // name B give "T [B]".
      dialog.setTitle(Messages.getText("IOD_Title") + " [" + dialog.basin.getNameSync() + "]");
      dialog.setSize(340, 320);
      dialog.setResizable(true);
      dialog.setModal(true);
      // The final position comes from the setLocation below: the parent's top-left corner moved
      // 150 pixels right and down, so a parent at (100, 40) puts the dialog at (250, 190).
      dialog.setLocationRelativeTo(dialog.getParent());
      final Point parentLocation = dialog.getParent().getLocation();
      dialog.setLocation(new Point(parentLocation.x + 150,
              parentLocation.y + 150));

      JPanel handlingPanel = new JPanel();
      handlingPanel.setBorder(
           BorderFactory.createTitledBorder(Messages.getText("IOD_HandlingOptionTitle")));
      handlingPanel.setLayout(new BorderLayout());

      JPanel buttonPanel1 = new JPanel();
      buttonPanel1.setLayout(new GridBagLayout());
      GridBagConstraints gbc1 = new GridBagConstraints();
      // These action commands must match the strings actionPerformed compares: import enables the
      // external options again, while ignore and create disable them.
      dialog.importButton = new JRadioButton(Messages.getText("IOD_HandlingOption_Import"));
      dialog.importButton.setActionCommand("import");
      dialog.ignoreButton = new JRadioButton(Messages.getText("IOD_HandlingOption_Ignore"));
      dialog.ignoreButton.setActionCommand("ignore");
      dialog.createButton = new JRadioButton(Messages.getText("IOD_HandlingOption_Create"));
      dialog.createButton.setActionCommand("create");

      // The group keeps one handling choice selected; import is the default, which fits the
      // external options starting out enabled.
      ButtonGroup bg1 = new ButtonGroup();
      bg1.add(dialog.importButton);
      bg1.add(dialog.ignoreButton);
      bg1.add(dialog.createButton);
      dialog.importButton.setSelected(true);
      dialog.importButton.addActionListener(listener);
      dialog.ignoreButton.addActionListener(listener);
      dialog.createButton.addActionListener(listener);
      gbc1.gridx = 0;
      gbc1.gridy = 0;
      gbc1.insets = new Insets(5, 5, 0, 0);
      gbc1.anchor = GridBagConstraints.WEST;
      gbc1.fill = GridBagConstraints.NONE;
      // From the top the rows read import, create, ignore, which differs from the order the radios
      // were added to the group.
      buttonPanel1.add(dialog.importButton, gbc1);
      gbc1.gridy++;
      buttonPanel1.add(dialog.createButton, gbc1);
      gbc1.gridy++;
      buttonPanel1.add(dialog.ignoreButton, gbc1);

      gbc1.gridx = 1;
      gbc1.gridy = 0;
      // An empty 32-pixel strut in a second column widens the panel to the right of the radios.
      buttonPanel1.add(Box.createHorizontalStrut(32), gbc1);

      // Nesting in NORTH and then WEST keeps the grid at its preferred size in the top-left
      // corner, so the BorderLayout does not stretch it.
      JPanel buttonPanel1a = new JPanel();
      buttonPanel1a.setLayout(new BorderLayout());
      buttonPanel1a.add(buttonPanel1, BorderLayout.NORTH);

      JPanel buttonPanel1b = new JPanel();
      buttonPanel1b.setLayout(new BorderLayout());
      buttonPanel1b.add(buttonPanel1a, BorderLayout.WEST);

      handlingPanel.add(buttonPanel1b, BorderLayout.CENTER);

      JPanel externalPanel = new JPanel();
      externalPanel.setBorder(
         BorderFactory.createTitledBorder(Messages.getText("IOD_ExternalOptionTitle")));
      externalPanel.setLayout(new BorderLayout());
      JPanel buttonPanel2 = new JPanel();
      buttonPanel2.setLayout(new GridBagLayout());
      GridBagConstraints gbc2 = new GridBagConstraints();
      // These two get no listener or action command; applyHandling only reads which one is
      // selected, and only when import is chosen.
      dialog.referenceButton = new JRadioButton(Messages.getText("IOD_ExternalOption_Reference"));
      dialog.localizeButton = new JRadioButton(Messages.getText("IOD_ExternalOption_Localize"));

      ButtonGroup bg2 = new ButtonGroup();
      bg2.add(dialog.referenceButton);
      bg2.add(dialog.localizeButton);
      // Reference is the default, so continuing without changes queues the model write with
      // overwrite off.
      dialog.referenceButton.setSelected(true);
      gbc2.gridx = 0;
      gbc2.gridy = 0;
      gbc2.insets = new Insets(5, 5, 0, 0);
      gbc2.anchor = GridBagConstraints.WEST;
      gbc2.fill = GridBagConstraints.NONE;
      buttonPanel2.add(dialog.referenceButton, gbc2);
      gbc2.gridy++;
      buttonPanel2.add(dialog.localizeButton, gbc2);

      JPanel buttonPanel2a = new JPanel();
      buttonPanel2a.setLayout(new BorderLayout());
      buttonPanel2a.add(buttonPanel2, BorderLayout.NORTH);

      JPanel buttonPanel2b = new JPanel();
      buttonPanel2b.setLayout(new BorderLayout());
      buttonPanel2b.add(buttonPanel2a, BorderLayout.WEST);

      externalPanel.add(buttonPanel2b, BorderLayout.CENTER);

      JPanel northPanel = new JPanel();
      northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
      northPanel.add(handlingPanel);
      northPanel.add(Box.createVerticalStrut(5));
      northPanel.add(externalPanel);

      JPanel buttonPanel3 = new JPanel();
      buttonPanel3.setLayout(new FlowLayout(FlowLayout.TRAILING));
      // Continue and cancel go through actionPerformed to applyHandling and cancelImport.
      JButton button1 = new JButton(Messages.getText("IOD_Continue_L"));
      button1.setToolTipText(Messages.getText("IOD_Continue_TT"));
      button1.setActionCommand("continue");
      button1.addActionListener(listener);
      buttonPanel3.add(button1);
      JButton button2 = new JButton(Messages.getText("IOD_Cancel_L"));
      button2.setToolTipText(Messages.getText("IOD_Cancel_TT"));
      button2.setActionCommand("cancel");
      button2.addActionListener(listener);
      buttonPanel3.add(button2);

      JPanel buttonPanel0a = new JPanel();
      buttonPanel0a.setLayout(new BorderLayout());
      buttonPanel0a.add(northPanel, BorderLayout.NORTH);

      JPanel buttonPanel0b = new JPanel();
      buttonPanel0b.setLayout(new BorderLayout());
      buttonPanel0b.add(buttonPanel0a, BorderLayout.WEST);
      JPanel buttonPanel0 = new JPanel();
      buttonPanel0.setLayout(new BoxLayout(buttonPanel0, BoxLayout.Y_AXIS));
      buttonPanel0.add(buttonPanel0b);
      buttonPanel0.add(buttonPanel3);
      // Outer padding is 10 pixels at the top and sides and 8 at the bottom.
      buttonPanel0.setBorder(BorderFactory.createEmptyBorder(10, 10, 8, 10));
      dialog.getContentPane().add(buttonPanel0);

      // The dialog was made modal above, so this call does not return until applyHandling or
      // cancelImport hides it; closing the window also goes to cancelImport.
      dialog.setVisible(true);
   }
}
