package com.elvavia.gtonline.base;

import android.app.Activity;

/**
 * 聊天相关页面的基类
 */
public class BaseActivity extends Activity {
}
