/*
 * Checks the activity's start-up order. Right after resume the content holds the spinner fragment,
 * whose root's first child is a progress bar. Once the window is visible and the main looper
 * drained, the monkey game has replaced it, since no launch extras are given.
 */
package com.ralmera.forfun.hotfruits;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.ralmera.forfun.hotfruits.fragments.MonkeyFragment;
import com.ralmera.forfun.hotfruits.fragments.SpinnerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns whichever fragment currently fills the window's content container.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void showsTheSpinnerThenTheGame() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        MainActivity activity = controller.get();
        assertEquals(SpinnerFragment.class, shown(activity).getClass());
        assertEquals(ProgressBar.class, ((ViewGroup) shown(activity).getView()).getChildAt(0).getClass());

        // Making the window visible lets the decor view run what the activity posted, and idling
        // the looper executes it.
        controller.visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MonkeyFragment.class, shown(activity).getClass());
        assertNotNull(activity.findViewById(R.id.score));
        // Runs the rest of the lifecycle so the screen is torn down before the next test.
        controller.pause().stop().destroy();
    }
}
