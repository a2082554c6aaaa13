/*
 * The service component's name for GeneratedComponentHolder.
 */
package app.service;

import binder.GeneratedComponentHolder;

public interface BindingSource extends GeneratedComponentHolder {
}
