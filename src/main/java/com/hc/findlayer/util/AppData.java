/*
 * Holds app-wide constants and two mutable static fields that any class can read and overwrite.
 */
package com.hc.findlayer.util;

/**
 * 应用全局参数
 */
public class AppData {

    // 软件信息
    public static final double VERSION = 1.0;// 版本号
    // 更新安装包
    public static final String APP_UPDATE_URL = "http://downloads.example/lawyer/user.apk";
    
    
    /**
     * Starts false on each process launch; nothing here resets it.
     */
    public static boolean CALL_LAWYER_STATE = false;// 提供咨询状态

    // 已经被付费的律师信息
    public static String PAYED_LAWYER_INFO = "";


}
