/*
 * Checks the honey block's effects on the player. Standing on it sends slowed movement settings
 * just once. Leaving it, or shutting the server down, sends the normal settings again. Falls onto
 * it are cushioned.
 */
package de.fenmenex.bees;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HoneyTest extends ServerTest {
    /**
     * Base speed is halved from 5.50 to 2.75, and jump force falls to 0.6 of 11.80, which is 7.08.
     */
    static final String SLOWED = "[client] MovementSettings mass=1.00 baseSpeed=2.75 jumpForce=7.08";
    static final String NORMAL = "[client] MovementSettings mass=1.00 baseSpeed=5.50 jumpForce=11.80";

    long count(String line) { return out.stream().filter(line::equals).count(); }

    @Test
    void honeySlowsThePlayerOnceAndSteppingOffOrShutdownRestores() throws Exception {
        start(null);
        run("place FenmenexHoneyBlock 0 62 0");
        await(SLOWED);
        Thread.sleep(600);
        assertEquals(1, count(SLOWED));
        run("goto 10 64 10");
        await(NORMAL);
        run("goto 0.5 64 0.5");
        await(SLOWED);
        out.clear();
        stop();
        assertEquals(1, count(NORMAL), String.join("\n", out));
    }

    @Test
    void fallsOnHoneyAreCushioned() throws Exception {
        start(null);
        run("place FenmenexHoneyBlock 0 63 0");
        // On honey a fall of 10 costs 2.0, a fifth of it. The 88.0 further down shows health
        // carries over from 98.0.
        assertTrue(run("fall 10").contains("[damage] took 2.0 FALL damage, health 98.0"));
        assertTrue(run("fall 2").contains("[damage] no FALL damage taken"));
        assertTrue(run("goto 10 64 10", "fall 10").contains("[damage] took 10.0 FALL damage, health 88.0"));
    }
}
