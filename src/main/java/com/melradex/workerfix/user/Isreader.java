/*
 * Reply whose data is left as a plain Object, untyped.
 */
package com.melradex.workerfix.user;

public class Isreader extends Reply<Object> {
}
