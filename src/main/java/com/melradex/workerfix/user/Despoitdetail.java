/*
 * Reply whose data is a plain string, with no nested bean.
 */
package com.melradex.workerfix.user;

public class Despoitdetail extends Reply<String> {
}
