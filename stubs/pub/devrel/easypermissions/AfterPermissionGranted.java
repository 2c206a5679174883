/*
 * Replacement for the EasyPermissions library, whose one served release takes AndroidX fragments
 * while this app's are support-library ones. Marks a method to run again once every permission of
 * the request code given here is granted.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
