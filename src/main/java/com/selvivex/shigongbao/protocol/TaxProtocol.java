/*
 * Holds invoice and tax registration details for a company, including bank, audit and invoice
 * status.
 */
package com.selvivex.shigongbao.protocol;

public class TaxProtocol {

  /**
   * Boxed Integer, so a missing status stays null instead of becoming 0; unboxing a null throws.
   */
  public Integer auditStatus;

  public String bankName;

  public String bankNo;

  /**
   * 公司名称
   */
  public String companyName;

  /**
   * Also boxed, so it can be null.
   */
  public Integer createTime;

  public String id;

  public String invoiceId;

  public Integer invoiceStatus;

  public String phone;

  public String registerAddress;

  public String sysUpdateTime;

  /**
   * 税号
   */
  public String taxpayerIdNum;

  public String userId;
}
