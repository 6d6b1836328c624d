/*
 * Holds the server addresses the app calls. The host comes from the system property
 * "chinatw.server", with a fixed fallback, and every other address is built from it. Most
 * addresses carry %s placeholders meant for String.format and filled in order. ".do" entries are
 * server actions, while the album/ entries are web pages whose route sits after '#'.
 */
package com.book.quarelor.chinatw;

public class ApiUtil {
	/**
	 * Read once when the class loads, so setting the property afterwards changes nothing;
	 * UpdateAPK is built on this host directly rather than on BaseUrl.
	 */
	public static final String ImgUrl = System.getProperty("chinatw.server", "http://203.0.113.10:8082");
	/**
	 * Ends with '/', so every suffix joined to it starts without one.
	 */
	public static final String BaseUrl = ImgUrl + "/wekids/";
	public static final String UploadUrl = BaseUrl + "ta_upload.do";

	public static final String UpdateAPK = ImgUrl + "/app/wekids.xml";

	public static final String LoginUrl = BaseUrl + "ta_login.do";
	/**
	 * Example: String.format(ohterStudentUrl, "12", "7") yields BaseUrl +
	 * "ta_selectStudentForDefault.do?studentId=12&parentsId=7"; format inserts values exactly as
	 * given, so text containing '&', '=' or spaces must be encoded first.
	 */
	public static final String ohterStudentUrl = BaseUrl + "ta_selectStudentForDefault.do?studentId=%s&parentsId=%s";
	public static final String otheryhUrl = BaseUrl + "ta_getStudentsByParentsId.do?parentsId=%s";
	/**
	 * Six placeholders; arguments must follow the order parentsId, nickName, address, birthday,
	 * sex, realName.
	 */
	public static final String updateSelfInfoUrl = BaseUrl + "ta_updateSelfInfo.do?parentsId=%s&nickName=%s&address=%s&birthday=%s&sex=%s&realName=%s";
	public static final String updatePasswordUrl = BaseUrl + "ta_updatePassword.do?parentsId=%s";


	/**
	 * Parameters after '#' belong to the page's fragment and stay in the browser; they are not
	 * sent to the server with the request.
	 */
	public static final String homeUrl = BaseUrl + "album/parent/index.html#/home";
	public static final String shengaoUrl = BaseUrl + "album/parent/index.html#/health?type=sg";
	public static final String tizhongUrl = BaseUrl + "album/parent/index.html#/health?type=tz";
	public static final String touweiUrl = BaseUrl + "album/parent/index.html#/health?type=tw";
	public static final String messageUrl = BaseUrl + "album/app/dist/index.html#/message?stuid=%s";
	public static final String wodezhangdanUrl = BaseUrl + "album/parent/index.html#/bill?stuid=%s";
	public static final String shangxuefangxueUrl = BaseUrl + "album/parent/index.html#/school?stuid=%s";
	public static final String teacherUrl = BaseUrl + "album/app/dist/index.html#/thlist?stuid=%s";
	public static final String schoolUrl = BaseUrl + "album/app/dist/index.html#/school?stuid=%s";
	public static final String moreUrl = BaseUrl + "ta_getParentApplicationList.do?userId=%s&fontType=%s";
	public static final String TimeTreeUrl = BaseUrl + "album/app/timeForest.html?stuid=%s";
	public static final String baobaoyiriUrl = BaseUrl + "album/parent/index.html#/parenting";
	public static final String getHelpInfoUrl = BaseUrl + "ta_getHelpInfo.do";
	public static final String bbyrUrl = BaseUrl + "album/app/babyDay/index_bbyr.html";
	public static final String baobaoyiriListUrl = BaseUrl + "album/parent/index.html#/parentingList";
	public static final String getThumbnailOfPhotoUrl = BaseUrl+"album/parent/index.html#/bookdetail?id=%s";
	public static final String noreadUrl = BaseUrl + "ta_getIsUnreadNocite.do?userId=%s";
	public static final String MymessageUrl = BaseUrl + "album/parent/index.html#/home/message";


	/**
	 * Eight placeholders, from recordId through specialAssignment, filled strictly in the order
	 * shown.
	 */
	public static final String MorningUrl = BaseUrl + "ta_saveOrUpdateMorningRecord.do?recordId=%s&studentId=%s&getUpTime=%s&endMealTime=%s&toEat=%s&defecation=%s&parentsId=%s&specialAssignment=%s";
	public static final String MorningDetail = BaseUrl + "ta_getMorningRecordByStudentId.do?studentId=%s";
	public static final String SignUrl = BaseUrl + "ta_signToSubmit.do";


	public static final String LeaveUrl = BaseUrl + "ta_getLeaveInfo.do?studentId=%s";
	public static final String saveOrUpdateLeaveInfo = BaseUrl + "ta_saveOrUpdateLeaveInfo.do?leaveId=%s&parentsId=%s&studentId=%s&type=%s&reason=%s&timeFrom=%s&timeTo=%s";

	public static final String saveOrUpdateMedicineDetail = BaseUrl + "ta_saveOrUpdateMedicineDetail.do";
	public static final String getTodayMedicineDetailUrl = BaseUrl + "ta_getTodayMedicineDetail.do?studentId=%s";
	public static final String getMedicineDetail = BaseUrl + "ta_getMedicineDetail.do?parentsId=%s&id=%s";
	public static final String deleteMedicineDetailUrl = BaseUrl + "ta_deleteMedicineDetail.do?studentId=%s&ids=%s";
	public static final String calcMedicineTimeUrl = BaseUrl + "ta_calcMedicineTime.do?isTakeAtHome=%s&setTakeTime=%s&intervalTime=%s&studentId=%s&fontType=%s";

	public static final String PhysicalConditionUrl = BaseUrl + "ta_getPhysicalCondition.do?studentId=%s";
	/**
	 * The same action appears twice: here with no query string, and below with six query
	 * placeholders.
	 */
	public static final String SaveOrUpdatePhysicalConditonUrl = BaseUrl + "ta_saveOrUpdatePhysicalConditon.do";
	public static final String saveOrUpdatePhysicalConditon = BaseUrl + "ta_saveOrUpdatePhysicalConditon.do?id=%s&studentId=%s&parentsId=%s&symptom=%s&other=%s&isMedicine=%s";
	public static final String getRecentPhysicalConditionUrl = BaseUrl + "ta_getRecentPhysicalCondition.do?studentId=%s";

	public static final String getVaccinateTypesUrl = BaseUrl + "ta_getVaccinateTypes.do";
	public static final String saveOrUpdateVaccinateUrl = BaseUrl + "ta_saveOrUpdateVaccinate.do";
	public static final String deleteVaccinateUrl = BaseUrl + "ta_deleteVaccinate.do?vaccinateId=%s";
	public static final String historyUrl = BaseUrl + "ta_getVaccinateByStudentId.do?studentId=%s";

	public static final String toBabyDailyUrl = BaseUrl + "babyDaily_toBabyDaily.do?studentId=%s";

	public static final String getBaseInfoByTypeUrl = BaseUrl + "ta_getBaseInfoByType.do?type=%s";

	/**
	 * Takes dicType then fontType.
	 */
	public static final String getDicList = BaseUrl + "ta_getDicList.do?dicType=%s&fontType=%s";
}
