import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules in GameState, through getCandidates as the player's and the computer's moves use them.
 */
public class GameStateTest {
    private final GameState state = new GameState();

    // side to move and dice on the board given as point/count pairs
    private CandidateSet candidates(int side, int d1, int d2, int... pairs) {
        Phone.board(pairs);
        GameState.turn = side;
        GameState.diceValues[0] = (byte) d1;
        GameState.diceValues[1] = (byte) d2;
        GameState.setMoves();
        return state.getCandidates();
    }

    // every row's moves as "from>to from>to", one row a line, sorted
    private static String rows(CandidateSet set) {
        String[] lines = new String[set.count];
        for (int r = 0; r < set.count; r++) {
            byte[] row = set.getRow(r);
            lines[r] = "";
            for (int i = 0; i < 4 && row[i * 4] != (byte) 0x81; i++) {
                lines[r] += (i > 0 ? " " : "") + row[i * 4] + ">" + row[i * 4 + 1];
            }
        }
        java.util.Arrays.sort(lines);
        return String.join("\n", lines);
    }

    @Test
    public void aCheckerOnTheBarEntersFirstAndNotOnABlockedPoint() {
        CandidateSet set = candidates(1, 3, 5, 24, 1, 2, -2, 10, 14);
        assertEquals("24>4 10>13\n24>4 4>7", rows(set));
    }

    @Test
    public void sideTwoEntersOnItsOwnSideAndMovesDown() {
        CandidateSet set = candidates(2, 2, 2, 25, 2, 21, 2, 0, -13);
        // two enter on 22 (24 - 2), the other two moves go on down the board
        for (int r = 0; r < set.count; r++) {
            byte[] row = set.getRow(r);
            assertEquals(25, row[0]);
            assertEquals(22, row[1]);
            assertEquals(25, row[4]);
            assertEquals(4, set.firstEmptySlot(r));
        }
        assertTrue(set.count > 0);
    }

    @Test
    public void aSingleOpposingCheckerIsHitOntoItsBar() {
        candidates(1, 1, 6, 0, 15, 1, -1, 23, -14);
        state.placeStone(0, 1, 1);
        assertEquals(1, GameState.points[1]);
        assertEquals(1, GameState.points[25]);
        assertTrue(GameState.blackHit);
        assertEquals(14, GameState.points[0]);
        // the die is used up, the 6 is left
        assertEquals("0 6 0 0", GameState.moves[0] + " " + GameState.moves[1] + " " + GameState.moves[2] + " " + GameState.moves[3]);
    }

    @Test
    public void bearingOffTakesTheExactDieOrALargerOneFromTheHighestPoint() {
        // exact dice, or the 3 inside and the 4 off from 21, the highest point left
        assertEquals("20>23 21>27\n20>27 21>27", rows(candidates(1, 4, 3, 20, 1, 21, 1, 27, 13)));
        // a larger die bears off from 20 only once nothing stands on 19
        assertEquals("19>20 20>27\n19>27 20>21", rows(candidates(1, 6, 1, 19, 1, 20, 1, 27, 13)));
        // with a checker outside the home board nothing bears off
        assertFalse(rows(candidates(1, 6, 4, 10, 1, 20, 1, 27, 13)).contains(">27"));
    }

    @Test
    public void asManyDiceAsPossibleAreUsed() {
        // only the 1 first, then the 6, uses both dice
        assertEquals("0>1 1>7", rows(candidates(1, 6, 1, 0, 1, 10, 1, 6, -2, 11, -2, 16, -2, 27, 13)));
        // when only one die can be played, that move alone
        assertEquals("0>1", rows(candidates(1, 6, 1, 0, 1, 6, -2, 7, -2, 27, 14)));
    }

    @Test
    public void noLegalMoveGivesNoCandidates() {
        assertEquals(0, candidates(1, 6, 6, 24, 1, 5, -2, 11, -14).count);
    }

    @Test
    public void gammonAndBackgammonMultiplyTheGame() {
        Phone.board(27, 15, 26, 1, 10, -14);
        assertEquals(1, GameState.winMultiplier(1));
        Phone.board(27, 15, 10, -15);
        assertEquals(2, GameState.winMultiplier(1));
        Phone.board(27, 15, 20, -1, 10, -14);
        assertEquals(3, GameState.winMultiplier(1));
        Phone.board(26, 15, 24, 1, 10, 14);
        assertEquals(3, GameState.winMultiplier(2));
    }

    @Test
    public void racePositionsAreScoredByPipsAndCheckersLeft() {
        Phone.board(5, 5, 12, -5);
        assertFalse(GameState.isPlayable(GameState.points));
        Phone.board(18, 5, 5, -5);
        assertTrue(GameState.isPlayable(GameState.points));
        byte[] bornOff = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1};
        byte[] moved = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0};
        assertTrue(GameState.scoreForward(bornOff, 1) < GameState.scoreForward(moved, 1));
        assertEquals(GameState.scoreForward(bornOff, 1), GameState.scoreBackward(mirror(bornOff), 2));
        assertEquals(2, GameState.countMarkers(new byte[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0}, 1));
    }

    private static byte[] mirror(byte[] b) {
        byte[] m = new byte[28];
        for (int i = 0; i < 24; i++) {
            m[i] = (byte) -b[23 - i];
        }
        m[24] = b[25];
        m[25] = b[24];
        m[26] = b[27];
        m[27] = b[26];
        return m;
    }
}
