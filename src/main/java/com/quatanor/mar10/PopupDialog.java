/*
 * Shows and hides one inflated view inside a given container, and tracks whether it is currently
 * attached. show adds the view only when it is not already shown, so repeated calls never add it
 * twice. dismiss removes the view and clears the flag.
 */
package com.quatanor.mar10;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

// A popup drawn over a screen's RelativeLayout; its layout is inflated at once and added on show().
public class PopupDialog {
    private final RelativeLayout container;
    private final View view;
    private volatile boolean shown;

    public PopupDialog(Context context, int layout, RelativeLayout container) {
        this.container = container;
        this.view = LayoutInflater.from(context).inflate(layout, container, false);
        // A clickable root consumes taps on the popup, so they do not reach the views beneath it.
        this.view.setClickable(true);
    }

    public void show() {
        if (!shown) {
            container.addView(view);
            shown = true;
        }
    }

    public void dismiss() {
        container.removeView(view);
        shown = false;
    }

    public void dismiss(Runnable onDismissed) {
        dismiss();
        onDismissed.run();
    }

    public <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }

    // A tap outside the popup's inner container closes it.
    public void container_click() {
        // A clickable inner container consumes taps inside it, so only taps on the surrounding
        // root reach the dismiss listener; without that view, any tap on the popup closes it.
        View inner = view.findViewById(R.id.inner_container);
        if (inner != null) {
            inner.setClickable(true);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public boolean isShown() {
        return shown;
    }
}
