package com.lormevio.notate.service.ews;

import com.fenrobex.ews.requests.impl.support.EWSId;
import com.lormevio.notate.service.sync.i.IServerId;

/**
 * A server id that is an Exchange id.
 */
public interface IEwsId extends IServerId<EWSId> {
}
