// Stand-in for hec.map.aishape.ui.GlyphDataRecordPointPropertiesDialog (outside library, not served): the style dialog for point layers.
package hec.map.aishape.ui;

import java.awt.Frame;

public class GlyphDataRecordPointPropertiesDialog extends AiGlyphDataRecordPropertiesDialog {

    public GlyphDataRecordPointPropertiesDialog(Frame owner, boolean modal) {
        super(owner, modal);
        addPointFields();
    }
}
