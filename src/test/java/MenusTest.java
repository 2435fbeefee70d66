/*
 * Walks the menus with the soft keys and the four direction keys, starting every test from the
 * intro set up in toIntro. The right soft key opens the main menu, whose five entries run from
 * Options.. to Exit. open steps down to an entry, and the left soft key selects it. Each test
 * reads the canvas's current menu, its selected index and the static values a choice changes. The
 * options test puts its changed settings back so later tests start from the usual ones.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The menu jobs: intro, main menu, Options, Statistics, Help, About and Back.
 */
public class MenusTest {
    private MainCanvas canvas;
    private final int down = Phone.action(Canvas.DOWN);
    private final int up = Phone.action(Canvas.UP);
    private final int left = Phone.action(Canvas.LEFT);
    private final int right = Phone.action(Canvas.RIGHT);

    @Before
    public void toIntro() {
        canvas = Phone.start();
        // The intro is forced whether or not a game was saved, so every test begins on the same
        // screen.
        Phone.run(new Runnable() {
            public void run() {
                canvas.showMainMenu();
                canvas.introPending = true;
            }
        });
        Phone.frame();
    }

    /**
     * Selects main-menu entry row. The menu opens at entry 0, each down moves one entry, and the
     * frame after the left soft key draws the chosen screen.
     */
    private void open(int row) {
        Phone.key(Phone.RIGHT_SOFT);
        for (int i = 0; i < row; i++) {
            Phone.key(down);
        }
        Phone.key(Phone.LEFT_SOFT);
        Phone.frame();
    }

    @Test
    public void startShowsIntroWithoutSavedGameAndRightSoftKeyOpensMainMenu() {
        assertTrue(canvas.game.isMenuVisible());
        assertTrue(Board.dialogOpen);
        Phone.key(Phone.RIGHT_SOFT);
        // Opening the main menu clears the pending intro.
        assertEquals(false, canvas.introPending);
        assertEquals("Options..", canvas.currentMenu[0]);
        assertEquals(5, canvas.currentMenu.length);
    }

    @Test
    public void downAndUpWrapAroundTheMainMenu() {
        Phone.key(Phone.RIGHT_SOFT);
        // Four downs reach the fifth and last entry, Exit. One more wraps to 0, and up from 0
        // wraps back to Exit.
        Phone.keys(down, down, down, down);
        assertEquals("Exit", canvas.currentMenu[canvas.menuIndex]);
        Phone.key(down);
        assertEquals(0, canvas.menuIndex);
        Phone.key(up);
        assertEquals("Exit", canvas.currentMenu[canvas.menuIndex]);
    }

    @Test
    public void optionsChangeTheirValuesWithinBoundsAndSaveApplies() {
        open(0);
        assertSame(canvas.optionsMenu, canvas.currentMenu);
        assertEquals(9, canvas.currentMenu.length);
        String[] seen = new String[5];
        // Right steps the first option through Easy, Normal, Hard and 2 Players, then wraps to
        // Easy. Left then wraps from Easy back to 2 Players.
        for (int i = 0; i < 5; i++) {
            if (i > 0) {
                Phone.key(right);
            }
            seen[i] = canvas.optionItems[0][MainCanvas.optionValues[0]];
        }
        assertEquals("Easy Normal Hard 2 Players Easy", seen[0] + " " + seen[1] + " " + seen[2] + " " + seen[3] + " " + seen[4]);
        Phone.key(left);
        assertEquals("2 Players", canvas.optionItems[0][MainCanvas.optionValues[0]]);
        // Saving applies the choice: 2 Players sets twoPlayers and returns to the intro.
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(MainCanvas.twoPlayers);
        assertTrue(canvas.introPending);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.LEFT_SOFT);

        // Two downs reach the match points row. Presses past either end stop at 1 and at 99.
        Phone.keys(down, down);
        for (int i = 0; i < 5; i++) {
            Phone.key(left);
        }
        assertEquals(1, GameEngine.matchPoints);
        for (int i = 0; i < 110; i++) {
            Phone.key(right);
        }
        assertEquals(99, GameEngine.matchPoints);

        // Three more downs reach Volume, which stays between 1 and 10 however many presses go past
        // either end.
        Phone.keys(down, down, down);
        assertEquals("Volume", canvas.currentMenu[canvas.menuIndex]);
        for (int i = 0; i < 15; i++) {
            Phone.key(right);
        }
        assertEquals(10, GameEngine.volume);
        for (int i = 0; i < 15; i++) {
            Phone.key(left);
        }
        assertEquals(1, GameEngine.volume);

        // Resets the first option to Easy through the same action the menu uses, and puts match
        // points and volume back.
        Phone.run(new Runnable() {
            public void run() {
                MainCanvas.optionValues[0] = 0;
                canvas.performMenuAction("Easy", 0);
                GameEngine.matchPoints = 3;
                GameEngine.volume = 5;
            }
        });
    }

    @Test
    public void statisticsPagesCycleWithLeftAndRight() {
        open(1);
        assertSame(canvas.statisticsMenu, canvas.currentMenu);
        // Statistics open on the current difficulty's page, one less than the level since pages
        // count from 0.
        assertEquals(canvas.difficulty - 1, Board.statsLevel);
        // Forcing page 0 gives a known start: right goes 0, 1, 2 and wraps to 0, and left from 0
        // wraps to 2.
        Phone.run(new Runnable() {
            public void run() {
                Board.statsLevel = 0;
            }
        });
        Phone.key(right);
        Phone.key(right);
        assertEquals(2, Board.statsLevel);
        Phone.key(right);
        assertEquals(0, Board.statsLevel);
        Phone.key(left);
        assertEquals(2, Board.statsLevel);
        // The right soft key leaves the statistics for the main menu.
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals("Options..", canvas.currentMenu[0]);
    }

    @Test
    public void helpHasTwoPagesSwitchedByDownAndUp() {
        open(2);
        assertSame(canvas.helpText, canvas.currentMenu);
        // Help has two pages: down stops at page 1, and up returns to page 0.
        assertEquals(0, helpPage());
        Phone.key(down);
        assertEquals(1, helpPage());
        Phone.key(down);
        assertEquals(1, helpPage());
        Phone.key(up);
        assertEquals(0, helpPage());
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals("Options..", canvas.currentMenu[0]);
        assertTrue(canvas.introPending);
    }

    @Test
    public void aboutShowsAndRightSoftKeyGoesBack() {
        open(3);
        assertSame(canvas.aboutText, canvas.currentMenu);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals("Options..", canvas.currentMenu[0]);
    }

    /**
     * Reads the private boardView field by reflection inside Phone.run. The page comes out through
     * a one-element array because the Runnable returns nothing.
     */
    private int helpPage() {
        final int[] page = new int[1];
        Phone.run(new Runnable() {
            public void run() {
                try {
                    java.lang.reflect.Field f = MainCanvas.class.getDeclaredField("boardView");
                    f.setAccessible(true);
                    page[0] = ((Board) f.get(canvas)).helpPage;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return page[0];
    }
}
