/*
 * Runs every screen of a touch app on one full-screen GameCanvas: a splash and loading screen, a
 * main menu, three sound-backed "aloud" pages, a two-column emoticon grid with a swipeable view
 * for each emoticon, an on-screen keyboard, a stored phrase list, scrolling bitmap "flash" text
 * and four info pages. startGameLoop starts a thread running run(), which on every pass advances
 * the state of the current screen value, draws it with renderGraphics, flushes and sleeps. Pointer
 * callbacks only change shared fields (drag offsets, move, MOV_STATE, screen), and the next loop
 * pass acts on them. setScreen loads a screen's resources and records it in lastScreen, so
 * transient scroll and page-turn screens can return to it. Landscape screens are painted into a
 * 640x360 buffer shown through a Sprite rotated 90 degrees, and touches on them are rotated back
 * before hit tests.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Runnable supplies the frame loop, CommandListener receives the save alert's Yes and No, and
 * PlayerListener receives end-of-clip events from the aloud sound player.
 */
public class ExpressCanvas extends GameCanvas implements Runnable, CommandListener, PlayerListener {

    /**
     * Canvas size is read once in the constructor, after full-screen mode is set. Only the screen
     * clears use it; all layout uses fixed 360x640 portrait coordinates.
     */
    private static int w;
    private static int h;
    /**
     * Current screen: 0 loading, 1 main menu, 2 aloud animation, 3 quiet list (4/5 scrolling),
     * 6 emoticon view, 7 keyboard, 8 flash text, 9/10 page move, 11 page settle, 14 about,
     * 15 phrase list (16/17 scrolling), 18 info, 99 splash.
     */
    private static int screen;
    /**
     * Index into anims of the grid thumbnail under the last press, or -1 right after the grid is
     * opened; setScreen(6) starts the emoticon view on this index.
     */
    private static int selectedMenuIndex;
    /**
     * Incremented at the top of every loop pass and reused as a per-screen timer: the splash ends
     * past 50, loading past 100, page turns count up from 0, and blink phases take its parity or
     * its position in a 0..20 cycle.
     */
    private static int iFrame = 0;
    /**
     * Second frame counter: a silent aloud page stops animating after 40 frames and the keyboard
     * hint hides after 50; setScreen zeroes it.
     */
    private static int timer;
    /**
     * Milliseconds slept after each rendered frame.
     */
    private static long sleep = 30L;
    /**
     * X of the touch that began a page drag; move is measured from it.
     */
    private static int move_x;
    /**
     * Y of the latest press. Releases compare against it to tell a tap (under 5 px of travel) from
     * a drag, and the phrase list uses it to detect a press held in place.
     */
    private static int startYScroll;

    private Image imgLoading;
    private Image imgIntro;
    private Image imgBackGround;
    private Image panelBg;
    private Image imgTransparent;
    private Image imgUpArrow;
    private Image imgDownArrow;
    private Image imgExit;
    private Image imgFlashBackGround;
    private Image imgYellowBound;
    private Image imgAbout;
    private Image imgLogoExpress;
    /**
     * Aloud page frames, indexed [page][frame]; setScreen(2) loads them once with 5, 5 and 8
     * frames.
     */
    private Image[][] anim;
    /**
     * Five extra frames drawn twice beside the main image on aloud page 1, stepped by the same
     * frameIndex as that page's 5 frames.
     */
    private Image[] animSide;

    /**
     * Row height of the active list: 215 on the emoticon grid, where one row holds two thumbnails,
     * and 54 on the phrase list. setScreen(3) and setList set it.
     */
    private int LINE_HEIGHT;
    /**
     * Visible list height: two rows (430 px) on the grid and ten rows (540 px) on the phrase list.
     */
    private int listHeight;
    /**
     * Top y of the list viewport: 88 on the grid and 63 on the phrase list.
     */
    private int menuTop;
    /**
     * Committed scroll offset in pixels. While a finger is down the live offset is scroll_y -
     * drag_y, and a release folds drag_y into it.
     */
    private int scroll_y;
    /**
     * First visible row, computed as (scroll_y - drag_y) / LINE_HEIGHT and clamped at 0.
     */
    private int firstItem;
    /**
     * firstItem as it was the last time the grid rested; the grid's momentum screens stop at most
     * two rows away from it.
     */
    private int old_firstItem;
    /**
     * Total content height in pixels, never less than listHeight, so short lists do not scroll.
     */
    private int itemListLength;
    /**
     * In the lists it counts drag events and then acts as flick speed, decaying each frame. In
     * page turns it is the per-frame step, starting at 72 and falling by 8 every second frame.
     */
    private int scroll_velocity;
    /**
     * Finger offset from startYScroll during a list drag. It is positive when the finger has moved
     * down, which pulls earlier rows into view.
     */
    private int drag_y;
    /**
     * 0 when idle, 1 while a press or drag on a list is in progress.
     */
    private int drag_state;
    /**
     * Latest finger y. The phrase list compares it with startYScroll to tell a held press from a
     * drag.
     */
    private int last_release_y;
    /**
     * drag_y before the latest drag event. Releases compare the two to learn the final direction
     * of travel.
     */
    private int old_drag_y;
    /**
     * Last two finger y samples, written alternately; half their difference becomes the phrase
     * list's flick speed.
     */
    private int[] drag_y_history = new int[2];
    private int drag_y_history_idx;

    /**
     * X of the flash text's left end in landscape coordinates. It moves 15 px left per frame and
     * wraps back to 640.
     */
    private static int movContentX;
    /**
     * Text being typed on the keyboard, or the phrase picked from the list for the flash view.
     */
    private String text;
    /**
     * Trimmed, upper-cased text that scrolls on the flash screen.
     */
    private static String textMove = "";
    /**
     * Characters typed so far against the limit of 40. Letters, symbols and spaces add one and
     * delete removes one.
     */
    private static int charCount = 0;
    /**
     * True once the aloud animation has finished, which happens when the clip ends, the silent
     * timeout runs out, or the page is dragged. The loop then holds frame 0.
     */
    private static boolean isEnd = false;

    /**
     * Delete button for the phrase list. Its textColor field serves as a state: 0 hidden, 1 shown
     * after a held press, 2 armed so the next press and release deletes.
     */
    private ButtonWidget buttonDelete;
    private Image imgDeleteMsg;
    /**
     * True from a press on a phrase row until the next release; only while it is set can the hold
     * timer reveal the delete button.
     */
    private boolean isRowHeld;

    /**
     * Emoticon names, indexed by page number on the emoticon screen. Each name builds the paths of
     * its thumbnail, its static image and its frame folder.
     */
    private String[] anims = {"HAPPY", "SAD", "BIG HUG", "WINKING", "BIG GRIN", "LOVE", "LAUGH", "KISS",
        "ANGRY", "THINKING", "NERD", "SURPRISE", "SLEEPING", "CRYING", "CONFUSED", "ANGEL",
        "DEVIL", "COOL", "DON\'T TELL", "BROKEN HEART", "PARTY", "LIAR", "DROOLING", "D\'OH", "NOT TALKING", "LOSER",
        "CALL ME", "YAWN", "SICK", "BLUSHING", "DREAMING", "WAVE", "SILLY", "TONGUE", "CLOWN",
        "HURRY UP", "NAIL BITING", "THUMBS UP", "THUMBS DOWN"};
    /**
     * Frame count for each emoticon, by its index in anims. A zero means the emoticon has only its
     * static image.
     */
    private int[] animsLen = {0, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0, 0, 11, 0, 16, 0, 0, 12, 0, 13, 0, 0, 0, 0, 0, 0,
        5, 8, 11, 0, 0, 0, 0, 0, 0, 0, 11, 0, 11, 0};
    /**
     * Current index into imAnim, advanced every third render tick.
     */
    public int iAnim = 0;
    public int frameTick = 0;
    /**
     * Frames of the emoticon now shown, loaded from its folder when the emoticon view opens or a
     * page turn finishes.
     */
    public Image imAnim[];

    /**
     * Glyph order of the bitmap font: a character's position here selects its image in imBFont.
     * Only capitals are present, which is why flash text is upper-cased.
     */
    private String bigFont = "_/:()#$&@.,?!\"\'%0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private Image imBFont[] = new Image[bigFont.length()];

    private ExpressMidlet midlet;

    /**
     * The loop keeps running while this is true; startGameLoop sets it.
     */
    private static boolean threadResume;

    private ButtonWidget aloud;
    private ButtonWidget quiet;
    private ButtonWidget homeBtn;
    private ButtonWidget backBtn;
    private ButtonWidget exitBtn;
    private ButtonWidget mute;
    private ButtonWidget moreButton;
    /**
     * 640x360 landscape buffer for the keyboard, flash text and info screens and their page turns.
     * It is created on first use and shared by all three.
     */
    private Image offScreen;
    /**
     * Sprite over offScreen, turned 90 degrees and placed at 0,0 so the 640x360 buffer fills the
     * 360x640 portrait screen.
     */
    private Sprite rotatedPage;
    private ButtonWidget flash;
    /**
     * One button per emoticon. Each top value is a list coordinate taken at scroll 0, so drawing
     * and hit tests shift it by -scroll_y + drag_y.
     */
    private ButtonWidget[] buttonThumbnail;
    /**
     * Two page slots. The current page sits in evenImg when animCount is even and in oddImg when
     * it is odd, so during a turn the other slot still holds the outgoing page.
     */
    private Image oddImg;
    private Image evenImg;
    /**
     * First images of the neighbouring pages. They are reloaded after each turn so a drag can
     * reveal them at once.
     */
    private Image prevImg;
    private Image nextImg;

    /**
     * Group index into animLengths. That array has a single entry, so every update here leaves it
     * at 0.
     */
    private static int animIndex;
    /**
     * Current page in the active page set: the aloud page, the emoticon index or the info page.
     */
    private static int animFrameNo;
    /**
     * Page count per group. setScreen overwrites its only entry with 3 for aloud, 39 for emoticons
     * and 4 for info.
     */
    private static int animLengths[] = {39};
    /**
     * Same page count as animLengths[0]. Rendering paints black instead of a neighbour when
     * animCount is at or past len - 1.
     */
    private static int len = 39;
    /**
     * Page counter whose parity picks the even or odd slot. It steps by one with each turn and is
     * not wrapped, unlike animFrameNo.
     */
    private static int animCount;
    /**
     * Horizontal page offset in pixels; a positive value shifts the current page left. Drags set
     * it, turns grow it to the page width, and the settle screen walks it back to 0.
     */
    private static int move;
    /**
     * move before the latest drag event. A release compares the two so that a drag that reversed
     * at the end does not turn the page.
     */
    private static int old_move;
    /** 52 = turn to previous page, 54 = turn to next page. */
    private static int MOV_STATE;
    /**
     * True while a finger drags a page; a release clears it.
     */
    public boolean isMoving;

    /**
     * On-screen key rows holding 10, 9, 7 and 5 keys. The last row holds the ABC, OK, space,
     * delete and .123 keys.
     */
    private ButtonWidget[] key_0;
    private ButtonWidget[] key_1;
    private ButtonWidget[] key_2;
    private ButtonWidget[] key_3;

    /**
     * Labels for the first three key rows. Each string needs at least as many characters as its
     * row has keys, because key i takes substring(i, i + 1).
     */
    private static String char_0;
    private static String char_1;
    private static String char_2;

    private Image imgInfo;
    private Image imgSelector;
    private Image imgKeyInstruction;
    private Image imgInputHead;
    /**
     * Screen last entered through setScreen. The transient screens 4, 5, 9, 10, 11, 16 and 17 are
     * entered by assigning screen directly and return here.
     */
    private int lastScreen = 0;
    /**
     * Current frame of anim[animFrameNo]. It also indexes animSide, whose 5 frames match aloud
     * page 1's 5 frames.
     */
    private int frameIndex;
    /**
     * Sound of the current aloud page. playSound replaces it from its own thread, so it can still
     * be null for a few frames after a page opens.
     */
    public Player player;

    /**
     * Phrase list scroll bar data
     */
    private static int scrollBarY = 0;
    private static int scrollBarHeight = 0;
    private static int scrollLength = 0;
    private static boolean isScrolling = false;
    private static boolean isActive = false;
    private static int indexActive = 0;

    /**
     * Info screen data
     */
    private String[] infoAnims = {"info_1", "info_2", "info_3", "info_4"};
    private ButtonWidget infoBtn;
    private ButtonWidget topHomeBtn;

    /**
     * Phrase data
     */
    private static final String[] defaultPhrases = {"HI", "HELLO!", "HOW ARE YOU?", "GOOD DAY", "TAKE CARE", "GOOD MORNING", "THANK YOU", "I LOVE YOU", "HAVE FUN!", "GOOD BYE", "COFFEE?", "LET\'S TAKE A BREAK!", "WHAT\'S UP?",
        "CALL ME", "SEE YOU TOMORROW", "GET LOST!", "ARE YOU CRAZY?", "HAPPY BIRTHDAY", "SHALL WE GO FOR A MOVIE?", "BORED TO DEATH!", "GOOD NIGHT", "BEST WISHES", "KEEP SMILING", "HAPPY HOLIDAYS", "LET\'S PARTY TONIGHT!"};
    /**
     * Phrases in the same order as the "Express" records. Being static it survives screen changes,
     * and it is read from the store only while empty.
     */
    private static Vector defineStores = new Vector();

    /**
     * RMS data
     */
    private RecordStore rsDefault;
    /**
     * rsDefault is the "ExpressTemplate" store, whose record 1 holds "false" until the default
     * phrases are copied and "true" after; rs is the "Express" phrase store, read back as record
     * ids 1..n.
     */
    private RecordStore rs;
    /**
     * Yes/No alert shown when OK is pressed on the keyboard with text; this canvas handles its
     * commands.
     */
    private Alert saveAlert;
    private Command yesCommand;
    private Command noCommand;

    /**
     * True while a list is being prepared. The renderer, loop and touch handlers for that list
     * skip their work until it clears.
     */
    public boolean isLoading;
    /**
     * Set when OK is pressed with no text; the keyboard then blinks a hint until a touch or 50
     * frames pass.
     */
    public boolean showTextHint;
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    public ExpressCanvas(ExpressMidlet midlet) {
        // Passing true suppresses the normal key event calls for game keys; all input here arrives
        // through the pointer callbacks.
        super(true);
        setFullScreenMode(true);

        // Read after full-screen mode is set so the clears cover the whole display.
        w = getWidth();
        h = getHeight();

        /**
         * Loading Screen *
         */
        try {
            imgIntro = Image.createImage("/res/nextwavelogo.png");
            imgLoading = Image.createImage("/res/Loading.png");

            if (imgAbout == null) {
                imgAbout = Image.createImage("/res/about_logo.png");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Creates the seeding flag on first run. Record 1 holds "false" until setScreen(15) copies
        // the default phrases into "Express" and rewrites it as "true".
        try {
            rsDefault = RecordStore.openRecordStore("ExpressTemplate", true);
            if (rsDefault.getNumRecords() <= 0) {
                System.out.println("rsDefault created");
                rsDefault.addRecord("false".getBytes(), 0, "false".getBytes().length);
            }
            rsDefault.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }

        this.midlet = midlet;
        // Starts on the splash screen, but nothing advances or draws until startGameLoop is
        // called.
        setScreen(99);
    }

    /**
     * Starts the frame loop on a new thread. Call it once after construction, because each call
     * starts another thread running run() on the same shared fields.
     */
    public final void startGameLoop() {
        threadResume = true;
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Each pass bumps iFrame, advances the current screen, then draws, flushes and sleeps. An
     * exception in any step is printed and the loop goes on with the next frame.
     */
    public void run() {
        while (threadResume) {
            try {
                iFrame++;
                // The switch leaves in three ways. break update goes straight to rendering; break
                // pageTurn runs the page-turn start below and the info repaint; a plain break
                // (keyboard and flash text) falls to the off-screen repaint.
                update:
                {
                    pageTurn:
                    {
                        switch (screen) {
                            case 0:
                                // setScreen does not reset iFrame, so loading ends at frame 101,
                                // about 50 frames after the splash hands over at frame 51.
                                if (iFrame > 100) {
                                    imgLoading = null;
                                    setScreen(1);
                                }
                                break update;

                            case 2:
                                // The page animates only while it rests (move == 0). Once a drag
                                // starts, the branch below stops the sound and ends the animation.
                                if (move == 0) {
                                    if (anim == null || anim[animFrameNo] == null) {
                                        break pageTurn;
                                    }
                                    // After the animation has ended, the page holds its first
                                    // frame until a new sound or a settle restarts it.
                                    if (isEnd) {
                                        frameIndex = 0;
                                        if (animCount % 2 == 0) {
                                            evenImg = anim[animFrameNo][frameIndex];
                                        } else {
                                            oddImg = anim[animFrameNo][frameIndex];
                                        }
                                        break pageTurn;
                                    }
                                    // Steps cyclically through the page's frames; on page 2, with
                                    // 8 frames, index 7 wraps to 0.
                                    frameIndex = (frameIndex + 1) % anim[animFrameNo].length;
                                    // The frame goes into the slot of the current page's parity,
                                    // which is the slot the renderer draws.
                                    if (animCount % 2 == 0) {
                                        evenImg = anim[animFrameNo][frameIndex];
                                    } else {
                                        oddImg = anim[animFrameNo][frameIndex];
                                    }
                                    // With sound enabled, the clip's end event sets isEnd. Without
                                    // sound, the timer below ends the animation after 40 frames.
                                    if (mute.enabled) {
                                        break pageTurn;
                                    }
                                    // without sound the animation ends after a fixed number of frames
                                    timer++;
                                    if (timer <= 40) {
                                        break pageTurn;
                                    }
                                    timer = 0;
                                } else {
                                    // player can still be null while playSound's thread creates
                                    // it.
                                    if (player == null) {
                                        break pageTurn;
                                    }
                                    // The dragged page's clip stops here, and isEnd below ends its
                                    // animation. A settle restarts the clip, and a completed turn
                                    // plays the new page's sound.
                                    player.stop();
                                }
                                isEnd = true;
                                break pageTurn;

                            case 3:
                                // While thumbnails load, iFrame cycles through 0..20, so the
                                // LOADING text, drawn only when iFrame < 9, blinks.
                                if (isLoading && iFrame > 20) {
                                    iFrame = 0;
                                }
                                // Once released, a list pulled past either end springs back 10 px
                                // per frame. The upper limit is itemListLength - listHeight, which
                                // for 39 emoticons is 4300 - 430 = 3870.
                                if (drag_state == 0) {
                                    if (scroll_y < 0) {
                                        scroll_y += 10;
                                        if (scroll_y > 0) {
                                            scroll_y = 0;
                                        }
                                    } else if (scroll_y > itemListLength - listHeight) {
                                        scroll_y -= 10;
                                        if (scroll_y < itemListLength - listHeight) {
                                            scroll_y = itemListLength - listHeight;
                                        }
                                    }
                                    // Records the row the grid rests on; the momentum screens
                                    // measure their two-row limit from it.
                                    old_firstItem = firstItem;
                                }
                                // With the finger down, the visible row follows the live offset.
                                // For example, scroll_y 430 and drag_y -100 give 530 / 215 = row
                                // 2.
                                firstItem = (scroll_y - drag_y) / LINE_HEIGHT;
                                if (firstItem < 0) {
                                    firstItem = 0;
                                }
                                break update;

                            case 4:
                                // Speed decays by one plus a tenth per frame; 20 becomes 19 and
                                // then 18, and 10 becomes 9 and then 9.
                                scroll_velocity--;
                                scroll_velocity -= scroll_velocity / 10;
                                if (scroll_velocity > 0) {
                                    // Scrolling stops once the last row is at the top of the
                                    // viewport.
                                    if (scroll_y < itemListLength - LINE_HEIGHT) {
                                        scroll_y += 10 + scroll_velocity;
                                        if (scroll_y > itemListLength - LINE_HEIGHT) {
                                            scroll_y = itemListLength - LINE_HEIGHT;
                                        }
                                    } else {
                                        scroll_velocity = 0;
                                    }
                                    firstItem = (scroll_y - drag_y) / LINE_HEIGHT;
                                    if (firstItem < 0) {
                                        firstItem = 0;
                                    }
                                } else if (scroll_y < (firstItem + 2) * LINE_HEIGHT) {
                                    if (scroll_velocity < 0) {
                                        scroll_velocity = 0;
                                    }
                                    scroll_y += 10 + scroll_velocity;
                                } else {
                                    scroll_y = (firstItem + 2) * LINE_HEIGHT;
                                    scroll_velocity = 0;
                                    screen = 3;
                                }
                                // A flick never carries more than two rows past where the grid
                                // last rested.
                                if (scroll_y >= (old_firstItem + 2) * LINE_HEIGHT) {
                                    scroll_y = (old_firstItem + 2) * LINE_HEIGHT;
                                    scroll_velocity = 0;
                                    screen = 3;
                                }
                                break update;

                            case 5:
                                // Mirror of screen 4 for scrolling toward earlier rows. scroll_y
                                // falls, is clamped at 0, and stops at old_firstItem - 2 rows.
                                scroll_velocity--;
                                scroll_velocity -= scroll_velocity / 10;
                                if (scroll_velocity > 0) {
                                    if (scroll_y > 0) {
                                        scroll_y -= 10 + scroll_velocity;
                                        if (scroll_y < 0) {
                                            scroll_y = 0;
                                        }
                                    } else {
                                        scroll_velocity = 0;
                                    }
                                    firstItem = (scroll_y - drag_y) / LINE_HEIGHT;
                                    if (firstItem < 0) {
                                        firstItem = 0;
                                    }
                                } else if (scroll_y > (old_firstItem - 2) * LINE_HEIGHT) {
                                    if (scroll_velocity < 0) {
                                        scroll_velocity = 0;
                                    }
                                    scroll_y -= 10 + scroll_velocity;
                                } else {
                                    scroll_y = (old_firstItem - 2) * LINE_HEIGHT;
                                    scroll_velocity = 0;
                                    screen = 3;
                                }
                                firstItem = (scroll_y - drag_y) / LINE_HEIGHT;
                                if (firstItem < 0) {
                                    firstItem = 0;
                                }
                                if (scroll_y <= (old_firstItem - 2) * LINE_HEIGHT) {
                                    scroll_y = (old_firstItem - 2) * LINE_HEIGHT;
                                    scroll_velocity = 0;
                                    screen = 3;
                                }
                                break update;

                            // The emoticon view and info pages have no per-frame state of their
                            // own; they only need the page-turn check below.
                            case 6:
                            case 18:
                                break pageTurn;

                            // The keyboard has no timed state, but falling through repaints the
                            // rotated buffer so the cursor and hint blink.
                            case 7:
                                break;

                            case 8:
                                // The flash text moves 15 px left per frame. Once its right end
                                // passes x 0, it re-enters from 640, the right edge of the
                                // landscape page.
                                movContentX -= 15;
                                if (movContentX + measureString(textMove) < 0) {
                                    movContentX = 640;
                                }
                                break;

                            case 9:
                            case 10:
                                // Page turn in progress. The step shrinks by 8 every second frame
                                // and move grows by it. A turn starting from a 50 px drag gives
                                // 122, 186, 250, 306 and then 362, which is clamped to the 360 px
                                // portrait width.
                                if ((iFrame & 1) == 0) {
                                    scroll_velocity -= 8;
                                }

                                if (iFrame > 0) {
                                    move += scroll_velocity;
                                    if ((lastScreen == 2 || lastScreen == 6) && move > 360) {
                                        move = 360;
                                        // iFrame is set to -1 so the next pass, after its
                                        // increment, sees 0 and finishes the turn.
                                        iFrame = -1;
                                        if (lastScreen == 6) {
                                            // The emoticon view drops the old frames and loads the
                                            // frames of the page just turned to, so they are ready
                                            // when the view returns.
                                            imAnim = null;
                                            System.gc();
                                            imAnim = new Image[animsLen[animFrameNo]];
                                            for (int i = 0; i < animsLen[animFrameNo]; i++) {
                                                imAnim[i] = Image.createImage("/res/v2/" + anims[animFrameNo] + "/" + (i + 1) + ".png");
                                            }
                                        }
                                    }

                                    // Info pages are landscape, so their turn runs to 640.
                                    if (lastScreen == 18 && move > 640) {
                                        move = 640;
                                        iFrame = -1;
                                    }
                                } else if (iFrame == 0) {
                                    // Finishing the turn: the neighbours of the new page are
                                    // loaded and the view returns to the page screen with the step
                                    // reset for the next turn.
                                    loadPrevImage();
                                    loadNextImage();
                                    isMoving = false;
                                    move = 0;
                                    scroll_velocity = 72;
                                    screen = lastScreen;
                                    if (lastScreen == 2) {
                                        frameIndex = 0;
                                        timer = 0;
                                        // On an aloud page the animation restarts from frame 0
                                        // with the new page's sound.
                                        playSound(animFrameNo);
                                    }
                                    System.gc();
                                }

                                // While an info turn runs, the rotated buffer is redrawn every
                                // frame. Once the screen has switched back to 18, the info path
                                // repaints it.
                                if (lastScreen == 18 && (screen == 9 || screen == 10)) {
                                    paintOffScreen(offScreen.getGraphics());
                                    if (rotatedPage == null) {
                                        rotatedPage = new Sprite(offScreen);
                                    } else {
                                        rotatedPage.setImage(offScreen, 640, 360);
                                        rotatedPage.setTransform(Sprite.TRANS_NONE);
                                    }
                                    rotatedPage.setTransform(Sprite.TRANS_ROT90);
                                    rotatedPage.setPosition(0, 0);
                                }
                                break update;

                            case 11:
                                // A drag too short to turn the page slides back 20 px per frame
                                // from either side. For example, 50 becomes 30, then 10, then -10,
                                // which is clamped to 0, and the page screen returns.
                                if (move > 0) {
                                    move -= 20;
                                    if (move < 0) {
                                        move = 0;
                                        screen = lastScreen;
                                        if (lastScreen == 2) {
                                            // The drag stopped the clip; it restarts only if sound
                                            // is enabled, and the animation resumes.
                                            if (mute.enabled) {
                                                player.start();
                                            }
                                            timer = 0;
                                            isEnd = false;
                                        }
                                    }
                                } else {
                                    // A move of exactly 0 also lands here and returns at once,
                                    // since 20 is clamped back to 0.
                                    move += 20;
                                    if (move > 0) {
                                        move = 0;
                                        screen = lastScreen;
                                        if (lastScreen == 2) {
                                            if (mute.enabled) {
                                                player.start();
                                            }
                                            timer = 0;
                                            isEnd = false;
                                        }
                                    }
                                }
                                System.gc();

                                if (lastScreen == 18 && screen == 11) {
                                    paintOffScreen(offScreen.getGraphics());
                                    if (rotatedPage == null) {
                                        rotatedPage = new Sprite(offScreen);
                                    } else {
                                        rotatedPage.setImage(offScreen, 640, 360);
                                        rotatedPage.setTransform(Sprite.TRANS_NONE);
                                    }
                                    rotatedPage.setTransform(Sprite.TRANS_ROT90);
                                    rotatedPage.setPosition(0, 0);
                                }
                                break update;

                            case 15:
                                // The list keeps still while setScreen(15) rebuilds it.
                                if (!isLoading) {
                                    if (drag_state == 0) {
                                        if (scroll_y < 0) {
                                            scroll_y += 10;
                                            if (scroll_y > 0) {
                                                scroll_y = 0;
                                            }
                                            // Overscroll spring as on the grid, with the scroll
                                            // bar moved by scroll_y / scrollLength pixels.
                                            scrollBarY = scroll_y / scrollLength;
                                            isScrolling = true;
                                        } else if (scroll_y > itemListLength - listHeight) {
                                            scroll_y -= 10;
                                            if (scroll_y < itemListLength - listHeight) {
                                                scroll_y = itemListLength - listHeight;
                                            }
                                            scrollBarY = scroll_y / scrollLength;
                                            isScrolling = true;
                                        } else {
                                            isScrolling = false;
                                        }
                                    }
                                    firstItem = (scroll_y - drag_y) / LINE_HEIGHT;
                                    if (firstItem < 0) {
                                        firstItem = 0;
                                    }
                                    // a press held in place shows the delete button
                                    if (isRowHeld && buttonDelete.textColor == 0 && iFrame > 10 && Math.abs(startYScroll - last_release_y) < 15) {
                                        buttonDelete.textColor = 1;
                                    }
                                }
                                break update;

                            case 16:
                                scroll_velocity--;
                                // Flick toward earlier phrases. Speed decays by one plus a fifth
                                // per frame (20 becomes 19, then 16), then the list glides 10 px
                                // per frame back to the top edge of row firstItem.
                                scroll_velocity -= scroll_velocity / 5;
                                if (scroll_velocity > 0) {
                                    if (scroll_y > 0) {
                                        scroll_y -= 10 + scroll_velocity;
                                        if (scroll_y < 0) {
                                            scroll_y = 0;
                                        }
                                    } else {
                                        scroll_velocity = 0;
                                    }
                                    firstItem = (scroll_y - drag_y) / LINE_HEIGHT;
                                    if (firstItem < 0) {
                                        firstItem = 0;
                                    }
                                } else if (scroll_y > firstItem * LINE_HEIGHT) {
                                    scroll_y -= 10;
                                } else {
                                    scroll_y = firstItem * LINE_HEIGHT;
                                    scroll_velocity = 0;
                                    screen = 15;
                                }
                                // The scroll bar tracks every step of the flick.
                                scrollBarY = scroll_y / scrollLength;
                                isScrolling = true;
                                break update;

                            case 17:
                                // Flick toward later phrases, ending aligned on the row after
                                // firstItem.
                                scroll_velocity--;
                                scroll_velocity -= scroll_velocity / 5;
                                if (scroll_velocity > 0) {
                                    if (scroll_y < itemListLength - LINE_HEIGHT) {
                                        scroll_y += 10 + scroll_velocity;
                                        if (scroll_y > itemListLength - LINE_HEIGHT) {
                                            scroll_y = itemListLength - LINE_HEIGHT;
                                        }
                                    } else {
                                        scroll_velocity = 0;
                                    }
                                    firstItem = (scroll_y - drag_y) / LINE_HEIGHT;
                                    if (firstItem < 0) {
                                        firstItem = 0;
                                    }
                                } else if (scroll_y < (firstItem + 1) * LINE_HEIGHT) {
                                    scroll_y += 10;
                                } else {
                                    scroll_y = (firstItem + 1) * LINE_HEIGHT;
                                    scroll_velocity = 0;
                                    screen = 15;
                                }
                                scrollBarY = scroll_y / scrollLength;
                                isScrolling = true;
                                break update;

                            case 99:
                                // The splash stays for 50 frames, then the loading screen takes
                                // over.
                                if (iFrame > 50) {
                                    setScreen(0);
                                }
                                break update;

                            // The main menu, about screen and any other screen only need drawing.
                            default:
                                break update;
                        }

                        // keyboard and flash text screens are drawn off screen and rotated
                        paintOffScreen(offScreen.getGraphics());
                        // Reached by a plain break from the keyboard and flash text cases. The
                        // sprite is built once and then reused with the redrawn buffer, its
                        // rotation cleared and set again before positioning at 0,0.
                        if (rotatedPage == null) {
                            rotatedPage = new Sprite(offScreen);
                        } else {
                            rotatedPage.setImage(offScreen, 640, 360);
                            rotatedPage.setTransform(Sprite.TRANS_NONE);
                        }
                        rotatedPage.setTransform(Sprite.TRANS_ROT90);
                        rotatedPage.setPosition(0, 0);
                        // The hint blinks over iFrame's 0..20 cycle and disappears after 50
                        // frames.
                        if (showTextHint) {
                            timer++;
                            if (iFrame > 20) {
                                iFrame = 0;
                            }
                            if (timer > 50) {
                                showTextHint = false;
                                timer = 0;
                            }
                        }
                        break update;
                    }

                    // Starts a turn to the previous page chosen by the last release: the page
                    // counters step back, wrapping from page 0 to the last page.
                    if (MOV_STATE == 52) {
                        animCount--;
                        if (animFrameNo > 0) {
                            animFrameNo--;
                        } else if (animIndex > 0) {
                            animIndex--;
                            animFrameNo = animLengths[animIndex] - 1;
                        } else {
                            animIndex = animLengths.length - 1;
                            animFrameNo = animLengths[animIndex] - 1;
                        }
                        // The revealed page goes into the slot of the new parity, and the outgoing
                        // page stays in the other slot for the slide on screen 10.
                        if (animCount % 2 == 0) {
                            evenImg = prevImg;
                        } else {
                            oddImg = prevImg;
                        }
                        // iFrame starts at 0, so the first turn frame is 1, which is odd, and the
                        // step is not reduced before its first use.
                        iFrame = 0;
                        scroll_velocity = 72;
                        screen = 10;
                        MOV_STATE = 0;
                    } else if (MOV_STATE == 54) {
                        animCount++;
                        // Starts a turn to the next page, wrapping from the last page to 0. Screen
                        // 9 then slides the new page in from the right.
                        animFrameNo = (animFrameNo + 1) % animLengths[animIndex];
                        if (animFrameNo == 0) {
                            animIndex = (animIndex + 1) % animLengths.length;
                        }
                        if (animCount % 2 == 0) {
                            evenImg = nextImg;
                        } else {
                            oddImg = nextImg;
                        }
                        iFrame = 0;
                        scroll_velocity = 72;
                        screen = 9;
                        MOV_STATE = 0;
                    }
                    // Info pages are landscape, so their rotated buffer is redrawn each frame.
                    if (screen == 18) {
                        paintOffScreen(offScreen.getGraphics());
                        if (rotatedPage == null) {
                            rotatedPage = new Sprite(offScreen);
                        } else {
                            rotatedPage.setImage(offScreen, 640, 360);
                            rotatedPage.setTransform(Sprite.TRANS_NONE);
                        }
                        rotatedPage.setTransform(Sprite.TRANS_ROT90);
                        rotatedPage.setPosition(0, 0);
                    }
                }

                // Rendering always uses the back buffer of this GameCanvas; flushGraphics shows
                // it.
                renderGraphics(getGraphics());
                flushGraphics();

                Thread.sleep(sleep);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setScreen(int newScreen) {
        try {
            // lastScreen changes only here, so the transient screens that run() sets directly can
            // always return to the screen last entered this way.
            screen = newScreen;
            lastScreen = screen;
            timer = 0;

            switch (screen) {
                case 1:
                    text = "";
                    indexActive = 0;
                    // Menu images and buttons are loaded when missing. The grid's loader thread
                    // releases imgBackGround, so returning from the grid rebuilds them.
                    if (imgBackGround == null) {
                        imgBackGround = Image.createImage("/res/silent_btn_bg.png");
                        imgLogoExpress = Image.createImage("/res/express_logo.png");
                        imgUpArrow = Image.createImage("/res/up-arrow.png");
                        imgDownArrow = Image.createImage("/res/down-arow.png");
                        Image.createImage("/res/about.png");
                        imgExit = Image.createImage("/res/exit.png");
                        imgInfo = Image.createImage("/res/info.png");
                        moreButton = new ButtonWidget(250, 10, "/res/more.png", null);
                        aloud = new ButtonWidget(77, 220, "/res/aloud.png", null);
                        quiet = new ButtonWidget(77, aloud.top + aloud.height + 35, "/res/quiet.png", null);
                        flash = new ButtonWidget(77, quiet.top + quiet.height + 35, "/res/flash.png", null);
                        // Exit sits 15 px in from the bottom-right corner and info 5 px in from
                        // the bottom-left, both measured from their images.
                        exitBtn = new ButtonWidget(360 - (imgExit.getWidth() + 15), 640 - (imgExit.getHeight() + 15), imgExit, null);
                        infoBtn = new ButtonWidget(5, 640 - (imgInfo.getHeight() + 5), imgInfo, null);
                    }
                    break;

                case 2:
                    /**
                     * Selecting the Animation Number*
                     */
                    animLengths[0] = 3;
                    // Three aloud pages: page changes wrap over 0..2, while the release handler
                    // allows turning forward only below animCount 2.
                    len = 3;

                    /**
                     * Creating Back Button*
                     */
                    if (backBtn == null) {
                        // The back button is created here too but drawn only on the emoticon view.
                        // On aloud pages the mute icon takes its place.
                        backBtn = new ButtonWidget(21, 560, "/res/back_button_white_border.png", null);
                    } else {
                        backBtn.setPosition(21, 560);
                    }

                    /**
                     * Creating Home Button*
                     */
                    if (homeBtn == null) {
                        // Other screens move homeBtn and swap its image, so each screen resets
                        // both when it reuses the button.
                        homeBtn = new ButtonWidget(294, 560, "/res/home-white-border.png", null);
                    } else {
                        homeBtn.images[0] = Image.createImage("/res/home-white-border.png");
                        homeBtn.images[1] = homeBtn.images[0];
                        homeBtn.setPosition(294, 560);
                    }

                    /**
                     * Creating Mute Button*
                     */
                    if (mute == null) {
                        // Created once, so the sound choice survives later visits. enabled true
                        // means the clip plays.
                        mute = new ButtonWidget(151, 567, "/res/mute0.png", "/res/mute1.png");
                        mute.enabled = true;
                    }

                    /**
                     * Creating Animation Frames*
                     */
                    if (anim == null) {
                        // Frames are loaded once. A single loop over page 2's 8 frames also fills
                        // pages 0 and 1 for their first 5 indices.
                        anim = new Image[len][];
                        anim[0] = new Image[5];
                        anim[1] = new Image[5];
                        anim[2] = new Image[8];

                        animSide = new Image[5];
                        for (byte b = 0; b < anim[2].length; b++) {
                            if (b < anim[0].length) {
                                anim[0][b] = Image.createImage("/res/anim0/" + b + ".png");
                                anim[1][b] = Image.createImage("/res/anim1/" + b + ".png");
                            }
                            anim[2][b] = Image.createImage("/res/anim2/" + b + ".png");
                        }
                        for (byte b = 0; b < animSide.length; b++) {
                            // Side frames come from files 5 to 9 of the anim1 folder.
                            animSide[b] = Image.createImage("/res/anim1/" + (b + 5) + ".png");
                        }
                    }

                    // The first frame of the current page goes into its parity slot. The
                    // neighbours are loaded next, and the sound starts on its own thread.
                    if (animCount % 2 == 0) {
                        evenImg = anim[animFrameNo][0];
                    } else {
                        oddImg = anim[animFrameNo][0];
                    }

                    loadPrevImage();
                    loadNextImage();
                    playSound(animFrameNo);
                    break;

                case 3: {
                    // Grid layout: 215 px rows, two rows visible, starting 88 px from the top,
                    // scrolled to the top.
                    selectedMenuIndex = -1;
                    LINE_HEIGHT = 215;
                    listHeight = 2 * LINE_HEIGHT;
                    menuTop = 88;
                    scroll_y = 0;
                    firstItem = 0;

                    // isLoading keeps the renderer, run loop and touch handlers away from
                    // buttonThumbnail until the background thread below has built it.
                    isLoading = true; // Loading to create ListButtons
                    // Background images are loaded on the UI call; the slower thumbnail creation
                    // below runs on its own thread.
                    if (panelBg == null) {
                        panelBg = Image.createImage("/res/silent_btn_bg.png");
                        imgTransparent = Image.createImage("/res/transparent_bg.png");
                    }

                    new Thread() {
                        public final void run() {
                            try {
                                if (homeBtn == null) {
                                    homeBtn = new ButtonWidget(294, 580, "/res/home-button.png", null);
                                } else {
                                    /**
                                     * Home button already created, just
                                     * reset image and position *
                                     */
                                    homeBtn.images[0] = Image.createImage("/res/home-button.png");
                                    homeBtn.images[1] = homeBtn.images[0];
                                    homeBtn.setPosition(294, 580);
                                }
                                /**
                                 * Thumbnail button creation *
                                 */
                                if (buttonThumbnail == null) {
                                    // Thumbnails are created only on the first visit; later visits
                                    // reuse the same buttons and positions.
                                    buttonThumbnail = new ButtonWidget[anims.length];
                                }
                                if (buttonThumbnail[0] == null) {
                                    int posy = 0;
                                    // Runs with firstItem 0, so i covers every emoticon. Each row
                                    // places one thumbnail in the left column and one in the
                                    // right.
                                    for (int i = firstItem * 2; i < buttonThumbnail.length; i += 2) { // two emoticons per row
                                        int y = menuTop - scroll_y + posy * LINE_HEIGHT + drag_y;
                                        Image leftThumb = Image.createImage("/res/thumbs/" + anims[i] + ".png");
                                        // Each thumbnail is centred in its cell: the left column
                                        // spans 136 px from x 54, so a 100 px image sits at 54 +
                                        // 18 = 72. It is also centred vertically in its 215 px
                                        // row.
                                        buttonThumbnail[i] = new ButtonWidget(54 + ((136 - leftThumb.getWidth()) >> 1), y + ((LINE_HEIGHT - leftThumb.getHeight()) >> 1), leftThumb, null);

                                        if (i + 1 < buttonThumbnail.length) {
                                            Image rightThumb = Image.createImage("/res/thumbs/" + anims[i + 1] + ".png");
                                            buttonThumbnail[i + 1] = new ButtonWidget(191 + ((137 - rightThumb.getWidth()) >> 1), y + ((LINE_HEIGHT - rightThumb.getHeight()) >> 1), rightThumb, null);
                                        }
                                        posy++;
                                    }
                                }
                                // The menu background is released here; the menu reloads it when
                                // shown.
                                imgBackGround = null;
                                isLoading = false;

                                // Height covers half the emoticons plus one row. For 39 emoticons
                                // that is (19 + 1) * 215 = 4300 px, which scrolls to a last first
                                // row of 18.
                                itemListLength = ((buttonThumbnail.length >> 1) + 1) * LINE_HEIGHT;
                                if (itemListLength < listHeight) {
                                    itemListLength = listHeight;
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }.start();
                    break;
                }

                case 6:
                    evenImg = null;
                    oddImg = null;
                    // All 39 emoticons become pages. The view opens on the emoticon picked in the
                    // grid, and the page counter starts at the same index.
                    animLengths[0] = anims.length;
                    len = anims.length;
                    animFrameNo = selectedMenuIndex;
                    animCount = selectedMenuIndex;

                    if (backBtn == null) {
                        backBtn = new ButtonWidget(21, 560, "/res/back_button_white_border.png", null);
                    } else {
                        backBtn.setPosition(21, 560);
                    }

                    if (homeBtn == null) {
                        homeBtn = new ButtonWidget(294, 560, "/res/home-white-border.png", null);
                    } else {
                        homeBtn.setPosition(294, 560);
                        homeBtn.images[0] = Image.createImage("/res/home-white-border.png");
                        homeBtn.images[1] = homeBtn.images[0];
                    }

                    // The previous emoticon's frames are dropped before the new ones are
                    // allocated. A count of zero leaves an empty array, and only the static image
                    // is drawn.
                    imAnim = null;
                    System.gc();
                    imAnim = new Image[animsLen[animCount]];
                    for (int i = 0; i < animsLen[animCount]; i++) {
                        imAnim[i] = Image.createImage("/res/v2/" + anims[animCount] + "/" + (i + 1) + ".png");
                    }
                    // The static image goes into the slot matching the page counter's parity.
                    if (animCount % 2 == 0) {
                        evenImg = Image.createImage("/res/" + anims[animCount] + ".png");
                    } else {
                        oddImg = Image.createImage("/res/" + anims[animCount] + ".png");
                    }
                    loadPrevImage();
                    loadNextImage();
                    break;

                // This is the keyboard screen. charCount counts typed characters against a limit of
                // 40, and the page is drawn into the 640x360 off-screen image.
                case 7: {
                    // Each visit starts empty on the letter layout. The home button sits at the
                    // right edge of the landscape page.
                    charCount = 0;
                    Image homeImage = null;
                    if (offScreen == null) {
                        offScreen = Image.createImage(640, 360);
                    }

                    try {
                        imgKeyInstruction = Image.createImage("/res/keyboard_btn_bg.png");
                        imgInputHead = Image.createImage("/res/express_text.png");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    text = "";
                    setKeyboard(1);
                    try {
                        homeImage = Image.createImage("/res/home-button.png");
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    homeBtn = new ButtonWidget(640 - homeImage.getWidth(), 0, homeImage, null);
                    break;
                }

                case 8:
                    // Shared with the keyboard and info screens.
                    if (offScreen == null) {
                        offScreen = Image.createImage(640, 360);
                    }

                    /**
                     * Image Loading*
                     */
                    try {
                        // One image per character of bigFont. Five characters are mapped to fixed
                        // file names; every other glyph file is named after its character.
                        for (int j = 0; j < imBFont.length; j++) {
                            String s1 = bigFont.substring(j, j + 1);
                            if (s1.equals("?")) {
                                s1 = "QUS";
                            } else if (s1.equals("/")) {
                                s1 = "slash";
                            } else if (s1.equals(".")) {
                                s1 = "fullstop";
                            } else if (s1.equals(":")) {
                                s1 = "isto";
                            } else if (s1.equals("\"")) {
                                s1 = "double-quote";
                            }
                            imBFont[j] = Image.createImage("/res/flashtext/" + s1 + ".png");
                        }

                        // An empty text shows a placeholder prompt instead.
                        if (text != null && text.length() > 0) {
                            textMove = text.trim().toUpperCase();
                        } else {
                            textMove = "TYPE FLASH TEXT HERE";
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The text starts at x 280 of the 640 px landscape page and moves left from
                    // there.
                    movContentX = 280;
                    break;

                case 14:
                    // The logo is loaded when missing; the background and home button come from
                    // earlier screens.
                    if (imgLogoExpress == null) {
                        imgLogoExpress = Image.createImage("/res/express_logo.png");
                    }

                    if (homeBtn == null) {
                        homeBtn = new ButtonWidget(294, 580, "/res/home-button.png", null);
                    } else {
                        homeBtn.images[0] = Image.createImage("/res/home-button.png");
                        homeBtn.images[1] = homeBtn.images[0];
                        homeBtn.setPosition(294, 580);
                    }
                    break;

                case 15: {
                    isLoading = true;
                    // A fresh alert is built on each visit, with this canvas receiving Yes and No.
                    saveAlert = new Alert("Save", "Do you want to save?", null, AlertType.CONFIRMATION);
                    yesCommand = new Command("Yes", Command.OK, 0);
                    noCommand = new Command("No", Command.CANCEL, 1);
                    saveAlert.addCommand(yesCommand);
                    saveAlert.addCommand(noCommand);
                    saveAlert.setCommandListener(this);

                    /**
                     * Fill the record store with the default phrases once *
                     */
                    try {
                        // On the first visit the default phrases are copied into "Express" and the
                        // flag in record 1 turns to "true", so defaults are never added twice.
                        rsDefault = RecordStore.openRecordStore("ExpressTemplate", true);
                        if (rsDefault.getNumRecords() > 0) {
                            boolean isSeeded = new String(rsDefault.getRecord(1)).equals("true");
                            if (!isSeeded) {
                                rs = RecordStore.openRecordStore("Express", true);
                                for (int i = 0; i < defaultPhrases.length; i++) {
                                    rs.addRecord(defaultPhrases[i].getBytes(), 0, defaultPhrases[i].getBytes().length);
                                }
                                rs.closeRecordStore();
                                rsDefault.setRecord(1, "true".getBytes(), 0, "true".getBytes().length);
                            }

                            // The store is read only while the in-memory list is empty. Later
                            // saves and deletions update the list and the store together.
                            if (defineStores.size() <= 0) {
                                rs = RecordStore.openRecordStore("Express", true);
                                // Record ids are read as 1..n. Deletions rewrite the whole store,
                                // which keeps the ids contiguous.
                                for (int i = 0; i < rs.getNumRecords(); i++) {
                                    defineStores.addElement(new String(rs.getRecord(i + 1)));
                                }
                                rs.closeRecordStore();
                            }
                        }
                        rsDefault.closeRecordStore();
                    } catch (RecordStoreException ex) {
                        ex.printStackTrace();
                    }
                    // List metrics depend on the phrase count, so they are computed after loading.
                    setList();
                    // Images and buttons for this screen are created once.
                    if (imgFlashBackGround == null) {
                        imgFlashBackGround = Image.createImage("/res/flashbg.png");
                        imgYellowBound = Image.createImage("/res/yellow_band.png");
                        imgSelector = Image.createImage("/res/selector.png");
                        Image homeImage = Image.createImage("/res/home-button.png");
                        imgDeleteMsg = Image.createImage("/res/delete.png");
                        buttonDelete = new ButtonWidget(285, 615, imgDeleteMsg, null);
                        homeBtn = new ButtonWidget(360 - homeImage.getWidth(), 0, homeImage, null);
                    }

                    // The delete button starts hidden. The home button is moved back to the
                    // top-right corner and given its image, because other screens reuse it.
                    buttonDelete.textColor = 0;
                    Image homeImage = Image.createImage("/res/home-button.png");
                    homeBtn.setPosition(360 - homeImage.getWidth(), 0);
                    homeBtn.images[0] = Image.createImage("/res/home-button.png");
                    text = "";
                    isLoading = false;
                    break;
                }

                case 18: {
                    System.out.println("11111111111111111111");
                    Image homeImage = null;

                    evenImg = null;
                    oddImg = null;
                    /**
                     * Selecting the Animation Number*
                     */
                    animLengths[0] = 4;
                    // Four info pages, opening on the first. It uses the even slot because
                    // animCount is 0.
                    len = 4;
                    animFrameNo = 0;
                    animCount = 0;

                    try {
                        homeImage = Image.createImage("/res/home-button.png");
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    if (animCount % 2 == 0) {
                        evenImg = Image.createImage("/res/" + infoAnims[animCount] + ".png");
                    } else {
                        oddImg = Image.createImage("/res/" + infoAnims[animCount] + ".png");
                    }

                    // Created once, at the top-right of the landscape page.
                    if (topHomeBtn == null) {
                        topHomeBtn = new ButtonWidget(640 - homeImage.getWidth(), 10, homeImage, null);
                    }

                    /**
                     * Creating off screen for the rotated pages*
                     */
                    if (offScreen == null) {
                        offScreen = Image.createImage(640, 360);
                    }

                    System.out.println("222222222222222222222222");
                    loadPrevImage();
                    loadNextImage();
                    break;
                }

                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Function Setting the Key Board*
     */
    private void setKeyboard(int keyboardType) {
        try {
            /**
             * Loading Keys Values according to Keyboard Type*
             */
            switch (keyboardType) {
                // Type 0 is the digits and symbols layout and type 1 the letter layout; key images
                // come from a matching folder.
                case 0:
                    char_0 = "1234567890";
                    char_1 = "_/:()#$&@";
                    char_2 = ".,?!\"'%";
                    break;
                case 1:
                    char_0 = "QWERTYUIOP";
                    char_1 = "ASDFGHJKL";
                    char_2 = "ZXCVBNM";
                    break;
                default:
                    break;
            }

            /**
             * Setting First Row of Buttons*
             */
            int x = 38;
            // The first row starts at x 38, y 150 on the landscape page, and each key follows the
            // previous one with a 5 px gap.
            int y;
            if (key_0 == null) {
                key_0 = new ButtonWidget[10];
            }
            for (int i = 0; i < key_0.length; i++) {
                // Keys are created on the first call. Later calls only swap images and labels, so
                // positions stay as first laid out.
                if (key_0[i] == null) {
                    key_0[i] = new ButtonWidget(x, 150, "/res/keyboard" + keyboardType + "/0_" + i + ".png", null);
                } else {
                    key_0[i].images[0] = Image.createImage("/res/keyboard" + keyboardType + "/0_" + i + ".png");
                    key_0[i].images[1] = key_0[i].images[0];
                }
                key_0[i].label = char_0.substring(i, i + 1);
                x += key_0[i].width + 5;
            }

            /**
             * Setting Second Row of Buttons*
             */
            if (key_1 == null) {
                key_1 = new ButtonWidget[9];
            }
            // The second row is indented half a key and sits 3 px below the first.
            x = key_0[0].left + (key_0[0].width >> 1);
            y = key_0[0].top + key_0[0].height + 3;
            for (int i = 0; i < key_1.length; i++) {
                if (key_1[i] == null) {
                    key_1[i] = new ButtonWidget(x, y, "/res/keyboard" + keyboardType + "/1_" + i + ".png", null);
                } else {
                    key_1[i].images[0] = Image.createImage("/res/keyboard" + keyboardType + "/1_" + i + ".png");
                    key_1[i].images[1] = key_1[i].images[0];
                }
                key_1[i].label = char_1.substring(i, i + 1);
                x += key_1[i].width + 5;
            }

            /**
             * Setting Third Row of Buttons*
             */
            if (key_2 == null) {
                key_2 = new ButtonWidget[7];
            }
            // The third row is indented one key width plus 2 px.
            x = key_1[0].left + (key_1[0].width + 2);
            y = key_1[0].top + key_1[0].height + 3;
            for (int i = 0; i < key_2.length; i++) {
                if (key_2[i] == null) {
                    key_2[i] = new ButtonWidget(x, y, "/res/keyboard" + keyboardType + "/2_" + i + ".png", null);
                } else {
                    key_2[i].images[0] = Image.createImage("/res/keyboard" + keyboardType + "/2_" + i + ".png");
                    key_2[i].images[1] = key_2[i].images[0];
                }
                key_2[i].label = char_2.substring(i, i + 1);
                x += key_2[i].width + 5;
            }

            /**
             * Special Keys (ABC OK space delete .123)
             */
            if (key_3 == null) {
                key_3 = new ButtonWidget[5];
            }
            // The special row lines up with the first row's left edge.
            x = key_0[0].left;
            y = key_2[0].top + key_2[0].height + 3;
            for (int i = 0; i < key_3.length; i++) {
                if (key_3[i] == null) {
                    key_3[i] = new ButtonWidget(x, y, "/res/keyboard" + keyboardType + "/3_" + i + ".png", null);
                } else {
                    key_3[i].images[0] = Image.createImage("/res/keyboard" + keyboardType + "/3_" + i + ".png");
                    key_3[i].images[1] = key_3[i].images[0];
                }
                x += key_3[i].width + 5;
            }

            // These labels do not affect typing; pointerReleased acts on the special key's index.
            key_3[0].label = "ABC";
            key_3[1].label = "OK";
            key_3[2].label = " ";
            key_3[3].label = "*";
            key_3[4].label = ".123";

        } catch (Exception e) {
        }
    }

    /**
     * Draws text with the glyph images loaded by setScreen(8), starting at x, y. A newline moves
     * down 50 px back to x, a space advances 50 px, and other printable ASCII advances by the
     * glyph width plus 4. Each glyph is clipped to its own rectangle, and the caller's clip is
     * restored after every character.
     */
    public final void drawBigFont(String text, Graphics g, int x, int y) {
        int src_x = x;
        // Bytes decide the case while charAt finds the glyph; the two agree for ASCII text.
        byte[] str = text.getBytes();
        int clipx = g.getClipX();
        int clipy = g.getClipY();
        int clipw = g.getClipWidth();
        int cliph = g.getClipHeight();
        for (int i = 0; i < str.length; i++) {
            switch (str[i]) {
                case 10: // '\n'
                    y += 50;
                    src_x = x;
                    break;

                case 32: // ' '
                    src_x += 50;
                    break;

                default:
                    if (str[i] > 32 && str[i] <= 126) {
                        g.clipRect(src_x, y, imBFont[bigFont.indexOf(text.charAt(i))].getWidth(), imBFont[bigFont.indexOf(text.charAt(i))].getHeight());
                        g.drawImage(imBFont[bigFont.indexOf(text.charAt(i))], src_x, y, 20);
                        src_x += imBFont[bigFont.indexOf(text.charAt(i))].getWidth() + 4;
                    }
                    break;
            }
            g.setClip(clipx, clipy, clipw, cliph);
        }
    }

    /**
     * Paints the current landscape screen into the 640x360 buffer after clearing it to black;
     * callers then wrap the buffer in rotatedPage.
     */
    private void paintOffScreen(Graphics g) { // keyboard, flash text and info screens
        System.out.println("Draw Paint Express Mode:" + screen + " frame " + animCount);
        g.setColor(0);
        g.fillRect(0, 0, 640, 360);

        switch (screen) {
            case 7: {
                g.drawImage(imgKeyInstruction, 0, 0, 20);
                g.drawImage(imgInputHead, 164, 0, 20);
                g.setColor(0xFFFFFF);
                int boxY = 5 + imgInputHead.getHeight();
                g.fillRoundRect(70, boxY, 500, 70, 10, 10);
                // The counter shows the characters left out of 40; for example, 12 typed shows 28.
                if (charCount > 0) {
                    g.setGrayScale(140);
                    g.drawString("" + (40 - charCount), 540, 50, 20);
                } else {
                    g.setGrayScale(140);
                    g.drawString("40", 540, 50, 20);
                }
                g.setColor(0);

                int textY = boxY + 5;
                // blinking cursor
                drawWrappedString((iFrame & 1) == 0 ? text : text + "|", g, 80, textY, 480 + font.stringWidth("|"), 20);

                // OK with no text sets showTextHint. The hint blinks while iFrame < 10 of its 0..20
                // cycle.
                if (showTextHint && iFrame < 10) {
                    drawWrappedString("Type Your Text", g, 80, textY + 20, 480, 3);
                }

                if (key_0 != null) {
                    for (int i = 0; i < key_0.length; i++) {
                        if (key_0[i] != null) {
                            key_0[i].paint(g);
                        }
                    }
                }

                if (key_1 != null) {
                    for (int i = 0; i < key_1.length; i++) {
                        if (key_1[i] != null) {
                            key_1[i].paint(g);
                        }
                    }
                }

                if (key_2 != null) {
                    for (int i = 0; i < key_2.length; i++) {
                        if (key_2[i] != null) {
                            key_2[i].paint(g);
                        }
                    }
                }

                if (key_3 != null) {
                    for (int i = 0; i < key_3.length; i++) {
                        if (key_3[i] != null) {
                            key_3[i].paint(g);
                        }
                    }
                }

                if (homeBtn != null) {
                    homeBtn.paint(g);
                }
                break;
            }

            case 8:
                drawBigFont(textMove, g, movContentX, 140);
                break;

            // Info turn to the next page: the outgoing slot moves left from 0 while the incoming
            // slot enters from 640.
            case 9:
                if (animCount % 2 == 0) {
                    g.drawImage(oddImg, 0 - move, 0, 20);
                    g.drawImage(evenImg, 640 - move, 0, 20);
                } else {
                    g.drawImage(evenImg, 0 - move, 0, 20);
                    g.drawImage(oddImg, 640 - move, 0, 20);
                }
                topHomeBtn.paint(g);
                break;

            // Turn to the previous page: the outgoing slot moves right and the incoming one enters
            // from -640.
            case 10:
                if (animCount % 2 == 0) {
                    g.drawImage(oddImg, 0 + move, 0, 20);
                    g.drawImage(evenImg, -640 + move, 0, 20);
                } else {
                    g.drawImage(evenImg, 0 + move, 0, 20);
                    g.drawImage(oddImg, -640 + move, 0, 20);
                }
                topHomeBtn.paint(g);
                break;

            case 11:
            case 18:
                // While an info page is dragged, the neighbours peek in from 640 px either side. A
                // drag to the right (move -100) draws the previous page at -540, showing 100 px of
                // it. Black fills the space beyond the first and last pages.
                if (move != 0) {
                    if (animCount > 0) {
                        if (prevImg != null) {
                            g.drawImage(prevImg, -640 - move, 0, 20);
                        }
                    } else {
                        g.fillRect(-640 - move, 0, 640, 360);
                    }
                    if (animCount < len - 1) {
                        if (nextImg != null) {
                            g.drawImage(nextImg, 640 - move, 0, 20);
                        }
                    } else {
                        g.fillRect(640 - move, 0, 640, 360);
                    }
                }

                if (animCount % 2 == 0) {
                    if (evenImg != null) {
                        g.drawImage(evenImg, 0 - move, 0, 20);
                    }
                } else if (oddImg != null) {
                    g.drawImage(oddImg, 0 - move, 0, 20);
                }

                topHomeBtn.paint(g);
                break;

            default:
                break;
        }
    }

    /**
     * Draws aStr word-wrapped to width, one font line below another from yPos. Newlines force
     * breaks, and a word wider than the line is cut. Anchor 3 is handled as horizontal centring:
     * each line is drawn with anchor 20 (top-left) at x + (width - lineWidth) / 2. For example,
     * width 360 and a 100 px line give x + 130.
     */
    public static void drawWrappedString(String aStr, Graphics g, int xPos, int yPos, int width, int anchor) {
        int BOL = 0;
        int EOL = 0;
        Font f = g.getFont();

        // One pass per output line. BOL marks the start of the line and EOL its end.
        while (aStr != null && aStr.length() > 0 && BOL < aStr.length()) {
            int searchFrom = BOL;
            // Extends the line one word at a time, keeping the last end that fitted in prevEOL.
            while (EOL < aStr.length()) {
                int prevEOL = EOL;
                if ((EOL = aStr.indexOf(' ', searchFrom)) == -1) {
                    EOL = aStr.length();
                }
                // Both searches run within the candidate line only.
                int newLineIndex = aStr.substring(BOL, EOL).indexOf('\n');
                int spaceIndex = aStr.substring(BOL, EOL).indexOf(' ');

                // A newline ends the line there. If even that part is too wide, the line falls
                // back to the last word that fitted.
                if (newLineIndex != -1) {
                    EOL = BOL + newLineIndex;
                    if (f.substringWidth(aStr, BOL, EOL - BOL) > width) {
                        EOL = prevEOL;
                    }
                    break;
                }
                // The candidate still fits, so the search moves on to the next space.
                if (f.substringWidth(aStr, BOL, EOL - BOL) <= width) {
                    searchFrom = EOL + 1;
                    continue;
                }
                // The line overflowed but holds at least one space, so it breaks after the last
                // word that fitted.
                if (spaceIndex != -1) {
                    EOL = prevEOL;
                    break;
                }

                // a single word wider than the line is cut where it fits
                int i;
                // Finds the longest prefix narrower than the width. With 12 px characters and
                // width 100, i stops at 9 (108 px) and the line keeps 8 characters (96 px).
                for (i = 1; f.substringWidth(aStr, BOL, i) < width; i++) {
                }
                EOL = BOL + i - 1;
                if (anchor == 3) {
                    g.drawSubstring(aStr, BOL, EOL - BOL, xPos + ((width - f.substringWidth(aStr, BOL, EOL - BOL)) >> 1), yPos, 20);
                } else {
                    g.drawSubstring(aStr, BOL, EOL - BOL, xPos, yPos, anchor);
                }
                // The rest of the word continues on the next line.
                BOL = EOL;
                yPos += f.getHeight();
                searchFrom = BOL;
            }

            if (anchor == 3) {
                g.drawSubstring(aStr, BOL, EOL - BOL, xPos + ((width - f.substringWidth(aStr, BOL, EOL - BOL)) >> 1), yPos, 20);
            } else {
                g.drawSubstring(aStr, BOL, EOL - BOL, xPos, yPos, anchor);
            }
            // Skips the space or newline that ended the line.
            BOL = EOL + 1;
            yPos += f.getHeight();
        }
    }

    private void renderGraphics(Graphics g) {
        g.setFont(font);
        // All portrait drawing clips to 360x640; the lists narrow the clip for their viewport and
        // then restore it.
        g.setClip(0, 0, 360, 640);
        g.setColor(0);
        g.fillRect(0, 0, w, h);

        switch (screen) {
            case 0:
                // The image is centred by halving the spare width and height.
                g.drawImage(imgLoading, (360 - imgLoading.getWidth()) >> 1, (640 - imgLoading.getHeight()) >> 1, 20);
                break;

            case 1:
                g.drawImage(imgBackGround, 0, 0, 20);
                g.drawImage(imgLogoExpress, 25, 67, 20);
                if (aloud != null) {
                    aloud.paint(g);
                    quiet.paint(g);
                    flash.paint(g);
                    exitBtn.paint(g);
                    infoBtn.paint(g);
                    moreButton.paint(g);
                }
                break;

            case 2:
            case 6:
            case 11:
            case 18:
                System.out.println("Draw Paint Express Mode:" + screen + " 2-frame :" + animCount);
                // Info screens draw only their rotated landscape buffer.
                if (lastScreen != 2 && lastScreen != 6) {
                    if (lastScreen == 18) {
                        rotatedPage.paint(g);
                    }
                    break;
                }

                // Neighbours are centred 360 px either side of the current page, so a drag reveals
                // the next page (move > 0) or the previous one (move < 0) by move pixels. Black
                // fills the space past the first and last pages.
                if (move != 0) {
                    if (animCount > 0) {
                        if (prevImg != null) {
                            g.drawImage(prevImg, -360 - move + 180, 290, 3);
                        }
                    } else {
                        g.fillRect(-360 - move, 0, 360, 640);
                    }
                    if (animCount < len - 1) {
                        if (nextImg != null) {
                            g.drawImage(nextImg, 360 - move + 180, 290, 3);
                        }
                    } else {
                        g.fillRect(360 - move, 0, 360, 640);
                    }
                }

                // Aloud page 1 draws its main image lower, at y 422, with the current side frame
                // repeated at two fixed spots.
                if (lastScreen == 2 && animFrameNo == 1) {
                    if (animCount % 2 == 0) {
                        if (evenImg != null) {
                            g.drawImage(evenImg, 0 - move + 180, 422, 3);
                        }
                    } else if (oddImg != null) {
                        g.drawImage(oddImg, 0 - move + 180, 422, 3);
                    }
                    g.drawImage(animSide[frameIndex], 0 - move + 108, 142, 3);
                    g.drawImage(animSide[frameIndex], 0 - move + 271, 270, 3);
                } else {
                    // Emoticons with frames cycle imAnim every third render tick. Emoticons
                    // without frames show the static image in their parity slot.
                    try {
                        frameTick++;
                        System.out.println("chaptFrameNo " + animFrameNo);
                        if (animCount % 2 == 0) {
                            if (animsLen[animFrameNo] == 0) {
                                if (evenImg != null) {
                                    g.drawImage(evenImg, 0 - move + 180, 290, 3);
                                }
                            } else {
                                if (frameTick % 3 == 0) {
                                    iAnim = (iAnim + 1) % animsLen[animFrameNo];
                                }
                                g.drawImage(imAnim[iAnim], 0 - move + 180, 290, 3);
                            }
                        } else if (animsLen[animFrameNo] == 0) {
                            if (oddImg != null) {
                                g.drawImage(oddImg, 0 - move + 180, 290, 3);
                            }
                        } else {
                            if (frameTick % 3 == 0) {
                                frameTick = 0;
                                iAnim = (iAnim + 1) % animsLen[animFrameNo];
                            }
                            g.drawImage(imAnim[iAnim], 0 - move + 180, 290, 3);
                        }
                    } catch (Exception ep) {
                        System.out.println("excetop " + ep);
                    }
                }

                // The emoticon view shows a back button; aloud pages show the mute icon, using its
                // first image while sound is enabled.
                if (lastScreen == 6) {
                    backBtn.paint(g);
                } else if (mute != null) {
                    g.drawImage(mute.enabled ? mute.images[0] : mute.images[1], mute.left, mute.top, 20);
                }
                homeBtn.paint(g);
                break;

            case 3:
            case 4:
            case 5:
                g.drawImage(panelBg, 0, 0, 20);
                g.drawImage(imgTransparent, 20, 30, 20);
                if (!isLoading) {
                    // Thumbnails are clipped to the two-row viewport.
                    g.setClip(0, menuTop, 360, listHeight + 1);

                    int posy = firstItem;
                    for (int i = firstItem * 2; i < buttonThumbnail.length; i += 2) { // two emoticons per row
                        int y = menuTop - scroll_y + posy * LINE_HEIGHT + drag_y;
                        g.setColor(0);
                        // Each button's stored top is a list coordinate and is shifted by the live
                        // scroll offset to give its screen position.
                        buttonThumbnail[i].paintAt(g, buttonThumbnail[i].left, buttonThumbnail[i].top - scroll_y + drag_y);
                        if (i + 1 < buttonThumbnail.length) {
                            g.setColor(0);
                            buttonThumbnail[i + 1].paintAt(g, buttonThumbnail[i + 1].left, buttonThumbnail[i + 1].top - scroll_y + drag_y);
                        }
                        // Drawing stops after the first row whose top falls below the viewport.
                        if (y > menuTop + listHeight) {
                            break;
                        }
                        posy++;
                    }
                    g.setClip(0, 0, 360, 640);
                    // The down arrow shows until row 18 is first, the last position that keeps two
                    // of the 20 rows visible.
                    if (firstItem < 18) {
                        g.drawImage(imgDownArrow, 180, 531, 17);
                    }
                    if (firstItem > 0) {
                        g.drawImage(imgUpArrow, 180, 51, 17);
                    }
                    homeBtn.paint(g);
                } else if (iFrame < 9) {
                    g.setColor(0xFFFFFF);
                    drawWrappedString("LOADING", g, 0, 313, 360, 3);
                }
                break;

            case 7:
            case 8:
                rotatedPage.paint(g);
                break;

            case 9:
                System.out.println("Draw Paint Express Mode:" + screen + " 3frame " + animCount);
                if (lastScreen != 2 && lastScreen != 6) {
                    if (lastScreen == 18) {
                        rotatedPage.paint(g);
                    }
                    break;
                }

                // Turning to the next aloud page with page 1 involved: page 1's image and side
                // frames use their lower layout while sliding, whether page 1 is coming in (new
                // page 1) or going out (new page 2).
                if (lastScreen == 2 && (animFrameNo == 1 || animFrameNo == 2)) {
                    if (animFrameNo == 1) {
                        if (animCount % 2 == 0) {
                            g.drawImage(oddImg, 0 - move + 180, 290, 3);
                            g.drawImage(evenImg, 360 - move + 180, 422, 3);
                        } else {
                            g.drawImage(evenImg, 0 - move + 180, 290, 3);
                            g.drawImage(oddImg, 360 - move + 180, 422, 3);
                        }
                        g.drawImage(animSide[0], 360 - move + 108, 142, 3);
                        g.drawImage(animSide[0], 360 - move + 271, 270, 3);
                    } else {
                        if (animCount % 2 == 0) {
                            g.drawImage(oddImg, 0 - move + 180, 422, 3);
                            g.drawImage(evenImg, 360 - move + 180, 290, 3);
                        } else {
                            g.drawImage(evenImg, 0 - move + 180, 422, 3);
                            g.drawImage(oddImg, 360 - move + 180, 290, 3);
                        }
                        g.drawImage(animSide[0], -move + 108, 142, 3);
                        g.drawImage(animSide[0], -move + 271, 270, 3);
                    }
                } else {
                    // All other page turns slide both pages at the same height: the outgoing one
                    // from 0 and the incoming one from 360.
                    if (animCount % 2 == 0) {
                        g.drawImage(oddImg, 0 - move + 180, 290, 3);
                        g.drawImage(evenImg, 360 - move + 180, 290, 3);
                    } else {
                        g.drawImage(evenImg, 0 - move + 180, 290, 3);
                        g.drawImage(oddImg, 360 - move + 180, 290, 3);
                    }
                }

                if (lastScreen == 6) {
                    backBtn.paint(g);
                } else if (mute != null) {
                    g.drawImage(mute.enabled ? mute.images[0] : mute.images[1], mute.left, mute.top, 20);
                }
                homeBtn.paint(g);
                break;

            case 10:
                System.out.println("Draw Paint Express Mode:" + screen + " 4frame " + animCount);
                if (lastScreen != 2 && lastScreen != 6) {
                    if (lastScreen == 18) {
                        rotatedPage.paint(g);
                    }
                    break;
                }

                // Turning back with page 1 involved: it comes in from the left when the new page
                // is 1, and goes out to the right when the new page is 0.
                if (lastScreen == 2 && (animFrameNo == 0 || animFrameNo == 1)) {
                    if (animFrameNo == 1) {
                        if (animCount % 2 == 0) {
                            g.drawImage(oddImg, 0 + move + 180, 290, 3);
                            g.drawImage(evenImg, -360 + move + 180, 422, 3);
                        } else {
                            g.drawImage(evenImg, 0 + move + 180, 290, 3);
                            g.drawImage(oddImg, -360 + move + 180, 422, 3);
                        }
                        g.drawImage(animSide[0], -360 + move + 108, 142, 3);
                        g.drawImage(animSide[0], -360 + move + 271, 270, 3);
                    } else {
                        if (animCount % 2 == 0) {
                            g.drawImage(oddImg, 0 + move + 180, 422, 3);
                            g.drawImage(evenImg, -360 + move + 180, 290, 3);
                        } else {
                            g.drawImage(evenImg, 0 + move + 180, 422, 3);
                            g.drawImage(oddImg, -360 + move + 180, 290, 3);
                        }
                        g.drawImage(animSide[0], 0 + move + 108, 142, 3);
                        g.drawImage(animSide[0], 0 + move + 271, 270, 3);
                    }
                } else {
                    if (animCount % 2 == 0) {
                        g.drawImage(oddImg, 0 + move + 180, 290, 3);
                        g.drawImage(evenImg, -360 + move + 180, 290, 3);
                    } else {
                        g.drawImage(evenImg, 0 + move + 180, 290, 3);
                        g.drawImage(oddImg, -360 + move + 180, 290, 3);
                    }
                }

                if (lastScreen == 6) {
                    backBtn.paint(g);
                } else if (mute != null) {
                    g.drawImage(mute.enabled ? mute.images[0] : mute.images[1], mute.left, mute.top, 20);
                }
                homeBtn.paint(g);
                break;

            case 14:
                g.drawImage(imgBackGround, 0, 0, 20);
                g.drawImage(imgLogoExpress, 25, 67, 20);
                g.drawString("Version 1.0", (360 - Font.getDefaultFont().stringWidth("Version 1.0")) >> 1, 210, 20);
                g.drawString("Developed by", (360 - Font.getDefaultFont().stringWidth("Developed by")) >> 1, 240, 20);

                // The about logo loads in the constructor; if that failed, the screen shows
                // without it.
                if (imgAbout != null) {
                    g.drawImage(imgAbout, 180, 400, 3);
                }
                homeBtn.paint(g);
                break;

            case 15:
            case 16:
            case 17:
                if (!isLoading) {
                    g.drawImage(imgFlashBackGround, 0, 0, 20);
                    // The row clip stops at x 340, leaving the scroll bar column clear.
                    g.setClip(0, menuTop, 340, listHeight);
                    g.setColor(0xCF8709);
                    g.fillRect(0, menuTop, 360, listHeight);

                    g.setColor(0);
                    for (int i = firstItem; i < defineStores.size(); i++) {
                        int y = menuTop - scroll_y + i * LINE_HEIGHT + drag_y;
                        g.drawImage(imgYellowBound, 0, y, 20);
                        // The row chosen by the last press is drawn with the selector highlight.
                        if (isActive && indexActive == i) {
                            g.drawImage(imgSelector, 0, y, 20);
                        }
                        // The text is centred vertically in a 47 px band at the top of each 54 px
                        // row.
                        g.drawString((String) defineStores.elementAt(i), 10, y + ((47 - font.getHeight()) >> 1), 20);
                        // Drawing stops after the first row at or below the viewport's bottom.
                        if (y >= menuTop + listHeight) {
                            break;
                        }
                    }

                    g.setClip(0, 0, 360, 640);
                    if (isScrolling) {
                        g.setColor(0xAC6D00);
                        // The 4 px bar sits at x 350. Its length is nine rows, so it travels the
                        // remaining one row of the track.
                        g.fillRoundRect(350, menuTop + scrollBarY, 4, scrollBarHeight, 10, 10);
                    }

                    if (buttonDelete.textColor > 0) {
                        buttonDelete.paint(g);
                    }
                    homeBtn.paint(g);

                    // The down arrow shows while more than the ten visible rows lie below
                    // firstItem.
                    if (firstItem + 10 < defineStores.size()) {
                        g.drawImage(imgDownArrow, ((360 - imgDownArrow.getWidth()) >> 1) + imgUpArrow.getWidth() + 5, 620, 3);
                    }
                    if (firstItem > 0) {
                        g.drawImage(imgUpArrow, (360 - imgUpArrow.getWidth()) >> 1, 620, 3);
                    }
                }
                break;

            case 99:
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, w, h);
                g.drawImage(imgIntro, (360 - imgIntro.getWidth()) >> 1, (640 - imgIntro.getHeight()) >> 1, 20);
                break;

            default:
                break;
        }
    }

    /**
     * Marks presses on the current screen's buttons and starts page drags, list drags and the
     * phrase-row hold timer. Screens act on the matching release.
     */
    public void pointerPressed(int touchX, int touchY) {
        boolean isEntered = false;
        // Both start equal, so a press that never moves counts as held in place.
        startYScroll = touchY;
        last_release_y = touchY;

        // Any touch dismisses the keyboard's empty-text hint.
        if (showTextHint) {
            showTextHint = false;
            timer = 0;
        }

        switch (screen) {
            case 1:
                moreButton.checkHit(touchX, touchY);
                aloud.checkHit(touchX, touchY);
                quiet.checkHit(touchX, touchY);
                flash.checkHit(touchX, touchY);
                infoBtn.checkHit(touchX, touchY);
                exitBtn.checkHit(touchX, touchY);
                break;

            case 2:
            case 6:
            case 18:
                if (screen == 6) {
                    isEntered = backBtn.checkHit(touchX, touchY);
                } else if (screen == 18) {
                    // the info screen is drawn rotated
                    int y = touchY;
                    // Info pages are drawn rotated 90 degrees, so the touch maps to landscape x =
                    // touch y and landscape y = 360 - touch x.
                    touchY = 360 - touchX;
                    touchX = y;
                    isEntered = topHomeBtn.checkHit(touchX, touchY);
                } else if (screen == 2) {
                    isEntered = mute.checkHit(touchX, touchY);
                }
                // A press on no button starts a page drag from this x, with move cleared.
                if (!isEntered) {
                    if (screen != 18) {
                        isEntered = homeBtn.checkHit(touchX, touchY);
                    }
                    if (!isEntered && !isMoving) {
                        isMoving = true;
                        System.out.println("Can Move");
                        move_x = touchX;
                        old_move = 0;
                        move = 0;
                    }
                }
                break;

            case 3:
                if (isLoading) {
                    break;
                }
                // The press opens a drag on the grid and records which thumbnail, if any, lies
                // under the finger.
                if (drag_state == 0) {
                    if (selectedMenuIndex > -1) {
                        // Resets the previously selected thumbnail's press state.
                        buttonThumbnail[selectedMenuIndex].state = 0;
                    }
                    drag_state = 1;
                    startYScroll = touchY;
                    last_release_y = touchY;
                    old_drag_y = 0;
                    drag_y = 0;
                    scroll_velocity = 0;
                    iFrame = 0;
                    int posy = firstItem;
                    for (int i = firstItem * 2; i < buttonThumbnail.length; i += 2) { // two emoticons per row
                        int y = menuTop - scroll_y + posy * LINE_HEIGHT + drag_y;

                        int old_y = buttonThumbnail[i].top;
                        // Each thumbnail is hit-tested at its scrolled position by shifting its
                        // stored top for the test and restoring it straight after.
                        buttonThumbnail[i].top += -scroll_y + drag_y;
                        boolean hit = buttonThumbnail[i].checkHit(touchX, touchY);
                        buttonThumbnail[i].top = old_y;
                        if (hit) {
                            selectedMenuIndex = i;
                        }
                        if (!hit && (i + 1) < buttonThumbnail.length) {
                            int old_y2 = buttonThumbnail[i + 1].top;
                            buttonThumbnail[i + 1].top += -scroll_y + drag_y;
                            boolean hitNext = buttonThumbnail[i + 1].checkHit(touchX, touchY);
                            buttonThumbnail[i + 1].top = old_y2;
                            if (hitNext) {
                                selectedMenuIndex = i + 1;
                            }
                        }
                        if (y > menuTop + listHeight) {
                            break;
                        }
                        posy++;
                    }
                }
                homeBtn.checkHit(touchX, touchY);
                break;

            case 7: {
                // the keyboard screen is drawn rotated
                int v = touchY;
                // Keyboard touches are rotated into landscape coordinates in the same way as info
                // touches.
                touchY = 360 - touchX;
                touchX = v;
                isEntered = homeBtn.checkHit(touchX, touchY);
                // Character rows respond only under the 40-character limit. The special row below
                // still works at the limit, so OK and delete stay usable.
                if (charCount < 40) {
                    // Each row is tested only when the touch y lies within that row's height,
                    // measured on the row's first key.
                    if (touchY > key_0[0].top && touchY < key_0[0].top + key_0[0].height) {
                        for (byte b = 0; b < key_0.length; b++) {
                            if (isEntered = key_0[b].checkHit(touchX, touchY)) {
                                break;
                            }
                        }
                    }
                    if (!isEntered && touchY > key_1[0].top && touchY < key_1[0].top + key_1[0].height) {
                        for (byte b = 0; b < key_1.length; b++) {
                            if (isEntered = key_1[b].checkHit(touchX, touchY)) {
                                break;
                            }
                        }
                    }
                    if (!isEntered && touchY > key_2[0].top && touchY < key_2[0].top + key_2[0].height) {
                        for (byte b = 0; b < key_2.length; b++) {
                            if (isEntered = key_2[b].checkHit(touchX, touchY)) {
                                break;
                            }
                        }
                    }
                }
                if (!isEntered && touchY > key_3[0].top && touchY < key_3[0].top + key_3[0].height) {
                    for (byte b = 0; b < key_3.length; b++) {
                        if (key_3[b].checkHit(touchX, touchY)) {
                            break;
                        }
                    }
                }
                break;
            }

            case 8:
                break;

            case 14:
                homeBtn.checkHit(touchX, touchY);
                break;

            case 15:
                System.out.println("buttonDelete.nameColor" + buttonDelete.textColor);
                // When the delete button is armed, a press on it is kept for the release handler,
                // which deletes.
                if (buttonDelete.textColor == 2 && buttonDelete.checkHit(touchX, touchY)) {
                    return;
                }
                homeBtn.checkHit(touchX, touchY);
                // A press inside the list starts a drag and selects the row under the finger. The
                // delete button is placed beside that row and hidden until the hold timer reveals
                // it.
                if (touchY > menuTop && touchY < menuTop + listHeight && drag_state == 0) {
                    isScrolling = true;
                    drag_state = 1;
                    startYScroll = touchY;
                    last_release_y = touchY;
                    old_drag_y = 0;
                    drag_y = 0;
                    for (int i = firstItem; i < defineStores.size(); i++) {
                        int y = menuTop - scroll_y + i * LINE_HEIGHT + drag_y;
                        if (touchY > y && touchY < y + LINE_HEIGHT) {
                            indexActive = i;
                            isActive = true;
                            buttonDelete.textColor = 0;
                            isRowHeld = true;
                            buttonDelete.left = 248;
                            buttonDelete.top = y + 7;
                            // Restarts the hold timer used by the loop.
                            iFrame = 0;
                            return;
                        }
                        if (y >= menuTop + listHeight) {
                            return;
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Updates the page offset or the list drag offset as the finger moves. Where no drag is open,
     * it opens one.
     */
    public void pointerDragged(int touchX, int touchY) {
        last_release_y = touchY;

        switch (screen) {
            case 2:
            case 6:
            case 18:
                if (screen == 18) {
                    // Info pages are rotated, so the touch's y is the landscape x.
                    touchX = touchY;
                }

                if (isMoving) {
                    // Keeps the previous offset so the release can tell whether the last movement
                    // reversed.
                    old_move = move;
                    // Dragging left gives a positive move. For example, a start at 200 and a
                    // finger at 150 give 50.
                    move = move_x - touchX;
                    return;
                }
                isMoving = true;
                move_x = touchX;
                old_move = 0;
                move = 0;
                return;

            case 3:
                if (isLoading) {
                    return;
                }
                if (drag_state > 0) {
                    if (touchY > menuTop && touchY < menuTop + listHeight) {
                        old_drag_y = drag_y;
                        // Each drag event inside the viewport raises the speed count and stores
                        // the finger y in the two-sample history.
                        drag_y = touchY - startYScroll;
                        scroll_velocity++;
                        drag_y_history[drag_y_history_idx] = touchY;
                        drag_y_history_idx = (drag_y_history_idx + 1) % 2;
                    }
                    return;
                }
                // A drag that enters the list with no drag open falls through to start one.
                if (touchY > menuTop && touchY < menuTop + listHeight) {
                    break;
                }
                return;

            case 15:
                last_release_y = touchY;
                // Dragging is ignored while the delete button is shown or armed.
                if (buttonDelete.textColor == 0 && touchY > menuTop && touchY < menuTop + listHeight) {
                    if (drag_state > 0) {
                        if (touchY > menuTop && touchY < menuTop + listHeight) {
                            old_drag_y = drag_y;
                            drag_y = touchY - startYScroll;
                            scroll_velocity++;
                            drag_y_history[drag_y_history_idx] = touchY;
                            drag_y_history_idx = (drag_y_history_idx + 1) % 2;
                            // The scroll bar follows the live offset during the drag.
                            scrollBarY = (scroll_y - drag_y) / scrollLength;
                        }
                        return;
                    }
                    if (touchY > menuTop && touchY < menuTop + listHeight) {
                        isMoving = false;
                        break;
                    }
                }
                return;

            default:
                return;
        }
        // start a new drag
        drag_state = 1;
        // The new drag is measured from this touch.
        scroll_velocity = 0;
        startYScroll = touchY;
        old_drag_y = 0;
        drag_y = 0;
    }

    /**
     * Acts on releases. It activates buttons, types keys, turns or settles pages, and turns list
     * drags into taps, flicks or springs.
     */
    public void pointerReleased(int touchX, int touchY) {
        boolean isEntered = false;
        switch (screen) {
            case 1: // main menu
                if (moreButton.handleRelease(touchX, touchY)) {
                    setScreen(14);
                }

                if (aloud.handleRelease(touchX, touchY)) {
                    // Aloud always opens on page 0.
                    animFrameNo = 0;
                    animCount = 0;
                    setScreen(2);
                }
                if (quiet.handleRelease(touchX, touchY)) {
                    setScreen(3);
                }
                if (flash.handleRelease(touchX, touchY)) {
                    setScreen(15);
                }
                if (infoBtn.handleRelease(touchX, touchY)) {
                    setScreen(18);
                }
                // Exit stops any playing clip before asking the midlet to exit.
                if (exitBtn.handleRelease(touchX, touchY)) {
                    if (player != null) {
                        try {
                            player.stop();
                        } catch (MediaException ex) {
                            ex.printStackTrace();
                        }
                    }
                    System.gc();
                    midlet.exit();
                }
                break;

            case 2: // Animation screen
            case 6: // emoticon screen
            case 18: // info screen
                if (screen == 6) {
                    isEntered = backBtn.handleRelease(touchX, touchY);
                } else if (screen == 2 && (isEntered = mute.handleRelease(touchX, touchY))) {
                    mute.enabled = !mute.enabled;

                    if (mute.enabled && !isEnd) {
                        try {
                            player.start();
                            return;
                        } catch (MediaException ex) {
                            ex.printStackTrace();
                            return;
                        }
                    }
                    try {
                        player.stop();
                        return;
                    } catch (MediaException ex) {
                        ex.printStackTrace();
                        return;
                    }
                }

                // The back button on the emoticon view returns to the grid.
                if (isEntered) {
                    setScreen(3);
                    break;
                }

                if (screen != 18) {
                    isEntered = homeBtn.handleRelease(touchX, touchY);
                }
                if (isEntered) {
                    // Leaving an aloud page for the menu stops its clip.
                    if (screen == 2) {
                        try {
                            player.stop();
                        } catch (MediaException ex) {
                            ex.printStackTrace();
                        }
                    }
                    setScreen(1);
                }

                if (screen == 18) {
                    // the info screen is drawn rotated
                    int y = touchY;
                    // The info home button is tested in rotated coordinates.
                    int rotatedY = 360 - touchX;
                    touchX = y;
                    if (isEntered = topHomeBtn.handleRelease(touchX, rotatedY)) {
                        setScreen(1);
                    }
                }

                if (!isEntered) {
                    if (screen == 2) {
                        if (isMoving) {
                            // A release at least 10 px left of the start turns to the next page if
                            // the last movement was not toward the right. A release at least 10 px
                            // right of it turns back, and move is negated so the turn counts up.
                            // Anything else settles the page on screen 11. For example, a start at
                            // 200 and a release at 150 turn forward.
                            if (animCount < 2 && move_x - touchX > 10 && old_move <= move) {
                                MOV_STATE = 54;
                            } else if (animCount > 0 && move_x - touchX < -10 && old_move > move) {
                                MOV_STATE = 52;
                                move = -move;
                            } else {
                                screen = 11;
                            }
                        }
                    } else if (screen == 18) {
                        System.out.println("Can Movetrue");
                        if (isMoving) {
                            // Info allows four pages, turning forward only below animCount 3 and
                            // back only above 0.
                            if (animCount < 3 && move_x - touchX > 10 && old_move <= move) {
                                MOV_STATE = 54;
                            } else if (animCount > 0 && move_x - touchX < -10 && old_move > move) {
                                MOV_STATE = 52;
                                move = -move;
                            } else {
                                screen = 11;
                            }
                        }
                    } else if (isMoving) {
                        // Emoticon pages turn in both directions without limits, wrapping through
                        // the list.
                        if (move_x - touchX > 10 && old_move <= move) {
                            MOV_STATE = 54;
                        } else if (move_x - touchX < -10 && old_move > move) {
                            MOV_STATE = 52;
                            move = -move;
                        } else {
                            screen = 11;
                        }
                    }
                    isMoving = false;
                }
                break;

            case 3:
                if (isLoading) {
                    break;
                }
                if (homeBtn.handleRelease(touchX, touchY)) {
                    setScreen(1);
                }

                // Less than 5 px of travel counts as a tap: the thumbnail under it opens in the
                // emoticon view.
                if (drag_state == 1 && Math.abs(startYScroll - touchY) < 5) {
                    if (touchY > menuTop && touchY < menuTop + listHeight) {
                        int posy = firstItem;
                        for (int i = firstItem * 2; i < buttonThumbnail.length; i += 2) { // two emoticons per row
                            int y = menuTop - scroll_y + posy * LINE_HEIGHT + drag_y;

                            int old_y = buttonThumbnail[i].top;
                            buttonThumbnail[i].top += -scroll_y + drag_y;
                            boolean hit = buttonThumbnail[i].handleRelease(touchX, touchY);
                            buttonThumbnail[i].top = old_y;
                            if (hit) {
                                selectedMenuIndex = i;
                                setScreen(6);
                            }

                            if (!hit && (i + 1) < buttonThumbnail.length) {
                                int old_y2 = buttonThumbnail[i + 1].top;
                                buttonThumbnail[i + 1].top += -scroll_y + drag_y;
                                boolean hitNext = buttonThumbnail[i + 1].handleRelease(touchX, touchY);
                                buttonThumbnail[i + 1].top = old_y2;
                                if (hitNext) {
                                    selectedMenuIndex = i + 1;
                                    setScreen(6);
                                }
                            }
                            if (y > menuTop + listHeight) {
                                break;
                            }
                            posy++;
                        }
                    }
                    drag_y = 0;
                } else if (drag_state > 0) { // release drag then scroll
                    // A drag folds into scroll_y and hands over to momentum. A finger moving down
                    // picks screen 5, toward earlier rows; a finger moving up picks screen 4. The
                    // start speed is 20.
                    scroll_y -= drag_y;
                    screen = drag_y > 10 && old_drag_y <= drag_y ? 5 : (drag_y < -10 && old_drag_y > drag_y) || old_drag_y > drag_y ? 4 : 5;
                    scroll_velocity = 20;
                    // A flick past the first row, or past row 18 (39 / 2 - 1), stays on screen 3
                    // and springs instead.
                    if ((firstItem == 0 && screen == 5) || (firstItem == buttonThumbnail.length / 2 - 1 && screen == 4)) {
                        screen = 3;
                        scroll_velocity = 0;
                    }
                    old_drag_y = 0;
                    drag_y = 0;
                    iFrame = 0;
                }

                drag_state = 0;
                break;

            case 7: {
                // the keyboard screen is drawn rotated
                int v = touchY;
                // Keyboard releases are rotated like presses before hit tests.
                touchY = 360 - touchX;
                touchX = v;
                isEntered = homeBtn.handleRelease(touchX, touchY);
                if (isEntered) {
                    setScreen(1);
                }
                // Under the limit, a released character key appends its label and raises the count
                // by one.
                if (charCount < 40) {
                    for (byte b = 0; b < key_0.length; b++) {
                        isEntered = key_0[b].handleRelease(touchX, touchY);
                        if (isEntered) {
                            charCount++;
                            text += key_0[b].label;
                            break;
                        }
                    }
                    if (!isEntered) {
                        for (byte b = 0; b < key_1.length; b++) {
                            isEntered = key_1[b].handleRelease(touchX, touchY);
                            if (isEntered) {
                                charCount++;
                                text += key_1[b].label;
                                break;
                            }
                        }
                    }
                    if (!isEntered) {
                        for (byte b = 0; b < key_2.length; b++) {
                            isEntered = key_2[b].handleRelease(touchX, touchY);
                            if (isEntered) {
                                charCount++;
                                text += key_2[b].label;
                                break;
                            }
                        }
                    }
                }
                if (!isEntered) {
                    for (byte b = 0; b < key_3.length; b++) {
                        if (key_3[b].handleRelease(touchX, touchY)) {
                            // Special keys act by position: 0 switches to letters, 1 (OK) asks to
                            // save non-empty text or shows the hint, 2 adds a space within the
                            // limit, 3 deletes the last character, and 4 switches to symbols.
                            switch (b) {
                                case 0:
                                    setKeyboard(1);
                                    break;
                                case 1:
                                    if (text.trim().length() > 0) {
                                        midlet.display.setCurrent(saveAlert);
                                    } else {
                                        showTextHint = true;
                                    }
                                    break;
                                case 2:
                                    if (charCount < 40) {
                                        charCount++;
                                        text += " ";
                                    }
                                    break;
                                case 3:
                                    if (text.length() > 0) {
                                        text = text.substring(0, text.length() - 1);
                                        charCount--;
                                    } else {
                                        text = "";
                                    }
                                    break;
                                case 4:
                                    setKeyboard(0);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                    }
                }
                break;
            }

            case 8: // view typed text
                // Any tap on the flash text returns to the phrase list.
                setScreen(15);
                break;

            case 14:
                if (homeBtn.handleRelease(touchX, touchY)) {
                    setScreen(1);
                }
                break;

            case 15:
                // With the delete button armed, a release on it deletes the selected phrase; a
                // release anywhere else hides it.
                if (buttonDelete.textColor == 2) {
                    if (buttonDelete.handleRelease(touchX, touchY)) {
                        defineStores.removeElementAt(indexActive);
                        try {
                            // The store is deleted and rewritten from the list, keeping record ids
                            // 1..n in list order as the loading loop expects.
                            RecordStore.deleteRecordStore("Express");
                            rs = RecordStore.openRecordStore("Express", true);
                            for (int i = 0; i < defineStores.size(); i++) {
                                rs.addRecord(defineStores.elementAt(i).toString().getBytes(), 0, defineStores.elementAt(i).toString().getBytes().length);
                            }
                            rs.closeRecordStore();
                        } catch (RecordStoreException ex) {
                            ex.printStackTrace();
                        }
                        setScreen(15);
                    } else {
                        buttonDelete.textColor = 0;
                    }
                } else if (buttonDelete.textColor == 1) {
                    buttonDelete.textColor = 2;
                } else {
                    if (homeBtn.handleRelease(touchX, touchY)) {
                        setScreen(1);
                        return;
                    }

                    // A tap on the header strip at the top left opens the keyboard to add a
                    // phrase.
                    if (touchX > 0 && touchX < 275 && touchY > 10 && touchY < 45) {
                        setScreen(7);
                        return;
                    }

                    if (touchX > 360 && touchX < 360) {
                        int y = 100 + indexActive * 66;
                        if (touchY > y && touchY < y + 66) {
                            MOV_STATE = 53;
                            break;
                        }
                    } else {
                        // A tap on the row selected at press time opens that phrase as flash text.
                        if (drag_state == 1 && Math.abs(startYScroll - touchY) < 5) {
                            drag_state = 0;

                            if (touchY > menuTop && touchY < menuTop + listHeight) {
                                for (int i = firstItem; i < defineStores.size(); i++) {
                                    int y = menuTop - scroll_y + i * LINE_HEIGHT + drag_y;
                                    if (touchY > y && touchY < y + LINE_HEIGHT && indexActive == i) {
                                        textMove = "";
                                        text = (String) defineStores.elementAt(indexActive);
                                        setScreen(8);
                                        break;
                                    }
                                    if (y >= menuTop + listHeight) {
                                        break;
                                    }
                                }
                            }
                            drag_y = 0;
                        } else if (drag_state > 0) {
                            drag_state = 0;
                            scroll_y -= drag_y;

                            // A flick inside the scroll range starts momentum: screen 16 moves
                            // toward earlier rows and screen 17 toward later rows. Past either
                            // end, screen 15 springs back.
                            if (scroll_y > 0 && scroll_y < itemListLength - listHeight) {
                                screen = drag_y > 10 && old_drag_y <= drag_y ? 16 : (drag_y < -10 && old_drag_y > drag_y) || old_drag_y > drag_y ? 17 : 16;
                            }

                            // The speed is half the gap between the last two drag samples; samples
                            // at 300 and 280 give 10.
                            scroll_velocity = Math.abs(drag_y_history[0] - drag_y_history[1]) >> 1;
                            old_drag_y = 0;
                            drag_y = 0;
                            iFrame = 0;
                        }
                        startYScroll = 0;
                        last_release_y = 0;
                    }
                }

                drag_state = 0;
                old_drag_y = 0;
                drag_y = 0;
                iFrame = 0;
                break;

            default:
                break;
        }
        // Any release ends a held press, so the hold timer cannot reveal the delete button.
        isRowHeld = false;
    }

    /**
     * Returns the pixel width drawBigFont would use for the text: 50 px per space and each glyph's
     * width plus 4 otherwise. "HI" gives width(H) + 4 + width(I) + 4. The flash screen uses it to
     * know when the text has left the page.
     */
    public final int measureString(String textMove) {
        int ix = 0;
        byte[] str = textMove.getBytes();
        for (int i = 0; i < str.length; i++) {
            switch (str[i]) {
                case 32: // ' '
                    ix += 50;
                    break;

                default:
                    if (str[i] > 32 && str[i] <= 126) {
                        ix += imBFont[bigFont.indexOf(textMove.charAt(i))].getWidth() + 4;
                    }
                    break;
            }
        }
        return ix;
    }

    /**
     * Handles the save alert. Both answers show the typed text as flash text and put the canvas
     * back on the display in place of the alert. Yes first appends the trimmed text to the list
     * and to the "Express" store.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == noCommand) {
            setScreen(8);
            midlet.display.setCurrent(this);
            return;
        }
        if (c == yesCommand) {
            defineStores.addElement(text.trim());

            try {
                rs = RecordStore.openRecordStore("Express", true);
                rs.addRecord(text.trim().getBytes(), 0, text.trim().getBytes().length);
                rs.closeRecordStore();
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
            setScreen(8);
            midlet.display.setCurrent(this);
        }
    }

    /**
     * Loads the first image of the page before animFrameNo, wrapping page 0 to the last page (2 on
     * aloud, 38 on emoticons, 3 on info). The source depends on lastScreen: aloud frames, info
     * images or emoticon images. A load failure keeps the old image.
     */
    private final void loadPrevImage() {
        int animNo = animFrameNo;
        int group = animIndex;
        if (animNo > 0) {
            animNo--;
        } else {
            animNo = animLengths[group] - 1;
        }
        try {
            if (lastScreen == 2) {
                prevImg = anim[animNo][0];
                return;
            }
            if (lastScreen == 18) {
                prevImg = Image.createImage("/res/" + infoAnims[animNo] + ".png");
                return;
            }
            prevImg = Image.createImage("/res/" + anims[animNo] + ".png");
        } catch (Exception ep) {
        }
    }

    /**
     * Loads the first image of the page after animFrameNo, wrapping the last page to 0, from the
     * same sources as loadPrevImage.
     */
    private final void loadNextImage() {
        int group = animIndex;
        int animNo = (animFrameNo + 1) % animLengths[group];
        try {
            if (lastScreen == 2) {
                nextImg = anim[animNo][0];
                return;
            }
            if (lastScreen == 18) {
                nextImg = Image.createImage("/res/" + infoAnims[animNo] + ".png");
                return;
            }
            nextImg = Image.createImage("/res/" + anims[animNo] + ".png");
        } catch (Exception ep) {
        }
    }

    /**
     * This creates and starts an aloud page's sound on its own thread, so realize and prefetch do
     * not hold up the frame loop. The previous player is stopped if running, then closed. isEnd is
     * cleared so the animation runs until the clip ends.
     */
    private void playSound(final int animNo) {
        Thread filePlayer = new Thread() {
            public final void run() {
                try {
                    if (player != null) {
                        if (player.getState() == Player.STARTED) {
                            player.stop();
                        }
                        player.close();
                    }
                    player = Manager.createPlayer(getClass().getResourceAsStream("/res/anim" + Math.abs(animNo) + "/sound.mp3"), "audio/mpeg");
                    player.realize();
                    player.prefetch();
                    if (mute.enabled) {
                        player.start();
                    }
                    isEnd = false;
                    // Listening starts once the clip is prefetched and started; its end event sets
                    // isEnd through playerUpdate.
                    player.addPlayerListener(midlet.expressCanvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        filePlayer.start();
    }

    /**
     * The end-of-media event marks the aloud animation finished, so the loop holds frame 0 of the
     * page.
     */
    public void playerUpdate(Player player, String event, Object eventData) {
        if (event == PlayerListener.END_OF_MEDIA) {
            isEnd = true;
        }
    }

    /**
     * Sets the phrase list metrics: 54 px rows with ten visible from y 63, starting at the top.
     * The scroll bar is nine rows long, and scrollLength is the scroll distance per bar pixel.
     */
    private void setList() {
        LINE_HEIGHT = 54;
        listHeight = LINE_HEIGHT * 10; // visible items
        menuTop = 63;
        scroll_y = 0;
        firstItem = 0;

        // Content height is never below the viewport, so ten phrases or fewer do not scroll.
        itemListLength = defineStores.size() * LINE_HEIGHT;
        if (itemListLength < listHeight) {
            itemListLength = listHeight;
        }

        /* Scroll bar position, height and scroll units per pixel */
        scrollBarY = 0;
        scrollBarHeight = 9 * LINE_HEIGHT;
        // With 25 phrases, (1350 - 540) / (540 - 486) = 15, so the maximum scroll of 810 moves the
        // bar 54 px. Ten phrases or fewer give zero or less, so the value is raised to 1.
        scrollLength = (defineStores.size() * LINE_HEIGHT - listHeight) / (listHeight - scrollBarHeight);
        if (scrollLength < 1) {
            scrollLength = 1;
        }
    }

    public void showNotify() {
    }

    /**
     * When the canvas is hidden during an aloud page, the clip stops and the sound choice turns
     * off, so the page resumes silent.
     */
    public void hideNotify() {
        if (screen == 2) {
            try {
                player.stop();
                mute.enabled = false;
            } catch (Exception e) {
            }
        }
    }
}
