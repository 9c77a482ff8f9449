package hms.gui.basin;

import hms.Hms;
import hms.Messages;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataDialog2;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.model.Descriptor;
import hms.model.Parameter;
import hms.model.data.DataObserver;
import hms.model.data.DataKind;
import hms.model.data.DataUtil;
import hms.model.data.Month;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.distribution.DistributionType;
import hms.model.montecarlo.CombinationSampling;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloParameter;
import hms.model.montecarlo.MonthlySamplingMethod;
import hms.model.montecarlo.SamplingMethodType;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TreeMap;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A <code>UncertaintyParmPanel</code> allows the user
 * to specify an uncertainty parameter.
 * @see MonteCarloAnalysis
 *
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class UncertaintyParmPanel extends BasePanel implements ActionListener {

    // Local
    private static final String SPECIFIED_RANDOM_SAME_LABEL = Messages.getText("UncertaintyParm_Monthly_SpecifiedRandomSame");

    // Data
    protected MonteCarloAnalysis model;
    protected int index;
    protected MonteCarloParameter parameter;

    // Dynamic GUI
    protected JLabel label;
    protected ComboBox<String> elementBox;
    protected ComboBox<String> variableBox;
    protected FormLabel descriptionField;       
    protected ComboBox<String> samplerBox;             // -- sampler type box
    protected JPanel panel;
    protected ValueField paramField1;
    protected FormLabel dependentDistBox;
    protected FormLabel betaBetaField;
    protected ValueField distributionLabel;
    protected ValueField betaField3;
    protected ComboBox<String> empiricalBox;
    protected ComboBox<String> dependentElementBox;
    protected ComboBox<String> distributionBox;

    @Override
    public void reload() {
        setElementEnabled(false);
        setVariableEnabled(false);
        selectSamplerForType(false);        
        setNameEnabled(false);
        setDistributionEnabled(false);
        setRowsEnabled(false);
        refreshDependentTable(false);        
        setLimitsEnabled(false);
    }

    //-- Handles all actions and dialogs --
    @Override
    public void actionPerformed(ActionEvent event) {
        String cmd = event.getActionCommand();

       
        // Actions are routed by exact match on the command string, so each command here must equal
        // the one set on the widget that fires it.
        if (cmd.compareTo("element") == 0) {
            String elementName = (String)elementBox.getSelectedItem();
            String text = Messages.getText("UncertaintyParm_NoElement");
            
            // Picking the "no element" entry stores an empty target name rather than the label
            // text.
            if (elementName.equals(text)) {
                parameter.setTargetName("");

            }  else  {
                //-- Strip the prefix --
                elementName = stripTypePrefix(elementName);
                parameter.setTargetName(elementName);
            }
            
            //... Do all the dependent stuff, like filling these widgets...
            fillVariableList();
            setVariableEnabled(true);
            setValuesEnabled(true);
        }

     
        // -- selected a parameter in 'variable' combox
        else if (cmd.compareTo("variable") == 0) {
            String itemName = (String)variableBox.getSelectedItem();
            String text = Messages.getText("UncertaintyParm_NoVariable");
            // Picking the "no variable" entry sets the variable to null.
            if (itemName.equals(text)) {
                parameter.setVariable((Parameter)null);
            }  else  {
                // -- Find the matching variable of the selected element
                String elementName = (String)elementBox.getSelectedItem();
                elementName = stripTypePrefix(elementName);
                // The first parameter whose description matches the selected text wins. If none
                // matches, the parameter keeps the variable it already had.
                for (Parameter v: model.getParameters(elementName)) {
                    if (v.describe(true).equals(itemName)) {
                        parameter.setVariable(v);
                        break;
                    }
                }
            }
            // The sampler choices follow the selected variable, so they are rebuilt after it
            // changes.
            selectSamplerForType(true);
            setValuesEnabled(true);
        }
       
        // -- selected an item in 'sampler' combox --
        else if (cmd.compareTo("sampler") == 0) {
            // String.valueOf turns an empty selection into "null". No branch then matches, the
            // sampling method stays as it was, and only the value widgets refresh.
            String selectedType = String.valueOf(samplerBox.getSelectedItem());

            if (selectedType.equals(Messages.getText("UncertaintyParm_Sampler_Simple"))) {
                parameter.setSamplingMethod(SamplingMethodType.PDF);
                setNameEnabled(true);
            } 
            // -- Dependent	pressed
            else if (selectedType.equals(Messages.getText("UncertaintyParm_Sampler_Dependent"))) {
                parameter.setSamplingMethod(SamplingMethodType.COMBINATION);
                setRowsEnabled(true);
            }
            // -- Monthly Probability Distribution
            else if (selectedType.equals(Messages.getText("UncertaintyParm_Sampler_Monthly"))) {
                parameter.setSamplingMethod(SamplingMethodType.MONTHLY_PDF);
                setDistributionEnabled(true);
            }
            // -- Specified Sequence
            else if (selectedType.equals(Messages.getText("UncertaintyParm_Sampler_SpecifiedSequence"))) {
                parameter.setSamplingMethod(SamplingMethodType.SPECIFIED_SEQUENCE);
                refreshDependentTable(true);
            }
            // -- Specified Random Independent Index
            else if (selectedType.equals(Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomIndependent"))) {
                parameter.setSamplingMethod(SamplingMethodType.SPECIFIED_RANDOM_INDEPENDENT_INDEX);
                refreshDependentTable(true);
            }
            // -- Specified Random Same Index
            else if (selectedType.equals(Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomSame"))) {
                parameter.setSamplingMethod(SamplingMethodType.SPECIFIED_RANDOM_SAME_INDEX);
                refreshDependentTable(true);
            }
            // -- update widgets
            setValuesEnabled(true);
        }
        
        else if (cmd.compareTo("simple_distribution") == 0) {
            
            // -- reflect the user's change to the edit values
            setValuesEnabled(true);
            
            // -- refresh the combo box entries
            refreshSimpleCombo(true);
            
            // -- refresh the limits
            setLimitsEnabled(true);
        }
        
        // -- selected an element in the 'Dependent' element window in the Dependent method
        else if (cmd.compareTo("dependent_element") == 0) {
            // This assumes the parameter's sampling is a CombinationSampling. It is set to
            // COMBINATION when the dependent sampler is picked.
            CombinationSampling method = (CombinationSampling)parameter.getSampling();
            String elementName = String.valueOf(dependentElementBox.getSelectedItem());
            
            // The NONE entry is stored as an empty independent target name.
            if (elementName.equals(ComboBox.NONE_LABEL)) {
                elementName = "";
            } 
         
            method.setIndependentTargetName(elementName);
            // The targets are refreshed after the new name is stored, so the target box reflects
            // it.
            refreshTargets();
            updateTargetBox(true);
            setValuesEnabled(true);
        }
        
        // -- Selected a variable in the 'Dependent' variable combobox
        else if (cmd.compareTo("dependent_variable") == 0) {
            CombinationSampling method = (CombinationSampling)parameter.getSampling();            
            fillDistributionFields(method);            
            setValuesEnabled(true);
        }
        
        // -- Selected something in the dependent distribution combobox
        else if (cmd.compareTo("dependent_distribution") == 0) {
            // -- update widgets
            setValuesEnabled(true);
        }
        
       
        // -- selected something in the distribution box of the monthly table
        else if (cmd.compareTo("monthly_distribution") == 0) {            
            String choice = (String)distributionBox.getSelectedItem();
            // This assumes the sampling was set to MONTHLY_PDF, so the cast holds.
            MonthlySamplingMethod method = (MonthlySamplingMethod)parameter.getSampling();
            // BETA is the fallback when the chosen text matches none of the labels below.
            DistributionType type = DistributionType.BETA;

            if (choice.compareTo(Messages.getText("UncertaintyParm_Monthly_Beta")) == 0) {
                type = DistributionType.BETA;
            }
            else if (choice.compareTo(Messages.getText("UncertaintyParm_Monthly_Exponential")) == 0) {
                type = DistributionType.EXPONENTIAL;
            }
            else if (choice.compareTo(Messages.getText("UncertaintyParm_Monthly_Gamma")) == 0) {
                type = DistributionType.GAMMA;
            }
            else if (choice.compareTo(Messages.getText("UncertaintyParm_Monthly_Gumbel")) == 0) {
                type = DistributionType.GUMBEL;
            }
            else if (choice.compareTo(Messages.getText("UncertaintyParm_Monthly_LogNormal")) == 0) {
                type = DistributionType.LOG_NORMAL;
            }
            else if (choice.compareTo(Messages.getText("UncertaintyParm_Monthly_Normal")) == 0) {
                type = DistributionType.NORMAL;
            }
            else if(choice.compareTo(SPECIFIED_RANDOM_SAME_LABEL) == 0){
                type = DistributionType.INDEXED_VALUE;
            }
            else if (choice.compareTo(Messages.getText("UncertaintyParm_Monthly_Triangular")) == 0) {
                type = DistributionType.TRIANGULAR;
            }
            else if (choice.compareTo(Messages.getText("UncertaintyParm_Monthly_Uniform")) == 0) {
                type = DistributionType.UNIFORM;
            }
            else if (choice.compareTo(Messages.getText("UncertaintyParm_Monthly_Weibull")) == 0) {
                type = DistributionType.WEIBULL;
            }
            else if (choice.compareTo(Messages.getText("UncertaintyParm_Monthly_User")) == 0) {
                type = DistributionType.EMPIRICAL;
            }

            // All twelve months get a distribution of the same type, so one choice applies to
            // every month.
            method.createDistribution(Month.JAN, type);
            method.createDistribution(Month.FEB, type);
            method.createDistribution(Month.MAR, type);
            method.createDistribution(Month.APR, type);
            method.createDistribution(Month.MAY, type);
            method.createDistribution(Month.JUN, type);
            method.createDistribution(Month.JUL, type);
            method.createDistribution(Month.AUG, type);
            method.createDistribution(Month.SEP, type);
            method.createDistribution(Month.OCT, type);
            method.createDistribution(Month.NOV, type);
            method.createDistribution(Month.DEC, type);

            // -- refresh the monthly widgets
            fillSamplerList();
            // The table is redrawn after all months have their new distributions.
            updateMonthlyTable();
        }
   
        // -- User pressed the chooser button for user-defined probability distributions
        else if (cmd.compareTo("simple_user_function_chooser") == 0) {
            // Keys are ordered by the data collator. Entries with the same pattern name collapse,
            // and the last label wins.
            TreeMap<String, String> map = new TreeMap(DataUtil.getCollator());
            for (int i = 0; i < empiricalBox.getModel().getSize(); i++) {
                String name = (String)empiricalBox.getModel().getElementAt(i);
                // Each name in the box is expected to resolve to a registered probability
                // distribution.
                DataObserver element = ProjectDataRegistry.getTypedElement(name,DataKind.PROBABILITY_DISTRIBUTION);
                map.put(element.getPatternName(), element.getLabel());
            }
            PairedDataDialog2 dialog = null;
            // The panel sits four containers below its host. An ExplorerPanel host uses the main
            // application frame as the dialog owner.
            Component parent = this.getParent().getParent().getParent().getParent();
            if (parent instanceof ExplorerPanel) {
                dialog = new PairedDataDialog2(Hms.hmsFrame(), ChooserDialog.PD_TYPE,
                empiricalBox, map, DataKind.PROBABILITY_DISTRIBUTION);
            }
            else if (parent instanceof JPanel) {
                // A JPanel host expects a Frame three more levels up; the cast fails otherwise.
                Frame frame = (Frame)parent.getParent().getParent().getParent();
                dialog = new PairedDataDialog2(frame, ChooserDialog.PD_TYPE,
                empiricalBox, map, DataKind.PROBABILITY_DISTRIBUTION);
            }
            // Any other host leaves the dialog null, so nothing is shown.
            if (dialog != null) {
                dialog.showDialog();
            }
        }
        
    }

    //-- Returns the owner of the selected variable, or null if none matches --
    private Descriptor findSelectedData() {
        // This returns the owner of the first parameter whose description matches the selected
        // variable, or null when none does.
        String elementName = elementBox.getSelectedValue();
        elementName = stripTypePrefix(elementName);
        String variableName = variableBox.getSelectedValue();
        for (Parameter p: model.getParameters(elementName)) {
            if (p.describe(true).equals(variableName)) {
                return p.getOwner();
            }
        }
        return null;
    }
}
