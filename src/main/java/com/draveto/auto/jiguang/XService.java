/*
 * Subclasses JPush's JCommonService, adding or overriding nothing.
 */
package com.draveto.auto.jiguang;

import cn.jpush.android.service.JCommonService;

public class XService extends JCommonService {
}
