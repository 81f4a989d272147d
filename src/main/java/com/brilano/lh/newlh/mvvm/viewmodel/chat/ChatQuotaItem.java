/*
 * Holds a chat usage count, its limit, a status code and an error flag, all changeable through
 * setters, and is Serializable so it can travel wherever Java serialization is used.
 */
package com.brilano.lh.newlh.mvvm.viewmodel.chat;

import java.io.Serializable;

public class ChatQuotaItem implements Serializable {
    private int status;
    private boolean isError;
    private int chat_cnt;
    private int chat_limit;

    public ChatQuotaItem(int status, boolean isError, int chat_cnt, int chat_limit) {
        this.status = status;
        this.isError = isError;
        this.chat_cnt = chat_cnt;
        this.chat_limit = chat_limit;
    }

    public int getChat_cnt() {
        return chat_cnt;
    }

    public int getChat_limit() {
        return chat_limit;
    }

    public int getStatus() {
        return status;
    }

    public boolean isError() {
        return isError;
    }

    /**
     * Full once the count reaches the limit: with limit 5, a count of 5 or 6 is full and a count
     * of 4 is not.
     */
    public boolean isFull() {
        return chat_limit <= chat_cnt;
    }

    public void setChat_cnt(int chat_cnt) {
        this.chat_cnt = chat_cnt;
    }

    public void setChat_limit(int chat_limit) {
        this.chat_limit = chat_limit;
    }

    public void setError(boolean error) {
        isError = error;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
