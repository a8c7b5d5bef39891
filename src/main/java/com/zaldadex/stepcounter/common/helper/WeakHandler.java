/*
 * A Handler that passes each message to the handleMessage2 of a weakly held MessageCallback, and
 * drops messages once that callback has been collected. Throwables from the callback are caught,
 * reported to ErrorReporter and printed, and the handler keeps running. When a context is known,
 * they are also logged through Analytics with the callback's class name and the message code in
 * hex. The constructor without a Looper binds to the calling thread's Looper.
 */
package com.zaldadex.stepcounter.common.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

import steptracker.stepcounter.pedometer.utils.Analytics;
import unnamed.ErrorReporter;

public class WeakHandler<T extends WeakHandler.MessageCallback> extends Handler {
    private WeakReference<T> callbackRef;
    private WeakReference<Context> contextRef;

    public WeakHandler(T callback){
        super();
        callbackRef = new WeakReference<T>(callback);
        updateContext(callback);
    }

    public WeakHandler(T callback, Looper looper){
        super(looper);
        callbackRef = new WeakReference<T>(callback);
        updateContext(callback);
    }

    /**
     * Keeps the context only for a Context or for a Fragment whose getContext() is non-null. Any
     * other source, or a null getContext(), leaves the previous context, which is initially none.
     */
    public void updateContext(Object source) {
        WeakReference<Context> context = null;
        if(source instanceof Context) {
             context = new WeakReference<>((Context) source);
        }else if(source instanceof Fragment){
            Context c = ((Fragment) source).getContext();
            if(c == null) return;

            context = new WeakReference<>(c);
        }else{
            return;
        }
        this.contextRef = context;
    }

    @Override
    public void handleMessage(Message msg) {
        T callback = callbackRef.get();
        if(callback != null) {
            try {
                callback.handleMessage2(msg);
            }catch (Throwable e){
                ErrorReporter.report(e);
                e.printStackTrace();

                // contextRef stays null for a callback that is neither a Context nor a Fragment,
                // such as ScreenShotHelper, so its errors skip Analytics.
                Context context = contextRef != null ? contextRef.get() : null;
                if(context != null) {
                    // For example, message 12289 is logged as "0x3001".
                    Analytics.logException(context, "handleMessage " + callback.getClass().getSimpleName() + " 0x" + Integer.toHexString(msg.what), e,false);
                }
            }
        }
    }

    public interface MessageCallback{
        void handleMessage2(Message msg);
    }
}
