/*
 * Shows the about screen with the shared toolbar and drawer but no search menu, and turns phone
 * numbers in its text view into tappable links.
 */
package pl.melderel.shopapp;

import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

public class AboutActivity extends BaseActivity {
    public AboutActivity(){
        viewId = BaseActivity.ABOUT_VIEW;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initBaseActivity(false);

        TextView tv = (TextView)findViewById(R.id.textView2);
        Linkify.addLinks(tv, Linkify.PHONE_NUMBERS);

    }

}
