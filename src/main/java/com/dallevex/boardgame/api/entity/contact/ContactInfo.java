/*
 * Plain data record for one user, shared by the friend-list, application, search and
 * recommendation results, with public fields filled when a response is parsed.
 */
package com.dallevex.boardgame.api.entity.contact;

public class ContactInfo {
    public long userId;
    public String nickName;
    public String signature;
    public String avatarUrl;
    public String updateAt;
    public int dealed;
    public int relation;
    public boolean isAdded;
    public long relationId;
    public int sex;
}
