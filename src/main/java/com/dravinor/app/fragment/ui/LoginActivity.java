package com.dravinor.app.fragment.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dravinor.app.HandApplication;
import com.dravinor.app.R;
import com.dravinor.app.fragment.bean.UserDao;
import com.dravinor.app.tools.GlobalTools;
import com.dravinor.app.utils.StringUtil;
import com.dravinor.app.utils.WarnUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/** Signs in by name: the server gives the user's openid, and the screen closes. */
public class LoginActivity extends FinalActivity {

	@ViewInject(id = R.id.edt_name)
	EditText edt_name;
	@ViewInject(click = "login", id = R.id.btn_login)
	View btn_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	}

	public void login(View v) {
		String name = edt_name.getText().toString().trim();
		if (name.isEmpty()) {
			WarnUtils.toast(this, "请输入用户名");
			return;
		}
		new Thread(() -> {
			String openid = new GlobalTools(this).login(name);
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
