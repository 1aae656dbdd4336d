// Stand-in for androidx.emoji's androidx.emoji.text.EmojiCompat (androidx.emoji is not served).
// init does nothing beyond keeping the instance: emoji are drawn with the system fonts.
package androidx.emoji.text;

public class EmojiCompat {
    private static volatile EmojiCompat instance;

    private EmojiCompat() {
    }

    /**
     * The library's init also starts loading emoji data from the config; this one ignores the
     * config.
     */
    public static EmojiCompat init(Config config) {
        if (instance == null) {
            instance = new EmojiCompat();
        }
        return instance;
    }

    public abstract static class Config {
    }
}
