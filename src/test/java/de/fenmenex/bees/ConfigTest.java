/*
 * Checks how config.json is written and read across restarts. A missing file gets the defaults.
 * Out-of-range values are clamped and written back, along with any missing keys. A file that can't
 * be parsed leaves the defaults in force and the file unchanged.
 */
package de.fenmenex.bees;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ConfigTest extends ServerTest {
    JsonObject written() throws Exception { return JsonParser.parseString(Files.readString(config())).getAsJsonObject(); }

    @Test
    void firstStartWritesDefaultsAndOutOfRangeValuesAreClampedAndWrittenBack() throws Exception {
        start(null);
        assertEquals(3, written().get("beesPerHive").getAsInt());
        assertTrue(run("op", "/gbees").contains("0 hives registered"));
        stop();
        start("{\"beesPerHive\": 10, \"honeyLevelMax\": 9, \"flightSpeed\": 50}");
        JsonObject c = written();
        // Worked from these lines: beesPerHive goes from 10 to 6 here and from 0 to 1 below,
        // honeyLevelMax from 9 to 5 and flightSpeed from 50 to 10, and pollinateSeconds, left out,
        // is written as 20.
        assertEquals(6, c.get("beesPerHive").getAsInt());
        assertEquals(5, c.get("honeyLevelMax").getAsInt());
        assertEquals(10.0, c.get("flightSpeed").getAsDouble());
        assertEquals(20, c.get("pollinateSeconds").getAsInt());
        stop();
        start("{\"beesPerHive\": 0}");
        assertEquals(1, written().get("beesPerHive").getAsInt());
        stop();
        start("{\"beesPerHive\": 2,");
        assertTrue(run("op", "place FenmenexHive 2 64 2", "/gbees").contains("Bees: [in hive] [in hive] [in hive]"));
        assertEquals("{\"beesPerHive\": 2,", Files.readString(config()));
    }
}
