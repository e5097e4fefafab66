package com.solbevex.uccam.jpush;

import cn.jpush.android.service.JCommonService;

/**
 * PushService extending JCommonService
 */
public class PushService extends JCommonService {
}
