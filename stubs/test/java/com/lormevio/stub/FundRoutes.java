// Backend stand-in (test scope): the FundRoutes endpoints of the backend stand-in BackendStub.
package com.lormevio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.lormevio.stub.BackendStub.obj;
import static com.lormevio.stub.BackendStub.str;

/**
 * Backend stand-in: the fund calls of ApiService, the user's accounts (indexNew) and account
 * binding (preLogin, gjjlogin) against the seeded fund accounts.
 */
final class FundRoutes {
    private FundRoutes() {
    }

    static void register(BackendStub s) {
        s.route("/gjj/getCityCodes.go", r -> s.ok(obj("list", s.data.get("cities"))));
        s.route("/gjj/getOrderedCitysByProvince.go", r -> {
            Map<String, JsonArray> byProvince = new LinkedHashMap<>();
            for (JsonElement c : s.data.getAsJsonArray("cities")) {
                byProvince.computeIfAbsent(str(c.getAsJsonObject(), "cprovincename"), k -> new JsonArray()).add(c);
            }
            JsonArray list = new JsonArray();
            byProvince.forEach((province, cities) -> list.add(obj("cprovincename", province, "list", cities)));
            return s.ok(obj("list", list));
        });
        s.content("/gjj/serviceAdvertisement.go", "banner=paymentBanners");
        s.content("/gjj/serviceLoan.go", "title=guideLoanTitle", "loanidnex=loans");
        s.route("/gjj/measuresResultPageUiConfig.go", r -> {
            r.user();
            return s.ok(s.compose(r, "data=guideDetails"));
        });
        s.route("/gjj/getOrderList.go", r -> {
            String mobile = str(r.user(), "mobile");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement o : s.data.getAsJsonArray("orders")) {
                if (str(o.getAsJsonObject(), "mobile").equals(mobile)) {
                    mine.add(o.getAsJsonObject());
                }
            }
            mine.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
            int size = Math.max(1, r.intParam("ps", 10));
            int from = (Math.max(1, r.intParam("pn", 1)) - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(mine.size(), from + size); i++) {
                page.add(mine.get(i));
            }
            return s.ok(obj("list", page));
        });
        s.route("/gjj/deleteQQXBOrder.go", r -> {
            String mobile = str(r.user(), "mobile");
            for (Iterator<JsonElement> it = s.data.getAsJsonArray("orders").iterator(); it.hasNext(); ) {
                JsonObject o = it.next().getAsJsonObject();
                if (str(o, "mobile").equals(mobile) && str(o, "recordId").equals(r.param("recordId"))) {
                    it.remove();
                    return s.ok();
                }
            }
            return s.fail(-1, "订单不存在");
        });
        // networkPointType 0 lists every kind; without a position the distance is 0.
        s.route("/gjj/getAgentInfos.go", r -> {
            int type = r.intParam("networkPointType", 0);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("branches")) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                if (str(b, "city").equals(r.param("ccitycode")) && (type == 0 || type == b.get("type").getAsInt())) {
                    b.addProperty("distance", metres(r.param("clatitude"), r.param("clongitude"), b));
                    found.add(b);
                }
            }
            found.sort(Comparator.comparingInt(b -> b.get("distance").getAsInt()));
            JsonArray list = new JsonArray();
            found.forEach(list::add);
            return s.ok(obj("list", list));
        });
        // handle: retrieve, add or delete the user's subscription; results "1" when subscribed.
        s.route("/gjj/cityNotificationService.go", r -> {
            JsonArray notify = r.user().getAsJsonArray("notify");
            JsonPrimitive key = new JsonPrimitive(r.param("addressCode") + "_" + r.param("businessType", r.param("businesstype")));
            if ("add".equals(r.param("handle")) && !notify.contains(key)) {
                notify.add(key);
            } else if ("delete".equals(r.param("handle"))) {
                notify.remove(key);
            }
            return s.ok(notify.contains(key) ? "1" : "0");
        });
        s.route("/gjj/logInPageUiConfig.go", r -> s.ok(loginConfig(s, r)));
        s.route("/gjj/indexNew.go", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement account : r.user().getAsJsonArray("bound")) {
                JsonObject f = fund(s, account.getAsString());
                String date = str(f, "updatedate");
                list.add(obj("caccount", str(f, "account"), "caddressCode", str(f, "city"),
                        "caddressName", cityName(s, str(f, "city")), "crealName", str(f, "realname"),
                        "businessType", f.get("businessType"), "updatedate", date,
                        "updateddays", ChronoUnit.DAYS.between(LocalDate.parse(date), LocalDate.now()),
                        "balList", f.get("balances")));
            }
            return s.ok(obj("accountList", list));
        });
        // Checks the account fields only and answers the holder's masked name.
        s.route("/user/preLogin.go", r -> {
            r.user();
            JsonObject f = match(s, r, loginType(s, r).getAsJsonArray("input"), candidates(s, r), false);
            if (f == null) {
                return s.fail(-1, "账号或密码错误");
            }
            return s.ok(str(f, "realname").charAt(0) + "*");
        });
        Map<String, JsonObject> steps = new HashMap<>();
        s.route("/user/gjjlogin.go", r -> {
            JsonObject user = r.user();
            JsonObject pending = r.param("stepid") == null ? null : steps.get(r.param("stepid"));
            if (r.param("stepid") != null && pending == null) {
                return s.fail(-1, "登录已过期，请重新登录");
            }
            // A step submit carries no city: the pending account's city and type name the config.
            JsonObject cfg = pending == null ? loginConfig(s, r) : s.data.getAsJsonObject("loginConfigs")
                    .getAsJsonObject(str(pending, "city") + "_" + str(pending, "businessType"));
            if ("true".equals(str(cfg, "maintainflag"))) {
                return s.fail(-1, str(cfg.getAsJsonObject("maintain"), "maintainhint"));
            }
            JsonObject f;
            JsonObject step = cfg.getAsJsonObject("step");
            if (pending != null) {
                List<JsonObject> only = new ArrayList<>();
                only.add(pending);
                f = match(s, r, step.getAsJsonArray("input"), only, true);
            } else {
                f = match(s, r, loginType(s, r).getAsJsonArray("input"), candidates(s, r), true);
                if (f != null && step != null) {
                    String id = UUID.randomUUID().toString();
                    steps.put(id, f);
                    return s.answer(-4, str(step, "title"), obj("title", str(step, "title"),
                            "stepid", id, "input", step.get("input")));
                }
            }
            if (f == null) {
                // -1150: the account exists but another field is wrong; -1151: no such account.
                boolean known = false;
                for (JsonObject c : candidates(s, r)) {
                    known |= str(c, "account").equals(r.param("account", "").trim());
                }
                return s.answer(pending == null && known ? -1150 : pending == null && !r.param("account", "").isEmpty() ? -1151 : -1,
                        "账号或密码错误", obj("errorguide", cfg.get("errorguide")));
            }
            // A pending step ends only when its fields match, so a wrong entry can be retried.
            if (pending != null) {
                steps.remove(r.param("stepid"));
            }
            JsonPrimitive account = new JsonPrimitive(str(f, "account"));
            if (!user.getAsJsonArray("bound").contains(account)) {
                user.getAsJsonArray("bound").add(account);
            }
            return s.ok(obj("accountInfo", obj("caccount", str(f, "account"), "caddressCode", str(f, "city"),
                    "businessType", f.get("businessType"), "crealName", str(f, "realname"))));
        });
    }

    /** The login page config of the request's city and business type; -3000 when unsupported. */
    private static JsonObject loginConfig(BackendStub s, BackendStub.Req r) {
        String key = r.param("addressCode", r.param("city")) + "_" + r.param("businessType", "0");
        JsonObject all = s.data.getAsJsonObject("loginConfigs");
        if (!all.has(key)) {
            throw new BackendStub.Fail(-3000, "该地区暂不支持");
        }
        return all.getAsJsonObject(key);
    }

    private static JsonObject loginType(BackendStub s, BackendStub.Req r) {
        for (JsonElement c : loginConfig(s, r).getAsJsonArray("config")) {
            if (str(c.getAsJsonObject(), "lparam").equals(r.param("clogintype"))) {
                return c.getAsJsonObject();
            }
        }
        throw new BackendStub.Fail(-1, "不支持该登录方式");
    }

    private static List<JsonObject> candidates(BackendStub s, BackendStub.Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("funds")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "city").equals(r.param("city")) && str(f, "businessType").equals(r.param("businessType", "0"))) {
                list.add(f);
            }
        }
        return list;
    }

    /**
     * Every input must be filled; the image captcha ("yzm") and SMS code (an input with a btn)
     * must be the codes sent when withCodes; the fund account whose fields equal all other
     * inputs is answered, null when none.
     */
    private static JsonObject match(BackendStub s, BackendStub.Req r, JsonArray inputs,
                                    List<JsonObject> candidates, boolean withCodes) {
        List<String> fields = new ArrayList<>();
        for (JsonElement e : inputs) {
            JsonObject in = e.getAsJsonObject();
            String name = str(in, "paramsubmit");
            String value = r.param(name, "").trim();
            boolean sms = !str(in, "btn").isEmpty();
            if (!withCodes && (sms || name.equals("yzm"))) {
                continue;
            }
            if (value.isEmpty()) {
                throw new BackendStub.Fail(-1, "请输入" + str(in, "paramname"));
            }
            if (name.equals("yzm") && !s.checkCode("captcha:" + r.token(), value)) {
                throw new BackendStub.Fail(-1, "验证码错误");
            } else if (sms && !s.checkCode("gjjsms:" + r.token(), value)) {
                throw new BackendStub.Fail(-1, "短信验证码错误");
            } else if (!sms && !name.equals("yzm")) {
                fields.add(name);
            }
        }
        for (JsonObject f : candidates) {
            boolean all = true;
            for (String name : fields) {
                all &= str(f, name).equals(r.param(name).trim());
            }
            if (all) {
                return f;
            }
        }
        return null;
    }

    private static JsonObject fund(BackendStub s, String account) {
        for (JsonElement e : s.data.getAsJsonArray("funds")) {
            if (str(e.getAsJsonObject(), "account").equals(account)) {
                return e.getAsJsonObject();
            }
        }
        throw new BackendStub.Fail(-1, "账户不存在");
    }

    private static String cityName(BackendStub s, String code) {
        for (JsonElement c : s.data.getAsJsonArray("cities")) {
            if (str(c.getAsJsonObject(), "ccitycode").equals(code)) {
                return str(c.getAsJsonObject(), "ccityname");
            }
        }
        return "";
    }

    /** Great-circle distance in metres from the caller's position to the branch, 0 without one. */
    private static int metres(String lat, String lon, JsonObject b) {
        if (lat == null || lon == null || lat.isEmpty() || lon.isEmpty()) {
            return 0;
        }
        double la1 = Math.toRadians(Double.parseDouble(lat));
        double la2 = Math.toRadians(b.get("latitude").getAsDouble());
        double dLon = Math.toRadians(b.get("longitude").getAsDouble() - Double.parseDouble(lon));
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLon / 2), 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }
}
