package com.quatanor.mar10;

public class Threader {

    // Runs the work on a new thread of its own, so that it may reach the network.
    public static void Thread(Runnable runnable) {
        new Thread(runnable).start();
    }
}
