// Stand-in for the push notification service's client, not the real library: no push service is
// reached. start() keeps the handlers, and whoever plays the service (a test) gets them through
// getOpenHandler() / getReceiveHandler() and calls them with a Notification or an OpenResult.
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public final class NotificationClient {
    private static OpenHandler openHandler;
    private static ReceiveHandler receiveHandler;

    private NotificationClient() {
    }

    public static Builder init(Context context) {
        return new Builder();
    }

    public static OpenHandler getOpenHandler() {
        return openHandler;
    }

    public static ReceiveHandler getReceiveHandler() {
        return receiveHandler;
    }

    public static final class Builder {
        private OpenHandler openHandler;
        private ReceiveHandler receiveHandler;

        private Builder() {
        }

        public Builder setOpenHandler(OpenHandler openHandler) {
            this.openHandler = openHandler;
            return this;
        }

        public Builder setReceiveHandler(ReceiveHandler receiveHandler) {
            this.receiveHandler = receiveHandler;
            return this;
        }

        public void start() {
            NotificationClient.openHandler = openHandler;
            NotificationClient.receiveHandler = receiveHandler;
        }
    }

    /** Called when the user opens a notification or taps one of its action buttons. */
    public interface OpenHandler {
        void notificationOpened(OpenResult result);
    }

    /** Called when a notification arrives. */
    public interface ReceiveHandler {
        void notificationReceived(Notification notification);
    }

    /** A notification; additionalData is the sender's custom data, or null. */
    public static final class Notification {
        public final JSONObject additionalData;

        public Notification(JSONObject additionalData) {
            this.additionalData = additionalData;
        }
    }

    /** What the user did to a notification. actionId names the button, for ActionTaken. */
    public static final class Action {
        public enum ActionType { Opened, ActionTaken }

        public final ActionType type;
        public final String actionId;

        public Action(ActionType type, String actionId) {
            this.type = type;
            this.actionId = actionId;
        }
    }

    /** The notification opened and the action that opened it. */
    public static final class OpenResult {
        public final Notification notification;
        public final Action action;

        public OpenResult(Notification notification, Action action) {
            this.notification = notification;
            this.action = action;
        }
    }
}
