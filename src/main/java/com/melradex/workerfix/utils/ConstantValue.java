/*
 * Declares two shared string constants, implicitly public static final as interface fields.
 */
package com.melradex.workerfix.utils;

public interface ConstantValue {
    String ISFIRST = "isfirst";
    String IDKEY = "idkey";
}
