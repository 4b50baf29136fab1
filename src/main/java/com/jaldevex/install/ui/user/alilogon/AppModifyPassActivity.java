/*
 * Lets the user reset the account password with a phone number, an SMS-style verification code and
 * a new password. Tapping the send-code view checks the phone and sends a GET on a worker thread.
 * Tapping confirm stores the encoded phone and the code in fields, then POSTs the new details on
 * another worker thread. Each worker reads a gzip response and posts the JSON text, or a network
 * error string, to the handler on the UI thread. The handler shows the text and closes the screen
 * after a confirm reply whose status is 1.
 */
package com.jaldevex.install.ui.user.alilogon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardevel.tool.R;

import com.jaldevex.install.MyApplication;

import app.analytics.ApiUrls;
import app.usercenter.LoginManager;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改账号密码
 */
public class AppModifyPassActivity extends Activity {

	/**
	 * Assigned from getApplication in onCreate.
	 */
	public MyApplication app;

	/**
	 * Written on the UI thread by the confirm click and read by its worker thread when that thread
	 * runs. It keeps its previous value if encoding fails.
	 */
	public String encodedPhone = "";

	/**
	 * Set on the confirm click just before the worker thread that sends it is started.
	 */
	public String verificationCode = "";

	/**
	 * 服务器通信Handler
	 */
	public Handler handler = new Handler() {

		// Runs on the UI thread, so worker threads hand results here instead of touching views
		// themselves.
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {

			// Worker threads send this for a non-200 reply or any exception, with a plain message
			// rather than JSON.
			case 0:

				String wrongJson = message.getData().getString("json");
				Toast.makeText(AppModifyPassActivity.this, wrongJson,
						Toast.LENGTH_SHORT).show();
				break;

			// The reply to the send-code GET is shown as a toast without changing the screen.
			case 11:

				String updateTelServer = message.getData().getString("json");
				displayServerMessage(AppModifyPassActivity.this,
						updateTelServer);

				break;
			// The reply to the confirm POST: for {"status":1,"msg":"ok"} it toasts "ok" and leaves
			// the screen; any other status only toasts. Invalid JSON shows nothing.
			case 12:
				String json = message.getData().getString("json");

				int status = 1;
				String msg = "";

				try {
					JSONObject jsonObject = new JSONObject(json);
					status = jsonObject.getInt("status");
					msg = jsonObject.getString("msg");

					Toast.makeText(AppModifyPassActivity.this, msg,
							Toast.LENGTH_LONG).show();

					if (status == 1) {
						AppModifyPassActivity.this.onBackPressed();
						AppModifyPassActivity.this.finish();
					}

				} catch (JSONException e) {

				}

			default:

				break;
			}

			super.handleMessage(message);
		}

	};

	/**
	 * Toasts the "msg" field. If the text is not a JSON object or lacks "status" or "msg", the
	 * JSONException is caught and no toast appears.
	 */
	public final void showServerMessage(String json) {

		int status = 1;
		String msg;

		try {
			JSONObject jsonObject = new JSONObject(json);

			status = jsonObject.getInt("status");

			msg = jsonObject.getString("msg");

			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

		} catch (JSONException e) {

		}

	}

	public static void displayServerMessage(AppModifyPassActivity self,
			String json) {
		self.showServerMessage(json);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(2131427383);

		app = (MyApplication) this.getApplication();

		// Back arrow: runs the back handling and then finishes the activity.
		ImageView imageView = findViewById(R.id.left);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();

				AppModifyPassActivity.this.finish();
			}
		});

		final TextView sendCodeView = findViewById(R.id.send_code);

		sendCodeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EditText editTextTel = findViewById(R.id.tel_number);

				final String phone = editTextTel.getText().toString();

				if (phone == null || "".equals(phone)) {
					Toast.makeText(AppModifyPassActivity.this, "手机号不能为空",
							Toast.LENGTH_SHORT).show();

					return;
				}

				// The trimmed length must be exactly 11, so a 10-digit entry is rejected. The
				// untrimmed text is what goes into the request.
				if (phone.trim().length() != 11) {
					Toast.makeText(AppModifyPassActivity.this, "错误的手机号",
							Toast.LENGTH_SHORT).show();
					return;
				}

				sendCodeView.setTextColor(getResources().getColor(
						2131034157));

				// Network work runs off the UI thread. Its only route back to the screen is the
				// handler.
				new Thread(new Runnable() {

					@Override
					public void run() {

						HttpURLConnection uc = null;
						String updateTelUrl = ApiUrls.updateTelUrl(phone,
								LoginManager.instance.getLoginInfo().getToken(), 2);

						try {

							URL url = new URL(updateTelUrl);

							uc = (HttpURLConnection) url.openConnection();
							// The body is always read through GZIPInputStream. A reply that is not
							// gzip makes the read throw, which lands in the catch below as message
							// 0.
							uc.addRequestProperty("Accept-Encoding", "gzip");
							uc.setConnectTimeout(5000);
							uc.setRequestMethod("GET");
							uc.connect();

							if (uc.getResponseCode() == HttpURLConnection.HTTP_OK) {

								// 解压
								GZIPInputStream gi = new GZIPInputStream(
										uc.getInputStream());

								ByteArrayOutputStream bo = new ByteArrayOutputStream();

								byte[] bytes = new byte[1024];
								int len = -1;

								// Copies the inflated body in chunks of up to 1024 bytes until
								// read returns -1.
								while ((len = gi.read(bytes)) != -1) {

									bo.write(bytes, 0, len);
								}
								gi.close();

								bo.close();

								String json = new String(bo.toByteArray(),
										"utf-8");

								// 将json结果发送给ui线程
								Message message = new Message();
								Bundle data = new Bundle();
								data.putString("json", json);
								data.putInt("type", 1);
								message.setData(data);
								message.what = 11;

								handler.sendMessage(message);

							} else { // 默认连接错误
								Message message = new Message();
								Bundle data = new Bundle();
								data.putString("json", "网络不给力，请检查网络环境");
								message.setData(data);
								message.what = 0;

								handler.sendMessage(message);

							}

						} catch (Exception e) {

							// 默认连接错误
							Message message = new Message();
							Bundle data = new Bundle();
							data.putString("json", "网络不给力，请检查网络环境");
							message.setData(data);
							message.what = 0;

							handler.sendMessage(message);

						} finally {
							// Runs on success and on failure. uc is null only if the URL or the
							// connection could not be built.
							if (uc != null)
								uc.disconnect();

						}

					}
				}).start();

			}
		});

		Button confirmButton = findViewById(R.id.modify_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EditText editTextTel = findViewById(R.id.tel_number);
				EditText editTextCode = findViewById(R.id.code);
				EditText editTextPass = findViewById(R.id.password);

				// 手机号
				String phone = editTextTel.getText().toString();
				String code = editTextCode.getText().toString();
				// Final so the worker thread can capture it. Only the phone and the code are
				// checked for emptiness; the password is sent as typed.
				final String newPassword = editTextPass.getText().toString();

				if (phone == null || "".equals(phone)) {
					Toast.makeText(AppModifyPassActivity.this, "手机号不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (code == null || "".equals(code)) {
					Toast.makeText(AppModifyPassActivity.this, "验证码不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}

				try {

					encodedPhone = URLEncoder.encode(phone, "utf-8");
				} catch (UnsupportedEncodingException e) {
				}

				verificationCode = code;

				// The thread reads encodedPhone and verificationCode from the fields when it runs,
				// so a second tap before it starts can change what is sent.
				new Thread(new Runnable() {

					@Override
					public void run() {

						HttpURLConnection uc = null;
						String updateInfoUrl = ApiUrls.updateInfoUrl(
								newPassword, verificationCode, encodedPhone, LoginManager.instance.getLoginInfo().getToken());

						try {

							// The passwords go in the POST body, not in the address.
							URL url = new URL(updateInfoUrl.substring(0, updateInfoUrl.indexOf('?')));

							uc = (HttpURLConnection) url.openConnection();
							uc.addRequestProperty("Accept-Encoding", "gzip");
							uc.setConnectTimeout(5000);
							uc.setRequestMethod("POST");
							// Must be set before connect so the output stream can be opened for
							// the body.
							uc.setDoOutput(true);
							uc.connect();
							// The query part is sent as UTF-8 bytes, then getResponseCode waits
							// for the reply.
							uc.getOutputStream().write(updateInfoUrl.substring(updateInfoUrl.indexOf('?') + 1).getBytes("UTF-8"));

							if (uc.getResponseCode() == HttpURLConnection.HTTP_OK) {
								// 解压
								GZIPInputStream gi = new GZIPInputStream(
										uc.getInputStream());

								ByteArrayOutputStream bo = new ByteArrayOutputStream();

								byte[] bytes = new byte[1024];
								int len = -1;

								while ((len = gi.read(bytes)) != -1) {

									bo.write(bytes, 0, len);
								}
								gi.close();

								bo.close();

								String json = new String(bo.toByteArray(),
										"utf-8");

								// 将json结果发送给ui线程
								Message message = new Message();
								Bundle data = new Bundle();
								data.putString("json", json);
								data.putInt("type", 1);
								message.setData(data);
								// Routes the reply to the branch that may close the screen.
								message.what = 12;

								handler.sendMessage(message);

							} else { // 默认连接错误
								Message message = new Message();
								Bundle data = new Bundle();
								data.putString("json", "网络不给力，请检查网络环境");
								message.setData(data);
								message.what = 0;

								handler.sendMessage(message);
							}

						} catch (Exception e) {

							// 默认连接错误
							Message message = new Message();
							Bundle data = new Bundle();
							data.putString("json", "网络不给力，请检查网络环境");
							message.setData(data);
							message.what = 0;

							handler.sendMessage(message);

						} finally {
							if (uc != null)
								uc.disconnect();

						}

					}
				}).start();

			}
		});

	}

	/**
	 * Adds no handling of its own; every menu item goes to the default behaviour.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The body is empty and writes nothing into outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

}
