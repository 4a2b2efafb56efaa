/*
 * The security question counts as set when any stored id other than -1 exists.
 */
package com.alibaba.mobile.applock.util;

/**
 * 密保问题工具
 */

public class SecurityQuestionUtils {
  public static boolean isSecurityQuestionSet() {
    int questionId = PrefsUtils.getIntOrMinusOne("pref.security_question_id");
    return !(questionId == -1);
  }

}
