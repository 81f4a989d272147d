package com.brilano.lh.newlh.kernel.measure.tools;

/**
 * 顶峰数据两行的类型
 */
enum ResultPeakLevel$STR_TYPE {
    /**
     * Declaration order fixes ordinal(): TITLE is 0 and Content is 1.
     */
    TITLE, /*标题*/
    Content  /*内容*/
}
