/*
 * Builds and shows the special-selection dialog's widgets on the event thread: a name pattern
 * field, seven element-type checkboxes, three mutually exclusive operation radios, and Apply and
 * Close buttons. Each widget is stored in a field of the dialog, and the dialog's apply and
 * selectedElements read those fields later, so they stay null until run has executed. Apply and
 * Close are wired through ApplyListener and CloseListener, which reach the dialog through this
 * builder. One GridBagConstraints object is reused across all three grid panels, so any setting
 * that is not reset carries over to the next add. The run ends by packing, centring and showing
 * the dialog.
 */
package hms.gui;

import static hms.Messages.getText;

import hms.IconStore;
import hms.gui.dsspath.NameField;
import hms.model.data.DataFormats;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class SpecialDialogBuilder implements Runnable
{
    /**
     * The dialog whose widget fields are filled in; ApplyListener and CloseListener reach it back
     * through this field.
     */
    final SpecialSelectDialog d;

    SpecialDialogBuilder(SpecialSelectDialog d)
    {
        this.d = d;
    }

    /**
     * Runs on the event dispatch thread when initFields queues it; every widget that the dialog's
     * apply reads is created here.
     */
    @Override
    public void run() {
        //Initialize those dialog members that are build-able by hand
        d.setTitle(
            getText("Select_Special_Title")
        );
        d.setIconImage(IconStore.getIcon("PROG_16").getImage());
        d.setResizable(true);
        // Non-modal, so the owner frame stays usable while the dialog is open.
        d.setModal(false);
        //Set up the border and pattern fields:
        JLabel paramName = new JLabel(
            getText("Select_Special_Name")
        );
        paramName.setToolTipText(
            getText("Select_Special_Name_TT")
        );
        // The pattern starts as "*", which filterByPattern treats as matching every name, so an
        // Apply with the field untouched selects every element of the ticked types.
        d.patternField = new NameField("*", DataFormats.ForecastDefaults.getFormat());
        paramName.setLabelFor(d.patternField);
        JPanel nameFieldPanel = new JPanel();
        FlowLayout nameLayout = new FlowLayout();
        nameLayout.setAlignment(FlowLayout.LEADING);
        nameFieldPanel.setLayout(nameLayout);
        nameFieldPanel.add(paramName);
        nameFieldPanel.add(d.patternField);
        nameFieldPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        //Set up the component borders and checkboxes.
        d.subbasinsBox = new JCheckBox(
            getText("Select_Special_Subbasins")
        );
        // All seven types start ticked, so selectedElements initially collects every element; if
        // the ticked types yield no elements it shows an error and returns null.
        d.subbasinsBox.setSelected(true);
        d.reachesBox = new JCheckBox(
            getText("Select_Special_Reaches")
        );
        d.reachesBox.setSelected(true);
        d.sourcesBox = new JCheckBox(
            getText("Select_Special_Sources")
        );
        d.sourcesBox.setSelected(true);
        d.diversionsBox = new JCheckBox(
            getText("Select_Special_Diversions")
        );
        d.diversionsBox.setSelected(true);
        d.reservoirsBox = new JCheckBox(
            getText("Select_Special_Reservoirs")
        );
        d.reservoirsBox.setSelected(true);
        d.junctionsBox = new JCheckBox(
            getText("Select_Special_Junctions")
        );
        d.junctionsBox.setSelected(true);
        d.sinksBox = new JCheckBox(
            getText("Select_Special_Sinks")
        );
        d.sinksBox.setSelected(true);
        //Set up a panel to put these in:
        JPanel componentsPanel = new JPanel();
        GridBagLayout componentsGrid = new GridBagLayout();
        componentsPanel.setLayout( componentsGrid );
        GridBagConstraints componentsGBC = new GridBagConstraints();
        // Left column: four boxes in rows 0 to 3, each spanning grid columns 0 and 1 with weightx
        // 1 and anchored north-west.
        componentsGBC.gridx = 0;
        componentsGBC.gridy = 0;
        componentsGBC.gridwidth = 2;
        componentsGBC.gridheight = 1;
        componentsGBC.weightx = 1;
        componentsGBC.anchor = GridBagConstraints.NORTHWEST;
        componentsGBC.fill =  GridBagConstraints.HORIZONTAL ;
        componentsPanel.add( d.subbasinsBox, componentsGBC );
        componentsGBC.gridx = 0;
        componentsGBC.gridy = 1;
        componentsGBC.gridwidth = 2;
        componentsGBC.gridheight = 1;
        componentsGBC.weightx = 1;
        componentsGBC.anchor = GridBagConstraints.NORTHWEST;
        componentsGBC.fill =  GridBagConstraints.HORIZONTAL ;
        componentsPanel.add( d.reachesBox, componentsGBC );
        componentsGBC.gridx = 0;
        componentsGBC.gridy = 2;
        componentsGBC.gridwidth = 2;
        componentsGBC.gridheight = 1;
        componentsGBC.weightx = 1;
        componentsGBC.anchor = GridBagConstraints.NORTHWEST;
        componentsGBC.fill =  GridBagConstraints.HORIZONTAL ;
        componentsPanel.add( d.sourcesBox, componentsGBC );
        componentsGBC.gridx = 0;
        componentsGBC.gridy = 3;
        componentsGBC.gridwidth = 2;
        componentsGBC.gridheight = 1;
        componentsGBC.weightx = 1;
        componentsGBC.anchor = GridBagConstraints.NORTHWEST;
        componentsGBC.fill =  GridBagConstraints.HORIZONTAL ;
        componentsPanel.add( d.diversionsBox, componentsGBC );
        // The right column starts at gridx 3 with column 2 left empty; weightx is not reset, so
        // these boxes keep the weight of 1 set for the left column.
        componentsGBC.gridx = 3;
        componentsGBC.gridy = 0;
        componentsGBC.gridwidth = 2;
        componentsGBC.gridheight = 1;
        componentsGBC.anchor = GridBagConstraints.NORTHEAST;
        componentsGBC.fill =  GridBagConstraints.HORIZONTAL ;
        componentsPanel.add( d.reservoirsBox, componentsGBC );
        componentsGBC.gridx = 3;
        componentsGBC.gridy = 1;
        componentsGBC.gridwidth = 2;
        componentsGBC.gridheight = 1;
        componentsGBC.anchor = GridBagConstraints.NORTHEAST;
        componentsGBC.fill =  GridBagConstraints.HORIZONTAL ;
        componentsPanel.add( d.junctionsBox, componentsGBC );
        componentsGBC.gridx = 3;
        componentsGBC.gridy = 2;
        componentsGBC.gridwidth = 2;
        componentsGBC.gridheight = 1;
        componentsGBC.anchor = GridBagConstraints.NORTHEAST;
        componentsGBC.fill =  GridBagConstraints.HORIZONTAL ;
        componentsPanel.add( d.sinksBox, componentsGBC );
        // The titled border carrying the label is combined with an inner empty margin of 4 px at
        // the bottom and 20 px on the right, and the result is wrapped in an outer TitledBorder
        // with no title.
        componentsPanel.setBorder(
        BorderFactory.createTitledBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(
                    getText("Select_Special_Border1")
            ),
            BorderFactory.createEmptyBorder(0,0, 4,20))) );
        //Set up the radio buttons for operation (add to/replace selected items list)
        d.replaceRadio = new JRadioButton( getText("Select_Special_Replace"));
        // Replace starts selected, and the ButtonGroup lets only one of the three be selected at a
        // time. In apply, Replace sets the selection to the pattern matches, Add appends matches
        // not already selected, and Current keeps only the selected names that also match.
        d.replaceRadio.setSelected(true);
        d.addRadio = new JRadioButton( getText("Select_Special_Add") );
        d.addRadio.setSelected(false);
        d.currentRadio = new JRadioButton( getText("Select_Special_Current") );
        d.currentRadio.setSelected(false);
        //set up a buttongroup for them
        ButtonGroup operationGroup = new ButtonGroup();
        operationGroup.add( d.replaceRadio );
        operationGroup.add( d.addRadio );
        operationGroup.add( d.currentRadio );
        //Set up the panel and add the components/border
        JPanel operationPanel = new JPanel();
        GridBagLayout operationGrid = new GridBagLayout();
        operationPanel.setLayout( operationGrid );
        //the constraints are shared with the components panel
        GridBagConstraints operationGBC = componentsGBC;
        // weightx is set to 1 only for the first radio row; the later rows keep it because the
        // shared object is not reset, and weighty is still 0.
        operationGBC.gridx = 0;
        operationGBC.gridy = 0;
        operationGBC.gridwidth =  1;
        operationGBC.gridheight = 1;
        operationGBC.weightx = 1;
        operationGBC.anchor = GridBagConstraints.EAST;
        operationGBC.fill = GridBagConstraints.HORIZONTAL;
        operationPanel.add(d.replaceRadio, operationGBC);
        operationGBC.gridx = 0;
        operationGBC.gridy = 1;
        operationGBC.gridwidth =  1;
        operationGBC.gridheight = 1;
        operationGBC.anchor = GridBagConstraints.EAST;
        operationGBC.fill = GridBagConstraints.HORIZONTAL;
        operationPanel.add(d.addRadio, operationGBC);
        operationGBC.gridx = 0;
        operationGBC.gridy = 2;
        operationGBC.gridwidth =  1;
        operationGBC.gridheight = 1;
        operationGBC.anchor = GridBagConstraints.EAST;
        operationGBC.fill = GridBagConstraints.HORIZONTAL;
        operationPanel.add(d.currentRadio, operationGBC);
        operationPanel.setBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(
                        getText("Select_Special_Border2")
                    ), BorderFactory.createEmptyBorder(0,0, 4,0)
                )
            )
        );
        //Set up the buttons
        d.applyButton = new JButton(
            getText("Select_Special_Apply")
        );
        d.applyButton.setAlignmentX(0.5f);
        d.applyButton.setToolTipText(
            getText("Select_Special_Apply_TT")
        );
        // The listener gets the builder rather than the dialog and reaches the dialog through the
        // builder's d field when clicked.
        d.applyButton.addActionListener(
            new ApplyListener(this)
        );
        d.closeButton = new JButton(
            getText("Select_Special_Close")
        );
        d.closeButton.setAlignmentX(0.5f);
        d.closeButton.setToolTipText(
            getText("Select_Special_Close_TT")
        );
        d.closeButton.addActionListener(
            new CloseListener(this)
        );
        //Set up the button panel and add the components:
        JPanel buttonPanel = new JPanel();
        FlowLayout buttonLayout = new FlowLayout();
        // TRAILING places Apply and Close at the end edge of the row, which is the right edge in
        // left-to-right locales.
        buttonLayout.setAlignment(FlowLayout.TRAILING);
        buttonPanel.setLayout(buttonLayout);
        buttonPanel.add(d.applyButton);
        buttonPanel.add(d.closeButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
        //Next we add the components to the content panel in grid(bag) order...:
        d.contentPanel = new JPanel();
        GridBagLayout contentPanelLayout = new GridBagLayout();
        d.contentPanel.setLayout(contentPanelLayout);
        //the same constraints are reused here as well
        GridBagConstraints contentPanelGBC = operationGBC;
        //Add the pattern field
        contentPanelGBC.gridx = 0;
        contentPanelGBC.gridy = 0;
        contentPanelGBC.gridwidth = 1;
        contentPanelGBC.gridheight = 1;
        contentPanelGBC.weightx = 1;
        contentPanelGBC.weighty = 0;
        contentPanelGBC.anchor = GridBagConstraints.WEST;
        d.contentPanel.add(nameFieldPanel, contentPanelGBC);
        //Add component border element selection field
        contentPanelGBC.gridx = 0;
        contentPanelGBC.gridy = 1;
        contentPanelGBC.gridwidth = 1;
        // The components panel spans rows 1 to 3, so the operation panel goes at row 4, directly
        // below it.
        contentPanelGBC.gridheight = 3;
        contentPanelGBC.weightx = 0;
        // The components and operation panels both take weighty 1, so extra height from resizing
        // goes to their rows, while the name and button rows keep weighty 0.
        contentPanelGBC.weighty = 1;
        contentPanelGBC.anchor = GridBagConstraints.WEST;
        contentPanelGBC.fill = GridBagConstraints.HORIZONTAL;
        d.contentPanel.add(componentsPanel, contentPanelGBC);
        //Add Radio option grid
        contentPanelGBC.gridx = 0;
        contentPanelGBC.gridy = 4;
        contentPanelGBC.gridwidth = 1;
        contentPanelGBC.gridheight = 1;
        contentPanelGBC.weightx = 0;
        contentPanelGBC.weighty = 1;
        contentPanelGBC.anchor = GridBagConstraints.WEST;
        contentPanelGBC.fill = GridBagConstraints.HORIZONTAL;
        d.contentPanel.add(operationPanel, contentPanelGBC);
        //Add button grid
        contentPanelGBC.gridx = 0;
        // Row 5 is left empty and GridBagLayout gives an empty row no height; fill is still
        // HORIZONTAL, so the button panel stretches across its cell and its trailing alignment
        // moves the buttons to the end.
        contentPanelGBC.gridy = 6;
        contentPanelGBC.gridwidth = 1;
        contentPanelGBC.gridheight = 1;
        contentPanelGBC.weightx = 0;
        contentPanelGBC.weighty = 0;
        contentPanelGBC.anchor = GridBagConstraints.EAST;
        d.contentPanel.add(buttonPanel, contentPanelGBC);
        //And a bit of a margin around the edges..
        d.contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
        //Finally, do global addition of the content panel and adjust the default button
        //to the apply button.
        d.getContentPane().add(d.contentPanel);
        //show the dialog
        d.pack();
        // Apply becomes the root pane's default button, so pressing Enter in the dialog fires
        // Apply.
        d.contentPanel.getRootPane().setDefaultButton(d.applyButton);
        // The dialog is centred on its owner, and setVisible comes last, so it appears only after
        // pack has laid out the finished contents.
        d.setLocationRelativeTo(d.getParent());
        d.setVisible(true);

    }
}
