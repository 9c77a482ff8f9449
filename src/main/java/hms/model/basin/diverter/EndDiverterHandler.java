/*
 * Diverter listener that receives table-name changes from
 * InflowDiversionDiverter.refreshDependents and ignores them.
 */
package hms.model.basin.diverter;

public class EndDiverterHandler extends DiverterListener3 {

    public EndDiverterHandler(DiversionFlowEvent dp) {
        super(dp);
    }


    public void onNameChanged(String tableName) {
    }

}
