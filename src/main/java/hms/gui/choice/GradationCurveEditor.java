package hms.gui.choice;

import hms.gui.Disposable2;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/** Combo box with drop down of paired data tables containing gradation curves diameter data. */
public class GradationCurveEditor extends JComboBox<String> implements Disposable2
{
    /** Update items after new curves have been added. */
    private final transient PairedDataListener listener;

    /** Create editor combo box with populated source. */
    public GradationCurveEditor()
    {
        // The items are built before the listener exists, so the first population does not depend
        // on it.
        super();
        refreshItems();
        listener = new DiameterTableListener(this, ProjectDataRegistry.getPairedDataContainer());
    }

    /** Add all available properties to combo box. */
    final void refreshItems()
    {
        // Only diameter-percent tables are listed, sorted with the project collator, with no none
        // entry.
        final String[] values = ProjectDataRegistry.getPairedDataContainer().getDataOfType(PairedDataType.DIAMETER_PERCENT_TABLE).
                stream().
                map(PairedData::getPatternName).
                sorted(DataUtil.getCollator()).
                toArray(String[]::new);

        // No tables gives an empty model with no selection; the model is replaced on the calling
        // thread.
        setModel(new DefaultComboBoxModel<>(values));
    }

    @Override
    public void refresh()
    {
        // The listener can be refreshed because the constructor always assigns it.
        listener.refresh();
    }
}
