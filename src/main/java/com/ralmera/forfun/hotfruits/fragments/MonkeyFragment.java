/*
 * Runs a catch game. A background thread, started on resume and on retry, posts spawnItem to the
 * UI thread every Settings.timeoutMillis while Settings.enabled is set and the thread is still the
 * current gameLoop. Each spawned item starts at a random column just above the top edge and falls
 * while a per-frame listener tests it against the monkey's narrowed hit box. A catch adds the
 * item's points to the number shown in the score TextView and plays a shrink-out animation. If the
 * score was at or below zero when the catch happened, the game also stops and a retry/exit dialog
 * opens. Two buttons move the monkey sideways in fixed steps, inside screen margins.
 */
package com.ralmera.forfun.hotfruits.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.ralmera.forfun.hotfruits.R;
import com.ralmera.forfun.hotfruits.environment.ImageSlot;
import com.ralmera.forfun.hotfruits.environment.Settings;

public class MonkeyFragment extends Fragment {

    private TextView scoreText;
    private ImageView monkeyView;
    private ConstraintLayout gameRoot;

    private ImageButton leftButton;
    private ImageButton rightButton;

    /**
     * Working copy of the monkey's x position, reloaded from the view on every button tap before
     * the step is applied.
     */
    private float monkeyX;
    /**
     * Pixels moved per button tap.
     */
    private int moveStep = 100;

    private int screenHeight;
    private int screenWidth;

    private int monkeyHeight;
    private int monkeyWidth;

    private int itemWidth;
    private int itemHeight;

    /**
     * Only the thread stored here keeps looping; storing a new one makes any older thread leave
     * its loop at its next check.
     */
    private GameLoopThread gameLoop;

    // Spawns a new falling item on the UI thread at a fixed interval while the game is enabled.
    public class GameLoopThread extends Thread
    {
        /**
         * The InterruptedException is only printed, so an interrupt does not end the loop; only
         * the enabled flag or replacing gameLoop does.
         */
        private void pause()
        {
            try {
                Thread.sleep(Settings.timeoutMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        @Override
        public synchronized void run() {
            // Settings.enabled is static, so clearing it in onPause or at game over stops the loop
            // after its current sleep.
            while (Settings.enabled && gameLoop == this) {
                Activity activity = getActivity();
                // Once the fragment is detached there is no activity to post to, so the thread
                // ends.
                if (activity == null) {
                    break;
                }
                // Views may only be touched on the UI thread. isAdded() is checked again there
                // because the fragment can be removed between posting and running.
                activity.runOnUiThread(()->{
                    if (isAdded()) {
                        spawnItem();
                    }
                });

                pause();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_monkey, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        monkeyView = view.findViewById(R.id.monkey);
        scoreText = view.findViewById(R.id.score);
        gameRoot = view.findViewById(R.id.root);
        leftButton = view.findViewById(R.id.buttonLeft);
        rightButton  = view.findViewById(R.id.buttonRight);


        setupControls(view);
    }


    private int randomInt(int min, int max)
    {
        // Math.random() is in [0, 1), so the result runs from min up to max - 1; for example,
        // randomInt(0, 8) with a draw of 0.99 gives 7.92, which truncates to 7.
        return (int)(min + Math.random() * (max - min));
    }

    private void animateItemOut(ImageSlot item)
    {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(item.getView(),
                "translationY", screenHeight - monkeyView.getTranslationY());
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(item.getView(),
                "ScaleX", 0);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(item.getView(),
                "ScaleY", 0);
        animatorSet.setDuration(650);
        // Both after() calls make scaleX wait for scaleY and the move. Those two run together for
        // 650 ms, then scaleX runs for another 650 ms.
        animatorSet.play(scaleXAnimator).after(scaleYAnimator).after(moveAnimator);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the view when the animation ends takes the caught item out of the
                // layout. Setting the image restores the normal monkey after the catching picture
                // set in spawnItem.
                gameRoot.removeView(item.getView());
                monkeyView.setImageResource(R.drawable.monkey);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
    }

    private boolean isColliding(ImageView item, ImageView monkey) {
        // The monkey's hit box is narrowed by 30% of its width on each side.
        int inset = (int)(monkeyWidth * 0.3);
        Rect itemRect = new Rect(
                (int)item.getTranslationX(), (int)item.getTranslationY(),
                (int)item.getTranslationX() + itemWidth, (int)item.getTranslationY() + itemHeight);
        // Example: with monkeyWidth 200, the inset is 60, so a monkey at translationX 440 collides
        // only across x 500 to 580. Translations serve as screen coordinates, with fixed item and
        // monkey sizes.
        Rect monkeyRect = new Rect(
                (int)(monkey.getTranslationX() + inset), (int)monkey.getTranslationY(),
                (int)monkey.getTranslationX() + monkeyWidth - inset, (int)monkey.getTranslationY() + monkeyHeight);

        return  Rect.intersects(itemRect, monkeyRect);
    }

    private void setupControls(View view)
    {
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        // These pixel sizes are the bounds for item columns, fall distance and the monkey's
        // movement limits.
        screenHeight = size.y;

        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.scaledDensity;

        // Sizes are given in scaled density units; at a scaledDensity of 2.0 the monkey is 200 px
        // square and each item is 90 px square.
        monkeyWidth = monkeyHeight = (int) (density * 100);
        itemWidth = itemHeight = (int) (density * 45);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(monkeyWidth, monkeyHeight);
        monkeyView.setLayoutParams(params);
        // Centres the monkey horizontally; on a 1080 px wide screen with a 200 px monkey, it
        // starts at 440.
        monkeyView.setTranslationX(screenWidth / 2 - monkeyWidth / 2);
        monkeyView.setTranslationY(screenHeight - monkeyHeight * 1.7f);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               monkeyX = monkeyView.getX();

               // The monkey moves only while its x is below screenWidth - monkeyWidth - 50; for
               // 1080 and 200 that limit is 830, and each tap adds 100.
               if (monkeyView.getX() < screenWidth - monkeyWidth - 50) {
                   monkeyX += moveStep;
                   monkeyView.setTranslationX(monkeyX);
               }
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monkeyX = monkeyView.getX();

                // Mirrors the right button: the monkey moves left only while x is above 50, so one
                // step can end up to 50 px past the left edge.
                if (monkeyView.getX() > 50) {
                    monkeyX -= moveStep;
                    monkeyView.setTranslationX(monkeyX);
                }
            }
        });
    }

    private void dropItem(ImageSlot item)
    {
        // Removing first means addView does not fail if the view already has this parent.
        gameRoot.removeView(item.getView());
        gameRoot.addView(item.getView());
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(itemWidth, itemHeight);
        item.getView().setLayoutParams(params);
        item.getView().setTranslationX(randomInt(0, screenWidth - itemWidth));
        // Starting at -itemHeight places the item just above the top edge, at a random column that
        // keeps it fully on screen.
        item.getView().setTranslationY(-itemHeight);
    }


    private void addScore(ImageSlot item)
    {
        // The score exists only as the TextView's text, so that text must always be an integer, or
        // parseInt throws a NumberFormatException.
        int score = Integer.parseInt(scoreText.getText().toString());
        score += item.getPoints();

        scoreText.setText(String.valueOf(score));
    }

    /**
     * Indexes 0 to 4 give fruits worth 2, index 5 a star worth 5, and indexes 6 and 7 stones worth
     * -2. Any other index gives null, which spawnItem never requests, because randomInt(0, 8)
     * yields 0 to 7.
     */
    private ImageSlot createItem(int idx)
    {
        switch (idx)
        {
            case 0: {
                ImageView cherry = new ImageView(getContext());
                cherry.setBackgroundResource(R.drawable.cherry);

                return new ImageSlot(cherry, 2);
            }

            case 1: {
                ImageView grape = new ImageView(getContext());
                grape.setBackgroundResource(R.drawable.grape);

                return new ImageSlot(grape, 2);
            }

            case 2: {
                ImageView lemon = new ImageView(getContext());
                lemon.setBackgroundResource(R.drawable.lemon);

                return new ImageSlot(lemon, 2);
            }

            case 3: {
                ImageView plum = new ImageView(getContext());
                plum.setBackgroundResource(R.drawable.plum);

                return new ImageSlot(plum, 2);
            }
            case 4: {
                ImageView watermelon = new ImageView(getContext());
                watermelon.setBackgroundResource(R.drawable.watermelon);

                return new ImageSlot(watermelon, 2);
            }

            case 5: {
                ImageView star = new ImageView(getContext());
                star.setBackgroundResource(R.drawable.star);

                return new ImageSlot(star, 5);
            }

            case 6: {
                ImageView stoneSmall = new ImageView(getContext());
                stoneSmall.setBackgroundResource(R.drawable.item_stone_small);

                return new ImageSlot(stoneSmall, -2);
            }

            case 7: {
                ImageView stone = new ImageView(getContext());
                stone.setBackgroundResource(R.drawable.item_stone);

                return new ImageSlot(stone, -2);
            }

            default: return null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the shared flag makes the game loop exit once its current sleep ends.
        Settings.enabled = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Settings.enabled = true;
        // A fresh thread is needed on each resume because a Thread can be started only once.
        gameLoop = new GameLoopThread();
        gameLoop.start();
    }

    private void showGameOverDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(R.string.dialog_message);
        alertDialogBuilder.setTitle(R.string.dialog_title);
        alertDialogBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Resets the score before the new loop starts, so the next catch adds to the
                // starting value.
                scoreText.setText(R.string.start_score);
                Settings.enabled = true;
                gameLoop = new GameLoopThread();
                gameLoop.start();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Ends the whole process, not just this screen.
                System.exit(0);
            }
        });

        alertDialogBuilder.show();
    }

    private void spawnItem()
    {
        ImageSlot item = createItem(randomInt(0, 8));
        dropItem(item);

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(item.getView(),
                "translationY", screenHeight);
        moveAnimator.setDuration(2350);

            moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The score is read before this catch's points are added, so the game-over test
                // uses the score from before the catch.
                int score = Integer.parseInt(scoreText.getText().toString());
                if (isColliding(item.getView(), monkeyView)) {

                    if (score <= 0) {
                        animatorSet.cancel();
                        Settings.enabled = false;
                        showGameOverDialog();
                    }

                    animateItemOut(item);
                    monkeyView.setImageResource(R.drawable.monkey_catch);
                    addScore(item);
                    // Cancelling stops further update callbacks, so one item cannot be scored on
                    // several frames while it overlaps the monkey.
                    animatorSet.cancel();
                }
            }
        });

        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(item.getView(),
                "rotation", 360);
        // The rotation lasts slightly longer than the 2350 ms fall, so it finishes just after the
        // item reaches the bottom.
        rotateAnimator.setDuration(2420);

        // Set on the AnimatorSet, the interpolator is applied to its child animations, so items
        // speed up as they fall.
        animatorSet.setInterpolator(new AccelerateInterpolator());

        if (item.getPoints() != -1) {
            animatorSet.playTogether(moveAnimator, rotateAnimator);
        } else {
            animatorSet.play(moveAnimator);
        }

        animatorSet.start();
    }
}
