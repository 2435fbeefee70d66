/*
 * Checks what survives a restart of the canvas: a game saved the way Exit saves it, the options,
 * the player's name and the statistics. Each test changes state through keys or directly on static
 * fields and saves it. It then blanks the values in memory and restarts through Phone.restart, so
 * only what was stored can bring them back. A start offers to continue only when the saved game
 * was in progress. Yes restores board, dice, cube and score, and No goes to the main menu. The
 * name entered in a Form becomes the winner's name, and an empty name shows as Noname.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * Saving and continuing a game, the settings and the statistics across starts, and the name form.
 */
public class PersistenceTest {
    /**
     * Not final, because each restart replaces the canvas.
     */
    private MainCanvas canvas = Phone.start();
    private final int down = Phone.action(Canvas.DOWN);
    private final int right = Phone.action(Canvas.RIGHT);

    // what Exit saves, as the canvas's Exit entry calls it
    private static void saveLikeExit(final GameEngine game) {
        Phone.run(new Runnable() {
            public void run() {
                // gameInProgress decides whether the next start offers to continue. The game's
                // board, bar, home, dice and move arrays are stored with the side to move.
                game.saveGame(GameEngine.gameInProgress, GameEngine.lastTurn, game.boardData, game.barData,
                        GameState.turn, game.homeData, game.diceData, game.moveData);
            }
        });
    }

    @Test
    public void continueAfterARestartShowsTheSameGame() {
        // A nine-point match at level 3, set to cube 4 owned by side 1 and a score of 2 to 5.
        GameEngine game = Phone.newMatch(false, 3, 9);
        Phone.turn(game, 1);
        game.cubeValue = 4;
        GameEngine.cubeOwner = 1;
        GameEngine.bottomMatchScore = 2;
        GameEngine.topMatchScore = 5;
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(2, game.gameStatus);
        // Board and dice are copied after the roll and before the save, to compare with what the
        // restart restores.
        byte[] points = GameState.points.clone();
        byte[] dice = GameState.diceValues.clone();
        saveLikeExit(game);
        // This move changes only the live board, after the save.
        Phone.keys(right, Phone.LEFT_SOFT, Phone.LEFT_SOFT);

        // Resets board, match length and progress flag so the values read after the restart can
        // come only from the store.
        Phone.run(new Runnable() {
            public void run() {
                GameState.newGame();
                GameEngine.matchPoints = 3;
                GameEngine.gameInProgress = false;
            }
        });
        canvas = Phone.restart();
        assertSame(canvas.continuePrompt, canvas.currentMenu);
        Phone.key(Phone.LEFT_SOFT);
        game = canvas.game;
        assertFalse(game.isMenuVisible());
        assertArrayEquals(points, GameState.points);
        assertArrayEquals(dice, GameState.diceValues);
        assertEquals(2, game.gameStatus);
        assertEquals(4, game.cubeValue);
        assertEquals(1, GameEngine.cubeOwner);
        assertEquals("2 5 9 3", GameEngine.bottomMatchScore + " " + GameEngine.topMatchScore + " "
                + GameEngine.matchPoints + " " + canvas.difficulty);
        // the key that chose Yes neither selected nor rolled
        assertEquals(-1, GameEngine.moveFrom);
        // A move now plays from the restored position, so the board leaves the saved one.
        Phone.keys(right, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        assertFalse(java.util.Arrays.equals(points, GameState.points));
    }

    @Test
    public void noOnTheContinuePromptGoesToTheMenuAndAFinishedGameIsNotOffered() {
        // A fresh match counts as in progress, so its save brings the continue prompt.
        GameEngine game = Phone.newMatch(false, 1, 3);
        saveLikeExit(game);
        canvas = Phone.restart();
        assertSame(canvas.continuePrompt, canvas.currentMenu);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals("Options..", canvas.currentMenu[0]);
        assertTrue(canvas.game.isMenuVisible());

        // With gameInProgress false the same save is written, but the next start goes straight to
        // the menu.
        Phone.run(new Runnable() {
            public void run() {
                GameEngine.gameInProgress = false;
            }
        });
        saveLikeExit(canvas.game);
        canvas = Phone.restart();
        assertEquals("Options..", canvas.currentMenu[0]);
    }

    @Test
    public void savedOptionsAreSetAgainAtTheNextStart() {
        GameEngine.matchPoints = 3;
        Phone.openOptions();
        assertSame(canvas.optionsMenu, canvas.currentMenu);
        // Game: Hard, Color: Black, Match pts 5, Animate Off, Sound Off, Volume 7, Vibrate On
        Phone.keys(right, right, down, right, down, right, right, down, right, down, right, down, right, right, down, right);
        Phone.run(new Runnable() {
            public void run() {
                canvas.playerName = "Ann";
                canvas.optionItems[7][0] = "Ann";
            }
        });
        // Saving writes the options. The block after it sets the live values back to defaults so
        // the restart must read them.
        Phone.key(Phone.LEFT_SOFT);
        Phone.run(new Runnable() {
            public void run() {
                for (int i = 0; i < 9; i++) {
                    MainCanvas.optionValues[i] = 0;
                }
                canvas.performMenuAction("Easy", 0);
                MainCanvas.sideColor = 1;
                GameEngine.matchPoints = 3;
                GameEngine.volume = 5;
                GameEngine.animate = GameEngine.sound = true;
                GameEngine.vibrate = false;
            }
        });
        canvas = Phone.restart();
        assertEquals("Hard Black 5 Off Off 7 On", canvas.optionItems[0][MainCanvas.optionValues[0]] + " "
                + canvas.optionItems[1][MainCanvas.optionValues[1]] + " " + GameEngine.matchPoints + " "
                + canvas.optionItems[3][MainCanvas.optionValues[3]] + " " + canvas.optionItems[4][MainCanvas.optionValues[4]]
                + " " + GameEngine.volume + " " + canvas.optionItems[6][MainCanvas.optionValues[6]]);
        // Hard gives difficulty 3, and Black as the color gives sideColor 2.
        assertEquals(3, canvas.difficulty);
        assertEquals(2, MainCanvas.sideColor);
        assertFalse(GameEngine.animate || GameEngine.sound);
        assertTrue(GameEngine.vibrate);
        assertEquals("Ann", canvas.playerName);
        assertEquals("Ann", canvas.optionItems[7][0]);
    }

    @Test
    public void theNameFormSetsTheNameAndAnEmptyNameShowsAsNoname() {
        Phone.openOptions();
        // Seven downs reach the Name row. Right there opens the name form, which shows later,
        // hence the wait.
        for (int i = 0; i < 7; i++) {
            Phone.key(down);
        }
        Phone.key(right);
        Phone.await("the name form", new Phone.Condition() {
            public boolean holds() {
                return Phone.current() instanceof Form;
            }
        });
        final Form form = (Form) Phone.current();
        final TextField field = (TextField) form.get(0);
        field.setString("Bo");
        // The form's OK command goes to commandAction directly, as the form's listener would send
        // it.
        final Command ok = commandOf(form);
        Phone.run(new Runnable() {
            public void run() {
                canvas.commandAction(ok, form);
            }
        });
        assertEquals("Bo", canvas.playerName);
        // Accepting the name puts the canvas back on the display.
        Phone.await("the canvas", new Phone.Condition() {
            public boolean holds() {
                return Phone.current() == canvas;
            }
        });

        GameEngine game = Phone.newMatch(false, 1, 5);
        // Side 1's last checker leaves 23 with 1-2. Side 2 already has one checker off, so the win
        // is single.
        Phone.board(23, 1, 27, 14, 26, 1, 10, -14);
        Phone.dice(game, 1, 1, 2);
        Phone.keys(right, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        assertEquals("Bo", game.resignedBy);
        // Emptying the name makes the next winner show as Noname.
        canvas.playerName = "";
        assertEquals(15, game.gameStatus);
        Phone.frame();
        Phone.key(Phone.LEFT_SOFT);
        Phone.board(23, 1, 27, 14, 26, 1, 10, -14);
        Phone.dice(game, 1, 1, 2);
        Phone.keys(right, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        assertEquals("Noname", game.resignedBy);
    }

    /**
     * Reads the private static field primaryCommand of MainCanvas by reflection. Any failure ends
     * the test with the cause.
     */
    private static Command commandOf(Form form) {
        try {
            java.lang.reflect.Field f = MainCanvas.class.getDeclaredField("primaryCommand");
            f.setAccessible(true);
            return (Command) f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void statisticsCountEachLevelLastAcrossStartsAndReset() {
        // Two wins and a loss at level 2, then a loss at level 3, give page 1 rows 2 and 3 of 2
        // and 1, and 2 * 100 / 3 = 66 as a whole percent. The level-3 loss is counted on page 2's
        // row 3.
        winOrLose(2, true);
        winOrLose(2, true);
        winOrLose(2, false);
        winOrLose(3, false);
        assertEquals("2 1 66 2 1 -1", GameEngine.statsRow2Page1 + " " + GameEngine.statsRow3Page1 + " "
                + GameEngine.statsPercentPage1 + " " + GameEngine.statsRow6Page1 + " " + GameEngine.statsRow7Page1 + " "
                + GameEngine.statsRow8Page1);
        assertEquals(1, GameEngine.statsRow3Page2);
        // Saves the statistics, then zeroes two counters in memory so the restart must reload 2
        // and 1.
        Phone.run(new Runnable() {
            public void run() {
                canvas.game.saveStatistics();
                GameEngine.statsRow2Page1 = 0;
                GameEngine.statsRow3Page2 = 0;
            }
        });
        canvas = Phone.restart();
        assertEquals(2, GameEngine.statsRow2Page1);
        assertEquals(1, GameEngine.statsRow3Page2);

        // Main-menu entry 1 opens Statistics, where the left soft key resets the counters. The
        // reset persists across the next restart.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.keys(down, Phone.LEFT_SOFT);
        assertSame(canvas.statisticsMenu, canvas.currentMenu);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(0, GameEngine.statsRow2Page1 + GameEngine.statsRow3Page1 + GameEngine.statsRow3Page2);
        canvas = Phone.restart();
        assertEquals(0, GameEngine.statsRow2Page1);
    }

    // plays a one-point match at level to its end: bears off the last checker, or resigns
    private void winOrLose(int level, boolean won) {
        GameEngine game = Phone.newMatch(false, level, 1);
        if (won) {
            // Side 1's last checker on 23 bears off with the 1-2 roll.
            Phone.board(23, 1, 27, 14, 26, 1, 10, -14);
            Phone.dice(game, 1, 1, 2);
            Phone.keys(right, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        } else {
            Phone.turn(game, 1);
            // Resign is picked from the main menu and confirmed with a second left soft key.
            Phone.key(Phone.RIGHT_SOFT);
            while (canvas.currentMenu[canvas.menuIndex] != "Resign") {
                Phone.key(down);
            }
            Phone.keys(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        }
        // The frame and the left soft key confirm the round end. In a one-point match that reaches
        // status 22.
        Phone.frame();
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(22, game.gameStatus);
    }
}
