// Stand-in for the flag helper c.g.a.a_2 (an outside library whose real name was not identified, so
// the code's name is kept). a(context, code) gives a flag placeholder for a lower-case country or
// language code: a box with the code in it, its colour taken from the code; null for no code.
package c.g.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.Locale;

public class a_2 {
    public static Drawable a(Context context, String code) {
        if (code == null || code.trim().isEmpty()) {
            return null;
        }
        return new FlagPlaceholder(code.trim().toUpperCase(Locale.ROOT),
                context.getResources().getDisplayMetrics().density);
    }

    private static class FlagPlaceholder extends Drawable {
        private final String code;
        private final Paint box = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;

        FlagPlaceholder(String code, float density) {
            this.code = code;
            this.size = Math.round(20 * density);
            float[] hsv = {(code.hashCode() & 0x7fffffff) % 360, 0.6f, 0.6f};
            box.setColor(Color.HSVToColor(hsv));
            text.setColor(Color.WHITE);
            text.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            canvas.drawRect(b, box);
            text.setTextSize(b.height() * 0.45f);
            canvas.drawText(code, b.exactCenterX(), b.exactCenterY() - (text.ascent() + text.descent()) / 2, text);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            box.setAlpha(alpha);
            text.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            box.setColorFilter(colorFilter);
            text.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
