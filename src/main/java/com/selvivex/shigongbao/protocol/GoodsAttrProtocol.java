package com.selvivex.shigongbao.protocol;

import java.util.List;

/**
 * One goods attribute, parsed from an order's goodsDesc / realGoodsDesc JSON array. Two values
 * form a range.
 */
public class GoodsAttrProtocol {

    public String attrTitle;

    public String attrUnit;

    public List<AttrValueBean> attrValueList;

    public static class AttrValueBean {
        public String attrValue;
    }
}
