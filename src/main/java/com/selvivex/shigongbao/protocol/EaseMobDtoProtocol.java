/*
 * Holds a user name, id and password for a messaging account, with a toString that prints all
 * three.
 */
package com.selvivex.shigongbao.protocol;

public class EaseMobDtoProtocol {

    public String userName;

    @Override
    public String toString() {
        // The label differs from the class name, and it reads uuId and password even though they
        // are declared below this method.
        return "EaseMobDtoBean{" +
                "userName='" + userName + '\'' +
                ", uuId='" + uuId + '\'' +
                ", password='" + password + '\'' +
                '}';
    }

    public String uuId;

    public String password;

}
