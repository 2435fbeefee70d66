/*
 * Checks the move MoveSolver picks at levels 1 to 3 for a position given as point/count pairs, a
 * side and two dice. choose fills the board, turns the dice into moves with setMoves, then starts
 * the solver for the level and side and asks for its choice among GameState's candidates.
 * homeAfter applies the chosen row to a copy of the board and counts the checkers borne off. A row
 * holds up to four moves of four bytes, with from at byte 0 and to at byte 1, ended by a from of
 * 0x81. StepPlayer then plays such a row on the live board one step at a time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * MoveSolver's choice at each level, on GameState's candidates.
 */
public class MoveSolverTest {
    private final GameState state = new GameState();
    private final MoveSolver solver = new MoveSolver();

    private byte[] choose(int level, int side, int d1, int d2, int... pairs) {
        Phone.board(pairs);
        GameState.turn = side;
        GameState.diceValues[0] = (byte) d1;
        GameState.diceValues[1] = (byte) d2;
        GameState.setMoves();
        solver.begin(level, side);
        return solver.chooseGuess(state);
    }

    /**
     * Copies the live board into a fresh 28-entry array, applies the row there and reads the count
     * on home: 26 for side 2, 27 for side 1.
     */
    private int homeAfter(byte[] row, int home) {
        byte[] board = new byte[28];
        state.fillBoard(board);
        state.applyRow(board, row);
        return board[home];
    }

    @Test
    public void easyPlaysOneOfTheLegalSequences() {
        byte[] row = choose(1, 2, 3, 1, 0, 2, 11, 5, 16, 3, 18, 5, 23, -2, 12, -5, 7, -3, 5, -5);
        assertNotNull(row);
        // Marks the state dirty so getCandidates builds the list again and the chosen row can be
        // looked up in it.
        GameState.dirty = true;
        CandidateSet set = state.getCandidates();
        boolean found = false;
        for (int r = 0; r < set.count; r++) {
            found |= java.util.Arrays.equals(set.getRow(r), row);
        }
        assertTrue(found);
    }

    @Test
    public void normalAndHardBearOffAsManyAsTheyCanInARace() {
        for (int level = 2; level <= 3; level++) {
            // Side 2 bears off from point p with a die of p + 1, so the 6 takes the checker on 5
            // and the 5 takes the one on 4. That makes 8 + 2 = 10 off.
            byte[] row = choose(level, 2, 6, 5, 5, -1, 4, -1, 1, -5, 26, 8, 20, 15);
            assertEquals(10, homeAfter(row, 26));
        }
    }

    @Test
    public void theHintForSideOneScoresItsRaceForward() {
        // Side 1 bears off from p with a die of 24 - p, so the 6 takes 18 and the 5 takes 19. That
        // makes 8 + 2 = 10 off.
        byte[] row = choose(3, 1, 6, 5, 18, 1, 19, 1, 22, 5, 27, 8, 3, -15);
        assertEquals(10, homeAfter(row, 27));
    }

    // the moves of a row, turned to side 1's points when mirror is set
    private static String moves(byte[] row, boolean mirror) {
        String s = "";
        for (int i = 0; i < 4 && row[i * 4] != (byte) 0x81; i++) {
            int from = row[i * 4];
            int to = row[i * 4 + 1];
            if (mirror) {
                // Side 2's points turn into side 1's as 23 - p, its bar 25 into 24 and its home 26
                // into 27. For example, 17>11 becomes 6>12.
                from = from == 25 ? 24 : 23 - from;
                to = to == 26 ? 27 : 23 - to;
            }
            s += from + ">" + to + " ";
        }
        return s;
    }

    @Test
    public void theComputerScoresContactForItsOwnCheckersAsSideOneDoes() {
        // side 1's checkers as point/count pairs, the opening first; side 2's stand on the mirrored
        // points, so side 2 plays side 1's choice turned round
        int[][] positions = {{0, 2, 11, 5, 16, 3, 18, 5}, {2, 2, 3, 1, 9, 4, 15, 2, 18, 3, 23, 3},
                {0, 1, 3, 4, 9, 3, 11, 4, 13, 3}, {0, 3, 1, 1, 9, 2, 11, 1, 16, 8}};
        // Side 1's pairs come first and side 2's stand on 23 - point with negated counts, making
        // the board symmetric. Side 2's choice must then equal side 1's turned round for all 21
        // rolls with d2 no larger than d1.
        for (int[] ones : positions) {
            int[] pairs = new int[ones.length * 2];
            for (int i = 0; i < ones.length; i += 2) {
                pairs[i] = ones[i];
                pairs[i + 1] = ones[i + 1];
                pairs[ones.length + i] = 23 - ones[i];
                pairs[ones.length + i + 1] = -ones[i + 1];
            }
            for (int d1 = 1; d1 <= 6; d1++) {
                for (int d2 = 1; d2 <= d1; d2++) {
                    String one = moves(choose(3, 1, d1, d2, pairs), false);
                    assertEquals(ones[0] + ": " + d1 + "-" + d2, one, moves(choose(3, 2, d1, d2, pairs), true));
                }
            }
        }
    }

    @Test
    public void theStepPlayerPlaysTheMovesOfItsPlanAndNoOthers() {
        StepPlayer player = new StepPlayer(Phone.start().game);
        choose(3, 2, 6, 5, 23, -4, 0, 1);
        // The plan holds 23>17, 23>18, 17>11 and 18>13. advance plays one step per call and
        // returns true once the plan is done, leaving 2 on 23 and one each on 11 and 13.
        player.start(new byte[]{23, 17, 6, 0, 23, 18, 5, 1, 17, 11, 6, 0, 18, 13, 5, 1}, state);
        while (!player.advance()) {
        }
        String played = java.util.Arrays.toString(GameState.points);
        assertEquals("-2 0 0 -1 -1", GameState.points[23] + " " + GameState.points[17] + " " + GameState.points[18] + " "
                + GameState.points[11] + " " + GameState.points[13]);
        // a plan that ends before its first move places nothing
        player.start(new byte[]{(byte) 0x81, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, state);
        assertTrue(player.advance());
        assertEquals(played, java.util.Arrays.toString(GameState.points));
    }

    @Test
    public void noLegalMoveGivesNoChoice() {
        // Side 1 must enter from 24, but 6-6 lands only on 5, which side 2 holds with two
        // checkers. The solver returns no row.
        assertEquals(null, choose(2, 1, 6, 6, 24, 1, 5, -2, 11, -13));
    }
}
