/*
 * Time shift that ignores any value it is given and reports zero minutes for every project and
 * time stamp.
 */
package hms.model.data.timeshift;

import hms.model.data.grid.TimeStamp;
import hms.model.project.Project2;

class NoTimeShift implements TimeShiftMethod {

    @Override
    public void setTimeShift(int timeShiftMinutes) {

    }

    @Override
    public int computeMinutes(Project2 project, TimeStamp timeStamp) {
        return 0;
    }

    @Override
    public TimeShiftType getMethod() {
        return TimeShiftType.NONE;
    }

}
