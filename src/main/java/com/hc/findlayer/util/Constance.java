/*
 * Central store of constants and process-wide state: the SP_ name and key strings, a server base
 * address with each endpoint address built by appending a path to it, and public static fields for
 * the user id, login info, counters, location, screen size and paging. Every field is static, so
 * any class reads and writes them directly without an instance, and the mutable ones are shared by
 * all readers.
 */
package com.hc.findlayer.util;

import com.hc.findlayer.entity.LoginInfo;

public class Constance {
	/**
	 * Changing any of these four strings means values saved under the old string are no longer
	 * looked up by it.
	 */
	public static final String SP_NAME = "findlawyer_sp";
	public static final String SP_USER_NAME = "user_name";
	public static final String SP_PASS_WORD = "pass_word";
	public static final String SP_IS_SAVE_ACCOUNT = "is_save_account";
	/**
	 * Base for every endpoint below. Paths are appended with no separator, so it must keep its
	 * trailing slash. The endpoints are concatenated once at class initialization, so changing
	 * this one value changes all of them.
	 */
	public static final String URL = "http://203.0.113.10/";
	public static final String LOGIN = URL + "api/user/Login";
	/**
	 * Mutable and starts empty, so an empty string means no id has been assigned yet.
	 */
	public static String USERID = "";// 用户ID
	public static final String SEARCHSURROUNDINGLAWYERS = URL
			+ "api/user/SearchSurroundingLawyers";// 搜索附近律师
	public static final String SEARCHLAWOFFICE = URL + "api/user/SearchLawOffice";// 搜索律所
	public static final String COLLECTLAWYER = URL + "api/user/CollectLawyer";// 收藏律师
	public static final String SEARCHLAWYERSLIST = URL + "api/user/SearchLawyersList";// 搜索一批律师列表ID
	public static final String SEARCHUSERQUESTION = URL + "api/user/SearchQuestion";// 搜索我的提问
	public static final String SEARCHLAWYERSPECIALTY = URL
			+ "api/user/SearchLawyerSpecialty";// 搜索律师擅长专业
	public static final String SEARCHLAWYERSPECIALTYINFO = URL
			+ "api/user/SearchLawyerSpecialtyInfo";// 搜索律师擅长专业信息
	public static final String SEARCHLAWYERCOMMENT = URL
			+ "api/user/SearchLawyerComment";// 搜索律师评论
	/**
	 * Unlike most endpoints here, this one and the last three near the end sit under api/lawyer/,
	 * while GetValiCode through upPsw sit under api/base/.
	 */
	public static final String SEARCHCASE = URL + "api/lawyer/SearchCase";// 搜索律师案例列表
	public static final String SEARCHCASETYPE = URL
			+ "api/user/SearchCaseType";// 搜索律师案例分类
	public static final String SEARCHCASEOFTYPE = URL
			+ "api/user/SearchCaseListByType";// 根据案例分类搜索律师案例列表
	public static final String SEARCHWORKTIME = URL
			+ "api/user/SearchWorkTime";// 搜索律师工作时间
	public static final String SEARCHQUESTIONTYPE = URL
			+ "api/user/SearchQuestionType";// 问题咨询搜索问题类别
	public static final String ADDQUESTION = URL + "api/user/AddQuestion";// 添加提问
	public static final String REGISTER = URL + "api/user/Register";// 注册
	public static final String ADDCONSULTATION = URL
			+ "api/user/AddConsultation";// 法律咨询
	public static final String SEARCHQUESTIONDETAIL = URL
			+ "api/user/SearchQuestionDetail";// 问题详情
	public static final String SEARCHQUESTIONREPLY = URL
			+ "api/user/SearchQuestionReply";// 问题回复
	public static final String ADDCOMMENT = URL + "api/user/AddComment";// 添加律师评论
	public static final String LOGOUT = URL + "api/user/Logout";// 退出
	public static final String SEARCHUSERINFO = URL + "api/user/SearchUserInfo";// 搜索用户信息
	public static final String UPDATEUSERINFO = URL + "api/user/UpdateUserInfo";// 更新用户信息
	public static final String UPDATEMOBILE = URL + "api/user/UpdateMobile";// 更新用户电话号码
	public static final String UPDATEEMAIL = URL + "api/user/UpdateEmail";// 更新用户邮箱
	public static final String SEARCHCOLLECT = URL + "api/user/SearchCollect";// 搜索收藏
	public static final String UPDATEUSERFOTO = URL + "api/user/UpdateFoto";// 更新用户头像
	public static final String GETLAWYERNUM = URL + "api/user/GetLawyerNum";// 获取律师级别数量
	public static final String DELETECOLLECTLAWYER = URL
			+ "api/user/DelCollectLawyer";// 删除收藏律师
	public static final String GetValiCode = URL + "api/base/getValiCode";// 获取验证码
	public static final String CHECKVERSION = URL + "api/base/checkVersion";// 版本检测
	public static final String registCode = URL + "api/base/registCode";// 注册验证码
	public static final String upPsw = URL + "api/base/upPsw";// 修改密码
	public static final String ADDLEAVEMSG = URL+"api/user/AddLeaveMsg";//反馈意见
	public static final String SEARCHLEAVEMSGDETAIL = URL+"api/user/SearchLeaveMsgDetail";//反馈意见
	public static final String SEARCHLAWYERINFO = URL+"api/lawyer/SearchLawyerInfo";//律师详情
	/**
	 * Same final segment as SEARCHUSERQUESTION, differing only by the api/lawyer/ versus api/user/
	 * prefix, so choose between them by prefix.
	 */
	public static final String SEARCHQUESTION = URL+"api/lawyer/SearchQuestion";//我的提问
	public static final String AddRecordHistory = URL+"api/lawyer/AddRecordHistory";//添加法律咨询
	public static final String USERJPUSH = "client";
	/**
	 * These three counters have no initializer, so they stay null until assigned, unlike the other
	 * strings here.
	 */
	public static  String COLLECTIONTOTAL;//收藏律师数量
	public static  String CASETOTAL;//律师案例
	public static  String QUESTIONTOTAL;//我的提问数量
	/**
	 * Created once at class load, so it is non-null unless reassigned, and every reader shares the
	 * same instance.
	 */
	public static LoginInfo LOGININFO = new LoginInfo();
	public static String TAG = "9999";
	/**
	 * The codes 1 to 5 and READICON's 6 are distinct values. Only READICON is final; the others
	 * can be reassigned at run time.
	 */
	public static int QUESTIONREPLY = 1;
	public static int PERSIONREPLY = 2;
	public static int REGISTERCODE = 3;
	public static int CITYREPLY = 4;
	public static int OFFICEREPLY = 5;
	/**
	 * Coordinates are strings defaulting to "0", so a reader cannot tell an unset location from a
	 * real zero.
	 */
	public static String GEOLAT = "0";// 纬度
	public static String GEOLNG = "0";// 经度
	public static final int READICON = 6;
	public static boolean SHENFEN = false;
	/**
	 * Screen dimensions stay 0 until something assigns them. Nothing in this class does that.
	 */
	public static int SCREENWIDTHPIXELS = 0;//屏幕宽度
	public static int SCREENHEIGHTPIXELS = 0;//屏幕高度
	/**
	 * Not final, so a reassignment is seen by every later reader.
	 */
	public static int PAGESIZE = 10;//  每次获取10个

	public static class Config {
		/**
		 * As a static final boolean this is a compile-time constant. Branches guarded by it are
		 * resolved when the referencing classes are compiled, so changing it requires recompiling
		 * them.
		 */
		public static final boolean DEVELOPER_MODE = false;// 正式
	}
	public static final String LOGINTOURIST = "tourist";//游客登陆
	public static final String LOGINMEMBER = "member";//注册用户登陆
}
