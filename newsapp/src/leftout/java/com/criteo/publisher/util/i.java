package com.criteo.publisher.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Forwards close and click results to the given listener.
 */
public class i extends ResultReceiver {

    private final com.criteo.publisher.m0.c a;

    public i(Handler handler, com.criteo.publisher.m0.c listener) {
        super(handler);
        this.a = listener;
    }

    /**
     * Result codes other than 100 and unlisted actions are dropped; with code 100, resultData must
     * not be null.
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // 100 carries an action: 201 is a close, 202 is a click
        if (resultCode == 100) {

            // A missing "Action" key reads as 0, which matches no case and is ignored.
            int action = resultData.getInt("Action");
            switch (action) {
                case 201:
                    a.a(com.criteo.publisher.p.CLOSE);
                    break;
                case 202:
                    a.a(com.criteo.publisher.p.CLICK);
                    break;
            }

        }
    }
}
