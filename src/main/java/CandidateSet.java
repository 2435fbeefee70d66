/**
 * Collects up to 100 distinct candidate move sequences, each a 16-byte row of four 4-byte moves
 * where a first byte of 0x81 marks an unused move. Callers build the scratch row current with
 * setMove or loadCurrent, then addIfNew stores it unless a stored row leaves the same board after
 * GameState.applyRow on a copy of GameState.points. reset must run first so state is set;
 * mirrorRows and pruneIncomplete rewrite or trim the stored rows in place.
 */
public final class CandidateSet {
	private byte[][] rows;
	private byte[] current;
	private GameState state;
	public int count;
	private byte[] boardA;
	private byte[] boardB;

	public CandidateSet() {
		rows = new byte[100][16];
		current = new byte[16];
		boardA = new byte[28];
		boardB = new byte[28];
		count = 0;
	}

	public final void reset(GameState state) {
		int i, j;
		this.state = state;
		this.count = 0;
		for (i = 0; i < 16; i++)
			current[i] = (byte) 0x81;
		// Only byte 0 of each move is marked empty, since the readers here test just that byte to
		// find unused moves.
		for (i = 0; i < 60; i++)
			for (j = 0; j < 4; j++)
				rows[i][j * 4] = (byte) 0x81;
	}

	private void loadBoards() {
		int i;
		for (i = 0; i < 28; i++)
			boardA[i] = boardB[i] = GameState.points[i];
	}

	private boolean equalsRow(int idx) {
		int i;
		loadBoards();
		// Both rows are applied to fresh copies of the same start position, so two move orders
		// that end on the same board count as duplicates.
		this.state.applyRow(boardA, this.current);
		this.state.applyRow(boardB, this.rows[idx]);
		for (i = 0; i < 28; i++)
			if (boardA[i] != boardB[i])
				return false;
		return true;
	}

	public final void addIfNew() {
		int i;
		// A full set silently drops further candidates.
		if (this.count == 100)
			return;
		for (i = 0; i < this.count; i++)
			if (equalsRow(i))
				return;
		for (i = 0; i < 16; i++)
			rows[count][i] = current[i];
		count++;
	}

	public final void setAndAdd(int slot, int p0, int p1, int p2, int p3) {
		setMove(slot, p0, p1, p2, p3);
		addIfNew();
	}

	public final void setMove(int slot, int p0, int p1, int p2, int p3) {
		current[slot * 4 + 0] = (byte) p0;
		current[slot * 4 + 1] = (byte) p1;
		current[slot * 4 + 2] = (byte) p2;
		current[slot * 4 + 3] = (byte) p3;
	}

	public final void loadCurrent(int slots, byte[] src) {
		int i, j;
		for (i = 0; i < slots; i++)
			for (j = 0; j < 4; j++)
				current[i * 4 + j] = src[i * 4 + j];
	}

	public final void copyRowTo(int src, byte[] dst) {
		int i;
		for (i = 0; i < 16; i++)
			dst[i] = rows[src][i];
	}

	private void removeAt(int idx) {
		int i, j;
		if (idx < 0 || idx >= count)
			return;
		for (i = idx; i < count - 1; i++)
			for (j = 0; j < 16; j++)
				rows[i][j] = rows[i + 1][j];
		count--;
	}

	public final int firstEmptySlot(int cIdx) {
		int i;
		if (cIdx >= this.count)
			return 0;
		for (i = 0; i < 4; i++)
			if (rows[cIdx][i * 4] == (byte) 0x81)
				return i;
		return 4;
	}

	public final void mirrorRows() {
		byte orig, mirror;
		int i, j;
		for (i = 0; i < this.count; i++) {
			if (rows[i][0] == (byte) 0x81)
				break;
			for (j = 0; j < 4 && rows[i][j * 4] != (byte) 0x81; j++) {
				orig = rows[i][j * 4];
				// The first byte swaps 24 and 25 and the second swaps 26 and 27; any other point
				// flips end for end, so 5 becomes 24 - 5 - 1 = 18.
				if (orig == 24)
					mirror = 25;
				else if(orig == 25)
					mirror = 24;
				else
					mirror = (byte) (24 - orig - 1);
				rows[i][j * 4] = mirror;

				orig = rows[i][j * 4 + 1];
				if (orig == 26)
					mirror = 27;
				else if (orig == 27)
					mirror = 26;
				else
					mirror = (byte) (24 - orig - 1);
				rows[i][j * 4 + 1] = mirror;
			}
		}
	}

	public final byte[] getRow(int idx) { return rows[idx]; }

	public final void pruneIncomplete() {
		int maxFilled = -1;
		int filled;
		int i, j;
		for (i = 0; i < this.count; i++) {
			for (j = 0; j < 4 && rows[i][j * 4] != (byte) 0x81; j++){}
			filled = j;
			if (filled > maxFilled)
				maxFilled = filled;
		}
		for (i = 0; i < this.count; i++) {
			for (j = 0; j < 4 && rows[i][j * 4] != (byte) 0x81; j++){}
			filled = j;
			if (filled < maxFilled) {
				removeAt(i);
				// Step back so the row that removeAt shifted into slot i is checked too; with fill
				// counts 2, 1, 1 both rows holding one move go.
				i--;
			}
		}
	}
}
