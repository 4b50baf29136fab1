// Stub server (issue 4): ranking - roll (RankRepository, http): BoolApiResult<List<RankItemData>> by group
// (game, soft) and period (month, all), ordered by the data's rank numbers plus the downloads made while running.
package stubserver;

final class RankRoutes {
    static final int PAGE_SIZE = 10;

    static void register(StubServer s) {
        s.get("api.example", "/installer/roll", r -> Reply.boolOk(Games.map(
                Paging.page(Games.ranked(r.param("group", "game"), r.param("period", "month")), r.intParam("page", 1), PAGE_SIZE),
                Games::toRankItem)));
    }
}
