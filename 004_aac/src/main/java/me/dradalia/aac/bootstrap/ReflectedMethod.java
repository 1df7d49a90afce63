/*
 * Holds one java.lang.reflect.Method behind the empty MethodInvoker interface.
 */
package me.dradalia.aac.bootstrap;

import java.lang.reflect.Method;

final class ReflectedMethod implements MethodInvoker {
    final Method method;

    ReflectedMethod(Method method) {
        this.method = method;
    }
}
