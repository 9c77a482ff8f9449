/*
 * Editable row view of a MonthlyBaseflow record, holding twelve monthly rates as strings plus the
 * basin name. The constructor copies rates 0 to 11 from the record and attaches two observers:
 * MonthlyValueSetter pushes record rate changes into the month setters, and MonthlyNameSync
 * follows basin renames. Each setter fires a property change named after its month. Each
 * isXModified compares the working text against the record's current value. dispose writes every
 * month back to the record, and refresh detaches both observers.
 */
package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.recession.MonthlyBaseflow;
import hms.model.basin.recession.MonthlyBaseflowObserver;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class MonthlyConstant implements Disposable2, ElementView, AttributeSetter {

   /**
    * The record that edits are compared against and written back to in dispose.
    */
   private final MonthlyBaseflow basinRecord;

   /**
    * Working copies of the monthly rates, starting as the toString of the record's values for
    * indexes 0 to 11.
    */
   private String january;
   private String february;
   private String march;
   private String april;
   private String may;
   private String june;
   private String july;
   private String august;
   private String september;
   private String october;
   private String november;
   private String december;
   /**
    * Package-private so MonthlyNameSync can update it directly.
    */
   String name;

   /**
    * Package-private so MonthlyNameSync can fire the "name" change through it.
    */
   final PropertyChangeSupport changeSupport;
   private MonthlyBaseflowObserver monthSetter;
   private final BasinEditorBase nameSync;

   public MonthlyConstant(MonthlyBaseflow basinRecord) {
      this.basinRecord = basinRecord;
      this.name = basinRecord.getBasin().getName();
      // changeSupport and the month fields are set before the observers are attached, because
      // observer callbacks call the setters that fire through changeSupport.
      changeSupport = new PropertyChangeSupport(this);
      this.january = basinRecord.getMonthlyRate(0).toString();
      this.february = basinRecord.getMonthlyRate(1).toString();
      this.march = basinRecord.getMonthlyRate(2).toString();
      this.april = basinRecord.getMonthlyRate(3).toString();
      this.may = basinRecord.getMonthlyRate(4).toString();
      this.june = basinRecord.getMonthlyRate(5).toString();
      this.july = basinRecord.getMonthlyRate(6).toString();
      this.august = basinRecord.getMonthlyRate(7).toString();
      this.september = basinRecord.getMonthlyRate(8).toString();
      this.october = basinRecord.getMonthlyRate(9).toString();
      this.november = basinRecord.getMonthlyRate(10).toString();
      this.december = basinRecord.getMonthlyRate(11).toString();

      monthSetter = new MonthlyValueSetter(this, basinRecord);
      nameSync = new MonthlyNameSync(this, basinRecord.getBasin());
   }

   @Override
   public String getName(){
      return name;
   }

   @Override
   public BasinInfo getId(){
      // The id is looked up from the current name on every call, so it follows a rename applied by
      // MonthlyNameSync.
      return BasinLookup.of(name);
   }

   public String getJanuary() {
      return january;
   }

   public void setJanuary(String january) {
      String oldJanuary = this.january;
      this.january = january;
      // PropertyChangeSupport sends no event when the old and new values are equal and non-null,
      // so setting an unchanged month notifies nobody.
      changeSupport.firePropertyChange("january", oldJanuary, january);
   }

   public boolean isJanuaryModified(){
      // This is a text comparison, so if the record's rate prints as "2.5" and the cell holds
      // "2.50", the month counts as modified.
      return !this.january.equals(basinRecord.getMonthlyRate(0).toString());
   }

   public String getFebruary() {
      return february;
   }

   public void setFebruary(String february) {
      String oldFebruary = this.february;
      this.february = february;
      changeSupport.firePropertyChange("february", oldFebruary, february);
   }

   public boolean isFebruaryModified(){
      return !this.february.equals(basinRecord.getMonthlyRate(1).toString());
   }

   public String getMarch() {
      return march;
   }

   public void setMarch(String march) {
      String oldMarch = this.march;
      this.march = march;
      changeSupport.firePropertyChange("march", oldMarch, march);
   }

   public boolean isMarchModified(){
      return !this.march.equals(basinRecord.getMonthlyRate(2).toString());
   }

   public String getApril() {
      return april;
   }

   public void setApril(String april) {
      String oldApril = this.april;
      this.april = april;
      changeSupport.firePropertyChange("april", oldApril, april);
   }

   public boolean isAprilModified(){
      return !this.april.equals(basinRecord.getMonthlyRate(3).toString());
   }

   public String getMay() {
      return may;
   }

   public void setMay(String may) {
      String oldMay = this.may;
      this.may = may;
      changeSupport.firePropertyChange("may", oldMay, may);
   }

    public boolean isMayModified(){
       return !this.may.equals(basinRecord.getMonthlyRate(4).toString());
    }

   public String getJune() {
      return june;
   }

   public void setJune(String june) {
      String oldJune = this.june;
      this.june = june;
      changeSupport.firePropertyChange("june", oldJune, june);
   }

    public boolean isJuneModified(){
       return !this.june.equals(basinRecord.getMonthlyRate(5).toString());
    }

   public String getJuly() {
      return july;
   }

   public void setJuly(String july) {
      String oldJuly = this.july;
      this.july = july;
      changeSupport.firePropertyChange("july", oldJuly, july);
   }

    public boolean isJulyModified(){
       return !this.july.equals(basinRecord.getMonthlyRate(6).toString());
    }

   public String getAugust() {
      return august;
   }


   public void setAugust(String august) {
      String oldAugust = this.august;
      this.august = august;
      changeSupport.firePropertyChange("august", oldAugust, august);
   }

    public boolean isAugustModified(){
       return !this.august.equals(basinRecord.getMonthlyRate(7).toString());
    }

   public String getSeptember() {
      return september;
   }


   public void setSeptember(String september) {
      String oldSeptember = this.september;
      this.september = september;
      changeSupport.firePropertyChange("september", oldSeptember, september);
   }

    public boolean isSeptemberModified(){
       return !this.september.equals(basinRecord.getMonthlyRate(8).toString());
    }

   public String getOctober() {
      return october;
   }

   public void setOctober(String october) {
      String oldOctober = this.october;
      this.october = october;
      changeSupport.firePropertyChange("october", oldOctober, october);
   }

    public boolean isOctoberModified(){
       return !this.october.equals(basinRecord.getMonthlyRate(9).toString());
    }

   public String getNovember() {
      return november;
   }

   public void setNovember(String november) {
      String oldNovember = this.november;
      this.november = november;
      changeSupport.firePropertyChange("november", oldNovember, november);
   }

    public boolean isNovemberModified(){
       return !this.november.equals(basinRecord.getMonthlyRate(10).toString());
    }

   public String getDecember() {
      return december;
   }

   public void setDecember(String december) {
      String oldDecember = this.december;
      this.december = december;
      changeSupport.firePropertyChange("december", oldDecember, december);
   }

    public boolean isDecemberModified(){
       return !this.december.equals(basinRecord.getMonthlyRate(11).toString());
    }

    // Writes each month back to the record; a value the record rejects (non-zero result) is cleared
    @Override
    public void dispose() {

       // Each month is written on its own. If the record returns non-zero for "abc" in January,
       // January is set to "" and February is still written normally.
       if(basinRecord.setMonthlyRate(0, this.january)!=0) basinRecord.setMonthlyRate(0, "");




       if(basinRecord.setMonthlyRate(1, this.february)!=0) basinRecord.setMonthlyRate(1, "");




       if(basinRecord.setMonthlyRate(2, this.march)!=0) basinRecord.setMonthlyRate(2, "");




       if(basinRecord.setMonthlyRate(3, this.april)!=0) basinRecord.setMonthlyRate(3, "");




       if(basinRecord.setMonthlyRate(4, this.may)!=0) basinRecord.setMonthlyRate(4, "");




       if(basinRecord.setMonthlyRate(5, this.june)!=0) basinRecord.setMonthlyRate(5, "");




       if(basinRecord.setMonthlyRate(6, this.july)!=0) basinRecord.setMonthlyRate(6, "");




       if(basinRecord.setMonthlyRate(7, this.august)!=0) basinRecord.setMonthlyRate(7, "");




       if(basinRecord.setMonthlyRate(8, this.september)!=0) basinRecord.setMonthlyRate(8, "");




       if(basinRecord.setMonthlyRate(9, this.october)!=0) basinRecord.setMonthlyRate(9, "");




       if(basinRecord.setMonthlyRate(10, this.november)!=0) basinRecord.setMonthlyRate(10, "");




       if(basinRecord.setMonthlyRate(11, this.december)!=0) basinRecord.setMonthlyRate(11, "");
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void refresh(){
        // After this, rate changes and basin renames no longer reach this row, and nothing here
        // attaches the observers again.
        monthSetter.detach();
        nameSync.detach();
    }

    @Override
    public void setAttribute(String key, String value){
        // Any non-null key is rejected, while a null key is accepted and does nothing.
        if(key!=null){
            throw new UnsupportedOperationException("Monthly Constant currently has no supported parameters");
        }
    }
}
