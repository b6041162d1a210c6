// Backend stand-in (test scope): the UserRoutes endpoints of the backend stand-in BackendStub.
package com.lormevio.stub;

import com.google.gson.JsonObject;

import static com.lormevio.stub.BackendStub.obj;
import static com.lormevio.stub.BackendStub.str;

/** Backend stand-in: the user calls of UserApiService (login, SMS codes, profile, passwords). */
final class UserRoutes {
    private UserRoutes() {
    }

    static void register(BackendStub s) {
        s.route("/user/loginMobileChkNew.go", r -> s.ok(loginLogic(s, mobile(r))));
        // yzmType and yzmChannelType only pick the message text on a real gateway.
        s.route("/user/sendYzmNew.go", r -> {
            String mobile = mobile(r);
            if (r.param("imgYzm") != null && !s.checkCode("captcha:" + mobile, r.param("imgYzm"))) {
                return s.fail(-1, "图形验证码错误");
            }
            s.sendCode("sms:" + mobile, mobile);
            return s.answer(1, "验证码已发送", loginLogic(s, mobile));
        });
        s.route("/user/isLoadImgYzm.go", r ->
                s.findUser(mobile(r)) == null ? s.fail(-1, "该手机号未注册") : s.ok());
        s.route("/user/pwdLogin.go", r -> {
            if ("sms".equals(r.param("signType"))) {
                if (!s.checkCode("sms:" + r.param("mobileNo"), r.param("signMsg"))) {
                    return s.fail(-1, "验证码错误");
                }
                return s.ok(s.login(s.userFor(r.param("mobileNo"))));
            }
            JsonObject user = s.findUser(r.param("mobileNo"));
            if (user == null || str(user, "pwd").isEmpty() || !str(user, "pwd").equals(r.param("pwd"))) {
                return s.fail(-1, "手机号或密码错误");
            }
            return s.ok(s.login(user));
        });
        s.route("/user/queryuserinfo.go", r -> {
            JsonObject user = r.user();
            return s.ok(obj("CMOBILENO", str(user, "mobile"), "UGCCNICKID", str(user, "nickname"),
                    "CREALNAME", str(user, "realname"), "CICON", str(user, "icon"),
                    "ISETPASS", str(user, "pwd").isEmpty() ? 0 : 1));
        });
        // Allowed to the user of that mobile, or after an SMS code sent to it was checked.
        s.route("/user/forgetAlterPwd.go", r -> {
            JsonObject user = s.findUser(mobile(r));
            JsonObject caller = r.userOrNull();
            if (user == null || !(s.takeVerified("sms:" + str(user, "mobile")) || user == caller)) {
                return s.fail(-1, "请先验证手机号");
            }
            return setPwd(s, user, r.param("newPwd"));
        });
        s.route("/user/loginSetPwd.go", r -> {
            JsonObject user = r.user();
            if (!str(user, "pwd").isEmpty()) {
                return s.fail(500, "已设置过登录密码");
            }
            return setPwd(s, user, r.param("newPwd"));
        });
        s.route("/user/modifyPwd.go", r -> {
            JsonObject user = r.user();
            if (!str(user, "pwd").equals(r.param("oPwd"))) {
                return s.fail(-1, "原密码错误");
            }
            setPwd(s, user, r.param("newPwd"));
            return s.ok(loginLogic(s, str(user, "mobile")));
        });
    }

    private static String mobile(BackendStub.Req r) {
        String mobile = r.param("mobileNo", "");
        if (!mobile.matches("1\\d{10}")) {
            throw new BackendStub.Fail(-1, "手机号格式不正确");
        }
        return mobile;
    }

    private static JsonObject loginLogic(BackendStub s, String mobile) {
        JsonObject user = s.findUser(mobile);
        return obj("isSetPwd", user == null || str(user, "pwd").isEmpty() ? 0 : 1);
    }

    private static JsonObject setPwd(BackendStub s, JsonObject user, String pwd) {
        if (pwd == null || !pwd.matches("[0-9A-Za-z]{6,16}")) {
            throw new BackendStub.Fail(500, "密码须为6-16位字母或数字");
        }
        user.addProperty("pwd", pwd);
        return s.ok();
    }
}
