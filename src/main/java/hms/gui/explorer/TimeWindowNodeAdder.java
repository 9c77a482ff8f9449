package hms.gui.explorer;

import hec.heclib.util.HecTime;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.variant.TimeWindow;
import hms.model.project.ProjectEntry;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Explorer task that adds a time-window node under an already shown gage.
 */
public class TimeWindowNodeAdder extends ExplorerTask{
    private DataEntry dataSource;
    private HecTime startTime;
    private HecTime endTime;

    public TimeWindowNodeAdder(DataEntry dataSource, HecTime startTime, HecTime endTime) {
        this.dataSource = dataSource;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        // Nothing is added when there is no node manager or the gage has no node yet.
        ProjectListTreeNode gageNode = Optional.ofNullable(getNodeManager())
                .map(nt -> nt.findGageNode(dataSource.getName(), dataSource.getGageType())).orElse(null);
        if (gageNode == null){
            return;
        }
        var window = TimeWindow.of(startTime, endTime);
        // The gage node shows the windows the data source held when it was built, so a window may
        // be shown already, and windows listed before this one may still wait for their own tasks:
        // a window shown or unknown adds nothing, and its child position is the count of shown
        // windows before it in the data source's list.
        var shown = Collections.list(gageNode.children()).stream()
                .map(child -> ((NodeData) ((ProjectListTreeNode) child).getUserObject()).getRecord().getValue()).toList();
        var index = dataSource.getTimeWindows().indexOf(window);
        if (index == -1 || shown.contains(window)){
            return;
        }
        index = (int) dataSource.getTimeWindows().subList(0, index).stream().filter(shown::contains).count();
        var windowEntry = new ProjectEntry();
        windowEntry.setName(TimeWindow.formatName(window.getStart(), window.getEnd()));
        windowEntry.setValue(window);
        ProjectListTreeNode timeWindowNode = new ProjectListTreeNode(new NodeData(NodeType.TIME_WINDOW, windowEntry));
        ProjectTreeModel model = (ProjectTreeModel) getNodeManager().getModel();
        // Only manual, external DSS and modifiable DSS entries show windows.
        var shouldAddNode = List.of(EntryType.MANUAL_ENTRY, EntryType.EXTERNAL_DSS, EntryType.MODIFIABLE_DSS).contains(dataSource.getPathname().getEntryType());
        if (shouldAddNode){
            model.insertNodeInto(timeWindowNode, gageNode, index);
        }
    }
}
