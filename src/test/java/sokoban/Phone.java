package sokoban;

import com.nokia.mid.ui.DirectUtils;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator, headless and portrait 360x640, as the README does, and works
 * its screens through their own key and pointer handlers on the display's event thread. Each test
 * class runs in a JVM of its own (see pom.xml), which is one phone.
 */
final class Phone {

    static final int WIDTH = 360, HEIGHT = 640;
    /** The record store lives under this phone's own home folder. */
    private static String home;

    Sokoban midlet;
    /** Kept, since the MIDlet's display can't be asked for once Exit has destroyed it. */
    Display display;
    GameScreen screen;
    /** The mode the game opened on, before start went past a first start's Help. */
    int firstMode;

    /** Starts the game with the server address the JAD names, or none. */
    static Phone start(String server) throws Exception {
        if (home == null) {
            home = Files.createTempDirectory("phone").toString();
            System.setProperty("user.home", home);
        }
        File jad = new File(home, "sokoban.jad");
        String text = new String(Files.readAllBytes(new File("sokoban.jad").toPath()), "UTF-8");
        try (FileWriter out = new FileWriter(jad)) {
            out.write(text.replaceAll("Sokoban-Server: .*", "Sokoban-Server: " + server));
        }
        Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "--propertiesjad",
                jad.getPath(), "--resizableDevice", "" + WIDTH, "" + HEIGHT, "sokoban.Sokoban" });
        Phone phone = new Phone();
        phone.midlet = (Sokoban) MIDletBridge.getCurrentMIDlet();
        phone.display = Display.getDisplay(phone.midlet);
        phone.screen = (GameScreen) phone.awaitShown(GameScreen.class); // after the splash screen
        phone.firstMode = GameScreen.getMode();
        if (phone.firstMode == 24) {
            phone.right(); // Back
        }
        return phone;
    }

    /** Runs on the display's event thread, after the input sent before it, and waits for it. */
    void run(Runnable action) throws InterruptedException {
        final Throwable[] failed = new Throwable[1];
        final boolean[] ran = { false };
        display.callSerially(() -> {
            try {
                action.run();
            } catch (Throwable e) {
                failed[0] = e;
            } finally {
                synchronized (ran) {
                    ran[0] = true;
                    ran.notifyAll();
                }
            }
        });
        synchronized (ran) {
            if (!ran[0]) {
                ran.wait(5000); // no longer once the MIDlet is destroyed
            }
        }
        if (failed[0] != null) {
            throw new AssertionError(failed[0]);
        }
    }

    /** The phone's own input: events go through the display's queue to what is shown. */
    private DisplayAccess input() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    void tap(int x, int y) throws InterruptedException {
        input().pointerPressed(x, y);
        input().pointerReleased(x, y);
        run(() -> { });
    }

    void drag(int x, int y, int toX, int toY) throws InterruptedException {
        input().pointerPressed(x, y);
        for (int i = 1; i <= 5; i++) {
            input().pointerDragged(x + (toX - x) * i / 5, y + (toY - y) * i / 5);
        }
        input().pointerReleased(toX, toY);
        run(() -> { });
    }

    /** Presses the key of a game action (Canvas.UP, ...) on whatever is shown. */
    void key(int gameAction) throws InterruptedException {
        press(screen.getKeyCode(gameAction));
    }

    void press(int keyCode) throws InterruptedException {
        input().keyPressed(keyCode);
        input().keyReleased(keyCode);
        run(() -> { });
    }

    /** Types into whatever is shown, after 20 presses of the clear key. */
    void type(String text) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            press(-8);
        }
        for (int i = 0; i < text.length(); i++) {
            press(text.charAt(i));
        }
    }

    void left() throws InterruptedException {
        tap(WIDTH / 4, HEIGHT - 10);
    }

    void right() throws InterruptedException {
        tap(3 * WIDTH / 4, HEIGHT - 10);
    }

    /** The first (restart) and second (undo) quarter buttons of modes 2 and 20. */
    void quarter(int which) throws InterruptedException {
        tap(which * WIDTH / 4 - WIDTH / 8, HEIGHT - 10);
    }

    /** Taps a row of the Options menu: 0 Leaderboard, 1 Create new Level, 2 Download, 3 Help. */
    void menu(int row) throws InterruptedException {
        int rowHeight = DirectUtils.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, 40).getHeight() + 20;
        tap(WIDTH / 2, (HEIGHT + 20) / 2 + (row - 2) * rowHeight + rowHeight / 2);
    }

    /** Taps one of the editor's five panel buttons, 1 to 5. */
    void panel(int button) throws InterruptedException {
        tap((button - 1) * (WIDTH / 5) + WIDTH / 10, 25);
    }

    /** Taps the level at index in the chooser, scrolled to the top. */
    void open(int index) throws InterruptedException {
        tap(100, 50 + index * 180 + 90);
    }

    void keys(int gameAction, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            key(gameAction);
        }
    }

    /** Waits up to five seconds for the mode, and answers the mode it ends in. */
    static int awaitMode(int mode) throws InterruptedException {
        for (int i = 0; i < 100 && GameScreen.getMode() != mode; i++) {
            Thread.sleep(50);
        }
        return GameScreen.getMode();
    }

    /** Waits up to two seconds for a displayable of the type, and answers what is shown. */
    Displayable awaitShown(Class<?> type) throws InterruptedException {
        for (int i = 0; i < 40 && !type.isInstance(display.getCurrent()); i++) {
            Thread.sleep(50); // the display changes over on its own thread
        }
        return display.getCurrent();
    }

    /** What the player sees, painted as the screen paints itself. */
    Image shot() throws InterruptedException {
        Image image = Image.createImage(WIDTH, HEIGHT);
        run(() -> screen.paint(image.getGraphics()));
        return image;
    }

    /** The colour the player sees at the centre of board cell (x, y) of a level w by h cells. */
    int colourAt(int w, int h, int x, int y) throws InterruptedException {
        int[] rgb = new int[1];
        shot().getRGB(rgb, 0, 1, 1 + ((12 - w) / 2 + x) * 30 + 14, 50 + 1 + ((18 - h) / 2 + y) * 30 + 14, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** How many threads are inside the method, such as "sokoban.GameScreen.run". */
    static int threadsIn(String method) {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (method.equals(frame.getClassName() + "." + frame.getMethodName())) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    static final int BOX = 0xe6c832, DEST = 0x3c78dc, BOX_ON_DEST = 0x3cb43c, PLAYER = 0xdc3c3c, FLOOR = 0xc8c8b4;

}
