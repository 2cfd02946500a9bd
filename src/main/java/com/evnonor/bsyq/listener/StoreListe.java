/*
 * Single callback method that passes one MercharUser to its implementer.
 */
package com.evnonor.bsyq.listener;

import com.evnonor.bsyq.model.MercharUser;

public interface StoreListe {
    void notifyDataSetChanged(MercharUser mercharUser);
}
