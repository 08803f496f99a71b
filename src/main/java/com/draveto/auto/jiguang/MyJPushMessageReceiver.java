/*
 * Subclasses the JPush message receiver, adding or overriding nothing.
 */
package com.draveto.auto.jiguang;

import cn.jpush.android.service.JPushMessageReceiver;

public class MyJPushMessageReceiver extends JPushMessageReceiver {

}
