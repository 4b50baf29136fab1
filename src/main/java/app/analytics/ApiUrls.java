package app.analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiUrls {

	public static String SEARCH_URL = "https://api3.gameportal.example/installer/search";

	/**
	 * Captures the number and an optional K/M/G before B, for example "12.5MB" gives "12.5" and
	 * "MB".
	 */
	public static Pattern SIZE_PATTERN = Pattern.compile("([\\d.]+)([KMG]?B)");

	/**
	 * Null becomes an empty parameter instead of the text "null".
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Uses 1024-based steps. The "#.00" pattern gives no leading zero below one: 512 gives
	 * "512.00B", 1536 gives "1.50KB", 0.5 gives ".50B".
	 */
	public static String formatSize(float size) {
	    DecimalFormat decimalFormat=new DecimalFormat("#.00");
		String result;
		if(size == 0){
			result = "0B";
		}else if (size < 1024) {
			result = decimalFormat.format(size)+"B";
		} else if (size < 1048576) {
			double scaled = (double)size/1024;
			result = decimalFormat.format(scaled)+"KB";
		} else if (size < 1073741824) {
			double scaled = (double)size/1048576;
			result = decimalFormat.format(scaled) + "MB";
		} else {
			double scaled = (double)size/1073741824;
			result = decimalFormat.format(scaled) + "GB";
		}
		return result;
	}

	/**
	 * The inverse of formatSize: "1.5KB" gives 1536. Returns 0 when nothing matches or the number
	 * fails to parse; a null argument throws.
	 */
	public static float parseSize(String size) {
		float result = 0F;
		Matcher matcher = SIZE_PATTERN.matcher(size);
		if (matcher.find()) {
			// 把几.几Xb分开赋值给两个变量
			String digit = matcher.group(1);
			String unit = matcher.group(2);
			// 开始匹配
			try {
				// The pattern also lets a bare "B" through, which the first case handles.
				switch (unit) {
					case "B":
						result = Float.parseFloat(digit);
						break;
					case "KB":
						result = Float.parseFloat(digit) * 1024F;
						break;
					case "MB":
						result = Float.parseFloat(digit) * 1024F * 1024F;
						break;
					case "GB":
						result = Float.parseFloat(digit) * 1024F * 1024F * 1024F;
						break;
				}
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}

	/**
	 * 查询
	 * @param keyword 关键词
	 * @param page 页码
	 */
	public static String searchUrl(String keyword, int page) {
		// Left empty if encoding fails; a null keyword throws from URLEncoder.
		String encoded = "";
		try {
			encoded = URLEncoder.encode(keyword, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		// The page size is fixed at 20 results.
		return SEARCH_URL +"?keyword="+encoded+"&length=20&page="+ page;
	}

	/**
	 * 发送验证码
	 * @param token 授权
	 * @param tel 手机号
	 * @param type 类型
	 */
	public static final String mobileCodeUrl(String token, String tel,int type) {
		String encoded = "";
		try {
			encoded = URLEncoder.encode(token, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		// The token is encoded directly, so a null token throws instead of becoming empty.
		return "https://api3.gameportal.example/feedearn/mobilecode?token="+encoded+"&phone="+encodeParam(tel)+"&type="+type;
	}

	/**
	 * 解除手机绑定
	 * @param token auth
	 * @param tel phone
	 * @param code mcode
	 */
	public static final String untieMobileUrl(String token, String tel, String code) {
		String encoded = "";
		try {
			encoded = URLEncoder.encode(token, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		// The tel argument is accepted but never sent in this URL.
		return "https://api3.gameportal.example/feedearn/untiemobile?token="+encoded+"&mobilecode="+encodeParam(code);
	}



	/**
	 * 绑定手机
	 * @param token auth
	 * @param tel phone
	 * @param code mcode
	 */
	public static final String bindMobileUrl(String token, String tel, String code) {
		String encoded = "";
		try {
			encoded = URLEncoder.encode(token, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return "https://api3.gameportal.example/feedearn/bindmobile?token="+encoded+"&phone="+encodeParam(tel)+"&mobilecode="+encodeParam(code);
	}

	/**
	 * 修改信息
	 * @param tel 手机号
	 * @param token 授权
	 * @param type 类型
	 */
	public static final String updateTelUrl(String tel, String token, int type) {
		String encoded = "";
		try {
			encoded = URLEncoder.encode(token, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return "https://3g.gameportal.example/app/api/updateinfo?token="+encoded+"&tel="+encodeParam(tel)+"&type="+type;
	}

	/**
	 * 修改信息
	 * @param pwd 密码
	 * @param code 验证码
	 * @param tel 手机号
	 * @param token token
	 */
	public static final String updateInfoUrl(String pwd, String code, String tel, String token) {
		String encoded = "";
		try {
			encoded = URLEncoder.encode(token, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return "https://3g.gameportal.example/app/api/updateinfo?token="+encoded+"&tel="+encodeParam(tel)+"&code="+encodeParam(code)+"&pwd="+encodeParam(pwd);
	}

	/**
	 * 发送验证码用到的接口
	 * @param operate 操作
	 * @param type 类型
	 * @param signature sign
	 * @return str
	 */
	public static final String mobileEmailUrl(String time, String identity, int way, String operate, String from, int type, String signature) {
		// Each string value is encoded, while the int values way and type are added as they are.
		return "https://i.gameportal.example/api.html?action=mobileEmailInterface&time="+encodeParam(time)+"&identity="+encodeParam(identity)+"&way="+way+
				"&operate="+encodeParam(operate)+"&from="+encodeParam(from)+"&type="+type+"&signature="+encodeParam(signature);
	}

	/**
	 * 注册
	 * @param passwd 密码
	 * @param username 用户名
	 * @param way 方式
	 * @param yzm 验证码
	 * @param signature sign
	 * @return str
	 */
	public static final String registerUrl(String time, String identity, String passwd, String username, int way, String yzm, String from, String signature) {
		return "https://i.gameportal.example/api.html?action=registerWithYzmAndUserName&time="+encodeParam(time)+"&identity="+encodeParam(identity)+"&way="+way+
				"&username="+encodeParam(username)+"&yzm="+encodeParam(yzm)+"&from="+encodeParam(from)+"&passwd="+encodeParam(passwd)+"&signature="+encodeParam(signature);
	}

	/**
	 * 忘记密码：
	 * @param yzm 验证码
	 * @param passwd 密码
	 * @param signature sign
	 * @return str
	 */
	public static final String forgotPasswordUrl(String time, String identity, String passwd, String yzm, String from, String signature) {
		return "https://i.gameportal.example/api.html?action=forgotpasswd&time="+encodeParam(time)+"&identity="+encodeParam(identity)+"&yzm="+encodeParam(yzm)+"&from="+encodeParam(from)+"&passwd="+encodeParam(passwd)+"&signature="+encodeParam(signature);
	}

	/**
     * 下载页面
     * @param appname app名称
     * @return str
     */
    public static final String appPageUrl(String appname) {
        // The app name is inserted without encoding, so it must already be safe for a path.
        return "https://app.gameportal.example/android/"+appname+".html";
    }

    /**
     * 个人反馈
     * @return str
     */
    public static final String feedbackUrl() {
		return "https://3g.gameportal.example/feedback.html";
    }

	/**
	 * 修改用户名
	 * @param token auth
	 * @param newUsername new
	 * @return str
	 */
	public static final String editUsernameUrl(String token, String newUsername) {
		String encoded = "";
		String encodedName = "";
		try {
			encoded = URLEncoder.encode(token, "utf-8");
			// Both values must be non-null; a null either one throws from URLEncoder.
			encodedName = URLEncoder.encode(newUsername, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return "https://api3.gameportal.example/feedearn/editusername?token="+encoded+"&username="+encodedName;
	}

	/**
	 * 修改昵称性别和生日
	 * @param token auth
	 * @param nickname nick
	 * @param gender 性别
	 * @return str
	 */
	public static final String editUserInfoUrl(String token, String nickname, int gender, String birth) {
		String encodedNickname = "";
		String encoded = "";
		try {
			encoded = URLEncoder.encode(token, "utf-8");
			encodedNickname = URLEncoder.encode(nickname, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return "https://api3.gameportal.example/feedearn/edituserinfo?token="+encoded+"&nickname="+encodedNickname+"&gender="+gender+"&birth="+encodeParam(birth);
	}
}
