/*
 * Picks the NotificationItem subclass for a pushed data map according to its numeric type key.
 */
package tech.belnetro.backup.notification;

import java.util.Map;

public class NotificationFactory {

    public static NotificationItem create(Map<String, String> notification) {
        NotificationItem notificationItem;

        // The type must parse as an int, or a NumberFormatException escapes. For example, "1"
        // yields a UrlNotification, "9" a LinkNotification, and "5" a plain NotificationItem that
        // opens the main screen.
        switch (Integer.parseInt(notification.get("type"))) {
            case 0:
            case 1:
                notificationItem = new UrlNotification(notification);
                break;
            case 9:
                notificationItem = new LinkNotification(notification);
                break;
            default:
                notificationItem = new NotificationItem(notification);
                break;
        }

        return notificationItem;

    }
}
