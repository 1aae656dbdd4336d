// Stand-in for the Facebook SDK's com.facebook.FacebookActivity, the sign-in screen that
// LoginManager opens (declared in the manifest). The account is supplied by the run or test: typed
// into the fields, or handed over as the screen's result with resultFor(...). Back cancels.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class FacebookActivity extends Activity {
    public static final String EXTRA_ID = "com.facebook.account.id";
    public static final String EXTRA_FIRST_NAME = "com.facebook.account.first_name";
    public static final String EXTRA_LAST_NAME = "com.facebook.account.last_name";
    public static final String EXTRA_EMAIL = "com.facebook.account.email";

    private EditText id, firstName, lastName, email;

    /** The result the sign-in screen gives back for this account (for runs and tests). */
    public static Intent resultFor(String id, String firstName, String lastName, String email) {
        return new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_FIRST_NAME, firstName)
                .putExtra(EXTRA_LAST_NAME, lastName).putExtra(EXTRA_EMAIL, email);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        id = field(layout, "Facebook id");
        firstName = field(layout, "First name");
        lastName = field(layout, "Last name");
        email = field(layout, "Email");
        Button signIn = new Button(this);
        signIn.setText("Continue");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accountId = id.getText().toString().trim();
                if (TextUtils.isEmpty(accountId)) {
                    id.setError("Required");
                    return;
                }
                // Only the id is required; names and email left empty go back as empty strings.
                setResult(RESULT_OK, resultFor(accountId, firstName.getText().toString().trim(),
                        lastName.getText().toString().trim(), email.getText().toString().trim()));
                finish();
            }
        });
        layout.addView(signIn);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, String hint) {
        EditText editText = new EditText(this);
        editText.setHint(hint);
        editText.setSingleLine(true);
        layout.addView(editText);
        return editText;
    }
}
