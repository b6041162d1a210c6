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
        s.route("/user/loginMobileChkNew.go", r -> s.ok(logic(s, mobile(r))));
        // yzmType and yzmChannelType only pick the message text on a real gateway.
        s.route("/user/sendYzmNew.go", r -> {
            String mobile = mobile(r);
            if (r.p("imgYzm") != null && !s.checkCode("captcha:" + mobile, r.p("imgYzm"))) {
                return s.fail(-1, "图形验证码错误");
            }
            s.sendCode("sms:" + mobile, mobile);
            return s.answer(1, "验证码已发送", logic(s, mobile));
        });
        s.route("/user/isLoadImgYzm.go", r ->
                s.findUser(mobile(r)) == null ? s.fail(-1, "该手机号未注册") : s.ok());
        s.route("/user/pwdLogin.go", r -> {
            if ("sms".equals(r.p("signType"))) {
                if (!s.checkCode("sms:" + r.p("mobileNo"), r.p("signMsg"))) {
                    return s.fail(-1, "验证码错误");
                }
                return s.ok(s.login(s.userFor(r.p("mobileNo"))));
            }
            JsonObject u = s.findUser(r.p("mobileNo"));
            if (u == null || str(u, "pwd").isEmpty() || !str(u, "pwd").equals(r.p("pwd"))) {
                return s.fail(-1, "手机号或密码错误");
            }
            return s.ok(s.login(u));
        });
        s.route("/user/queryuserinfo.go", r -> {
            JsonObject u = r.user();
            return s.ok(obj("CMOBILENO", str(u, "mobile"), "UGCCNICKID", str(u, "nickname"),
                    "CREALNAME", str(u, "realname"), "CICON", str(u, "icon"),
                    "ISETPASS", str(u, "pwd").isEmpty() ? 0 : 1));
        });
        // Allowed to the user of that mobile, or after an SMS code sent to it was checked.
        s.route("/user/forgetAlterPwd.go", r -> {
            JsonObject u = s.findUser(mobile(r));
            JsonObject caller = r.userOrNull();
            if (u == null || !(s.takeVerified("sms:" + str(u, "mobile")) || u == caller)) {
                return s.fail(-1, "请先验证手机号");
            }
            return setPwd(s, u, r.p("newPwd"));
        });
        s.route("/user/loginSetPwd.go", r -> {
            JsonObject u = r.user();
            if (!str(u, "pwd").isEmpty()) {
                return s.fail(500, "已设置过登录密码");
            }
            return setPwd(s, u, r.p("newPwd"));
        });
        s.route("/user/modifyPwd.go", r -> {
            JsonObject u = r.user();
            if (!str(u, "pwd").equals(r.p("oPwd"))) {
                return s.fail(-1, "原密码错误");
            }
            setPwd(s, u, r.p("newPwd"));
            return s.ok(logic(s, str(u, "mobile")));
        });
    }

    private static String mobile(BackendStub.Req r) {
        String mobile = r.p("mobileNo", "");
        if (!mobile.matches("1\\d{10}")) {
            throw new BackendStub.Fail(-1, "手机号格式不正确");
        }
        return mobile;
    }

    private static JsonObject logic(BackendStub s, String mobile) {
        JsonObject u = s.findUser(mobile);
        return obj("isSetPwd", u == null || str(u, "pwd").isEmpty() ? 0 : 1);
    }

    private static JsonObject setPwd(BackendStub s, JsonObject user, String pwd) {
        if (pwd == null || !pwd.matches("[0-9A-Za-z]{6,16}")) {
            throw new BackendStub.Fail(500, "密码须为6-16位字母或数字");
        }
        user.addProperty("pwd", pwd);
        return s.ok();
    }
}
