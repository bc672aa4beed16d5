/*
 * Holds the static level list and drives three kinds of screen chosen by a mode number: the
 * scrolling level list, the single reusable level panel, and play of the current level.
 * createInstance builds the singleton, loading shared images once and sizing rows by orientation;
 * render and the touch and key handlers are then called with the current mode. List drags feed a
 * velocity that stepScroll turns into momentum, elastic overscroll and friction, advanced once per
 * render while no finger is down. In play, each successful push counts a move, the first starts a
 * GameTimer session, and completion compares against the level's best score.
 */
package sokoban;

import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelManager {

  /**
   * Slot i holds the level numbered i + 1; setLevel can leave null gaps, so readers check for
   * null.
   */
  private static Vector levels;
  /**
   * Cache of FlagImage objects, searched one by one by locale in getFlag and grown by one entry
   * for each new locale.
   */
  private static Vector flagImages;

  // Lazy-loaded UI resources
  public static Image emptySmall, packSmall, destSmall, dpckSmall, playSmall;
  public static Image emptyBig, packBig, destBig, dpckBig, playBig;
  public static Image backgroundSmall, backgroundBig;
  public static Image levelInfoBackground, levelInfoBig;

  public static int levelInfoWidth;
  /**
   * Set only when backgroundSmall is loaded for the first time.
   */
  public static int backgroundHeight;

  /**
   * Shared Level used by panel modes 18 to 21 and the panel delegates; each new LevelManager
   * replaces it.
   */
  private static Level levelPanel;
  /**
   * True from an in-area press until release; render skips the momentum step while it is set, so
   * only the finger moves the list.
   */
  private boolean dragging = false;
  private static boolean portrait;
  private int dragOrigin = -1; // last touch position on the scroll axis, -1 when idle
  private static GameTimer session = null;
  private static LevelManager instance;
  private boolean bouncing = false; // elastic overscroll in progress
  /**
   * -9 means no press; dx and dy in onRelease and onDrag are measured from here.
   */
  private int pressX, pressY;
  private boolean swipeArmed = false; // false after fired, reset on press
  /**
   * Size of levels including null gaps.
   */
  private static int levelCount;
  private static int hoverLevel = -1; // pressed level index (-1 = none)
  /**
   * Index into levels of the level being played, set from hoverLevel on a tap in mode 1.
   */
  private static int currentLevel;
  private int scrollOffset = 0; // pixel offset along the scroll axis
  /**
   * Pixels per frame added to scrollOffset; positive moves toward later levels.
   */
  private double scrollVelocity = 0.0;
  private int screenWidth;
  private int screenHeight;
  /**
   * Half of it is the header band and half the footer band; touches with y inside either band are
   * ignored.
   */
  private int infoBarHeight;
  /**
   * Row height in portrait (180) or column width in landscape (205).
   */
  private int cellSize;
  private Font font;
  /**
   * Ring of the last five drag velocities; their mean becomes the fling velocity on release.
   */
  private double[] dragSamples;
  /**
   * -1 means the ring has not been seeded since the last press.
   */
  private int sampleIndex;

  /**
   * startSession and level completion store the timer value divided by 10 here; setSeconds stores
   * its argument unchanged.
   */
  private static int seconds;
  /**
   * Successful pushes in the current play, cleared on opening a level and on restartLevel.
   */
  private static int moveCount;
  private static boolean sessionRunning = false;

  /**
   * Clears the level list and flag cache, then loads each shared image only while its static field
   * is still null, so a second instance reuses them; big images come from the 360x640 folder in
   * portrait and 640x480 otherwise.
   */
  private LevelManager(int screenWidth, int screenHeight) {
    levelCount = 0;
    this.scrollOffset = 0;
    this.scrollVelocity = 0.0D;
    this.screenWidth = screenWidth;
    this.screenHeight = screenHeight;
    // A square screen counts as portrait.
    portrait = screenWidth <= screenHeight;
    this.cellSize = screenWidth <= screenHeight ? 180 : 205;
    this.infoBarHeight = 100;
    this.dragSamples = new double[5];
    this.sampleIndex = -1;
    this.pressY = this.pressX = -9;
    this.font = DirectUtils.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, 20);
    levels = new Vector();
    flagImages = new Vector();

    // A failed load stops the remaining loads and is only printed; images loaded before it stay
    // set.
    try {
      // Load small (info) assets once
      if (levelInfoBackground == null)
        levelInfoBackground = Image.createImage("/UI/level_info_bkg.png");
      if (emptySmall == null)
        emptySmall = Image.createImage("/sokoban/empty_small.png");
      if (packSmall == null)
        packSmall = Image.createImage("/sokoban/pack_small.png");
      if (destSmall == null)
        destSmall = Image.createImage("/sokoban/dest_small.png");
      if (dpckSmall == null)
        dpckSmall = Image.createImage("/sokoban/dpck_small.png");
      if (playSmall == null)
        playSmall = Image.createImage("/sokoban/play_small.png");
      if (levelInfoBig == null)
        levelInfoBig = Image.createImage("/UI/level_info_big.png");

      // Load big (panel) assets for the current orientation
      if (portrait) {
        if (emptyBig == null)
          emptyBig = Image.createImage("/sokoban/360x640/empty_big.png");
        if (packBig == null)
          packBig = Image.createImage("/sokoban/360x640/pack_big.png");
        if (destBig == null)
          destBig = Image.createImage("/sokoban/360x640/dest_big.png");
        if (dpckBig == null)
          dpckBig = Image.createImage("/sokoban/360x640/dpck_big.png");
        if (playBig == null)
          playBig = Image.createImage("/sokoban/360x640/play_big.png");
      } else {
        if (emptyBig == null)
          emptyBig = Image.createImage("/sokoban/640x480/empty_big.png");
        if (packBig == null)
          packBig = Image.createImage("/sokoban/640x480/pack_big.png");
        if (destBig == null)
          destBig = Image.createImage("/sokoban/640x480/dest_big.png");
        if (dpckBig == null)
          dpckBig = Image.createImage("/sokoban/640x480/dpck_big.png");
        if (playBig == null)
          playBig = Image.createImage("/sokoban/640x480/play_big.png");
      }

      if (backgroundBig == null)
        backgroundBig = Image.createImage("/sokoban"
            + (portrait ? "/360x640" : "/640x480") + "/background_big.png");
      if (backgroundSmall == null)
        backgroundHeight =
            (backgroundSmall = Image
                .createImage("/sokoban/background_small.png")).getHeight();
    } catch (Exception ex) {
      System.out.println("ERROR: " + ex.toString());
    }
    levelInfoWidth = levelInfoBackground.getWidth(); // small info panel
                                                     // width
    levelPanel = new Level(portrait); // big panel — one instance, reused
  }

  // ── Singleton ──────────────────────────────────────────────────────────────
  public static void createInstance(int screenWidth, int screenHeight) {
    // Replaces any earlier instance; the constructor also clears the static level list and flag
    // cache.
    instance = new LevelManager(screenWidth, screenHeight);
  }

  /**
   * Null until createInstance has run.
   */
  public static LevelManager getInstance() {
    return instance;
  }

  /**
   * Returns null for indexes outside 0 to levelCount - 1 and for null gaps left by setLevel.
   */
  public static Level getLevel(int index) {
    if (index < 0 || index >= levelCount)
      return null;
    return (Level) levels.elementAt(index);
  }

  /**
   * On a cache miss it builds a FlagImage and caches it even when its image is null, so a locale
   * whose flag failed to load is not loaded again.
   */
  public final Image getFlag(String locale) {
    if (locale == null)
      return null;
    int size = flagImages.size();

    for (int i = 0; i < size; ++i) {
      FlagImage fg;
      if ((fg = (FlagImage) flagImages.elementAt(i)).flagName.equals(locale))
        return fg.flag;
    }
    FlagImage fg = new FlagImage(this, locale);
    flagImages.addElement(fg);
    return fg.flag;
  }

  // ── Static helpers ─────────────────────────────────────────────────────────
  public static void updateLevelNames(String name) {
    // Null gaps left by setLevel are skipped.
    for (int i = 0; i < levelCount; ++i) {
      Level level;

      // Only levels whose best moves are below 1000000, those with a record, take the new name.
      if ((level = (Level) levels.elementAt(i)) != null
          && level.getBestMoves() < 1000000)
        level.setBestName(name);
    }
  }

  public final void restart() {
    // Stops any running timer session and clears seconds; moveCount is left as is.
    finishSession();
    seconds = 0;
  }

  // ── Screen / layout ────────────────────────────────────────────────────────
  public final void setScreenSize(int w, int h) {
    // Only size, orientation and cell size change; scrollOffset is kept as is.
    if (screenWidth != w || screenHeight != h) {
      screenWidth = w;
      screenHeight = h;
      portrait = w <= h;
      this.cellSize = w <= h ? 180 : 205;
    }
  }

  public final void scrollToEnd() {
    if (portrait) {
      // Puts the last row at the end of the view; e.g. 10 levels, cellSize 180, height 640, bar
      // 100 gives 1800 - 540 = 1260.
      scrollOffset = levelCount * cellSize - (screenHeight - infoBarHeight);
      return;
    }
    scrollOffset = levelCount * cellSize - screenWidth;
  }

  public final void setScrollOffset(int offset) {
    scrollOffset = offset;
    // The lower clamp to 0 runs first and the upper clamp to the scrollToEnd maximum runs last.
    if (scrollOffset < 0)
      scrollOffset = 0;

    if (portrait) {
      if (scrollOffset > levelCount * cellSize
          - (screenHeight - infoBarHeight)) {
        scrollOffset = levelCount * cellSize - (screenHeight - infoBarHeight);
        return;
      }
    } else if (scrollOffset > levelCount * cellSize - screenWidth) {
      scrollOffset = levelCount * cellSize - screenWidth;
    }
  }

  public final int getScrollOffset() {
    return scrollOffset;
  }

  /** Advances the scroll simulation by one frame. */
  private void stepScroll() {
    // A list no longer than the view has nowhere to scroll, so it rests at the top instead of
    // bouncing between its two ends.
    if (levelCount * cellSize <= (portrait ? screenHeight - infoBarHeight : screenWidth)) {
      scrollOffset = 0;
      scrollVelocity = 0.0D;
      bouncing = false;
      return;
    }
    // The cast truncates toward zero, so a velocity of 0.9 moves nothing.
    scrollOffset += (int) scrollVelocity; // apply velocity

    if (portrait) {
      // Past the top each frame adds 1.8; e.g. -30 becomes -28.2, is capped to -8, then -6.2, -4.4
      // and so on until it turns positive and carries the offset back.
      if (scrollOffset < 0) {
        bouncing = true;
        scrollVelocity += 1.8D; // elastic pull toward 0
        if (scrollVelocity < -8.0D) {
          scrollVelocity = -8.0D;
        }
        return;
      }
      if (scrollOffset > levelCount * cellSize
          - (screenHeight - infoBarHeight)) {
        bouncing = true;
        scrollVelocity -= 1.8D; // elastic pull toward max
        if (scrollVelocity > 8.0D) {
          scrollVelocity = 8.0D;
        }
        return;
      }
      // First frame back inside after a bounce snaps to the nearer end: coming back from the top
      // the velocity is positive and above the offset, e.g. offset 3 with velocity 6.4 snaps to 0;
      // from the end the velocity is negative, so it snaps to the maximum.
      if (bouncing) {
        if (scrollOffset < scrollVelocity)
          scrollOffset = 0;
        else
          scrollOffset =
              levelCount * cellSize - (screenHeight - infoBarHeight);
        bouncing = false;
        scrollVelocity = 0.0D;
        return;
      }
      // Each frame keeps 90% of the velocity; e.g. 20 falls below 1 after 29 frames and is then
      // zeroed.
      scrollVelocity *= 0.9D; // friction
      if (scrollVelocity < 1.0D && scrollVelocity > -1.0D)
        scrollVelocity = 0.0D;
    } else {
      // Mirrors the portrait branch with screenWidth as the view length and no header offset.
      if (scrollOffset < 0) {
        bouncing = true;
        scrollVelocity += 1.8D; // elastic pull toward 0
        if (scrollVelocity < -8.0D) {
          scrollVelocity = -8.0D;
        }
        return;
      }
      if (scrollOffset > levelCount * cellSize - screenWidth) {
        bouncing = true;
        scrollVelocity -= 1.8D; // elastic pull toward max
        if (scrollVelocity > 8.0D) {
          scrollVelocity = 8.0D;
        }
        return;
      }
      if (bouncing) {
        if (scrollOffset < scrollVelocity)
          scrollOffset = 0;
        else
          scrollOffset = levelCount * cellSize - screenWidth;
        bouncing = false;
        scrollVelocity = 0.0D;
        return;
      }
      scrollVelocity *= 0.9D; // friction
      if (scrollVelocity < 1.0D && scrollVelocity > -1.0D)
        scrollVelocity = 0.0D;
    }
  }

  // ── Level registration ─────────────────────────────────────────────────────
  public static int getLastServerNumber() {
    Level level;

    // Returns -1 when there are no levels or the last slot is a null gap.
    if ((level = getLevel(levelCount - 1)) != null) {
      return level.getServerNumber();
    }
    return -1;
  }

  /**
   * Appends after any gaps and numbers the level by the new count, so level numbers start at 1.
   */
  public static void addLevel(Level level, int serverNumber) {
    levels.addElement(level);
    ++levelCount;
    level.setLevelNumber(levelCount);
    level.setServerNumber(serverNumber);
  }

  public static void setLevel(Level level, int index, int serverNumber, int selection) {
    // Pads with nulls up to index; e.g. with 3 levels, index 5 adds nulls at 3, 4 and 5,
    // levelCount becomes 6, then slot 5 is filled.
    if (index >= levelCount) {
      for (int i = levelCount; i <= index; ++i) {
        levels.addElement(null);
      }
      levelCount = index + 1;
    }
    levels.setElementAt(level, index);
    level.setLevelNumber(index + 1);
    level.setServerNumber(serverNumber);
    level.setSelection(selection);
  }

  // ── Rendering ──────────────────────────────────────────────────────────────

  public final void render(int mode, Graphics g) {
    // Clears to black, then draws list modes, panel modes 18 to 21, or play modes showing
    // currentLevel; any other mode leaves the screen black.
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    if (mode == 1 || mode == 11 || mode == 12 || mode == 15 || mode == 13
        || mode == 16 || mode == 17 || mode == 14 || mode == 24) {

      // Each rendered frame without a finger down advances momentum once and asks for another
      // frame, so the animation runs while velocity or bounce lasts.
      if ((scrollVelocity != 0.0D || bouncing) && !dragging) {
        stepScroll();
        GameScreen.requestRepaint();
      }

      final int firstRow, lastRow, rowY;
      // Only rows inside the view are drawn; e.g. portrait, offset 400, cellSize 180, height 640,
      // bar 100 gives rows 2 to (400 + 540) / 180 = 5, capped at levelCount - 1.
      firstRow = Math.max(scrollOffset / cellSize, 0);
      lastRow = Math.min(portrait
          ? (scrollOffset + screenHeight - infoBarHeight) / cellSize
          : (scrollOffset + screenWidth) / cellSize,
          levelCount - 1);
      // rowY is where the row before firstRow would start; with the numbers above it is 50 - 400 +
      // 180 = -170, so row 2 is drawn at 10.
      rowY = portrait
          ? infoBarHeight / 2 - scrollOffset + (firstRow - 1) * cellSize
          : (firstRow - 1) * cellSize - scrollOffset;
      try {
        Level level;
        for (int i = firstRow; i <= lastRow; ++i) {
          level = (Level) levels.elementAt(i);
          int drawY = rowY + (i + 1 - firstRow) * cellSize;
          if (portrait) {
            // In portrait a row is skipped once its top plus 56 reaches the screen bottom; mode 14
            // draws the compact summary without the pressed highlight.
            if (level != null && drawY + 50 + 6 < screenHeight)
              if (mode != 14) {
                level.drawBorderedSummary(g, drawY, drawY + cellSize,
                    screenWidth, (i == hoverLevel), this.font);
              } else {
                level.drawCompactSummary(g, drawY, drawY + cellSize,
                    screenWidth, this.font);
              }
          } else if (level != null) {
            if (mode != 14) {
              // Landscape columns run from 10 pixels below the header to 10 pixels above the
              // footer.
              level.drawDetailedSummary(g, drawY, drawY + cellSize,
                  10 + infoBarHeight / 2, screenHeight - 10 - infoBarHeight / 2,
                  this.font);
            } else {
              level.drawSummary(g, drawY, drawY + cellSize,
                  10 + infoBarHeight / 2, screenHeight - 10 - infoBarHeight / 2,
                  this.font);
            }
          }
        }
      } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
        System.out.println("render1: level out of bounds??");
        return;
      }
      return;
    }
    // Panel modes draw the shared levelPanel, 2 pixels higher in landscape.
    if (mode == 18 || mode == 19 || mode == 20 || mode == 21) {
      if (portrait) {
        levelPanel.drawPreview(g, 0, infoBarHeight / 2);
      } else {
        levelPanel.drawPreview(g, 0, infoBarHeight / 2 - 2);
      }
      return;
    }
    if (mode == 2 || mode == 3 || mode == 4 || mode == 10 || mode == 8
        || mode == 6 || mode == 7 || mode == 9 || mode == 5) {
      Level level;

      try {
        level = (Level) levels.elementAt(currentLevel);
      } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
        System.out.println("render2: level out of bounds??");
        return;
      }

      if (!portrait) {
        level.drawPreview(g, 0, infoBarHeight / 2 - 2);
      } else {
        level.drawPreview(g, 0, infoBarHeight / 2);
      }

      return;
    }
  }

  // ── Score session helpers ──────────────────────────────────────────────────
  public static int finishSession() {
    sessionRunning = false;
    // Returns the timer's stop value, or -2 if no session was ever started; movePlayer divides the
    // result by 10.
    if (session != null)
      return session.stop();
    return -2;
  }

  public static void startSession(int t) {
    // For example, t = 1234 gives 123 seconds.
    seconds = t / 10;
    sessionRunning = true;
    session = GameTimer.getInstance();
    session.start(t);
  }

  public static int getCurrentLevel() {
    return currentLevel;
  }

  public static int getSeconds() {
    return seconds;
  }

  public static int getMoveCount() {
    return moveCount;
  }

  /**
   * Refreshes the menu timer only when t is a multiple of 100, but requests a repaint on every
   * call.
   */
  public static void setSeconds(int t) {
    seconds = t;
    if (t % 100 == 0) {
      GameScreen.getMenu().updateTimer();
    }
    GameScreen.requestRepaint();
  }

  // ── Delegates to levelPanel ────────────────────────────────────────────────
  public static void restartPanel() {
    levelPanel.restart();
  }

  public static void restartLevel() {
    Level level;

    try {
      level = (Level) levels.elementAt(currentLevel);
    } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
      System.out.println("restartLevel: level out of bounds??");
      return;
    }
    // moveCount is cleared only once currentLevel is in range.
    moveCount = 0;
    level.restart();
  }

  public static void undoPanel() {
    levelPanel.undo();
  }

  public static void undoMove() {
    Level level;

    try {
      level = (Level) levels.elementAt(currentLevel);
    } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
      System.out.println("undoMove: level out of bounds??");
      return;
    }

    // moveCount drops only when the level reports that a move was undone.
    if (level.undo())
      --moveCount;
  }

  public static void resetLevelPanel() {
    levelPanel.reset();
  }

  public static void setPanelState(int s) {
    levelPanel.applyValue(s);
  }

  public static int validatePanel() {
    return levelPanel.validate();
  }

  public static boolean hasUndo() {
    return Level.hasUndo();
  }

  public static boolean canUndo() {
    try {
      // The lookup only checks that currentLevel is in range; the answer comes from the static
      // Level.hasUndo.
      levels.elementAt(currentLevel);
    } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
      System.out.println("canUndo: level out of bounds??");
      return false;
    }

    return Level.hasUndo();
  }

  // ── Touch ──────────────────────────────────────────────────────────────────

  /** Called on pointer-press anywhere inside the play area. */
  public final void onPress(int mode, int x, int y) {
    // Presses in the header or footer band only clear hoverLevel and leave dragging unset.
    if (y < infoBarHeight / 2 || y > screenHeight - infoBarHeight / 2) {
      hoverLevel = -1; // header/footer pixel — not a level press
      return;
    }
    pressX = x;
    pressY = y;
    dragging = true;
    if (mode == 1 || mode == 14) {

      dragOrigin = portrait ? y : x;// begin drag/fling tracking
      // A press on a still list picks the row under the finger, a press on a moving list only
      // stops it; e.g. portrait y 300, offset 400: (300 + 400 - 50) / 180 = 3.
      if (scrollVelocity <= 1.0D && scrollVelocity >= -1.0D) {
        int row;
        if (portrait) {
          row = (y + scrollOffset - infoBarHeight / 2) / cellSize;
        } else {
          row = (x + scrollOffset) / cellSize;
        }
        hoverLevel = row >= levelCount ? levelCount - 1 : row;
      } else {
        hoverLevel = -1;
      }
      // Reset the sample ring so onDrag seeds it afresh.
      sampleIndex = -1;
      for (int i = 0; i < 5; ++i) {
        dragSamples[i] = 0.0D;
      }
      scrollVelocity = 0.0D;
    } else {
      // Play and panel modes arm one swipe per press.
      if (mode == 2 || mode == 18 || mode == 20) {
        swipeArmed = true;
      }
    }
    scrollVelocity = 0.0D;
  }

  /**
   * Called on pointer-release anywhere inside the play area. dx/dy are the
   * press position minus the release position — used for swipe-direction
   * commands.
   */
  public final void onRelease(int mode, int x, int y) {
    if (y < infoBarHeight / 2 || y > screenHeight - infoBarHeight / 2) {
      hoverLevel = -1;
      dragging = false;
      return;
    }
    int dx = pressX - x;
    int dy = pressY - y;
    dragging = false;
    if (mode == 1 || mode == 14) {

      // A tap is a release within 8 pixels of the press (squared distance 64), acting only in mode
      // 1; it opens the hovered level with a fresh move count.
      if (mode == 1 && hoverLevel >= 0 && dx * dx + dy * dy <= 64) {
        SaveManager.incrementPlayings();

        currentLevel = hoverLevel;
        {
          moveCount = 0;
          GameScreen.getMenu().showLevel(currentLevel);
        }
        GameScreen.requestRepaint();
      }

      hoverLevel = -1;
      pressY = -9;
      pressX = -9;
      dragOrigin = -1;
      scrollVelocity = 0.0D;
      // Fling velocity is the mean of the five samples, e.g. 30, 25, 20, 18 and 12 give 21; a
      // press with no drag leaves them at zero.
      for (int i = 0; i < 5; ++i) {
        scrollVelocity += dragSamples[i];
      }
      scrollVelocity /= 5.0D;
    } else {
      // Other modes treat release like a final drag, which acts only if the swipe is still armed.
      if (mode == 2) {
        movePlayer(dx, dy);
      } else if (mode == 20) {
        tryCompleteLevel(dx, dy);
      } else if (mode == 18) {
        movePanelPlayer(dx, dy);
      }
    }
    return;
  }

  /**
   * Called on pointer-drag anywhere inside the play area. dx/dy are the
   * press position minus the current position.
   */
  public final void onDrag(int mode, int x, int y) {
    if (y < infoBarHeight / 2 || y > screenHeight - infoBarHeight / 2) {
      hoverLevel = -1; // outside play area — cancel
      return;
    }
    int dx = pressX - x;
    int dy = pressY - y;
    if (mode == 1 || mode == 14) {
      int position = portrait ? y : x; // current drag position on the scroll axis

      // During a bounce the elastic velocity from stepScroll is kept instead of following the
      // finger.
      if (!bouncing) {
        // Velocity is the distance since the last event, e.g. portrait y from 500 to 470 gives 30,
        // scrolling toward later levels.
        scrollVelocity = dragOrigin - position; // velocity from position delta
      }
      dragOrigin = position;

      stepScroll(); // immediate response

      // The first sample fills all five slots so a short drag is not averaged with zeros; later
      // samples overwrite the oldest.
      if (sampleIndex < 0) {
        sampleIndex = 0;
        for (int b = 0; b < 5; ++b) {
          dragSamples[b] = scrollVelocity;
        }
      } else {
        if (++sampleIndex >= 5) {
          sampleIndex = 0;
        }
        dragSamples[sampleIndex] = scrollVelocity;
      }

      if (dx * dx + dy * dy > 64) {
        hoverLevel = -1; // beyond drag threshold — cancel tap
      }
    } else {
      // A swipe acts as soon as the drag passes 20 pixels, so one press gives at most one move.
      if (mode == 2) {
        movePlayer(dx, dy);
      } else if (mode == 20) {
        tryCompleteLevel(dx, dy);
      } else if (mode == 18) {
        movePanelPlayer(dx, dy);
      }
    }
    return;
  }

  // ── Keyboard / other ───────────────────────────────────────────────────────
  /** Called on key-press with the current screen mode and a direction. */
  public final void onKey(int mode, int direction) {
    // direction 1..4; any other value is ignored
    int dx = 0, dy = 0;
    // Each direction arms the swipe and sends a 20-pixel delta, exactly the helpers' threshold, so
    // in modes 2, 18 and 20 one key press gives one move.
    switch (direction) {
      case 1:
        swipeArmed = true;
        dy = 20;
        break;
      case 2:
        swipeArmed = true;
        dx = -20;
        break;
      case 3:
        swipeArmed = true;
        dy = -20;
        break;
      case 4:
        swipeArmed = true;
        dx = +20;
        break;
      default:
        return;
    }
    if (mode == 2) {
      movePlayer(dx, dy);
    } else if (mode == 20) {
      tryCompleteLevel(dx, dy);
    } else if (mode == 18) {
      movePanelPlayer(dx, dy);
    }
  }

  // ── Internal helpers ───────────────────────────────────────────────────────
  /** Move the player one step in the given swipe direction (mode 18). */
  private void movePanelPlayer(int dx, int dy) {
    // Same pattern in all three helpers: a disarmed swipe does nothing, and at 20 pixels or more
    // it disarms before acting so later drag events of the press are ignored.
    if (!swipeArmed)
      return;
    if (dx * dx + dy * dy >= (20 * 20)) {
      swipeArmed = false;
      levelPanel.movePlayer(dx, dy);
    }
  }

  /** Try to push the box in the given swipe direction (mode 20). */
  private void tryCompleteLevel(int dx, int dy) {
    if (!swipeArmed)
      return;
    if (dx * dx + dy * dy >= (20 * 20)) {
      swipeArmed = false;
      // Mode 21 is set only when the push succeeds and leaves the panel complete.
      if (levelPanel.pushBox(dx, dy) && levelPanel.isComplete())
        GameScreen.setMode(21);
    }
  }

  /** Push the box in the given swipe direction (play-level mode). */
  private void movePlayer(int dx, int dy) {
    if (!swipeArmed)
      return;
    if (dx * dx + dy * dy >= (20 * 20)) {
      swipeArmed = false;

      Level level;

      try {
        level = (Level) levels.elementAt(currentLevel);
      } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
        System.out.println("movePlayer: level out of bounds??");
        return;
      }

      // Only a successful push counts as a move; the first one in a session starts the timer from
      // 0.
      if (level.pushBox(dx, dy)) {

        ++moveCount;

        // The menu timer is refreshed every 100 moves.
        if (moveCount % 100 == 0) {
          GameScreen.getMenu().updateTimer();
        }
        if (!sessionRunning) {
          startSession(0);
        }

        if (level.isComplete()) {

          // A new record needs fewer moves than the best, or equal moves in fewer seconds. Mode 4
          // saves it, and mode 3 is shown otherwise.
          seconds = finishSession() / 10;
          // E.g. best 40 moves in 90 seconds: 39 moves saves, 40 in 85 saves, 40 in 95 or 41 moves
          // shows mode 3.
          int bestMoves = level.getBestMoves();
          if (moveCount >= bestMoves) {

            if (moveCount == bestMoves && seconds < level.getBestSeconds()) {
              level.setBestScore(moveCount, seconds, SaveManager.getName(),
                  SaveManager.getCountryCode());
              level.markSolved();
              GameScreen.setMode(4);
            } else {
              GameScreen.setMode(3);
            }
          } else {
            level.setBestScore(moveCount, seconds, SaveManager.getName(),
                SaveManager.getCountryCode());
            level.markSolved();
            GameScreen.setMode(4);
          }
        }
      }
    }
  }

  public static Level getLevelPanel() {
    return levelPanel;
  }

  public static void recordScore(int index, int moveCount, int seconds,
      int rank, String name, String countryCode) {
    Level level;

    // An out-of-range index or a null gap records nothing.
    if ((level = getLevel(index)) != null) {
      if (rank == 0) {
        HighScore score;

        // Only rank 0 marks a level solved: when there is no world best, or when moveCount beats
        // its moves with seconds against its seconds as the tie-break. setScore runs in every
        // case.
        if ((score = level.getWorldBest(0)) != null) {
          int moves;
          // E.g. world best 30 moves in 60 seconds: 29 moves, or 30 moves in 55 seconds, marks the
          // level solved; 30 in 60 does not.
          if ((moves = score.getMoves()) > moveCount
              || moves == moveCount && score.getSeconds() > seconds) {
            level.markSolved();
          }
        } else {
          level.markSolved();
        }
      }
      level.setScore(moveCount, seconds, rank, name, countryCode);
    }
  }
}
