/*
 * Declares one shared string constant, mBaseUrl, as an interface field.
 */
package com.melradex.workerfix.contant;

//链接的地址
public interface Contant {
    String mBaseUrl="";
}
