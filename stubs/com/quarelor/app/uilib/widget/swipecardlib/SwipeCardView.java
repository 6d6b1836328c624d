// Stand-in for the maker's UI library card stack (com.quarelor.app.uilib.widget.swipecardlib.SwipeCardView):
// shows the adapter's items as a stack of cards, the first one on top. Dragging the top card past a
// quarter of the view's width (or height) throws it off that side: the card leaves the stack and
// the fling listener hears which side and how many cards are left; a shorter drag springs back, a
// tap is an item click. restart() deals the stack again from the adapter's first item.
package com.quarelor.app.uilib.widget.swipecardlib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class SwipeCardView extends FrameLayout {

    public interface OnCardFlingListener {
        void onCardExitLeft(Object dataObject);

        void onCardExitRight(Object dataObject);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        void onScroll(float scrollProgressPercent);

        void onCardExitTop(Object dataObject);

        void onCardExitBottom(Object dataObject);
    }

    public interface OnItemClickListener {
        void onItemClicked(int itemPosition, Object dataObject);
    }

    private static final int MAX_VISIBLE = 3;
    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private static final int TOP = 2;
    private static final int BOTTOM = 3;

    private Adapter mAdapter;
    private OnCardFlingListener mFlingListener;
    private OnItemClickListener mOnItemClickListener;
    // Adapter position of the card on top.
    private int mTop;

    public SwipeCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        mTop = 0;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                layoutCards();
            }
        });
        layoutCards();
    }

    public void setFlingListener(OnCardFlingListener listener) {
        mFlingListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void restart() {
        mTop = 0;
        layoutCards();
    }

    private void layoutCards() {
        removeAllViews();
        int last = Math.min(mAdapter.getCount(), mTop + MAX_VISIBLE);
        // Lower cards first, so the top card is the last child; each lower card is a bit smaller
        // and lower, so the stack shows.
        for (int position = last - 1; position >= mTop; position--) {
            View card = mAdapter.getView(position, null, this);
            int depth = position - mTop;
            card.setScaleX(1f - 0.05f * depth);
            card.setScaleY(1f - 0.05f * depth);
            card.setTranslationY(depth * 8 * getResources().getDisplayMetrics().density);
            addView(card);
            if (depth == 0) {
                card.setOnTouchListener(new CardTouchListener(position));
            }
        }
    }

    private void cardExited(int direction, int position) {
        Object dataObject = mAdapter.getItem(position);
        mTop = position + 1;
        layoutCards();
        if (mFlingListener == null) {
            return;
        }
        if (direction == LEFT) {
            mFlingListener.onCardExitLeft(dataObject);
        } else if (direction == RIGHT) {
            mFlingListener.onCardExitRight(dataObject);
        } else if (direction == TOP) {
            mFlingListener.onCardExitTop(dataObject);
        } else {
            mFlingListener.onCardExitBottom(dataObject);
        }
        mFlingListener.onAdapterAboutToEmpty(mAdapter.getCount() - mTop);
    }

    private class CardTouchListener implements OnTouchListener {

        private final int position;
        private float downX, downY;

        CardTouchListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onTouch(final View card, MotionEvent event) {
            float dx = event.getRawX() - downX;
            float dy = event.getRawY() - downY;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    card.setTranslationX(dx);
                    card.setTranslationY(dy);
                    card.setRotation(15f * dx / getWidth());
                    if (mFlingListener != null) {
                        mFlingListener.onScroll(Math.max(-1f, Math.min(1f, dx / (getWidth() / 4f))));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (Math.abs(dx) < slop && Math.abs(dy) < slop) {
                        card.setTranslationX(0);
                        card.setTranslationY(0);
                        card.setRotation(0);
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClicked(position, mAdapter.getItem(position));
                        }
                    } else if (Math.abs(dx) > getWidth() / 4f || Math.abs(dy) > getHeight() / 4f) {
                        final int direction = Math.abs(dx) >= Math.abs(dy)
                                ? (dx < 0 ? LEFT : RIGHT) : (dy < 0 ? TOP : BOTTOM);
                        card.setOnTouchListener(null);
                        card.animate()
                                .translationX(direction == LEFT ? -2 * getWidth() : direction == RIGHT ? 2 * getWidth() : dx)
                                .translationY(direction == TOP ? -2 * getHeight() : direction == BOTTOM ? 2 * getHeight() : dy)
                                .setDuration(200)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        cardExited(direction, position);
                                    }
                                });
                    } else {
                        springBack(card);
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    springBack(card);
                    return true;
                default:
                    return false;
            }
        }

        private void springBack(View card) {
            card.animate().translationX(0).translationY(0).rotation(0).setDuration(200);
            if (mFlingListener != null) {
                mFlingListener.onScroll(0f);
            }
        }
    }
}
