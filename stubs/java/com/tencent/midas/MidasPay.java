// Stand-in for the billing service (Midas): not the real thing. It takes the pay request, reports
// it through android.util.Log (tag "Midas") and, as its pay UI would close, answers unpaid.
package com.tencent.midas;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MidasPay {

    public interface Callback {
        void onResult(boolean paid);
    }

    public static void pay(String openId, String payToken, String sessionId, String sessionType,
            String zoneId, String pf, String pfKey, String acctType, final Callback callback) {
        Log.i("Midas", "pay(" + openId + ", " + payToken + ", " + sessionId + ", " + sessionType + ", "
                + zoneId + ", " + pf + ", " + pfKey + ", " + acctType + ")");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always unpaid here; the real pay UI can succeed.
                callback.onResult(false);
            }
        });
    }
}
