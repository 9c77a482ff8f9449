/*
 * Prints Printable documents through a print service found once on a background thread. start
 * launches PrinterLookupTask, which fills the shared printService and attributes and then releases
 * initLatch; print waits on that latch before reading them. A failed lookup or an interrupted wait
 * clears enabled, after which print does nothing. After each successful job the chosen copies,
 * media, orientation and printable area are kept for the next print.
 */
package hms.util;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;

import java.awt.print.Printable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

public class PrintManager {
    /**
     * Written on the lookup thread and read here only after initLatch is released.
     */
    static PrintService printService;
    static PrintRequestAttributeSet attributes;
    static CountDownLatch initLatch;
    private static AtomicBoolean started = new AtomicBoolean(false);
    static AtomicBoolean enabled = new AtomicBoolean(true);
    static {
        // Counted down once by the lookup task, so the first print calls wait for the lookup and
        // later calls pass straight through.
        initLatch = new CountDownLatch(1);
    }

    /**
     * Synchronized with the started check so concurrent callers launch at most one lookup thread.
     */
    public static synchronized void start() {
        if(started.get()) {
            return;
        }
        PrinterLookupTask task = new PrinterLookupTask();
        Thread thread = new Thread(task);
        thread.setName("HMS-UTILITY-PRINTERS");
        thread.setPriority(3);
        thread.start();
        started.set(true);
    }

    public static void disable() {
        enabled.set(false);
    }

    public static boolean isEnabled() {
        return enabled.get();
    }

    static HashPrintRequestAttributeSet defaultAttributes() {
        HashPrintRequestAttributeSet defaultAttributes = new HashPrintRequestAttributeSet();
        defaultAttributes.add(new Copies(1));
        defaultAttributes.add(MediaSizeName.NA_LETTER);
        defaultAttributes.add(OrientationRequested.PORTRAIT);
        return defaultAttributes;
    }

    private static void rememberAttributes(HashPrintRequestAttributeSet attrs) {
        // Only these four attribute categories carry over; anything else set in the dialog is
        // dropped.
        attributes.clear();
        if(attrs.containsKey(Copies.class)) {
            attributes.add(attrs.get(Copies.class));
        }
        if(attrs.containsKey(Media.class)) {
            attributes.add(attrs.get(Media.class));
        }
        if(attrs.containsKey(OrientationRequested.class)) {
            attributes.add(attrs.get(OrientationRequested.class));
        }
        if(attrs.containsKey(MediaPrintableArea.class)) {
            attributes.add(attrs.get(MediaPrintableArea.class));
        }
    }

    public static void print(Printable document, boolean dialog) {
        if(!enabled.get()) {
            return;
        }

        try {
            if (!started.get()) {
                start();
            }
            initLatch.await();
        }
        catch(InterruptedException ex) {
            enabled.set(false);
        }
        finally {
            // Returning from finally covers both an interrupted wait and a lookup that disabled
            // printing.
            if(!enabled.get()) {
                return;
            }
        }

        DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;

        // Works on a copy so the dialog and job can change settings without touching the
        // remembered attributes until printing succeeds.
        HashPrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet(attributes);
        if(dialog) {
            // The dialog lists only printers that accept the default letter, portrait, single-copy
            // settings; with none found, error 14550 is shown as a popup.
            PrintService[] printers = PrintServiceLookup.lookupPrintServices(flavor, defaultAttributes());

            if (printers == null || printers.length == 0) {
                ErrorProcessor.notifyError(14550, null, ErrorLevel.ERROR, ErrorDestination.POPUP);
                return;
            }

            PrintService chosen = ServiceUI.
                    printDialog(null, 100, 100,
                            printers, printService, flavor, attrs);
            // A cancelled dialog returns null and nothing prints; a confirmed choice becomes the
            // printer for later calls made without a dialog.
            if(chosen == null) {
                return;
            }
            printService = chosen;
        }
        if(printService != null) {
            SimpleDoc doc = new SimpleDoc(document, flavor, null);
            DocPrintJob printJob = printService.createPrintJob();

            try {
                printJob.print(doc, attrs);
                rememberAttributes(attrs);
            }
            catch(PrintException pe) {
                // print failures are ignored
            }

        }
    }
}
