/*
 * Runs one play screen of a MIDP board game. It builds four walls and a table of ShapeSprite
 * pieces, turns key presses into piece speeds, and on each render call resolves contacts, paints
 * the board in y order, updates the HUD and then moves the pieces. Modes 1 and 2 score points when
 * the player carries the ball into rewards and lose lives on opponent contact; mode 3 counts how
 * long the player lasts before an opponent touches the player or the ball. Contacts are found on a
 * shared integer grid, where the shapes from buildRectanglePattern are run-length lists of filled
 * and empty spans in row-major index order. The short field state picks the end-of-round dialogs,
 * and both render and onKeyPressed advance it, so the two must agree on its codes.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lanvaVik.ImpGame;

public final class GameScreen3 implements GameScreen
{
   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Constants
   private static final int KEY_SOFT_RIGHT = -7;
   /**
    * Key codes the canvas reports for the right and left soft keys. While a dialog is up,
    * onKeyPressed rewrites 5 and FIRE to KEY_SOFT_LEFT so they act like that key.
    */
   private static final int KEY_SOFT_LEFT  = -6;

   /**
    * Kind numbers of each role, also used as indices into pieces, drawOrder, contactKinds and
    * resolved. They are static: for modes 1 and 2 initBoard moves the values from
    * lastOpponentIndex on down by one (five opponents, 12 pieces), and for mode 3 it leaves them
    * as written here. A mode 3 screen therefore depends on release having restored these values
    * after an earlier screen.
    */
   public static int playerIndex = 0; //Player
   public static int firstOpponentIndex = 1; //Adversaries
   public static int lastOpponentIndex = 6; //Adversaries
   public static int ballIndex = 7; //Ball
   public static int enemyIndex = 8; //Enemy
   public static int firstRewardIndex = 9; //Rewards
   public static int lastRewardIndex = 12; //Rewards
   /**
    * Static and never cleared in the shown code, so render raises the audio message overlay the
    * first time its 15-second check passes, not once per screen.
    */
   public static boolean hintShown = false;

   /**
    * Time of the last key release. During play, onKeyPressed ignores the left soft key within 500
    * ms of it.
    */
   private long lastKeyTime = 0;
   /**
    * Frames left after a FIRE press. While it is nonzero, updateFrame skips the
    * opponent-against-ball tests and checks only a player that is not holding the ball. Render
    * counts it down once per play frame in modes 1 and 2, so opponents are kept off the ball for 5
    * frames.
    */
   private short keyCooldown = 0;

   //Attributes
   public int framePeriod = 0;
   /**
    * Speed value loaded from ScoreStore; adjustSpeed and updateSpeed move framePeriod in steps of
    * 8. storedFramePeriod keeps the saved value and is copied back into framePeriod before each
    * end-of-round adjustment, so rounds build on the stored value and not on changes made during
    * play.
    */
   public int storedFramePeriod = 0;
   public long pendingPause = 0;
   /**
    * Pieces indexed by kind. The code relies on pieces[i].kind == i, and swapPlayerAndEnemy
    * restores this after it exchanges two objects.
    */
   public ShapeSprite[] pieces = null;
   /**
    * The four walls, in kind order top, right, bottom, left; resolveContact chooses its bounce
    * rule from that kind. updateFrame recomputes grid bounds for pieces but not for walls, so
    * walls keep the state set in initBoard.
    */
   public ShapeSprite[] walls = null;
   /**
    * One row per opponent, at row kind - 1. Column 0 is a bonus flag and column 1 a tick counter
    * for the flashing mark that render draws. Row 0 starts flagged. resolveContact sets the row
    * for the highest score threshold reached: row 1 at 500 points up to row 4 at 2000. A player
    * contact with a flagged opponent starts a foul that ends the game instead of costing a life.
    */
   public byte[][] bonusTimers =
      { {1, 5}, {0, 6}, {0, 7}, {0, 8}, {0, 9} };
   /**
    * Kind of the piece holding the ball, or -1 while the ball flies free. Render keeps a held ball
    * at its holder's position plus holderOffset, and updateFrame uses this field to pick which
    * ball and reward contacts to test.
    */
   public short controlledIndex = 0;
   /**
    * Number of pieces that updateFrame and render step through: 12 in modes 1 and 2 and 8 in mode
    * 3. In mode 3 the enemy and reward pieces built by initBoard stay out of play.
    */
   public int pieceCount = -1;
   /**
    * originX and originY are added to piece coordinates before the collision grid is indexed.
    * gridWidth and gridHeight, three times the origins, are the grid's row and column strides.
    */
   public int originX;
   public int originY;
   public int gridHeight;
   public int gridWidth;
   /**
    * Top-left corner of the inner play area inside the background frame, set by initBoard. The
    * memory-message branch of render reuses boardX and boardY as the screen area's corner.
    */
   public int boardX;
   public int boardY;
   /**
    * Two-way map between piece kinds and paint slots: drawOrder[k][0] is the slot of kind k, and
    * drawOrder[s][1] is the kind painted in slot s. swapDrawOrder keeps the two columns inverse to
    * each other.
    */
   public int[][] drawOrder;
   /**
    * Per-pair handshake with segmentsHitMoving, which sets it false when a pair's spans overlap.
    * updateFrame then sets it back to true and keeps that pair's recorded contact. A pair whose
    * test leaves it true has its record cleared.
    */
   private boolean skipCollision = true;
   public Random random = new Random();
   /**
    * Set together with canvas.running = false: 1 when the next level is accepted, 2 when leaving
    * to GameScreen2 screen 2, and 3 on a confirmed exit or after the memory message.
    */
   public int exitCode = 0;
   public boolean gameOver = false;
   /**
    * Game mode given to the constructor: 1 and 2 play for points with the ball and rewards, 3
    * plays against the clock.
    */
   public int mode = -1;
   public boolean[] resolved;
   public int boardW;
   public int boardH;
   /**
    * Contact record per piece: contactKinds[k] is the kind of the piece recorded as touching k, or
    * -1 for none. It lets a touching pair be resolved once, on first contact, instead of on every
    * frame they overlap.
    */
   public short[] contactKinds;
   public int[][][] edgeShapes;
   public int[][] offsets;
   public int[][] sizes;
   public AnimatedSprite hitEffect; //flash effect
   public AnimatedSprite collideEffect; //flash effect
   public AnimatedSprite bonusEffect;
   public AnimatedSprite smokeEffect;
   public AnimatedSprite markEffect; //marks the controlled piece
   /**
    * Frames left before each reward reappears, indexed by kind - firstRewardIndex. 0 means the
    * reward is shown and can be collected.
    */
   public short[] rewards; //countdown per reward
   /**
    * Points each reward gives when collected: 10, 20, 50 or 70, matching its sprite frame 0 to 3.
    */
   public short[] rewardValues; //points per reward
   public boolean playing;
   /**
    * Frames left for the hit flash on the player, the hit flash on the enemy and the collision
    * flash at the ball. resolveContact sets each to 10, and render counts each down while drawing
    * it.
    */
   public short flashTimer = 0;
   public short enemyFlashTimer = 0;
   public short boostTimer = 0;
   /**
    * Lives in modes 1 and 2, reset to 10 after each round summary. Contact with an opponent whose
    * bonus flag is clear takes one.
    */
   public int lives = 0;
   public int points = 0;
   /**
    * Value of the last reward collected, shown as a plus figure while bonusFlashTimer runs.
    * lastMilestone is the score at which updateSpeed last stepped the speed.
    */
   public int lastReward = 0;
   public int lastMilestone = 0;
   /**
    * HUD layout for modes 1 and 2. hudX and hudWidth hold the score cell, which drawCounter
    * right-aligns and rewrites each frame; the label fields place the lives counter, and timeX and
    * timeY place the reward popup.
    */
   public int hudX, hudY, hudWidth, hudHeight;
   public int labelX, labelY, labelWidth;
   public int timeX, timeY;
   /**
    * Timer panel for mode 3, right-aligned at the top of the screen area; drawTimer fills its 55
    * pixels from the right.
    */
   public int panelX, panelY, panelWidth, panelHeight;
   public int hudLeft;
   public int hudTop;
   /**
    * Clip rectangle for painting play-area content: the screen area's width and a band around the
    * board, both set in the constructor.
    */
   public int clipX, clipY, clipWidth, clipHeight;
   /**
    * Milliseconds of play, increased each frame by the real time since lastFrameTime. It is zeroed
    * when a round restarts or is replayed.
    */
   public long playTime = 0;
   /**
    * State codes used by render and onKeyPressed. -1 is play and -2 a started level change. 1 is
    * the round summary. 2 and 5 paint the level or exit dialog once, then move to 3 or 4 and to 6,
    * which paint nothing and wait for a key. 7 resumes after the exit dialog is declined, 8
    * replays from zero time, 100 and 101 drive a wait screen, 1000 is the level start message and
    * 2000 the memory message.
    */
   public short state = -1;
   /**
    * Milliseconds the round summary stays on screen before its decision runs.
    */
   public long minDisplayTime = 3000;
   /**
    * Frames left for the reward popup. resolveContact sets it to 50 on a collect and render counts
    * it down; 0 and -1 draw nothing.
    */
   public short bonusFlashTimer = -1;
   /**
    * Tells the next setup frame, when playing and gameOver are both false, to run a full
    * resetPieces before play restarts.
    */
   public boolean resumePending = false;
   /**
    * Frames the memory message has been shown; at 50 the screen ends with exitCode 3.
    */
   public int loadingFrames = 0;
   /**
    * System times of the previous play frame, the last mode 3 speed nudge and the last mode 3
    * scatter. Key handlers and dialogs reset all three when play resumes, so time spent paused is
    * not added to playTime and does not trigger a nudge at once.
    */
   private long lastFrameTime = 0;
   private long lastNudgeTime = 0;
   private long lastScatterTime = 0;
   /**
    * Cleared once a nudge finds the first opponent already at speed 3 on both axes; the mode 3
    * summary sets it again.
    */
   private boolean nudgeAllowed = true;
   public Font font = Font.getFont(Font.FACE_SYSTEM,
                                   Font.STYLE_PLAIN,
                                   Font.SIZE_SMALL);
   public boolean soundOn = true;
   public GameView canvas = null;
   /**
    * Sound setting saved while the level-change screen runs muted; it is put back when that
    * screen's countdown reaches 0.
    */
   private boolean soundWasOn = false;
   /**
    * Frames since a foul, or -1 when there is none. resolveContact starts it at 0, and render ends
    * the game when it reaches 4 in modes 1 and 2 or 3 in mode 3.
    */
   private int foulFrames = -1;
   /**
    * finishPending and waitingClear hold back the first play frame after the start or after a game
    * over until GameView.levelChangeFrames is idle; render clears them in two steps.
    */
   private boolean finishPending = true;
   private boolean waitingClear = false;
   /**
    * Milliseconds since the round ended, recomputed each summary frame from lastFrameTime.
    */
   private long stateTime = 0;
   /**
    * Frames of the resume fade: key handlers set 25, render counts down and paints the fade while
    * it is positive, and getResult reports it.
    */
   public int fadeFrames = 0;//Transition control
   /**
    * Set by onShow, so that once the canvas is shown again the next painted frame sends
    * SoundManager command 0 a single time.
    */
   public boolean repaintNeeded = true;
   /**
    * Score at game over, put back into points when a pause forces the level dialog to be painted
    * again.
    */
   private int savedPoints = 0;
   /**
    * True while the pause overlay or the memory message replaces the board. Any key clears it,
    * except in state 2000.
    */
   private boolean overlayShown = false;
   /**
    * Which pause text to show: 1 gives the plain pause and other values the audio message. -1
    * means no reason yet, and onShow fills in 1 only then.
    */
   private int pauseReason = -1;
   /**
    * Flipped on every frame while lives are 4 or fewer, so the lives figure blinks; it is forced
    * on above 4.
    */
   private boolean blinkOn = true;

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Offset static fields
   public static int frameInset;
   /**
    * Widths of the background image's frame: the side inset, the top and the bottom gap. initBoard
    * sets them and subtracts them from the image size to get the inner board size.
    */
   public static int frameTop;
   public static int frameBottomGap;

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Constructor: responsible for full initialization and setup of the GameScreen3 state.
   public GameScreen3(int playMode, int offsetX, int offsetY, GameView gameCanvas)
   {
      SoundManager.screenMode = 3;
      this.gridWidth = offsetX;
      this.originX = offsetX;
      // gridWidth must be tripled before initBoard, because buildRectanglePattern spaces its runs by
      // gridWidth. Coordinates are shifted by originX and originY, so a grid three offsets wide
      // maps any x from -originX up to 2*originX-1 to a non-negative index.
      gridWidth=3*gridWidth;
      this.gridHeight = offsetY;
      this.originY = offsetY;
      gridHeight=3*gridHeight;
      mode = playMode;
      this.canvas = gameCanvas;
      // Both copies start from the stored value.
      framePeriod = storedFramePeriod = ScoreStore.getFramePeriod();
      // Without images the screen can only show the memory message. initBoard is skipped and
      // pieces stay null, so the key handlers and render check overlayShown or state 2000 before
      // they touch any piece.
      if (!GameView.loadImages())
      {
         overlayShown = true;
         state = 2000;
         return;
      }//end if
      initBoard();
      // boardX sits (screenWidth - boardW)/2 right of the screen area's left edge, so this lands 2
      // pixels inside that edge, give or take a pixel of rounding. hudTop does the same
      // vertically.
      hudLeft = boardX - (SoundManager.screenWidth - boardW) / 2 + 2;
      hudTop = boardY - (SoundManager.screenHeight - boardH) / 2 + 2;
      // clipX is one pixel left of hudLeft. The clip band reaches v pixels above and below the
      // board, where v is the gap between board and screen area less half the font image height
      // and 5 pixels; e.g. a gap of 30 and a font image 20 high give v = 30 - 15 = 15.
      clipX = boardX - (SoundManager.screenWidth - boardW) / 2 + 1;
      int v = (SoundManager.screenHeight - boardH) / 2
         - (GameView.fontImage.getHeight() / 2 + 5);
      clipY = boardY - v;
      clipWidth = SoundManager.screenWidth;
      clipHeight = boardH + 2 * v;
      playing = false;
      // Modes 1 and 2 put the score at the top right and the lives at the top left, and start with
      // 10 lives and 12 pieces.
      if ((mode==1)||(mode==2))
      {
         hudWidth=7;//draw width
         hudHeight=10;
         hudY=hudTop;
         hudX=hudLeft+SoundManager.screenWidth-5-hudWidth;//draw x;
         labelWidth=15;
         labelY = hudY;
         labelX = hudLeft;
         timeY = hudY;
         // The reward popup sits 15 pixels right of the lives field.
         timeX = labelX + labelWidth + 15;
         lives = 10;
         pieceCount = 12;
      }else{
         // Mode 3 starts its three clocks now and sizes the right-aligned timer panel; it has no
         // lives or score.
         if (mode==3)
         {
            lastScatterTime=lastNudgeTime=lastFrameTime=System.currentTimeMillis();
            panelWidth = 55;
            panelHeight = 10;
            panelY = hudTop;
            panelX = hudLeft+SoundManager.screenWidth-5-panelWidth;
            pieceCount=8;
         }//end if
      }//end if
      // Full reset: positions, speeds, draw order and contact records.
      resetPieces(mode,pieceCount,true,true);
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Advances sprite positions by a fraction of their velocity for collision resolution.
   private static void advancePair(int velScalar, ShapeSprite q, ShapeSprite m)
   {
      // Moves both pieces by their speed divided by velScalar, truncating toward zero; e.g. a
      // speed of 5 over 2 moves 2. Callers pass a nonzero divisor.
      q.x += q.dx / velScalar;
      q.y += q.dy / velScalar;
      m.x += m.dx / velScalar;
      m.y += m.dy / velScalar;
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Sorts the draw order by y position.
   private void sortByY(int total)
   {
      // Selection sort over the first total paint slots. Each pass finds the slot whose piece has
      // the smallest y and exchanges it into place with swapDrawOrder, so pieces lower on the
      // screen are painted later and appear in front. Ties keep the earlier slot, and the
      // reference comparison skips swapping a slot with itself.
      int n = total - 1;
      for (int outer = 0; outer < n; outer++)
      {
         int smallestPos = outer;
         for (int inner = outer + 1; inner < total; inner++)
         {
            if (pieces[drawOrder[inner][1]].y < pieces[drawOrder[smallestPos][1]].y)
            {
               smallestPos = inner;
            }//end if
         }//end for J
         if (pieces[drawOrder[outer][1]] != pieces[drawOrder[smallestPos][1]])
         {
            swapDrawOrder(pieces[drawOrder[outer][1]],
               pieces[drawOrder[smallestPos][1]]);
         }//end if
      } //end for I
   }

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Returns a random value from 0 up to (not including) high.
   private int randomBelow(int high)
   {
      // high must be positive; 0 makes the modulo throw ArithmeticException.
      return Math.abs(random.nextInt()) % high;
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Initializes the play field, rewards, arrays, and core gameplay tables.
   private void initBoard()
   {
      // Mode 3 uses 13 entries and the default indices. Modes 1 and 2 drop one opponent and shift
      // ball, enemy and rewards down by one, so the rewards end at index 11.
      int total = 13;
      if (mode != 3)
      {
         total = 12;
         lastOpponentIndex = 5;
         ballIndex = 6;
         enemyIndex = 7;
         firstRewardIndex = 8;
         lastRewardIndex = 11;
      }//end if
      // contactKinds has one entry per piece. drawOrder leaves out the four reward entries,
      // because render paints rewards in a separate pass before the sorted slots.
      pieces = new ShapeSprite[total];
      walls = new ShapeSprite[4];
      contactKinds = new short[total];
      drawOrder = new int[total - 4][2];

      frameInset = 12;
      frameTop = 29;
      frameBottomGap = 13;

      int innerW, innerH;
      boardW = innerW = GameView.backgroundImage.getWidth() - 2 * frameInset;
      boardH = innerH = GameView.backgroundImage.getHeight() - frameTop
         - frameBottomGap;
      // Centers the background in the screenWidth by screenHeight area and moves in by the side
      // frame, then centers the inner height in that area. render draws the background at boardX -
      // frameInset, boardY - frameTop.
      boardX = (originX - SoundManager.screenWidth) / 2;
      boardY = (originY - SoundManager.screenHeight) / 2;
      boardX = boardX + (SoundManager.screenWidth - GameView.backgroundImage.getWidth()) / 2
         + frameInset;
      boardY += (SoundManager.screenHeight - boardH) / 2;
      // The walls enclose x from boardX to boardX + innerW - 1 and y from wallTop to wallTop +
      // innerH - 1, which is 10 pixels above boardY. Each 20-pixel wall overhangs one corner, so
      // together they close the frame in a pinwheel.
      int wallTop = boardY - 10;
      // Corner tables for the wall sprites, and run-length patterns of innerW + 21 by 21 and 21 by
      // innerH + 21 for their collision shapes.
      int[][] horizontal = buildHorizontalWall(innerW, 20);
      int[][] vertical = buildVerticalWall(innerH, 20);
      int[][] horizontalPattern = buildRectanglePattern(innerW + 20 + 1, 21);
      int[][] verticalPattern = buildRectanglePattern(21, innerH + 20 + 1);
      //Top
      walls[0] = new ShapeSprite(this, (short) 0, innerW + 20, 20, horizontal,
         horizontalPattern);
      walls[0].x = boardX - 20;
      walls[0].y = wallTop - 20;
      walls[0].updateBounds(true);
      //Right
      walls[1] = new ShapeSprite(this, (short) 1, 20, innerH + 20, vertical,
         verticalPattern);
      walls[1].x = boardX + innerW;
      walls[1].y = wallTop - 20;
      walls[1].updateBounds(true);
      //Bottom
      walls[2] = new ShapeSprite(this, (short) 2, innerW + 20, 20, horizontal,
         horizontalPattern);
      walls[2].x = boardX;
      walls[2].y = wallTop + innerH;
      walls[2].updateBounds(true);
      //Left
      walls[3] = new ShapeSprite(this, (short) 3, 20, innerH + 20, vertical,
         verticalPattern);
      walls[3].x = boardX - 20;
      walls[3].y = wallTop;
      walls[3].updateBounds(true);
      // The player and the enemy share one sheet whose frames are a fifth of its width and an
      // eighth of its height; faceDirection picks one of its 8 rows for each facing.
      Image image = GameView.yrugImage;

      // Shape offsets per facing, used by faceDirection: 0 for up, down and up-right; 1 for
      // up-left; 2 for right and down-left; 3 for left; 4 for down-right.
      offsets = new int[5][2];
      offsets[0][0] = -2;
      offsets[0][1] = -7;
      offsets[1][0] = -3;
      offsets[1][1] = -7;
      offsets[2][0] = -2;
      offsets[2][1] = -8;
      offsets[3][0] = -4;
      offsets[3][1] = -8;
      offsets[4][0] = -1;
      offsets[4][1] = -8;

      // Collision rectangles per facing group: 0 up or down is 10 by 6, 1 up-right or up-left is 9
      // by 6, 2 right or left is 8 by 6, and 3 down-right or down-left is 11 by 7. sizes keeps the
      // same widths and heights for setShape.
      edgeShapes = new int[4][][];
      sizes = new int[4][2];
      sizes[0][0] = 10;
      sizes[0][1] = 6;
      edgeShapes[0]=buildRectanglePattern(sizes[0][0],sizes[0][1]);
      sizes[1][0] = 9;
      sizes[1][1] = 6;
      edgeShapes[1]=buildRectanglePattern(sizes[1][0],sizes[1][1]);
      sizes[2][0] = 8;
      sizes[2][1] = 6;
      edgeShapes[2]=buildRectanglePattern(sizes[2][0],sizes[2][1]);
      sizes[3][0] = 11;
      sizes[3][1] = 7;
      edgeShapes[3]=buildRectanglePattern(sizes[3][0],sizes[3][1]);

      int centerX = boardX + boardW / 2;
      int centerY = boardY + boardH / 2;
      AnimatedSprite playerSprite = new AnimatedSprite(image, image.getWidth() / 5,
         image.getHeight() / 8, 4, 8, centerX + offsets[0][0],
         centerY + offsets[0][1]);
      pieces[playerIndex] = new ShapeSprite(this, (short) playerIndex, sizes[0][0],
         sizes[0][1], playerSprite, edgeShapes[0]); //Player
      // The enemy and the opponents are first built a third of the way down the board; resetPieces
      // gives them their real starting positions.
      int startY = boardY + boardH / 3;
      AnimatedSprite enemySprite = new AnimatedSprite(image, image.getWidth() / 5,
         image.getHeight() / 8, 4, 8, centerX + offsets[0][0],
         startY + offsets[0][1]);
      pieces[enemyIndex] = new ShapeSprite(this, (short) enemyIndex, sizes[0][0],
         sizes[0][1], enemySprite, edgeShapes[0]); //Enemy
      buildRectanglePattern(9, 4);
      image = GameView.adImage;
      // Opponents use their own sheet with the same 5 by 8 frame grid and a slower frame delay of
      // 150.
      for (int a = firstOpponentIndex; a <= lastOpponentIndex; a++)
      {
         AnimatedSprite opponentSprite = new AnimatedSprite(image, image.getWidth() / 5,
            image.getHeight() / 8, 4, 8, centerX + offsets[0][0],
            startY + offsets[0][1]);
         pieces[a] = new ShapeSprite(this, (short) a, sizes[0][0],
            sizes[0][1], opponentSprite, edgeShapes[0]);
         pieces[a].sprite.frameDelay = 150;
      } //end for I

      // The ball is a single frame with a 10 by 5 collision shape.
      int[][] ballPattern = buildRectanglePattern(10, 5);
      image = GameView.ballImage;
      AnimatedSprite ballSprite = new AnimatedSprite(image, image.getWidth(),
         image.getHeight(), 1, 1, centerX, startY + 8);
      pieces[ballIndex] = new ShapeSprite(this, (short) ballIndex, 10, 5,
         ballSprite, ballPattern); //Ball
      pieces[ballIndex].setOffset(0, 8);
      // holderOffset is the ball's offset from whichever piece holds it; placeBall sets it.
      pieces[ballIndex].holderOffset = new int[2];
      pieces[ballIndex].holderOffset[0] = 0;
      pieces[ballIndex].holderOffset[1] = 0;
      int[][] rewardPattern = buildRectanglePattern(10, 10);
      image = GameView.pointsImage;
      // Each reward's sheet has four frames side by side. initRewards and render give frame 0 the
      // value 10, frame 1 20, frame 2 50 and frame 3 70.
      for (int a = firstRewardIndex; a <= lastRewardIndex; a++)
      {
         AnimatedSprite rewardSprite = new AnimatedSprite(image, image.getWidth() / 4,
            image.getHeight(), 4, 1, centerX - 2, startY + 7);
         pieces[a] = new ShapeSprite(this, (short) a, 10, 10,
            rewardSprite, rewardPattern); //Reward
         pieces[a].setOffset(-2, 7);
      } //end for I
      resolved = new boolean[pieces.length];
      // hitEffect and collideEffect each take five frames from one sheet, smokeEffect two frames,
      // and bonusEffect and markEffect a single image; render positions each one before drawing
      // it.
      hitEffect = new AnimatedSprite(GameView.col01Image,
         GameView.col01Image.getWidth() / 5,
         GameView.col01Image.getHeight(), 5, 1, 0, 0);
      collideEffect = new AnimatedSprite(GameView.col01Image,
         GameView.col01Image.getWidth() / 5,
         GameView.col01Image.getHeight(), 5, 1, 0, 0);
      bonusEffect = new AnimatedSprite(GameView.angerImage,
         GameView.angerImage.getWidth(), GameView.angerImage.getHeight(),
         1, 1, 0, 0);
      smokeEffect = new AnimatedSprite(GameView.col02Image,
         GameView.col02Image.getWidth() / 2, GameView.col02Image.getHeight(),
         2, 1, 0, 0);
      markEffect = new AnimatedSprite(GameView.controlImage,
         GameView.controlImage.getWidth(), GameView.controlImage.getHeight(),
         1, 1, 0, 0);
      Object[] objs;
      // Restores the saved sound setting when ScoreStore returns stored flags.
      if ((objs = ScoreStore.getFlags()) != null)
      {
         soundOn = ((Boolean) objs[1]).booleanValue();
         ((Integer) objs[2]).intValue();
      }//end if
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Resets the level state, optionally repositioning pieces and giving them new speeds.
   private void resetPieces(int gameMode, int total,
      boolean reinit, boolean redirect)
   {
      // minX and maxX mark the player's width widened by 5 pixels on each side; start positions
      // for the other pieces are moved when they land in this band.
      int minX = 0;
      int maxX = 0;
      int factor, base, row, p, m, q;
      // reinit puts the player at the board center, the enemy at the bottom center and the ball at
      // offset (0, 6) from the player, and resets their draw slots and collision shapes.
      if (reinit)
      {
         pieces[playerIndex].sprite.setAnimation(false, 4, 1);
         pieces[playerIndex].x = boardX
            + (boardW - pieces[playerIndex].width) / 2;
         pieces[playerIndex].y = boardY
            + (boardH - pieces[playerIndex].height) / 2;
         minX = pieces[playerIndex].x - 5;
         maxX = pieces[playerIndex].x + pieces[playerIndex].width + 5;
         drawOrder[playerIndex][0] = playerIndex;
         drawOrder[playerIndex][1] = playerIndex;
         pieces[playerIndex].setShape(
            edgeShapes[0], offsets[0][0], offsets[0][1],
            sizes[0][0], sizes[0][1]);
         pieces[playerIndex].updateBounds(false);
         pieces[enemyIndex].sprite.setAnimation(false, 4, 0);
         pieces[enemyIndex].x = boardX
            + (boardW - pieces[enemyIndex].width) / 2;
         pieces[enemyIndex].y = boardY
            + (boardH - pieces[enemyIndex].height);
         drawOrder[enemyIndex][0] = enemyIndex;
         drawOrder[enemyIndex][1] = enemyIndex;
         pieces[enemyIndex].setShape(
            edgeShapes[0], offsets[0][0], offsets[0][1],
            sizes[0][0], sizes[0][1]);
         pieces[enemyIndex].updateBounds(false);
         pieces[ballIndex].sprite.setAnimation(false, 0, 0);
         pieces[ballIndex].holderOffset[0] = 0;
         pieces[ballIndex].holderOffset[1] = 6;
         pieces[ballIndex].x = pieces[playerIndex].x +
            pieces[ballIndex].holderOffset[0];
         pieces[ballIndex].y = pieces[playerIndex].y +
            pieces[ballIndex].holderOffset[1];
         pieces[ballIndex].updateBounds(false);
         // A ball left free by a throw starts moving at 3, 3.
         if (controlledIndex == -1)
         {
            pieces[ballIndex].dx = 3;
            pieces[ballIndex].dy = 3;
         }//end if
         drawOrder[ballIndex][0] = ballIndex;
         drawOrder[ballIndex][1] = ballIndex;
      }//end if
      // redirect stops the player, and a ball the player holds ends with both speeds at 0 as well.
      if (redirect)
      {
         pieces[playerIndex].dx = 0;
         pieces[playerIndex].dy = 0;
         if (controlledIndex == playerIndex)
         {
            pieces[ballIndex].dx = pieces[playerIndex].dx;
            pieces[ballIndex].dy = pieces[playerIndex].dx;
         }//end if
      }//end if
      // Modes 1 and 2 use factor 1 and base 0, so opponent speeds come out as +1 or -2 on each
      // axis. They also clear the bonus flags of rows 1 to 4 and re-seed their tick counters,
      // while row 0 stays flagged. Mode 3 uses factor 0 and base 1, so its opponents move at plus
      // or minus 1 and use animation row 1.
      if (gameMode != 3)
      {
         factor = 1;
         base = 0;
         row = 0;
         for (p = firstOpponentIndex; p < lastOpponentIndex; p++)
         {
            bonusTimers[p][0] = 0;
            bonusTimers[p][1] = (byte) (p + 5);
         }//end for
         bonusTimers[0][1] = 5;
         // In modes 1 and 2 the player holds the ball after every reset.
         controlledIndex = 0;
      } else
      {//gameMode==3
         factor = 0;
         base = 1;
         row = 1;
      }//end if
      for (p = firstOpponentIndex; p < ballIndex; p++)
      {
         pieces[p].sprite.setAnimation(true, randomBelow(5), row);
         if (reinit)
         {
            // A left edge strictly inside the band moves the piece halfway between maxX and the
            // board's right edge; a right edge (m plus width) inside it moves the piece halfway
            // between the board's left edge and minX. E.g. boardX 10, boardW 100, minX 50 and maxX
            // 70: a draw of 60 gives 70 + (110 - 70) / 2 = 90.
            if (((m = boardX + randomBelow(
               boardW - pieces[p].width)) > minX) && (m < maxX))
            {
               m = maxX + (boardX + boardW - maxX) / 2;
            } else if (((m = m + pieces[p].width) > minX) && (m < maxX))
            {
               m = (minX - boardX) / 2 + boardX;
            }//end if
            pieces[p].x = m;
            pieces[p].y = boardY + randomBelow(
               boardH - pieces[p].height);
            drawOrder[p][0] = p;
            drawOrder[p][1] = p;
            pieces[p].updateBounds(false);
         }//end if
         if (redirect)
         {
            //Horizontal
            if (p <= 3)
            {
               // Horizontal size: opponents up to kind 3 get q of 1 or 2, with 1 twice as likely
               // because a draw of 0 becomes 1; later kinds get 2. signFlip makes odd q positive
               // and even q negative.
               q = randomBelow(3);
               if (q == 0)
               {
                  q = 1;
               }//end if
            } else
            {
               q = 2;
            }//end if
            pieces[p].dx = signFlip(q) * (q * factor + base);
            //Vertical
            randomBelow(3);
            // Vertical size: kinds 1, 2 and 4 get q = 2, so dy is -2 (-1 in mode 3); kind 3 and
            // kinds above 4 draw q the same way as the horizontal size.
            if (p <= 4 && p != 3)
            {
               q = 2;
            } else
            {
               q = randomBelow(3);
               if (q == 0)
               {
                  q = 1;
               }//end if
            }//end if
            pieces[p].dy = signFlip(q) * (q * factor + base);
         }//end if
         // Sprites with 8 animation rows turn to face their new speed.
         if (pieces[p].sprite.rows == 8)
         {
            faceDirection(pieces[p]);
         }//end if
      }//end for J
      // Rewards take part only in modes 1 and 2. In mode 1 they start at rest; in mode 2 each axis
      // gets a speed of 1 to 3, a draw of 0 becoming 2.
      if (gameMode != 3)
      {
         p = firstRewardIndex;
         while (true)
         {
            if (p >= total)
            {
               break;
            }//end if
            if (reinit)
            {
               pieces[p].sprite.setAnimation(false, randomBelow(4), 0);
               if (((m = boardX + randomBelow(
                  boardW - pieces[p].width)) > minX) && (m < maxX))
               {
                  m = maxX + (boardX + boardW - maxX) / 2;
               } else if (((m = m + pieces[p].width) > minX) && (m < maxX))
               {
                  m = (minX - boardX) / 2 + boardX;
               }//end if
               pieces[p].x = m;
               // The random y leaves at least 15 pixels between a reward's bottom edge and the
               // board's bottom edge.
               pieces[p].y = boardY + randomBelow(
                  boardH - pieces[p].height - 15);
               pieces[p].updateBounds(false);
            }//end if
            if (redirect)
            {
               if (gameMode == 1)
               {
                  pieces[p].dx = 0;
                  pieces[p].dy = 0;
               } else
               {
                  pieces[p].dx = randomBelow(4);
                  pieces[p].dy = randomBelow(4);
                  if (pieces[p].dx == 0)
                  {
                     pieces[p].dx = 2;
                  }//end if
                  if (pieces[p].dy == 0)
                  {
                     pieces[p].dy = 2;
                  }//end if
               }//end if
            }//end if
            p++;
         } //end while
         if (reinit)
         {
            initRewards();
         }//end if
      }//end if
      // A full reset forgets the contact records of the first total pieces, so pieces that overlap
      // at their new positions are resolved as fresh contacts.
      if (reinit)
      {
         for (p = 0; p < total; p++)
         {
            resolved[p] = false;
            contactKinds[p] = -1;
         }//end for I
      }//end if
      if (reinit)
      {
         // Sorts the first total - 4 paint slots by y; render sorts again on every play frame.
         sortByY(total - 4);
      }//end if
      // Both hit effects restart from their first frame.
      hitEffect.frame = 0;
      collideEffect.frame = 0;
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Handles key-pressed input for movement, menu navigation, and action triggers.
   public final void onKeyPressed(int keyCode)
   {
      // Keys are ignored while the canvas loop is stopped.
      if (!canvas.running)
      {
         return;
      }//end if
      // Any key closes the pause overlay and starts a 25-frame resume fade. The memory message
      // returns here without being dismissed.
      if (overlayShown)
      {
         if (state == 2000)
         {
            return;
         }//end if
         overlayShown = false;
         pauseReason = -1;
         fadeFrames = 25;
         lastScatterTime=lastNudgeTime=lastFrameTime=System.currentTimeMillis();
         return;
      }//end if
      // Any key on the level start message does a full reset, starts a fade and begins play.
      if (state == 1000)
      {
         resetPieces(mode, pieceCount, true, true);
         fadeFrames = 25;
         state = -1;
         playing = true;
         gameOver = false;
         lastScatterTime=lastNudgeTime=lastFrameTime=System.currentTimeMillis();
         return;
      }//end if
      // While a dialog is up, 5 and FIRE are handled as the left soft key.
      if ((state != -1) && (keyCode == Canvas.KEY_NUM5 ||
         this.canvas.getGameAction(keyCode) == Canvas.FIRE))
      {
         keyCode = KEY_SOFT_LEFT;
      }//end if
      switch (keyCode)
      {
         // Right soft key. During play it stops play and opens the exit dialog (state 5). In the
         // level dialog (3) it declines and replays (8), in the exit dialog (6) it cancels (7),
         // and in state 100 it leaves to GameScreen2 screen 2.
         case KEY_SOFT_RIGHT:
         {
            if (state == -1)
            {
               state = 5;
               playing = false;
               gameOver = true;
            } else if (state == 3)
            {
               state = 8;
            } else if (state == 6)
            {
               state = 7;
            } else if (state == 100)
            {
               exitCode = 2;
               canvas.running = false;
               GameScreen2.openScreen(2);
            }//end if
            if (soundOn)
            {
               SoundManager.dispatchCommand(2);
            } //end if
            break;
         }
         // Left soft key. During play it leaves to GameScreen2 screen 2, but only when the player
         // stands still and no key was released in the last 500 ms. In the level dialog it accepts
         // the next level and starts a 20-frame level change, in the mode 3 dialog (4) it replays,
         // in the exit dialog it exits, and in state 100 it shows the wait screen.
         case KEY_SOFT_LEFT:
         {
            if (state == -1)
            {
               if ((pieces[playerIndex].dx != 0)
                  || (pieces[playerIndex].dy != 0))
               {
                  return;
               }//end if
               if (System.currentTimeMillis() - lastKeyTime <= 500)
               {
                  return;
               }//end if
               exitCode = 2;
               canvas.running = false;
               GameScreen2.openScreen(2);
            } else if (state == 3)
            {
               exitCode = 1;
               canvas.running = false;
               state = -1;
               GameView.levelChangeFrames = 20;
            } else if (state == 4)
            {
               state = 8;
            } else if (state == 6)
            {
               exitCode = 3;
               canvas.running = false;
            } else if (state == 100)
            {
               state = 101;
            }//end if
            if (soundOn)
            {
               SoundManager.dispatchCommand(2);
            } //end if
            break;
         }
         default:
         {
            // Directional keys set only the axis they name, at 5 pixels per step, so a second key
            // pressed before a release combines into a diagonal; onKeyReleased stops both axes.
            // Each press also sends the enemy away from the player.
            switch (this.canvas.getGameAction(keyCode))
            {
               case Canvas.UP:
               {
                  pieces[playerIndex].dy = -5;
                  faceDirection(pieces[playerIndex]);
                  moveEnemyAway();
                  break;
               }
               case Canvas.LEFT:
               {
                  pieces[playerIndex].dx = -5;
                  faceDirection(pieces[playerIndex]);
                  moveEnemyAway();
                  break;
               }
               case Canvas.RIGHT:
               {
                  pieces[playerIndex].dx = 5;
                  faceDirection(pieces[playerIndex]);
                  moveEnemyAway();
                  break;
               }
               case Canvas.DOWN:
               {
                  pieces[playerIndex].dy = 5;
                  faceDirection(pieces[playerIndex]);
                  moveEnemyAway();
                  break;
               }
               // FIRE in modes 1 and 2 hands control between the player and the enemy. The two
               // turn to face each other, a held ball is thrown at the enemy, the objects swap
               // slots, and keyCooldown keeps opponents off the ball for 5 frames.
               case Canvas.FIRE:
               {
                  if (mode != 3)
                  {
                     // pushApart gives each piece a speed of 2 toward the other and turns it that
                     // way. Both speeds are zeroed below, so only the facing and any ball
                     // placement it caused remain.
                     pushApart();
                     if (controlledIndex == playerIndex)
                     {
                        //Throw the ball towards the enemy
                        controlledIndex = -1;
                        // Throw speed: the longer axis gets 3 and the shorter one is scaled by
                        // integer division. E.g. an offset of 30 by 12 gives 30 / 3 = 10 and 12 /
                        // 10 = 1, so the ball moves (3, 1) with the signs of the offset. With 3
                        // pixels or less on the longer axis both stay 3, and an axis with no
                        // distance gets 0.
                        int dx0 = pieces[enemyIndex].x - pieces[playerIndex].x;
                        int dy0 = pieces[enemyIndex].y - pieces[playerIndex].y;
                        int dx0Abs = Math.abs(dx0);
                        int dy0Abs = Math.abs(dy0);
                        int dx1Abs = 3;
                        int dy1Abs = 3;
                        if ((dx1Abs > 0) && (dy1Abs > 0))
                        {
                           if (dx0Abs > dy0Abs)
                           {
                              if (dx0Abs > dx1Abs)
                              {
                                 dy1Abs = dy0Abs / (dx0Abs / dx1Abs);
                              }//end if
                           } else
                           {
                              if (dy0Abs > dy1Abs)
                              {
                                 dx1Abs = dx0Abs / (dy0Abs / dy1Abs);
                              }//end if
                           }//end if
                        }//end if
                        // Reduces each component to its sign: -1, 0 or 1.
                        if (dx0 != 0)
                        {
                           dx0 /= Math.abs(dx0);
                        }//end if
                        if (dy0 != 0)
                        {
                           dy0 /= Math.abs(dy0);
                        }//end if
                        pieces[ballIndex].dx = dx0 * dx1Abs;
                        pieces[ballIndex].dy = dy0 * dy1Abs;
                     } else
                     {
                        // If the enemy held the ball, control moves to the player slot. After the
                        // swap below, that slot holds the piece that was carrying the ball, so the
                        // user steers the carrier.
                        if (controlledIndex == enemyIndex)
                        {
                           controlledIndex = (short) playerIndex;
                        }//end if
                     }//end if
                     pieces[playerIndex].sprite.setAnimation(
                        false, 4, pieces[playerIndex].sprite.row);
                     pieces[enemyIndex].sprite.setAnimation(
                        false, 4, pieces[enemyIndex].sprite.row);
                     pieces[playerIndex].dx = 0;
                     pieces[playerIndex].dy = 0;
                     pieces[enemyIndex].dx = 0;
                     pieces[enemyIndex].dy = 0;
                     // After the swap the user steers the other piece, the one a thrown ball is
                     // flying toward.
                     swapPlayerAndEnemy();
                     keyCooldown = 5;
                  }//end if
                  break;
               }
               default:
               {
                  switch (keyCode)
                  {
                     case Canvas.KEY_NUM1:
                     {
                        pieces[playerIndex].dx = -5;
                        pieces[playerIndex].dy = -5;
                        faceDirection(pieces[playerIndex]);
                        moveEnemyAway();
                        break;
                     }
                     case Canvas.KEY_NUM3:
                     {
                        pieces[playerIndex].dx = 5;
                        pieces[playerIndex].dy = -5;
                        faceDirection(pieces[playerIndex]);
                        moveEnemyAway();
                        break;
                     }
                     case Canvas.KEY_NUM7:
                     {
                        pieces[playerIndex].dx = -5;
                        pieces[playerIndex].dy = 5;
                        faceDirection(pieces[playerIndex]);
                        moveEnemyAway();
                        break;
                     }
                     case Canvas.KEY_NUM9:
                     {
                        pieces[playerIndex].dx = 5;
                        pieces[playerIndex].dy = 5;
                        faceDirection(pieces[playerIndex]);
                        moveEnemyAway();
                        break;
                     }
                  }//end switch
                  break;
               }
            } //end switch
            break;
         }
      }//end switch
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Swaps the player and enemy pieces as part of the control toggle mechanic.
   private void swapPlayerAndEnemy()
   {
      // The draw-order entries must be swapped while both pieces still carry their old kinds. The
      // lines below then rewrite each object's kind so that pieces[i].kind == i holds again;
      // drawOrder, contactKinds and resolved are all indexed by kind.
      swapDrawOrder(pieces[playerIndex], pieces[enemyIndex]);
      ShapeSprite tempPiece = pieces[playerIndex];
      pieces[playerIndex] = pieces[enemyIndex];
      pieces[playerIndex].kind = (short) playerIndex;
      pieces[enemyIndex] = tempPiece;
      pieces[enemyIndex].kind = (short) enemyIndex;
      // Flashes are drawn at the piece in their slot, so a running flash would otherwise jump to
      // the other object.
      enemyFlashTimer = 0;
      flashTimer = 0;
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Handles key-released input: stops the player (and the ball it holds).
   public final void onKeyReleased(int keyCode)
   {
      if (!canvas.running)
      {
         return;
      }//end if
      if (state == 2000)
      {
         return;
      }//end if

      // Any key release stops the player, keeping its facing row, and stops a ball it holds.
      pieces[playerIndex].sprite.setAnimation(
         false, 4, pieces[playerIndex].sprite.row);
      pieces[playerIndex].dx = 0;
      pieces[playerIndex].dy = 0;
      if (controlledIndex == playerIndex)
      {
         pieces[ballIndex].dx = 0;
         pieces[ballIndex].dy = 0;
      }//end if
      lastKeyTime = System.currentTimeMillis();
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Moves the enemy away from the player along each axis the player moves on.
   private void moveEnemyAway()
   {
      // Gives the enemy a speed of 2 on each axis the player moves on, pointing away from the
      // player's position. When the coordinates are equal it moves in the negative direction.
      if (pieces[playerIndex].dx != 0)
      {
         pieces[enemyIndex].dx = pieces[enemyIndex].x >
            pieces[playerIndex].x ? 2 : -2;
      }//end if
      if (pieces[playerIndex].dy != 0)
      {
         pieces[enemyIndex].dy = pieces[enemyIndex].y >
            pieces[playerIndex].y ? 2 : -2;
      }//end if
      faceDirection(pieces[enemyIndex]);
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Pushes the player and enemy apart so the swap disengages correctly.
   private void pushApart()
   {
      // Signs of the player-minus-enemy offset. The enemy gets twice that, so it moves toward the
      // player, and the player gets the opposite, so it moves toward the enemy; on a shared
      // coordinate both get 0.
      int dx = pieces[playerIndex].x - pieces[enemyIndex].x;
      int dy = pieces[playerIndex].y - pieces[enemyIndex].y;
      if (dx != 0)
      {
         dx /= Math.abs(dx);
      }//end if
      if (dy != 0)
      {
         dy /= Math.abs(dy);
      }//end if
      pieces[enemyIndex].dx = 2 * dx;
      pieces[enemyIndex].dy = 2 * dy;
      pieces[playerIndex].dx = -pieces[enemyIndex].dx;
      pieces[playerIndex].dy = -pieces[enemyIndex].dy;
      faceDirection(pieces[playerIndex]);
      faceDirection(pieces[enemyIndex]);
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Sets reward values from their frames and random initial countdowns.
   private void initRewards()
   {
      // Both arrays are created again on each full reset in modes 1 and 2.
      rewards = new short[4];
      rewardValues = new short[4];
      int index;
      short value;
      for (int I = 0; I < 4; I++)
      {
         // The value follows the reward's current sprite frame; any other frame leaves the new
         // array's 0.
         switch (this.pieces[firstRewardIndex + I].sprite.frame)
         {
            case 0:
            {
               index = I;
               value = 10;
               break;
            }
            case 1:
            {
               index = I;
               value = 20;
               break;
            }
            case 2:
            {
               index = I;
               value = 50;
               break;
            }
            case 3:
            {
               index = I;
               value = 70;
               break;
            }
            default:
            {
               continue;
            }
         }//end switch
         rewardValues[index] = value;
      } //end for I
      // The first reward shows at once; the other three appear after a random 0 to 80 frames.
      rewards[0] = 0;
      short I = 1;
      while (true)
      {
         if (I >= 4)
         {
            break;
         }//end if
         rewards[I] = (short) randomBelow(81);
         I++;
      } //end while
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Renders the gameplay board, sprites, overlays, and interface components.
   public final void render(Graphics image)
   {
      // Each frame is one of three things: the play loop while playing is true, the setup frame
      // while playing and gameOver are both false, or otherwise the state overlays. The pause
      // overlay and the memory message replace all of these.
      if (!overlayShown)
      {
         if (!canvas.running)
         {
            return;
         }//end if
         // The resume fade runs while fadeFrames is positive and waits while the canvas is hidden.
         if (fadeFrames > 0)
         {
            if (!canvas.isShown())
            {
               return;
            }//end if
            // The first fade frame resets lastFrameTime, so the pause adds no play time, and stops
            // the player with its facing kept.
            if (fadeFrames == 25)
            {
               lastFrameTime=System.currentTimeMillis();
               pieces[playerIndex].sprite.setAnimation(
                  false, 4, pieces[playerIndex].sprite.row);
               pieces[playerIndex].dx = 0;
               pieces[playerIndex].dy = 0;
            }//end if
            fadeFrames--;
            // Fills the screen area green and draws soft-key labels. Which labels and background
            // are drawn depends on the state that was interrupted.
            image.setColor(0, 74, 0);
            image.fillRect((canvas.getWidth() - SoundManager.screenWidth) / 2,
               (canvas.getHeight() - SoundManager.screenHeight) / 2,
               SoundManager.screenWidth, SoundManager.screenHeight);
            Font large = Font.getFont(
               Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            image.setFont(large);
            image.setColor(255, 255, 255);
            int textY = canvas.getHeight() / 2
               + SoundManager.screenHeight / 2 - (large.getHeight() - 1);
            // Resuming play redraws the back and exit labels and the tiled background around the
            // board.
            if (playing && (state == -1))
            {
               if ((ImpGame.language == 1))
               {
                  image.drawString("voltar", hudLeft, textY,
                     Graphics.TOP | Graphics.LEFT);
                  image.drawString("sair", hudLeft + SoundManager.screenWidth - 4
                     - large.stringWidth("sair"), textY,
                     Graphics.TOP | Graphics.LEFT);
               } else
                  if ((ImpGame.language == 2))
               {
                  image.drawString("back", hudLeft, textY,
                     Graphics.TOP | Graphics.LEFT);
                  image.drawString("exit", hudLeft + SoundManager.screenWidth
                     - 4 - large.stringWidth("exit"),
                     textY,
                     Graphics.TOP | Graphics.LEFT);
               } //end if
               tileImage(GameView.background03Image,
                  image, clipX - 1, clipY, clipWidth, clipHeight);
            } else
               if ((state != 3) && (state != 4))
            {
               // The fill has erased the dialogs, so states move back to the state that paints
               // them: 6 to 5 for the exit dialog, and 100 back to play. 101 paints its wait
               // message here and returns.
               if (state == 6)
               {
                  state = 5;
               } else
                  if (state == 100)
               {
                  state = -1;
               } else
                  if (state == 101)
               {
                  image.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                  image.setColor(0, 74, 0);
                  image.fillRect((canvas.getWidth() - SoundManager.screenWidth) / 2,
                     (canvas.getHeight() - SoundManager.screenHeight) / 2,
                     SoundManager.screenWidth, SoundManager.screenHeight);
                  drawBorder(image);
                  System.gc();
                  Widget w = new Widget(Widget.TYPE_LIST);
                  int pW = boardW - 10;
                  int pH = boardH - 10;
                  w.initList(boardX + (boardW - pW) / 2,
                     boardY + (boardH - pH) / 2, pW, pH, pW - 10, pH - 10, null);
                  String[] list = new String[3];
                  if (ImpGame.language == 1)
                  {
                     list[0] = "Aguarde...";
                     list[1] = "";
                     list[2] = "Esta operação pode levar alguns instantes.";
                  } else
                     if (ImpGame.language == 2)
                  {
                     list[0] = "Wait...";
                     list[1] = "";
                     list[2] = "This operation can take some instants.";
                  } //end if
                  w.setColor(55, 29, 166);
                  w.setItems(list, w.listWidth);
                  w.releaseContent();
                  w.paint(image);
                  w.dispose();
                  return;
               } //end if
            } else
            {
               // The level dialog's wait states 3 and 4 go back to 2 so it is painted again, with
               // the score it was shown for.
               state = 2;
               points = savedPoints;
            } //end if
         } //end if
         if (playing)
         {
            // After a finish, and at the start, the first play frame only notes that
            // GameView.levelChangeFrames is idle and returns. The next one redraws the background
            // and labels and restarts the play clock.
            if (finishPending)
            {
               if (!waitingClear)
               {
                  if (GameView.levelChangeFrames<0)
                  {
                     waitingClear=true;
                     return;
                  }//end if
               }else{
                  finishPending = false;
                  waitingClear=false;
                  image.setColor(0, 74, 0);
                  image.fillRect((canvas.getWidth() - SoundManager.screenWidth) / 2,
                     (canvas.getHeight() - SoundManager.screenHeight) / 2,
                     SoundManager.screenWidth, SoundManager.screenHeight);
                  tileImage(GameView.background03Image,
                     image, clipX - 1, clipY, clipWidth, clipHeight);
                  image.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                  Font large = Font.getFont(Font.FACE_SYSTEM,
                                                  Font.STYLE_BOLD,
                                                  Font.SIZE_SMALL);
                  image.setFont(large);
                  image.setColor(255, 255, 255);
                  int textY = canvas.getHeight() / 2 + SoundManager.screenHeight / 2
                     - (large.getHeight() - 1);
                  if (ImpGame.language == 1)
                  {
                     image.drawString("voltar", hudLeft, textY,
                        Graphics.TOP | Graphics.LEFT);
                     image.drawString("sair", hudLeft + SoundManager.screenWidth
                        - 4 - large.stringWidth("sair"), textY,
                        Graphics.TOP | Graphics.LEFT);
                  } else
                     if (ImpGame.language == 2)
                  {
                     image.drawString("back", hudLeft, textY,
                        Graphics.TOP | Graphics.LEFT);
                     image.drawString("exit", hudLeft + SoundManager.screenWidth
                        - 4 - large.stringWidth("exit"),
                        textY,
                        Graphics.TOP | Graphics.LEFT);
                  } //end if
                  playTime = 0;
                  lastFrameTime=System.currentTimeMillis();
               }//end if
            } //end if
            // Modes 1 and 2: clear the HUD strip, draw the board, resolve contacts for this step's
            // speeds, paint, count down effects and clocks, and finally move the pieces.
            if (mode != 3)
            {
               image.setColor(0, 74, 0);
               image.fillRect(hudLeft, hudTop,
                  hudX - hudLeft + hudWidth, hudHeight);
               image.setFont(font);
               image.setClip(clipX - 1, clipY, clipWidth, clipHeight);
               image.drawImage(GameView.backgroundImage,
                  boardX - frameInset, boardY - frameTop,
                  Graphics.TOP | Graphics.LEFT);
               // Contacts are resolved on next-step bounds before anything moves, so speeds
               // changed here take effect in the moves at the end of this frame.
               updateFrame();
               // A held ball copies its holder's speed and sits at holderOffset from it.
               if (controlledIndex != -1)
               {
                  pieces[ballIndex].dx = pieces[controlledIndex].dx;
                  pieces[ballIndex].dy = pieces[controlledIndex].dy;
                  pieces[ballIndex].x = pieces[controlledIndex].x +
                     pieces[ballIndex].holderOffset[0];
                  pieces[ballIndex].y = pieces[controlledIndex].y +
                     pieces[ballIndex].holderOffset[1];
               }//end if
               // Same selection sort as sortByY, over the 8 paint slots of player, opponents, ball
               // and enemy.
               int q, m, n, next,
                  total = pieceCount - 4,
                  quantity = total - 1;
               for (m = 0; m < quantity; m++)
               {
                  next = m;
                  for (q = m + 1; q < total; q++)
                  {
                     if (pieces[drawOrder[q][1]].y <
                        pieces[drawOrder[next][1]].y)
                     {
                        next = q;
                     } //end if
                  } //end for J
                  if (pieces[drawOrder[m][1]] !=
                     pieces[drawOrder[next][1]])
                  {
                     swapDrawOrder(pieces[drawOrder[m][1]],
                        pieces[drawOrder[next][1]]);
                  }//end if
               } //end for I
               // Rewards are painted before the other pieces, so they lie underneath. The clip is
               // set again before each paint, because the digit drawing changes it.
               for (q = firstRewardIndex; q < pieceCount; q++)
               {
                  if (rewards[q - firstRewardIndex] > 0)
                  {
                     rewards[q - firstRewardIndex]--;
                     image.setClip(clipX - 1, clipY, clipWidth, clipHeight);
                     //Hidden while its countdown runs
                     if (rewards[q - firstRewardIndex] != 0)
                     {
                        continue;
                     }//end if
                     // A reward whose countdown reaches 0 waits 50 more frames while the piece
                     // recorded as touching it is the player or a kind above 6 (the enemy or
                     // another reward).
                     if ((contactKinds[q] == 0) || (contactKinds[q] > 6))
                     {
                        rewards[q - firstRewardIndex] += 50;
                        continue;
                     }//end if
                     if (mode == 1)
                     {
                        pieces[q].dx = 0;
                        pieces[q].dy = 0;
                     }//end if
                     // A returning reward gets a random value and the matching sprite frame; in
                     // mode 1 it also stops.
                     switch ((n = randomBelow(4)))
                     {
                        case 0:
                        {
                           rewardValues[q - firstRewardIndex] = 10;
                           break;
                        }
                        case 1:
                        {
                           rewardValues[q - firstRewardIndex] = 20;
                           break;
                        }
                        case 2:
                        {
                           rewardValues[q - firstRewardIndex] = 50;
                           break;
                        }
                        case 3:
                        {
                           rewardValues[q - firstRewardIndex] = 70;
                           break;
                        }
                     } //end switch
                     pieces[q].sprite.setAnimation(false, n, 0);
                  } //end if
                  image.setClip(clipX - 1, clipY, clipWidth, clipHeight);
                  pieces[q].paint(image); //Rewards
               } //end for J
               // Paints the sorted slots back to front. The control mark goes above the player
               // just before the player itself is painted.
               for (m = 0; m < firstRewardIndex; m++)
               {
                  if (drawOrder[m][1] == playerIndex)
                  {
                     image.setClip(clipX - 1, clipY, clipWidth, clipHeight);
                     markEffect.posX = pieces[playerIndex].x -
                        (pieces[playerIndex].width - markEffect.width) / 2 + 1;
                     markEffect.posY = pieces[playerIndex].y - 15;
                     markEffect.draw(image);
                  } //end if
                  image.setClip(clipX - 1, clipY, clipWidth, clipHeight);
                  pieces[drawOrder[m][1]].paint(image);
                  //Interaction effects:
                  if (((q = drawOrder[m][1] - 1) >= 0) &&
                     (q < lastOpponentIndex) && (bonusTimers[q][0] == 1))
                  {
                     // The tick counts 0 to 10 and wraps, and the mark shows on ticks 6 to 10,
                     // that is 5 of every 11 frames, so it flashes.
                     byte tick = bonusTimers[q][1]++;
                     if ((tick > 5) && (tick <= 10))
                     {
                        bonusEffect.posX = pieces[drawOrder[m][1]].x +
                           pieces[drawOrder[m][1]].offsetX;
                        bonusEffect.posY = pieces[drawOrder[m][1]].y - 4;
                        bonusEffect.draw(image);
                        if (tick == 10)
                        {
                           bonusTimers[q][1] = 0;
                        }//end if
                     }//end if
                  }//end if
               }//end for
               // Each flash follows its piece and lasts the 10 frames resolveContact gives it.
               if (flashTimer > 0)
               {
                  hitEffect.posX = pieces[playerIndex].x - 5;
                  hitEffect.posY = pieces[playerIndex].y - 6;
                  image.setClip(clipX - 1, clipY, clipWidth, clipHeight);
                  hitEffect.draw(image);
                  flashTimer--;
               } //end if
               if (enemyFlashTimer > 0)
               {
                  hitEffect.posX = pieces[enemyIndex].x - 5;
                  hitEffect.posY = pieces[enemyIndex].y - 6;
                  image.setClip(clipX - 1, clipY, clipWidth, clipHeight);
                  hitEffect.draw(image);
                  enemyFlashTimer--;
               } //end if
               // The collision flash at the ball uses collideEffect and counts down boostTimer.
               if (boostTimer > 0)
               {
                  collideEffect.posX = pieces[ballIndex].x - 5;
                  collideEffect.posY = pieces[ballIndex].y;
                  image.setClip(clipX - 1, clipY, clipWidth, clipHeight);
                  collideEffect.draw(image);
                  boostTimer--;
               } //end if
               // foulFrames starts at 0 on a bonus hit. Smoke shows for its first two frames,
               // and the game ends when it reaches 4.
               if (foulFrames > -1)
               {
                  smokeEffect.posX = pieces[playerIndex].x - 5;
                  smokeEffect.posY = pieces[playerIndex].y - 4;
                  image.setClip(clipX - 1, clipY, clipWidth, clipHeight);
                  if (foulFrames < 2)
                  {
                     smokeEffect.draw(image);
                  } else
                  {
                     smokeEffect.frame = 0;
                  }//end if
               }//end if
               if (keyCooldown > 0)
               {
                  keyCooldown--;
               }//end if
               // Lives at the top left and score at the top right. drawCounter also updates hudX
               // and hudWidth for the strip cleared on the next frame.
               drawValue(lives, image);
               drawCounter(points, hudX, hudY, image);
               if (bonusFlashTimer > 0)
               {
                  image.setClip(clipX - 1, clipY, clipWidth, clipHeight);
                  drawValueCentered(lastReward, timeY, image);
                  bonusFlashTimer--;
               }//end if
               // Reaching 10000 points ends the round.
               if (points >= 10000)
               {
                  gameOver = true;
               }//end if
               long timeMs = System.currentTimeMillis();
               // The first time 15 seconds have passed since SoundManager.lastUpdateTime, the
               // audio message overlay (pauseReason 2) replaces the board.
               if (!hintShown && (timeMs - SoundManager.lastUpdateTime > 15000))
               {
                  overlayShown = true;
                  hintShown = true;
                  pauseReason = 2;
               } //end if
               // Play time grows by the real time since the last frame; past 3300000 ms, which is
               // 55 minutes, the round ends.
               playTime += timeMs-lastFrameTime;
               lastFrameTime=timeMs;
               if (playTime > 3300000)
               {
                   gameOver = true;
               }//end if
               if (foulFrames > -1)
               {
                  foulFrames++;
                  if (foulFrames == 4)
                  {
                     gameOver = true;
                     foulFrames = -1;
                  }//end if
               }//end if
               // While GameView.levelChangeFrames counts down, the level-change screen draws its
               // splash each frame. At 0, play resumes with a full reset, the saved sound setting
               // comes back, and that screen is disposed.
               if (GameView.levelChangeFrames > 0)
               {
                  GameView.levelChangeFrames--;

                  image.setClip((canvas.getWidth() - SoundManager.screenWidth) / 2,
                     (canvas.getHeight() - SoundManager.screenHeight) / 2,
                     SoundManager.screenWidth, SoundManager.screenHeight);
                  image.setColor(0, 74, 0);
                  image.fillRect((canvas.getWidth() - SoundManager.screenWidth) / 2,
                     (canvas.getHeight() - SoundManager.screenHeight) / 2,
                     SoundManager.screenWidth, SoundManager.screenHeight);
                  gameOver = false;
                  if (GameView.levelChangeFrames == 0)
                  {
                     GameView.levelChangeFrames = -1;
                     playing = false;
                     resumePending = true;
                     this.soundOn = soundWasOn;
                     soundWasOn = false;

                     GameScreen2 previous = SoundManager.swapState(null);
                     if (previous != null)
                     {
                        previous.dispose();
                     }//end if
                  } else
                  {
                     GameScreen2 levelCompleteScreen = SoundManager.getCurrentState();
                     if (levelCompleteScreen != null)
                     {
                        levelCompleteScreen.drawSplash(image);
                     }//end if
                  }//end if
               }//end if
               // Moves come after painting, so each frame shows positions from before its own
               // step.
               for (m = 0; m < pieceCount; m++)
               {
                  pieces[m].move();
               } //end for I
               // Saves score, lives (clamped at 0) and time, then switches to the round summary
               // (state 1). finishPending makes the next play start wait until the level change is
               // idle.
               if (this.gameOver)
               {
                  finishPending = true;
                  image.setClip(clipX - 1, clipY, clipWidth, clipHeight);
                  try
                  {
                     ScoreStore report = new ScoreStore(mode);
                     if (lives < 0)
                     {
                        lives = 0;
                     }//end if
                     report.addScore(points, lives, playTime);
                  } catch (Exception ex)
                  {
                     ex.printStackTrace();
                  } //end catch
                  // The round summary is shown from the next frame on; stateTime is measured from
                  // lastFrameTime.
                  state = 1;
                  playing = false;
                  stateTime = 0;
                  savedPoints = points;
                  if (soundOn)
                  {
                     SoundManager.dispatchCommand(6);
                  } //end if
               }//end if
            }else
            {// gameMode==3
               image.setColor(0, 74, 0);
               image.fillRect(panelX, panelY,
                  panelWidth, panelHeight);
               image.setFont(font);
               image.setClip(clipX - 1, clipY, clipWidth, clipHeight);
               image.drawImage(GameView.backgroundImage,
                  boardX - frameInset, boardY - frameTop,
                  Graphics.TOP | Graphics.LEFT);
               // Mode 3 follows the same order: resolve, paint, clocks, then move.
               updateFrame();
               // In mode 3 the ball is tied to the player at all times, with no holder check.
               pieces[ballIndex].dx = pieces[playerIndex].dx;
               pieces[ballIndex].dy = pieces[playerIndex].dy;
               pieces[ballIndex].x = pieces[playerIndex].x +
                  pieces[ballIndex].holderOffset[0];
               pieces[ballIndex].y = pieces[playerIndex].y +
                  pieces[ballIndex].holderOffset[1];
               // Sorts and paints all 8 pieces; mode 3 has no enemy or rewards in play.
               int q, m, n, next,
                  total = pieceCount,
                  quantity = total - 1;
               for (m = 0; m < quantity; m++)
               {
                  next = m;
                  for (q = m + 1; q < total; q++)
                  {
                     if (pieces[drawOrder[q][1]].y <
                        pieces[drawOrder[next][1]].y)
                     {
                        next = q;
                     } //end if
                  } //end for J
                  if (pieces[drawOrder[m][1]] !=
                     pieces[drawOrder[next][1]])
                  {
                     swapDrawOrder(pieces[drawOrder[m][1]],
                        pieces[drawOrder[next][1]]);
                  }//end if
               } //end for I
               for (m = 0; m < pieceCount; m++)
               {
                  image.setClip(clipX - 1, clipY, clipWidth, clipHeight);
                  pieces[drawOrder[m][1]].paint(image);
               } //end for
               long timeMs = System.currentTimeMillis();
               if (!hintShown && (timeMs - SoundManager.lastUpdateTime > 15000))
               {
                  overlayShown = true;
                  hintShown = true;
                  pauseReason = 2;
               } //end if
               if ((nudgeAllowed) && (timeMs - lastNudgeTime >= 5000))
               {
                  //Speed the opponents up every 5 seconds until they reach 3
                  lastNudgeTime=timeMs;
                  n = 1;
                  // Only the first opponent's speed is checked. Each opponent's component is
                  // divided by that size and multiplied by one more, e.g. dx -2 with size 2
                  // becomes -1 * 3 = -3. The loop stops before pieceCount - 1, so the ball is left
                  // out.
                  int vx = Math.abs(pieces[firstOpponentIndex].dx);
                  int vy = Math.abs(pieces[firstOpponentIndex].dy);
                  q = pieceCount - 1;
                  if (vx < 3)
                  {
                     n = 0;
                     for (m = 1; m < q; m++)
                     {
                        pieces[m].dx = pieces[m].dx / vx * (vx + 1);
                     } //end for I
                  } else if (vy < 3)
                  {
                     n = 0;
                     for (m = 1; m < q; m++)
                     {
                        pieces[m].dy = pieces[m].dy / vy * (vy + 1);
                     } //end for I
                  } //end if
                  // When neither checked axis was below 3, nudging stops until the mode 3 summary
                  // sets nudgeAllowed again.
                  if (n != 0)
                  {
                     nudgeAllowed = false;
                  }//end if
                  for (m = 1; m < q; m++)
                  {
                     faceDirection(pieces[m]);
                  } //end for I
               }//end if
               if (timeMs - lastScatterTime >= 10000)
               {
                  //Turn three random opponents towards the player
                  lastScatterTime=timeMs;
                  int playerX = pieces[playerIndex].x;
                  int playerY = pieces[playerIndex].y;
                  for (n = 0; n < 3; n++)
                  {
                     int r;
                     // r is drawn from 0 to pieceCount - 2, with 0 moved to 1, so it picks
                     // opponents 1 to 6 and never the ball. The same opponent can be picked more
                     // than once.
                     if ((r = randomBelow(pieceCount - 1)) == 0)
                     {
                        r = 1;
                     } //end if
                     // Each chosen opponent keeps its speed sizes but turns each axis toward the
                     // player; an axis already level with the player is left as it is.
                     int vx = pieces[r].x - playerX;
                     int vy = pieces[r].y - playerY;
                     if (vx > 0)
                     {
                        pieces[r].dx = -Math.abs(pieces[r].dx);
                     } else if (vx < 0)
                     {
                        pieces[r].dx = Math.abs(pieces[r].dx);
                     } //end if
                     if (vy > 0)
                     {
                        pieces[r].dy = -Math.abs(pieces[r].dy);
                     } else if (vy < 0)
                     {
                        pieces[r].dy = Math.abs(pieces[r].dy);
                     } //end if
                     faceDirection(pieces[r]);
                  } //end for J
               }//end if
               playTime += timeMs-lastFrameTime;
               lastFrameTime=timeMs;
               this.drawTimer(playTime, panelX, panelY, image);
               if (flashTimer > 0)
               {
                  hitEffect.posX = pieces[playerIndex].x - 5;
                  hitEffect.posY = pieces[playerIndex].y - 6;
                  image.setClip(clipX - 1, clipY, clipWidth, clipHeight);
                  hitEffect.draw(image);
                  flashTimer--;
               } //end if
               if (boostTimer > 0)
               {
                  collideEffect.posX = pieces[ballIndex].x - 5;
                  collideEffect.posY = pieces[ballIndex].y;
                  image.setClip(clipX - 1, clipY, clipWidth, clipHeight);
                  collideEffect.draw(image);
                  boostTimer--;
               } //end if
               // Mode 3 ends after 30 minutes of play (1800000 ms).
               if (playTime >= 1800000)
               {
                  gameOver = true;
               }//end if
               if (foulFrames > -1)
               {
                  foulFrames++;
                  // In mode 3 a hit ends the game three frames after foulFrames starts.
                  if (foulFrames == 3)
                  {
                     gameOver = true;
                     foulFrames = -1;
                  }//end if
               }//end if
               if (GameView.levelChangeFrames > 0)
               {
                  GameView.levelChangeFrames--;
                  image.setClip((canvas.getWidth() - SoundManager.screenWidth) / 2,
                     (canvas.getHeight() - SoundManager.screenHeight) / 2,
                     SoundManager.screenWidth, SoundManager.screenHeight);
                  image.setColor(0, 74, 0);
                  image.fillRect((canvas.getWidth() - SoundManager.screenWidth) / 2,
                     (canvas.getHeight() - SoundManager.screenHeight) / 2,
                     SoundManager.screenWidth, SoundManager.screenHeight);
                  gameOver = false;
                  if (GameView.levelChangeFrames == 0)
                  {
                     GameView.levelChangeFrames = -1;
                     playing = false;
                     resumePending = true;
                     soundOn = soundWasOn;
                     soundWasOn = false;
                     GameScreen2 previous = SoundManager.swapState(null);
                     if (previous != null)
                     {
                        previous.dispose();
                     }//end if
                  } else
                  {
                     GameScreen2 levelCompleteScreen = SoundManager.getCurrentState();
                     if (levelCompleteScreen != null)
                     {
                        levelCompleteScreen.drawSplash(image);
                     }//end if
                  }//end if
               }//end if
               for (m = 0; m < pieceCount; m++)
               {
                  pieces[m].move();
               } //end for I
               if (this.gameOver)
               {
                  finishPending = true;
                  image.setClip(clipX - 1, clipY, clipWidth, clipHeight);
                  try
                  {
                     // Mode 3 records its survival time instead of a score.
                     ScoreStore scores = new ScoreStore(3);
                     scores.addTime(playTime);
                  } catch (Exception ex)
                  {
                     ex.printStackTrace();
                  } //end catch
                  state = 1;
                  playing = false;
                  stateTime = 0;
                  if (soundOn)
                  {
                     SoundManager.dispatchCommand(6);
                  } //end if
               }//end if
            }//end if
         } else if (!playing && !gameOver)
         {
            // A pending full reset runs here, on the first frame after play was stopped.
            if (resumePending)
            {
               resetPieces(mode, pieceCount, true, true);
               resumePending = false;
               state = -1;
            }//end if
            // GameView.levelChangeFrames 20 starts a level change. Sound is muted, its setting kept
            // in soundWasOn, and a level-change screen is handed to SoundManager.
            if (GameView.levelChangeFrames == 20)
            {
               this.soundWasOn = this.soundOn;
               this.soundOn = false;
               state = -2;
               try
               {
                  // The level-change screen gets message 3 after modes 1 and 2 and message 4 after
                  // mode 3. If building it throws, the error is printed and play still starts.
                  GameScreen2 levelCompleteScreen = new GameScreen2(6);
                  if (mode != 3)
                  {
                     levelCompleteScreen.prepareMessage(3);
                  } else
                  {
                     levelCompleteScreen.prepareMessage(4);
                  }//end if
                  SoundManager.swapState(levelCompleteScreen);
               } //end try
               catch (Exception ex)
               {
                  ex.printStackTrace();
               } //end catch
            }//end if
            // Play starts on the next frame with effects cleared, play time zeroed and the clocks
            // restarted.
            playing = true;
            drawBorder(image);
            bonusFlashTimer = 0;
            flashTimer = 0;
            boostTimer = 0;
            playTime = 0;
            lastScatterTime=lastNudgeTime=lastFrameTime=System.currentTimeMillis();
         } else
         {
            // Round summary, painted on every frame. Once minDisplayTime has passed it decides
            // whether the level is played again or the level dialog opens.
            if (state == 1)
            {
               String[] list;
               if (mode!=3)
               {
                  // A round that ran past the 55-minute limit adds a time-out line.
                  if (playTime > 3300000)
                  {
                     list = new String[4];
                     if (ImpGame.language == 1)
                     {
                        list[0] = "Tempo esgotado!";
                        list[1] = "Pontos: " + points;
                        list[2] = "Vidas: " + lives;
                        list[3] = "Tempo: " + formatTime(playTime);
                     } else
                        if (ImpGame.language == 2)
                     {
                        list[0] = "The time finished!";
                        list[1] = "Points: " + points;
                        list[2] = "Lifes: " + lives;
                        list[3] = "Time: " + formatTime(playTime);
                     } //end if
                  } else
                  {
                     list = new String[3];
                     if (ImpGame.language == 1)
                     {
                        list[0] = "Pontos: " + points;
                        list[1] = "Vidas: " + lives;
                        list[2] = "Tempo: " + formatTime(playTime);
                     } else
                        if (ImpGame.language == 2)
                     {
                        list[0] = "Points: " + points;
                        list[1] = "Lifes: " + lives;
                        list[2] = "Time: " + formatTime(playTime);
                     } //end if
                  }//end if
                  // After the minimum display time, lives go back to 10, speeds are drawn again if
                  // any points were scored, and the stored speed is adjusted by the score.
                  if (stateTime > minDisplayTime)
                  {
                     lastReward = 0;
                     bonusFlashTimer = -1;
                     lives = 10;
                     lastMilestone = 0;
                     if (points > 0)
                     {
                        resetPieces(mode, pieceCount, false, true);
                     } //end if
                     // adjustSpeed works on framePeriod; the result is stored and copied back into
                     // storedFramePeriod.
                     framePeriod = storedFramePeriod;
                     adjustSpeed(mode, points);
                     ScoreStore.setFramePeriod(framePeriod);
                     storedFramePeriod = framePeriod;
                     // Below 4000 points in mode 1 or 3000 in mode 2 the same level restarts. A
                     // scoreless round gets a full reset on the next setup frame; otherwise play
                     // goes on at once. Reaching the target opens the level dialog.
                     if ((mode == 1) && (points < 4000) || (mode == 2) && (points < 3000))
                     {
                        playTime = 0;
                        if (points == 0)
                        {
                           resumePending = true;
                           playing = false;
                        } else
                        {
                           playing = true;
                        }//end if
                        gameOver = false;
                        state = -1;
                        points = 0;
                     } else
                     { //Change level.
                        state = 2;
                     }//end if
                  }//end if
               }else
               {//gameMode==3
                  list = new String[2];
                  if (playTime>=1800000)
                  {
                     if (ImpGame.language == 1)
                     {
                        list[0] = "Tempo esgotado!";
                        list[1] = "Tempo: " + formatTime(playTime);
                     } else
                        if (ImpGame.language == 2)
                     {
                        list[0] = "The time finished!";
                        list[1] = "Time: " + formatTime(playTime);
                     }//end if
                  }else
                  {
                     if (ImpGame.language == 1)
                     {
                        list[0] = "Tempo";
                     } else
                        if (ImpGame.language == 2)
                     {
                        list[0] = "Time";
                     }//end if
                     list[1] = formatTime(playTime);
                  }//end if
                  if (stateTime > minDisplayTime)
                  {
                     //Back to the base speed
                     int vX = Math.abs(pieces[1].dx);
                     int vY = Math.abs(pieces[1].dy);
                     // Each speed is divided by the first opponent's size on that axis, e.g. -3
                     // with size 3 becomes -1.
                     for (int m = 1; m < pieceCount; m++)
                     {
                        pieces[m].dx = pieces[m].dx / vX;
                     } //end for I
                     for (int m = 1; m < pieceCount; m++)
                     {
                        pieces[m].dy = pieces[m].dy / vY;
                     } //end for I
                     // Under 2 minutes the round is played again; 2 minutes or more opens the
                     // level dialog.
                     if (this.playTime<120000)
                     {
                        playing = true;
                        gameOver = false;
                        state = -1;
                        lastScatterTime=lastNudgeTime=lastFrameTime=System.currentTimeMillis();
                     }else
                     { //Change level.
                        state = 2;
                     }//end if
                     // After more than a second of play only the speeds are drawn again; shorter
                     // rounds get a full reset on the next setup frame.
                     if ((playTime > 1000))
                     {
                        resetPieces(mode, pieceCount, false, true);
                     } else
                     {
                        resumePending = true;
                        playing = false;
                        gameOver = false;
                        state = -1;
                     }//end if
                     framePeriod = storedFramePeriod;
                     adjustSpeed(mode, playTime);
                     ScoreStore.setFramePeriod(framePeriod);
                     storedFramePeriod = framePeriod;
                     if (state == -1)
                     {
                        playTime = 0;
                     }//end if
                     nudgeAllowed = true;
                  }//end if
               }//end if
               // Time since the last play frame, which is when the round ended. The decision above
               // waits until this passes minDisplayTime.
               stateTime = System.currentTimeMillis()-lastFrameTime;
               Font little = Font.getFont(Font.FACE_SYSTEM,
                                                Font.STYLE_PLAIN,
                                                Font.SIZE_SMALL);
               // The box is sized to the widest line and one font height per line, plus 10 pixels,
               // and is centered on the board.
               int pH = list.length * font.getHeight();
               int pW = font.stringWidth(list[0]);
               int h, m, vl = list.length;
               for (m = 0; m < vl; m++)
               {
                  if ((h = font.stringWidth(list[m])) > pW)
                  {
                     pW = h;
                  }//end if
               } //end for I
               System.gc();
               Widget w = new Widget(Widget.TYPE_LIST);
               w.initList(
                    boardX + (boardW - pW - 10) / 2,
                    boardY + (boardH - pH - 10) / 2,
                    pW + 10, pH +10,
                    pW, pH, list);
               w.font = little;
               w.setColor(55, 29, 166);
               w.paint(image);
               w.dispose();
            } else if (state == 2)
            {
               // Level dialog: soft-key labels and a message, painted once. The state then moves
               // on and waits for onKeyPressed.
               image.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
               image.setColor(0, 74, 0);
               Font large = Font.getFont(
                  Font.FACE_SYSTEM,
                  Font.STYLE_BOLD, Font.SIZE_SMALL);
               int textY = canvas.getHeight() / 2 + SoundManager.screenHeight / 2 -
                  (large.getHeight() - 1);
               image.fillRect(hudLeft, textY - 1,
                  SoundManager.screenWidth - 4, large.getHeight());
               image.setFont(large);
               image.setColor(255, 255, 255);
               if (mode!=3)
               {
                  if (ImpGame.language == 1)
                  {
                     image.drawString("sim", hudLeft, textY,
                        Graphics.TOP | Graphics.LEFT);
                     image.drawString("não", hudLeft + SoundManager.screenWidth - 4 -
                        large.stringWidth("não"), textY,
                        Graphics.TOP | Graphics.LEFT);
                  } else
                     if (ImpGame.language == 2)
                  {
                     image.drawString("yes", hudLeft, textY,
                        Graphics.TOP | Graphics.LEFT);
                     image.drawString("no", hudLeft + SoundManager.screenWidth - 4 -
                        large.stringWidth("no"), textY,
                        Graphics.TOP | Graphics.LEFT);
                  } //end if
                  // Modes 1 and 2 offer yes and no (state 3).
                  state = 3;
               } else
               {//3
                  if (ImpGame.language == 1)
                  {
                     image.drawString("voltar", hudLeft, textY,
                        Graphics.TOP | Graphics.LEFT);
                  } else
                     if (ImpGame.language == 2)
                  {
                     image.drawString("back", hudLeft, textY,
                        Graphics.TOP | Graphics.LEFT);
                  } //end if
                  // Mode 3 offers only back (state 4).
                  state = 4;
               } //end if
               drawBorder(image);
               System.gc();
               Widget w = new Widget(Widget.TYPE_LIST);
               int pW = boardW - 10;
               int pH = boardH - 10;
               w.initList(
                    boardX + (boardW - pW) / 2,
                    boardY + (boardH - pH) / 2,
                    pW, pH,
                    pW - 10, pH - 10, null);
               w.setColor(55, 29, 166);
               String[] list = new String[2];
               w.setColor(55, 29, 166);
               if (mode == 1)
               {
                  if (ImpGame.language == 1)
                  {
                     if (points < 10000)
                     {
                        list[0] = "Parabéns Yrug, você superou os 4000 pontos!";
                     } else
                     {
                        list[0] = "Excelente, limite do jogo superado!";
                     } //end if

                  } else
                     if (ImpGame.language == 2)
                  {
                     if (points < 10000)
                     {
                        list[0] = "Congratulations Yrug, you overcame the 4000 points!";
                     } else
                     {
                        list[0] = "Excellent, limit of the game overcame!";
                     } //end if
                  } //end if
                  // Points are zeroed after the message is chosen; savedPoints still holds the
                  // score in case a pause forces a repaint.
                  points = 0;
               } else
                  if (mode == 2)
               {
                  if (ImpGame.language == 1)
                  {
                     if (points < 10000)
                     {
                        list[0] = "Muito bem Yrug, você superou os 3000 pontos!";
                     } else
                     {
                        list[0] = "Excelente, limite do jogo superado!";
                     } //end if

                  } else
                     if (ImpGame.language == 2)
                  {
                     if (points < 10000)
                     {
                        list[0] = "Very well Yrug, you overcame the 3000 points!";
                     } else
                     {
                        list[0] = "Excellent, limit of the game overcame!";
                     } //end if
                  } //end if
                  points = 0;
               } else if (mode == 3)
               {
                  if (ImpGame.language == 1)
                  {
                     if (this.playTime < 1800000)
                     {
                        list[0] = "Excelente Yrug, você superou os 2 min!";
                     } else
                     {
                        list[0] = "Sensacional, limite do jogo superado!";
                     }//end if
                     list[1] = "Jogo concluído! Mas continue, inicie uma nova partida!";
                  } else
                     if (ImpGame.language == 2)
                  {
                     if (this.playTime < 1800000)
                     {
                        list[0] = "Excellent Yrug, you overcame the 2 min!";
                     } else
                     {
                        list[0] = "Sensational, limit of the game overcame!";
                     }//end if
                     list[1] = "Concluded game! But it continues, play again!";
                  } //end if
               }//end if
               if (mode != 3)
               {
                  if (ImpGame.language == 1)
                  {
                     list[1] = "Você está pronto para a próxima fase?";
                  } else
                     if (ImpGame.language == 2)
                  {
                     list[1] = "Are you ready for the next level?";
                  } //end if
               } //end if
               w.setItems(list, w.listWidth);
               w.releaseContent();
               w.paint(image);
               w.dispose();
               if (soundOn)
               {
                  SoundManager.dispatchCommand(7);
               } //end if
            } else if (state == 5)
            {
               // Exit dialog, painted once; state 6 then waits for the answer.
               image.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
               image.setColor(0, 74, 0);
               Font large = Font.getFont(Font.FACE_SYSTEM,
                                               Font.STYLE_BOLD,
                                               Font.SIZE_SMALL);
               int textY = canvas.getHeight() / 2 +
                  SoundManager.screenHeight / 2 - (large.getHeight() - 1);
               image.fillRect(hudLeft, textY - 1,
                  SoundManager.screenWidth - 4, large.getHeight());
               image.setFont(large);
               image.setColor(255, 255, 255);
               if (ImpGame.language == 1)
               {
                  image.drawString("sim", hudLeft, textY,
                     Graphics.TOP | Graphics.LEFT);
                  image.drawString("não", hudLeft + SoundManager.screenWidth - 4 -
                     large.stringWidth("não"), textY, Graphics.TOP | Graphics.LEFT);
               } else
                  if (ImpGame.language == 2)
               {
                  image.drawString("yes", hudLeft, textY,
                     Graphics.TOP | Graphics.LEFT);
                  image.drawString("no", hudLeft + SoundManager.screenWidth - 4 -
                     large.stringWidth("no"), textY,
                     Graphics.TOP | Graphics.LEFT);
               } //end if
               state = 6;
               drawBorder(image);
               System.gc();
               Widget w = new Widget(Widget.TYPE_LIST);
               int pW = boardW - 35;
               int pH = boardH - 35;
               w.initList(boardX + (boardW - pW) / 2,
                    boardY + (boardH - pH) / 2,
                    pW, pH,
                    pW - 10, pH - 10, null);
               w.setColor(55, 29, 166);
               String[] list = new String[1];
               if (ImpGame.language == 1)
               {
                  list[0] = "Você deseja realmente sair?";
               } else
                  if (ImpGame.language == 2)
               {
                  list[0] = "Do you really want to exit?";
               } //end if
               w.setItems(list, w.listWidth);
               w.releaseContent();
               w.paint(image);
               w.dispose();
            } else if (state == 7)
            {
               // Exit declined: labels and background are redrawn and play resumes, keeping its
               // time.
               image.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
               image.setColor(0, 74, 0);
               Font large = Font.getFont(Font.FACE_SYSTEM,
                                               Font.STYLE_BOLD,
                                               Font.SIZE_SMALL);
               int textY = canvas.getHeight() / 2 + SoundManager.screenHeight / 2 -
                  (large.getHeight() - 1);
               image.fillRect(hudLeft, textY - 1, SoundManager.screenWidth - 4, large.getHeight());
               image.setFont(large);
               image.setColor(255, 255, 255);
               if (ImpGame.language == 1)
               {
                  image.drawString("voltar", hudLeft, textY, Graphics.TOP | Graphics.LEFT);
                  image.drawString("sair", hudLeft + SoundManager.screenWidth - 4 -
                     large.stringWidth("sair"), textY, Graphics.TOP | Graphics.LEFT);
               } else
                  if (ImpGame.language == 2)
               {
                  image.drawString("back", hudLeft, textY, Graphics.TOP | Graphics.LEFT);
                  image.drawString("exit", hudLeft + SoundManager.screenWidth - 4 -
                     large.stringWidth("exit"), textY, Graphics.TOP | Graphics.LEFT);
               } //end if
               tileImage(GameView.background03Image,
                  image, clipX - 1, clipY, clipWidth, clipHeight);
               state = -1;
               playing = true;
               gameOver = false;
               state = -1;
               lastScatterTime=lastNudgeTime=lastFrameTime=System.currentTimeMillis();
            } else if (state == 8)
            {
               // Replay: like state 7, but play time restarts from zero.
               image.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
               image.setColor(0, 74, 0);
               Font large = Font.getFont(Font.FACE_SYSTEM,
                                               Font.STYLE_BOLD,
                                               Font.SIZE_SMALL);
               int textY = canvas.getHeight() / 2 +
                  SoundManager.screenHeight / 2 -
                  (large.getHeight() - 1);
               image.fillRect(hudLeft, textY - 1,
                  SoundManager.screenWidth - 4, large.getHeight());
               image.setFont(large);
               image.setColor(255, 255, 255);
               if (ImpGame.language == 1)
               {
                  image.drawString("voltar", hudLeft, textY, Graphics.TOP | Graphics.LEFT);
                  image.drawString("sair", hudLeft + SoundManager.screenWidth - 4 -
                     large.stringWidth("sair"), textY, Graphics.TOP | Graphics.LEFT);
               } else
                  if (ImpGame.language == 2)
               {
                  image.drawString("back", hudLeft, textY, Graphics.TOP | Graphics.LEFT);
                  image.drawString("exit", hudLeft + SoundManager.screenWidth - 4 -
                     large.stringWidth("exit"), textY, Graphics.TOP | Graphics.LEFT);
               } //end if
               tileImage(GameView.background03Image, image, clipX - 1, clipY, clipWidth, clipHeight);
               playing = true;
               gameOver = false;
               state = -1;
               playTime = 0;
               lastScatterTime=lastNudgeTime=lastFrameTime=System.currentTimeMillis();
            } else if (state == 1000)
            {
               // Level start message; the next key press resets and starts play.
               image.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
               image.setColor(0, 74, 0);
               image.fillRect((canvas.getWidth() - SoundManager.screenWidth) / 2,
                  (canvas.getHeight() - SoundManager.screenHeight) / 2,
                  SoundManager.screenWidth, SoundManager.screenHeight);
               image.setFont(Font.getFont(Font.FACE_SYSTEM,
                                                Font.STYLE_BOLD,
                                                Font.SIZE_SMALL));
               image.setColor(255, 255, 255);
               drawBorder(image);
               System.gc();
               Widget w = new Widget(Widget.TYPE_LIST);
               int pW = boardW - 10;
               int pH = boardH - 10;
               w.initList(
                    boardX + (boardW - pW) / 2,
                    boardY + (boardH - pH) / 2,
                    pW, pH,
                    pW - 10, pH - 10, null);
               String[] list = new String[3];
               if (ImpGame.language == 1)
               {
                  list[0] = "Fase ativada!";
                  list[1] = "";
                  list[2] = "Pressione qualquer tecla para iniciar o jogo";
               } else
                  if (ImpGame.language == 2)
               {
                  list[0] = "Activated level!";
                  list[1] = "";
                  list[2] = "Press any key to begin the game";
               } //end if
               w.setColor(55, 29, 166);
               w.setItems(list, w.listWidth);
               w.releaseContent();
               w.paint(image);
               w.dispose();
            } //end if
         }//end if
         // After onShow, SoundManager gets command 0 once the canvas is visible again.
         if (repaintNeeded)
         {
            if (!canvas.isShown())
            {
               return;
            }//end if
            SoundManager.dispatchCommand(0);
            repaintNeeded = false;
         } //end if
      } else if (state == 2000)
      {
         // Memory message, drawn on white over the centered screen area.
         boardX = (canvas.getWidth() - SoundManager.screenWidth) / 2;
         boardY = (canvas.getHeight() - SoundManager.screenHeight) / 2;
         image.setColor(255, 255, 255);
         image.fillRect(boardX, boardY, SoundManager.screenWidth, SoundManager.screenHeight);
         image.setColor(0, 97, 4);
         Font generic = Font.getFont(Font.FACE_SYSTEM,
                                         Font.STYLE_PLAIN,
                                         Font.SIZE_SMALL);
         image.setFont(generic);
         if (ImpGame.language == 1)
         {
            image.drawString("YRUG 1.2.1 2007", boardX + 5, boardY + 10,
               Graphics.TOP | Graphics.LEFT);
            image.drawString("Não há memória suficiente!",
                                 boardX + 5,
                                 boardY + 10 + 2 * generic.getHeight(),
                                 Graphics.TOP | Graphics.LEFT);
            image.drawString("Feche um ou mais programas.",
                                 boardX + 5,
                                 boardY + 10 + 3 * generic.getHeight(),
                                 Graphics.TOP | Graphics.LEFT);
            image.drawString("E reinicialize o jogo.", boardX + 5,
               boardY + 10 + 4 * generic.getHeight(),
               Graphics.TOP | Graphics.LEFT);
         } else
            if (ImpGame.language == 2)
         {
            image.drawString("YRUG 1.2.1 2007", boardX + 5, boardY + 10,
               Graphics.TOP | Graphics.LEFT);
            image.drawString("Insufficient memory!",
                                 boardX + 5,
                                 boardY + 10 + 2 * generic.getHeight(),
                                 Graphics.TOP | Graphics.LEFT);
            image.drawString("Close one or more programs.",
                                 boardX + 5,
                                 boardY + 10 + 3 * generic.getHeight(),
                                 Graphics.TOP | Graphics.LEFT);
            image.drawString("And restart the game.",
                                 boardX + 5,
                                 boardY + 10 + 4 * generic.getHeight(),
                                 Graphics.TOP | Graphics.LEFT);
         } //end if
         // After 50 frames of the message the screen stops with exitCode 3.
         loadingFrames++;
         if (loadingFrames == 50)
         {
            exitCode = 3;
            canvas.running = false;
         }//end if
      } else
      {
         //Pause message
         image.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
         image.setColor(0, 74, 0);
         image.fillRect((canvas.getWidth() - SoundManager.screenWidth) / 2,
            (canvas.getHeight() - SoundManager.screenHeight) / 2,
            SoundManager.screenWidth, SoundManager.screenHeight);
         image.setFont(Font.getFont(Font.FACE_SYSTEM,
                                          Font.STYLE_BOLD,
                                          Font.SIZE_SMALL));
         image.setColor(255, 255, 255);
         drawBorder(image);
         System.gc();
         Widget w = new Widget(Widget.TYPE_LIST);
         int pW = SoundManager.screenWidth - 10;
         int pH = boardH - 10;
         w.initList(
              boardX + (boardW - pW) / 2,
              boardY + (boardH - pH) / 2,
              pW, pH,
              pW - 10, pH - 10, null);
         // Starts empty, so a language other than 1 or 2 shows no text.
         String[] list = new String[0];
         if (ImpGame.language == 1)
         {
            if (pauseReason == 1)
            {
               list = new String[3];
               list[0] = "Pausa...";
               list[1] = "";
               list[2] = "Pressione qualquer tecla para continuar a fase.";
            } else
            {
               list = new String[4];
               list[0] = "O telefone bloqueou temporariamente o sistema de áudio.";
               list[1] = "No mais, você pode continuar a jogar normalmente.";
               list[2] = "";
               list[3] = "Pressione qualquer tecla para continuar a fase.";
            }//end if
         } else
            if (ImpGame.language == 2)
         {
            if (pauseReason == 1)
            {
               list = new String[3];
               list[0] = "Pause...";
               list[1] = "";
               list[2] = "Press any key to continue the level.";
            } else
            {
               list = new String[4];
               list[0] = "The telephone blocked the audio system temporarily.";
               list[1] = "However you can continue to play usually.";
               list[2] = "";
               list[3] = "Press any key to continue the level.";
            }//end if
         } //end if
         w.setColor(55, 29, 166);
         w.setItems(list, w.listWidth);
         w.releaseContent();
         w.paint(image);
         w.dispose();
      }//end if
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Draws the score right-aligned at the HUD position.
   private void drawCounter(int value, int minX, int minY, Graphics image)
   {
      // Counts the digits, at least one even for 0, and keeps the right edge minX + hudWidth fixed
      // (the caller passes hudX): the new hudX is that edge less the text width of 7 pixels per
      // digit plus 1-pixel gaps, e.g. 250 takes 3 * 7 + 2 = 23 pixels. Digits are drawn right to
      // left; each clips a 7 by 10 cell and shifts the font strip left by digit * 7 so that glyph
      // falls in the cell.
      int total = value;
      int digits = 0;
      do
      {
         total /= 10;
         digits++;
      } while (total != 0);
      int rest = value;
      int digitw = digits * 7 + digits - 1;
      hudX = minX + hudWidth - digitw;
      hudWidth = digitw;
      digitw -= 7;
      do
      {
         int digit = rest;
         rest /= 10;
         image.setClip(hudX + digitw, minY, 7, 10);
         image.drawImage(GameView.fontImage, hudX + digitw - digit % 10 * 7, minY,
            Graphics.TOP | Graphics.LEFT);
         digitw -= 8;
      } while (rest != 0);
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Draws the lives counter, blinking when few lives are left.
   private void drawValue(int value, Graphics image)
   {
      // Same digit layout as drawCounter, but left-aligned at labelX, with labelWidth updated. At
      // 4 lives or fewer blinkOn flips on each call, so the digits show on every other frame.
      int total = value;
      int digits = 0;
      do
      {
         total /= 10;
         digits++;
      } while (total != 0);
      int rest = value;
      int digitw = digits * 7 + digits - 1;
      labelWidth = digitw;
      digitw -= 7;
      if (value <= 4)
      {
         blinkOn = !blinkOn;
      } else
      {
         blinkOn = true;
      }//end if
      if (blinkOn)
      {
         do
         {
            int digit = rest;
            rest /= 10;
            image.setClip(labelX + digitw, labelY, 7, 10);
            image.drawImage(GameView.fontImage, labelX + digitw - digit % 10 * 7,
               labelY, Graphics.TOP | Graphics.LEFT);
            digitw -= 8;
         } while (rest != 0);
      }//end if
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Draws the last reward value preceded by a plus sign.
   private void drawValueCentered(int value, int y, Graphics image)
   {
      // Digits start one 8-pixel cell right of timeX, leaving room for the sign, and come from the
      // strip's second row, drawn 10 pixels up. For 50, digitw = 3 * 7 + 2 - 7 = 16, so the digits
      // sit at timeX + 16 and timeX + 8. The sign is the cell 70 pixels into the first row.
      int total = value;
      int digits = 0;
      do
      {
         total /= 10;
         digits++;
      } while (total != 0);
      int rest = value;
      int digitw = (digits + 1) * 7 + digits;
      digitw -= 7;
      do
      {
         int digit = rest;
         rest /= 10;
         image.setClip(timeX + digitw, y, 7, 10);
         image.drawImage(GameView.fontImage,
            timeX + digitw - digit % 10 * 7, y - 10,
            Graphics.TOP | Graphics.LEFT);
         digitw -= 8;
      } while (rest != 0);
      image.setClip(timeX, y, 7, 10);
      image.drawImage(GameView.fontImage, timeX - 70, y,
         Graphics.TOP | Graphics.LEFT);
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Returns 1 for an odd count and -1 for an even one.
   private static int signFlip(int count)
   {
      // E.g. a count of 1 gives 1, 2 gives -1 and 0 gives -1.
      int value = -1;
      for (int q = 0; q < count; q++)
      {
         value *= -1;
      } //end for J
      return value;
   } //end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Builds the run-length pattern of a solid rectangle.
   private int[][] buildRectanglePattern(int q, int e)
   {
      // Builds e filled runs of q cells with e - 1 gaps of gridWidth - q between them, so each run
      // starts one grid row below the one before. For q = 3, e = 2 and gridWidth 30 the result is
      // {1,3}, {0,27}, {1,3}. gridWidth must already be set, and e must be at least 1, or the
      // array size is negative.
      int r = (e << 1) - 1;
      int I;
      int[][] object = new int[r][2];
      int L = gridWidth - q;
      for (I = 0; I < r; I++, I++)
      {
         object[I][0] = 1;
         object[I][1] = q;
         if (I + 1 < r)
         {
            object[I + 1][0] = 0;
            object[I + 1][1] = L;
         } //end if
      } //end for I
      return object;
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Builds the shape table of a horizontal wall.
   private static int[][] buildHorizontalWall(int w, int d)
   {
      // Five (x, y) corner points, with the first repeated at the end: (0,0), (w+d,0), (w+d,d),
      // (0,d), (0,0), outlining a w + d by d rectangle.
      int[][] object = new int[5][2];
      for (int I = 0; I < 5; I++)
      {
         for (int J = 0; J < 2; J++)
         {
            object[I][J] = 0;
         } //end for J
      } //end for I
      object[1][0] = w + d;
      object[2][0] = object[1][0];
      object[2][1] = d;
      object[3][1] = object[2][1];
      return object;
   } //end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Builds the shape table of a vertical wall.
   private static int[][] buildVerticalWall(int h, int d)
   {
      // Five (x, y) corner points, with the first repeated: (0,0), (d,0), (d,h+d), (0,h+d), (0,0),
      // outlining a d by h + d rectangle.
      int[][] object = new int[5][2];
      for (int I = 0; I < 5; I++)
      {
         for (int J = 0; J < 2; J++)
         {
            object[I][J] = 0;
         } //end for J
      } //end for I
      object[1][0] = d;
      object[2][0] = object[1][0];
      object[2][1] = h + d;
      object[3][1] = object[2][1];
      return object;
   } //end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Resolves the response to a contact; type 0 is a wall, the others a pair of pieces.
   private void resolveContact(ShapeSprite q, ShapeSprite m, int type)
   {
      int dx, dy;
      // Wall case: the piece's speed toward the wall is turned away from it, the piece snaps flush
      // with the wall's edge and slides along the wall by its other speed divided by the
      // speed-to-penetration quotient. The player stops on the blocked axis instead of bouncing.
      if (type == 0)
      {
         switch (m.kind)
         {
            //Top
            case 0:
            {
               q.dy = Math.abs(q.dy);
               dy = m.y + m.height;
               // Penetration is q.y less the wall edge. E.g. a speed of 4 and a top 2 pixels above
               // the edge give a quotient of 2, so x moves half of dx; a quotient of 0, when the
               // penetration exceeds the speed, moves nothing.
               dx = q.y - dy;
               q.y = dy;
               if (dx != 0)
               { //Ignore division by zero
                  if ((dx = Math.abs(q.dy / dx)) != 0)
                  {
                     q.x += q.dx / dx;
                  } //end if
               } //end if
               if (q.kind == playerIndex)
               {
                  q.dy = 0;
               } //end if
               this.resolved[q.kind] = true;
               break;
            }
            //Right
            case 1:
            {
               q.dx = -Math.abs(q.dx);
               dx = m.x - q.width;
               dy = q.x - dx;
               q.x = dx;
               if (dy != 0)
               { //Ignore division by zero
                  if ((dy = Math.abs(q.dx / dy)) != 0)
                  {
                     q.y += q.dy / dy;
                  } //end if
               } //end if
               if (q.kind == playerIndex)
               {
                  q.dx = 0;
               } //end if
               this.resolved[q.kind] = true;
               break;
            }
            //Bottom
            case 2:
            {
               q.dy = -Math.abs(q.dy);
               dy = m.y - q.height;
               dx = q.y - dy;
               q.y = dy;
               if (dx != 0)
               { //Ignore division by zero
                  if ((dx = Math.abs(q.dy / dx)) != 0)
                  {
                     q.x += q.dx / dx;
                  } //end if
               } //end if
               if (q.kind == playerIndex)
               {
                  q.dy = 0;
               } //end if
               this.resolved[q.kind] = true;
               break;
            }
            //Left
            case 3:
            {
               q.dx = Math.abs(q.dx);
               dx = m.x + m.width;
               dy = q.x - dx;
               q.x = dx;
               if (dy != 0)
               { //Ignore division by zero
                  if ((dy = Math.abs(q.dx / dy)) != 0)
                  {
                     q.y += q.dy / dy;
                  } //end if
               } //end if
               if (q.kind == playerIndex)
               {
                  q.dx = 0;
               } //end if
               this.resolved[q.kind] = true;
               break;
            }
         } //end switch
         // Sprites with 8 rows, other than the player, turn to their new direction.
         if ((q.kind > playerIndex) && (q.sprite.rows == 8))
         {
            faceDirection(q);
         } //end if
      } else
      {
         //dySign 0: horizontal contact (only dx reacts); dxSign 0: vertical contact
         int dxSign = 1, dySign = 1, swap;
         // gapX and gapY are the distances between the current boxes on each axis, negative when
         // their extents already overlap; relX and relY are the relative speeds.
         int gapX = Math.abs(q.x + q.width / 2 - (m.x + m.width / 2))
            - Math.abs((q.width + m.width) / 2);
         int gapY = Math.abs(q.y + q.height / 2 - (m.y + m.height / 2))
            - Math.abs((q.height + m.height) / 2);
         int relX = q.dx - m.dx;
         int relY = q.dy - m.dy;
         if (m.kind != ballIndex)
         {
            // Apart on both axes: the axis with the smaller nonzero speed-to-gap quotient counts
            // as the contact axis, equal quotients keep both axes, and both pieces advance by
            // speed over that quotient. E.g. relX 6 over gapX 2 gives 3 and relY 4 over gapY 1
            // gives 4, so the contact is horizontal and the pieces move a third of their speed.
            if ((gapX > 0) && (gapY > 0))
            {
               int stepsX = Math.abs(relX / gapX);
               int stepsY = Math.abs(relY / gapY);
               if ((stepsX < stepsY) && (stepsX != 0))
               {
                  dySign = 0;
                  advancePair(stepsX, q, m);
               } else if ((stepsY <= stepsX) && (stepsY != 0))
               {
                  if (stepsY < stepsX)
                  {
                     dxSign = 0;
                  }//end if
                  advancePair(stepsY, q, m);
               }//end if
            } else if ((gapX < 0) && (gapY != 0))
            {
               // Extents already overlapping in x make a vertical contact (dxSign 0), and
               // overlapping in y a horizontal one. When the other gap is exactly 0 the contact
               // type is kept without advancing the pieces.
               int stepsY = Math.abs(relY / gapY);
               dxSign = 0;
               if (stepsY != 0)
               {
                  advancePair(stepsY, q, m);
               }//end if
            } else if ((gapY < 0) && (gapX != 0))
            {
               int stepsX = Math.abs(relX / gapX);
               dySign = 0;
               if (stepsX != 0)
               {
                  advancePair(stepsX, q, m);
               } //end if
            } else if ((gapX < 0) && (gapY == 0))
            {
               dxSign = 0;
            } else if ((gapY < 0) && (gapX == 0))
            {
               dySign = 0;
            } //end if
         } else
         {
            // With the ball as m the same rules apply, but q and the piece in slot 0, the player,
            // are advanced instead of the ball.
            if ((gapX > 0) && (gapY > 0))
            {
               int stepsX = Math.abs(relX / gapX);
               int stepsY = Math.abs(relY / gapY);
               if ((stepsX < stepsY) && (stepsX != 0))
               {
                  dySign = 0;
                  advancePair(stepsX, q, pieces[0]);
               } else if ((stepsY <= stepsX) && (stepsY != 0))
               {
                  if (stepsY < stepsX)
                  {
                     dxSign = 0;
                  }//end if
                  advancePair(stepsY, q, pieces[0]);
               }//end if
            } else if ((gapX < 0) && (gapY != 0))
            {
               int stepsY = Math.abs(relY / gapY);
               dxSign = 0;
               if (stepsY != 0)
               {
                  advancePair(stepsY, q, pieces[0]);
               }//end if
            } else if ((gapY < 0) && (gapX != 0))
            {
               int stepsX = Math.abs(relX / gapX);
               dySign = 0;
               if (stepsX != 0)
               {
                  advancePair(stepsX, q, pieces[0]);
               } //end if
            } else if ((gapX < 0) && (gapY == 0))
            {
               dxSign = 0;
            } else if ((gapY < 0) && (gapX == 0))
            {
               dySign = 0;
            } //end if
         } //end if
         if (mode != 3)
         {
            switch (type)
            {
               case 2:
               { //collision with ball
                  if (soundOn)
                  {
                     if (q.kind == playerIndex)
                     {
                        SoundManager.dispatchCommand(4);
                     } else if (controlledIndex == playerIndex)
                     {
                        SoundManager.dispatchCommand(5);
                     }//end if
                  }//end if
                  // The piece that touched the ball now holds it, placed on the side it faces
                  // through mapDirection. With sound on, command 4 plays when the player catches
                  // it and 5 when an opponent takes it from the player.
                  controlledIndex = q.kind;
                  placeBall(q.kind, mapDirection(q.sprite.row));
                  break;
               }
               // Two opponents swap speed on the contact axis. An opponent hit by the player takes
               // the player's speed on that axis, or reverses where the player is still. The
               // player then loses a life (the game ends at exactly 0). If that opponent is in
               // bonus state, foulFrames starts instead and the game ends four frames later.
               case 1:
               { //opponent against opponent or player
                  if (q.kind > playerIndex)
                  {
                     if (dySign == 0)
                     {
                        swap = q.dx;
                        q.dx = m.dx;
                        m.dx = swap;
                     } else if (dxSign == 0)
                     {
                        swap = q.dy;
                        q.dy = m.dy;
                        m.dy = swap;
                     } else
                     {
                        swap = q.dx;
                        q.dx = m.dx;
                        m.dx = swap;
                        swap = q.dy;
                        q.dy = m.dy;
                        m.dy = swap;
                     } //end if
                  } else
                  {
                     if (dySign == 0)
                     {
                        if ((swap = q.dx) != 0)
                        {
                           m.dx = swap;
                        } else
                        {
                           m.dx = -m.dx;
                        } //end if
                     } else if (dxSign == 0)
                     {
                        if ((swap = q.dy) != 0)
                        {
                           m.dy = swap;
                        } else
                        {
                           m.dy = -m.dy;
                        } //end if
                     } else
                     {
                        if ((swap = q.dx) != 0)
                        {
                           m.dx = swap;
                        } else
                        {
                           m.dx = -m.dx;
                        } //end if
                        if ((swap = q.dy) != 0)
                        {
                           m.dy = swap;
                        } else
                        {
                           m.dy = -m.dy;
                        } //end if
                     }//end if
                     this.flashTimer = 10;
                     if (soundOn)
                     {
                        SoundManager.dispatchCommand(5);
                     } //end if
                     // Row m.kind - 1 is this opponent's bonus row.
                     if (bonusTimers[m.kind - 1][0] == 0)
                     {
                        lives--;
                        if (lives == 0)
                        {
                           this.gameOver = true;
                        }//end if
                     } else
                     {
                        foulFrames = 0;
                     } //end if
                  } //end if
                  faceDirection(q);
                  faceDirection(m);
                  break;
               }
               case 8:
               { //enemy against player
                  // Enemy touching the player: on the contact axis the enemy takes the opposite of
                  // the player's speed, or reverses its own where the player is still.
                  if (dySign == 0)
                  {
                     if (m.dx != 0)
                     {
                        q.dx = -m.dx;
                     } else
                     {
                        q.dx = -q.dx;
                     } //end if
                  } else if (dxSign == 0)
                  {
                     if (m.dy != 0)
                     {
                        q.dy = -m.dy;
                     } else
                     {
                        q.dy = -q.dy;
                     } //end if
                  } else
                  {
                     if (m.dx != 0)
                     {
                        q.dx = -m.dx;
                     } else
                     {
                        q.dx = -q.dx;
                     } //end if
                     if (m.dy != 0)
                     {
                        q.dy = -m.dy;
                     } else
                     {
                        q.dy = -q.dy;
                     } //end if
                  }//end if
                  faceDirection(q);
                  break;
               }
               case 3:
               { //player with the ball against a reward
                  // A shown reward is collected. It hides for 30 to 80 frames (draws under 30
                  // become 30), its value is added and shown for 50 frames, and the bonus row for
                  // the highest threshold reached is flagged. In mode 1 the reward then drifts at
                  // 4, 4.
                  if (rewards[m.kind - firstRewardIndex] == 0)
                  {
                     if (mode == 1)
                     {
                        m.dx = 4;
                        m.dy = 4;
                     } //end if
                     int delay;
                     if ((delay = randomBelow(81)) > 30)
                     {
                        rewards[m.kind - firstRewardIndex] = (short) delay;
                     } else
                     {
                        rewards[m.kind - firstRewardIndex] = 30;
                     } //end if
                     lastReward = rewardValues[m.kind - firstRewardIndex];
                     bonusFlashTimer = 50;
                     points += lastReward;
                     if (soundOn)
                     {
                        SoundManager.dispatchCommand(4);
                     } //end if
                     if (points >= 2000)
                     {
                        bonusTimers[4][0] = 1;
                     } else if (points >= 1500)
                     {
                        bonusTimers[3][0] = 1;
                     } else if (points >= 1000)
                     {
                        bonusTimers[2][0] = 1;
                     } else if (points >= 500)
                     {
                        bonusTimers[1][0] = 1;
                     } //end if
                  } else if (q.kind == playerIndex)
                  {
                     // A hidden reward touched by the player is pushed. In mode 1 it takes the
                     // player's speed on the contact axis, or reverses where the player is still;
                     // in mode 2 it reverses.
                     if (mode == 1)
                     {
                        if (dySign == 0)
                        {
                           if ((swap = q.dx) != 0)
                           {
                              m.dx = swap;
                           } else
                           {
                              m.dx = -m.dx;
                           } //end if
                        } else if (dxSign == 0)
                        {
                           if ((swap = q.dy) != 0)
                           {
                              m.dy = swap;
                           } else
                           {
                              m.dy = -m.dy;
                           }//end if
                        } else
                        {
                           if ((swap = q.dx) != 0)
                           {
                              m.dx = swap;
                           } else
                           {
                              m.dx = -m.dx;
                           } //end if
                           if ((swap = q.dy) != 0)
                           {
                              m.dy = swap;
                           } else
                           {
                              m.dy = -m.dy;
                           } //end if
                        } //end if
                     } else if (dySign == 0)
                     {
                        m.dx = -m.dx;
                     } else if (dxSign == 0)
                     {
                        m.dy = -m.dy;
                     } else
                     {
                        m.dx = -m.dx;
                        m.dy = -m.dy;
                     } //end if
                  } //end if
                  break;
               }
               case 4:
               { //reward against reward
                  // Rewards touching each other: when one is hidden and the other shown, the
                  // hidden one reverses in mode 1 or copies the shown one's speed in mode 2. Two
                  // hidden rewards swap speeds; two shown ones swap only in mode 2.
                  if ((rewards[q.kind - firstRewardIndex] == 0)
                     && (rewards[m.kind - firstRewardIndex] > 0))
                  {
                     if (mode == 1)
                     {
                        if (dySign == 0)
                        {
                           m.dx = -m.dx;
                        } else if (dxSign == 0)
                        {
                           m.dy = -m.dy;
                        } else
                        {
                           m.dx = -m.dx;
                           m.dy = -m.dy;
                        }//end if
                     } else if (dySign == 0)
                     {
                        m.dx = q.dx;
                     } else if (dxSign == 0)
                     {
                        m.dy = q.dy;
                     } else
                     {
                        m.dx = q.dx;
                        m.dy = q.dy;
                     } //end if
                  } else if ((rewards[q.kind - firstRewardIndex] > 0)
                     && (rewards[m.kind - firstRewardIndex] == 0))
                  {
                     if (mode == 1)
                     {
                        if (dySign == 0)
                        {
                           q.dx = -q.dx;
                        } else if (dxSign == 0)
                        {
                           q.dy = -q.dy;
                        } else
                        {
                           q.dx = -q.dx;
                           q.dy = -q.dy;
                        } //end if
                     } else if (dySign == 0)
                     {
                        q.dx = m.dx;
                     } else if (dxSign == 0)
                     {
                        q.dy = m.dy;
                     } else
                     {
                        q.dx = m.dx;
                        q.dy = m.dy;
                     }//end if
                  } else if ((rewards[q.kind - firstRewardIndex] > 0)
                     && (rewards[m.kind - firstRewardIndex] > 0))
                  {
                     if (dySign == 0)
                     {
                        swap = q.dx;
                        q.dx = m.dx;
                        m.dx = swap;
                     } else if (dxSign == 0)
                     {
                        swap = q.dy;
                        q.dy = m.dy;
                        m.dy = swap;
                     } else
                     {
                        swap = q.dx;
                        q.dx = m.dx;
                        m.dx = swap;
                        swap = q.dy;
                        q.dy = m.dy;
                        m.dy = swap;
                     } //end if
                  } else if (mode == 2)
                  {
                     if (dySign == 0)
                     {
                        swap = q.dx;
                        q.dx = m.dx;
                        m.dx = swap;
                     } else if (dxSign == 0)
                     {
                        swap = q.dy;
                        q.dy = m.dy;
                        m.dy = swap;
                     } else
                     {
                        swap = q.dx;
                        q.dx = m.dx;
                        m.dx = swap;
                        swap = q.dy;
                        q.dy = m.dy;
                        m.dy = swap;
                     } //end if
                  } //end if
                  break;
               }
               case 7:
               { //enemy against an opponent
                  // The enemy takes the opponent's speed on the contact axis and the opponent
                  // reverses; the y axis is exchanged whenever the contact is not purely
                  // horizontal.
                  if (dySign == 0)
                  {
                     q.dx = m.dx;
                     m.dx = -m.dx;
                  } else
                  {
                     if (dxSign != 0)
                     {
                        q.dx = m.dx;
                        m.dx = -m.dx;
                     }//end if
                     q.dy = m.dy;
                     m.dy = -m.dy;
                  } //end if
                  this.enemyFlashTimer = 10;
                  faceDirection(q);
                  faceDirection(m);
                  break;
               }
            } //end switch
         } else if (mode == 3)
         {
            switch (type)
            {
               // Mode 3: an opponent touching the ball takes the player's speed, or reverses where
               // the player is still. foulFrames then starts, which ends the game.
               case 6:
               { //opponent against the ball
                  // With dySign 0 only x reacts, with dxSign 0 only y, otherwise both.
                  if (dySign == 0)
                  {
                     if ((swap = pieces[playerIndex].dx) != 0)
                     {
                        q.dx = swap;
                     } else
                     {
                        q.dx = -q.dx;
                     } //end if
                  } else if (dxSign == 0)
                  {
                     if ((swap = pieces[playerIndex].dy) != 0)
                     {
                        q.dy = swap;
                     } else
                     {
                        q.dy = -q.dy;
                     } //end if
                  } else
                  {
                     if ((swap = pieces[playerIndex].dx) != 0)
                     {
                        q.dx = swap;
                     } else
                     {
                        q.dx = -q.dx;
                     } //end if
                     if ((swap = pieces[playerIndex].dy) != 0)
                     {
                        q.dy = swap;
                     } else
                     {
                        q.dy = -q.dy;
                     }//end if
                  }//end if
                  this.boostTimer = 10;
                  if (soundOn)
                  {
                     SoundManager.dispatchCommand(5);
                  }//end if
                  foulFrames = 0;
                  break;
               }
               case 5:
               { //opponent against opponent
                  // Two opponents exchange speeds on the contact axis, or on both axes.
                  if (dySign == 0)
                  {
                     swap = q.dx;
                     q.dx = m.dx;
                     m.dx = swap;
                  } else if (dxSign == 0)
                  {
                     swap = q.dy;
                     q.dy = m.dy;
                     m.dy = swap;
                  } else
                  {
                     swap = q.dx;
                     q.dx = m.dx;
                     m.dx = swap;
                     swap = q.dy;
                     q.dy = m.dy;
                     m.dy = swap;
                  } //end if
                  break;
               }
               case 1:
               { //player against an opponent
                  // Player touching an opponent in mode 3: the opponent reverses on the contact
                  // axis, a flash shows and the foul count starts, which ends the game.
                  if (dySign == 0)
                  {
                     m.dx = -m.dx;
                  } else
                  {
                     if (dxSign != 0)
                     {
                        m.dx = -m.dx;
                     }//end if
                     m.dy = -m.dy;
                  } //end if
                  this.flashTimer = 10;
                  if (soundOn)
                  {
                     SoundManager.dispatchCommand(5);
                  }//end if
                  foulFrames = 0;
                  break;
               }
            } //end switch
            // The opponent q turns to its new direction, and so does m when its sheet has 8 rows,
            // which excludes the ball.
            if (q.kind > playerIndex)
            {
               faceDirection(q);
            } //end if
            if (m.sprite.rows == 8)
            {
               faceDirection(m);
            } //end if
         } //end if
         this.resolved[q.kind] = true;
         this.resolved[m.kind] = true;
      }//end if
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Moves the speed value towards the target for the achieved score or time.
   private void adjustSpeed(int gameMode, long playTime)
   {
      // Moves framePeriod 8 toward the target of the band that playTime falls in. Mode 3 first
      // divides its time in ms by 60, so 2 minutes counts as 2000. Bands: up to 200 raises it
      // until at least 170; up to 560 aims at 146, 920 at 122, 1280 at 98 and 1640 at 74; above
      // that, 50. Zero or less changes nothing.
      if (gameMode == 3)
      {
         playTime /= 60;
      }//end if
      if ((playTime > 0) && (playTime <= 200))
      {
         if (framePeriod >= 170)
         {
            return;
         } //end if
         framePeriod += 8;
      } else if ((playTime > 200) && (playTime <= 560))
      {
         if (framePeriod < 146)
         {
            framePeriod += 8;
         } else if (framePeriod > 146)
         {
            framePeriod -= 8;
         } else
         {
            return;
         } //end if
      } else if ((playTime > 560) && (playTime <= 920))
      {
         if (framePeriod < 122)
         {
            framePeriod += 8;
         } else if (framePeriod > 122)
         {
            framePeriod -= 8;
         } else
         {
            return;
         } //end if
      } else if ((playTime > 920) && (playTime <= 1280))
      {
         if (framePeriod < 98)
         {
            framePeriod += 8;
         } else if (framePeriod > 98)
         {
            framePeriod -= 8;
         } else
         {
            return;
         } //end if
      } else if ((playTime > 1280) && (playTime <= 1640))
      {
         if (framePeriod < 74)
         {
            framePeriod += 8;
         } else if (framePeriod > 74)
         {
            framePeriod -= 8;
         } else
         {
            return;
         } //end if
      } else if (playTime > 1640)
      {
         if (framePeriod > 50)
         {
            framePeriod -= 8;
         } else
         {
            return;
         } //end if
      } //end if
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Speeds the game up while the player keeps scoring or surviving.
   public final void updateSpeed()
   {
      long value;
      // Modes 1 and 2 step once per 200 points gained past 2000 (mode 1) or 1500 (mode 2). Mode 3
      // steps on every call after one minute. Each step lowers framePeriod by 8, down to a floor of
      // 98, 74 or 50 set by the same bands as adjustSpeed.
      if (mode == 1)
      {
         if (points <= 2000)
         {
            return;
         }//end if
         if (points - lastMilestone < 200)
         {
            return;
         }//end if
         lastMilestone = points;
         value = points;
      } else if (mode == 2)
      {
         if (points <= 1500)
         {
            return;
         }//end if
         if (points - lastMilestone < 200)
         {
            return;
         }//end if
         lastMilestone = points;
         value = points;
      } else
      {
         if (playTime <= 60000)
         {
            return;
         }//end if
         value = playTime / 60;
      }//end if
      // The ternary picks the floor by band. E.g. 1500 points in mode 1 falls in 1281 to 1640, so
      // framePeriod drops by 8 only while it is above 74; mode 3 at 60001 ms counts as 1000, with
      // a floor of 98.
      if ((value > 0) && (value <= 1280) ? (framePeriod > 98)
         : ((value > 1280) && (value <= 1640)) ? (framePeriod > 74)
         : ((value > 1640) && (framePeriod > 50)))
      {
         framePeriod -= 8;
      }//end if
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Draws the elapsed time as minutes, seconds and hundredths.
   private void drawTimer(long playTime, int x, int y, Graphics image)
   {
      // Splits the time into hundredths, seconds modulo 60 and minutes modulo 60, then draws right
      // to left from panelWidth: two hundredths digits, a separator, two seconds digits, a
      // separator and two minutes digits. With the width 55 the cells start at 48 and 40, the
      // separator at 35, then 28 and 20, the separator at 15, then 8 and 0. Digits come from the
      // strip's second row, and the separator is the cell 71 pixels into it.
      long centis = playTime / 10;
      long hundredths = centis % 100;
      long seconds = centis / 100;
      long secondDigits = seconds % 60;
      long minutes = (seconds / 60) % 60;
      int digitw = this.panelWidth;
      for (int d = 0; d < 2; d++)
      {
         digitw -= 7;
         image.setClip(x + digitw, y, 7, 10);
         image.drawImage(GameView.fontImage,
            x + digitw - (int) (hundredths % 10) * 7, y - 10,
            Graphics.TOP | Graphics.LEFT);
         digitw--;
         hundredths /= 10;
      } //end for J
      //Separator
      digitw -= 4;
      image.setClip(x + digitw, y, 7, 10);
      image.drawImage(GameView.fontImage, x + digitw - 70 - 1, y - 10,
         Graphics.TOP | Graphics.LEFT);
      for (int d = 0; d < 2; d++)
      {
         digitw -= 7;
         image.setClip(x + digitw, y, 7, 10);
         image.drawImage(GameView.fontImage,
            x + digitw - (int) (secondDigits % 10) * 7, y - 10,
            Graphics.TOP | Graphics.LEFT);
         digitw--;
         secondDigits /= 10;
      } //end for J
      //Separator
      digitw -= 4;
      image.setClip(x + digitw, y, 7, 10);
      image.drawImage(GameView.fontImage, x + digitw - 70 - 1, y - 10,
         Graphics.TOP | Graphics.LEFT);
      for (int d = 0; d < 2; d++)
      {
         digitw -= 7;
         image.setClip(x + digitw, y, 7, 10);
         image.drawImage(GameView.fontImage,
            x + digitw - (int) (minutes % 10) * 7, y - 10,
            Graphics.TOP | Graphics.LEFT);
         digitw--;
         minutes /= 10;
      } //end for J
   } //end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Formats a millisecond value into mm:ss:cc text.
   public static String formatTime(long timer)
   {
      // Minutes are not wrapped, and each part is padded to two digits; e.g. 125430 ms gives
      // 02:05:43.
      String h = String.valueOf(timer / 60000);
      String s = String.valueOf((timer % 60000) / 1000);
      String cs = String.valueOf(((timer % 60000) % 1000) / 10);
      if (h.length() == 1)
      {
         h = new StringBuffer("0").append(h).toString();
      }//end if
      if (s.length() == 1)
      {
         s = new StringBuffer("0").append(s).toString();
      }//end if
      if (cs.length() == 1)
      {
         cs = new StringBuffer("0").append(cs).toString();
      }//end if
      return new StringBuffer(h)
         .append(":")
         .append(s)
         .append(":")
         .append(cs)
         .toString();
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Runs a bounding check and then the exact span check for a sprite pair.
   private boolean overlaps(ShapeSprite q, ShapeSprite m)
   {
      // Checks the bounding indices in both orders first, then runs the span test. Used to require
      // that the held ball itself touches a reward.
      if ((m.columnMajorStart <= q.columnMajorEnd) && (m.columnMajorEnd >= q.columnMajorStart) &&
         (m.rowMajorStart <= q.rowMajorEnd) && (m.rowMajorEnd >= q.rowMajorStart))
      {
         return segmentsHit(q, m);
      }//end if
      return false;
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Computes the bounds for the next step and resolves every contact of the frame.
   private void updateFrame()
   {
      int q, n, e = walls.length;

      // Bounds for the next step, as grid indices. rowMajorStart and rowMajorEnd are the row-major
      // indices of the top-left and bottom-right pixels. columnMajorStart and columnMajorEnd are
      // the column-major indices, columns counted from the right edge, of the top-right and
      // bottom-left pixels. Two shapes can only touch if both index ranges overlap.
      for (q = 0; q < pieceCount; q++)
      {
         // E.g. with originX 120, originY 160 and gridWidth 360, a piece at (10, 20) moving (2, 0)
         // starts at 360 * (20 + 160) + 12 + 120 = 64932.
         pieces[q].rowMajorStart = gridWidth * (pieces[q].y + pieces[q].dy + originY) +
            (pieces[q].x + pieces[q].dx) + originX;
         pieces[q].rowMajorEnd =
            gridWidth * (pieces[q].y + pieces[q].dy + originY + pieces[q].height - 1) +
            (pieces[q].x + pieces[q].dx) + originX + pieces[q].width - 1;
         pieces[q].columnMajorStart = gridHeight * (gridWidth -
            (pieces[q].x + pieces[q].dx + originX + pieces[q].width)) +
            (pieces[q].y + pieces[q].dy) + originY;
         pieces[q].columnMajorEnd =
            gridHeight * (gridWidth - (pieces[q].x + pieces[q].dx + originX) - 1) +
            (pieces[q].y + pieces[q].dy) + originY + pieces[q].height - 1;
      }//end for I
      // Each piece in play is tested against the four walls with the span test that records
      // nothing, so a piece still overlapping a wall is corrected again on each frame.
      for (q = 0; q < pieceCount; q++)
      {
         for (n = 0; n < e; n++)
         {
            if ((walls[n].columnMajorStart <= pieces[q].columnMajorEnd) &&
               (walls[n].columnMajorEnd >= pieces[q].columnMajorStart) &&
               (walls[n].rowMajorStart <= pieces[q].rowMajorEnd) &&
               (walls[n].rowMajorEnd >= pieces[q].rowMajorStart) &&
               segmentsHitStatic(pieces[q], walls[n]))
            {
               resolveContact(pieces[q], walls[n], 0);
            } //end if
         } //end for J
      } //end for I
      // Modes 1 and 2 test, in order: player and opponents pairwise (type 1), the ball against the
      // player and opponents (2), the enemy against opponents (7), the ball (2) and the player
      // (8), rewards against a player holding the ball (3), and rewards pairwise (4).
      if (mode != 3)
      {
         //Player and opponents against each other
         for (q = 0; q < lastOpponentIndex; q++)
         {
            for (n = q + 1; n <= lastOpponentIndex; n++)
            {
               if ((pieces[n].columnMajorStart <= pieces[q].columnMajorEnd) &&
                  (pieces[n].columnMajorEnd >= pieces[q].columnMajorStart) &&
                  (pieces[n].rowMajorStart <= pieces[q].rowMajorEnd) &&
                  (pieces[n].rowMajorEnd >= pieces[q].rowMajorStart) &&
                  segmentsHitMoving(pieces[q], pieces[n]))
               {
                  resolveContact(pieces[q], pieces[n], 1);
               } //end if
               // Each pair ends with the skipCollision handshake: no overlap clears the pair's
               // record, and an overlap keeps it and resets the flag for the next pair.
               if (skipCollision)
               {
                  clearCollision(pieces[q], pieces[n]);
               } else
               {
                  skipCollision = true;
               }//end if
            } //end for J
         } //end for I
         //Ball
         int b = ballIndex;
         // A player holding the ball is not tested against it. While keyCooldown runs, opponents
         // are skipped and only a player not holding the ball is tested.
         int initIndex = playerIndex;
         if (controlledIndex == playerIndex)
         {
            initIndex = firstOpponentIndex;
         }//end if
         if (keyCooldown == 0)
         {
            for (q = initIndex; q <= lastOpponentIndex; q++)
            {
               if ((pieces[b].columnMajorStart <= pieces[q].columnMajorEnd) &&
                  (pieces[b].columnMajorEnd >= pieces[q].columnMajorStart) &&
                  (pieces[b].rowMajorStart <= pieces[q].rowMajorEnd) &&
                  (pieces[b].rowMajorEnd >= pieces[q].rowMajorStart) &&
                  segmentsHitMoving(pieces[q], pieces[b]))
               {
                  resolveContact(pieces[q], pieces[b], 2);
               } //end if
               if (skipCollision)
               {
                  clearCollision(pieces[q], pieces[b]);
               } else
               {
                  skipCollision = true;
               }//end if
            } //end for J
         } else if (controlledIndex != playerIndex)
         {
            q = playerIndex;
            if ((pieces[b].columnMajorStart <= pieces[q].columnMajorEnd) &&
               (pieces[b].columnMajorEnd >= pieces[q].columnMajorStart) &&
               (pieces[b].rowMajorStart <= pieces[q].rowMajorEnd) &&
               (pieces[b].rowMajorEnd >= pieces[q].rowMajorStart) &&
               segmentsHitMoving(pieces[q], pieces[b]))
            {
               resolveContact(pieces[q], pieces[b], 2);
            } //end if
            if (skipCollision)
            {
               clearCollision(pieces[q], pieces[b]);
            } else
            {
               skipCollision = true;
            }//end if
         }//end if
         //Enemy against opponents
         for (q = firstOpponentIndex; q <= lastOpponentIndex; q++)
         {
            if ((pieces[q].columnMajorStart <= pieces[enemyIndex].columnMajorEnd) &&
               (pieces[q].columnMajorEnd >= pieces[enemyIndex].columnMajorStart) &&
               (pieces[q].rowMajorStart <= pieces[enemyIndex].rowMajorEnd) &&
               (pieces[q].rowMajorEnd >= pieces[enemyIndex].rowMajorStart) &&
               segmentsHitMoving(pieces[enemyIndex], pieces[q]))
            {
               resolveContact(pieces[enemyIndex], pieces[q], 7);
            } //end if
            if (skipCollision)
            {
               clearCollision(pieces[enemyIndex], pieces[q]);
            } else
            {
               skipCollision = true;
            }//end if
         } //end for J
         // The enemy is tested against the ball and against the player only while it does not hold
         // the ball.
         if (controlledIndex != enemyIndex)
         {
            q = ballIndex;
            if ((pieces[q].columnMajorStart <= pieces[enemyIndex].columnMajorEnd) &&
               (pieces[q].columnMajorEnd >= pieces[enemyIndex].columnMajorStart) &&
               (pieces[q].rowMajorStart <= pieces[enemyIndex].rowMajorEnd) &&
               (pieces[q].rowMajorEnd >= pieces[enemyIndex].rowMajorStart) &&
               segmentsHitMoving(pieces[enemyIndex], pieces[q]))
            {
               resolveContact(pieces[enemyIndex], pieces[q], 2);
            } //end if
            if (skipCollision)
            {
               clearCollision(pieces[enemyIndex], pieces[q]);
            } else
            {
               skipCollision = true;
            }//end if
         }//end if
         if (controlledIndex != enemyIndex)
         {
            q = playerIndex;
            if ((pieces[q].columnMajorStart <= pieces[enemyIndex].columnMajorEnd) &&
               (pieces[q].columnMajorEnd >= pieces[enemyIndex].columnMajorStart) &&
               (pieces[q].rowMajorStart <= pieces[enemyIndex].rowMajorEnd) &&
               (pieces[q].rowMajorEnd >= pieces[enemyIndex].rowMajorStart) &&
               segmentsHitMoving(pieces[enemyIndex], pieces[q]))
            {
               resolveContact(pieces[enemyIndex], pieces[q], 8);
            } //end if
            if (skipCollision)
            {
               clearCollision(pieces[enemyIndex], pieces[q]);
            } else
            {
               skipCollision = true;
            }//end if
         }//end if
         //Rewards touched by the ball the player holds
         if (controlledIndex == playerIndex)
         {
            for (q = firstRewardIndex; q <= lastRewardIndex; q++)
            {
               // The reward must overlap the ball itself and then the player's shape in a new
               // contact; the player is passed to resolveContact as q.
               if ((pieces[q].columnMajorStart <= pieces[playerIndex].columnMajorEnd) &&
                  (pieces[q].columnMajorEnd >= pieces[playerIndex].columnMajorStart) &&
                  (pieces[q].rowMajorStart <= pieces[playerIndex].rowMajorEnd) &&
                  (pieces[q].rowMajorEnd >= pieces[playerIndex].rowMajorStart) &&
                  overlaps(pieces[ballIndex], pieces[q]) &&
                  segmentsHitMoving(pieces[playerIndex], pieces[q]))
               {
                  resolveContact(pieces[playerIndex], pieces[q], 3);
               } //end if
               if (skipCollision)
               {
                  clearCollision(pieces[playerIndex], pieces[q]);
               } else
               {
                  skipCollision = true;
               }//end if
            } //end for J
         } //end if
         //Rewards against each other
         for (q = firstRewardIndex; q < lastRewardIndex; q++)
         {
            for (n = q + 1; n <= lastRewardIndex; n++)
            {
               if ((pieces[n].columnMajorStart <= pieces[q].columnMajorEnd) &&
                  (pieces[n].columnMajorEnd >= pieces[q].columnMajorStart) &&
                  (pieces[n].rowMajorStart <= pieces[q].rowMajorEnd) &&
                  (pieces[n].rowMajorEnd >= pieces[q].rowMajorStart) &&
                  segmentsHitMoving(pieces[q], pieces[n]))
               {
                  resolveContact(pieces[q], pieces[n], 4);
               } //end if
               if (skipCollision)
               {
                  clearCollision(pieces[q], pieces[n]);
               } else
               {
                  skipCollision = true;
               }//end if
            } //end for J
         } //end for I
         // Modes 1 and 2 stop here. Mode 3 below tests player against opponents (type 1), all
         // pairs among player and opponents (5), and opponents against the ball (6). Where the
         // first loop already recorded a player contact with an opponent, markCollision turns that
         // pair down in the second loop.
         return;
      }//end if
      //Player against opponents
      for (q = playerIndex + 1; q <= lastOpponentIndex; q++)
      {
         if ((pieces[q].columnMajorStart <= pieces[playerIndex].columnMajorEnd) &&
            (pieces[q].columnMajorEnd >= pieces[playerIndex].columnMajorStart) &&
            (pieces[q].rowMajorStart <= pieces[playerIndex].rowMajorEnd) &&
            (pieces[q].rowMajorEnd >= pieces[playerIndex].rowMajorStart) &&
            segmentsHitMoving(pieces[playerIndex], pieces[q]))
         {
            resolveContact(pieces[playerIndex], pieces[q], 1);
         } //end if
         if (skipCollision)
         {
            clearCollision(pieces[playerIndex], pieces[q]);
         } else
         {
            skipCollision = true;
         }//end if
      } //end for I
      //Pieces against each other
      for (q = 0; q < lastOpponentIndex; q++)
      {
         for (n = q + 1; n <= lastOpponentIndex; n++)
         {
            if ((pieces[n].columnMajorStart <= pieces[q].columnMajorEnd) &&
               (pieces[n].columnMajorEnd >= pieces[q].columnMajorStart) &&
               (pieces[n].rowMajorStart <= pieces[q].rowMajorEnd) &&
               (pieces[n].rowMajorEnd >= pieces[q].rowMajorStart) &&
               segmentsHitMoving(pieces[q], pieces[n]))
            {
               resolveContact(pieces[q], pieces[n], 5);
            } //end if
            if (skipCollision)
            {
               clearCollision(pieces[q], pieces[n]);
            } else
            {
               skipCollision = true;
            }//end if
         } //end for J
      } //end for I
      //Opponents against the ball
      int b = ballIndex;
      for (q = firstOpponentIndex; q <= lastOpponentIndex; q++)
      {
         if ((pieces[b].columnMajorStart <= pieces[q].columnMajorEnd) &&
            (pieces[b].columnMajorEnd >= pieces[q].columnMajorStart) &&
            (pieces[b].rowMajorStart <= pieces[q].rowMajorEnd) &&
            (pieces[b].rowMajorEnd >= pieces[q].rowMajorStart) &&
            segmentsHitMoving(pieces[q], pieces[b]))
         {
            resolveContact(pieces[q], pieces[b], 6);
         } //end if
         if (skipCollision)
         {
            clearCollision(pieces[q], pieces[b]);
         } else
         {
            skipCollision = true;
         }//end if
      } //end for I
   } //end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Tests whether two run-length shapes overlap by checking span intersections.
   private static boolean segmentsHit(ShapeSprite q, ShapeSprite m)
   {
      // temp[k][0] and temp[k][1] hold the first and last grid index of the current filled run of
      // q (k = 0) or m (k = 1), temp[k][2] the shape's rowMajorStart and temp[k][3] the running
      // offset into its pattern. Filled runs of q are taken in order, and the scan of m resumes
      // where it stopped, which works because both lists rise in index order. E.g. with gridWidth
      // 10, the pattern {1,2}, {0,8}, {1,2} at 100 covers 100 to 101 and 110 to 111.
      int[][] temp = new int[2][4];
      int qshape = q.coords.length;
      int mshape = m.coords.length;
      temp[0][2] = q.rowMajorStart;
      temp[0][3] = 0;
      temp[1][2] = m.rowMajorStart;
      temp[1][3] = 0;
      int i = 0;
      for (int j = 0; j < qshape; j++)
      {
         if (q.coords[j][0] != 0)
         {
            temp[0][0] = temp[0][2] + temp[0][3];
            temp[0][3] += q.coords[j][1];
            temp[0][1] = temp[0][2] + temp[0][3] - 1;
            for (; i < mshape; i++)
            {
               if (m.coords[i][0] == 0)
               {
                  temp[1][3] += m.coords[i][1];
               } else
               {
                  temp[1][0] = temp[1][2] + temp[1][3];
                  temp[1][3] += m.coords[i][1];
                  temp[1][1] = temp[1][2] + temp[1][3] - 1;
                  if ((temp[1][0] <= temp[0][1]) &&
                     (temp[1][1] >= temp[0][0]))
                  {
                     return true;
                  }//end if
                  if (temp[1][0] > temp[0][1])
                  { //Continue from this span on the next run
                     temp[1][3] -= m.coords[i][1];
                     break;
                  } //end if
               } //end if
            } //end for I
         } else
         {
            temp[0][3] += q.coords[j][1];
         }//end if
      } //end for J
      return false;
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Span intersection test between moving pieces; a hit is recorded once per pair.
   private boolean segmentsHitMoving(ShapeSprite q, ShapeSprite m)
   {
      // Same walk as segmentsHit. On the first overlapping span it sets skipCollision false and
      // lets markCollision decide whether this is a new contact.
      int[][] temp = new int[2][4];
      int qshape = q.coords.length;
      int mshape = m.coords.length;
      temp[0][2] = q.rowMajorStart;
      temp[0][3] = 0;
      temp[1][2] = m.rowMajorStart;
      temp[1][3] = 0;
      int i = 0;
      for (int j = 0; j < qshape; j++)
      {
         if (q.coords[j][0] != 0)
         {
            temp[0][0] = temp[0][2] + temp[0][3];
            temp[0][3] += q.coords[j][1];
            temp[0][1] = temp[0][2] + temp[0][3] - 1;
            for (; i < mshape; i++)
            {
               if (m.coords[i][0] == 0)
               {
                  temp[1][3] += m.coords[i][1];
               } else
               {
                  temp[1][0] = temp[1][2] + temp[1][3];
                  temp[1][3] += m.coords[i][1];
                  temp[1][1] = temp[1][2] + temp[1][3] - 1;
                  if ((temp[1][0] <= temp[0][1]) &&
                     (temp[1][1] >= temp[0][0]))
                  {
                     skipCollision = false;
                     return markCollision(q, m);
                  }//end if
                  if (temp[1][0] > temp[0][1])
                  { //Continue from this span on the next run
                     temp[1][3] -= m.coords[i][1];
                     break;
                  } //end if
               } //end if
            } //end for I
         } else
         {
            temp[0][3] += q.coords[j][1];
         }//end if
      } //end for J
      return false;
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Span intersection test used against the walls.
   private static boolean segmentsHitStatic(ShapeSprite q, ShapeSprite m)
   {
      // Same walk as segmentsHit, used for the wall tests; it records nothing, so a wall contact
      // is resolved on each frame it overlaps.
      int[][] temp = new int[2][4];
      int qshape = q.coords.length;
      int mshape = m.coords.length;
      temp[0][2] = q.rowMajorStart;
      temp[0][3] = 0;
      temp[1][2] = m.rowMajorStart;
      temp[1][3] = 0;
      int i = 0;
      for (int j = 0; j < qshape; j++)
      {
         if (q.coords[j][0] != 0)
         {
            temp[0][0] = temp[0][2] + temp[0][3];
            temp[0][3] += q.coords[j][1];
            temp[0][1] = temp[0][2] + temp[0][3] - 1;
            for (; i < mshape; i++)
            {
               if (m.coords[i][0] == 0)
               {
                  temp[1][3] += m.coords[i][1];
               } else
               {
                  temp[1][0] = temp[1][2] + temp[1][3];
                  temp[1][3] += m.coords[i][1];
                  temp[1][1] = temp[1][2] + temp[1][3] - 1;
                  if ((temp[1][0] <= temp[0][1]) &&
                     (temp[1][1] >= temp[0][0]))
                  {
                     return true;
                  }//end if
                  if (temp[1][0] > temp[0][1])
                  { //Continue from this span on the next run
                     temp[1][3] -= m.coords[i][1];
                     break;
                  } //end if
               } //end if
            } //end for I
         } else
         {
            temp[0][3] += q.coords[j][1];
         }//end if
      } //end for J
      return false;
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Swaps draw-order entries between two sprites to enforce depth sorting.
   private void swapDrawOrder(ShapeSprite q, ShapeSprite m)
   {
      // Exchanges the slots of q and m in column 0, then rewrites column 1 at both slots so each
      // names its kind again. E.g. kinds 2 and 5 in slots 4 and 1 end in slots 1 and 4, with
      // drawOrder[1][1] = 2 and drawOrder[4][1] = 5. The kinds must match the pieces' indices.
      int temp = drawOrder[q.kind][0];
      drawOrder[q.kind][0] = drawOrder[m.kind][0];
      drawOrder[m.kind][0] = temp;
      drawOrder[drawOrder[q.kind][0]][1] = q.kind;
      drawOrder[drawOrder[m.kind][0]][1] = m.kind;
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Draws the frame around the play area.
   private void drawBorder(Graphics image)
   {
      // One-pixel outline just outside the screen area, which is centered in the canvas.
      image.setColor(0xAAA39D);
      image.drawRect((canvas.getWidth() - SoundManager.screenWidth) / 2 - 1,
             (canvas.getHeight() - SoundManager.screenHeight) / 2 - 1,
             SoundManager.screenWidth + 1, SoundManager.screenHeight + 1);
   } //end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Records the contact of a pair; returns false if it was already handled.
   private boolean markCollision(ShapeSprite q, ShapeSprite m)
   {
      // contactKinds[m.kind] names the single piece recorded as touching m. A repeat by that piece
      // returns false, so the pair is not resolved again; a first contact is recorded and returns
      // true. If another piece is already recorded, the contact is reported but not recorded, so
      // that pair is resolved on each frame it overlaps.
      if (q.kind == contactKinds[m.kind])
      {
         return false;
      } //end if
      if (contactKinds[m.kind] == -1)
      {
         contactKinds[m.kind] = q.kind;
      } //end if
      return true;
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Clears the recorded contact of a pair once they no longer touch.
   private void clearCollision(ShapeSprite q, ShapeSprite m)
   {
      // Clears only a record that q made, so another piece's contact with m stays recorded.
      if (q.kind == contactKinds[m.kind])
      {
         contactKinds[m.kind] = -1;
      } //end if
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Releases images, sprites, and temporary buffers owned by this screen.
   public final void release()
   {
      // Drops the images, sprites and tables, so the screen cannot render after this call.
      GameView.unloadImages();
      contactKinds = null;
      resolved = null;
      rewardValues = null;
      random = null;
      rewards = null;
      font = null;
      if (pieces != null)
      {
         for (int I = 0; I < pieces.length; I++)
         {
            pieces[I].release();
            pieces[I] = null;
         } //end for I
         pieces = null;
      } //end if
      if (walls != null)
      {
         for (int I = 0; I < walls.length; I++)
         {
            walls[I].release();
            walls[I] = null;
         } //end for I
         walls = null;
      } //end if
      if (bonusTimers != null)
      {
         for (int I = 0; I < bonusTimers.length; I++)
         {
            bonusTimers[I] = null;
         } //end for I
         bonusTimers = null;
      } //end if
      if (drawOrder != null)
      {
         for (int I = 0; I < drawOrder.length; I++)
         {
            drawOrder[I] = null;
         } //end for I
         drawOrder = null;
      } //end if
      if (edgeShapes != null)
      {
         for (int I = 0; I < edgeShapes.length; I++)
         {
            for (int J = 0; J < edgeShapes[I].length; J++)
            {
               edgeShapes[I][J] = null;
            } //end for J
            edgeShapes[I] = null;
         } //end for I
         edgeShapes = null;
      } //end if
      if (offsets != null)
      {
         for (int I = 0; I < offsets.length; I++)
         {
            offsets[I] = null;
         } //end for I
         offsets = null;
      } //end if
      if (sizes != null)
      {
         for (int I = 0; I < sizes.length; I++)
         {
            sizes[I] = null;
         } //end for I
         sizes = null;
      } //end if
      if (hitEffect != null)
      {
         hitEffect.release();
         hitEffect = null;
      }//end if
      if (collideEffect != null)
      {
         collideEffect.release();
         collideEffect = null;
      }//end if
      if (bonusEffect != null)
      {
         bonusEffect.release();
         bonusEffect = null;
      }//end if
      if (smokeEffect != null)
      {
         smokeEffect.release();
         smokeEffect = null;
      }//end if
      if (markEffect != null)
      {
         markEffect.release();
         markEffect = null;
      }//end if
      // Restores the default static indices that initBoard shifts in modes 1 and 2, so a following
      // mode 3 screen gets its layout.
      playerIndex = 0;
      firstOpponentIndex = 1;
      lastOpponentIndex = 6;
      ballIndex = 7;
      enemyIndex = 8;
      firstRewardIndex = 9;
      lastRewardIndex = 12;
      SoundManager.dispatchCommand(12);
      System.gc();
      try
      {
         Thread.sleep(100);
      } catch (InterruptedException ex)
      {
         ex.printStackTrace();
      } //end catch
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Maps an animation row to the direction used to place the ball.
   private static int mapDirection(int row)
   {
      // Converts the facing row that faceDirection sets (0 up, 1 down, 2 up-right, 3 up-left, 4
      // right, 5 left, 6 down-right, 7 down-left) into placeBall's direction codes, which run
      // clockwise from 0 up to 7 up-left. Other rows give -1, for which placeBall keeps the
      // previous offsets.
      switch (row)
      {
         case 0:
            return 0;
         case 1:
            return 4;
         case 2:
            return 1;
         case 3:
            return 7;
         case 4:
            return 2;
         case 5:
            return 6;
         case 6:
            return 3;
         case 7:
            return 5;
         default:
            return -1;
      }//end switch
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Places the ball next to the piece holding it, according to the direction.
   private void placeBall(int index, int direction)
   {
      // Direction codes run clockwise from 0 up: 1 up-right, 2 right, 3 down-right, 4 down, 5
      // down-left, 6 left, 7 up-left. Each code sets the ball's offset from its holder and its
      // offsetX and offsetY; codes outside 0 to 7, such as the 8 used for a still holder, keep the
      // previous offsets.
      switch (direction)
      {
         case 0:
         {
            pieces[ballIndex].holderOffset[0] = 0;
            pieces[ballIndex].holderOffset[1] = -7;
            pieces[ballIndex].offsetX = 0;
            pieces[ballIndex].offsetY = 6;
            break;
         }
         case 1:
         {
            pieces[ballIndex].holderOffset[0] = 5;
            pieces[ballIndex].holderOffset[1] = -7;
            pieces[ballIndex].offsetX = 0;
            pieces[ballIndex].offsetY = 4;
            break;
         }
         case 2:
         {
            pieces[ballIndex].holderOffset[0] = 9;
            pieces[ballIndex].holderOffset[1] = 0;
            pieces[ballIndex].offsetX = 0;
            pieces[ballIndex].offsetY = 5;
            break;
         }
         case 3:
         {
            pieces[ballIndex].holderOffset[0] = 8;
            pieces[ballIndex].holderOffset[1] = 5;
            pieces[ballIndex].offsetX = 0;
            pieces[ballIndex].offsetY = 7;
            break;
         }
         case 4:
         {
            pieces[ballIndex].holderOffset[0] = 0;
            pieces[ballIndex].holderOffset[1] = 6;
            pieces[ballIndex].offsetX = 0;
            pieces[ballIndex].offsetY = 8;
            break;
         }
         case 5:
         {
            pieces[ballIndex].holderOffset[0] = -7;
            pieces[ballIndex].holderOffset[1] = 5;
            pieces[ballIndex].offsetX = 0;
            pieces[ballIndex].offsetY = 7;
            break;
         }
         case 6:
         {
            pieces[ballIndex].holderOffset[0] = -11;
            pieces[ballIndex].holderOffset[1] = 0;
            pieces[ballIndex].offsetX = 0;
            pieces[ballIndex].offsetY = 5;
            break;
         }
         case 7:
         {
            pieces[ballIndex].holderOffset[0] = -6;
            pieces[ballIndex].holderOffset[1] = -7;
            pieces[ballIndex].offsetX = 0;
            pieces[ballIndex].offsetY = 4;
            break;
         }
      }//end switch
      // The ball then takes the holder's speed and moves to the holder's position plus the offset.
      pieces[ballIndex].dx = pieces[index].dx;
      pieces[ballIndex].dy = pieces[index].dy;
      pieces[ballIndex].x = pieces[index].x + pieces[ballIndex].holderOffset[0];
      pieces[ballIndex].y = pieces[index].y + pieces[ballIndex].holderOffset[1];
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Turns a piece's animation and shape to its movement direction.
   private void faceDirection(ShapeSprite o)
   {
      // Picks a row from the signs of dx and dy (0 up, 1 down, 4 right, 5 left, 2 up-right, 3
      // up-left, 6 down-right, 7 down-left), sets the matching collision shape and offset, and
      // moves a ball the piece holds to that side. A piece with both speeds 0 keeps its animation
      // and shape.
      if (o.dx == 0)
      {
         if (o.dy < 0)
         {
            o.sprite.setAnimation(true, 0, 0);
            o.setShape(edgeShapes[0], offsets[0][0], offsets[0][1], sizes[0][0], sizes[0][1]);
            if (controlledIndex == o.kind)
            {
               placeBall(o.kind, 0);
            }//end if
         } else if (o.dy > 0)
         {
            o.sprite.setAnimation(true, 0, 1);
            o.setShape(edgeShapes[0], offsets[0][0], offsets[0][1], sizes[0][0], sizes[0][1]);
            if (controlledIndex == o.kind)
            {
               placeBall(o.kind, 4);
            }//end if
         }//end if
      } else if (o.dy == 0)
      {
         if (o.dx > 0)
         {
            o.sprite.setAnimation(true, 0, 4);
            o.setShape(edgeShapes[2], offsets[2][0], offsets[2][1], sizes[2][0], sizes[2][1]);
            if (controlledIndex == o.kind)
            {
               placeBall(o.kind, 2);
            }//end if
         } else if (o.dx < 0)
         {
            o.sprite.setAnimation(true, 0, 5);
            o.setShape(edgeShapes[2], offsets[3][0], offsets[3][1], sizes[2][0], sizes[2][1]);
            if (controlledIndex == o.kind)
            {
               placeBall(o.kind, 6);
            }//end if
         }//end if
      } else if (o.dx > 0)
      {
         if (o.dy < 0)
         {
            o.sprite.setAnimation(true, 0, 2);
            o.setShape(edgeShapes[1], offsets[0][0], offsets[0][1], sizes[1][0], sizes[1][1]);
            if (controlledIndex == o.kind)
            {
               placeBall(o.kind, 1);
            }//end if
         } else if (o.dy > 0)
         {
            o.sprite.setAnimation(true, 0, 6);
            o.setShape(edgeShapes[3], offsets[4][0], offsets[4][1], sizes[3][0], sizes[3][1]);
            if (controlledIndex == o.kind)
            {
               placeBall(o.kind, 3);
            }//end if
         }//end if
      } else if (o.dx < 0)
      {
         if (o.dy < 0)
         {
            o.sprite.setAnimation(true, 0, 3);
            o.setShape(edgeShapes[1], offsets[1][0], offsets[1][1], sizes[1][0], sizes[1][1]);
            if (controlledIndex == o.kind)
            {
               placeBall(o.kind, 7);
            }//end if
         } else if (o.dy > 0)
         {
            o.sprite.setAnimation(true, 0, 7);
            o.setShape(edgeShapes[3], offsets[2][0], offsets[2][1], sizes[3][0], sizes[3][1]);
            if (controlledIndex == o.kind)
            {
               placeBall(o.kind, 5);
            }//end if
         }//end if
      } else if ((o.dx == 0) && (o.dy == 0))
      {
         o.sprite.setAnimation(false, 4, o.sprite.row);
         if (controlledIndex == o.kind)
         {
            placeBall(o.kind, 8);
         }//end if
      }//end if
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Pauses the screen when it is interrupted.
   public final void onShow()
   {
      // Each reshow pauses: the pause overlay comes up, a later painted frame sends command 0, and
      // the plain pause text is used unless another reason is already pending.
      SoundManager.dispatchCommand(10);
      repaintNeeded = true;
      overlayShown = true;
      if (pauseReason == -1)
      {
         pauseReason = 1;
      }//end if
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Notifies the sound manager that the screen is hidden.
   public final void onHide()
   {
      SoundManager.dispatchCommand(16);
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Returns the remaining transition frames.
   public final int getResult()
   {
      return fadeFrames;
   }//end method

   //__________________________________________________________________________
   //--------------------------------------------------------------------------

   //Tiles the area with frames of the image.
   private static void tileImage(Image image, Graphics graphics, int offsetX, int offsetY, int width, int Height)
   {
      // The image holds three tile frames side by side. The area is covered column by column with
      // frame (xRand += J) % 3, starting from 12, so the pattern is the same on every call; e.g.
      // the first column uses 12, 13, 15 and 18, giving frames 0, 1, 0 and 0. Partial tiles along
      // the right and bottom edges are clipped, and the corner piece uses frame 0.
      int frameWidth = image.getWidth() / 3;
      int horizontalTiles = width / frameWidth;
      int remainderX = width - horizontalTiles * frameWidth;
      int frameHeight = image.getHeight();
      int verticalTiles = Height / frameHeight;
      int remainderY = Height - verticalTiles * frameHeight;
      int xRand = 12;

      for (int I = 0; I < horizontalTiles; I++)
      {
         for (int J = 0; J < verticalTiles; J++)
         {
            int frame = (xRand += J) % 3;
            graphics.setClip(offsetX + I * frameWidth,
                                 offsetY + J * frameHeight,
                                 frameWidth,
                                 frameHeight);
            graphics.drawImage(image,
                                   offsetX + I * frameWidth - frame
                                   * frameWidth,
                                   offsetY + J * frameHeight,
                                   Graphics.TOP | Graphics.LEFT);
         }
      }
      if (remainderX > 0)
      {
         for (int J = 0; J < verticalTiles; J++)
         {
            int frame = (xRand += J) % 3;
            graphics.setClip(offsetX + horizontalTiles * frameWidth,
                                 offsetY + J * frameHeight,
                                 remainderX,
                                 frameHeight);
            graphics.drawImage(image,
                                   offsetX + horizontalTiles * frameWidth - frame
                                   * frameWidth,
                                   offsetY + J * frameHeight,
                                   Graphics.TOP | Graphics.LEFT);
         }
      }
      if (remainderY > 0)
      {
         for (int I = 0; I < horizontalTiles; I++)
         {
            int frame = (xRand += I) % 3;
            graphics.setClip(offsetX + I * frameWidth,
                                 offsetY + verticalTiles * frameHeight,
                                 frameWidth,
                                 remainderY);
            graphics.drawImage(image,
                                   offsetX + I * frameWidth - frame
                                   * frameWidth,
                                   offsetY + verticalTiles * frameHeight,
                                   Graphics.TOP | Graphics.LEFT);
         }
      }
      if ((remainderX > 0) && (remainderY > 0))
      {
         graphics.setClip(offsetX + horizontalTiles * frameWidth,
                              offsetY + verticalTiles * frameHeight,
                              remainderX,
                              remainderY);

         graphics.drawImage(image,
                                offsetX + horizontalTiles * frameWidth,
                                offsetY + verticalTiles * frameHeight,
                                Graphics.TOP | Graphics.LEFT);
      }

   }//end method

}//end class
