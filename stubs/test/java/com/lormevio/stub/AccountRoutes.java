// Backend stand-in (test scope): the AccountRoutes endpoints of the backend stand-in BackendStub.
package com.lormevio.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import static com.lormevio.stub.BackendStub.str;

/**
 * Backend stand-in: the codes of the fund account binding form. The image captcha is drawn as a
 * PNG and kept under "captcha:" + accessToken; the SMS code goes to the fund account's own mobile
 * under "gjjsms:" + accessToken. The login call (FundRoutes) checks both.
 */
final class AccountRoutes {
    /** 3x5 pixel digits, one row of 3 bits per line, top row first. */
    private static final int[] DIGITS = {075557, 022222, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717};
    private static final Random RANDOM = new Random();

    private AccountRoutes() {
    }

    static void register(BackendStub s) {
        s.route("/gjj/getYzmImg.go", r -> {
            r.user();
            String code = String.format("%04d", RANDOM.nextInt(10000));
            s.codes.put("captcha:" + r.token(), code);
            BackendStub.log("[captcha] " + r.param("addressCode") + ": " + code);
            return png(code);
        });
        // Only the fields above the button are sent; they must name a fund account of the city.
        s.route("/user/gjjSendYzm.go", r -> {
            r.user();
            JsonObject fund = null;
            for (JsonElement e : s.data.getAsJsonArray("funds")) {
                JsonObject f = e.getAsJsonObject();
                if (str(f, "city").equals(r.param("city")) && str(f, "businessType").equals(r.param("businessType", "0"))
                        && matches(s, r, f)) {
                    fund = f;
                }
            }
            if (fund == null) {
                return s.fail(-1, "未找到与所填信息相符的账户");
            }
            String mobile = str(fund, "mobile");
            s.sendCode("gjjsms:" + r.token(), mobile);
            return s.answer(1, "验证码已发送至" + mobile.substring(0, 3) + "****" + mobile.substring(7), null);
        });
    }

    /** True when every field of the login type sent with the request equals the account's. */
    private static boolean matches(BackendStub s, BackendStub.Req r, JsonObject fund) {
        JsonObject cfg = s.data.getAsJsonObject("loginConfigs").getAsJsonObject(r.param("city") + "_" + r.param("businessType", "0"));
        if (cfg == null) {
            return false;
        }
        boolean any = false;
        for (JsonElement c : cfg.getAsJsonArray("config")) {
            if (!str(c.getAsJsonObject(), "lparam").equals(r.param("clogintype"))) {
                continue;
            }
            for (JsonElement in : c.getAsJsonObject().getAsJsonArray("input")) {
                String name = str(in.getAsJsonObject(), "paramsubmit");
                if (r.param(name) != null) {
                    if (!r.param(name).trim().equals(str(fund, name))) {
                        return false;
                    }
                    any = true;
                }
            }
        }
        return any;
    }

    /** The code drawn as dark blocks on a light background, 6 pixels per dot. */
    private static byte[] png(String code) throws Exception {
        int scale = 6;
        BufferedImage image = new BufferedImage((code.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEF3F8));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0x334466));
        for (int i = 0; i < code.length(); i++) {
            int bits = DIGITS[code.charAt(i) - '0'];
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((bits >> ((4 - row) * 3 + (2 - col)) & 1) == 1) {
                        g.fillRect((i * 4 + 1 + col) * scale, (row + 1) * scale, scale, scale);
                    }
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
