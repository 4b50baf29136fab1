// Stub server: accounts.
// - i.portal.example/api.html (ApiClient, GET or form POST; IntApiResult, status 1 = done, 0 = refused), by "action":
//   login (signed), jiguanglogin (signed), register_sendcode, register, backpwd, backpwd_check, backpwd_sub,
//   edit_nickname, edit_username, edit_pwd, binding, cancel_user, userinfo (the login sync: LoginInfo for a token).
// - i.gameportal.example/api.html (signed with the secret): mobileEmailInterface ({"status":bool}), forgotpasswd,
//   registerWithYzmAndUserName ({"status":int}).
// - api3.gameportal.example/feedearn/: edituserinfo, editusername, mobilecode, bindmobile, untiemobile ({"status":int}).
// - 3g.gameportal.example/app/api/updateinfo: a code to tel (type=), or a new password with code (pwd=, code=).
// - account.example/api.html action=avatar (token, img = Base64 JPEG; {"status":bool}), the avatar at /avatar/<uid>.jpg.
// - api3.gamehub.example/installer/version (AboutActivity's VersionChecker): the newest release {version, url, content}.
package stubserver;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;

public final class UserRoutes {
    /** The release the version check offers (the app is 2.3). */
    public static final String NEWEST_VERSION = "2.4";

    static void register(StubServer s) {
        s.any("i.portal.example", "/api.html", UserRoutes::portal);
        s.any("i.gameportal.example", "/api.html", UserRoutes::gameportal);
        s.any("api3.gameportal.example", "/feedearn/*", UserRoutes::feedearn);
        s.any("3g.gameportal.example", "/app/api/updateinfo", UserRoutes::updateInfo);
        s.any("account.example", "/api.html", UserRoutes::account);
        s.get("api3.gamehub.example", "/installer/version", r -> {
            JsonObject v = new JsonObject();
            v.addProperty("version", NEWEST_VERSION);
            v.addProperty("url", Data.url("files/apk/quick-ledger.apk"));
            v.addProperty("content", "修复已知问题，提升下载速度");
            return Reply.boolOk(v);
        });
        s.get("account.example", "/avatar/*", r -> {
            String uid = r.path.substring("/avatar/".length()).replace(".jpg", "");
            byte[] b = State.<String, byte[]>map("avatars").get(uid);
            return b == null ? Reply.status(404, "not found") : Reply.bytes(b, "image/jpeg");
        });
    }

    private static Reply ok(String msg, Object data) {
        return Reply.intResult(1, msg, data);
    }

    private static Reply no(String msg) {
        return Reply.intResult(0, msg, null);
    }

    private static boolean validPhone(String p) {
        return p != null && p.matches("1\\d{10}");
    }

    // ---- i.portal.example ---------------------------------------------------------------------------------------

    static Object portal(Req r) {
        String action = r.param("action", "");
        JsonObject me = Accounts.userByToken(r.token());
        switch (action) {
            case "login": {
                if (!Sign.checkSorted(r)) return no("签名错误");
                JsonObject u = Accounts.find(r.param("username", ""));
                if (u == null || !Accounts.passwordMatches(u, r.param("passwd", ""))) return no("用户名或密码错误");
                return ok("登录成功", Accounts.loginInfo(u, Accounts.newToken(u)));
            }
            case "jiguanglogin": {
                if (!Sign.checkSorted(r)) return no("签名错误");
                String key = "jv" + Sign.md5(Req.decode(r.param("loginToken", ""))).substring(0, 8);
                JsonObject u = Accounts.find(key);
                if (u == null) u = Accounts.create(key, "", "");
                return ok("登录成功", Accounts.loginInfo(u, Accounts.newToken(u)));
            }
            case "register_sendcode": {
                String phone = r.param("phone", "");
                if (!validPhone(phone)) return no("请输入正确的手机号");
                if (Accounts.find(phone) != null) return no("该手机号已注册");
                Accounts.sendCode(phone, "register");
                return ok("验证码已发送", null);
            }
            case "register": {
                String phone = r.param("phone", "");
                String name = r.param("username", phone);
                String pwd = r.param("password", r.param("passwd", ""));
                if (!Accounts.checkCode(phone, r.param("code", r.param("yzm", "")))) return no("验证码错误");
                if (pwd.isEmpty()) return no("请输入密码");
                JsonObject u = Accounts.create(name, pwd.matches("[0-9a-f]{32}") ? pwd : Sign.md5(pwd), phone);
                if (u == null) return no("用户名已存在");
                return ok("注册成功", Accounts.loginInfo(u, Accounts.newToken(u)));
            }
            case "backpwd": {
                String phone = r.param("phone", "");
                if (Accounts.find(phone) == null) return no("该手机号未注册");
                Accounts.sendCode(phone, "recover password");
                return ok("验证码已发送", null);
            }
            case "backpwd_check": {
                String phone = r.param("phone", "");
                JsonObject u = Accounts.find(phone);
                // the check step reads data as an object, so a refusal carries an empty one
                if (u == null || !Accounts.checkCode(phone, r.param("code", ""))) return Reply.intResult(0, "验证码错误", new JsonObject());
                JsonObject data = new JsonObject();
                data.addProperty("token", Accounts.newToken(u));
                return ok("验证成功", data);
            }
            case "backpwd_sub": {
                if (me == null) return no("请先验证手机号");
                String pwd = r.param("password", "");
                if (pwd.isEmpty()) return no("请输入密码");
                me.addProperty("pwd", pwd.matches("[0-9a-f]{32}") ? pwd : Sign.md5(pwd));
                return ok("密码已重置", null);
            }
            case "userinfo": {
                // UserSyncManager's start-up sync reads the profile alone (LoginInfo.UserInfo).
                if (me == null) return no("登录已失效");
                return ok("ok", Accounts.loginInfo(me, r.token()).getAsJsonObject("userinfo"));
            }
            case "sync": {
                if (me == null) return no("登录已失效");
                return ok("ok", Accounts.loginInfo(me, r.token()));
            }
            case "edit_nickname": {
                if (me == null) return no("请先登录");
                String nick = r.param("nickname", "");
                if (!nick.matches("[a-zA-Z0-9\\u4e00-\\u9fa5]{2,20}")) return no("昵称格式不正确");
                me.addProperty("nickname", nick);
                return ok("修改成功", null);
            }
            case "edit_username": {
                if (me == null) return no("请先登录");
                return renameTo(me, r.param("username", "")) ? ok("修改成功", null) : no(renameRefusal(me, r.param("username", "")));
            }
            case "edit_pwd": {
                if (me == null) return no("请先登录");
                if (!Games.s(me, "pwd").equalsIgnoreCase(r.param("old_pwd", ""))) return no("原密码错误");
                if (r.param("new_pwd", "").isEmpty()) return no("请输入新密码");
                me.addProperty("pwd", r.param("new_pwd", "").toLowerCase());
                return ok("密码修改成功", null);
            }
            case "binding": {
                if (me == null) return no("请先登录");
                String type = r.param("type", "");
                Map<String, String> bound = State.map("thirdParty");
                String key = Games.s(me, "uid") + "|" + type;
                if ("1".equals(r.param("untie"))) {
                    if (bound.remove(key) == null) return no("未绑定");
                    return ok("解绑成功", null);
                }
                if (r.param("unique", "").isEmpty()) return no("授权失败");
                bound.put(key, r.param("unique"));
                return ok("绑定成功", null);
            }
            case "cancel_user": {
                if (me == null) return no("请先登录");
                Accounts.delete(me);
                return ok("账号已注销", null);
            }
            default:
                return no("未知操作");
        }
    }

    static boolean renameTo(JsonObject u, String name) {
        if (renameRefusal(u, name) != null) return false;
        u.addProperty("username", name);
        u.addProperty("renamable", false);
        return true;
    }

    static String renameRefusal(JsonObject u, String name) {
        if (u.has("renamable") && !u.get("renamable").getAsBoolean()) return "用户名只能修改一次";
        if (!name.matches("[a-zA-Z0-9_]{4,20}")) return "用户名格式不正确";
        if (Accounts.find(name) != null) return "用户名已存在";
        return null;
    }

    // ---- i.gameportal.example -----------------------------------------------------------------------------------

    static Object gameportal(Req r) {
        String action = r.param("action", "");
        switch (action) {
            case "mobileEmailInterface": {
                if (!Sign.checkSorted(r)) return Reply.json(boolMsg(false, "签名错误"));
                String phone = r.param("identity", "");
                if (!validPhone(phone)) return Reply.json(boolMsg(false, "请输入正确的手机号"));
                Accounts.sendCode(phone, "mobileEmailInterface operate=" + r.param("operate", "") + " type=" + r.param("type", ""));
                return Reply.json(boolMsg(true, "验证码已发送"));
            }
            case "forgotpasswd": {
                if (!Sign.checkSorted(r)) return no("签名错误");
                String phone = r.param("identity", "");
                JsonObject u = Accounts.find(phone);
                if (u == null) return no("该手机号未注册");
                if (!Accounts.checkCode(phone, r.param("yzm", ""))) return no("验证码错误");
                if (r.param("passwd", "").length() < 6) return no("密码至少6位");
                u.addProperty("pwd", Sign.md5(r.param("passwd", "")));
                return ok("密码已重置", null);
            }
            case "registerWithYzmAndUserName": {
                if (!Sign.checkSorted(r)) return no("签名错误");
                String phone = r.param("identity", "");
                if (!Accounts.checkCode(phone, r.param("yzm", ""))) return no("验证码错误");
                if (r.param("passwd", "").length() < 6) return no("密码至少6位");
                JsonObject u = Accounts.create(r.param("username", phone), Sign.md5(r.param("passwd", "")), phone);
                if (u == null) return no("用户名或手机号已注册");
                return ok("注册成功", Accounts.loginInfo(u, Accounts.newToken(u)));
            }
            default:
                return no("未知操作");
        }
    }

    private static JsonObject boolMsg(boolean status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    // ---- api3.gameportal.example/feedearn -----------------------------------------------------------------------

    static Object feedearn(Req r) {
        String call = r.path.substring("/feedearn/".length());
        JsonObject me = Accounts.userByToken(r.token());
        if (me == null) return no("请先登录");
        switch (call) {
            case "edituserinfo": {
                String nick = r.param("nickname", "");
                if (nick.isEmpty()) return no("昵称不能为空");
                me.addProperty("nickname", nick);
                me.addProperty("gender", r.intParam("gender", 0));
                me.addProperty("birth", r.param("birth", ""));
                return ok("保存成功", null);
            }
            case "editusername": {
                String name = r.param("username", "");
                return renameTo(me, name) ? ok("修改成功", null) : no(renameRefusal(me, name));
            }
            case "mobilecode": {
                String phone = r.param("phone", "");
                if (phone.isEmpty()) phone = Games.s(me, "mobile");         // unbinding: the bound phone
                if (!validPhone(phone)) return no("请输入正确的手机号");
                Accounts.sendCode(phone, "mobilecode type=" + r.param("type", ""));
                return ok("验证码已发送", null);
            }
            case "bindmobile": {
                String phone = r.param("phone", "");
                JsonObject other = Accounts.find(phone);
                if (other != null && other != me) return no("该手机号已绑定其他账号");
                if (!Accounts.checkCode(phone, r.param("mobilecode", ""))) return no("验证码错误");
                me.addProperty("mobile", phone);
                return ok("绑定成功", null);
            }
            case "untiemobile": {
                String phone = Games.s(me, "mobile");
                if (phone.isEmpty()) return no("未绑定手机号");
                if (!Accounts.checkCode(phone, r.param("mobilecode", ""))) return no("验证码错误");
                me.addProperty("mobile", "");
                return ok("解绑成功", null);
            }
            default:
                return no("未知操作");
        }
    }

    // ---- 3g.gameportal.example ----------------------------------------------------------------------------------

    static Object updateInfo(Req r) {
        JsonObject me = Accounts.userByToken(r.token());
        if (me == null) return no("请先登录");
        String tel = r.param("tel", "");
        if (!r.has("code")) {
            if (!validPhone(tel)) return no("请输入正确的手机号");
            if (!tel.equals(Games.s(me, "mobile"))) return no("手机号与绑定的不一致");
            Accounts.sendCode(tel, "updateinfo type=" + r.param("type", ""));
            return ok("验证码已发送", null);
        }
        if (!Accounts.checkCode(tel, r.param("code", ""))) return no("验证码错误");
        String pwd = r.param("pwd", "");
        if (pwd.length() < 6) return no("密码至少6位");
        me.addProperty("pwd", Sign.md5(pwd));
        return ok("密码修改成功", null);
    }

    // ---- account.example ----------------------------------------------------------------------------------------

    static Object account(Req r) {
        if (!"avatar".equals(r.param("action"))) return Reply.json(boolMsg(false, "未知操作"));
        JsonObject me = Accounts.userByToken(r.token());
        if (me == null) return Reply.json(boolMsg(false, "请先登录"));
        byte[] img;
        try {
            img = Base64.getMimeDecoder().decode(r.param("img", "").replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            img = new byte[0];
        }
        if (img.length == 0) return Reply.json(boolMsg(false, "图片无效"));
        String uid = Games.s(me, "uid");
        State.<String, byte[]>map("avatars").put(uid, img);
        String url = "https://account.example/avatar/" + uid + ".jpg?v=" + State.nextId();
        me.addProperty("avatar", url);
        JsonObject o = boolMsg(true, "头像上传成功");
        JsonObject data = new JsonObject();
        data.addProperty("avatar", url);
        o.add("data", data);
        return Reply.json(o);
    }
}
