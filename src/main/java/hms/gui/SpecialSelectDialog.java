package hms.gui;

import hms.Hms;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;
import hms.gui.actions2.MainFrame;
import hms.gui.dsspath.NameField;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Dialog for selecting elements based on "special" criteria
 * such as name (using wildcards).
 */
public class SpecialSelectDialog extends BusyDialog 
{
    //--------------------------------------------------------------------
    //Member Data
    //--------------------------------------------------------------------
    protected BasinModel3 basin;
    protected BasinModel2 network;
    //general
    protected NameField patternField;
    protected JButton applyButton;
    protected JButton closeButton;
    protected JPanel contentPanel;
    //component radio buttons
    protected JRadioButton addRadio;
    protected JRadioButton replaceRadio;
    protected JRadioButton currentRadio;
    //element type checkboxes
    protected JCheckBox subbasinsBox;
    protected JCheckBox reachesBox;
    protected JCheckBox sourcesBox;
    protected JCheckBox reservoirsBox;
    protected JCheckBox junctionsBox;
    protected JCheckBox sinksBox;
    protected JCheckBox diversionsBox;
    //main frame
    protected MainFrame hmsFrame;
    private BasinCloseListener basinListener;
    private ProjectCloseListener projectListener;

    //====================================================================
    //Construction & Initialization
    //====================================================================
    public SpecialSelectDialog(Frame frame, BasinModel3 basin)
    {
        super(frame);
        this.basin = basin;
        // The model acquired here is held for the dialog's lifetime and given back by
        // basin.release() in releaseResources; network must not be used after that.
        network = this.basin.acquireModel();
        //Register as a basin listener so the dialog closes on basin events.
        basinListener = new BasinCloseListener(this, this, this.basin);
        //Register as a project listener as well, so the dialog closes
        //on project events.
        projectListener = new ProjectCloseListener(this, this, Hms.hmsEngine());
        //enable events so we can intercept the close event
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

    /// build the dialog contents on the event thread
    public void initFields()
    {
        // Widgets are created later on the event thread, so the checkbox, radio and field members
        // stay null until SpecialDialogBuilder has run.
        SwingUtilities.invokeLater(
            new SpecialDialogBuilder(this)
        );
    }

    //====================================================================
    //Public Methods
    //====================================================================
    /// clean up the listeners and release the basin
    public void releaseResources()
    {
        // Each resource is nulled after release, so a second call, for example from a listener and
        // the close box together, does nothing.
        if (basinListener != null) {
            basinListener.unregister();
            basinListener = null;
        }
        if (projectListener != null) {
            projectListener.detach();
            projectListener = null;
        }
        if (basin != null) {
            network = null;
            basin.release();
            basin = null;
        }
    }

    /// Override the default event processing to intercept
    /// the window closing event and do any necessary
    /// processing to clean up before the dialog goes away.
    @Override
    public void processWindowEvent(WindowEvent evt)
    {
        // Closing is not passed to the superclass; clean-up and dispose happen only through
        // closeDialog.
        if(evt.getID()==WindowEvent.WINDOW_CLOSING) {
            closeDialog();
        } else {
            super.processWindowEvent(evt);
        }
    }

    /// Close the dialog with clean-up.  This is also called
    /// from CloseListener and the basin and project listeners.
    protected void closeDialog()
    {
        // Deferred to the event thread so listener callbacks can call this from any thread.
        // Repeated calls each queue a task, and releaseResources tolerates the repeats.
        SwingUtilities.invokeLater(
            new CloseDialogTask(this)
        );
    }

    //====================================================================
    //Protected Methods
    //====================================================================
    /// retrieve the elements of the selected types and return them as a List
    private List<BasinElement2> selectedElements()
    {
        // Elements are gathered in a fixed type order: subbasins, reaches, reservoirs, diversions,
        // sources, sinks, junctions. After showing an error this returns null, both when no box is
        // checked and when the checked types have no elements.
        List list = new Vector();
        if (subbasinsBox.isSelected()) {
            List s = network.getElementsOfType(ElementType.SUBBASIN);
            if (s.size() > 0) {
                list.addAll(s);
            }
         }
        if (reachesBox.isSelected()) {
            List r = network.getElementsOfType(ElementType.REACH);
            if (r.size() > 0) {
                list.addAll(r);
            }
        }
        if (reservoirsBox.isSelected()) {
            List r = network.getElementsOfType(ElementType.RESERVOIR);
            if (r.size() > 0) {
                list.addAll(r);
            }
        }
        if (diversionsBox.isSelected()) {
            List r = network.getElementsOfType(ElementType.DIVERSION);
            if (r.size() > 0) {
                list.addAll(r);
            }
        }
        if (sourcesBox.isSelected()) {
            List so = network.getElementsOfType(ElementType.SOURCE);
            if (so.size() > 0) {
                list.addAll(so);
            }
        }
        if (sinksBox.isSelected()) {
            List si = network.getElementsOfType(ElementType.SINK);
            if (si.size() > 0) {
                list.addAll(si);
            }
        }
        if (junctionsBox.isSelected()) {
            List j = network.getElementsOfType(ElementType.JUNCTION);
            if (j.size() > 0) {
                list.addAll(j);
            }
        }
        //return the list if it has more than 0 entries...
       if (list == null || list.size() <= 0) {
            JOptionPane.showMessageDialog(
                contentPanel,
                "At least one element type must be selected.",
                "Select Special Error",
                JOptionPane.ERROR_MESSAGE);
            return null;
        } else {
            return list;
        }
    }

    /// Apply method for select special dialog only
    protected void apply(ActionEvent evt)
    {
        Object model3 = null;
        hmsFrame = Hms.hmsFrame();
        List availableNames = new ArrayList();
        List list = selectedElements();
        // The radio buttons share a ButtonGroup, so exactly one branch runs. Replace makes the
        // selection the pattern matches; a null from selectedElements leaves the selection
        // unchanged.
        if (replaceRadio.isSelected()) {
            //If "replace" is chosen as the radio button...
            if (list != null && list.size() > 0) {
                for (int i=0; i<list.size(); i++) {
                    availableNames.add(((BasinElement2)list.get(i)).getName());
                }
                ArrayList namesToUse =
                    filterByPattern(patternField.getText(), availableNames);
                ProjectDataRegistry.setSelectedItems(network.getNamedElements(namesToUse), SpecialSelectDialog.class);
            }
        } else if (addRadio.isSelected()) {
            //If "add" is chosen as the radio button...
            ArrayList namesToUse = new ArrayList();
            // Add keeps the current selection first and appends only matches not already in it, so
            // a matched name is never added twice. Even when selectedElements returns null, the
            // current selection is set again.
            List selNames = Arrays.asList(ProjectDataRegistry.getSelectedNames());
            if (selNames != null) {
                namesToUse.addAll(selNames);
            }
            if (list != null && list.size() > 0) {
                for (int i=0; i<list.size(); i++) {
                    availableNames.add(((BasinElement2)list.get(i)).getName());
                }
                ArrayList newNames =
                    difference(
                        filterByPattern(patternField.getText(), availableNames),
                        namesToUse);
                namesToUse.addAll(newNames);
            }
            ProjectDataRegistry.setSelectedItems(network.getNamedElements(namesToUse), SpecialSelectDialog.class);
        } else if (currentRadio.isSelected()) {
            //If "current" is chosen as the radio button...
            if (list != null && list.size() > 0) {
                for (int i=0; i<list.size(); i++) {
                    availableNames.add(((BasinElement2)list.get(i)).getName());
                }
                ArrayList newNames =
                    filterByPattern(patternField.getText(), availableNames);
                // Current keeps only the selected names that also match, in the order of the
                // current selection. With nothing selected, the selection is left as it is; an
                // empty intersection still replaces it.
                List selNames = Arrays.asList(ProjectDataRegistry.getSelectedNames());
                if (selNames != null && selNames.size() > 0) {
                    ArrayList intersectNames = new ArrayList();
                    for (int i=0; i<selNames.size(); i++) {
                        for (int j=0; j<newNames.size(); j++) {
                            String n = (String)newNames.get(j);
                            if (n.equals(selNames.get(i))) {
                                intersectNames.add((String)selNames.get(i));
                                break;
                            }
                        }
                    }
                    ProjectDataRegistry.setSelectedItems(network.getNamedElements(intersectNames), SpecialSelectDialog.class);
                }
            }
        }
    }
    
    /// Return the difference between al and nels as an ArrayList of the
    /// strings in al that are not in nels.
    private ArrayList<String> difference(List<String> al, List<String> nels)
    {
        // Keeps al's order and any duplicates in it. Each lookup is a linear contains, so cost
        // grows with al.size() times nels.size().
        ArrayList a = new ArrayList();
        for (int i=0;i<al.size();i++) {
            String s = al.get(i);
            if (!nels.contains(s)) {
                a.add(s);
            }
        }
        return a;
    }

    /**
     * Matching rules, with names "Res-1" and "Sink-A". null, empty, "*" and "**" return all names.
     * "*es*" matches by substring, ignoring case in the active locale, and gives "Res-1". "*a"
     * matches by suffix and gives "Sink-A"; "res*" matches by prefix and gives "Res-1". Any other
     * pattern, including one with an interior asterisk such as "R*1", must equal a name under
     * DataUtil's collator, and only the first equal name is kept.
     */
    private ArrayList<String> filterByPattern(String pat, List<String> names)
    {
        ArrayList a = new ArrayList();
        if (pat == null) {
            a.addAll(names);
        } else if (pat.length() == 0) {
            a.addAll(names);
        } else if (pat.length() == 1 && pat.compareTo("*") == 0) {
            a.addAll(names);
        } else if (pat.length() == 2 && pat.compareTo("**") == 0) {
            a.addAll(names);
        } else if (pat.startsWith("*") && pat.endsWith("*")) {
            pat = pat.substring(1,pat.length()-1);
            for (int i=0;i<names.size();i++) {
                String s = (String)names.get(i);
                if ((s.toLowerCase(DataUtil.getActiveLocale())).indexOf(pat.toLowerCase(DataUtil.getActiveLocale())) >=0) {
                    a.add(s);
                }
            }
        } else if (pat.startsWith("*")) {
            pat = pat.substring(1,pat.length());
            for (int i=0;i<names.size();i++) {
                String s = (String)names.get(i);
                if ((s.toLowerCase(DataUtil.getActiveLocale())).endsWith(pat.toLowerCase(DataUtil.getActiveLocale()))) {
                    a.add(s);
                }
            }
        } else if (pat.endsWith("*")) {
            pat = pat.substring(0,pat.length()-1);
            for (int i=0;i<names.size();i++) {
                String s = (String)names.get(i);
                if ((s.toLowerCase(DataUtil.getActiveLocale())).startsWith(pat.toLowerCase(DataUtil.getActiveLocale()))) {
                    a.add(s);
                }
            }
        } else {
            for (int i=0;i<names.size();i++) {
                String s = (String)names.get(i);
                if ((DataUtil.getCollator()).equals(pat, s.toString())) {
                    a.add(s.toString());
                    break;
                }
            }
        }
        return a;
    }
}
