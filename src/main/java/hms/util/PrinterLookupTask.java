/*
 * Runs once on the printer thread to pick the default print service, falling back to the first
 * printer that accepts pageable documents with the default attributes.
 */
package hms.util;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;

class PrinterLookupTask implements Runnable {

    @Override
    public void run() {
        try {
            PrintManager.printService = PrintServiceLookup.lookupDefaultPrintService();
            PrintManager.attributes = PrintManager.defaultAttributes();
            PrintService[] printers = PrintServiceLookup.lookupPrintServices(
                    DocFlavor.SERVICE_FORMATTED.PAGEABLE,
                    new HashPrintRequestAttributeSet(PrintManager.attributes));
            if(PrintManager.printService == null && printers.length > 0) {
                PrintManager.printService = printers[0];
            }
        }
        catch(Throwable ex) {
            // Any Throwable disables printing; countDown in finally still releases every waiting
            // print call.
            PrintManager.enabled.set(false);
        }
        finally {
            PrintManager.initLatch.countDown();
        }
    }
}
