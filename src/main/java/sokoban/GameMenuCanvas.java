/*
 * Draws every screen of the Sokoban game other than the board itself, and turns touches into mode
 * changes and LevelManager calls. Screens are chosen by an integer mode: dialogs, the top title
 * bar or the five-button editor panel, and two bottom buttons. pointerPressed records which region
 * was touched in state, pressedButton or selectedItem and requests a repaint, so paintScreen can
 * show that button pressed. pointerReleased then acts on the recorded region for the current mode
 * and clears it. Static fields (the screen, pendingAction and the dialog images) let the static
 * helpers and the onNameChosen callback share state, so the constructor must run before drawDialog
 * is used.
 */
package sokoban;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import unnamed.TextEditor;
import unnamed.TextEditorListener;

/**
 * Implements TextEditorListener so that the name editor opened from the name dialogs can hand back
 * the entered name through onNameChosen.
 */
public final class GameMenuCanvas implements TextEditorListener {

    /**
     * Static, so each new instance replaces the screen that every instance and onNameChosen use to
     * reach the HUD and to put the game display back.
     */
    private static GameScreen screen;
    /**
     * Used to read the application properties, to obtain the Display for switching to the name
     * editor and back, and to exit the application from mode 1.
     */
    private final Sokoban midlet;

    /**
     * Copied from the screen in the constructor and replaced by setSize; titleHeight, textHeight
     * and smallTextHeight are font heights measured once in the constructor.
     */
    private int width, height, titleHeight, textHeight, smallTextHeight;

    // fonts
    private Font titleFont, boldFont, textFont, smallFont, mediumFont;

    /**
     * Static so that the static drawDialog can reach them; both stay null until a constructor has
     * loaded them.
     */
    private static Image dialogImage, redDialogImage;
    private Image buttonPressedImage, buttonImage, flatButtonImage,
            rollDarkImage, rollLightImage, backDarkImage, backLightImage;
    /**
     * Loaded on the first paintBackground call rather than in the constructor; if loading fails it
     * stays null and the next paint tries again.
     */
    private Image maskImage = null;
    /**
     * Menu row under the last press in mode 11: 0 to 3 map to Leaderboard, Create new Level,
     * Download Levels and Help, and -1 means no row.
     */
    private int selectedItem = -1;
    /**
     * Fixed pixel width shared by the centred dialogs and by the x range that the options menu hit
     * test accepts.
     */
    private int dialogWidth;
    /**
     * Help dialog height, computed once from the screen height at construction.
     */
    private int helpHeight;
    private int dialogHeight;
    private int menuHeight;
    /**
     * Taller dialog height used by the new record screen (mode 4) and the level validation screen
     * (mode 19).
     */
    private int recordDialogHeight;

    /**
     * Horizontal inset of the menu highlight inside the dialog, and half of the vertical step
     * between menu rows.
     */
    private int margin;

    /**
     * Built on the first Ok in mode 8 or 10 and reused for every later name entry.
     */
    private TextEditor nameForm = null;
    /**
     * Shared between the release handler, requestSubmit and onNameChosen; holds one of the
     * PENDINGACT constants until onNameChosen retries that submit and clears it.
     */
    private static int pendingAction = 0;

    /**
     * Laid out on the first paint of the help screen and reused afterwards, so its line breaks
     * follow the dialog width at that first paint.
     */
    private TextLayout helpText;


    // pressed bottom button; 0 = none, 1 = left, 2 = right, 3 and 4 = left quarters
    private int state = 0;
    /**
     * Mode that the right button in mode 9 returns to after the level restarts; mode 1 until
     * setReturnScreen changes it.
     */
    private int returnScreen = 1;

    /**
     * Values for pendingAction; onNameChosen tests only SUBMIT_RECORD and SUBMIT_NEW_LEVEL, and
     * any other value only gets reset.
     */
    private static final int  // pendingAction constants
            PENDINGACT_NONE             = 0,
            PENDINGACT_SUBMIT_NEW_LEVEL = 1,
            PENDINGACT_SUBMIT_RECORD    = 2;

    /**
     * Stores the screen in the shared static field and takes its size, then loads the images and
     * fonts and derives the dialog sizes. With a text font 40 pixels high, for example, menuHeight
     * is 4 * 40 + 120 = 280.
     */
    public GameMenuCanvas(GameScreen screen, Sokoban midlet) {

        GameMenuCanvas.screen = screen;
        this.midlet = midlet;

        width = screen.getWidth();
        height = screen.getHeight();

        // An exception from any createImage ends the whole block, so the image that failed and
        // every image after it in this list stay null.
        try {
            // load images
            dialogImage       = Image.createImage("/UI/dialog.png");
            redDialogImage    = Image.createImage("/UI/dlgred.png");
            buttonPressedImage = Image.createImage("/UI/btn_clicked.png");
            buttonImage       = Image.createImage("/UI/btn_unclicked.png");
            flatButtonImage   = Image.createImage("/UI/btn_flat.png");

            backDarkImage     = Image.createImage("/UI/back_black.png");
            backLightImage    = Image.createImage("/UI/back_gray.png");
            rollDarkImage     = Image.createImage("/UI/roll_black.png");
            rollLightImage    = Image.createImage("/UI/roll_gray.png");

        } catch (Exception e) { }

        // load fonts
        titleFont         = DirectUtils.getFont(Font.FACE_PROPORTIONAL,
                                Font.STYLE_PLAIN, 40);
        // The third argument is the requested font size; all fonts share the proportional face, so
        // titleFont, boldFont and textFont differ only in style.
        boldFont          = DirectUtils.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, 40);
        textFont          = DirectUtils.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, 40);
        smallFont         = DirectUtils.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, 24);
        mediumFont        = DirectUtils.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, 32);

        // Font heights are cached because the layout arithmetic in the paint and hit-test code
        // reads them on every call.
        titleHeight = titleFont.getHeight();
        textHeight = textFont.getHeight();
        smallTextHeight = smallFont.getHeight();

        // dialog settings
        margin = 20;
        dialogWidth = 320;
        helpHeight = 5 * height / 8;
        dialogHeight = 200;
        // Four text rows plus 120 pixels of padding, sized to hold the four options drawn in mode
        // 11.
        menuHeight = 4 * textHeight + 60 + 60;
        recordDialogHeight = 240;
    }

    /*
        level number and timer shown in the title bar
     */
    private String levelTitle;
    /**
     * Set by updateTimer when the timer string grows wider than timerMaxWidth; the mode 2 title
     * bar then draws the timer in mediumFont at y 9. Only showLevel clears it.
     */
    private boolean timeTruncated;
    /**
     * Space left for the timer to the right of the level title: the screen width minus the title
     * width minus 30 pixels of padding. For example, width 360 and a title 120 pixels wide leave
     * 210.
     */
    private int timerMaxWidth;

    /**
     * Level numbers arrive zero-based and are shown one-based, so levelNo 0 gives "Level 1". The
     * timer width limit is worked out from that title before mode 2 is set.
     */
    public final void showLevel(int levelNo) {
        levelTitle = "Level " + (levelNo + 1);
        timerMaxWidth = width - 30 - titleFont.stringWidth(levelTitle);
        timeTruncated = false;
        GameScreen.setMode(2);
    }

    // switch to the smaller timer font once the text no longer fits
    public final void updateTimer() {
        // Builds the same moves-and-seconds text that the mode 2 title bar paints. Once it is too
        // wide the flag stays set, even if the text later becomes shorter.
        String timerString = LevelManager.getMoveCount() + "m "
                                + LevelManager.getSeconds() + "s";
        if (titleFont.stringWidth(timerString) > timerMaxWidth) {
            timeTruncated = true;
        }
    }

    /**
     * Only the two fields change. helpHeight, timerMaxWidth and helpText keep their earlier values
     * until the constructor, showLevel or the help layout compute them again.
     */
    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Read only by the right button in mode 9.
     */
    public final void setReturnScreen(int screen) {
        returnScreen = screen;
    }

    /**
     * Marks a submit of the given pending action type to run on the next onNameChosen.
     */
    public static void requestSubmit(int type) {
        // Replaces whatever submit was pending before; the value is acted on only when
        // onNameChosen next runs.
        pendingAction = type;
    }

    /**
     * Height of every button strip taken from the button images; it is also the height of the
     * title bar and the editor panel, which is why the panel hit test compares y against it.
     */
    static final int BUTTON_HEIGHT = 50;

    /**
     * type is compared with the same mode numbers that paintScreen uses. Bottom-button and panel
     * hits are recorded only when isGame is true, while the options menu row is worked out
     * whatever isGame is.
     */
    public final void pointerPressed(int type, int x, int y, boolean isGame) {

        // state is 0 unless y is in the bottom strip. There, the right half gives 2, and the left
        // half gives 1 outside modes 2 and 20. In modes 2 and 20 the left half splits into 3 (up
        // to width/4) and 4. For example, on a 480 wide screen in mode 2, x 100 gives 3, x 200
        // gives 4 and x 300 gives 2.
        if (isGame) {
            // if we pressed a bottom button
            state = (y >= height - titleHeight - 10) ?
                            (x > width / 2) ?
                                    2 :
                                    (type != 2 && type != 20) ?
                                            1 :
                                            (x > width / 4) ?
                                                    4 :
                                                    3 :
                    0;

            // Repainting right after the press lets paintScreen draw the touched button with the
            // pressed image before the finger is lifted.
            GameScreen.requestRepaint();

            // if we pressed a panel button
            if (type == 18 && y < BUTTON_HEIGHT) {
                // Gives a column from 1 to 5. For example, with width 480 each column is 96 pixels
                // wide and x 250 gives 1 + 2 = 3. When width is not a multiple of 5, the last few
                // pixels give 6, which matches no panel case.
                pressedButton = 1 + x / (width / 5);
            }
        }

        // if we clicked on options
        if (type == 11
                && x >= (width - dialogWidth) / 2
                && x <= (width + dialogWidth) / 2) {

            // Turns y into a menu row whose bands start where the options are drawn. For example,
            // with height 800 and textHeight 40 the step is 60: y 290 to 349 gives 0, 350 to 409
            // gives 1, 410 to 469 gives 2 and 470 to 529 gives 3. Java division truncates toward
            // zero, so y from 171 to 289 gives -1 and smaller y gives -2 or less, and none of
            // these match a case.
            selectedItem = -1 + (y
                            + 3 * (textHeight + 20)
                            - (height + 20) / 2) / (textHeight + 20);
        }
    }

    /**
     * Panel column from the last press in mode 18, from 1 to 5, with 0 for none. The paint code
     * highlights it in modes 18 and 19, and the release in mode 18 clears it.
     */
    private int pressedButton;
    /**
     * Has three independent parts: the bottom button recorded at press time, then the editor panel
     * in mode 18, then the options menu in mode 11. Each part acts on what the press recorded, not
     * on where the release lands.
     */
    public final void pointerReleased(int type, int y) {

        if (state != 0) {

            // Releasing outside the bottom strip cancels the button press, but state is still
            // cleared below.
            if (y >= height - titleHeight - 10) {
                switch (state) {
                    case 1:
                         // left button
                        switch (type) {
                            // The Options button on the main screen opens the options menu.
                            case 1:
                                GameScreen.setMode(11);
                                break;
                            // The Yes button on the new record screen. If submitRecord returns
                            // true, mode 5 shows the submitting dialog. Otherwise the submit is
                            // remembered as pending and mode 10 asks for a name, and onNameChosen
                            // retries the submit after the name is entered.
                            case 4:
                                if (screen.getHud().submitRecord(LevelManager
                                              .getCurrentLevel())) {
                                    GameScreen.setMode(5);
                                } else {
                                    pendingAction = PENDINGACT_SUBMIT_RECORD;
                                    GameScreen.setMode(10);
                                }
                                break;
                            // Ok in the name-taken or choose-name dialog hands the display to the
                            // editor. Mode 5 is set behind it, so the submitting dialog shows when
                            // onNameChosen switches back.
                            case 8:
                            case 10:
                                if (nameForm == null) {
                                    nameForm = new TextEditor(width, height);
                                    nameForm.setBackgroundColor(0xe0dbca);
                                    nameForm.setTextColor(0x040477);
                                    nameForm.setCaretColor(0x33cc);
                                    nameForm.setBorderColor(0);
                                    nameForm.setListener(this);
                                    nameForm.init();
                                    nameForm.setMaxLength(10);
                                    nameForm.setAlignment(1);
                                }
                                // Filled from the saved name on every opening, not only when the
                                // editor is first built, so the field always starts with the
                                // current name.
                                nameForm.setText(SaveManager.getName());
                                Display.getDisplay(midlet).setCurrent(nameForm);
                                GameScreen.setMode(5);
                                break;
                            // Done in the level editor checks the panel. The result stays in
                            // solveResult for the mode 19 message, its right-button label and the
                            // later release.
                            case 18:
                                solveResult = LevelManager.validatePanel();
                                GameScreen.setMode(19);
                                break;
                        }
                        break;

                    case 2:
                         // right button
                        switch (type) {
                            // Exit on the main screen; destroyApp runs before notifyDestroyed, the
                            // usual MIDlet shutdown order.
                            case 1:
                                midlet.destroyApp(true);
                                midlet.notifyDestroyed();
                                break;
                            case 5:
                                StatusBar.abort();
                                // restart the level after aborting
                            case 2:
                            // Back from the game, the solved dialog, No on the new record dialog,
                            // and Back from the failed or submitted dialogs all restart the
                            // current level and return to mode 1. Abort while submitting (mode 5)
                            // reaches here after StatusBar.abort.
                            case 3:
                            case 4:
                            case 6:
                            case 7:
                                LevelManager.restartLevel();
                                LevelManager.getInstance().restart();
                                GameScreen.setMode(1);
                                break;
                            // Like the cases above, but returns to the mode stored by
                            // setReturnScreen instead of mode 1.
                            case 9:
                                LevelManager.restartLevel();
                                LevelManager.getInstance().restart();
                                GameScreen.setMode(returnScreen);
                                break;
                            // Back from the options menu and Ok on the download result both go to
                            // the main screen without touching the level.
                            case 11:
                            case 17:
                                GameScreen.setMode(1);
                                break;
                            case 12:
                            case 15:
                                // cancel
                                StatusBar.abort();
                                GameScreen.setMode(11);
                                break;
                            // Back from the download failure, records and leaderboard failure
                            // screens, and from the editor, returns to the options menu; leaving
                            // the editor this way skips validation.
                            case 13:
                            case 14:
                            case 16:
                            case 18:
                                GameScreen.setMode(11);
                                break;
                            case 19:
                                // 0 from validatePanel means the level passed the checks, and
                                // Solve moves on to mode 20. Any other value returns to the editor
                                // in mode 18.
                                if (solveResult == 0) {
                                    GameScreen.setMode(20);
                                } else {
                                    GameScreen.setMode(18);
                                }
                                break;
                            // Back while solving the new level resets the panel's play state
                            // before returning to the editor.
                            case 20:
                                LevelManager.restartPanel();
                                GameScreen.setMode(18);
                                break;
                            // Submit New Level sends the panel level with its countEmptyColumns
                            // value and text form, and uses the same submit-or-ask-for-name
                            // handling as case 4.
                            case 21: {
                                Level level = LevelManager.getLevelPanel();
                                if (screen.getHud().submitLevel(level.countEmptyColumns(),
                                                                level.toText())) {
                                    GameScreen.setMode(5);
                                } else {
                                    pendingAction = PENDINGACT_SUBMIT_NEW_LEVEL;
                                    GameScreen.setMode(10);
                                }
                            } break;
                            // Back from help goes to the main screen when
                            // SaveManager.getNumRunnings is 0, and to the options menu otherwise.
                            case 24:
                                if (SaveManager.getNumRunnings() == 0) {
                                    GameScreen.setMode(1);
                                } else {
                                    GameScreen.setMode(11);
                                }
                                break;
                        }
                        break;

                    // Reached only in modes 2 and 20, because pointerPressed gives state 3 or 4
                    // only there. Mode 2 acts on the played level and mode 20 on the panel level.
                    // These calls run whether or not canUndo is true, although the pressed image
                    // only shows when it is.
                    case 3: // first left quarter
                        if (type == 2)
                            LevelManager.restartLevel();
                        else if (type == 20) {
                            LevelManager.restartPanel();
                        }
                        break;
                    case 4: // second left quarter
                        if (type == 2)
                            LevelManager.undoMove();
                        else if (type == 20) {
                            LevelManager.undoPanel();
                        }
                        break;
                }
            }

            // Cleared after every release, whether or not a button acted, so the next paint draws
            // all buttons unpressed.
            state = 0;
            GameScreen.requestRepaint();
        }

        /*
            panel
         */
        if (type == 18) {
            // The panel state does not follow column order: the third column (crate icon) sets 3
            // and the fourth (destination icon) sets 2. The fifth column resets the panel level.
            switch(pressedButton) {
                case 1:
                    LevelManager.setPanelState(0);
                    break;
                case 2:
                    LevelManager.setPanelState(1);
                    break;
                case 3:
                    LevelManager.setPanelState(3);
                    break;
                case 4:
                    LevelManager.setPanelState(2);
                    break;
                case 5:
                    LevelManager.resetLevelPanel();
                    break;
            }
            pressedButton = 0;
            // The early return skips the menu block; mode 18 never uses selectedItem.
            return;
        }

        /*
            menu
         */
        if (type == 11) {
            // Acts on the row found at press time, in the same order the options are drawn. Values
            // outside 0 to 3 do nothing.
            switch (selectedItem){
                case 0:
                    // The leaderboard download starts only when StatusBar.canConnect allows it;
                    // otherwise the code goes straight to mode 14.
                    if (StatusBar.canConnect()) {
                        screen.getHud().downloadLeaderboard();
                        GameScreen.setMode(12);
                    } else {
                        GameScreen.setMode(14);
                    }
                    break;
                case 1:
                    GameScreen.setMode(18);
                    break;
                case 2:
                    // Mode 15 shows the downloading dialog until setDownloadCount moves on to mode
                    // 17.
                    screen.getHud().downloadLevels();
                    GameScreen.setMode(15);
                    break;
                case 3:
                    GameScreen.setMode(24);
                    break;
            }
            // Reset after every release in mode 11, so a later release after a press outside the
            // dialog triggers nothing.
            selectedItem = -1;
        }
    }


    /**
     * Static, so it can be called without an instance; it only switches mode and requests a
     * repaint.
     */
    public static void showRecords() {
        GameScreen.setMode(14);
        GameScreen.requestRepaint();
    }

    /**
     * Count shown by the mode 17 dialog, which reads "No new levels" for 0, "1 new level" for 1,
     * and the number otherwise.
     */
    private int downloadedCount;
    public final void setDownloadCount(int count) {
        downloadedCount = count;
        // The chooser scrolls to the end only when something was added. The result dialog is shown
        // either way.
        if (count > 0) {
            LevelManager.getInstance().scrollToEnd();
        }
        GameScreen.setMode(17);
        GameScreen.requestRepaint();
    }

    /**
     * Result of LevelManager.validatePanel. 0 means the level is valid; -1 to -5 each have a
     * specific message in mode 19, and any other value shows the crate and destination count
     * message.
     */
    private int solveResult;


    //
    // paint section
    //
    public final void paintScreen(int mode, Graphics g) {

        // Painting runs in three layers, each drawn over the last: a mode-specific body, then the
        // title bar or editor panel across the top, then the bottom buttons and their labels.
        // Modes 1, 2, 14, 18 and 20 have no body case in this switch.
        switch(mode) {
            case 3: {
                paintBackground(g);

                // Centred dialog. For example, width 480 and height 800 give x from 80 to 400 and
                // y from 300 to 500.
                drawDialog((width - dialogWidth) / 2,
                        (height - dialogHeight) / 2,
                        (width + dialogWidth) / 2,
                        (height + dialogHeight) / 2,
                            false,
                            g);

                g.setColor(0);
                g.setFont(textFont);
                // Three lines one textHeight apart start at height/2 - 1.5 textHeight, so the
                // block is centred on the middle of the screen.
                g.drawString("Solved", width / 2,
                        height / 2 - 3 * textHeight / 2,
                             Graphics.HCENTER | Graphics.TOP);

                int timeElapsed = LevelManager.getSeconds();
                int moveCount = LevelManager.getMoveCount();

                g.setFont(boldFont);
                g.drawString(moveCount + " moves", width / 2,
                             height / 2 - textHeight / 2,
                             Graphics.HCENTER | Graphics.TOP);

                g.drawString(timeElapsed + " seconds", width / 2,
                             height / 2 + textHeight / 2,
                             Graphics.HCENTER | Graphics.TOP);
            } break;
            // New record dialog using the taller height. The top line starts 2.5 textHeight above
            // the centre and the question is bottom-anchored 2.5 textHeight below it, so with
            // textHeight 40 the text spans ±100 pixels inside a dialog of ±120.
            case 4: {
                    paintBackground(g);
                    drawDialog((width - dialogWidth) / 2,
                                (height - recordDialogHeight) / 2,
                                        (width + dialogWidth) / 2,
                                            (height + recordDialogHeight) / 2,
                                                false,
                                                    g);
                    g.setColor(0);
                    g.setFont(textFont);
                    g.drawString("New record", width / 2,
                            height / 2 - 5 * textHeight / 2,
                                 Graphics.HCENTER | Graphics.TOP);
                    g.drawString("Submit it online?", width / 2,
                            height / 2 + 5 * textHeight / 2,
                                 Graphics.HCENTER | Graphics.BOTTOM);

                    int timeElapsed = LevelManager.getSeconds();
                    int moveCount = LevelManager.getMoveCount();

                    g.setFont(boldFont);
                    // The moves line ends at the centre and the seconds line starts there; this
                    // spacing uses boldFont's own height, while the outer lines use textHeight.
                    g.drawString(moveCount
                            + " moves", width / 2,
                                 height / 2 - boldFont.getHeight(),
                                          Graphics.HCENTER
                                          | Graphics.TOP);

                    g.drawString(timeElapsed
                                + " seconds", width / 2,
                                      height / 2,
                                            Graphics.HCENTER
                                            | Graphics.TOP);
                }

                break;
            case 5: {
                paintBackground(g);
                drawDialog((width - dialogWidth) / 2,
                                (height - dialogHeight) / 2,
                                    (width + dialogWidth) / 2,
                                        (height + dialogHeight) / 2,
                                            false,
                                                g);
                g.setColor(0);
                g.setFont(textFont);
                g.drawString("Submitting...", width / 2,
                             height / 2 - textHeight / 2,
                             Graphics.HCENTER | Graphics.TOP);
            } break;
            case 6: {
                paintBackground(g);
                drawDialog((width - dialogWidth) / 2,
                                (height - dialogHeight) / 2,
                                    (width + dialogWidth) / 2,
                                        (height + dialogHeight) / 2,
                                            false,
                                                g);
                g.setColor(0);
                g.setFont(textFont);
                g.drawString("Failed to submit", width / 2,
                        height / 2 - textHeight / 2,
                             Graphics.HCENTER | Graphics.TOP);
            } break;
            case 7: {
                paintBackground(g);
                drawDialog((width - dialogWidth) / 2,
                                (height - dialogHeight) / 2,
                                    (width + dialogWidth) / 2,
                                        (height + dialogHeight) / 2,
                                            false,
                                                g);
                g.setColor(0);
                g.setFont(textFont);
                g.drawString("Submitted", width / 2,
                        height / 2 - textHeight,
                             Graphics.HCENTER | Graphics.TOP);

                g.drawString("successfully", width / 2,
                        height / 2,
                             Graphics.HCENTER | Graphics.TOP);
            } break;
            case 8: {
                paintBackground(g);
                drawDialog((width - dialogWidth) / 2,
                                (height - dialogHeight) / 2,
                                    (width + dialogWidth) / 2,
                                        (height + dialogHeight) / 2,
                                            false,
                                                g);
                g.setColor(0);
                g.setFont(textFont);

                // The rejected name is read from SaveManager, so it shows the last name that was
                // stored.
                g.drawString("'" + SaveManager.getName() + "'", width / 2,
                        height / 2 - 3 * textHeight / 2,
                             Graphics.HCENTER | Graphics.TOP);
                g.drawString("is already taken", width / 2,
                        height / 2 - textHeight / 2,
                             Graphics.HCENTER | Graphics.TOP);

                g.drawString("Try again", width / 2,
                        height / 2 + textHeight / 2,
                             Graphics.HCENTER | Graphics.TOP);
            } break;
            case 9: {
                paintBackground(g);
                drawDialog((width - dialogWidth) / 2,
                                (height - dialogHeight) / 2,
                                    (width + dialogWidth) / 2,
                                        (height + dialogHeight) / 2,
                                            false,
                                                g);
                g.setColor(0);
                g.setFont(textFont);
                g.drawString("No permission", width / 2,
                        height / 2 - textHeight,
                             Graphics.HCENTER | Graphics.TOP);

                g.drawString("to use network", width / 2,
                        height / 2,
                             Graphics.HCENTER | Graphics.TOP);
            } break;
            case 10: {
                paintBackground(g);
                drawDialog((width - dialogWidth) / 2,
                            (height - dialogHeight) / 2,
                                (width + dialogWidth) / 2,
                                    (height + dialogHeight) / 2,
                                        false,
                                            g);
                g.setColor(0);
                g.setFont(textFont);
                g.drawString("First you have to", width / 2,
                        height / 2 - textHeight,
                             Graphics.HCENTER | Graphics.TOP);

                g.drawString("choose your name", width / 2,
                        height / 2,
                             Graphics.HCENTER | Graphics.TOP);
            } break;
            case 11: {

                paintBackground(g);

                drawDialog((width - dialogWidth) / 2,
                        (height - menuHeight) / 2,
                        (width + dialogWidth) / 2,
                        (height + menuHeight) / 2,
                            false,
                            g);

                // The highlight is drawn before the labels so the text stays on top. It starts 5
                // pixels above the row text and is inset by margin on each side.
                g.setColor(0);
                g.setFont(textFont);

                // highlight the selected option
                if (selectedItem >= 0 && selectedItem <= 3)
                    drawButton((width - dialogWidth) / 2 + margin,
                            (height + 20) / 2 + (selectedItem - 2) * (textHeight + 20) - 5,
                                    dialogWidth - 2 * margin,
                                        buttonPressedImage,
                                            g);

                // drawing options!
                g.drawString("Leaderboard", width / 2,
                        height / 2 - 2 * textHeight - 3 * margin / 2,
                             Graphics.HCENTER | Graphics.TOP);
                // Rows start at height/2 - 2 textHeight - 30, height/2 - textHeight - 10, height/2
                // + 10 and height/2 + textHeight + 30. With height 800 and textHeight 40 that is
                // 290, 350, 410 and 470, exactly the band starts of the hit test. margin must stay
                // 20 to match the 20 in that formula.
                g.drawString("Create new Level", width / 2,
                        height / 2 - textHeight - margin / 2,
                             Graphics.HCENTER | Graphics.TOP);
                g.drawString("Download Levels", width / 2,
                        height / 2 + margin / 2,
                             Graphics.HCENTER | Graphics.TOP);
                g.drawString("Help", width / 2,
                        height / 2 + textHeight + 3 * margin / 2,
                             Graphics.HCENTER | Graphics.TOP);

                }
                break;
            // Both downloads share this body; (height - textHeight) / 2 centres the single line
            // vertically.
            case 12:
            case 15: {
                paintBackground(g);
                drawDialog((width - dialogWidth) / 2,
                                (height - dialogHeight) / 2,
                                    (width + dialogWidth) / 2,
                                        (height + dialogHeight) / 2,
                                            false,
                                                g);
                g.setColor(0);
                g.setFont(textFont);
                g.drawString("Downloading...", width / 2,
                        (height - textHeight) / 2,
                             Graphics.HCENTER | Graphics.TOP);
            } break;
            case 13:
            case 16: {
                paintBackground(g);
                drawDialog((width - dialogWidth) / 2,
                                (height - dialogHeight) / 2,
                                    (width + dialogWidth) / 2,
                                        (height + dialogHeight) / 2,
                                            false,
                                                g);
                g.setColor(0);
                g.setFont(textFont);
                g.drawString("Failed to download", width / 2,
                        (height - textHeight) / 2,
                             Graphics.HCENTER | Graphics.TOP);
            } break;
            case 17: {
                paintBackground(g);
                drawDialog((width - dialogWidth) / 2,
                                (height - dialogHeight) / 2,
                                    (width + dialogWidth) / 2,
                                        (height + dialogHeight) / 2,
                                             false,
                                                g);
                g.setColor(0);
                g.setFont(textFont);
                if (downloadedCount > 1) {
                    g.drawString("Downloaded", width / 2,
                            height / 2 - textHeight,
                                 Graphics.HCENTER | Graphics.TOP);

                    g.drawString(downloadedCount
                            + " new levels", width / 2,
                                 height / 2,
                                 Graphics.HCENTER | Graphics.TOP);
                } else if (downloadedCount == 1)  {
                    g.drawString("Downloaded", width / 2,
                            height / 2 - textHeight,
                                 Graphics.HCENTER | Graphics.TOP);

                    g.drawString("1 new level", width / 2,
                            height / 2,
                                 Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.drawString("No new levels", width / 2,
                            height / 2 - textHeight,
                                 Graphics.HCENTER | Graphics.TOP);

                    g.drawString("downloaded", width / 2,
                            height / 2,
                                 Graphics.HCENTER | Graphics.TOP);
                }
            } break;
            // Both results use the taller dialog. Lines are placed from the dialog top plus half a
            // textHeight, so with height 800 and textHeight 40 the valid case draws lines at 320,
            // 380, 420 and 460, spaced by textHeight even though they use mediumFont.
            case 19: {
                paintBackground(g);

                if (solveResult == 0) { // level is correct
                    drawDialog((width - dialogWidth) / 2,
                            (height - recordDialogHeight) / 2,
                            (width + dialogWidth) / 2,
                            (height + recordDialogHeight) / 2,
                            false,
                            g);

                    g.setColor(0);

                    g.setFont(mediumFont);
                    g.drawString("Now please solve it", width / 2,
                            (height - recordDialogHeight + textHeight) / 2 + textHeight / 2,
                            Graphics.HCENTER | Graphics.TOP);

                    g.drawString("(you wouldn't like ", width / 2,
                            (height - recordDialogHeight + textHeight) / 2 + 2 * textHeight,
                            Graphics.HCENTER | Graphics.TOP);

                    g.drawString("others to submit", width / 2,
                            (height - recordDialogHeight + textHeight) / 2 + 3 * textHeight,
                            Graphics.HCENTER | Graphics.TOP);

                    g.drawString("unsolvable levels?)", width / 2,
                            (height - recordDialogHeight + textHeight) / 2 + 4 * textHeight,
                            Graphics.HCENTER | Graphics.TOP);
                }
                else {  // level incorrect
                    drawDialog((width - dialogWidth) / 2,
                            (height - recordDialogHeight) / 2,
                            (width + dialogWidth) / 2,
                            (height + recordDialogHeight) / 2,
                            false,
                            g);

                    g.setColor(0);
                    g.setFont(textFont);
                    g.drawString("Level incorrect:", width / 2,
                            (height - recordDialogHeight + textHeight) / 2,
                            Graphics.HCENTER | Graphics.TOP);

                    g.setFont(mediumFont);
                    // Error codes map to messages: -5 already solved, -4 no crates, -3
                    // disconnected area, -1 and -2 player placement. Any other nonzero value falls
                    // to the crate and destination count message.
                    switch (solveResult) {
                        case -5:
                            g.drawString("Level is solved already", width / 2,
                                    (height - recordDialogHeight) / 2 + 3 * textHeight,
                                            Graphics.HCENTER | Graphics.TOP);
                            break;
                        case -4:
                            g.drawString("No crates found", width / 2,
                                    (height - recordDialogHeight) / 2 + 3 * textHeight,
                                            Graphics.HCENTER | Graphics.TOP);
                            break;
                        case -3:
                            g.drawString("Playing area", width / 2,
                                        (height - recordDialogHeight) / 2 + 5 * textHeight / 2,
                                                Graphics.HCENTER | Graphics.TOP);

                            g.drawString("is disconnected", width / 2,
                                        (height - recordDialogHeight) / 2 + 7 * textHeight / 2,
                                                Graphics.HCENTER | Graphics.TOP);
                            break;
                        case -2:
                        case -1:
                            g.drawString("Player needs to stand", width / 2,
                                        (height - recordDialogHeight) / 2 + 5 * textHeight / 2,
                                                Graphics.HCENTER | Graphics.TOP);

                            g.drawString("on an empty square", width / 2,
                                        (height - recordDialogHeight) / 2 + 7 * textHeight / 2,
                                                Graphics.HCENTER | Graphics.TOP);
                            break;
                        default:
                            g.drawString("Number of crates does", width / 2,
                                        (height - recordDialogHeight + textHeight) / 2 + 2 * textHeight,
                                             Graphics.HCENTER | Graphics.TOP);

                            g.drawString("not equal the number", width / 2,
                                        (height - recordDialogHeight + textHeight) / 2 + 3 * textHeight,
                                            Graphics.HCENTER | Graphics.TOP);

                            g.drawString("of destination squares", width / 2,
                                        (height - recordDialogHeight + textHeight) / 2 + 4 * textHeight,
                                             Graphics.HCENTER | Graphics.TOP);
                            break;
                    }
                }
            } break;
            // The submit screen paints only the background here; its title and Submit button come
            // from the later layers.
            case 21:
                paintBackground(g);
                break;
            // Help uses a dialog 10 pixels narrower than the screen, leaving 5 pixels on each
            // side, and helpHeight tall.
            case 24: {
                paintBackground(g);
                int dlgWidth = width - 10;
                drawDialog((width - dlgWidth) / 2,
                                (height - helpHeight) / 2,
                                    (width + dlgWidth) / 2,
                                        (height + helpHeight) / 2,
                                            false,
                                                g);
                g.setColor(0);

                // heading
                g.setFont(textFont);
                StringBuffer information = new StringBuffer();
                // Name and version come from the MIDlet-Name and MIDlet-Version attributes; a
                // missing attribute makes getAppProperty return null, which StringBuffer appends
                // as the text "null".
                information.append(midlet.getAppProperty("MIDlet-Name")).append(" v.")
                                    .append(midlet.getAppProperty("MIDlet-Version"));
                g.drawString(information.toString(),
                        width / 2,
                        (height - helpHeight) / 2 + 5,
                             Graphics.HCENTER | Graphics.TOP);
                g.setFont(smallFont);
                g.drawString("Questions? help@puzzle.example",
                        width / 2,
                        (height - helpHeight) / 2 + 5 + textHeight,
                             Graphics.HCENTER | Graphics.TOP);
                // text
                if (helpText == null) {
                    // Height left for the body after the 20 pixels of padding, the heading line
                    // and the contact line. For example, height 800 gives helpHeight 500, and with
                    // textHeight 40 and smallTextHeight 24 this leaves 416. The width keeps 10
                    // pixels of padding on each side.
                    int helpHeightActual;
                    helpHeightActual = helpHeight - 20 - textHeight - smallTextHeight;
                    helpText = new TextLayout("Your goal is to move all the crates (yellow squares) to destination squares (marked with blue crosses). You can only push a crate, never pull it.\n\nYou can also create your own levels (go to Options -> Create New Level) and download levels created by others. Enjoy!",
                                                helpHeightActual,
                                                dlgWidth - 20,
                                                30);
                }

                // Drawn 10 pixels in from the dialog's left edge, just below the heading and
                // contact lines.
                helpText.draw(g,
                        (width - dlgWidth) / 2 + 10,
                        (height - helpHeight) / 2 + textHeight + smallTextHeight + 10,
                        0);
            } break;
        }

        // title bar
        if (mode != 18 &&
                    mode != 19) {
            // Every mode except 18 and 19 gets a full-width title bar drawn with the flat button
            // image; those two modes get the editor panel instead.
            drawButton(0, 0, width, flatButtonImage, g);
            g.setColor(0);
            g.setFont(titleFont);
            // Centres the title font in the 50-pixel bar; for example, a title font 40 pixels high
            // gives y 5.
            int titleYPos = (BUTTON_HEIGHT - titleHeight) / 2;
            switch (mode) {
                case 1:
                    g.drawString(midlet.getAppProperty("MIDlet-Name"),
                                                width / 2, titleYPos,
                                                Graphics.HCENTER | Graphics.TOP);
                    break;
                case 2:
                    // The level title sits on the left at x 12 and the timer is right-aligned at
                    // width - 12; timerMaxWidth is the space between them.
                    g.drawString(levelTitle, 12,
                                        titleYPos,
                                            Graphics.LEFT | Graphics.TOP);

                    if (timeTruncated) {
                        g.setFont(mediumFont);
                        titleYPos = 9;
                    }

                    g.drawString(LevelManager.getMoveCount()
                                + "m "
                                + LevelManager.getSeconds()
                                + "s",
                                        width - 12,
                                        titleYPos,
                                        Graphics.RIGHT | Graphics.TOP);
                    break;
                case 3:
                case 4:
                    g.drawString("Solved", width / 2, titleYPos,
                                                Graphics.HCENTER | Graphics.TOP);
                    break;
                case 5:
                    g.drawString("Submitting", width / 2, titleYPos,
                                                Graphics.HCENTER | Graphics.TOP);
                    break;
                case 6:
                case 13:
                case 16:
                    g.drawString("Failed", width / 2, titleYPos,
                                                Graphics.HCENTER | Graphics.TOP);
                    break;
                case 7:
                    g.drawString("Submitted", width / 2, titleYPos,
                                                Graphics.HCENTER | Graphics.TOP);
                    break;
                case 8:
                    g.drawString("Name taken", width / 2, titleYPos,
                                                Graphics.HCENTER | Graphics.TOP);
                    break;
                case 9:
                    g.drawString("No Permission", width / 2, titleYPos,
                                                Graphics.HCENTER | Graphics.TOP);
                    break;
                case 10:
                    g.drawString("Choose name", width / 2, titleYPos,
                                                Graphics.HCENTER | Graphics.TOP);
                    break;
                case 11:
                    g.drawString("Options", width / 2, titleYPos,
                                      Graphics.HCENTER | Graphics.TOP);
                    break;
                case 12:
                    g.drawString("Leaderboard"   , width / 2, titleYPos,
                                                Graphics.HCENTER | Graphics.TOP);
                    break;
                case 14:
                    g.drawString("Records", width / 2, titleYPos,
                                                Graphics.HCENTER | Graphics.TOP);
                    break;
                case 15: {
                    g.drawString("Download Levels"   , width / 2, titleYPos,
                                                    Graphics.HCENTER | Graphics.TOP);
                } break;
                case 17:
                    g.drawString("Downloaded", width / 2, titleYPos,
                                                Graphics.HCENTER | Graphics.TOP);
                    break;
                case 20:
                    g.drawString("Solve New Level", width / 2, titleYPos,
                                                Graphics.HCENTER | Graphics.TOP);
                    break;
                case 21:
                    g.drawString("Submit New Level", width / 2, titleYPos,
                                                Graphics.HCENTER | Graphics.TOP);
                    break;
                case 24: {
                    g.drawString("Help"   , width / 2, titleYPos,
                                                Graphics.HCENTER | Graphics.TOP);
                } break;
            }
        } else {
                /*
                    touchscreen panel instead of title
                 */

            int levelPanelWidth = width / 5;
            // Five equal columns of width/5, each drawn pressed when it matches pressedButton.
            // Because the division truncates, a width of 482 gives 96-pixel columns covering 480
            // pixels.
            drawButton(levelPanelWidth * 0, 0, levelPanelWidth,
                    (pressedButton == 1) ?
                            buttonPressedImage : buttonImage, g);

            drawButton(levelPanelWidth * 1, 0, levelPanelWidth,
                    (pressedButton == 2) ?
                            buttonPressedImage : buttonImage, g);

            drawButton(levelPanelWidth * 2, 0, levelPanelWidth,
                    (pressedButton == 3) ?
                            buttonPressedImage : buttonImage, g);

            drawButton(levelPanelWidth * 3, 0, levelPanelWidth,
                    (pressedButton == 4) ?
                            buttonPressedImage : buttonImage, g);

            drawButton(levelPanelWidth * 4, 0, levelPanelWidth,
                    (pressedButton == 5) ?
                            buttonPressedImage : buttonImage, g);

            /*
                icons
             */
            g.drawRegion(LevelManager.backgroundBig,
                                       1,
                                       1,
                                       28,
                                       28,
                                       Sprite.TRANS_NONE,
                                       levelPanelWidth / 2,
                                       25,
                                       Graphics.HCENTER | Graphics.VCENTER);

            // Icons are centred on each column's middle, at odd multiples of half a column width,
            // and at y 25, half of the 50-pixel bar. The first icon is a 28×28 region cut at
            // offset 1,1 from backgroundBig; the others are drawn as whole images.
            g.drawImage(LevelManager.emptyBig,
                                       3 * levelPanelWidth / 2,
                                       25,
                                       Graphics.HCENTER | Graphics.VCENTER);

            g.drawImage(LevelManager.packBig,
                                       5 * levelPanelWidth / 2,
                                       25,
                                       Graphics.HCENTER | Graphics.VCENTER);

            g.drawImage(LevelManager.destBig,
                                       7 * levelPanelWidth / 2,
                                       25,
                                       Graphics.HCENTER | Graphics.VCENTER);

            g.drawImage(rollDarkImage,
                                       9 * levelPanelWidth / 2,
                                       25,
                                       Graphics.HCENTER | Graphics.VCENTER);
        }

        /*
            menu buttons
         */

        boolean drawLeft = false, drawRight = false, drawRestart = false, drawUndo = false;

        // Each mode list below matches exactly the modes that get a label on that button, so a
        // press on a blank button is never drawn as pressed.
        if (state == 2) {        // right button

            if (mode == 1 || mode == 2 || mode == 6 || mode == 7 || mode == 9
                    || mode == 11 || mode == 4 || mode == 5 || mode == 12
                    || mode == 18 || mode == 19 || mode == 20 || mode == 21
                    || mode == 15 || mode == 24 || mode == 14 || mode == 17
                    || mode == 13 || mode == 16 || mode == 3) {

                drawRight = true;
            }
        } else if (state == 1) {        // left button

            if (mode == 1
                    || mode == 4
                    || mode == 8
                    || mode == 18
                    || mode == 10)
                drawLeft = true;

        } else if (state == 3) {    // first left quarter

            // Restart and undo appear pressed only when there is history to act on, in mode 2 or
            // 20.
            if (mode == 2 && LevelManager.canUndo())
                drawRestart = true;
            if (mode == 20 && LevelManager.canUndo())
                drawRestart = true;
        } else if (state == 4) {    // second left quarter
            if (mode == 2 && LevelManager.canUndo())
                drawUndo = true;
            if (mode == 20 && LevelManager.canUndo())
                drawUndo = true;
        }

        // Fills the bottom 10 pixels with black before the buttons are drawn over the strip above
        // it.
        g.setColor(0);
        g.fillRect(0, height - 10, width, 10);

        // Modes 2 and 20 split the left half into the restart and undo quarters, matching the
        // quarter mapping in pointerPressed.
        if ( mode != 2 &&
              mode != 20) {
            drawButton(0, height - textHeight - 10,
                width / 2, (drawLeft) ? buttonPressedImage : buttonImage, g
            );
        } else {
            drawButton(0, height - textHeight - 10,
                width / 4, (drawRestart) ? buttonPressedImage : buttonImage, g
            );

            drawButton(width / 4, height - textHeight - 10,
                width / 4, (drawUndo) ? buttonPressedImage : buttonImage, g
            );
        }

        // The right half is always drawn, pressed only when drawRight was set above.
        drawButton(width / 2, height - textHeight - 10,
            width / 2, (drawRight) ? buttonPressedImage : buttonImage, g
        );

        g.setColor(0);
        g.setFont(textFont);
        // Starts empty, so modes without a case draw an empty string.
        String label = "";
        int labelYPos = height - textHeight - 5;

        // right button label
        switch (mode) {
            case 1:
                label = "Exit";
                break;
            case 2:
            case 3:
            case 6:
            case 7:
            case 9:
            case 11:
            case 13:
            case 14:
            case 16:
            case 18:
            case 20:
            case 24:
                label = "Back";
            break;
            case 4:
                label = "No";
                break;
            case 5:
            case 12:
            case 15:
                label = "Abort";
                break;
            case 17:
                label = "Ok";
            break;
            case 19:
                // Matches the release handling for mode 19: Solve opens mode 20 for a valid level,
                // and Back returns to the editor otherwise.
                label = (solveResult == 0) ? "Solve" : "Back";
                break;
            case 21:
                label = "Submit";
                break;
        }
        g.drawString(label, 3 * width / 4, labelYPos, Graphics.HCENTER | Graphics.TOP);

        // left button label
        label = "";
        switch (mode) {
            case 1:
                label = "Options";
                break;
            case 4:
                label = "Yes";
                break;
            case 8:
            case 10:
                label = "Ok";
                break;
            case 18:
                label = "Done";
                break;
            case 2:
            case 20: {
                // In modes 2 and 20 the left quarters show icons instead of text: the restart icon
                // centred at width/8 and the back icon at 3 width/8, dark when there is history
                // and light otherwise. The label stays empty, so the final drawString shows
                // nothing.
                boolean hasHistory = LevelManager.canUndo();

                g.drawImage(hasHistory ? rollDarkImage : rollLightImage,
                    width / 8, labelYPos, Graphics.HCENTER | Graphics.TOP);

                g.drawImage(hasHistory ? backDarkImage : backLightImage,
                    3 * width / 8, labelYPos, Graphics.HCENTER | Graphics.TOP);
            } break;
        }

        g.drawString(label, width / 4, labelYPos, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Tiles the mask image over the whole screen, loading it on first use. If loading fails the
     * method returns without drawing, and the next call tries again.
     */
    private void paintBackground(Graphics g) {
        if (maskImage == null) {
            try {
                maskImage = Image.createImage("/UI/mask.png");
            } catch (Exception e) {
                return;
            }
        }

        if (maskImage != null) {
            int spriteHeight = maskImage.getHeight();
            int spriteWidth = maskImage.getWidth();
            // Index of the last row that still starts on screen, so the tiles always reach the
            // edge. For example, height 800 and tile height 64 give 12, so 13 rows; tile height
            // 100 gives 7, so exactly 8 rows with none extra.
            int maxi = (height - 1) / spriteHeight;
            int maxi2 = (width - 1) / spriteWidth;

            for (int i = 0; i <= maxi; ++i) {
                for (int i2 = 0; i2 <= maxi2; ++i2) {
                    g.drawImage(maskImage,
                                i2 * spriteWidth,
                                i * spriteHeight,
                                Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    /**
     * Builds a frame from one 10-pixel strip of the dialog image, rotated for each side, then
     * fills the inside in blue or, for error, red. The source region must fit inside the image, so
     * the image must be at least as wide as the longest side minus 9 pixels, or drawRegion throws
     * IllegalArgumentException.
     */
    public static void drawDialog(int x1, int y1, int x2, int y2, boolean error, Graphics g) {
        // The top edge is drawn unrotated from (x1, y1); for example, x1 80 and x2 400 take a
        // region 311 pixels wide.
        g.drawRegion(error ? redDialogImage : dialogImage,
                0,
                0,
                x2 - x1 - 9,
                10,
                 Sprite.TRANS_NONE,
                    x1, y1,
                        Graphics.LEFT | Graphics.TOP);

        // Rotating by 180 degrees turns the strip's upper edge to face down for the bottom side,
        // which starts 9 pixels in from x1.
        g.drawRegion(error ? redDialogImage : dialogImage,
                0,
                0,
                x2 - x1 - 9,
                10,
                    Sprite.TRANS_ROT180,
                        x1 + 9, y2 - 10,
                            Graphics.LEFT | Graphics.TOP);

        // A 90-degree rotation swaps the region's width and height, so the strip becomes 10 pixels
        // wide and y2 - y1 - 9 tall, placed against the right edge.
        g.drawRegion(error ? redDialogImage : dialogImage,
                0,
                0,
                y2 - y1 - 9,
                10,
                    Sprite.TRANS_ROT90,
                        x2 - 10, y1,
                            Graphics.LEFT | Graphics.TOP);

        // The left side uses the opposite rotation and starts 9 pixels below y1, so the corners
        // meet the top and bottom strips.
        g.drawRegion(error ? redDialogImage : dialogImage,
                0,
                0,
                y2 - y1 - 9,
                10,
                    Sprite.TRANS_ROT270,
                        x1, y1 + 9,
                            Graphics.LEFT | Graphics.TOP);

        g.setColor(error ? 0xff0000: 0x417aa2);
        // Filled after the strips and inset by 8, so it covers the inner 2 pixels of each 10-pixel
        // border strip.
        g.fillRect(x1 + 8, y1 + 8, x2 - x1 - 16, y2 - y1 - 16);
    }

    // buttons: left half of the image, then the same half mirrored
    private static void drawButton(int x, int y, int width, Image image, Graphics g) {
        // Widths above 720 draw nothing. The height is always BUTTON_HEIGHT.
        if (width <= 720) {
            int width1 = width / 2;
            // An odd width gives the mirrored half one more pixel, so the two halves add up to the
            // full width; for example, 241 splits into 120 and 121.
            int width2 = (width % 2 == 1) ? width1 + 1 : width1;

            g.drawRegion(image,
                                      0,
                                      0,
                                      width1,
                                      BUTTON_HEIGHT,
                                      Sprite.TRANS_NONE,
                                      x,
                                      y,
                                      Graphics.TOP | Graphics.LEFT);

            // The mirrored copy is also taken from the image's left edge, so both ends of the
            // button show the same end cap facing outward.
            g.drawRegion(image,
                                        0,
                                        0,
                                        width2,
                                        BUTTON_HEIGHT,
                                        Sprite.TRANS_MIRROR,
                                        x + width1,
                                        y,
                                        Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Called back by the name editor. The name is stored and applied to the level names, and the
     * game display is put back before the pending submit is retried. The mode is left unchanged,
     * so the submitting dialog set when the editor opened stays visible.
     */
    public final void onNameChosen(String name) {

        SaveManager.setName(name);
        LevelManager.updateLevelNames(name);
        Display.getDisplay(midlet).setCurrent(screen);
        GameScreen.requestRepaint();

        // pendingAction holds one value, so at most one of these two submits runs; their return
        // values are not checked here.
        if (pendingAction == PENDINGACT_SUBMIT_RECORD) {
            screen.getHud().submitRecord(LevelManager.getCurrentLevel());
        }
        if (pendingAction == PENDINGACT_SUBMIT_NEW_LEVEL) {
            Level level = LevelManager.getLevelPanel();
            screen.getHud().submitLevel(level.countEmptyColumns(),
                                level.toText());
        }

        // Cleared after every name entry, so a later rename does not send a submit again.
        pendingAction = PENDINGACT_NONE;
    }
}
