/*
 * Non-cancelable end-of-level dialog that shows up to three stars and offers retry, next and menu
 * buttons. star_count must be set before the view is created, because it decides which star slots
 * get the star image and which stay transparent. The stars then appear in sequence: the first
 * animation hides all three at its start, and each animation's end makes its star visible and
 * starts the next star's animation. Each button dismisses the dialog and calls the matching
 * handler on the host activity, which must therefore be an Activity_game.
 */
package ru.torsavex.www.catchball;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class Dialog_congratulate extends DialogFragment implements View.OnClickListener {

    ViewGroup v1;
    /**
     * Stars earned, read only in onCreateView; only 0 to 3 are handled, and any other value leaves
     * the backgrounds as the layout defines them.
     */
    int star_count;

    SquareImageView s1;
    SquareImageView s2;
    SquareImageView s3;

    Animation appStar_1;
    Animation appStar_2;
    Animation appStar_3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCancelable(false);
        View v = inflater.inflate(R.layout.layout_congratulation, null);
        v.findViewById(R.id.button).setOnClickListener(this);
        v.findViewById(R.id.button2).setOnClickListener(this);
        v.findViewById(R.id.button3).setOnClickListener(this);
        v1 = v.findViewById(R.id.lr);

        s1 = v.findViewById(R.id.star_1);
        s2 = v.findViewById(R.id.star_2);
        s3 = v.findViewById(R.id.star_3);

        // Stars fill from left to right. Unearned slots get a colour with alpha 0, so they keep
        // their place in the row but draw nothing.
        if (star_count == 3) {
            s1.setBackgroundResource(R.drawable.galaxy_cong);
            s2.setBackgroundResource(R.drawable.galaxy_cong);
            s3.setBackgroundResource(R.drawable.galaxy_cong);
        }

        if (star_count == 2) {
            s1.setBackgroundResource(R.drawable.galaxy_cong);
            s2.setBackgroundResource(R.drawable.galaxy_cong);
            s3.setBackgroundColor(Color.argb(0, 255, 255, 255));
        }

        if (star_count == 1) {
            s1.setBackgroundResource(R.drawable.galaxy_cong);
            s2.setBackgroundColor(Color.argb(0, 255, 255, 255));
            s3.setBackgroundColor(Color.argb(0, 255, 255, 255));
        }

        if (star_count == 0) {
            s1.setBackgroundColor(Color.argb(0, 255, 255, 255));
            s2.setBackgroundColor(Color.argb(0, 255, 255, 255));
            s3.setBackgroundColor(Color.argb(0, 255, 255, 255));
        }

        // Each star loads its own Animation from the same resource because a listener set on a
        // shared instance would replace the others and break the chain.
        appStar_3 = AnimationUtils.loadAnimation(v.getContext(), R.anim.alpha_appearance);
        appStar_3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Last step of the chain: s3 becomes visible and nothing further is started.
                s3.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        appStar_2 = AnimationUtils.loadAnimation(v.getContext(), R.anim.alpha_appearance);
        appStar_2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                s2.setVisibility(View.VISIBLE);
                // Chains to the third star only after the second has finished.
                s3.startAnimation(appStar_3);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        appStar_1 = AnimationUtils.loadAnimation(v.getContext(), R.anim.alpha_appearance);
        appStar_1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Hides all three stars while the sequence runs, so each one only becomes visible
                // when its own animation finishes.
                s1.setVisibility(View.INVISIBLE);
                s2.setVisibility(View.INVISIBLE);
                s3.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                s1.setVisibility(View.VISIBLE);
                s2.startAnimation(appStar_2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Starts the chain s1, then s2, then s3.
        s1.startAnimation(appStar_1);

        // Drops the title bar and makes the window background transparent so only the inflated
        // layout shows. Together with setCancelable(false), disabling outside touches means the
        // dialog closes only through its buttons.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        return v;
    }

    @Override
    public void onClick(View view) {
        // Each button dismisses the dialog before calling the host. The cast throws a
        // ClassCastException if the dialog is shown from any activity other than Activity_game.
        switch (view.getId()) {
            case R.id.button:
                dismiss();
                ((Activity_game) getActivity()).doRetryClick();
                break;

            case R.id.button2:
                dismiss();
                ((Activity_game) getActivity()).doNextClick();
                break;

            case R.id.button3:
                dismiss();
                ((Activity_game) getActivity()).doMenuClick();
                break;
        }
    }
}
