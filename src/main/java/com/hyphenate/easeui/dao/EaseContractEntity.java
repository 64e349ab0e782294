/*
 * Holds one row of the chat contact store. Each field matches the column of the same meaning, and
 * contractId is the table's primary key. type defaults to 0 and the strings to null until set.
 */
package com.hyphenate.easeui.dao;

/**
 * One chat contact: the app user id, the chat id (contractId), nick name, avatar and type.
 */
public class EaseContractEntity {
    private String userId;
    private String contractId;
    private String nickName;
    private String avatar;
    /**
     * Stored in an INTEGER column and read back with getInt.
     */
    private int type;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
