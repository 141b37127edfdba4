/*
 * Groups the login screen's View and Presenter interfaces, which add nothing beyond their base
 * interfaces.
 */
package com.beldero.beldero1.mvp.login;

import com.beldero.beldero1.mvp.BasePresenter;
import com.beldero.beldero1.mvp.BaseView;

public interface LoginContract {

    interface View extends BaseView<Presenter> {
    }

    interface Presenter extends BasePresenter {
    }
}
