/*
 * Builds the call recorder settings screen. Each switch, row and popup reads its current value
 * from a RecorderSettings instance and writes user changes back to it, and most changes also send
 * a Statistics event. onCreate must create rsp in initPreference before initUI reads it. onResume
 * re-reads the lock state and the specific-contact summary so that changes made in other screens
 * show up. Row and switch clicks go through onClick, while the recorder, notification, stranger
 * and all-contact values are stored in onCheckedChanged. The mode and quality rows open a two-item
 * PopupWindow whose choice is stored as 0 or 1, and closing it refreshes both labels.
 */
package com.alibaba.mobile.callrecorder.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobile.callrecorder.R;
import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.mobile.applock.app.codecreater.LockCreateActivity;
import com.alibaba.mobile.applock.util.ReportHelper;
import com.alibaba.mobile.callrecorder.provider.RecorderProvider;
import com.alibaba.mobile.callrecorder.settings.RecorderSettings;
import com.alibaba.mobile.callrecorder.util.DisplayUtils;
import com.alibaba.mobile.callrecorder.view.MutilButtonTitle;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.activity.BaseActivity;
import com.alibaba.mobile.security.libui.component.ALiSwitch;
import com.alibaba.mobile.security.libui.component.MessageDialog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Registered with ARouter at this path; one onClick dispatches every click by view id, and one
 * onCheckedChanged stores most switch values.
 */
@Route(path = "/module/callrecorder/settings")
public class RecorderSettingsActivity extends BaseActivity implements android.view.View.OnClickListener,
		android.widget.CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "RecorderSettingsA";
	private RelativeLayout setCallRecording;
	private RelativeLayout setMode;
	private RelativeLayout setQuality;
	private RelativeLayout setFromSDCard;
	private ALiSwitch setCallRecorderSwitch;
	private TextView sub_title1;
	private RelativeLayout setNotification;
	private RelativeLayout setLock;
	private ALiSwitch setNotificationSwitch;
	private ALiSwitch setLockSwitch;
	private TextView recMode;// 自动录音/摇一摇录音
	private TextView recQuality;// 普通录音/高质量录音
	private MutilButtonTitle mCommonTitleBar;
	/**
	 * Settings store read by every refresh method and written by the click and checked-change
	 * handlers; it is null until initPreference runs.
	 */
	private RecorderSettings rsp;
	/**
	 * Holds the popup most recently built by showPopupWindow; the txt1/txt2 branches of onClick
	 * dismiss it, so they rely on that popup having been shown.
	 */
	private PopupWindow mMenuView;
	/**
	 * Values for popupMenuType and for the type argument of showPopupWindow and calcMenuViewPos.
	 */
	private static final int POPUP_MENU_SETTING_MODE = 1;
	private static final int POPUP_MENU_SETTING_QUALITY = 2;
	/**
	 * Set just before showPopupWindow, so the shared txt1/txt2 handling knows whether to store a
	 * mode or a quality.
	 */
	private int popupMenuType;// 标记由哪一个进入菜单设置
	private RelativeLayout setSpecificContract;
	private ALiSwitch setStrangeRecorderSwitch;
	private ALiSwitch setAllContractRecorderSwitch;
	private TextView specContractState;
	private TextView specContractTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initUI, which reads rsp to set the switches and labels.
		initPreference();
		initUI();
	}

	private void initUI() {
		// set the layout
		setContentView(R.layout.recorder_settings);
		mCommonTitleBar = (MutilButtonTitle) findViewById(R.id.sr_title_bar);
		mCommonTitleBar.setTitleText(R.string.action_setting);
		showTitleNormalMode();
		sub_title1 = (TextView) findViewById(R.id.sub_title1);// 监听全部通话录音/部分通话录音
		specContractState = (TextView) findViewById(R.id.set_specific_contract_recorder_state);
		specContractTitle = (TextView) findViewById(R.id.specific_contract_recorder_title);
		setCallRecording = (RelativeLayout) findViewById(R.id.switch_set_call_recorder);
		// 电话录音的模式和质量
		setMode = (RelativeLayout) findViewById(R.id.switch_set_mode);
		setQuality = (RelativeLayout) findViewById(R.id.switch_set_quality);
		setNotification = (RelativeLayout) findViewById(R.id.switch_set_notification);
		// 从SD卡中导入录音文件
		setFromSDCard = (RelativeLayout) findViewById(R.id.switch_set_from_sdcard);
		setLock = (RelativeLayout) findViewById(R.id.switch_set_lock);

		// 针对特定联系人录音
		setSpecificContract = (RelativeLayout) findViewById(R.id.switch_set_specific_contract_recorder);
		setCallRecorderSwitch = (ALiSwitch) findViewById(R.id.sw_switch_set_call_recorder);
		setNotificationSwitch = (ALiSwitch) findViewById(R.id.sw_switch_set_notification);
		setLockSwitch = (ALiSwitch) findViewById(R.id.sw_switch_set_lock);
		setStrangeRecorderSwitch = (ALiSwitch) findViewById(R.id.sw_switch_set_strange_recorder);
		setAllContractRecorderSwitch = (ALiSwitch) findViewById(R.id.sw_switch_set_all_contract_recorder);
		recMode = (TextView) findViewById(R.id.tips_switch_set_call_recorder);
		recQuality = (TextView) findViewById(R.id.tips_switch_set_quality);

		// set the listener
		setCallRecording.setOnClickListener(this);
		setMode.setOnClickListener(this);
		setQuality.setOnClickListener(this);
		setNotification.setOnClickListener(this);
		setLock.setOnClickListener(this);
		setLockSwitch.setOnClickListener(this);
		setFromSDCard.setOnClickListener(this);

		// Switches get both listeners: onClick sends statistics or opens the confirm dialog, and
		// onCheckedChanged stores the value.
		setCallRecorderSwitch.setOnClickListener(this);
		setCallRecorderSwitch.setOnCheckedChangeListener(this);
		setNotificationSwitch.setOnClickListener(this);
		setNotificationSwitch.setOnCheckedChangeListener(this);
		setLockSwitch.setOnCheckedChangeListener(this);
		setStrangeRecorderSwitch.setOnClickListener(this);
		setStrangeRecorderSwitch.setOnCheckedChangeListener(this);
		setAllContractRecorderSwitch.setOnClickListener(this);
		setAllContractRecorderSwitch.setOnCheckedChangeListener(this);

		// The listeners are already attached, so these setChecked calls can reach
		// onCheckedChanged, which writes the same values back to rsp and refreshes the contact
		// summary.
		setStrangeRecorderSwitch.setChecked(rsp.isStrangeCallRecordingEnabled());
		setAllContractRecorderSwitch.setChecked(rsp.isAllContactRecordingEnabled());

		if (rsp.isCallRecorderEnabled())
			setCallRecorderSwitch.setChecked(true);
		else
			setCallRecorderSwitch.setChecked(false);

		if (rsp.isNotificationsEnabled())
			setNotificationSwitch.setChecked(true);
		else
			setNotificationSwitch.setChecked(false);

		refreshLockMode();
		setSpecificContractState();

		refreshRecMode();
		refreshRecQuality();
	}

	/**
	 * Ends by refreshing the subtitle, because that text also depends on the all-contact flag.
	 */
	private void setSpecificContractState() {
		// 全部联系人录音开启时，不可进入选择联系人；关闭时显示已选联系人数量并可进入选择
		if(!rsp.isAllContactRecordingEnabled()){
			// getContractFilterCount also deletes stale rows, so each resume prunes selected
			// contacts that no longer exist on the phone.
			int count = getContractFilterCount();
			String states = getResources().getString(R.string.specifc_contract_state);
			specContractState.setText(String.format(states, count));
			specContractState.setTextColor(getResources().getColor(
					R.color.set_specific_contract_recorder_state_color));

			setSpecificContract.setOnClickListener(this);
			specContractTitle.setTextColor(getResources().getColor(R.color.black));
		}else{
			specContractState.setText(R.string.specifc_contract_all_state);
			specContractState.setTextColor(getResources().getColor(R.color.recorder_setting_title_color));

			setSpecificContract.setOnClickListener(null);
			specContractTitle.setTextColor(getResources().getColor(R.color.recorder_setting_title_color));
		}
		refreshStrangeState();
	}

	/**
	 * Shows the "all" subtitle only when both stranger and all-contact recording are on; any other
	 * combination, for example strangers on with all-contact off, gives the "part" text.
	 */
	private void refreshStrangeState() {
		if (rsp.isStrangeCallRecordingEnabled() && rsp.isAllContactRecordingEnabled() ) {
			sub_title1.setText(R.string.recorder_settings_preference_all_title1);
		} else {
			sub_title1.setText(R.string.recorder_settings_preference_part_title1);
		}
	}

	/**
	 * 过滤掉已经删除的联系人
	 * 
	 * @return 指定有效的联系人的数量
	 */
	private int getContractFilterCount() {
		int filterCount = 0;
		// Each stored contact_id is looked up in the system contacts by _ID. For example, three
		// stored ids of which one contact was removed gives a return value of 2, and one row is
		// deleted.
		try {
			// 获取当前设置表中联系人
			ContentResolver cResolver = getContentResolver();
			String[] projection = new String[] { "contact_id" };
			Cursor context = cResolver.query(RecorderProvider.contactsRecordUri, projection, null,
					null, null);
			int mContractIdIndex = context.getColumnIndex("contact_id");
			String ID = ContactsContract.Contacts._ID;
			String selection = ID + "=?";
			// One array is reused as the selection argument for every lookup and then for each
			// delete.
			String[] sp_args = new String[] { "" };
			String[] sp_projection = new String[] { ID };
			List<String> notFountList = new LinkedList<String>();
			while (context.moveToNext()) {
				String id = context.getString(mContractIdIndex);
				sp_args[0] = id;
				Cursor c = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, sp_projection, selection,
						sp_args, null);
				int count = c.getCount();
				c.close();
				if (count > 0) {
					// 获取当前联系人，并计数
					filterCount++;
				} else {
					// id 为 null,或者联系人已经不存在
					notFountList.add(sp_args[0]);
				}
			}
			// Deletes run only after this cursor is closed, so the table is not changed while it
			// is being iterated.
			context.close();
			// 删掉找不到的ContentUri 列
			for (String sid : notFountList) {
				sp_args[0] = sid;
				getContentResolver().delete(RecorderProvider.contactsRecordUri, "contact_id=?", sp_args);
			}

		} catch (Throwable e) {
			// Any Throwable, including a null cursor from either query, ends the pass here; the
			// count reached so far is returned, and any remaining stale rows wait for the next
			// call.
			Log.e(TAG, "getContractFilterCount exception " + e.getMessage());
		}
		return filterCount;
	}

	private void initPreference() {
		rsp = new RecorderSettings(getApplicationContext());
	}

	private void refreshLockMode() {
		// The switch shows on only when both ReportHelper.isReady() and the stored flag are true;
		// a stored true with isReady false shows off.
		if (ReportHelper.isReady() && rsp.isLockEnabled()) {
			setLockSwitch.setChecked(true);
		} else {
			setLockSwitch.setChecked(false);
		}
	}

	private void refreshRecMode() {
		// Mode 0 gets the auto label; any other stored value gets the shake label.
		if (rsp.getRecordingMode() == 0) {
			recMode.setText(R.string.recorder_settings_preference2_auto);
		} else {
			recMode.setText(R.string.recorder_settings_preference2_shake);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on return from other screens, since LockCreateActivity or the contact picker can
		// change what these show.
		refreshLockMode();
		setSpecificContractState();
	}

	private void refreshRecQuality() {
		// Quality 0 gets the low label; any other value gets the high label.
		if (rsp.getRecordingQuality() == 0) {
			recQuality.setText(R.string.recorder_settings_preference3_low);
		} else {
			recQuality.setText(R.string.recorder_settings_preference3_high);
		}
	}

	/**
	 * 设置标题栏（普通模式）
	 */
	private void showTitleNormalMode() {
		if (mCommonTitleBar != null) {
			// Slot 4 of the title bar becomes a back icon that finishes the activity, and the
			// right icons are hidden.
			mCommonTitleBar.setIconResIdByIndex(4,
					R.string.icon_back);
			mCommonTitleBar.setListenerByIndex(4, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			mCommonTitleBar.setRightIconsVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Map<String, String> map;
		Log.d(TAG, "onClick");
		int id = v.getId();
		// Tapping the row while recording is on asks for confirmation before turning it off; while
		// it is off, the row turns it on directly and onCheckedChanged stores true.
		if (id == R.id.switch_set_call_recorder) {
			if (setCallRecorderSwitch.isChecked())
				showRecordConfirmDialog(true);
			else {
				setCallRecorderSwitch.setChecked(true);
				map = new HashMap<String, String>(1);
				map.put("switch", String.valueOf(1));
				Statistics.onEvent("record_switch", map);
			}
		} else if (id == R.id.switch_set_mode) {
			popupMenuType = POPUP_MENU_SETTING_MODE;
			showPopupWindow(v, POPUP_MENU_SETTING_MODE);
		} else if (id == R.id.switch_set_quality) {
			popupMenuType = POPUP_MENU_SETTING_QUALITY;
			showPopupWindow(v, POPUP_MENU_SETTING_QUALITY);
		} else if (id == R.id.switch_set_notification) {
			// The row flips the switch itself, the stored value follows through onCheckedChanged,
			// and the event records the new state (1 when turned on).
			boolean isNitifyOpen = setNotificationSwitch.isChecked();
			setNotificationSwitch.setChecked(!isNitifyOpen);
			map = new HashMap<String, String>(1);
			map.put("notify", isNitifyOpen ? String.valueOf(0) : String.valueOf(1));
			Statistics.onEvent("reocrd_notify", map);
		} else if (id == R.id.switch_set_from_sdcard) {
			Statistics.onEvent("import_click");
			ARouter.getInstance().build("/module/callrecorder/import").navigation();
		} else if (id == R.id.txt1_rs_pop) {
			// txt1 always means value 0 and txt2 value 1, for both mode and quality; popupMenuType
			// picks which setting receives the value.
			switch (popupMenuType) { // 自动录音
			case POPUP_MENU_SETTING_MODE:
				rsp.setRecordingMode(0);
				map = new HashMap<String, String>(1);
				map.put("mode", String.valueOf(0));
				Statistics.onEvent("record_mode", map);
				break;
			case POPUP_MENU_SETTING_QUALITY:
				rsp.setRecordingQuality(0);
				map = new HashMap<String, String>(1);
				map.put("quality", String.valueOf(0));
				Statistics.onEvent("record_quality", map);
				break;
			default:
				Log.e(TAG, "popupMenuType is unknow!");
				break;
			}
			// Dismissing runs the listener set in showPopupWindow, which refreshes both labels
			// from rsp.
			mMenuView.dismiss();
		} else if (id == R.id.txt2_rs_pop) {
			switch (popupMenuType) { // 摇一摇录音
			case POPUP_MENU_SETTING_MODE:
				rsp.setRecordingMode(1);
				map = new HashMap<String, String>(1);
				map.put("mode", String.valueOf(1));
				Statistics.onEvent("record_mode", map);
				break;
			case POPUP_MENU_SETTING_QUALITY:
				rsp.setRecordingQuality(1);
				map = new HashMap<String, String>(1);
				map.put("quality", String.valueOf(1));
				Statistics.onEvent("record_quality", map);
				break;
			default:
				Log.e(TAG, "popupMenuType is unknow!");
				break;
			}
			mMenuView.dismiss();
		} else if (id == R.id.sw_switch_set_call_recorder) {
			// An unchecked switch here opens the dialog with closing false, and that dialog's
			// cancel button checks it again; a checked switch only logs the event.
			ALiSwitch aSw = (ALiSwitch) v;
			if(!aSw.isChecked()){
				showRecordConfirmDialog(false);
			}else{
			    Map<String, String> mapx = new HashMap<String, String>(1);
				mapx.put("switch", String.valueOf(1));
				Statistics.onEvent("record_switch", mapx);
			}
		} else if (id == R.id.sw_switch_set_notification) {
			ALiSwitch asw7 = (ALiSwitch) v;
			boolean isCheck = asw7.isChecked();
			Map<String, String> map1 = new HashMap<String, String>(1);
			map1.put("notify", isCheck ? String.valueOf(1) : String.valueOf(0));
			Statistics.onEvent("reocrd_notify", map1);
		} else if (id == R.id.switch_set_lock) {
			// When ReportHelper.isReady() is false, LockCreateActivity is started instead, and
			// onActivityResult enables the lock on result 1. Here enable is read before the row
			// flips the switch, so storing !enable keeps rsp equal to the switch. LockManager
			// registers CallRecorderMainActivity.instance when the lock turns off and unregisters
			// it when the lock turns on.
			if (ReportHelper.isReady()) {
				boolean enable = setLockSwitch.isChecked();
				setLockSwitch.setChecked(!enable);
				rsp.setLockEnabled(!enable);
				if (enable) {
					AppMonitor.getInstance(AppContext.getApplication()).getManager(LockManager.class)
							.registerActivity(CallRecorderMainActivity.instance);
				} else {
					AppMonitor.getInstance(AppContext.getApplication()).getManager(LockManager.class)
							.unregisterActivity(CallRecorderMainActivity.instance);
				}
			} else {
				LockCreateActivity.start((RecorderSettingsActivity) v.getContext(), 4, true,
						REQUEST_CREATE_PASSWORD, null);
			}
		} else if (id == R.id.sw_switch_set_lock) {
			// The switch's own click stores enable directly, which is the value the switch now
			// shows; the register/unregister choice matches the row branch for the same resulting
			// state.
			if (ReportHelper.isReady()) {
				boolean enable = setLockSwitch.isChecked();
				rsp.setLockEnabled(enable);
				if (!enable) {
					AppMonitor.getInstance(AppContext.getApplication()).getManager(LockManager.class)
							.registerActivity(CallRecorderMainActivity.instance);
				} else {
					AppMonitor.getInstance(AppContext.getApplication()).getManager(LockManager.class)
							.unregisterActivity(CallRecorderMainActivity.instance);
				}
			} else {
				LockCreateActivity.start((RecorderSettingsActivity) v.getContext(), 4, true,
						REQUEST_CREATE_PASSWORD, null);
			}
		} else if (id == R.id.switch_set_specific_contract_recorder) {
			ARouter.getInstance().build("/module/callrecorder/selectContacts").navigation();
		}

	}

	/**
	 * Request code that ties LockCreateActivity's result to onActivityResult.
	 */
	public static final int REQUEST_CREATE_PASSWORD = 10001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CREATE_PASSWORD:
			// Only result code 1 with ReportHelper.isReady() true enables the lock; any other
			// result leaves the lock state as it was.
			if (resultCode == 1) {
				if (ReportHelper.isReady()) {
					rsp.setLockEnabled(true);
					refreshLockMode();
				}
			}
			break;
		}
	}

	private void showPopupWindow(View parent, int type) {
		// Builds a new popup on every call and keeps it in mMenuView; both items share this
		// activity's onClick.
		mMenuView = new PopupWindow(this);
		View menuView = LayoutInflater.from(this).inflate(R.layout.recorder_settings_popup_window, null);

		TextView menu1 = (TextView) menuView.findViewById(R.id.txt1_rs_pop);
		menu1.setOnClickListener(this);
		TextView menu2 = (TextView) menuView.findViewById(R.id.txt2_rs_pop);
		menu2.setOnClickListener(this);

		// 按type显示
		switch (type) {
		case POPUP_MENU_SETTING_MODE:
			menu1.setText(R.string.recorder_settings_preference2_auto_all);
			menu2.setText(R.string.recorder_settings_preference2_shake_all);
			break;
		case POPUP_MENU_SETTING_QUALITY:
			menu1.setText(R.string.recorder_settings_preference3_low_all);
			menu2.setText(R.string.recorder_settings_preference3_high_all);
			break;
		default:
			Log.e(TAG, "showPopupWindow - type is unknow!");
			break;
		}

		mMenuView.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mMenuView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mMenuView.setContentView(menuView);
		// Outside touch and focus let a tap elsewhere close the popup, which also triggers the
		// refresh listener below.
		mMenuView.setOutsideTouchable(true);
		mMenuView.setFocusable(true);
		mMenuView.setBackgroundDrawable(new BitmapDrawable());

		int loc[] = calcMenuViewPos(parent, type);
		mMenuView.setAnimationStyle(R.style.popwin_anim_style);
		mMenuView.showAtLocation(parent, Gravity.START | Gravity.TOP, loc[0], loc[1]);
		// Labels refresh on every dismissal, whether the user picked an item or tapped outside.
		mMenuView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				refreshRecMode();
				refreshRecQuality();
			}
		});
	}

	/**
	 * Places the popup's left edge a fixed dp distance left of the row's right edge (108dp for
	 * mode, 180dp for quality), with y at the row's top. For example, a row at x=0 that is 1080 px
	 * wide, with dpToPx(108f) giving 324, yields x=756. An unknown type leaves x at 0.
	 */
	private int[] calcMenuViewPos(View parent, int type) {
		int loc[] = new int[2];

		int parentLoc[] = new int[2];
		parent.getLocationOnScreen(parentLoc);
		Log.d(TAG, "calcMenuViewPos - parentLoc[0] = " + parentLoc[0] + " parent.getWidth() = " + parent.getWidth());
		switch (type) {
		case POPUP_MENU_SETTING_MODE:
			loc[0] = parentLoc[0] - (int) DisplayUtils.dpToPx(108f) + parent.getWidth();
			break;
		case POPUP_MENU_SETTING_QUALITY:
			loc[0] = parentLoc[0] - (int) DisplayUtils.dpToPx(180f) + parent.getWidth();
			break;
		default:
			Log.e(TAG, "showPopupWindow - type is unknow!");
			break;
		}
		loc[1] = parentLoc[1];

		return loc;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Persists switch values as they change; the lock switch is stored in onClick instead,
		// because it first needs the ReportHelper.isReady() check.
		int id = buttonView.getId();
		if (id == R.id.sw_switch_set_call_recorder) {
			rsp.setCallRecorderEnabled(isChecked);
		} else if (id == R.id.sw_switch_set_notification) {
			rsp.setNotificationsEnabled(isChecked);
		} else if (id == R.id.sw_switch_set_lock) {
			// handled in onClick
		} else if (id == R.id.sw_switch_set_strange_recorder) {
			rsp.setStrangeCallRecordingEnabled(isChecked);
			refreshStrangeState();
		} else if (id == R.id.sw_switch_set_all_contract_recorder) {
			// Changing all-contact recording also changes whether the contact row is clickable and
			// what the subtitle says, so the full refresh runs.
			rsp.setAllContactRecordingEnabled(isChecked);
			setSpecificContractState();
		}
	}

	/**
	 * closing is true when the row is tapped while the switch is still on, and false when the
	 * switch itself was tapped and is already off. Cancel restores the switch only in the false
	 * case. Confirming always turns recording off, logs switch 0 and opens the feedback screen.
	 */
	private void showRecordConfirmDialog(final boolean closing) {
		final MessageDialog dialog = new MessageDialog(this);
		dialog.setTitle(R.string.close_record_confirm_dialog_title);
		dialog.setMessage(R.string.close_record_confirm_dialog_content);
		dialog.setButtons(R.string.call_record_dialog_btn_cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((setCallRecorderSwitch != null) && !closing) {
					setCallRecorderSwitch.setChecked(true);
				}
				dialog.dismiss();
			}
		}, R.string.close_record_confirm_dialog_btn_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (setCallRecorderSwitch != null) {
					if (closing) {
						setCallRecorderSwitch.setChecked(false);
						Map<String, String> map = new HashMap<String, String>(1);
						map.put("switch", String.valueOf(0));
						Statistics.onEvent("record_switch", map);
					} else {
						setCallRecorderSwitch.setChecked(false);
						Map<String, String> map = new HashMap<String, String>(1);
						map.put("switch", String.valueOf(0));
						Statistics.onEvent("record_switch", map);
					}
				}
				dialog.dismiss();
				ARouter.getInstance().build("/main/activity_feedback").navigation();
			}
		});

		dialog.show();

		// Logged every time the dialog is shown, whichever button is later pressed.
		Statistics.onEvent("callrecorder_settings_switch_show");

	}
}
