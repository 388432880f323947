/*
 * Shows the app's version name and code from the package manager and closes on the title bar's
 * back button, while a hidden gesture, five taps within two seconds on onDisplayChannel, toasts
 * the app's channel.
 */
package com.dallevex.boardgame.ui.login;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevex.boardgame.BoardGameApp;
import com.dallevex.boardgame.R;
import com.dallevex.boardgame.util.UiUtils;
import com.jy.base.ui.BaseActivity;

/**
 * 关于页面
 * 
 */
public class AboutActivity extends BaseActivity {

	TextView titleView;
	TextView versionNameView;
	TextView versionCodeView;

	ImageView leftButton;

	/**
	 * Holds the last five tap times in uptime milliseconds, oldest first; it is null only between
	 * the gesture firing and the next tap.
	 */
	long[] clickTimes = new long[5];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		titleView = (TextView) findViewById(R.id.title_text);
		versionNameView = (TextView) findViewById(R.id.txt_version_name);
		versionCodeView = (TextView) findViewById(R.id.txt_version_code);
		titleView.setText("关于有画说");
		// If the package lookup throws, both version views keep whatever text the layout gave
		// them.
		try {
			// 获取手机中app的版本信息
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pkgInfo.versionName;
			int versionCode = pkgInfo.versionCode;
			versionNameView.setText("Ver:" + version);
			versionCodeView.setText("Code:" + versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		leftButton = (ImageView) findViewById(R.id.title_left_button);
		UiUtils.addPressScaleEffect(leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void onDisplayChannel(View view) {
		if (clickTimes == null) {
			clickTimes = new long[5];
		}
		// Shifts each time one slot toward the front, dropping the oldest, so the newest goes
		// last; taps at 1000, 1400, 1800, 2200 and 2600 ms leave 2600 - 1000 = 1600, within 2000,
		// so the toast shows.
		System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
		clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
		if (SystemClock.uptimeMillis() - clickTimes[0] <= 2000) {
			// Dropping the array makes the next tap start from a fresh zeroed array, so a sixth
			// quick tap does not fire again at once.
			clickTimes = null;
			Toast.makeText(this, "" + BoardGameApp.getInstance().getChannel(), Toast.LENGTH_SHORT).show();
		}
	}
}
