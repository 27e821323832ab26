/*
 * Stand-in for the game's activity, which UnlockService loads by name: it only shows a placeholder word.
 */
package com.rovio.fusion;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class App extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Game");
        setContentView(text);
    }
}
