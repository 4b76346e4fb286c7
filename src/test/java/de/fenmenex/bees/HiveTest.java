/*
 * Checks a hive's life as a block. Placing one registers it with its bees, while other blocks
 * register nothing. Shears harvest only once the honey has moved into the block's item container.
 * A container with no room leaves the honey in the hive. Breaking the block, or losing it without
 * a break, drops the hive and despawns its bees.
 */
package de.fenmenex.bees;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.modules.block.components.ItemContainerBlock;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;

import org.junit.jupiter.api.Test;

class HiveTest extends ServerTest {
    @Test
    void placingAHiveRegistersItWithItsBeesAndOtherItemsRegisterNothing() throws Exception {
        start("{\"beesPerHive\": 2}");
        assertTrue(run("op", "place Plant_Flower_Common_Red 9 64 9", "/gbees").contains("0 hives registered"));
        String info = run("place FenmenexHive 2 64 2", "/gbees");
        assertTrue(info.contains("Hive 2,64,2 honey 0/5, flowers cached: -1. Bees: [in hive] [in hive]"), info);
    }

    @Test
    void aFullHiveFillsItsContainerThatShearsHarvest() throws Exception {
        start(null);
        run("op", "place FenmenexHive 2 64 2");
        // This shears break is cancelled while the buffer is empty, so the hive block is still
        // there for the harvest further down.
        assertTrue(run("break 2 64 2 Tool_Shears_Basic").contains("Hive buffer is empty (honey 0/5)."));
        run("/gbees fill");
        // The state goes back to default once the full hive's honey has gone to its container; the
        // /gbees below then reads 0/5.
        await("FenmenexHive at 2,64,2 state default");
        String harvest = run("/gbees", "break 2 64 2 Tool_Shears_Basic", "show", "/gbees");
        assertTrue(harvest.contains("honey 0/5") && harvest.contains("Harvested 3 from the hive.")
                && harvest.contains("[inventory] 3 FenmenexHoneycomb") && harvest.contains("Hive 2,64,2"), harvest);
    }

    @Test
    void aFullHiveWhoseContainerHasNoRoomKeepsItsHoney() throws Exception {
        start(null);
        run("op", "place FenmenexHive 2 64 2");
        World world = Universe.get().getWorlds().get("default");
        // Nine shears go straight into the block's container from the test thread, so the full
        // hive's honey has nowhere to move.
        BlockModule.getComponent(ItemContainerBlock.getComponentType(), world, 2, 64, 2).getItemContainer()
                .addItemStack(new ItemStack("Tool_Shears_Basic", 9));
        run("/gbees fill", "wait 4");
        assertTrue(run("/gbees").contains("honey 5/5"));
    }

    @Test
    void breakingAHiveForgetsItAndDespawnsItsBees() throws Exception {
        // A 60-second pollination keeps the bee out when the hive is broken.
        start("{\"beesPerHive\": 1, \"pollinateSeconds\": 60}");
        run("op", "place Plant_Flower_Common_Red 5 64 3", "place FenmenexHive 2 64 2");
        await("[npc] spawned");
        String broken = run("break 2 64 2", "/gbees");
        assertTrue(broken.contains("[npc] removed FenmenexBee") && broken.contains("0 hives registered"), broken);
    }

    @Test
    void aHiveBlockGoneWithoutABreakIsDroppedAtTheNextBlockCheck() throws Exception {
        start(null);
        run("op", "place FenmenexHive 2 64 2", "place Empty 2 64 2");
        assertTrue(run("/gbees").contains("Hive 2,64,2"));
        // Replacing the block sends no break event, so /gbees is run again every 100 ms until a
        // later block check drops the hive.
        await("0 hives registered", "/gbees");
    }
}
