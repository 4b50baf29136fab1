// Stub server: ranking - roll (RankRepository, http): BoolApiResult<List<RankItemData>> by group
// (game, soft) and period (month, all), ordered by the data's rank numbers plus the downloads made while running.
package stubserver;

import com.google.gson.JsonObject;

import java.util.List;

final class RankRoutes {
    static final int PAGE_SIZE = 10;

    static void register(StubServer s) {
        s.get("api.example", "/installer/roll", r -> {
            List<JsonObject> page = Paging.page(Games.ranked(r.param("group", "game"), r.param("period", "month")),
                    r.intParam("page", 1), PAGE_SIZE);
            return Reply.boolOk(Paging.msg(page), Games.map(page, Games::toRankItem));
        });
    }
}
