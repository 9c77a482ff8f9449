package hms.gui.basin;

import hms.model.project.ElementType;

class LayoutRefresher implements Runnable {
    final ElementLayoutPanel panel;
    
    LayoutRefresher(ElementLayoutPanel panel) {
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
                // Removing index 12 again and again shifts later components down; e.g. 20
                // components take 8 removals.
                panel.remove(12);
            }
        }
        
        // Display segment components only when enabled.
        if (panel.config.showSegmentFields()) {
            panel.add(panel.fieldOne);
            panel.add(panel.fieldTwo);
            panel.add(panel.fieldThree);
        }
        
        // Reservoir and subbasin fields are mutually exclusive because an element has one type.
        if (panel.element.getElementType().equals(ElementType.RESERVOIR)) {
            panel.add(panel.reservoirFieldA);
            panel.add(panel.reservoirFieldB);
            panel.add(panel.reservoirFieldC);
        }

        if (panel.element.getElementType().equals(ElementType.SUBBASIN)) {
            panel.add(panel.subbasinFieldA);
            panel.add(panel.subbasinFieldB);
            panel.add(panel.subbasinFieldC);
        }
        
        // Common panel fields for all elements.
        panel.add(panel.commonFieldA);
        panel.add(panel.commonFieldB);
        panel.add(panel.commonFieldC);

        // Add soil moisture panels if subbasin or source
        if ((panel.element.getElementType().equals(ElementType.SUBBASIN) 
                || panel.element.getElementType().equals(ElementType.SOURCE)) 
                && panel.config.showSoilMoistureFields()) {
            panel.add(panel.sourceFieldA);
            panel.add(panel.sourceFieldB);
            panel.add(panel.sourceFieldC);
        }
        
        // Extra panel fields.
        panel.add(panel.extraFieldA);
        panel.add(panel.extraFieldB);
        panel.add(panel.extraFieldC);
        panel.add(panel.extraFieldD);
        panel.add(panel.extraFieldE);
        panel.add(panel.extraFieldF);

        // The component list changed, so layout is redone before repainting.
        panel.invalidate();
        panel.validate();
        panel.repaint();
    }
}
