// Stub server: game detail - gamedetail?id= (InstallerApi.getGameDetail): BoolApiResult<GameDetailData>.
package stubserver;

import com.google.gson.JsonObject;

final class DetailRoutes {
    static void register(StubServer s) {
        s.get("api3.gamehub.example", "/installer/gamedetail", r -> {
            JsonObject g = Games.byId(r.param("id"));
            return g == null ? Reply.boolFail("游戏不存在") : Reply.boolOk(Games.toDetail(g));
        });
    }
}
