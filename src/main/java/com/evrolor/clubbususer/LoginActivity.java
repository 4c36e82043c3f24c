/*
 * Runs the launch and login flow: phone-number consent, the phone permission, getting the phone
 * number, the server login, and the location setup that opens the menu screen. The steps run in
 * this order: proceedFlow, fetchPhoneNumberOrFallback, handler message 1 (login10), eLogin
 * (login100, then login110), startGpsIfReady, and finally a background polling thread started with
 * this Activity as its Runnable. The code shares state through static Data fields such as
 * Is_Login, the phone number fields and isGps. The in-flight and gate flags make onResume skip
 * re-entry while a permission request or dialog is pending. Denials and cancels mostly end the
 * process through safeFinishApp.
 */
package com.evrolor.clubbususer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Hashtable;

/**
 * Implements Runnable so that eLogin can start run() with new Thread(this) as the wait-for-GPS
 * loop.
 */
public class LoginActivity extends Activity implements Runnable {

	/**
	 * Looked up again on every fetchPhoneNumberOrFallback call, so a failed lookup leaves the
	 * previous value in place.
	 */
	private TelephonyManager telephonyManager;

	/**
	 * Created at most once, by startGpsIfReady; the null check there stops later resumes from
	 * building a second instance.
	 */
	private LoadGps loadGps;

	private TextToSpeech mTts;
	/**
	 * Holds the first row of Data.VtempList after a successful login10; the "id" value is read
	 * from it.
	 */
	private Hashtable hash;

	private static final int REQ_READ_PHONE = 1001;
	private static final int REQ_LOCATION = 1201; // ★ 위치권한 전용 Request Code

	private static final String PREFS_NAME = "UserConsentPrefs";
	private static final String KEY_USER_CONSENT = "userConsent";

	private static final boolean LOCATION_MANDATORY = true;

	/**
	 * True while the location gate dialog is open, so showLocationPermissionGate does not stack
	 * dialogs and onResume returns early.
	 */
	private boolean locationGateShowing = false;
	private boolean locationPermRequestInFlight = false; // 위치 권한 중복요청
	private boolean phonePermRequestInFlight = false;

	private boolean phoneFetchInFlight = false;

	/**
	 * Set by openAppSettings just before leaving for system settings, and consumed once by the
	 * next onResume.
	 */
	private boolean returningFromSettings = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// penaltyLog only logs disk and network access on this thread; it does not crash the app,
		// so login calls made from the handler still run.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads()
				.detectDiskWrites()
				.detectNetwork()
				.penaltyLog()
				.build();
		StrictMode.setThreadPolicy(policy);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must come before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		TextView txtVer = (TextView) findViewById(R.id.txtVer);
		txtVer.setText("Ver " + Data.VERSION[2] + Data.VERSION[3]);

		settingFirebase();
	}

	/***************************
	 * Firebase notification key setting
	 ***************************/
	private void settingFirebase() {
		// Set notification channel
		String channelId = getString(R.string.default_notification_channel_id);
		String channelName = getString(R.string.default_notification_channel_name);
		NotificationManager notificationManager =
				getSystemService(NotificationManager.class);
		if (notificationManager != null) {
			// Creating a channel whose id already exists does not duplicate it, so calling this on
			// every onCreate is harmless.
			notificationManager.createNotificationChannel(new NotificationChannel(channelId,
					channelName,
					NotificationManager.IMPORTANCE_LOW));
		}

		// Log data accompanying the launching intent (debug builds only)
		if (Data.IS_DEBUG && getIntent().getExtras() != null) {
			for (String key : getIntent().getExtras().keySet()) {
				if ("sensitive_key".equals(key)) {  // 특정 Key가 아닐때만 실행
					continue;
				}
				Object value = getIntent().getExtras().get(key);
				Log.d("LoginActivity", "Key: " + key + " Value: " + value);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Permission dialogs pause and resume the Activity; returning here stops the flow from
		// restarting while a request or gate is still pending.
		if (phonePermRequestInFlight || phoneFetchInFlight || locationPermRequestInFlight || locationGateShowing) {
			return;
		}

		// Is_Login is false when a phone-permission denial sent the user to settings, so the whole
		// flow reruns. Otherwise only GPS restarts, and only if location is now granted, so a
		// still-denied permission does not reopen the gate at once.
		if (returningFromSettings) {
			returningFromSettings = false;
			if (!Data.Is_Login) {
				Data.Is_Login = true;
				proceedFlow();
				return;
			}

			if (hasLocationPermission()) {
				startGpsIfReady();
			}
			return;
		}

		// 일반 진입
		System.out.println("Login1 onResume");
		// Is_Login is set before proceedFlow so later resumes only retry GPS; login failures in
		// eLogin and the handler reset it so the next resume retries the login.
		if (!Data.Is_Login) {
			Data.Is_Login = true;
			proceedFlow();
		} else {
			// 예: 백그라운드 후 복귀 등
			startGpsIfReady();
		}
	}

	/**
	 * Each check returns after starting its dialog or request; the callbacks of those dialogs or
	 * requests continue the flow instead of this method.
	 */
	private void proceedFlow() {
		Data.Model_HW = Build.MODEL;

		if (!hasUserConsent()) {
			showConsentDialog();
			return;
		}

		if (!hasPhonePermission()) {
			requestPhonePermission();
			return;
		}
		System.out.println("handler msg.what :   proceedFlow");
		fetchPhoneNumberOrFallback();
	}

	// ====== 사용자 동의 ======
	private boolean hasUserConsent() {
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Defaults to false, so the consent dialog appears on first run; declining also stores
		// false and exits, so it appears again on the next launch.
		return sp.getBoolean(KEY_USER_CONSENT, false);
	}

	private void saveUserConsent(boolean agreed) {
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		sp.edit().putBoolean(KEY_USER_CONSENT, agreed).apply();
	}

	private void showConsentDialog() {
		new AlertDialog.Builder(LoginActivity.this)
				.setTitle("전화번호 자동 입력 안내")
				.setMessage("앱 편의를 위해 기기에 저장된 전화번호를 확인하여 회원가입/로그인을 간소화합니다.\n\n" +
						"• 수집 항목: 전화번호(디바이스 기본 번호)\n" +
						"• 이용 목적: 본인 확인 및 계정 생성/로그인 자동 입력\n" +
						"• 보관/파기: 인증 완료 후 즉시 삭제(또는 최소 기간 보관 후 파기)\n" +
						"• 공유: 제3자 제공 없음(서비스 제공 범위 내 사용)\n\n" +
						"동의하지 않아도 수동 입력으로 진행할 수 있습니다.")
				.setCancelable(false)
				.setPositiveButton("동의", (d, w) -> {
					saveUserConsent(true);
					d.dismiss();
					// The permission may already be granted from an earlier run, in which case the
					// number is fetched without asking.
					if (hasPhonePermission()) {
						System.out.println("handler msg.what :   showConsentDialog");
						fetchPhoneNumberOrFallback();
					} else {
						requestPhonePermission();
					}
				})
				.setNegativeButton("동의하지 않음", (d, w) -> {
					saveUserConsent(false);
					d.dismiss();
					safeFinishApp();
				})
				.show();
	}

	// ====== 권한 (전화) ======
	private boolean hasPhonePermission() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS)
				== PackageManager.PERMISSION_GRANTED;
	}

	private void requestPhonePermission() {
		if (hasPhonePermission()) {
			System.out.println("handler msg.what :   requestPhonePermission");
			fetchPhoneNumberOrFallback();
			return;
		}

		final String perm = Manifest.permission.READ_PHONE_NUMBERS;

		// Rationale 필요 시 설명
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
			new AlertDialog.Builder(this)
					.setTitle("권한이 필요합니다")
					.setMessage("전화번호 자동 입력을 위해 권한이 필요합니다. 동의하지 않으셔도 수동 입력으로 진행하실 수 있습니다.")
					.setPositiveButton("허용", (d, w) ->
							ActivityCompat.requestPermissions(this,
									new String[]{perm},
									REQ_READ_PHONE))
					.setNegativeButton("취소", (d, w) -> {
						d.dismiss();
						safeFinishApp();
					})
					.show();
			return;
		}

		// ★ 그 외 → 곧바로 시스템 팝업
		ActivityCompat.requestPermissions(this, new String[]{perm}, REQ_READ_PHONE);
	}

	// ★ 위치 권한/설정 유틸
	private boolean hasLocationPermission() {
		boolean fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;
		boolean coarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;
		// Either precision is enough for the GPS step to go ahead.
		return fine || coarse;
	}

	private void requestLocationPermission() {
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
				REQ_LOCATION);
	}

	private boolean ensureLocationSettingOn() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean on = lm != null &&
				(lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
						lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));

		// Returns false right after showing the dialog. That dialog's settings button does not set
		// returningFromSettings, so the retry comes from the normal onResume branch, which calls
		// startGpsIfReady once Is_Login is true.
		if (!on) {
			new AlertDialog.Builder(this)
					.setTitle("위치 서비스 꺼짐")
					.setMessage("정확한 위치 제공을 위해 기기의 위치 서비스(설정>위치)를 켜 주세요.")
					.setPositiveButton("설정으로 이동", (d, w) ->
							startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
					.setNegativeButton("취소", null)
					.show();
		}
		return on;
	}

	// ★ GPS 루트 진입점
	private void startGpsIfReady() {
		if (!hasLocationPermission()) {
			showLocationPermissionGate();
			return;
		}
		boolean ok = ensureLocationSettingOn();
		if (!ok) // 위치 설정 OFF면 시작 보류 (설정 완료 후 onResume에서 재시도)
		{
			return;
		}

		if (loadGps == null) loadGps = new LoadGps(LoginActivity.this);
	}


	private void showLocationPermissionGate() {
		if (locationGateShowing) {
			return;
		}
		locationGateShowing = true;

		// Rationale is true after a plain denial; when it is false the permission was either never
		// asked for or was permanently denied.
		boolean showRationale =
				ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
						|| ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);

		AlertDialog.Builder b = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle("위치 권한이 필요합니다");

		if (showRationale) {
			b.setMessage("정확한 위치 기반 서비스를 제공하기 위해 위치 권한이 필요합니다. 허용하지 않으면 서비스를 이용할 수 없습니다.")
					.setPositiveButton("권한 허용", (d, w) -> {
						locationGateShowing = false;
						requestLocationPermissionOnce();
					})
					.setNegativeButton("종료", (d, w) -> {
						locationGateShowing = false;
						safeFinishApp();
					});
		} else {
			// Without rationale the permission may already be granted, so the gate closes and GPS
			// starts instead of showing a dialog.
			if (hasLocationPermission()) {
				locationGateShowing = false;
				startGpsIfReady();
				return;
			}
			// With no request pending, the user is asked again; if a request is still in flight,
			// the prompt was likely suppressed, so the user is sent to app settings instead.
			if (!locationPermRequestInFlight) {
				b.setMessage("위치 권한을 요청합니다. 허용을 선택해 주세요.")
						.setPositiveButton("요청", (d, w) -> {
							locationGateShowing = false;
							requestLocationPermissionOnce();
						})
						.setNegativeButton("종료", (d, w) -> {
							locationGateShowing = false;
							safeFinishApp();
						});
			} else {   // 2회째 거부 가능성 높음 → 설정 안내
				b.setMessage("권한 요청이 거부되었거나 표시되지 않았습니다. 설정에서 권한을 허용해 주세요.")
						.setPositiveButton("설정으로 이동", (d, w) -> {
							locationGateShowing = false;
							// 설정창에서 돌아올 때 onResume에서 구분하도록 플래그 설정
							openAppSettings(this);
						})
						.setNegativeButton("종료", (d, w) -> {
							locationGateShowing = false;
							safeFinishApp();
						});
			}
		}
		b.show();
	}

	private void openAppSettings(Context ctx) {
		// Set before startActivity so the onResume that follows the return from settings takes the
		// settings branch.
		returningFromSettings = true;
		try {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", ctx.getPackageName(), null));
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Falls back to the full app list when the device has no per-app details screen.
			ctx.startActivity(new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS));
		}
	}

	private void requestLocationPermissionOnce() {
		// Cleared in onRequestPermissionsResult, so only one location request is outstanding at a
		// time.
		if (locationPermRequestInFlight) return;
		locationPermRequestInFlight = true;
		ActivityCompat.requestPermissions(this,
				new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
						android.Manifest.permission.ACCESS_COARSE_LOCATION},
				REQ_LOCATION);
	}

	// ★ 여기서 REQ_READ_PHONE/REQ_LOCATION을 구분해 처리
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == REQ_LOCATION) {
			locationPermRequestInFlight = false;

			// A grant of either fine or coarse counts as success; an empty grantResults (an
			// interrupted request) falls through to the denial handling.
			for (int r : grantResults) {
				if (r == PackageManager.PERMISSION_GRANTED) {
					locationGateShowing = false;
					startGpsIfReady();
					return;
				}
			}

			// 거부됨
			boolean canShowAgain =
					ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
							|| ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);

			// With no rationale after a denial, the system will no longer prompt, so the only
			// route left is app settings.
			if (!canShowAgain) {
				// 영구 거부: 설정으로
				new AlertDialog.Builder(this)
						.setTitle("권한이 영구적으로 거부되었습니다")
						.setMessage("설정 > 앱 > 권한에서 위치 권한을 허용해 주세요.")
						.setCancelable(false)
						.setPositiveButton("설정으로 이동", (dialog, which) -> openAppSettings(this))
						.setNegativeButton("종료", (dialog, which) -> safeFinishApp())
						.show();
			} else {
				// 일시 거부: 재시도/종료
				new AlertDialog.Builder(this)
						.setTitle("위치 권한이 거부되었습니다")
						.setMessage("정확한 위치 서비스를 위해 권한이 필요합니다.")
						.setCancelable(false)
						.setPositiveButton("다시 요청", (dialog, which) -> requestLocationPermissionOnce())
						.setNegativeButton("종료", (dialog, which) -> safeFinishApp())
						.show();
			}
			return;
		}


		if (requestCode == REQ_READ_PHONE) {

			// An empty result array is treated as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				System.out.println("handler msg.what :   REQ_READ_PHONE");
				fetchPhoneNumberOrFallback();
				return;
			}

			// 거부된 케이스
			if (!ActivityCompat.shouldShowRequestPermissionRationale(
					this, Manifest.permission.READ_PHONE_NUMBERS)) {
				// 다시 묻지 않음 등: 설정으로 안내 (돌아오면 로그인 흐름을 다시 시작)
				Data.Is_Login = false;
				showGoToSettingsDialog();
			} else {
				// 그 외 거부: 종료
				safeFinishApp();
			}
		}
	}


	private void showGoToSettingsDialog() {
		new AlertDialog.Builder(this)
				.setTitle("권한 설정 필요")
				.setMessage("권한 요청을 다시 표시하려면 설정 > 앱 > 권한에서 전화 관련 권한을 허용해 주세요.")
				.setPositiveButton("설정으로 이동", (dialog, which) -> openAppSettings(this))
				.setNegativeButton("취소", (dialog, which) -> safeFinishApp())
				.show();
	}

	// ====== 전화번호 확보 ======
	private void fetchPhoneNumberOrFallback() {
		// The number is taken from the first source that gives one: the device's line number, the
		// emulator constant, the saved "phone" preference, and finally manual entry.
		String phone = null;
		try {

			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (telephonyManager != null && hasPhonePermission()) {
				// Can return null or an empty string on some devices and carriers, which leads to
				// the saved-preference fallback.
				phone = telephonyManager.getLine1Number(); // 일부 단말/통신사 null
			}
		} catch (SecurityException e) {
			// 권한 미허용 시 무시
		}

		if (Data.IS_EMUL) {
			phone = "01000000000";
		}

		// If the device gives no number, the last manually saved "phone" preference is used. If
		// that is also empty, the number is typed in.
		if (phone == null || phone.isEmpty()) {
			phone = PreferenceManager.getString(getApplicationContext(), "phone");
			if (phone == null) {
				phone = "";
			}
		} else {
			// 국가코드 보정
			if (phone.startsWith("+82")) phone = "0" + phone.substring(3);
		}

		if (phone.isEmpty()) {
			showPhoneInputDialog();
			return;
		} else {
			applyPhoneAndProceed(phone);
		}
	}

	/**
	 * Fills the static Data fields that the login calls read, then hands off to handler message 1
	 * rather than calling login10 directly.
	 */
	private void applyPhoneAndProceed(String phone) {
		Data.phoneNumber = phone;
		Data.phoneNumber2 = Util.BinToStr(phone.getBytes());
		// MDCODE is the MD5 of the bytes of this app's package file, as read from
		// getPackageResourcePath.
		Data.MDCODE = Util.makeMD5(Util.FileReader(getPackageResourcePath()));
		System.out.println("handler msg.what :   applyPhoneAndProceed ");
		handler.sendEmptyMessage(1);
	}

	// ====== 수동 입력 다이얼로그 ======
	private void showPhoneInputDialog() {
		View dv = getLayoutInflater().inflate(R.layout.dialog_phone_input, null);
		EditText et = dv.findViewById(R.id.et_phone);
		TextView tvErr = dv.findViewById(R.id.tv_error);

		// 예전 입력값 복원
		String saved = PreferenceManager.getString(getApplicationContext(), "phone");
		et.setText(saved == null ? "" : saved);

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("전화번호 입력")
				.setView(dv)
				.setCancelable(false)
				.setPositiveButton("확인", null)  // onShow에서 오버라이드
				.setNegativeButton("취소(종료)", (d, w) -> {
					d.dismiss();
					safeFinishApp();
				})
				.create();

		// The positive button's listener is replaced after show, so invalid input keeps the dialog
		// open; the default listener would dismiss it on every click.
		dialog.setOnShowListener(d -> {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
				String input = et.getText().toString().trim();
				// 하이픈/공백 허용 → 숫자만 추출
				input = normalizePhone(input);
				if (!isValidKrMobile(input)) {
					tvErr.setText("올바른 휴대폰 번호 형식이 아닙니다. 예) 01012345678");
					return;
				}
				// 저장 후 진행
				PreferenceManager.setString(getApplicationContext(), "phone", input);
				dialog.dismiss();
				applyPhoneAndProceed(input);
			});
		});

		dialog.show();
	}

	private String normalizePhone(String input) {
		if (input == null) return "";
		// For example, "+82 10-1234-5678" becomes "+821012345678", then "01012345678"; any plus
		// sign not in the leading +82 is removed on the next line.
		String digits = input.replaceAll("[^0-9+]", "");
		if (digits.startsWith("+82")) digits = "0" + digits.substring(3);
		digits = digits.replace("+", "");
		return digits;
	}

	private boolean isValidKrMobile(String digits) {
		if (digits == null) return false;
		// 010 + 8자리(총 11)
		return digits.matches("^010\\d{8}$");
	}


	public void eLogin() {
		System.out.println("sData : 1200");
		// A nonzero login100 result counts as failure; Data.MESSAGE supplies the popup text.
		if (DataParse.getInstance().login100(Data.sE2_ID) != 0) {
			Data.Is_Login = false;
			popUpMake("메세지", Data.MESSAGE);
			return;
		}
		System.out.println("sData : 1300");
		// 0 starts GPS and the polling thread, 120 closes the connection with no popup, and any
		// other code shows an error dialog whose button exits the app.
		switch (DataParse.getInstance().login110()) {
			case 0:
				startGpsIfReady();
				new Thread(this).start();
				break;
			case 120:
				DataParse.getInstance().endConnection();
				break;
			default:
				Data.Is_Login = false;
				popUpEnd("로그인 오류", Data.MESSAGE);
				break;
		}
	}

	@Override
	public void run() {
		// Polls once a second and ends only when Data.isGps becomes true; the menu's result then
		// comes back through onActivityResult with request code 0.
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (Data.isGps) {
				Intent intent = new Intent(LoginActivity.this, MenuActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 0);
				return;
			}
			System.out.println("Thread..." + (loadGps == null));
		}
	}

	/**
	 * Message 0 shuts down the connection and process, and message 1 runs login10; any other what
	 * value returns false so that Handler.handleMessage runs instead.
	 */
	final Handler handler = new Handler((Message msg) -> {
		System.out.println("handler msg.what : "+msg.what);
		switch (msg.what) {
			case 0:
				System.out.println("end");
				DataParse.getInstance().endConnection();
				finish();
				System.exit(0);
				break;

			case 1:
				System.out.println("sData : 1000");
				switch (DataParse.getInstance().login10()) {
					case 0:

						// On success the first row of VtempList holds the account id that eLogin
						// passes to login100.
						hash = (Hashtable) Data.VtempList.elementAt(0);
						Data.sE2_ID = (String) hash.get("id");
						eLogin();
						break;
					// Result 90 opens the Agree screen with IS_PHONE set to 1, and resets Is_Login
					// so the flow can run again.
					case 90:  // 미가입자
						Data.Is_Login = false;
						Intent intent = new Intent(LoginActivity.this, Agree.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("IS_PHONE", 1);
						startActivityForResult(intent, 0);
						break;
					default:
						popUpMake("메세지", Data.MESSAGE);
						break;
				}
				break;
			default:
				return false;
		}
		return true;
	});

	public void popUpMake(String title, String message) {
		// The unstable-network message is suppressed once ERROR_COUNT exceeds 2, and the count
		// still rises: at 3, no dialog is shown and the count becomes 4.
		if (message.startsWith("네트워크가 불안정합니다. 다시 시도하세요.") && Data.ERROR_COUNT > 2) {
			Data.ERROR_COUNT += 1;
			return;
		}
		new AlertDialog.Builder(LoginActivity.this)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setNeutralButton("확인", (dialog, which) -> Data.isPopUp = false)
				.show();
	}

	public void popUpEnd(String title, String message) {
		// The only button sends message 0, so this dialog always ends the app.
		new AlertDialog.Builder(LoginActivity.this)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("종료", (dialog, which) -> handler.sendEmptyMessage(0))
				.show();
	}

	private void safeFinishApp() {
		// Ends the process with System.exit instead of finish(), so no further Activity callbacks
		// run.
		DataParse.getInstance().endConnection();
		System.exit(0);
	}

	@Override
	public void onBackPressed() {
		safeFinishApp();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		System.out.println("requestCode = " + requestCode);
		System.out.println("resultCode = " + resultCode);
		// RESULT_CANCELED (0) and RESULT_OK (-1) are ignored; -2 shuts the app down through
		// message 0, and -3 reruns the login through message 1. Any other code reaches super.
		switch (resultCode) {
			case RESULT_CANCELED:
			case RESULT_OK:
				return;
			case -2:
				handler.sendEmptyMessage(0);
				return;
			case -3:
				handler.sendEmptyMessage(1);
				return;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

}
