/*
 * Turns an EditText's text changes into an Observable that emits the full current text on each
 * change, through a PublishSubject. Subscribers only see changes made after they subscribe. The
 * watcher is never removed and the subject never completes.
 */
package org.quavero.app.safe.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxSearchObservable {
    public static Observable<String> fromView(EditText searchView) {

        final PublishSubject<String> subject = PublishSubject.create();
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Also fires for programmatic setText calls, and repeated identical text is
                // emitted again.
                subject.onNext(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return subject;
    }
}
