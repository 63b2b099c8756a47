package com.android.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import info.selmevia.expenseManager.R;

/**
 * A 3×3 pattern pad. To record, each drawn pattern goes to OnLockEventListener.setPattern ("" when
 * it joins fewer than 4 dots); to verify, a right pattern calls OnLockStateListener.
 */
public class LockFragment extends Fragment {

    public interface OnLockStateListener {
        void onLockStateChanged();
    }

    public interface OnLockEventListener {
        void setPattern(String pattern);
    }

    private OnLockStateListener stateListener;
    private OnLockEventListener eventListener;
    private TextView messageView;

    static LockFragment newInstance(boolean verify) {
        LockFragment fragment = new LockFragment();
        Bundle args = new Bundle();
        args.putBoolean("verify", verify);
        fragment.setArguments(args);
        return fragment;
    }

    public <T extends OnLockStateListener & OnLockEventListener> void setCallbacks(T callbacks) {
        this.stateListener = callbacks;
        this.eventListener = callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        messageView = new TextView(getContext());
        messageView.setText(R.string.lock_draw_pattern);
        messageView.setPadding(32, 32, 32, 32);
        layout.addView(messageView);
        layout.addView(new PatternView(getContext(), this),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    void onPatternDrawn(PatternView view, String pattern) {
        if (!requireArguments().getBoolean("verify")) {
            eventListener.setPattern(pattern.length() < 4 ? "" : pattern);
        } else if (AppLockManager.getInstance(getContext()).verify(pattern)) {
            stateListener.onLockStateChanged();
        } else {
            messageView.setText(R.string.lock_wrong_pattern);
            view.pattern.setLength(0);
            view.invalidate();
        }
    }

    /**
     * Dots are numbered 1 to 9 by rows; a stroke gives the dots it passes, e.g. "1235".
     */
    static class PatternView extends View {
        final StringBuilder pattern = new StringBuilder();
        private final LockFragment fragment;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float touchX, touchY;
        private boolean drawing;

        PatternView(Context context, LockFragment fragment) {
            super(context);
            this.fragment = fragment;
            paint.setStrokeWidth(12);
        }

        private float centerX(int dot) {
            return getWidth() * ((dot - 1) % 3 * 2 + 1) / 6f;
        }

        private float centerY(int dot) {
            return getHeight() * ((dot - 1) / 3 * 2 + 1) / 6f;
        }

        private float radius() {
            return Math.min(getWidth(), getHeight()) / 16f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
            for (int i = 1; i < pattern.length(); i++) {
                int from = pattern.charAt(i - 1) - '0', to = pattern.charAt(i) - '0';
                canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
            }
            if (drawing && pattern.length() > 0) {
                int last = pattern.charAt(pattern.length() - 1) - '0';
                canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
            }
            for (int dot = 1; dot <= 9; dot++) {
                paint.setColor(pattern.indexOf(String.valueOf(dot)) >= 0 ? Color.rgb(0x21, 0x96, 0xF3) : Color.GRAY);
                canvas.drawCircle(centerX(dot), centerY(dot), radius(), paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touchX = event.getX();
            touchY = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pattern.setLength(0);
                drawing = true;
            }
            for (int dot = 1; dot <= 9; dot++) {
                if (Math.hypot(touchX - centerX(dot), touchY - centerY(dot)) < radius() * 2
                        && pattern.indexOf(String.valueOf(dot)) < 0) {
                    pattern.append(dot);
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                drawing = false;
                fragment.onPatternDrawn(this, pattern.toString());
            }
            invalidate();
            return true;
        }
    }
}
