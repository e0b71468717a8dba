package com.lormevio.notate.service.ews;

import com.fenrobex.ews.requests.impl.support.EWSId;
import com.lormevio.notate.service.sync.i.IServerParentId;

/**
 * A parent id that is an Exchange id.
 */
public interface IEwsParentId extends IServerParentId<EWSId> {
}
