/*
 * Turns the JSON text of server replies into entity objects, lists and status values for the app's
 * screens. Each parser reads the top-level resultCode, treats "1" as success and then maps each
 * element of the data array field by field onto a fresh entity; other codes give null, an empty
 * list, a message string or a default object, depending on the method. Every parser except
 * versionInfoAnalysis first hands the raw text to RepeatLogin, which parses it on its own and, for
 * code "99", shows a dialog whose confirm button sets the application's exit flag. Some parsers
 * also store the reply's total count in static fields of Constance, and second-based timestamps
 * are widened to milliseconds and formatted as local date-time strings.
 */
package com.hc.findlayer.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.hc.findlayer.entity.AroundLawyerInfo;
import com.hc.findlayer.entity.CaseInfo;
import com.hc.findlayer.entity.CollectionInfo;
import com.hc.findlayer.entity.DiscussInfo;
import com.hc.findlayer.entity.GetCodeInfo;
import com.hc.findlayer.entity.LawyerNums;
import com.hc.findlayer.entity.LoginInfo;
import com.hc.findlayer.entity.QuestionContentInfo;
import com.hc.findlayer.entity.QuestionInfo;
import com.hc.findlayer.entity.QuestionReplyInfo;
import com.hc.findlayer.entity.SearchLawyerInfoInfo;
import com.hc.findlayer.entity.SearchLawyersListInfo;
import com.hc.findlayer.entity.SearchLeaveMsgInfo;
import com.hc.findlayer.entity.UserInfo;
import com.hc.findlayer.entity.VersionInfo;
import com.hc.findlayer.util.Constance;
import com.hc.findlayer.util.DataAnalysis;
import com.hc.findlayer.util.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 数据解析实现类
 */
public class DataAnalysisImpl implements DataAnalysis{

	/**
	 * Parses the version reply without the repeat-login check. On resultCode 1 it copies the data
	 * object's fields; otherwise it shows a short toast. Malformed JSON is only printed, so the
	 * caller always gets a VersionInfo, possibly with default fields.
	 */
	public VersionInfo versionInfoAnalysis(String msg,Context context) {
		VersionInfo version = new VersionInfo();
		try {
			JSONObject versionJO = new JSONObject(msg);
			// optInt yields 0 when resultCode is missing or not numeric, so that case also ends in
			// the error toast.
			if(versionJO.optInt("resultCode") == 1){
				JSONObject dataJO = versionJO.optJSONObject("data");
				int id = dataJO.optInt("id");
				String appVername = dataJO.optString("appVername");
				// The version code is read as a double, e.g. 1.2; optDouble gives NaN when the
				// field is absent.
				double appVercde = dataJO.optDouble("appVercde");
				String appCdate = dataJO.optString("appCdate");
				int appPlt = dataJO.optInt("appPlt");
				version.setId(id);
				version.setAppVerName(appVername);
				version.setAppVercde(appVercde);
				version.setAppCdate(appCdate);
				version.setAppPlt(appPlt);
			}
			else{
				Toast.makeText(context, "获取版本错误", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return version;
	}

	/*
	 * 用户登录，接收Json登录信息
	 */
	@Override
	public List<LoginInfo> LoginAnalysis(String msg,final Activity activity) throws Exception{
		List<LoginInfo> list = new ArrayList<LoginInfo>();
		LoginInfo loginInfo = new LoginInfo();
		// RepeatLogin runs before the parse so that a code-99 reply raises its dialog. Parsing
		// then continues, and because "99" is not "1" it ends in the failure branch below.
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		// getString throws JSONException when resultCode is absent, and the method lets it
		// propagate. A numeric 1 also matches, because getString returns the string form of the
		// value.
		if(msgObject.getString("resultCode").equals("1")){
			JSONArray msgArray = msgObject.getJSONArray("data");
			for(int i = 0;i<msgArray.length();i++){
				JSONObject dataObject = msgArray.getJSONObject(i);
				loginInfo = new LoginInfo();// 每条记录一个对象
				loginInfo.setUserId(dataObject.optString("userId"));
				loginInfo.setUserName(dataObject.optString("userName"));
				loginInfo.setMobilePhone(dataObject.optString("mobilePhone"));
				loginInfo.setStatus(dataObject.optString("status"));
				loginInfo.setTag(dataObject.optString("tag"));
				loginInfo.setUserFoto(dataObject.optString("userFoto"));
				list.add(loginInfo);
			}
		}
		else {
			// On failure the server's msg text is shown as a toast and null is returned, so
			// callers must check for null before using the list.
			Toast.makeText(activity, ""+msgObject.getString("msg"), Toast.LENGTH_SHORT).show();
			return null;
		}
		return list;
	}

	/*
	 * 用户注册，接收Json注册信息
	 */
	@Override
	public String RegisterAnalysis(String msg,final Activity activity) throws Exception{
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		// Code 1 returns the server message. Codes 2 and 3 return a fixed text saying the user or
		// phone number is already registered. Any other code, including 99, yields null.
		if("1".equals(msgObject.getString("resultCode"))){
			return msgObject.optString("msg");
		}
		if("2".equals(msgObject.getString("resultCode"))||"3".equals(msgObject.getString("resultCode"))){
			return "该用户或电话号码已被注册";
		}
		return null;
	}

	/*
	 * 搜索用户信息（查看我的信息），接收Json
	 */
	@Override
	public List<UserInfo> SearchUserInfoAnalysis(String msg,final Activity activity)
			throws Exception {
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		List<UserInfo> list = new ArrayList<UserInfo>();
		// Success gives one UserInfo per data element, with missing keys read as empty strings by
		// optString. Any other code gives null rather than an empty list.
		if(msgObject.getString("resultCode").equals("1")){
			JSONArray msgArray = msgObject.getJSONArray("data");
			for(int i = 0;i<msgArray.length();i++){
				UserInfo info = new UserInfo();
				JSONObject dataObject = msgArray.getJSONObject(i);
				info.setAge(dataObject.optString("age"));
				info.setEmail(dataObject.optString("email"));
				info.setInfoId(dataObject.optString("infoId"));
				info.setMobile1(dataObject.optString("mobile1"));
				info.setMobile2(dataObject.optString("mobile2"));
				info.setMobile3(dataObject.optString("mobile3"));
				info.setMobile4(dataObject.optString("mobile4"));
				info.setPosition(dataObject.optString("position"));
				info.setSex(dataObject.optString("sex"));
				info.setUserFoto(dataObject.optString("userFoto"));
				info.setUserName(dataObject.optString("userName"));
				list.add(info);
			}
		}
		else
			return null;
		return list;
	}

	/*
	 * 更换手机，解析返回的信息
	 */
	@Override
	public List UpdateMobileAnalysis(String msg,final Activity activity)
			throws Exception {
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		// null is returned for every resultCode. On success the loop only requires each data
		// element to be a JSON object, because getJSONObject throws otherwise.
		if(msgObject.getString("resultCode").equals("1")){
			JSONArray msgArray = msgObject.getJSONArray("data");
			for(int i = 0;i<msgArray.length();i++){
				msgArray.getJSONObject(i);
			}
		}
		else
			return null;
		return null;
	}

	/*
	 * 更换邮箱，解析返回的信息
	 */
	@Override
	public List UpdateEmailAnalysis(String msg,final Activity activity)
			throws Exception {
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		// Same shape as UpdateMobileAnalysis: the result is null whatever the code.
		if(msgObject.getString("resultCode").equals("1")){
			JSONArray msgArray = msgObject.getJSONArray("data");
			for(int i = 0;i<msgArray.length();i++){
				msgArray.getJSONObject(i);
			}
		}
		else
			return null;
		return null;
	}

	/*
	 * 收藏律师，接收返回的收藏信息
	 */
	@Override
	public String CollectLawyerAnalysis(String msg,final Activity activity)
			throws Exception {
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		// Codes 1 and 400 both return the server's msg text for display. Other codes return null.
		if("1".equals(msgObject.getString("resultCode"))){
			return msgObject.optString("msg");
		} else if ("400".equals(msgObject.getString("resultCode"))) {
			return msgObject.optString("msg");
		}
		else
			return null;
	}

	/*
	 * 查看收藏，接收返回的收藏信息
	 */
	@Override
	public List<CollectionInfo> SearchCollectAnalysis(String msg,final Activity activity)
			throws Exception {
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		// This list is returned empty, never null, when the code is not 1.
		List<CollectionInfo> list = new ArrayList();
		if(msgObject.getString("resultCode").equals("1")){
			// The reply's total is written to shared static state, overwriting the value from any
			// earlier collection query. It is left unchanged when the code is not 1.
			Constance.COLLECTIONTOTAL = msgObject.optString("total");
			JSONArray msgArray = msgObject.getJSONArray("data");
			for(int i = 0;i<msgArray.length();i++){
				CollectionInfo info = new CollectionInfo();
				JSONObject dataObject = msgArray.getJSONObject(i);
				info.setAddTime(dataObject.optString("addTime"));
				info.setAge(dataObject.optString("age"));
				// code is set to null explicitly on each entity. The other fields use optString,
				// so missing keys become empty strings.
				info.setCode(null);
				info.setCollectId(dataObject.optString("collectId"));
				info.setLawyerFoto(dataObject.optString("lawyerFoto"));
				info.setLawyerId(dataObject.optString("lawyerId"));
				info.setLawyerName(dataObject.optString("lawyerName"));
				info.setPositionalId(dataObject.optString("positionalId"));
				info.setPositionalTitle(dataObject.optString("positionalTitle"));
				info.setSex(dataObject.optString("sex"));
				info.setUserId(dataObject.optString("userId"));
				list.add(info);
			}
		}
		return list;
	}

	/*
	 * 添加评论，接收返回的结果信息
	 */
	@Override
	public String AddCommentAnalysis(String msg,final Activity activity)
			throws Exception {
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		if(msgObject.getString("resultCode").equals("1")){
			return msgObject.optString("msg");
		} else if (msgObject.getString("resultCode").equals("400")) {
			return msgObject.optString("msg");
		}
		else
			return null;
	}

	/*
	 * 搜索律师的评论，接收返回的评论信息
	 */
	@Override
	public List<DiscussInfo> SearchLawyerCommentAnalysis(String msg,final Activity activity)
			throws Exception {
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		List<DiscussInfo> list = new ArrayList();
		if(msgObject.getString("resultCode").equals("1")){
			JSONArray msgArray = msgObject.getJSONArray("data");
			for(int i = 0;i<msgArray.length();i++){
				JSONObject dataObject = msgArray.getJSONObject(i);
				DiscussInfo info = new DiscussInfo();
				// A new formatter is created for each element, and it formats in the device's
				// default time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// addTime arrives in seconds, and appending three zeros multiplies it by 1000 to
				// get milliseconds, e.g. "1500000000" becomes 1500000000000. A missing addTime
				// becomes "000", i.e. 0, which formats as the epoch; a non-numeric one throws
				// NumberFormatException.
				info.setAddTime(sdf.format(Long.parseLong(dataObject.optString("addTime")+ "000")));
				info.setCommentId(dataObject.optString("commentId"));
				info.setContent(dataObject.optString("content"));
				info.setLawyerId(dataObject.optString("lawyerId"));
				// optLong returns 0 for a missing or unparsable value, so in that case
				// replyAddTime stays unset instead of being formatted as the epoch.
				if (dataObject.optLong("replyAddTime") > 0) {// 未回复的评论没有回复时间
					info.setReplyAddTime(sdf.format(Long.parseLong(dataObject.optString("replyAddTime")+ "000")));
				}
				info.setReplyContent(dataObject.optString("replyContent"));
				info.setStatus(dataObject.optString("status"));
				info.setUserFoto(dataObject.optString("userFoto"));
				info.setUserId(dataObject.optString("userId"));
				info.setUserName(dataObject.optString("userName"));
				list.add(info);
			}
		}
		else
			return list;
		return list;
	}

	/*
	 * 添加问题，接收返回的问题
	 */
	@Override
	public String AddQuestionAnalysis(String msg,final Activity activity)
			throws Exception {
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		if(msgObject.getString("resultCode").equals("1")){
			// Success returns the shared Constance.ADDQUESTION value rather than the server's
			// message. Anything else returns null.
			return Constance.ADDQUESTION;
		}
		else
			return null;
	}

	/*
	 * 搜索问题，接收返回搜索到的问题
	 */
	@Override
	public List<QuestionInfo> SearchQuestionAnalysis(String msg,final Activity activity) throws Exception {
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		List<QuestionInfo> list = new ArrayList();
		if(msgObject.getString("resultCode").equals("1")){
			JSONArray msgArray = msgObject.getJSONArray("data");
			// The total is stored in static Constance.QUESTIONTOTAL before the items are parsed.
			// It is not reset when the code is not 1.
			Constance.QUESTIONTOTAL = msgObject.optString("total");
			for(int i = 0;i<msgArray.length();i++){
				QuestionInfo info = new QuestionInfo();
				JSONObject dataObject = msgArray.getJSONObject(i);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// Same seconds-to-milliseconds conversion as in SearchLawyerCommentAnalysis; a
				// missing addTime formats as the epoch.
				info.setAddTime(sdf.format(Long.parseLong(dataObject.optString("addTime")+"000")));
				info.setCode(null);
				info.setContent(dataObject.optString("content"));
				info.setQuestionId(dataObject.optString("questionId"));
				info.setQuestionName(dataObject.optString("questionName"));
				info.setQuestionTypeId(dataObject.optString("questionTypeId"));
				info.setUserId(dataObject.optString("userId"));
				list.add(info);
			}
		}
		else
			return list;
		return list;
	}

	/*
	 * 搜索律师资料，接收返回的律师详细资料
	 */
	@Override
	public List<SearchLawyerInfoInfo> SearchLawyerInfoAnalysis(String msg,final Activity activity) throws Exception {
		// Builds one detailed lawyer profile per data element and resolves the display name of the
		// lawyer's cf type from the element's own cfPower table.
		List<SearchLawyerInfoInfo> list = new ArrayList();
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		if(msgObject.getString("resultCode").equals("1")){
			JSONArray msgArray = msgObject.getJSONArray("data");
			for(int i = 0;i<msgArray.length();i++){
				SearchLawyerInfoInfo info = new SearchLawyerInfoInfo();
				JSONObject dataObject = msgArray.getJSONObject(i);
				info.setInfoId(dataObject.optString("infoId"));
				info.setLawyerId(dataObject.optString("lawyerId"));
				info.setLawyerName(dataObject.optString("lawyerName"));
				info.setLawyerFoto(dataObject.optString("lawyerFoto"));
				info.setMobilePhone(dataObject.optString("mobilePhone"));
				info.setSex(dataObject.optString("sex"));
				info.setAge(dataObject.optString("age"));
				info.setWorkTime(dataObject.optString("workTime"));
				info.setLawOffice(dataObject.optString("lawOffice"));
				info.setIntroduction(dataObject.optString("introduction"));
				info.setLicenseImage1(dataObject.optString("licenseImage1"));
				info.setLicenseImage2(dataObject.optString("licenseImage2"));
				info.setLicenseImage3(dataObject.optString("licenseImage3"));
				info.setLicenseImage4(dataObject.optString("licenseImage4"));
				// optDouble yields NaN when a coordinate is absent.
				info.setLongitude(dataObject.optDouble("longitude"));
				info.setLatitude(dataObject.optDouble("latitude"));
				info.setSpecialtyInfo(dataObject.optString("specialtyInfo"));
				info.setCfId(dataObject.optString("cfId"));
				info.setProvince(dataObject.optString("province"));
				info.setCity(dataObject.optString("city"));
				info.setAddress(dataObject.optString("address"));
				info.setConsultation(dataObject.optString("consultation"));
				info.setCaseNum(dataObject.optString("caseNum"));
				info.setCommentNum(dataObject.optString("commentNum"));
				info.setBank(dataObject.optString("bank"));
				info.setBankAccountNumber(dataObject.optString("bankAccountNumber"));
				// cfPower must be present, and cfId must parse as an int; otherwise an exception
				// propagates. Example: cfId "3" with cfPower [{cfId:2,cfName:A},{cfId:3,cfName:B}]
				// sets cfName to B. If several entries match, the last one wins; if none match,
				// cfName stays unset.
				JSONArray cfPowerJA = dataObject.optJSONArray("cfPower");
				for (int j = 0; j < cfPowerJA.length(); j++) {
					JSONObject cfPowerJO = cfPowerJA.getJSONObject(j);
					int cfId = cfPowerJO.optInt("cfId");
					if(Integer.parseInt(info.getCfId()) == cfId){
						info.setCfName(cfPowerJO.optString("cfName"));
					}
				}
				list.add(info);
			}
		}
		else
			return null;
		return list;
	}

	/*
	 * 搜索律师工作时长，接收返回的搜索结果
	 */
	@Override
	public List SearchWorkTimeAnalysis(String msg,final Activity activity)
			throws Exception {
		// Same shape as UpdateMobileAnalysis: null is returned whatever the code, after each data
		// element is checked to be a JSON object.
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		if(msgObject.getString("resultCode").equals("1")){
			JSONArray msgArray = msgObject.getJSONArray("data");
			for(int i = 0;i<msgArray.length();i++){
				msgArray.getJSONObject(i);
			}
		}
		else
			return null;
		return null;
	}

	/*
	 * 搜索律师专业，接收返回的搜索结果
	 */
	@Override
	public List SearchLawyerSpecialtyAnalysis(String msg,final Activity activity)
			throws Exception {
		// Returns null in every case. The loop only requires each data element to be a JSON
		// object.
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		if(msgObject.getString("resultCode").equals("1")){
			JSONArray msgArray = msgObject.getJSONArray("data");
			for(int i = 0;i<msgArray.length();i++){
				msgArray.getJSONObject(i);
			}
		}
		else
			return null;
		return null;
	}

	/*
	 * 搜索律师拥有的某个专长的信息，接收返回的搜索结果
	 */
	@Override
	public List SearchLawyerSpecialtyInfoAnalysis(String msg,final Activity activity)
			throws Exception {
		// Returns null in every case. The loop only requires each data element to be a JSON
		// object.
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		if(msgObject.getString("resultCode").equals("1")){
			JSONArray msgArray = msgObject.getJSONArray("data");
			for(int i = 0;i<msgArray.length();i++){
				msgArray.getJSONObject(i);
			}
		}
		else
			return null;
		return null;
	}

	/*
	 * 搜索案例类型，接收返回的搜索结果
	 */
	@Override
	public List SearchCaseTypeAnalysis(String msg,final Activity activity)
			throws Exception {
		// Returns null in every case. The loop only requires each data element to be a JSON
		// object.
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		if(msgObject.getString("resultCode").equals("1")){
			JSONArray msgArray = msgObject.getJSONArray("data");
			for(int i = 0;i<msgArray.length();i++){
				msgArray.getJSONObject(i);
			}
		}
		else
			return null;
		return null;
	}

	/*
	 * 搜索某个专长的案例，接收返回的搜索结果
	 */
	@Override
	public List<CaseInfo> SearchCaseOfTypeAnalysis(String msg,final Activity activity) throws Exception {
		// Case list for one type. A failure code returns the empty list, and success also records
		// the total.
		List<CaseInfo> list = new ArrayList();
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		if(msgObject.getString("resultCode").equals("1")){
			// Constance.CASETOTAL is updated only on success, before the items are read.
			Constance.CASETOTAL = msgObject.optString("total");
			JSONArray msgArray = msgObject.getJSONArray("data");
			for(int i = 0;i<msgArray.length();i++){
				CaseInfo info = new CaseInfo();
				JSONObject dataObject = msgArray.getJSONObject(i);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// addTime is in seconds and is widened to milliseconds before formatting.
				info
						.setAddTime(sdf.format(Long.parseLong(dataObject
								.optString("addTime") + "000")));
				info.setCaseFile(dataObject.optString("caseFile"));
				info.setCaseId(dataObject.optString("caseId"));
				info.setCaseName(dataObject.optString("caseName"));
				info.setCaseTypeId(dataObject.optString("caseTypeId"));
				info.setLawyerId(dataObject.optString("lawyerId"));
				info.setCaseContent(dataObject.optString("caseContent"));
				info.setCode(null);
				list.add(info);
			}
		}
		else
			return list;
		return list;
	}

	/*
	 * 搜索律师的案例，接收返回的搜索结果
	 */
	@Override
	public List SearchLawyersCaseAnalysis(String msg,final Activity activity)
			throws Exception {
		// Returns null in every case. The loop only requires each data element to be a JSON
		// object.
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		if(msgObject.getString("resultCode").equals("1")){
			JSONArray msgArray = msgObject.getJSONArray("data");
			for(int i = 0;i<msgArray.length();i++){
				msgArray.getJSONObject(i);
			}
		}
		else
			return null;
		return null;
	}

	/*
	 * 搜索律师列表，接收返回的搜索结果
	 */
	@Override
	public List<SearchLawyersListInfo> SearchLawyersListAnalysis(String msg,final Activity activity) throws Exception {
		// Builds the lawyer search result list. A failure code returns the empty list.
		List<SearchLawyersListInfo> list = new ArrayList();
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		if(msgObject.getString("resultCode").equals("1")){
			JSONArray msgArray = msgObject.getJSONArray("data");
			for(int i = 0;i<msgArray.length();i++){
				JSONObject dataObject = msgArray.getJSONObject(i);
				SearchLawyersListInfo info = new SearchLawyersListInfo();
				info.setCode(null);
				info.setLawyerId(dataObject.optString("lawyerId"));
				info.setLawyerName(dataObject.optString("lawyerName"));
				info.setLawyerFoto(dataObject.optString("lawyerFoto"));
				info.setWorkTime(dataObject.optString("workTime"));
				info.setLawOffice(dataObject.optString("lawOffice"));
				info.setSpecialtyInfo(dataObject.optString("specialtyInfo"));
				// distance is kept as the server's string, without conversion.
				info.setDistance(dataObject.optString("distance"));
				// The entity's money value comes from the cf key of each element.
				info.setMoney(dataObject.optString("cf"));
				list.add(info);
			}
		}
		else
			return list;
		return list;
	}

	/*
	 * 搜索案例，接收返回的搜索结果
	 */
	@Override
	public List SearchCaseAnalysis(String msg,final Activity activity) throws Exception {
		// Same mapping as SearchCaseOfTypeAnalysis, but Constance.CASETOTAL is not updated, and a
		// failure code returns null instead of an empty list.
		List<CaseInfo> list = new ArrayList();
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		if(msgObject.getString("resultCode").equals("1")){
			JSONArray msgArray = msgObject.getJSONArray("data");
			for(int i = 0;i<msgArray.length();i++){
				CaseInfo info = new CaseInfo();
				JSONObject dataObject = msgArray.getJSONObject(i);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				info
						.setAddTime(sdf.format(Long.parseLong(dataObject
								.optString("addTime") + "000")));
				info.setCaseFile(dataObject.optString("caseFile"));
				info.setCaseId(dataObject.optString("caseId"));
				info.setCaseName(dataObject.optString("caseName"));
				info.setCaseTypeId(dataObject.optString("caseTypeId"));
				info.setLawyerId(dataObject.optString("lawyerId"));
				info.setCaseContent(dataObject.optString("caseContent"));
				info.setCode(null);
				list.add(info);
			}
		}
		else
			return null;
		return list;
	}

	/*
	 * 搜索问题详情，接收返回的搜索结果
	 */
	@Override
	public List<QuestionContentInfo> SearchQuestionDetailAnalysis(String msg,final Activity activity) throws Exception {
		List<QuestionContentInfo> list = new ArrayList();
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		if(msgObject.getString("resultCode").equals("1")){
			JSONArray msgArray = msgObject.getJSONArray("data");
			for(int i = 0;i<msgArray.length();i++){
				QuestionContentInfo info = new QuestionContentInfo();
				JSONObject dataObject = msgArray.getJSONObject(i);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// Seconds are widened to milliseconds by appending "000" before formatting.
				info.setAddTime(sdf.format(Long.parseLong(dataObject.optString("addTime")+ "000")));
				info.setContent(dataObject.optString("content"));
				info.setQuestionId(dataObject.optString("questionId"));
				info.setQuestionName(dataObject.optString("questionName"));
				info.setQuestionTypeId(dataObject.optString("questionTypeId"));
				info.setUserId(dataObject.optString("userId"));
				info.setUserName(dataObject.optString("userName"));
				list.add(info);
			}
		}
		else
			return null;
		return list;
	}

	/*
	 * 搜索问题回复，接收返回的搜索结果
	 */
	@Override
	public List<QuestionReplyInfo> SearchQuestionReplyAnalysis(String msg,final Activity activity) throws Exception {
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		// Replies to a question. Any code other than 1 yields the empty list.
		List<QuestionReplyInfo> list = new ArrayList();
		if(msgObject.getString("resultCode").equals("1")){
			JSONArray msgArray = msgObject.getJSONArray("data");
			for(int i = 0;i<msgArray.length();i++){
				QuestionReplyInfo info = new QuestionReplyInfo();
				JSONObject dataObject = msgArray.getJSONObject(i);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				info.setAddTime(sdf.format(Long.parseLong(dataObject.optString("addTime")+ "000")));
				info.setContent(dataObject.optString("content"));
				info.setLawyerFoto(dataObject.optString("lawyerFoto"));
				info.setLawyerId(dataObject.optString("lawyerId"));
				info.setLawyerName(dataObject.optString("lawyerName"));
				info.setQuestionId(dataObject.optString("questionId"));
				info.setReplyId(dataObject.optString("replyId"));
				list.add(info);
			}
		}
		else
			return list;
		return list;
	}

	/*
	 * 用户修改信息，接收返回的更新信息
	 */
	@Override
	public String UpdateUserInfoAnalysis(String msg,final Activity activity)
			throws Exception {
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		// Only code 1 is recognised. Other codes, including 99, return null.
		if(msgObject.getString("resultCode").equals("1")){
			return msgObject.optString("msg");
		}
		else
			return null;
	}

	/*
	 * 用户更新头像，接收返回的更新信息
	 */
	@Override
	public String UpdateFotoAnalysis(String msg,final Activity activity)
			throws Exception {
		RepeatLogin(msg,activity);
		JSONObject msgObject = new JSONObject(msg);
		// Only code 1 is recognised. Other codes return null.
		if(msgObject.getString("resultCode").equals("1")){
			return msgObject.optString("msg");
		}
		else
			return null;
	}

	/**
	 * Reads the three lawyer counts from the reply into a LawyerNums.
	 */
	@Override
	public LawyerNums GetLawyerNum(String msg, Activity activity)
			throws Exception {
		RepeatLogin(msg, activity);
		JSONObject msgObject = new JSONObject(msg);
		// nums stays null unless the code is 1, so callers must check for null.
		LawyerNums nums = null;
		if(msgObject.getString("resultCode").equals("1")){
			nums = new LawyerNums();
			JSONArray dataArray = msgObject.optJSONArray("data");
			// Only the first data element is read. A missing or empty array leaves dataObj null,
			// and the next line then throws NullPointerException.
			JSONObject dataObj = dataArray.optJSONObject(0);
			// Each count defaults to 0 when its key is missing or not numeric.
			nums.setRegNum(dataObj.optInt("regNum",0));
			nums.setProNum(dataObj.optInt("proNum",0));
			nums.setCityNum(dataObj.optInt("cityNum",0));
		}
		return nums;
	}

	/**
	 * Collects the law office names from the reply's data array.
	 */
	@Override
	public List<String> SearchLawOffice(String msg, Activity activity)
			throws Exception {
		RepeatLogin(msg, activity);
		JSONObject msgObject = new JSONObject(msg);
		// The list stays null on failure. Otherwise it holds one name per element, and a missing
		// lawOffice key adds an empty string.
		List<String> list = null;
		if(msgObject.getString("resultCode").equals("1")){
			list = new ArrayList<String>();
			JSONArray dataArray = msgObject.optJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				list.add(dataArray.optJSONObject(i).optString("lawOffice"));
			}
		}
		return list;
	}
	
	/*
	 * 返回码为99时账号已在别处登录，提示用户并标记退出
	 */
	private void RepeatLogin(String msg, final Activity activity){
		// The reply is parsed separately here, and every exception is swallowed, so malformed text
		// never fails in this method; the calling parser meets the same error when it parses msg
		// itself.
		try {
			JSONObject jo = new JSONObject(msg);
			String code = jo.getString("resultCode");
			if(code.equals("99")){
				// Building and showing the dialog needs the activity's window, so this must run on
				// the main thread while the activity is alive. The dialog does not block: the
				// caller keeps parsing while it is shown.
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setTitle("您的账号在异地登录，请重新登录！");
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					// Confirming sets the application-wide exit flag. Closing the dialog any other
					// way leaves the flag unchanged.
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						((MyApplication)activity.getApplication()).setExit(true);
					}
				});
				// The result of create() is discarded. show() on the builder creates and shows a
				// dialog of its own.
				dialog.create();
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Parses the reply messages of a leave-message thread.
	 */
	@Override
	public List<SearchLeaveMsgInfo> SearchLeaveMsgDetail(String msg, Activity activity)
			throws Exception {
		// An empty list is returned on failure. Each element's addTime goes through the same
		// seconds-to-milliseconds formatting.
		List<SearchLeaveMsgInfo> list = new ArrayList<SearchLeaveMsgInfo>();
		RepeatLogin(msg, activity);
		JSONObject msgObject = new JSONObject(msg);
		if(msgObject.getString("resultCode").equals("1")){
			JSONArray dataArray = msgObject.optJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				SearchLeaveMsgInfo info = new SearchLeaveMsgInfo();
				JSONObject dataObj = dataArray.optJSONObject(i);
				info.setReplyId(dataObj.optString("replyId"));
				info.setMsgId(dataObj.optString("msgId"));
				info.setContent(dataObj.optString("content"));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				info.setAddTime(sdf.format(Long.parseLong(dataObj.optString("addTime")+ "000")));
				info.setSendType(dataObj.optString("sendType"));
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * Maps nearby lawyers with their coordinates for location display.
	 */
	@Override
	public List<AroundLawyerInfo> SearchSurroundingLawyers(String msg, Activity activity)
			throws Exception {
		List<AroundLawyerInfo> list = new ArrayList<AroundLawyerInfo>();
		RepeatLogin(msg, activity);
		JSONObject msgObject = new JSONObject(msg);
		if(msgObject.getString("resultCode").equals("1")){
			JSONArray dataArray = msgObject.optJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject dataObj = dataArray.optJSONObject(i);
				AroundLawyerInfo info = new AroundLawyerInfo();
				info.setLawyerId(dataObj.optString("lawyerId"));
				info.setLawyerName(dataObj.optString("lawyerName"));
				info.setLawOffice(dataObj.optString("lawOffice"));
				// Coordinates are doubles, and absent ones become NaN.
				info.setLongitude(dataObj.optDouble("longitude"));
				info.setLatitude(dataObj.optDouble("latitude"));
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * Parses a verification-code reply into a single GetCodeInfo.
	 */
	@Override
	public GetCodeInfo GetValiCode(String msg, Activity activity)
			throws Exception {
		GetCodeInfo info = new GetCodeInfo();
		RepeatLogin(msg, activity);
		JSONObject msgObject = new JSONObject(msg);
		// resultCode is recorded before the success check, so callers can inspect codes other than
		// 1. optInt gives 0 when the code is missing or non-numeric.
		info.setResultCode(msgObject.optInt("resultCode"));
		if(msgObject.getString("resultCode").equals("1")){
			JSONArray dataArray = msgObject.optJSONArray("data");
			// Each element overwrites the same GetCodeInfo, so with several elements the last
			// one's code, tag and time win. An empty array leaves them unset.
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject dataObj = dataArray.optJSONObject(i);
				info.setCode(dataObj.optString("code"));
				info.setTag(dataObj.optString("tag"));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// time is in seconds and is widened to milliseconds in the same way as addTime.
				info.setTime(sdf.format(Long.parseLong(dataObj.optString("time")+ "000")));
			}
		}
		return info;
	}

	/**
	 * Password change reply: only the status code matters here.
	 */
	@Override
	public int ChangePassWord(String msg, Activity activity) throws Exception {
		RepeatLogin(msg, activity);
		JSONObject msgObject = new JSONObject(msg);
		// The raw resultCode is returned, or 0 when it is missing or non-numeric; the caller
		// interprets it.
		return msgObject.optInt("resultCode");
	}
}
