package hms.gui.basin;

import hms.model.basin.SourceBasin;

/**
 * Shows the source element's new name in a source editor panel; release detaches it.
 */
class UiHandler extends SfcBasinListener {

    UiHandler(SfcEditorPanel owner, SfcEditorPanel target, SourceBasin basinModel) {
        super(owner, target, basinModel);
    }

    void release() {
        dispose();
    }
}
