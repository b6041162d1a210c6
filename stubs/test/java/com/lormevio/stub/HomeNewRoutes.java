// Backend stand-in (test scope): the HomeNewRoutes endpoints of the backend stand-in BackendStub.
package com.lormevio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.lormevio.stub.BackendStub.obj;
import static com.lormevio.stub.BackendStub.str;

/** Backend stand-in: the messages screen of the new home; listing the messages marks them read. */
final class HomeNewRoutes {
    private HomeNewRoutes() {
    }

    static void register(BackendStub s) {
        s.route("/user/getMessageList.go", r -> {
            String mobile = str(r.user(), "mobile");
            JsonArray list = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (str(m, "mobile").equals(mobile)) {
                    list.add(m.deepCopy());
                    m.addProperty("read", true);
                }
            }
            return s.ok(obj("list", list));
        });
    }
}
