/*
 * Runs a vertically scrolling shooter on a MIDP Canvas. A thread executes run, which calls
 * updateFrame about 18 times a second, and updateFrame repaints at its end so paint shows the
 * state it just computed. Both switch on the shared state field, and screen changes pass through a
 * curtain animation driven by curtain, transitionSpeed and nextState. scrollCamera redraws a tile
 * buffer strip by strip and calls spawnRowEntities as rows scroll in, and three int tables then
 * move in thousandths of a pixel. Nearly all state is static, and helpers such as computeAim and
 * getTileAt also leave results in shared fields like cursor and tempY.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * The class is its own Runnable. Whichever thread executes run keeps looping only while gameThread
 * refers to that thread, so replacing or clearing gameThread ends the loop after the current frame
 * has finished.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * keyPressed and paint ask this object first. When consumeKey or paintOverlay returns true,
     * the normal key handling or drawing is skipped for that call. The title menu also requires
     * PayGate.canStart before a new game begins.
     */
    public PayGate gate = new PayGate();

    /**
     * Image slots shared by the whole game; column [3] of every sprite and shot row is an index
     * into this array. loadImages fills the fixed slots, loadStageImages replaces the stage slots,
     * state 1 fills slot 0 and the end screen loads slot 15 on demand. An empty slot that a live
     * row points at makes drawSprites throw, and drawing then stops for that frame.
     */
    public static Image[] images;

    /**
     * icons is the tile strip of the current stage, each tile 16 px wide and placed side by side,
     * and numberFont is a strip of 8 px digits; both are shown one cell at a time through a clip.
     * buffer holds the scrolled background, 16 px wider and taller than the playfield, so a partly
     * scrolled tile row or column still covers the view.
     */
    public static Image icons,
                        numberFont,
                        buffer;

    /**
     * Graphics of buffer. drawMapStrip draws new tiles through it, and its strip cases also copy
     * buffer onto itself through it to shift the picture by one tile.
     */
    public static Graphics bufferGraphics;

    /**
     * The last key and its game action. The key and pointer callbacks write them on the UI thread,
     * and updateFrame reads them on the game thread. Only one key is tracked at a time; a release
     * clears both, and handlers clear them after one-shot actions so that a held key acts only
     * once.
     */
    public static int keyCode,
                      gameAction;

    /**
     * fps sets the frame budget in run: 1000 / 18 = 55 ms. The screen sizes here are only start
     * values; the constructor sets screenWidth to 208 and screenHeight to the canvas height.
     */
    public static int fps = 18,
                      screenWidth = 240,
                      screenHeight = 266;

    /**
     * Evaluated once, when the class loads, from the start value 266: 266 / 6 = 44, so hudY = 266
     * - 44 - 23 = 199 and hudTextY = 179. The constructor's later change of screenHeight leaves
     * both unchanged.
     */
    public static final int hudY = screenHeight - (screenHeight / 6) - 23,
                            hudTextY = hudY - 20;

    /**
     * Tiles needed to cover the view plus spare ones. The constructor recomputes both, giving 208
     * / 16 + 1 = 14 across and screen height / 16 + 2 down.
     */
    public static int tilesAcross = (screenWidth / 16) + 1,
                      tilesDown = (screenHeight / 16) + 1;

    /**
     * The MIDlet that owns this canvas. destroyApp(false) is called on it when the player leaves
     * through the exit item or the right soft key on the pay screen.
     */
    public static AIMS app;

    /**
     * cursor, tempY, spawnX and tempCount are scratch values shared by many methods: menu and
     * letter positions, text scroll positions, screen coordinates, the deltas left by computeAim
     * and the tile coordinates left by getTileAt. A value in them must therefore be used before
     * the next method that writes them. lives -1 means no game is in progress, and state selects
     * both the update branch and the paint branch.
     */
    public static int drawPos = 0,
                      playerIndex,
                      fireTimer = 3,
                      cursor,
                      tempY,
                      spawnX,
                      tempCount,
                      counter,
                      state = 0,
                      menuCursor = 0,
                      angle = 0,
                      score = 0,
                      lives = -1;

    /**
     * Each row holds 14 ints. Following spawnSprite: [0] alive or boss phase, [1] x and [2] y in
     * 1/1000 px, [3] image index, [4] timer, [5] draw transform, [6] anchor, [7] action code, [8]
     * x speed or anchor x, [9] y speed, anchor y or hit points, [10] and [11] depend on the
     * action, [12] score value (above 0 while hittable), [13] link or counter. The player's shots
     * and missiles live in playerShots. Enemy shots and their explosions live in enemyShots.
     */
    public static int[][] sprites,
                          playerShots,
                          enemyShots;

    /**
     * Two row-major layers of mapWidth * mapHeight bytes, loaded by loadLevel. A tile byte picks a
     * 16 px cell in icons. A flag byte below 0 makes that tile draw mirrored, and getFlag reads
     * the flag value with 128 added to negative bytes, so -123 reads as flag 5.
     */
    public static byte[] levelTiles,
                         levelFlags;

    /**
     * camX and camY are the top-left of the view in thousandths of a pixel. camTileX and camTileY
     * are that point in whole tiles, offsetX and offsetY the remaining part of a tile as 0 to -15
     * px, and prevCamTileX and prevCamTileY the tile position before the last scroll, compared to
     * decide when a new strip is drawn. dirX, dirY, aimIndex and aimBase are the outputs of
     * computeAim.
     */
    public static int mapWidth = 0,
                      mapHeight = 0,
                      levelNumber = 0,
                      camTileX = 0,
                      camTileY = 0,
                      prevCamTileX = 0,
                      prevCamTileY = 0,
                      camX,
                      camY,
                      offsetX,
                      offsetY,
                      dirX = 0,
                      dirY = 0,
                      aimIndex = 0,
                      aimBase = 0;

    /**
     * Both are toggled from the title menu; musicOn is checked before any music player is started.
     */
    public static boolean musicOn = true,
                          soundOn = true;

    /**
     * blinkPhase counts 0 to 8 on the title screen and shifts the arrows. animTick is one
     * countdown shared by every explosion in all three tables, so with several explosions alive
     * each visit lowers it and only the explosion that finds it at 0 moves on to its next frame.
     */
    public static int blinkPhase = 0,
                      animTick = 2;

    public static Thread gameThread;

    /**
     * explodeX and explodeY are the super bomb centre in screen pixels and explodeRadius its
     * growing size, 0 when no blast runs. scrollSpeed is how far the view moves up per frame in
     * thousandths of a pixel, so 1000 is one pixel per frame.
     */
    public static int explodeX,
                      explodeY,
                      explodeRadius,
                      scrollSpeed = 1000;

    public static Font font;

    /**
     * missileLife is the lifetime in frames of enemy homing missiles, reset by loadStageImages for
     * each stage. targetX and targetY are the top-left of the current target, 5 px above and left
     * of its tile corner, in thousandths of a pixel.
     */
    public static int missileLife = 50,
                      targetX = 0,
                      targetY = 0;

    /**
     * Set when a target flag row scrolls in. While true, state 200 lowers scrollSpeed by 3 a frame
     * and clears this flag when the speed reaches 0, so from 1000 the target stays marked for 334
     * frames, roughly 18 seconds at 18 fps.
     */
    public static boolean targetActive = false;

    public static Random random;

    // curtain = height of the black bars while switching screens
    public static int curtain,
                      nextState,
                      transitionSpeed;

    /**
     * Parallel vectors of String names and Integer scores, kept in descending score order and cut
     * back to six entries whenever a name is inserted.
     */
    public static Vector savedNames,
                         savedScores;  // high score table

    /**
     * Eight letters edited on the name entry screen; its length sets the range of the letter
     * cursor there.
     */
    public static StringBuffer actualName;
    /**
     * Language names read from the LANG resources on first start, then set to null once a language
     * is chosen.
     */
    public static String[] languageNames;

    /**
     * Record store "AIMS": record 1 holds the language byte, record 2 the high score table and
     * record 3 the game in progress. The constructor opens it and saveProgress closes it.
     */
    public RecordStore myRecord;

    public static byte weaponLevel = 1,
                       missileCount,
                       bombCount;

    // TEXTS
    public static String[] payLines;
    /**
     * All filled by loadLanguage in one fixed order; the order in which that method reads them,
     * not the order listed here, must match the strings in the LANG file.
     */
    public static String loadingText,
                         levelLabel,
                         levelSubtitle,
                         targetTitle,
                         targetText,
                         counterSuffix,
                         pressFireText,
                         lifeLostText,
                         gameOverTitle,
                         gameOverText,
                         scoreLabel,
                         levelDoneTitle,
                         levelDoneText,
                         yourScoreText,
                         startPrompt,
                         continuePrompt,
                         soundLabel,
                         musicLabel,
                         onText,
                         offText,
                         highScoresOption,
                         creditsOption,
                         publisherOption,
                         exitOption,
                         enterNameTitle,
                         scoreHint,
                         highScoresTitle,
                         creditsTitle,
                         publisherTitle,
                         footerText,
                         scrollFooter,
                         targetHint,
                         inProgressText,
                         newGameOption,
                         alphabet,
                         creditsBody,
                         helpFooter,
                         endBody;

    // SAMPLES
    public static Player titleMusic,
                         currentMusic,
                         bossMusic,
                         music1,
                         music2,
                         music3;

    /**
     * Draws the text four times shifted one pixel left, up, right and down in outlineColor, then
     * once in fillColor on top, which gives a one-pixel outline. The graphics colour is left at
     * fillColor afterwards.
     */
    public final static void drawOutlinedText(String text, int x, int y, int fillColor, int outlineColor, int anchor, Graphics g) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Runs on the UI thread. Soft keys -6 and -7 count as FIRE, but keyCode keeps the raw code, so
     * -7 also acts as the return-to-title key in states 200, 201 and 203.
     */
    public final void keyPressed(int keyCode) {
        if (gate.consumeKey(keyCode)) {
            return;
        }
        // both soft keys act as fire
        if (keyCode != -6 && keyCode != -7) {
            // Keys with no game action give 0, and updatePlayer then looks at the raw keyCode
            // instead, which is how the corner number keys and the star and pound keys reach it.
            this.gameAction = this.getGameAction(keyCode);
        } else {
            this.gameAction = Canvas.FIRE;
        }
        this.keyCode = keyCode;
    }

    /**
     * Any release clears both fields, so a key still held after another one is released stops
     * acting until it is pressed again.
     */
    public final void keyReleased(int keyCode) {
        this.gameAction = 0;
        this.keyCode = 0;
    }

    /**
     * A touch in the bottom-left or bottom-right 60 px square acts as FIRE; a touch elsewhere
     * leaves gameAction as it was. Every touch also sets keyCode to -6, which the end sequence
     * accepts as any key.
     */
    public final void pointerPressed(int x, int y) {
        int cornerSize = 60;
        if (x > 0 && x < cornerSize && y > this.getHeight() - cornerSize) {
            this.gameAction = Canvas.FIRE;
        } else if (x > this.getWidth() - cornerSize && x < this.getWidth() && y > this.getHeight() - cornerSize) {
            this.gameAction = Canvas.FIRE;
        }
        this.keyCode = -6;
    }

    /**
     * Game loop.
     */
    public final void run() {
        // Kept so the loop can tell whether it is still the thread named in gameThread.
        final Thread ct = Thread.currentThread();
        // Integer division: 1000 / 18 gives 55 ms per frame.
        final int INTERVAL = 1000 / fps;

        while (gameThread == ct) {
            long st = System.currentTimeMillis();
            // Any exception from one frame is dropped so the loop keeps running; the next frame
            // starts from whatever state the failed one left behind.
            try { updateFrame(); } catch (Exception e) { }
            // Sleeps for what remains of the 55 ms, never less than 5 ms.
            sleepFrame(ct, st, INTERVAL);
        }
    }

    /**
     * Record 2 holds name (UTF) and score (int) pairs. Record 3 holds levelNumber, lives and score
     * as ints, then weaponLevel, missileCount and bombCount as bytes, in the order the
     * constructor reads them. An empty table or lives -1 stores an empty record, which reads back
     * as null. The store is closed at the end, so no record access may follow.
     */
    public final void saveProgress() {
        // Save high score table and current game state
        try {
            if (savedNames.size() != 0) {
                ByteArrayOutputStream out0 = new ByteArrayOutputStream();
                DataOutputStream dos0 = new DataOutputStream(out0);

                // Names and scores are written alternately in table order, and the constructor
                // reads pairs back until the stream ends, so any extra field here needs the same
                // change in the reading loop there.
                for (int i = 0; i < savedNames.size(); i++) {
                    dos0.writeUTF((String) savedNames.elementAt(i));
                    dos0.writeInt(((Integer) savedScores.elementAt(i)).intValue());
                }
                // Closing the DataOutputStream flushes it before the bytes are taken from the byte
                // array stream.
                dos0.close();
                byte[] scoreData = out0.toByteArray();
                // setRecord replaces an existing record, so the store must already hold ids 1 to
                // 3, which first start creates by adding three records.
                myRecord.setRecord(2, scoreData, 0, scoreData.length);
                out0.close();
            } else {
                myRecord.setRecord(2, null, 0, 0);
            }

            if (lives > -1) {
                ByteArrayOutputStream out1 = new ByteArrayOutputStream();
                DataOutputStream dos1 = new DataOutputStream(out1);
                dos1.writeInt(levelNumber);
                dos1.writeInt(lives);
                dos1.writeInt(score);
                dos1.writeByte(weaponLevel);
                dos1.writeByte(missileCount);
                dos1.writeByte(bombCount);
                dos1.close();
                byte[] currentData = out1.toByteArray();
                myRecord.setRecord(3, currentData, 0, currentData.length);
                out1.close();
            } else {
                myRecord.setRecord(3, new byte[0], 0, 0);
            }

            myRecord.closeRecordStore();
        } catch (Exception e) {}
    }

    /**
     * Reads one UTF string per field, in a fixed order, from "/LANG" + lang + ".JUTF"; for lang 2
     * that is "/LANG2.JUTF". A missing or short file stops at the failing read, and the fields not
     * reached keep their old values, which are null on the first load.
     */
    public final void loadLanguage(int lang) {
        try {
            // Load in game texts
            DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/LANG" + lang + ".JUTF"));
            // The first string is the language name, which the constructor reads on its own when
            // it lists the available LANG files.
            dis.readUTF(); // skip language name
            loadingText = dis.readUTF();
            levelLabel = dis.readUTF();       levelSubtitle = dis.readUTF();
            targetTitle = dis.readUTF();      targetText = dis.readUTF();    counterSuffix = dis.readUTF();
            pressFireText = dis.readUTF();    lifeLostText = dis.readUTF();
            gameOverTitle = dis.readUTF();    gameOverText = dis.readUTF();  scoreLabel = dis.readUTF();
            levelDoneTitle = dis.readUTF();   levelDoneText = dis.readUTF(); yourScoreText = dis.readUTF();
            startPrompt = dis.readUTF();      continuePrompt = dis.readUTF();
            soundLabel = dis.readUTF();       musicLabel = dis.readUTF();    onText = dis.readUTF();          offText = dis.readUTF();
            highScoresOption = dis.readUTF(); creditsOption = dis.readUTF(); publisherOption = dis.readUTF(); exitOption = dis.readUTF();
            enterNameTitle = dis.readUTF();   scoreHint = dis.readUTF();
            highScoresTitle = dis.readUTF();  creditsTitle = dis.readUTF();  publisherTitle = dis.readUTF();
            scrollFooter = dis.readUTF();     footerText = dis.readUTF();    targetHint = dis.readUTF();      inProgressText = dis.readUTF();
            newGameOption = dis.readUTF();    alphabet = dis.readUTF();      creditsBody = dis.readUTF();     helpFooter = dis.readUTF(); endBody = dis.readUTF();
            dis.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Advances one frame. While transitionSpeed is not 0 it only moves the curtain and switches
     * state behind it; otherwise it runs the logic of the current state. Both paths end with
     * repaint and serviceRepaints, so paint has finished before run measures the frame time.
     */
    public final void updateFrame() {
        // The curtain closes while transitionSpeed is positive and opens while it is negative.
        // With speed 14 and a screen height of 266 it grows 14, 28 up to 140, is clamped to 133 on
        // the tenth frame, runs the switch below, and then opens again over ten frames.
        if (transitionSpeed != 0) {
            if (transitionSpeed > 0) {
                curtain += transitionSpeed;
                if (curtain > (screenHeight / 2)) {
                    curtain = (screenHeight / 2);

                    // Work for the next state runs here, while both bars fully cover the screen,
                    // so loading and resetting are never seen half done.
                    switch (nextState) {
                        // Back to the title: the level and boss players are released and the title
                        // music is set to loop without end.
                        case 10:
                            try {
                                // Errors from players that are missing or cannot be released are
                                // swallowed so the state switch still happens.
                                bossMusic.deallocate();
                                currentMusic.deallocate();
                                titleMusic.setLoopCount(-1);
                                titleMusic.prefetch();
                                if (musicOn) { titleMusic.start(); }
                            } catch (Exception e) { }
                            // playMusic also releases the other players and, when music is on,
                            // starts titleMusic.
                            playMusic(titleMusic, true);
                            break;
                        // Entering a level. Coming from the title (10) the map is already loaded
                        // and only stage images are needed; after a finished level (204) the next
                        // map loads, with new images only when a stage begins; after a lost life
                        // (202) only the music resumes. Every path then calls resetLevel.
                        case 199:
                            if (state == 10) {
                                // load images of the stage before the screen goes dark
                                state = 198;
                                this.repaint();
                                this.serviceRepaints();
                                // Stage = 1 + levelNumber / 3: levels 0 to 2 use stage 1, levels 3
                                // to 5 stage 2 and levels 6 to 8 stage 3.
                                loadStageImages(1 + (levelNumber / 3));
                            } else if (state == 204) {
                                state = 198;
                                this.repaint();
                                this.serviceRepaints();
                                loadLevel("map" + levelNumber + ".NOK");
                                // levelNumber was already raised in state 204, so levels 3 and 6,
                                // the first levels of stages 2 and 3, load new images.
                                if (levelNumber % 3 == 0) {
                                    loadStageImages(1 + (levelNumber / 3));
                                }
                            } else if (state == 202) {
                                playMusic(currentMusic, true);
                            }
                            // Clears all three tables and rebuilds the level from the first tile
                            // whose flag is 5, so a lost life restarts the level with all its
                            // objects spawned again.
                            resetLevel();
                            break;
                        // Continue with the level still in memory: nothing is reset and play
                        // resumes where the player left it.
                        case 200:
                            playMusic(currentMusic, true);
                            break;
                        // Name entry starts on the first letter with alphabet index 0.
                        case 399:
                            cursor = 0;
                            tempY = 0;
                            menuCursor = 0;
                            break;
                        // Credits and publisher text start with their first line at y 25. tempY is
                        // set to the screen height until the first paint stores where the text
                        // really ends.
                        case 500:
                        case 800:
                            cursor = 25;
                            tempY = screenHeight;
                            break;
                        // Exit closes the application and returns before the state changes or
                        // another repaint happens.
                        case 9999:
                            app.destroyApp(false);
                            return;
                        default:
                            break;
                    }

                    // The state changes while the screen is covered, and the curtain turns round
                    // to open.
                    state = nextState;
                    transitionSpeed = -transitionSpeed;
                }
            } else { // transitionSpeed < 0
                curtain += transitionSpeed;
                if (curtain <= 0) {
                    state = nextState;
                    // transitionSpeed 0 hands control back to the state logic from the next frame
                    // on.
                    transitionSpeed = 0;
                }
            }

            // Key actions during a transition are thrown away, so a press made while the screen is
            // covered does nothing later.
            this.gameAction = 0;
        } else {

            switch (state) {
                // Only keyCode -7 passes this test, and it ends the application.
                case -1:
                    if (keyCode != -6 && keyCode != 8 && keyCode == -7) {
                        app.destroyApp(false);
                    }
                    break;

                case 0: // LANGUAGE SELECTION
                    switch (this.gameAction) {
                        // UP and DOWN wrap around the list of language names.
                        case Canvas.UP:
                            cursor--;
                            if (cursor < 0) { cursor = languageNames.length - 1; }
                            break;
                        case Canvas.DOWN:
                            cursor++;
                            if (cursor >= languageNames.length) { cursor = 0; }
                            break;
                        case Canvas.FIRE:
                            // The list index is also the number of the LANG file to load.
                            loadLanguage(cursor);

                            // STORE LANGUAGE SETTINGS
                            try {
                                // Records are appended, so on an empty store they get ids 1, 2 and
                                // 3, the ids that getRecord and setRecord use later; the two empty
                                // ones are filled by saveProgress.
                                ByteArrayOutputStream out1 = new ByteArrayOutputStream();
                                DataOutputStream dos1 = new DataOutputStream(out1);
                                dos1.writeByte(cursor);
                                dos1.close();
                                byte[] languageRecord = out1.toByteArray();
                                myRecord.addRecord(languageRecord, 0, languageRecord.length);
                                // empty records for high scores and game state
                                myRecord.addRecord(null, 0, 0);
                                myRecord.addRecord(null, 0, 0);
                            } catch (Exception e) { }

                            // State 1 loads the tile background and moves on to the title.
                            // languageNames is dropped because only state 0 reads it.
                            state = 1;
                            cursor = 255;
                            languageNames = null;
                            break;
                        default:
                            break;
                    }
                    // Cleared every frame, so each press moves the selection by exactly one entry.
                    this.gameAction = 0;
                    this.keyCode = 0;
                    break;

                // Loads the background tile shown behind the name entry, high score and credits
                // screens, then shows the title with its music.
                case 1:
                    try {
                        // Nulling the slot first lets a previous image be released before the new
                        // one is created.
                        images[0] = null;
                        images[0] = Image.createImage("/kachel.png");
                    } catch (Exception e) { }
                    state = 10;
                    playMusic(titleMusic, true);
                    break;

                case 10: // TITLE / MAIN MENU
                    // menuCursor picks the one item shown at a time; FIRE acts on that item and
                    // LEFT or RIGHT step through the items.
                    switch (menuCursor) {
                        case 0: // START OR CONTINUE
                            if (this.gameAction == Canvas.FIRE) {
                                System.out.println("FIRE");
                                // When the gate refuses, the method returns here, which skips the
                                // repaint at the end and leaves gameAction set.
                                if (!PayGate.canStart()) {
                                    return;
                                }
                                // A new game starts at level 0 with three lives, no missiles or
                                // bombs and the basic weapon. The map loads now, so the curtain
                                // switch from the title only has to load stage images.
                                nextState = 199;
                                levelNumber = 0;
                                lives = 3;
                                missileCount = 0;
                                bombCount = 0;
                                weaponLevel = 1;
                                transitionSpeed = 14;
                                score = 0;
                                this.gameAction = 0;
                                loadLevel("map" + levelNumber + ".NOK");
                            }
                            break;

                        case 1: // CONTINUE
                            if (this.gameAction == Canvas.FIRE) {
                                // levelTiles is still set when a game was left for the title
                                // during this run, so play resumes as it was. Otherwise, as after
                                // a restart with a game restored from record 3, the saved level is
                                // loaded and begins again.
                                if (levelTiles != null) {
                                    nextState = 200; transitionSpeed = 14; this.gameAction = 0;
                                } else {
                                    nextState = 199; transitionSpeed = 14; this.gameAction = 0;
                                    loadLevel("map" + levelNumber + ".NOK");
                                }
                            }
                            break;

                        case 2: // SOUND [ON | OFF]
                            if (this.gameAction == Canvas.FIRE) {
                                // Only the flag flips; the menu label follows it on the next
                                // paint.
                                soundOn = !soundOn;
                                this.gameAction = 0;
                            }
                            break;

                        case 3: // MUSIC [ON | OFF]
                            if (this.gameAction == Canvas.FIRE) {
                                musicOn = !musicOn;
                                // Turning music off stops and releases the title player; turning
                                // it on starts it again through playMusic.
                                if (!musicOn) {
                                    try {
                                        titleMusic.stop();
                                        titleMusic.deallocate();
                                    } catch (Exception e) { }
                                } else {
                                    playMusic(titleMusic, true);
                                }
                                this.gameAction = 0;
                            }
                            break;

                        case 4: // HIGHSCORES
                            // The high score, credits, publisher and exit items only start a
                            // curtain transition to state 400, 500, 800 or 9999; the work for each
                            // happens when the curtain is closed.
                            if (this.gameAction == Canvas.FIRE) { nextState = 400; transitionSpeed = 14; this.gameAction = 0; }
                            break;

                        case 5: // CREDITS
                            if (this.gameAction == Canvas.FIRE) {
                                nextState = 500; this.gameAction = 0; transitionSpeed = 14;
                            }
                            break;

                        case 6: // PUBLISHER INFO
                            if (this.gameAction == Canvas.FIRE) {
                                nextState = 800; this.gameAction = 0; transitionSpeed = 14;
                            }
                            break;

                        case 7: // EXIT
                            if (this.gameAction == Canvas.FIRE) {
                                this.gameAction = 0;
                                nextState = 9999;
                                transitionSpeed = 14;
                            }
                            break;

                        default:
                            break;
                    }

                    // Counts 0 to 8 and back to 0, a 9-frame cycle for the arrow movement.
                    if (blinkPhase <= 8) { if (blinkPhase == 8) { blinkPhase = 0; } else { blinkPhase++; } }

                    // Steps right with a wrap from 7 to 0. Item 1 (continue) is skipped when no
                    // game is in progress and item 2 (sound) is always skipped; from 0 with lives
                    // -1 the cursor goes to 1, then 2, and lands on 3.
                    if (this.gameAction == Canvas.RIGHT) {
                        if (menuCursor == 7) { menuCursor = 0; } else { menuCursor++; }
                        if (menuCursor == 1 && lives < 0) { menuCursor++; }
                        if (menuCursor == 2) { menuCursor++; }
                        this.gameAction = 0;
                    }

                    // Mirror of the step right: from 3 with lives -1 it goes to 2, then 1, and
                    // lands on 0.
                    if (this.gameAction == Canvas.LEFT) {
                        if (menuCursor == 0) { menuCursor = 7; } else { menuCursor--; }
                        if (menuCursor == 2) { menuCursor--; }
                        if (menuCursor == 1 && lives < 0) { menuCursor--; }
                        this.gameAction = 0;
                    }
                    break;

                // Level intro: the view scrolls while the player, placed below the screen by
                // initLevel, climbs 5 px a frame until it is no more than three quarters of a
                // screen height below the top of the view, 133 + 66 = 199 px for height 266; then
                // play starts.
                case 199: // LEVEL INTRO
                    scrollCamera(1, scrollSpeed);
                    if (sprites[playerIndex][2] - ((screenHeight / 2) + (screenHeight / 4)) * 1000 > camY) {
                        sprites[playerIndex][2] -= 5000;
                    } else {
                        state = 200;
                    }

                    // Sprites and shots keep moving during the intro, but updatePlayer does not
                    // run, so keys and autofire wait until state 200.
                    updateSprites();
                    updatePlayerShots();
                    updateEnemyShots();
                    break;

                case 200: // NORMAL ARENA GAME
                    // The right soft key leaves for the title with the continue item selected; the
                    // level stays loaded, so continuing resumes it.
                    if (this.keyCode == -7) {
                        nextState = 10; transitionSpeed = 14;
                        menuCursor = 1; this.gameAction = 0; this.keyCode = 0;
                    }

                    // Direction 1 moves the view up by scrollSpeed, the same amount updatePlayer
                    // moves the player, so the player holds its place on screen.
                    scrollCamera(1, scrollSpeed);
                    // The player moves and fires first, so sprites test hits against this frame's
                    // new shots before the shot tables move them.
                    updatePlayer();
                    updateSprites();
                    updatePlayerShots();
                    updateEnemyShots();

                    // Without a target the speed climbs back 3 a frame to 1000. With one, counter
                    // cycles 0 to 6 so paint alternates hint text and markers, and the speed falls
                    // 3 a frame; reaching 0 ends the target phase.
                    if (!targetActive) {
                        if (scrollSpeed < 1000) { scrollSpeed += 3; } else { scrollSpeed = 1000; }
                    } else {
                        if (++counter > 6) { counter = 0; }
                        if (scrollSpeed > 0) { scrollSpeed -= 3; } else { scrollSpeed = 0; targetActive = false; }
                    }
                    break;

                // Target destroyed: the view stops and the player is not updated, while enemies
                // and shots still move, until FIRE returns to play.
                case 201: // Destroyed a target
                    if (this.keyCode == -7) {
                        nextState = 10; transitionSpeed = 14; menuCursor = 1; this.gameAction = 0; this.keyCode = 0;
                    }

                    if (this.gameAction == Canvas.FIRE) { state = 200; this.keyCode = 0; this.gameAction = 0; }

                    // Refills the player's hit points to the full 20 on every frame this screen is
                    // shown.
                    sprites[playerIndex][9] = 20;
                    updateSprites();
                    updatePlayerShots();
                    updateEnemyShots();
                    break;

                // After a death the view keeps scrolling while scrollSpeed drops 7 a frame; from
                // 1000 it stops falling after 143 frames, at -1.
                case 202: // DIED ON LEVEL
                    scrollCamera(1, scrollSpeed);
                    // FIRE leaves the death screen; until then sprites and shots keep moving.
                    if (this.gameAction == Canvas.FIRE) {
                        // killPlayer has already taken the life, so lives -1 means the game is
                        // over.
                        if (lives < 0) {
                            // The score qualifies when it is above 0 and the table has fewer than
                            // six entries or its last entry is lower than the score.
                            boolean hscore = false;
                            // FIND OUT IF SCORE COUNTS AS HISCORE!
                            if (savedScores.size() < 6 && score > 0) {
                                hscore = true;
                            } else if (((Integer) savedScores.elementAt(savedScores.size() - 1)).intValue() < score && score > 0) {
                                hscore = true;
                            }

                            if (hscore) { nextState = 399; cursor = 0; }
                            else { nextState = 10; }
                            transitionSpeed = 14;
                            // menuCursor 0 makes the title open on the start item.
                            menuCursor = 0; scrollSpeed = 1000;
                        } else {
                            // A remaining life restarts the level through state 199 with weapons,
                            // missiles and bombs reset.
                            missileCount = 0; bombCount = 0; weaponLevel = 1; scrollSpeed = 1000;
                            nextState = 199; transitionSpeed = 14;
                        }
                        this.keyCode = 0; this.gameAction = 0;
                        break;
                    }
                    updateSprites();
                    updatePlayerShots();
                    updateEnemyShots();
                    if (scrollSpeed > 0) { scrollSpeed -= 7; }
                    break;

                // Boss fight: the view does not scroll, since the boss spawn set scrollSpeed to 0
                // and scrollCamera is not called here.
                case 203: // BOSS FIGHT
                    if (this.keyCode == -7) {
                        nextState = 10; transitionSpeed = 14; menuCursor = 1; this.gameAction = 0; this.keyCode = 0;
                    }

                    // Beam damage, turret fire and player contact with the boss are handled inside
                    // updateSprites in this state.
                    updatePlayer();
                    updateSprites();
                    updatePlayerShots();
                    updateEnemyShots();
                    break;

                // Level done: FIRE moves to the next level, and once levelNumber reaches 9 to the
                // end sequence, so there are nine levels, 0 to 8.
                case 204: // CONGRATULATIONS
                    if (this.gameAction == Canvas.FIRE) {
                        if (++levelNumber < 9) { nextState = 199; } else { nextState = 1000; }
                        transitionSpeed = 14; this.gameAction = 0;
                    } else { this.gameAction = 0; this.keyCode = 0; }

                    // Clearing both every frame means updatePlayer sees no input here, so the
                    // player only drifts by scrollSpeed and keeps firing; sprites are not updated
                    // on this screen.
                    updatePlayer();
                    updatePlayerShots();
                    updateEnemyShots();
                    break;

                // NAME ENTRY STATE
                case 399:
                    // gameAction is not cleared for the four direction cases, so a held key
                    // repeats every frame, about 18 steps a second, until it is released.
                    switch (this.gameAction) {
                        // UP and DOWN step through alphabet with a wrap and write the chosen
                        // letter at the cursor.
                        case Canvas.UP:
                            tempY--;
                            if (tempY < 0) { tempY = alphabet.length() - 1; }
                            actualName.setCharAt(cursor, alphabet.charAt(tempY));
                            break;
                        case Canvas.LEFT: // CURSOR
                            // LEFT and RIGHT move between letters with a wrap and set tempY to the
                            // alphabet index of the letter found there, so UP and DOWN continue
                            // from it; a letter missing from alphabet leaves tempY as it was.
                            cursor--;
                            if (cursor < 0) { cursor = actualName.length() - 1; }
                            tempCount = actualName.charAt(cursor);
                            for (int i = 0; i < alphabet.length(); i++) {
                                if (alphabet.charAt(i) == tempCount) { tempY = i; break; }
                            }
                            break;
                        case Canvas.RIGHT: // CURSOR
                            cursor++;
                            if (cursor >= actualName.length()) { cursor = 0; }
                            tempCount = actualName.charAt(cursor);
                            for (int i = 0; i < alphabet.length(); i++) {
                                if (alphabet.charAt(i) == tempCount) { tempY = i; break; }
                            }
                            break;
                        case Canvas.DOWN:
                            tempY++;
                            if (tempY >= alphabet.length()) { tempY = 0; }
                            actualName.setCharAt(cursor, alphabet.charAt(tempY));
                            break;
                        case Canvas.FIRE:
                            // The insert position is the count of entries whose score is at least
                            // this one, so ties go after older entries: with 500, 300, 300, 100 a
                            // score of 300 goes in at index 3. A seventh entry is then removed
                            // from the end.
                            tempCount = 0;
                            if (savedScores.size() != 0) {
                                for (int i = 0; i < savedScores.size(); i++) {
                                    if (((Integer) savedScores.elementAt(i)).intValue() < score) { break; }
                                    tempCount++;
                                }
                                savedNames.insertElementAt(actualName.toString(), tempCount);
                                savedScores.insertElementAt(new Integer(score), tempCount);
                                if (savedNames.size() == 7) {
                                    savedNames.removeElementAt(6);
                                    savedScores.removeElementAt(6);
                                }
                            } else {
                                savedNames.addElement(actualName.toString());
                                savedScores.addElement(new Integer(score));
                            }
                            // The score is cleared once it is in the table.
                            score = 0;
                            nextState = 400;
                            transitionSpeed = 14;
                            this.gameAction = 0;
                            break;

                        default:
                            break;
                    }
                    break;

                case 400: // HIGHSCORES
                    if (this.gameAction == Canvas.FIRE) {
                        nextState = 10; transitionSpeed = 14; this.gameAction = 0;
                    }
                    break;

                // UP moves the text down one line while it is scrolled up, which cursor below 25
                // shows. DOWN moves it up one line while the last paint found text past the
                // bottom, read from the tempY that paint stored.
                case 500: // CREDITS
                case 800: // PUBLISHER INFO
                    switch (this.gameAction) {
                        case Canvas.UP:
                            if (cursor < 25) { cursor += font.getHeight(); }
                            break;
                        case Canvas.DOWN:
                            if (tempY + font.getHeight() > screenHeight) { cursor -= font.getHeight(); }
                            break;
                        case Canvas.FIRE:
                            nextState = 10; this.gameAction = 0; transitionSpeed = 14;
                            break;
                        default:
                            break;
                    }
                    break;

                // Any key or touch releases the end image and goes straight to name entry with
                // lives set to -1.
                case 1000: // ENDSEQUENCE
                    if (this.keyCode != 0) {
                        images[15] = null;
                        nextState = 399;
                        lives = -1;
                        transitionSpeed = 14;
                    }
                    break;

                default:
                    break;
            }
        }

        // serviceRepaints waits until paint has run, so the frame's drawing finishes on this
        // thread's schedule before sleepFrame measures the time.
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Draws the current state. Unlike a pure drawing method it also writes shared fields: angle,
     * and cursor, tempY and tempCount as scratch values in several branches, which updateFrame
     * reads in the credits states.
     */
    public final void paint(Graphics g) {
        if (gate.paintOverlay(g)) {
            return;
        }
        // 45 degrees per paint, so the rotor drawings turn once every 8 frames.
        angle += 45;
        angle = angle % 360;

        // CLIPPING
        if (transitionSpeed != 0) { g.setClip(0, curtain, screenWidth + 60, screenHeight - (curtain * 2)); }

        // During a transition only the band between the bars is drawn. The 208 px playfield is
        // drawn 16 px from the left, and the end of paint blacks out the columns 0 to 15 and 224
        // to 239.
        g.translate(16, 0);

        String menuItem = null;
        switch (state) {
            case -1: {
                System.out.println("Pay-1");
                g.setFont(font);
                int ft_h = font.getHeight() + 1;
                int paynum = payLines.length;
                // Centres the block of lines: four lines of height 13 on a 266 px screen start at
                // (266 - 52) / 2 = 107.
                int ft_y = (screenHeight - paynum * ft_h) >> 1;
                g.setColor(0x8badd6);
                g.fillRect(0, 0, screenWidth, screenHeight);
                for (int i = 0; i < paynum; i++) {
                    // Anchor 17, used throughout, is TOP|HCENTER, so x is the centre of the text
                    // and y its top.
                    drawOutlinedText(payLines[i], screenWidth >> 1, ft_y + i * ft_h, 0xffffff, 0x0000ff, 17, g);
                }
                // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, which put these two labels
                // in the bottom corners.
                drawOutlinedText("\u662f", 1, screenHeight - 1, 0xffffff, 0x0000ff, 36, g);
                drawOutlinedText("\u5426", screenWidth - 1, screenHeight - 1, 0xffffff, 0x0000ff, 40, g);
                break;
            }
            case 0: {
                // LANGUAGE MENU
                g.setFont(font);
                final int fh = font.getHeight();
                // Centres the list vertically; the selected entry is drawn red and the others
                // black.
                final int startY = (screenHeight - fh * languageNames.length) / 2;
                for (int i = 0; i < languageNames.length; i++) {
                    if (cursor == i) {
                        g.setColor(0xff0000);
                    } else {
                        g.setColor(0);
                    }
                    g.drawString(languageNames[i], screenWidth / 2, startY + i * fh, 17);
                }
                break;
            }
            case 1:
                // State 1 shows the buffer as it is, with a fixed loading text over it.
                g.drawImage(buffer, offsetX, offsetY, 20);
                g.setColor(0xff0000);
                // x is centred by hand because anchor 0 is used.
                g.drawString("\u52a0\u8f7d\u4e2d...", (screenWidth - g.getFont().stringWidth("\u52a0\u8f7d\u4e2d...")) >> 1,
                        (screenHeight - g.getFont().getHeight()) >> 1, 0);
                break;

            case 10: // TITLE SCREEN
                // The logo is drawn from x 0 over the full width, so the playfield translation is
                // undone here and restored before the menu item.
                g.translate(-16, 0);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(images[1], 0, 0, 20);

                // During a transition only the logo is shown.
                if (transitionSpeed != 0) { break; }

                g.setFont(font);
                if (lives >= 0) {
                    g.setColor(0x00ffffff);
                    g.drawString(inProgressText, screenWidth / 2, hudTextY, 17);
                }

                switch (menuCursor) {
                    case 0:
                        // With a game in progress item 0 starts a new game and gets its own label.
                        if (lives >= 0) { menuItem = newGameOption; } else { menuItem = startPrompt; }
                        break;
                    case 1:
                        menuItem = continuePrompt;
                        break;
                    case 2: // SOUND ON | OFF
                        if (!soundOn) { menuItem = soundLabel + offText; } else { menuItem = soundLabel + onText; }
                        break;
                    case 3: // MUSIC ON | OFF
                        if (!musicOn) { menuItem = musicLabel + offText; } else { menuItem = musicLabel + onText; }
                        break;
                    case 4: menuItem = highScoresOption; break;
                    case 5: menuItem = creditsOption; break;
                    case 6: menuItem = publisherOption; break;
                    case 7: menuItem = exitOption; break;
                    default: break;
                }
                g.translate(16, 0);
                drawShadowText(g, menuItem, (screenWidth / 2), hudY, 17);
                // PLACE ARROWS L/R
                g.drawImage(images[53], 8 + blinkPhase, hudY + font.getBaselinePosition() / 2, 3);
                g.drawImage(images[52], screenWidth - 8 + blinkPhase * -1, hudY + font.getBaselinePosition() / 2, 3);

                // Anchor 33 is BOTTOM|HCENTER, so this line sits on the bottom edge.
                drawOutlinedText("(T)Example Studio", screenWidth >> 1, screenHeight, 0xffffff, 0x000000, 33, g);
                break;

            case 198: // LOAD STAGE IMAGES
                // The whole screen is cleared for the loading text and the band clip is set back
                // afterwards; the closing bars are not drawn over this state.
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0xffffff);
                g.setFont(font);
                g.drawString(loadingText, (screenWidth / 2), (screenHeight - 20), 17);
                // CLIPPING
                g.setClip(0, curtain, screenWidth, screenHeight - (curtain * 2));
                break;

            case 199: // START PLAYING LEVEL TRANSITION
                // offsetX and offsetY are 0 to -15 px, so drawing the oversized buffer there gives
                // pixel-smooth scrolling within one tile.
                g.drawImage(buffer, offsetX, offsetY, 20);
                drawSprites(g);

                if (transitionSpeed != 0) { break; }

                drawHud(g);
                g.setFont(font);
                // Level numbers are shown from 1; anchor 33 puts the label just above the centre
                // line and anchor 17 the subtitle just below it.
                drawShadowText(g, levelLabel + (levelNumber + 1), (screenWidth / 2), (screenHeight / 2) - 2, 33);
                drawShadowText(g, levelSubtitle, (screenWidth / 2), (screenHeight / 2) + 3, 17);
                break;

            case 200: // NORMAL ARENA GAME
            case 203: // BOSS FIGHT
                g.drawImage(buffer, offsetX, offsetY, 20);
                drawSprites(g);

                // While a target is active, paint follows counter from updateFrame: values 4 to 6
                // show the hint text and 0 to 3 the markers, so the two alternate.
                if (targetActive) {
                    if (counter > 3) {
                        g.setFont(font);
                        drawShadowText(g, targetHint, screenWidth / 2, screenHeight / 4, 17);
                    } else { // TARGET MARKERS
                        // cursor and tempY become the screen position of the map origin, so world
                        // x / 1000 + cursor is a screen x.
                        cursor = -(camTileX * 16) + offsetX;
                        tempY = -(camTileY * 16) + offsetY;
                        g.setColor(0x00ffffff);
                        // Four 3x3 dots mark the corners of a 20 px square whose top-left is the
                        // target position.
                        g.fillRect((targetX / 1000) + cursor, (targetY / 1000) + tempY, 3, 3);
                        g.fillRect((targetX / 1000) + cursor + 20, (targetY / 1000) + tempY, 3, 3);
                        g.fillRect((targetX / 1000) + cursor + 20, (targetY / 1000) + tempY + 20, 3, 3);
                        g.fillRect((targetX / 1000) + cursor, (targetY / 1000) + tempY + 20, 3, 3);
                    }
                }

                if (transitionSpeed == 0) { drawHud(g); }
                break;

            case 201: // TARGET DESTROYED
                g.drawImage(buffer, offsetX, offsetY, 20);
                drawSprites(g);

                if (transitionSpeed == 0) { drawHud(g); }
                g.setFont(font);
                // cursor is reused as the font height for stacking the lines.
                cursor = font.getHeight();

                drawShadowText(g, targetTitle, (screenWidth / 2), (screenHeight / 2) - 2 * cursor, 17);
                drawShadowText(g, targetText, (screenWidth / 2), (screenHeight / 2) - cursor, 17);
                // counter is the 1-to-6 value rolled when the target was destroyed.
                drawShadowText(g, counter + counterSuffix, (screenWidth / 2), (screenHeight / 2), 17);
                drawShadowText(g, pressFireText, (screenWidth / 2), (screenHeight - 2 * cursor), 17);
                break;

            case 202: // DIED ON LEVEL
                g.drawImage(buffer, offsetX, offsetY, 20);
                drawSprites(g);

                if (transitionSpeed != 0) { break; }

                drawHud(g);

                g.setFont(font);
                cursor = font.getHeight() + 2;

                // lives is at least 0 when another try remains; the game over text also shows the
                // final score and the level reached.
                if (lives >= 0) {
                    drawShadowText(g, lifeLostText, (screenWidth / 2), (screenHeight / 2) - cursor, 17);
                    drawShadowText(g, pressFireText, (screenWidth / 2), (screenHeight - cursor - cursor / 2), 17);
                } else {
                    drawShadowText(g, gameOverTitle, (screenWidth / 2), (screenHeight / 2) - cursor * 3, 17);
                    drawShadowText(g, gameOverText, (screenWidth / 2), (screenHeight / 2) - cursor * 2, 17);
                    drawShadowText(g, scoreLabel + score, (screenWidth / 2), (screenHeight / 2) - cursor, 17);
                    drawShadowText(g, levelLabel + (levelNumber + 1), (screenWidth / 2), (screenHeight / 2), 17);
                    drawShadowText(g, pressFireText, (screenWidth / 2), (screenHeight - cursor - cursor / 2), 17);
                }
                break;

            case 204: // CONGRATULATIONS
                g.drawImage(buffer, offsetX, offsetY, 20);
                drawSprites(g);

                if (transitionSpeed != 0) { break; }

                g.setFont(font);
                cursor = font.getHeight() + 2;
                // Title, text, score label and score are stacked around the centre, one line step
                // apart.
                drawShadowText(g, levelDoneTitle, (screenWidth / 2), (screenHeight / 2) - cursor * 2, 17);
                drawShadowText(g, levelDoneText, (screenWidth / 2), (screenHeight / 2) - cursor, 17);
                drawShadowText(g, yourScoreText, (screenWidth / 2), (screenHeight / 2), 17);
                drawShadowText(g, "" + score, (screenWidth / 2), (screenHeight / 2) + cursor, 17);
                drawShadowText(g, pressFireText, (screenWidth / 2), (screenHeight - 20), 17);
                break;

            case 399: { // NAME ENTRY STATE
                // tempCount serves as the running y of the text lines, starting at 25 below the
                // headline bar. The loops below tile images[0] over the screen in 32 px steps.
                tempCount = 25;
                // Paint background
                for (int i = 0; i < screenWidth; i += 32) {
                    for (int j = 0; j < screenHeight; j += 32) {
                        g.drawImage(images[0], i, j, 20);
                    }
                }

                // HEADLINE
                g.setColor(0x6b8e63);
                // A bar one line tall behind the headline; screen text starts below it at y 25.
                g.fillRect(0, 4, screenWidth, font.getHeight() + 2);
                g.setFont(font);
                drawShadowText(g, enterNameTitle, screenWidth / 2, 6, 17);
                // During a transition only the background and headline are shown.
                if (transitionSpeed != 0) { break; }

                g.setColor(0xffffff);
                // DISPLAYING SCORE TEXT
                g.drawString(yourScoreText, screenWidth / 2, tempCount, 17);
                tempCount += font.getHeight() * 2;
                g.drawString("" + score, screenWidth / 2, tempCount, 17);
                tempCount += font.getHeight() * 2;
                g.drawString(scoreHint, screenWidth / 2, tempCount, 17);
                tempCount += font.getHeight() * 2;
                // NAME
                spawnX = (screenWidth - font.stringWidth("WWWWWWWW")) / 2;
                // spawnX, just set, is the left edge of an eight-cell name field with each cell as
                // wide as 'W', so every letter and the arrows line up with the cursor whatever the
                // widths of the letters.
                int length = actualName.length();
                int charWidth = font.charWidth('W');
                for (int j = 0; j < length; j++) {
                    g.drawChar(actualName.charAt(j), spawnX + charWidth * j, tempCount, 20);
                }

                // Anchor 40 puts the footer at the bottom-right corner.
                g.drawString(footerText, screenWidth - 1, screenHeight - 1, 40);
                // arrows above and below the selected letter
                g.drawRegion(images[52], 0, 0, images[52].getWidth(), images[52].getHeight(), 6,
                        spawnX + font.charWidth('W') * cursor, tempCount - font.getHeight() / 2, 6);
                // Transform 6 is TRANS_ROT270 and anchor 6 is VCENTER|LEFT; the right arrow goes
                // above the selected cell and the left arrow below it.
                g.drawRegion(images[53], 0, 0, images[53].getWidth(), images[53].getHeight(), 6,
                        spawnX + font.charWidth('W') * cursor, tempCount + font.getHeight() + font.getHeight() / 2, 6);
                break;
            }

            case 400: { // HIGHSCORES
                tempCount = 25;
                for (int i = 0; i < screenWidth; i += 32) {
                    for (int j = 0; j < screenHeight; j += 32) {
                        g.drawImage(images[0], i, j, 20);
                    }
                }
                // HEADLINE
                g.setColor(0x6b8e63);
                g.fillRect(0, 4, screenWidth, font.getHeight() + 2);
                g.setFont(font);
                drawShadowText(g, highScoresTitle, screenWidth / 2, 6, 17);

                if (transitionSpeed != 0) { break; }

                // Rows are font height + 4 apart, with rank and name left-aligned at x 5 and the
                // score right-aligned (anchor 24, TOP|RIGHT) at the right edge.
                final int sy = font.getHeight() + 4;
                for (int i = 0; i < savedNames.size(); i++) {
                    g.drawString((i + 1) + " " + savedNames.elementAt(i), 5, tempCount + i * sy, 20);
                    g.drawString(savedScores.elementAt(i).toString(), screenWidth - 5, tempCount + i * sy, 24);
                }
                g.drawString(footerText, screenWidth - 1, screenHeight - 1, 40);
                break;
            }

            case 500: // CREDITS
            case 800: { // PUBLISHER INFO
                // Paint background
                for (int i = 0; i < screenWidth; i += 32) {
                    for (int j = 0; j < screenHeight; j += 32) {
                        g.drawImage(images[0], i, j, 20);
                    }
                }

                // HEADLINE
                g.setColor(0x6b8e63);
                g.fillRect(0, 4, screenWidth, font.getHeight() + 2);
                g.setFont(font);
                String activeHeadline;
                // One screen serves both states; only the headline and the text differ.
                if (state == 500) {
                    activeHeadline = creditsTitle;
                } else {
                    activeHeadline = publisherTitle;
                }
                drawShadowText(g, activeHeadline, screenWidth / 2, 6, 17);

                if (transitionSpeed != 0) { break; }

                // TEXT, lines separated by '%'
                String text;
                // The credits text comes from the language file while the publisher text is fixed.
                // Lines end with '%', and a run of '%' gives empty lines.
                if (state == 500) {
                    text = creditsBody;
                } else {
                    text = "%%%%\u53d1\u884c\u5546\uff1aExample Games%\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000%";
                }

                // Text is clipped to the area between the headline bar and the footer line.
                g.setClip(0, 25, screenWidth, screenHeight - 25 - font.getHeight() - 1);

                g.setColor(0xffffff);
                tempCount = text.length();
                int lineStart = 0,
                    lineY = cursor,
                    lineHeight = font.getHeight();

                // A line is drawn only when its '%' is reached, so text after the last '%' never
                // shows; a line lying wholly above y 25 is skipped. tempY keeps the y after the
                // last line for the scroll test in updateFrame, and drawing stops below the
                // screen.
                for (int i = 0; i < tempCount; i++) {
                    if (text.charAt(i) == '%') {
                        if (lineY + lineHeight > 25) {
                            g.drawSubstring(text, lineStart, i - lineStart, screenWidth / 2, lineY, 17);
                        }

                        lineY += lineHeight;
                        lineStart = i + 1;
                        tempY = lineY;
                        if (lineY > screenHeight) { break; }
                    }
                }

                g.setClip(0, screenHeight - font.getHeight() - 1, screenWidth, font.getHeight() + 1);
                g.drawString(scrollFooter, screenWidth - 1, screenHeight - 1, 40);

                // The first arrow shows that the text can scroll back, the second that more text
                // lies below.
                if (cursor < 25) {
                    g.drawRegion(images[52], 0, 0, images[52].getWidth(), images[52].getHeight(), 6,
                            (screenWidth / 2) - 10, screenHeight - 5, 3);
                }
                if (tempY + font.getHeight() > screenHeight) {
                    g.drawRegion(images[53], 0, 0, images[53].getWidth(), images[53].getHeight(), 6,
                            (screenWidth / 2) + 10, screenHeight - 5, 3);
                }
                break;
            }

            case 1000: { // ENDSEQUENCE
                // The end image loads on the first paint of this state and is released by
                // updateFrame when the player leaves it.
                if (images[15] == null) { images[15] = loadImage("/end_screen.png"); }
                g.drawImage(images[15], 0, 0, 20);

                if (transitionSpeed != 0) { break; }
                g.setFont(font);
                g.setColor(0xffffff);

                // Same '%' line splitting as the credits, from y 10 with no scrolling.
                tempCount = endBody.length();
                int lineStart = 0,
                    lineY = 10,
                    lineHeight = font.getHeight();

                for (int i = 0; i < tempCount; i++) {
                    if (endBody.charAt(i) == '%') {
                        g.drawSubstring(endBody, lineStart, i - lineStart, screenWidth / 2, lineY, 17);
                        lineY += lineHeight;
                        lineStart = i + 1;
                    }
                }

                drawShadowText(g, pressFireText, screenWidth / 2, screenHeight - 20, 17);
                break;
            }

            default:
                break;
        }

        g.translate(-16, 0);

        // The bars are drawn last, over everything, curtain pixels tall at top and bottom.
        if (transitionSpeed != 0 && state != 198) { // 198 = load stage images
            g.setClip(0, 0, screenWidth + 60, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth + 60, curtain);
            g.fillRect(0, (screenHeight - curtain), screenWidth + 60, curtain);
        }
        // Every screen but the title gets black side bars outside the 208 px playfield.
        if (state != 10) { // 10 = title screen
            g.setClip(0, 0, 240, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, 16, screenHeight);
            g.fillRect(224, 0, 16, screenHeight);
        }
    }

    /**
     * Same outline drawing with a fixed blue outline and white text.
     */
    public final void drawShadowText(Graphics g, String toWrite, int x, int y, int anchor) {
        g.setColor(0x000000ff);
        g.drawString(toWrite, x - 1, y, anchor);
        g.drawString(toWrite, x, y - 1, anchor);
        g.drawString(toWrite, x + 1, y, anchor);
        g.drawString(toWrite, x, y + 1, anchor);
        g.setColor(0x00ffffff);
        g.drawString(toWrite, x, y, anchor);
    }

    /**
     * Draws score, lives, pickup counts and the health bar in playfield coordinates. The score is
     * right-aligned at the top right through drawNumber's anchor 2, and each life is a star 7 px
     * right of the last.
     */
    public final void drawHud(Graphics g) {
        drawNumber(g, (score + ""), screenWidth - 2, 2, 2);
        for (int i = 0; i < lives; i++) {
            g.drawImage(images[3], 2 + i * 7, 2, 20);
        }

        // Counts appear only while above 0, missiles at the bottom left and bombs at the bottom
        // right beside their icons.
        if (missileCount > 0) {
            drawNumber(g, (missileCount + ""), 13, screenHeight - 10, 0);
            g.drawImage(images[30], 1, screenHeight - 2, 36);
        }

        if (bombCount > 0) {
            drawNumber(g, (bombCount + ""), screenWidth - 1, screenHeight - 10, 2);
            g.drawImage(images[31], screenWidth - 13, screenHeight - 2, 40);
        }

        // Hidden above 20, so the 100000 set by killPlayer hides it. The green width is hp * 3 and
        // red fills the rest: hp 12 gives 36 px of green and 24 px of red, and negative hp shows
        // all red.
        if (sprites[playerIndex][9] < 21) { // health bar, hp 20 -> width 60
            g.setColor(0xff00);
            g.fillRect((screenWidth - (20 * 3)) / 2, screenHeight - 10, Math.max((sprites[playerIndex][9] * 3), 0), 5);
            g.setColor(0xff0000);
            g.fillRect((screenWidth - (20 * 3)) / 2 + Math.max((sprites[playerIndex][9] * 3), 0), screenHeight - 10,
                    (20 * 3) - Math.max((sprites[playerIndex][9] * 3), 0), 5);
            g.setColor(0);
            g.drawRect((screenWidth - (20 * 3)) / 2, screenHeight - 10, (20 * 3), 5);
        }
    }

    /**
     * Fills the fixed image slots. Slots left out here belong to loadStageImages, slot 0 to state
     * 1 and slot 15 to the end screen; one failing file skips every later line without a message.
     */
    public final void loadImages() {
        images = null;
        images = new Image[55];

        try {
            images[1] = Image.createImage("/logo.png");
            images[2] = Image.createImage("/s2.png");
            images[3] = Image.createImage("/life_star.png");
            images[4] = Image.createImage("/bullet.png");

            images[9] = Image.createImage("/e11.png");
            images[10] = Image.createImage("/e12.png");
            images[11] = Image.createImage("/e13.png");

            images[12] = Image.createImage("/e21.png");
            images[13] = Image.createImage("/e22.png");
            images[14] = Image.createImage("/e23.png");

            images[15] = null;
            images[16] = Image.createImage("/h1.png");
            images[17] = Image.createImage("/h2.png");

            images[24] = Image.createImage("/f11.png");
            images[25] = Image.createImage("/f12.png");
            images[26] = Image.createImage("/f13.png");
            images[27] = Image.createImage("/f14.png");
            images[28] = Image.createImage("/power_ex.png");
            images[29] = Image.createImage("/health_ex.png");
            images[30] = Image.createImage("/missile_ex.png");
            images[31] = Image.createImage("/sbomb_ex.png");

            images[32] = Image.createImage("/m1.png");
            images[33] = Image.createImage("/m2.png");
            images[34] = Image.createImage("/m3.png");
            images[35] = Image.createImage("/m4.png");
            images[40] = Image.createImage("/bullet_straight.png");

            images[52] = Image.createImage("/rarrow.png");
            images[53] = Image.createImage("/larrow.png");

            numberFont = Image.createImage("/number_font.png");
        } catch (Exception e) { }
    }

    /**
     * Loads the sprite images and tile strip of stage 1, 2 or 3 and starts that stage's music.
     */
    public final void loadStageImages(int stage) {
        // Images the stage does not use are released before new ones load. A failed load skips the
        // rest of the list, but missileLife and the music are still set.
        icons = null;
        images[54] = null;
        try {
            // Each case clears the slots that stage does not use and loads its own set into the
            // shared slot numbers, so sprite rows keep the same image indexes across stages.
            switch (stage) {
                case 1:
                    images[41] = null; images[42] = null; images[43] = null;
                    images[5] = Image.createImage("/r11d.png");
                    images[6] = Image.createImage("/r12d.png");
                    images[7] = Image.createImage("/r13d.png");
                    images[8] = Image.createImage("/r14d.png");
                    images[19] = Image.createImage("/t11d.png");
                    images[20] = Image.createImage("/t12d.png");
                    images[21] = Image.createImage("/t13d.png");
                    images[22] = Image.createImage("/t14d.png");
                    images[23] = Image.createImage("/t15d.png");
                    images[36] = Image.createImage("/df1.png");
                    images[37] = Image.createImage("/df2.png");
                    images[38] = Image.createImage("/df3.png");
                    images[39] = Image.createImage("/df4.png");
                    images[44] = Image.createImage("/ml.png");
                    images[45] = Image.createImage("/sbd.png");
                    images[46] = Image.createImage("/cd.png");
                    images[47] = Image.createImage("/ckd.png");
                    images[48] = Image.createImage("/jd.png");
                    images[49] = Image.createImage("/rd.png");
                    images[50] = Image.createImage("/bbd.png");
                    images[51] = Image.createImage("/tfd.png");
                    // The boss image always goes into slot 54, which was cleared at the top of the
                    // method.
                    images[54] = Image.createImage("/dboss.png");
                    break;

                case 2:
                    images[19] = null; images[20] = null; images[21] = null;
                    images[22] = null; images[23] = null;
                    images[45] = null; images[47] = null; images[49] = null;
                    images[50] = null;
                    images[5] = Image.createImage("/r11d.png");
                    images[6] = Image.createImage("/r12d.png");
                    images[7] = Image.createImage("/r13d.png");
                    images[8] = Image.createImage("/r14d.png");
                    images[36] = Image.createImage("/df1.png");
                    images[37] = Image.createImage("/df2.png");
                    images[38] = Image.createImage("/df3.png");
                    images[39] = Image.createImage("/df4.png");
                    images[41] = Image.createImage("/smallheli.png");
                    images[42] = Image.createImage("/bigheli.png");
                    images[43] = Image.createImage("/boat.png");
                    images[44] = Image.createImage("/ml.png");
                    images[46] = Image.createImage("/cd.png");
                    images[48] = Image.createImage("/jd.png");
                    images[54] = Image.createImage("/jboss.png");
                    break;

                case 3:
                    images[36] = null; images[37] = null;
                    images[38] = null; images[39] = null;
                    images[42] = null; images[43] = null;
                    images[48] = null;
                    images[5] = Image.createImage("/r11s.png");
                    images[6] = Image.createImage("/r12s.png");
                    images[7] = Image.createImage("/r13s.png");
                    images[8] = Image.createImage("/r14s.png");
                    images[19] = Image.createImage("/t11s.png");
                    images[20] = Image.createImage("/t12s.png");
                    images[21] = Image.createImage("/t13s.png");
                    images[22] = Image.createImage("/t14s.png");
                    images[23] = Image.createImage("/t15s.png");
                    images[41] = Image.createImage("/smallheli.png");
                    images[44] = Image.createImage("/ml.png");
                    images[45] = Image.createImage("/sbs.png");
                    images[46] = Image.createImage("/cs.png");
                    images[47] = Image.createImage("/ckd.png");
                    images[49] = Image.createImage("/rs.png");
                    images[50] = Image.createImage("/bbs.png");
                    images[51] = Image.createImage("/tfs.png");
                    images[54] = Image.createImage("/sboss.png");
                    break;

                default:
                    break;
            }

            // The tile strip of the stage, for example "/icons2.png" for stage 2.
            icons = Image.createImage("/icons" + stage + ".png");
        } catch (Exception e) { }
        // Enemy missiles live longer on later levels: level 4 gives 50 + 20 = 70 frames, about 3.9
        // s at 18 fps.
        missileLife = 50 + 5 * levelNumber;

        // Any stage other than 1 or 2 uses the third level track.
        if (stage == 1) {
            currentMusic = music1;
        } else if (stage == 2) {
            currentMusic = music2;
        } else {
            currentMusic = music3;
        }
        playMusic(currentMusic, true);
    }

    /**
     * Puts a new entry into the first free slot of the array (searching from the end if
     * searchBackwards is set) and returns its index, or -1 if the array is full.
     */
    public final int spawnSprite(int[][] array, int alive, int posX, int posY, int image, int timer, int transform, int anchor, int action, int speedX, int speedY, int power, int damage, int scoreValue, boolean searchBackwards) {
        int searchTo = array.length,
            add = 1, // -1 when searching backwards
            i = -1,
            searchFrom = 0;

        // Searching backwards fills high slots first. The player and the flying enemies 210 and
        // 211 use it, and after resetLevel the player takes the last slot.
        if (searchBackwards) { searchTo = -1; add = -1; searchFrom = array.length - 1; }

        while (searchFrom != searchTo) {
            // A slot is free when [0] is 0. Column [13] is not written here, so a new entry keeps
            // the previous occupant's value unless the caller sets it.
            if (array[searchFrom][0] != 0) {
                searchFrom += add;
                continue;
            }
            array[searchFrom][0] = alive; array[searchFrom][1] = posX; array[searchFrom][2] = posY; array[searchFrom][3] = image;
            array[searchFrom][4] = timer; array[searchFrom][5] = transform; array[searchFrom][6] = anchor; array[searchFrom][7] = action;
            array[searchFrom][8] = speedX; array[searchFrom][9] = speedY; array[searchFrom][10] = power; array[searchFrom][11] = damage;
            array[searchFrom][12] = scoreValue;
            i = searchFrom;
            break;
        }

        return i;
    }

    /**
     * Draws sprite rows whose [0] is 1 to 3, then enemy shots and player shots, each converted
     * from world thousandths to screen pixels: x 120000 with camTileX 2 and offsetX -5 lands at
     * 120 - 32 - 5 = 83. Boss phases 4 and 5 are skipped, so a leaving boss, which alternates 3
     * and 4, shows every other frame and a hit boss vanishes for one frame.
     */
    public final void drawSprites(Graphics g) {
        int a = 0;
        try {
            for (a = 0; a < sprites.length; a++) {
                if (sprites[a][0] > 0 && sprites[a][0] < 4) {
                    g.drawRegion(images[sprites[a][3]], 0, 0, images[sprites[a][3]].getWidth(),
                            images[sprites[a][3]].getHeight(), sprites[a][5],
                            (sprites[a][1] / 1000) - (16 * camTileX) + offsetX,
                            (sprites[a][2] / 1000) - (16 * camTileY) + offsetY, sprites[a][6]);
                    // SPECIAL CASE
                    switch (sprites[a][7]) {
                        // The rotor is one outline arc turning against angle and four 25-degree
                        // blades 90 degrees apart turning with it, in a 20 px box centred on the
                        // sprite position.
                        case 210: // small spinning rotor
                            cursor = (sprites[a][1] / 1000) - 10 - 16 * camTileX + offsetX;
                            tempY = (sprites[a][2] / 1000) - 10 - 16 * camTileY + offsetY;
                            g.setColor(0xe0e0e0);
                            g.drawArc(cursor, tempY, 20, 20, angle * -1, 120);
                            g.fillArc(cursor, tempY, 20, 20, angle, 25);
                            g.fillArc(cursor, tempY, 20, 20, angle + 90, 25);
                            g.fillArc(cursor, tempY, 20, 20, angle + 180, 25);
                            g.fillArc(cursor, tempY, 20, 20, angle + 270, 25);
                            break;

                        // The same rotor drawing in a 30 px box.
                        case 211: // big spinning rotor
                            cursor = (sprites[a][1] / 1000) - 15 - 16 * camTileX + offsetX;
                            tempY = (sprites[a][2] / 1000) - 15 - 16 * camTileY + offsetY;
                            g.setColor(0xe0e0e0);
                            g.drawArc(cursor, tempY, 30, 30, angle * -1, 120);
                            g.fillArc(cursor, tempY, 30, 30, angle, 25);
                            g.fillArc(cursor, tempY, 30, 30, angle + 90, 25);
                            g.fillArc(cursor, tempY, 30, 30, angle + 180, 25);
                            g.fillArc(cursor, tempY, 30, 30, angle + 270, 25);
                            break;

                        // A white 100-degree wedge turning with angle while the sprite has more
                        // than 2 hit points left.
                        case 704:
                            if (sprites[a][9] > 2) {
                                g.setColor(0xffffff);
                                g.fillArc((sprites[a][1] / 1000) - (16 * camTileX) + offsetX - 8,
                                        (sprites[a][2] / 1000) - (16 * camTileY) + offsetY - 13,
                                        15, 15, angle, 100);
                            }
                            break;

                        // The boss image is drawn a second time mirrored (transform 2) with anchor
                        // 10, VCENTER|RIGHT, at the same point as the first drawing with anchor 6,
                        // VCENTER|LEFT, so one half-image makes a symmetric hull.
                        case 1000: // boss with single beam
                            g.drawRegion(images[sprites[a][3]], 0, 0, images[sprites[a][3]].getWidth(),
                                    images[sprites[a][3]].getHeight(),
                                    2, (sprites[a][1] / 1000) - (16 * camTileX) + offsetX,
                                    (sprites[a][2] / 1000) - (16 * camTileY) + offsetY, 10);
                            // The beam shows while the boss cycle counter [13] is above 50: a 4 px
                            // white core from the boss down to the screen bottom with two coloured
                            // edge lines on each side.
                            if (sprites[a][13] > 50) {
                                cursor = (sprites[a][1] / 1000) - 16 * camTileX + offsetX;
                                tempY = (sprites[a][2] / 1000) - 16 * camTileY + offsetY;
                                g.setColor(0x00ffffff);
                                g.fillRect(cursor - 2, tempY, 4, screenHeight - tempY);
                                g.setColor(0x00fffc9e);
                                g.drawLine(cursor - 3, tempY, cursor - 3, screenHeight);
                                g.drawLine(cursor + 2, tempY, cursor + 2, screenHeight);
                                g.setColor(0x00ff8a00);
                                g.drawLine(cursor - 4, tempY, cursor - 4, screenHeight);
                                g.drawLine(cursor + 3, tempY, cursor + 3, screenHeight);
                            }
                            break;

                        case 1001: // boss shooting missiles
                            g.drawRegion(images[sprites[a][3]], 0, 0, images[sprites[a][3]].getWidth(),
                                    images[sprites[a][3]].getHeight(),
                                    2, (sprites[a][1] / 1000) - (16 * camTileX) + offsetX,
                                    (sprites[a][2] / 1000) - (16 * camTileY) + offsetY, 10);
                            break;

                        case 1002: // boss with triple beam
                            g.drawRegion(images[sprites[a][3]], 0, 0, images[sprites[a][3]].getWidth(),
                                    images[sprites[a][3]].getHeight(),
                                    2, (sprites[a][1] / 1000) - (16 * camTileX) + offsetX,
                                    (sprites[a][2] / 1000) - (16 * camTileY) + offsetY, 10);
                            // Three beams: a main one starting 7 px above the boss centre and two
                            // thinner ones 9 px to each side of it starting 19 px lower.
                            if (sprites[a][13] > 50) {
                                cursor = (sprites[a][1] / 1000) - (16 * camTileX) + offsetX + 1;
                                tempY = (sprites[a][2] / 1000) - (16 * camTileY) + offsetY - 7;
                                g.setColor(0x00ffffff);
                                g.fillRect(cursor - 2, tempY, 4, screenHeight - tempY);
                                g.setColor(0x00ff8787);
                                g.drawLine(cursor - 3, tempY, cursor - 3, screenHeight);
                                g.drawLine(cursor + 2, tempY, cursor + 2, screenHeight);
                                g.setColor(0x00ff0000);
                                g.drawLine(cursor - 4, tempY, cursor - 4, screenHeight);
                                g.drawLine(cursor + 3, tempY, cursor + 3, screenHeight);
                                cursor -= 9; tempY += 19;
                                g.setColor(0x00ffffff);
                                g.fillRect(cursor - 1, tempY, 2, screenHeight - tempY);
                                g.setColor(0x00ff8787);
                                g.drawLine(cursor - 2, tempY, cursor - 2, screenHeight);
                                g.drawLine(cursor + 1, tempY, cursor + 1, screenHeight);
                                g.setColor(0x00ff0000);
                                g.drawLine(cursor - 3, tempY, cursor - 3, screenHeight);
                                g.drawLine(cursor + 2, tempY, cursor + 2, screenHeight);
                                cursor += 18;
                                g.setColor(0x00ffffff);
                                g.fillRect(cursor - 1, tempY, 2, screenHeight - tempY);
                                g.setColor(0x00ff8787);
                                g.drawLine(cursor - 2, tempY, cursor - 2, screenHeight);
                                g.drawLine(cursor + 1, tempY, cursor + 1, screenHeight);
                                g.setColor(0x00ff0000);
                                g.drawLine(cursor - 3, tempY, cursor - 3, screenHeight);
                                g.drawLine(cursor + 2, tempY, cursor + 2, screenHeight);
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
            // Enemy shots and then the player's are drawn after all sprites, so shots appear on top.
            for (a = 0; a < enemyShots.length; a++) {
                if (enemyShots[a][0] != 0) {
                    g.drawRegion(images[enemyShots[a][3]], 0, 0, images[enemyShots[a][3]].getWidth(),
                            images[enemyShots[a][3]].getHeight(), enemyShots[a][5],
                            (enemyShots[a][1] / 1000) - (16 * camTileX) + offsetX,
                            (enemyShots[a][2] / 1000) - (16 * camTileY) + offsetY, enemyShots[a][6]);
                }
            }
            for (a = 0; a < playerShots.length; a++) {
                if (playerShots[a][0] != 0) {
                    g.drawRegion(images[playerShots[a][3]], 0, 0, images[playerShots[a][3]].getWidth(),
                            images[playerShots[a][3]].getHeight(), playerShots[a][5],
                            (playerShots[a][1] / 1000) - (16 * camTileX) + offsetX,
                            (playerShots[a][2] / 1000) - (16 * camTileY) + offsetY, playerShots[a][6]);
                }
            }
        } catch (Exception e) {
            // One failing row, such as a row pointing at an empty image slot, ends the drawing of
            // all later rows and shots for this frame; a is printed as the index reached.
            System.out.println("Sprite-Error=" + e + " s=" + a);
            e.printStackTrace();
        }

        // DRAW BOMBEXPLOSION
        if (explodeRadius > 0) {
            // The blast is a yellow square ring 20 px thick whose inner edge lies explodeRadius px
            // from the centre; updateSprites grows the radius.
            g.setColor(0x00ffff00);
            // TOP
            g.fillRect(explodeX - explodeRadius - 20, explodeY - explodeRadius - 20, explodeRadius * 2 + 40, 20);
            // RIGHT
            g.fillRect(explodeX + explodeRadius, explodeY - explodeRadius, 20, explodeRadius * 2);
            // BOTTOM
            g.fillRect(explodeX - explodeRadius - 20, explodeY + explodeRadius, explodeRadius * 2 + 40, 20);
            // LEFT
            g.fillRect(explodeX - explodeRadius - 20, explodeY - explodeRadius, 20, explodeRadius * 2);
        }
    }

    /**
     * Moves the player with the scroll, applies one key, fires automatically and adjusts the
     * scroll near the bottom edge. Position and speed values are thousandths of a pixel; the
     * player's row keeps hp in [9], a direction code in [8] and the launcher side in [13].
     */
    public final void updatePlayer() {
        // Moving by scrollSpeed keeps the player still relative to the view.
        sprites[playerIndex][2] -= scrollSpeed;

        switch (gameAction) {
            // case 0 has no break: it resets the upright image and direction and then, like any
            // action not listed here, lets the raw keyCode decide.
            case 0:
                sprites[playerIndex][3] = 16; sprites[playerIndex][5] = 0;
                sprites[playerIndex][8] = 0;
            default: // keys without a game action
                switch (this.keyCode) {
                    case Canvas.KEY_POUND: // super bomb
                        // One blast at a time and none during a boss fight; the centre is taken in
                        // screen pixels.
                        if (bombCount > 0 && state != 203 && explodeRadius == 0) {
                            explodeX = (sprites[playerIndex][1] / 1000) - 16 * camTileX + offsetX;
                            explodeY = (sprites[playerIndex][2] / 1000) - 16 * camTileY + offsetY;
                            explodeRadius = 10;
                            bombCount--;
                        }
                        // Cleared so a held key uses only one bomb.
                        keyCode = 0; gameAction = 0; break;

                    case Canvas.KEY_STAR:
                        // The star key destroys an active target when the player is within 31 px
                        // (16 + 15) right of and below its top-left corner; otherwise it launches
                        // a missile if any remain.
                        if (targetActive && sprites[playerIndex][1] > targetX && sprites[playerIndex][1] < targetX + 16000 + 15000
                                && sprites[playerIndex][2] > targetY && sprites[playerIndex][2] < targetY + 16000 + 15000) { // TARGET DESTROYED
                            // targetX + 5000 is the target tile's corner, so this writes flag 5
                            // over the target flag of that tile. initLevel starts from the first
                            // flag-5 tile in row order, so a later restart of the level begins at
                            // this target when it lies above the map's own start.
                            levelFlags[((targetY + 5000) / 1000) / 16 * mapWidth + ((targetX + 5000) / 1000) / 16] = 5;

                            targetActive = false;
                            state = 201;
                            // (byte) gives -128..127; adding 128 gives 0..255; dividing by 50
                            // gives 0..5. counter is therefore 1 to 6, and it is shown with
                            // counterSuffix on the target-destroyed screen.
                            counter = ((byte) random.nextInt() + 128) / 50 + 1;
                        } else if (missileCount > 0) { // MISSILE
                            missileCount--;

                            // alternate left and right launcher
                            if (sprites[playerIndex][13] == 0) {
                                // Launchers alternate 6 px left and 7 px right of the player,
                                // toggled through [13].
                                cursor = -6000; sprites[playerIndex][13] = 1;
                            } else {
                                cursor = 7000; sprites[playerIndex][13] = 0;
                            }

                            // Missile row: image 32, action 11, climbing 4 px a frame, damage 5 in
                            // [11] and the target index in [12].
                            int missile = spawnSprite(playerShots, 1, sprites[playerIndex][1] + cursor,
                                    sprites[playerIndex][2], 32, 0, 0, 3,
                                    11, 0, -4000, 0, 5, 0, false);
                            // Starts at sprites.length - 2 to skip the player and targets the live
                            // enemy in the highest slot. Without one, the missile keeps target 0
                            // and timer 0 and picks a target in updatePlayerShots.
                            for (int i = sprites.length - 2; i >= 0; i--) {
                                if (sprites[i][12] > 0 && sprites[i][0] != 0) {
                                    playerShots[missile][12] = i;
                                    playerShots[missile][4] = 5;
                                    break;
                                }
                            }
                        }
                        keyCode = 0; gameAction = 0; break;

                    case Canvas.KEY_NUM1: // up and left
                        sprites[playerIndex][3] = 17; sprites[playerIndex][5] = 2;
                        sprites[playerIndex][8] = 1;
                        if (sprites[playerIndex][1] / 1000 >= 14) {
                            sprites[playerIndex][1] -= 4000;
                            if (sprites[playerIndex][4] > 0) {
                                sprites[playerIndex][4]--;
                            } else { sprites[playerIndex][4] = 2; }
                        }
                        if ((sprites[playerIndex][1] - camX <= (screenWidth / 2) * 1000)) {
                            scrollCamera(4, 4000);
                        }
                        if (camY / 1000 < (sprites[playerIndex][2] / 1000) - 16) {
                            sprites[playerIndex][2] -= 4000;
                        }
                        break;

                    case Canvas.KEY_NUM3: // up and right
                        sprites[playerIndex][3] = 17;
                        sprites[playerIndex][5] = 0;
                        sprites[playerIndex][8] = 2;
                        if (sprites[playerIndex][1] / 1000 <= mapWidth * 16 - 14) {
                            sprites[playerIndex][1] += 4000;
                            if (sprites[playerIndex][4] > 0) {
                                sprites[playerIndex][4]--;
                            } else {
                                sprites[playerIndex][4] = 2;
                            }
                        }
                        if ((sprites[playerIndex][1] - camX >= (screenWidth / 2) * 1000)) {
                            scrollCamera(3, 4000);
                        }
                        if (camY / 1000 < (sprites[playerIndex][2] / 1000) - 16) {
                            sprites[playerIndex][2] -= 4000;
                        }
                        break;

                    case Canvas.KEY_NUM7: // down and left
                        sprites[playerIndex][3] = 17;
                        sprites[playerIndex][5] = 2;
                        sprites[playerIndex][8] = 1;
                        if (sprites[playerIndex][1] / 1000 >= 14) {
                            sprites[playerIndex][1] -= 4000;
                            if (sprites[playerIndex][4] > 0) {
                                sprites[playerIndex][4]--;
                            } else { sprites[playerIndex][4] = 2; }
                        }
                        if ((sprites[playerIndex][1] - camX <= (screenWidth / 2) * 1000)) {
                            scrollCamera(4, 4000);
                        }
                        if ((camY / 1000) + screenHeight > (sprites[playerIndex][2] / 1000) + 8) {
                            sprites[playerIndex][2] += 4000;
                        }
                        break;

                    case Canvas.KEY_NUM9: // down and right
                        sprites[playerIndex][3] = 17;
                        sprites[playerIndex][5] = 0;
                        sprites[playerIndex][8] = 2;
                        if (sprites[playerIndex][1] / 1000 <= mapWidth * 16 - 14) {
                            sprites[playerIndex][1] += 4000;
                            if (sprites[playerIndex][4] > 0) {
                                sprites[playerIndex][4]--;
                            } else {
                                sprites[playerIndex][4] = 2;
                            }
                        }
                        if ((sprites[playerIndex][1] - camX >= (screenWidth / 2) * 1000)) {
                            scrollCamera(3, 4000);
                        }
                        if ((camY / 1000) + screenHeight > (sprites[playerIndex][2] / 1000) + 8) {
                            sprites[playerIndex][2] += 4000;
                        }
                        break;

                    default: break;
                }
                break;

            case Canvas.UP:
                if (camY / 1000 < (sprites[playerIndex][2] / 1000) - 16) {
                    sprites[playerIndex][8] = 3;
                    sprites[playerIndex][2] -= 4000;
                    if (sprites[playerIndex][4] > 0) {
                        sprites[playerIndex][4]--;
                    } else { sprites[playerIndex][4] = 2; }
                }
                break;

            case Canvas.LEFT:
                sprites[playerIndex][3] = 17; sprites[playerIndex][5] = 2;
                sprites[playerIndex][8] = 1;
                if (sprites[playerIndex][1] / 1000 >= 14) {
                    sprites[playerIndex][1] -= 4000;
                    if (sprites[playerIndex][4] > 0) {
                        sprites[playerIndex][4]--;
                    } else {
                        sprites[playerIndex][4] = 2;
                    }
                }
                if ((sprites[playerIndex][1] - camX <= (screenWidth / 2) * 1000)) {
                    scrollCamera(4, 4000);
                }
                break;

            case Canvas.RIGHT:
                sprites[playerIndex][3] = 17; sprites[playerIndex][5] = 0;
                sprites[playerIndex][8] = 2;
                if (sprites[playerIndex][1] / 1000 <= mapWidth * 16 - 14) {
                    sprites[playerIndex][1] += 4000;
                    if (sprites[playerIndex][4] > 0) {
                        sprites[playerIndex][4]--;
                    } else { sprites[playerIndex][4] = 2; }
                }
                if ((sprites[playerIndex][1] - camX >= (screenWidth / 2) * 1000)) {
                    scrollCamera(3, 4000);
                }
                break;

            case Canvas.DOWN:
                if ((camY / 1000) + screenHeight > (sprites[playerIndex][2] / 1000) + 8) {
                    sprites[playerIndex][8] = 4;
                    sprites[playerIndex][2] += 4000;
                    if (sprites[playerIndex][4] > 0) {
                        sprites[playerIndex][4]--;
                    } else { sprites[playerIndex][4] = 2; }
                }
                break;
        }

        if (fireTimer > 0) {
            fireTimer--;
        } else {
            switch (weaponLevel) {
                case 1:
                    spawnSprite(playerShots, 1, sprites[playerIndex][1], sprites[playerIndex][2] - 11000, 2, 0, 0, 3, 10, 0, 0, 0, 1, 0, false);
                    break;
                case 2:
                    spawnSprite(playerShots, 1, sprites[playerIndex][1] - 5000, sprites[playerIndex][2] - 11000, 2, 0, 0, 3, 10, 0, 0, 0, 1, 0, false);
                    spawnSprite(playerShots, 1, sprites[playerIndex][1] + 5000, sprites[playerIndex][2] - 11000, 2, 0, 0, 3, 10, 0, 0, 0, 1, 0, false);
                    break;
                case 3:
                    spawnSprite(playerShots, 1, sprites[playerIndex][1] - 6000, sprites[playerIndex][2] - 11000, 2, 0, 0, 3, 10, 0, 0, 0, 1, 0, false);
                    spawnSprite(playerShots, 1, sprites[playerIndex][1], sprites[playerIndex][2] - 11000, 2, 0, 0, 3, 10, 0, 0, 0, 1, 0, false);
                    spawnSprite(playerShots, 1, sprites[playerIndex][1] + 6000, sprites[playerIndex][2] - 11000, 2, 0, 0, 3, 10, 0, 0, 0, 1, 0, false);
                    break;
                default: break;
            }
            fireTimer = 6;
        }

        // slow down scrolling while the player is near the bottom edge
        if ((scrollSpeed == 1000 || scrollSpeed == 500) && !targetActive) {
            if (sprites[playerIndex][2] > camY + (screenHeight * 1000) - 30000) {
                scrollSpeed = 500;
                return;
            }
            scrollSpeed = 1000;
        }
    }

    public final void killPlayer() {
        spawnSprite(playerShots, 1, sprites[playerIndex][1], sprites[playerIndex][2], 9, 0, 0, 3, 5, 0, 0, 0, 0, 0, false);
        spawnSprite(sprites, 1, sprites[playerIndex][1],
                sprites[playerIndex][2], 24, 2, 0, 3, 300, 0, 0, 0, 0, 0, false);
        sprites[playerIndex][9] = 100000;

        lives--;
        state = 202;
    }

    public final void updateSprites() {
        // super bomb: once the blast is big enough every enemy on screen is destroyed
        if (explodeRadius > 0) {
            if (explodeRadius >= (screenHeight / 2) + (screenHeight / 4)) {
                for (int a = 0; a < sprites.length - 1; a++) {
                    if (sprites[a][12] != 0 && sprites[a][7] != 202 && sprites[a][7] < 1000) { // not boss turrets and not boss
                        sprites[a][9] = 0;
                    }
                }
                explodeRadius = 0;
            } else {
                explodeRadius += 10;
            }
        }

        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i][0] != 0) {
                switch (sprites[i][7]) {
                    case 5: // explosion
                        if (animTick == 0) {
                            if (sprites[i][3] == 12) {
                                sprites[i][0] = 0;
                            } else { sprites[i][3]++; animTick = 2; }
                        } else { animTick--; }
                        break;

                    case 200: // enemy following a path of direction tiles, with a linked turret in [13]
                        if (sprites[i][9] > 0) {
                            sprites[sprites[i][13]][1] = sprites[sprites[i][13]][8] - 7000;
                            sprites[sprites[i][13]][2] = sprites[sprites[i][13]][9];
                        }
                        switch (sprites[i][8]) {
                            case 22: sprites[i][3] = sprites[i][8] - 3; sprites[i][5] = 0;
                                sprites[i][1] += 0; sprites[i][2] -= 300;
                                sprites[sprites[i][13]][8] += 0;
                                sprites[sprites[i][13]][9] -= 300;
                                sprites[i][10] = 0; sprites[i][11] = 9;
                                break;
                            case 23: sprites[i][3] = sprites[i][8] - 3; sprites[i][5] = 0;
                                sprites[i][1] += 300; sprites[i][2] -= 300;
                                sprites[sprites[i][13]][8] += 300;
                                sprites[sprites[i][13]][9] -= 300;
                                sprites[i][10] = 0; sprites[i][11] = 0;
                                break;
                            case 24: sprites[i][3] = sprites[i][8] - 3; sprites[i][5] = 0;
                                sprites[i][1] += 300; sprites[i][2] += 0;
                                sprites[sprites[i][13]][8] += 300;
                                sprites[sprites[i][13]][9] += 0;
                                sprites[i][10] = -8; sprites[i][11] = 0;
                                break;
                            case 25: sprites[i][3] = sprites[i][8] - 3; sprites[i][5] = 0;
                                sprites[i][1] += 300; sprites[i][2] += 300;
                                sprites[sprites[i][13]][8] += 300;
                                sprites[sprites[i][13]][9] += 300;
                                sprites[i][10] = 0; sprites[i][11] = 0;
                                break;
                            case 26: sprites[i][3] = sprites[i][8] - 3; sprites[i][5] = 0;
                                sprites[i][1] += 0; sprites[i][2] += 300;
                                sprites[sprites[i][13]][8] += 0;
                                sprites[sprites[i][13]][9] += 300;
                                sprites[i][10] = 0; sprites[i][11] = -6;
                                break;
                            case 27: sprites[i][3] = sprites[i][8] - 5; sprites[i][5] = 2;
                                sprites[i][1] -= 300; sprites[i][2] += 300;
                                sprites[sprites[i][13]][8] -= 300;
                                sprites[sprites[i][13]][9] += 300;
                                sprites[i][10] = 0; sprites[i][11] = 0;
                                break;
                            case 28: sprites[i][3] = sprites[i][8] - 7; sprites[i][5] = 2;
                                sprites[i][1] -= 300; sprites[i][2] += 0;
                                sprites[sprites[i][13]][8] -= 300;
                                sprites[sprites[i][13]][9] += 0;
                                sprites[i][10] = 7; sprites[i][11] = 0;
                                break;
                            case 29: sprites[i][3] = sprites[i][8] - 9; sprites[i][5] = 2;
                                sprites[i][1] -= 300; sprites[i][2] -= 300;
                                sprites[sprites[i][13]][8] -= 300;
                                sprites[sprites[i][13]][9] -= 300;
                                sprites[i][10] = 0; sprites[i][11] = 0;
                                break;
                            case 99: sprites[i][10] = 0; sprites[i][11] = 0; break;
                            default: break;
                        }

                        if (sprites[i][2] > camY + (screenHeight * 1000) + 20000) { // out of the level
                            if (sprites[i][12] > 0) {
                                sprites[sprites[i][13]][0] = 0;
                                sprites[sprites[i][13]][12] = 0;
                            }
                            sprites[i][0] = 0; sprites[i][12] = 0;
                        }

                        if (sprites[i][12] <= 0) {
                            break;
                        }
                        tempCount = getTileAt(sprites[i][1], sprites[i][2], sprites[i][10], sprites[i][11]);
                        if (tempCount == 7) {
                            sprites[i][8] = 99;
                        } else if (tempCount >= 22 && tempCount <= 29) {
                            sprites[i][8] = tempCount;
                        }

                        if (sprites[i][4] == 0) {
                            computeAim(sprites[i], sprites[playerIndex]);
                            spawnSprite(enemyShots, 1, sprites[i][1] + (dirX * 12),
                                    sprites[i][2] + (dirY * 12), 4, 0, 0, 3, 201, dirX * 2, dirY * 2, 0, 1, 0, false);
                            sprites[i][4] = 30;
                        } else {
                            sprites[i][4]--;
                        }

                        checkBulletHits(sprites[i]);
                        if (sprites[i][9] <= 0) {
                            addScore(sprites[i][12]);
                            sprites[sprites[i][13]][7] = 300;
                            sprites[sprites[i][13]][3] = 24;
                            sprites[sprites[i][13]][4] = 2;
                            sprites[sprites[i][13]][1] -= 6000;
                            sprites[i][8] = 99;
                            sprites[i][12] = 0;
                        }
                        break;

                    case 202: // turret aiming at the player
                        computeAim(sprites[i], sprites[playerIndex]);
                        sprites[i][1] = sprites[i][8] - 7000; sprites[i][2] = sprites[i][9];

                        aimIndex = aimIndex / 11;
                        // set image and transform for the aim direction
                        switch (aimIndex) {
                            case 0: sprites[i][3] = 5; sprites[i][5] = 0; break;
                            case 1: case 2: sprites[i][3] = 6; sprites[i][5] = 0; break;
                            case 3: case 4: sprites[i][3] = 7; sprites[i][5] = 0; break;
                            case 5: case 6: sprites[i][3] = 8; sprites[i][5] = 0; break;
                            case 7: case 8: sprites[i][3] = 5; sprites[i][5] = 5; sprites[i][2] += 6000; break;
                            case 9: case 10: sprites[i][3] = 6; sprites[i][5] = 5; sprites[i][2] += 6000; break;
                            case 11: case 12: sprites[i][3] = 7; sprites[i][5] = 5; sprites[i][2] += 6000; break;
                            case 13: case 14: sprites[i][3] = 8; sprites[i][5] = 5; sprites[i][2] += 6000; break;
                            case 15: case 16: sprites[i][3] = 5; sprites[i][5] = 3; sprites[i][1] -= 7000; sprites[i][2] += 7000; break;
                            case 17: case 18: sprites[i][3] = 6; sprites[i][5] = 3; sprites[i][1] -= 6000; sprites[i][2] += 7000; break;
                            case 19: case 20: sprites[i][3] = 7; sprites[i][5] = 3; sprites[i][1] -= 6000; sprites[i][2] += 7000; break;
                            case 21: case 22: sprites[i][3] = 8; sprites[i][5] = 3; sprites[i][1] -= 6000; sprites[i][2] += 7000; break;
                            case 23: case 24: sprites[i][3] = 5; sprites[i][5] = 6; sprites[i][1] -= 7000; sprites[i][2] += 0; break;
                            case 25: case 26: sprites[i][3] = 6; sprites[i][5] = 6; sprites[i][1] -= 7000; sprites[i][2] += 0; break;
                            case 27: case 28: sprites[i][3] = 7; sprites[i][5] = 6; sprites[i][1] -= 7000; sprites[i][2] += 0; break;
                            case 29: case 30: sprites[i][3] = 8; sprites[i][5] = 6; sprites[i][1] -= 7000; sprites[i][2] += 0; break;
                            case 31: sprites[i][3] = 5; sprites[i][5] = 0; break;
                            default: break;
                        }
                        break;

                    case 203: // timed removal
                        if (sprites[i][11] == 0) {
                            sprites[i][0] = 0;
                        } else {
                            sprites[i][11]--;
                        }
                        break;

                    case 210:
                    case 211: // moving enemies
                        sprites[i][2] += sprites[i][11];
                        sprites[i][1] += sprites[i][10];
                        // Change direction of x-movement
                        if ((byte) random.nextInt() < -120) { sprites[i][10] = -sprites[i][10]; }

                        // Timer to find out firing time
                        if (sprites[i][4] <= 0) {
                            sprites[i][4] = 25;
                            if (sprites[i][7] == 210) {
                                spawnSprite(enemyShots, 1, sprites[i][1], sprites[i][2] + 10000, 40, 0, 0, 3, 215, 0, 4000, 0, 1, 0, false);
                            } else {
                                spawnSprite(enemyShots, 1, sprites[i][1] - 5000, sprites[i][2] + 10000, 40, 0, 0, 3, 215, 0, 4000, 0, 1, 0, false);
                                spawnSprite(enemyShots, 1, sprites[i][1] + 5000, sprites[i][2] + 10000, 40, 0, 0, 3, 215, 0, 4000, 0, 1, 0, false);
                            }
                        } else { sprites[i][4]--; }

                        checkBulletHits(sprites[i]);
                        // collision with the player
                        if (sprites[i][1] > sprites[playerIndex][1] - 8000 &&
                                sprites[i][1] < sprites[playerIndex][1] + 8000 &&
                                sprites[i][2] > sprites[playerIndex][2] - 8000 &&
                                sprites[i][2] < sprites[playerIndex][2] + 8000) {
                            sprites[playerIndex][9] = 0;
                            killPlayer();
                            sprites[i][7] = 5; // boom action!
                            sprites[i][3] = 9;
                        }

                        if (sprites[i][9] <= 0) {
                            addScore(sprites[i][12]);
                            sprites[i][12] = 0;
                            sprites[i][7] = 5; // boom action!
                            sprites[i][3] = 9;
                        }

                        // Timeout for sprite position (out of level)
                        if (sprites[i][2] > camY + (screenHeight * 1000) + 20000) {
                            sprites[i][0] = 0; sprites[i][12] = 0;
                        }
                        break;

                    case 212: // moving enemies on one path
                        sprites[i][2] += sprites[i][11];

                        // ENEMY REACHED ENDPOINT!
                        if (getTileAt(sprites[i][1], sprites[i][2], sprites[i][10], sprites[i][11] / 1000) == 7) {
                            sprites[i][11] = -sprites[i][11];

                            if (sprites[i][11] < 0) {
                                sprites[i][5] = 1;
                            } else {
                                sprites[i][5] = 0;
                            }
                        }
                        // Timer to find out firing time
                        if (sprites[i][4] <= 0) {
                            sprites[i][4] = 25;

                            if (sprites[i][11] > 0) { // Moving downwards
                                spawnSprite(enemyShots, 1, sprites[i][1], sprites[i][2] + 10000, 4, 0, 0, 3, 201, 0, 4000, 0, 1, 0, false);
                            } else { // Moving upwards
                                spawnSprite(enemyShots, 1, sprites[i][1], sprites[i][2] - 10000, 4, 0, 0, 3, 201, 0, -4000, 0, 1, 0, false);
                            }
                        } else {
                            sprites[i][4]--;
                        }

                        checkBulletHits(sprites[i]);

                        if (sprites[i][9] <= 0) {
                            addScore(sprites[i][12]);
                            sprites[i][12] = 0;
                            sprites[i][7] = 5; // boom action!
                            sprites[i][3] = 9;
                        }

                        // Timeout for sprite position (out of level)
                        if (sprites[i][2] > camY + (screenHeight * 1000) + 20000) {
                            sprites[i][0] = 0; sprites[i][12] = 0;
                        }
                        break;

                    case 300: // wreck animation
                        sprites[i][5] = 0;

                        if (sprites[i][4] == 0) {
                            if (sprites[i][3] == 27) { sprites[i][3] = 24; } else { sprites[i][3]++; sprites[i][4] = 2; }
                        } else { sprites[i][4]--; }
                        if (sprites[i][2] > camY + (screenHeight * 1000) + 20000) {
                            sprites[i][0] = 0;
                        }
                        break;

                    case 400: // Collectables
                        if (sprites[i][1] > sprites[playerIndex][1] - 8000 &&
                                sprites[i][1] < sprites[playerIndex][1] + 8000 &&
                                sprites[i][2] > sprites[playerIndex][2] - 8000 &&
                                sprites[i][2] < sprites[playerIndex][2] + 8000) {
                            if (weaponLevel < 3) { weaponLevel++; }
                            sprites[i][0] = 0;
                        }

                        if (sprites[i][2] > camY + (screenHeight * 1000) + 20000) {
                            sprites[i][0] = 0;
                        }
                        break;

                    case 401:
                        if (sprites[i][1] > sprites[playerIndex][1] - 8000 &&
                                sprites[i][1] < sprites[playerIndex][1] + 8000 &&
                                sprites[i][2] > sprites[playerIndex][2] - 8000 &&
                                sprites[i][2] < sprites[playerIndex][2] + 8000) {
                            sprites[playerIndex][9] = 20;
                            sprites[i][0] = 0;
                        }

                        if (sprites[i][2] > camY + (screenHeight * 1000) + 20000) {
                            sprites[i][0] = 0;
                        }
                        break;

                    case 402:
                        if (sprites[i][1] > sprites[playerIndex][1] - 8000 &&
                                sprites[i][1] < sprites[playerIndex][1] + 8000 &&
                                sprites[i][2] > sprites[playerIndex][2] - 8000 &&
                                sprites[i][2] < sprites[playerIndex][2] + 8000) {
                            missileCount = 6;
                            sprites[i][0] = 0;
                        }

                        if (sprites[i][2] > camY + (screenHeight * 1000) + 20000) {
                            sprites[i][0] = 0;
                        }
                        break;

                    case 403:
                        if (sprites[i][1] > sprites[playerIndex][1] - 8000 &&
                                sprites[i][1] < sprites[playerIndex][1] + 8000 &&
                                sprites[i][2] > sprites[playerIndex][2] - 8000 &&
                                sprites[i][2] < sprites[playerIndex][2] + 8000) {
                            bombCount = 3;
                            sprites[i][0] = 0;
                        }

                        if (sprites[i][2] > camY + (screenHeight * 1000) + 20000) {
                            sprites[i][0] = 0;
                        }
                        break;

                    case 500: // rotating gun aiming at the player
                        computeAim(sprites[i], sprites[playerIndex]);
                        aimIndex = aimIndex / 11;

                        switch (aimIndex) {
                            case 0: case 1: case 30: case 31: sprites[i][3] = 36; sprites[i][5] = 0; break;
                            case 2: case 3: case 4: case 5: sprites[i][3] = 37; sprites[i][5] = 0; break;
                            case 6: case 7: case 8: case 9: sprites[i][3] = 38; sprites[i][5] = 0; break;
                            case 10: case 11: case 12: case 13: sprites[i][3] = 39; sprites[i][5] = 0; break;
                            case 14: case 15: case 16: case 17: sprites[i][3] = 36; sprites[i][5] = 1; break;
                            case 18: case 19: case 20: case 21: sprites[i][3] = 39; sprites[i][5] = 2; break;
                            case 22: case 23: case 24: case 25: sprites[i][3] = 38; sprites[i][5] = 2; break;
                            case 26: case 27: case 28: case 29: sprites[i][3] = 37; sprites[i][5] = 2; break;
                            default: break;
                        }

                        if (sprites[i][4] <= 0) {
                            sprites[i][4] = 25;
                            computeAim(sprites[i], sprites[playerIndex]);
                            spawnSprite(enemyShots, 1, sprites[i][1] + (dirX * 12),
                                    sprites[i][2] + (dirY * 12), 4, 0, 0, 3, 201, dirX * 2, dirY * 2, 0, 1, 0, false);
                        } else { sprites[i][4]--; }
                        checkBulletHits(sprites[i]);

                        if (sprites[i][9] <= 0) {
                            addScore(sprites[i][12]);
                            sprites[i][12] = 0;
                            sprites[i][7] = 300;
                            sprites[i][3] = 24;
                            sprites[i][4] = 2;
                            sprites[i][2] -= 5000;
                        }

                        if (sprites[i][2] > camY + (screenHeight * 1000) + 20000) {
                            sprites[i][0] = 0;
                        }
                        break;

                    case 501: // missile launcher
                        checkBulletHits(sprites[i]);

                        if (sprites[i][9] <= 0) {
                            addScore(sprites[i][12]);
                            sprites[i][12] = 0;
                            sprites[i][7] = 300;
                            sprites[i][3] = 24;
                            sprites[i][4] = 2;
                            sprites[i][2] -= 5000;
                        }

                        // SHOOTING a homing missile at the player
                        if (sprites[i][4] <= 0) {
                            sprites[i][4] = 30;
                            // Homing missile aimed at the player: [4] 5 is the steering timer,
                            // [10] missileLife its life in frames, [11] 5 its damage and [12] the
                            // sprite it follows.
                            spawnSprite(enemyShots, 1, sprites[i][1], sprites[i][2], 32, 5, 3, 3, 11, 0, 4000, missileLife, 5, playerIndex, false);
                        } else {
                            sprites[i][4]--;
                        }

                        // Timeout for sprite position (out of level)
                        if (sprites[i][2] > camY + (screenHeight * 1000) + 20000) {
                            sprites[i][0] = 0;
                        }
                        break;

                    case 502: // twin gun
                        checkBulletHits(sprites[i]);

                        if (sprites[i][9] <= 0) {
                            addScore(sprites[i][12]);
                            sprites[i][12] = 0;
                            sprites[i][7] = 300;
                            sprites[i][3] = 24;
                            sprites[i][4] = 2;
                            sprites[i][2] -= 5000;
                        }

                        // SHOOTING
                        if (sprites[i][4] <= 0) {
                            sprites[i][4] = 40;
                            spawnSprite(enemyShots, 1, sprites[i][1] - 3000, sprites[i][2] + 5000, 4, 0, 0, 3, 201, 0, 2000, 0, 1, 0, false);
                            spawnSprite(enemyShots, 1, sprites[i][1] + 3000, sprites[i][2] + 5000, 4, 0, 0, 3, 201, 0, 2000, 0, 1, 0, false);
                        } else {
                            sprites[i][4]--;
                        }

                        // Timeout for sprite position (out of level)
                        if (sprites[i][2] > camY + (screenHeight * 1000) + 20000) {
                            sprites[i][0] = 0;
                        }
                        break;

                    case 700:
                    case 702:
                    case 703:
                    case 704:
                    case 705: // passive enemies
                        checkBulletHits(sprites[i]);

                        if (sprites[i][9] <= 0) {
                            addScore(sprites[i][12]);
                            sprites[i][12] = 0;
                            sprites[i][7] = 300;
                            sprites[i][3] = 24;
                            sprites[i][4] = 2;
                            sprites[i][2] -= 5000;
                        }

                        if (sprites[i][2] > camY + (screenHeight * 1000) + 20000) {
                            sprites[i][0] = 0;
                        }
                        break;

                    case 701:
                        if (sprites[i][12] > 0) { // if still alive
                            checkBulletHits(sprites[i]);

                            if (sprites[i][9] <= 0) {
                                addScore(sprites[i][12]);
                                sprites[i][12] = 0;
                                // wreck animation, moved into the first free slot from here on
                                cursor = spawnSprite(sprites, 1, sprites[i][1] - 2000, sprites[i][2] - 5000, 24, 2, 0, 3, 300, 0, 0, 0, 0, 0, false);

                                for (int j = i; j < sprites.length; j++) {
                                    if (sprites[j][0] == 0) {
                                        for (int b = 0; b < sprites[j].length; b++) { sprites[j][b] = sprites[cursor][b]; }
                                        break;
                                    }
                                }
                                sprites[cursor][0] = 0;
                            }
                        }
                        if (sprites[i][2] > camY + (screenHeight * 1000) + 20000) {
                            sprites[i][0] = 0;
                        }
                        break;

                    case 1000:
                    case 1001:
                    case 1002: // bosses, [0] holds the boss phase
                        switch (sprites[i][0]) {
                            case 1: // Arrive
                                if (sprites[i][2] - 40000 < camY) {
                                    sprites[i][2] += sprites[i][11];
                                    for (int p = 0; p < sprites.length; p++) {
                                        if (sprites[p][13] > 100) { sprites[p][9] += sprites[i][11]; }
                                    }
                                } else {
                                    sprites[i][0] = 2;
                                    sprites[i][10] = 1000;
                                }
                                break;
                            case 2:
                                break;
                            case 3:
                            case 4: // destroyed, sinking out of the screen
                                if (sprites[i][0] == 3) {
                                    sprites[i][0] = 4;
                                } else {
                                    sprites[i][0] = 3;
                                }
                                if (sprites[i][2] + 35000 > camY) {
                                    sprites[i][2] -= sprites[i][11];
                                    for (int p = 0; p < sprites.length; p++) {
                                        if (sprites[p][13] > 100) { sprites[p][9] -= sprites[i][11]; }
                                    }
                                    if (--sprites[i][4] < 0) {
                                        sprites[i][4] = 3;
                                        spawnSprite(sprites, 1, sprites[i][1] + (byte) random.nextInt() / 7 * 1000,
                                                sprites[i][2] + (byte) random.nextInt() / 8 * 1000, 9, 0, 0, 3, 5, 0, 0, 0,
                                                0, 0, false);
                                    }
                                    continue;
                                }
                                addScore(levelNumber * 100);
                                state = 204;
                                continue;
                            case 5: // was hit
                                sprites[i][0] = 2;
                                break;
                            default:
                                continue;
                        }

                        sprites[i][1] += sprites[i][10];

                        for (int p = 0; p < sprites.length; p++) {
                            if (sprites[p][13] > 100) { // are turrets!
                                sprites[p][8] += sprites[i][10];

                                // shoot action
                                if (--sprites[p][4] <= 0) {
                                    computeAim(sprites[p], sprites[playerIndex]);
                                    spawnSprite(enemyShots, 1, sprites[p][1] + (dirX * 4), sprites[p][2] + (dirY * 4), 4, 0, 0, 3, 201, dirX * 2, dirY * 2, 0, 1, 0, false);
                                    sprites[p][4] = 20;
                                }

                                // turret hp is kept in [13] + 100
                                cursor = sprites[p][9];
                                sprites[p][9] = sprites[p][13] - 100;

                                checkBulletHits(sprites[p]);
                                if (sprites[p][9] <= 0) {
                                    addScore(sprites[p][12]);
                                    sprites[p][12] = 0;
                                    sprites[p][7] = 5; // boom action
                                    sprites[p][3] = 9;
                                    sprites[p][13] = 0; // not a turret anymore
                                } else {
                                    sprites[p][13] = sprites[p][9] + 100;
                                    sprites[p][9] = cursor;
                                }
                            }
                        }

                        cursor = 0;
                        if ((sprites[i][1] - 20000 < 0) || (sprites[i][1] + 20000 > (mapWidth * 16) * 1000)) {
                            sprites[i][10] = -sprites[i][10];
                            cursor = 1;
                        }

                        if (Math.abs(sprites[i][10]) < 1000) {
                            if (sprites[i][10] < 0) { sprites[i][10] -= 10; } else { sprites[i][10] += 10; }
                        }

                        if ((byte) random.nextInt() < -110 && cursor == 0) { sprites[i][10] = -sprites[i][10]; }

                        if (++sprites[i][13] == 40 && sprites[i][0] == 2) {
                            sprites[i][10] = 0;
                        } else if (sprites[i][13] > 50) {
                            if (sprites[i][7] != 1001) {
                                // beam hits the player below the boss
                                if (sprites[i][7] == 1000) { cursor = 7000; } else { cursor = 14000; }

                                if (sprites[playerIndex][2] > sprites[i][2] &&
                                        sprites[playerIndex][1] > sprites[i][1] - cursor &&
                                        sprites[playerIndex][1] < sprites[i][1] + cursor &&
                                        --sprites[playerIndex][9] <= 0) {
                                    killPlayer();
                                }
                                if (sprites[i][13] > 70) { sprites[i][13] = 0; }
                            } else {
                                spawnSprite(enemyShots, 1, sprites[i][1], sprites[i][2], 32, 5, 3, 3, 11, 0, 4000, missileLife, 5, playerIndex, false);
                                sprites[i][13] = 0;
                            }
                        }

                        cursor = sprites[i][9];
                        tempY = checkBulletHits(sprites[i]);
                        sprites[i][9] = cursor - tempY;

                        if (tempY > 0 && sprites[i][0] > 1) { sprites[i][0] = 5; }

                        if (sprites[i][9] <= 0) { sprites[i][0] = 3; sprites[i][13] = 0; }

                        // touched player ship?
                        if (state == 203 &&
                                sprites[i][1] - 22000 < sprites[playerIndex][1] &&
                                sprites[i][1] + 22000 > sprites[playerIndex][1] &&
                                sprites[i][2] - 30000 < sprites[playerIndex][2] &&
                                sprites[i][2] + 30000 > sprites[playerIndex][2] + 8000) {
                            killPlayer();
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public final void addScore(int scoreAdd) {
        final int bonusesBefore = score / 5000;
        score += scoreAdd;
        // extra life every 5000 points
        if (score / 5000 > bonusesBefore) { lives++; }
    }

    /**
     * Computes the direction from sprite to target as a vector (dirX, dirY, scaled to 1000)
     * and as an angle in degrees (aimIndex).
     */
    public final void computeAim(int[] sprite, int[] target) {
        cursor = target[1] - sprite[1];
        tempY = target[2] - sprite[2];
        try {
            if (cursor >= 0 && tempY <= 0) {
                if (cursor <= tempY * -1) {
                    dirX = (cursor / (tempY / 1000)) * -1; dirY = -1000;
                    aimBase = Math.abs(45 * dirX / 1000); aimIndex = aimBase;
                } else {
                    dirX = 1000; dirY = tempY / (cursor / 1000);
                    aimBase = 45 - Math.abs(45 * dirY / 1000); aimIndex = aimBase + 45;
                }
            }

            if (cursor >= 0 && tempY >= 0) {
                if (cursor >= tempY) {
                    dirX = 1000; dirY = tempY / (cursor / 1000);
                    aimBase = Math.abs(45 * dirY / 1000); aimIndex = aimBase + 90;
                } else {
                    dirX = (cursor / (tempY / 1000)); dirY = 1000;
                    aimBase = 45 - Math.abs(45 * dirX / 1000); aimIndex = aimBase + 135;
                }
            }

            if (cursor <= 0 && tempY >= 0) {
                if (cursor * -1 <= tempY) {
                    dirX = (cursor / (tempY / 1000)); dirY = 1000;
                    aimBase = Math.abs(45 * dirX / 1000); aimIndex = aimBase + 180;
                } else {
                    dirX = -1000; dirY = tempY / (cursor / 1000) * -1;
                    aimBase = 45 - Math.abs(45 * dirY / 1000); aimIndex = aimBase + 225;
                }
            }

            if (cursor <= 0 && tempY <= 0) {
                if (cursor <= tempY) {
                    dirX = -1000; dirY = tempY / (cursor / 1000) * -1;
                    aimBase = Math.abs(45 * dirY / 1000); aimIndex = aimBase + 270;
                } else {
                    dirX = (cursor / (tempY / 1000) * -1); dirY = -1000;
                    aimBase = 45 - Math.abs(45 * dirX / 1000); aimIndex = aimBase + 315;
                }
            }
        } catch (ArithmeticException e) {}
    }

    /**
     * Applies the player's shots that touch the given sprite to its hp and returns the number of hits.
     */
    public final int checkBulletHits(int[] sprite) {
        int hits = 0;
        for (int j = 0; j < playerShots.length; j++) {
            // Live shots with an action above 5 (10 bullet, 11 missile) hit within 8 px on both
            // axes. A target already at 0 hp or below reports the hit without using up the shot. A
            // shot that hits becomes an explosion (action 5, image 9) and stops counting.
            if (playerShots[j][0] != 0 && playerShots[j][7] > 5 && playerShots[j][1] > sprite[1] - 8000 && playerShots[j][1] < sprite[1] + 8000
                    && playerShots[j][2] > sprite[2] - 8000 && playerShots[j][2] < sprite[2] + 8000) {

                if (sprite[9] <= 0) {
                    hits++;
                    return hits;
                }
                sprite[9] -= playerShots[j][11];
                playerShots[j][7] = 5;
                playerShots[j][3] = 9;
                hits++;
            }
        }
        return hits;
    }

    public final void updatePlayerShots() {
        for (int i = 0; i < playerShots.length; i++) {
            if (playerShots[i][0] != 0) {
                switch (playerShots[i][7]) {
                    case 5: // Fire explosion
                        if (animTick == 0) {
                            if (playerShots[i][3] == 12) {
                                playerShots[i][0] = 0;
                            } else { playerShots[i][3]++; animTick = 2; }
                        } else { animTick--; }
                        break;

                    case 10: // Normal Bullet
                        playerShots[i][2] -= 7000;
                        if (playerShots[i][2] <= camY) { playerShots[i][0] = 0; }
                        break;

                    case 11: // MISSILES
                        playerShots[i][1] += playerShots[i][8];
                        playerShots[i][2] += playerShots[i][9];

                        if (playerShots[i][4] == 0) {
                            playerShots[i][4] = 4;

                            // FOLLOW TARGET
                            if (sprites[playerShots[i][12]][12] <= 0 || playerShots[i][12] == playerIndex) {
                                // find new target to keep missile alive
                                for (int s = sprites.length - 2; s >= 0; s--) {
                                    if (sprites[s][12] > 0 && sprites[s][0] != 0) {
                                        playerShots[i][12] = s;
                                    }
                                }
                            } else {
                                computeAim(playerShots[i], sprites[playerShots[i][12]]);

                                aimIndex = aimIndex / 11;

                                switch (aimIndex) {
                                    case 0: playerShots[i][3] = 32; playerShots[i][5] = 0; break;
                                    case 1: case 2: playerShots[i][3] = 33; playerShots[i][5] = 0; break;
                                    case 3: case 4: playerShots[i][3] = 34; playerShots[i][5] = 0; break;
                                    case 5: case 6: playerShots[i][3] = 35; playerShots[i][5] = 0; break;
                                    case 7: case 8: playerShots[i][3] = 32; playerShots[i][5] = 5; break;
                                    case 9: case 10: playerShots[i][3] = 33; playerShots[i][5] = 5; break;
                                    case 11: case 12: playerShots[i][3] = 34; playerShots[i][5] = 5; break;
                                    case 13: case 14: playerShots[i][3] = 35; playerShots[i][5] = 5; break;
                                    case 15: case 16: playerShots[i][3] = 32; playerShots[i][5] = 3; break;
                                    case 17: case 18: playerShots[i][3] = 33; playerShots[i][5] = 3; break;
                                    case 19: case 20: playerShots[i][3] = 34; playerShots[i][5] = 3; break;
                                    case 21: case 22: playerShots[i][3] = 35; playerShots[i][5] = 3; break;
                                    case 23: case 24: playerShots[i][3] = 32; playerShots[i][5] = 6; break;
                                    case 25: case 26: playerShots[i][3] = 33; playerShots[i][5] = 6; break;
                                    case 27: case 28: playerShots[i][3] = 34; playerShots[i][5] = 6; break;
                                    case 29: case 30: playerShots[i][3] = 35; playerShots[i][5] = 6; break;
                                    case 31: playerShots[i][3] = 32; playerShots[i][5] = 0; break;
                                    default: break;
                                }

                                playerShots[i][8] = (playerShots[i][8] + (dirX * 4)) / 2;
                                playerShots[i][9] = (playerShots[i][9] + (dirY * 4)) / 2;
                            }
                        } else {
                            playerShots[i][4]--;
                        }

                        if (playerShots[i][1] < camX - 20000 ||
                                playerShots[i][1] > camX + (screenWidth * 1000) + 20000 ||
                                playerShots[i][2] < camY - 20000 ||
                                playerShots[i][2] > camY + (screenHeight * 1000) + 20000) {
                            playerShots[i][0] = 0;
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public final void updateEnemyShots() {
        for (int i = 0; i < enemyShots.length; i++) {
            if (enemyShots[i][0] != 0) {
                switch (enemyShots[i][7]) {
                    case 5: // Fire explosion
                        if (animTick == 0) {
                            if (enemyShots[i][3] == 10) {
                                enemyShots[i][0] = 0;
                            } else { enemyShots[i][3]++; animTick = 2; }
                        } else { animTick--; }
                        break;

                    case 11: // homing missile aimed at sprite [12]
                        enemyShots[i][1] += enemyShots[i][8];
                        enemyShots[i][2] += enemyShots[i][9];

                        if (enemyShots[i][4] == 0) {
                            enemyShots[i][4] = 4;
                            computeAim(enemyShots[i], sprites[enemyShots[i][12]]);

                            aimIndex = aimIndex / 11;

                            switch (aimIndex) {
                                case 0: enemyShots[i][3] = 32; enemyShots[i][5] = 0; break;
                                case 1: case 2: enemyShots[i][3] = 33; enemyShots[i][5] = 0; break;
                                case 3: case 4: enemyShots[i][3] = 34; enemyShots[i][5] = 0; break;
                                case 5: case 6: enemyShots[i][3] = 35; enemyShots[i][5] = 0; break;
                                case 7: case 8: enemyShots[i][3] = 32; enemyShots[i][5] = 5; break;
                                case 9: case 10: enemyShots[i][3] = 33; enemyShots[i][5] = 5; break;
                                case 11: case 12: enemyShots[i][3] = 34; enemyShots[i][5] = 5; break;
                                case 13: case 14: enemyShots[i][3] = 35; enemyShots[i][5] = 5; break;
                                case 15: case 16: enemyShots[i][3] = 32; enemyShots[i][5] = 3; break;
                                case 17: case 18: enemyShots[i][3] = 33; enemyShots[i][5] = 3; break;
                                case 19: case 20: enemyShots[i][3] = 34; enemyShots[i][5] = 3; break;
                                case 21: case 22: enemyShots[i][3] = 35; enemyShots[i][5] = 3; break;
                                case 23: case 24: enemyShots[i][3] = 32; enemyShots[i][5] = 6; break;
                                case 25: case 26: enemyShots[i][3] = 33; enemyShots[i][5] = 6; break;
                                case 27: case 28: enemyShots[i][3] = 34; enemyShots[i][5] = 6; break;
                                case 29: case 30: enemyShots[i][3] = 35; enemyShots[i][5] = 6; break;
                                case 31: enemyShots[i][3] = 32; enemyShots[i][5] = 0; break;
                                default: break;
                            }

                            enemyShots[i][8] = (enemyShots[i][8] + (dirX * 4)) / 2;
                            enemyShots[i][9] = (enemyShots[i][9] + (dirY * 4)) / 2;
                        } else {
                            enemyShots[i][4]--;
                        }

                        if (enemyShots[i][1] > sprites[playerIndex][1] - 8000 &&
                                enemyShots[i][1] < sprites[playerIndex][1] + 8000 &&
                                enemyShots[i][2] > sprites[playerIndex][2] - 8000 &&
                                enemyShots[i][2] < sprites[playerIndex][2] + 8000) {
                            if (sprites[playerIndex][9] > 0) {
                                sprites[playerIndex][9] -= enemyShots[i][11]; // player hp
                            } else {
                                killPlayer();
                            }
                            enemyShots[i][7] = 5; // boom action!
                            enemyShots[i][3] = 9;
                        }

                        // [10] = remaining lifetime
                        if (--enemyShots[i][10] <= 0) {
                            enemyShots[i][7] = 5;
                            enemyShots[i][3] = 9;
                        }
                        break;

                    case 201: // aimed bullet
                        enemyShots[i][1] += enemyShots[i][8];
                        enemyShots[i][2] += enemyShots[i][9];

                        // timeout
                        if (enemyShots[i][1] < camX - 20000 ||
                                enemyShots[i][1] > camX + (screenWidth * 1000) + 20000 ||
                                enemyShots[i][2] < camY - 20000 ||
                                enemyShots[i][2] > camY + (screenHeight * 1000) + 20000) {
                            enemyShots[i][0] = 0;
                        }

                        if (enemyShots[i][1] > sprites[playerIndex][1] - 8000 &&
                                enemyShots[i][1] < sprites[playerIndex][1] + 8000 &&
                                enemyShots[i][2] > sprites[playerIndex][2] - 8000 &&
                                enemyShots[i][2] < sprites[playerIndex][2] + 8000) {
                            if (sprites[playerIndex][9] > 0) {
                                sprites[playerIndex][9] -= enemyShots[i][11]; // player hp
                            } else {
                                killPlayer();
                            }
                            enemyShots[i][7] = 5; // boom action!
                            enemyShots[i][3] = 9;
                        }
                        break;

                    case 215: // bomb falling straight down
                        enemyShots[i][2] += enemyShots[i][9];

                        if (enemyShots[i][1] > sprites[playerIndex][1] - 8000 &&
                                enemyShots[i][1] < sprites[playerIndex][1] + 8000 &&
                                enemyShots[i][2] > sprites[playerIndex][2] - 8000 &&
                                enemyShots[i][2] < sprites[playerIndex][2] + 8000) {
                            if (sprites[playerIndex][9] > 0) {
                                sprites[playerIndex][9] -= enemyShots[i][11]; // player hp
                            } else {
                                killPlayer();
                            }
                            enemyShots[i][7] = 5; // boom action!
                            enemyShots[i][3] = 9;
                        }

                        // timeout
                        if (enemyShots[i][2] > camY + (screenHeight * 1000) + 20000) { enemyShots[i][0] = 0; }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public final void loadLevel(String level) {
        levelTiles = null;
        levelFlags = null;

        // Level file: width byte, height byte, tile layer, flag layer
        int fileWidth = 0;
        int fileHeight = 0;

        try {
            InputStream in = this.getClass().getResourceAsStream("/" + level);

            fileWidth = in.read();
            fileHeight = in.read();
            int fileLength = fileWidth * fileHeight;

            levelTiles = new byte[fileLength];
            levelFlags = new byte[fileLength];

            int processedBytes = 0;
            int read;
            do {
                read = in.read(levelTiles, processedBytes, levelTiles.length - processedBytes);
                processedBytes += read;
            } while (read != -1 && processedBytes < levelTiles.length);

            processedBytes = 0;

            do {
                read = in.read(levelFlags, processedBytes, levelFlags.length - processedBytes);
                processedBytes += read;
            } while (read != -1 && processedBytes < levelFlags.length);

            in.close();

        } catch (Exception e) {
            System.out.println(" > ERROR: " + "PROBLEMS DURING LEVEL LOAD " + level + " E=" + e);
        }

        mapWidth = fileWidth; mapHeight = fileHeight;
        camTileX = 0; camTileY = 0;
    }

    /**
     * Draws tiles into the background buffer: 0 = whole screen, 1..4 = shift the buffer
     * and draw the newly visible row or column.
     */
    public final void drawMapStrip(Graphics g, int strip) {
        int mapIndex = (mapWidth * camTileY) + camTileX;

        switch (strip) {
            case 0:
                for (int i = 0; i < tilesDown; i++) {
                    for (int j = 0; j < tilesAcross; j++) {
                        byte currentTile = levelTiles[mapIndex + (j + mapWidth * i)];
                        g.setClip(j * 16, i * 16, 16, 16);

                        if (levelFlags[mapIndex + (j + mapWidth * i)] < 0) {
                            g.drawRegion(icons, 0, 0, icons.getWidth(),
                                    icons.getHeight(), 2, j * 16 - ((39 - currentTile) * 16), i * 16, 20);
                        } else {
                            g.drawImage(icons, j * 16 - (currentTile * 16), i * 16, 20);
                        }
                    }
                }
                break;

            case 1:
                drawPos = screenHeight;
                while (drawPos > 0) {
                    bufferGraphics.setClip(0, drawPos, screenWidth + 16, 16);
                    bufferGraphics.drawImage(buffer, 0, 16, 20);
                    drawPos -= 16;
                }

                for (int j = 0; j < tilesAcross; j++) {
                    byte currentTile = levelTiles[(mapWidth * camTileY + camTileX) + j];
                    g.setClip(j * 16, 0, 16, 16);

                    if (levelFlags[(mapWidth * camTileY + camTileX) + j] < 0) {
                        g.drawRegion(icons, 0, 0, icons.getWidth(),
                                icons.getHeight(), 2, j * 16 - ((39 - currentTile) * 16), 0, 20);
                    } else {
                        g.drawImage(icons, j * 16 - (currentTile * 16), 0, 20);
                    }
                }
                break;

            case 2:
                bufferGraphics.drawImage(buffer, 0, -16, 20);
                for (int j = 0; j < 9; j++) {
                    byte currentTile = levelTiles[(mapWidth * (camTileY + tilesDown - 1) + camTileX) + j];
                    g.setClip(j * 16, (tilesDown - 1) * 16, 16, 16);

                    if (levelFlags[(mapWidth * (camTileY + tilesDown - 1) + camTileX) + j] < 0) {
                        g.drawRegion(icons, 0, 0, icons.getWidth(), icons.getHeight(), 2, j * 16 - ((39 - currentTile) * 16), (tilesDown - 1) * 16, 20);
                    } else {
                        g.drawImage(icons, j * 16 - (currentTile * 16), (tilesDown - 1) * 16, 20);
                    }
                }
                break;

            case 3:
                bufferGraphics.drawImage(buffer, -16, 0, 20);
                for (int i = 0; i < tilesDown; i++) {
                    byte currentTile = levelTiles[((mapWidth * camTileY) + (camTileX + tilesAcross - 1)) + (mapWidth * i)];
                    g.setClip((tilesAcross - 1) * 16, i * 16, 16, 16);

                    if (levelFlags[((mapWidth * camTileY) + (camTileX + tilesAcross - 1)) + (mapWidth * i)] < 0) {
                        g.drawRegion(icons, 0, 0, icons.getWidth(),
                                icons.getHeight(), 2, (tilesAcross - 1) * 16 - (39 - currentTile) * 16, i * 16, 20);
                    } else {
                        g.drawImage(icons, (tilesAcross - 1) * 16 - (currentTile * 16), i * 16, 20);
                    }
                }
                break;

            case 4:
                drawPos = screenWidth;
                while (drawPos > 0) {
                    bufferGraphics.setClip(drawPos, 0, 16, screenHeight + 16);
                    bufferGraphics.drawImage(buffer, 16, 0, 20);
                    drawPos -= 16;
                }

                for (int i = 0; i < tilesDown; i++) {
                    byte currentTile = levelTiles[(mapWidth * (i + camTileY) + camTileX)];
                    g.setClip(0, i * 16, 16, 16);

                    if (levelFlags[(mapWidth * (i + camTileY) + camTileX)] < 0) {
                        g.drawRegion(icons, 0, 0, icons.getWidth(),
                                icons.getHeight(), 2, 0 - (39 - currentTile) * 16, i * 16, 20);
                    } else {
                        g.drawImage(icons, 0 - (currentTile * 16), i * 16, 20);
                    }
                }
                break;

            default:
                break;
        }

        bufferGraphics.setClip(0, 0, screenWidth + 16, screenHeight + 16);
    }

    public final void drawNumber(Graphics g, String number, int posX, int posY, int anchor) {
        if (anchor == 1) {
            posX -= (number.length() * 8) / 2;
        } else if (anchor == 2) {
            posX -= (number.length() * 8);
        }

        int num = 0;
        drawPos = 0;

        while (drawPos < number.length()) {
            num = number.charAt(drawPos) - 48;
            g.setClip(posX + drawPos * 8, posY, 8, 8);
            g.drawImage(numberFont, posX + drawPos * 8 - (num * 8), posY, 20);

            drawPos++;
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public final void initLevel() {
        // find player position on map (flag 5)
        for (int i = 0; i < mapWidth * mapHeight; i++) {
            if (getFlag(i) == 5) {
                playerIndex = spawnSprite(sprites, 1, 0, 0, 16, 2, 0, 3, 0, 0, 20, 1, 0, 0, true);

                // find tile position in x AND y
                int tileY = i / mapWidth;
                int tileX = i - (tileY * mapWidth);

                camTileX = (tileX - ((screenWidth / 16) / 2));
                camTileY = (tileY - ((screenHeight / 16) / 2));

                // Edge cutting and recomputation
                if (camTileX + (screenWidth / 16) + 1 > mapWidth) {
                    camTileX = mapWidth - (screenWidth / 16 + 2);
                }
                if (camTileX < 0) { camTileX = 0; }
                if (camTileY + tilesDown > mapHeight) {
                    camTileY = mapHeight - tilesDown;
                }

                prevCamTileX = camTileX; prevCamTileY = camTileY;
                camX = camTileX * 16 * 1000; camY = camTileY * 16 * 1000;

                sprites[playerIndex][1] = (tileX * 16 * 1000) + 8000;
                sprites[playerIndex][2] = (tileY * 16 * 1000) - 8000;
                break;
            }
        }

        tempCount = Math.min(camTileY + (tilesDown / 3), mapHeight - 1);
        for (int j = camTileY; j < tempCount; j++) {
            camTileY = j;
            spawnRowEntities();
        }
        camTileY = prevCamTileY;

        sprites[playerIndex][2] = camY + (tilesDown * 16 * 1000);
    }

    public final void scrollCamera(int direction, int amount) {
        // real cam position in selected direction
        switch (direction) {
            case 1:
                camY -= amount; break;
            case 2:
                camY += amount; break;
            case 3:
                if (((camX + amount) / 1000) < ((mapWidth * 16) - screenWidth)) { camX += amount; }
                break;
            case 4:
                if (camX - amount > 0) { camX -= amount; }
                break;
            default:
                break;
        }

        // tile position
        camTileX = ((camX / 1000) / 16);
        offsetX = ((camTileX * 16) - (camX / 1000));
        camTileY = ((camY / 1000) / 16);
        offsetY = ((camTileY * 16) - (camY / 1000));

        if (prevCamTileY != camTileY && direction == 1) { // Move up = scroll down
            drawMapStrip(bufferGraphics, 1);
            spawnRowEntities();
        }

        if (prevCamTileY != camTileY && direction == 2) { // Move down = scroll up
            drawMapStrip(bufferGraphics, 2);
        }

        if (prevCamTileX != camTileX && direction == 3) { // Move right
            drawMapStrip(bufferGraphics, 3);
        }

        if (prevCamTileX != camTileX && direction == 4) { // Move left
            drawMapStrip(bufferGraphics, 4);
        }

        prevCamTileX = camTileX; prevCamTileY = camTileY;
    }

    /**
     * Creates the objects placed by flags in the map row at camTileY.
     */
    public final void spawnRowEntities() {
        int last = (camTileY * mapWidth) + mapWidth;
        for (int i = (camTileY * mapWidth); i < last; i++) {

            int tileY = i / mapWidth;
            int tileX = i - (tileY * mapWidth);

            switch (getFlag(i)) {
                case 1: // weapon power-up
                    spawnSprite(sprites, 1, (tileX * 16 * 1000) + 8000, (tileY * 16 * 1000) + 8000, 28, 0, 0, 3, 400, 0, 0, 0, 0, 0, false); break;
                case 2: // health
                    spawnSprite(sprites, 1, (tileX * 16 * 1000) + 8000, (tileY * 16 * 1000) + 8000, 29, 0, 0, 3, 401, 0, 0, 0, 0, 0, false); break;
                case 3: // missile
                    spawnSprite(sprites, 1, (tileX * 16 * 1000) + 8000, (tileY * 16 * 1000) + 8000, 30, 0, 0, 3, 402, 0, 0, 0, 0, 0, false); break;
                case 4: // special bomb!
                    spawnSprite(sprites, 1, (tileX * 16 * 1000) + 8000, (tileY * 16 * 1000) + 8000, 31, 0, 0, 3, 403, 0, 0, 0, 0, 0, false); break;
                case 6: // path follower with its own turret, start direction taken from the tile above
                    tempY = spawnSprite(sprites, 1, (tileX * 16 * 1000) + 8000, (tileY * 16 * 1000) + 8000, 19, 0, 0, 3, 200, getFlag(i - mapWidth), 5, 0, 0, 100, false);

                    for (int j = tempY + 1; j < sprites.length; j++) {
                        if (sprites[j][0] == 0) {
                            sprites[j][0] = 1; sprites[j][1] = (tileX * 16 * 1000) + 11000; sprites[j][2] = (tileY * 16 * 1000) + 8000;
                            sprites[j][3] = 5; sprites[j][4] = 0; sprites[j][5] = 0; sprites[j][6] = 36;
                            sprites[j][7] = 202;
                            sprites[j][8] = 0; sprites[j][9] = 0; sprites[j][10] = 0; sprites[j][11] = 0;
                            sprites[j][12] = 0;
                            cursor = j;
                            break;
                        }
                    }
                    sprites[cursor][8] = sprites[cursor][1]; sprites[cursor][9] = sprites[cursor][2];
                    sprites[tempY][13] = cursor;
                    break;
                case 8:
                    spawnSprite(sprites, 1, (tileX * 16 * 1000) + 8000, (tileY * 16 * 1000) + 8000, 36, 25, 0, 3, 500, 0, 3, 0, 0, 30, false); break;
                case 9:
                    spawnSprite(sprites, 1, (tileX * 16 * 1000) + 8000, (tileY * 16 * 1000) + 8000, 44, 30, 0, 3, 501, 0, 3, 0, 0, 30, false); break;
                case 10:
                    spawnSprite(sprites, 1, (tileX * 16 * 1000) + 8000, (tileY * 16 * 1000) + 8000, 45, 0, 0, 3, 700, 0, 4, 0, 0, 50, false); break;
                case 11:
                    spawnSprite(sprites, 1, (tileX * 16 * 1000) + 8000, (tileY * 16 * 1000) + 8000, 46, 0, 0, 3, 701, 0, 7, 0, 0, 70, false); break;
                case 12:
                    spawnSprite(sprites, 1, (tileX * 16 * 1000) + 8000, (tileY * 16 * 1000) + 8000, 47, 0, 0, 3, 702, 0, 1, 0, 0, 10, false); break;
                case 13:
                    spawnSprite(sprites, 1, (tileX * 16 * 1000) + 8000, (tileY * 16 * 1000) + 8000, 48, 0, 0, 3, 703, 0, 3, 0, 0, 30, false); break;
                case 14:
                    spawnSprite(sprites, 1, (tileX * 16 * 1000) + 8000, (tileY * 16 * 1000) + 8000, 49, 0, 0, 3, 704, 0, 4, 0, 0, 40, false); break;
                case 15:
                    spawnSprite(sprites, 1, (tileX * 16 * 1000) + 8000, (tileY * 16 * 1000) + 8000, 41, 0, 0, 3, 210, 0, 3, 1000, 1500, 30, true); break;
                case 16:
                    spawnSprite(sprites, 1, (tileX * 16 * 1000) + 8000, (tileY * 16 * 1000) + 8000, 42, 0, 0, 3, 211, 0, 5, 800, 1000, 50, true); break;
                case 17:
                    spawnSprite(sprites, 1, (tileX * 16 * 1000) + 8000, (tileY * 16 * 1000) + 8000, 43, 0, 0, 3, 212, 0, 5, 0, 500, 50, false); break;
                case 18:
                    spawnSprite(sprites, 1, (tileX * 16 * 1000) + 8000, (tileY * 16 * 1000) + 8000, 50, 0, 0, 3, 705, 0, 6, 0, 0, 60, false); break;
                case 19:
                    spawnSprite(sprites, 1, (tileX * 16 * 1000) + 8000, (tileY * 16 * 1000) + 8000, 51, 40, 0, 3, 502, 0, 3, 0, 0, 30, false); break;

                case 30: // Start target sequence
                    targetX = (tileX * 16 * 1000) - 5000;
                    targetY = (tileY * 16 * 1000) - 5000;
                    targetActive = true;
                    scrollSpeed = 1000;
                    break;

                case 31: // boss of stage 1 with three turrets
                    spawnX = sprites[playerIndex][1];
                    if (spawnX < 100000) {
                        spawnX = Math.max(40000, spawnX);
                    } else {
                        spawnX = Math.min(mapWidth * 16 * 1000 - 40000, spawnX);
                    }

                    cursor = spawnSprite(sprites, 1, spawnX, (tileY * 16 * 1000) - 25000, 54, 0, 0, 6, 1000, 0, 25, 0, 1000, 500, false);
                    sprites[cursor][13] = 0;
                    cursor = spawnSprite(sprites, 1, (spawnX - 6000), (tileY * 16 * 1000) - 45000, 5, 10, 0, 36, 202, 0, 0, 0, 0, 50, false);
                    sprites[cursor][8] = sprites[cursor][1]; sprites[cursor][9] = sprites[cursor][2];
                    sprites[cursor][13] = 105;
                    cursor = spawnSprite(sprites, 1, (spawnX + 14000), (tileY * 16 * 1000) - 45000, 5, 15, 0, 36, 202, 0, 0, 0, 0, 50, false);
                    sprites[cursor][8] = sprites[cursor][1]; sprites[cursor][9] = sprites[cursor][2];
                    sprites[cursor][13] = 105;
                    cursor = spawnSprite(sprites, 1, (spawnX + 4000), (tileY * 16 * 1000) - 30000, 5, 20, 0, 36, 202, 0, 0, 0, 0, 50, false);
                    sprites[cursor][8] = sprites[cursor][1]; sprites[cursor][9] = sprites[cursor][2];
                    sprites[cursor][13] = 105;

                    scrollSpeed = 0; state = 203;
                    break;

                case 32: // boss of stage 2 with four turrets
                    spawnX = sprites[playerIndex][1];
                    if (spawnX < 100000) {
                        spawnX = Math.max(40000, spawnX);
                    } else {
                        spawnX = Math.min(mapWidth * 16 * 1000 - 40000, spawnX);
                    }

                    cursor = spawnSprite(sprites, 1, spawnX, (tileY * 16 * 1000) - 25000, 54, 0, 0, 6, 1001, 0, 40, 0, 1000, 500, false);
                    sprites[cursor][13] = 0;
                    cursor = spawnSprite(sprites, 1, (spawnX - 10000), (tileY * 16 * 1000) - 25000, 5, 0, 0, 36, 202, 0, 0, 0, 0, 50, false);
                    sprites[cursor][8] = sprites[cursor][1]; sprites[cursor][9] = sprites[cursor][2];
                    sprites[cursor][13] = 105;
                    cursor = spawnSprite(sprites, 1, (spawnX + 18000), (tileY * 16 * 1000) - 25000, 5, 5, 0, 36, 202, 0, 0, 0, 0, 50, false);
                    sprites[cursor][8] = sprites[cursor][1]; sprites[cursor][9] = sprites[cursor][2];
                    sprites[cursor][13] = 105;
                    cursor = spawnSprite(sprites, 1, (spawnX + 3000), (tileY * 16 * 1000) - 14000, 5, 10, 0, 36, 202, 0, 0, 0, 0, 50, false);
                    sprites[cursor][8] = sprites[cursor][1]; sprites[cursor][9] = sprites[cursor][2];
                    sprites[cursor][13] = 105;
                    cursor = spawnSprite(sprites, 1, (spawnX + 3000), (tileY * 16 * 1000) - 45000, 5, 15, 0, 36, 202, 0, 0, 0, 0, 50, false);
                    sprites[cursor][8] = sprites[cursor][1]; sprites[cursor][9] = sprites[cursor][2];
                    sprites[cursor][13] = 105;

                    scrollSpeed = 0; state = 203;
                    break;

                case 33: // boss of stage 3 with five turrets
                    spawnX = sprites[playerIndex][1];
                    if (spawnX < 100000) {
                        spawnX = Math.max(40000, spawnX);
                    } else {
                        spawnX = Math.min(mapWidth * 16 * 1000 - 40000, spawnX);
                    }

                    cursor = spawnSprite(sprites, 1, spawnX, (tileY * 16 * 1000) - 25000, 54, 0, 0, 6, 1002, 0, 40, 0, 1000, 500, false);
                    sprites[cursor][13] = 0;
                    cursor = spawnSprite(sprites, 1, (spawnX - 15000), (tileY * 16 * 1000) - 25000, 5, 0, 0, 36, 202, 0, 0, 0, 0, 50, false);
                    sprites[cursor][8] = sprites[cursor][1]; sprites[cursor][9] = sprites[cursor][2];
                    sprites[cursor][13] = 105;
                    cursor = spawnSprite(sprites, 1, (spawnX + 23000), (tileY * 16 * 1000) - 25000, 5, 4, 0, 36, 202, 0, 0, 0, 0, 50, false);
                    sprites[cursor][8] = sprites[cursor][1]; sprites[cursor][9] = sprites[cursor][2];
                    sprites[cursor][13] = 105;
                    cursor = spawnSprite(sprites, 1, (spawnX + 3000), (tileY * 16 * 1000) - 48000, 5, 8, 0, 36, 202, 0, 0, 0, 0, 50, false);
                    sprites[cursor][8] = sprites[cursor][1]; sprites[cursor][9] = sprites[cursor][2];
                    sprites[cursor][13] = 105;
                    cursor = spawnSprite(sprites, 1, (spawnX - 13000), (tileY * 16 * 1000) - 41000, 5, 12, 0, 36, 202, 0, 0, 0, 0, 50, false);
                    sprites[cursor][8] = sprites[cursor][1]; sprites[cursor][9] = sprites[cursor][2];
                    sprites[cursor][13] = 105;
                    cursor = spawnSprite(sprites, 1, (spawnX + 20000), (tileY * 16 * 1000) - 41000, 5, 16, 0, 36, 202, 0, 0, 0, 0, 50, false);
                    sprites[cursor][8] = sprites[cursor][1]; sprites[cursor][9] = sprites[cursor][2];
                    sprites[cursor][13] = 105;

                    scrollSpeed = 0; state = 203;
                    break;

                case 34: // level end
                    state = 204;
                    break;

                default:
                    break;
            }

            if (state == 203) { playMusic(bossMusic, false); }
        }
    }

    public final void resetLevel() {
        int a = 0;

        for (a = 0; a < enemyShots.length; a++) { enemyShots[a][0] = 0; }

        for (a = 0; a < playerShots.length; a++) { playerShots[a][0] = 0; }

        for (a = 0; a < sprites.length; a++) { sprites[a][0] = 0; }

        offsetX = 0; offsetY = 0;

        targetX = -1; targetY = 0; targetActive = false; // TARGET
        scrollSpeed = 1000;

        // GENERATE TILES WITH CAM POSITION
        initLevel();
        drawMapStrip(bufferGraphics, 0);
        updateSprites();
    }

    public final int getFlag(int index) {
        int i = 0;
        if ((i = levelFlags[index]) < 0) { i += 128; }

        return i;
    }

    public final int getTileAt(int x, int y, int offX, int offY) {
        cursor = ((x / 1000) + offX) / 16;
        tempY = ((y / 1000) + offY) / 16;

        int flag;
        if ((flag = levelFlags[(tempY * mapWidth) + cursor]) < 0) { flag += 128; }
        return flag;
    }

    public final int sleepFrame(Thread ct, long st, int interval) {
        int debug = 0;
        // sleep if needed
        int stime = (int) (interval - (System.currentTimeMillis() - st));

        if (stime > 10) {
            debug = 1;
        } else if (stime < 5) {
            debug = -1;
            stime = 5;
        }

        try { Thread.sleep(stime); } catch (Exception ex) {}

        return debug;
    }

    public static final Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void playMusic(Player music, boolean prefetch) {
        try {
            try { if (music != titleMusic) { titleMusic.deallocate(); } } catch (Exception e) { }
            try { if (music != bossMusic) { bossMusic.deallocate(); } } catch (Exception e) { }
            try { if (music != currentMusic) { currentMusic.deallocate(); } } catch (Exception e) { }
            if (music == null || !musicOn) {
                return;
            }
            if (prefetch) { try { music.prefetch(); } catch (Exception e) { } }
            music.start();
        } catch (Exception e) { }
    }

    public GameCanvas(AIMS midlet) {
        this.setFullScreenMode(true);
        screenWidth = 208;
        screenHeight = this.getHeight();
        tilesAcross = (screenWidth / 16) + 1;
        tilesDown = (screenHeight / 16) + 2;
        savedNames = new Vector();
        savedScores = new Vector();
        actualName = new StringBuffer("AAAAAAAA");
        loadImages();
        buffer = Image.createImage(screenWidth + 16, screenHeight + 16);
        bufferGraphics = buffer.getGraphics();

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        bufferGraphics.setFont(font);

        sprites = new int[50][14];
        playerShots = new int[38][14];
        enemyShots = new int[50][14];

        app = midlet;
        random = new Random();

        // Open the record store, reuse or create a new one
        try {
            myRecord = RecordStore.openRecordStore("AIMS", true);

            if (myRecord.getNumRecords() < 1) { // create new from scratch!
                Vector tempNames = new Vector();

                try {
                    // read language names until no more language files exist
                    for (int i = 0;; i++) {
                        DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/LANG" + i + ".JUTF"));
                        tempNames.addElement(dis.readUTF());
                        dis.close();
                    }
                } catch (Exception e) {
                    languageNames = new String[tempNames.size()];
                    for (int i = 0; i < tempNames.size(); i++) {
                        languageNames[i] = (String) tempNames.elementAt(i);
                    }

                    tempNames.removeAllElements();

                    int maxEntries = 6;
                    for (int i = 0; i < maxEntries; i++) {
                        savedNames.addElement("...");
                        savedScores.addElement(new Integer(0));
                    }

                    cursor = 0;
                    loadLanguage(cursor);

                    // STORE LANGUAGE SETTINGS
                    try {
                        ByteArrayOutputStream out1 = new ByteArrayOutputStream();
                        DataOutputStream dos1 = new DataOutputStream(out1);

                        dos1.writeByte(cursor);
                        dos1.close();

                        byte[] languageRecord = out1.toByteArray();
                        myRecord.addRecord(languageRecord, 0, languageRecord.length);
                        // empty records for high scores and game state
                        myRecord.addRecord(null, 0, 0);
                        myRecord.addRecord(null, 0, 0);
                    } catch (Exception e2) { }

                    state = 1;
                    cursor = 255;
                    languageNames = null;
                }
            } else {
                // found older record, reuse it

                // GET LANGUAGE //
                byte[] languageRecord = myRecord.getRecord(1);
                DataInputStream bais1 = new DataInputStream(new ByteArrayInputStream(languageRecord));
                loadLanguage(bais1.readByte());
                bais1.close();

                state = 1;
                cursor = 255;

                // LOAD HIGHSCORES //
                byte[] highscoreRecord = myRecord.getRecord(2);

                if (highscoreRecord != null) {
                    DataInputStream bais2 = new DataInputStream(new ByteArrayInputStream(highscoreRecord));

                    try {
                        while (true) {
                            savedNames.addElement(bais2.readUTF());
                            savedScores.addElement(new Integer(bais2.readInt()));
                        }
                    } catch (Exception e) {
                        bais2.close();
                    }
                }

                // LOAD CURRENT GAME STATE (if available) //
                byte[] currentGameRecord = myRecord.getRecord(3);

                if (currentGameRecord != null) {
                    DataInputStream bais3 = new DataInputStream(new ByteArrayInputStream(currentGameRecord));
                    levelNumber = bais3.readInt();
                    lives = bais3.readInt();
                    score = bais3.readInt();
                    weaponLevel = bais3.readByte();
                    missileCount = bais3.readByte();
                    bombCount = bais3.readByte();
                    menuCursor = 1;
                }
            }
        } catch (Exception e) { }

        try {
            titleMusic = Manager.createPlayer(this.getClass().getResourceAsStream("aims-titel.MID"), "audio/midi");
            titleMusic.realize();
            titleMusic.setLoopCount(-1);
            ((VolumeControl) titleMusic.getControl("VolumeControl")).setLevel(50);

            bossMusic = Manager.createPlayer(this.getClass().getResourceAsStream("aims-endboss.MID"), "audio/midi");
            bossMusic.realize();
            bossMusic.setLoopCount(-1);
            ((VolumeControl) bossMusic.getControl("VolumeControl")).setLevel(50);

            music1 = Manager.createPlayer(this.getClass().getResourceAsStream("1.MID"), "audio/midi");
            music1.realize();
            music1.setLoopCount(-1);
            ((VolumeControl) music1.getControl("VolumeControl")).setLevel(50);

            music2 = Manager.createPlayer(this.getClass().getResourceAsStream("2.MID"), "audio/midi");
            music2.realize();
            music2.setLoopCount(-1);
            ((VolumeControl) music2.getControl("VolumeControl")).setLevel(50);

            music3 = Manager.createPlayer(this.getClass().getResourceAsStream("3.MID"), "audio/midi");
            music3.realize();
            music3.setLoopCount(-1);
            ((VolumeControl) music3.getControl("VolumeControl")).setLevel(50);

            currentMusic = music1;
        } catch (Exception e) { }
    }
}
