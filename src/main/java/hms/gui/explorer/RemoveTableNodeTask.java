/*
 * Removes a named paired-data table from the project tree and prunes the containers it empties.
 * run translates tableType into a localized category label and finds that category among the
 * project-definition children. It then deletes the first child whose record name matches nodeName
 * under the DataUtil comparator. The busy flag brackets only that removal, and an exception there
 * is logged and swallowed. If the category held exactly that one table, the category is removed,
 * followed by the project-definition root folder when it has no children left.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.model.data.PairedDataType;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class which contains tasks to remove a table node from the explorer tree
 *
 */
public class RemoveTableNodeTask extends ExplorerTask {

    /**
     * name for table node
     */
    private final String nodeName;

    /**
     * table type
     */
    private final PairedDataType tableType;

    /**
     * Constructor
     *
     * @param name
     *            name for table node
     * @param type
     *            table type
     */
    public RemoveTableNodeTask(String name, PairedDataType type) {
        this.nodeName = name;
        this.tableType = type;
    }

    /**
     * Remove Table node
     */
    public void run() {
        // Every structural change in run is made through this model.
        ProjectTreeModel model = (ProjectTreeModel) getProjectTree().getModel();
        ProjectListTreeNode table = null;

        // The if-else chain pairs each PairedDataType with one message key; for example
        // STAGE_FLOW_TABLE looks up the label of PE1_ElevDis, so key names need not mirror enum
        // names. Unlisted types leave table null and nothing happens.
        if (tableType.equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_StorDis"));
        } else if (tableType.equals(PairedDataType.ELEVATION_STORAGE_TABLE)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_ElevStor"));
        } else if (tableType.equals(PairedDataType.ELEVATION_AREA_TABLE)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_ElevArea"));
        } else if (tableType.equals(PairedDataType.STAGE_FLOW_TABLE)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_ElevDis"));
        } else if (tableType.equals(PairedDataType.UHG_TABLE)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_Hydrographs"));
        } else if (tableType.equals(PairedDataType.PERCENT_TABLE)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_PercentGraph"));
        } else if (tableType.equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_Xsect"));
        } else if (tableType.equals(PairedDataType.INFLOW_LAG_TABLE)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_InflowLag"));
        } else if (tableType.equals(PairedDataType.OUTFLOW_K_TABLE)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_OutflowK"));
        } else if (tableType.equals(PairedDataType.INFLOW_DIVERSION_TABLE)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_InfDiv"));
        } else if (tableType.equals(PairedDataType.ELEVATION_WIDTH_TABLE)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_ElevWidth"));
        } else if (tableType.equals(PairedDataType.ELEVATION_PERIMETER_TABLE)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_ElevPerimeter"));
        } else if (tableType.equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_DiamPercent"));
        } else if (tableType.equals(PairedDataType.AREA_REDUCTION_FACTOR)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_AreaReduce"));
        } else if (tableType.equals(PairedDataType.DURATION_PRECIP)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_DurationPrecip"));
        } else if (tableType.equals(PairedDataType.ATI_MELTRATE)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_AtiMelt"));
        } else if (tableType.equals(PairedDataType.ATI_COLDRATE)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_AtiCold"));
        } else if (tableType.equals(PairedDataType.PERCENT_PATTERN)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_PercentPattn"));
        } else if (tableType.equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_ParameterPattn"));
        } else if (tableType.equals(PairedDataType.STORAGE_PATTERN)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_StoragePattern"));
        } else if (tableType.equals(PairedDataType.ELEVATION_PATTERN)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_ElevationPattern"));
        } else if (tableType.equals(PairedDataType.DAILY_ELEVATION_PATTERN)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_DailyElevationPattern"));
        } else if (tableType.equals(PairedDataType.PROBABILITY_DISTRIBUTION)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_Probability"));
        } else if (tableType.equals(PairedDataType.PARAMETER_VALUE)) {
            table = getProjectTree().findProjectDefinitionChild(Messages.getMessage("PE1_ParameterValue"));
        }

        // A null table, from an unmapped type or a label missing from the tree, skips both the
        // search and the cleanup.
        if (table != null) {
            ProjectListTreeNode tables = null;
            // The child count is read before removal, so childCount of 1 later means the folder
            // held only one table; with no matching name that folder still holds its child and is
            // kept.
            int childCount = table.getChildCount();
            // Children are scanned by index, and if no name matches, the loop ends without any
            // removal or busy toggle.
            for (int i = 0; i < childCount; i++) {
                tables = (ProjectListTreeNode) table.getChildAt(i);
                hms.NodeData userObject = (hms.NodeData) tables.getUserObject();
                // Both names go through the DataUtil comparator, so equality follows its rules
                // rather than String.equals.
                if (hms.model.data.DataUtil.getComparator().compare(nodeName, userObject.getRecord().getName()) == 0) {
                    // setBusy(false) in finally clears the busy state even when
                    // removeNodeFromParent throws.
                    getPanel().setBusy(true);
                    try {
                        model.removeNodeFromParent(tables);
                    } catch (Exception e) {
                        // The exception is logged at SEVERE and not rethrown, so the cleanup check
                        // below still runs.
                        Logger.getAnonymousLogger().log(Level.SEVERE, e, e::getMessage);
                    } finally {
                        getPanel().setBusy(false);
                    }
                    // Breaking right after the removal matters because the category now has one
                    // fewer child than childCount, and the next index could be out of range.
                    break;
                }
            }
            // Example: a category holding only table T, with nodeName T, has childCount 1 and then
            // 0 children, so it is deleted; with three tables and one removed, childCount is 3 and
            // the category stays with two.
            if (childCount == 1 && table.getChildCount() == 0) {
                // Unlike the first removal, this one and the next are outside any try/catch, so a
                // failure here leaves run with an exception and skips the root check.
                model.removeNodeFromParent(table);
                // The root folder is fetched after the category removal, so its child count
                // already excludes that category.
                ProjectListTreeNode pdFolder = getProjectTree().findRootChild(Messages.getMessage("PE1_PD"));
                // The project-definition folder is removed only once no other category remains
                // under it.
                if (pdFolder.getChildCount() == 0) {
                    model.removeNodeFromParent(pdFolder);
                }
            }
        }
    }
}
