/*
 * Runs a captcha flow as two handler steps and keeps a capped local log of each stage's outcome,
 * which is uploaded in the background. A message with what 1 and arg1 1 validates the parameters
 * and runs a blocking device risk check. It then URL-encodes the returned token into the shared
 * CaptchaState and posts arg1 3 to the handler registered under captchaKey. That second step
 * validates again and probes the captcha page with a GET. It then either ends with an error or
 * hands the WebView, token and remaining timeout to WebCaptchaLoader. Every stage writes a record
 * into the "k4" preference under a shared lock, and each finishWithResult starts a thread that
 * posts the records and trims what was sent.
 */
package com.tencent.captcha.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.turingfd.sdk.antibot_oversea.RiskDetectReq;
import com.tencent.turingfd.sdk.antibot_oversea.RiskDetectResp;
import com.tencent.turingfd.sdk.antibot_oversea.TuringRiskService;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached as one shared instance through InstanceHolder, so captchaHost, captchaKey and callback
 * are shared by every flow it processes.
 */
public final class CaptchaController implements CaptchaCoreBase {

	public static class InstanceHolder {
		public static final CaptchaController instance = new CaptchaController();
	}

	public int fallbackChannel = 400058;
	public String turingUrl = "https://www.risk-portal.example";
	/**
	 * Receives the result from finishWithResult, which nulls it right after, so a second finish in
	 * the same flow reaches no one.
	 */
	public TencentCaptchaCallback callback;
	public final AtomicBoolean started = new AtomicBoolean(false);
	public final AtomicBoolean finished = new AtomicBoolean(false);
	public int channel = 400058;
	public long riskErrorCode = -2014L;
	public Context context;
	public TencentCaptchaParam param;
	/**
	 * Key into the CaptchaWorkerRegistry handlers used to post the page step; with no handler
	 * under it, nothing is posted after the token is stored.
	 */
	public String captchaKey;
	/**
	 * Starts as the default host. validateParams replaces it with a non-empty param host that
	 * passes the pattern and restores the default for one that fails. An empty host leaves
	 * whatever value was set before.
	 */
	public String captchaHost = "captcha-host.example";

	/**
	 * 校验参数，失败时记录并结束；host 合法时更新 captchaHost
	 */
	public final boolean validateParams(TencentCaptchaParam param, CaptchaState captchaState, long startTime) {
		// Each failing check records under the flow's current stage, ends the flow through
		// finishWithResult and returns false, so callers only need to return.
		if (param == null) {
			RetCode invalid = RetCode.INVALID_PARAMS;
			invalid.setMsg("empty TencentCaptchaParam.");
			saveRecord(captchaState, "", invalid.getCode(), System.currentTimeMillis() - startTime, invalid.getMsg());
			finishWithResult(invalid, null,null);
			return false;
		}

		//1.check captchaAppid
		String captchaAppid = param.getCaptchaAppid();
		if (TextUtils.isEmpty(captchaAppid)) {
			RetCode invalid = RetCode.INVALID_PARAMS;
			invalid.setMsg("empty captchaAppid.");
			saveRecord(captchaState, "", invalid.getCode(), System.currentTimeMillis() - startTime, invalid.getMsg());
			finishWithResult(invalid, null, param);
			return false;
		}
		// 2.webview
		if (param.getWebView() == null) {
			RetCode invalid = RetCode.INVALID_WEBVIEW;
			invalid.setMsg("tcaptchaWebView null.");
			saveRecord(captchaState, captchaAppid, invalid.getCode(), System.currentTimeMillis() - startTime, invalid.getMsg());
			finishWithResult(invalid, null, param);
			return false;
		}
		//3 先check host;
		String host = param.getHost();
		if (!host.isEmpty()) {
			// Labels of 1 to 63 letters, digits or hyphens, the first not starting or ending with
			// a hyphen, ending in an alphabetic label of two or more letters: "a.example.com"
			// passes, while "-a.com" and "localhost" fail.
			String regex = "^(?!-)[A-Za-z0-9-]{1,63}(?<!-)(\\.[A-Za-z0-9-]{1,63})*\\.[A-Za-z]{2,}$";
			if (host.matches(regex)) {
				captchaHost = host;
			}else{
				captchaHost = "captcha-host.example";
			}
		}

		return true;
	}

	/**
	 * Every finish, success or error, starts a background upload of the cached records before the
	 * result is delivered.
	 */
	public final void finishWithResult(RetCode retCode, JSONObject res, TencentCaptchaParam param) {
		this.finished.set(false);
		new Thread(CaptchaController::uploadCachedRecords).start();

		if (param != null) {
			param.getOptionsCallback();
		}
		if (callback != null) {
			callback.finish(retCode, res);
			callback = null;
		}
	}

	@Override
	public void processMessage(Message msg) throws JSONException {

		// Only what 1 is handled; arg1 picks the step and obj is the CaptchaState carried between
		// steps, whose args list is read by position.
		int task = msg.arg1;
		CaptchaState captchaState = (CaptchaState) msg.obj;
		if (msg.what == 1) {
			switch (task) {
				case 3:
					long requestTime = System.currentTimeMillis();
					captchaState.state = 4;

					TencentCaptchaParam param = (TencentCaptchaParam) captchaState.args.get(0);
					// Example: 10000 at index 2 minus 1200 at index 5 leaves 8800 ms for the page;
					// a non-positive difference becomes 60000 further down.
					int timeout = ((Number) captchaState.args.get(2)).intValue() - ((Number) captchaState.args.get(5)).intValue();

					// This step runs from its own message, so it validates again, which also
					// refreshes captchaHost before the default URL is built.
					if (!validateParams(param, captchaState, requestTime)) {
						return;
					}
					String captchaAppid = param.getCaptchaAppid();
					String captchaURL = param.getWebViewURL();
					// Only an empty URL gets the default page on captchaHost; a null URL fails
					// inside the try below and ends the flow as an invalid URL.
					if (captchaURL != null && captchaURL.isEmpty()) {
						captchaURL = "https://" + captchaHost + "/captcha_android_sdk.html";
					}

					HttpURLConnection connection = null;
					boolean hasValidURL = true;
					// The probe only decides between failing now and handing the URL to the
					// loader; the connection is dropped either way.
					try {
						URL url = new URL(captchaURL);
						connection = (HttpURLConnection) url.openConnection();
						connection.setRequestMethod("GET");
						connection.setConnectTimeout(5000);
						connection.setReadTimeout(5000);
						int responseCode = connection.getResponseCode();
						// 检查响应码是否为 200，即页面请求成功
						hasValidURL = (responseCode == HttpURLConnection.HTTP_OK);
					} catch (Exception e) {
						// A failure to parse, connect or read in time is treated the same as a
						// non-200 status.
						hasValidURL = false;
					} finally {
						if (connection != null) {
							connection.disconnect();
						}
					}

					if (!hasValidURL) {
						RetCode invalid = RetCode.CAPTCHA_EXCEPTION;
						invalid.setMsg("tcaptchaWebView invalid captchaURL. check the host:" + captchaHost);
						// The device token stored by step 1 is appended to the recorded message.
						saveRecord(captchaState, captchaAppid, invalid.getCode(), System.currentTimeMillis() - requestTime, invalid.getMsg() + " " + captchaState.deviceToken);
						finishWithResult(invalid, null, param);
					} else {
						RetCode success = RetCode.OK;
						saveRecord(captchaState, captchaAppid, success.getCode(), System.currentTimeMillis() - requestTime, "");
						// Example: 3000 minus a 3500 ms risk cost gives -500, which falls back to
						// 60000 ms.
						if (timeout <= 0) {
							timeout = 60000;
						}
						// Completion goes to TimedCaptchaTask and errors to
						// CaptchaExceptionHandler, both given this controller, the state and this
						// step's start time.
						WebCaptchaLoader.SingletonHolder.INSTANCE.loadCaptcha(param.getWebView(), captchaURL, captchaAppid, param.getOptionParams(), captchaState.deviceToken, captchaState.deviceInfo, timeout, captchaHost, new TimedCaptchaTask(this, captchaState, captchaAppid, requestTime, param), new CaptchaExceptionHandler(this, param, captchaState, captchaAppid, requestTime));
					}
					break;

				case 1:
					// 获取risk
					requestTime = System.currentTimeMillis();
					// Stage 2 is what every record written during the risk check carries.
					captchaState.state = 2;
					param = (TencentCaptchaParam) captchaState.args.get(0);
					boolean cache = (boolean) captchaState.args.get(1);
					int reqTimeout = ((Number) captchaState.args.get(4)).intValue();
					int packTimeout = ((Number) captchaState.args.get(3)).intValue();
					if (!validateParams(param, captchaState, requestTime)) {
						return;
					}
					captchaAppid = param.getCaptchaAppid();
					// Timeouts are set only when positive, so 0 or a negative value leaves the
					// builder's default.
					RiskDetectReq.Builder builder = new RiskDetectReq.Builder().cache(cache);
					if (reqTimeout > 0) {
						builder.reqTimeoutMillis(reqTimeout);
					}

					if (packTimeout > 0) {
						builder.packTimeoutMillis(packTimeout);
					}

					long riskStartTime = System.currentTimeMillis();
					// Blocks this handler's thread until the risk service answers.
					RiskDetectResp resp = TuringRiskService.reqRiskDetectV3(builder.build());
					long riskEndTime = System.currentTimeMillis();
					long riskCost = riskEndTime - riskStartTime;
					// Appended rather than set, so its index depends on how many args the sender
					// supplied; with five entries before it, it lands at index 5, which step 3
					// subtracts.
					captchaState.args.add(riskCost);

					long errorCode = resp.getErrorCode();
					// A nonzero code is recorded as the result code; only -10019 ends the flow,
					// and any other error still continues with whatever token came back.
					if (errorCode != 0L) {
						//上报系统问题
						saveRecord(captchaState, captchaAppid, (int) resp.getErrorCode(), System.currentTimeMillis() - requestTime, String.valueOf(resp.getErrorCode()));

						if (errorCode == -10019L) {
							RetCode policyError = RetCode.POLICY_ERROR;
							policyError.setMsg("agree policy first.");
							finishWithResult(policyError, null, param);
							break;
						}
					}else{
						saveRecord(captchaState, captchaAppid, 0, System.currentTimeMillis() - requestTime, "");
					}

					// Stage 3 marks token handling, so the empty-token and encoding records below
					// carry it.
					captchaState.state = 3;
					String deviceToken = resp.getDeviceToken();
					String urlEncodedDeviceToken = "";
					// A missing token is recorded with -1 and the flow goes on with an empty
					// token.
					if (deviceToken == null || deviceToken.isEmpty()) {
						ErrorCode.EMPTY.errorMsg = "empty";
						saveRecord(captchaState, captchaAppid, -1, System.currentTimeMillis() - requestTime, ErrorCode.EMPTY.errorMsg);
					} else {
						try {
							// Encoding turns characters such as "+" into "%2B" and "/" into "%2F".
							urlEncodedDeviceToken = URLEncoder.encode(deviceToken, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							ErrorCode.URL_ENCODED_DEVICE_TOKEN_FAILED.errorMsg = "urlencode error_" + e.toString();
							saveRecord(captchaState, captchaAppid, -2, System.currentTimeMillis() - requestTime, ErrorCode.URL_ENCODED_DEVICE_TOKEN_FAILED.errorMsg);
						}
					}
					// 将设备风险信息存入缓存
					captchaState.deviceToken = urlEncodedDeviceToken;
					CaptchaWorkerRegistry registry = CaptchaWorkerRegistry.InstanceHolder.instance;
					Handler handler = registry.handlers.get(captchaKey);
					if (handler != null) {
						// Posts step 3 with no delay to this flow's handler, so the page step runs
						// on that handler's thread after this message returns.
						handler.sendMessageDelayed(Message.obtain(handler, 1, 3, 0, captchaState), 0L);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Snapshots the records under the cache lock, posts them without holding it, and on success
	 * removes everything through the snapshot's last record.
	 */
	public static void uploadCachedRecords() {
		//保持线程安全
		List<String> keys;
		String cached;
		synchronized (CacheLocks.CacheLockHolder.INSTANCE) {
			cached = CaptchaPrefs.PrefsHolder.INSTANCE.preferences.getString("k4", "");
			// The trimming below takes the text after the second-to-last ';' of this snapshot as
			// its last record.
			String[] split = cached.split(";");
			keys = new ArrayList<>(Arrays.asList(split));
		}
		long sts = System.currentTimeMillis();
		HttpURLConnection connection = null;
		String postCaptchaAppid = "REPORT_APP_ID";
		String postSecretID = "REPORT_SECRET_ID";
		String url = " https://report.example/dataproxy/message";
		boolean uploadSucc = false;

		try {
			URL httpUrl = new URL(url);
			connection = (HttpURLConnection) httpUrl.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "close");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setDoOutput(true);
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			List<ReportParams.ReportParam> params = ReportParams.buildParams(keys, postCaptchaAppid, postSecretID, sts);
			String query = ReportParams.QueryEncoder.encodeParams(params, StandardCharsets.UTF_8.name());

			try (OutputStream os = new BufferedOutputStream(connection.getOutputStream())) {
				byte[] input = query.getBytes(StandardCharsets.UTF_8);
				os.write(input, 0, input.length);
			}

			String body = null;
			try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
				StringBuilder response = new StringBuilder();
				String responseLine;
				while ((responseLine = br.readLine()) != null) {
					response.append(responseLine.trim());
				}
				body = response.toString();
			}


			if (body != null) {
				int resp = connection.getResponseCode();
				if (resp == HttpURLConnection.HTTP_OK) {
					JSONObject jsonObject = new JSONObject(body);
					uploadSucc = jsonObject.has("code") && jsonObject.getInt("code")== 0;
				}
			}

		} catch (Exception e) {
			//上传失败不影响流程
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// The uploaded records leave "k4" only after HTTP 200 with a JSON "code" of 0; records
		// saved during the upload follow the snapshot's last record and stay. Any exception or
		// other status leaves the records for the next finishWithResult upload.
		if (uploadSucc) {
			synchronized (CacheLocks.CacheLockHolder.INSTANCE) {
				String current = CaptchaPrefs.PrefsHolder.INSTANCE.preferences.getString("k4", "");
				// Example: for a snapshot "a;b;" the search starts before the final ';', finds
				// index 1, and last is "b;". An empty snapshot gives last "" and end 0, so current
				// is written back unchanged.
				String last = cached.substring(cached.lastIndexOf(';', cached.length() - 2) + 1);
				int end = current.indexOf(last);
				SharedPreferences.Editor editor = CaptchaPrefs.PrefsHolder.INSTANCE.preferences.edit();
				// Drops everything up to and including the first match of that record, keeping
				// records saved after the snapshot; if the record is no longer present, nothing is
				// removed.
				editor.putString("k4", end < 0 ? current : current.substring(end + last.length()));
				editor.apply();
			}
		}
	}

	/**
	 * 写入一条记录
	 * @param captchaState
	 * @param captchaAppid
	 * @param resultCode
	 * @param requestTime
	 * @param stageDetail
	 */
	public final void saveRecord(CaptchaState captchaState, String captchaAppid, int resultCode, long requestTime, String stageDetail) {
		// Callers pass elapsed milliseconds as requestTime, while now is the write time; the
		// record also takes the flow's device id and current stage.
		long now = System.currentTimeMillis();
		CacheLocks.CacheRecord record = new CacheLocks.CacheRecord(captchaAppid, 1, captchaState.deviceInfo, captchaState.state, resultCode, stageDetail, requestTime, now, "");
		//写入缓存记录
		synchronized (CacheLocks.CacheLockHolder.INSTANCE) {
			String saved = record.toString();
			CaptchaPrefs captchaPrefs = CaptchaPrefs.PrefsHolder.INSTANCE;
			String current = captchaPrefs.preferences.getString("k4", "");
			String[] split = current.split(";");
			// At 20 or more entries the oldest, up to the first ';', is dropped before appending,
			// so 20 stored records stay at 20.
			if (split.length >= 20) {
				int firstIndex = current.indexOf(";");
				current = current.substring(firstIndex + 1, current.length());
			}
			current += saved;
			SharedPreferences.Editor editor = captchaPrefs.preferences.edit();
			editor.putString("k4", current);
			// apply updates the in-memory preferences at once and writes to disk in the
			// background, so the next locked read sees this value.
			editor.apply();
		}
	}

	/**
	 * Per-flow state passed as the message object: args holds the positional inputs, state the
	 * stage written into each record, deviceToken the encoded token from step 1.
	 */
	public static final class CaptchaState {

		public String deviceInfo;
		public List<Object> args;
		public String deviceToken;
		public int state;

		public CaptchaState() {
			args = new ArrayList<>();
			// Each state gets its own generated id, which every record of the flow carries as its
			// device info.
			this.deviceInfo = new ShortId.IdGenerator().generate().toString();
		}


	}

	/**
	 * Adapts the service's RiskDetectResp to TencentCaptchaRiskDetectResp by forwarding each
	 * getter to the wrapped response.
	 */
	public static class RiskDetectRespWrapper implements TencentCaptchaRiskDetectResp {

		public RiskDetectResp response;

		public RiskDetectRespWrapper(RiskDetectResp response) {
			this.response = response;
		}

		@Override
		public long getErrorCode() {
			return response.getErrorCode();
		}

		@Override
		public String getDeviceToken() {
			return response.getDeviceToken();
		}

		@Override
		public long getStageReqTimeMillis() {
			return response.getStageReqTimeMillis();
		}

		@Override
		public long getStagePackTimeMillis() {
			return response.getStagePackTimeMillis();
		}

		@Override
		public boolean isDowngrade() {
			return response.isDowngrade();
		}
	}
}
