/*
 * Models a paged goods catalogue three levels deep: each goods item has attributes, and each
 * attribute has its allowed values. The Javadoc blocks record sample payloads that show the
 * expected field shapes. Field types differ between levels for similarly named fields, so a change
 * to one level should not assume the others match.
 */
package com.selvivex.shigongbao.protocol;

import java.util.List;

public class MachineProtocol {

    /**
     * total : 20
     * goodsList : [{"id":15,"goodsId":"15","goodsModel":"扭力扳手(短)","goodsImgUrl":"","topCategoryId":1,"categoryPath":"挖机","valuationMethod":"180202181815331366","valuationMethodName":"台月","price":100,"monthPrice":100,"spanPrice":20,"attrList":[{"id":1,"belongId":"15","attrId":"171231182549620787","attrTitle":"产品","attrField":"品牌","attrUnit":"","attrStatus":0,"priority":1,"createTime":1513085235000,"sysUpdateTime":1513085235000,"attrValueList":[{"id":2,"attrId":"171231182549620787","attrValue":"锐奇","attrFieldType":"品牌","createTime":1513085294000,"sysUpdateTime":1513085294000}]},{"id":2,"belongId":"15","attrId":"171231182601420893","attrTitle":"结构参数","attrField":"操作方式","attrUnit":"","attrStatus":0,"priority":1,"createTime":1513085324000,"sysUpdateTime":1513085324000,"attrValueList":[{"id":3,"attrId":"171231182601420893","attrValue":"手持","attrFieldType":"操作方式","createTime":1513085371000,"sysUpdateTime":1513085371000},{"id":4,"attrId":"171231182601420893","attrValue":"自动","attrFieldType":"操作方式","createTime":1513085391000,"sysUpdateTime":1513085391000}]}],"priority":5,"createTime":1513086097000,"sysUpdateTime":null,"goodsStatus":"1"},{"id":14,"goodsId":"14","goodsModel":"扭力扳手(长)","goodsImgUrl":"","topCategoryId":1,"categoryPath":"挖机","valuationMethod":"180202181815331366","valuationMethodName":"台月","price":100,"monthPrice":100,"spanPrice":20,"attrList":[{"id":1,"belongId":"14","attrId":"171231182549620787","attrTitle":"产品","attrField":"品牌","attrUnit":"","attrStatus":0,"priority":1,"createTime":1513085235000,"sysUpdateTime":1513085235000,"attrValueList":[{"id":2,"attrId":"171231182549620787","attrValue":"锐奇","attrFieldType":"品牌","createTime":1513085294000,"sysUpdateTime":1513085294000}]},{"id":2,"belongId":"14","attrId":"171231182601420893","attrTitle":"结构参数","attrField":"操作方式","attrUnit":"","attrStatus":0,"priority":1,"createTime":1513085324000,"sysUpdateTime":1513085324000,"attrValueList":[{"id":3,"attrId":"171231182601420893","attrValue":"手持","attrFieldType":"操作方式","createTime":1513085371000,"sysUpdateTime":1513085371000},{"id":4,"attrId":"171231182601420893","attrValue":"自动","attrFieldType":"操作方式","createTime":1513085391000,"sysUpdateTime":1513085391000}]}],"priority":3,"createTime":1513085533000,"sysUpdateTime":null,"goodsStatus":"1"},{"id":13,"goodsId":"13","goodsModel":"锐奇1300 18万","goodsImgUrl":"","topCategoryId":1,"categoryPath":"挖机","valuationMethod":"180202181815331366","valuationMethodName":"台月","price":100,"monthPrice":100,"spanPrice":20,"attrList":[{"id":1,"belongId":"13","attrId":"171231182549620787","attrTitle":"产品","attrField":"品牌","attrUnit":"","attrStatus":0,"priority":1,"createTime":1513085235000,"sysUpdateTime":1513085235000,"attrValueList":[{"id":2,"attrId":"171231182549620787","attrValue":"锐奇","attrFieldType":"品牌","createTime":1513085294000,"sysUpdateTime":1513085294000}]},{"id":2,"belongId":"13","attrId":"171231182601420893","attrTitle":"结构参数","attrField":"操作方式","attrUnit":"","attrStatus":0,"priority":1,"createTime":1513085324000,"sysUpdateTime":1513085324000,"attrValueList":[{"id":3,"attrId":"171231182601420893","attrValue":"手持","attrFieldType":"操作方式","createTime":1513085371000,"sysUpdateTime":1513085371000},{"id":4,"attrId":"171231182601420893","attrValue":"自动","attrFieldType":"操作方式","createTime":1513085391000,"sysUpdateTime":1513085391000}]}],"priority":1,"createTime":1513085535000,"sysUpdateTime":null,"goodsStatus":"1"}]
     */

    public int total;
    /**
     * Elements are the nested DeviceProtocol declared below, which shadows the package's top-level
     * DeviceProtocol inside this file.
     */
    public List<DeviceProtocol> goodsList;

    /**
     * One goods item with pricing, category, status and its attribute list.
     */
    public static class DeviceProtocol {
        /**
         * id : 15
         * goodsId : 15
         * goodsModel : 扭力扳手(短)
         * goodsImgUrl :
         * topCategoryId : 1
         * categoryPath : 挖机
         * valuationMethod : 180202181815331366
         * valuationMethodName : 台月
         * price : 100.0
         * monthPrice : 100.0
         * spanPrice : 20.0
         * attrList : [{"id":1,"belongId":"15","attrId":"171231182549620787","attrTitle":"产品","attrField":"品牌","attrUnit":"","attrStatus":0,"priority":1,"createTime":1513085235000,"sysUpdateTime":1513085235000,"attrValueList":[{"id":2,"attrId":"171231182549620787","attrValue":"锐奇","attrFieldType":"品牌","createTime":1513085294000,"sysUpdateTime":1513085294000}]},{"id":2,"belongId":"15","attrId":"171231182601420893","attrTitle":"结构参数","attrField":"操作方式","attrUnit":"","attrStatus":0,"priority":1,"createTime":1513085324000,"sysUpdateTime":1513085324000,"attrValueList":[{"id":3,"attrId":"171231182601420893","attrValue":"手持","attrFieldType":"操作方式","createTime":1513085371000,"sysUpdateTime":1513085371000},{"id":4,"attrId":"171231182601420893","attrValue":"自动","attrFieldType":"操作方式","createTime":1513085391000,"sysUpdateTime":1513085391000}]}]
         * priority : 5
         * createTime : 1513086097000
         * sysUpdateTime : null
         * goodsStatus : 1
         */

        public int id;
        /**
         * A string id kept beside the int id; in the sample both hold the same digits.
         */
        public String goodsId;
        public String goodsModel;
        public String goodsImgUrl;
        /**
         * Integer category id, while categoryPath carries a readable category label.
         */
        public int topCategoryId;
        public String categoryPath;
        /**
         * A method code paired with its display name in valuationMethodName; neither is checked
         * against the other here.
         */
        public String valuationMethod;
        public String valuationMethodName;
        /**
         * Prices are doubles, so the sample's 100 becomes 100.0 and 20 becomes 20.0, and any sums
         * carry binary floating-point rounding.
         */
        public double price;
        public double monthPrice;
        public double spanPrice;
        /**
         * Sample items carry priorities 5, 3 and 1; no ordering by it happens in this class.
         */
        public int priority;
        /**
         * A long is needed because sample values such as 1513086097000 exceed the int maximum of
         * 2147483647.
         */
        public long createTime;
        /**
         * String here while createTime is a long; the sample gives null.
         */
        public String sysUpdateTime;
        /**
         * Status is a string; the sample gives "1".
         */
        public String goodsStatus;
        /**
         * Each goods item repeats its own attribute entries; in the sample two goods share
         * identical attribute titles and values.
         */
        public List<AttrListBean> attrList;

        /**
         * One attribute of a goods item, holding its title, field name, unit and possible values.
         */
        public static class AttrListBean {
            /**
             * id : 1
             * belongId : 15
             * attrId : 171231182549620787
             * attrTitle : 产品
             * attrField : 品牌
             * attrUnit :
             * attrStatus : 0
             * priority : 1
             * createTime : 1513085235000
             * sysUpdateTime : 1513085235000
             * attrValueList : [{"id":2,"attrId":"171231182549620787","attrValue":"锐奇","attrFieldType":"品牌","createTime":1513085294000,"sysUpdateTime":1513085294000}]
             */

            public int id;
            /**
             * In the sample this equals the owning item's goodsId, for example "15" under goods
             * 15.
             */
            public String belongId;
            public String attrId;
            public String attrTitle;
            public String attrField;
            public String attrUnit;
            /**
             * Int status with no values interpreted in this class.
             */
            public int attrStatus;
            public int priority;
            /**
             * Long for the same reason as the item's createTime, because values exceed int range.
             */
            public long createTime;
            /**
             * Declared as Object unlike the String at the other two levels, so callers must check
             * its runtime type before using it.
             */
            public Object sysUpdateTime;
            /**
             * An attribute can hold several values; in the sample the second attribute has two.
             */
            public List<AttrValueListBean> attrValueList;

            /**
             * One allowed value for an attribute.
             */
            public static class AttrValueListBean {
                /**
                 * id : 2
                 * attrId : 171231182549620787
                 * attrValue : 锐奇
                 * attrFieldType : 品牌
                 * createTime : 1513085294000
                 * sysUpdateTime : 1513085294000
                 */

                public int id;
                /**
                 * In the sample this repeats the parent attribute's attrId, linking the value to
                 * it.
                 */
                public String attrId;
                public String attrValue;
                public String attrFieldType;
                public long createTime;
                /**
                 * String at this level, while the parent attribute declares the same name as
                 * Object.
                 */
                public String sysUpdateTime;
            }
        }
    }
}
