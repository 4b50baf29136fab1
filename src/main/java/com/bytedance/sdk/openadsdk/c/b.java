/*
 * Runs events on a dedicated looper thread. a() starts the thread, binds a Handler to its looper
 * and sends an initial message with what = 5. a(event) then posts each event with what = 1, and
 * b() stops the thread. The thread object is also passed to the Handler as its message callback.
 * The nested classes a and b_2 are lazily created singletons that override every public method
 * with an empty body.
 */
package com.bytedance.sdk.openadsdk.c;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.core.q;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 该类负责启动项目中的looper线程
 *
 * @param <T>一个i_2对象
 */
public class b<T extends i_2> {
    /**
     * Passed to the Handler as its callback at startup, so it both owns the looper and receives
     * the posted messages.
     */
    public g_2<T> a_4;
    /**
     * True only between a successful start and a stop; events are dropped while it is false.
     */
    public AtomicBoolean c;
    public Handler b_3;

    /**
     * Builds the thread from the four parts; nothing runs until a() is called.
     */
    public b(e_2<T> interceptor, q<T> dispatcher, g_2.b factory, g_2.a errorProvider) {
        a_4 = new g_2<>(interceptor, dispatcher, factory, errorProvider);
        c = new AtomicBoolean(false);
    }

    /**
     * Returns the shared no-op instance from the nested class a.
     */
    public static a c(){
        return a.e();
    }

    public static b_2 d(){
        return b_2.e();
    }

    /**
     * Leaves every field null; the nested no-op singletons use it, and they override each method
     * that would read those fields.
     */
    public b(){}

    /**
     * Only the given thread is kept; the first four arguments are not stored.
     */
    public b(e_2<T> interceptor, q<T> dispatcher, g_2.b factory, g_2.a errorProvider, g_2<T> thread){
        a_4 = thread;
        c = new AtomicBoolean(false);
    }

    /**
     * Synchronized so two callers cannot both start the thread; it returns early if already
     * started or if the thread already has a looper.
     */
    public synchronized void a(){
        if(c != null && c.get())
            return;
        if(a_4.getLooper() != null)
            return;
        if(c != null && !c.get()){
            a_4.start();
            b_3 = new Handler(a_4.getLooper(),a_4);
            Message initialMessage = b_3.obtainMessage();
            initialMessage.what = 5;
            // The what = 5 message is queued before the flag turns true, so it reaches the handler
            // ahead of any event posted with what = 1.
            b_3.sendMessage(initialMessage);
            c.set(true);
        }
    }

    public void b(){
        // The flag is cleared first so concurrent a(event) calls stop posting, then the loop quits
        // and pending messages are dropped.
        c.set(false);
        a_4.quit();
        b_3.removeCallbacksAndMessages(null);
    }

    public void a(@NonNull T event){
        // Events that arrive before a() or after b() are silently discarded.
        if(!c.get())
            return;
        Message message = b_3.obtainMessage();
        message.what = 1;
        message.obj = event;
        b_3.sendMessage(message);
    }

    // 空实现的单例
    public static class b_2 extends b<com.bytedance.sdk.openadsdk.g.c.c_2.a>{
        public static volatile b.b_2 a;

        /**
         * Double-checked lazy creation; the volatile field lets other threads see the finished
         * instance.
         */
        public static b.b_2 e(){
            if(a == null){
                synchronized (b.b_2.class){
                    if(a == null)
                        a = new b.b_2();
                }
            }
            return a;
        }

        @Override
        public synchronized void a() {
        }

        @Override
        public void b() {
        }

        @Override
        public void a(@NonNull com.bytedance.sdk.openadsdk.g.c.c_2.a event) {
        }
    }

    // 空实现的单例
    public static class a extends b<com.bytedance.sdk.openadsdk.c.a>{
        public static volatile b.a a;

        /**
         * Same double-checked pattern as b_2.e(), guarded by this class's own lock.
         */
        public static b.a e(){
            if(a == null){
                synchronized (b.a.class){
                    if(a == null)
                        a = new b.a();
                }
            }
            return a;
        }

        @Override
        public synchronized void a() {
        }

        @Override
        public void b() {
        }

        @Override
        public void a(@NonNull com.bytedance.sdk.openadsdk.c.a event) {
        }
    }


}
