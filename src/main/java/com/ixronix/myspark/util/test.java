/*
 * Declares an empty public class named test with no members.
 */
package com.ixronix.myspark.util;

public class test {
}
