// Stub server: static files of data/files/ (icons, banners, screenshots, download files) at /files/... on
// every app host; Range -> 206. A whole-file GET of a game's download counts as one download (ranking).
package stubserver;

import java.nio.file.Files;
import java.nio.file.Path;

final class FileRoutes {
    static void register(StubServer s) {
        s.get("*", "/files/*", r -> {
            Path root = Data.file("files");
            Path p = Data.file(r.path.substring(1));
            if (!p.startsWith(root) || !Files.isRegularFile(p)) return Reply.status(404, "not found");
            Reply reply = Reply.file(p);
            String rel = r.path.substring(1);
            reply.onFullDownload = () -> Games.countDownload(rel);
            return reply;
        });
    }
}
