/*
 * Models a paged notice list: a total plus entries that each hold an id, content, read flag and
 * update time.
 */
package com.selvivex.shigongbao.protocol;

import java.util.List;

/**
 * json对象
 */
public class NoticesProtocol {

    /**
     * total : 2
     * messageRespList : [{"messageId":"xxxxx001","messageContent":"内容1","readStatus":1,"sysUpdateTime":1512530452000},{"messageId":"xxxxx002","messageContent":"内容2","readStatus":0,"sysUpdateTime":1512530452000}]
     */

    public int total;
    /**
     * Nothing here ties total to this list's size.
     */
    public List<ListBean> messageRespList;

    public static class ListBean {
        /**
         * messageId : xxxxx001
         * messageContent : 内容1
         * readStatus : 1
         * sysUpdateTime : 1512530452000
         */

        public String messageId;
        public String messageContent;
        /**
         * Read flag as an int; the sample shows 1 and 0.
         */
        public int readStatus;
        /**
         * Long, since sample values such as 1512530452000 exceed int range.
         */
        public long sysUpdateTime;
    }

}
