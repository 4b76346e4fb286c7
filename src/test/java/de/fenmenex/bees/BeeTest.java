/*
 * Runs bee trips on a started server and checks the printed lines. A bee flies from a hive to a
 * flower, comes back and raises the honey. No bee leaves under low sun or toward only a poisoned
 * flower. A hive keeps its honey, and a bee that is out ends its trip, across a restart. Each
 * await only looks for its line among those printed since the last run, so the order of the steps
 * is not checked.
 */
package de.fenmenex.bees;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BeeTest extends ServerTest {
    /**
     * One bee per hive, short pollination and nectar stays and fast flight, so a whole trip fits
     * inside await's one-minute limit.
     */
    static final String QUICK = "{\"beesPerHive\": 1, \"pollinateSeconds\": 3, \"stayNectarSeconds\": 1, \"flightSpeed\": 10}";

    @Test
    void aBeeFetchesPollenFromAFlowerAndMakesHoney() throws Exception {
        start(QUICK);
        run("op", "place Plant_Flower_Common_Red 5 64 3", "place FenmenexHive 2 64 2");
        await("[npc] spawned FenmenexBee#");
        await("[sound] FenmenexBees_Plop at 2.5,65.3,2.5");
        await("[sound] FenmenexBees_Buzz");
        await("looks like FenmenexBee_Pollen at 5.");
        await("[npc] removed FenmenexBee#");
        await("FenmenexHive at 2,64,2 state Level1");
        assertTrue(run("/gbees").contains("honey 1/5"));
    }

    @Test
    void beesStayInAtNightAndWhereOnlyAPoisonedFlowerGrows() throws Exception {
        start(QUICK);
        run("op", "sun 0.1", "place Plant_Flower_Common_Red 5 64 3", "place FenmenexHive 2 64 2",
                "place Plant_Flower_Poisoned 43 64 40", "place FenmenexHive 40 64 40", "wait 3");
        assertTrue(out.stream().noneMatch(l -> l.contains("[npc] spawned")), String.join("\n", out));
        run("sun 1");
        await("[npc] spawned");
        Thread.sleep(1500);
        // Counted from the sun 1 run, which cleared out: the one spawn is the single bee of the
        // red-flower hive, so the hive by the poisoned flower sent none.
        assertEquals(1, out.stream().filter(l -> l.contains("[npc] spawned")).count(), String.join("\n", out));
        assertTrue(run("/gbees").contains("Hive 2,64,2"));
    }

    @Test
    void aRestartKeepsTheHiveAndItsHoneyAndTheBeeOutsideFinishesItsTrip() throws Exception {
        start(QUICK);
        run("op", "place Plant_Flower_Common_Red 5 64 3", "place FenmenexHive 2 64 2");
        await("state Level1");
        out.clear();
        await("[npc] spawned");
        stop();
        // start(null) keeps the config file of the first start, so the quick settings still hold
        // after the restart.
        start(null);
        await("[npc] spawned");
        String info = run("op", "/gbees");
        assertTrue(info.contains("honey 1/5") && !info.contains("[in hive]"), info);
        await("FenmenexHive at 2,64,2 state Level2");
    }
}
