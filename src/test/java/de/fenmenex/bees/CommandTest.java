/*
 * Drives the /gbees subcommands as an op and as a plain player, and checks their answers. Info
 * finds the nearest hive within 16 blocks. Fill and empty set its honey and block state. Reload
 * takes a changed config but keeps the old one when the file can't be parsed. Without op every
 * subcommand is refused and changes nothing.
 */
package de.fenmenex.bees;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {
    @Test
    void infoShowsTheNearestHiveWithinSixteenBlocks() throws Exception {
        start(null);
        // From the player's spot at 0.5,64,0.5, the hive at 30,64,30 is about 41.7 blocks away, so
        // it counts as registered but not as near.
        String none = run("op", "place FenmenexHive 30 64 30", "/gbees info");
        assertTrue(none.contains("1 hives registered. None within 16 blocks"), none);
        String info = run("place FenmenexHive 2 64 2", "/gbees info");
        assertTrue(info.contains("Hive 2,64,2 honey 0/5, flowers cached: -1. Bees: [in hive] [in hive] [in hive]"), info);
    }

    @Test
    void fillAndEmptySetTheNearestHiveAndItsState() throws Exception {
        start(null);
        run("op", "place FenmenexHive 2 64 2");
        String fill = run("/gbees fill");
        assertTrue(fill.contains("FenmenexHive at 2,64,2 state Level5") && fill.contains("Hive honey level set to 5."), fill);
        String empty = run("/gbees empty");
        assertTrue(empty.contains("FenmenexHive at 2,64,2 state default") && empty.contains("Hive honey level set to 0."), empty);
        // At 40,64,40 the hive at 2,64,2 lies about 53.7 blocks off, beyond the 16-block reach.
        assertTrue(run("goto 40 64 40", "/gbees fill").contains("No hive within 16 blocks."));
    }

    @Test
    void reloadReadsTheChangedConfig() throws Exception {
        start(null);
        Files.writeString(config(), "{\"honeyLevelMax\": 3}");
        assertTrue(run("op", "/gbees reload").contains("FenmenexBees config reloaded."));
        assertTrue(run("place FenmenexHive 2 64 2", "/gbees fill").contains("Hive honey level set to 3."));
        Files.writeString(config(), "{\"honeyLevelMax\": 4,");
        assertTrue(run("/gbees reload").contains("config.json could not be parsed; the current config stays."));
        // Still 3 after the failed reload, so the earlier config stayed in force.
        assertTrue(run("/gbees fill").contains("Hive honey level set to 3."));
    }

    @Test
    void aPlayerWithoutOpIsRefusedAndNothingChanges() throws Exception {
        start(null);
        run("place FenmenexHive 2 64 2");
        for (String command : new String[]{"/gbees", "/gbees info", "/gbees fill", "/gbees empty", "/gbees reload"}) {
            String answer = run(command);
            assertTrue(answer.contains("This command is admin-only (OP).") && !answer.contains("state"), answer);
        }
        assertTrue(run("op", "/gbees").contains("honey 0/5"));
    }
}
