package com.cynoro.cynoro2.ui.base;

/**
 * Holds the view a presenter talks to between attachView and detachView.
 */
public class BasePresenter<T> {

    private T mvpView;

    public void attachView(T mvpView) {
        this.mvpView = mvpView;
    }

    public void detachView() {
        mvpView = null;
    }

    public T getMvpView() {
        return mvpView;
    }
}
