package com.lormevio.rx.rxlife.components;

import android.support.v4.app.Fragment;

import com.lormevio.rx.rxlife.event.FragmentLifecycleEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

/**
 * A fragment whose requests can be cut at a lifecycle event: compose(bindUntilEvent(event)) ends
 * the stream when the event happens, so no callback runs after it. The view can be built again
 * later, so a request is cut only by an event that comes after it started.
 */
public class RxLifeFragment extends Fragment {
    private final PublishSubject<FragmentLifecycleEvent> lifecycle = PublishSubject.create();

    public <T> ObservableTransformer<T, T> bindUntilEvent(final FragmentLifecycleEvent event) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.takeUntil(lifecycle.filter(new Predicate<FragmentLifecycleEvent>() {
                    @Override
                    public boolean test(FragmentLifecycleEvent current) {
                        return current == event;
                    }
                }));
            }
        };
    }

    @Override
    public void onDestroyView() {
        lifecycle.onNext(FragmentLifecycleEvent.DESTROY_VIEW);
        super.onDestroyView();
    }
}
