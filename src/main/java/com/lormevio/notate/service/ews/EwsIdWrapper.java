package com.lormevio.notate.service.ews;

import com.fenrobex.ews.requests.impl.support.EWSId;

/**
 * Wraps a bare Exchange id as an IEwsId.
 */
public class EwsIdWrapper implements IEwsId {

    private final EWSId id;

    public EwsIdWrapper(EWSId id) {
        this.id = id;
    }

    @Override
    public EWSId getId() {
        return id;
    }
}
