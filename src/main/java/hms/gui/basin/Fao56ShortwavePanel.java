/*
 * Edits the time zone meridian longitude of a meteorologic model's FAO-56 shortwave method in a
 * single text field. The shown text comes from the method's coordinate value, or is blank when
 * that value is not valid. apply parses the field, stores or clears the meridian, calls execute on
 * the method and then queues a reload on the event thread. needsSave reports edits only for
 * meteorologic model saves.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.geo.CoordinateValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.model.met.radiation.shortwave.Fao56ShortwaveMethod;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Editor of a meteorologic model's FAO-56 shortwave method: the longitude of the time zone
 * meridian, in decimal degrees.
 */
public class Fao56ShortwavePanel extends BasePanel {

    private MetModel metModel;
    private Fao56ShortwaveMethod method;

    JLabel nameLabel;
    ValueField meridianField;

    public Fao56ShortwavePanel(MetModel metModel) {
        this.metModel = metModel;
        // The explorer builds this panel only for the FAO-56 shortwave method.
        method = (Fao56ShortwaveMethod) metModel.getShortwaveMethod();
        buildLayout();
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        return nodeType.equals(NodeType.MET) && meridianField.isModified();
    }

    /**
     * Blank text clears the meridian; text that does not parse leaves it and reports failure.
     */
    @Override
    public boolean apply() {
        CoordinateValue meridian = method.getTimeZoneMeridian();
        String text = meridianField.getText().trim();
        // This starts as true so that a blank field, which clears the meridian, counts as success.
        boolean valid = true;
        if (text.isEmpty()) {
            meridian.clear();
        } else {
            ParameterValue value = new ParameterValue();
            // Parsing uses the project's decimal separator rather than a fixed one.
            value.parse(text, ProjectDataRegistry.getSettings().getDecimalSeparator());
            valid = value.isValid();
            // Unparsable text leaves the stored meridian as it was, yet execute and the reload
            // still run, so the field is reset to the stored value.
            if (valid) {
                meridian.setValue(value.value());
            }
        }
        // The subbasin methods take the meridian from the settings the method hands them.
        method.execute();
        reload();
        return valid;
    }

    @Override
    public void reload() {
        // The text is built now on the calling thread; only the field update waits for the event
        // thread, and it is skipped once the panel is disposed.
        String text = text(method.getTimeZoneMeridian());
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                meridianField.resetText(text);
            }
        });
    }

    /**
     * An invalid meridian is shown as blank, which apply treats as a clear, so an untouched blank
     * field is saved back unchanged.
     */
    private static String text(CoordinateValue meridian) {
        if (!meridian.isValid()) {
            return "";
        }
        ParameterValue value = new ParameterValue();
        value.setValue(meridian.getValue(), 5);
        return value.toString();
    }

    @Override
    public void dispose() {
        metModel = null;
        method = null;
        // Setting this flag makes any reload still queued skip its field update.
        disposed = true;
    }

    public void buildLayout() {
        JLabel nameTitle = createBoldLabel(Messages.getString("Met_Name_L"));
        nameTitle.setToolTipText(Messages.getString("Met_Name_TT"));
        nameLabel = createBoldLabel(metModel.name());

        FormLabel meridianLabel = new FormLabel(Messages.getString("Fao56Short_Meridian_L"), true);
        meridianLabel.setToolTipText(Messages.getString("Fao56Short_Meridian_TT"));
        meridianField = new ValueField(text(method.getTimeZoneMeridian()), DataFormats.COORDINATE.getFormatter());
        // The field can be edited only when the model permits saving.
        meridianField.setEnabled(metModel.savePermitted());

        setLayout(createFormLayout(2));
        add(nameTitle);
        add(nameLabel);
        add(createHiddenButton());
        add(meridianLabel);
        add(meridianField);
        add(createHiddenButton());
    }
}
