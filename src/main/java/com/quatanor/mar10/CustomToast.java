/*
 * Shows a long toast whose view is a plain TextView of white text on a colour block, red by
 * default. The view is built and shown on the main thread. When called from that thread, show runs
 * at once; from any other thread the work is posted to the main looper.
 */
package com.quatanor.mar10;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {
    private final String message;
    private final Context context;
    private final int color;

    public CustomToast(String message, Context context) {
        this(message, context, Color.parseColor("#C62828"));
    }

    public CustomToast(String message, Context context, int color) {
        this.message = message;
        this.context = context;
        this.color = color;
    }

    // Shows the message at the given gravity; callable from any thread.
    public void show(final int gravity) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                TextView text = new TextView(context);
                text.setText(message);
                text.setTextColor(Color.WHITE);
                text.setBackgroundColor(color);
                text.setPadding(32, 24, 32, 24);
                // The toast itself takes the application context, while the TextView is built from
                // the context that was passed in.
                Toast toast = new Toast(context.getApplicationContext());
                toast.setView(text);
                toast.setGravity(gravity, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
