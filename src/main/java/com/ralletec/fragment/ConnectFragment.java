/*
 * An empty Fragment whose only member is a nested, mutable holder of one flag per join attempt.
 */
package com.ralletec.fragment;

import android.support.v4.app.Fragment;

public class ConnectFragment extends Fragment {

    /**
     * One attempt to join a network; needServerPw marks that it waits on the server's password.
     */
    public static class WifiAttempt {
        public boolean needServerPw = false;
    }
}
