/*
 * Presents the Fort Worth Snyder records as table rows: column 0 is the subbasin name, column 1
 * the Snyder method, and columns 2 to 7 the six parameters, with titles chosen by the unit system
 * on each reload. Every row lookup goes through getSnyderModels, which keeps only the SnyderModel
 * items whose method is FT_WORTH. Row indexes therefore refer to that filtered list and shift when
 * a record's method changes. Reads, writes and modified checks each branch on the column index to
 * the record's matching accessor.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.basin2.ElementView;
import hms.model.basin.transform.SnyderMethod;
import hms.model.basin.transform.SnyderParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Maps Snyder-like model to table format.
 */
public class SnyderTableModel extends TableModelBase
{
   /**
    * SnyderTab also uses these titles to find its columns, so both see the same text.
    */
   static final String subbasinTitle = Messages.getString("Global_Snyder_Subbasin");
   static final String methodTitle = Messages.getString("Global_Snyder_Method");

   // CTOR
   SnyderTableModel(ComputationBuilder context)
   {
      super(context);
   }

@Override
   public void reload()
   {
      // 1 selects the English unit column titles
      if (basinManager.getUnitSystem() == 1)
      {
         // The order here fixes the column indexes that getValueAt, setValueAt and isCellModified
         // branch on.
         columnNames = new String[] { 
            subbasinTitle, 
            methodTitle,
            Messages.getString("Global_Snyder_Length_En"),
            Messages.getString("Global_Snyder_CentroidLength_En"),
            Messages.getString("Global_Snyder_WeightedSlope_En"), 
            Messages.getString("Global_Snyder_Urbanization"),
            Messages.getString("Global_Snyder_Sand"),
            Messages.getString("Global_Snyder_PeakingCoefficient") 
         };
      }
      else
      {
         columnNames = new String[] 
         { 
             subbasinTitle, 
             methodTitle,
             Messages.getString("Global_Snyder_Length_SI"),
             Messages.getString("Global_Snyder_CentroidLength_SI"),
             Messages.getString("Global_Snyder_WeightedSlope_SI"), 
             Messages.getString("Global_Snyder_Urbanization"),
             Messages.getString("Global_Snyder_Sand"),
             Messages.getString("Global_Snyder_PeakingCoefficient") 
         };
      }

      // Every column is typed as String, matching the text the records hold.
      columnClasses = new Class<?>[columnNames.length];
      Arrays.fill(columnClasses, String.class);

      // Titles and column classes are set before the superclass reload runs.
      super.reload();
   }

   @Override
   public List<String> getColumnNames()
   {
      // Returns the parameter labels that SnyderModel.setAttribute accepts, not the table titles,
      // and leaves out the subbasin and method columns. A new list is built on every call.
      return new ArrayList<>(
         Arrays.asList(
            SnyderParameter.STREAM_LENGTH.getLabel(false),
            SnyderParameter.CENTROID_LENGTH.getLabel(false),
            SnyderParameter.WEIGHTED_SLOPE.getLabel(false),
            SnyderParameter.PERCENT_URBAN.getLabel(false),
            SnyderParameter.PERCENT_SAND.getLabel(false),
            SnyderParameter.CP.getLabel(false)));
   }

   @Override
   public void setValueAt(Object aValue, int rowIndex, int columnIndex)
   {
      // Writes to column 0, or to any index above 7, change nothing.
      SnyderModel record = getSnyderModels().get(rowIndex);
      if (1 == columnIndex)
      {
         record.setSnyderMethod(String.valueOf(aValue));
      }
      else if (2 == columnIndex)
      {
         record.setLength(String.valueOf(aValue));
      }
      else if (3 == columnIndex)
      {
         record.setCentroidLength(String.valueOf(aValue));
      }
      else if (4 == columnIndex)
      {
         record.setSlope(String.valueOf(aValue));
      }
      else if (5 == columnIndex)
      {
         record.setUrbanization(String.valueOf(aValue));
      }
      else if (6 == columnIndex)
      {
         record.setSand(String.valueOf(aValue));
      }
      else if (7 == columnIndex)
      {
         record.setPeakingCoefficient(String.valueOf(aValue));
      }
   }

   @Override
   public int getRowCount()
   {
      // Counts only Fort Worth records, so records using another Snyder method never get a row.
      return getSnyderModels().size();
   }

   @Override
   public Object getValueAt(int rowIndex, int columnIndex)
   {
      SnyderModel record = getSnyderModels().get(rowIndex);

      if (0 == columnIndex)
      {
         return record.getName();
      }
      else if (1 == columnIndex)
      {
         return record.getSnyderMethod();
      }
      else if (2 == columnIndex)
      {
         return record.getLength();
      }
      else if (3 == columnIndex)
      {
         return record.getCentroidLength();
      }
      else if (4 == columnIndex)
      {
         return record.getSlope();
      }
      else if (5 == columnIndex)
      {
         return record.getUrbanization();
      }
      else if (6 == columnIndex)
      {
         return record.getSand();
      }
      else if (7 == columnIndex)
      {
         return record.getPeakingCoefficient();
      }

      // Indexes outside 0 to 7 return null.
      return null;
   }

   /**
    * Selects the records whose Snyder method is the one modified by Fort Worth.
    * @return A subset of the records having a Snyder's method modified by Fort Worth.
      */
private List<SnyderModel> getSnyderModels()
   {
      // Rebuilt on every call by scanning all items, so each cell read or write scans the whole
      // item list.
      List<SnyderModel> subbasins = new ArrayList<>();
      for (ElementView e : items)
      {
         if (e instanceof SnyderModel)
         {
            SnyderModel record = (SnyderModel) e;
            if (record.getModel().getMethod().equals(SnyderMethod.FT_WORTH))
            {
               subbasins.add(record);
            }
         }
      }
      return subbasins;
   }

   @Override
   public boolean isCellModified(int rowIndex, int columnIndex)
   {
      // Uses the same filtered list as getValueAt, so the row indexes match.
      SnyderModel record = getSnyderModels().get(rowIndex);

      if (0 == columnIndex)
      {
         return false;
      }
      else if (1 == columnIndex)
      {
         return record.isSnyderMethodModified();
      }
      else if (2 == columnIndex)
      {
         return record.isLengthModified();
      }
      else if (3 == columnIndex)
      {
         return record.isCentroidLengthModified();
      }
      else if (4 == columnIndex)
      {
         return record.isSlopeModified();
      }
      else if (5 == columnIndex)
      {
         return record.isUrbanizationModified();
      }
      else if (6 == columnIndex)
      {
         return record.isSandModified();
      }
      else if (7 == columnIndex)
      {
         return record.isPeakingCoefficientModified();
      }

      // Columns past 7 are reported as modified.
      return true;
   }

   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      // Only the subbasin name column is read-only.
      return 0 != columnIndex;
   }
}
