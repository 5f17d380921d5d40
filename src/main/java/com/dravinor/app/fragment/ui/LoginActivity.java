/*
 * Asks for a user name and sends it to the login endpoint off the main thread. On a non-empty
 * answer it stores that answer as the openid of a new HandApplication.user and closes. An empty
 * name, or an empty or failed answer, only shows a toast.
 */
package com.dravinor.app.fragment.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dravinor.app.HandApplication;
import com.dravinor.app.R;
import com.dravinor.app.fragment.bean.UserDao;
import com.dravinor.app.tools.GlobalTools;
import com.dravinor.app.utils.StringUtil;
import com.dravinor.app.utils.WarnUtils;

public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViewById(R.id.btn_login).setOnClickListener(v -> login(((TextView) findViewById(R.id.edt_name)).getText().toString().trim()));
	}

	private void login(String name) {
		if (name.isEmpty()) {
			WarnUtils.toast(this, "请输入用户名");
			return;
		}
		new Thread(() -> {
			String openid = new GlobalTools(this).login(name);
			// Runs on the main thread because the toast, the shared user and finish are all
			// handled there.
			runOnUiThread(() -> {
				if (StringUtil.isEmpty(openid)) {
					WarnUtils.toast(this, "登录失败");
				} else {
					HandApplication.user = new UserDao();
					HandApplication.user.setOpenid(openid);
					finish();
				}
			});
		}).start();
	}
}
