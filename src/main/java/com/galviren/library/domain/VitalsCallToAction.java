/*
 * Declares an empty class with no fields or methods.
 */
package com.galviren.library.domain;

public class VitalsCallToAction {
}
