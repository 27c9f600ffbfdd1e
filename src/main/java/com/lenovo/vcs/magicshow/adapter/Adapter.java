/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.lenovo.vcs.magicshow.adapter;

public class Adapter {
}
