/*
 * Lists other elements of a subbasin's basin model by name, with a none entry first, and rebuilds
 * that list when the model changes. The model is taken from the subbasin's element at
 * construction; a SubbasinListener on it calls refreshList or onSubbasinRenamed, and refresh
 * detaches that listener. Each rebuild resets to none and then puts back the earlier selection.
 */
package hms.gui.choice;

import hms.gui.Disposable2;
import hms.gui.dsspath.ComboBox;
import hms.model.basin.Basin;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.project.ElementType;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A combo box that contains the list of subbasins for a given basin.
 * This list synchronizes with the project basin model.
 */
public class SubbasinComboBox extends ComboBox<String> implements Disposable2
{
    private final BasinModel2 basinModel;

    private final Basin subbasin;

    private final BasinListenerAdapter3 listener;

    public SubbasinComboBox(Basin subbasin)
    {
        this.basinModel = subbasin.getElement().getModel();
        this.subbasin = subbasin;
        populate();
        // Made last, after the first fill; until this assignment the field is null, which the
        // check in refresh allows for.
        listener = new SubbasinListener(this, this.basinModel);
    }

    @Override
    public void refresh()
    {
        if (listener != null) listener.detach();
    }

    private ComboBox<String> populate()
    {
        List<String> items = subbasins().stream()
                .map(Basin::getName)
                .collect(Collectors.toList());
        items.add(0, noneItem);
        setItems(items);
        setValue(noneItem);
        return this;
    }

    final void refreshList()
    {
        String selected = value();
        populate().setValue(selected);
    }

    final void onSubbasinRenamed(String oldName, String newName)
    {
        String selected = value();
        // A selection equal to the old name follows the element to its new name; any other
        // selection is kept as it was.
        selected = Objects.equals(selected, oldName) ? newName : selected;
        populate().setValue(selected);
    }

    public List<Basin> subbasins()
    {
        // Either field being null yields an empty list, leaving only the none entry.
        if (basinModel != null && subbasin != null)
        {
            // The elements this one can send flow to: none upstream of it (itself included), no source.
            return basinModel.getElements().stream()
                    .filter(e -> !subbasin.matchesName(e.getName()) && e.getElementType() != ElementType.SOURCE)
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
}
