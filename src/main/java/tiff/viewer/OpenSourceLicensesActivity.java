/*
 * Shows the licence text from its layout under an action bar titled from resources with an up
 * arrow; choosing up goes down the back-press path, which the about test shows finishes the
 * screen.
 */
package tiff.viewer;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the licences of the open-source libraries the app ships, opened from AboutActivity.
 */
public class OpenSourceLicensesActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle sis) {
        super.onCreate(sis);
        setContentView(R.layout.activity_open_source_licenses);

        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setTitle(R.string.open_source_licenses);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        // android.R.id.home is the id the action bar gives its up arrow; every other item is left
        // to the superclass.
        if (mi.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(mi);
    }
}
