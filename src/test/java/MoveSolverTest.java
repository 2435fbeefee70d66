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
        GameState.marks[0] = (byte) d1;
        GameState.marks[1] = (byte) d2;
        GameState.setMoves();
        solver.begin(level, side);
        return solver.chooseGuess(state);
    }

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
            byte[] row = choose(level, 2, 6, 5, 5, -1, 4, -1, 1, -5, 26, 8, 20, 15);
            assertEquals(10, homeAfter(row, 26));
        }
    }

    @Test
    public void theHintForSideOneScoresItsRaceForward() {
        byte[] row = choose(3, 1, 6, 5, 18, 1, 19, 1, 22, 5, 27, 8, 3, -15);
        assertEquals(10, homeAfter(row, 27));
    }

    @Test
    public void noLegalMoveGivesNoChoice() {
        assertEquals(null, choose(2, 1, 6, 6, 24, 1, 5, -2, 11, -13));
    }
}
