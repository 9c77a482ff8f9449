// Stand-in for hec.gfx2d.G2dDialog (outside library, not served): a window holding a plot, with File, Edit and View menus (print, save picture, copy, properties, legend).
package hec.gfx2d;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class G2dDialog extends JDialog implements ActionListener {
    private static final Logger LOGGER = Logger.getLogger(G2dDialog.class.getName());
    protected G2dPanel _gfxPanel;
    private final JMenu fileMenu = new JMenu("File");
    private final JMenu editMenu = new JMenu("Edit");
    private final JMenu viewMenu = new JMenu("View");

    public G2dDialog() {
        super((Frame) null, false);
        addItems(fileMenu, "Print...", null, "Page Setup...", "Print Preview...", "Save As Image...", "Export Data...", null,
                "Close", "Open Template...", "Save Template...", "Default Template...", null);
        addItems(editMenu, "Copy to Clipboard", "Plot Properties...", null, "Viewport Properties...", "Axis Properties...");
        addItems(viewMenu, "Use Line Styles", "Legend Placement");
        JCheckBoxMenuItem legend = new JCheckBoxMenuItem("Show Legend", true);
        legend.setActionCommand("Show Legend");
        legend.addActionListener(this);
        viewMenu.add(legend);
        JMenuBar bar = new JMenuBar();
        bar.add(fileMenu);
        bar.add(editMenu);
        bar.add(viewMenu);
        setJMenuBar(bar);
    }

    private void addItems(JMenu menu, String... names) {
        for (String n : names) {
            if (n == null) {
                menu.addSeparator();
            } else {
                JMenuItem item = new JMenuItem(n);
                item.setActionCommand(n);
                item.addActionListener(this);
                menu.add(item);
            }
        }
    }

    public JMenu getFileMenu() {
        return fileMenu;
    }

    public JMenu getEditMenu() {
        return editMenu;
    }

    public JMenu getViewMenu() {
        return viewMenu;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (_gfxPanel == null && !"Close".equals(e.getActionCommand())) {
            return;
        }
        switch (e.getActionCommand()) {
            case "Print..." -> {
                PrinterJob job = PrinterJob.getPrinterJob();
                job.setPrintable(_gfxPanel);
                if (job.printDialog()) {
                    try {
                        job.print();
                    } catch (PrinterException ex) {
                        LOGGER.log(Level.WARNING, ex, ex::getMessage);
                    }
                }
            }
            case "Save As Image..." -> {
                JFileChooser chooser = new JFileChooser();
                if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                    File f = chooser.getSelectedFile();
                    if (!f.getName().toLowerCase().endsWith(".png")) {
                        f = new File(f.getPath() + ".png");
                    }
                    try {
                        ImageIO.write(picture(), "png", f);
                    } catch (IOException ex) {
                        LOGGER.log(Level.WARNING, ex, ex::getMessage);
                    }
                }
            }
            case "Copy to Clipboard" -> {
                BufferedImage img = picture();
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
                    @Override
                    public DataFlavor[] getTransferDataFlavors() {
                        return new DataFlavor[] {DataFlavor.imageFlavor};
                    }

                    @Override
                    public boolean isDataFlavorSupported(DataFlavor flavor) {
                        return DataFlavor.imageFlavor.equals(flavor);
                    }

                    @Override
                    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                        if (!isDataFlavorSupported(flavor)) {
                            throw new UnsupportedFlavorException(flavor);
                        }
                        return img;
                    }
                }, null);
            }
            case "Plot Properties..." -> {
                PlotPropertiesDialog d = new PlotPropertiesDialog(null, true);
                d.setG2dPanel(_gfxPanel);
                d.pack();
                d.setLocationRelativeTo(this);
                d.setVisible(true);
            }
            case "Legend Placement" -> _gfxPanel.moveLegendToPosition((_gfxPanel.getLegendPanel().getLegendPosition() + 1) % 4);
            case "Show Legend" -> _gfxPanel.setLegendVisible(((JCheckBoxMenuItem) e.getSource()).isSelected());
            // as the close box does, so a window that cleans up on closing (the result graphs) does so
            case "Close" -> dispatchEvent(new java.awt.event.WindowEvent(this, java.awt.event.WindowEvent.WINDOW_CLOSING));
            default -> LOGGER.log(Level.INFO, "{0} is not available in this plot window", e.getActionCommand());
        }
    }

    private BufferedImage picture() {
        BufferedImage img = new BufferedImage(Math.max(1, _gfxPanel.getWidth()), Math.max(1, _gfxPanel.getHeight()),
                BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        _gfxPanel.printAll(g);
        g.dispose();
        return img;
    }
}
