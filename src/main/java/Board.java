/*
 * Draws a backgammon board, its checkers, dice, doubling cube, move marks, status bar and
 * full-screen menus onto a MIDP GameCanvas, using pixel positions fixed for a 240 by 400 screen.
 * The constructor loads the images and works out the board geometry once, and every draw method
 * uses that geometry. The other classes own the game state: the checker counts and move
 * bookkeeping in GameState and GameEngine, and key flags and menu arrays on the MainCanvas passed
 * in. The caller gives each draw method a Graphics and calls it once per frame, so blink counters
 * and the move animation advance one step per call. Several methods also write back to that shared
 * state. drawCheckers sets the start and target of a move, drawMoveAnimation clears the move and
 * turn flags when the checker lands, and the menu methods clear the key-press flags.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Static fields such as animationPhase, diceCount, highlightSide, the home coordinates and
 * dialogOpen are visible to other classes. Instance fields hold the layout worked out in the
 * constructor, the animated checker position, and the per-frame counters that drive blinking.
 */
public final class Board extends GameCanvas {
    private int boardWidth; //ширина доски без рамки
    private int areaHeight; //высота доски без рамки
    public int screenWidth;
    public int screenHeight;

    private MainCanvas canvas = null;
    private int barHeight; //высота бара
    private int gap;       //ширина бара
    private int lineWidth; //толщина рамки в процентах от высоты
    private int margin;    //толщина рамки
    private int innerWidth; //ширина самой доски
    private  int halfInnerWidth; //половина ширины доски

    private int pointSpacing; //ширина точки
    private int halfPointSpacing; //половина ширины точки
    private int checkerStep; //ширина шашки
    private int halfCheckerStep; //половина ширины шашки
    /**
     * Number of checker heights that fit in 80 percent of barHeight: 5 with the constructor's
     * values. It also sets the height of the highlight rectangles drawn around a point.
     */
    private int maxStack;
    private int stackLimit;
    public int boardOffsetX;
    /**
     * Offset from areaHeight to the dice row: areaHeight - bottomRowY = 144 is the top of the dice
     * and roll buttons.
     */
    private int bottomRowY=111;
    /**
     * Move animation step: 0 moves the checker vertically to y 144, 1 moves it horizontally to
     * targetX, 2 moves it vertically to targetY. It is static, so every Board shares one
     * animation.
     */
    public static int animationPhase=0;
    private Image boardImage;
    private Image whiteChecker;
    private Image blackChecker;
    private Image whiteBorneOff;
    private Image blackBorneOff;
    private Image whiteRollButton;
    private Image blackRollButton;
    public static int statsLevel = 0;

    private Font defaultFont = null;

    public boolean menuOpen=true;

    private int diceSize;
    private int halfDiceSize;
    private Image[] whiteDiceFaces;
    private Image[] blackDiceFaces;
    private Image buttonFrame1;
    private Image buttonFrame2;
    public Image menuButtons;
    public Image navigationKeys;
    public Image skipMessage;
    private Image whiteDice;
    private Image blackDice;
    private Image doubleWhite;
    private Image doubleBlack;
    private Image doubleNoWhite;
    private Image doubleNoBlack;
    /**
     * Set to 2 in both the constructor and loadColorImages, and diceSize is always derived from it
     * as 9 * diceCount.
     */
    public static int diceCount;
    private int dicePadding;//отступ

    private Image[] arrowImages;
    private int markSize;
    private int animationSpeed;
    private int baseMarkSize = 8; //размер отметки доски
    private Image[] helpImages;
    /**
     * Current drawn position of the moving checker. drawCheckers sets it from the source point and
     * drawMoveAnimation steps it 4 pixels per frame.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Landing position of the moving checker, set by drawCheckers or, for moves to a home, by
     * drawMoveAnimation. It is reset to 0 when the animation finishes.
     */
    private int targetX;
    private int targetY;

    /**
     * Top-left corners of the borne-off stacks. White checkers stack downward from whiteHomeY and
     * black checkers upward from blackHomeY, 4 pixels per checker.
     */
    public static int whiteHomeX=200;
    public static int whiteHomeY=54;

    public static int blackHomeX=201;
    public static int blackHomeY=245;

    private int fontHeight;

    private Image titleImage;
    private Image rectImage;
    public Image arrowImage;
    /**
     * Chooses which checker image drawMoveAnimation draws at the cursor: 1 draws whiteChecker, 2
     * draws blackChecker, and any other value draws none.
     */
    public static int highlightSide ;
    /**
     * Running y offset and per-checker correction used by drawCheckers to squeeze tall stacks.
     * Both are reset for every point.
     */
    public int stackOffset = 0;
    public int stackStep = 0;

    /**
     * Toggled on every drawPlayerFrames call, so frames whose blink flag is set appear only on
     * alternate frames.
     */
    private boolean blinkState = false;
    /**
     * Frame counters for the blinking cursor marks (0 to 15) and possible-move marks (0 to 10).
     * Each wraps back to 0.
     */
    private byte moveMarkFrame = 0;
    private byte possibleMarkFrame = 0;
    public String winnerName = "";
    /**
     * Counts frames for the blinking hint button in drawMessageBox: the button is visible while
     * the count is below 30.
     */
    public int hintTimer = 0;
    private byte arrowTimer = 0;
    public int helpPage = 0;
    public static boolean dialogOpen = false;

    /**
     * Loads every image, then works out the layout. With a 240-pixel canvas, areaHeight 255 gives
     * barHeight 107, margin 5, maxStack 5, gap 4, a final boardWidth of 204, boardOffsetX 18,
     * diceSize 18 and markSize 8.
     */
    public Board(MainCanvas canvas, int canvasWidth, int canvasHeight) {
        // GameCanvas(false) keeps normal key events delivered to the canvas.
        super(false);
        setFullScreenMode(true);
        // All images load in one try block. If a resource fails to load, the images after it are
        // left null and the constructor still finishes.
        try {
            this.titleImage = Image.createImage("/title.png");
            this.rectImage = Image.createImage("/rect.png");
            this.boardImage = Image.createImage("/BackgammonGame60.png");
            loadColorImages();
            this.buttonFrame1 = Image.createImage("/ingameButt_o1.png");
            this.buttonFrame2 = Image.createImage("/ingameButt_o2.png");
            this.menuButtons = Image.createImage("/MenuButtons.png");
            this.skipMessage = Image.createImage("/SkipMsg.png");
            this.navigationKeys = Image.createImage("/navigationKey.png");
            this.arrowImage = Image.createImage("/arrow.png");
        } catch (Exception e) {
            System.out.println("error in create image"+e.toString());
            e.printStackTrace();
        }

        this.canvas = canvas;
        // This temporary width only feeds the gap calculation below. boardWidth is computed again
        // from the point layout once gap is known, so the two steps must stay in this order.
        boardWidth = canvasWidth - 36;
        areaHeight= 255;

        screenWidth = canvasWidth;
        screenHeight = canvasHeight;

        barHeight = 42*areaHeight/100;
        gap = this.boardWidth/50;
        lineWidth = 2;
        // 255 * 2 / 100 = 5. The max keeps the frame at least one pixel thick for very small
        // heights.
        margin = Math.max(this.areaHeight*this.lineWidth/100, 1);
        pointSpacing = 15;
        halfPointSpacing = pointSpacing/2;
        checkerStep = 15;
        halfCheckerStep = checkerStep/2;
        // 107 * 80 / 100 = 85, and 85 / 15 = 5 whole checkers.
        maxStack = barHeight*80/100/checkerStep;
        stackLimit = 60*this.maxStack/100;

        // Twelve 15-pixel points plus four margins plus the bar gap: 180 + 20 + 4 = 204 for a
        // 240-pixel canvas.
        boardWidth = 12*pointSpacing + 4*margin + gap;

        innerWidth = boardWidth;
        halfInnerWidth = innerWidth/2;

        // Centres the board horizontally: (240 - 204) / 2 = 18.
        boardOffsetX = (canvasWidth - boardWidth)/2;
        diceCount = 2;
        dicePadding = 4;
        diceSize = 9*diceCount;
        halfDiceSize = diceSize/2;

        animationSpeed = 1;
        markSize = baseMarkSize*animationSpeed;
    }

    /**
     * Chooses images by MainCanvas.sideColor. With 1, the white fields get the white images. With
     * any other value, every white/black pair is swapped, including the dice faces, so drawing
     * code can always use the white fields for the positive side of GameState.points. An exception
     * is only printed, so the fields set before it keep their new images.
     */
    public final void loadColorImages() {
        try {
            if (MainCanvas.sideColor==1) {
                this.whiteChecker = Image.createImage("/white.png");
                this.blackChecker = Image.createImage("/black.png");
                this.whiteBorneOff = Image.createImage("/bc.png");
                this.blackBorneOff = Image.createImage("/wc.png");
                this.whiteDice = Image.createImage("/BackgammonDiceWht.png");
                this.blackDice = Image.createImage("/BackgammonDiceBLK.png");
                this.whiteRollButton = Image.createImage("/roll_W.png");
                this.blackRollButton = Image.createImage("/roll_B.png");
                this.doubleWhite = Image.createImage("/double_white.png");
                this.doubleBlack = Image.createImage("/double_black.png");
                this.doubleNoWhite = Image.createImage("/doubleNo_white.png");
                this.doubleNoBlack = Image.createImage("/doubleNo_black.png");

                diceCount=2;
                diceSize = 9*diceCount;
                halfDiceSize = diceSize/2;
                loadDiceFaces();
            }
            else {
                this.whiteChecker = Image.createImage("/black.png");
                this.blackChecker = Image.createImage("/white.png");
                this.whiteBorneOff = Image.createImage("/wc.png");
                this.blackBorneOff = Image.createImage("/bc.png");
                this.whiteDice = Image.createImage("/BackgammonDiceBLK.png");
                this.blackDice = Image.createImage("/BackgammonDiceWht.png");
                this.whiteRollButton = Image.createImage("/roll_B.png");
                this.blackRollButton = Image.createImage("/roll_W.png");
                this.doubleWhite = Image.createImage("/double_black.png");
                this.doubleBlack = Image.createImage("/double_white.png");
                this.doubleNoWhite = Image.createImage("/doubleNo_black.png");
                this.doubleNoBlack = Image.createImage("/doubleNo_white.png");

                diceCount=2;
                diceSize = 9*diceCount;
                halfDiceSize = diceSize/2;
                loadDiceFacesSwapped();
            }
        } catch (Exception e) {
            System.out.println("changeCheckerColor>>"+e);
        }
    }

    /**
     * Cuts six 20 by 20 faces from each sprite sheet, one pixel apart, at x 0, 21, 42, 63, 84 and
     * 105. Index n holds the face for die value n + 1. The arrays are allocated before loading, so
     * after a failure they can hold null entries.
     */
    private void loadDiceFaces() {
        try {
            Image spriteSheet;
            this.blackDiceFaces = new Image[6];
            this.whiteDiceFaces = new Image[6];
            spriteSheet = Image.createImage("/dice-white.png");

            this.whiteDiceFaces[0] = Image.createImage(spriteSheet, 0, 0, 20, 20, 0);
            this.whiteDiceFaces[1] = Image.createImage(spriteSheet, 21, 0, 20, 20, 0);
            this.whiteDiceFaces[2] = Image.createImage(spriteSheet, 42, 0, 20, 20, 0);
            this.whiteDiceFaces[3] = Image.createImage(spriteSheet, 63, 0, 20, 20, 0);
            this.whiteDiceFaces[4] = Image.createImage(spriteSheet, 84, 0, 20, 20, 0);
            this.whiteDiceFaces[5] = Image.createImage(spriteSheet, 105, 0, 20, 20, 0);

            spriteSheet = Image.createImage("/dice-black.png");

            this.blackDiceFaces[0] = Image.createImage(spriteSheet, 0, 0, 20, 20, 0);
            this.blackDiceFaces[1] = Image.createImage(spriteSheet, 21, 0, 20, 20, 0);
            this.blackDiceFaces[2] = Image.createImage(spriteSheet, 42, 0, 20, 20, 0);
            this.blackDiceFaces[3] = Image.createImage(spriteSheet, 63, 0, 20, 20, 0);
            this.blackDiceFaces[4] = Image.createImage(spriteSheet, 84, 0, 20, 20, 0);
            this.blackDiceFaces[5] = Image.createImage(spriteSheet, 105, 0, 20, 20, 0);
            return;
        } catch (Exception e) {
            System.out.println("CreateDicesImages1>>"+e);
        }
    }

    /**
     * Same cutting as loadDiceFaces, but the black sheet fills whiteDiceFaces and the white sheet
     * fills blackDiceFaces. This is the swapped-colour case of loadColorImages.
     */
    private void loadDiceFacesSwapped() {
        try {
            Image spriteSheet;
            this.blackDiceFaces = new Image[6];
            this.whiteDiceFaces = new Image[6];

            spriteSheet = Image.createImage("/dice-white.png");
            this.blackDiceFaces[0] = Image.createImage(spriteSheet, 0, 0, 20, 20, 0);
            this.blackDiceFaces[1] = Image.createImage(spriteSheet, 21, 0, 20, 20, 0);
            this.blackDiceFaces[2] = Image.createImage(spriteSheet, 42, 0, 20, 20, 0);
            this.blackDiceFaces[3] = Image.createImage(spriteSheet, 63, 0, 20, 20, 0);
            this.blackDiceFaces[4] = Image.createImage(spriteSheet, 84, 0, 20, 20, 0);
            this.blackDiceFaces[5] = Image.createImage(spriteSheet, 105, 0, 20, 20, 0);

            spriteSheet = Image.createImage("/dice-black.png");

            this.whiteDiceFaces[0] = Image.createImage(spriteSheet, 0, 0, 20, 20, 0);
            this.whiteDiceFaces[1] = Image.createImage(spriteSheet, 21, 0, 20, 20, 0);
            this.whiteDiceFaces[2] = Image.createImage(spriteSheet, 42, 0, 20, 20, 0);
            this.whiteDiceFaces[3] = Image.createImage(spriteSheet, 63, 0, 20, 20, 0);
            this.whiteDiceFaces[4] = Image.createImage(spriteSheet, 84, 0, 20, 20, 0);
            this.whiteDiceFaces[5] = Image.createImage(spriteSheet, 105, 0, 20, 20, 0);
            return;
        } catch (Exception e) {
            System.out.println("CreateDicesImages2>>"+e);
        }
    }

    /**
     * Fills arrowImages, which drawPointMarker needs for the home marks. Only drawMenu calls this
     * method, and it does so on every menu draw.
     */
    private void loadArrowImages() {
        this.arrowImages = new Image[3];
        try {
            this.arrowImages[0] = Image.createImage("/BackgammonArrow.png");
            this.arrowImages[1] = Image.createImage("/BackgammonArrow1.png");
            this.arrowImages[2] = Image.createImage("/BackgammonArrow2.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills helpImages for the two help pages drawn by drawMenu.
     */
    private void loadHelpImages() {
        this.helpImages = new Image[2];
        try {
            this.helpImages[0] = Image.createImage("/a1s.png");
            this.helpImages[1] = Image.createImage("/a2s.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the 24 points, the bar and both homes from GameState.points. When GameState.fromPoint
     * and toPoint are both set, it also records where the move animation starts (cursorX/cursorY)
     * and ends (targetX/targetY). flightFrom only matters for 24 or 25: it stores the matching bar
     * checker's position as the cursor.
     */
    public final void drawCheckers(GameState gameState, Graphics b, int flightFrom) {
        int i=0;
        for (i = 0; i < 24; i++) {
            int count=0;
            int color;
            //GameState.points[] - сколько шашек в точке. Например если там 1 белая шашка то 1, если 2 черные то -2.
            if (GameState.points[i] > 0) {
                // The colour value only selects the checker image further down; it is never drawn
                // as a colour.
                color = 0xffe5e3d3;
                count = GameState.points[i];
            } else if (GameState.points[i] < 0) {
                color = 0xff09070b;
                count = -GameState.points[i];
            } else {
                continue;
            }

            int markX;
            if (i < 12) {
                // Points 0 to 11 run right to left along the top row and 12 to 23 left to right
                // along the bottom. For point 0 with a 240 canvas: 5 + 11 * 15 - 14 = 156, plus
                // the bar shift 5 * 2 + 4 + 1 = 15, minus 1, gives x 170.
                markX = margin + (11 - i)*pointSpacing + (halfPointSpacing - halfCheckerStep) - 14;
            } else {
                markX = margin + (i - 12)*pointSpacing + (halfPointSpacing - halfCheckerStep) - 14;
            }
            // Points 0 to 5 and 18 to 23 lie on the far side of the bar, so they are shifted right
            // by two margins, the gap and one pixel.
            if (i < 6) {
                markX = markX + margin*2 + gap + 1;
            } else if (i > 17) {
                markX = markX + margin*2 + gap + 1;
            }
            markX = markX-1;
            int j = 0;
            stackOffset = 0;
            stackStep = 0;

            // Stacks of more than five are squeezed. For 10 checkers the step is 15 - 75 / 10 = 8,
            // so each checker after the first sits 15 - 8 = 7 pixels from the previous one. The
            // whole stack then stays about five checkers tall.
            if ( count > 5) {
                if ( i > 11) {
                    stackStep = checkerStep - checkerStep*5/count;
                } else {
                    stackStep = -(checkerStep - checkerStep*5/count);
                }
            }

            while( j < count ) {
                int y = 0;
                if (i > 11) {
                    // Bottom-row stacks grow upward from areaHeight - margin and top-row stacks
                    // grow downward from y 55. The sign of stackStep matches this direction, so
                    // the offset always pulls checkers back toward the stack's base.
                    y = areaHeight-margin - 1*checkerStep*(j + 1)-1;
                } else {
                    y = margin + checkerStep*j + 50;
                }
                int xC = markX;
                int yC = y + stackOffset;
                stackOffset = stackOffset + stackStep;

                // верхняя шашка выбранной точки не рисуется, пока её переносят
                if (!((GameState.selectedPoint == i) && (GameEngine.selecting) && (j == count - 1))) {
                    if (color == 0xffe5e3d3) {
                        b.drawImage(whiteChecker,xC,yC,0);
                    } else {
                        b.drawImage(blackChecker,xC,yC,0);
                    }
                }
                j++;
            }
        }

        // Runs only while a move has both ends set. Each end is set to -1 once its coordinates are
        // stored, so the start and target are captured on a single frame and drawMoveAnimation
        // takes over from there.
        if (GameState.fromPoint != -1 && GameState.toPoint != -1) {
            for (int k = 0; k < 24; k++) {
                // только точки, откуда и куда идёт ход
                if ((k != GameState.fromPoint) && (k != GameState.toPoint)) {
                    continue;
                }
                int markX;
                int markY;
                int count;
                if (k < 12) {
                    markX = margin + (11 - k)*pointSpacing + (halfPointSpacing - halfCheckerStep) - 15;
                } else {
                    markX = margin + (k - 12)*pointSpacing + (halfPointSpacing - halfCheckerStep) - 14;
                }

                if (k < 6) {
                    markX = markX + margin*2 + gap + 2;
                } else if (k > 17) {
                    markX = markX + margin*2 + gap + 1;
                }

                markX = markX - 1;

                if (GameState.points[k] < 0) {
                    count = -GameState.points[k];
                } else {
                    count = GameState.points[k];
                }

                // markY is the slot just past the current top checker: for a bottom point holding
                // 2 checkers it is 255 - 5 - 45 - 1 = 204.
                if (k > 11) {
                    markY = (areaHeight-margin) - 1*checkerStep*(count + 1)-1;
                } else {
                    markY = margin + checkerStep*count + 50;
                }

                // точка, откуда убирается шашка
                if (k == GameState.fromPoint && GameState.fromPoint != -1) {
                    // When the point already holds more than four checkers, the cursor start is a
                    // fixed y (175 on the bottom row, 118 on the top) instead of markY.
                    if (k > 11 && count > 4) {
                        cursorY = 175;
                    } else if (k <= 11 && count > 4){
                        cursorY = 118;
                    } else {
                        cursorY = markY;
                    }
                    cursorX = markX + 20;
                    GameState.fromPoint = -1;
                }

                // если в эту точку ход
                if (k == GameState.toPoint && GameState.toPoint != -1) {
                    // The target is 16 pixels toward the stack's base from markY, or the same
                    // fixed y as above when the destination holds more than four checkers.
                    targetX=markX+20;
                    //если пойти в точку больше 11
                    if (k > 11) {
                        //если в точке до этого уже больше 4 шашек
                        if (count > 4) {
                            targetY = 175;
                        } else {
                            targetY = markY+16;
                        }
                    } else {
                        if (count > 4) {
                            targetY = 118;
                        } else {
                            targetY = markY-16;
                        }
                    }
                    GameState.toPoint=-1;
                }
            }
            //домашние клетки 26-чёрные 27-белые

            if (GameState.toPoint == 27) {
                targetX=whiteHomeX+20;
                targetY=whiteHomeY+GameState.points[27]*4-5;
                GameState.toPoint = -1;
            } else if (GameState.toPoint == 26) {
                targetX=blackHomeX+20;
                targetY=blackHomeY-GameState.points[26]*4-5;
                GameState.toPoint = -1;
            }
        }

        // Shift binds looser than minus, so this is ((innerWidth - checkerStep) >> 1) + 1: (204 -
        // 15) / 2 + 1 = 95, and the bar checkers are drawn at x 80.
        int barX = ( innerWidth - checkerStep >> 1 ) + 1;
        int checkersOnBar=0;

        // points[24] holds white checkers on the bar, stacked down from the top. While a hit move
        // is animating, the newest one is drawn at the move's target instead, one pixel off
        // depending on which half of the board the target is in.
        if ((checkersOnBar=GameState.points[24] )> 0) {
            int k = 0;
            while (k<(checkersOnBar)) {
                int markY = margin+checkerStep*k;
                if (GameState.whiteHit && k == checkersOnBar - 1 && GameEngine.moving) {
                    if (targetY < 144) {
                        b.drawImage(whiteChecker,targetX-20,targetY+1,0);
                    } else {
                        b.drawImage(whiteChecker,targetX-20,targetY-1,0);
                    }
                } else {
                    b.drawImage(whiteChecker,barX-15,markY+50,0);
                }

                if (flightFrom == 24) {
                    cursorX = barX + 4;
                    cursorY = markY + 48;
                }
                k++;
            }
        }


        // points[25] holds black checkers on the bar, stacked up from the bottom, with the same
        // special case for the newest checker during a hit move.
        if ((checkersOnBar=GameState.points[25] )> 0 ) {
            int k=0;
            while (k<checkersOnBar) {
                int markY=areaHeight-margin-checkerStep*(k+1);
                if ((GameState.blackHit) && (k==(checkersOnBar-1)) && GameEngine.moving) {
                    if(targetY<144) {
                        b.drawImage(blackChecker,targetX-20,targetY+1,0);
                    } else {
                        b.drawImage(blackChecker,targetX-20,targetY-1,0);
                    }
                } else {
                    b.drawImage(blackChecker,barX-15,markY-1,0);
                }
                if (flightFrom==25) {
                    cursorX=barX+4;
                    cursorY=markY-1;
                }
                k++;
            }
        }

        int whiteChecks=0;
        if ( ( whiteChecks=GameState.points[27] ) > 0 ){
            int k=0;
            while (k<whiteChecks) {
                // While a bar move is animating for the side to move, the top checker of that home
                // stack is hidden. The moving checker is drawn by drawMoveAnimation until it
                // lands.
                if (!GameState.barMove || !GameState.whiteTurn || k != whiteChecks-1) {
                    b.drawImage(whiteBorneOff,whiteHomeX+1,whiteHomeY+k*4,0);
                }
                k++;
            }
        }

        int blackChecks=0;
        if ( ( blackChecks=GameState.points[26] )>0 ){
            int k=0;
            while ( k < blackChecks) {
                if (!(GameState.barMove && !GameState.whiteTurn && k==GameState.points[26]-1)) {
                    b.drawImage(blackBorneOff,blackHomeX,blackHomeY-k*4,0);
                }
                k++;
            }
        }
    }

    /**
     * Advances the animated checker by one step per call, 4 pixels per frame, through the three
     * animationPhase steps. When it reaches targetY it plays a sound, clears the move state and
     * resets the coordinates. If GameEngine.moving is false, it does that cleanup at once without
     * animating.
     */
    public final void drawMoveAnimation(Graphics b,int flightFrom,GameState gs) {
        if (GameEngine.moving) {
            // For a bar move the target is recomputed every frame from the current home count, so
            // it tracks the next free slot of the mover's home.
            if (GameState.barMove) {
                if (GameState.whiteTurn) {
                    targetX=whiteHomeX+20;
                    targetY=whiteHomeY+GameState.points[27]*4-5;
                } else {
                    targetX=blackHomeX+20;
                    targetY=blackHomeY-GameState.points[26]*4-5;
                }
            }
            if (highlightSide==1) {
                // The bar cursor was stored as barX + 4, so 32 instead of 20 is subtracted to line
                // the checker up with the bar stack.
                if ( (flightFrom==24) || (flightFrom==25) ) {
                    b.drawImage(whiteChecker,cursorX-32,cursorY,0);
                } else {
                    b.drawImage(whiteChecker,cursorX-20,cursorY,0);
                }
            }

            if (highlightSide==2) {
                if ( (flightFrom==24) || (flightFrom==25) ) {
                    b.drawImage(blackChecker,cursorX-32,cursorY,0);
                } else {
                    b.drawImage(blackChecker,cursorX-20,cursorY,0);
                }
            }
            switch (animationPhase) {
                case 0:
                    // Moves toward the board's middle row at y 144 and snaps to it. Starting at
                    // cursorY 55, it takes 23 frames to reach 147, then snaps to 144 and goes on
                    // to phase 1.
                    if (cursorY < 148) {
                        cursorY+=4;
                        if (cursorY >= 144) {
                            animationPhase++;
                            cursorY=144;
                        }
                    } else if (cursorY > 140) {
                        cursorY-=4;
                        if (cursorY <= 144) {
                            animationPhase++;
                            cursorY=144;
                        }
                    }
                    break;
                case 1:
                    // Goes left when more than 4 pixels right of the target, otherwise right.
                    // Either way it snaps to targetX once it reaches or passes it, so uneven
                    // distances still end exactly on target.
                    if (cursorX > targetX-4) {
                        cursorX-=4;
                        if (cursorX<=targetX) {
                            animationPhase++;
                            cursorX=targetX;
                        }
                    } else if (cursorX < targetX + 4) {
                        cursorX+=4;
                        if (cursorX>=targetX) {
                            animationPhase++;
                            cursorX=targetX;
                        }
                    }
                    break;
                case 2:
                    if (cursorY < targetY+4) {
                        cursorY+=4;
                        if (cursorY>=targetY) {
                            // Sound 1 marks a landing that hit a checker and sound 2 a plain move.
                            // The two landing branches below do the same cleanup, including ending
                            // white's turn after a white bar move.
                            if (GameState.whiteHit || GameState.blackHit) {
                                canvas.game.playSound(1);
                            } else {
                                canvas.game.playSound(2);
                            }
                            cursorY=targetY;
                            animationPhase=0;
                            GameState.selectedPoint=-1;
                            GameState.whiteHit=false;
                            GameState.blackHit=false;
                            GameEngine.selecting=false;
                            cursorX = 0;
                            cursorY=0;
                            targetX=0;
                            targetY=0;
                            if (GameState.barMove && GameState.whiteTurn) {
                                GameState.barMove=false;
                                GameState.whiteTurn=false;
                            } else if(GameState.barMove&&(!GameState.whiteTurn)) {
                                GameState.barMove=false;

                            }
                        }
                    } else if (cursorY>targetY-4) {
                        cursorY-=4;
                        if (cursorY<=targetY) {
                            if (GameState.whiteHit || GameState.blackHit) {
                                canvas.game.playSound(1);
                            } else {
                                canvas.game.playSound(2);
                            }

                            cursorY=targetY;
                            animationPhase=0;
                            GameState.selectedPoint=-1;
                            GameState.whiteHit=false;
                            GameState.blackHit=false;
                            GameEngine.selecting=false;
                            cursorX = 0;
                            cursorY=0;
                            targetX=0;
                            targetY=0;
                            if (GameState.barMove && GameState.whiteTurn) {
                                GameState.barMove=false;
                                GameState.whiteTurn=false;
                            } else if(GameState.barMove&&!GameState.whiteTurn) {
                                GameState.barMove=false;
                            }
                        }
                    }
                    break;
            }
        } else {
            // Not animating: it plays the landing sound and clears selection, hit flags, barMove
            // and whiteTurn at once.
            if(GameState.whiteHit||GameState.blackHit) {canvas.game.playSound(1);}
            else {canvas.game.playSound(2);}

            GameEngine.selecting=false;
            GameState.selectedPoint=-1;
            GameState.whiteHit=false;
            GameState.blackHit=false;
            GameState.barMove=false;
            GameState.whiteTurn=false;
        }
    }

    /**
     * Draws the blinking green frames around the dice slots. pointsFrames[side][0] and [side][2]
     * turn on the left and right half-frames for that side, while [1] and [3] hide them on the
     * frames where blinkState is false. The clip is widened to the whole canvas for the drawing
     * and put back afterward.
     */
    public final void drawPlayerFrames(boolean[][] pointsFrames, Graphics b) {
        // 255 - 111 - 4 + 2 = 142 is the top of the frames, and they are 4 * 2 + 18 = 26 pixels
        // tall.
        int y = (areaHeight-bottomRowY-dicePadding)+2;
        int h = dicePadding*2+diceSize;

        int[] p = new int[]{b.getClipX(), b.getClipY(), b.getClipWidth(), b.getClipHeight()};
        b.setClip(-b.getTranslateX(), -b.getTranslateY(), canvas.getWidth(), canvas.getHeight());
        b.setColor(0xff10ff10);

        if (blinkState) {
            if (pointsFrames[0][0]) {
                // For side 0 the left half starts at 102 - 9 - 18 - 4 - 42 = 29 and the right half
                // at 102 - 18 - 42 = 42. Each is 13 wide, so together they close one box.
                drawFrame(b, halfInnerWidth - halfDiceSize - diceSize - dicePadding - 42, y + 1, halfDiceSize + dicePadding, h, true);
            }
            if (pointsFrames[0][2]) {
                drawFrame(b, halfInnerWidth - diceSize - 42, y + 1, halfDiceSize + dicePadding, h, false);
            }
            if (pointsFrames[1][0]) {
                drawFrame(b, halfInnerWidth + halfDiceSize - dicePadding + 18, y + 1, halfDiceSize + dicePadding, h, true);
            }
            if (pointsFrames[1][2]) {
                drawFrame(b, halfInnerWidth + diceSize + 18, y + 1, halfDiceSize + dicePadding, h, false);
            }
        } else {
            if (pointsFrames[0][0] && !pointsFrames[0][1]) {
                drawFrame(b, halfInnerWidth-halfDiceSize-diceSize-dicePadding-42, y+1, halfDiceSize+dicePadding, h, true);
            }
            if (pointsFrames[0][2] && !pointsFrames[0][3]) {
                drawFrame(b, halfInnerWidth-diceSize-42, y+1, halfDiceSize+dicePadding, h, false);
            }
            if (pointsFrames[1][0] && !pointsFrames[1][1]) {
                drawFrame(b, halfInnerWidth+halfDiceSize-dicePadding+18, y+1, halfDiceSize+dicePadding, h, true);
            }
            if (pointsFrames[1][2] && !pointsFrames[1][3]) {
                drawFrame(b, halfInnerWidth+diceSize+18, y+1, halfDiceSize+dicePadding, h, false);
            }
        }
        blinkState = !blinkState;
        b.setClip(p[0], p[1], p[2], p[3]);
    }

    /**
     * Draws a two-pixel-thick open box: doubled top and bottom edges, plus one doubled side.
     * leftSide true gives the left side and false the right, so two calls with adjacent x make a
     * complete frame.
     */
    private static void drawFrame(Graphics b, int x, int y, int w, int h, boolean leftSide) {
        b.drawLine(x, y, (x + w) - 1, y);
        b.drawLine(x - 1, y - 1, x + w, y - 1);
        b.drawLine(x, (y + h) - 1, (x + w) - 1, (y + h) - 1);
        b.drawLine(x, y + h, x + w, y + h);

        if (leftSide) {
            b.drawLine(x, y, x, (y + h) - 1);
            b.drawLine(x - 1, y - 1, x - 1, y + h);
        } else {
            b.drawLine(x + w - 1, y, x + w - 1, (y + h) - 1);
            b.drawLine(x + w, y, x + w, (y + h) - 1);
        }
    }

    /**
     * Draws both rolled dice. dice[n] == 0 selects the white die and face images, and any other
     * value the black ones. The face index is GameState.diceValues[n] - 1, so each value must be 1
     * to 6. The clip limits the first die to the left half of the board and the second to the
     * right half, then the caller's clip is restored.
     */
    public final void drawDiceRolled(GameState gs, int[] dice,Graphics b) {
        int[] p = new int[]{b.getClipX(), b.getClipY(), b.getClipWidth(), b.getClipHeight()};
        b.setClip(0-b.getTranslateX(), 0-b.getTranslateY(), halfInnerWidth, canvas.getHeight());

        if (dice[0]==0) {
            b.drawImage(whiteDice,halfInnerWidth-45-27,areaHeight-bottomRowY-3+3,20);
            b.drawImage(this.whiteDiceFaces[GameState.diceValues[0]-1], (halfInnerWidth-diceSize-halfDiceSize-45)+2, (areaHeight-bottomRowY)+2, 20);
        } else {
            b.drawImage(blackDice,halfInnerWidth-43-29,areaHeight-bottomRowY,20);
            b.drawImage(this.blackDiceFaces[GameState.diceValues[0]-1], (halfInnerWidth-diceSize-halfDiceSize-45)+2, (areaHeight-bottomRowY)+2, 20);
        }
        b.setClip(0+halfInnerWidth-b.getTranslateX(), 0-b.getTranslateY(), halfInnerWidth, canvas.getHeight());
        if (dice[1]==0) {
            b.drawImage(whiteDice,halfInnerWidth-45-27+78+18,areaHeight-bottomRowY,20);
            b.drawImage(this.whiteDiceFaces[GameState.diceValues[1]-1], (halfInnerWidth+halfDiceSize+15)+2, (areaHeight-bottomRowY)+2, 20);
        } else {
            b.drawImage(blackDice,halfInnerWidth-43+67,areaHeight-bottomRowY,20);
            b.drawImage(this.blackDiceFaces[GameState.diceValues[1]-1], (halfInnerWidth+halfDiceSize+15)+2, (areaHeight-bottomRowY)+2, 20);
        }
        b.setClip(p[0], p[1], p[2], p[3]);
    }


    /**
     * i counts how many times the cube value can be halved before reaching 1 or less, minus one,
     * capped at 6. Values 1 and 2 give frame 0, 4 gives 1, 8 gives 2 and 64 gives 5. The frame is
     * cut 13 pixels wide from the doubleNo strip of the owner's colour.
     */
    public final void drawDoubleCube(Graphics b) {
        int i=0;
        int cv=canvas.game.cubeValue;

        // номер кадра куба: сколько раз значение делится на 2
        int max = 6;
        while (i<max) {
            if (((cv=cv/2) )<=1) {break;}
            i++;
        }

        // Subtracting the translation puts the cube at the same screen position whatever
        // translation the caller has set.
        if (GameEngine.cubeOwner==1) {
            b.drawImage(doubleWhite,97+2-b.getTranslateX(),145+4-b.getTranslateY(),20);
            drawImageClipped(b, 99 + 2 - b.getTranslateX(), 147 + 4 - b.getTranslateY(), doubleNoWhite, i*13,0, 13, 13);
        }
        else {
            b.drawImage(doubleBlack,97+2-b.getTranslateX(),145+4-b.getTranslateY(),20);
            drawImageClipped(b, 99 + 2 - b.getTranslateX(), 147 + 4 - b.getTranslateY(), doubleNoBlack, i*13,0, 13, 13);
        }
    }

    /**
     * Draws a white rectangle one checker wide and maxStack checkers tall around point i, the bar
     * (24, 25) or a home (26, 27). A negative i draws nothing.
     */
    public final void drawPointHighlight(int i,Graphics b) {
        if (i < 0) {return;}

        b.setColor(0xff10ff10);
        int markX;
        if (i < 24) {
            if (i < 12) {
                // (15 - 8) / 2 - 18 puts the rectangle 15 pixels left of the point's base x. For
                // point 12 that is 5 + 3 - 18 = -10 before the bar shift.
                markX = margin + (11 - i)*pointSpacing + (pointSpacing - markSize)/2-18;
            } else {
                markX = margin + (i - 12)*pointSpacing + (pointSpacing - markSize)/2-18;
            }

            if (i < 6) {
                markX+= margin*2 + gap + 1;
            } else if (i > 17) {
                markX+= margin*2 + gap + 1;
            }

            if (i > 11) {
                b.setColor(0xffffffff);
                b.drawRect(markX,172,whiteChecker.getWidth()-1,whiteChecker.getHeight()*maxStack+1);
            } else {
                b.setColor(0xffffffff);
                b.drawRect(markX,54,whiteChecker.getWidth()-1,whiteChecker.getHeight()*maxStack+1);
            }
        } else if (i == 24) {
            // Both bar rectangles land at the same x. For 24 it is 102 - 4 + 2 = 100, less 20, and
            // for 25 it is (204 - 8) >> 1 = 98, less 18, so both are at 80.
            markX = halfInnerWidth - ( markSize>>1 ) + 2;
            b.setColor(0xffffffff);
            b.drawRect(markX-20, 54, whiteChecker.getWidth()-1, whiteChecker.getHeight() * maxStack);

        } else if (i == 25) {
            markX = innerWidth - markSize>>1 ;
            b.setColor(0xffffffff);
            b.drawRect(markX-20+2,173,whiteChecker.getWidth()-1,whiteChecker.getHeight()*maxStack);
        } else if (i == 26 || i == 27) {
            b.setColor(0xffffffff);
            // For a home, the rectangle is drawn only on gameStatus 4 (black home) or 5 (white
            // home). Other screens draw nothing for 26 and 27.
            if (canvas.game.gameStatus==4) {
                b.drawRect(blackHomeX,173,whiteChecker.getWidth()-1,whiteChecker.getHeight()*maxStack);
            }else if(canvas.game.gameStatus==5) {
                b.drawRect(whiteHomeX+1,54,whiteChecker.getWidth()-1,whiteChecker.getHeight()*maxStack);
            }
        }
    }

    /**
     * Draws the green cursor rectangle at the same places as drawPointHighlight. It stays solid
     * while GameEngine.moveFrom is set and blinks otherwise. On gameStatus 5 in single-player mode,
     * the drawing is shifted by (1, 2) and shifted back at the end.
     */
    public final void drawPointMarker(int i,Graphics b) {
        if (i < 0) {return;}

        if((canvas.game.gameStatus==5)&&!MainCanvas.twoPlayers) {
            b.translate(1,2);
        }

        b.setColor(0xff10ff10);

        int markX;
        int markY;
        if (i < 24) {
            if (i < 12) {
                markX = margin + (11 - i)*pointSpacing + (pointSpacing - markSize)/2-18;
            } else {
                markX = margin + (i - 12)*pointSpacing + (pointSpacing - markSize)/2-18;
            }

            if (i < 6) {
                markX+= margin*2 + gap + 1;
            } else if (i > 17) {
                markX+= margin*2 + gap + 1;
            }

            if (i > 11) {
                b.setColor(0xff10ff10);
                // moveMarkFrame cycles 0 to 15. Bottom-row and bar marks show on frames 7 to 15
                // and top-row marks only on frames 11 to 15.
                if (GameEngine.moveFrom != -1 || this.moveMarkFrame > 6) {
                    b.drawRect(markX,172,whiteChecker.getWidth()-1,whiteChecker.getHeight()*maxStack+1);
                }
            } else {
                b.setColor(0xff10ff10);
                if ((GameEngine.moveFrom != -1) || (this.moveMarkFrame > 10)) {
                    b.drawRect(markX,54,whiteChecker.getWidth()-1,whiteChecker.getHeight()*maxStack+1);
                }
            }
        } else if (i == 24) {
            markX = halfInnerWidth - ( markSize>>1 ) + 2;
            b.setColor(0xff10ff10);
            if ((GameEngine.moveFrom != -1) || (this.moveMarkFrame > 6)) {
                b.drawRect(markX-20, 54, whiteChecker.getWidth(), whiteChecker.getHeight() * maxStack);
            }
        } else if (i == 25) {
            markX = innerWidth - markSize>>1 ;
            b.setColor(0xff10ff10);
            if ((GameEngine.moveFrom != -1) || (this.moveMarkFrame > 6)) {
                b.drawRect(markX-20+2,173,whiteChecker.getWidth()-1,whiteChecker.getHeight()*maxStack);
            }
        } else if (i == 26 || i == 27) {
            // For a home the cursor is arrowImages[2], so loadArrowImages, called from drawMenu,
            // must have filled arrowImages first. The y is ((255 - 8) >> 1) + 7 = 130.
            markX = innerWidth - margin - 13;
            markY = (areaHeight - markSize>>1 ) + 7;
            b.drawImage(arrowImages[2], markX, markY, 20);
        }
        this.moveMarkFrame = (byte)(moveMarkFrame + 1);
        if (this.moveMarkFrame > 15) {
            this.moveMarkFrame = 0;
        }
        if((canvas.game.gameStatus==5)&&!MainCanvas.twoPlayers) {
            b.translate(-1,-2);
        }
    }

    /**
     * Draws a short red bar at each destination in moves[1] to moves[count - 1]; moves[0] is
     * skipped. Marks appear only while a source is selected (GameEngine.moveFrom != -1) and
     * possibleMarkFrame is below 6, which is 6 of every 11 frames. Any exception, such as count
     * past the array, is printed.
     */
    public final void drawPossibleMoves(int count, byte[] moves,Graphics g) {
        try {
            g.setColor(0xff0000);
            for(int i = 1; i < count; i++) {
                int markX = 0;
                byte point = moves[i];
                if(point < 24) {
                    if(point < 12)
                        markX = (margin + (11 - point) * pointSpacing + (pointSpacing - markSize) / 2);
                    else
                        markX = (margin + (point - 12) * pointSpacing + (pointSpacing - markSize) / 2);
                    if(point < 6) {
                        markX += margin * 2 + gap + 2;
                    } else if(point > 17)
                        markX += margin * 2 + gap + 1;
                }
                // Homes use a fixed x. Black home 26 gets a mark at y 250 with the bottom-row
                // points, and white home 27 gets one at y 50 with the top row.
                if(point == 26) {
                    markX = blackHomeX + 17;
                } else if(point == 27) {
                    markX = whiteHomeX + 17;
                }
                if((GameEngine.moveFrom != -1) && (this.possibleMarkFrame < 6))
                    if((point > 11) && (point!=27))
                        g.fillRect(markX - 15, 250, 10, 3);
                    else
                        g.fillRect(markX - 16, 50, 10, 3);
            }
            possibleMarkFrame+=1;
            if (this.possibleMarkFrame>10) {this.possibleMarkFrame=0; }
        } catch (Exception e) {
            System.out.println("err in DrawPossibleMovesMark>>"+e);
        }}

    public final void drawMessage(String m,Graphics b) {
        drawMessageBox(m,b);
    }

    /**
     * Shows the round result over the skip-message image. Sound 4 plays only on the first frame
     * after MainCanvas.needsRefresh is set, because the flag is then cleared.
     */
    public final void drawRoundWinner(Graphics b) {
        if(MainCanvas.needsRefresh) {
            canvas.game.playSound(4);
            MainCanvas.needsRefresh=false;
        }
        // Anchor 3 centres the image on the point, and text anchor 33 centres each string
        // horizontally above its y.
        b.drawImage(skipMessage,120-b.getTranslateX()-12,200-b.getTranslateY()+42,0+3);
        b.setColor(0xffffffff);
        b.drawString(canvas.game.resignedBy+" wins ",120-b.getTranslateX()-2,200-b.getTranslateY()+18+12,33);
        b.drawString(" "+canvas.game.resignPoints+" point ",120-b.getTranslateX()-5,200-b.getTranslateY()+18+14+18,33);
    }

    /**
     * The bottom side wins the match once bottomMatchScore reaches matchPoints. Otherwise the top
     * side, called "Player" or "AI", is shown as the winner. score is always the winner's total
     * and score2 the loser's.
     */
    public final void drawMatchWinner(Graphics b) {
        if(MainCanvas.needsRefresh) {canvas.game.playSound(4); MainCanvas.needsRefresh = false;}
        drawImageClipped(b,1-b.getTranslateX(),381-b.getTranslateY()-1,menuButtons,0,140,65,19);
        b.drawImage(skipMessage,120-b.getTranslateX()-12,200-b.getTranslateY()+42,0+3);
        int score,score2;
        score=0;
        score2=0;
        if(GameEngine.bottomMatchScore>=GameEngine.matchPoints) {
            // An empty player name is shown as "Noname".
            if(canvas.playerName.compareTo("")==0)
                winnerName="Noname";
            else
                winnerName=canvas.playerName;
            score=GameEngine.bottomMatchScore;
            score2=GameEngine.topMatchScore;
        } else {
            if(MainCanvas.twoPlayers)
                winnerName="Player";
            else
                winnerName="AI";
            score=GameEngine.topMatchScore;
            score2=GameEngine.bottomMatchScore;
        }
        b.setColor(0xffffffff);
        b.drawString(winnerName+" wins ",120-b.getTranslateX()-5,200-b.getTranslateY()+30,33);
        b.drawString("the match ",120-b.getTranslateX()-10,200-b.getTranslateY()+18+30,33);
        b.drawString("Score : "+score+" to "+score2,120-b.getTranslateX()-10,200-b.getTranslateY()+18+18+30,33);
    }

    /**
     * Draws the navigation pad, the hint button and the banner for message m. The messages are
     * compared by reference with ==, so m must be the same interned literal; an equal String built
     * at run time matches none of them. The two "can't move" messages also change GameEngine and
     * GameState flags.
     */
    public final void drawMessageBox(String m,Graphics b) {
        if((canvas.game.gameStatus==4)||(MainCanvas.twoPlayers)) {
            // This translation is not undone in this method, so it stays in effect for the
            // caller's later drawing on the same Graphics.
            b.translate(-1,-2);
        }
        if(m=="White can't move") {
            GameEngine.selecting=false;
            GameState.whiteCanMove=false;
        }
        if(m=="Black can't move") {
            GameEngine.selecting=false;
            GameEngine.redraw=true;
        }
        // Draws the pad, then overlays at most one pressed key. Each flag is cleared after it is
        // drawn, so a press shows for exactly one frame, and left takes priority over right, up
        // and down.
        drawImageClipped(b, 84 - b.getTranslateX(), 324 - b.getTranslateY(), navigationKeys, 0, 0, 74, 44);
        if(canvas.leftPressed) {
            drawImageClipped(b, 84 - b.getTranslateX(), 335 - b.getTranslateY(), navigationKeys, 74+1, 11, 21, 22);
            canvas.leftPressed=false;
        } else if(canvas.rightPressed) {
            drawImageClipped(b, 137 - b.getTranslateX(), 335 - b.getTranslateY(), navigationKeys, 127+1, 11, 21, 22);
            canvas.rightPressed=false;
        } else if(canvas.upPressed) {
            drawImageClipped(b, 110 - b.getTranslateX(), 324 - b.getTranslateY(), navigationKeys, 100+1, 0, 22, 21);
            canvas.upPressed=false;
        } else if(canvas.downPressed) {
            drawImageClipped(b, 110 - b.getTranslateX(), 347 - b.getTranslateY(), navigationKeys, 100+1, 22+1, 22, 21);
            canvas.downPressed=false;
        }

        // The hint button blinks when hints are enabled and it is not the AI's turn: it shows
        // while hintTimer is 0 to 29, hides from 30 to 35, and the count restarts at 36.
        if(GameEngine.hintPending)
        if((MainCanvas.twoPlayers)||(!MainCanvas.twoPlayers&&GameState.turn!=2)) {
            if(hintTimer<30) {
                drawImageClipped(b, 1 - b.getTranslateX(), 337 - b.getTranslateY(), menuButtons, 0, 220, 65, 19);
            } else if(hintTimer>35) {
                hintTimer=0;
            }
            hintTimer++;
        }
        if (m == "White wins!") {
            drawImageClipped(b, screenWidth/2-63, screenHeight-16, buttonFrame2, 2, 110, 76, 15);
        } else if(m == "Black wins!") {
            drawImageClipped(b, screenWidth/2-63, screenHeight-16, buttonFrame2, 2, 128, 74, 15);
        } else if(m=="Black moves"&&!MainCanvas.twoPlayers&&b.getTranslateX()==20) {
            drawImageClipped(b, screenWidth/2-63-1,screenHeight-16-2, buttonFrame2, 2, 56, 89, 15);
        } else if(m=="Black moves") {
            drawImageClipped(b, screenWidth/2-63, screenHeight-16, buttonFrame2, 2, 56, 89, 15);
        } else if(m=="White moves"&&!MainCanvas.twoPlayers&&b.getTranslateX()==20&&GameState.turn==2) {
            drawImageClipped(b, screenWidth/2-63-1,screenHeight-16-2, buttonFrame2, 2, 38, 92, 15);
        } else if(m=="White moves") {
            drawImageClipped(b, screenWidth/2-63, screenHeight-16, buttonFrame2, 2, 38, 92, 15);
        }

    }

    public final void drawBackground(Graphics b) {
        b.drawImage(boardImage,0,0,0+20);
    }

    /**
     * Draws the roll soft key and the dice waiting to be rolled. rollState 0 shows one die and
     * roll button of each colour. Screens 5 and 19 show two black, and screens 4 and 18 two white.
     * The last two cases set GameEngine.dicesShown. Every call also sets GameEngine.redraw and
     * asks for a repaint.
     */
    public final void drawRollPanel(Graphics b) {
        drawImageClipped(b,1-b.getTranslateX(),(screenHeight-20),menuButtons,0,80,65,19);
        if(GameEngine.rollState==0) {
            b.drawImage(whiteDice,halfInnerWidth-45-27+1,areaHeight-bottomRowY-3+3+2,20);
            b.drawImage(blackDice,halfInnerWidth-43+67+1,areaHeight-bottomRowY+2,20);

            b.drawImage(blackRollButton,(halfInnerWidth+halfDiceSize+15)+2+1,(areaHeight-bottomRowY)+2+2,0);
            b.drawImage(whiteRollButton,(halfInnerWidth-diceSize-halfDiceSize-45)+2+1,(areaHeight-bottomRowY)+2+2,0);
        } else if(canvas.game.gameStatus!=4&&canvas.game.gameStatus!=18) {
            if(canvas.game.gameStatus==5||canvas.game.gameStatus==19) {
                b.drawImage(blackDice,halfInnerWidth-43-29+1,areaHeight-bottomRowY+2,20);
                b.drawImage(blackDice,halfInnerWidth-43+67+1,areaHeight-bottomRowY+2,20);

                b.drawImage(blackRollButton,(halfInnerWidth-diceSize-halfDiceSize-45)+2+1,(areaHeight-bottomRowY)+2+2,0);
                b.drawImage(blackRollButton,(halfInnerWidth+halfDiceSize+15)+2+1,(areaHeight-bottomRowY)+2+2,0);
                GameEngine.dicesShown=true;
            }
        } else {
            b.drawImage(whiteDice,halfInnerWidth-45-27+1,areaHeight-bottomRowY-3+3+2,20);
            b.drawImage(whiteDice,halfInnerWidth-45-27+78+18+1,areaHeight-bottomRowY+2,20);

            b.drawImage(whiteRollButton,(halfInnerWidth-diceSize-halfDiceSize-45)+2+1,(areaHeight-bottomRowY)+2+2,0);
            b.drawImage(whiteRollButton,(halfInnerWidth+halfDiceSize+15)+2+1,(areaHeight-bottomRowY)+2+2,0);
            GameEngine.dicesShown=true;
        }
        GameEngine.redraw=true;
        this.repaint();
    }

    public final void drawMenuBar(Graphics b) {
        drawImageClipped(b,1-b.getTranslateX(),(screenHeight-20),menuButtons,0,100,65,19);
    }

    /**
     * Draws the top and bottom score lines: game scores, a name or its default label, the hint
     * label, match scores as score/matchPoints and the undo soft key. The arrow next to the side
     * that must roll blinks.
     */
    public final void drawStatusBar(Graphics b) {
        b.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
        b.setColor(0xffe5e3d3);
        b.drawString(""+GameEngine.topScore,110,34,0);
        b.drawString(""+GameEngine.bottomScore,110,257,0);
        drawImageClipped(b,1+74,35,buttonFrame1,1,41,37,19);
        drawImageClipped(b,1+74,257,buttonFrame1,1,41,37,19);
        if(canvas.playerName.compareTo("")==0)
            drawImageClipped(b,10,257,buttonFrame1,1,81,64,17);
        else
            b.drawString(canvas.playerName,13,257,0);
        if(GameEngine.secondPlayerHuman)
            drawImageClipped(b,10,35,buttonFrame1,1,1,47,19);
        else
            drawImageClipped(b,10,35,buttonFrame1,1,22,21,17);
        // && binds tighter than ||: the undo key is active when undo is available and either
        // player 1 is to move or the game has two players. When that fails, undoAvailable is
        // cleared here.
        if(GameEngine.undoAvailable&&GameState.turn==1||GameEngine.undoAvailable&&MainCanvas.twoPlayers) {
            if(GameEngine.undoFrom!=-1)
                drawImageClipped(b,screenWidth-66,screenHeight-20,menuButtons,0,40,65,19);
            else if(canvas.game.gameStatus!=22)
                drawImageClipped(b,screenWidth-66,screenHeight-20,menuButtons,0,60,65,19);
        } else {
            if(canvas.game.gameStatus!=22)
                drawImageClipped(b,screenWidth-66,screenHeight-20,menuButtons,0,60,65,19);
            GameEngine.undoAvailable=false;
        }

        drawImageClipped(b,142,257,buttonFrame1,1,62,47,17);
        drawImageClipped(b,142,35,buttonFrame1,1,62,47,17);

        b.drawString(" "+GameEngine.topMatchScore+"/"+GameEngine.matchPoints,148+29+7,34,0);
        b.drawString(" "+GameEngine.bottomMatchScore+"/"+GameEngine.matchPoints,148+29+7,257,0);

        // мигающая стрелка у игрока, который должен бросать кости
        if(GameEngine.rollState==1) {
            // arrowTimer counts up each frame. The arrow shows for counts 1 to 9 and the count
            // wraps after 16, but it is hidden while selecting or on screens 16 and 17.
            arrowTimer++;
            if((arrowTimer<10)&&(!GameEngine.selecting)&&(canvas.game.gameStatus!=16)&&(canvas.game.gameStatus!=17)) {
                drawImageClipped(b,0,257+1,arrowImage,16,25,15,17);
            }
            if(arrowTimer>15)
                arrowTimer=0;
        }
        else if(GameEngine.rollState==2) {
            arrowTimer++;
            if((arrowTimer<10)&&(!GameEngine.selecting)&&(canvas.game.gameStatus!=16)&&(canvas.game.gameStatus!=17)) {
                drawImageClipped(b,0,35,arrowImage,16,25,15,17);
            }
            if(arrowTimer>15) { arrowTimer=0; }
        }
    }

    /**
     * Draws a full-screen menu chosen by comparing items with the menu arrays on the canvas by
     * reference. The confirm, help, in-game, options, resign and statistics screens each have
     * their own layout, and any other array gets a plain centred list. Each screen returns after
     * its own part, and the options, resign and statistics screens also return as soon as one
     * pressed-key overlay is drawn.
     */
    public final void drawMenu(boolean inGame, String[] items, String[][] values, int selected, byte[] valueIndexes, String[][] statsTitles, Graphics b) {
        // Both image sets are read again from resources on every call, which also gives
        // drawPointMarker its arrowImages.
        loadArrowImages();
        loadHelpImages();
        // The first call saves the Graphics' current font. Its height then sets the row spacing of
        // every list, separate from the small bold font used for the text itself.
        if (defaultFont == null) {
            defaultFont = b.getFont();
            fontHeight = defaultFont.getHeight();
        }
        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        b.setFont(font);
        if (items == canvas.continuePrompt) {
            b.drawImage(titleImage, 0, 0, 20);
            b.setColor(0xffe5e3d3);
            b.drawImage(rectImage, (screenWidth - rectImage.getWidth())/2, (screenHeight - rectImage.getHeight())/2, 20);
            b.drawString("Last game has", screenWidth >> 1, 130, 33);
            b.drawString("not finished.", screenWidth >> 1, 150, 33);
            b.drawString("Continue ?", screenWidth >> 1, 170, 33);
            // The footer strip is cut from the top 25 pixels of arrowImage and placed at y 374,
            // the last 25 rows of a 400-pixel screen.
            drawImageClipped(b, 0, 374, arrowImage, 0, 0, 240, 25);
            // Anchor 36 puts the text's bottom-left at the point and 40 its bottom-right, so the
            // two labels sit in the screen's bottom corners.
            b.drawString("Yes", 2, screenHeight - 2, 36);
            b.drawString("No", screenWidth - 2, screenHeight - 2, 40);
            return;
        }
        if (items == canvas.resignConfirmMenu) {
            b.drawImage(titleImage, 0, 0, 20);
            b.setColor(0xffe5e3d3);
            b.drawImage(rectImage, (screenWidth - rectImage.getWidth())/2, (screenHeight - rectImage.getHeight())/2, 20);
            b.drawString("Would you like", screenWidth >> 1, 150, 33);
            b.drawString(" to resign.", screenWidth >> 1, 180, 33);
            drawImageClipped(b, 0, 374, arrowImage, 0, 0, 240, 25);
            b.drawString("Yes", 2, screenHeight - 2, 36);
            b.drawString("No", screenWidth - 2, screenHeight - 2, 40);
            return;
        }
        if (items == canvas.helpText) {
            b.setColor(0xa76a15);
            b.fillRect(0, 0, screenWidth, screenHeight);
            drawImageClipped(b, 0, 0, arrowImage, 0, 0, 240, 25);
            drawImageClipped(b, 0, 374, arrowImage, 0, 0, 240, 25);
            b.setColor(0xffe5e3d3);
            // helpPage 0 and 1 each draw their text and an image; any other value draws only the
            // header and the Back label.
            switch (helpPage) {
                case 0:
                    b.drawString("*To start a new match,press", 5, 30, 0);
                    b.drawString(" the'Start' button;", 5, 45, 0);
                    b.drawString("*To roll the dices,press the", 5, 65, 0);
                    b.drawString(" 'Roll button;", 5, 80, 0);
                    b.drawString("*To make a move,first use the", 5, 100, 0);
                    b.drawString(" arrow key to move cursor", 5, 115, 0);
                    b.drawString(" over a checker and press the", 5, 130, 0);
                    b.drawString(" 'Move' button to select it.", 5, 145, 0);
                    b.drawString(" Then go to the desired the", 5, 160, 0);
                    b.drawString(" new postion and press the", 5, 175, 0);
                    b.drawString(" 'Move' button again to", 5, 190, 0);
                    b.drawString(" complete your move.", 5, 205, 0);
                    b.drawString("*To undo press '1' button", 5, 225, 0);
                    b.drawString(" before the end of your turn", 5, 240, 0);
                    b.drawString("*To double,press the 'menu'", 5, 260, 0);
                    b.drawString(" button and select 'Double'", 5, 275, 0);
                    b.drawImage(helpImages[1], screenWidth >> 1, 330, 17);
                    break;
                case 1:
                    b.drawString("*To resign a game or a match,", 5, 30, 0);
                    b.drawString(" press the 'Menu'button", 5, 45, 0);
                    b.drawString(" and,select 'Resign'", 5, 60, 0);
                    b.drawString("*To change the option,press", 5, 80, 0);
                    b.drawString(" 'Menu'buton and select ", 5, 95, 0);
                    b.drawString(" 'Options' Use left and right", 5, 110, 0);
                    b.drawString(" arrow Keys to change the", 5, 125, 0);
                    b.drawString(" selected option. Some options", 5, 140, 0);
                    b.drawString(" can't be changed while", 5, 155, 0);
                    b.drawString(" a match is in progress.", 5, 170, 0);
                    b.drawImage(helpImages[0], screenWidth >> 1, 330, 17);
                    break;
                default:
                    break;
            }
            b.drawString("Back", screenWidth - 5, screenHeight - 4, 40);
            b.drawString("Help", screenWidth >> 1, 4, 17);
            return;
        }
        b.setFont(font);
        // Centres the plain list vertically on a 400-pixel screen. With 4 items and a font height
        // of 12: (400 - 4 * 17) / 2 = 166.
        int itemY = (screenHeight - items.length*(fontHeight + 5))/2;
        b.drawImage(titleImage, 0, 0, 20);
        b.setColor(0xffe5e3d3);
        // In game, only the two soft keys are drawn and dialogOpen is set. menuOpen is also
        // set, so the next non-game menu is drawn in full.
        if (inGame) {
            menuOpen = true;
            dialogOpen = true;
            b.setColor(0xffe5e3d3);
            drawImageClipped(b, 1 - b.getTranslateX(), screenHeight - 20, menuButtons, 0, 160, 65, 19);
            drawImageClipped(b, screenWidth - 66, screenHeight - 20, menuButtons, 0, 60, 65, 19);
            return;
        }
        dialogOpen = false;
        b.setColor(0x880000f0);
        if (items == canvas.optionsMenu) {
            menuOpen = true;
            b.drawImage(titleImage, 0, 0, 20);
            b.drawImage(rectImage, (screenWidth - rectImage.getWidth())/2, (screenHeight - rectImage.getHeight())/2, 20);
            drawImageClipped(b, 0, 0, arrowImage, 0, 0, 240, 25);
            drawImageClipped(b, 0, 374, arrowImage, 0, 0, 240, 25);
            b.setColor(0xffe5e3d3);
            b.drawString("Save", 5, screenHeight - 4, 36);
            b.drawString("Cancel", screenWidth - 5, screenHeight - 4, 40);
            b.drawString("0ptions", screenWidth >> 1, 4, 17);
            int rowY = 85;
            // Options rows are one pixel further apart than the font height.
            fontHeight = defaultFont.getHeight() + 1;
            int row = 0;
            while (row < items.length) {
                b.setColor(0xffe5e3d3);
                // The selected option row gets left and right arrows; the last two rows get only
                // the right one. Rows 2 and 5 show GameEngine values directly, and the others show
                // values[row][valueIndexes[row]].
                if (row == selected) {
                    b.setColor(0xffffff);
                    if (row != items.length - 1 && row != items.length - 2) {
                        drawImageClipped(b, 112, rowY + 1, arrowImage, 0, 25, 15, 17);
                        drawImageClipped(b, 193, rowY + 1, arrowImage, 16, 25, 15, 17);
                    } else {
                        drawImageClipped(b, 193, rowY + 1, arrowImage, 16, 25, 15, 17);
                    }
                } else {
                    b.setColor(0xffaba693);
                }
                b.drawString(items[row], screenWidth - 200, rowY, 20);
                if (row == 2) {
                    b.drawString(""+GameEngine.matchPoints, screenWidth - 85, rowY, 17);
                } else if (row == 5) {
                    b.drawString(""+GameEngine.volume, screenWidth - 85, rowY, 17);
                } else {
                    b.drawString(values[row][valueIndexes[row]], screenWidth - 80, rowY, 17);
                }
                row++;
                rowY += fontHeight;
            }
            // Same one-frame key overlays as drawMessageBox, except that a drawn overlay also asks
            // the canvas to repaint and ends the method.
            drawImageClipped(b, 84 - b.getTranslateX(), 324 - b.getTranslateY(), navigationKeys, 0, 0, 74, 44);
            if (canvas.leftPressed) {
                drawImageClipped(b, 84 - b.getTranslateX(), 335 - b.getTranslateY(), navigationKeys, 75, 11, 21, 22);
                canvas.leftPressed = false;
                canvas.repaint();
                return;
            }
            if (canvas.rightPressed) {
                drawImageClipped(b, 137 - b.getTranslateX(), 335 - b.getTranslateY(), navigationKeys, 128, 11, 21, 22);
                canvas.rightPressed = false;
                canvas.repaint();
                return;
            }
            if (canvas.upPressed) {
                drawImageClipped(b, 110 - b.getTranslateX(), 324 - b.getTranslateY(), navigationKeys, 101, 0, 22, 21);
                canvas.upPressed = false;
                canvas.repaint();
                return;
            }
            if (canvas.downPressed) {
                drawImageClipped(b, 110 - b.getTranslateX(), 347 - b.getTranslateY(), navigationKeys, 101, 23, 22, 21);
                canvas.downPressed = false;
                canvas.repaint();
                return;
            }
        } else if (items == canvas.resignMenu) {
            b.setFont(font);
            fontHeight = defaultFont.getHeight();
            int rowY = (screenHeight - items.length*(fontHeight + 5))/2;
            rowY += 5;
            b.drawImage(titleImage, 0, 0, 20);
            drawImageClipped(b, 0, 0, arrowImage, 0, 0, 240, 25);
            drawImageClipped(b, 0, 374, arrowImage, 0, 0, 240, 25);
            b.drawImage(rectImage, (screenWidth - rectImage.getWidth())/2, (screenHeight - rectImage.getHeight())/2, 20);
            b.setColor(0xffe5e3d3);
            b.drawString("Resign", 4, screenHeight - 4, 36);
            b.drawString("Cancel", screenWidth - 4, screenHeight - 4, 40);
            b.drawString("Resign", screenWidth >> 1, 4, 17);
            int row = 0;
            while (row < items.length) {
                b.setColor(0xffe5e3d3);
                if (row == selected) {
                    b.setColor(0xffe5e3d3);
                } else {
                    b.setColor(0xffaba693);
                }
                b.drawString(items[row], screenWidth - 190, rowY, 20);
                if (row == 0) {
                    // Rows 0 to 2 show the resign points for a game, gammon or backgammon,
                    // multiplied by the current cube value.
                    b.drawString(""+(GameEngine.resignGamePoints*canvas.game.cubeValue), screenWidth - 60, rowY, 24);
                }
                if (row == 1) {
                    b.drawString(""+(GameEngine.resignGammonPoints*canvas.game.cubeValue), screenWidth - 60, rowY, 24);
                }
                if (row == 2) {
                    b.drawString(" "+(GameEngine.resignBackgammonPoints*canvas.game.cubeValue), screenWidth - 60, rowY, 24);
                }
                if (row == 3) {
                    // очки, которые получит соперник при сдаче всего матча
                    if (!MainCanvas.twoPlayers) {
                        b.drawString(""+(GameEngine.matchPoints - GameEngine.topMatchScore), screenWidth - 60, rowY, 24);
                    } else if (GameState.turn != 1 && GameState.turn != 0) {
                        if (GameState.turn == 2) {
                            b.drawString(""+(GameEngine.matchPoints - GameEngine.bottomMatchScore), screenWidth - 60, rowY, 24);
                        }
                    } else {
                        b.drawString(""+(GameEngine.matchPoints - GameEngine.topMatchScore), screenWidth - 60, rowY, 24);
                    }
                }
                row++;
                rowY += fontHeight;
            }
            drawImageClipped(b, 84 - b.getTranslateX(), 324 - b.getTranslateY(), navigationKeys, 0, 0, 74, 44);
            if (canvas.leftPressed) {
                drawImageClipped(b, 84 - b.getTranslateX(), 335 - b.getTranslateY(), navigationKeys, 75, 11, 21, 22);
                canvas.leftPressed = false;
                canvas.repaint();
                return;
            }
            if (canvas.rightPressed) {
                drawImageClipped(b, 137 - b.getTranslateX(), 335 - b.getTranslateY(), navigationKeys, 128, 11, 21, 22);
                canvas.rightPressed = false;
                canvas.repaint();
                return;
            }
            if (canvas.upPressed) {
                drawImageClipped(b, 110 - b.getTranslateX(), 324 - b.getTranslateY(), navigationKeys, 101, 0, 22, 21);
                canvas.upPressed = false;
                canvas.repaint();
                return;
            }
            if (canvas.downPressed) {
                drawImageClipped(b, 110 - b.getTranslateX(), 347 - b.getTranslateY(), navigationKeys, 101, 23, 22, 21);
                canvas.downPressed = false;
                canvas.repaint();
                return;
            }
        } else if (items == canvas.statisticsMenu) {
            b.setFont(font);
            fontHeight = defaultFont.getHeight();
            b.drawImage(titleImage, 0, 0, 20);
            drawImageClipped(b, 0, 0, arrowImage, 0, 0, 240, 25);
            drawImageClipped(b, 0, 374, arrowImage, 0, 0, 240, 25);
            b.drawImage(rectImage, (screenWidth - rectImage.getWidth())/2, (screenHeight - rectImage.getHeight())/2, 20);
            b.setColor(0xffe5e3d3);
            // statsLevel 0 to 2 selects which set of statistics fills the value column. Row 9 on
            // every page is the integer sum of the three statsRow2 values divided by 10, so 7 + 5
            // + 9 = 21 shows as 2.
            switch (statsLevel) {
                case 0:
                    b.drawString(""+GameEngine.statsRow2Page0, screenWidth - 80, 90 + fontHeight*2, 17);
                    b.drawString(""+GameEngine.statsRow3Page0, screenWidth - 80, 90 + fontHeight*3, 17);
                    b.drawString(" "+GameEngine.statsPercentPage0+"%", screenWidth - 75, 90 + fontHeight*4, 17);
                    b.drawString(""+GameEngine.statsRow6Page0, screenWidth - 80, 90 + fontHeight*6, 17);
                    b.drawString(""+GameEngine.statsRow7Page0, screenWidth - 80, 90 + fontHeight*7, 17);
                    b.drawString(""+GameEngine.statsRow8Page0, screenWidth - 80, 90 + fontHeight*8, 17);
                    b.drawString(""+((GameEngine.statsRow2Page0 + GameEngine.statsRow2Page1 + GameEngine.statsRow2Page2)/10), screenWidth - 80, 90 + fontHeight*9, 17);
                    break;
                case 1:
                    b.drawString(""+GameEngine.statsRow2Page1, screenWidth - 80, 90 + fontHeight*2, 17);
                    b.drawString(""+GameEngine.statsRow3Page1, screenWidth - 80, 90 + fontHeight*3, 17);
                    b.drawString(" "+GameEngine.statsPercentPage1+"%", screenWidth - 75, 90 + fontHeight*4, 17);
                    b.drawString(""+GameEngine.statsRow6Page1, screenWidth - 80, 90 + fontHeight*6, 17);
                    b.drawString(""+GameEngine.statsRow7Page1, screenWidth - 80, 90 + fontHeight*7, 17);
                    b.drawString(""+GameEngine.statsRow8Page1, screenWidth - 80, 90 + fontHeight*8, 17);
                    b.drawString(""+((GameEngine.statsRow2Page0 + GameEngine.statsRow2Page1 + GameEngine.statsRow2Page2)/10), screenWidth - 80, 90 + fontHeight*9, 17);
                    break;
                case 2:
                    b.drawString(""+GameEngine.statsRow2Page2, screenWidth - 80, 90 + fontHeight*2, 17);
                    b.drawString(""+GameEngine.statsRow3Page2, screenWidth - 80, 90 + fontHeight*3, 17);
                    b.drawString(" "+GameEngine.statsPercentPage2+"%", screenWidth - 75, 90 + fontHeight*4, 17);
                    b.drawString(""+GameEngine.statsRow6Page2, screenWidth - 80, 90 + fontHeight*6, 17);
                    b.drawString(""+GameEngine.statsRow7Page2, screenWidth - 80, 90 + fontHeight*7, 17);
                    b.drawString(""+GameEngine.statsRow8Page2, screenWidth - 80, 90 + fontHeight*8, 17);
                    b.drawString(""+((GameEngine.statsRow2Page0 + GameEngine.statsRow2Page1 + GameEngine.statsRow2Page2)/10), screenWidth - 80, 90 + fontHeight*9, 17);
                    break;
                default:
                    break;
            }
            b.setColor(0xffe5e3d3);
            b.drawString("Reset", 4, screenHeight - 4, 36);
            b.drawString("Close", screenWidth - 3, screenHeight - 4, 40);
            b.drawString("Statistics", screenWidth >> 1, 4, 17);
            fontHeight = defaultFont.getHeight();
            int rowY = 90;
            drawImageClipped(b, 110, 89, arrowImage, 0, 25, 15, 17);
            drawImageClipped(b, 195, 89, arrowImage, 16, 25, 15, 17);
            // The page title sits between two arrows on the first row, and the item labels are
            // drawn after it on the same rows as the values.
            b.drawString(statsTitles[0][statsLevel], screenWidth - 80, 90, 17);
            b.setColor(0xffaba693);
            int row = 0;
            while (row < items.length) {
                b.drawString(items[row], screenWidth - 200, rowY, 20);
                row++;
                rowY += fontHeight;
            }
            drawImageClipped(b, 84 - b.getTranslateX(), 324 - b.getTranslateY(), navigationKeys, 0, 0, 74, 44);
            if (canvas.leftPressed) {
                drawImageClipped(b, 84 - b.getTranslateX(), 335 - b.getTranslateY(), navigationKeys, 75, 11, 21, 22);
                canvas.leftPressed = false;
                canvas.repaint();
                return;
            }
            if (canvas.rightPressed) {
                drawImageClipped(b, 137 - b.getTranslateX(), 335 - b.getTranslateY(), navigationKeys, 128, 11, 21, 22);
                canvas.rightPressed = false;
                canvas.repaint();
                return;
            }
            if (canvas.upPressed) {
                drawImageClipped(b, 110 - b.getTranslateX(), 324 - b.getTranslateY(), navigationKeys, 101, 0, 22, 21);
                canvas.upPressed = false;
                canvas.repaint();
                return;
            }
            if (canvas.downPressed) {
                drawImageClipped(b, 110 - b.getTranslateX(), 347 - b.getTranslateY(), navigationKeys, 101, 23, 22, 21);
                canvas.downPressed = false;
                canvas.repaint();
                return;
            }
        } else if (menuOpen) {
            b.drawImage(rectImage, 120 - rectImage.getWidth()/2, 200 - rectImage.getHeight()/2, 20);
            b.setColor(0xffe5e3d3);
            drawImageClipped(b, 0, 374, arrowImage, 0, 0, 240, 25);
            // Menus other than About get Ok and Cancel plus the navigation pad. These overlays do
            // not return early, so the item list is still drawn after them.
            if (items != canvas.aboutText) {
                b.drawString("Ok", 4, screenHeight - 4, 36);
                b.drawString("Cancel", screenWidth - 4, screenHeight - 4, 40);
                drawImageClipped(b, 84 - b.getTranslateX(), 324 - b.getTranslateY(), navigationKeys, 0, 0, 74, 44);
                if (canvas.leftPressed) {
                    drawImageClipped(b, 84 - b.getTranslateX(), 335 - b.getTranslateY(), navigationKeys, 75, 11, 21, 22);
                    canvas.leftPressed = false;
                    canvas.repaint();
                } else if (canvas.rightPressed) {
                    drawImageClipped(b, 137 - b.getTranslateX(), 335 - b.getTranslateY(), navigationKeys, 128, 11, 21, 22);
                    canvas.rightPressed = false;
                    canvas.repaint();
                } else if (canvas.upPressed) {
                    drawImageClipped(b, 110 - b.getTranslateX(), 324 - b.getTranslateY(), navigationKeys, 101, 0, 22, 21);
                    canvas.upPressed = false;
                    canvas.repaint();
                } else if (canvas.downPressed) {
                    drawImageClipped(b, 110 - b.getTranslateX(), 347 - b.getTranslateY(), navigationKeys, 101, 23, 22, 21);
                    canvas.downPressed = false;
                    canvas.repaint();
                }
            } else {
                drawImageClipped(b, 0, 0, arrowImage, 0, 0, 240, 25);
                drawImageClipped(b, 0, 374, arrowImage, 0, 0, 240, 25);
                b.drawString("About", screenWidth >> 1, 4, 17);
                b.drawString("Cancel", screenWidth - 4, screenHeight - 4, 40);
                b.drawString("Backgammon Cup", screenWidth >> 1, 110, 17);
                b.drawString("Version:1.0", screenWidth >> 1, 130, 17);
                b.drawString("Developed by:", screenWidth >> 1, 150, 17);
                b.drawString("(c) Example Games", screenWidth >> 1, 170, 17);
                b.drawString("All rights reserved", screenWidth >> 1, 190, 17);
            }
            int row = 0;
            while (row < items.length) {
                if (row == selected) {
                    b.setColor(0xffe5e3d3);
                } else {
                    b.setColor(0xffaba693);
                }
                b.drawString(items[row], 90, itemY, 20);
                row++;
                itemY += fontHeight;
            }
        }
    }

    /**
     * Does nothing. All drawing goes through the draw methods, which the caller runs with its own
     * Graphics.
     */
    public final void paint(Graphics g) { }

    /**
     * Draws the w by h piece of image that starts at (u, v) onto (x, y). The clip is set to the
     * destination box and the whole image is drawn shifted by (-u, -v). For example, u 16 and v 25
     * put the image at (x - 16, y - 25). The clip is then reset to the full 240 by 400 screen, not
     * to the caller's previous clip.
     */
    public static void drawImageClipped(Graphics g, int x, int y, Image image, int u, int v, int w, int h) {
        try {
            g.setClip(x, y, w, h);
            g.drawImage(image, x - u, y - v, 0);
            g.setClip(0, 0, 240, 400);
        } catch (Exception e) {
            System.out.println("exception: " + e);
        }
    }
}
