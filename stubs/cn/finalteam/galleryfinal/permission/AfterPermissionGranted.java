// Stand-in for GalleryFinal's bundled EasyPermissions annotation
// (cn.finalteam.galleryfinal.permission.AfterPermissionGranted): marks the no-argument method to
// run again once every permission of request value() is granted.
package cn.finalteam.galleryfinal.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
