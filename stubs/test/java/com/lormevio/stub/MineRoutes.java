// Backend stand-in (test scope): the MineRoutes endpoints of the backend stand-in BackendStub.
package com.lormevio.stub;

import com.google.gson.JsonObject;

/** Backend stand-in: the mine-tab calls made by URL (the nickname change). */
final class MineRoutes {
    private MineRoutes() {
    }

    static void register(BackendStub s) {
        // 1-16 characters, saved on the calling user.
        s.route("/user/modifyNickName.go", r -> {
            JsonObject user = r.user();
            String nickname = r.param("nickName", "").trim();
            if (nickname.isEmpty() || nickname.length() > 16) {
                return s.fail(-1, "昵称须为1-16个字符");
            }
            user.addProperty("nickname", nickname);
            return s.ok();
        });
    }
}
