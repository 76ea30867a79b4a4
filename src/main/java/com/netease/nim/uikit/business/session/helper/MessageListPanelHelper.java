package com.netease.nim.uikit.business.session.helper;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地消息变化（本地插入、清空、删除）通知到打开着的消息列表。
 */
public class MessageListPanelHelper {

    public interface LocalMessageObserver {
        void onAddMessage(IMMessage message);

        void onClearMessages(String account);

        void onDeleteMessages(String account, List<IMMessage> messages);
    }

    private static final MessageListPanelHelper instance = new MessageListPanelHelper();

    public static MessageListPanelHelper getInstance() {
        return instance;
    }

    private final List<LocalMessageObserver> observers = new ArrayList<>();

    public synchronized void registerObserver(LocalMessageObserver observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    public void notifyAddMessage(IMMessage message) {
        for (LocalMessageObserver o : snapshot()) {
            o.onAddMessage(message);
        }
    }

    public void notifyClearMessages(String account) {
        for (LocalMessageObserver o : snapshot()) {
            o.onClearMessages(account);
        }
    }

    public void notifyDeleteMessages(String account, List<IMMessage> messages) {
        for (LocalMessageObserver o : snapshot()) {
            o.onDeleteMessages(account, messages);
        }
    }

    private synchronized List<LocalMessageObserver> snapshot() {
        return new ArrayList<>(observers);
    }
}
