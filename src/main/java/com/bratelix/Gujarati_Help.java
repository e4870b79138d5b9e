/*
 * Shows Gujarati help text on a screen whose back control acts like the system back button. The
 * text view's typeface comes from the bundled Lohit-Gujarati.ttf asset, and the view is then
 * filled with help_gujrati_desc.
 */
package com.bratelix;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

public class Gujarati_Help extends Activity
{
    private TextView text_GujaratiHelp;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.help_gujarati_dialog);

        findViewById(R.id.lvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The font is read from the app's assets on every creation, so this name must match the
        // asset file exactly.
        Typeface myFont = Typeface.createFromAsset(getAssets(), "Lohit-Gujarati.ttf");
        text_GujaratiHelp= findViewById(R.id.text_GujaratiHelp);
        text_GujaratiHelp.setTypeface(myFont);
        text_GujaratiHelp.setText(getString(R.string.help_gujrati_desc));

    }
}
