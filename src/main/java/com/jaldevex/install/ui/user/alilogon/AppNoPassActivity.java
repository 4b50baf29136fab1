/*
 * Resets a forgotten password: the user enters a mobile number, asks for a verification code, then
 * submits a new password twice along with that code. Each network call runs on its own background
 * thread, signs its parameters with an MD5 digest over a fixed string plus the salt field, reads a
 * gzip body, and passes the JSON text to messageHandler. The handler shows toasts on the UI thread
 * and closes the screen after a successful reset. The timestamp and password fields are written
 * just before a request and read back while building it, and onCreate must create the countdown
 * timer before onBackPressed runs.
 */
package com.jaldevex.install.ui.user.alilogon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardevel.tool.R;

import app.analytics.ApiUrls;
import app.base.common.ui.user.widget.SmsCodeTimer;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AppNoPassActivity extends Activity {
    //倒计时记录
    public SmsCodeTimer codeTimer;
    /**
     * Filled from the first password box just before the reset thread starts; that thread reads it
     * back for both the signature and the request parameters.
     */
    public String password = "";
    //记录当前时间戳
    public String timestamp = "";
    //签名盐值
    public String signSecret = "YOUR_SIGN_SECRET";
    //密码是否明文显示
    public boolean passwordVisible = false;
    //确认密码是否明文显示
    public boolean rePasswordVisible = false;
    //自定义handler处理相应ui操作
    public Handler messageHandler = new Handler() {
        // Runs on the looper of the thread that built the activity, the main thread, so background
        // threads route every toast and navigation step through here. Each message carries its
        // text under the key json, and what selects how that text is read: 0 is shown as is, while
        // 11 and 12 are parsed as JSON.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Both requests send this for any non-200 status or thrown exception; the json
                // entry here is a ready-made message, not JSON.
                case 0:
                    Bundle data0 = msg.getData();
                    String json0 = data0.getString("json");
                    Toast.makeText(AppNoPassActivity.this, json0, Toast.LENGTH_SHORT).show();
                    break;
                // Reply to the send-code request; only a failure is reported, and a success stays
                // silent.
                case 11:    //发送验证码
                    Bundle data = msg.getData();
                    String json = data.getString("json");
                    showMessageFromJson(json);
                    break;
                // Reply to the reset request: status is read as an int, and the server msg is
                // shown whenever both keys parse. Status 1 leaves the screen, while any other
                // value keeps the form open for another try. Malformed JSON is dropped with no
                // toast.
                case 12:
                    Bundle data2 = msg.getData();
                    String json2 = data2.getString("json");
                    try {
                        JSONObject obj = new JSONObject(json2);
                        int isSuccess = obj.getInt("status");
                        String msgInfo = obj.getString("msg");
                        Toast.makeText(AppNoPassActivity.this, msgInfo, Toast.LENGTH_LONG).show();
                        if (isSuccess == 1) {
                            AppNoPassActivity.this.onBackPressed();
                            AppNoPassActivity.this.finish();
                        }
                    } catch (JSONException e) {
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Leaves out the super call, so the framework records no view state here and a recreated
     * screen starts from the layout's initial contents.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Expects status as a JSON boolean: when it is false the msg text is toasted, and when it is
     * true nothing is shown. A missing key or unparsable text throws JSONException, which is
     * swallowed, so such replies stay silent.
     */
    public final void showMessageFromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            boolean isSuccess = obj.getBoolean("status");
            String msg = obj.getString("msg");
            if (!isSuccess)
                Toast.makeText(AppNoPassActivity.this, msg, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {

        }
    }

    //计算字符串的MD5摘要（十六进制）
    public final String computeMd5(String str) {

        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            byte[] inputByteArray = str.getBytes("UTF-8");
            messageDigest.update(inputByteArray);
            byte[] resultByteArray = messageDigest.digest();

            // Each digest byte becomes two lowercase hex digits, so the 16-byte MD5 result gives a
            // 32-character string.
            StringBuilder hexString = new StringBuilder(resultByteArray.length * 2);
            for (byte b : resultByteArray) {
                // Masking with 0xFF turns a negative byte into 0 to 255, e.g. byte -1 becomes 255
                // and prints as ff instead of a sign-extended value.
                int i = b & 0xFF;
                // Values below 16 need a leading zero, e.g. 5 would otherwise print as a single 5
                // and shift every following digit.
                if (i < 0x10) hexString.append('0');
                hexString.append(Integer.toHexString(i));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only when MD5 or UTF-8 is unavailable; callers then receive null as the
        // signature.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_pass);
        // The top-left image works as back: onBackPressed also cancels the countdown, and finish
        // is then called as well.
        ImageView backButton = findViewById(R.id.left);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
                AppNoPassActivity.this.finish();
            }
        });
        final TextView sendCode = findViewById(R.id.login_get_code);
        // Built with the send-code view and a 60 000 ms span in 1 000 ms steps; start and cancel
        // are the only calls made on it in this class.
        codeTimer = new SmsCodeTimer(sendCode, 60000, 1000);
        sendCode.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                EditText mobileNum = findViewById(R.id.siginmobileinput);
                final String mobile = mobileNum.getText().toString();
                // The empty check rejects a blank box before any length test runs.
                if (null == mobile || "".equals(mobile)) {
                    Toast.makeText(AppNoPassActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Length is checked on the trimmed text, so " 12345678901 " passes with 11 digits,
                // while the untrimmed text is what gets signed and sent.
                if (mobile.trim().length() != 11) {
                    Toast.makeText(AppNoPassActivity.this, "错误的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The timer starts and the view turns dark gray before the request is made, so the
                // timer is started even when the request later fails.
                codeTimer.start();
                sendCode.setTextColor(getResources().getColor(R.color.darkGray));
                new Thread(new Runnable() {
                    public void run() {
                        HttpURLConnection conn = null;

                        //创建url地址
                        long time = System.currentTimeMillis() / 1000;
                        // Seconds since the epoch, stored in the shared field and read back at
                        // once so the signature and the URL carry the same value.
                        timestamp = String.valueOf(time);
                        //验证创建用户有效性
                        String sign = computeMd5("way-1-type-2-time-" + timestamp
                                + "-operate-create-identity-" + mobile + "-from-feedearn-action-mobileEmailInterface"
                                + signSecret);
                        // The signed text joins names and values with dashes and appends the salt.
                        // With timestamp 100 and mobile 12345678901 it is
                        // way-1-type-2-time-100-operate-create-identity-12345678901-from-feedearn-action-mobileEmailInterface
                        // followed by signSecret. The same timestamp, number and literals are
                        // passed here alongside its digest.
                        String mobileEmailUrl = ApiUrls.mobileEmailUrl(timestamp, mobile, 1, "create", "feedearn", 2, sign);
                        try {
                            URL url = new URL(mobileEmailUrl);
                            //建立链接
                            conn = (HttpURLConnection) url.openConnection();
                            //设置头属性压缩
                            conn.addRequestProperty("Accept-Encoding", "gzip");
                            //设置连接超时
                            conn.setConnectTimeout(5000);
                            conn.setRequestMethod("GET");
                            //开始连接
                            conn.connect();
                            // Any status other than 200 skips the body and reports the generic
                            // network message with what 0.
                            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                                //拿到压缩流
                                GZIPInputStream zipInputStream = new GZIPInputStream(conn.getInputStream());
                                // The body is decoded as gzip whatever the response headers say; a
                                // plain body makes the gzip reader throw and ends in the catch
                                // below. Bytes are copied 1 024 at a time until read returns -1.
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                byte buf[] = new byte[1024];
                                int len;
                                while ((len = zipInputStream.read(buf)) != -1) {
                                    baos.write(buf, 0, len);
                                }
                                //关流
                                zipInputStream.close();
                                baos.close();
                                // The whole body is decoded as UTF-8 only after the stream ends,
                                // so a multi-byte character split across two 1 024-byte reads is
                                // still joined correctly.
                                String json = new String(baos.toByteArray(), "utf-8");

                                //发送成功
                                Message msg = new Message();
                                Bundle b = new Bundle();// 存放数据
                                b.putString("json", json);
                                b.putInt("type", 1);
                                msg.setData(b);
                                // what 11 routes the text to showMessageFromJson; the handler does
                                // not read the type entry.
                                msg.what = 11;
                                messageHandler.sendMessage(msg);
                            } else {
                                //数据处理失败
                                Message msg = new Message();
                                Bundle b = new Bundle();// 存放数据
                                b.putString("json", "网络不给力，请检查网络环境");
                                msg.setData(b);
                                msg.what = 0;
                                messageHandler.sendMessage(msg);
                            }
                        } catch (final Exception e) {
                            //请求错误
                            Message msg = new Message();
                            Bundle b = new Bundle();// 存放数据
                            b.putString("json", "网络不给力，请检查网络环境");
                            msg.setData(b);
                            msg.what = 0;
                            messageHandler.sendMessage(msg);

                        } finally {
                            // Runs on every path, releasing the connection even after an
                            // exception.
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                    }
                }).start();
            }
        });

        ImageView pswEye = findViewById(R.id.eyeLogo);
        pswEye.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // passwordVisible mirrors the box's current state, so each tap flips between plain
                // text and dots; it starts false, which treats the box as masked.
                if (!passwordVisible) {
                    EditText password = findViewById(R.id.pswinput);
                    password.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    passwordVisible = true;
                } else {
                    EditText password = findViewById(R.id.pswinput);
                    password.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    passwordVisible = false;
                }
            }
        });

        ImageView pswReEye = findViewById(R.id.eyeredoLogo);
        pswReEye.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Same toggle for the confirmation box, kept in its own flag so the two boxes
                // switch independently.
                if (!rePasswordVisible) {
                    EditText password = findViewById(R.id.pswagainsiginput);
                    password.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    rePasswordVisible = true;
                } else {
                    EditText password = findViewById(R.id.pswagainsiginput);
                    password.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    rePasswordVisible = false;
                }
            }
        });

        final Button sigin = findViewById(R.id.siginhit);
        sigin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                final EditText mobile = findViewById(R.id.siginmobileinput);
                final EditText password = findViewById(R.id.pswinput);
                final EditText rePswd = findViewById(R.id.pswagainsiginput);
                final EditText code = findViewById(R.id.codeinput);

                final String mobileNum = mobile.getText().toString();
                final String psw = password.getText().toString();
                final String rePsw = rePswd.getText().toString();
                final String yzm = code.getText().toString();
                // Checks run in order and stop at the first failure: empty number, empty password,
                // empty confirmation, then mismatch.
                if (null == mobileNum || "".equals(mobileNum)) {
                    Toast.makeText(AppNoPassActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (null == psw || "".equals(psw)) {
                    Toast.makeText(AppNoPassActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (null == rePsw || "".equals(rePsw)) {
                    Toast.makeText(AppNoPassActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The comparison is exact and case-sensitive, so "1a" and "1A" count as different.
                if (!rePsw.equals(psw)) {
                    Toast.makeText(AppNoPassActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stored on the activity before the thread starts; the thread reads it from there
                // for both the signature and the URL.
                AppNoPassActivity.this.password = psw;
                new Thread(new Runnable() {
                    public void run() {
                        HttpURLConnection conn = null;

                        //创建url地址
                        long time = System.currentTimeMillis() / 1000;
                        // A new seconds timestamp for this request, replacing any value an earlier
                        // send-code call left in the shared field.
                        timestamp = String.valueOf(time);
                        //无密码接口
                        String sign = computeMd5("yzm-" + yzm
                                + "-time-" + timestamp
                                + "-passwd-" + AppNoPassActivity.this.password
                                + "-identity-" + mobileNum +
                                "-from-feedearn-action-forgotpasswd"
                                + signSecret);
                        // The signed text runs yzm, time, passwd, identity, from and action with
                        // dashes, then the salt. With code 1234, timestamp 100, password abc and
                        // number 12345678901 it is
                        // yzm-1234-time-100-passwd-abc-identity-12345678901-from-feedearn-action-forgotpasswd
                        // followed by signSecret.
                        String forgotPassUrl = ApiUrls.forgotPasswordUrl(timestamp, mobileNum, AppNoPassActivity.this.password, yzm, "feedearn", sign);
                        // The URL built above is split at its first '?': the part before it
                        // becomes the address and the part after it is written as the POST body.
                        // With no '?', indexOf gives -1, substring throws, and the catch shows the
                        // network message.
                        try {
                            // The new password goes in the POST body, not in the address.
                            URL url = new URL(forgotPassUrl.substring(0, forgotPassUrl.indexOf('?')));
                            //建立链接
                            conn = (HttpURLConnection) url.openConnection();
                            //设置头属性压缩
                            conn.addRequestProperty("Accept-Encoding", "gzip");
                            conn.setRequestProperty("User-agent", "ali213app");
                            //设置连接超时
                            conn.setConnectTimeout(5000);
                            conn.setRequestMethod("POST");
                            // Output must be enabled before connect so the body can be written
                            // afterwards.
                            conn.setDoOutput(true);
                            //开始连接
                            conn.connect();
                            // Written after connect but before getResponseCode, which sends the
                            // request and waits for the reply.
                            conn.getOutputStream().write(forgotPassUrl.substring(forgotPassUrl.indexOf('?') + 1).getBytes("UTF-8"));
                            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                                //拿到压缩流
                                GZIPInputStream zipInputStream = new GZIPInputStream(conn.getInputStream());
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                byte buf[] = new byte[1024];
                                int len;
                                while ((len = zipInputStream.read(buf)) != -1) {
                                    baos.write(buf, 0, len);
                                }
                                //关流
                                zipInputStream.close();
                                baos.close();
                                String json = new String(baos.toByteArray(), "utf-8");
                                //成功
                                Message msg = new Message();
                                Bundle b = new Bundle();// 存放数据
                                b.putString("json", json);
                                b.putInt("type", 1);
                                msg.setData(b);
                                // what 12 makes the handler show the server message and close the
                                // screen on status 1.
                                msg.what = 12;
                                messageHandler.sendMessage(msg);
                            } else {
                                //数据错误
                                Message msg = new Message();
                                Bundle b = new Bundle();// 存放数据
                                b.putString("json", "网络不给力，请检查网络环境");
                                msg.setData(b);
                                msg.what = 0;
                                messageHandler.sendMessage(msg);
                            }
                        } catch (final Exception e) {
                            //请求错误
                            Message msg = new Message();
                            Bundle b = new Bundle();// 存放数据
                            b.putString("json", "网络不给力，请检查网络环境");
                            msg.setData(b);
                            msg.what = 0;
                            messageHandler.sendMessage(msg);
                        } finally {
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                    }
                }).start();
            }
        });
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancelled after super so a running countdown stops when the screen is left; codeTimer is
        // set in onCreate, which must have run first.
        codeTimer.cancel();
    }

}
