/*
 * Settings screen with cache size and clearing, message reminder and about pages, an upgrade check
 * and logout. CacheSizeTask measures the cache directory off the main thread and shows the size in
 * brackets; ClearCacheTask empties that directory and then starts a fresh CacheSizeTask to show
 * the new size. Logout shows a dialog and waits for Api action 101, which the activity hears as an
 * Api observer registered in onCreate and removed in onDestroy.
 */
package com.dallevex.boardgame.ui.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.util.UiUtils;
import com.dallevex.boardgame.util.UserPrefs;
import com.jy.base.api.Api;
import com.jy.base.ui.BaseActivity;
import com.jy.base.util.FileUtils;
import com.tencent.bugly.beta.Beta;

/**
 * 系统设置页面
 *
 */
public class UserSettingsActivity extends BaseActivity implements Api.ApiObserver {

	TextView titleView;
	TextView cacheSizeView;

	ImageView leftButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_settings);
		Api.addObserver(this);
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("系统设置");
		cacheSizeView = (TextView) findViewById(R.id.txt_cache_size);
		// The size is filled in once the task finishes; until then the view shows its layout text.
		new CacheSizeTask().execute();
		leftButton = (ImageView) findViewById(R.id.title_left_button);
		UiUtils.addPressScaleEffect(leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void clickClear(View view) {
		new ClearCacheTask().execute();
	}

	public void clickMessageReminder(View view) {
		Intent intent = new Intent(this, MessageReminderActivity.class);
		startActivity(intent);
	}

	public void clickUpdate(View view) {
		// Asks Bugly's Beta for an upgrade check, flagged as user-started and not silent.
		Beta.checkUpgrade(true, false);
	}

	public void clickAbout(View view) {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	public void clickLogout(View view) {
		displayDialog(0, null, "正在退出登录...");
		// The dialog stays until onApiSuccess with action 101 or any onApiError closes it.
		LoginManager.getInstance().logout();
	}

	@Override
	protected void onDestroy() {
		Api.removeObserver(this);
		super.onDestroy();
	}

	@Override
	public void onApiSuccess(int actionId, Api.ApiResult apiResult) {
		if (actionId == 101) { // 退出成功
			hideDialog(0);
			// Stored user info is cleared before the login page opens, and this page finishes so
			// back does not return to settings.
			UserPrefs.clearUserInfo();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onApiError(int actionId, int errorCode, String errorInfo) {
		// Any Api error closes the dialog, whatever its action id.
		hideDialog(0);
	}

	//--------------------------------------异步任务-----------------------------------

	/**
	 * 计算缓存大小
	 */
	private class CacheSizeTask extends AsyncTask<Void, Long, Long> {

		@Override
		protected void onProgressUpdate(Long... values) {
			updateProgress(values);
		}

		@Override
		protected Long doInBackground(Void... params) {
			return computeCacheSize(params);
		}

		@Override
		protected void onPostExecute(Long totalSize) {
			showCacheSize(totalSize);
		}

		protected Long computeCacheSize(Void... params) {
			// Called from doInBackground, so the directory walk stays off the main thread.
			return FileUtils.getDirSize(getCacheDir());
		}

		protected void updateProgress(Long... values) {}

		protected void showCacheSize(Long totalSize) {
			// Runs on the main thread after the task, wrapping the formatted size in parentheses.
			cacheSizeView.setText("(" + FileUtils.formatFileSize(totalSize.longValue()) + ")");
		}
	}

	/**
	 * 清理缓存
	 */
	private class ClearCacheTask extends AsyncTask<Void, String, Boolean> {

		@Override
		protected void onPreExecute() {}

		@Override
		protected void onProgressUpdate(String... values) {
			updateProgress(values);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return clearCacheFiles(params);
		}

		@Override
		protected void onPostExecute(Boolean cleared) {
			onClearFinished(cleared);
		}

		protected Boolean clearCacheFiles(Void... params) {
			// Always reports true, so the toast below says the clearing finished whatever clearDir
			// did.
			FileUtils.clearDir(getCacheDir());
			return true;
		}

		protected void updateProgress(String... values) {}

		protected void onClearFinished(Boolean cleared) {
			Toast.makeText(UserSettingsActivity.this, "清理完毕", Toast.LENGTH_LONG).show();
			// A new CacheSizeTask is needed because an AsyncTask instance runs only once; it
			// refreshes the size shown after clearing.
			new CacheSizeTask().execute();
		}
	}
}
