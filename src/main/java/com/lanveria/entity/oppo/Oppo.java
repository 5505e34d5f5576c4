/*
 * Declares an empty class with no fields or methods.
 */
package com.lanveria.entity.oppo;

public class Oppo {
}
