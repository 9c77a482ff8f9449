/*
 * Builds a display-only panel for a subbasin's discretization, showing the file path and element
 * count taken from its data source beneath the basin and element name rows inherited from
 * BasinPanel2. The values are read once in the constructor and put in non-editable fields, so
 * nothing here changes them later or writes them back.
 */
package hms.gui.basin;

import hms.Messages;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;
import hms.model.data.DataFormats;

public class BasinParameterPanel extends BasinPanel2 {

    public BasinParameterPanel(Subbasin m, BasinModel2 ew) {
        super(m, ew);

        TableLayout layout = new TableLayout(5, 2);
        layout.setRowWeight(0, .75);
        layout.setRowWeight(1, .5);
        layout.setColumnAlignment(0, TableLayout.LEFT);
        layout.setColumnAlignment(1, TableLayout.RIGHT);
        layout.setRowAlignment(0, TableLayout.CENTER);
        layout.setRowAlignment(1, TableLayout.CENTER);
        layout.setRowAlignment(2, TableLayout.CENTER);
        layout.setRowAlignment(3, TableLayout.CENTER);
        layout.setRowAlignment(4, TableLayout.CENTER);
        layout.setMargins(12, 4, 4, 4);
        layout.setVerticalGap(2);
        layout.setHorizontalGap(4);


        layout.setCellAlignment(0, 0, TableLayout.TOP);
        layout.setCellAlignment(1, 0, TableLayout.TOP);
        layout.setCellAlignment(2, 0, TableLayout.TOP);
        layout.setCellAlignment(3, 0, TableLayout.TOP);
        layout.setCellAlignment(4, 0, TableLayout.TOP);
        layout.setCellAnchor(0, 0, TableLayout.TOP);
        // All column weight goes to the value column, so the label column keeps its width while
        // the value fields take any extra width.
        layout.setColumnWeight(0, 0.0);
        layout.setColumnWeight(1, 1.0);

        FormLabel fileName = new FormLabel(Messages.getText("File_L"), false);
        fileName.setToolTipText(Messages.getText("File_TT"));
        // Both value fields are made read-only just after creation; the panel only shows these
        // values and never takes them from the user.
        ValueField name2 = new ValueField(DataFormats.pageBlock.getSize());
        name2.setEditable(false);
        FormLabel conn = new FormLabel(Messages.getText("NumberOfConnections_L"), false);
        conn.setToolTipText(Messages.getText("NumberOfConnections_TT"));
        ValueField connections = new ValueField(DataFormats.minimalBlock.getSize());
        connections.setEditable(false);

        // Path and element count are read only here, so a change to the data source after
        // construction is not shown until a new panel is built.
        Discretization dis = m.getDataSource();
        name2.resetText(dis.getPath());
        connections.resetText(String.valueOf(dis.getElementCount()));

        // Components are added in label/value pairs, matching the two columns: left for labels,
        // right for values.
        setLayout(layout);
        add(basinNameLabel);
        add(basinNameValue);
        add(nameLabel);
        add(nameValue);

        add(fileName);
        add(name2);
        add(conn);
        add(connections);

    }

    /**
     * This panel adds no editable field, so there is nothing of its own to commit and it always
     * reports success.
     */
    @Override
    public boolean apply() {
        return true;
    }

}
