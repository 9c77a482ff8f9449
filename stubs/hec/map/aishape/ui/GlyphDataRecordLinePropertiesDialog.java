// Stand-in for hec.map.aishape.ui.GlyphDataRecordLinePropertiesDialog (outside library, not served): the style dialog for line layers.
package hec.map.aishape.ui;

import java.awt.Frame;

public class GlyphDataRecordLinePropertiesDialog extends AiGlyphDataRecordPropertiesDialog {

    public GlyphDataRecordLinePropertiesDialog(Frame owner, boolean modal) {
        super(owner, modal);
        addLineFields();
    }
}
