// Stand-in for androidx.emoji's androidx.emoji.bundled.BundledEmojiCompatConfig (emoji-bundled is
// not served): the configuration EmojiCompat.init is given.
package androidx.emoji.bundled;

import android.content.Context;

import androidx.emoji.text.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {
    /**
     * The context is ignored and no bundled emoji font is loaded, unlike the real config.
     */
    public BundledEmojiCompatConfig(Context context) {
    }
}
