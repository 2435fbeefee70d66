/*
 * Starts a three-point match at level 2 and gives side 1 its turn, then steps from the right soft
 * key's menu down to Exit and confirms it. Exit clears the MIDlet instance, and its save reads
 * back as a game to continue.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Exit from the game menu saves the game and ends the MIDlet.
 */
public class ExitTest {
    @Test
    public void exitSavesTheGameAndEndsTheMidlet() {
        MainCanvas canvas = Phone.start();
        GameEngine game = Phone.newMatch(false, 2, 3);
        Phone.turn(game, 1);
        Phone.key(Phone.RIGHT_SOFT);
        while (canvas.currentMenu[canvas.menuIndex] != "Exit") {
            Phone.key(Phone.action(Canvas.DOWN));
        }
        Phone.key(Phone.LEFT_SOFT);
        assertNull(Main.instance);
        game.readSavedData();
        assertTrue(game.hasSavedGame());
    }
}
