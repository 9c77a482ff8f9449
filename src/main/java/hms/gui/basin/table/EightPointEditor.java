/*
 * Mirrors an eight-point section's label into the owning ReachEditor's cross-section property, so
 * the editor follows renames of the section.
 */
package hms.gui.basin.table;

import hms.model.basin.routing.EightPointCrossSection;
import hms.model.basin.routing.LabeledSection;

class EightPointEditor extends LabeledSection {
    final ReachEditor owner;

    EightPointEditor(ReachEditor owner, EightPointCrossSection eightPoint) {
        super(eightPoint);
        this.owner = owner;
    }

    @Override
    public void setLabel(String label) {
        // Empty becomes the placeholder, matching how createBaseflowView and isCrossSectionChanged
        // treat an empty section name.
        if (label.isEmpty())
            label = ReachEditor.defaultName;
        owner.setCrossSection(label);
    }
}
