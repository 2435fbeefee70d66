/*
 * The board model and the rules. points holds the whole position: points 0 to 23 hold side 1's
 * checkers as positive counts and side 2's as negative ones; 24 is side 1's bar, 25 side 2's bar,
 * 26 side 2's home and 27 side 1's home, all four as positive counts. Side 1 (the bottom side)
 * moves from 0 toward 23 and bears off into 27; side 2 (the top side) moves from 23 toward 0 and
 * bears off into 26. One generator, getCandidates, holds the rules for both sides: it is written
 * for side 1, and side 2 is generated on the mirrored board and turned back with mirrorRows.
 *
 * A move in a candidate row is four bytes: from, to, the die value it uses, and the die's index
 * in diceValues. A move is applied to points when it starts (placeStone); Board then flies it.
 */
import java.util.Random;

public final class GameState {
    public static byte[] points = new byte[28];
    /**
     * The two dice of the last roll, equal for doubles. During the opening roll diceValues[0] is
     * side 1's die and diceValues[1] side 2's.
     */
    public static byte[] diceValues = new byte[2];
    /**
     * The dice still to play this turn, 0 for a used one: two after a roll, four for doubles.
     */
    public static byte[] moves = new byte[4];
    // side to move: 1 bottom, 2 top, 0 during the opening roll
    public static int turn = 0;
    public static boolean diceRolled = false;
    public static boolean skipOpponentRoll = false;
    public static boolean whiteCanMove = true;

    // the move in flight: see Board.drawCheckers and Board.drawMoveAnimation
    public static int selectedPoint = -1;
    public static int fromPoint = -1;
    public static int toPoint = -1;
    public static boolean whiteHit = false;
    public static boolean blackHit = false;
    public static boolean barMove = false;
    public static boolean whiteTurn = false;

    // true when the position or the dice changed since getCandidates last ran
    public static boolean dirty = true;

    private static final Random random = new Random();

    private final CandidateSet candidates = new CandidateSet();
    // one board a move deep, seen from the side to move as if it were side 1
    private final byte[][] levels = new byte[5][28];
    private final byte[][] dice = new byte[5][4];
    // set while side 2's rows are generated in mirrored points, so applyRow turns them back
    private boolean mirrored = false;

    /**
     * Sets the usual starting position with both bars and homes empty.
     */
    public static void newGame() {
        for (int i = 0; i < 28; i++) {
            points[i] = 0;
        }
        points[0] = 2;
        points[11] = 5;
        points[16] = 3;
        points[18] = 5;
        points[23] = -2;
        points[12] = -5;
        points[7] = -3;
        points[5] = -5;
        for (int i = 0; i < 4; i++) {
            moves[i] = 0;
        }
        diceRolled = false;
        dirty = true;
        selectedPoint = fromPoint = toPoint = -1;
        whiteHit = blackHit = barMove = whiteTurn = false;
    }

    /**
     * Sets diceValues to two new dice and moves to the dice they give to play.
     */
    public static void roll() {
        diceValues[0] = (byte) (pick(6) + 1);
        diceValues[1] = (byte) (pick(6) + 1);
        setMoves();
    }

    /**
     * Fills moves from diceValues: the two dice, or four times the value for doubles.
     */
    public static void setMoves() {
        moves[0] = diceValues[0];
        moves[1] = diceValues[1];
        moves[2] = moves[3] = (diceValues[0] == diceValues[1]) ? diceValues[0] : 0;
        diceRolled = true;
        dirty = true;
    }

    public static int pick(int n) {
        return random.nextInt(n);
    }

    public final boolean isOwnTurn() {
        return turn == 1;
    }

    public final void fillBoard(byte[] board) {
        System.arraycopy(points, 0, board, 0, 28);
    }

    /**
     * Every legal sequence of moves for the side to move and the dice in moves, keeping only the
     * sequences that use as many dice as possible. The set is made again only when dirty.
     */
    public final CandidateSet getCandidates() {
        if (!dirty) {
            return candidates;
        }
        dirty = false;
        candidates.reset(this);
        mirrored = turn == 2;
        byte[] b = levels[0];
        for (int i = 0; i < 24; i++) {
            b[i] = mirrored ? (byte) -points[23 - i] : points[i];
        }
        b[24] = points[mirrored ? 25 : 24];
        b[25] = points[mirrored ? 24 : 25];
        b[26] = points[mirrored ? 27 : 26];
        b[27] = points[mirrored ? 26 : 27];
        System.arraycopy(moves, 0, dice[0], 0, 4);
        collect(0);
        mirrored = false;
        candidates.pruneIncomplete();
        if (turn == 2) {
            candidates.mirrorRows();
        }
        return candidates;
    }

    // tries every die left at this depth on levels[slot]; a sequence that can't go on is added
    private void collect(int slot) {
        byte[] b = levels[slot];
        boolean found = false;
        for (int k = 0; k < 4; k++) {
            byte die = dice[slot][k];
            if (die == 0 || (k > 0 && die == dice[slot][k - 1]) || (k > 1 && die == dice[slot][k - 2])) {
                continue;
            }
            for (int from = 0; from < 25; from++) {
                int to = target(b, from, die);
                if (to < 0) {
                    continue;
                }
                found = true;
                byte[] next = levels[slot + 1];
                System.arraycopy(b, 0, next, 0, 28);
                move(next, from, to);
                System.arraycopy(dice[slot], 0, dice[slot + 1], 0, 4);
                dice[slot + 1][k] = 0;
                candidates.setMove(slot, from, to, die, die == diceValues[0] ? 0 : 1);
                for (int s = slot + 1; s < 4; s++) {
                    candidates.setMove(s, 0x81, 0, 0, 0);
                }
                if (slot == 3) {
                    candidates.addIfNew();
                } else {
                    collect(slot + 1);
                }
            }
        }
        if (!found && slot > 0) {
            candidates.addIfNew();
        }
    }

    /**
     * Where side 1's checker on from lands with die on board b, or -1 when it may not move: the
     * bar goes first, two or more opposing checkers block a point, and bearing off needs all
     * fifteen at home and either the exact die or a larger one from the highest occupied point.
     */
    static int target(byte[] b, int from, int die) {
        if (b[from] <= 0 || (b[24] > 0 && from != 24)) {
            return -1;
        }
        int to = (from == 24) ? die - 1 : from + die;
        if (to < 24) {
            return b[to] >= -1 ? to : -1;
        }
        for (int p = 0; p < 18; p++) {
            if (b[p] > 0) {
                return -1;
            }
        }
        for (int p = 18; p < from && to > 24; p++) {
            if (b[p] > 0) {
                return -1;
            }
        }
        return 27;
    }

    // moves side 1's checker on b; a single opposing checker on the target goes to its bar
    private static void move(byte[] b, int from, int to) {
        b[from]--;
        if (to == 27) {
            b[27]++;
        } else if (b[to] == -1) {
            b[to] = 1;
            b[25]++;
        } else {
            b[to]++;
        }
    }

    /**
     * Plays one move of either side on board: the side is the one whose checker stands on from.
     */
    static void apply(byte[] board, int from, int to) {
        if (from == 24 || (from < 24 && board[from] > 0)) {
            move(board, from, to);
            return;
        }
        if (from == 25) {
            board[25]--;
        } else {
            board[from]++;
        }
        if (to == 26) {
            board[26]++;
        } else if (board[to] == 1) {
            board[to] = -1;
            board[24]++;
        } else {
            board[to]--;
        }
    }

    public final void applyRow(byte[] board, byte[] row) {
        for (int i = 0; i < 4 && row[i * 4] != (byte) 0x81; i++) {
            int from = row[i * 4];
            int to = row[i * 4 + 1];
            if (mirrored) {
                from = (from == 24) ? 25 : (from == 25) ? 24 : 23 - from;
                to = (to == 27) ? 26 : (to == 26) ? 27 : 23 - to;
            }
            apply(board, from, to);
        }
    }

    /**
     * Makes one move on points and starts its flight: die is the die value the move uses.
     */
    public final void placeStone(int from, int to, int die) {
        boolean sideOne = from == 24 || (from < 24 && points[from] > 0);
        whiteHit = !sideOne && to < 24 && points[to] == 1;
        blackHit = sideOne && to < 24 && points[to] == -1;
        apply(points, from, to);
        for (int k = 0; k < 4; k++) {
            if (moves[k] == die) {
                moves[k] = 0;
                break;
            }
        }
        fromPoint = from;
        toPoint = to;
        selectedPoint = to;
        barMove = to >= 26;
        whiteTurn = barMove && sideOne;
        dirty = true;
        GameEngine.startFlight(from, sideOne ? 1 : 2);
    }

    /**
     * The pips side still has to travel: side 1 counts 24 - point, side 2 point + 1, the bar 25.
     */
    public static int pips(byte[] board, int side) {
        int sum = 0;
        for (int p = 0; p < 24; p++) {
            if (side == 1 && board[p] > 0) {
                sum += board[p] * (24 - p);
            } else if (side == 2 && board[p] < 0) {
                sum -= board[p] * (p + 1);
            }
        }
        return sum + 25 * board[side == 1 ? 24 : 25];
    }

    /**
     * What the winner's game is worth before the cube: 1, 2 for a gammon (the loser has borne
     * off none), 3 for a backgammon (also a loser's checker on the bar or in the winner's home).
     */
    public static int winMultiplier(int winner) {
        int loserHome = points[winner == 1 ? 26 : 27];
        if (loserHome > 0) {
            return 1;
        }
        if (points[winner == 1 ? 25 : 24] > 0) {
            return 3;
        }
        for (int p = 0; p < 6; p++) {
            if ((winner == 1 && points[23 - p] < 0) || (winner == 2 && points[p] > 0)) {
                return 3;
            }
        }
        return 2;
    }

    /**
     * True when no contact is left: every side 1 checker has passed every side 2 checker. Then
     * MoveSolver scores the race with scoreForward or scoreBackward instead of its contact
     * evaluation.
     */
    public static boolean isPlayable(byte[] board) {
        int lowestOne = board[24] > 0 ? -1 : 24;
        int highestTwo = board[25] > 0 ? 24 : -1;
        for (int p = 0; p < 24; p++) {
            if (board[p] > 0 && p < lowestOne) {
                lowestOne = p;
            }
            if (board[p] < 0 && p > highestTwo) {
                highestTwo = p;
            }
        }
        return lowestOne > highestTwo;
    }

    /**
     * Race score of color's checkers travelling forward, toward point 23 (side 1's way): the pips
     * left, 7 for each checker not yet borne off and 1 for each outside the last six points.
     * Lower is better.
     */
    public static int scoreForward(byte[] board, int color) {
        return raceScore(board, color, true);
    }

    /**
     * The same race score for checkers travelling backward, toward point 0 (side 2's way).
     */
    public static int scoreBackward(byte[] board, int color) {
        return raceScore(board, color, false);
    }

    private static int raceScore(byte[] board, int color, boolean forward) {
        int sign = (color == 1) ? 1 : -1;
        int score = 0;
        for (int p = 0; p < 24; p++) {
            int count = board[p] * sign;
            if (count > 0) {
                int distance = forward ? 24 - p : p + 1;
                score += count * (distance + 7 + (distance > 6 ? 1 : 0));
            }
        }
        return score + board[color == 1 ? 24 : 25] * 33;
    }

    /**
     * The number of color's checkers still outside its home board, the bar included.
     */
    public static int countMarkers(byte[] board, int color) {
        int count = board[color == 1 ? 24 : 25];
        for (int p = 0; p < 18; p++) {
            int point = (color == 1) ? p : 23 - p;
            if ((color == 1 && board[point] > 0) || (color == 2 && board[point] < 0)) {
                count += Math.abs(board[point]);
            }
        }
        return count;
    }
}
