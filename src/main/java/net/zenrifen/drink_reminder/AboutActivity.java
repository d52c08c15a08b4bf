/*
 * Shows the about screen: it loads the layout, renders an HTML link string and the app version
 * label, and makes the round back button act like the system back key. Automatic sync is switched
 * off for this screen.
 */
package net.zenrifen.drink_reminder;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import net.zenrifen.drink_reminder.format.AppText;
import net.zenrifen.widgets.buttons.CircleButton;

public class AboutActivity extends BaseActivity {
    
    private TextView linkView;
    private TextView versionView;
    private CircleButton backButton;

    public AboutActivity() {
        // Set in the constructor so the flag is already false before any lifecycle method runs.
        autoSync = false;
    }

    private void setupBackButton() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    
    @Override
    protected Class getHomeActivityClass() {
        return AboutActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lockPortraitIfNeeded();    
        setContentView(R.layout.activity_about);

        linkView = (TextView) findViewById(R.id.link);
        versionView = (TextView) findViewById(R.id.appVersion);
        linkView.setText(Html.fromHtml(getResources().getString(R.string.about_link)));
        versionView.setText(AppText.appVersionLabel(this));

        backButton = (CircleButton)findViewById(R.id.backButton);

        // Must follow the findViewById above; called earlier, backButton would still be null.
        setupBackButton();
    }

}
