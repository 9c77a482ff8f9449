/*
 * When a gradation curve is renamed, this observer lists the parent panel's reaches that use no
 * sediment method and passes each reach name to the panel's setSelectedElement. After detach()
 * clears the panel reference, a later rename event does nothing.
 */
package hms.gui.basin2;

import hms.model.basin.BasinModel;
import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;
import hms.model.basin.sediment.SedimentMethod;

import java.util.List;

class SubbasinListListener extends GradationCurveObserver
{
    /**
     * detach() sets this to null, so a later event reaching setSelectedElement throws
     * NullPointerException, which onCurveNameChanged swallows.
     */
    protected SedimentReachPanel2 panel;
    final SedimentReachPanel2 parentPanel;// access to parents variable

    public SubbasinListListener(SedimentReachPanel2 parent, SedimentReachPanel2 panel, GradationCurve gContainer)
    {
        super(gContainer);
        this.parentPanel = parent;// access to parents variable
        this.panel = panel;
    }

    @Override
    public void detach()
    {
        super.detach();
        panel = null;
    }

    /**
     *    Refresh the row of each reach listed for the panel's selection mode.
     *
     * @param oldName the old curve name
     */
    @Override
    public void onCurveNameChanged(String oldName)
    {
        try
        {
            List list = null;
            // If the selection mode matches neither case, list stays null and list.size() throws
            // NullPointerException; the catch below ends the refresh quietly.
            if( parentPanel.selectionMode.equals(ReachSelectionMode.INITIAL_SELECTION) )
                list = parentPanel.basinModel.listReaches(parentPanel.initialSelection, SedimentMethod.NONE);
            else if( parentPanel.selectionMode.equals(ReachSelectionMode.ALL_ELEMENTS) )
                list = parentPanel.basinModel.listReaches(SedimentMethod.NONE);
            int count = list.size();
            BasinModel hre;
            for (int i = 0; i < count; i++)
            {
                hre = (BasinModel) (list.get(i));
                panel.setSelectedElement(hre.getName());
            }
        }
        catch (NullPointerException npe)
        {

        }
    }
}
