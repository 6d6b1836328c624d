/*
 * Plain holder for one leave request: every field is a String that stays null until its setter
 * runs, and nothing is parsed, checked or derived from another field.
 */
package com.book.trueway.chinatw.model;

import java.io.Serializable;

/**
 * A leave request from ta_getLeaveInfo.do. type "0" is personal leave, "1" sick leave;
 * the dates are yyyy-MM-dd. Serializable: the list passes it to the edit screen.
 */
public class LeaveInfo implements Serializable {

    /**
     * Kept fixed so a serialized copy still reads back after fields change; a different value
     * makes Java reject older copies with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String inputPerson;
    private String inputTime;
    private String leaveId;
    private String reason;
    private String student;
    /**
     * timeFrom and timeTo are stored exactly as given; nothing here parses them or checks their
     * order.
     */
    private String timeFrom;
    private String timeTo;
    /**
     * type is a text code, so compare it with equals, not ==.
     */
    private String type;
    private String updatePerson;
    private String updateTime;

    public void setInputPerson(String inputPerson) {
        this.inputPerson = inputPerson;
    }

    public void setInputTime(String inputTime) {
        this.inputTime = inputTime;
    }

    public String getLeaveId() {
        return leaveId;
    }

    public void setLeaveId(String leaveId) {
        this.leaveId = leaveId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStudent(String student) {
        this.student = student;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(String timeFrom) {
        this.timeFrom = timeFrom;
    }

    public String getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(String timeTo) {
        this.timeTo = timeTo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatePerson(String updatePerson) {
        this.updatePerson = updatePerson;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
