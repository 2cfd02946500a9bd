/*
 * Subclasses JCommonService without overrides, so the JPush service runs unchanged.
 */
package com.evnonor.bsyq.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {

}
