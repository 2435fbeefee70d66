/*
 * The game flow: the match and its rounds, the opening roll, turns, the player's moves through the
 * cursor, the computer's turn (MoveSolver chooses, StepPlayer plays it a phase a frame), the
 * doubling cube, resigning, sound, and the record stores that keep the settings, the statistics
 * and an unfinished game. MainCanvas creates one engine and calls it from its key, touch and paint
 * handlers; paintBoard calls Board's draw methods every frame, and a thread asks for a repaint
 * while a game is shown so flights and blinking advance.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

public final class GameEngine implements Runnable {
    private static final String SETTINGS_STORE = "bgSettings";
    private static final String STATISTICS_STORE = "bgStatistics";
    private static final String GAME_STORE = "bgGame";

    // the banners Board.drawMessageBox knows, by colour: moves, can't move, wins
    private static final String[][] BANNERS = {{"White moves", "White can't move", "White wins!"},
            {"Black moves", "Black can't move", "Black wins!"}};

    private static GameEngine current;

    /**
     * 1 opening roll, 2/3 side 1/2 moving, 4/5 side 1/2 to roll, 6 no game, 15 round over, 16/17
     * side 1/2 has no legal move, 20/21 side 1/2 doubled and the other must answer, 22 match over.
     */
    public int gameStatus = 6;
    public int cubeValue = 1;
    // the round's winner and the points won, for Board.drawRoundWinner
    public String resignedBy = "";
    public int resignPoints = 0;
    public MessageTimer messageTimer;

    // the snapshot taken when a turn starts and after each roll: what Exit saves
    public byte[] boardData = new byte[24];
    public byte[] barData = new byte[2];
    public byte[] homeData = new byte[2];
    public byte[] diceData = new byte[2];
    public byte[] moveData = new byte[4];
    private int snapshotStatus = 6;

    // cursor point, and the selected source (-1 none)
    public static int cursorPoint = -1;
    public static int moveFrom = -1;

    // -1 centred, else the side that owns the cube and alone may double
    public static int cubeOwner = -1;
    // a double may be offered: only before the side to move rolls
    public static boolean cubeEnabled = false;
    // 0 opening roll, else the side to roll
    public static int rollState = 0;
    // the side that rolled last
    public static int lastTurn = 0;
    public static int matchPoints = 3;
    public static int volume = 5;
    public static int bottomMatchScore = 0;
    public static int topMatchScore = 0;
    // pip counts of side 2 (top) and side 1 (bottom)
    public static int topScore = 0;
    public static int bottomScore = 0;
    public static final int resignGamePoints = 1;
    public static final int resignGammonPoints = 2;
    public static final int resignBackgammonPoints = 3;

    public static boolean gameInProgress = false;
    public static boolean animate = true;
    public static boolean sound = true;
    public static boolean vibrate = false;
    // the top side is a second player, not the computer
    public static boolean secondPlayerHuman = false;

    // a checker is in flight (set when a move starts, cleared by Board when it lands)
    public static boolean selecting = false;
    // the flight is animated
    public static boolean moving = false;
    public static boolean redraw = false;
    public static boolean dicesShown = false;
    public static boolean undoAvailable = false;
    public static int undoFrom = -1;

    public static boolean inputBlocked = false;
    // a double waits for its answer; no roll meanwhile
    public static boolean doublePending = false;
    public static boolean skipSelect = false;
    public static boolean skipRoll = false;
    public static boolean hintPending = false;
    public static boolean messagePending = false;
    public static boolean opponentRollPending = false;

    // statistics per level (page 0 Easy, 1 Normal, 2 Hard): wins, losses, win rate in per cent,
    // longest win streak, longest loss streak, current streak (negative for losses)
    public static int statsRow2Page0, statsRow2Page1, statsRow2Page2;
    public static int statsRow3Page0, statsRow3Page1, statsRow3Page2;
    public static int statsPercentPage0, statsPercentPage1, statsPercentPage2;
    public static int statsRow6Page0, statsRow6Page1, statsRow6Page2;
    public static int statsRow7Page0, statsRow7Page1, statsRow7Page2;
    public static int statsRow8Page0, statsRow8Page1, statsRow8Page2;
    private static int[][] stats = new int[3][6];

    private static boolean flying = false;
    private static int flightFrom = -1;

    private final MainCanvas canvas;
    private final GameState state = new GameState();
    private final MoveSolver solver = new MoveSolver();
    private final StepPlayer stepPlayer;
    // the dice frames drawPlayerFrames draws, set through setRow
    private final boolean[][] frames = new boolean[2][4];
    // colour of each shown die: 0 side 1's, 1 side 2's
    private final int[] diceColours = new int[2];
    // the cursor's choices: the sources, or the selected source followed by its targets
    private final byte[] targets = new byte[20];
    private int targetCount = 0;
    private int level = 1;
    private boolean paused = false;
    private int pausedStatus;
    private int pausedCube;
    private boolean computerScene = false;
    private boolean planned = false;
    private long nextStep = 0;
    private byte[] saved = null;

    public GameEngine(MainCanvas canvas) {
        this.canvas = canvas;
        current = this;
        messageTimer = new MessageTimer(this);
        stepPlayer = new StepPlayer(this);
        loadSettings();
        loadStatistics();
        new Thread(this).start();
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
            if (redraw || !isMenuVisible()) {
                redraw = false;
                canvas.repaint();
            }
        }
    }

    /**
     * Starts a match: sides is the number of sides on the board (2), humans 1 against the
     * computer or 2, level the computer's level 1..3.
     */
    public final void startGame(int sides, int humans, int level) {
        this.level = level;
        secondPlayerHuman = humans == 2;
        bottomMatchScore = 0;
        topMatchScore = 0;
        messageTimer.clear();
        gameInProgress = true;
        paused = false;
        changeScene(4);
        newRound();
    }

    private void newRound() {
        GameState.newGame();
        GameState.turn = 0;
        cubeValue = 1;
        cubeOwner = -1;
        cubeEnabled = false;
        doublePending = false;
        gameStatus = 1;
        rollState = 0;
        planned = false;
        stepPlayer.stop();
        flying = selecting = moving = false;
        moveFrom = -1;
        cursorPoint = -1;
        hintPending = false;
        messageTimer.hint = null;
        clearFrames();
        snapshot();
    }

    public static boolean isGameStarted() {
        return gameInProgress;
    }

    /**
     * The menu shows while no game runs or while the game is paused. Paused, the game menu closes
     * by itself once an entry has changed the game (a double offered or answered, a resign).
     */
    public final boolean isMenuVisible() {
        if (paused && (gameStatus != pausedStatus || cubeValue != pausedCube)) {
            paused = false;
        }
        return !gameInProgress || paused;
    }

    public final void pauseGame() {
        paused = true;
        pausedStatus = gameStatus;
        pausedCube = cubeValue;
    }

    public final void resumeGame() {
        paused = false;
    }

    public final void refreshScreen() {
        canvas.repaint();
    }

    /**
     * 3 the computer's turn: input is blocked and paintBoard plays it. 4 waiting for the player.
     */
    public final void changeScene(int scene) {
        computerScene = scene == 3;
        inputBlocked = computerScene;
        if (computerScene) {
            opponentRollPending = false;
            nextStep = Math.max(nextStep, System.currentTimeMillis() + 400);
        }
    }

    public final boolean isRollAllowed() {
        return !doublePending && (gameStatus == 1
                || ((gameStatus == 4 || gameStatus == 5) && !GameState.diceRolled));
    }

    /**
     * Rolls for the opening (one die a side, the higher starts with both, equal rolls again) or
     * for the side to roll, then starts its moves.
     */
    public static void rollDice() {
        GameEngine engine = current;
        if (!engine.isRollAllowed()) {
            return;
        }
        GameState.roll();
        if (engine.gameStatus == 1) {
            while (GameState.diceValues[0] == GameState.diceValues[1]) {
                GameState.roll();
            }
            GameState.turn = GameState.diceValues[0] > GameState.diceValues[1] ? 1 : 2;
            rollState = GameState.turn;
            engine.diceColours[0] = 0;
            engine.diceColours[1] = 1;
        } else {
            engine.diceColours[0] = engine.diceColours[1] = GameState.turn - 1;
        }
        lastTurn = GameState.turn;
        cubeEnabled = false;
        GameState.whiteCanMove = true;
        engine.beginMoves();
    }

    private void beginMoves() {
        int side = GameState.turn;
        if (state.getCandidates().count == 0) {
            gameStatus = 15 + side;
            MainCanvas.needsRefresh = true;
            messageTimer.add(banner(side, 1));
            if (!isHuman(side)) {
                changeScene(4);
            }
        } else {
            gameStatus = side + 1;
            if (isHuman(side)) {
                hintPending = true;
                cursorPoint = firstChoice();
            } else {
                changeScene(3);
            }
        }
        snapshot();
    }

    private static boolean isHuman(int side) {
        return side == 1 || MainCanvas.twoPlayers;
    }

    /**
     * Hands the turn to side, which must roll next; the computer starts no sooner than delayMs.
     */
    public final void setTurn(int side, long delayMs) {
        GameState.turn = side;
        rollState = side;
        gameStatus = (side == 1) ? 4 : 5;
        for (int k = 0; k < 4; k++) {
            GameState.moves[k] = 0;
        }
        GameState.diceRolled = false;
        GameState.dirty = true;
        cubeEnabled = true;
        moveFrom = -1;
        hintPending = false;
        messageTimer.hint = null;
        opponentRollPending = side == 2;
        GameState.skipOpponentRoll = MainCanvas.twoPlayers;
        nextStep = System.currentTimeMillis() + delayMs;
        clearFrames();
        messageTimer.add(banner(side, 0));
        snapshot();
    }

    /**
     * 1 left and 2 right move the cursor through the choices, 3 selects: a source, then one of its
     * targets (or the source again to drop it). On a finished round, 3 goes on.
     */
    public final void boardAction(int action) {
        if (gameStatus == 15) {
            if (action == 3) {
                nextRound();
                skipRoll = isRollAllowed();
            }
            return;
        }
        if (!(gameStatus == 2 || (gameStatus == 3 && MainCanvas.twoPlayers)) || flying) {
            return;
        }
        int count = fillChoices();
        int i = 0;
        while (i < count && targets[i] != cursorPoint) {
            i++;
        }
        if (action != 3) {
            if (i == count) {
                cursorPoint = targets[action == 2 ? 0 : count - 1];
            } else {
                cursorPoint = targets[(i + (action == 2 ? 1 : count - 1)) % count];
            }
        } else if (moveFrom == -1) {
            if (i < count) {
                moveFrom = cursorPoint;
                targetCount = fillChoices();
                cursorPoint = targets[1];
            }
        } else if (cursorPoint == moveFrom) {
            moveFrom = -1;
        } else if (i < count) {
            CandidateSet set = state.getCandidates();
            for (int r = 0; r < set.count; r++) {
                byte[] row = set.getRow(r);
                if (row[0] == moveFrom && row[1] == cursorPoint) {
                    makeMove(row[0], row[1], row[2]);
                    return;
                }
            }
        }
    }

    private void makeMove(int from, int to, int die) {
        state.placeStone(from, to, die);
        moveFrom = -1;
        messageTimer.hint = null;
        int side = GameState.turn;
        if (GameState.points[side == 1 ? 27 : 26] == 15 || state.getCandidates().count == 0) {
            endTurn(side);
            skipRoll = isRollAllowed();
        } else {
            cursorPoint = firstChoice();
        }
    }

    // the sources of the side to move, or with moveFrom set, moveFrom and then its targets
    private int fillChoices() {
        CandidateSet set = state.getCandidates();
        int n = 0;
        if (moveFrom != -1) {
            targets[n++] = (byte) moveFrom;
        }
        int first = n;
        for (int r = 0; r < set.count; r++) {
            byte[] row = set.getRow(r);
            int p = (moveFrom == -1) ? row[0] : (row[0] == moveFrom ? row[1] : -1);
            int i = first;
            while (i < n && targets[i] < p) {
                i++;
            }
            if (p < 0 || (i < n && targets[i] == p)) {
                continue;
            }
            System.arraycopy(targets, i, targets, i + 1, n - i);
            targets[i] = (byte) p;
            n++;
        }
        return n;
    }

    private int firstChoice() {
        return fillChoices() > 0 ? targets[0] : -1;
    }

    private void endTurn(int side) {
        moveFrom = -1;
        if (GameState.points[side == 1 ? 27 : 26] == 15) {
            roundOver(side);
            return;
        }
        setTurn(3 - side, 0L);
        if (side == 2 && !MainCanvas.twoPlayers) {
            changeScene(4);
        } else if (side == 1 && !MainCanvas.twoPlayers && aiWantsDouble()) {
            gameStatus = 21;
            doublePending = true;
            MainCanvas.needsRefresh = true;
        }
    }

    private void roundOver(int winner) {
        int won = cubeValue * GameState.winMultiplier(winner);
        if (winner == 1) {
            bottomMatchScore += won;
        } else {
            topMatchScore += won;
        }
        resignedBy = sideName(winner);
        resignPoints = won;
        gameStatus = 15;
        hintPending = false;
        MainCanvas.needsRefresh = true;
        changeScene(4);
        messageTimer.add(banner(winner, 2));
        snapshot();
    }

    // after a round: the match is over once a side has matchPoints, else the next round starts
    private void nextRound() {
        if (bottomMatchScore >= matchPoints || topMatchScore >= matchPoints) {
            gameStatus = 22;
            MainCanvas.needsRefresh = true;
            if (!MainCanvas.twoPlayers) {
                recordMatch(bottomMatchScore >= matchPoints);
            }
            return;
        }
        newRound();
    }

    /**
     * Side 1 resigns against the computer, the side to move between two players: the other side
     * gets the points of the chosen row (a game, a gammon, a backgammon, or what it needs to win
     * the match).
     */
    public final void resign() {
        int loser = (MainCanvas.twoPlayers && GameState.turn == 2) ? 2 : 1;
        int row = canvas.menuIndex;
        int lost;
        if (row == 0) {
            lost = resignGamePoints * cubeValue;
        } else if (row == 1) {
            lost = resignGammonPoints * cubeValue;
        } else if (row == 2) {
            lost = resignBackgammonPoints * cubeValue;
        } else {
            lost = matchPoints - (loser == 1 ? topMatchScore : bottomMatchScore);
        }
        if (loser == 1) {
            topMatchScore += lost;
        } else {
            bottomMatchScore += lost;
        }
        resignedBy = sideName(3 - loser);
        resignPoints = lost;
        moveFrom = -1;
        hintPending = false;
        MainCanvas.needsRefresh = true;
    }

    /**
     * The computer doubles when the cube is centred or its own and below 64, and its pip count is
     * at most four fifths of the player's.
     */
    public final boolean aiWantsDouble() {
        if (cubeOwner == 1 || cubeValue >= 64) {
            return false;
        }
        return GameState.pips(GameState.points, 2) * 5 <= GameState.pips(GameState.points, 1) * 4;
    }

    // the moves the computer would play for the side to move
    final byte[] findHint() {
        if (gameStatus != 2 && gameStatus != 3) {
            return null;
        }
        solver.begin(level, GameState.turn);
        byte[] row = solver.chooseGuess(state);
        if (row == null) {
            return null;
        }
        byte[] hint = new byte[16];
        System.arraycopy(row, 0, hint, 0, 16);
        return hint;
    }

    // one step of the computer's turn: its roll, its choice, then a StepPlayer phase a step
    private void playComputer() {
        long now = System.currentTimeMillis();
        if (!computerScene || flying || now < nextStep) {
            return;
        }
        nextStep = now + 250;
        if (gameStatus == 5 && !GameState.diceRolled) {
            rollDice();
        } else if (gameStatus == 3 && !planned) {
            solver.begin(level, 2);
            stepPlayer.start(solver.chooseGuess(state), state);
            planned = true;
        } else if (gameStatus == 3 && stepPlayer.advance()) {
            planned = false;
            clearFrames();
            endTurn(2);
        }
    }

    static void startFlight(int from, int side) {
        flying = true;
        flightFrom = from;
        selecting = true;
        moving = animate;
        Board.highlightSide = side;
    }

    public final void setRow(int die, boolean leftHalf, boolean leftBlinks, boolean rightHalf,
                             boolean rightBlinks) {
        frames[die][0] = leftHalf;
        frames[die][1] = leftBlinks;
        frames[die][2] = rightHalf;
        frames[die][3] = rightBlinks;
    }

    // no dice frames on either side
    private void clearFrames() {
        setRow(0, false, false, false, false);
        setRow(1, false, false, false, false);
    }

    public static void showLeft(int point) {
        moveFrom = point;
    }

    public static void showRight(int point) {
        cursorPoint = point;
    }

    public final void paintBoard(Board board, Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, board.screenWidth, board.screenHeight);
        topScore = GameState.pips(GameState.points, 2);
        bottomScore = GameState.pips(GameState.points, 1);
        board.drawBackground(g);
        board.drawStatusBar(g);
        // the board's own coordinates start 20 pixels in; the rest is drawn there
        g.translate(20, 0);
        // the bar checker's place is the flight's start only on the frame that captures its ends
        board.drawCheckers(state, g, GameState.toPoint != -1 ? flightFrom : -1);
        if (flying) {
            board.drawMoveAnimation(g, flightFrom, state);
            if (!selecting) {
                flying = false;
                moving = false;
            }
        }
        board.drawDoubleCube(g);
        if (gameStatus == 1 || ((gameStatus == 4 || gameStatus == 5) && !GameState.diceRolled)) {
            board.drawRollPanel(g);
        } else {
            if (GameState.diceRolled) {
                board.drawDiceRolled(state, diceColours, g);
                board.drawPlayerFrames(frames, g);
            }
            if (gameStatus != 22) {
                board.drawMenuBar(g);
            }
        }
        boolean humanMoving = gameStatus == 2 || (gameStatus == 3 && MainCanvas.twoPlayers);
        if (humanMoving || computerScene) {
            board.drawPointMarker(cursorPoint, g);
        }
        if (humanMoving && moveFrom != -1) {
            board.drawPossibleMoves(targetCount, targets, g);
        }
        byte[] hint = messageTimer.hint;
        for (int i = 0; hint != null && i < 4 && hint[i * 4] != (byte) 0x81; i++) {
            board.drawPointHighlight(hint[i * 4], g);
            board.drawPointHighlight(hint[i * 4 + 1], g);
        }
        board.drawMessage(messageTimer.current(), g);
        if (gameStatus == 15) {
            board.drawRoundWinner(g);
        } else if (gameStatus == 22) {
            board.drawMatchWinner(g);
        }
        playComputer();
    }

    /**
     * 1 a hit, 2 a move, 4 a win: a tone when Sound is on, at the Volume, and a buzz for hits and
     * wins when Vibrate is on.
     */
    public final void playSound(int kind) {
        try {
            if (vibrate && kind != 2) {
                Display.getDisplay(Main.instance).vibrate(kind == 4 ? 500 : 150);
            }
            if (sound) {
                Manager.playTone(kind == 1 ? 60 : (kind == 4 ? 76 : 69), kind == 4 ? 600 : 100, volume * 10);
            }
        } catch (Exception e) {
            System.out.println("playSound>>" + e);
        }
    }

    private String sideName(int side) {
        if (side == 2) {
            return MainCanvas.twoPlayers ? "Player" : "AI";
        }
        return canvas.playerName.compareTo("") == 0 ? "Noname" : canvas.playerName;
    }

    private static String banner(int side, int kind) {
        return BANNERS[((side == 1) == (MainCanvas.sideColor == 1)) ? 0 : 1][kind];
    }

    private void snapshot() {
        System.arraycopy(GameState.points, 0, boardData, 0, 24);
        System.arraycopy(GameState.points, 24, barData, 0, 2);
        System.arraycopy(GameState.points, 26, homeData, 0, 2);
        System.arraycopy(GameState.diceValues, 0, diceData, 0, 2);
        System.arraycopy(GameState.moves, 0, moveData, 0, 4);
        snapshotStatus = gameStatus;
    }

    /**
     * Saves whether a game runs and, if one does, the snapshot with the cube, the scores, the
     * level, the match length and the round's result.
     */
    public final void saveGame(boolean inProgress, int lastTurn, byte[] board, byte[] bar, int turn,
                               byte[] home, byte[] dice, byte[] moves) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(inProgress);
            if (inProgress) {
                out.writeByte(lastTurn);
                out.writeByte(turn);
                out.write(board);
                out.write(bar);
                out.write(home);
                out.write(dice);
                out.write(moves);
                out.writeByte(gameStatus == 15 ? 15 : snapshotStatus);
                out.writeInt(cubeValue);
                out.writeByte(cubeOwner);
                out.writeInt(bottomMatchScore);
                out.writeInt(topMatchScore);
                out.writeByte(level);
                out.writeInt(matchPoints);
                out.writeBoolean(MainCanvas.twoPlayers);
                out.writeUTF(resignedBy);
                out.writeInt(resignPoints);
            }
            writeRecord(GAME_STORE, bytes.toByteArray());
        } catch (Exception e) {
            System.out.println("saveGame>>" + e);
        }
    }

    public final void readSavedData() {
        saved = readRecord(GAME_STORE);
    }

    public final boolean hasSavedGame() {
        return saved != null && saved.length > 0 && saved[0] != 0;
    }

    /**
     * Takes back the saved game's snapshot, cube, scores, side to move, level and match length.
     */
    public final void restoreGame() {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved));
            in.readBoolean();
            lastTurn = in.readByte();
            GameState.turn = in.readByte();
            in.readFully(boardData);
            in.readFully(barData);
            in.readFully(homeData);
            in.readFully(diceData);
            in.readFully(moveData);
            snapshotStatus = in.readByte();
            cubeValue = in.readInt();
            cubeOwner = in.readByte();
            bottomMatchScore = in.readInt();
            topMatchScore = in.readInt();
            level = in.readByte();
            matchPoints = in.readInt();
            MainCanvas.twoPlayers = in.readBoolean();
            secondPlayerHuman = MainCanvas.twoPlayers;
            resignedBy = in.readUTF();
            resignPoints = in.readInt();
            if (!MainCanvas.twoPlayers) {
                canvas.difficulty = level;
            }
            MainCanvas.optionValues[0] = (byte) (MainCanvas.twoPlayers ? 3 : level - 1);
            messageTimer.clear();
            gameInProgress = true;
            paused = false;
            changeScene(4);
        } catch (Exception e) {
            System.out.println("restoreGame>>" + e);
        }
    }

    /**
     * Puts the snapshot back on the board. The key that chose Continue goes on to the board
     * handlers, so its select and roll are swallowed.
     */
    public final void restoreBoard() {
        System.arraycopy(boardData, 0, GameState.points, 0, 24);
        System.arraycopy(barData, 0, GameState.points, 24, 2);
        System.arraycopy(homeData, 0, GameState.points, 26, 2);
        System.arraycopy(diceData, 0, GameState.diceValues, 0, 2);
        System.arraycopy(moveData, 0, GameState.moves, 0, 4);
        gameStatus = snapshotStatus;
        GameState.diceRolled = false;
        for (int k = 0; k < 4; k++) {
            GameState.diceRolled |= moveData[k] != 0;
        }
        GameState.dirty = true;
        rollState = (gameStatus == 1) ? 0 : GameState.turn;
        diceColours[0] = diceColours[1] = GameState.turn - 1;
        cubeEnabled = (gameStatus == 4 || gameStatus == 5);
        opponentRollPending = gameStatus == 5;
        GameState.skipOpponentRoll = MainCanvas.twoPlayers;
        moveFrom = -1;
        hintPending = gameStatus == 2 || (gameStatus == 3 && MainCanvas.twoPlayers);
        cursorPoint = hintPending ? firstChoice() : -1;
        if (gameStatus == 3 && !MainCanvas.twoPlayers) {
            changeScene(3);
        }
        skipSelect = true;
        skipRoll = isRollAllowed();
    }

    /**
     * Keeps the options (every row's choice, the match length, the volume and the name).
     */
    public final void saveSettings(int matchPoints, int volume) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(MainCanvas.optionValues, 0, 9);
            out.writeInt(matchPoints);
            out.writeInt(volume);
            out.writeUTF(canvas.playerName);
            writeRecord(SETTINGS_STORE, bytes.toByteArray());
        } catch (Exception e) {
            System.out.println("saveSettings>>" + e);
        }
    }

    // reads the options back and applies them the way Options' Save does; the colour is set
    // directly, as Board, which loads the colour's images, doesn't exist yet
    private void loadSettings() {
        byte[] data = readRecord(SETTINGS_STORE);
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            in.readFully(MainCanvas.optionValues, 0, 9);
            matchPoints = in.readInt();
            volume = in.readInt();
            canvas.playerName = in.readUTF();
            canvas.optionItems[7][0] = canvas.playerName;
            for (int i = 0; i < 9; i++) {
                if (i != 1) {
                    canvas.performMenuAction(canvas.optionItems[i][MainCanvas.optionValues[i]], i);
                }
            }
            MainCanvas.sideColor = MainCanvas.optionValues[1] + 1;
        } catch (Exception e) {
            System.out.println("loadSettings>>" + e);
        }
    }

    // a match against the computer at the current level ends
    private void recordMatch(boolean won) {
        int[] s = stats[level - 1];
        if (won) {
            s[0]++;
            s[5] = (s[5] > 0) ? s[5] + 1 : 1;
            s[3] = Math.max(s[3], s[5]);
        } else {
            s[1]++;
            s[5] = (s[5] < 0) ? s[5] - 1 : -1;
            s[4] = Math.max(s[4], -s[5]);
        }
        s[2] = s[0] * 100 / (s[0] + s[1]);
        publishStatistics();
        saveStatistics();
    }

    public final void saveStatistics() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 6; j++) {
                    out.writeInt(stats[i][j]);
                }
            }
            writeRecord(STATISTICS_STORE, bytes.toByteArray());
        } catch (Exception e) {
            System.out.println("saveStatistics>>" + e);
        }
    }

    private static void loadStatistics() {
        byte[] data = readRecord(STATISTICS_STORE);
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 6; j++) {
                    stats[i][j] = in.readInt();
                }
            }
        } catch (Exception e) {
            stats = new int[3][6];
        }
        publishStatistics();
    }

    public static void resetStatistics() {
        stats = new int[3][6];
        publishStatistics();
        current.saveStatistics();
    }

    private static void publishStatistics() {
        statsRow2Page0 = stats[0][0];
        statsRow2Page1 = stats[1][0];
        statsRow2Page2 = stats[2][0];
        statsRow3Page0 = stats[0][1];
        statsRow3Page1 = stats[1][1];
        statsRow3Page2 = stats[2][1];
        statsPercentPage0 = stats[0][2];
        statsPercentPage1 = stats[1][2];
        statsPercentPage2 = stats[2][2];
        statsRow6Page0 = stats[0][3];
        statsRow6Page1 = stats[1][3];
        statsRow6Page2 = stats[2][3];
        statsRow7Page0 = stats[0][4];
        statsRow7Page1 = stats[1][4];
        statsRow7Page2 = stats[2][4];
        statsRow8Page0 = stats[0][5];
        statsRow8Page1 = stats[1][5];
        statsRow8Page2 = stats[2][5];
    }

    private static byte[] readRecord(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            return store.getNumRecords() > 0 ? store.getRecord(1) : null;
        } catch (Exception e) {
            System.out.println("readRecord>>" + e);
            return null;
        } finally {
            close(store);
        }
    }

    private static void writeRecord(String name, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } finally {
            close(store);
        }
    }

    private static void close(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("closeRecordStore>>" + e);
        }
    }
}
