package com.talratix.zfq.frame;

import android.app.Activity;

/**
 * 应用内各页面的公共基类（HeaderActivity、BranchActivity、ReportQuestionActivity）。
 */
public class JDActivity extends Activity {
}
