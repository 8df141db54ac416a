package com.milerix.ultra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical grid that optionally wraps UP/DOWN between the first and last item
 * and hands focus to the "btn_trial" view on RIGHT at the last item or LEFT at
 * the first item.
 */
public class LiveVerticalGridView extends VerticalGridView {

    private int page = 0;

    // When true, UP on the first item jumps to the last and DOWN on the last jumps to the first.
    private boolean loop = true;

    public LiveVerticalGridView(Context context) {
        super(context);
    }

    /**
     * Intercept key events at dispatch level for the UP/DOWN loop and the
     * LEFT/RIGHT focus escalation.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int position = getSelectedPosition();

        // Only key presses are intercepted; key releases always go straight to the grid.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    RecyclerView.Adapter adapter = getAdapter();
                    // RIGHT leaves the grid only from the last item. With no adapter, or from any
                    // other item, the grid moves as usual.
                    if (adapter == null || position != adapter.getItemCount() - 1) {
                        return super.dispatchKeyEvent(event);
                    }
                    // fall through to focus escalation below
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // LEFT leaves the grid only from item 0. With no selection (-1) the key
                    // reaches the grid as usual.
                    if (position != 0) {
                        return super.dispatchKeyEvent(event);
                    }
                    // fall through to focus escalation below
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // DOWN-loop: from last item → jump to first item
                    if (position == -1 || getAdapter() == null) {
                        return super.dispatchKeyEvent(event);
                    }
                    // With a single item, both wraps reselect item 0 and still consume the key.
                    if (position == getAdapter().getItemCount() - 1 && loop) {
                        setSelectedPosition(0);
                        return true;
                    }
                    return super.dispatchKeyEvent(event);

                case KeyEvent.KEYCODE_DPAD_UP:
                    if (position == -1 || getAdapter() == null) {
                        return super.dispatchKeyEvent(event);
                    }
                    if (position == 0 && loop) {
                        setSelectedPosition(getAdapter().getItemCount() - 1);
                        return true;
                    }
                    return false;

                default:
                    return super.dispatchKeyEvent(event);
            }

            // Right/Left escalation → btn_trial
            Context context = getContext();
            // getIdentifier returns 0 when the package has no such id. In that case, or when the
            // view refuses focus, the key falls through to the grid below.
            int resId = context.getResources().getIdentifier(
                    "btn_trial", "id", context.getPackageName());
            if (resId != 0) {
                View root = getRootView();
                if (root != null) {
                    View trialBtn = root.findViewById(resId);
                    if (trialBtn != null && trialBtn.requestFocus()) {
                        return true;
                    }
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getPage() {
        return page;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
