package com.seltevik.smartims.service;

import cn.jpush.android.service.JCommonService;

/**
 *
 * 自定义极光的后台服务
 *
 */
public class MyJiGuangService extends JCommonService {
}
