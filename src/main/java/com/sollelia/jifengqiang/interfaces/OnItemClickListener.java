/*
 * Lets an adapter report taps on a whole row separately from taps on a view inside that row.
 */
package com.sollelia.jifengqiang.interfaces;

import android.view.View;

/**
 * Click callbacks of a list row and of a view inside the row. position is the adapter's layout
 * position of the row.
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position);

    void onItemChildClick(View view, int position);
}
