/*
 * Drives the monkey game in an activity launched with no extras: spawning, the move buttons,
 * catching items, the game-over dialog with its retry, and the loop thread across pause, resume
 * and recreation. The loop runs on its own GameLoopThread while views change on the main looper.
 * Helpers therefore mix real sleeps, which give that thread time, with frames of main-looper time
 * that let its posted changes land. Sleep lengths follow Settings.timeoutMillis.
 */
package com.ralmera.forfun.hotfruits;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralmera.forfun.hotfruits.environment.Settings;
import com.ralmera.forfun.hotfruits.fragments.MonkeyFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MonkeyFragmentTest {

    private ActivityController<MainActivity> controller;
    private ConstraintLayout root;
    private ImageView monkey;
    private TextView score;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the posted swap to the monkey screen so its views exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // from here on, frames (animations, layout) come only as the test advances the clock
        ShadowChoreographer.setPaused(true);
        root = controller.get().findViewById(R.id.root);
        monkey = controller.get().findViewById(R.id.monkey);
        score = controller.get().findViewById(R.id.score);
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    // Runs the main looper for that long, frame by frame.
    private static void play(long millis) {
        // Steps of 16 ms, about one frame at 60 Hz, so a length that is not a multiple rounds up:
        // 20 runs two steps, 32 ms.
        for (long time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private View lastItem() {
        // The newest item is taken to be the root's last child.
        return root.getChildAt(root.getChildCount() - 1);
    }

    // Waits, a few rounds at most, for the loop thread to put a new item on the screen.
    private View nextItem() throws InterruptedException {
        View last = lastItem();
        // Up to 30 rounds of a tenth of the timeout, three seconds at the default 1000 ms; if
        // nothing arrives the old last view comes back.
        for (int wait = 0; wait < 30 && lastItem() == last; wait++) {
            Thread.sleep(Settings.timeoutMillis / 10);
            play(16);
        }
        return lastItem();
    }

    // Puts the monkey under the next item and lets it fall until the score changes.
    private View catchAnItem() throws InterruptedException {
        View item = nextItem();
        // Centres the monkey under the item: with an item 100 wide and a monkey 200 wide, it sits
        // 50 left of the item.
        monkey.setTranslationX(item.getTranslationX()
                + (item.getLayoutParams().width - monkey.getLayoutParams().width) / 2f);
        String before = score.getText().toString();
        // Up to 200 frames, about 3.2 s of falling, stopping at the first score change.
        for (int frame = 0; frame < 200 && before.equals(score.getText().toString()); frame++) {
            play(16);
        }
        return item;
    }

    private static long gameLoops() {
        // Counts live loop threads across the whole process, including any left behind by an
        // earlier screen.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof MonkeyFragment.GameLoopThread).count();
    }

    private int monkeyImage() {
        // The resource the drawable was made from tells which monkey image is showing.
        return shadowOf(monkey.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void spawnsItems() throws InterruptedException {
        View last = lastItem();
        assertNotSame(last, nextItem());
    }

    @Test
    public void buttonsMoveTheMonkeyTheirWayUntilNearTheEdge() {
        float start = monkey.getTranslationX();
        controller.get().findViewById(R.id.buttonLeft).performClick();
        // One click moves the monkey 100 left, and a second one near the edge leaves it there.
        assertEquals(start - 100, monkey.getTranslationX(), 0.1);
        controller.get().findViewById(R.id.buttonLeft).performClick();
        assertEquals(start - 100, monkey.getTranslationX(), 0.1);
        controller.get().findViewById(R.id.buttonRight).performClick();
        assertEquals(start, monkey.getTranslationX(), 0.1);
    }

    @Test
    public void aCatchChangesTheScoreAndTheMonkeyUntilTheItemFliesOut() throws InterruptedException {
        int before = Integer.parseInt(score.getText().toString());
        View item = catchAnItem();
        int gain = Integer.parseInt(score.getText().toString()) - before;
        assertTrue("gain " + gain, gain == 2 || gain == 5 || gain == -2);
        assertEquals(R.drawable.monkey_catch, monkeyImage());
        assertNull(ShadowDialog.getLatestDialog());

        // A second and a half lets the caught item fly off the screen and the monkey image revert.
        play(1500);
        assertNull(item.getParent());
        assertEquals(R.drawable.monkey, monkeyImage());
    }

    @Test
    public void aCatchWithNoPointsEndsTheGameAndRetryStartsANewRound() throws InterruptedException {
        // From a zero score the catch is expected to end the game.
        score.setText("0");
        catchAnItem();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(Settings.enabled);

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        play(16);
        assertFalse(dialog.isShowing());
        // Retry starts a new round with the score back at 10.
        assertEquals("10", score.getText().toString());
        View last = lastItem();
        assertNotSame(last, nextItem());
    }

    @Test
    public void noItemsSpawnWhilePausedAndTheyDoAgainAfterResume() throws InterruptedException {
        nextItem();
        controller.pause();
        Thread.sleep(Settings.timeoutMillis + 100);
        // This frame flushes anything the loop posted before the pause, so the item read next is
        // the last one.
        play(16);
        View last = lastItem();
        Thread.sleep(Settings.timeoutMillis + 100);
        play(16);
        assertSame(last, lastItem());

        controller.resume();
        assertNotSame(last, nextItem());

        // After a quick pause and resume only one loop may still run, so the earlier loop must
        // have ended.
        controller.pause().resume();
        Thread.sleep(Settings.timeoutMillis + 100);
        assertEquals(1, gameLoops());
    }

    @Test
    public void theLoopOfARecreatedScreenEndsWithoutACrash() throws InterruptedException {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on the loop thread would not fail the test by themselves, so they are
        // collected and asserted empty.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Frames are turned back on so the recreation's drawing and animations can run.
            ShadowChoreographer.setPaused(false);
            controller.recreate();
            Thread.sleep(Settings.timeoutMillis + 100);
        } finally {
            // Restored even if recreation throws, so later tests keep the usual handler.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals(List.of(), crashes);
        assertEquals(1, gameLoops());
    }
}
