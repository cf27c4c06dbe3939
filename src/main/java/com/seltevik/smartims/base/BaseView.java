/*
 * Marker interface with no methods that bounds the view type BasePresenter accepts.
 */
package com.seltevik.smartims.base;

public interface BaseView {
}
