// Stand-in for hec.map.aishape.ui.GlyphDataRecordPolygonPropertiesDialog (outside library, not served): the style dialog for polygon layers.
package hec.map.aishape.ui;

import java.awt.Frame;

public class GlyphDataRecordPolygonPropertiesDialog extends AiGlyphDataRecordPropertiesDialog {

    public GlyphDataRecordPolygonPropertiesDialog(Frame owner, boolean modal) {
        super(owner, modal);
        addLineFields();
        addFillFields();
    }
}
