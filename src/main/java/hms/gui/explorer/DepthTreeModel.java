package hms.gui.explorer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.NodeData;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.task.DepthAreaUpdateTask;
import hms.task.EnsembleValueTask;
import hms.task.ForecastUpdateTask2;
import hms.task.FrequencyUpdateTask;
import hms.task.RunRenameTask;
import hms.task.SetMonteCarloDescriptionTask;
import hms.task.SetOptimizationDescriptionTask;
import hms.util.EventBus;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree model of the explorer's compute tree (runs, trials and analyses).
 */
class DepthTreeModel extends DefaultTreeModel
{
    DepthTreeModel(TreeNode root)
    {
        super(root);
    }

    @Override
    public void valueForPathChanged(final TreePath path, Object newValue)
    {
        // An AnalysisTreeNode keeps its NodeData for a String value and changes only the entry
        // name; any other node stores the value as given.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        // A run's or analysis's name typed in the tree (its Rename item) renames it through the task its manager's
        // Rename uses, as the project tree's model renames its components: a name a sibling holds is refused with its
        // message and leaves the node as it is; an empty or unchanged name keeps the one it has. The node keeps its name
        // either way: a refused rename leaves it so; an accepted one has ReplaceRunNode (or the analysis's refresher)
        // put a node of the name taken in its place.
        if (newValue instanceof String && node instanceof AnalysisTreeNode) {
            AnalysisTreeNode entry = (AnalysisTreeNode) node;
            String oldName = ((NodeData) node.getUserObject()).getElement().getName(), name = ((String) newValue).trim();
            for (int i = 0; node.getParent() instanceof AnalysisTreeNode && i < node.getParent().getChildCount(); i++) {
                TreeNode sibling = node.getParent().getChildAt(i);
                if (sibling != node && sibling.toString().equalsIgnoreCase(name)) {
                    ErrorProcessor.notifyError(String.format(Messages.getText("ProjectListTreeModel_RenameExistingError"), oldName, name,
                            sibling), ErrorLevel.WARNING, ErrorDestination.POPUP);
                    return;
                }
            }
            newValue = oldName;
            if (name.isEmpty() || DataUtil.getCollator().compare(name, oldName) == 0) {
                // Nothing to rename.
            } else if (entry.isRun()) {
                EventBus.submitSerial(new RunRenameTask(oldName, name));
            } else if (entry.isOptimizationTrial()) {
                EventBus.submitSerial(new SetOptimizationDescriptionTask(oldName, name));
            } else if (entry.isForecastAlternative()) {
                EventBus.submitSerial(new ForecastUpdateTask2(oldName, name));
            } else if (entry.isUncertaintyAnalysis()) {
                EventBus.submitSerial(new SetMonteCarloDescriptionTask(oldName, name));
            } else if (entry.isDepthAreaAnalysis()) {
                EventBus.submitSerial(new DepthAreaUpdateTask(oldName, name));
            } else if (entry.isFrequencyAnalysis()) {
                EventBus.submitSerial(new FrequencyUpdateTask(oldName, name));
            } else if (entry.isEnsembleAnalysis()) {
                // The ensemble's task also sets the description it is given, so it is given the one it has.
                EnsembleValueTask task = new EnsembleValueTask(oldName);
                task.setName(name);
                task.setValue(ProjectDataRegistry.getProject().getEnsembleAnalysisManager().findEnsemble(oldName).getDescription());
                EventBus.submitSerial(task);
            }
        }
        node.setUserObject(newValue);

        // Notifies listeners so the row is re-rendered and resized.
        nodeChanged(node);
    }
}
