package com.zallania.mobile.games.rotosphere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import com.zallania.mobile.games.common.GameController;

/** The rules of the maze and the ball, on small maps (rows from the file's top-left corner). */
public class LevelBallTest {
    Level level;
    Ball ball;

    /** ' ' empty, # wall, A arrow, E exit, X spikes, M magic, C curse, L extra life, P points, o start. */
    void map(String... rows) {
        byte[] data = new byte[6724];
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length(); c++) {
                data[r * 80 + c] = (byte) " #AEXMCLPo".indexOf(rows[r].charAt(c));
            }
        }
        level = new Level((byte) 56, data, new Vector(), null, false);
        ball = new Ball(level, null, null, false, false);
        level.reset(0, 0);
        level.start();
    }

    /** Game ticks as RotoSphereGame runs them: ten steps, then the update. */
    void tick(int ticks) {
        for (int t = 0; t < ticks; t++) {
            for (int i = 0; i < 10; i++) {
                ball.step();
            }
            ball.update();
        }
    }

    int fall(int ticks) {
        int y = ball.getPixelY();
        tick(ticks);
        return ball.getPixelY() - y;
    }

    @Test
    public void eachCellRaisesItsEventAndItemsAreTakenAway() {
        String cells = "EXMCLP#A";
        int[] events = {1, 2, 3, 4, 5, 6, 0, 0};
        for (int i = 0; i < cells.length(); i++) {
            map("o", " ", cells.substring(i, i + 1), "#");
            tick(60);
            assertEquals("cell " + cells.charAt(i), events[i], level.getEvent());
            // the ball stays above the solid cells and passes through the taken items
            assertEquals("cell " + cells.charAt(i), i < 2 || i > 5 ? 2 : 3, ball.getPixelY() / 16);
            assertEquals(i < 2 || i > 5 ? cells.charAt(i) : ' ', " #AEXMCLPo".charAt(level.map[3 * 82 + 1]));
        }
    }

    @Test
    public void anEventIsHeldUntilAcknowledgedAndTheMapIsWalledRound() {
        map("o", "P", "C", "L");
        tick(500);
        // the points stay pending, so the ball falls past the rest to the bottom wall
        assertEquals(6, level.getEvent());
        assertEquals(24, ball.getPixelX());
        assertEquals(81 * 16 - 6, ball.getPixelY());
        assertEquals(6, level.map[3 * 82 + 1]);
        level.setState((byte) 0);
        tick(10);
        assertEquals(0, level.getEvent());
    }

    @Test
    public void leftAndRightTurnTheMazeRoundItsFiftySixSteps() {
        map("o");
        level.handleKey(GameController.KEY_LEFT);
        assertEquals(55, level.getAngle());
        level.handleKey(GameController.KEY_RIGHT);
        level.handleKey(GameController.KEY_RIGHT);
        assertEquals(1, level.getAngle());
        level.handleKey(GameController.KEY_UP);
        level.handleKey(GameController.KEY_DOWN);
        assertEquals(1, level.getAngle());
        // a quarter turn right makes the ball fall to the map's right
        level.reset(14, 0);
        int x = ball.getPixelX();
        tick(20);
        assertTrue(ball.getPixelX() > x + 20);
        assertEquals(24, ball.getPixelY());
    }

    @Test
    public void magicSpeedsTheBallUpAndTheCurseSlowsItDown() {
        map("o");
        int normal = fall(40);
        map("o");
        ball.setMode(2, true);
        int magic = fall(40);
        map("o");
        ball.setMode(1, true);
        int cursed = fall(40);
        assertTrue(normal + " " + magic + " " + cursed, cursed < normal && normal < magic);
        // a timed mode wears off: after it the ball rolls as fast as an unspelled one
        map("o", "#");
        tick(300);
        level.reset(14, 0);
        int x = ball.getPixelX();
        tick(40);
        int before = ball.getPixelX() - x;
        map("o", "#");
        ball.setMode(2, true);
        tick(300);
        level.reset(14, 0);
        tick(40);
        assertEquals(before, ball.getPixelX() - 24);
    }

    @Test
    public void theBallJumpsOnlyFromTheGround() {
        map("o", " ", " ", "#");
        tick(1);
        int y = ball.getPixelY();
        ball.handleKey(GameController.KEY_FIRE);
        tick(3);
        assertTrue(ball.getPixelY() > y);
        tick(60);
        y = ball.getPixelY();
        ball.handleKey(GameController.KEY_FIRE);
        tick(6);
        assertTrue(ball.getPixelY() < y - 8);
        tick(60);
        assertEquals(y, ball.getPixelY());
    }

    @Test
    public void ghostsComeWhenTimeRunsLowAndCatchAnUnprotectedBall() {
        map("o", "#");
        ball.setTimeLeft(19);
        tick(300);
        assertEquals(0, level.getEvent());
        ball.setTimeLeft(18);
        tick(200);
        assertEquals(2, level.getEvent());

        map("o", "#");
        ball.setMode(2, true);
        ball.setTimeLeft(18);
        tick(290);
        assertEquals(0, level.getEvent());
        tick(20);
        assertEquals(2, level.getEvent());

        map("o", "#");
        ball.makeSafe();
        ball.setTimeLeft(0);
        tick(400);
        assertEquals(0, level.getEvent());
    }
}
