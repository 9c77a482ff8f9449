/*
 * Rebuilds the variable tail of an element options panel on the Swing event thread. Everything
 * past the first 12 components is removed, then label, box and button triples are added back
 * according to the basin's sediment and flow-ratio settings and the element type, followed by the
 * rows that are always present. The panel is then revalidated and repainted. All work is skipped
 * if the panel is disposed.
 */
package hms.gui.basin;

import hms.model.project.ElementType;

class LayoutRefresher implements Runnable {
    final ElementOptionsPanel panel;
    
    LayoutRefresher(ElementOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        if (panel.disposed) return;
        int pcount = panel.getComponentCount();

        // Initial set of components is 12.
        if (pcount > 12) {
            // Leave behind the initial set of components.
            for (int i = pcount; i > 12; i--) {
                // Removing index 12 repeatedly shifts the next component into that slot; for
                // example, 18 components lead to six removals, leaving 12.
                panel.remove(12);
            }
        }
        
        // Display segment components only when enabled.
        if (panel.basin.isSedimentRoutingEnabled()) {
            panel.add(panel.sedimentLabel);
            panel.add(panel.sedimentBox);
            panel.add(panel.sedimentButton);
        }
        
        // An element has only one type, so at most one of the reservoir and subbasin triples is
        // added.
        if (panel.element.getElementType().equals(ElementType.RESERVOIR)) {
            panel.add(panel.observedPoolLabel);
            panel.add(panel.observedPoolBox);
            panel.add(panel.observedPoolButton);
        }

        if (panel.element.getElementType().equals(ElementType.SUBBASIN)) {
            panel.add(panel.sweLabel);
            panel.add(panel.sweBox);
            panel.add(panel.sweButton);
        }
        
        // Common panel fields for all elements.
        panel.add(panel.edfLabel);
        panel.add(panel.edfBox);
        panel.add(panel.edfButton);

        // Add soil moisture panels if subbasin or source
        if ((panel.element.getElementType().equals(ElementType.SUBBASIN) 
                || panel.element.getElementType().equals(ElementType.SOURCE)) 
                && panel.basin.isFlowRatioEnabled()) {
            panel.add(panel.ratioLabel);
            panel.add(panel.ratioField);
            panel.add(panel.ratioButton);
        }
        
        // Extra panel fields.
        panel.add(panel.referenceQLabel);
        panel.add(panel.referenceQField);
        panel.add(panel.referenceQButton);
        panel.add(panel.referenceLLabel);
        panel.add(panel.referenceLField);
        panel.add(panel.referenceLButton);

        // Needed after children are removed and added, so the layout is recomputed and the new
        // rows are painted.
        panel.invalidate();
        panel.validate();
        panel.repaint();
    }
}
