package com.selvivex.shigongbao.protocol;

import java.util.List;

/**
 * One page of companies from /company/getCompanyList.
 */
public class CompanyAuthProtocol {

    public List<CompanyListBean> companyList;

    public static class CompanyListBean {
        public String companyId;
        public String companyName;
    }
}
