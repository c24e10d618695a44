/*
 * Shows the about screen. It has an up button in the action bar, a version label, and a line of
 * text that is clickable over its full length and opens OpenSourceLicensesActivity.
 */
package tiff.viewer;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle sis) {
        super.onCreate(sis);
        setContentView(R.layout.activity_about);

        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setTitle(R.string.item_about);
        }

        TextView versionName = findViewById(R.id.version_name);
        // The version label is formatted with the fixed string "1.4".
        versionName.setText(getString(R.string.version_name, "1.4"));
        TextView licenses = findViewById(R.id.link_open_source_licenses);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.open_source_licenses));
        // The span runs from 0 to builder.length(), so the whole licenses text reacts to taps.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                final Intent intent = new Intent(AboutActivity.this, OpenSourceLicensesActivity.class);
                AboutActivity.this.startActivity(intent);
                // Redraws the text view after the tap.
                widget.invalidate();
            }
        }, 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        licenses.setText(builder);
        // Without LinkMovementMethod, the TextView would not pass touches to the ClickableSpan.
        licenses.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        // The action bar's up arrow acts like Back and consumes the event.
        if (mi.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(mi);
    }
}
