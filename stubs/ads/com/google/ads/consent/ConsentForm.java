// Stand-in for the ad consent library (not served): load() reports the form loaded; show() reports
// it opened, then closed with no choice made (UNKNOWN). Callbacks come on the main thread.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public final class ConsentForm {
    private final ConsentFormListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormLoaded();
            }
        });
    }

    public void show() {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormOpened();
                listener.onConsentFormClosed(ConsentStatus.UNKNOWN, false);
            }
        });
    }

    public static final class Builder {
        private ConsentFormListener listener = new ConsentFormListener() {
        };

        /**
         * The context and privacy-policy URL are dropped here, while the library's builder keeps
         * the URL for the form it shows.
         */
        public Builder(Context context, URL privacyPolicy) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(listener);
        }
    }
}
