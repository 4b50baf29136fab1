// Stub server: an emulator game's detail (EmulatorDetailPageActivity: ApiService.fetchEmulatorDetail
// GET https://api3.example/installer/emudetail?id= -> {"status":true,"msg","data": GameDetailData}) from games.json.
package stubserver;

import com.google.gson.JsonObject;

final class EmuRoutes {
    static void register(StubServer s) {
        s.get("api3.example", "/installer/emudetail", r -> {
            JsonObject g = Games.byId(r.param("id", ""));
            return g == null ? Reply.boolFail("游戏不存在") : Reply.boolOk(Games.toDetail(g));
        });
    }
}
