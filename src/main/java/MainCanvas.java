/*
 * Runs a dice-and-doubling-cube board game on a full-screen canvas. paint either has Board draw
 * the current menu, or has GameEngine draw the board and then adds the no-legal-moves or doubling
 * overlay. Touch and key presses go through two parallel chains that settle, in order, any pending
 * engine state, then the intro or continue prompt, then menu navigation or board actions. Menus
 * are told apart by array identity in currentMenu, while menuIndex and the static optionValues
 * bytes hold the cursor and each option row's choice. performMenuAction applies a chosen command
 * or option value to GameEngine and to static flags. Score submission takes a phone number in a
 * Form, sends it over HTTP on its own thread and reports the reply in an Alert.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Acts as both Canvas and CommandListener: the canvas takes touch and key input, and the same
 * object receives the OK, Cancel and Send commands of the Forms it shows, then makes itself
 * current again.
 */
public final class MainCanvas
        extends Canvas implements CommandListener {

    /**
     * Static screen size. The defaults of 10 are replaced in the constructor by 240 by 400 minus
     * topInset. paint uses screenWidth to centre its text and to place the right-hand button.
     */
    private static int screenWidth = 10;
    private static int screenHeight = 10;

    /**
     * Subtracted from the 400-pixel height; at 0 the board gets the full 400 pixels.
     */
    private static int topInset = 0;

    /**
     * Draws menus and overlay images. It is created after game in the constructor, so it stays
     * null if creating the engine threw.
     */
    private Board boardView = null;
    /**
     * Owns the game state. paint and both input handlers call into it and read gameStatus, whose
     * values 15, 16, 17, 20, 21 and 22 pick out the special cases below.
     */
    public GameEngine game = null;


    /**
     * Set to true by the arrow presses in both input handlers; no code in this class sets them
     * back to false.
     */
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean upPressed;
    public boolean downPressed;

    /**
     * Holds one chosen-choice index per options row, indexed by the same menuIndex that points
     * into optionsMenu. Each value stays between 0 and that row's choice count minus one. Being
     * static, it is shared by every instance.
     */
    public static byte[] optionValues = new byte[22];
    public int[] counters = new int[13];


    private static Form userNameForm;
    private static Form secondaryForm;
    private static Form submitForm;
    private static TextField userNameField;
    private static TextField phoneField;
    private static Command primaryCommand;
    private static Command sendCommand;
    private String phoneNumber = "";
    public String userNameLabel = "Username";
    public String playerName = "";
    public String contactText = "";


    /**
     * Choices for each options row: row i belongs to optionsMenu[i], and a row holding one empty
     * string has nothing to cycle. Row 7 starts as the empty playerName and row 8 is rewritten by
     * commandAction. Row 0's order fixes difficulty, so choice 0 (Easy) means difficulty 1.
     */
    public String[][] optionItems = {{"Easy", "Normal", "Hard", "2 Players"},
            {"White", "Black"},
            {""},
            {"On", "Off"},
            {"On", "Off"},
            {""},
            {"Off", "On"},
            {playerName},
            {""}};

    /**
     * Only row 0 is read here. Its three names give Board.statsLevel its range of 0 to 2 on the
     * statistics screen.
     */
    public String[][] difficultyItems = {{"Easy", "Normal", "Hard"},
            {""},
            {""},
            {""},
            {""},
            {""},
            {""},
            {""},
            {""},
            {""}};


    // different menu displayed to the user
    public String[] continuePrompt = {"Would you like to continue last game ?"};
    /**
     * Menu shown when no game is running. Its entries go straight to performMenuAction, which
     * matches them by reference against these same literals.
     */
    private String[] mainMenu = {"Options..",
            "Statistics...",
            "Help..",
            "About...",
            "Exit"};

    /**
     * Menu opened from the board during a game. The cursor skips entry 0, Double, whenever the
     * cube cannot be offered.
     */
    private String[] gameMenu = {"Double",
            "Resign",
            "Options..",
            "Statistics...",
            "Help..",
            "About...",
            "Exit"};

    /**
     * Nine rows that line up with optionItems. Entry 7 is the userNameLabel field, so the handlers
     * compare against that field rather than a literal. During a game the cursor visits only
     * Color, Animate, Sound and Volume.
     */
    public String[] optionsMenu =
            {"Game", "Color", "Match pts", "Animate", "Sound", "Volume", "Vibrate",
                    userNameLabel, "Submit Score"};

    /**
     * Row titles for the statistics screen. The cursor does not move here; only Board.statsLevel
     * changes.
     */
    public String[] statisticsMenu =
            {"Game", "Totals", "Wins", "Losses", "Rate", "Streaks", "Wins", "Losses", "Current", "Medal Zone"};

    /**
     * Any entry selected here leads to the same game.resign() call, because the handlers do not
     * tell the entries apart.
     */
    public String[] resignMenu =
            {"Cube", "Mars", "Turkish Mars", "Match"};

    /**
     * Shown as a two-page help screen; the arrow input moves Board.helpPage between 0 and 1.
     */
    public String[] helpText =
            {"*To start a new match, press start button",
                    "*To roll the dice,press roll button",
                    ""};

    public String[] aboutText =
            {};

    public String[] resignConfirmMenu = {"Would you like to resign ?"};

    // used menu
    public int menuIndex;
    /**
     * The active menu, compared by identity with the arrays above to decide how each press is
     * handled. Starting on continuePrompt makes the first paint check for a saved game.
     */
    public String[] currentMenu = continuePrompt;
    /**
     * The options table that left and right presses cycle through; performMenuAction sets it to
     * optionItems when Options.. is chosen.
     */
    public String[][] currentOptions = optionItems;
    /**
     * Set to difficultyItems when statistics open. The statistics branches test this identity
     * before they move statsLevel.
     */
    public String[][] currentOptionSet = difficultyItems;

    /**
     * 1 means White and 2 means Black; the Color option sets it just before Board reloads its
     * colour images.
     */
    public static int sideColor = 1;

    // game level, 1 to 3 (easy to hard)
    public int difficulty = 1;

    /**
     * While true, the next press is taken as an answer to the intro or continue prompt. Each
     * handler clears it after acting on one press, and the menu exits set it again.
     */
    public boolean introPending = true;
    public String[] messages = {};
    /**
     * True in two-player mode, in which the doubling and dice code skips its AI steps.
     */
    public static boolean twoPlayers = false;

    /**
     * Raised outside this class to ask for one changeScene(4) the next time a no-moves or doubling
     * overlay is drawn; paint clears it afterwards.
     */
    public static boolean needsRefresh = false;


    // constructor
    public MainCanvas() {
        // If anything here throws, the error is printed and the canvas is still built, keeping
        // whichever fields were already set.
        try {

            // Full-screen mode removes the title and command area. The hard-coded coordinates
            // throughout this class assume a canvas 240 pixels wide and 400 high.
            setFullScreenMode(true);

            screenWidth = 240;
            screenHeight = 400 - topInset;

            // create the engine and the board view
            game = new GameEngine(this);
            // Board receives this canvas and the sizes just computed: 240 by 400 when topInset is
            // 0.
            boardView = new Board(this, screenWidth, screenHeight);
        } catch (Exception e) {
            System.out.println("err in GamePlay>>" + e);
        }
    }

    /**
     * Called when graphics are ready for drawing.
     *
     * @param g the Graphics object.
     */
    public final void paint(Graphics g) {


        try {
            // A menu replaces the board entirely. Otherwise the engine draws the board and an
            // overlay may be added on top.
            if (game.isMenuVisible()) {

                // While the continue prompt is current, every paint reloads the saved data. If
                // there is no saved game, mainMenu replaces the prompt, so the prompt is never
                // drawn.
                if (currentMenu == continuePrompt) {
                    game.readSavedData();
                    if (!game.hasSavedGame()) {
                        currentMenu = mainMenu;
                    }
                    game.changeScene(4);
                }

                // Board receives the whole menu state: the intro flag, the items, the option
                // table, the cursor, the chosen values and the statistics option set.
                boardView.drawMenu(introPending, currentMenu, currentOptions, menuIndex, optionValues, currentOptionSet, g);


            } else {
                // The board is drawn first so that the overlays below are painted over it.
                game.paintBoard(boardView, g);

                // Statuses 17 and 16 are the no-legal-moves cases: 17 names the second side and 16
                // the local player.
                if ((game.gameStatus == 17) || (game.gameStatus == 16)) {
                    //if player has no legal moves
                    if (!GameEngine.inputBlocked) {
                        // needsRefresh triggers changeScene(4) once and is then cleared, so later
                        // paints of the same overlay skip that call.
                        if (needsRefresh) {
                            game.changeScene(4);
                            needsRefresh = false;
                        }
                        // Fixed layout for a 240-wide screen. The button sits at bottom left, and
                        // the three text lines, 18 pixels apart and centred at x 120, end at y
                        // 230, 248 and 266.
                        int roll1XCord = 1;
                        int buttonYcord = 380;
                        int buttonWidth = 65;
                        int buttonHeight = 19;

                        int labelXcord = screenWidth / 2;
                        int labelYcord = 200;
                        int fontHeight = 18;

                        // Subtracting the current translation turns these into absolute canvas
                        // positions, whatever translation the Graphics object carries when paint
                        // is called.
                        g.drawImage(boardView.skipMessage,
                                labelXcord - g.getTranslateX(),
                                labelYcord - g.getTranslateY() + 42,
                                Graphics.HCENTER | Graphics.VCENTER);

                        // draw the continue button as overlay
                        Board.drawImageClipped(g,
                                roll1XCord - g.getTranslateX(),
                                buttonYcord - g.getTranslateY(),
                                boardView.menuButtons,
                                0,
                                140,
                                buttonWidth,
                                buttonHeight);

                        // White text, drawn after the images so that it sits on top of
                        // skipMessage.
                        g.setColor(0xFFFFFF);
                        String str = "";
                        // Status 17 shows Player in two-player mode and AI otherwise. Status 16
                        // shows playerName, or Noname when the name is empty.
                        if (game.gameStatus == 17) {
                            if (GameEngine.secondPlayerHuman) {
                                str = "Player";
                            } else {
                                str = "AI";
                            }
                        } else if (game.gameStatus == 16) {
                            if ((playerName.compareTo("")) == 0) {
                                str = "Noname";
                            } else {
                                str = playerName;
                            }
                        }
                        g.drawString(str,
                                labelXcord - g.getTranslateX(),
                                labelYcord - g.getTranslateY() + 30,
                                Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawString("has no",
                                labelXcord - g.getTranslateX(),
                                labelYcord - g.getTranslateY() + fontHeight + 30,
                                Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawString("legal moves",
                                labelXcord - g.getTranslateX(),
                                labelYcord - g.getTranslateY() + fontHeight + fontHeight + 30,
                                Graphics.BOTTOM | Graphics.HCENTER);

                    }
                } else {
                    // Statuses 20 and 21 are the doubling offers: 20 shows playerName as the side
                    // doubling, and 21 shows the second side.
                    if ((game.gameStatus == 20) || (game.gameStatus == 21)) {
                        //decide for double
                        if (!GameEngine.inputBlocked) {
                            if (needsRefresh) {
                                game.changeScene(4);
                                needsRefresh = false;
                            }
                            int roll1XCord = 1;
                            // Aligns the second button to the right edge: with screenWidth 240 and
                            // a menuButtons image W pixels wide, it starts at x 239 minus W.
                            int roll2XCord = screenWidth - boardView.menuButtons.getWidth() - 1;
                            int buttonYcord = 380;
                            int buttonWidth = 65;
                            int buttonHeight = 19;

                            int labelXcord = screenWidth / 2;
                            int labelYcord = 200;
                            int fontHeight = 18;

                            // draw accept and decline buttons as overlay
                            Board.drawImageClipped(g,
                                    roll1XCord - g.getTranslateX(),
                                    buttonYcord - g.getTranslateY(),
                                    boardView.menuButtons,
                                    0,
                                    180,
                                    buttonWidth,
                                    buttonHeight);

                            Board.drawImageClipped(g,
                                    roll2XCord - g.getTranslateX(),
                                    buttonYcord - g.getTranslateY(),
                                    boardView.menuButtons,
                                    0,
                                    200,
                                    buttonWidth,
                                    buttonHeight);

                            g.drawImage(boardView.skipMessage,
                                    labelXcord - g.getTranslateX(),
                                    labelYcord - g.getTranslateY() + 42,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            String str = "";
                            if (game.gameStatus == 21) {
                                if (GameEngine.secondPlayerHuman) {
                                    str = "Player";
                                } else {
                                    str = "AI";
                                }
                            } else if (game.gameStatus == 20) {
                                if ((playerName.compareTo("")) == 0) {
                                    str = "Noname";
                                } else {
                                    str = playerName;
                                }
                            }
                            // The line that follows shows the stake after acceptance: with
                            // cubeValue 2 it reads "to 4 points.", which is the value the accept
                            // handlers then store.
                            str = str + " doubles";
                            g.drawString(str,
                                    labelXcord - g.getTranslateX(),
                                    labelYcord - g.getTranslateY() + 30,
                                    Graphics.BOTTOM | Graphics.HCENTER);
                            g.drawString("to " + game.cubeValue * 2 + " points.",
                                    labelXcord - g.getTranslateX(),
                                    labelYcord - g.getTranslateY() + fontHeight + 30,
                                    Graphics.BOTTOM | Graphics.HCENTER);
                            g.drawString("Will you accept ?",
                                    labelXcord - g.getTranslateX(),
                                    labelYcord - g.getTranslateY() + fontHeight + fontHeight + 30,
                                    Graphics.BOTTOM | Graphics.HCENTER);

                        }
                    }
                }
            }
        } catch (Exception e) {
            // Paint errors are printed with their stack trace and never leave paint.
            System.out.println("exception in MainCanvas.paint()");
            e.printStackTrace();
        }
    }


    /**
     * do everything in the order it appears and return promptly.
     * this processes commands chosen from the menus
     */
    public final void performMenuAction(final String command, final int level) {

        // set current menu and then option from that
        if (command == "Options..") {

            // Options.. does not return here; the checks below still run, but none of them match
            // it.
            currentMenu = optionsMenu;
            currentOptions = optionItems;
            // During a game the cursor starts on Color (index 1), because in-game navigation never
            // visits Game at index 0.
            if (GameEngine.gameInProgress) {
                menuIndex = 1;
            } else {
                menuIndex = 0;
            }
        }

        // Statistics open on the page for the current difficulty; for example, difficulty 2
        // (Normal) gives statsLevel 1.
        if (command == "Statistics...") {
            currentMenu = statisticsMenu;
            currentOptionSet = difficultyItems;
            Board.statsLevel = difficulty - 1;//easy,normal,hard
            return;
        }

        if (command == "Resign") {
            currentMenu = resignMenu;
            menuIndex = 0;
            return;
        }

        // Double depends on whose turn it is. Turn 2 enters status 21, turn 1 enters status 20 in
        // two-player mode, and against the AI the AI answers at once.
        if (command == "Double") {

            if (GameState.turn == 2) {
                game.gameStatus = 21;
                return;
            }

            if (GameState.turn == 1) {
                if (twoPlayers) {//if 2 players versus
                    game.gameStatus = 20;
                    return;
                } else {

                    // The AI declines when isAILosing holds. The bottom score gains the current
                    // cube value, status 15 ends the game, and resignedBy and resignPoints record
                    // playerName (or Noname) and that value; with cubeValue 4 the bottom score
                    // rises by 4.
                    if (isAILosing()) {
                        GameEngine.bottomMatchScore += game.cubeValue;
                        game.gameStatus = 15;
                        game.changeScene(4);
                        game.resignedBy = playerName.compareTo("") == 0 ? "Noname" : playerName;
                        game.resignPoints = game.cubeValue;
                        return;

                    } else {

                        // Otherwise the AI accepts: the cube doubles (2 becomes 4), ownership
                        // passes to 2 and gameStatus becomes 4.
                        game.cubeValue = game.cubeValue * 2;
                        GameEngine.cubeOwner = 2;
                        game.gameStatus = 4;
                        return;

                    }
                }
            }
        }
        // quitting
        if (command == "Exit") {
            // The game, statistics and settings are all written before Main.quitApp, so a later
            // readSavedData in paint can find them. The board, bar, home, dice and move data go
            // into a single call together with the turn.
            game.saveGame(GameEngine.gameInProgress,
                    GameEngine.lastTurn,
                    game.boardData,
                    game.barData,
                    GameState.turn,
                    game.homeData,
                    game.diceData,
                    game.moveData);

            game.saveStatistics();

            game.saveSettings(GameEngine.matchPoints, GameEngine.volume);

            Main.quitApp();
            return;
        }

        // BACK changes something only from the options menu. It returns to gameMenu if a game has
        // started and to mainMenu otherwise.
        if (command == "BACK") {

            if (currentMenu == optionsMenu) {
                currentMenu = GameEngine.isGameStarted() ? gameMenu : mainMenu;
                menuIndex = 0;
            }


            return;
        }

        // assign colors and levels
        if (command == "White" && level == 1) {
            // level is the options row index, and 1 is the Color row, so White or Black acts only
            // when applied from that row.
            sideColor = 1;
            boardView.loadColorImages();
            return;
        }

        if (command == "Black" && level == 1) {
            sideColor = 2;
            boardView.loadColorImages();
            return;
        }

        // AI Levels

        if (command == "Easy" && level == 0) {
            // Row 0 values. Each AI level clears both two-player flags and sets difficulty to 1, 2
            // or 3; 2 Players sets the flags and leaves difficulty as it was.
            twoPlayers = false;
            GameEngine.secondPlayerHuman = false;
            difficulty = 1;
            return;
        }

        if (command == "Normal" && level == 0) {
            twoPlayers = false;
            GameEngine.secondPlayerHuman = false;
            difficulty = 2;
            return;
        }

        if (command == "Hard" && level == 0) {
            twoPlayers = false;
            GameEngine.secondPlayerHuman = false;
            difficulty = 3;
            return;
        }

        if (command == "2 Players" && level == 0) {
            twoPlayers = true;
            GameEngine.secondPlayerHuman = true;
            return;
        }

        // Rows 3, 4 and 6 map On and Off onto the animate, sound and vibrate flags. Row 6 lists
        // Off first, so its choice 0 means vibrate off.
        if (command == "On" && level == 3) {
            GameEngine.animate = true;

            return;
        }

        if (command == "Off" && level == 3) {
            GameEngine.animate = false;

            return;
        }
        if (command == "On" && level == 4) {
            GameEngine.sound = true;
            return;
        }

        if (command == "Off" && level == 4) {
            GameEngine.sound = false;
            return;
        }
        if (command == "Off" && level == 6) {
            GameEngine.vibrate = false;
            return;
        }

        if (command == "On" && level == 6) {
            GameEngine.vibrate = true;
            return;
        }

        // Row 5 is Volume, which the left and right handlers change directly, so applying it here
        // does nothing.
        if (level == 5) {

            return;
        }
        //submit score
        if (command == "Submit Score" && level == 9) {

            return;
        }

        // start game command
        if (command == "START GAME") {
            // Starts a single-player game at the chosen difficulty; the two-player start in the
            // input handlers calls startGame(2, 2, 1) instead.
            game.startGame(2, 1, difficulty);
            return;
        }

        // Help always opens on its first page.
        if (command == "Help..") {
            currentMenu = helpText;
            menuIndex = 0;
            boardView.helpPage = 0;
            return;
        }

        // About shows aboutText, an empty array, with the cursor at 0.
        if (command == "About...") {
            currentMenu = aboutText;
            menuIndex = 0;
        }
    }

    /**
     * Returns true only when GameState.points entries 25 and 26 are both positive. If reading them
     * throws, the error is printed and false is returned.
     */
    private static boolean isAILosing() {

        boolean isAILosing = false;
        try {

            if ((GameState.points[26] > 0) &&
                    (GameState.points[25] > 0)) {
                isAILosing = true;
            }
        } catch (Exception e) {
            System.out.println("err in isAILoosingGame>>" + e);
        }

        return isAILosing;
    }

    /**
     * list the place on the screen touched by the pointer and pass it to all the
     * separate scenes to do the right action.
     *
     * @param x The x coordinate of the pointer touched
     * @param y The y coordinate of the pointer touched
     */
    public final void pointerPressed(int x, int y) {

        // Records whether a menu press changed anything, for the single repaint at the end.
        // Branches that handle a whole state call repaint themselves and return early.
        boolean doRepaint = false;

        try {

            // ignore input while the engine blocks it
            if (GameEngine.inputBlocked) {
                // While inputBlocked is set, every touch is dropped before any state is checked.
                return;
            }

            // Any touch dismisses the second side's no-moves overlay and gives the turn to side 1.
            if (game.gameStatus == 17) {
                game.setTurn(1, 0L);
                repaint();
                return;
            } else if (game.gameStatus == 16) {
                // On the local player's no-moves overlay: if side 2 had the last turn, play
                // returns to side 1. Otherwise side 2 gets the turn with its dice cleared, unless
                // the AI chooses to double first, which opens status 21.
                if (twoPlayers) {
                    GameEngine.doublePending = false;
                }
                //if player has no move in last turn
                if (GameEngine.lastTurn == 2) {
                    game.setTurn(1, 0L);

                } else {
                    GameState.diceRolled = false;
                    if (!twoPlayers && game.aiWantsDouble()) {
                        game.gameStatus = 21;
                    } else {
                        game.setTurn(2, 0L);
                    }
                }
                repaint();
                return;
            }

            //player waiting for cube
            else if (game.gameStatus == 20) {


                // The left bottom button (x 1 to 64, y 381 to 399) accepts the offer. The cube
                // doubles, side 2 owns it and side 1 moves; for example, cubeValue 8 becomes 16.
                if (x > 0 && x < 65 && y > 380 && y < 400) {

                    game.cubeValue = game.cubeValue * 2;

                    GameEngine.cubeOwner = 2;
                    game.setTurn(1, 0L);

                    GameEngine.doublePending = false;
                    repaint();
                    return;
                }
                //to give up the game
                else if (x > 174 && x < 240 && y > 380 && y < 400) {
                    // The right bottom button (x 175 to 239) declines. The bottom score gains the
                    // undoubled cube value, and status 15 ends the game with playerName, or
                    // Noname, as resignedBy.
                    GameEngine.bottomMatchScore = GameEngine.bottomMatchScore + game.cubeValue;
                    game.gameStatus = 15;
                    game.changeScene(4);
                    if ((playerName.compareTo("")) == 0) {
                        game.resignedBy = "Noname";
                    } else {
                        game.resignedBy = playerName;
                    }
                    game.resignPoints = game.cubeValue;
                }

                // Touches anywhere else leave the offer standing.
                return;
            }
            // opponent waiting for cube
            else if (game.gameStatus == 21) {


                // Accepting the second side's double gives the cube to side 1 and passes the turn
                // to side 2 with its dice not yet rolled; against the AI, changeScene(3) follows.
                if (x > 0 && x < 65 && y > 380 && y < 400) {
                    game.cubeValue = game.cubeValue * 2;
                    GameEngine.cubeOwner = 1;
                    GameState.diceRolled = false;
                    game.setTurn(2, 0L);
                    if (!twoPlayers) {
                        game.changeScene(3);
                    }


                    GameEngine.doublePending = false;
                    repaint();
                    return;
                }
                //to give up the game
                else if (x > 174 && x < 240 && y > 380 && y < 400) {

                    // Declining adds the undoubled cube value to the top score; resignedBy is
                    // Player or AI depending on the mode.
                    GameEngine.topMatchScore = GameEngine.topMatchScore + game.cubeValue;
                    game.gameStatus = 15;
                    game.changeScene(4);
                    if (twoPlayers) {
                        game.resignedBy = "Player";
                    } else {
                        game.resignedBy = "AI";
                    }
                    game.resignPoints = game.cubeValue;
                }

                return;
            } else if (game.gameStatus == 22) {

                // In status 22 only the left bottom button acts. It sets status 6, returns to
                // mainMenu with introPending set, and marks that no game is in progress.
                if (x > 0 && x < 65 && y > 380 && y < 400) {
                    game.gameStatus = 6;
                    introPending = true;
                    currentMenu = mainMenu;
                    game.refreshScreen();
                    GameEngine.gameInProgress = false;

                    repaint();
                }

                return;
            } else if (introPending) {

                // While the continue prompt is up, only the two bottom buttons count; other
                // touches are ignored and introPending stays set.
                if (currentMenu == continuePrompt &&
                        !(x > 0 && x < 65 && y > 380 && y < 400) &&
                        !(x > 174 && x < 240 && y > 380 && y < 400)) {
                    return;
                }


                // The left button resumes the saved game when the continue prompt is shown, and
                // otherwise starts a new two-player or single-player game.
                if (x > 0 && x < 65 && y > 380 && y < 400) {

                    if (currentMenu == continuePrompt) {
                        // restoreGame runs before restoreBoard, and then the screen is refreshed.
                        game.restoreGame();
                        game.restoreBoard();
                        game.refreshScreen();
                        repaint();
                    } else if (twoPlayers) {
                        game.startGame(2, 2, 1);
                    } else {//single player

                        performMenuAction("START GAME", -1);

                    }
                }


                // Any accepted press ends the intro. Once Board.dialogOpen is set, the press only
                // opens the main menu and is consumed.
                introPending = false;
                if (Board.dialogOpen) {
                    menuIndex = 0;
                    currentMenu = mainMenu;
                    repaint();
                    return;
                }
            }

            // In menu mode the arrow pads first move the cursor or change option values, then the
            // bottom buttons act. The pads are: up at x 111 to 130, y 325 to 343; down at x 111 to
            // 130, y 348 to 366; left at x 85 to 103 and right at x 138 to 156, both at y 336 to
            // 355. A press that came straight from the intro is handled here too.
            if (game.isMenuVisible()) {
                if (x > 110 && x < 131 && y > 347 && y < 367) {
                    downPressed = true;

                    doRepaint = true;

                    // overlay button pressed
                    if (currentMenu == helpText) {
                        // Either vertical arrow flips the help screen between pages 0 and 1.
                        boardView.helpPage = (boardView.helpPage == 1) ? 0 : 1;
                    }

                    // Statistics and About ignore the down arrow, and the early return also skips
                    // the final repaint.
                    if (currentMenu == statisticsMenu) {
                        return;
                    } else if (currentMenu == aboutText) {
                        return;
                    } else if (currentMenu == optionsMenu && GameEngine.gameInProgress) {
                        // Mid-game options navigation. Indexes 1 and 7 take an extra step, and any
                        // index at or past length minus 3 (6) wraps to 1. With nine items the
                        // cursor cycles 1, 3, 4, 5, so Match pts, Vibrate and the later rows are
                        // never reached.
                        if ((menuIndex == 1) || (menuIndex == 7)) {
                            doRepaint = true;
                            ++menuIndex;
                        }
                        ++menuIndex;
                        if (menuIndex >= currentMenu.length - 3) {
                            menuIndex = 1;
                        }
                    } else {
                        // move down menu and when last menu item will position to zero
                        ++menuIndex;
                        if (menuIndex >= currentMenu.length) {

                            // Past the end of gameMenu, the cursor wraps to 1 when Double is
                            // unavailable: the other side owns the cube (cubeOwner is neither -1
                            // nor the current turn), the cube is disabled, or it has reached 64.
                            if (currentMenu == gameMenu) {
                                if ((GameEngine.cubeOwner != GameState.turn && GameEngine.cubeOwner != -1)
                                        || !GameEngine.cubeEnabled
                                        || game.cubeValue >= 64) {
                                    menuIndex = 1;
                                } else {
                                    menuIndex = 0;
                                }
                            } else {
                                menuIndex = 0;
                            }
                        }

                    }
                } else if (x > 110 && x < 131 && y > 324 && y < 344) {
                    // move up menu and when first menu item will position to the last
                    upPressed = true;
                    doRepaint = true;

                    // overlay button pressed
                    if (currentMenu == helpText) {
                        boardView.helpPage = (boardView.helpPage == 1) ? 0 : 1;
                    }

                    if (currentMenu == statisticsMenu) {
                        return;
                    } else if (currentMenu == aboutText) {
                        return;

                    } else if (currentMenu == optionsMenu && GameEngine.gameInProgress) {
                        // The upward mirror of the mid-game rule: 3 jumps to 1, and anything below
                        // 1 wraps to length minus 4 (5), giving the cycle 5, 4, 3, 1.
                        if (menuIndex == 3) {
                            doRepaint = true;
                            --menuIndex;
                        }
                        --menuIndex;
                        if (menuIndex < 1) {
                            menuIndex = currentMenu.length - 4;
                        }
                    } else {
                        // step up menu items and test if in range of menu
                        --menuIndex;
                        // if at top go to bottom of menu

                        if (currentMenu == gameMenu) {
                            // When Double is unavailable, moving up from 1 wraps to the last item
                            // (Exit, index 6), so index 0 is never selected. Otherwise the wrap
                            // happens only below 0.
                            if ((GameEngine.cubeOwner != GameState.turn && GameEngine.cubeOwner != -1)
                                    || !GameEngine.cubeEnabled
                                    || game.cubeValue >= 64) {
                                if (menuIndex < 1) {
                                    menuIndex = currentMenu.length - 1;
                                }
                            } else {
                                if (menuIndex < 0) {
                                    menuIndex = currentMenu.length - 1;
                                }
                            }
                        } else {
                            if (menuIndex < 0) {
                                menuIndex = currentMenu.length - 1;
                            }
                        }
                    }
                } else if (x > 137 && x < 157 && y > 335 && y < 356) {
                    rightPressed = true;
                    doRepaint = true;

                    // Match pts changes only outside a game and is capped at 99.
                    if (currentMenu[menuIndex] == "Match pts") {
                        if (!GameEngine.gameInProgress && GameEngine.matchPoints < 99) {
                            ++GameEngine.matchPoints;
                        }
                    }
                    // overlay button for volume
                    if (currentMenu[menuIndex] == "Volume") {
                        // Volume rises by one step, up to 10.
                        if (GameEngine.volume < 10) {
                            ++GameEngine.volume;
                        }
                    } else if (currentMenu[menuIndex] == userNameLabel) {
                        // The name row opens a Form whose text field takes up to 6 characters.
                        // commandAction handles its OK and makes the canvas current again.
                        userNameForm = new Form("user Name");
                        userNameField = new TextField("Enter Name", "", 6, 0);
                        primaryCommand = new Command("OK", Command.OK, 2);
                        userNameForm.append(userNameField);
                        userNameForm.addCommand(primaryCommand);
                        userNameForm.setCommandListener(this);
                        Display.getDisplay(Main.instance).setCurrent(userNameForm);
                    } else if (currentMenu[menuIndex] == "Submit Score") {
                        // The score row opens a numeric Form of up to 15 digits with Cancel and
                        // Send. Both commands are static fields reassigned here, and commandAction
                        // tells them apart by command and form.
                        submitForm = new Form("Submit Score");
                        phoneField = new TextField("Enter Phone Number", "", 15, TextField.NUMERIC);
                        primaryCommand = new Command("Cancel", Command.OK, 2);
                        sendCommand = new Command("Send", Command.OK, 1);

                        submitForm.append(phoneField);
                        submitForm.addCommand(primaryCommand);
                        submitForm.addCommand(sendCommand);
                        submitForm.setCommandListener(this);
                        Display.getDisplay(Main.instance).setCurrent(submitForm);
                    } else if ((currentMenu[menuIndex] == "Game") ||
                            (currentMenu[menuIndex] == "Color") ||
                            (currentMenu[menuIndex] == "Animate") ||
                            (currentMenu[menuIndex] == "Sound") ||
                            (currentMenu[menuIndex] == "Vibrate") ||
                            (currentMenu == statisticsMenu)) {
                        doRepaint = true;
                        // On statistics, right steps statsLevel from 0 to 2 and then wraps to 0.
                        // On option rows, optionValues[menuIndex] steps through the row's choices
                        // and wraps; for example, Game at 3 (2 Players) returns to 0 (Easy).
                        if ((currentOptionSet == difficultyItems) && (currentMenu == statisticsMenu)) {
                            if (Board.statsLevel < (currentOptionSet[0].length - 1)) {
                                ++Board.statsLevel;
                            } else {
                                Board.statsLevel = 0;
                            }
                        } else if (optionValues[menuIndex] < (currentOptions[menuIndex].length - 1)) {
                            ++optionValues[menuIndex];
                        } else {
                            optionValues[menuIndex] = 0;
                        }
                    }
                } else if (x > 84 && x < 104 && y > 335 && y < 356) {
                    doRepaint = true;
                    leftPressed = true;
                    // decrement options
                    if (currentMenu[menuIndex] == "Match pts") {
                        // Match pts cannot drop below 1 and cannot change during a game.
                        if (!GameEngine.gameInProgress && GameEngine.matchPoints > 1) {
                            --GameEngine.matchPoints;
                        }
                    }
                    // overlay button for volume
                    if (currentMenu[menuIndex] == "Volume") {
                        // Volume cannot drop below 1.
                        if (GameEngine.volume > 1) {
                            --GameEngine.volume;
                        }
                    } else if ((currentMenu[menuIndex] == "Game") ||
                            (currentMenu[menuIndex] == "Color") ||
                            (currentMenu[menuIndex] == "Animate") ||
                            (currentMenu[menuIndex] == "Sound") ||
                            (currentMenu[menuIndex] == "Vibrate") ||
                            (currentMenu == statisticsMenu)) {
                        doRepaint = true;
                        // Leftward wrap: statsLevel 0 goes to the hard-coded 2, and an option at 0
                        // goes to its last choice; for example, Color 0 (White) becomes 1 (Black).
                        if (currentOptionSet == difficultyItems && (currentMenu == statisticsMenu)) {
                            if (Board.statsLevel > 0) {
                                --Board.statsLevel;
                            } else {
                                Board.statsLevel = 2;
                            }
                        } else if (optionValues[menuIndex] > 0) {
                            --optionValues[menuIndex];
                        } else {
                            optionValues[menuIndex] = (byte) (currentOptions[menuIndex].length - 1);
                        }
                    }
                }

                // right/back button action
                if (x > 174 && x < 240 && y > 380 && y < 400) {
                    // overlay button for back of menu or option, reshow main menu
                    if (currentMenu == optionsMenu || currentMenu == helpText ||
                            currentMenu == statisticsMenu || currentMenu == aboutText
                            || currentMenu == continuePrompt ||
                            currentMenu == resignMenu ||
                            currentMenu == gameMenu) {
                        // From any listed menu during a game, back resumes play. With no game in
                        // progress, or from the continue prompt, it returns to mainMenu with
                        // introPending set.
                        if (GameEngine.gameInProgress && currentMenu != continuePrompt) {
                            game.resumeGame();
                            game.refreshScreen();
                        } else {
                            boardView.menuOpen = true;
                            introPending = true;
                            game.refreshScreen();
                            doRepaint = true;
                            currentMenu = mainMenu;
                            menuIndex = 0;
                        }
                    } else {
                        // From mainMenu itself, back closes the menu view and sets introPending.
                        boardView.menuOpen = false;
                        game.refreshScreen();
                        introPending = true;
                        doRepaint = true;
                    }
                }

                // left button events, its single action
                if ((x > 0 && x < 65 && y > 380 && y < 400)) {
                    // In mainMenu and gameMenu, the left button runs the highlighted entry through
                    // performMenuAction with level -1, so only the commands that do not test level
                    // can match.
                    if (currentMenu == mainMenu || currentMenu == gameMenu) {
                        doRepaint = true;
                        performMenuAction(currentMenu[menuIndex], -1);
                    } else {

                        doRepaint = true;
                        // pressed select, process if options
                        if (currentMenu == optionsMenu) {

                            // save all options when apply selected
                            if (!GameEngine.gameInProgress) {
                                // Applying options replays every row's current choice through
                                // performMenuAction, with the row index as level, then saves match
                                // points and volume.
                                for (int i = 0; i < currentOptions.length; i++) {
                                    performMenuAction(currentOptions[i][optionValues[i]], i);//all options
                                }
                                game.saveSettings(GameEngine.matchPoints, GameEngine.volume);
                                introPending = true;
                                // Outside a game the later else branch also runs, so this pass
                                // ends with menuOpen true and introPending true.
                                boardView.menuOpen = false;
                                doRepaint = true;

                            }
                            if (GameEngine.gameInProgress) {

                                for (int i = 0; i < currentOptions.length; i++) {
                                    performMenuAction(currentOptions[i][optionValues[i]], i);//all options
                                }
                                game.saveSettings(GameEngine.matchPoints, GameEngine.volume);

                                // During a game the options are applied and saved, and then play
                                // resumes.
                                game.resumeGame();
                            } else {
                                boardView.menuOpen = true;
                                introPending = true;

                                doRepaint = true;
                            }

                        } else if (currentMenu == resignMenu) {
                            // Every resign menu entry resigns the same way, and status 15 then
                            // ends the game.
                            game.resign();

                            game.gameStatus = 15;
                            game.changeScene(4);

                        } else if (currentMenu == statisticsMenu) {
                            // Selecting on the statistics screen resets the statistics when
                            // difficulty is 1, 2 or 3.
                            if (difficulty == 1 ||
                                    difficulty == 2 ||
                                    difficulty == 3) {
                                GameEngine.resetStatistics();
                            }
                        }
                    }
                }
            } else {
                // In board mode, the right bottom button advances a pending message or opens
                // gameMenu and pauses. The side arrows and the left button act on the board, and
                // the strip above the left button shows a hint.
                if (!GameEngine.inputBlocked) {
                    if (x > 174 && x < 240 && y > 380 && y < 400) {
                        // A pending message moves to the next one, and its timer restarts with
                        // 1000.
                        if (GameEngine.messagePending) {
                            game.messageTimer.showNext();
                            game.messageTimer.start(1000);
                        } else {
                            boardView.menuOpen = true;
                            currentMenu = gameMenu;
                            doRepaint = true;
                            if ((GameEngine.cubeOwner != GameState.turn && GameEngine.cubeOwner != -1)
                                    || !GameEngine.cubeEnabled
                                    || game.cubeValue >= 64) {
                                // Double (index 0) is skipped when the cube cannot be offered,
                                // using the same test as the menu wrap.
                                menuIndex = 1;
                            } else {
                                menuIndex = 0;
                            }
                            game.pauseGame();
                        }
                    } else if (x > 84 && x < 104 && y > 335 && y < 356) {
                        leftPressed = true;
                        game.boardAction(1);
                    } else if (x > 137 && x < 157 && y > 335 && y < 356) {

                        rightPressed = true;
                        game.boardAction(2);
                    } else if (x > 0 && x < 65 && y > 380 && y < 400) {
                        // skipSelect suppresses this one select; it is cleared at the end of the
                        // same pass.
                        if (!GameEngine.skipSelect) {
                            game.boardAction(3);
                        }
                    } else if (x > 0 && x < 65 && y > 337 && y < 355) {
                        // A pending hint is shown once; clearing hintPending makes the next press
                        // here do nothing.
                        if (GameEngine.hintPending) {
                            game.messageTimer.showHint();
                            game.messageTimer.start(1000);
                            GameEngine.hintPending = false;
                        }
                    }

                    // When the engine allows a roll, the left button also rolls. A pending
                    // opponent roll first runs changeScene(3), unless skipOpponentRoll asks to
                    // skip it once; then the dice roll, unless skipRoll is set, in which case this
                    // press only clears it.
                    if ((x > 0 && x < 65 && y > 380 && y < 400) && game.isRollAllowed()) {
                        if (!GameEngine.inputBlocked) {
                            if (GameEngine.opponentRollPending) {
                                if (GameState.skipOpponentRoll) {
                                    GameState.skipOpponentRoll = false;
                                } else {
                                    game.changeScene(3);
                                    GameState.skipOpponentRoll = false;
                                }
                                GameEngine.opponentRollPending = false;
                            }
                            if (!GameEngine.skipRoll) {
                                GameEngine.rollDice();

                            } else {
                                GameEngine.skipRoll = false;
                            }
                        }
                    }

                    // In two-player mode, status 1 triggers another roll here after any board
                    // action.
                    if (twoPlayers && game.gameStatus == 1) {
                        GameEngine.rollDice();
                    }

                    if (GameEngine.skipSelect) {
                        GameEngine.skipSelect = false;
                    }

                }
            }
        } catch (Exception ex) {
            // Exceptions are printed, and the repaint step below still runs.
            System.out.print("Exception in GameCanvas.keyPressed()1");
            ex.printStackTrace();
        }

        // Menu changes are painted once, here at the end.
        if (doRepaint) {
            try {
                repaint();
            } catch (Exception e) {
                System.out.print("Exception in GameCanvas.keyPressed()2");
                e.printStackTrace();
            }
        }
    }

    /**
     * do everything in the order it appears and return promptly.
     * this processes commands from the key driven screen
     *
     * @param keyCode Java code of hit key to see.
     */
    public final void keyPressed(final int keyCode) {

        // Key version of pointerPressed, checking the same states in the same order. The left soft
        // key (-6) plays the role of the left button, the right soft key (-7) the right button,
        // and game actions stand in for the arrow pads.
        boolean doRepaint = false;

        try {
            // ignore input while the engine blocks it
            if (GameEngine.inputBlocked) {
                // Blocked input drops key presses just as it drops touches.
                return;
            }

            // Any key clears the no-moves overlays, with the same turn hand-over as a touch.
            if (game.gameStatus == 17) {
                game.setTurn(1, 0L);
                repaint();
                return;
            } else if (game.gameStatus == 16) {
                if (twoPlayers) {
                    GameEngine.doublePending = false;
                }
                //if player has no move in last turn
                if (GameEngine.lastTurn == 2) {
                    game.setTurn(1, 0L);

                } else {
                    GameState.diceRolled = false;

                    if (!twoPlayers && game.aiWantsDouble()) {
                        game.gameStatus = 21;
                    } else {
                        game.setTurn(2, 0L);


                    }
                }
                repaint();
                return;
            }
            //player waiting for cube
            else if (game.gameStatus == 20) {


                // left soft key accepts
                if (keyCode == -6) {

                    // Accepting doubles the cube and gives it to side 2; -7 declines, and the
                    // bottom score gains the undoubled cube value.
                    game.cubeValue = game.cubeValue * 2;

                    GameEngine.cubeOwner = 2;
                    game.setTurn(1, 0L);

                    GameEngine.doublePending = false;
                    repaint();
                    return;
                }
                //to give up the game
                else if (keyCode == -7) {
                    GameEngine.bottomMatchScore = GameEngine.bottomMatchScore + game.cubeValue;
                    game.gameStatus = 15;
                    game.changeScene(4);
                    if ((playerName.compareTo("")) == 0) {
                        game.resignedBy = "Noname";
                    } else {
                        game.resignedBy = playerName;
                    }
                    game.resignPoints = game.cubeValue;
                }

                return;
            }
            // opponent waiting for cube
            else if (game.gameStatus == 21) {


                // -6 accepts the second side's double, and -7 declines, adding the cube value to
                // the top score. Any other key leaves the offer open.
                if (keyCode == -6) {
                    game.cubeValue = game.cubeValue * 2;
                    GameEngine.cubeOwner = 1;
                    GameState.diceRolled = false;
                    game.setTurn(2, 0L);
                    if (!twoPlayers) {
                        game.changeScene(3);
                    }


                    GameEngine.doublePending = false;
                    repaint();
                    return;
                }
                //to give up the game
                else if (keyCode == -7) {

                    GameEngine.topMatchScore = GameEngine.topMatchScore + game.cubeValue;
                    game.gameStatus = 15;
                    game.changeScene(4);
                    if (twoPlayers) {
                        game.resignedBy = "Player";
                    } else {
                        game.resignedBy = "AI";
                    }
                    game.resignPoints = game.cubeValue;
                }

                return;
            } else if (game.gameStatus == 22) {

                // Only -6 leaves status 22, going back to mainMenu with no game in progress.
                if (keyCode == -6) {
                    game.gameStatus = 6;
                    introPending = true;
                    currentMenu = mainMenu;
                    game.refreshScreen();
                    GameEngine.gameInProgress = false;

                    repaint();
                }

                return;
            } else if (introPending) {
                // only the soft keys answer the continue prompt
                if (currentMenu == continuePrompt && keyCode != -6 && keyCode != -7) {
                    return;
                }

                // -6 resumes the saved game or starts a new one, as the left touch button does. -7
                // on the continue prompt only clears introPending and falls through to the code
                // below.
                if (keyCode == -6) {
                    if (currentMenu == continuePrompt) {
                        game.restoreGame();
                        game.restoreBoard();
                        game.refreshScreen();
                        repaint();
                    } else if (twoPlayers) {
                        game.startGame(2, 2, 1);
                    } else {//single player

                        performMenuAction("START GAME", -1);
                    }
                }

                introPending = false;
                if (Board.dialogOpen) {
                    menuIndex = 0;
                    currentMenu = mainMenu;
                    repaint();
                    return;
                }
            }

            // try to translate the key to a game action else move on
            final int action = getGameAction(keyCode);


            // Key menus differ from touch in two ways. Help pages step and stop at 0 or 1 instead
            // of toggling, and FIRE raises an option value but, in the select block, does not
            // apply the options.
            if (game.isMenuVisible()) {

                if ((action == Canvas.DOWN)) {

                    // overlay button pressed
                    if (currentMenu == helpText && boardView.helpPage < 1) {
                        // Down moves only to page 1 and stops there.
                        ++boardView.helpPage;
                    }

                    // Statistics and About ignore the cursor keys, returning before doRepaint is
                    // set.
                    if (currentMenu == statisticsMenu) {
                        return;
                    } else if (currentMenu == aboutText) {
                        return;
                    }
                    doRepaint = true;
                    // Same mid-game cycle as the touch pad: 1, 3, 4, 5 and back to 1.
                    if (currentMenu == optionsMenu && GameEngine.gameInProgress) {
                        if ((menuIndex == 1) || (menuIndex == 7)) {
                            doRepaint = true;
                            ++menuIndex;
                        }
                        ++menuIndex;
                        if (menuIndex >= currentMenu.length - 3) {
                            menuIndex = 1;
                        }
                    } else {
                        // move down menu and when last menu item will position to zero
                        ++menuIndex;
                        if (menuIndex >= currentMenu.length) {

                            if (currentMenu == gameMenu) {
                                if ((GameEngine.cubeOwner != GameState.turn && GameEngine.cubeOwner != -1)
                                        || !GameEngine.cubeEnabled
                                        || game.cubeValue >= 64) {
                                    menuIndex = 1;
                                } else {
                                    menuIndex = 0;
                                }
                            } else {
                                menuIndex = 0;
                            }
                        }

                    }
                } else if (action == Canvas.UP) {
                    // step up menu items and test if in range of menu

                    if (currentMenu == helpText && boardView.helpPage > 0) {
                        // Up moves back to page 0 and stops there.
                        --boardView.helpPage;
                    }

                    if (currentMenu == statisticsMenu) {
                        return;
                    } else if (currentMenu == aboutText) {
                        return;
                    }
                    doRepaint = true;
                    if (currentMenu == optionsMenu && GameEngine.gameInProgress) {
                        if ((menuIndex == 3)) {
                            doRepaint = true;
                            --menuIndex;
                        }
                        --menuIndex;
                        if (menuIndex < 1) {
                            menuIndex = currentMenu.length - 4;
                        }
                    } else {
                        --menuIndex;

                        // if at top go to bottom of menu

                        if (currentMenu == gameMenu) {
                            if ((GameEngine.cubeOwner != GameState.turn && GameEngine.cubeOwner != -1)
                                    || !GameEngine.cubeEnabled
                                    || game.cubeValue >= 64) {
                                if (menuIndex < 1) {
                                    menuIndex = currentMenu.length - 1;
                                }
                            } else {
                                if (menuIndex < 0) {
                                    menuIndex = currentMenu.length - 1;
                                }
                            }
                        } else {
                            if (menuIndex < 0) {
                                menuIndex = currentMenu.length - 1;
                            }
                        }
                    }
                } else if (action != Canvas.RIGHT && action != Canvas.FIRE) {
                    // Any action other than RIGHT and FIRE comes here, but only LEFT changes
                    // values; keys without a game action pass through unchanged.
                    if (action == Canvas.LEFT || action == Canvas.FIRE) {
                        doRepaint = true;

                        if (currentMenu[menuIndex] == "Match pts") {
                            if (!GameEngine.gameInProgress && GameEngine.matchPoints > 1) {
                                --GameEngine.matchPoints;
                            }
                        }

                        // overlay button for volume
                        if (currentMenu[menuIndex] == "Volume") {
                            if (GameEngine.volume > 1) {
                                --GameEngine.volume;
                            }
                        } else if ((currentMenu[menuIndex] == "Game") ||
                                (currentMenu[menuIndex] == "Color") ||
                                (currentMenu[menuIndex] == "Animate") ||
                                (currentMenu[menuIndex] == "Sound") ||
                                (currentMenu[menuIndex] == "Vibrate") ||
                                (currentMenu == statisticsMenu)) {
                            doRepaint = true;
                            if (currentOptionSet == difficultyItems && (currentMenu == statisticsMenu)) {
                                if (Board.statsLevel > 0) {
                                    --Board.statsLevel;
                                } else {
                                    Board.statsLevel = 2;
                                }
                            } else if (optionValues[menuIndex] > 0) {
                                --optionValues[menuIndex];
                            } else {
                                optionValues[menuIndex] = (byte) (currentOptions[menuIndex].length - 1);
                            }
                        }
                    }
                } else {
                    // RIGHT and FIRE land here. They raise Match pts, Volume or the current
                    // option, or open the name and score forms, exactly like the right touch
                    // arrow.
                    doRepaint = true;

                    if (currentMenu[menuIndex] == "Match pts") {
                        if (!GameEngine.gameInProgress && GameEngine.matchPoints < 99) {
                            ++GameEngine.matchPoints;
                        }
                    }
                    // overlay button for volume
                    if (currentMenu[menuIndex] == "Volume") {
                        if (GameEngine.volume < 10) {
                            ++GameEngine.volume;
                        }
                    } else if (currentMenu[menuIndex] == userNameLabel) {
                        userNameForm = new Form("user Name");
                        userNameField = new TextField("Enter Name", "", 6, 0);
                        primaryCommand = new Command("OK", Command.OK, 2);
                        userNameForm.append(userNameField);

                        userNameForm.addCommand(primaryCommand);
                        userNameForm.setCommandListener(this);
                        Display.getDisplay(Main.instance).setCurrent(userNameForm);
                    } else if (currentMenu[menuIndex] == "Submit Score") {
                        submitForm = new Form("Submit Score");
                        phoneField = new TextField("Enter Phone Number", "", 15, TextField.NUMERIC);
                        primaryCommand = new Command("Cancel", Command.OK, 2);
                        sendCommand = new Command("Send", Command.OK, 1);

                        submitForm.append(phoneField);
                        submitForm.addCommand(primaryCommand);
                        submitForm.addCommand(sendCommand);
                        submitForm.setCommandListener(this);
                        Display.getDisplay(Main.instance).setCurrent(submitForm);
                    } else if ((currentMenu[menuIndex] == "Game") ||
                            (currentMenu[menuIndex] == "Color") ||
                            (currentMenu[menuIndex] == "Animate") ||
                            (currentMenu[menuIndex] == "Sound") ||
                            (currentMenu[menuIndex] == "Vibrate") ||
                            (currentMenu == statisticsMenu)) {
                        doRepaint = true;
                        if (currentOptionSet == difficultyItems && (currentMenu == statisticsMenu)) {
                            if (Board.statsLevel < (currentOptionSet[0].length - 1)) {
                                ++Board.statsLevel;
                            } else {
                                Board.statsLevel = 0;
                            }
                        } else if (optionValues[menuIndex] < (currentOptions[menuIndex].length - 1)) {
                            ++optionValues[menuIndex];
                        } else {
                            optionValues[menuIndex] = 0;
                        }
                    }
                }


                // right soft key: back button action
                if (keyCode == -7 || (keyCode == -7)) {
                    // overlay button for back of menu or option, reshow main menu
                    if (currentMenu == optionsMenu || currentMenu == helpText ||
                            currentMenu == statisticsMenu || currentMenu == aboutText
                            || currentMenu == continuePrompt ||
                            currentMenu == resignMenu ||
                            currentMenu == gameMenu) {
                        // Same back rule as the right touch button: resume during a game,
                        // otherwise return to mainMenu, and close the menu view from mainMenu
                        // itself.
                        if (GameEngine.gameInProgress && currentMenu != continuePrompt) {
                            game.resumeGame();
                            game.refreshScreen();
                        } else {
                            if (action != Canvas.FIRE) {
                                boardView.menuOpen = true;
                                introPending = true;
                                game.refreshScreen();
                                doRepaint = true;
                                currentMenu = mainMenu;
                                menuIndex = 0;
                            }
                        }
                    } else {
                        boardView.menuOpen = false;
                        game.refreshScreen();
                        introPending = true;
                        doRepaint = true;
                    }
                }

                // left soft key or fire, its single action
                if ((keyCode == -6) || action == Canvas.FIRE) {

                    // Both -6 and FIRE run the highlighted mainMenu or gameMenu entry.
                    if (currentMenu == mainMenu || currentMenu == gameMenu) {
                        doRepaint = true;
                        performMenuAction(currentMenu[menuIndex], -1);
                    } else {

                        doRepaint = true;
                        // pressed select, process if options
                        if (currentMenu == optionsMenu) {

                            // save all options when apply selected
                            if (!GameEngine.gameInProgress && action != Canvas.FIRE) {
                                for (int i = 0; i < currentOptions.length; i++) {
                                    performMenuAction(currentOptions[i][optionValues[i]], i);//all options
                                }
                                game.saveSettings(GameEngine.matchPoints, GameEngine.volume);
                                introPending = true;
                                boardView.menuOpen = false;
                                doRepaint = true;

                            }
                            if (GameEngine.gameInProgress) {

                                if (action != Canvas.FIRE) {
                                    for (int i = 0; i < currentOptions.length; i++) {
                                        performMenuAction(currentOptions[i][optionValues[i]], i);//all options
                                    }
                                    game.saveSettings(GameEngine.matchPoints, GameEngine.volume);

                                    game.resumeGame();
                                }
                            } else {
                                if (action != Canvas.FIRE) {
                                    boardView.menuOpen = true;
                                    introPending = true;

                                    doRepaint = true;
                                }
                            }
                        } else if (currentMenu == resignMenu) {
                            // Resigning and the statistics reset behave as they do in
                            // pointerPressed.
                            game.resign();

                            game.gameStatus = 15;
                            game.changeScene(4);

                        } else if (currentMenu == statisticsMenu) {
                            if (difficulty == 1 ||
                                    difficulty == 2 ||
                                    difficulty == 3) {
                                GameEngine.resetStatistics();
                            }

                        }
                    }
                }
            } else {

                if (!GameEngine.inputBlocked) {
                    // In board mode, -7 shows the next message or opens the paused game menu, and
                    // LEFT and RIGHT act on the board. KEY_NUM1 shows a pending hint, and -6 or
                    // FIRE selects unless skipSelect is set.
                    if (keyCode == -7) {
                        if (GameEngine.messagePending) {
                            game.messageTimer.showNext();
                            game.messageTimer.start(1000);
                        } else {
                            boardView.menuOpen = true;
                            currentMenu = gameMenu;
                            doRepaint = true;
                            if ((GameEngine.cubeOwner != GameState.turn && GameEngine.cubeOwner != -1)
                                    || !GameEngine.cubeEnabled
                                    || game.cubeValue >= 64) {
                                menuIndex = 1;
                            } else {
                                menuIndex = 0;
                            }
                            game.pauseGame();
                        }
                    } else if (action == Canvas.LEFT) {
                        game.boardAction(1);
                    } else if (action == Canvas.RIGHT) {
                        game.boardAction(2);
                    } else if (keyCode != -6 && action != Canvas.FIRE) {
                        // Every key except -6 and FIRE reaches this branch, and only KEY_NUM1 with
                        // a pending hint does anything.
                        if (keyCode == KEY_NUM1 && GameEngine.hintPending) {
                            game.messageTimer.showHint();
                            game.messageTimer.start(1000);
                            GameEngine.hintPending = false;
                        }
                    } else if (!GameEngine.skipSelect) {
                        game.boardAction(3);
                    }

                    // Same roll logic as the touch handler, triggered by -6 or FIRE.
                    if ((keyCode == -6  //left soft key
                            || action == Canvas.FIRE) && game.isRollAllowed()) {
                        if (!GameEngine.inputBlocked) {
                            if (GameEngine.opponentRollPending) {
                                if (GameState.skipOpponentRoll) {
                                    GameState.skipOpponentRoll = false;
                                } else {
                                    game.changeScene(3);
                                    GameState.skipOpponentRoll = false;
                                }
                                GameEngine.opponentRollPending = false;
                            }
                            if (!GameEngine.skipRoll) {

                                GameEngine.rollDice();

                            } else {
                                GameEngine.skipRoll = false;
                            }
                        }
                    }

                    if (twoPlayers && game.gameStatus == 1) {
                        GameEngine.rollDice();
                    }

                    if (GameEngine.skipSelect) {
                        GameEngine.skipSelect = false;
                    }
                }
            }
        } catch (Exception ex) {
            // Unlike the touch handler, no stack trace is printed; the key code is appended to the
            // message instead.
            System.out.print("Exception in GameCanvas.keyPressed()1" + keyCode);
        }

        if (doRepaint) {
            try {
                repaint();
            } catch (Exception e) {
                System.out.print("Exception in GameCanvas.keyPressed()2" + keyCode);
            }
        }
    }

    /**
     * Handles the Form commands. The name form's OK stores playerName, the score form's Cancel
     * restores row 8, and Send posts the score. Every path except Send returns the display to this
     * canvas and repaints.
     */
    public final void commandAction(final Command cmd, final Displayable displayable) {
        try {

            if (cmd == primaryCommand && displayable == userNameForm) {
                //existed user name
                playerName = userNameField.getString();
                // Writing through both references keeps currentOptions and optionItems in step
                // even if they are different arrays, so the options menu then shows the new name
                // in row 7.
                currentOptions[7][0] = optionItems[7][0] = playerName;
                Display.getDisplay(Main.instance).setCurrent(this);
                repaint();
            } else if (cmd == primaryCommand && displayable == secondaryForm) {
                //contact detail
                contactText = userNameField.getString();
                // Row 8 holds the contact text shown beside Submit Score.
                currentOptions[8][0] = optionItems[8][0] = contactText;
                Display.getDisplay(Main.instance).setCurrent(this);
                repaint();
            } else if (cmd == primaryCommand && displayable == submitForm) {//this is the cancel command
                // Cancel keeps row 8 showing the stored contactText and drops the typed number.
                currentOptions[8][0] = optionItems[8][0] = contactText;
                Display.getDisplay(Main.instance).setCurrent(this);
                repaint();
            } else if (cmd == sendCommand && displayable == submitForm) {
                phoneNumber = phoneField.getString();

                // An empty number only raises an alert, which returns to the canvas rather than to
                // the form.
                if ((phoneNumber.compareTo("")) == 0) {
                    showAlert("", "Please enter a valid phone number !!", AlertType.INFO);
                } else {

                    // The HTTP call runs on its own thread, so commandAction returns at once while
                    // the request blocks. The result alert is shown from that thread when the
                    // reply arrives.
                    final Thread th = new Thread() {

                        public void run() {
                            String nickName = null;

                            if (playerName.compareTo("") == 0) {
                                nickName = "Noname";
                            } else {
                                nickName = playerName;
                            }

                            // The submitted score is the sum of three statistics fields; for
                            // example, 5, 3 and 2 send score=10.
                            int total = GameEngine.statsRow2Page0 + GameEngine.statsRow2Page1 + GameEngine.statsRow2Page2;

                            // Both text values are percent-encoded, while the score is a plain
                            // integer. For nickname "Al B" and phone 123 the query is
                            // nickName=Al%20B&phone=123&score=10.
                            final String params = "nickName=" + encodeParam(nickName)
                                    + "&phone=" + encodeParam(getPhoneNumber(MainCanvas.this)) + "&score=" + total;

                            // The endpoint comes from the application's url property; sendRequest
                            // appends "?" and the parameters.
                            final String url = Main.instance.getAppProperty("url");
                            final String responseCode = sendRequest(url, params);
                            // sendRequest produces -1 and -2 itself on failure, while 1 and 0 are
                            // replies from the server. Any other reply shows no alert.
                            if (responseCode.equals("-1")) {
                                showAlert("Alert", "Oops Please Try Again !", AlertType.ERROR);

                            } else if (responseCode.equals("-2")) {
                                showAlert("Alert", "Security exception.Please allowed all Permision.", AlertType.ERROR);
                            } else if (responseCode.equals("1")) {
                                showAlert("Alert", "High score sent sucessufully.", AlertType.INFO);

                            } else if (responseCode.equals("0")) {
                                showAlert("Alert", "Parameter missing.", AlertType.INFO);
                            }

                        }
                    };
                    th.start();
                }
            }
        } catch (Exception e) {
            System.out.println("Err 9999" + e.toString());
        }
    }


    /**
     * Shows the main menu with its first item selected.
     */
    public final void showMainMenu() {
        currentMenu = mainMenu;
        menuIndex = 0;
    }


    /**
     * Sends a GET to url with params as the query string and returns the trimmed response body. It
     * returns -2 on a SecurityException and -1 on any other exception.
     */
    public static String sendRequest(String url, String params) {
        String rsp = null;
        HttpConnection c = null;
        DataInputStream is = null;
        OutputStream os = null;
        int ch;

        System.out.println("URL: " + url + "\n" + params);
        try {
            // The parameters travel in the URL, and the same bytes are also written to the
            // request's output stream.
            c = (HttpConnection) Connector.open(url + "?" + params);
            c.setRequestMethod(HttpConnection.GET);

            os = c.openOutputStream();
            byte b[] = params.getBytes();
            os.write(b, 0, b.length);

            is = new DataInputStream(c.openInputStream());
            // Each byte read becomes one char, so the body is read as single-byte text; callers
            // compare it only with short codes such as 1 or 0.
            rsp = "";

            while ((ch = is.read()) != -1) {
                rsp += (char) ch;
            }

            // Close the connections
            is.close();
            if (os != null) os.close();
            if (is != null) is.close();
            if (c != null) c.close();
        } catch (SecurityException ex) {
            // -2 reports that the platform refused the connection, which commandAction turns into
            // the permission alert.
            rsp = "-2";
            System.out.println("Error in SecurityException: " + ex.toString());
        } catch (IOException ex) {
            rsp = "-1";
            System.out.println("Error in IOException: " + ex.toString());
        } catch (Exception ex) {
            rsp = "-1";
            System.out.println("Error in send: " + ex.toString());
        }

        // Trimming removes surrounding whitespace, such as a trailing newline, so equals("1") can
        // match.
        return rsp.trim();

    }

    /**
     * Percent-encodes a value so it can be placed in a query string.
     */
    private static String encodeParam(String value) {
        // The value is encoded from its UTF-8 bytes, falling back to the platform default encoding
        // if UTF-8 is unsupported.
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = value.getBytes();
        }
        StringBuffer out = new StringBuffer();
        for (int k = 0; k < bytes.length; k++) {
            // Masking with 0xFF turns the signed byte into a value from 0 to 255 before the range
            // checks.
            int ch = bytes[k] & 0xFF;
            // Letters, digits and - _ . ~ pass through unchanged. Every other byte becomes %
            // followed by two uppercase hex digits: a space (0x20) gives %20, and é (UTF-8 bytes
            // C3 A9) gives %C3%A9.
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                    || ch == '-' || ch == '_' || ch == '.' || ch == '~') {
                out.append((char) ch);
            } else {
                out.append('%');
                // The high nibble comes first, then the low one: 0xC3 >> 4 is 12, giving C, and
                // 0xC3 & 0xF is 3.
                out.append("0123456789ABCDEF".charAt(ch >> 4));
                out.append("0123456789ABCDEF".charAt(ch & 0xF));
            }
        }
        return out.toString();
    }

    /**
     * Shows an alert that stays until the user dismisses it, then returns to this canvas; the
     * submit thread calls it too.
     */
    public final void showAlert(final String title, final String string, final AlertType alertType) {
        Alert alert = new Alert(title);
        alert.setString(string);
        alert.setTimeout(Alert.FOREVER);
        alert.setType(alertType);
        Display.getDisplay(Main.instance).setCurrent(alert, this);
    }


    /**
     * Static accessor the submit thread uses to read the number stored when Send was pressed.
     */
    public static String getPhoneNumber(MainCanvas canvas) {
        return canvas.phoneNumber;
    }

}
