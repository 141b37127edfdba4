/*
 * Inherits all of FileProvider's behaviour unchanged, under a class name of its own.
 */
package com.galviren.controls;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
