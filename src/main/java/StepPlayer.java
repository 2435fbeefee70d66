public final class StepPlayer {
	private GameEngine engine;
	public int step;
	private GameState state;

        private int phase;
        private byte[] plan = new byte[16]; 
        public  int planLength;

        private boolean active = false;

	public StepPlayer( GameEngine engine) {
            this.engine = engine;
	}
        public final void stop(){ active = false; }
	/**
	 * Copies up to four 4-byte moves from source. A move whose first byte is 0x81 ends the plan.
	 * Calls made while a plan is still playing are ignored, and a plan with no move is not started.
	 */
	public final void start(byte[] source, GameState state) {
            if(active)
                return;
                
            this.step = 0;
            this.state = state;

            // Stays -1 until a terminator is found. With no terminator, all four moves are played.
            this.planLength = -1;
            for(int i = 0; i < 4; ++i){
                if( source[i*4] == (byte)0x81 ){
                     planLength = i;
                     break;
                }
                for(int j = 0; j < 4; ++j)
                    plan[i*4+j] = source[i*4+j];
            }
            if( planLength == -1)
                planLength = 4;

            phase = 0;
            active = planLength > 0;
        }
	/**
	 * Each call runs one phase, so one move takes four calls. Phase 0 shows byte 0 on the right.
	 * Phase 1 moves it to the left. Phase 2 shows byte 1 on the right. Phase 3 places the stone.
	 * Returns true once the plan is finished or was never started.
	 */
	public final boolean advance() {
            if( !active )
                return true;
            
            if ( phase == 0){
                GameEngine.showLeft(-1);
                GameEngine.showRight(plan[this.step*4 + 0]);
                phase = 1;
            }
            else if( phase == 1){
                GameEngine.showLeft(plan[step*4+0]);
                GameEngine.showRight(-1);
                phase = 2;
            }
            else if( phase == 2 ){
                GameEngine.showRight(plan[this.step*4 + 1]);
                phase = 3;
            }
            else if( phase == 3 ){
                engine.cursorPoint = plan[this.step*4 + 1];
                GameEngine.showLeft(plan[this.step*4 + 0]);
                // The stone moves only in phase 3, after the three display phases. The step
                // advances right after this, so the frame code below sees the next step with phase 0.
                state.placeStone(plan[this.step*4 + 0],plan[this.step*4 + 1],plan[this.step*4 + 2]);
                GameEngine.showLeft(-1);

                phase = 0;
                this.step ++;
                if(this.step >= planLength)
                    active = false;
            }

                
            // When both dice are equal, the dice frames are set for up to four moves from step and
            // phase. Otherwise byte 3 of the current move selects the die, and only steps 0 and 1
            // update the rows while a move of the plan is left.
            if( GameState.diceValues[0] == GameState.diceValues[1] ){ 
                if( this.step == 0 && phase == 3 ){ 
                    engine.setRow(0, true, true, false, false);
                    engine.setRow(1, false, false, false, false);
                }
                else if( this.step == 1 && phase ==3){
                    engine.setRow(0, true, false, true, true);
                    engine.setRow(1, false, false, false, false);
                }
                else if( this.step == 1 && phase == 0){
                    engine.setRow(0, true, false, false, false);
                    engine.setRow(1, false, false, false, false);
                }
                else if( this.step == 2 && phase == 3 ){
                    engine.setRow(0, true, false, true, false);
                    engine.setRow(1, true, true, false, false);
                }
                else if( this.step == 2 && phase == 0){
                    engine.setRow(0, true, false, true, false);
                    engine.setRow(1, false, false, false, false);
                }
                else if( this.step == 3 && phase == 3){
                    engine.setRow(0, true, false, true, false);
                    engine.setRow(1, true, false, true, true);
                }
                else if( this.step == 3 && phase == 0){
                    engine.setRow(0, true, false, true, false);
                    engine.setRow(1, true, false, false, false);
                }
            }
            else if( this.step < planLength ){
                byte die = GameState.diceValues[plan[this.step*4+3]];

                if( this.step == 1 ){ 
                    if( phase > 2){
                        engine.setRow(0, true, GameState.diceValues[0]==die, true, GameState.diceValues[0]==die);
                        engine.setRow(1, true, GameState.diceValues[1]==die, true, GameState.diceValues[1]==die);
                    }
                    else {
                        engine.setRow(0, GameState.diceValues[0]!=die, false, GameState.diceValues[0] != die, false);
                        engine.setRow(1, GameState.diceValues[1]!=die, false, GameState.diceValues[1] != die, false);
                    }
                }
                else if( this.step == 0){
                    if( phase > 2){
                        engine.setRow(0, GameState.diceValues[0 ]==die, true,  GameState.diceValues[0] ==die, true);
                        engine.setRow(1, GameState.diceValues[1] ==die, true,  GameState.diceValues[1] ==die, true);
                    }
                    else {
                        engine.setRow(0, false, true, false, true);
                        engine.setRow(1, false, true, false, true);
                    }
                }
            }

            if( !active )
                return true;
                
            return false;
	}
}
