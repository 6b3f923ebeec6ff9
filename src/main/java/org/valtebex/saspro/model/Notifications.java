/*
 * Holds one notification's date, field, message text, position index and string id, each filled
 * through its setter.
 */
package org.valtebex.saspro.model;

import java.util.Date;

/**
 * A single notification.
 */
public class Notifications {
    Date date;
    Field field;
    String message;
    /**
     * Boxed and null until setIndex is called; nothing here ties it to a position in a
     * NotificationSection list.
     */
    Integer index;
    String notificationId;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }
}
