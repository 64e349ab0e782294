package com.selvivex.shigongbao.protocol;

/**
 * The user's company certification from /company/getDetail. auditStatus: 0 and 1 in review,
 * 2 certified, 3 rejected. urlId is the attachment id of the business licence, businessLicenseUrl
 * its address.
 */
public class CompanyDetailProtocol {

    public String companyId;

    public String companyName;

    public String name;

    public String registerAddress;

    public String creditCode;

    public String registeredAmount;

    public String businessLicenseUrl;

    public String urlId;

    public int auditStatus;
}
