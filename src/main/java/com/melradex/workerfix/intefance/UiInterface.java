/*
 * Declares four screen-setup callbacks: layout id, view lookup, listener wiring, data loading.
 */
package com.melradex.workerfix.intefance;

public interface UiInterface {
    int getContentView();//setContentView（）;方法的参数

    void initView();//初始化view控件

    void initListener();//初始化控件监听

    void initData();//加载网络数据
}
