/**
 * Picks one stored candidate move sequence from the GameState's CandidateSet for the color set by
 * begin, which must be called before chooseGuess. chooseGuess returns a random row for strategy 1,
 * otherwise the row whose resulting board scores lowest, or null when there are no candidates.
 * Scoring copies the board with fillBoard, applies each candidate row, and uses GameState's
 * forward or backward scorer while the board is playable, else the local scoreBoard heuristic,
 * which negates its total so that a lower result means a better board.
 */
public final class MoveSolver {
   private GameState state;
   private CandidateSet candidates;
   private int strategy;
   private int turn;
   private int callCount;
   private byte[] workBoard = new byte[28];
   private byte[] candidateBoard = new byte[28];
   private byte[] pattern = new byte[16];
   // starting value for the best (lowest) candidate score
   public static int sentinel = 1000;
   
   public final void begin(int strategy, int color) {
      this.strategy = strategy;
      this.turn = color;
      this.callCount = 0;
   }
   
   public final byte[] chooseGuess(GameState state) {
      this.state = state;
      ++this.callCount;
      this.clearPattern();
      this.candidates = this.state.getCandidates();
      if (this.candidates.count > 0) {
         switch (this.strategy) {
            case 1:
               return this.candidates.getRow(this.chooseRandom());
            case 2:
               return this.candidates.getRow(this.chooseBestWithHint());
         }
         // Any strategy other than 1 or 2 falls through to the default scorer, which chooses the
         // same way as strategy 2.
         return this.candidates.getRow(this.chooseBestDefault());
      } else {
         return null;
      }
   }
   
   private void clearPattern() {
      for(int i = 0; i < 16; ++i) {
         // -127 is the byte 0x81 that marks an unused move, the same marker CandidateSet uses.
         this.pattern[i] = -127;
      }
      
   }
   
   private int chooseRandom() {
      GameState.dirty = true;
      return GameState.pick(this.candidates.count);
   }
   
   private int chooseBestWithHint() {
      int mode;
      this.state.fillBoard(this.workBoard);
      if (GameState.isPlayable(this.workBoard)) {
         mode = this.state.isOwnTurn() ? 1 : 2;
      } else {
         mode = 3;
      }
      
      return this.findBestCandidate(mode);
   }

   private int chooseBestDefault() { 
      int mode;
      this.state.fillBoard(this.workBoard);
      if (GameState.isPlayable(this.workBoard)) {
         mode = this.state.isOwnTurn() ? 1 : 2;
      } else {
         mode = 3;
      }
      
      return this.findBestCandidate(mode);
   }
   
   private int findBestCandidate(int mode) {
      // A candidate replaces the best only when strictly lower, so ties keep the earlier index,
      // and index 0 is returned if no score beats 1000.
      int bestScore = sentinel;
      int bestIdx = 0;
      int score = 0;

      for(int idx = 0; idx < this.candidates.count; ++idx) {
         this.state.fillBoard(this.candidateBoard);
         this.state.applyRow(this.candidateBoard, this.candidates.getRow(idx));
         switch(mode) {
            case 1:
               score = GameState.scoreForward(this.candidateBoard, this.turn);
               break;
            case 2:
               score = GameState.scoreBackward(this.candidateBoard, this.turn);
               break;
            case 3:
               score = this.scoreBoard(this.candidateBoard, this.turn);
         }

         if (score < bestScore) {
            bestScore = score;
            bestIdx = idx;
         }
      }

      GameState.dirty = true;
      return bestIdx;
   }

   private int scoreBoard(byte[] board, int color) {
      byte bar = 0;
      int stacked = 0;
      int tall = 0;
      int spacing = 0;
      int point;
      if (color == 1) {
         for(point = 0; point < 24; ++point) {
            if (board[point] == 1) {
               spacing += this.scoreSpacing(board, color, point);
            }
            if (board[point] > 4) {
               ++tall;
            }
            if (board[point] > 1) {
               ++stacked;
            }
         }
         // Each color reads its own fixed slot, 25 for color 1 and 24 otherwise, weighted by 12
         // below.
         bar = board[25];
      } else {
         for(point = 0; point < 24; ++point) {
            if (board[point] == -1) {
               spacing += this.scoreSpacing(board, color, point);
            }
            if (board[point] < -1) {
               ++stacked;
            }
            if (board[point] < -4) {
               ++tall;
            }
         }
         bar = board[24];
      }
      
      // Example: 3 stacked points, 1 tall, slot value 0 and spacing 20 give 30 - 4 + 0 - 20 = 6
      // before the pattern terms.
      int score = stacked * 10 + tall * -4 + bar * 12 - spacing;
      int side = sumSide(board, color);
      int penalty;
      int weight;
      int singlePenalty;
      // side counts opposite-sign stones on the half scanned by sumSide; a value below 8 falls
      // into the last band, like 15 or more.
      if (side == 8) {
         penalty = 30;
         weight = 2;
         singlePenalty = 20;
      } else if (side > 8 && side < 10) {
         penalty = 30;
         weight = 8;
         singlePenalty = 5;
      } else if (side >= 10 && side < 15) {
         penalty = -2;
         weight = 10;
         singlePenalty = 0;
      } else {
         penalty = -10;
         weight = 15;
         singlePenalty = -5;
      }
      
      score += scorePattern(board, color, weight, penalty, singlePenalty);
      int markers;
      // The shift halves the count, so 5 gives 2 and 1 gives 0, which skips the subtraction.
      if ((markers = GameState.countMarkers(board, color) >> 1) > 0) {
         score -= markers;
      }
      
      // Negating lets findBestCandidate, which keeps the minimum, prefer the highest heuristic
      // total; countEdgeMarkers is added before the sign flips.
      return -(score + countEdgeMarkers(board, color));
  }

   private static int scorePattern(byte[] board, int color, int weight, int penalty, int singlePenalty) {
      int result = 0;
      int point;
      if (color == 1) {
         for(point = 0; point < 4; ++point) {
            if (board[point] > 0) {
               // Stones nearer point 0 weigh more: 3 stones on point 1 with weight 10 add 3 * 3 *
               // 10 = 90.
               result += board[point] * (4 - point) * weight;
            }
         }

         if (board[3] >= 2) {
            result -= penalty;
         }
         if (board[4] >= 2) {
            result -= penalty + 1;
         }
         if (board[3] == 1) {
            result -= singlePenalty;
         }
         if (board[4] == 1) {
            result -= singlePenalty + 1;
         }
         
      } else {
         for(point = 20; point < 24; ++point) {
            if (board[point] < 0) {
               // Mirrors the color 1 case: point 23 has factor 4 and point 20 factor 1, so 2
               // stones on point 22 with weight 10 add 2 * 3 * 10 = 60.
               result += -board[point] * (4 - (24 - point - 1)) * weight;
            }
         }
         if (board[20] <= -2) {
            result -= penalty;
         }
         if (board[19] <= -2) {
            result -= penalty + 1;
         }
         if (board[20] == -1) {
            result -= singlePenalty;
         }
         if (board[19] == -1) {
            result -= singlePenalty + 1;
         }
      }
      return result;
   }

   private int scoreSpacing(byte[] board, int color, int point) {
      int distance;
      // A lone stone scores 20 when findNearestMarker returns 0, 10 when the nearest opposite
      // stone is 1 to 6 points ahead, 3 when further, and 0 when none is found.
      return (distance = findNearestMarker(board, color, point)) == 0 ? 20 : (distance < 0 ? 0 : (distance < 7 ? 10 : 3));
  }

  private static int countEdgeMarkers(byte[] board, int color) {
      int result = 0;
      if (color == 1) {
         if (board[19] > 1) {
            result += 6;
         }
         if (board[18] > 1) {
            result += 5;
         }
         if (board[17] > 1) {
            result += 5;
         }
         if (board[16] > 1) {
            result += 5;
         }
      } else {
         if (board[4] < -1) {
            result += 6;
         }
         if (board[5] < -1) {
            result += 5;
         }
         if (board[6] < -1) {
            result += 5;
         }
         if (board[7] < -1) {
            result += 5;
         }
      }

      return result;
  }

   /**
    * Color 1 totals the negative values on points 0 to 11 as a positive count; the other color
    * totals positive values on points 12 to 23.
    */
   private static int sumSide(byte[] board, int color) {
      int sum = 0;
      int point;
      if (color == 1) {
         for(point = 0; point < 12; ++point) {
            if (board[point] < 0) {
               sum += board[point];
            }
         }
         sum = -sum;
      } else {
         for(point = 12; point < 24; ++point) {
            if (board[point] > 0) {
               sum += board[point];
            }
         }
      }
      return sum;
  }

 // distance to the nearest opposing stone in the direction of play; 0 if one is on the bar and close, -1 if none
 private static int findNearestMarker(byte[] board, int color, int point) {
      if (color == 1) {
         if (point > 17 && board[25] > 0) {
            return 0;
         }
         for(int pos = point + 1; pos < 24; ++pos) {
            if (board[pos] < 0) {
               return pos - point;
            }
         }
      } else {
         if (point < 6 && board[24] > 0) {
            return 0;
         }
         for(int pos = point - 1; pos >= 0; --pos) {
            if (board[pos] > 0) {
               return point - pos;
            }
         }
      }
      return -1;
  }
}
