/*
 * Carries a user's uid, name and phone together with a selected flag that starts false. The
 * one-argument constructor leaves name and phone null.
 */
package com.ralvelio.pakchat.User;

import java.io.Serializable;

/**
 * Serializable, because a ChatObject travels as an Intent extra with its users.
 */
public class UserObject implements Serializable {

    private String uid;
    private String name;
    private String phone;
    /**
     * Starts false, so a newly built user appears unselected in UserListAdapter until a tap flips
     * it.
     */
    private Boolean selected = false;

    public UserObject(String uid){
        this.uid = uid;
    }

    public UserObject(String uid, String name, String phone){
        this.uid = uid;
        this.name = name;
        this.phone = phone;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
