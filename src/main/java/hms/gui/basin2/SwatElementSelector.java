/*
 * Follows a gradation curve and, when the curve's name changes, re-selects SWAT sediment elements
 * in a SedimentReachPanel. The owner's selectionMode picks the elements: for INITIAL_SELECTION,
 * the SWAT basins within owner.initialSelection; for ALL_ELEMENTS, every SWAT basin in the basin
 * model. Each element's name is passed in turn to panel.setSelectedElement. After detach() clears
 * panel, the resulting NullPointerException is caught and the event is dropped.
 */
package hms.gui.basin2;

import hms.model.basin.BasinModel;
import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;
import hms.model.basin.sediment.SedimentMethod;

import java.util.List;

class SwatElementSelector extends GradationCurveObserver
{
    protected SedimentReachPanel panel;
    final SedimentReachPanel owner;

    public SwatElementSelector(SedimentReachPanel owner,
                               SedimentReachPanel panel,
                               GradationCurve curve)
    {
        super(curve);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach()
    {
        super.detach();
        // Only panel is cleared; owner keeps its reference, and its mode and basin model are still
        // read.
        panel = null;
    }

    @Override
    public void onCurveNameChanged(String newName)
    {
        try
        {
            // For any other selection mode this stays null, so size() below throws and the catch
            // ends the call with nothing selected.
            List targetElements = null;

            if (owner.selectionMode.equals(
                ReachSelectionMode.INITIAL_SELECTION))
            {
                targetElements =
                    owner.basinModel.getBasins(
                        owner.initialSelection,
                        SedimentMethod.SWAT);
            }
            else if (owner.selectionMode.equals(
                ReachSelectionMode.ALL_ELEMENTS))
            {
                targetElements =
                    owner.basinModel.getBasins(SedimentMethod.SWAT);
            }

            int size = targetElements.size();

            for (int i = 0; i < size; i++)
            {
                // Each element from getBasins is cast to BasinModel, and only its name reaches the
                // panel.
                BasinModel n =
                    (BasinModel) (targetElements.get(i));
                // Called once per element in list order, so with several elements the panel
                // receives each name in turn.
                panel.setSelectedElement(n.getName());
            }
        }
        catch (NullPointerException npe)
        {
            // assume panel got dereferenced (no refresh necessary)
        }
    }
}
