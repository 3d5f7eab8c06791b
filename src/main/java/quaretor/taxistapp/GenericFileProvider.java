/*
 * Subclasses the AndroidX FileProvider unchanged, adding no behaviour of its own.
 */
package quaretor.taxistapp;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider { }
