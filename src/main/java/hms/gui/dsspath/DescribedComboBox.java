/*
 * Adds a description to each combo box entry, kept in a vector parallel to the model so that index
 * n describes item n. Descriptions come either from a DescriptionProvider, pulled again by
 * refreshDescriptions whenever the model is replaced or its items change, or directly through
 * setDescriptions and replaceDescription. Each change is passed on to the renderer when it is a
 * DescriptionCellRenderer, which tooltips the rows of the open list, while the closed box shows
 * the selected item's description as its own tooltip.
 */
package hms.gui.dsspath;

import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.ListDataEvent;

public class DescribedComboBox<E>
        extends JComboBox<E>
{
    /**
     * Parallel to the model's items; created on first use and afterwards cleared and refilled
     * rather than replaced.
     */
    private Vector<String> descriptions;
    /**
     * Null until setDescriptionSource is called.
     */
    private DescriptionProvider descriptionSource;

    public DescribedComboBox()
    {
        super();
        // A non-null tooltip registers the box with the tooltip manager, so getToolTipText is
        // asked for text at all.
        this.setToolTipText("");
        this.refreshDescriptions();
    }

    private void refreshDescriptions()
    {
        final int itemCount = this.getModel().getSize();

        // Start with a fresh copy
        if (descriptions == null) {
            descriptions = new Vector<>(itemCount);
        } else {
            descriptions.clear();
        }

        // With no source set, descriptionSource is null and this call throws NullPointerException,
        // which sends control to the fallback below.
        try {
            this.setDescriptions(descriptionSource.getDescriptions());
            if (this.getRenderer() instanceof DescriptionCellRenderer) {
                final DescriptionCellRenderer renderer = (DescriptionCellRenderer) this.getRenderer();
                renderer.setDescriptions(descriptionSource.getDescriptions());
            }
        } catch (final NullPointerException ignored) {
            // Fallback: one empty description per item, for example three blanks for three items,
            // and an empty list for the renderer so it leaves its tooltip alone.
            for (int n = 0; n < itemCount; n++) {
                descriptions.add("");
            }
            if (this.renderer instanceof DescriptionCellRenderer) {
                ((DescriptionCellRenderer)this.renderer).setDescriptions(new Vector<>());
            }
        }
    }

    public void setDescriptionSource(final DescriptionProvider descriptionSource)
    {
        this.descriptionSource = descriptionSource;
        this.refreshDescriptions();
    }

    @Override
    public void setModel(final ComboBoxModel<E> aModel)
    {
        super.setModel(aModel);
        this.refreshDescriptions();
    }

    public void setDescriptions(final Vector<String> aVector)
    {
        final int itemCount = this.getModel().getSize();

        // Counts must match unless the model is empty: three items with two descriptions throws,
        // while an empty model accepts any number.
        if ((itemCount > 0) && (itemCount != aVector.size())) {
            throw new IllegalArgumentException("Number of descriptions not equal to number of entries");
        }

        // Start with a fresh copy
        if (descriptions == null) {
            descriptions = new Vector<>(itemCount);
        } else {
            descriptions.clear();
        }

        descriptions.addAll(aVector);

        if (this.getRenderer() instanceof DescriptionCellRenderer) {
            final DescriptionCellRenderer renderer = (DescriptionCellRenderer) this.getRenderer();
            renderer.setDescriptions(descriptions);
        }
    }

    /**
     * Replaces the description of the first item equal to anOption, keeping every other index
     * where it was.
     */
    public void replaceDescription(final String anOption,
                                   final String aDescription)
    {
        int index = -1;
        final ComboBoxModel<E> model = this.getModel();

        // Get the index
        for (int n = 0; n < model.getSize(); n++) {
            if (model.getElementAt(n).equals(anOption)) {
                index = n;
                break;
            }
        }

        descriptions.remove(index);
        descriptions.add(index, aDescription);
        if (this.getRenderer() instanceof DescriptionCellRenderer) {
            final DescriptionCellRenderer renderer = (DescriptionCellRenderer) this.getRenderer();
            renderer.setDescriptions(descriptions);
        }
    }

    /**
     * A change reporting both indices as -1, as a selection change in DefaultComboBoxModel does,
     * is skipped because the items and their descriptions are unchanged.
     */
    public void contentsChanged(final ListDataEvent e)
    {
        super.contentsChanged(e);
        if ((e.getIndex0() != -1) || (e.getIndex1() != -1)) {
            this.refreshDescriptions();
        }
    }

    public void intervalAdded(final ListDataEvent e)
    {
        super.intervalAdded(e);
        this.refreshDescriptions();
    }

    public void intervalRemoved(final ListDataEvent e)
    {
        super.intervalRemoved(e);
        this.refreshDescriptions();
    }

    /**
     * Tooltip of the closed box: the selected item's description, or null when there are no
     * descriptions, the popup is open, the selected item is not found, or its description is
     * empty.
     */
    public String getToolTipText()
    {
        if ((descriptions == null) || (descriptions.size() < 1)) {
            return null;
        } else {
            if (this.isPopupVisible()) {
                return null;
            }

            String text = null;
            final ComboBoxModel<E> model = this.getModel();
            final String option = (String) model.getSelectedItem();
            int index = -1;
            for (int n = 0; n < model.getSize(); n++) {
                if (model.getElementAt(n).equals(option)) {
                    index = n;
                    break;
                }
            }

            final String tipText = (index < 0) ? "" : descriptions.get(index);
            if (tipText.equals("")) {
                text = null;
            } else {
                text = tipText;
            }

            return text;
        }
    }

    /**
     * Same lookup for mouse-driven tooltips, except that the selected item is compared as an
     * Object rather than cast to String.
     */
    public String getToolTipText(final MouseEvent e)
    {
        if ((descriptions == null) || (descriptions.size() < 1)) {
            return null;
        } else {
            if (this.isPopupVisible()) {
                return null;
            }

            String text = null;
            final ComboBoxModel<E> model = this.getModel();
            final Object option = model.getSelectedItem();
            int index = -1;
            for (int n = 0; n < model.getSize(); n++) {
                if (model.getElementAt(n).equals(option)) {
                    index = n;
                    break;
                }
            }

            final String tipText = (index < 0) ? "" : descriptions.get(index);
            if (tipText.equals("")) {
                text = null;
            } else {
                text = tipText;
            }

            return text;
        }
    }
}
