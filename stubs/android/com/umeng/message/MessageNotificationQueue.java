// Stand-in for the Umeng push SDK (com.umeng.message, not served by any registry in the version the
// app calls): the notifications the SDK has shown, oldest first.
package com.umeng.message;

import com.umeng.message.entity.UMessage;

import java.util.LinkedList;

public class MessageNotificationQueue {
    private static final MessageNotificationQueue INSTANCE = new MessageNotificationQueue();
    private final LinkedList<Entry> queue = new LinkedList<>();

    public static MessageNotificationQueue getInstance() {
        return INSTANCE;
    }

    public LinkedList<Entry> getQueue() {
        return queue;
    }

    public static class Entry {
        public final int id;
        public final UMessage message;

        public Entry(int id, UMessage message) {
            this.id = id;
            this.message = message;
        }
    }
}
