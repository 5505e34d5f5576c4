/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanveria.controller;

public class UmengController {
}
