// Stub-server routes for the install area: the files of data/files/ at /slow/files/... answered like /files/... but
// each Range request waits SEGMENT_DELAY_MS first, as over a slow line, so a download started from the downloads
// screen (DownloadTasksActivity) is still running when it is paused and resumed.
package stubserver;

import java.nio.file.Files;
import java.nio.file.Path;

final class InstallRoutes {
    static final long SEGMENT_DELAY_MS = 1500;

    static void register(StubServer s) {
        s.get("*", "/slow/files/*", r -> {
            Path root = Data.file("files");
            Path p = Data.file(r.path.substring("/slow/".length()));
            if (!p.startsWith(root) || !Files.isRegularFile(p)) return Reply.status(404, "not found");
            if (r.header("range") != null) Thread.sleep(SEGMENT_DELAY_MS);
            return Reply.file(p);
        });
    }
}
