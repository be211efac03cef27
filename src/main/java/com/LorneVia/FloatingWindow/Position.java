/*
 * Holds a position as two mirrored tables: ucpcSquares gives the piece code on each square, and
 * ucsqPieces gives the square of each piece code, with 0 meaning empty or captured. FromFen and
 * ToFen convert to and from FEN, and IccsToMove turns an engine move into a packed move. MakeMove
 * and UndoMakeMove keep both tables and sdPlayer in step. They record each move and captured piece
 * by move number, so moves are taken back in reverse order.
 */
package com.LorneVia.FloatingWindow;

/**
 * The board: sq = rank * 16 + file, files 3..11 left to right, ranks 3 (black's back rank) to 12
 * (red's). Each piece has its own code: red 16..31, black 32..47, in the order of PIECE_CHARS.
 */
public class Position {
	static final String PIECE_CHARS = "KAABBNNRRCCPPPPP";
	public int sdPlayer = 0;
	public int nMoveNum = 1;
	public int[] ucpcSquares = new int[256];
	public int[] ucsqPieces = new int[48];
	private int[] mvList = new int[1024];
	private int[] pcList = new int[1024];

	public static int SRC(int mv) {
		return mv & 255;
	}

	public static int DST(int mv) {
		return mv >> 8;
	}

	/** An ICCS move such as h2e2: files a..i, ranks 0..9 from red's side. */
	public static int IccsToMove(String iccs) {
		// The source square goes in the low byte and the destination above it. For h2e2: h2 =
		// (12-2)*16+7+3 = 170 and e2 = 167, so mv = 170 + (167 << 8) = 42922.
		return iccsSquare(iccs, 0) + (iccsSquare(iccs, 2) << 8);
	}

	private static int iccsSquare(String iccs, int i) {
		return (12 - (iccs.charAt(i + 1) - '0')) * 16 + iccs.charAt(i) - 'a' + 3;
	}

	public void FromFen(String fen) {
		String[] fields = fen.split(" ");
		int sq = 3 * 16 + 3;
		for (char c : fields[0].toCharArray()) {
			if (c == '/') {
				// A slash goes to file 3 of the next rank. After rank 3 is filled, sq is 0x3C, and
				// (0x3C & 0xf0) + 16 + 3 gives 0x43.
				sq = (sq & 0xf0) + 16 + 3;
			} else if (c >= '1' && c <= '9') {
				sq += c - '0';
			} else {
				int side = Character.isUpperCase(c) ? 16 : 32;
				for (int i = 0; i < 16; i++)
					if (PIECE_CHARS.charAt(i) == Character.toUpperCase(c) && ucsqPieces[side + i] == 0) {
						ucsqPieces[side + i] = sq;
						ucpcSquares[sq] = side + i;
						break;
					}
				sq++;
			}
		}
		sdPlayer = fields.length > 1 && fields[1].equals("b") ? 1 : 0;
	}

	public String ToFen() {
		StringBuilder fen = new StringBuilder();
		for (int rank = 3; rank <= 12; rank++) {
			int empty = 0;
			for (int file = 3; file <= 11; file++) {
				int pc = ucpcSquares[rank * 16 + file];
				if (pc == 0) {
					empty++;
					continue;
				}
				if (empty > 0)
					fen.append(empty);
				empty = 0;
				// pc & 15 indexes PIECE_CHARS for either side. Codes below 32 are red and are
				// written in upper case.
				char c = PIECE_CHARS.charAt(pc & 15);
				fen.append(pc < 32 ? c : Character.toLowerCase(c));
			}
			if (empty > 0)
				fen.append(empty);
			fen.append(rank < 12 ? '/' : ' ');
		}
		return fen.append(sdPlayer == 0 ? "w" : "b").append(" - - 0 1").toString();
	}

	public void MakeMove(int mv) {
		int src = SRC(mv), dst = DST(mv), pc = ucpcSquares[src], pcCaptured = ucpcSquares[dst];
		if (pcCaptured != 0)
			ucsqPieces[pcCaptured] = 0;
		ucpcSquares[dst] = pc;
		ucpcSquares[src] = 0;
		ucsqPieces[pc] = dst;
		mvList[nMoveNum] = mv;
		pcList[nMoveNum] = pcCaptured;
		nMoveNum++;
		changeSide();
	}

	/** The captured piece comes back. */
	public void UndoMakeMove() {
		// The move number is stepped back first because MakeMove stored each move at the number
		// before its increment.
		nMoveNum--;
		int mv = mvList[nMoveNum], src = SRC(mv), dst = DST(mv), pc = ucpcSquares[dst], pcCaptured = pcList[nMoveNum];
		ucpcSquares[src] = pc;
		ucsqPieces[pc] = src;
		ucpcSquares[dst] = pcCaptured;
		if (pcCaptured != 0)
			ucsqPieces[pcCaptured] = dst;
		changeSide();
	}

	public void changeSide() {
		sdPlayer = 1 - sdPlayer;
	}
}
