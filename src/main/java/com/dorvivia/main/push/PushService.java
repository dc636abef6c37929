/*
 * Empty subclass of JPush's JCommonService with no behaviour of its own.
 */
package com.dorvivia.main.push;

import cn.jpush.android.service.JCommonService;

public final class PushService extends JCommonService {
}
