/*
 * Abstract base for basin element editor panels that shows the basin name, element name,
 * description and downstream connection of one BasinElement2 in a BasinModel2. The constructor
 * attaches a basin tree adapter and an element adapter. initialize then calls buildComponents,
 * which creates the controls, fills the downstream combo from the basin's elements and selects the
 * current link. saveChanges writes the description and reconnects the element when the combo
 * differs from the current link. reload and the setters push model values back into the controls
 * through Runnables queued with SwingUtilities.invokeLater. updateEnabled gates the editable
 * controls on the basin's save permission.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.DescriptionDialog;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.geometry.MeshModel;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElementType;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.BasinParameters;
import hms.model.basin.transform.KinematicWave;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.transform.TwoDConnection;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.project.ElementType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A common base class of the basin element editor panels.
 *
 */

public abstract class ElementEditorPanel extends BasePanel implements ActionListener
{
    /**
     * The basin and element are fixed for the panel's lifetime; every lookup, reconnect and enable
     * decision goes through these two.
     */
    protected final BasinModel2 basin;
    protected final BasinElement2 element;

    protected JLabel basinNameLabel;
    protected JLabel basinNameValue;
    protected JButton basinNameButton;
    protected JLabel elementNameLabel;
    protected JLabel elementNameValue;
    protected JButton elementNameButton;
    protected ValueField descriptionField;
    protected JLabel descriptionLabel;
    protected JButton descriptionButton;
    /**
     * After refreshDownstreamList, model entry 0 is the localized no-downstream text and the
     * candidate names follow in sorted order. actionPerformed and updateEnabled rely on that
     * layout.
     */
    protected ComboBox<String> downstreamCombo;
    protected JLabel downstreamLabel;
    protected JButton downstreamButton;

    /**
     * Both listeners are created in the constructor, so they are registered before initialize
     * builds any controls; dispose and saveChanges set them to null.
     */
    private BasinTreeAdapter basinListener;
    private BasinElementAdapter elementListener;

    public ElementEditorPanel(BasinElement2 element, BasinModel2 basin)
    {
        this.element = element;
        this.basin = basin;

        this.basinListener = new BasinTreeAdapter(this, this, basin);
        this.elementListener = new BasinElementAdapter(this, this, element);
    }

    /**
     * Returns whether the panel holds unsaved changes.
     *
     * @return true if the panel content was modified
     */

    @Override
    public boolean needsSave(NodeType type)
    {
        // Only a basin node save looks at these controls; for any other NodeType the panel reports
        // nothing to save.
        if (type.equals(NodeType.BASIN))
        {
            if (downstreamCombo.isModified() || descriptionField.isModified())
                return true;
        }

        return false;
    }

    /**
     * Stops listeners. Called whenever this editor needs to become inactive.
     */

    @Override
    public void dispose()
    {
        // The null checks mean a repeated dispose finds both listeners cleared and does nothing
        // more.
        if (basinListener != null)
        {
            basinListener.detach();
            basinListener = null;
        }

        if (elementListener != null)
        {
            // The element adapter receives onUpdate here rather than detach, the same call
            // saveChanges makes before writing.
            elementListener.onUpdate();
            elementListener = null;
        }
    }

    /**
     * Return the name of the basin.
     *
     * @return a string
     */

    public String getBasinName()
    {
        return basin.name();
    }

    // Other name callers use for getBasinName.
    public String getParentName()
    {
        return getBasinName();
    }

    /**
     * Return the basin object.
     *
     * @return a basin
     */

    public BasinModel2 getBasin()
    {
        return basin;
    }

    /**
     * Return the element object.
     *
     * @return an element
     */

    public BasinElement2 getElement()
    {
        return element;
    }

    /**
     * Build the components.
     */

    public void initialize()
    {
        buildComponents(true);
    }

    /**
     * This method saves the panel's content to the model.
     *
     * @return status
     */

    @Override
    public boolean apply()
    {
        return saveChanges(true);
    }

    /**
     * This method saves the panel's content to the model.
     *
     * @return status
     */

    public boolean saveChanges(boolean closeAfterSave)
    {
        // The panel's element adapter receives onUpdate and is dropped before the element is
        // written. A new adapter is attached at the end of this method, whether or not the save
        // succeeds.
        if (elementListener != null)
        {
            elementListener.onUpdate();
            elementListener = null;
        }

        // status stays 0 when no connection call is made, so an unchanged downstream selection
        // counts as success.
        int status = 0;
        boolean success = true;

/*
 *		Save the description
 */

        element.setDescription(descriptionField.getText());

/*
 *		Connect to the new downstream element if it's changed. Note
 *		that the model may reject the connection.
 */

        String controlName = (String)downstreamCombo.getSelectedItem();
        // The name of the current downstream link becomes an empty string when there is no
        // downstream element or it has no name, so the comparisons below need no null handling.
        Basin element1 = element.getDownstreamElement();
        String linkName;

        if (element1 != null)
        {
            linkName = element1.getName();

            if (linkName == null)
                linkName = new String();
        }
        else
            linkName = new String();

        // The no-downstream entry is matched ignoring case. It acts only when a link exists, and
        // then the result of distanceTo on the old element becomes the status.
        if (controlName.equalsIgnoreCase(Messages.getText("Element_No_Downstream_Name")))
        {
            if (!linkName.isEmpty())
                status = element.distanceTo(element1);
        }
        else
        if (DataUtil.getCollator().compare(controlName, linkName) != 0)
        {
            // A name that differs under the collator triggers a reconnect. The old link, if any,
            // is passed to distanceTo with its result ignored, then the chosen name is looked up
            // and connectTo decides the status. For example, link Reach-1 with selection Reach-2
            // gives distanceTo(Reach-1) and then connectTo(Reach-2, true).
            if (!linkName.isEmpty())
                element.distanceTo(element1);

            element1 = basin.findElementByName(controlName);
            status = element.connectTo(element1, true);
        }

        // Any nonzero status from the model makes the save report failure; the description has
        // already been written either way.
        if (status != 0)
            success = false;

        // apply passes true, so a normal apply reloads the description and downstream selection
        // from the model after saving.
        if (closeAfterSave)
            reload();

        elementListener = new BasinElementAdapter(this, this, element);

        return success;
    }

    /**
     * Called whenever the basin's or element's enabled message is received.
     * Determines if the controls are enabled or not.
     *
     * @param flag true to update now, false to update on the event queue thread
     */

    public void updateEnabled(boolean flag)
    {
        // Save permission is read on the calling thread, even when the control update itself is
        // deferred to the event queue.
        boolean enabled = basin.savePermitted();

        if (flag)
        {
            if (enabled)
            {
                descriptionField.setEnabled(true);
                descriptionButton.setEnabled(true);

                // A sink never gets an editable downstream choice, even when saving is permitted.
                if (element.getElementType().equals(ElementType.SINK))
                {
                    downstreamCombo.setEnabled(false);
                    downstreamButton.setEnabled(false);
                }
                else
                {
                    // A size above 1 means at least one real candidate exists beside the
                    // no-downstream entry at index 0; a list holding only that entry stays
                    // disabled.
                    if (downstreamCombo.getModel().getSize() > 1)
                    {
                        downstreamCombo.setEnabled(true);
                        downstreamButton.setEnabled(true);
                    }
                    else
                    {
                        downstreamCombo.setEnabled(false);
                        downstreamButton.setEnabled(false);
                    }
                }
            }
            else
            {
                descriptionField.setEnabled(false);
                descriptionButton.setEnabled(false);
                downstreamCombo.setEnabled(false);
                downstreamButton.setEnabled(false);
            }
        }
        else
            SwingUtilities.invokeLater(new ElementEnableUpdater(this, enabled));
    }

    /**
     * Called whenever the basin is updated and the panel content should be updated.
     */

    @Override
    public void reload()
    {
        // Both updates are queued on the event queue. The description is taken from
        // element.getPath(), the same value buildComponents puts in the field.
        setDescription(element.getPath());
        refreshDownstreamSelection(false);
    }

    protected void setBasinNameText(String name)
    {
        SwingUtilities.invokeLater(new BasinNameSetter(this, name));
    }

    protected void setElementName(String name)
    {
        SwingUtilities.invokeLater(new ElementNameSetter(this, name));
    }

    protected void setDescription(String s)
    {
        SwingUtilities.invokeLater(new DescriptionSetter(this, s));
    }

    /**
     * Rebuilds the downstream combo model, and does nothing before buildComponents has created the
     * combo. For example, a junction J, a source S, a kinematic wave subbasin K routed upstream
     * and a subbasin M using another method give [no-downstream, J, K]. S is dropped as a source,
     * and M matches neither transform branch.
     */
    protected void refreshDownstreamList()
    {
        if (downstreamCombo != null)
        {
/*
 *			Two dimensional diffusion wave subbasins are offered no
 *			downstream element.
 */

            if (ElementType.SUBBASIN.equals(element.getElementType()))
            {
                // The cast holds because the element type was just checked to be SUBBASIN.
                Subbasin subbasin = (Subbasin)element;

                if (TransformMethod.TWO_D_DIFFUSION_WAVE.equals(subbasin.getTransformMethod()))
                {
                    // A two dimensional diffusion wave subbasin gets only the no-downstream entry,
                    // and the return skips the candidate scan.
                    Vector data = new Vector();
                    data.add(Messages.getText("Element_No_Downstream_Name"));

                    downstreamCombo.setModel(new DefaultComboBoxModel(data));
                    return;
                }
            }

/*
 *			Sources and elements matching this element's name are excluded.
 *			Subbasins are only offered when they use a kinematic wave routed
 *			upstream; two dimensional diffusion wave subbasins offer their
 *			mesh boundary connections instead.
 */

            if (!ElementType.SINK.equals(element.getElementType()))
            {
                List elements = basin.getElementsOfType(ElementType.UNSPECIFIED);
                Vector names = new Vector();

                for (BasinElement2 element1 : (List<BasinElement2>)elements)
                {
                    // matchesName keeps this element out of its own candidate list.
                    if (!element.matchesName(element1.getName()) && !element1.getElementType().equals(ElementType.SOURCE))
                    {
                        if (element1.getElementType().equals(ElementType.SUBBASIN))
                        {
                            Subbasin subbasin = (Subbasin)element1;

                            if (subbasin.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE))
                            {
                                KinematicWave params = (KinematicWave)subbasin.getTransform();

                                // A kinematic wave subbasin is offered only when its transform is
                                // routed upstream.
                                if (params.isRouteUpstream())
                                    names.add(element1.getName());
                            }
                            else
                            if (subbasin.getTransformMethod().equals(TransformMethod.TWO_D_DIFFUSION_WAVE))
                            {
                                BasinParameters params = (BasinParameters)subbasin.getTransform();
                                MeshModel mesh = params.getMesh();

                                // A two dimensional diffusion wave subbasin contributes the name
                                // of each boundary connection of its mesh, not its own name.
                                // Without a mesh it contributes nothing.
                                if (mesh != null)
                                {
                                    for (TwoDConnection connection : mesh.getBoundaryList())
                                        names.add(connection.getName());
                                }
                            }
                        }
                        else
                            names.add(element1.getName());
                    }
                }

                // Sorting before inserting the no-downstream text keeps that entry first, whatever
                // the collation order.
                Collections.sort(names, DataUtil.getCollator());
                names.add(0, Messages.getText("Element_No_Downstream_Name"));

                downstreamCombo.setModel(new DefaultComboBoxModel(names));
            }
            else    // A sink has no downstream element
            {
                Vector data = new Vector();
                data.add(Messages.getText("Element_No_Downstream_Name"));

                downstreamCombo.setModel(new DefaultComboBoxModel(data));
            }
        }
    }

    /**
     * With isInit true the selection is applied at once, as buildComponents does. With false, a
     * DownstreamSelector applying the same rules is queued on the event queue.
     */
    protected void refreshDownstreamSelection(boolean isInit)
    {
/*
 *		Select the currently connected downstream element
 */

        BasinElementType type = element.getUpstreamLink(); // the link to the downstream element
        String linkName;

        // No upstream link yields an empty name, which selects the no-downstream entry.
        if (type != null)
            linkName = type.getDownstreamName();
        else
            linkName = "";

        if (isInit)
        {
            if (linkName.length() > 0)
            {
                downstreamCombo.setSelectedItem(linkName);
                downstreamCombo.setOriginalValue(linkName);

                // If the combo reports no selection after trying the linked name, both the
                // selection and the original value fall back to the no-downstream entry.
                if (downstreamCombo.getSelectedItem() == null)
                {
                    downstreamCombo.setSelectedItem(Messages.getText("Element_No_Downstream_Name"));
                    downstreamCombo.setOriginalValue(Messages.getText("Element_No_Downstream_Name"));
                }
            }
            else
            {
                downstreamCombo.setSelectedItem(Messages.getText("Element_No_Downstream_Name"));
                downstreamCombo.setOriginalValue(Messages.getText("Element_No_Downstream_Name"));
            }
        }
        else
            SwingUtilities.invokeLater(new DownstreamSelector(this, linkName));
    }

    protected void scheduleRefresh()
    {
        SwingUtilities.invokeLater(new DownstreamComboUpdater(this));
    }

    public void buildComponents(boolean isInit)
    {
        Font oldFont = getFont();
        // The name labels and values use a bold form of the panel's current font at the same size.
        Font newFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());

        basinNameLabel = new JLabel(Messages.getText("Element_BasinName_L"));
        basinNameLabel.setHorizontalTextPosition(JLabel.RIGHT);
        basinNameLabel.setToolTipText(Messages.getText("Element_BasinName_TT"));
        basinNameLabel.setFont(newFont);

        basinNameValue = new JLabel(basin.name());
        basinNameValue.setHorizontalAlignment(JLabel.LEADING);
        basinNameValue.setFont(newFont);

        // The basin name row gets a button that is hidden and has no listener.
        basinNameButton = new JButton();
        basinNameButton.setVisible(false);

        elementNameLabel = new JLabel(Messages.getText("Element_Name_L"));
        elementNameLabel.setHorizontalTextPosition(JLabel.RIGHT);
        elementNameLabel.setToolTipText(Messages.getText("Element_Name_TT"));
        elementNameLabel.setFont(newFont);

        elementNameValue = new JLabel(element.getName());
        elementNameValue.setHorizontalAlignment(JLabel.LEADING);
        elementNameValue.setFont(newFont);

        elementNameButton = new JButton();
        elementNameButton.setVisible(false);

        descriptionLabel = new JLabel(Messages.getText("Element_Description_L"));
        descriptionLabel.setHorizontalTextPosition(JLabel.RIGHT);
        descriptionLabel.setToolTipText(Messages.getText("Element_Description_TT"));

        descriptionField = new ValueField(element.getPath(), DataFormats.fullBlock.getSize());

        descriptionButton = new JButton(IconStore.getIcon("DIALOG_OpenEditor"));

        // The description button is made square, with each side taken from the field's maximum,
        // minimum, preferred and current heights.
        int maxSize = (int)descriptionField.getMaximumSize().getHeight();
        int minSize = (int)descriptionField.getMinimumSize().getHeight();
        int prefSize = (int)descriptionField.getPreferredSize().getHeight();

        descriptionButton.setMaximumSize(new Dimension(maxSize, maxSize));
        descriptionButton.setMinimumSize(new Dimension(minSize, minSize));
        descriptionButton.setPreferredSize(new Dimension(prefSize, prefSize));

        int size = (int)descriptionField.getSize().getHeight();
        descriptionButton.setSize(size, size);

        descriptionButton.setToolTipText(Messages.getText("Element_Desc_Button_TT"));
        descriptionButton.setActionCommand("description");
        descriptionButton.addActionListener(this);

        downstreamLabel = new JLabel(Messages.getText("Element_Downstream_L"));
        downstreamLabel.setHorizontalTextPosition(JLabel.RIGHT);
        downstreamLabel.setToolTipText(Messages.getText("Element_Downstream_TT"));

        downstreamCombo = new ComboBox<String>(DataFormats.mediumBlock.getSize());
        // The list must be filled before the selection is applied, because a name absent from the
        // model falls back to the no-downstream entry.
        refreshDownstreamList();
        refreshDownstreamSelection(true);

        downstreamButton = new JButton(IconStore.getIcon("DIALOG_ElementChooser"));

        maxSize = (int)downstreamCombo.getMaximumSize().getHeight();
        minSize = (int)downstreamCombo.getMinimumSize().getHeight();
        prefSize = (int)downstreamCombo.getPreferredSize().getHeight();

        downstreamButton.setMaximumSize(new Dimension(maxSize, maxSize));
        downstreamButton.setMinimumSize(new Dimension(minSize, minSize));
        downstreamButton.setPreferredSize(new Dimension(prefSize, prefSize));

        size = (int)downstreamCombo.getSize().getHeight();
        downstreamButton.setSize(size, size);

        downstreamButton.setToolTipText(Messages.getText("Element_Downstream_Button_TT"));
        downstreamButton.setActionCommand("downstream_element");
        downstreamButton.addActionListener(this);

        // Enabling is applied directly during the initial build, after the combo model exists,
        // because the decision depends on the model size.
        if (isInit)
            updateEnabled(true);
    }

    /**
     * Handles the description editor and downstream element chooser buttons.
     */

    @Override
    public void actionPerformed(ActionEvent event)
    {
        String command = event.getActionCommand();

        // Only the two action commands set on the buttons are handled; any other command is
        // ignored.
        if (command.compareTo("description") == 0)
        {
            DescriptionDialog descDialog = null;
            // The ancestor four levels up decides the owner frame. An ExplorerPanel uses the main
            // frame; a JPanel has its ancestor three levels further up cast to Frame.
            Component parent = this.getParent().getParent().getParent().getParent();

            if (parent instanceof ExplorerPanel)
            {
                descDialog = new DescriptionDialog(Hms.hmsFrame(), descriptionField, elementNameValue.getText(), Messages.getText("Element_Desc"));
            }
            else
            if (parent instanceof JPanel)
            {
                Frame frame = (Frame)parent.getParent().getParent().getParent();
                descDialog = new DescriptionDialog(frame, descriptionField, elementNameValue.getText(), Messages.getText("Element_Desc"));
            }

            // If that ancestor is neither type, descDialog is still null. The resulting
            // NullPointerException is caught, so no dialog is shown.
            try
            {
                descDialog.initialize();
                descDialog.display(true);
            }
            catch(java.lang.NullPointerException ignore) {}
        }
        else
        if (command.compareTo("downstream_element") == 0)
        {
/*
 *			Get the list of names and corresponding paths.
 */

            TreeMap names = new TreeMap(DataUtil.getCollator());

            // The loop starts at index 1 to skip the no-downstream entry. Names are kept in
            // collator order and mapped to element paths for the chooser.
            for (int i = 1; i < downstreamCombo.getModel().getSize(); i ++)
            {
                String name = downstreamCombo.getModel().getElementAt(i);
                BasinElement2 element = basin.findElementByName(name);

                names.put(element.getName(), element.getPath());
            }

            ChooserDialog chooseDialog = null;
            Component parent = this.getParent().getParent().getParent().getParent();

            if (parent instanceof ExplorerPanel)
                chooseDialog = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.ELEMENT_TYPE, downstreamCombo, names);
            else
            if (parent instanceof JPanel)
            {
                Frame frame = (Frame)parent.getParent().getParent().getParent();
                chooseDialog = new ChooserDialog(frame, ChooserDialog.ELEMENT_TYPE, downstreamCombo, names);
            }

            // The chooser is displayed only when an owner frame was found.
            if (chooseDialog != null)
                chooseDialog.display();
        }
    }
}
