/*
 * Holds what login returns: ids, token, phone, messaging credentials, a password-setup flag and
 * authentication status at two levels.
 */
package com.selvivex.shigongbao.protocol;

public class LoginProtocol {

    public String projectId;

    public String phone;

    public String token;

    public String unionId;

    public String userId;

    public String tempOpenId;

    public EaseMobDtoProtocol easeMobDto;

    public boolean needSetPassword;

    /**
     * Separate from the nested bean's authStatus; nothing here keeps the two in step.
     */
    public int authStatus;

    public thirdPlatformUserDTOBean thirdPlatformUserDTO;

    /**
     * Lower-case class name used as it stands for the nested object.
     */
    public static class thirdPlatformUserDTOBean {
        public int authStatus;
        public String contractNo;
    }

}
