/*
 * Keeps a list of callbacks. dispatchCallback passes the list to m_2.i and, for a result of zero
 * or more, hands the element at that index to b_2.a.
 */
package app.ui;

import D5.m_2;

import java.util.ArrayList;

final class CallbackList {
    public CallbackList() {
        super();
        this.callbacks = new ArrayList();
    }

    public final void dispatchCallback() {
        int i=m_2.i(callbacks);
        if(-1 < i) {
	    android.support.v4.media.session.b_2.a(callbacks.get(i));
	    throw null;
        }
    }

    private final ArrayList callbacks;
}
