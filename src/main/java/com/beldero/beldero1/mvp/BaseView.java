package com.beldero.beldero1.mvp;

/**
 * Definition of a basic View interface to be implemented by all Views.
 */

public interface BaseView<T> {

    /**
     * T is the presenter type this view accepts, such as LoginContract.Presenter.
     */
    void setPresenter(T presenter);
}
