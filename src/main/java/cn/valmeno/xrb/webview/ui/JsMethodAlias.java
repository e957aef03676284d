/*
 * Attaches an alias string to a method, and runtime retention keeps the value readable through
 * reflection.
 */
package cn.valmeno.xrb.webview.ui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsMethodAlias {
    String alias();
}
