import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless runtime and drives its canvas on
 * the emulator's event thread, where key, touch and paint events run in the program too.
 */
final class Phone {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    private static MainCanvas canvas;

    static synchronized MainCanvas start() {
        if (canvas == null) {
            Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "240", "400",
                    "Main", "--propertiesjad", "src/main/jad/Backgammon.jad"});
            long end = System.currentTimeMillis() + 10000;
            while (Main.instance == null || !(Display.getDisplay(Main.instance).getCurrent() instanceof MainCanvas)) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the MIDlet did not start");
                }
                Thread.yield();
            }
            canvas = (MainCanvas) Display.getDisplay(Main.instance).getCurrent();
            GameEngine.sound = false;
            GameEngine.animate = false;
        }
        return canvas;
    }

    /** The next start: the MIDlet makes a new canvas, which reads the record stores. */
    static MainCanvas restart() {
        run(new Runnable() {
            public void run() {
                GameEngine.gameInProgress = false;
                canvas = new MainCanvas();
                Display.getDisplay(Main.instance).setCurrent(canvas);
                GameEngine.sound = false;
            }
        });
        frame();
        return canvas;
    }

    static Displayable current() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Runs r on the event thread and waits for it. */
    static void run(final Runnable r) {
        final Object done = new Object();
        final boolean[] ran = {false};
        Display.getDisplay(Main.instance).callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    synchronized (done) {
                        ran[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            while (!ran[0]) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    static void key(final int code) {
        run(new Runnable() {
            public void run() {
                canvas.keyPressed(code);
            }
        });
    }

    static void keys(int... codes) {
        for (int code : codes) {
            key(code);
        }
    }

    /** The key code of a game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE). */
    static int action(int gameAction) {
        return start().getKeyCode(gameAction);
    }

    static void touch(final int x, final int y) {
        run(new Runnable() {
            public void run() {
                canvas.pointerPressed(x, y);
            }
        });
    }

    /** Opens Options from the main menu, with no game in progress. */
    static void openOptions() {
        run(new Runnable() {
            public void run() {
                canvas.showMainMenu();
                canvas.introPending = false;
                GameEngine.gameInProgress = false;
            }
        });
        key(LEFT_SOFT);
    }

    /** Paints one frame the way the display does. */
    static void frame() {
        run(new Runnable() {
            public void run() {
                canvas.paint(Image.createImage(240, 400).getGraphics());
            }
        });
    }

    /** Lets frames run until the condition holds; fails after thirty seconds. */
    static void await(String what, Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            final boolean[] holds = {false};
            frame();
            run(new Runnable() {
                public void run() {
                    holds[0] = condition.holds();
                }
            });
            if (holds[0]) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + ", status " + canvas.game.gameStatus);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    interface Condition {
        boolean holds();
    }

    /** A new match against the computer or between two players, past the intro. */
    static GameEngine newMatch(final boolean twoPlayers, final int level, final int matchPoints) {
        final MainCanvas c = start();
        run(new Runnable() {
            public void run() {
                MainCanvas.twoPlayers = twoPlayers;
                GameEngine.secondPlayerHuman = twoPlayers;
                GameEngine.matchPoints = matchPoints;
                c.difficulty = level;
                c.game.changeScene(4);
                c.game.gameStatus = 6;
                c.showMainMenu();
                c.introPending = true;
                GameEngine.gameInProgress = false;
                c.paint(Image.createImage(240, 400).getGraphics());
                c.keyPressed(LEFT_SOFT);
            }
        });
        return c.game;
    }

    /** Puts side to move with the given dice, as a roll would. */
    static void dice(final GameEngine game, final int side, final int d1, final int d2) {
        run(new Runnable() {
            public void run() {
                game.setTurn(side, 0L);
                GameState.diceValues[0] = (byte) d1;
                GameState.diceValues[1] = (byte) d2;
                GameState.setMoves();
                game.gameStatus = side + 1;
                GameEngine.cursorPoint = -1;
                game.messageTimer.clear();
            }
        });
    }

    /** Sets the board: pairs of point and count, everything else empty. */
    static void board(final int... pairs) {
        Runnable set = new Runnable() {
            public void run() {
                for (int i = 0; i < 28; i++) {
                    GameState.points[i] = 0;
                }
                for (int i = 0; i < pairs.length; i += 2) {
                    GameState.points[pairs[i]] = (byte) pairs[i + 1];
                }
                GameState.dirty = true;
            }
        };
        if (canvas == null) {
            set.run();
        } else {
            run(set);
        }
    }

    /** Hands the turn to side, as the game does when a turn ends. */
    static void turn(final GameEngine game, final int side) {
        run(new Runnable() {
            public void run() {
                game.setTurn(side, 0L);
                game.messageTimer.clear();
            }
        });
    }
}
