/*
 * Empty class whose instances carry no state or behaviour of their own.
 */
package cn.valmeno.xrb.base.ui.hook.app;

public class AppInstance {
}
