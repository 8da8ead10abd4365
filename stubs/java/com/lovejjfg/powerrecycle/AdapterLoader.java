// Stand-in for the PowerRecyclerView library (com.lovejjfg.powerrecycle): its item click callback.
package com.lovejjfg.powerrecycle;

import android.view.View;

public interface AdapterLoader {
    interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
}
