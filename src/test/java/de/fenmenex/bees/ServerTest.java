package de.fenmenex.bees;

import static org.junit.jupiter.api.Assertions.fail;

import com.hypixel.hytale.server.core.HytaleServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server, which loads the plugin from the build's classes folder as its start loads the jar. */
abstract class ServerTest {
    @TempDir Path dir;
    /**
     * Lines are added on server threads while the test reads them.
     */
    final List<String> out = new CopyOnWriteArrayList<>();
    HytaleServer server;

    Path config() { return dir.resolve("mods/Fenmenex_FenmenexBees/config.json"); }

    void start(String configJson) throws Exception {
        // With null, whatever config the folder holds stays, so a restart reads the earlier one or
        // writes the defaults.
        if (configJson != null) {
            Files.createDirectories(config().getParent());
            Files.writeString(config(), configJson);
        }
        // The plugin is loaded from target/classes, so it must be compiled before the tests run.
        server = new HytaleServer(dir, Path.of("target/classes"), out::add);
    }

    /** Runs the player's lines and returns what was printed meanwhile. */
    String run(String... lines) {
        // Clearing first drops all earlier lines, so an await without lines sees only what came
        // after the last clear.
        out.clear();
        for (String line : lines) server.handle(line);
        return String.join("\n", out);
    }

    /** Waits, a minute at most, for a printed line that contains the text; given lines are run again meanwhile. */
    void await(String text, String... lines) throws InterruptedException {
        // Polls every 100 ms.
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; Thread.sleep(100))
            if ((lines.length > 0 ? run(lines) : String.join("\n", out)).contains(text)) return;
        fail("no line with '" + text + "' in:\n" + String.join("\n", out));
    }

    @AfterEach
    void stop() {
        if (server != null) server.stop();
        // Nulling the field makes a second stop, from @AfterEach after a test's own stop, do
        // nothing.
        server = null;
    }
}
