/*
 * Turns a selection in the compute combo box into the current compute in the DataStore. The
 * selected text is matched against localized prefixes for runs, trials, depth-area analyses,
 * forecasts, uncertainty analyses, frequency analyses and ensembles, and the name after the prefix
 * is looked up in the matching manager of the current project. A spec is stored only when none is
 * set, the stored one has another type, or its name differs under the DataUtil collator, so
 * reselecting the same entry leaves the DataStore untouched. Forecast entries also carry an
 * optional alternative, stored as the basin name.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * This ActionListener is responsible for handling user selection of computations from the
 * compute combo box. It is used to set the current compute in the DataStore.
 */
class ComputeSelectionListener implements ActionListener {
    /**
     * The combo box read on each event; its items must be Strings, since the selection is cast to
     * String.
     */
    final JComboBox comboBox;

    /**
     * @param comboBox Represents the different compute types available.
     */
    ComputeSelectionListener(JComboBox comboBox) {
        this.comboBox = comboBox;
    }

    /**
     * Sets the current compute from the item selected in the combo box.
     */
    public void actionPerformed(ActionEvent e) {
        // Without an open project there is no manager to look names up in, so the event is
        // ignored.
        if (Hms.hmsFrame().getCurrentProject() == null)
            return;

        String newItem = (String) comboBox.getSelectedItem();
        // Read before any branch so each branch can compare the new selection against what is
        // already stored.
        ComputeSpecification existingSpec = DataStore.getComputeSpec();

        // The None entry is matched ignoring case and clears the compute, but only if one is set;
        // the prefix checks below run in order, and the first prefix that matches decides the
        // type.
        if (newItem.compareToIgnoreCase(Messages.getText("MainFrame_CurrentCompute_None")) == 0) {
            if (existingSpec != null)
                DataStore.setComputeSpec(null, MainFrame.class);
        } else if (newItem.startsWith(Messages.getText("MainFrame_CurrentCompute_Run"))) {
            // Skips the prefix plus one character, the separator before the name: an item made of
            // the prefix, a space and Plan1 yields Plan1.
            String runName = newItem.substring(Messages.getText("MainFrame_CurrentCompute_Run").length() + 1);
            // Three cases lead to the same store call: nothing set yet, a compute of another type,
            // or a run with a different name.
            if (existingSpec == null)
                DataStore.setComputeSpec(Hms.hmsFrame().getCurrentProject().getRunManager().getRun(runName), MainFrame.class);
            else if (!existingSpec.getType().equals(ComputeType.RUN))
                DataStore.setComputeSpec(Hms.hmsFrame().getCurrentProject().getRunManager().getRun(runName), MainFrame.class);
            else if (!DataUtil.getCollator().equals(existingSpec.getName(), runName)) {
                DataStore.setComputeSpec(Hms.hmsFrame().getCurrentProject().getRunManager().getRun(runName), MainFrame.class);
            }
        } else if (newItem.startsWith(Messages.getText("MainFrame_CurrentCompute_Trial"))) {
            // Same prefix-plus-separator stripping as for runs; the trial is found by name through
            // the optimization manager.
            String trialName = newItem.substring(Messages.getText("MainFrame_CurrentCompute_Trial").length() + 1);
            if (existingSpec == null)
                DataStore.setComputeSpec(Hms.hmsFrame().getCurrentProject().getOptimizationManager().findByName(trialName), MainFrame.class);
            else if (!existingSpec.getType().equals(ComputeType.TRIAL))
                DataStore.setComputeSpec(Hms.hmsFrame().getCurrentProject().getOptimizationManager().findByName(trialName), MainFrame.class);
            else if (!DataUtil.getCollator().equals(existingSpec.getName(), trialName)) {
                DataStore.setComputeSpec(Hms.hmsFrame().getCurrentProject().getOptimizationManager().findByName(trialName), MainFrame.class);
            }
        } else if (newItem.startsWith(Messages.getText("MainFrame_CurrentCompute_DepthArea"))) {
            // The depth-area analysis is looked up with false as the second argument to
            // getAnalysis.
            String analysysName = newItem.substring(Messages.getText("MainFrame_CurrentCompute_DepthArea").length() + 1);
            if (existingSpec == null)
                DataStore.setComputeSpec(Hms.hmsFrame().getCurrentProject().getDepthAreaAnalysisManager().getAnalysis(analysysName, false), MainFrame.class);
            else if (!existingSpec.getType().equals(ComputeType.DEPTH_AREA))
                DataStore.setComputeSpec(Hms.hmsFrame().getCurrentProject().getDepthAreaAnalysisManager().getAnalysis(analysysName, false), MainFrame.class);
            else if (!DataUtil.getCollator().equals(existingSpec.getName(), analysysName)) {
                DataStore.setComputeSpec(Hms.hmsFrame().getCurrentProject().getDepthAreaAnalysisManager().getAnalysis(analysysName, false), MainFrame.class);
            }
        } else if (newItem.startsWith(Messages.getText("MainFrame_CurrentCompute_Forecast"))) {
            // Forecast entries take the form name (alternative) or just name.
            String simName = newItem.substring(Messages.getText("MainFrame_CurrentCompute_Forecast").length() + 1);
            String defName = "";
            String altName = "";
            // Example: for Storm (Basin2) the parenthesis is at index 6, so the definition is the
            // first 5 characters, Storm, dropping the space, and the alternative runs from index 7
            // to before the last character, Basin2. The format needs one character before the
            // parenthesis and a closing parenthesis at the end.
            if (simName.indexOf("(") >= 0) {
                defName = simName.substring(0, simName.indexOf("(") - 1);
                altName = simName.substring(simName.indexOf("(") + 1, simName.length() - 1);
                // The localized default label means no alternative, which is stored as a null
                // basin name.
                if (altName.equals(Messages.getText("MainFrame_CurrentCompute_ForecastDefault")))
                    altName = null;
            } else
                defName = simName;

            // The compute spec is stored before the basin name, in the same order in all three
            // cases.
            if (existingSpec == null) {
                DataStore.setComputeSpec(Hms.hmsFrame().getCurrentProject().getForecastManager().getForecast(defName), MainFrame.class);
                DataStore.setBasinName(altName, MainFrame.class);
            } else if (!existingSpec.getType().equals(ComputeType.FORECAST)) {
                DataStore.setComputeSpec(Hms.hmsFrame().getCurrentProject().getForecastManager().getForecast(defName), MainFrame.class);
                DataStore.setBasinName(altName, MainFrame.class);
            } else if (!DataUtil.getCollator().equals(existingSpec.getName(), simName)) {
                // The stored name is compared here with simName, the full text after the prefix,
                // alternative included.
                DataStore.setComputeSpec(Hms.hmsFrame().getCurrentProject().getForecastManager().getForecast(defName), MainFrame.class);
                DataStore.setBasinName(altName, MainFrame.class);
            }
        } else if (newItem.startsWith(Messages.getText("MainFrame_CurrentCompute_Uncertainty"))) {
            // Uncertainty entries map to MONTE_CARLO specs found through the Monte Carlo manager.
            String simName = newItem.substring(Messages.getText("MainFrame_CurrentCompute_Uncertainty").length() + 1);
            if (existingSpec == null)
                DataStore.setComputeSpec(Hms.hmsFrame().getCurrentProject().getMonteCarloManager().findComponent(simName), MainFrame.class);
            else if (!existingSpec.getType().equals(ComputeType.MONTE_CARLO))
                DataStore.setComputeSpec(Hms.hmsFrame().getCurrentProject().getMonteCarloManager().findComponent(simName), MainFrame.class);
            else if (!DataUtil.getCollator().equals(existingSpec.getName(), simName)) {
                DataStore.setComputeSpec(Hms.hmsFrame().getCurrentProject().getMonteCarloManager().findComponent(simName), MainFrame.class);
            }
        } else if (newItem.startsWith(Messages.getText("MainFrame_CurrentCompute_Frequency"))) {
            // Frequency entries are looked up by name alone through the frequency analysis
            // manager.
            String simName = newItem.substring(Messages.getText("MainFrame_CurrentCompute_Frequency").length() + 1);
            if (existingSpec == null)
                DataStore.setComputeSpec(Hms.hmsFrame().getCurrentProject().getFrequencyAnalysisManager().getAnalysis(simName), MainFrame.class);
            else if (!existingSpec.getType().equals(ComputeType.FREQUENCY_ANALYSIS))
                DataStore.setComputeSpec(Hms.hmsFrame().getCurrentProject().getFrequencyAnalysisManager().getAnalysis(simName), MainFrame.class);
            else if (!DataUtil.getCollator().equals(existingSpec.getName(), simName)) {
                DataStore.setComputeSpec(Hms.hmsFrame().getCurrentProject().getFrequencyAnalysisManager().getAnalysis(simName), MainFrame.class);
            }
        } else if (newItem.startsWith(Messages.getText("MainFrame_CurrentCompute_Ensemble"))) {
            // Ensemble entries are found with findEnsemble; text matching none of the prefixes
            // falls through every branch and changes nothing.
            String simName = newItem.substring(Messages.getText("MainFrame_CurrentCompute_Ensemble").length() + 1);
            if (existingSpec == null)
                DataStore.setComputeSpec(Hms.hmsFrame().getCurrentProject().getEnsembleAnalysisManager().findEnsemble(simName), MainFrame.class);
            else if (!existingSpec.getType().equals(ComputeType.ENSEMBLE_ANALYSIS))
                DataStore.setComputeSpec(Hms.hmsFrame().getCurrentProject().getEnsembleAnalysisManager().findEnsemble(simName), MainFrame.class);
            else if (!DataUtil.getCollator().equals(existingSpec.getName(), simName)) {
                DataStore.setComputeSpec(Hms.hmsFrame().getCurrentProject().getEnsembleAnalysisManager().findEnsemble(simName), MainFrame.class);
            }
        }
    }
}
