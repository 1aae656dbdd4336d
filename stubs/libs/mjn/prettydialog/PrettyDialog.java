// Stand-in for PrettyDialog's libs.mjn.prettydialog.PrettyDialog (not served): a dialog with an icon,
// a title and a message (each shown once set), an optional view of the caller's, and a column of
// buttons whose callbacks fire on click (the callers dismiss the dialog themselves).
package libs.mjn.prettydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds its whole layout in code as one white column, and every setter returns the dialog so that
 * calls can be chained.
 */
public class PrettyDialog extends Dialog {
    private final ImageView icon;
    private final TextView title;
    private final TextView message;
    private final LinearLayout custom;
    private final LinearLayout buttons;

    public PrettyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(16);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);
        icon = new ImageView(context);
        // The default icon is looked up by name among the app's own drawables, so when the app has
        // none, no icon shows until setIcon is called.
        int infoIcon = context.getResources().getIdentifier("pdlg_icon_info", "drawable", context.getPackageName());
        if (infoIcon != 0) {
            icon.setImageResource(infoIcon);
        }
        root.addView(icon, new LinearLayout.LayoutParams(dp(64), dp(64)));
        title = text(root, 20);
        message = text(root, 15);
        custom = new LinearLayout(context);
        custom.setOrientation(LinearLayout.VERTICAL);
        root.addView(custom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public PrettyDialog setTitle(String text) {
        show(title, text);
        return this;
    }

    public PrettyDialog setMessage(String text) {
        show(message, text);
        return this;
    }

    public PrettyDialog setIcon(Integer drawableRes) {
        icon.setImageResource(drawableRes);
        return this;
    }

    public PrettyDialog setIconTint(Integer colorRes) {
        icon.setColorFilter(getContext().getResources().getColor(colorRes, getContext().getTheme()));
        return this;
    }

    /** Adds the caller's view (a list, a picture) under the message. */
    public PrettyDialog setView(View view) {
        custom.addView(view);
        return this;
    }

    public PrettyDialog addButton(String text, Integer textColorRes, Integer backgroundColorRes, final PrettyDialogCallback callback) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setAllCaps(false);
        if (textColorRes != null) {
            button.setTextColor(getContext().getResources().getColor(textColorRes, getContext().getTheme()));
        }
        if (backgroundColorRes != null) {
            button.setBackground(new ColorDrawable(getContext().getResources().getColor(backgroundColorRes, getContext().getTheme())));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick();
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(8);
        buttons.addView(button, params);
        return this;
    }

    private TextView text(LinearLayout root, int sp) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFF333333);
        view.setVisibility(View.GONE);
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private static void show(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
