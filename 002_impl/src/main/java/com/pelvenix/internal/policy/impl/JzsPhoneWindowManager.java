/*
 * Extends the stock phone window policy with three device features: a floating circular shortcut
 * bar, a phone-cover touch mode and RGB LED enable. init creates the handler, the helper service
 * and the cached cover flag, so it must run before systemReady. systemReady registers content
 * observers on device settings and queues the first state messages. From then on, both startup and
 * settings changes become handler messages whose arg1 is 1 or 0. JzsPolicyHandler turns those
 * messages into showing or removing the bar, or into driver commands sent through the application
 * manager binder.
 */
package com.pelvenix.internal.policy.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.IWindowManager;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerPolicy;

import com.android.internal.policy.impl.PhoneWindowManager;
import com.android.internal.policy.impl.keyguard.KeyguardViewMediator;
import com.android.internal.widget.LockPatternUtils;
import com.pelvenix.common.os.Build;
import com.pelvenix.common.provider.DeviceSettings;
import com.pelvenix.internal.policy.impl.keyguard.JzsKeyguardViewMediator;
import com.pelvenix.internal.pservice.JzsPhoneWindowManagerService;
import com.pelvenix.internal.server.IApplicationManagerService;
import com.pelvenix.internal.widget.JzsCircleShortCutContainer;

import java.io.File;

/**
 * 对原生 PhoneWindowManager 的扩展
 */
public class JzsPhoneWindowManager extends PhoneWindowManager implements
		JzsCircleShortCutContainer.ShortCutActionCallback {

	/**
	 * Saved in init; the handler, the observers and the screenshot callback use it for the content
	 * resolver and system services.
	 */
	private Context mJzsContext;
	private JzsPhoneWindowManagerService mJzsManagerServ;

	private Handler mJzsHandler;
	/**
	 * Static, so the shown bar is held at class level; null means this class has no bar on screen,
	 * which lets jzsNotifyOpenCircleShortcutOrNot create it again.
	 */
	private static JzsCircleShortCutContainer sFloatShortCutView = null;

	private static final int MSG_ENABLE_FLOAT_CAPTURE_BTN = 0x64;
	private static final int MSG_ENABLE_FLOAT_SHORTCUT_BTN = 0x65;
	private static final int MSG_ENABLE_PHONE_COVER = 0x66;
	private static final int MSG_ENABLE_RGB_LED_LIGHTS = 0x67;

	/**
	 * Built in init with no Looper argument, so it runs on the looper of the thread that called
	 * init; every bar change and driver write is serialized there.
	 */
	private class JzsPolicyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_ENABLE_FLOAT_SHORTCUT_BTN:
				jzsNotifyOpenCircleShortcutOrNot(msg.arg1);
				break;

			case MSG_ENABLE_PHONE_COVER:
				setPhoneCoverSettingsToDriver(msg.arg1);
				break;

			case MSG_ENABLE_RGB_LED_LIGHTS:
				setRgbLedsEnableToDriver(msg.arg1);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Must precede systemReady, which posts to mJzsHandler and would fail on a null handler.
	 */
	public void init(Context context, IWindowManager wm,
			WindowManagerPolicy.WindowManagerFuncs windowMgrFuncs) {
		super.init(context, wm, windowMgrFuncs);
		mJzsContext = context;
		mJzsHandler = new JzsPolicyHandler();
		mJzsManagerServ = new JzsPhoneWindowManagerService(context);
		// The cover flag is read here so isJzsEnablePhoneCoverStatus is correct before systemReady
		// registers the observer.
		if (Build.isSupportPhoneCover()) {
			mJzsEnablePhoneCover = DeviceSettings
					.isPhoneCoverEnable(context.getContentResolver());
		}
	}

	public boolean doesForceHide(WindowManagerPolicy.WindowState win,
			WindowManager.LayoutParams attrs) {
		return false;
	}

	protected boolean isJzsLockscreenFullScreen() {
		return true;
	}

	/**
	 * Supplies the device keyguard mediator in place of the stock one.
	 */
	public KeyguardViewMediator createJzsKeyguardViewMediator(
			Context context, LockPatternUtils lockmgr) {
		return new JzsKeyguardViewMediator(context, lockmgr);
	}

	@Override
	public void systemReady() {
		super.systemReady();
		// Posted, so observer registration and the first messages run on the handler thread after
		// the base systemReady has returned.
		mJzsHandler.post(new Runnable() {
			@Override
			public void run() {
				ContentResolver resolver = mJzsContext.getContentResolver();
				if (Build.isSupportFloatShortcutKey()) {
					DeviceSettings.registerFloatShortcutKeyContentObserver(
							resolver, mFloatShortcutChangeObserver);
					// Only an enabled bar is started at boot; a disabled one needs no removal
					// because sFloatShortCutView starts as null.
					if (DeviceSettings.isFloatShortcutKeyEnable(resolver)) {
						Message msg = mJzsHandler.obtainMessage(
								MSG_ENABLE_FLOAT_SHORTCUT_BTN, 1, 0);
						// 延时1000ms，因为systemui的服务有可能还是连接不上
						mJzsHandler.sendMessageDelayed(msg, 1000);
					}
				}

				if (Build.isSupportPhoneCover()) {
					DeviceSettings.registerPhoneCoverContentObserver(resolver,
							mPhoneCoverSettingsObserver);
					// Sent whether the cover is on or off, so the driver always gets an explicit 1
					// or 0 at boot.
					Message msg = mJzsHandler
							.obtainMessage(MSG_ENABLE_PHONE_COVER,
									mJzsEnablePhoneCover ? 1 : 0, 0);
					mJzsHandler.sendMessage(msg);
				}

				if (Build.isSupportRgbLedLights()) {
					DeviceSettings.registerRgbLedLightsContentObserver(
							resolver,
							mRgbLedsChangeObserver);
					if (DeviceSettings.isRgbLedLightsEnable(resolver)) {
						Message msg = mJzsHandler.obtainMessage(
								MSG_ENABLE_RGB_LED_LIGHTS, 1, 0);
						mJzsHandler.sendMessage(msg);
					} else {
						Message msg = mJzsHandler.obtainMessage(
								MSG_ENABLE_RGB_LED_LIGHTS, 0, 0);
						mJzsHandler.sendMessage(msg);
					}
				}
			}
		});

		if (mJzsManagerServ != null) {
			mJzsManagerServ.systemReady();
		}
	}

	@Override
	public boolean doShortCutAction(final View view, String tag,
			final Runnable changeModeToSmall) {
		// Returning false tells the shortcut container that the action was not handled here.
		if (tag == null) {
			return false;
		}

		// Only "tag:screenshot" is handled. Timeline: hide the bar, capture 100 ms later, then
		// collapse 2000 ms after the capture, about 2.1 s in all.
		if ((tag.equals("tag:screenshot"))) {
			view.setVisibility(View.INVISIBLE);
			// 延时一下再截图，避免截图的时候快捷栏也一块截进去了！
			mJzsHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					jzsTakeScreenshot();
					// 延时2s收起来，可以把屏幕上的动画效果和提示动画都挡住。
					mJzsHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Collapses only if the setting is still on, since the bar may have
							// been removed while the delays ran.
							if (changeModeToSmall != null
									&& DeviceSettings
											.isFloatShortcutKeyEnable(mJzsContext
													.getContentResolver())) {
								changeModeToSmall.run();
							}
						}
					}, 2000);
				}
			}, 100);
			return true;
		}
		return false;
	}

	/**
	 * The choice comes from the current setting, not from the message. The bar is created once
	 * while it is null, and removed only if it is attached; resetting the field to null allows a
	 * later show.
	 */
	private void jzsNotifyOpenCircleShortcutOrNot(int status) {
		if (DeviceSettings.isFloatShortcutKeyEnable(mJzsContext
				.getContentResolver())) {
			if (sFloatShortCutView == null) {
				sFloatShortCutView = JzsCircleShortCutContainer
						.showShortCutContainer(mJzsContext, this);
			}
		} else {
			if (sFloatShortCutView != null && sFloatShortCutView.isAttached()) {
				WindowManager wm = (WindowManager) mJzsContext
						.getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(sFloatShortCutView);
				sFloatShortCutView = null;
			}
		}
	}

	/** 设置悬浮快捷栏的时候的监听器 */
	private final ContentObserver mFloatShortcutChangeObserver = new ContentObserver(
			new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// Drops any queued message first, so toggles less than 1000 ms apart collapse into one
			// message carrying the latest state.
			mJzsHandler.removeMessages(MSG_ENABLE_FLOAT_SHORTCUT_BTN);
			int status = (DeviceSettings
					.isFloatShortcutKeyEnable(mJzsContext.getContentResolver())) ? 1
					: 0;
			Message msg = mJzsHandler.obtainMessage(
					MSG_ENABLE_FLOAT_SHORTCUT_BTN, status, 0);
			mJzsHandler.sendMessageDelayed(msg, 1000);
		}
	};

	/** RGB灯光的显示与否的监听 */
	private final ContentObserver mRgbLedsChangeObserver = new ContentObserver(
			new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// Same debounce as the shortcut observer, with a 500 ms window.
			mJzsHandler.removeMessages(MSG_ENABLE_RGB_LED_LIGHTS);
			int status = (DeviceSettings
					.isRgbLedLightsEnable(mJzsContext
							.getContentResolver())) ? 1
					: 0;
			Message msg = mJzsHandler.obtainMessage(
					MSG_ENABLE_RGB_LED_LIGHTS, status, 0);
			mJzsHandler.sendMessageDelayed(msg, 500);
		}
	};

	/**
	 * Unlike the other two observers, this one removes no pending message, so each change queues
	 * its own message; the cached flag is updated at once.
	 */
	private final ContentObserver mPhoneCoverSettingsObserver = new ContentObserver(
			new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			mJzsEnablePhoneCover = DeviceSettings
					.isPhoneCoverEnable(mJzsContext
							.getContentResolver());
			Message msg = mJzsHandler.obtainMessage(MSG_ENABLE_PHONE_COVER,
					mJzsEnablePhoneCover ? 1 : 0, 0);
			mJzsHandler.sendMessageDelayed(msg, 500);
		}
	};

	/**
	 * Written by init and the cover observer; read through isJzsEnablePhoneCoverStatus.
	 */
	private boolean mJzsEnablePhoneCover = false;

	/**
	 * Reports false on hardware without cover support, whatever value is cached.
	 */
	protected boolean isJzsEnablePhoneCoverStatus() {
		if (Build.isSupportPhoneCover()) {
			return mJzsEnablePhoneCover;
		}
		return false;
	}

	/**
	 * Looks the binder up by name on every call; the callers skip the command when the lookup
	 * gives null.
	 */
	private IApplicationManagerService getJzsAppMamagerServer() {
		return IApplicationManagerService.Stub.asInterface(ServiceManager
				.getService("JzsAppsManagerSer"));
	}

	private void setPhoneCoverSettingsToDriver(int status) {
		// The existence of this sysfs node is the feature check; the value itself is written by
		// the service's sendCommand, not by this process.
		File cfg = new File("/sys/module/tpd_setting/parameters/tpd_cover_en");
		if ((null == cfg) || !cfg.exists()) {
			return;
		}

		IApplicationManagerService appservice = getJzsAppMamagerServer();
		if (appservice != null) {
			try {
				// For example, arg1 1 sends the command ending in " 1"; 0 or any negative value
				// sends " 0".
				if (status > 0) {
					appservice
							.sendCommand("echo /sys/module/tpd_setting/parameters/tpd_cover_en 1");
				} else {
					appservice
							.sendCommand("echo /sys/module/tpd_setting/parameters/tpd_cover_en 0");
				}
			} catch (RemoteException e) {
				Log.e("JzsPhoneWindowManager", "phone cover status not sent to the driver", e);
			}
		}
	}

	private void setRgbLedsEnableToDriver(int status) {
		File cfg = new File(
				"/sys/module/leds_drv/parameters/led_enable_setting");
		// When the node is missing, the else branch unregisters the LED observer, so later setting
		// changes no longer queue LED messages.
		if ((null != cfg) && cfg.exists()) {
			IApplicationManagerService appservice = getJzsAppMamagerServer();
			if (appservice != null) {
				try {
					if (status > 0) {
						appservice
								.sendCommand("echo /sys/module/leds_drv/parameters/led_enable_setting 1");
					} else {
						appservice
								.sendCommand("echo /sys/module/leds_drv/parameters/led_enable_setting 0");
					}
					// 发送广播到其它处理RGB灯光的程序
					Intent intent = new Intent(
							"com.pelvenix.android.action.ACTION_LEDSTATUS_CHANGED");
					// Sent only after sendCommand returns without a RemoteException, as an ordered
					// broadcast with no permission; the extra carries the same 1 or 0.
					intent.putExtra("EXTTRA_LEDLIGHT_STATE", status);
					mJzsContext.sendOrderedBroadcast(intent, null);

				} catch (RemoteException e) {
					Log.e("JzsPhoneWindowManager", "LED status not sent to the driver", e);
				}
			}
		} else {
			mJzsContext.getContentResolver().unregisterContentObserver(
					mRgbLedsChangeObserver);
		}
	}
}
