/*
 * An RxJava operator that mirrors the source to the downstream subscriber until `other` emits or
 * completes, then ends the stream without sending onCompleted. The subscriber for the source and
 * the one for `other` are both added to a single serialized subscriber, so unsubscribing that one
 * cancels both. Errors from either observable, and completion of the source, are forwarded
 * downstream and then everything is unsubscribed. `other` is subscribed here, before the source;
 * the returned _source is the subscriber that lift then attaches to the source.
 */
package rx.android.lifecycle;

import rx.Observable;
import rx.Subscriber;
import rx.observers.SerializedSubscriber;

final class OperatorSubscribeUntil<T, R> implements Observable.Operator<T, T> {

    private final Observable<? extends R> other;

    public OperatorSubscribeUntil(Observable<? extends R> other) {
        this.other = other;
    }

    @Override
    public Subscriber<? super T> call(Subscriber<? super T> subscriber) {
        // Shares subscriptions with subscriber, so unsubscribing serialized also unsubscribes
        // downstream; it also keeps events from the two observables from overlapping.
        final Subscriber<T> serialized = new SerializedSubscriber<T>(subscriber, true);
        
        // Source subscription is unsubscribed via `subscriber`
        final Subscriber<T> _source = new Subscriber<T>(serialized, false) {
            @Override
            public void onNext(T t) {
                serialized.onNext(t);
            }

            @Override
            public void onError(Throwable e) {
                try {
                    serialized.onError(e);
                } finally {
                    serialized.unsubscribe();
                }
            }

            @Override
            public void onCompleted() {
                try {
                    serialized.onCompleted();
                } finally {
                    serialized.unsubscribe();
                }
            }
        };

        // Other subscription is unsubscribed explicitly
        final Subscriber<R> _other = new Subscriber<R>() {
            @Override
            public void onStart() {
                // We're not interested in any onNext-events
                request(Long.MAX_VALUE);
            }

            @Override
            public void onCompleted() {
                serialized.unsubscribe();
            }

            @Override
            public void onError(Throwable e) {
                _source.onError(e);
            }

            @Override
            public void onNext(R r) {
                // The first item from `other` is treated as the stop signal, the same as its
                // completion.
                onCompleted();
            }
        };

        serialized.add(_source);
        serialized.add(_other);
        
        //subscribe the downstream subscriber to a composite subscription so it can
        //unsubscribe from source
        subscriber.add(serialized);
        
        // unsafeSubscribe skips the SafeSubscriber wrapper, so _other's callbacks are invoked
        // directly.
        other.unsafeSubscribe(_other);
        return _source;
    }
}
