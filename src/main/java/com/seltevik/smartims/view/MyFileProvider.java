/*
 * An empty FileProvider subclass that inherits all of its behaviour under its own class name.
 */
package com.seltevik.smartims.view;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider{
}
