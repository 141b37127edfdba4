package com.beldero.beldero1.mvp;

/**
 * Definition of a basic Presenter interface for starting all Presenters.
 */

public interface BasePresenter {

    /**
     * Entry point every presenter implements. The interface fixes no call order.
     */
    void start();

}
