package com.book.trueway.chinatw.model;

import java.io.Serializable;
import java.util.List;

/**
 * A vaccination record from ta_getVaccinateByStudentId.do. Gson fills it by field name, so the
 * fields carry the JSON keys: vaccinateId, vaccinateType, vaccinateTime and vaccinatePhoto
 * (a list of {"image": "/path"}). Serializable: the list passes it to the detail screen.
 */
public class HistoryInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String vaccinateId;
    private String vaccinateType;
    private String vaccinateTime;
    private List<VaccinatePhotoBean> vaccinatePhoto;

    public String getVaccinateId() {
        return vaccinateId;
    }

    public String getVaccinateType() {
        return vaccinateType;
    }

    public String getVaccinateTime() {
        return vaccinateTime;
    }

    public List<VaccinatePhotoBean> getVaccinatePhoto() {
        return vaccinatePhoto;
    }

    /**
     * One photo: a server path (e.g. "/upload/vaccinate/1_1.png") or, in the add screens, a
     * local file path.
     */
    public static class VaccinatePhotoBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String image;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
