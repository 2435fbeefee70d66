/*
 * These JUnit tests drive the game through the Phone helper: each one starts a match with
 * Phone.newMatch, arranges the board, dice or turn, presses soft and direction keys, and then
 * reads the engine's fields. Some of those fields are static (cubeOwner, the two match scores,
 * secondPlayerHuman, inputBlocked), so each test starts a fresh match before it asserts on them.
 * Games are answered through the game menu, the double dialogs and the resign rows. The tests
 * check which side owns the cube and who resigned, with how many points.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The doubling cube, resigning and two-player games, through the game menu and the dialogs.
 */
public class CubeTest {
    private final MainCanvas canvas = Phone.start();
    private final int right = Phone.action(Canvas.RIGHT);
    private final int down = Phone.action(Canvas.DOWN);

    // opens the game menu and chooses its row
    private void gameMenu(String row) {
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(canvas.game.isMenuVisible());
        // Rows are compared by reference, so row must be the same literal the menu holds; if no
        // row matches, the loop keeps pressing down and never ends.
        while (canvas.currentMenu[canvas.menuIndex] != row) {
            Phone.key(down);
        }
        Phone.key(Phone.LEFT_SOFT);
    }

    @Test
    public void twoPlayersRollTheOpeningWithABoardPressAndBothMoveByKeys() {
        final GameEngine game = Phone.newMatch(true, 1, 3);
        assertTrue(GameEngine.secondPlayerHuman);
        Phone.key(right);
        assertTrue(game.gameStatus == 2 || game.gameStatus == 3);
        Phone.dice(game, 2, 6, 5);
        // The right key, then two left soft presses, plays one die; the frame between the two
        // groups lets the board take the first move before the second.
        Phone.keys(right, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        Phone.frame();
        Phone.keys(right, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        // The count shows that both dice of the 6 and 5 roll were played for side 2, which takes
        // the game to status 4 with input open again.
        assertEquals(156, GameState.pips(GameState.points, 2));
        assertEquals(4, game.gameStatus);
        assertFalse(GameEngine.inputBlocked);
        Phone.frame();
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(2, game.gameStatus);
    }

    @Test
    public void twoPlayersAcceptOneDoubleAndDeclineTheNext() {
        GameEngine game = Phone.newMatch(true, 1, 5);
        Phone.turn(game, 1);
        gameMenu("Double");
        assertEquals(20, game.gameStatus);
        assertFalse(game.isMenuVisible());
        Phone.key(Phone.LEFT_SOFT);
        // After the first player's double is accepted, the cube holds 2 and belongs to the side
        // that accepted, 2.
        assertEquals(2, game.cubeValue);
        assertEquals(2, GameEngine.cubeOwner);
        assertEquals(4, game.gameStatus);

        Phone.turn(game, 2);
        gameMenu("Double");
        assertEquals(21, game.gameStatus);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(15, game.gameStatus);
        assertEquals("Player", game.resignedBy);
        // The second player's redouble is declined, so the declining side gives up the current
        // cube value of 2.
        assertEquals(2, game.resignPoints);
        assertEquals(2, GameEngine.topMatchScore);
    }

    @Test
    public void theComputerAcceptsAndOwnsTheCubeUnlessItIsLosing() {
        GameEngine game = Phone.newMatch(false, 2, 5);
        Phone.turn(game, 1);
        gameMenu("Double");
        assertEquals(2, game.cubeValue);
        assertEquals(2, GameEngine.cubeOwner);
        assertFalse(game.isMenuVisible());
        // with the cube on the computer's side the Double row is skipped
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(1, canvas.menuIndex);
        Phone.key(Phone.RIGHT_SOFT);

        game = Phone.newMatch(false, 2, 5);
        Phone.board(26, 2, 25, 1, 5, -12, 10, 15);
        Phone.turn(game, 1);
        gameMenu("Double");
        // On this board the computer declines the double and gives up one point, the cube's value
        // before doubling.
        assertEquals(15, game.gameStatus);
        assertEquals("Noname", game.resignedBy);
        assertEquals(1, game.resignPoints);
        assertEquals(1, GameEngine.bottomMatchScore);
    }

    @Test
    public void theComputerDoublesWhenFarAheadAndThePlayerAnswers() {
        final GameEngine game = Phone.newMatch(false, 1, 5);
        Phone.board(0, 15, 1, -15);
        Phone.dice(game, 1, 1, 2);
        Phone.keys(right, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        Phone.frame();
        Phone.keys(right, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        assertEquals(21, game.gameStatus);
        Phone.frame();
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(2, game.cubeValue);
        assertEquals(1, GameEngine.cubeOwner);
        // Input stays blocked while the computer plays out its turn, so the test polls until
        // status 4 returns.
        assertTrue(GameEngine.inputBlocked);
        Phone.await("the computer's turn to end", new Phone.Condition() {
            public boolean holds() {
                return game.gameStatus == 4;
            }
        });
        // Now that the player owns the cube, the computer does not ask to double.
        assertFalse(game.aiWantsDouble());

        final GameEngine next = Phone.newMatch(false, 1, 5);
        Phone.board(0, 15, 1, -15);
        Phone.turn(next, 2);
        assertTrue(next.aiWantsDouble());
        // Setting status 21 through Phone.run puts up the same dialog the player answered above,
        // without waiting for the computer to offer.
        Phone.run(new Runnable() {
            public void run() {
                next.gameStatus = 21;
            }
        });
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(15, next.gameStatus);
        assertEquals("AI", next.resignedBy);
        assertEquals(1, GameEngine.topMatchScore);
    }

    @Test
    public void eachResignRowGivesTheOtherSideItsPoints() {
        // With the cube at 2, the rows give 2, 4 and 6 points; the last row gives 7, the third
        // newMatch argument.
        int[] expected = {2, 4, 6, 7};
        for (int row = 0; row < 4; row++) {
            GameEngine game = Phone.newMatch(false, 1, 7);
            game.cubeValue = 2;
            Phone.turn(game, 1);
            gameMenu("Resign");
            for (int i = 0; i < row; i++) {
                Phone.key(down);
            }
            Phone.key(Phone.LEFT_SOFT);
            assertFalse(game.isMenuVisible());
            assertEquals(15, game.gameStatus);
            assertEquals("AI", game.resignedBy);
            assertEquals(expected[row], game.resignPoints);
            assertEquals(expected[row], GameEngine.topMatchScore);
            Phone.frame();
            Phone.key(Phone.LEFT_SOFT);
            // Only the last resign row leads to status 22 after the next left soft press.
            assertEquals(row == 3 ? 22 : 1, game.gameStatus);
        }
    }
}
