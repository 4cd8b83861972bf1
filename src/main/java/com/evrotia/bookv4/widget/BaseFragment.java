/*
 * Gives subclass fragments a helper that calls cancel(true) on each passed task that is non-null
 * and not already cancelled.
 */
package com.evrotia.bookv4.widget;

import android.support.v4.app.Fragment;

import com.evrotia.bookv4.common.CommonAsyncTask;

public class BaseFragment extends Fragment{
  
    protected void cancelAsyncTask(CommonAsyncTask... task) {
        for (CommonAsyncTask t : task) {
            if (t != null && !t.isCancelled()) {
                t.cancel(true);
            }
        }
    }
}
