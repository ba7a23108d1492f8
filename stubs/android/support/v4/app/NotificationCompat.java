// Stand-in for the Android support library's NotificationCompat; Builder.a() is build() and
// returns a platform Notification.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {
    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Notification a() {
            return new Notification.Builder(context).build();
        }
    }
}
