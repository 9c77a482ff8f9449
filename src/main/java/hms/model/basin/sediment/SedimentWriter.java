package hms.model.basin.sediment;

import hms.model.data.ProjectDataRegistry;
import hms.util.DateFormatter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

/**
 * A class for writing detailed sediment results.
 */
public class SedimentWriter {

   /**
    * Results are only written while fewer than this many days have passed
    * since the last detail write.
    */
   private static final long WRITER_INTERVAL = 11;

   /**
    * A print writer for writing to a file
    */
   private PrintWriter p = null;

   /**
    * The time of last result storage
    */
   private LocalDateTime lastWriteTime = null;

   /**
    * A constructor that opens an output file relative to the current project
    * directory
    *
    * @param baseName  The base name of the file
    */
   public SedimentWriter(String baseName) {
      // Opened only while a project is loaded. Otherwise, or if creating or opening throws, p
      // stays null and every write method does nothing.
      if (isEnabled()) {
         String name = baseName + "-Sediment";
         File file = new File(ProjectDataRegistry.getProject().projectDirectory(), name);
         try {
            if (!file.exists()) {
               file.createNewFile();
            }
            if (file.exists()) {
               // Opening a PrintWriter on an existing file truncates it, so each writer starts the
               // file empty.
               p = new PrintWriter(file);
            }
            else {
               p = null;
            }
         }
         catch (IOException e) {
            p = null;

         }
      }
      else {
         p = null;
      }
   }

   /**
    * Writes the heading information
    *
    */
   private void writeHeader() {
      PrintWriter p = getWriter();
      if (p != null) {
         StringBuilder header = new StringBuilder();
         header.append("Date");
         header.append(spaces(7));
         header.append("Time");
         header.append(spaces(7));

         header.append("SR");
         header.append(spaces(2));

         header.append("Grade");
         header.append(spaces(13));

         header.append("Suspended");
         header.append(spaces(9));
         header.append("Active");
         header.append(spaces(7));
         header.append("Inactive");
         header.append(spaces(2));
         header.append("Remaining D90");
         header.append(spaces(6));
         header.append("Mixed D90");
         header.append(spaces(9));
         header.append("Inflow");
         header.append(spaces(8));
         header.append("Outflow");
         header.append(spaces(5));
         header.append("Deposition");
         header.append(spaces(7));
         header.append("Capacity");

         // The blank line separates successive blocks. The header text is fixed while data widths
         // come from padding, so change both together when columns change.
         p.println();
         p.println(header);
      }
   }

   /**
    * Writes the detail sediment results
    *
    * @param time The time of the result
    * @param r    A <code>SedimentState</code> object containing the results
    */
   protected void writeDetail(LocalDateTime time, SedimentState r) {
      // Recorded before the window check, so this call's check compares the time with itself (0
      // days) and passes whenever a project is loaded. writeExtendedDetail and writeSummary never
      // set it: until this method has run once, lastWriteTime is null and their window check
      // throws NullPointerException.
      setLastWriteTime(time);
      if (isWithinWindow(time)) {
         // A header is written before every detail block, not only once per file.
         writeHeader();
         PrintWriter p = getWriter();
         if (p != null) {
            int nLayers = r.getCount();
            NumberFormat infoNF = NumberFormat.getInstance();
            // get the gradation scale for this volume
            GradeScale2 gradeScale = r.getLayer();
            int nClasses = gradeScale.getGrainCount();
            NumberFormat nf = NumberFormat.getInstance();
            // Used as the integer-digit width, not a fraction count. Eight integer places, the
            // point and 4 decimals make a 13-wide value, e.g. 12.5 prints as six spaces and
            // "12.5000". Values of 1E8 or more are written whole and widen the column. Under a
            // grouping locale, separators count toward the end index, so 7 or more integer digits
            // overflow the column.
            int maxFractionDigits = 8;
            nf.setMaximumIntegerDigits(Integer.MAX_VALUE);
            nf.setMinimumFractionDigits(4);
            nf.setMaximumFractionDigits(4);
            // FieldPosition(0) tracks the integer field. After each format call, its end index is
            // the length of the sign and integer part, and the right-alignment padding is taken
            // from that. The same instance is reused, so read it straight after each format call.
            FieldPosition fp = new FieldPosition(0);
            String dateString = DateFormatter.formatDateTimeWithSeconds(time);
            // One row per layer and grain class. With no layers, only the header is written.
            for (int i = 0; i < nLayers; i++) {
               ValueArray sedIn = r.getSedimentFlux(i);
               ValueArray sedOut = r.getErosionFlux(i);
               ValueArray sedDep = r.getDepositionFlux(i);
               double conc = r.getConcentration(i);
               for (int j = 0; j < nClasses; j++) {
                  p.print(dateString);
                  String layerNumber = infoNF.format((double) i, new StringBuffer(), fp).toString();
                  // Right-aligns the layer number in 3 columns, e.g. layer 7 gets 2 spaces. At
                  // 1000 and above no padding is added and the row shifts.
                  int sps = 3 - fp.getEndIndex();
                  layerNumber = spaces(sps) + layerNumber;
                  p.print("  " + layerNumber);

                  // Grade
                  StringBuilder grade = new StringBuilder(12);
                  GrainSize grain = gradeScale.getGrain(j);
                  grade.append(grain.getName());
                  // Pads the text of d() to 12 columns. A longer text is not cut and pushes the
                  // later columns right.
                  int sp = 12 - grade.length();
                  grade.append(spaces(sp));
                  p.print("  " + grade);

                  String s = nf.format(sedDep.getClassMass(j), new StringBuffer(), fp).toString();
                  // fill add front spaces
                  sps = maxFractionDigits - fp.getEndIndex();
                  s = spaces(sps) + s;
                  p.print("  " + s);

                  s = nf.format(sedIn.getClassMass(j), new StringBuffer(), fp).toString();
                  // fill add front spaces
                  sps = maxFractionDigits - fp.getEndIndex();
                  s = spaces(sps) + s;
                  p.print("  " + s);

                  s = nf.format(sedOut.getClassMass(j), new StringBuffer(), fp).toString();
                  // fill add front spaces
                  sps = maxFractionDigits - fp.getEndIndex();
                  s = spaces(sps) + s;
                  p.print("  " + s);

                  // Only a layer's first grain-class row carries the per-layer value: a blank
                  // 13-wide column, then the concentration. Later rows end after the three flux
                  // values.
                  if (j == 0) {
                     p.print("  " + spaces(maxFractionDigits + 5));
                     s = nf.format(conc, new StringBuffer(), fp).toString();
                     // fill add front spaces
                     sps = maxFractionDigits - fp.getEndIndex();
                     s = spaces(sps) + s;
                     p.print("  " + s);
                  }
                  p.println();
               }
            }
         }
      }
   }

   /**
    * Writes the detailed input of the sediment
    *
    * @param time The time of the result
    * @param r    A <code>SedimentState</code> object containing the results
    */
   protected void writeExtendedDetail(LocalDateTime time, SedimentState r) {
      // Needs writeDetail to have run first, because this method does not set lastWriteTime.
      if (isWithinWindow(time)) {
         writeHeader();
         PrintWriter p = getWriter();
         if (p != null) {
            int nLayers = r.getCount();
            NumberFormat infoNF = NumberFormat.getInstance();
            // get the gradation scale for this volume
            GradeScale2 gradeScale = r.getLayer();
            int nClasses = gradeScale.getGrainCount();
            NumberFormat nf = NumberFormat.getInstance();
            int maxFractionDigits = 8;
            nf.setMaximumIntegerDigits(Integer.MAX_VALUE);
            nf.setMinimumFractionDigits(4);
            nf.setMaximumFractionDigits(4);
            FieldPosition fp = new FieldPosition(0);
            String dateString = DateFormatter.formatDateTimeWithSeconds(time);
            for (int i = 0; i < nLayers; i++) {
               ValueArray sedIn = r.getSedimentFlux(i);
               ValueArray sedOut = r.getErosionFlux(i);
               ValueArray sedDep = r.getDepositionFlux(i);
               ValueArray flowIn = r.getSurfaceFlux(i);
               ValueArray runoffIn = r.getBedFlux(i);
               ValueArray suspended = r.getSuspendedFlux(i);
               ValueArray netFlux = r.getTransportFlux(i);
               double conc = r.getConcentration(i);
               double vel = r.getVelocity(i);

               for (int j = 0; j < nClasses; j++) {
                  p.print(dateString);
                  String layerNumber = infoNF.format((double) i, new StringBuffer(), fp).toString();
                  int sps = 3 - fp.getEndIndex();
                  layerNumber = spaces(sps) + layerNumber;
                  p.print("  " + layerNumber);

                  // Grade
                  StringBuilder grade = new StringBuilder(12);
                  GrainSize grain = gradeScale.getGrain(j);
                  grade.append(grain.getName());
                  int sp = 12 - grade.length();
                  grade.append(spaces(sp));
                  p.print("  " + grade);

                  String s = nf.format(sedDep.getClassMass(j), new StringBuffer(), fp).toString();
                  // fill add front spaces
                  sps = maxFractionDigits - fp.getEndIndex();
                  s = spaces(sps) + s;
                  p.print("  " + s);

                  s = nf.format(sedIn.getClassMass(j), new StringBuffer(), fp).toString();
                  // fill add front spaces
                  sps = maxFractionDigits - fp.getEndIndex();
                  s = spaces(sps) + s;
                  p.print("  " + s);

                  s = nf.format(sedOut.getClassMass(j), new StringBuffer(), fp).toString();
                  // fill add front spaces
                  sps = maxFractionDigits - fp.getEndIndex();
                  s = spaces(sps) + s;
                  p.print("  " + s);

                  // Velocity and concentration appear only on a layer's first class row. Other
                  // rows get 13 blanks so the flux columns after them stay aligned.
                  if (j == 0) {
                     s = nf.format(vel, new StringBuffer(), fp).toString();
                     // fill add front spaces
                     sps = maxFractionDigits - fp.getEndIndex();
                     s = spaces(sps) + s;
                     p.print("  " + s);
                  }
                  else {
                     p.print("  " + spaces(maxFractionDigits + 5));
                  }

                  if (j == 0) {
                     s = nf.format(conc, new StringBuffer(), fp).toString();
                     // fill add front spaces
                     sps = maxFractionDigits - fp.getEndIndex();
                     s = spaces(sps) + s;
                     p.print("  " + s);
                  }
                  else {
                     p.print("  " + spaces(maxFractionDigits + 5));
                  }

                  s = nf.format(flowIn.getClassMass(j), new StringBuffer(), fp).toString();
                  // fill add front spaces
                  sps = maxFractionDigits - fp.getEndIndex();
                  s = spaces(sps) + s;
                  p.print("  " + s);

                  s = nf.format(runoffIn.getClassMass(j), new StringBuffer(), fp).toString();
                  // fill add front spaces
                  sps = maxFractionDigits - fp.getEndIndex();
                  s = spaces(sps) + s;
                  p.print("  " + s);

                  s = nf.format(netFlux.getClassMass(j), new StringBuffer(), fp).toString();
                  // fill add front spaces
                  sps = maxFractionDigits - fp.getEndIndex();
                  s = spaces(sps) + s;
                  p.print("  " + s);

                  // This column alone uses formatNumber, which switches to scientific notation at
                  // 1E7.
                  s = formatNumber(suspended.getClassMass(j), nf, maxFractionDigits);
                  p.print("  " + s);

                  p.println();
               }
            }
         }
      }
   }

   /**
    * Writes the summary of erosion
    *
    * @param time The time of the result
    * @param r    A <code>SedimentState</code> object containing the results
    */
   protected void writeSummary(LocalDateTime time, SedimentState r) {
      // No header is written here. The window uses the time set by the last writeDetail call.
      if (isWithinWindow(time)) {
         PrintWriter p = getWriter();
         if (p != null) {
            p.println();

            // get the gradation scale for this volume
            GradeScale2 gradeScale = r.getLayer();
            int nClasses = gradeScale.getGrainCount();
            NumberFormat nf = NumberFormat.getInstance();
            int maxFractionDigits = 8;
            nf.setMaximumIntegerDigits(Integer.MAX_VALUE);
            nf.setMinimumFractionDigits(4);
            nf.setMaximumFractionDigits(4);
            FieldPosition fp = new FieldPosition(0);
            String s;
            int sps;
            String dateString = DateFormatter.formatDateTimeWithSeconds(time);
            ValueArray eroded = r.getOutflow();
            ValueArray store = r.getStorage();
            ValueArray net = r.getNetStorage();
            ValueArray f = r.getBalance();
            ValueArray i2DFlow = r.getInflow();
            ValueArray totalI = r.getTotal();
            for (int j = 0; j < nClasses; j++) {
               p.print(dateString);
               // Three blanks take the place of the layer number, so the grade and value columns
               // line up with the detail rows.
               p.print("  " + spaces(3));

               // Grade
               StringBuilder grade = new StringBuilder(12);
               GrainSize grain = gradeScale.getGrain(j);
               grade.append(grain.getName());
               int sp = 12 - grade.length();
               grade.append(spaces(sp));
               p.print("  " + grade);

               s = nf.format(net.getClassMass(j), new StringBuffer(), fp).toString();
               // fill add front spaces
               sps = maxFractionDigits - fp.getEndIndex();
               s = spaces(sps) + s;
               p.print("  " + s);

               s = nf.format(eroded.getClassMass(j), new StringBuffer(), fp).toString();
               // fill add front spaces
               sps = maxFractionDigits - fp.getEndIndex();
               s = spaces(sps) + s;
               p.print("  " + s);

               s = nf.format(store.getClassMass(j), new StringBuffer(), fp).toString();
               // fill add front spaces
               sps = maxFractionDigits - fp.getEndIndex();
               s = spaces(sps) + s;
               p.print("  " + s);

               // Inflow
               s = nf.format(i2DFlow.getClassMass(j), new StringBuffer(), fp).toString();
               // fill add front spaces
               sps = maxFractionDigits - fp.getEndIndex();
               // The thirty extra spaces skip two 15-wide columns (2 gap + 13 value), placing
               // inflow two columns further right.
               s = spaces(30) + spaces(sps) + s;
               p.print("  " + s);

               // TotalIn
               s = nf.format(totalI.getClassMass(j), new StringBuffer(), fp).toString();
               // fill add front spaces
               sps = maxFractionDigits - fp.getEndIndex();
               s = spaces(sps) + s;
               p.print("  " + s);

               // balance
               s = nf.format(f.getClassMass(j), new StringBuffer(), fp).toString();
               // fill add front spaces
               sps = maxFractionDigits - fp.getEndIndex();
               s = spaces(sps) + s;
               p.print("  " + s);

               p.println();
            }
            // The writer was opened without auto-flush, so detail rows may stay buffered until
            // this flush or close().
            p.flush();
         }
      }
   }

   /**
    * Format a double number, switching to scientific notation for large values
    *
    * @param d    The value to format
    * @param nf   The format used for values below 1E7
    * @param size The field width used for padding
    * @return     The padded, formatted value
    */
   private String formatNumber(double d, NumberFormat nf, int size) {
      String formattedNum;
      // Negative values always take the fixed branch. At 1E7 and above, one mantissa digit and
      // four decimals are used, e.g. 12345678 prints as 1.2346E7.
      if (d < 10000000) {
         FieldPosition fp = new FieldPosition(0);
         String s = nf.format(d, new StringBuffer(), fp).toString();
         // fill add front spaces
         int sps = size - fp.getEndIndex();
         formattedNum = spaces(sps) + s;
      }
      else {
         FieldPosition fp = new FieldPosition(0);
         DecimalFormat ef = new DecimalFormat("0.0000E0");
         String s = ef.format(d);
         // fill add front spaces
         int sps = size - fp.getEndIndex() - 1;
         formattedNum = spaces(sps) + s;
      }
      return formattedNum;
   }

   /**
    * Provides a group of spaces
    *
    * @param n     The number of spaces
    * @return      A <code>String</code> containing the number of spaces
    */
   private static String spaces(int n) {
      String s = "";
      // Zero or negative counts give an empty string rather than passing a negative count to
      // repeat, which would throw. Over-wide fields therefore shift later columns instead of
      // failing.
      if (n > 0) {
         return " ".repeat(n);
      }
      else {
         return s;
      }
   }

   /**
    * Close the file
    */
   protected void close() {
      // Does nothing when no file was opened. Closing flushes any buffered rows.
      PrintWriter p = getWriter();
      if (p != null) {
         p.close();
      }
   }

   private LocalDateTime getLastWriteTime() {
      return lastWriteTime;
   }

   private void setLastWriteTime(LocalDateTime lastWriteTime) {
      this.lastWriteTime = lastWriteTime;
   }

   private boolean isEnabled() {
      return ProjectDataRegistry.isLoaded();
   }

   private boolean isWithinWindow(LocalDateTime time) {
      // ChronoUnit.DAYS.between counts whole days and truncates, so 10 days 23 hours after the
      // last detail write still writes. A time before the last write gives a negative count and
      // also writes. Always false while no project is loaded, even if a file is open.
      return ProjectDataRegistry.isLoaded() && (ChronoUnit.DAYS.between(getLastWriteTime(), time) < WRITER_INTERVAL);
   }

   private PrintWriter getWriter() {
      return p;
   }
}
