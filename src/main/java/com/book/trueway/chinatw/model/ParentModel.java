/*
 * Plain holder for the parent's profile: fifteen String fields, each null until its setter runs,
 * and no field is checked or derived from another.
 */
package com.book.trueway.chinatw.model;

import java.io.Serializable;

/**
 * The logged-in parent, filled from the login answer. MyApp keeps it serialized in the
 * preferences, so it stays Serializable with a fixed serialVersionUID.
 */
public class ParentModel implements Serializable {

    /**
     * Java's default serialization matches this value against the stored copy; as long as it stays
     * 1L, adding or removing fields still lets the saved copy load, with new fields read as null,
     * while changing it makes the stored copy fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String parentsId;
    private String address;
    private String appellation;
    private String birthday;
    private String company;
    private String education;
    /**
     * The photo's name and path are two separate fields; setting one does not change the other.
     */
    private String headPhotoName;
    private String headPhotoPath;
    private String job;
    private String mobilePhone;
    private String nickName;
    private String realName;
    private String remark;
    /**
     * sex is a free String; nothing here limits its values.
     */
    private String sex;
    private String userName;

    public String getParentsId() {
        return parentsId;
    }

    public void setParentsId(String parentsId) {
        this.parentsId = parentsId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAppellation(String appellation) {
        this.appellation = appellation;
    }

    /**
     * birthday is kept as text and never parsed here.
     */
    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setHeadPhotoName(String headPhotoName) {
        this.headPhotoName = headPhotoName;
    }

    public String getHeadPhotoPath() {
        return headPhotoPath;
    }

    public void setHeadPhotoPath(String headPhotoPath) {
        this.headPhotoPath = headPhotoPath;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
