/*
 * Launch target after login. It copies the terminal id, user name and password from its intent
 * into MyApplication's static fields, then shows MainDeviceManagerFragment as its whole content.
 * The fragment reads those fields when it loads.
 */
package com.telvovex.ayzx.view.mainytmb;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.telvovex.ayzx.application.MyApplication;
import com.telvovex.ayzx.view.mainytmb.device.MainDeviceManagerFragment;

public class MainActivity extends Activity {

	public Fragment sheBeiManagerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 登录界面传入的终端与账号
		Intent intent = getIntent();
		// A missing extra leaves the field null. A null password then makes the list load fail
		// with the disconnectnet toast.
		MyApplication.terId = intent.getStringExtra("terId");
		MyApplication.userName = intent.getStringExtra("userName");
		MyApplication.passWord = intent.getStringExtra("passWord");

		// Kept in a public field; the test base class reaches the fragment through it.
		sheBeiManagerFragment = new MainDeviceManagerFragment();
		// android.R.id.content is the activity's root frame, so no layout file is needed.
		getFragmentManager().beginTransaction().add(android.R.id.content, sheBeiManagerFragment).commit();
	}
}
