/*
 * Orders ShareSDK Platform objects by id, and by sort id when the ids are equal. Both arguments
 * must be Platform instances, or the cast throws ClassCastException.
 */
package com.drabetro.mobile.model;

import cn.sharesdk.framework.Platform;

import java.util.Comparator;

public class PlatformComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        Platform item1 = (Platform) lhs;
        Platform item2 = (Platform) rhs;
        // 先比较平台id
        int num = item1.getId() - item2.getId();
        // Example: ids 3 and 3 with sort ids 1 and 4 give 1 - 4 = -3, so the first platform sorts
        // first.
        if (num == 0)
            return item1.getSortId() - item2.getSortId();// id相同则比较排序id
        return num;// id不同则按id排序
    }
}
