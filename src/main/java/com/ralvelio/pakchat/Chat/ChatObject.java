/*
 * Serializable holder for one chat: an id fixed at construction, plus a display name, a picture
 * flag, a profile URL, a user id and the list of member UserObjects. Being Serializable lets it
 * travel in an Intent extra, as GroupProfile reads it under "gChatObject".
 */
package com.ralvelio.pakchat.Chat;

import com.ralvelio.pakchat.User.UserObject;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatObject implements Serializable {

    private String chatId;
    private String chatName;
    /**
     * Defaults to false, so a chat counts as having no picture until setIsPicture is called.
     */
    private Boolean isPicture =  false;
    private String profileURL;
    private ArrayList<UserObject> userObjectArrayList = new ArrayList<>();
    private String userId;

    public ChatObject(String chatId){
        this.chatId= chatId;


    }
    public void setChatName(String chatName){
        this.chatName= chatName;
    }

    public String getChatName() {
        return chatName;
    }

    public void setIsPicture(Boolean isPicture) {
        this.isPicture = isPicture;
    }

    public Boolean getIsPicture() {
        return isPicture;
    }

    public String getChatId() {
        return chatId;
    }

    /**
     * Returns the live list, so changes made by callers show up in this object.
     */
    public ArrayList<UserObject> getUserObjectArrayList() {
        return userObjectArrayList;
    }
    public int getUserObjectArrayListSize() {
        return userObjectArrayList.size();
    }

    public void setProfileURL(String profileURL) {
        this.profileURL = profileURL;
    }

    public String getProfileURL() {
        return profileURL;
    }

    public void addUserToArrayList(UserObject mUser){
        userObjectArrayList.add(mUser);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
