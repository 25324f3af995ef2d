/*
 * An empty FileProvider subclass; all behavior comes from FileProvider.
 */
package com.velnemex.prosehat;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
