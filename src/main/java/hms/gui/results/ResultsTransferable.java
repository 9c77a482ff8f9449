package hms.gui.results;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.List;

/**
 * Carries the result selections being dragged from the explorer, as a list of DataDisplayInfo
 * under the DataDisplayInfo data flavor. Graphs and tables take the list on drop.
 */
public class ResultsTransferable implements Transferable {

    private final List<DataDisplayInfo> infos;

    public ResultsTransferable(List<DataDisplayInfo> infos) {
        this.infos = infos;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { DataDisplayInfo.getDataFlavor() };
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataDisplayInfo.getDataFlavor().equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return infos;
    }
}
