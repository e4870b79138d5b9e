/*
 * Gson-mapped reply that wraps a list of Chat entries under the key "StudNotice", together with a
 * Message and an integer Success. A missing list stays null.
 */
package com.bratelix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatResponse {
    @SerializedName("Message")
    private String Message;
    @SerializedName("StudNotice")
    private List<Chat> chatList;

    public String getMessage() {
        return Message;
    }

    @SerializedName("Success")
    private int Success;
    public List<Chat> getChatList() {
        return chatList;
    }

    public int getSuccess() {
        return Success;
    }
}
