/*
 * Holds one child of the logged-in parent as plain getters and setters. BaBySearchFragment fills
 * it from the server's child list, and other screens put its studentId into their page URLs.
 */
package com.book.trueway.chinatw.model;

import java.io.Serializable;

/**
 * A child of the logged-in parent; MyApp keeps the current one serialized in the
 * preferences, so it stays Serializable with a fixed serialVersionUID.
 */
public class ChildModel implements Serializable {

    /**
     * Kept fixed so that copies already serialized still read back after the class changes;
     * changing it makes those copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The id formatted into the message, school-page and medicine-time URLs.
     */
    private String studentId;
    private String classId;
    private String className;
    private String semesterId;
    private String studentName;
    private String studentPhotoName;
    private String studentPhotoPath;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSemesterId() {
        return semesterId;
    }

    public void setSemesterId(String semesterId) {
        this.semesterId = semesterId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    /**
     * Settable only; no getter reads it back.
     */
    public void setStudentPhotoName(String studentPhotoName) {
        this.studentPhotoName = studentPhotoName;
    }

    public String getStudentPhotoPath() {
        return studentPhotoPath;
    }

    public void setStudentPhotoPath(String studentPhotoPath) {
        this.studentPhotoPath = studentPhotoPath;
    }
}
