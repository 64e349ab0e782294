/*
 * Models a paged device list: a total count plus a list of associate entries, each exposed only
 * through getters and setters. The bean form means a serializer or UI code reads each associate's
 * name, phone, avatar, tag, status, live flag and conference credentials through accessors rather
 * than public fields. The getters and setters store and return values unchanged.
 */
package com.selvivex.shigongbao.protocol;

import java.util.List;

public class DeviceProtocol {

    /**
     * Count reported with the list; nothing here keeps it equal to the list size.
     */
    private int total;
    /**
     * Entries are the nested bean below, not MachineProtocol's nested DeviceProtocol.
     */
    private List<DeviceAssociateVOListBean> deviceAssociateVOList;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<DeviceAssociateVOListBean> getDeviceAssociateVOList() {
        return deviceAssociateVOList;
    }

    public void setDeviceAssociateVOList(List<DeviceAssociateVOListBean> deviceAssociateVOList) {
        this.deviceAssociateVOList = deviceAssociateVOList;
    }

    /**
     * One associate entry; each accessor pair maps to one private field with no validation.
     */
    public static class DeviceAssociateVOListBean {

        private String associateId;
        /**
         * Boolean field exposed as isLive/setLive, following the JavaBeans naming for booleans.
         */
        private boolean live;
        private String targetUserName;
        private String targetPhone;
        private String targetUserAvatar;
        /**
         * Plain int; no meaning for its values is defined in this class.
         */
        private int associateStatus;
        private String deviceTag;
        /**
         * Kept together with password so a caller can use both from one entry.
         */
        private String conferenceId;
        private String password;

        public String getTargetUserAvatar() {
            return targetUserAvatar;
        }

        public void setTargetUserAvatar(String targetUserAvatar) {
            this.targetUserAvatar = targetUserAvatar;
        }

        public String getDeviceTag() {
            return deviceTag;
        }

        public void setDeviceTag(String deviceTag) {
            this.deviceTag = deviceTag;
        }

        public String getAssociateId() {
            return associateId;
        }

        public void setAssociateId(String associateId) {
            this.associateId = associateId;
        }

        public String getTargetUserName() {
            return targetUserName;
        }

        public void setTargetUserName(String targetUserName) {
            this.targetUserName = targetUserName;
        }

        public String getTargetPhone() {
            return targetPhone;
        }

        public void setTargetPhone(String targetPhone) {
            this.targetPhone = targetPhone;
        }

        public int getAssociateStatus() {
            return associateStatus;
        }

        public void setAssociateStatus(int associateStatus) {
            this.associateStatus = associateStatus;
        }

        public boolean isLive() {
            return live;
        }

        public void setLive(boolean live) {
            this.live = live;
        }

        public String getConferenceId() {
            return conferenceId;
        }

        public void setConferenceId(String conferenceId) {
            this.conferenceId = conferenceId;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
