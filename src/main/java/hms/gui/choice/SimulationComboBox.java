package hms.gui.choice;

import hms.Messages;
import hms.model.Project;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.blend.Forecast;
import hms.model.data.ProjectDataRegistry;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.optimization.TrialProject;
import hms.model.project.ComputeSpecification;
import hms.model.project.RunProject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * Combo box which describes what Compute Spec will be run or if none will be run.
 * The compute spec can be a Run, Forecast, Optimization trial, or
 * Depth Area / Monte Carlo analysis.
 * <p>
 *     The combo will have the value "None" for no compute spec, otherwise the
 *     combo box will show "type: name" for each possible compute spec choice.
 * </p>
 */
public class SimulationComboBox extends JComboBox<String> {

    /** Map: compute type to list of compute spec names */
    private final Map<String, List<String>> groups;
    /**
     * Stays null when no project or no compute spec exists, because the constructor returns before
     * creating it.
     */
    private DefaultComboBoxModel<String> model;

    /**
     * Establishes the combo box with options for selecting a known compute.
     */
    public SimulationComboBox() {
        super();
        // A null map means there is nothing to offer: an error dialog is shown and the combo keeps
        // its initial empty model.
        groups = buildGroups();
        if (groups == null) {
            JOptionPane.showMessageDialog(null,
                    Messages.getText("SimulationCombo_No_Compute_Error"), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        model = new DefaultComboBoxModel<>();
        // "None" is inserted at index 0, so it always precedes every compute spec entry.
        model.insertElementAt(Messages.getText("SimulationCombo_None"), 0);
        // Entries follow the map's insertion order, so they appear grouped as RUN, FOR, OPT, DAA,
        // MCA, for example "RUN: Run 1".
        groups.forEach((k, v) -> v.forEach(item -> model.addElement(label(k, item))));

        setModel(model);
        ComputeSpecification selectedSpec = ProjectDataRegistry.getComputeSpec();
        // A registry spec whose name is in no group falls back to "None" rather than selecting a
        // label that isn't in the model.
        if (selectedSpec == null || groupOf(selectedSpec.getName()) == null) {
            this.setSelectedItem(Messages.getText("SimulationCombo_None"));
        } else {
            String name = selectedSpec.getName();
            // If the same name exists under two types, groupOf picks the earlier type in insertion
            // order.
            setSelectedItem(label(groupOf(name), name));
        }
    }

    /**
     * Display string
     * @param group compute spec type
     * @param item compute spec name
     * @return This group's label
     */
    private String label(String group, String item) {
        // Both selectedComputeKey and selectedSimulationName split on ": ", so this format must
        // stay in step with them.
        return group + ": " + item;
    }

    /**
     * Returns the first type whose list contains the name, or null if none does. Requires groups
     * to be non-null.
     */
    private String groupOf(String name) {
        for (String group : groups.keySet()) {
            final List<String> items = groups.get(group);
            if(items.contains(name))
                return group;
        }
        return null;
    }

    /**
     * Obtain the groups of compute specs, or null if there is no project
     * or no compute spec.
     * @return A map of compute spec names by key type. Types are:
     * RUN, FOR, OPT, DAA, and MCA.
     */
    private Map<String,List<String>> buildGroups() {
        Project project = ProjectDataRegistry.getProject();
        if (project == null) return null;
        Map<String,List<String>> map = new LinkedHashMap<>();
        map.put("RUN", project.getRunManager().getRuns().stream()
                .map(RunProject::getName).collect(Collectors.toList()));
        map.put("FOR", project.getForecastManager().getAlternatives().stream()
                .map(Forecast::getName).collect(Collectors.toList()));
        map.put("OPT", project.getOptimizationManager().getOptimizations().stream()
                .map(TrialProject::getName).collect(Collectors.toList()));
        map.put("DAA", project.getDepthAreaAnalysisManager().getAnalyses().stream()
                .map(DepthAreaAnalysis::getName).collect(Collectors.toList()));
        map.put("MCA", project.getMonteCarloManager().getComponents().stream()
                .map(MonteCarloAnalysis::getName).collect(Collectors.toList()));
        // No frequency analysis: the reports read a compute's one basin file, and a frequency
        // analysis has no basin of its own (each ordinate names one), nor a report type.
        for(String key : map.keySet()){
            List<String> y = map.get(key);
            if(!y.isEmpty()){
                map.put(key, y);
            }
        }
        // Keys are collected first and removed afterwards, because removing while iterating keySet
        // would throw ConcurrentModificationException.
        List<String> toRemove = map.keySet().stream()
                .filter(k -> map.get(k).isEmpty())
                .collect(Collectors.toList());
        toRemove.forEach(map::remove);
        // With every type empty, this returns null, so the constructor treats it the same as
        // having no project.
        return map.isEmpty() ? null : map;
    }

    /**
     * Obtain the current selection in string format.
     * @return The compute type currently selected, which will be the
     * substring of the current selection before the ": " delimiter. If "None" is
     * selected, the first available compute type is returned, or null if no
     * compute spec is available. Null if nothing is selected.
     * The substring is human-readable compute type: RUN, FOR, etc..
     */
    public String selectedComputeKey() {
        Object selectedItem = this.getSelectedItem();
        if(selectedItem== null) return null;
        String current = selectedItem.toString();
        if(current.equals(Messages.getText("SimulationCombo_None"))){
            // buildGroups never returns an empty map, so a non-null groups always has a first key
            // for next().
            return groups== null? null : groups.keySet().iterator().next();
        }
        // Type keys contain no ": ", so parts[0] is the type even when a name contains the
        // delimiter.
        String[] parts = current.split(": ");
        return parts[0];
    }

    /**
     * Returns the text after "type: ", or the "None" label itself when None is selected; null when
     * nothing is selected.
     */
    public String selectedSimulationName() {
        Object selectedItem = this.getSelectedItem();
        if (selectedItem == null) return null;

        String current = selectedItem.toString();

        String selectedSimulation;
        if (current.equals(Messages.getText("SimulationCombo_None"))) {
            // The None label is returned unchanged, so callers must compare against it to detect
            // "no compute".
            selectedSimulation = current;
        } else {
            String[] parts = current.split(": ", 2);
            selectedSimulation = parts[1];
        }

        return selectedSimulation;
    }

}
