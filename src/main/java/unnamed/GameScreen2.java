/*
 * Runs the game's screens outside play: the start-up splash, the main menu, the objectives and
 * credits text pages, the high-score table, the options page and a small animated wait message,
 * chosen by the number given to the constructor. The constructor builds the chosen screen's
 * widgets. update restores saved state from menuState and starts a thread whose loop calls
 * GameView.instance.renderFrame at a fixed pace, while render draws the screen chosen by
 * screenType. Key presses and releases change focus and held-key flags that the next frame reads,
 * and leave a screen through openScreen and Registration.registry.runCommand. shutdown must stop
 * that loop before dispose frees the widgets and writes the screen's position back into menuState,
 * and static fields carry sound settings, the expiry time and the audio-block flag from screen to
 * screen.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lanvaVik.ImpGame;

/**
 * Runnable lets each instance serve as the body of the thread that startThread creates for it, so
 * the drawing code and the frame loop live in one object.
 */
public final class GameScreen2 implements Runnable, GameScreen {

    /**
     * Screen number from the constructor: 0 splash, 1 menu, 3 objectives, 4 scores, 5 options, 6
     * wait message, 7 credits, with 2 drawn like the text pages. It stays -1 only if the
     * constructor throws.
     */
    public int screenType = -1;
    public Thread thread = null;
    /**
     * Top-left corner of the framed area, SoundManager.screenWidth by screenHeight in size,
     * centred on the canvas by centerOrigin; every widget position is built on it, and
     * prepareMessage shifts it again to centre its smaller box.
     */
    public int originX = 0;
    public int originY = 0;
    /**
     * Set when the whole screen must be repainted on the next frame. The draw methods clear it
     * after a full repaint and otherwise redraw only moving parts, such as the menu cursor or a
     * scrolling panel.
     */
    public boolean needsRedraw = true;
    /**
     * Which control has focus. On the menu it is 0, 3, 4, 5, 7 or 6 for start, rules, scores,
     * options, credits and exit; on options 0 to 3 for level, music, effects and volume; on scores
     * 0 for the level spinner and 1 for the table; -1 means nothing is focused.
     */
    private int selectedIndex = -1;
    private Widget textPanel = null;
    /**
     * Held-key flags set by key presses and cleared on release; on each frame while one is set the
     * focused panel or table scrolls one step. On the options page upHeld instead marks a held
     * volume key. volatile so writes made by the key handlers are seen by the frame loop thread.
     */
    private volatile boolean upHeld = false;
    private volatile boolean downHeld = false;
    private Widget levelSelector = null;
    private Widget musicSelector = null;
    private Widget effectsSelector = null;
    private Widget volumeSelector = null;
    /**
     * Ball sprite drawn 2 pixels to the left of the highlighted menu item.
     */
    public AnimatedSprite cursor = null;
    /**
     * Off-screen image of the message box, drawn once by prepareMessage and copied to the canvas
     * on every frame of the message screen.
     */
    public Image buffer = null;
    public Image ballImage = null;
    public Image splashImage = null;
    private Widget headerLabel = null;
    private Widget startItem = null;
    private Widget rulesItem = null;
    private Widget scoresItem = null;
    private Widget optionsItem = null;
    private Widget exitItem = null;
    private Widget backItem = null;
    private Widget changeItem = null;
    private Widget creditsItem = null;
    private Widget scoresTable = null;
    private Widget levelLabel = null;
    private Widget musicLabel = null;
    private Widget effectsLabel = null;
    private Widget volumeLabel = null;
    /**
     * Frame loop style read by run: 0 for the counted splash loop, 1 for a single frame, 3 for a
     * loop that lasts until running is cleared.
     */
    public int loopMode;
    /**
     * Target length of one frame in milliseconds; run sleeps for whatever part of it rendering did
     * not use.
     */
    public long frameDelay = 0L;
    /**
     * Keeps the loopMode 3 loop alive and gates both key handlers and render. It is cleared when a
     * screen is left or an image fails to load, so later keys are ignored and the thread ends.
     */
    public volatile boolean running = true;
    /**
     * Position shared with whoever reopens a screen: the menu index, a text page's scroll offset
     * or the chosen score level is written into slot when the screen stops, and update reads it
     * back; -1 means nothing saved.
     */
    public Registration menuState = null;
    public boolean active = true;
    /**
     * Keeps the splash loop in run alive; drawSplash clears it to end the splash early once
     * GameView.ready is set.
     */
    private boolean splashActive = true;
    /**
     * Sound settings shared by every screen, changed on the options page and stored through
     * ScoreStore.setFlags by saveOptions when a key is released there.
     */
    public static boolean musicOn = true;
    public static boolean effectsOn = true;
    /**
     * Moves in steps of 4 with the options spinner, so spinner index i means 12 + 4 × i; the
     * default 40 is index 7, shown as "8".
     */
    public static int volume = 40;  // 12 to 100 (min to max)
    /**
     * A negative value turns the expiry check off, both in initSplash and on the error screen in
     * drawSplash.
     */
    public static long licenseExpiry = Long.MAX_VALUE;    // read from ScoreStore by initSplash
    /**
     * Static, so the audio-blocked notice is shown at most once while the class stays loaded,
     * whichever screen first detects the silence.
     */
    public static boolean audioBlockShown = false;
    /**
     * Font for the message box text, set by prepareMessage; initOptions also assigns it.
     */
    public Font font = null;
    /**
     * Size of the area the message box is centred in: initSplash sets it to the screen size, and
     * prepareMessage replaces it with the box size after centring.
     */
    private int canvasHeight;
    private int canvasWidth;
    /**
     * Frame counter with several uses: logo timing on the splash, the number of balls drawn in the
     * wait message (0 to 5), and the 50-frame count kept by drawMessage.
     */
    private int animFrame = 0;
    /**
     * Splash countdown, lowered by one per frame in run: 40 to 20 shows the logo, 19 clears it, 18
     * to 0 fades in the title. A larger value such as the 100 set on errors matches neither phase
     * and only keeps the loop, and so the error screen, running longer.
     */
    private int fadeStep = 0;
    /**
     * Keys typed on the menu, compared in drawMenu with a fixed sequence that opens the version
     * screen; KEY_STAR empties it.
     */
    public String inputBuffer = null;
    public long currentTime = 0L;
    /**
     * How many upcoming visible frames still force a full repaint through refreshWidgets;
     * getResult hands the remaining count to the next screen's run.
     */
    public int pauseFrames = 0;
    /**
     * Stays set until a frame is drawn while the view is shown; that frame sends the
     * start-of-screen sound commands and clears it. onHide sets it again.
     */
    public boolean redrawPending = true;
    /**
     * Screen state: -1 normal, 1 version screen, 2 exit question on the menu, 3 fatal error
     * message. Key handling stops in state 3 and the draw methods hand the frame to drawMessage.
     */
    private int state = -1;
    /**
     * Set while the audio-blocked notice is displayed; onKeyPressed clears it on any key.
     */
    private boolean alertShown = false;
    /**
     * Alpha value raised by 20 on each splash frame for the logo and title fades.
     */
    private int fadeAlpha = 0;
    private long pauseMillis = 0L;
    /**
     * Pixel copies of the title and logo, taken once so their alpha byte can be rewritten on every
     * fade frame; the Image objects are dropped right after copying.
     */
    public int[] titlePixels;
    public int[] logoPixels;
    private int titleWidth;
    private int titleHeight;
    private int logoWidth;
    private int logoHeight;

    /**
     * Creates a new GameScreen2 instance with parameters
     * defined by the given screen number.
     *
     * @param screen Value for the game screen
     * @throws Exception if the screen number is negative
     */
    public GameScreen2(final int screen) throws Exception {
        // Collects garbage before the new screen allocates its images and widgets.
        System.gc();
        // Screen 1 sets SoundManager.screenMode to 1; 3, 4, 5, 7 and every other value not listed
        // set it to 2; 0 and 6 leave it untouched and fall through to initSplash.
        if (screen > -1) {
            this.screenType = screen;
            if (screen == 1) {
                SoundManager.screenMode = 1;
                this.initMenu();
                return;
            }
            switch (screen) {
                case 0:
                case 6: {
                    break;
                }
                case 3: {
                    SoundManager.screenMode = 2;
                    this.initObjectives();
                    return;
                }
                case 4: {
                    SoundManager.screenMode = 2;
                    this.initScores();
                    return;
                }
                case 5: {
                    SoundManager.screenMode = 2;
                    this.initOptions();
                    return;
                }
                case 7: {
                    SoundManager.screenMode = 2;
                    this.initCredits();
                    return;
                }
                // Any other non-negative number, 2 included, only sets the sound mode and builds
                // no widgets here.
                default: {
                    SoundManager.screenMode = 2;
                    return;
                }
            }
            // Splash (0) and message (6) screens share initSplash, which does its real work only
            // for 0; a message screen still needs prepareMessage before it can draw.
            this.initSplash();
            return;
        }
        // A negative screen number is rejected; screenType then keeps -1.
        throw new Exception("Define screen label!");
    }

    /**
     * Credits page: header, a scrolling text panel, and a back label at the bottom. Texts follow
     * ImpGame.language 1 or 2.
     */
    private void initCredits() {
        // The frame is centred first because every coordinate below is computed from originX and
        // originY.
        this.centerOrigin(SoundManager.screenWidth, SoundManager.screenHeight);
        this.frameDelay = 100L;
        this.loopMode = 3;
        // The header sits 4 pixels below the top of the frame.
        final int headerY = this.originY + 4;

        this.headerLabel = new Widget(Widget.TYPE_TEXT);
        // Only languages 1 and 2 are handled; with any other value the labels never receive text
        // and items stays an empty array.
        if (ImpGame.language == 1) {
            this.headerLabel.initText(0, headerY, "CREDITOS");
        } else if (ImpGame.language == 2) {
            this.headerLabel.initText(0, headerY, "CREDITS");
        }

        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

        if (ImpGame.language == 1) {
            // Centres the header on the frame: a 176-pixel screen and a 60-pixel-wide word give x
            // = originX + 88 - 30.
            this.headerLabel.x = this.originX + SoundManager.screenWidth / 2 - font.stringWidth("CREDITOS") / 2;
        } else if (ImpGame.language == 2) {
            this.headerLabel.x = this.originX + SoundManager.screenWidth / 2 - font.stringWidth("CREDITS") / 2;
        }
        this.headerLabel.setFont(font);
        this.headerLabel.setColor(0, 97, 4);
        // Each entry is one paragraph handed to the scroll panel; the $-delimited parts are passed
        // to setItems exactly as written.
        String[] items = new String[0];
        if (ImpGame.language == 1) {
            items = new String[9];
            items[0] = "$Programação e Projeto$";
            items[1] = "Pedro Almeida";
            items[2] = "";
            items[3] = "$Projeto e Consultoria$";
            items[4] = "Carlos Mendes";
            items[5] = "";
            items[6] = "$Produção$";
            items[7] = "";
            items[8] = "Sample Games";
        } else if (ImpGame.language == 2) {
            items = new String[9];
            items[0] = "$Programming and Project$";
            items[1] = "Pedro Almeida";
            items[2] = "";
            items[3] = "$Project and Specialist in Games$";
            items[4] = "Carlos Mendes";
            items[5] = "";
            items[6] = "$A Production$";
            items[7] = "";
            items[8] = "Sample Games";
        }

        this.backItem = new Widget(Widget.TYPE_TEXT);
        if (ImpGame.language == 1) {
            this.backItem.initText(this.originX + 2, 0, "voltar");
        } else if (ImpGame.language == 2) {
            this.backItem.initText(this.originX + 2, 0, "back");
        }
        this.backItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // Places the label on the bottom edge: y + height = originY + screenHeight + 1, so it ends
        // one pixel below the framed area.
        this.backItem.y = this.originY + SoundManager.screenHeight - this.backItem.height + 1;
        this.backItem.setColor(0, 97, 4);
        (this.textPanel = new Widget(Widget.TYPE_SCROLL_TEXT)).initScrollText(this.originX, this.headerLabel.y + this.headerLabel.height, SoundManager.screenWidth - 1, this.backItem.y - (this.headerLabel.y + this.headerLabel.height) - 4);

        // Text is wrapped to the panel width less padding + 1.
        this.textPanel.setItems(items, this.textPanel.width - (this.textPanel.padding + 1));

        // Adds 28 to the content height that setItems computed; the objectives page makes no such
        // addition.
        this.textPanel.contentHeight = this.textPanel.contentHeight + 28;
        this.textPanel.setColor(0, 97, 4);
    }

    /**
     * Draws one frame. It checks in order: the audio-blocked notice, the audio timeout, the
     * post-pause repaint countdown, the draw method for screenType, and finally the one-off start
     * sounds while redrawPending is set. An exception or OutOfMemoryError anywhere switches to
     * state 3, clears ImpGame.initialized and moves the game to phase 1.
     */
    public final void render(Graphics g) {
        try {
            // Nothing is drawn once running has been cleared.
            if (this.running) {
                if (this.alertShown) {
                    // Opens the clip to the whole canvas because drawMenu can leave it set to the
                    // cursor rectangle.
                    g.setClip(0, 0, GameView.instance.getWidth(), GameView.instance.getHeight());
                    g.setColor(0, 74, 0);
                    // Fills the frame area, centred by the same arithmetic as centerOrigin, behind
                    // the notice text.
                    g.fillRect((GameView.instance.getWidth() - SoundManager.screenWidth) / 2, (GameView.instance.getHeight() - SoundManager.screenHeight) / 2, SoundManager.screenWidth, SoundManager.screenHeight);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    g.setColor(255, 255, 255);
                    this.drawBorder(g);
                    System.gc();
                    // A temporary list widget is built, painted and disposed on every frame the
                    // notice is up, so no widget is kept between frames.
                    final Widget msg = new Widget(Widget.TYPE_LIST);
                    final int w = SoundManager.screenWidth - 10;
                    final int h = SoundManager.screenHeight - 10;
                    // The list box is inset 5 pixels on each side of the frame, and its text area
                    // a further 5 inside that.
                    msg.initList(this.originX + (SoundManager.screenWidth - w) / 2, this.originY + (SoundManager.screenHeight - h) / 2, w, h, w - 10, h - 10, null);

                    final String[] lines = new String[4];
                    if (ImpGame.language == 1) {
                        lines[0] = "O telefone bloqueou temporariamente o sistema de áudio.";
                        lines[1] = "No mais, você pode continuar a jogar normalmente.";
                        lines[2] = "";
                        lines[3] = "Pressione qualquer tecla para continuar.";
                    } else if (ImpGame.language == 2) {
                        lines[0] = "The telephone blocked the audio system temporarily.";
                        lines[1] = "However you can continue to play usually.";
                        lines[2] = "";
                        lines[3] = "Press any key to continue.";
                    }

                    msg.setColor(55, 29, 166);
                    msg.setItems(lines, msg.listWidth);
                    msg.releaseContent();
                    msg.paint(g);
                    msg.dispose();
                    return;
                }
                // no sound update for 15 seconds: the phone has taken the audio system
                if (!audioBlockShown && this.screenType != 0 && this.screenType != 6 && System.currentTimeMillis() - SoundManager.lastUpdateTime > 15000L && ImpGame.initialized) {
                    // Fires once per run, never on splash or message screens and only after
                    // initialization, e.g. when lastUpdateTime is 16000 ms old. It returns without
                    // drawing, so the notice appears on the next frame.
                    this.alertShown = true;
                    audioBlockShown = true;
                    return;
                }

                // After a pause or a dismissed notice, each visible frame repaints everything
                // until pauseFrames reaches 0; frames while the view is hidden are skipped without
                // counting down.
                if (this.pauseFrames > 0) {
                    if (!GameView.instance.isShown()) {
                        return;
                    }
                    --this.pauseFrames;
                    this.refreshWidgets();
                }
                if (this.screenType == 1) {
                    this.drawMenu(g);
                    // First visible frame of the menu: sends command 0 and, with music on, command
                    // 1, then clears the flag. If the view is not shown yet the flag stays set and
                    // the commands wait for a later frame.
                    if (this.redrawPending) {
                        if (!GameView.instance.isShown()) {
                            return;
                        }
                        SoundManager.dispatchCommand(0);
                        if (musicOn) {
                            SoundManager.dispatchCommand(1);
                        }
                        this.redrawPending = false;
                        return;
                    }
                } else {
                    if (this.screenType == 2 || this.screenType == 3 || this.screenType == 7) {
                        this.drawTextPanel(g);
                    } else if (this.screenType == 4) {
                        this.drawScores(g);
                    } else if (this.screenType == 5) {
                        this.drawOptions(g);
                    } else if (this.screenType == 0 || this.screenType == 6) {
                        this.drawSplash(g);
                    }
                    // Other screens send only command 0, and the splash and message screens send
                    // nothing, but the flag is cleared in every case.
                    if (this.redrawPending) {
                        if (this.screenType != 0 && this.screenType != 6) {
                            if (!GameView.instance.isShown()) {
                                return;
                            }
                            SoundManager.dispatchCommand(0);
                        }
                        this.redrawPending = false;
                        return;
                    }
                }
            }
        }
        catch (OutOfMemoryError out) {
            // Out of memory while drawing: switches to the error state, stops full repaints and
            // marks the game uninitialized before requesting phase 1.
            this.state = 3;
            this.needsRedraw = false;
            ImpGame.initialized = false;
            SoundManager.game.setPhase(1);
        }
        catch (Exception e) {
            this.state = 3;
            this.needsRedraw = false;
            ImpGame.initialized = false;
            SoundManager.game.setPhase(1);
        }
    }

    /**
     * Builds the main menu: a ball cursor, six text items stacked from 65 pixels below the frame
     * top and 19 pixels in, each 5 pixels below the one above, and a select hint at the bottom
     * left. If ball.png cannot be loaded it switches to error state 3, sends command 15, requests
     * phase 1 and builds nothing else.
     */
    private void initMenu() {
        this.centerOrigin(SoundManager.screenWidth, SoundManager.screenHeight);
        this.frameDelay = 100L;
        this.loopMode = 3;
        // Starts the typed-key buffer empty so drawMenu's comparison has a string to work on.
        this.inputBuffer = new String();
        final Image ballImage;
        if ((ballImage = loadImage("/ball.png")) == null) {
            this.needsRedraw = false;
            this.state = 3;
            SoundManager.dispatchCommand(15);
            SoundManager.game.setPhase(1);
            return;
        }
        // Single-frame sprite the size of the whole ball image.
        this.cursor = new AnimatedSprite(ballImage, ballImage.getWidth(), ballImage.getHeight(), 1, 1, 0, 0);
        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        final int offsetX = this.originX + 19;
        final int offsetY = this.originY + 5;
        this.startItem = new Widget(Widget.TYPE_TEXT);
        if (ImpGame.language == 1) {
            this.startItem.initText(offsetX, offsetY + 60, "iniciar");
        } else if (ImpGame.language == 2) {
            this.startItem.initText(offsetX, offsetY + 60, "start");
        }
        this.startItem.setFont(font);
        this.startItem.setColor(0, 97, 4);
        this.rulesItem = new Widget(Widget.TYPE_TEXT);
        if (ImpGame.language == 1) {
            // Each item's y is derived from the item above it, so a change of font or gap moves
            // everything below.
            this.rulesItem.initText(offsetX, this.startItem.y + this.startItem.height + 5, "regras");
        } else if (ImpGame.language == 2) {
            this.rulesItem.initText(offsetX, this.startItem.y + this.startItem.height + 5, "rules");
        }
        this.rulesItem.setFont(font);
        this.rulesItem.setColor(0, 97, 4);
        this.scoresItem = new Widget(Widget.TYPE_TEXT);
        if (ImpGame.language == 1) {
            this.scoresItem.initText(offsetX, this.rulesItem.y + this.rulesItem.height + 5, "placar");
        } else if (ImpGame.language == 2) {
            this.scoresItem.initText(offsetX, this.rulesItem.y + this.rulesItem.height + 5, "high scores");
        }
        this.scoresItem.setFont(font);
        this.scoresItem.setColor(0, 97, 4);
        this.optionsItem = new Widget(Widget.TYPE_TEXT);
        if (ImpGame.language == 1) {
            this.optionsItem.initText(offsetX, this.scoresItem.y + this.scoresItem.height + 5, "opções");
        } else if (ImpGame.language == 2) {
            this.optionsItem.initText(offsetX, this.scoresItem.y + this.scoresItem.height + 5, "options");
        }

        this.optionsItem.setFont(font);
        this.optionsItem.setColor(0, 97, 4);

        this.creditsItem = new Widget(Widget.TYPE_TEXT);
        if (ImpGame.language == 1) {
            this.creditsItem.initText(offsetX, this.optionsItem.y + this.optionsItem.height + 5, "créditos");
        } else if (ImpGame.language == 2) {
            this.creditsItem.initText(offsetX, this.optionsItem.y + this.optionsItem.height + 5, "credits");
        }

        this.creditsItem.setFont(font);
        this.creditsItem.setColor(0, 97, 4);
        this.exitItem = new Widget(Widget.TYPE_TEXT);
        if (ImpGame.language == 1) {
            this.exitItem.initText(offsetX, this.creditsItem.y + this.creditsItem.height + 5, "sair");
        } else if (ImpGame.language == 2) {
            this.exitItem.initText(offsetX, this.creditsItem.y + this.creditsItem.height + 5, "exit");
        }
        this.exitItem.setFont(font);
        this.exitItem.setColor(0, 97, 4);
        // Here backItem holds the select hint, painted only while state is -1 (no dialog or
        // message).
        this.backItem = new Widget(Widget.TYPE_TEXT);
        if (ImpGame.language == 1) {
            this.backItem.initText(this.originX + 2, 0, "selecionar");
        } else if (ImpGame.language == 2) {
            this.backItem.initText(this.originX + 2, 0, "enter");
        }
        this.backItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        this.backItem.y = this.originY + SoundManager.screenHeight - this.backItem.height + 1;
        this.backItem.setColor(0, 97, 4);
    }

    /**
     * Builds the objectives page the same way as the credits page: a centred header 4 pixels from
     * the top, a back label on the bottom edge, and a scroll panel filling the space between them
     * less 4 pixels.
     */
    private void initObjectives() throws Exception {
        this.centerOrigin(SoundManager.screenWidth, SoundManager.screenHeight);
        this.frameDelay = 100L;
        this.loopMode = 3;
        final int headerY = this.originY + 4;
        this.headerLabel = new Widget(Widget.TYPE_TEXT);
        if (ImpGame.language == 1) {
            this.headerLabel.initText(0, headerY, "OBJETIVOS");
        } else if (ImpGame.language == 2) {
            this.headerLabel.initText(0, headerY, "OBJECTIVES");
        }
        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        if (ImpGame.language == 1) {
            this.headerLabel.x = this.originX + SoundManager.screenWidth / 2 - font.stringWidth("OBJETIVOS") / 2;
        } else if (ImpGame.language == 2) {
            this.headerLabel.x = this.originX + SoundManager.screenWidth / 2 - font.stringWidth("OBJECTIVES") / 2;
        }
        this.headerLabel.setFont(font);
        this.headerLabel.setColor(0, 97, 4);
        String[] items = new String[0];
        if (ImpGame.language == 1) {
            items = new String[10];
            items[0] = "$Yrug$, você tem três desafios:";
            items[1] = "";
            items[2] = "$Fase 1$ - Conduza a bola até os alvos e ganhe pontos. Cuidado com os adversários. Se um deles te tocar você perde um crédito. E o jogador zangado faz falta e acaba com o jogo!";
            items[3] = "$dica 1$ - Pontuação dos alvos: verde=10; azul=20; vermelho=50 e ouro=70.";
            items[4] = "$dica 2$ - Se um adversário rouba a bola, você pode roubá-la de volta também.";
            items[5] = "$dica 3$ - No sufoco, dê um passe com a tecla nº 5 para o seu clone!";
            items[6] = "";
            items[7] = "$Fase 2$ - Suas habilidades serão postas a prova novamente. Ao contrário da fase anterior, os alvos se movem!";
            items[8] = "";
            items[9] = "$Fase 3$ - A pressão é enorme! Esta fase avalia quanto tempo você consegue driblar seus oponentes. Nela, você enfrentará uma equipe de jogadores muito habilidosos!";
        } else if (ImpGame.language == 2) {
            items = new String[10];
            items[0] = "$Yrug$, you have three challenges:";
            items[1] = "";
            items[2] = "$Level 1$ - Lead the ball until the objectives and win points. Care with the opponents. If one of them to touch in you, you lose one credit. And the angry player makes penalty and finishes the game!";
            items[3] = "$hint 1$ - Punctuation of the targets: green=10; blue=20; red=50 and gold=70.";
            items[4] = "$hint 2$ - If an opponent robs the ball, you can also rob it of turn.";
            items[5] = "$hint 3$ - In a difficulty, give a pass with the key nº 5 for your clone!";
            items[6] = "";
            items[7] = "$Level 2$ - Your abilities will be put the proof again. Unlike the previous level, the targets move!";
            items[8] = "";
            items[9] = "$Level 3$ - The competition is enormous! This phase evaluates how long you get to dribble your opponents. In her, you will face a team of very skilled players!";
        }

        this.backItem = new Widget(Widget.TYPE_TEXT);
        if (ImpGame.language == 1) {
            this.backItem.initText(this.originX + 2, 0, "voltar");
        } else if (ImpGame.language == 2) {
            this.backItem.initText(this.originX + 2, 0, "back");
        }

        this.backItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        this.backItem.y = this.originY + SoundManager.screenHeight - this.backItem.height + 1;
        this.backItem.setColor(0, 97, 4);
        (this.textPanel = new Widget(Widget.TYPE_SCROLL_TEXT)).initScrollText(this.originX, this.headerLabel.y + this.headerLabel.height, SoundManager.screenWidth - 1, this.backItem.y - (this.headerLabel.y + this.headerLabel.height) - 4);

        // The wrap width also leaves room for the panel's arrows (arrowSize), unlike the credits
        // page.
        this.textPanel.setItems(items, this.textPanel.width - (this.textPanel.padding + 1) - this.textPanel.arrowSize);
        this.textPanel.setColor(0, 97, 4);
    }

    /**
     * Builds the high-score page: a left-aligned header 50 pixels down, a level spinner 5 pixels
     * below it, a 100-pixel-high table 4 pixels below the spinner, and back and change labels on
     * the bottom edge. The table is left empty here; update and the -7 key fill it for the chosen
     * level.
     */
    private void initScores() {
        this.centerOrigin(SoundManager.screenWidth, SoundManager.screenHeight);
        this.frameDelay = 100L;
        this.loopMode = 3;

        this.headerLabel = new Widget(Widget.TYPE_TEXT);
        if (ImpGame.language == 1) {
            this.headerLabel.initText(0, this.originY + 50, "PLACAR");
        } else if (ImpGame.language == 2) {
            this.headerLabel.initText(0, this.originY + 50, "SCORE");
        }

        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.headerLabel.setFont(font);
        this.headerLabel.x = this.originX + 4;
        this.headerLabel.setColor(0, 97, 4);
        String[] options = new String[0];

        if (ImpGame.language == 1) {
            options = new String[3];
            options[0] = "fase 1";
            options[1] = "fase 2";
            options[2] = "fase 3";
        } else if (ImpGame.language == 2) {
            options = new String[3];
            options[0] = "level 1";
            options[1] = "level 2";
            options[2] = "level 3";
        }

        (this.levelSelector = new Widget(Widget.TYPE_SPINNER)).initChoices(this.originX + 2, this.headerLabel.y + this.headerLabel.height + 5, options);

        this.levelSelector.setFont(font);
        this.levelSelector.setColor(0, 97, 4);

        this.exitItem = new Widget(Widget.TYPE_TEXT);
        if (ImpGame.language == 1) {
            this.exitItem.initText(this.originX + 2, 0, "voltar");
        } else if (ImpGame.language == 2) {
            this.exitItem.initText(this.originX + 2, 0, "back");
        }
        this.exitItem.setFont(font);
        this.exitItem.y = this.originY + SoundManager.screenHeight - this.exitItem.height + 1;
        this.exitItem.setColor(0, 97, 4);

        this.changeItem = new Widget(Widget.TYPE_TEXT);
        if (ImpGame.language == 1) {
            // Right-aligns the change label with a 1-pixel margin, x = originX + screenWidth -
            // text width - 1, on the same row as the back label.
            this.changeItem.initText(this.originX + SoundManager.screenWidth - font.stringWidth("mudar") - 1, this.exitItem.y, "mudar");
        } else if (ImpGame.language == 2) {
            this.changeItem.initText(this.originX + SoundManager.screenWidth - font.stringWidth("change") - 1, this.exitItem.y, "change");
        }
        this.changeItem.setFont(font);
        this.changeItem.setColor(0, 97, 4);
        this.scoresTable = new Widget(Widget.TYPE_TABLE);

        // The table is 10 pixels narrower than the frame and centred, leaving 5 on each side.
        final int w = SoundManager.screenWidth - 10;

        this.scoresTable.initTable(this.originX + (SoundManager.screenWidth - w) / 2, this.levelSelector.y + this.levelSelector.height + 4, w, 100);

        this.scoresTable.setColor(0, 97, 4);
        // Bold small font for the header row, plain medium font for the cells.
        this.scoresTable.headerFont = font;
        this.scoresTable.cellFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    /**
     * Builds the options page: four label rows (level, music, effects, volume) each 6 pixels below
     * the one above, a spinner 5 pixels right of each label and 2 pixels higher, and back and
     * change labels along the bottom. The spinners then show the stored level and the current
     * static sound settings.
     */
    private void initOptions() {
        this.centerOrigin(SoundManager.screenWidth, SoundManager.screenHeight);
        this.frameDelay = 100L;
        this.loopMode = 3;

        this.headerLabel = new Widget(Widget.TYPE_TEXT);
        if (ImpGame.language == 1) {
            this.headerLabel.initText(0, this.originY + 50, "OPÇÕES");
        } else if (ImpGame.language == 2) {
            this.headerLabel.initText(0, this.originY + 50, "OPTIONS");
        }

        final Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.headerLabel.setFont(boldFont);
        this.headerLabel.x = this.originX + 4;
        this.headerLabel.setColor(0, 97, 4);

        this.levelLabel = new Widget(Widget.TYPE_TEXT_LINK);
        if (ImpGame.language == 1) {
            this.levelLabel.initText(this.originX + 2, this.headerLabel.y + this.headerLabel.height + 12, "Fase:");
        } else if (ImpGame.language == 2) {
            this.levelLabel.initText(this.originX + 2, this.headerLabel.y + this.headerLabel.height + 12, "Level:");
        }
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        this.levelLabel.setFont(plainFont);
        this.levelLabel.setColor(0, 97, 4);
        final String[] options = {
                "1",
                "2",
                "3"};
        (this.levelSelector = new Widget(Widget.TYPE_SPINNER)).initChoices(this.levelLabel.x + this.levelLabel.width + 5, this.levelLabel.y - 2, options);

        this.levelSelector.setFont(boldFont);
        this.levelSelector.setColor(0, 97, 4);
        this.musicLabel = new Widget(Widget.TYPE_TEXT_LINK);
        if (ImpGame.language == 1) {
            this.musicLabel.initText(this.levelLabel.x, this.levelLabel.y + this.levelLabel.height + 6, "Música:");
        } else if (ImpGame.language == 2) {
            this.musicLabel.initText(this.levelLabel.x, this.levelLabel.y + this.levelLabel.height + 6, "Music:");
        }
        this.musicLabel.setFont(plainFont);
        this.musicLabel.setColor(0, 97, 4);
        final String[] musicOptions = new String[2];

        if (ImpGame.language == 1) {
            musicOptions[0] = "sim";
            musicOptions[1] = "não";
        } else if (ImpGame.language == 2) {
            musicOptions[0] = "yes";
            musicOptions[1] = "no";
        }
        (this.musicSelector = new Widget(Widget.TYPE_SPINNER)).initChoices(this.musicLabel.x + this.musicLabel.width + 5, this.musicLabel.y - 2, musicOptions);

        this.musicSelector.setFont(boldFont);
        this.musicSelector.setColor(0, 97, 4);

        this.effectsLabel = new Widget(Widget.TYPE_TEXT_LINK);
        if (ImpGame.language == 1) {
            this.effectsLabel.initText(this.levelLabel.x, this.musicLabel.y + this.musicLabel.height + 6, "Efeitos:");
        } else if (ImpGame.language == 2) {
            this.effectsLabel.initText(this.levelLabel.x, this.musicLabel.y + this.musicLabel.height + 6, "Effects:");
        }
        this.effectsLabel.setFont(plainFont);
        this.effectsLabel.setColor(0, 97, 4);
        final String[] effectsOptions = new String[2];

        if (ImpGame.language == 1) {
            effectsOptions[0] = "sim";
            effectsOptions[1] = "não";
        } else if (ImpGame.language == 2) {
            effectsOptions[0] = "yes";
            effectsOptions[1] = "no";
        }

        (this.effectsSelector = new Widget(Widget.TYPE_SPINNER)).initChoices(this.effectsLabel.x + this.effectsLabel.width + 5, this.effectsLabel.y - 2, effectsOptions);
        this.effectsSelector.setFont(boldFont);
        this.effectsSelector.setColor(0, 97, 4);

        this.volumeLabel = new Widget(Widget.TYPE_TEXT_LINK);
        this.volumeLabel.initText(this.levelLabel.x, this.effectsLabel.y + this.effectsLabel.height + 6, "Volume:");
        this.volumeLabel.setFont(plainFont);
        this.volumeLabel.setColor(0, 97, 4);

        // 23 choices, index 0 to 22, which handleOptionsKey maps to volume 12 to 100 through 12 +
        // 4 × index.
        final String[] volumeOptions = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};

        (this.volumeSelector = new Widget(Widget.TYPE_SPINNER)).initChoices(this.volumeLabel.x + this.volumeLabel.width + 5, this.volumeLabel.y - 2, volumeOptions);
        this.volumeSelector.setFont(boldFont);
        this.volumeSelector.setColor(0, 97, 4);

        this.exitItem = new Widget(Widget.TYPE_TEXT);
        if (ImpGame.language == 1) {
            this.exitItem.initText(this.originX + 2, 0, "voltar");
        } else if (ImpGame.language == 2) {
            this.exitItem.initText(this.originX + 2, 0, "back");
        }

        this.exitItem.setFont(boldFont);
        this.exitItem.y = this.originY + SoundManager.screenHeight - this.exitItem.height + 1;
        this.exitItem.setColor(0, 97, 4);

        this.changeItem = new Widget(Widget.TYPE_TEXT);
        if (ImpGame.language == 1) {
            this.changeItem.initText(this.originX + SoundManager.screenWidth - boldFont.stringWidth("mudar") - 1, this.exitItem.y, "mudar");
        } else if (ImpGame.language == 2) {
            this.changeItem.initText(this.originX + SoundManager.screenWidth - boldFont.stringWidth("change") - 1, this.exitItem.y, "change");
        }
        this.changeItem.setFont(boldFont);
        this.changeItem.setColor(0, 97, 4);
        try {
            // Stored level 1 to 3 becomes spinner index 0 to 2; a failure is only printed and the
            // spinner keeps its initial choice.
            this.levelSelector.setSelectedIndex(ScoreStore.getLevel() - 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Index 0 is "yes" and 1 is "no", matching the order of the choice arrays above.
        this.musicSelector.setSelectedIndex(musicOn ? 0 : 1);
        this.effectsSelector.setSelectedIndex(effectsOn ? 0 : 1);
        // Inverse of the volume formula: 40 gives (40 - 12) / 4 = 7.
        this.volumeSelector.setSelectedIndex((volume - 12) / 4);
    }

    /**
     * Prepares screen 0: checks free memory, loads the logo and title into pixel arrays, reads the
     * expiry time and checks the canvas size. Any failure sets fadeStep 100 and game phase 1 so
     * drawSplash shows the start-up error screen. For screen 6 it only centres the frame and
     * records the screen size.
     */
    private void initSplash() {
        this.centerOrigin(SoundManager.screenWidth, SoundManager.screenHeight);
        this.canvasWidth = SoundManager.screenWidth;
        this.canvasHeight = SoundManager.screenHeight;
        if (this.screenType == 0) {
            this.inputBuffer = new String("www.games.example");
            // 41 frames at 50 ms give about two seconds of logo and title fades before the loop
            // ends.
            this.fadeStep = 40;
            this.frameDelay = 50L;
            this.loopMode = 0;
            // checks that enough memory is free for the game
            try {
                // Allocates and writes the last byte of a 665600-byte block; OutOfMemoryError
                // marks the game uninitialized. The block is unreachable after the try, so gc can
                // reclaim it before images load.
                final byte[] probe = new byte[665600];
                probe[665599] = 1;
                System.gc();
                Thread.sleep(100L);
            } catch (OutOfMemoryError e) {
                ImpGame.initialized = false;
            } catch (Exception ex) {
                ImpGame.initialized = false;
            }
            // Images load only if the probe passed; each is converted with getPixels and the Image
            // dropped at once, so only one decoded image is held at a time.
            if (ImpGame.initialized) {
                // A missing logo leaves ImpGame.initialized true, so the error screen shows the
                // resolution lines; a missing title clears it, and the memory text is shown
                // instead.
                if ((this.splashImage = loadImage("/logo.png")) == null) {
                    SoundManager.game.setPhase(1);
                    this.fadeStep = 100;
                    return;
                }
                this.logoPixels = getPixels(this.splashImage);
                this.logoWidth = this.splashImage.getWidth();
                this.logoHeight = this.splashImage.getHeight();
                this.splashImage = null;

                if ((this.splashImage = loadImage("/title01.png")) == null) {
                    ImpGame.initialized = false;
                    this.fadeStep = 100;
                    SoundManager.game.setPhase(1);
                } else {
                    this.titlePixels = getPixels(this.splashImage);
                    this.titleWidth = this.splashImage.getWidth();
                    this.titleHeight = this.splashImage.getHeight();
                    this.splashImage = null;
                }
            }
            // Current time in milliseconds, compared with licenseExpiry here and again by the
            // error screen.
            this.currentTime = new Date().getTime();

            // Reads the stored expiry into the static field used by both checks.
            licenseExpiry = ScoreStore.getTimer();

            // Any of these sends the splash to the error screen: failed initialization, a canvas
            // that is not exactly SoundManager.screenWidth by SoundManager.screenHeight pixels, or
            // a current time past a non-negative licenseExpiry. A negative expiry turns the time
            // check off.
            if (!ImpGame.initialized || GameView.instance.getWidth() != this.canvasWidth || GameView.instance.getHeight() != this.canvasHeight || (this.currentTime > licenseExpiry && licenseExpiry > -1L)) {
                // Resets the stored timer to 0 whenever initialization succeeded and the current
                // time is greater than licenseExpiry.
                if (ImpGame.initialized && this.currentTime > licenseExpiry) {
                    ScoreStore.setTimer(0L);
                }
                this.fadeStep = 100;
                SoundManager.game.setPhase(1);
            }
        }
    }

    /**
     * Draws the wait/loading box into the off-screen buffer of a screen-6 instance and does
     * nothing on other screens. Types 2 and below show one word in a box sized for five balls; 3
     * and 4 show two-line hints and any other value "..." in a box at least five sixths of the
     * screen wide. If ball.png fails to load, running is cleared and no buffer is made.
     */
    public final void prepareMessage(final int n) {
        if (this.screenType != 6) {
            return;
        }
        this.loopMode = 3;
        this.frameDelay = 200L;
        if ((this.ballImage = loadImage("/ball.png")) == null) {
            this.running = false;
            return;
        }
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        if (n <= 2) {
            // Width fits a 5-pixel margin, five balls with 5-pixel gaps and 2 more pixels: a
            // 10-pixel ball gives 5 + 5 × 15 + 2 = 82. Height holds 15 pixels, one ball, one text
            // line and 2 more.
            final int canvasWidth = 5 + 5 * (this.ballImage.getWidth() + 5) + 2;
            final int canvasHeight = 15 + this.ballImage.getHeight() + this.font.getHeight() + 2;
            // Shifts the origin by half the size difference so the box stays centred in the
            // previous area: 176 - 82 = 94 moves it 47 pixels right.
            this.originX += (this.canvasWidth - canvasWidth) / 2;
            this.originY += (this.canvasHeight - canvasHeight) / 2;
            this.canvasWidth = canvasWidth;
            this.canvasHeight = canvasHeight;
            // Image.createImage(width, height) gives a mutable image, so the box is drawn once
            // here and only copied on each frame.
            this.buffer = Image.createImage(canvasWidth, canvasHeight);
            final Graphics graphics = this.buffer.getGraphics();
            String s = "";
            if (n == 0) {
                if (ImpGame.language == 1) {
                    s = "Aguarde";
                } else if (ImpGame.language == 2) {
                    s = "Wait";
                }
                graphics.setColor(0, 164, 0);
            } else if (n == 1) {
                if (ImpGame.language == 1) {
                    s = "Carregando";
                } else if (ImpGame.language == 2) {
                    s = "Loading";
                }
                graphics.setColor(0, 164, 0);
            } else if (n == 2) {
                if (ImpGame.language == 1) {
                    s = "Aguarde";
                } else if (ImpGame.language == 2) {
                    s = "Wait";
                }
                graphics.setColor(0, 150, 0);
            }
            graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
            graphics.setColor(255, 255, 255);
            // White outline 1 pixel inside the box edges.
            graphics.drawRect(1, 1, this.canvasWidth - 3, this.canvasHeight - 3);
            graphics.setFont(this.font);
            graphics.drawString(s, 6, 6, Graphics.TOP | Graphics.LEFT);
            return;
        }
        String[] array = new String[0];
        if (n == 3) {
            if (ImpGame.language == 1) {
                array = new String[]{
                        "Acerte os alvos",
                        "com a bola!"};
            } else if (ImpGame.language == 2) {
                array = new String[]{
                        "Lead the ball until",
                        "the targets!"};
            }
        } else if (n == 4) {
            if (ImpGame.language == 1) {
                array = new String[]{
                        "Drible os",
                        "adversários!"};
            } else if (ImpGame.language == 2) {
                array = new String[]{
                        "Dribble the",
                        "opponents!"};
            }
        } else {
            array = new String[1];
            array[0] = "...";
        }
        // Minimum width for hint boxes: a 176-pixel screen gives 146.
        final int minWidth = SoundManager.screenWidth * 5 / 6;
        int boxWidth;
        if ((boxWidth = 5 + 5 * (this.ballImage.getWidth() + 5) + 2) < minWidth) {
            boxWidth = minWidth;
        }
        // One font line per hint line, so a two-line hint is one font height taller than a
        // one-word box.
        final int boxHeight = 15 + this.ballImage.getHeight() + this.font.getHeight() * array.length + 2;
        this.originX += (this.canvasWidth - boxWidth) / 2;
        this.originY += (this.canvasHeight - boxHeight) / 2;
        this.canvasWidth = boxWidth;
        this.canvasHeight = boxHeight;
        this.buffer = Image.createImage(boxWidth, boxHeight);
        final Graphics boxGraphics = this.buffer.getGraphics();
        boxGraphics.setColor(0, 164, 0);
        boxGraphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        boxGraphics.setColor(255, 255, 255);
        boxGraphics.drawRect(1, 1, this.canvasWidth - 3, this.canvasHeight - 3);
        boxGraphics.setFont(this.font);
        for (int i = 0; i < array.length; ++i) {
            boxGraphics.drawString(array[i], 6, 6 + i * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
            // Each string is cleared after drawing; only the buffer keeps the text.
            array[i] = null;
        }
    }

    /**
     * Restores per-screen state while the game is in phase 0, then starts the frame thread in any
     * phase. The menu selects the saved item from menuState.slot or the start item; the scores
     * page picks a level and loads its table; the options and text pages force a repaint and
     * restore focus or scroll offset.
     */
    public final void update() {
        if (SoundManager.game.getPhase() == 0) {
            if (this.screenType == 1) {
                this.needsRedraw = true;
                this.startItem.releaseContent();
                this.rulesItem.releaseContent();
                this.scoresItem.releaseContent();
                this.optionsItem.releaseContent();
                this.exitItem.releaseContent();
                if (this.menuState == null) {
                    this.selectedIndex = 0;
                    // The cursor sits 2 pixels left of the item and 1 pixel below its top, as in
                    // every cursor move.
                    this.cursor.setPosition(this.startItem.x - this.cursor.width - 2, this.startItem.y + 1);
                } else if (this.menuState.slot != -1) {
                    this.selectedIndex = this.menuState.slot;
                    if (this.selectedIndex == 0) {
                        this.cursor.setPosition(this.startItem.x - this.cursor.width - 2, this.startItem.y + 1);
                    } else if (this.selectedIndex == 3) {
                        this.cursor.setPosition(this.rulesItem.x - this.cursor.width - 2, this.rulesItem.y + 1);
                    } else if (this.selectedIndex == 4) {
                        this.cursor.setPosition(this.scoresItem.x - this.cursor.width - 2, this.scoresItem.y + 1);
                    } else if (this.selectedIndex == 5) {
                        this.cursor.setPosition(this.optionsItem.x - this.cursor.width - 2, this.optionsItem.y + 1);
                    } else if (this.selectedIndex == 7) {
                        this.cursor.setPosition(this.creditsItem.x - this.cursor.width - 2, this.creditsItem.y + 1);
                    } else if (this.selectedIndex == 6) {
                        this.cursor.setPosition(this.exitItem.x - this.cursor.width - 2, this.exitItem.y + 1);
                    }
                }
                else {
                    this.selectedIndex = 0;
                    this.cursor.setPosition(this.startItem.x - this.cursor.width - 2, this.startItem.y + 1);
                }
            }
            else if (this.screenType != 2 && this.screenType != 3 && this.screenType != 7) {
                if (this.screenType == 4) {
                    try {
                        // Level defaults to 1 without menuState; a saved slot from 0 to 3 is used
                        // as given, otherwise the spinner's index plus one.
                        int level = 1;
                        if (this.menuState != null) {
                            if (this.menuState.slot > -1 && this.menuState.slot < 4) {
                                level = this.menuState.slot;
                                this.levelSelector.setSelectedIndex(level - 1);
                            }
                            else {
                                level = this.levelSelector.selectedIndex + 1;
                            }
                        }
                        final ScoreStore scoreStore = new ScoreStore(level);
                        // The level 3 table comes from getTimes, levels 1 and 2 from getScores.
                        if (level != 3) {
                            this.scoresTable.setTable(scoreStore.getScores());
                        }
                        else {
                            this.scoresTable.setTable(scoreStore.getTimes());
                        }
                        this.needsRedraw = true;
                        this.headerLabel.releaseContent();
                        this.levelSelector.releaseContent();
                        this.scoresTable.releaseContent();
                    }
                    catch (Exception ex) {
                        // A ScoreStore failure is only printed and the page keeps whatever table
                        // it had.
                        ex.printStackTrace();
                    }
                }
                else if (this.screenType == 5) {
                    this.needsRedraw = true;
                    this.headerLabel.releaseContent();
                    this.levelLabel.releaseContent();
                    this.levelSelector.releaseContent();
                    this.musicLabel.releaseContent();
                    this.musicSelector.releaseContent();
                    this.effectsLabel.releaseContent();
                    this.effectsSelector.releaseContent();
                    this.volumeLabel.releaseContent();
                    this.volumeSelector.releaseContent();
                    // With a saved slot the level spinner is highlighted and selectedIndex takes
                    // the slot value.
                    if (this.menuState != null && this.menuState.slot != -1) {
                        this.levelSelector.onSelectChanged(true);
                        this.selectedIndex = this.menuState.slot;
                    }
                }
            }
            else {
                this.needsRedraw = true;
                this.textPanel.releaseContent();
                // Restores the saved scroll offset; 0 and -1 leave the panel at its start.
                if (this.menuState != null && this.menuState.slot > 0) {
                    this.textPanel.scrollY = this.menuState.slot;
                }
            }
        }
        // Runs in every phase, so each call to update starts a new frame thread.
        this.startThread();
    }

    /**
     * Frees the screen. It first saves the scores page's level (index + 1) or a text page's scroll
     * offset into menuState.slot, then disposes every widget that exists, drops image and pixel
     * references and runs gc with a 100 ms pause. Call it after stopThread, as shutdown does: the
     * loop then no longer paints widgets being freed, and the -1 that stopThread writes into slot
     * is overwritten here.
     */
    public final void dispose() {
        if (this.screenType != 0 && this.screenType != 6) {
            // Screens other than splash and message send sound command 10 on the way out.
            SoundManager.dispatchCommand(10);
        }
        if (this.screenType != 2 && this.screenType != 3 && this.screenType != 7) {
            // Spinner index 0 to 2 is saved as level 1 to 3, the range update accepts back.
            if (this.screenType == 4 && this.menuState != null) {
                this.menuState.slot = this.levelSelector.selectedIndex + 1;
            }
        }
        else if (this.menuState != null) {
            this.menuState.slot = this.textPanel.scrollY;
        }
        if (this.changeItem != null) {
            this.changeItem.dispose();
        }
        if (this.creditsItem != null) {
            this.creditsItem.dispose();
        }
        if (this.exitItem != null) {
            this.exitItem.dispose();
        }
        if (this.backItem != null) {
            this.backItem.dispose();
        }
        if (this.optionsItem != null) {
            this.optionsItem.dispose();
        }
        if (this.levelLabel != null) {
            this.levelLabel.dispose();
        }
        if (this.musicLabel != null) {
            this.musicLabel.dispose();
        }
        if (this.effectsLabel != null) {
            this.effectsLabel.dispose();
        }
        if (this.volumeLabel != null) {
            this.volumeLabel.dispose();
        }
        if (this.changeItem != null) {
            this.changeItem.dispose();
        }
        if (this.levelSelector != null) {
            this.levelSelector.dispose();
        }
        if (this.musicSelector != null) {
            this.musicSelector.dispose();
        }
        if (this.effectsSelector != null) {
            this.effectsSelector.dispose();
        }
        if (this.volumeSelector != null) {
            this.volumeSelector.dispose();
        }
        if (this.rulesItem != null) {
            this.rulesItem.dispose();
        }
        if (this.scoresItem != null) {
            this.scoresItem.dispose();
        }
        if (this.scoresTable != null) {
            this.scoresTable.dispose();
        }
        if (this.startItem != null) {
            this.startItem.dispose();
        }
        if (this.textPanel != null) {
            this.textPanel.dispose();
        }
        if (this.headerLabel != null) {
            this.headerLabel.dispose();
        }

        this.thread = null;
        this.volumeLabel = null;
        this.musicLabel = null;
        this.levelLabel = null;
        this.volumeSelector = null;
        this.effectsSelector = null;
        this.musicSelector = null;
        this.levelSelector = null;
        if (this.cursor != null) {
            // The sprite is released before its reference is dropped.
            this.cursor.release();
            this.cursor = null;
        }
        this.splashImage = null;
        this.buffer = null;
        this.ballImage = null;
        this.textPanel = null;
        this.scoresTable = null;
        this.exitItem = null;
        this.optionsItem = null;
        this.scoresItem = null;
        this.rulesItem = null;
        this.startItem = null;
        this.headerLabel = null;
        this.menuState = null;
        this.inputBuffer = null;
        this.titlePixels = null;
        this.logoPixels = null;
        // gc plus a short sleep give the collector time to reclaim this screen before the next one
        // allocates.
        System.gc();
        try {
            Thread.sleep(100L);
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops and joins the frame thread before freeing the screen; in the opposite order a running
     * frame could reach widgets that dispose has already set to null.
     */
    public final void shutdown() {
        this.stopThread();
        this.dispose();
    }

    /**
     * Routes a key press to the current screen's handler. Ignored once running is cleared and in
     * error state 3; while the audio notice is showing, the key only dismisses it and asks for 25
     * frames of full repaints.
     */
    public final void onKeyPressed(final int keyCode) {
        if (!this.running) {
            return;
        }
        if (this.state != 3) {
            if (this.alertShown) {
                this.alertShown = false;
                this.pauseFrames = 25;
                return;
            }
            if (this.screenType == 1) {
                this.handleMenuKey(keyCode);
                return;
            }
            if (this.screenType == 2 || this.screenType == 3 || this.screenType == 7) {
                this.handleTextPageKey(keyCode);
                return;
            }
            if (this.screenType == 4) {
                this.handleScoresKey(keyCode);
                return;
            }
            if (this.screenType == 5) {
                this.handleOptionsKey(keyCode);
            }
        }
    }

    /**
     * Key release: on the text and scores pages it stops held scrolling; on the options page it
     * ends the volume auto-repeat and saves the sound settings.
     */
    public final void onKeyReleased(final int keyCode) {
        if (!this.running) {
            return;
        }
        if (this.state != 3) {
            // Screen 2 is released like the other text pages.
            if (this.screenType == 2 || this.screenType == 3 || this.screenType == 4 || this.screenType == 7) {
                this.clearDirection();
            }
            else if (this.screenType == 5) {
                this.saveOptions();
            }
        }
    }

    /**
     * Shows the wait message: builds a screen 6, draws its box for messageType, starts its thread
     * through update and hands it to SoundManager.swapState. Errors are only printed.
     */
    public static void openScreen(final int messageType) {
        try {
            final GameScreen2 gameScreen2 = new GameScreen2(6);
            gameScreen2.prepareMessage(messageType);
            // update must come after prepareMessage, because the thread it starts draws the buffer
            // that prepareMessage creates.
            gameScreen2.update();
            SoundManager.swapState(gameScreen2);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Menu keys. Key codes -6 and -5 and KEY_NUM5 activate the highlighted item, and -7
     * cancels the exit question. UP and DOWN move the cursor with wrap-around, KEY_STAR
     * clears the typed sequence, and any other key appends its name to it. Nothing reacts while
     * the version screen (state 1) is up.
     */
    private void handleMenuKey(final int keyCode) {
        // Keys are ignored while the version screen is showing; drawMessage returns to state -1
        // after 50 frames.
        if (this.state == 1) {
            return;
        }
        // Game action is looked up once here; the soft-key codes are compared directly.
        final int gameAction = GameView.instance.getGameAction(keyCode);
        if (keyCode == -6 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
            // Every choice except exit stops this loop and shows the wait message (type 0) before
            // the next screen is requested.
            if (this.selectedIndex != 6) {
                this.running = false;
                openScreen(0);
            }
            if (effectsOn) {
                SoundManager.dispatchCommand(2);
            }
            // Start arms GameView.levelChangeFrames and requests the stored level; a stored level
            // outside 1 to 3 sends no command.
            if (this.selectedIndex == 0) {
                GameView.levelChangeFrames = 20;
                final int level;
                if ((level = ScoreStore.getLevel()) == 1 || level == 2 || level == 3) {
                    Registration.registry.runCommand(3, this, level);
                }
            }
            else {
                // Rules, scores, options and credits pass their index, which is the same number
                // the constructor uses for that page (3, 4, 5, 7).
                if (this.selectedIndex != 6) {
                    Registration.registry.runCommand(0, this, this.selectedIndex);
                    return;
                }
                // Exit takes two presses: the first opens the question (state 2), the second sends
                // command 4.
                if (this.state == -1) {
                    this.state = 2;
                    this.needsRedraw = true;
                }
                else if (this.state == 2) {
                    Registration.registry.runCommand(4, this, -1);
                }
            }
        }
        else if (keyCode == -7) {
            // cancels the exit confirmation
            if (this.selectedIndex == 6 && this.state == 2) {
                this.state = -1;
                this.needsRedraw = true;
            }
        }
        else if (this.state == 2) {
            // While the exit question is open only the select keys and -7 have any effect.
            return;
        }
        else if (gameAction == Canvas.UP) {
            // UP walks 0, 6, 7, 5, 4, 3, 0 and so on, wrapping from start to exit; moveTo carries
            // the cursor to the new item.
            if (this.selectedIndex == 0) {
                this.selectedIndex = 6;
                this.cursor.moveTo(this.exitItem.x - this.cursor.width - 2, this.exitItem.y + 1);
            }
            else if (this.selectedIndex == 3) {
                this.cursor.moveTo(this.startItem.x - this.cursor.width - 2, this.startItem.y + 1);
                this.selectedIndex = 0;
            }
            else if (this.selectedIndex == 4) {
                this.cursor.moveTo(this.rulesItem.x - this.cursor.width - 2, this.rulesItem.y + 1);
                this.selectedIndex = 3;
            }
            else if (this.selectedIndex == 5) {
                this.cursor.moveTo(this.scoresItem.x - this.cursor.width - 2, this.scoresItem.y + 1);
                this.selectedIndex = 4;
            }
            else if (this.selectedIndex == 7) {
                this.cursor.moveTo(this.optionsItem.x - this.cursor.width - 2, this.optionsItem.y + 1);
                this.selectedIndex = 5;
            }
            else if (this.selectedIndex == 6) {
                this.cursor.moveTo(this.creditsItem.x - this.cursor.width - 2, this.creditsItem.y + 1);
                this.selectedIndex = 7;
            }
            // The movement sound plays only with effects on, whether or not the index changed.
            if (effectsOn) {
                SoundManager.dispatchCommand(3);
            }
        }
        else if (gameAction == Canvas.DOWN) {
            // DOWN walks the reverse order 0, 3, 4, 5, 7, 6 and wraps from exit back to start.
            if (this.selectedIndex == 0) {
                this.cursor.moveTo(this.rulesItem.x - this.cursor.width - 2, this.rulesItem.y + 1);
                this.selectedIndex = 3;
            }
            else if (this.selectedIndex == 3) {
                this.cursor.moveTo(this.scoresItem.x - this.cursor.width - 2, this.scoresItem.y + 1);
                this.selectedIndex = 4;
            }
            else if (this.selectedIndex == 4) {
                this.cursor.moveTo(this.optionsItem.x - this.cursor.width - 2, this.optionsItem.y + 1);
                this.selectedIndex = 5;
            }
            else if (this.selectedIndex == 5) {
                this.cursor.moveTo(this.creditsItem.x - this.cursor.width - 2, this.creditsItem.y + 1);
                this.selectedIndex = 7;
            }
            else if (this.selectedIndex == 7) {
                this.cursor.moveTo(this.exitItem.x - this.cursor.width - 2, this.exitItem.y + 1);
                this.selectedIndex = 6;
            }
            else if (this.selectedIndex == 6) {
                this.cursor.moveTo(this.startItem.x - this.cursor.width - 2, this.startItem.y + 1);
                this.selectedIndex = 0;
            }
            if (effectsOn) {
                SoundManager.dispatchCommand(3);
            }
        }
        else if (keyCode == Canvas.KEY_STAR) {
            // KEY_STAR empties the typed sequence so a wrong entry can be restarted.
            this.inputBuffer = new String();
        }
        else {
            // collects typed keys for the hidden version screen code
            this.inputBuffer = new StringBuffer(String.valueOf(this.inputBuffer)).append(GameView.instance.getKeyName(keyCode)).toString();
        }
    }

    /**
     * Keys on the text pages. UP and DOWN focus the panel on the first press and set a held flag
     * that scrolls it on each frame until release. Select leaves the page, sending command 1 only
     * when screenType is 3, 5 or 7. Any other key removes focus and resets the panel.
     */
    private void handleTextPageKey(final int keyCode) {
        final int gameAction;
        // Both directions give focus the same way; only the flag set afterwards differs.
        if ((gameAction = GameView.instance.getGameAction(keyCode)) == Canvas.UP) {
            if (this.selectedIndex != 0) {
                this.selectedIndex = 0;
                this.textPanel.onSelectChanged(true);
            }
            this.upHeld = true;
        }
        else if (gameAction == Canvas.DOWN) {
            if (this.selectedIndex != 0) {
                this.selectedIndex = 0;
                this.textPanel.onSelectChanged(true);
            }
            this.downHeld = true;
        }
        else if (keyCode != -6 && keyCode != -5 && keyCode != Canvas.KEY_NUM5) {
            // Unfocuses the page and clears the panel's highlight.
            this.selectedIndex = -1;
            this.textPanel.reset();
        }
        else {
            // running is cleared before the wait message opens so this loop stops drawing.
            this.running = false;
            openScreen(0);
            if (effectsOn) {
                SoundManager.dispatchCommand(2);
            }
            if (this.screenType == 3 || this.screenType == 5 || this.screenType == 7) {
                Registration.registry.runCommand(1, this, -1);
            }
        }
    }

    /**
     * Keys on the options page: select leaves, UP and DOWN move focus through the four rows with
     * wrap-around, LEFT and RIGHT change the focused value, -7 steps it back and forth, and any
     * other key clears focus. A level change is saved with ScoreStore.setLevel at once; sound
     * changes update the statics and send command 11, and are stored when the key is released.
     */
    private void handleOptionsKey(final int keyCode) {
        final int gameAction = GameView.instance.getGameAction(keyCode);
        // Leaving sends command 1 unconditionally, unlike the text pages.
        if (keyCode == -6 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
            this.running = false;
            openScreen(0);
            if (effectsOn) {
                SoundManager.dispatchCommand(2);
            }
            Registration.registry.runCommand(1, this, -1);
        }
        else if (keyCode == -7) {
            // -7 with nothing focused focuses the level row first.
            if (this.selectedIndex == -1) {
                this.selectedIndex = 0;
                this.levelSelector.onSelectChanged(true);
            }
            if (this.selectedIndex == 0) {
                // enabled holds the direction, forward while true. When moveToNext reports false
                // the spinner steps back once and turns around, and when moveToPrevious reports
                // false it steps forward and turns around, so repeated presses sweep the value
                // back and forth.
                if (this.levelSelector.enabled) {
                    if (!this.levelSelector.moveToNext()) {
                        this.levelSelector.moveToPrevious();
                        this.levelSelector.enabled = false;
                    }
                }
                else if (!this.levelSelector.moveToPrevious()) {
                    this.levelSelector.moveToNext();
                    this.levelSelector.enabled = true;
                }
            }
            else if (this.selectedIndex == 1) {
                if (this.musicSelector.enabled) {
                    if (!this.musicSelector.moveToNext()) {
                        this.musicSelector.moveToPrevious();
                        this.musicSelector.enabled = false;
                    }
                }
                else if (!this.musicSelector.moveToPrevious()) {
                    this.musicSelector.moveToNext();
                    this.musicSelector.enabled = true;
                }
            }
            else if (this.selectedIndex == 2) {
                if (this.effectsSelector.enabled) {
                    if (!this.effectsSelector.moveToNext()) {
                        this.effectsSelector.moveToPrevious();
                        this.effectsSelector.enabled = false;
                    }
                }
                else if (!this.effectsSelector.moveToPrevious()) {
                    this.effectsSelector.moveToNext();
                    this.effectsSelector.enabled = true;
                }
            } else if (this.selectedIndex == 3) {
                if (this.volumeSelector.enabled) {
                    if (!this.volumeSelector.moveToNext()) {
                        this.volumeSelector.moveToPrevious();
                        this.volumeSelector.enabled = false;
                    }
                }
                else if (!this.volumeSelector.moveToPrevious()) {
                    this.volumeSelector.moveToNext();
                    this.volumeSelector.enabled = true;
                }
            }
            // Row 0 saves the level at once; any other row recomputes all three sound statics from
            // the spinners and sends command 11.
            if (this.selectedIndex == 0) {
                ScoreStore.setLevel(this.levelSelector.selectedIndex + 1);
            }
            else {
                musicOn = this.musicSelector.selectedIndex == 0;
                effectsOn = this.effectsSelector.selectedIndex == 0;
                volume = 12 + this.volumeSelector.selectedIndex * 4;
                SoundManager.dispatchCommand(11);
            }
            // Command 2 plays after a -7 change only with effects on, read after the new effects
            // value is set.
            if (effectsOn) {
                SoundManager.dispatchCommand(2);
            }
        }
        else if (gameAction == Canvas.UP) {
            // UP from no focus starts at the volume row and from level wraps to volume; each move
            // resets the old spinner and highlights the new one.
            if (this.selectedIndex == -1) {
                this.selectedIndex = 3;
                this.volumeSelector.onSelectChanged(true);
            } else if (this.selectedIndex == 3) {
                this.volumeSelector.reset();
                this.selectedIndex = 2;
                this.effectsSelector.onSelectChanged(true);
            }
            else if (this.selectedIndex == 2) {
                this.effectsSelector.reset();
                this.selectedIndex = 1;
                this.musicSelector.onSelectChanged(true);
            }
            else if (this.selectedIndex == 1) {
                this.musicSelector.reset();
                this.selectedIndex = 0;
                this.levelSelector.onSelectChanged(true);
            }
            else if (this.selectedIndex == 0) {
                this.levelSelector.reset();
                this.selectedIndex = 3;
                this.volumeSelector.onSelectChanged(true);
            }
            if (effectsOn) {
                SoundManager.dispatchCommand(3);
            }
        }
        else if (gameAction == Canvas.DOWN) {
            // DOWN from no focus starts at the level row and from volume wraps back to level.
            if (this.selectedIndex == -1) {
                this.selectedIndex = 0;
                this.levelSelector.onSelectChanged(true);
            }
            else if (this.selectedIndex == 0) {
                this.levelSelector.reset();
                this.selectedIndex = 1;
                this.musicSelector.onSelectChanged(true);
            }
            else if (this.selectedIndex == 1) {
                this.musicSelector.reset();
                this.selectedIndex = 2;
                this.effectsSelector.onSelectChanged(true);
            }
            else if (this.selectedIndex == 2) {
                this.effectsSelector.reset();
                this.selectedIndex = 3;
                this.volumeSelector.onSelectChanged(true);
            }
            else if (this.selectedIndex == 3) {
                this.volumeSelector.reset();
                this.selectedIndex = 0;
                this.levelSelector.onSelectChanged(true);
            }
            if (effectsOn) {
                SoundManager.dispatchCommand(3);
            }
        }
        else if (gameAction != Canvas.RIGHT && gameAction != Canvas.LEFT) {
            // Any key that is not a direction, select or -7 unfocuses the current row.
            if (this.selectedIndex == 0) {
                this.levelSelector.reset();
            }
            else if (this.selectedIndex == 1) {
                this.musicSelector.reset();
            }
            else if (this.selectedIndex == 2) {
                this.effectsSelector.reset();
            }
            else if (this.selectedIndex == 3) {
                this.volumeSelector.reset();
            }
            this.selectedIndex = -1;
        }
        else {
            // LEFT or RIGHT with nothing focused acts on the level row.
            if (this.selectedIndex == -1) {
                this.selectedIndex = 0;
                this.levelSelector.onSelectChanged(true);
            }
            // RIGHT steps forward and LEFT steps back. enabled records that direction, so
            // later -7 presses and a held volume key continue the same way.
            if (this.selectedIndex == 0) {
                if (gameAction == Canvas.RIGHT) {
                    this.levelSelector.enabled = true;
                    this.levelSelector.moveToNext();
                }
                else {
                    this.levelSelector.enabled = false;
                    this.levelSelector.moveToPrevious();
                }
                // Saved straight away as level 1 to 3.
                ScoreStore.setLevel(this.levelSelector.selectedIndex + 1);
                if (effectsOn) {
                    SoundManager.dispatchCommand(2);
                }
            } else if (this.selectedIndex == 1 || this.selectedIndex == 2 || this.selectedIndex == 3) {
                if (this.selectedIndex == 1) {
                    if (gameAction == Canvas.RIGHT) {
                        this.musicSelector.enabled = true;
                        this.musicSelector.moveToNext();
                    }
                    else {
                        this.musicSelector.enabled = false;
                        this.musicSelector.moveToPrevious();
                    }
                }
                else if (this.selectedIndex == 2) {
                    if (gameAction == Canvas.RIGHT) {
                        this.effectsSelector.enabled = true;
                        this.effectsSelector.moveToNext();
                    }
                    else {
                        this.effectsSelector.enabled = false;
                        this.effectsSelector.moveToPrevious();
                    }
                } else if (this.selectedIndex == 3) {
                    if (gameAction == Canvas.RIGHT) {
                        this.volumeSelector.enabled = true;
                        this.volumeSelector.moveToNext();
                    }
                    else {
                        this.volumeSelector.enabled = false;
                        this.volumeSelector.moveToPrevious();
                    }
                    // keeps the volume moving while the key is held
                    this.upHeld = true;
                }

                // All three statics are recomputed from the spinners whichever row changed, e.g.
                // volume index 7 gives 12 + 28 = 40.
                musicOn = this.musicSelector.selectedIndex == 0;
                effectsOn = this.effectsSelector.selectedIndex == 0;
                volume = 12 + this.volumeSelector.selectedIndex * 4;

                SoundManager.dispatchCommand(11);
                if (effectsOn) {
                    SoundManager.dispatchCommand(2);
                }
            }
        }
    }

    /**
     * Keys on the scores page. Direction keys, or 4 and 6, focus the table and set a held flag
     * that scrolls it on each frame; UP and DOWN call onSelectChanged(true), LEFT and RIGHT
     * onSelectChanged(false). -7 focuses the level spinner, steps it with the same turn-around
     * rule as the options page and reloads the table. Select leaves and other keys clear focus;
     * exceptions, e.g. from ScoreStore, are only printed.
     */
    private void handleScoresKey(final int keyCode) {
        try {
            final int gameAction;
            if ((gameAction = GameView.instance.getGameAction(keyCode)) == Canvas.UP) {
                // Focus moving from the spinner resets its highlight first.
                if (this.selectedIndex == 0) {
                    this.levelSelector.reset();
                }
                this.scoresTable.onSelectChanged(true);
                this.selectedIndex = 1;
                this.upHeld = true;
            }
            else if (gameAction == Canvas.DOWN) {
                if (this.selectedIndex == 0) {
                    this.levelSelector.reset();
                }
                this.scoresTable.onSelectChanged(true);
                this.selectedIndex = 1;
                this.downHeld = true;
            }
            else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
                if (this.selectedIndex == 0) {
                    this.levelSelector.reset();
                }
                // LEFT and RIGHT use the same held flags as UP and DOWN, so drawScores scrolls
                // with selectPrevious and selectNext either way.
                this.scoresTable.onSelectChanged(false);
                this.selectedIndex = 1;
                this.upHeld = true;
            }
            else if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
                if (this.selectedIndex == 0) {
                    this.levelSelector.reset();
                }
                this.scoresTable.onSelectChanged(false);
                this.selectedIndex = 1;
                this.downHeld = true;
            }
            else if (keyCode == -6 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
                // Leaving stops the loop, shows the wait message and sends command 1.
                if (this.screenType == 4) {
                    this.running = false;
                    openScreen(0);
                    if (effectsOn) {
                        SoundManager.dispatchCommand(2);
                    }
                    Registration.registry.runCommand(1, this, -1);
                }
            }
            else if (keyCode == -7) {
                // Moving focus from the table resets it before the spinner is highlighted.
                if (this.selectedIndex != 0) {
                    if (this.selectedIndex == 1) {
                        this.scoresTable.reset();
                    }
                    this.selectedIndex = 0;
                    this.levelSelector.onSelectChanged(true);
                }
                if (this.levelSelector.enabled) {
                    if (!this.levelSelector.moveToNext()) {
                        this.levelSelector.moveToPrevious();
                        this.levelSelector.enabled = false;
                    }
                }
                else if (!this.levelSelector.moveToPrevious()) {
                    this.levelSelector.moveToNext();
                    this.levelSelector.enabled = true;
                }
                // Spinner index 0 to 2 becomes level 1 to 3; level 3 loads times instead of
                // scores.
                final int level = this.levelSelector.selectedIndex + 1;
                final ScoreStore scoreStore = new ScoreStore(level);
                if (level != 3) {
                    this.scoresTable.setTable(scoreStore.getScores());
                }
                else {
                    this.scoresTable.setTable(scoreStore.getTimes());
                }
                if (effectsOn) {
                    SoundManager.dispatchCommand(3);
                }
            }
            else {
                // Any other key clears focus on both controls.
                this.selectedIndex = -1;
                this.scoresTable.reset();
                this.levelSelector.reset();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops held scrolling on key release; the next frame no longer steps the panel or table.
     */
    private void clearDirection() {
        this.downHeld = false;
        this.upHeld = false;
    }

    /**
     * Runs on every key release on the options page. A held volume key sends command 2 when
     * effects are on, the auto-repeat stops, and the three sound settings are stored even if
     * nothing changed.
     */
    private void saveOptions() {
        if (this.upHeld && effectsOn) {
            SoundManager.dispatchCommand(2);
        }
        this.upHeld = false;
        // Writes the current statics, so a change made by LEFT, RIGHT or -7 is kept once the key
        // is released.
        ScoreStore.setFlags(musicOn, effectsOn, volume);
    }

    /**
     * Draws a full-frame text screen for state 1 (version details) or 3 (not enough memory) and
     * counts frames; the caller stores the returned count in animFrame. On the 50th frame, about 5
     * s at the 100 ms frame delay, state 1 returns the menu to normal and state 3 sends command 4
     * and returns 0. Any other messageType draws only the white frame and keeps counting.
     */
    private int drawMessage(final int messageType, final Graphics graphics, int animFrame) {
        graphics.setColor(255, 255, 255);
        // The white fill covers the whole frame every frame, so the text is redrawn on a clean
        // area.
        graphics.fillRect(this.originX, this.originY, SoundManager.screenWidth, SoundManager.screenHeight);
        graphics.setColor(0, 97, 4);
        final Font font;
        graphics.setFont(font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (messageType == 1) {
            if (ImpGame.language == 1) {
                graphics.drawString("YRUG 1.2.1 2007", this.originX + 5, this.originY + 10, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("Português Brasil", this.originX + 5, this.originY + 10 + 2 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                graphics.drawString("Sample Games", this.originX + 5, this.originY + 10 + 3 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                graphics.drawString("Obrigado", this.originX + 5, this.originY + 10 + 5 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
            } else if (ImpGame.language == 2) {
                graphics.drawString("YRUG 1.2.1 2007", this.originX + 5, this.originY + 10, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("English language", this.originX + 5, this.originY + 10 + 2 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                graphics.drawString("Sample Games", this.originX + 5, this.originY + 10 + 3 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                graphics.drawString("Thank you", this.originX + 5, this.originY + 10 + 5 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        } else if (messageType == 3) {
            if (ImpGame.language == 1) {
                graphics.drawString("YRUG 1.2.1 2007", this.originX + 5, this.originY + 10, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("Não há memória suficiente!", this.originX + 5, this.originY + 10 + 2 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                graphics.drawString("Feche um ou mais programas.", this.originX + 5, this.originY + 10 + 3 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                graphics.drawString("E reinicialize o jogo.", this.originX + 5, this.originY + 10 + 4 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
            } else if (ImpGame.language == 2) {
                graphics.drawString("YRUG 1.2.1 2007", this.originX + 5, this.originY + 10, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("Insufficient memory!", this.originX + 5, this.originY + 10 + 2 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                graphics.drawString("Close one or more programs.", this.originX + 5, this.originY + 10 + 3 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                graphics.drawString("And restart the game.", this.originX + 5, this.originY + 10 + 4 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        // A call with 49 makes 50, triggers the action and resets the count; below that the count
        // is just returned one higher.
        if (++animFrame == 50) {
            animFrame = 0;
            if (messageType == 1) {
                this.state = -1;
                this.needsRedraw = true;
            } else if (messageType == 3) {
                Registration.registry.runCommand(4, this, -1);
                return 0;
            }
        }
        return animFrame;
    }

    /**
     * Draws the menu. A full repaint fills the frame white, draws the shared background (loaded on
     * first use), paints all items and the border, then erases the cursor's old place and draws
     * it; the exit question goes on top and keeps needsRedraw set so it is repainted every frame.
     * Between full repaints only the cursor is redrawn, unless the version or error screen is
     * showing.
     */
    private void drawMenu(Graphics g) {
        if (this.needsRedraw) {
            g.setColor(255, 255, 255);
            g.fillRect(this.originX, this.originY, SoundManager.screenWidth, SoundManager.screenHeight);
            // The background is loaded once and handed to all seven items; if bkg01.png is missing
            // the screen switches to error state 3 and sends command 15.
            if (this.startItem.backgroundImage == null) {
                final Image image;
                if ((image = loadImage("/bkg01.png")) == null) {
                    this.state = 3;
                    this.needsRedraw = false;
                    SoundManager.dispatchCommand(15);
                    return;
                }
                this.startItem.setBackground(image, this.originX, this.originY);
                this.rulesItem.setBackground(image, this.originX, this.originY);
                this.scoresItem.setBackground(image, this.originX, this.originY);
                this.optionsItem.setBackground(image, this.originX, this.originY);
                this.creditsItem.setBackground(image, this.originX, this.originY);
                this.exitItem.setBackground(image, this.originX, this.originY);
                this.backItem.setBackground(image, this.originX, this.originY);
            }
            // Records a diagnostic in ImpGame.statusText when the background is still missing.
            if (this.startItem.backgroundImage == null) {
                ImpGame.statusText = "background=null";
            }
            g.drawImage(this.startItem.backgroundImage, this.originX, this.originY, Graphics.TOP | Graphics.LEFT);
            // Every item is repainted after the background covered it.
            this.startItem.releaseContent();
            this.rulesItem.releaseContent();
            this.scoresItem.releaseContent();
            this.optionsItem.releaseContent();
            this.creditsItem.releaseContent();
            this.exitItem.releaseContent();
            this.startItem.paint(g);
            this.rulesItem.paint(g);
            this.scoresItem.paint(g);
            this.optionsItem.paint(g);
            this.creditsItem.paint(g);
            this.exitItem.paint(g);
            if (this.state == -1) {
                this.backItem.releaseContent();
                this.backItem.paint(g);
            }
            // Cleared before the dialog branch, which may set it again.
            this.needsRedraw = false;
            this.drawBorder(g);
            // Clips to the cursor's previous rectangle and redraws the background there, erasing
            // the old cursor before it is drawn at its current place.
            g.setClip(this.cursor.lastX, this.cursor.lastY, this.cursor.width, this.cursor.height);
            if (this.startItem.backgroundImage == null) {
                ImpGame.statusText += "star.bkg01=null";
            }
            g.drawImage(this.startItem.backgroundImage, this.originX, this.originY, Graphics.TOP | Graphics.LEFT);
            this.cursor.draw(g);
            if (this.state == 2) {
                // exit confirmation dialog
                g.setClip(0, 0, GameView.instance.getWidth(), GameView.instance.getHeight());
                final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                // Puts the yes/no labels on the frame's bottom row: with canvas and screen both
                // 208 high and a 14-pixel font, y = 104 + 104 - 13 = 195.
                final int textY = GameView.instance.getHeight() / 2 + SoundManager.screenHeight / 2 - (font.getHeight() - 1);
                g.setFont(font);
                g.setColor(0, 97, 4);
                if (ImpGame.language == 1) {
                    g.drawString("sim", this.originX + 1, textY, Graphics.TOP | Graphics.LEFT);
                    g.drawString("não", this.originX + SoundManager.screenWidth - font.stringWidth("não"), textY, Graphics.TOP | Graphics.LEFT);
                } else if (ImpGame.language == 2) {
                    g.drawString("yes", this.originX + 1, textY, Graphics.TOP | Graphics.LEFT);
                    g.drawString("no", this.originX + SoundManager.screenWidth - font.stringWidth("no"), textY, Graphics.TOP | Graphics.LEFT);
                }
                System.gc();
                final Widget msg = new Widget(Widget.TYPE_LIST);
                // The question box is 35 pixels smaller than the frame in each direction and
                // centred.
                final int w = SoundManager.screenWidth - 35;
                final int h = SoundManager.screenHeight - 35;
                msg.initList(this.originX + (SoundManager.screenWidth - w) / 2, this.originY + (SoundManager.screenHeight - h) / 2, w, h, w - 10, h - 10, null);

                final String[] lines = new String[1];
                if (ImpGame.language == 1) {
                    lines[0] = "Você deseja realmente sair?";
                } else if (ImpGame.language == 2) {
                    lines[0] = "Do you really want to exit?";
                }

                msg.setColor(55, 29, 166);
                msg.setItems(lines, msg.listWidth);
                msg.releaseContent();
                msg.paint(g);
                msg.dispose();
                // Forces another full repaint on the next frame so the question stays on screen.
                this.needsRedraw = true;
            }
        } else if (this.state == 1 || this.state == 3) {
            // The version and error screens take over the whole frame until drawMessage ends them.
            this.animFrame = this.drawMessage(this.state, g, this.animFrame);
        } else if (this.inputBuffer.compareTo("193746") == 0) {
            // hidden key sequence shows the version screen
            this.state = 1;
            // Clears the typed sequence so the version screen does not reopen after it closes.
            this.inputBuffer = new String();
        }
        else {
            // Cursor-only frame: erase the old rectangle with the background, then draw the
            // sprite.
            g.setClip(this.cursor.lastX, this.cursor.lastY, this.cursor.width, this.cursor.height);
            if (this.startItem.backgroundImage == null) {
                ImpGame.statusText += "star.bkg02=null";
            }
            g.drawImage(this.startItem.backgroundImage, this.originX, this.originY, Graphics.TOP | Graphics.LEFT);
            this.cursor.draw(g);
            // Command 14 is sent on every cursor-only frame while music is on.
            if (musicOn) {
                SoundManager.dispatchCommand(14);
            }
        }
    }

    /**
     * Draws a text page. A full repaint (background loaded once, header, back label, border)
     * happens only when needsRedraw is set; then on every frame the panel scrolls one step while
     * UP or DOWN is held and is painted. In the error state drawMessage takes the frame instead.
     */
    private void drawTextPanel(Graphics g) {
        if (this.needsRedraw) {
            // Cleared before loading, so a failed load is not retried each frame and the next
            // frame goes to the error message.
            this.needsRedraw = false;
            if (this.headerLabel.backgroundImage == null) {
                final Image image;
                if ((image = loadImage("/bkg01.png")) == null) {
                    this.state = 3;
                    SoundManager.dispatchCommand(15);
                    return;
                }
                this.headerLabel.setBackground(image, this.originX, this.originY);
                this.backItem.setBackground(image, this.originX, this.originY);
                this.textPanel.setBackground(image, this.originX, this.originY);
            }
            g.drawImage(this.headerLabel.backgroundImage, this.originX, this.originY, Graphics.TOP | Graphics.LEFT);
            this.headerLabel.paint(g);
            this.backItem.paint(g);
            this.drawBorder(g);
        }
        if (this.state == 3) {
            this.animFrame = this.drawMessage(this.state, g, this.animFrame);
        }
        else {
            // One step per frame while held: at a 100 ms frame delay that is about ten lines a
            // second.
            if (this.upHeld) {
                this.textPanel.selectPrevious();
            }
            else if (this.downHeld) {
                this.textPanel.selectNext();
            }
            this.textPanel.paint(g);
        }
    }

    /**
     * Draws the scores page: a full repaint of background, header, labels and border when
     * needsRedraw is set, then the level spinner and the table on every frame, scrolling the table
     * one step while a direction is held.
     */
    private void drawScores(Graphics g) {
        if (this.needsRedraw) {
            this.needsRedraw = false;
            if (this.headerLabel.backgroundImage == null) {
                final Image image;
                if ((image = loadImage("/bkg01.png")) == null) {
                    this.state = 3;
                    SoundManager.dispatchCommand(15);
                    return;
                }
                this.headerLabel.setBackground(image, this.originX, this.originY);
                this.levelSelector.setBackground(image, this.originX, this.originY);
                this.exitItem.setBackground(image, this.originX, this.originY);
                this.changeItem.setBackground(image, this.originX, this.originY);
                this.scoresTable.setBackground(image, this.originX, this.originY);
            }
            g.drawImage(this.headerLabel.backgroundImage, this.originX, this.originY, Graphics.TOP | Graphics.LEFT);
            this.headerLabel.paint(g);
            this.exitItem.paint(g);
            this.changeItem.paint(g);
            this.drawBorder(g);
        }
        if (this.state == 3) {
            this.animFrame = this.drawMessage(this.state, g, this.animFrame);
        }
        else {
            // UP, and RIGHT through upHeld, step back; DOWN, and LEFT through downHeld, step
            // forward.
            if (this.upHeld) {
                this.scoresTable.selectPrevious();
            }
            else if (this.downHeld) {
                this.scoresTable.selectNext();
            }
            this.levelSelector.paint(g);
            this.scoresTable.paint(g);
        }
    }

    /**
     * Draws the options page: a full repaint of background, labels and border when needsRedraw is
     * set, then the four spinners on every frame. While upHeld is set the volume spinner steps
     * once per frame in the direction given by enabled, volume is recomputed, command 11 is sent
     * when effects are on, and the thread sleeps 300 ms, so a held LEFT or RIGHT repeats about
     * three times a second.
     */
    private void drawOptions(Graphics g) {
        if (this.needsRedraw) {
            this.needsRedraw = false;
            // White fill before the background in case the image does not cover the whole frame.
            g.setColor(255, 255, 255);
            g.fillRect(this.originX, this.originY, SoundManager.screenWidth, SoundManager.screenHeight);
            if (this.headerLabel.backgroundImage == null) {
                final Image image;
                if ((image = loadImage("/bkg01.png")) == null) {
                    this.state = 3;
                    SoundManager.dispatchCommand(15);
                    return;
                }
                this.headerLabel.setBackground(image, this.originX, this.originY);
                this.levelLabel.setBackground(image, this.originX, this.originY);
                this.musicLabel.setBackground(image, this.originX, this.originY);
                this.effectsLabel.setBackground(image, this.originX, this.originY);
                this.volumeLabel.setBackground(image, this.originX, this.originY);
                this.exitItem.setBackground(image, this.originX, this.originY);
                this.changeItem.setBackground(image, this.originX, this.originY);
                this.levelSelector.setBackground(image, this.originX, this.originY);
                this.musicSelector.setBackground(image, this.originX, this.originY);
                this.effectsSelector.setBackground(image, this.originX, this.originY);
                this.volumeSelector.setBackground(image, this.originX, this.originY);
            }
            g.drawImage(this.headerLabel.backgroundImage, this.originX, this.originY, Graphics.TOP | Graphics.LEFT);
            this.headerLabel.paint(g);
            this.levelLabel.paint(g);
            this.musicLabel.paint(g);
            this.effectsLabel.paint(g);
            this.volumeLabel.paint(g);
            this.exitItem.paint(g);
            this.changeItem.paint(g);
            this.drawBorder(g);
        }
        if (this.state == 3) {
            this.animFrame = this.drawMessage(this.state, g, this.animFrame);
        }
        else {
            this.levelSelector.paint(g);
            this.musicSelector.paint(g);
            this.effectsSelector.paint(g);
            this.volumeSelector.paint(g);
            // Auto-repeat for a held volume key; saveOptions clears upHeld on release.
            if (this.upHeld) {
                if (this.volumeSelector.enabled) {
                    this.volumeSelector.moveToNext();
                } else {
                    this.volumeSelector.moveToPrevious();
                }
                volume = 12 + this.volumeSelector.selectedIndex * 4;
                if (effectsOn) {
                    SoundManager.dispatchCommand(11);
                }

                try {
                    // Sleeps on the frame thread; run's pacing then finds no time left and starts
                    // the next frame at once.
                    Thread.sleep(300L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Draws screen 0 (logo fade, title fade or start-up error text) or screen 6 (the message box
     * with a growing row of balls). The splash phase is chosen by fadeStep, which run lowers once
     * per frame. Exceptions on the splash are caught and reported with a single line on
     * System.err.
     */
    public final void drawSplash(Graphics g) {
        if (this.screenType == 0) { // splash screens
            try {
                // With GameView.ready the splash is cut short. animFrame is advanced both here and by
                // the logo phase, and once it reaches 3 the next call stops the loop. That call
                // opens the wait message, but only when initialization succeeded, and then parks
                // animFrame at 4 so later calls just return.
                if (GameView.ready) {
                    if (this.animFrame >= 3) {
                        this.splashActive = false;
                        if (this.animFrame == 3 && ImpGame.initialized) {
                            openScreen(0);
                        }
                        this.animFrame = 4;
                        return;
                    }
                    ++this.animFrame;
                }
                // Game phase 1 means initSplash, or a later failure, asked for the error screen.
                if (SoundManager.game.getPhase() != 1) {
                    if (this.fadeStep > 19 && this.fadeStep <= 40) {
                        // logo fading in on a black screen
                        if (this.needsRedraw) {
                            // The canvas is cleared to black only on the first logo frame.
                            this.needsRedraw = false;
                            g.setColor(0, 0, 0);
                            g.fillRect(0, 0, GameView.instance.getWidth(), GameView.instance.getHeight());
                        }
                        // Centres the logo on the canvas, not the frame, and draws it 10 pixels
                        // above centre.
                        final int logoHeight = this.logoHeight;
                        final int logoWidth = this.logoWidth;
                        final int logoX = GameView.instance.getWidth() / 2 - logoWidth / 2;
                        final int logoY = GameView.instance.getHeight() / 2 - logoHeight / 2;
                        // Alpha rises 20, 40, ... 240 over twelve frames; from 260 on the pixels
                        // keep their last alpha.
                        this.fadeAlpha += 20;
                        if (this.fadeAlpha <= 255) {
                            this.logoPixels = applyAlpha(this.logoPixels, this.fadeAlpha);
                        }
                        // logoPixels is null when the splash failed before loading or after
                        // fadeStep 19 dropped it.
                        if (this.logoPixels != null) {
                            g.drawRGB(this.logoPixels, 0, this.logoWidth, logoX, logoY - 10, this.logoWidth, this.logoHeight, true);
                        }
                        // From the fourth logo frame the caption is drawn at logoY + 2 ×
                        // logoHeight and animFrame stops counting.
                        if (this.animFrame == 3) {
                            final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                            g.setFont(font);
                            final String s = "www.games.example";
                            final int textX = this.originX + GameView.instance.getWidth() / 2 - font.stringWidth(s) / 2;
                            final int textY = logoY + 2 * logoHeight;
                            g.setColor(75, 75, 75);
                            g.drawString(s, textX, textY, Graphics.TOP | Graphics.LEFT);
                            return;
                        }
                        ++this.animFrame;
                        return;
                    }
                    // Between the fades: resets alpha and the frame counter, drops the logo pixels
                    // and forces a black clear before the title.
                    if (this.fadeStep == 19) {
                        this.fadeAlpha = 0;
                        this.animFrame = 0;
                        this.logoPixels = null;
                        this.needsRedraw = true;
                        return;
                    }
                    if (this.fadeStep >= 0 && this.fadeStep < 19) {
                        // title fading in
                        if (this.needsRedraw) {
                            this.needsRedraw = false;
                            g.setColor(0, 0, 0);
                            g.fillRect(0, 0, GameView.instance.getWidth(), GameView.instance.getHeight());
                        }
                        // The white frame is refilled on every title frame because drawRGB here
                        // blends using the alpha channel; without the refill the partly
                        // transparent frames would pile up.
                        this.centerOrigin(SoundManager.screenWidth, SoundManager.screenHeight);
                        g.setColor(255, 255, 255);
                        g.fillRect(this.originX, this.originY, SoundManager.screenWidth, SoundManager.screenHeight);
                        final int titleWidth = this.titleWidth;
                        final int titleHeight = this.titleHeight;
                        final int titleX = this.originX + SoundManager.screenWidth / 2 - titleWidth / 2;
                        final int titleY = this.originY + SoundManager.screenHeight / 2 - titleHeight / 2;
                        // The title starts 50 behind: alpha 20 and 40 draw nothing, 60 draws at
                        // 10, and so on up to 240 at 190, after which it is drawn at 255.
                        this.fadeAlpha += 20;
                        if (this.fadeAlpha > 50 && this.fadeAlpha <= 255) {
                            this.titlePixels = applyAlpha(this.titlePixels, this.fadeAlpha - 50);
                        }
                        else if (this.fadeAlpha > 255) {
                            this.titlePixels = applyAlpha(this.titlePixels, 255);
                        }
                        // Drawing waits until alpha passes 50, matching the delayed start above.
                        if (this.titlePixels != null && this.fadeAlpha > 50) {
                            g.drawRGB(this.titlePixels, 0, this.titleWidth, titleX, titleY, this.titleWidth, this.titleHeight, true);
                        }
                        this.drawBorder(g);
                        return;
                    }
                }
                else { // start-up error screen
                    // Error screen: a version line, the reason, and a pointer to the manual.
                    g.setColor(255, 255, 255);
                    g.fillRect(this.originX, this.originY, SoundManager.screenWidth, SoundManager.screenHeight);
                    g.setColor(0, 97, 4);
                    final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    g.setFont(font);
                    g.drawString("YRUG 1.2.1 2007", this.originX + 5, this.originY + 10, Graphics.TOP | Graphics.LEFT);
                    // Expiry is reported only when the check applies (non-negative expiry) and
                    // initialization succeeded; otherwise the memory text or the resolution
                    // comparison is shown.
                    if (this.currentTime > licenseExpiry && licenseExpiry > -1L && ImpGame.initialized) {
                        if (ImpGame.language == 1) {
                            g.drawString("Licença expirada!", this.originX + 5, this.originY + 10 + 2 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                            g.drawString("Contate o revendedor.", this.originX + 5, this.originY + 10 + 3 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                            g.drawString("Obrigado", this.originX + 5, this.originY + 10 + 5 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        } else if (ImpGame.language == 2) {
                            g.drawString("Expired license!", this.originX + 5, this.originY + 10 + 2 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                            g.drawString("Contact the reseller.", this.originX + 5, this.originY + 10 + 3 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                            g.drawString("Thank you", this.originX + 5, this.originY + 10 + 5 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        }
                        return;
                    }
                    // Uninitialized means the memory probe or the title load failed.
                    if (!ImpGame.initialized) {
                        if (ImpGame.language == 1) {
                            g.drawString("Memória cheia!", this.originX + 5, this.originY + 10 + 2 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                            g.drawString("Feche um ou mais programas, " + SoundManager.screenWidth + "x" + SoundManager.screenHeight, this.originX + 5, this.originY + 10 + 3 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                            g.drawString("e tente outra vez." + SoundManager.screenWidth + "x" + SoundManager.screenHeight, this.originX + 5, this.originY + 10 + 4 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        } else if (ImpGame.language == 2) {
                            g.drawString("Memory full!", this.originX + 5, this.originY + 10 + 2 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                            g.drawString("Close one or more programs,", this.originX + 5, this.originY + 10 + 3 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                            g.drawString("and try again.", this.originX + 5, this.originY + 10 + 4 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        if (ImpGame.language == 1) {
                            g.drawString("Resolução: " + GameView.instance.getWidth() + "x" + GameView.instance.getHeight(), this.originX + 5, this.originY + 10 + 2 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                            g.drawString("Esperada: " + SoundManager.screenWidth + "x" + SoundManager.screenHeight, this.originX + 5, this.originY + 10 + 3 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        } else if (ImpGame.language == 2) {
                            g.drawString("Resolution: " + GameView.instance.getWidth() + "x" + GameView.instance.getHeight(), this.originX + 5, this.originY + 10 + 2 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                            g.drawString("Expected: " + SoundManager.screenWidth + "x" + SoundManager.screenHeight, this.originX + 5, this.originY + 10 + 3 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    // The manual line is added below both the memory and the resolution texts, but
                    // not after the expiry text, which returns early.
                    if (ImpGame.language == 1) {
                        g.drawString("Consulte o manual!", this.originX + 5, this.originY + 10 + 5 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                    } else if (ImpGame.language == 2) {
                        g.drawString("Consult the manual!", this.originX + 5, this.originY + 10 + 5 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            catch (Exception err) {
                // Any exception on the splash is reported with this fixed line, whatever caused
                // it.
                System.err.println("Unable to read title01.png file.");
            }
        } else if (this.screenType == 6) {
            // Copies the pre-drawn box, then draws 0 to 5 balls: animFrame runs 1, 2, 3, 4, 5, 0,
            // ... so at 200 ms per frame the row refills every 1.2 s.
            g.drawImage(this.buffer, this.originX, this.originY, Graphics.TOP | Graphics.LEFT);
            if (this.animFrame == 5) {
                this.animFrame = 0;
                System.gc();
            }
            else {
                ++this.animFrame;
            }
            // Balls sit 5 pixels apart starting 5 pixels in, with their bottom 5 pixels above the
            // box bottom.
            for (int i = 0; i < this.animFrame; ++i) {
                g.drawImage(this.ballImage, this.originX + 5 + i * (this.ballImage.getWidth() + 5), this.originY + (this.buffer.getHeight() - 5 - this.ballImage.getHeight()), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Grey frame one pixel outside the framed area, from originX - 1 to originX +
     * SoundManager.screenWidth.
     */
    private void drawBorder(final Graphics graphics) {
        graphics.setColor(170, 163, 157);
        graphics.drawRect(this.originX - 1, this.originY - 1, SoundManager.screenWidth + 1, SoundManager.screenHeight + 1);
    }

    /**
     * Centres a width × height area on the canvas; a non-positive size leaves that coordinate
     * unchanged. A 240-wide canvas and a 176-wide screen give originX = 32; a smaller canvas gives
     * a negative origin.
     */
    private void centerOrigin(final int width, final int height) {
        if (width > 0) {
            this.originX = (GameView.instance.getWidth() - width) / 2;
        }
        if (height > 0) {
            this.originY = (GameView.instance.getHeight() - height) / 2;
        }
    }

    /**
     * Creates and starts a fresh thread on each call, setting running first so the new loop does
     * not exit at once.
     */
    private void startThread() {
        System.gc();
        this.thread = new Thread(this);
        this.running = true;
        this.thread.start();
    }

    /**
     * Ends the frame loop and waits for it. loopMode 3 needs running cleared; the splash loop ends
     * on its own. After join it flushes pending repaints, then stores the menu's selected index in
     * menuState and detaches it, or marks slot -1 on other screens except the objectives page,
     * whose value is kept.
     */
    private void stopThread() {
        if (this.thread != null) {
            // Only the loopMode 3 loop depends on running; join would wait for the splash loop to
            // run out.
            if (this.loopMode == 3) {
                this.running = false;
            }
            try {
                // Waits for the current frame to finish so no paint overlaps the teardown that
                // follows.
                this.thread.join();
                GameView.instance.serviceRepaints();
                // The menu keeps its index for the next visit; dispose later overwrites the -1 for
                // the scores and text pages.
                if (this.menuState != null) {
                    if (this.screenType == 1) {
                        this.menuState.slot = this.selectedIndex;
                        this.menuState = null;
                    }
                    else if (this.screenType != 3) {
                        this.menuState.slot = -1;
                    }
                }
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        System.gc();
    }

    /**
     * Body of the frame thread. It passes screenType to SoundManager.exitCurrentState (not for
     * message screens), takes over the previous screen's remaining pauseFrames, registers itself
     * as GameView.currentScreen, then renders frames paced to frameDelay. With frameDelay 100 and
     * a 30 ms render it sleeps 70 ms; a render longer than frameDelay gives no sleep.
     */
    public final void run() {
        if (this.screenType != 6) {
            SoundManager.exitCurrentState(this.screenType);
        }
        // Inherits the previous screen's forced-repaint count so an interrupted redraw carries
        // over.
        if (GameView.currentScreen != null) {
            this.pauseFrames = GameView.currentScreen.getResult();
        }
        GameView.currentScreen = this;
        try {
            if (this.loopMode == 0) {
                while (this.splashActive) {
                    final long start = System.currentTimeMillis();
                    GameView.instance.renderFrame();
                    // Stops after the frame drawn at fadeStep 0, otherwise lowers it; clearing
                    // splashActive in drawSplash ends the loop early.
                    if (this.fadeStep <= 0) {
                        break;
                    }
                    --this.fadeStep;
                    final long remaining;
                    // Subtracts the render time so frames start frameDelay apart instead of
                    // frameDelay after each render.
                    if ((remaining = this.frameDelay - (System.currentTimeMillis() - start)) > 0L) {
                        Thread.sleep(remaining);
                    }
                }
            }
            else if (this.loopMode == 1) {
                GameView.instance.renderFrame();
                Thread.sleep(this.pauseMillis);
            }
            else if (this.loopMode == 3) {
                // Runs until running is cleared by a key handler, stopThread or a failed image
                // load.
                while (this.running) {
                    final long start = System.currentTimeMillis();
                    GameView.instance.renderFrame();
                    final long remaining;
                    if ((remaining = this.frameDelay - (System.currentTimeMillis() - start)) > 0L) {
                        Thread.sleep(remaining);
                    }
                }
            }
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        System.gc();
    }

    /**
     * Forces a full repaint now and for the next 25 visible frames, and sets redrawPending again
     * so the start sounds are sent once the view is next drawn while shown.
     */
    public final void onHide() {
        this.pauseFrames = 25;
        this.refreshWidgets();
        this.redrawPending = true;
    }

    /**
     * Marks everything on the current screen for repaint: sets needsRedraw and calls
     * releaseContent on each label and spinner, while the scores table and text panel are flagged
     * through repaintRightBar, repaintBottomBar and dirty. Splash and message screens return after
     * setting needsRedraw.
     */
    private void refreshWidgets() {
        this.needsRedraw = true;
        final Widget lastItem;
        if (this.screenType == 1) {
            this.startItem.releaseContent();
            this.rulesItem.releaseContent();
            this.scoresItem.releaseContent();
            this.optionsItem.releaseContent();
            this.creditsItem.releaseContent();
            this.exitItem.releaseContent();
            lastItem = this.backItem;
        }
        else if (this.screenType != 2 && this.screenType != 3 && this.screenType != 7) {
            if (this.screenType == 4) {
                this.headerLabel.releaseContent();
                this.levelSelector.releaseContent();
                // The table and text panel are flagged field by field instead of through
                // releaseContent.
                this.scoresTable.repaintRightBar = true;
                this.scoresTable.repaintBottomBar = true;
                this.scoresTable.dirty = true;
            }
            else {
                // Screens 0 and 6 have none of these widgets, so only needsRedraw is set for them.
                if (this.screenType != 5) {
                    return;
                }
                this.headerLabel.releaseContent();
                this.levelLabel.releaseContent();
                this.levelSelector.releaseContent();
                this.musicLabel.releaseContent();
                this.musicSelector.releaseContent();
                this.effectsLabel.releaseContent();
                this.effectsSelector.releaseContent();
                this.volumeLabel.releaseContent();
                this.volumeSelector.releaseContent();
            }
            this.exitItem.releaseContent();
            lastItem = this.changeItem;
        }
        else {
            // The text panel is flagged field by field, like the scores table.
            this.textPanel.repaintRightBar = true;
            this.textPanel.repaintBottomBar = true;
            this.textPanel.dirty = true;
            this.headerLabel.releaseContent();
            lastItem = this.backItem;
        }
        // The last label differs per screen: backItem for the menu and text pages, changeItem for
        // scores and options.
        lastItem.releaseContent();
    }

    /**
     * Sends sound command 16.
     */
    public final void onShow() {
        SoundManager.dispatchCommand(16);
    }

    /**
     * Remaining forced-repaint frame count, read by the next screen's run.
     */
    public final int getResult() {
        return this.pauseFrames;
    }

    /**
     * Loads a resource image through ResourceInputStream and returns null if the resource did not
     * open or decoding threw anything, OutOfMemoryError included, so every caller checks for null.
     */
    public static Image loadImage(String name) {
        Image image = null;
        final ResourceInputStream in = new ResourceInputStream(name);
        // The stream is closed only when it opened, after decoding whether that succeeded or not.
        if (in.open) {
            try {
                image = Image.createImage(in.data, 0, in.data.length);
            }
            catch (Throwable ex) {
                ex.printStackTrace();
            }
            in.close();
        }
        return image;
    }

    /**
     * Copies an image into a row-major ARGB array of width × height ints, scanlength equal to
     * width; null gives null. A 20 × 10 image gives 200 ints, pixel (x, y) at y × 20 + x.
     */
    public static int[] getPixels(final Image img) {
        if (img != null) {
            final int width = img.getWidth();
            final int height = img.getHeight();
            final int[] array = new int[width * height];
            img.getRGB(array, 0, width, 0, 0, width, height);
            return array;
        }
        return null;
    }

    /**
     * Replaces the alpha byte of every pixel in place and returns the same array, or null for
     * null. alpha 20 gives a top byte of 0x14; the callers keep it within 0 to 255.
     */
    private static int[] applyAlpha(final int[] pixels, final int alpha) {
        if (pixels != null) {
            // Only the low 8 bits of alpha survive the shift, so 256 would act as 0.
            final int alphaBits = alpha << 24;
            for (int i = 0; i < pixels.length; ++i) {
                // Keeps the RGB bits and drops the old alpha before the new one is added.
                pixels[i] &= 0xffffff;
                pixels[i] |= alphaBits;
            }
            return pixels;
        }
        return null;
    }

    /**
     * Gives every pixel whose RGB equals the low 24 bits of color the alpha byte alpha, working in
     * place and returning the array, or null for null.
     */
    public static int[] replaceColor(final int[] pixels, final int alpha, final int color) {
        if (pixels != null) {
            final int rgb = color & 0xffffff;
            final int replacement = alpha << 24 | rgb;
            for (int i = 0; i < pixels.length; ++i) {
                // The match ignores each pixel's current alpha, so a pixel with any alpha but the
                // same RGB is replaced.
                if ((pixels[i] & 0xffffff) == rgb) {
                    pixels[i] = replacement;
                }
            }
            return pixels;
        }
        return null;
    }
}
