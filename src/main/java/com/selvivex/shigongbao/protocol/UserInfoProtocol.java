package com.selvivex.shigongbao.protocol;

/**
 * The signed-in user from /member/getPersonalInformation. authStatus 0 means not real-name
 * verified; thirdPlatformUserDTO is the wallet account (null when none is opened).
 */
public class UserInfoProtocol {

    public int authStatus;

    public String realName;

    public String phone;

    public String idCard;

    public String headUrl;

    public String birthday;

    /**
     * 0 男, other values 女.
     */
    public Integer sex;

    public boolean isAllNotify;

    public boolean isInfoNotify;

    /**
     * True while an invitation code can still be filled in.
     */
    public boolean isCanFill;

    public boolean isCanAuth;

    public LoginProtocol.thirdPlatformUserDTOBean thirdPlatformUserDTO;
}
