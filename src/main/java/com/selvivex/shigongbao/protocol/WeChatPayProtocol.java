/*
 * Wraps a payment business order number behind a getter and setter that pass it through unchanged.
 */
package com.selvivex.shigongbao.protocol;

public class WeChatPayProtocol {

  /**
   * bizOrderNo : 801812200924100120060
   */

  private String bizOrderNo;

  public String getBizOrderNo() {
    return bizOrderNo;
  }

  public void setBizOrderNo(String bizOrderNo) {
    this.bizOrderNo = bizOrderNo;
  }
}
