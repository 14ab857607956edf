/*
 * Shows the terms and privacy texts from string resources with agree and disagree buttons.
 * Agreeing sets a preference flag, calls deleteAll on a new UserRepository and clear on the shared
 * XAppToken, then starts SplashActivity and finishes. Disagreeing only shows a dismissible dialog
 * and leaves this screen open, so the user can't get past it without agreeing.
 */
package cca.mychaplain.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cca.mychaplain.R;
import cca.mychaplain.database.UserRepository;
import cca.mychaplain.networking.XAppToken;

public class TermsActivity extends BaseActivity {
    TextView termsText;
    TextView termsTitle;
    TextView privacyText;
    TextView privacyTitle;
    Button agree;
    Button disagree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        agree = findViewById(R.id.btn_agreeTerms);
        disagree = findViewById(R.id.btn_disagreeTerms);

        termsText = findViewById(R.id.terms_text);
        termsTitle = findViewById(R.id.terms_title);
        privacyText = findViewById(R.id.privacy_text);
        privacyTitle = findViewById(R.id.privacy_title);

        // The editor is created once and captured by the agree listener, which is why it is final;
        // it is only written when agree is clicked.
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getApplication(), SplashActivity.class);

                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the flag under "isReadedTerms" is already visible by the time
                // SplashActivity starts.
                editor.putBoolean("isReadedTerms", true).apply();

                UserRepository userRepository = new UserRepository();
                userRepository.deleteAll();

                // The repository and token are cleared before the splash screen starts, so it
                // starts without a stored user or token.
                XAppToken.getSharedAppToken().clear();

                startActivity(myIntent);
                // finish() removes this screen from the back stack, so pressing back from the
                // splash screen does not return here.
                finish();
            }
        });

        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog has only an OK button and is cancelable, so OK, back or an outside
                // tap all just dismiss it and nothing is recorded.
                AlertDialog.Builder builder = new AlertDialog.Builder(TermsActivity.this);
                builder.setCancelable(true);
                builder.setTitle("Terms and Privacy");
                builder.setMessage("You must accept user terms and conditions in order to continue!");
                builder.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        });

                AlertDialog alert = builder.create();

                alert.show();

            }
        });

        // Visibility is set here whatever the layout's initial state is.
        agree.setVisibility(View.VISIBLE);
        disagree.setVisibility(View.VISIBLE);
        termsTitle.setText("Terms and Conditions");
        // The two-argument Html.fromHtml overload exists from API level 24, so this line needs
        // that minimum; the resource text is rendered as styled HTML.
        termsText.setText(Html.fromHtml(getString(R.string.terms_html_text), Html.FROM_HTML_MODE_LEGACY));
        privacyTitle.setText("Privacy Policy");
        privacyText.setText(Html.fromHtml(getString(R.string.ptivacy_html_text), Html.FROM_HTML_MODE_LEGACY));
    }
}
