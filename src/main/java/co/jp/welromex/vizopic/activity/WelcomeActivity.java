/*
 * Welcome screen that comes before the tutorial. It underlines the terms link and, on tap, passes
 * that link's URL and title strings to openTermPolicy. The start button calls openChannel, which
 * records the terms flag and replaces this screen with TutorialActivity.
 */
package co.jp.welromex.vizopic.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.activity.tutorial.TutorialActivity;

public class WelcomeActivity extends BaseActivity {
    /**
     * Public preference key under which openChannel stores true when the start button is pressed.
     */
    public static final String KEY_SHOW_TERM = "key_term_show";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setwindowTranslucentStatus();
        toggleTranslucentStatus();
        TextView linkTerm = findViewById(R.id.link_term);
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the view's existing paint flags and draws the link
        // text underlined.
        linkTerm.setPaintFlags(linkTerm.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        linkTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTermPolicy(getString(R.string.link_term),getString(R.string.title_term_of_service_after));
            }
        });
        Button btnContinue = findViewById(R.id.button_start);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChannel();
            }
        });
    }

    private void openChannel() {
        mPReferences.setBoolean(KEY_SHOW_TERM, true);
        Intent intent = new Intent(this, TutorialActivity.class);
        // NEW_TASK with CLEAR_TOP, followed by finish(), leaves the tutorial in place of this
        // screen, so going back does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
