// Backend stand-in (test scope): the HomeClassicRoutes endpoints of the backend stand-in BackendStub.
package com.lormevio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.lormevio.stub.BackendStub.obj;

/**
 * Backend stand-in: the classic home page's calls. The upgrade info carries the versions of
 * "homeUpgrade" with the entry, banner and advert lists as JSON text; the news come in pages.
 */
final class HomeClassicRoutes {
    private HomeClassicRoutes() {
    }

    static void register(BackendStub s) {
        s.route("/app/getUpgradeInfo.go", r -> {
            JsonObject info = s.data.getAsJsonObject("homeUpgrade").deepCopy();
            info.addProperty("entrylist", s.filter(r, s.data.get("homeEntries")).toString());
            info.addProperty("bannerlist", s.filter(r, s.data.get("homeBanners")).toString());
            info.addProperty("advertisinglist", s.filter(r, s.data.get("homeAds")).toString());
            return s.ok(info);
        });
        // Page pn (from 1) of ps news of the city addressCode (all cities when none is given).
        s.route("/gjj/getNewsList.go", r -> {
            if (r.param("addressCode", "").isEmpty()) {
                r.params.remove("addressCode");
            }
            JsonArray all = s.filter(r, s.data.get("news")).getAsJsonArray();
            int size = Math.max(1, r.intParam("ps", 10));
            int pageCount = Math.max(1, (all.size() + size - 1) / size);
            int page = Math.min(Math.max(1, r.intParam("pn", 1)), pageCount);
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                list.add(all.get(i));
            }
            return s.ok(obj("list", list, "page", page, "pageCount", pageCount));
        });
    }
}
