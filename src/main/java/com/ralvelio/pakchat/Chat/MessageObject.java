/*
 * Record of one chat message: message and sender ids, a display name, the text, media URLs and a
 * voice URL, all set once in the constructor and exposed only through getters.
 */
package com.ralvelio.pakchat.Chat;

import java.util.ArrayList;

public class MessageObject {
    private String messageId;
    private String message;
    private String senderId;
    private String name;
    private ArrayList<String> mediaUrlList;
    private String voiceUrl;
    /**
     * The parameter order differs from the field order (messageId, senderId, name, then message),
     * so callers must pass the text fourth.
     */
    public MessageObject(String messageId,String senderId, String name, String message,
                         ArrayList<String> mediaUrlList, String voiceUrl) {
        this.messageId = messageId;
        this.senderId = senderId;
        this.name = name;
        this.message = message;
        this.mediaUrlList = mediaUrlList;
        this.voiceUrl = voiceUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public String getName() {
        return name;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<String> getMediaUrlList() {
        return mediaUrlList;
    }
}
