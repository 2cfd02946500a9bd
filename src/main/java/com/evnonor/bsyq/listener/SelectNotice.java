/*
 * Callback receiving a TradeModel item plus a nullable Boolean flag.
 */
package com.evnonor.bsyq.listener;

import com.evnonor.bsyq.model.TradeModel;

public interface SelectNotice {
  void Notice(TradeModel _item,Boolean type);
}
