/*
 * Plays matches against the computer through key presses and touches on the canvas, then reads the
 * results from the static fields of GameState and GameEngine. Each test opens a new match with a
 * level and a match length. It then sets the board, dice or side to move before pressing keys. The
 * gameStatus values it expects trace the flow: 1 waits for the opening roll, 2 is side 1 moving, 3
 * is the computer's turn, 4 follows the hand back, 15 ends a round and 22 ends the match. Steps
 * that finish later, such as flights and the computer's play, are awaited through conditions.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * A match against the computer, through the canvas's keys and touches.
 */
public class MatchTest {
    private final MainCanvas canvas = Phone.start();
    /**
     * The key code for the RIGHT game action, pressed first in each move to put the cursor on a
     * checker.
     */
    private final int right = Phone.action(Canvas.RIGHT);

    /**
     * Pip count of a side on the live board. The tests compare it with 167, the count of the
     * opening position.
     */
    private static int pips(int side) {
        return GameState.pips(GameState.points, side);
    }

    @Test
    public void startSetsUpTheBoardAndTheOpeningRoll() {
        GameEngine game = Phone.newMatch(false, 2, 1);
        assertFalse(game.isMenuVisible());
        assertEquals(1, game.gameStatus);
        assertEquals(0, GameEngine.rollState);
        assertEquals(1, game.cubeValue);
        assertEquals(-1, GameEngine.cubeOwner);
        assertEquals(0, GameEngine.bottomMatchScore + GameEngine.topMatchScore);
        // Side 1 stands as positive counts on 0, 11, 16 and 18. Side 2 stands as negative counts
        // on the mirrored points, 23 minus each: 23, 12, 7 and 5.
        assertEquals("2 5 3 5 -2 -5 -3 -5", GameState.points[0] + " " + GameState.points[11] + " " + GameState.points[16] + " "
                + GameState.points[18] + " " + GameState.points[23] + " " + GameState.points[12] + " " + GameState.points[7] + " "
                + GameState.points[5]);
        // Side 1 needs 24 - p pips from each point p: 2*24 + 5*13 + 3*8 + 5*6 = 167. Side 2's
        // mirror gives the same.
        assertEquals(167, pips(1));
        assertEquals(167, pips(2));
    }

    @Test
    public void theOpeningRollGivesTheHigherDieItsTurn() {
        GameEngine game = Phone.newMatch(false, 1, 1);
        // A touch while waiting makes the opening roll. The two dice always differ, and the higher
        // first die gives side 1 the move.
        Phone.touch(30, 390);
        assertTrue(GameState.diceValues[0] != GameState.diceValues[1]);
        assertEquals(GameState.diceValues[0] > GameState.diceValues[1] ? 1 : 2, GameState.turn);
        assertEquals(GameState.turn + 1, game.gameStatus);
        // Input is blocked only when side 2, the computer, has the turn.
        assertEquals(GameState.turn == 2, GameEngine.inputBlocked);
    }

    @Test
    public void thePlayerPicksACheckerAndMovesItWithTheDie() {
        GameEngine game = Phone.newMatch(false, 1, 1);
        // Side 1 to move with double 3, so four moves of 3 are owed.
        Phone.dice(game, 1, 3, 3);
        Phone.key(right);
        assertEquals(0, GameEngine.cursorPoint);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(0, GameEngine.moveFrom);
        // Right put the cursor on point 0. The left soft key picked the checker there and moved
        // the cursor to its target, 0 + 3 = 3.
        assertEquals(3, GameEngine.cursorPoint);
        // The touch places the checker: point 0 keeps one of its two, point 3 gets one, and the
        // pips drop by 3 to 164. Status stays 2 because three moves of the double remain.
        Phone.touch(10, 390);
        assertEquals(1, GameState.points[3]);
        assertEquals(1, GameState.points[0]);
        assertEquals(164, pips(1));
        assertEquals(2, game.gameStatus);
        // Waits for the selection to clear before the test ends.
        Phone.await("the flight to land", new Phone.Condition() {
            public boolean holds() {
                return !GameEngine.selecting;
            }
        });
    }

    @Test
    public void anEntryFromTheBarFliesToItsPointAndLandsWithAnimateOn() {
        GameEngine game = Phone.newMatch(false, 1, 1);
        // Two side-1 checkers wait on the bar at 24. A checker entering with die d lands on d - 1,
        // so the 3 enters on point 2.
        Phone.board(24, 2, 10, 13, 23, -15);
        Phone.dice(game, 1, 3, 5);
        // animate is static, so the finally block switches it off again for the tests that follow.
        GameEngine.animate = true;
        try {
            Phone.keys(right, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
            // The bar already shows one fewer checker while the flight is under way. Point 2 is
            // filled only when the checker lands.
            assertEquals(1, GameState.points[24]);
            assertTrue(GameEngine.moving);
            Phone.await("the checker to land", new Phone.Condition() {
                public boolean holds() {
                    return !GameEngine.selecting;
                }
            });
            assertEquals(1, GameState.points[2]);
        } finally {
            GameEngine.animate = false;
        }
    }

    @Test
    public void theComputerRollsAndPlaysItsTurnThenHandsBack() {
        final GameEngine game = Phone.newMatch(false, 3, 1);
        Phone.dice(game, 1, 1, 2);
        GameEngine.cubeOwner = 1;
        // Two rounds of right, pick and place play both dice, with a frame between them.
        for (int i = 0; i < 2; i++) {
            Phone.keys(right, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
            Phone.frame();
        }
        // Side 1's last move passes the turn. Status 3 with input blocked marks the computer's
        // play.
        Phone.await("the computer's turn", new Phone.Condition() {
            public boolean holds() {
                return game.gameStatus == 3 && GameEngine.inputBlocked;
            }
        });
        Phone.await("the computer to hand back", new Phone.Condition() {
            public boolean holds() {
                return game.gameStatus == 4;
            }
        });
        assertFalse(GameEngine.inputBlocked);
        // The computer must play its whole roll, and a double counts four times: 4-4 moves 16
        // pips, 5-2 moves 7.
        int played = GameState.diceValues[0] == GameState.diceValues[1] ? 4 * GameState.diceValues[0] : GameState.diceValues[0] + GameState.diceValues[1];
        assertEquals(167 - played, pips(2));
    }

    @Test
    public void noLegalMoveShowsTheDialogAndAPressGoesOn() {
        final GameEngine game = Phone.newMatch(false, 1, 1);
        // Side 1 has one checker on the bar while side 2 holds points 0 to 5, every entry point.
        // No roll can be played.
        Phone.board(24, 1, 10, 14, 0, -2, 1, -2, 2, -2, 3, -2, 4, -2, 5, -2, 20, -3);
        GameEngine.cubeOwner = 1;
        Phone.turn(game, 1);
        // Rolling with nothing to play shows the no-move dialog as status 16.
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(16, game.gameStatus);
        Phone.frame();
        // The next press closes the dialog into status 5, and the press after it starts the
        // computer's turn. Input stays blocked until the hand back to status 4.
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(5, game.gameStatus);
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(GameEngine.inputBlocked);
        Phone.await("the computer's turn to end", new Phone.Condition() {
            public boolean holds() {
                return game.gameStatus == 4;
            }
        });
    }

    @Test
    public void theComputerWithoutAMoveShowsItsDialog() {
        final GameEngine game = Phone.newMatch(false, 1, 1);
        // Side 2 is on its bar at 25 and enters on 24 - d, points 18 to 23. Side 1 holds all six,
        // so the computer cannot move.
        Phone.board(25, 1, 5, -14, 18, 2, 19, 2, 20, 2, 21, 2, 22, 2, 23, 2, 10, 3);
        Phone.turn(game, 2);
        Phone.key(Phone.LEFT_SOFT);
        // Status 17 is the computer's no-move dialog. Input stays open so the player's key can
        // close it, and that key hands the turn to side 1 with status 4.
        assertEquals(17, game.gameStatus);
        assertFalse(GameEngine.inputBlocked);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(4, game.gameStatus);
        assertEquals(1, GameState.turn);
    }

    @Test
    public void bearingOffTheLastCheckerEndsTheRoundWithAGammon() {
        GameEngine game = Phone.newMatch(false, 1, 3);
        // Side 1 has one checker left on 23 and 14 borne off at 27. Side 2 has none off, so
        // bearing off the last checker wins a gammon.
        Phone.board(23, 1, 27, 14, 10, -15);
        Phone.dice(game, 1, 2, 1);
        Phone.keys(right, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        // Status 15 ends the round. The winner shows as Noname, and the gammon times cube 1 gives
        // 2 points to the bottom score.
        assertEquals(15, game.gameStatus);
        assertEquals("Noname", game.resignedBy);
        assertEquals(2, game.resignPoints);
        assertEquals(2, GameEngine.bottomMatchScore);
        Phone.frame();
        Phone.key(Phone.LEFT_SOFT);
        // Confirming starts the next round at status 1, with point 27 emptied for the new setup.
        assertEquals(1, game.gameStatus);
        assertEquals(0, GameState.points[27]);
    }

    @Test
    public void theMatchEndsOnceASideHasMatchPointsAndCounts() {
        GameEngine game = Phone.newMatch(false, 2, 1);
        // A statistics counter that this win raises by one.
        int wins = GameEngine.statsRow2Page1;
        // Side 2 already has 3 checkers off at 26, so the win is single and worth 1 point, which
        // ends the one-point match.
        Phone.board(22, 1, 27, 14, 26, 3, 3, -12);
        Phone.dice(game, 1, 2, 1);
        Phone.keys(right, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        assertEquals(15, game.gameStatus);
        assertEquals(1, game.resignPoints);
        Phone.key(Phone.LEFT_SOFT);
        // Confirming the round shows status 22, the end of the match, and counts the win.
        assertEquals(22, game.gameStatus);
        assertEquals(wins + 1, GameEngine.statsRow2Page1);
        Phone.frame();
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(game.isMenuVisible());
        assertTrue(canvas.introPending);
    }

    @Test
    public void keyOneShowsTheHintOnceAfterTheRoll() {
        GameEngine game = Phone.newMatch(false, 3, 1);
        Phone.dice(game, 1, 6, 5);
        // Key 1 uses up the pending hint to show one through the message timer. The next move
        // clears it.
        GameEngine.hintPending = true;
        Phone.key(Canvas.KEY_NUM1);
        assertNotNull(game.messageTimer.hint);
        assertFalse(GameEngine.hintPending);
        Phone.keys(right, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        assertNull(game.messageTimer.hint);
    }
}
