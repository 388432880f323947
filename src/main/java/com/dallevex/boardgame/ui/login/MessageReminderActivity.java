/*
 * Edits four message settings: notification bar, receive, vibrate and voice. Each toggle starts
 * from its value in PrefsHelper, and tapping a row flips its toggle and saves the new value at
 * once. Receive is tied to vibrate and voice: turning receive off or on sets both to match, and
 * turning vibrate or voice on also turns receive on, while the notification setting stands alone.
 */
package com.dallevex.boardgame.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.util.PrefsHelper;
import com.dallevex.boardgame.util.UiUtils;
import com.jy.base.ui.BaseActivity;

/**
 * 消息提醒页面
 *
 */
public class MessageReminderActivity extends BaseActivity implements View.OnClickListener {

	TextView titleView;
	ImageView leftButton;

	LinearLayout notificationLayout;
	ToggleButton notificationToggle;

	LinearLayout receiveLayout;
	ToggleButton receiveToggle;

	LinearLayout vibrateLayout;
	ToggleButton vibrateToggle;

	LinearLayout voiceLayout;
	ToggleButton voiceToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_reminder);
		initViews();
	}

	private void initViews() {
		leftButton = (ImageView) findViewById(R.id.title_left_button);
		UiUtils.addPressScaleEffect(leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("消息提醒");

		//通知栏消息接收设置
		notificationLayout = (LinearLayout) findViewById(R.id.llayout_notification_message);
		// The rows get this activity as click listener, and onClick tells them apart by view id.
		notificationLayout.setOnClickListener(this);
		//消息接收设置
		receiveLayout = (LinearLayout) findViewById(R.id.llayout_receive_message);
		receiveLayout.setOnClickListener(this);
		//震动提醒设置
		vibrateLayout = (LinearLayout) findViewById(R.id.llayout_message_vibrate);
		vibrateLayout.setOnClickListener(this);
		//声音提醒设置
		voiceLayout = (LinearLayout) findViewById(R.id.llayout_message_voice);
		voiceLayout.setOnClickListener(this);

		// Each toggle shows the saved value when the page opens; nothing else here reads the
		// preferences back.
		notificationToggle = (ToggleButton) findViewById(R.id.tb_notification_message);
		notificationToggle.setChecked(PrefsHelper.getReceiveNotificationMessage(this));
		receiveToggle = (ToggleButton) findViewById(R.id.tb_receive_message);
		receiveToggle.setChecked(PrefsHelper.getMessageReceive(this));
		vibrateToggle = (ToggleButton) findViewById(R.id.tb_message_vibrate);
		vibrateToggle.setChecked(PrefsHelper.getMessageVibrate(this));
		voiceToggle = (ToggleButton) findViewById(R.id.tb_message_voice);
		voiceToggle.setChecked(PrefsHelper.getMessageVoice(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.llayout_notification_message:
			// Every branch sets a toggle and its preference to the same value, so the screen and
			// the stored setting move together.
			if(notificationToggle.isChecked()){
				notificationToggle.setChecked(false);
				PrefsHelper.setReceiveNotificationMessage(this,false);
			}else {
				notificationToggle.setChecked(true);
				PrefsHelper.setReceiveNotificationMessage(this,true);
			}
			break;
		case R.id.llayout_receive_message:
			// Turning receive off also switches vibrate and voice off; turning it on switches both
			// back on, whatever they were before.
			if(receiveToggle.isChecked()){
				receiveToggle.setChecked(false);
				PrefsHelper.setMessageReceive(this,false);
				vibrateToggle.setChecked(false);
				PrefsHelper.setMessageVibrate(this,false);
				voiceToggle.setChecked(false);
				PrefsHelper.setMessageVoice(this,false);
			}else {
				receiveToggle.setChecked(true);
				PrefsHelper.setMessageReceive(this,true);
				vibrateToggle.setChecked(true);
				PrefsHelper.setMessageVibrate(this,true);
				voiceToggle.setChecked(true);
				PrefsHelper.setMessageVoice(this,true);
			}
			break;
		case R.id.llayout_message_vibrate:
			// Switching vibrate off leaves receive alone, but switching it on forces receive on,
			// so an enabled vibrate never sits under a disabled receive.
			if(vibrateToggle.isChecked()){
				vibrateToggle.setChecked(false);
				PrefsHelper.setMessageVibrate(this,false);
			}else {
				vibrateToggle.setChecked(true);
				PrefsHelper.setMessageVibrate(this,true);
				receiveToggle.setChecked(true);
				PrefsHelper.setMessageReceive(this,true);
			}
			break;
		case R.id.llayout_message_voice:
			// Voice follows the same rule as vibrate: off touches only voice, on also turns
			// receive on.
			if(voiceToggle.isChecked()){
				voiceToggle.setChecked(false);
				PrefsHelper.setMessageVoice(this,false);
			}else {
				voiceToggle.setChecked(true);
				PrefsHelper.setMessageVoice(this,true);
				receiveToggle.setChecked(true);
				PrefsHelper.setMessageReceive(this,true);
			}
			break;
			default:
				break;
		}
	}
}
