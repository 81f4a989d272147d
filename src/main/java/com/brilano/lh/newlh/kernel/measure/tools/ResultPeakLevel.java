/*
 * Only nests a package-private enum; the class has no other members.
 */
package com.brilano.lh.newlh.kernel.measure.tools;

public class ResultPeakLevel {

    /**
     * 顶峰数据两行的类型
     */
    enum STR_TYPE {
        TITLE, /*标题*/
        Content  /*内容*/
    }
}
