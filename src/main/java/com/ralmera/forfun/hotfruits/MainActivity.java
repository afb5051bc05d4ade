/*
 * Hosts each screen as a fragment in the window's content view. It shows a spinner first, then,
 * one posted step later, the fruits screen when the launch intent carries a "fruits" string extra,
 * or the monkey game otherwise.
 */
package com.ralmera.forfun.hotfruits;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ralmera.forfun.hotfruits.fragments.FruitsFragment;
import com.ralmera.forfun.hotfruits.fragments.MonkeyFragment;
import com.ralmera.forfun.hotfruits.fragments.SpinnerFragment;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager brings back the shown fragment, so showing again here
        // would replace it and start over.
        if (savedInstanceState != null) {
            return;
        }
        show(new SpinnerFragment());

        Bundle extras = getIntent().getExtras();
        boolean fruits = extras != null && extras.getString("fruits") != null;
        Fragment screen = fruits ? new FruitsFragment() : new MonkeyFragment();
        screen.setArguments(extras);
        // Posting to the decor view runs the swap after onCreate returns and the spinner has been
        // committed, so the spinner is seen first.
        getWindow().getDecorView().post(() -> show(screen));
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }
}
