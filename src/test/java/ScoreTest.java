/*
 * Tests Submit Score from the Options menu against a score server that runs as a separate JVM
 * process for the whole class. Each test drives the shared canvas with keys until the submit Form
 * shows, fires one of MainCanvas's static commands by label, and reads the resulting Alert before
 * putting the canvas back. The scores file the server appends to shows whether a submission
 * reached it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Submit Score against the score server stand-in in stubs/, on the port the app descriptor names.
 */
public class ScoreTest {
    private static final File SCORES = new File("target/scores-test.txt");
    private static Process server;
    /**
     * Phone.start builds the canvas only once, so every test instance gets the same canvas and its
     * leftover state.
     */
    private final MainCanvas canvas = Phone.start();

    @BeforeClass
    public static void startServer() throws Exception {
        // A file from an earlier run would break the check that a failed send writes nothing.
        SCORES.delete();
        // Runs ScoreServer.java as a single-file source program with port 8099 and this file. Its
        // output goes to a log rather than an unread pipe.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "8099",
                SCORES.getPath()).redirectErrorStream(true).redirectOutput(new File("target/score-server.log")).start();
        // Polls for up to thirty seconds, trying to connect every 100 ms, and rethrows the last
        // connection error once time runs out.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                new Socket("localhost", 8099).close();
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    private Form openSubmitForm() {
        Phone.openOptions();
        // This key path follows the Options menu order. If the entries move, the await below times
        // out instead of finding the Form.
        for (int i = 0; i < 8; i++) {
            Phone.key(Phone.action(Canvas.DOWN));
        }
        Phone.key(Phone.action(Canvas.RIGHT));
        Phone.await("the submit form", new Phone.Condition() {
            public boolean holds() {
                return Phone.current() instanceof Form;
            }
        });
        return (Form) Phone.current();
    }

    private void command(final String label, final Form form) {
        // Both static commands are read by reflection and only the one whose label matches is
        // fired. A label that matches neither does nothing.
        for (final String name : new String[]{"primaryCommand", "sendCommand"}) {
            try {
                java.lang.reflect.Field f = MainCanvas.class.getDeclaredField(name);
                f.setAccessible(true);
                final Command c = (Command) f.get(null);
                if (c.getLabel().equals(label)) {
                    Phone.run(new Runnable() {
                        public void run() {
                            canvas.commandAction(c, form);
                        }
                    });
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private String alertText() {
        Phone.await("an alert", new Phone.Condition() {
            public boolean holds() {
                return Phone.current() instanceof Alert;
            }
        });
        // The text is read before setCurrent replaces the Alert with the canvas.
        String text = ((Alert) Phone.current()).getString();
        Phone.run(new Runnable() {
            public void run() {
                javax.microedition.lcdui.Display.getDisplay(Main.instance).setCurrent(canvas);
            }
        });
        return text;
    }

    @Test
    public void sendWithoutANumberAsksForOne() {
        Form form = openSubmitForm();
        command("Send", form);
        assertEquals("Please enter a valid phone number !!", alertText());
        assertTrue(!SCORES.exists());
    }

    @Test
    public void sendWithANumberSubmitsNameNumberAndTheWinsAtAllLevels() throws Exception {
        // These two stats, 2 and 3, are what the server receives as score=5. The empty player name
        // is sent as Noname.
        GameEngine.statsRow2Page0 = 2;
        GameEngine.statsRow2Page2 = 3;
        canvas.playerName = "";
        Form form = openSubmitForm();
        ((TextField) form.get(0)).setString("5551234");
        command("Send", form);
        assertEquals("High score sent sucessufully.", alertText());
        assertEquals("nickName=Noname phone=5551234 score=5", new String(Files.readAllBytes(SCORES.toPath())).trim());
        SCORES.delete();
    }

    @Test
    public void cancelGoesBackToOptions() {
        Form form = openSubmitForm();
        command("Cancel", form);
        Phone.await("the canvas", new Phone.Condition() {
            public boolean holds() {
                return Phone.current() == canvas;
            }
        });
        assertSame(canvas.optionsMenu, canvas.currentMenu);
    }

    @Test
    public void sendRequestGivesTheServersAnswerOrMinusOne() {
        // With all three fields the server answers 1. Without score it answers 0. Port 8098 has no
        // listener, so the request fails and sendRequest returns -1.
        assertEquals("1", MainCanvas.sendRequest("http://localhost:8099/score", "nickName=Al&phone=1&score=0"));
        assertEquals("0", MainCanvas.sendRequest("http://localhost:8099/score", "nickName=Al&phone=1"));
        assertEquals("-1", MainCanvas.sendRequest("http://localhost:8098/score", "nickName=Al&phone=1&score=0"));
        // The first request was stored, so the file is removed for the other tests.
        SCORES.delete();
    }
}
