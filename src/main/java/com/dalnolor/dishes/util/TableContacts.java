/*
 * Declares a public class that has no fields or methods.
 */
package com.dalnolor.dishes.util;

public class TableContacts {
}
