/*
 * Declares the parsers that turn each server JSON response string into the values the screens use:
 * entity lists, single entities, a status string, or an int. Each method takes the raw JSON plus
 * the current Activity, and each declares throws Exception, so parse or error failures reach the
 * caller as exceptions. Most list results are raw List, so the element type is set only by the
 * implementation and callers must cast to match it. The typed methods return AroundLawyerInfo and
 * SearchLeaveMsgInfo lists, a LawyerNums count holder, or a GetCodeInfo result. ChangePassWord
 * alone returns an int, and several update and add calls return a String.
 */
package com.hc.findlayer.util;

import android.app.Activity;

import com.hc.findlayer.entity.AroundLawyerInfo;
import com.hc.findlayer.entity.GetCodeInfo;
import com.hc.findlayer.entity.LawyerNums;
import com.hc.findlayer.entity.SearchLeaveMsgInfo;

import java.util.List;

/**
 * An implementation must provide every method. Because each one declares the broad Exception, a
 * caller cannot rely on a narrower exception type and has to catch Exception around every parse
 * call.
 */
public interface DataAnalysis {
	//登录
	public List LoginAnalysis(String json, Activity activity) throws Exception;
	//搜索附近的律师-map
	public List<AroundLawyerInfo> SearchSurroundingLawyers(String json, Activity activity) throws Exception;
	//收藏律师
	public String CollectLawyerAnalysis(String json, Activity activity) throws Exception;
	//搜索律所--处理
	public  List<String> SearchLawOffice(String json, Activity activity) throws Exception;
	//搜索律师列表
	public List SearchLawyersListAnalysis(String json, Activity activity) throws Exception;
	//搜索律师擅长专业
	public List SearchLawyerSpecialtyAnalysis(String json, Activity activity) throws Exception;
	//搜索律师擅长专业信息
	public List SearchLawyerSpecialtyInfoAnalysis(String json, Activity activity) throws Exception;
	//搜索律师评论
	public List SearchLawyerCommentAnalysis(String json, Activity activity) throws Exception;
	//搜索律师案例列表
	public List SearchCaseAnalysis(String json, Activity activity) throws Exception;
	//获取律师级别数量
	public LawyerNums GetLawyerNum(String json, Activity activity) throws Exception;
	//搜索律师案例分类
	public List SearchCaseTypeAnalysis(String json, Activity activity) throws Exception;
	//根据案例分类搜索律师案例
	public List SearchCaseOfTypeAnalysis(String json, Activity activity) throws Exception;
	//搜索律师工作时间
	public List SearchWorkTimeAnalysis(String json, Activity activity) throws Exception;
	//用户添加提问
	public String AddQuestionAnalysis(String json, Activity activity) throws Exception;
	//修改密码
	public int  ChangePassWord(String json, Activity activity) throws Exception;
	//注册 
	public String RegisterAnalysis(String json, Activity activity) throws Exception;
	//添加评论
	public String AddCommentAnalysis(String json, Activity activity) throws Exception;
	//搜索问题详情
	public List SearchQuestionDetailAnalysis(String json, Activity activity) throws Exception;
	//搜索问题回复
	public List SearchQuestionReplyAnalysis(String json, Activity activity) throws Exception;
	//获取验证码
	public GetCodeInfo GetValiCode(String json, Activity activity) throws Exception;
	//搜索律师信息
	public List SearchLawyerInfoAnalysis(String json, Activity activity) throws Exception;
	//搜索收藏律师列表信息
	public List SearchCollectAnalysis(String json, Activity activity) throws Exception;
	//搜索用户信息详情
	public List SearchUserInfoAnalysis(String json, Activity activity) throws Exception;
	//我的提问分析
	public List SearchQuestionAnalysis(String json, Activity activity) throws Exception;
	//修改头像
	public String UpdateFotoAnalysis(String json, Activity activity) throws Exception;
	//修改基本信息
	public String UpdateUserInfoAnalysis(String json, Activity activity) throws Exception;
	//修改邮箱
	public List UpdateEmailAnalysis(String json, Activity activity) throws Exception;
	//修改手机号码
	public List UpdateMobileAnalysis(String json, Activity activity) throws Exception;
	//搜索律师案例
	public List SearchLawyersCaseAnalysis(String json, Activity activity) throws Exception;
	//读取反馈信息
	public List<SearchLeaveMsgInfo> SearchLeaveMsgDetail(String json, Activity activity) throws Exception;
}
