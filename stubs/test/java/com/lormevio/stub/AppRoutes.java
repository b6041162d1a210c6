// Backend stand-in (test scope): the AppRoutes endpoints of the backend stand-in BackendStub.
package com.lormevio.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static com.lormevio.stub.BackendStub.obj;
import static com.lormevio.stub.BackendStub.str;

/**
 * Backend stand-in: endpoints the app calls by URL (utils AppConfig/UrlConfig paths): launch
 * config and splash image, password retrieval, unread count and photo upload. (The fund login's
 * captcha and SMS code are in AccountRoutes.)
 */
final class AppRoutes {
    private AppRoutes() {
    }

    static void register(BackendStub s) {
        // The splash image of each screen density; "version" 0 means the bundled image.
        s.route("/app/getSplashConfig.go", r -> {
            int version = s.data.getAsJsonObject("splash").get("version").getAsInt();
            JsonObject android = obj("version", version);
            for (String density : new String[]{"mdpi", "hdpi", "xhdpi", "xxhdpi"}) {
                android.addProperty(density, s.baseUrl() + "app/splash.png?density=" + density + "&v=" + version);
            }
            return s.ok(obj("config", obj("android", android)));
        });
        s.route("/app/splash.png", r -> {
            int width = "mdpi".equals(r.param("density")) ? 320 : "hdpi".equals(r.param("density")) ? 480
                    : "xhdpi".equals(r.param("density")) ? 720 : 1080;
            BufferedImage image = new BufferedImage(width, width * 16 / 9, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x2EBB2F));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        });
        // The newest version, push (websocket address, set by PushRoutes) and service settings;
        // the loan-tab config only when newer than the client's tabVersion.
        s.route("/app/getAppConfig.go", r -> {
            JsonObject cfg = s.data.getAsJsonObject("appConfig");
            JsonObject tab = cfg.getAsJsonObject("tabConfig");
            boolean newer = tab.get("tabVersion").getAsInt() > r.intParam("tabVersion", 0);
            return s.ok(obj("app", cfg.get("app"), "config", cfg.get("config"), "tabConfig", newer ? tab : null));
        });
        // The SMS code sent to mobileNo, then the fund account with that ID card and phone: its
        // query password is texted to the phone.
        s.route("/user/retrievePwd.go", r -> {
            String mobile = r.param("mobileNo", "");
            if (!s.checkCode("sms:" + mobile, r.param("checkCode"))) {
                return s.fail(-1, "验证码错误");
            }
            for (JsonElement e : s.data.getAsJsonArray("funds")) {
                JsonObject f = e.getAsJsonObject();
                if (str(f, "account").equals(r.param("accountNo")) && str(f, "idcard").equalsIgnoreCase(r.param("cardNo", ""))
                        && str(f, "mobile").equals(mobile)) {
                    BackendStub.log("[SMS] to " + mobile + ": 您的公积金账号" + str(f, "account") + "查询密码为" + str(f, "pwd"));
                    return s.answer(1, "密码已发送", null);
                }
            }
            return s.fail(-1, "账号、身份证号与手机号不匹配");
        });
        s.route("/user/getUnreadCount.go", r -> {
            String mobile = str(r.user(), "mobile");
            int count = 0;
            for (JsonElement e : s.data.getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (str(m, "mobile").equals(mobile) && !m.get("read").getAsBoolean()) {
                    count++;
                }
            }
            return s.ok(obj("unreadCnt", count));
        });
        // The uploaded "icon" becomes the user's photo, served at a path of its own.
        s.route("/user/uploadIcon.go", r -> {
            JsonObject user = r.user();
            final byte[] icon = r.files.get("icon");
            if (icon == null || icon.length == 0) {
                return s.fail(-1, "请选择头像");
            }
            String path = "user/icon/" + str(user, "mobile") + "_" + System.currentTimeMillis() + ".jpg";
            s.route("/" + path, iconRequest -> icon);
            user.addProperty("icon", path);
            return s.ok(obj("CICON", path));
        });
    }
}
