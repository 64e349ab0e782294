/*
 * Models a paged category list whose entries hold a status, parent id, name and id, all as
 * strings.
 */
package com.selvivex.shigongbao.protocol;

import java.util.List;

public class MachineTypeProtocol {

    /**
     * total : 2
     * categoryList : [{"categoryStatus":"0","pid":"3","name":"panda","cid":"2"},{"categoryStatus":"1","pid":"3","name":"panda","cid":"2"}]
     */

    public int total;
    /**
     * total is sent beside this list and is not derived from its size.
     */
    public List<Category> categoryList;

    /**
     * Ids and status are strings, so comparisons must use string equality rather than numbers.
     */
    public static class Category {
        /**
         * categoryStatus : 0
         * pid : 3
         * name : panda
         * cid : 2
         */

        public String categoryStatus;
        public String pid;
        public String name;
        public String cid;
    }
}
