/*
 * Loads the flag image for a locale from /flags/<locale>.png, falls back to /flags/unk.png, and
 * leaves flag null if both loads fail; flagName keeps the locale.
 */
package sokoban;

import javax.microedition.lcdui.Image;

final class FlagImage {

    public Image flag;

    public String flagName;

    FlagImage(LevelManager manager, String locale) {
        this.flagName = locale;

        try {
            this.flag = Image.createImage("/flags/" + locale + ".png");
        } catch (Exception e1) {
            try {
                this.flag = Image.createImage("/flags/unk.png");
            } catch (Exception e2) {
                this.flag = null;
            }
        }
    }
}
