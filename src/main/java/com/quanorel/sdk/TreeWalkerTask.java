/*
 * Runnable that hands a new walking.a.d task, built around the session held in the walker's field
 * j, to that session's b.b method.
 */
package com.quanorel.sdk;

import com.iab.omid.library.yoc.walking.TreeWalker;

public class TreeWalkerTask implements Runnable {

    public final TreeWalker walker;

    public TreeWalkerTask(TreeWalker walker) {
        this.walker = walker;
    }

    @Override
    public void run() {
        com.iab.omid.library.yoc.walking.b walkerSession = walker.j;
        walkerSession.b.b(new com.iab.omid.library.yoc.walking.a.d(walkerSession));
    }
}
