/*
 * Checks a register or bind form one field at a time and toasts the first failure. The rules are:
 * an account of 4 to 20 letters, digits or underscores; a password of 6 to 20 non-space
 * characters; a matching repeat; and a valid email address pattern. It returns true only when all
 * checks pass, and binding uses the same rules.
 */
package com.welrizo.tool;

import android.content.Context;
import android.util.Patterns;

import com.welrizo.view.ShowUI;
import com.welrizo.view.WelrizoGetView;

/**
 * 检查注册、绑定表单 (checks a register or bind form and toasts the first fault)
 */
public class FormatAcccount {

	private static final String ACCOUNT_PATTERN = "[A-Za-z0-9_]{4,20}";
	private static final String PASSWORD_PATTERN = "\\S{6,20}";

	public static boolean checkRegisterAccountMSG(Context context, String username, String password,
			String reppassword, String email) {
		String fault = null;
		// matches tests the whole string, so "ab_c" passes the account rule, while "ab c" and
		// "abc" fail it.
		if (!username.matches(ACCOUNT_PATTERN)) {
			fault = "format_account";
		} else if (!password.matches(PASSWORD_PATTERN)) {
			fault = "format_password";
		} else if (!password.equals(reppassword)) {
			fault = "format_reppassword";
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			fault = "format_email";
		}
		if (fault != null) {
			ShowUI.Toast(context, WelrizoGetView.findStringByName(context, fault));
		}
		return fault == null;
	}

	public static boolean checkBandAccountMSG(Context context, String username, String password,
			String reppassword, String email) {
		return checkRegisterAccountMSG(context, username, password, reppassword, email);
	}
}
