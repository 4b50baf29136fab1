// Stub server: tools - api.apphost.example/feedearn/getad?id= (ToolActivity: a bare JSON array of ToolData,
// data/tools.json), and the web pages the tools, the game pages (ApiUrls.appPageUrl) and the feedback link open, on
// app.gameportal.example and 3g.gameportal.example.
package stubserver;

import com.google.gson.JsonObject;

final class ToolRoutes {
    static void register(StubServer s) {
        s.get("api.apphost.example", "/feedearn/getad", r -> Reply.json(Data.array(Data.list("tools.json", "tools"))));

        s.get("app.gameportal.example", "/tools/*", r -> {
            String page = r.path.substring("/tools/".length()).replace(".html", "");
            for (JsonObject t : Data.list("tools.json", "tools")) {
                for (String k : new String[]{"xwurl", "xwurl2", "xwurl3", "xwurl4"}) {
                    if (Games.s(t, k).endsWith("/tools/" + page + ".html")) {
                        String name = Games.s(t, k.equals("xwurl") ? "xwname1" : "xwname" + k.substring(5));
                        return Reply.html(page(name, "<p>" + Games.s(t, "name") + "：" + name + "</p>"));
                    }
                }
            }
            return Reply.status(404, "not found");
        });
        s.get("app.gameportal.example", "/android/*", r -> {
            JsonObject g = Games.byId(r.path.substring("/android/".length()).replace(".html", ""));
            if (g == null) return Reply.status(404, "not found");
            String dl = Games.downloadUrl(g);
            return Reply.html(page(Games.s(g, "title"), "<img src=\"" + Data.url(Games.s(g, "icon")) + "\">" + Games.s(g, "desc")
                    + (dl.isEmpty() ? "<p>即将上线</p>" : "<p><a id=\"download\" href=\"" + dl + "\">下载 " + Games.sizeText(g) + "</a></p>")));
        });
        s.get("3g.gameportal.example", "/feedback.html", r -> Reply.html(page("意见反馈",
                "<form method=\"post\" action=\"/feedback.html\"><textarea name=\"content\"></textarea>"
                        + "<input name=\"contact\"><button type=\"submit\">提交</button></form>")));
        s.post("3g.gameportal.example", "/feedback.html", r -> {
            Log.info("feedback: " + r.param("content", "") + " (" + r.param("contact", "") + ")");
            State.<Long, String>map("feedback").put(State.nextId(), r.param("content", ""));
            return Reply.html(page("意见反馈", "<p id=\"done\">感谢您的反馈！</p>"));
        });
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }
}
