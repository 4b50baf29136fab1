/*
 * Runs one blocking GET on its own thread and hands the reply to an Android Handler. The caller
 * picks a prepare method, which sets url and what, and then starts the thread. run packs the body
 * under json, together with type and keyword, into a Message tagged with what.
 */
package app.analytics;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ResultThread extends Thread {

	public Handler handler;
	public String url = "";
	public int type = 0;
	public int what = 0; // handle type
	public String keyword = "";

	public ResultThread(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Each prepare method sets only what and url; type and keyword keep whatever the caller
	 * assigned to them directly. If no prepare method is called, url stays empty, the request
	 * builder rejects it, and run sends the failure message.
	 */
	public void prepareEditUsername(int what,  String token, String newUsername) {
		this.what = what;
		url = ApiUrls.editUsernameUrl(token, newUsername);
	}

	public void prepareSearch(int what, String keyword, int page) {
		this.what = what;
		url = ApiUrls.searchUrl(keyword, page);
	}

	public void prepareEditUserInfo(int what, String token, String nickname, int gender, String birth){
		this.what = what;
		url = ApiUrls.editUserInfoUrl(token, nickname, gender, birth);
	}

	@Override
	public void run() {
		try {
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).build();
			Response execute = client.newCall(request).execute();
			// A non-2xx reply takes the failure path below, so the handler gets an empty json.
			if (execute.isSuccessful()) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("json", execute.body().string());
				bundle.putInt("type", type);
				bundle.putString("keyword", keyword);
				message.setData(bundle);
				message.what = what;
				if (handler != null) {
					handler.sendMessage(message);
				}
			} else {
				throw new java.io.IOException("HTTP " + execute.code());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The failure message carries no keyword, so a receiver reading that key gets null
			// from the bundle.
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("json", "");
			bundle.putInt("type", type);
			message.setData(bundle);
			message.what = what;
			if (handler != null) {
				handler.sendMessage(message);
			}
		}
	}
}
