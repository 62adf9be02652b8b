/*
 * Pairs an integer message id with an untyped payload; receivers tell messages apart by the id and
 * must cast getObject to the type the sender used.
 */
package com.brivirel.sleep.bean;

public class EventBusMessage {
    private int messageId;
    private Object mObject;

    public EventBusMessage(int messageId, Object object) {
        this.messageId = messageId;
        mObject = object;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }
}
